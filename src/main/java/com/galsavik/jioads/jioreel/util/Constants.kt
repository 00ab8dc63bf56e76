/*
 * Holds compile-time constants: string keys, HLS manifest tag and attribute names, and one integer
 * default, all reachable without creating an instance.
 */
package com.galsavik.jioads.jioreel.util

object Constants {
    const val VAST = "vast"
    const val VAST_URL = "vastURL"
    const val CLIENT_SIDE_TRACKING = "clientSideTracking"
    const val MEDIA_URL = "mediaURL"
    const val PLAY_TIME = "playTime"
    const val PTS = "pts"
    const val TIME = "time"
    const val TS = "ts"
    const val DEFAULT_TIMEOUT = 8

    /**
     * The constants sit in this interface's companion object, so callers refer to them as
     * HLSManifestTags.NAME.
     */
    interface HLSManifestTags {
        companion object {
            const val EXT_X_DATERANGE = "EXT-X-DATERANGE"
            /**
             * Interpolates the constant above at compile time, giving "#EXT-X-DATERANGE:ID".
             */
            const val EXT_X_DATERANGE_ID = "#$EXT_X_DATERANGE:ID"
            const val START_DATE = "START-DATE"
            const val DURATION = "DURATION"
            const val PLANNED_DURATION = "PLANNED-DURATION"
            const val X_AD_POD_SIZE = "X-AD-POD-SIZE"
            const val X_AD_VAST = "X-AD-VAST"
            const val X_AD_ID = "X-AD-ID"
        }
    }
}
