/*
 * Collects the preference key strings used by the screensaver ad code. Every entry is a
 * compile-time constant except BOOTUP_SHARED_PREF, which is a var and can be reassigned at
 * runtime.
 */
package com.galsavik.jioads.screensaver

object PrefConstants {
     var BOOTUP_SHARED_PREF: String = "BOOTUP_SHARED_PREF"
    const val TRACKER_STATS = "trackerStats"
    const val AD_COUNTER = "adCounter"
    const val CONFIG_FETCH_TIME = "configFetchTime"
    const val MEDIA_AND_TRACKERS = "mediaTrackers"
    const val CURRENT_COUNTER = "currentCounter"
    const val VIDEO_AD_DURATION = "videoAdDuration"
    const val EXPIRY = "expiry"
    const val CONFIG_RESPONSE = "configResponse"
    const val VIDEO_EXPIRY_DAYS = "videoExpiryDays"
    const val RETRY_DURATION = "retryDuration"
    const val SKIP_AFTER = "skipAfter"
}
