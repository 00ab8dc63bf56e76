/*
 * Gathers the callback contracts and shared constants for VAST video playback. JioVastViewListener
 * carries the full player lifecycle from a player to its host: prepare, start, pause, resume,
 * progress, tracking events and track changes. JioInterstitialVideoListener is a smaller set for
 * interstitial video, with extra visibility control. VastParseListener returns either a parsed
 * VastModel with its redirect details or an error message, and the outer class only namespaces
 * these types.
 */
package com.galsavik.jioads.common.listeners

import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.instreamads.vastparser.model.VastModel

class JioVastAdListener {

    interface JioVastViewListener{
        fun setCtaVisibility(isVisible: Boolean)
        /**
         * videoUrl and adId default to null, so implementers must handle calls that pass only
         * shouldBlackListed.
         */
        fun onStartPrepare(shouldBlackListed: Boolean, videoUrl: String? = null, adId: String? = null)
        fun onComplete()
        fun onError()
        fun onPrepared()
        fun onProgress(totalDuration: Long, progress: Long)
        fun fireVastEvents(eventName: String)
        fun onStarted()
        fun onResumed()
        fun onPaused()
        /**
         * Carries a track number with the flag, so the host can tell which track changed state.
         */
        fun onIsPlayingChanged(trackNumber: Int, isPlaying: Boolean)
        fun getAdType(): JioAdView.AD_TYPE?
        fun onTrackChange(trackNumber: Int)
    }

    interface JioInterstitialVideoListener{
        fun setCtaVisibility(isVisible: Boolean)
        fun setPlayBackVisibility(isVisible: Boolean)
        fun onComplete()
        fun onError()
        fun onProgress(totalDuration: Long, progress: Long)
    }

    interface VastParseListener{
        fun onParseFinish(vastModel: VastModel, redirectID: String, redirectUrl: String)
        fun onParseError(msg: String)
    }

    /**
     * Keeping the strings in an interface's companion object makes them constants that can be
     * reached as JioVastAdListener.VIEW_TAGS.NAME without an instance.
     */
    interface VIEW_TAGS {
        companion object {
            const val VIDEO_AD_PLAYER_CONTAINER = "VideoAdPlayerContainer"
            const val VIDEO_AD_DESCRIPTION = "VideoAdDescription"
            const val VIDEO_AD_PROGRESS_COUNT_UP = "VideoAdProgressCountUp"
            const val VIDEO_AD_PROGRESS_COUNT_TOTAL_DURATION = "VideoAdProgressCountTotalDuration"
            const val VIDEO_AD_PROGRESS_COUNT = "VideoAdProgressCount"
            const val VIDEO_AD_TITLE = "VideoAdTitle"
            const val CONTAINER_ADPARAMS = "ContainerAdParams"
            const val VIDEO_AD_ICON = "VideoAdIconLayout"
            const val VIDEO_AD_VOLUME_ICON = "VideoAdVolumeIcon"
            const val VIDEO_AD_PLAYBACK_ICON = "VideoAdPlaybackIcon"
            const val VIDEO_AD_RESIZE_ICON = "VideoAdResizeIcon"
            const val VIDEO_AD_AUDIO_ICON = "VideoAdAudioIcon"
            const val VIDEO_AD_PROGRESS_COUNT_DEFAULT = "VideoAdProgressCountDefault"
            const val VIDEO_AD_COUNTER = "VideoAdCounter"
            const val VIDEO_AD_LOADER = "VideoAdLoader"
            const val VIDEO_AD_SKIP_ELEMENT = "VideoAdSkipElement"
            const val VIDEO_AD_SKIP_ELEMENT_FOCUSED = "VideoAdSkipElementFocused"
            const val VIDEO_AD_PROGRESS_BAR = "VideoAdProgressBar"
            const val SECONDARY_VIDEOAD_CTA_Button = "SecondaryVideoAdCta"
            const val VIDEO_AD_DEFAULT_CTA_CONTAINER = "VideoAdDefaultCTAContainer"
            const val VIDEO_AD_CTA_BUTTON = "VideoAdCTA"
            const val VIDEO_AD_CTA_BUTTON_FOCUSED = "VideoAdCTAButtonFocused"
        }
    }



    /**
     * START to COMPLETE rise by one in playback order, so they can be compared numerically. NONE
     * is -1, below all of them, and no event uses 0.
     */
    interface QUARTILE_EVENTS {
        companion object {
            const val NONE = -1
            const val START = 1
            const val FIRST = 2
            const val MID = 3
            const val THIRD = 4
            const val COMPLETE = 5
        }
    }


}
