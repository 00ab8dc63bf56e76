/*
 * Declares the internal contract between an ad view and the code that requests, renders and tracks
 * its ads. Every member is abstract, so all state lives in the implementer. Members fall into
 * three groups: queries for settings such as durations, timeouts, custom layouts and advertising
 * or subscriber ids; setter and getter pairs that let collaborators keep state on the view, such
 * as mute and pause flags, the impression timer and its flags, and the response type; and
 * notifications for events from receipt and rendering through clicks, progress, dismissal and
 * failure. The nested JioMetaDataListener reports a metadata fetch as either data or an error.
 */
package com.galsavik.jioads.common.listeners

import android.os.CountDownTimer
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.AdMetaData
import com.galsavik.jioads.adinterfaces.JioAd
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioAdsLoader
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.controller.JioAdViewController
import com.galsavik.jioads.multiad.model.AdResponseModel
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.util.Constants

internal interface JioAdViewListener {
    fun getJioAdsLoader(): JioAdsLoader?
    fun isPublisherHandlingFocus(): Boolean
    /**
     * Paired with wasVideoMuted and wasNativeVideoPaused below, which read back what these setters
     * stored in the implementer.
     */
    fun setVideoMuted(muted: Boolean)
    fun setNativeVideoPaused(paused: Boolean)
    /**
     * Reports elapsed progress of one media item, while onAllAdMediaProgress reports remaining
     * time across all ads, so the two are not interchangeable.
     */
    fun onAdMediaProgress(totalDuration: Long, progress: Long)
    fun isUsingVolley(): Boolean
    fun isRefreshAnimationEnabled(): Boolean
    fun getFadeInAnime(): Int?
    fun getFadeOutAnime(): Int?
    fun onAdExpand()
    fun onAdCollapsed()
    /**
     * The two flags are independent parameters, so a completed video is not by itself marked as
     * eligible for a reward.
     */
    fun adDismissed(videoCompleted: Boolean, isEligibleForReward: Boolean)
    fun setPrismCtaUrl(ctaLinkUrl: String?)
    fun adReadyToShow()
    fun adClicked()
    fun isShowCalled(): Boolean
    fun getAdvertisingId(): String?
    fun isLimitAdTrackingEnabled(): Boolean
    fun showAdCalled(): Boolean
    fun subInit()
    fun adRender()
    fun setRefreshTimerOnRender()
    fun isWaitingForVideoAdToComplete(): Boolean
    fun isKeepingScreenOn(): Boolean
    fun getCustomUpdatedAdDuration(): Long?
    fun setAllowOnDrawCalled(allowOnDrawCalled : Boolean)
    fun seeAllAdReceived(jioAdView: JioAdView?)
    fun cacheAdIfNeeded()
    fun videoAdEnd(isCompletedView: Boolean) // boolean arg signify whether ad is completed or skipped
    fun isAdvIdProcessing(): Boolean
    fun isSubscriberIdProcessing() : Boolean
    fun shouldUseVolley(): Boolean
    fun isRefreshSetToZero(): Boolean
    fun isDestroyed(): Boolean
    fun adStarted()
    fun wasNativeVideoPaused(): Boolean
    fun wasVideoMuted(): Boolean
    fun isAdReqCalledByRefresh(): Boolean
    /**
     * getCSLValue also returns ErrorFlags, and the interface does not tie the two getters to the
     * same value.
     */
    fun getErrorFlags(): ErrorFlags?
    fun isAdViewed()
    fun adReceived()
    fun adSkippable()
    fun setSubscriberId(uid: String?)
    fun getMinAdDuration(): Int?
    fun getRequestedAdDuration(): Int
    fun getRequestedAdCount(): Int
    fun setWaitingForVideoAdToComplete(isWaiting: Boolean)
    fun isMultiadEnabled(): Boolean
    fun onCallRefresh()
    fun customInstreamLayoutId(): Int
    fun getCustomSkipKey(): Int
    fun isFirstAdRequest(): Boolean
    fun nextAdPrepared()
    fun onAllAdMediaProgress(totalDuration: Long, remainingDuration: Long)
    /**
     * isLastAd marks the final item of a set, and onAllAdExhausted is a separate notification that
     * takes no arguments.
     */
    fun onAdDataPrepared(jioAd: JioAd?, isLastAd: Boolean)
    fun onAllAdExhausted()
    fun shouldShowAd()
    fun onSetAdId(adId: String)
    fun cancelRefresh()
    fun getSubscriberId(): String?
    fun getCSLValue(): ErrorFlags?
    fun setPrismProductId(productId: String?)
    fun getCustomNativeLayout(): ViewGroup?
    fun getCustomNativeSize(): IntArray
    fun getMediaTimeout(): Int
    fun getJioAdViewController(): JioAdViewController?
    fun isCustomSelectionOngoing(): Boolean
    fun onMediaPlaybackChange(mediaPlayback: JioAdView.MediaPlayBack)
    fun shouldAllowOnDrawCalled(): Boolean
    fun getClickEventKey(): Int?
    fun isExoPlayerEnabled(): Boolean
    fun getCustomMetaData() : MutableMap<String, String>?
    fun isPublisherUsingCustomAd() : Boolean
    fun getJioAdError(): JioAdError?
    fun adFailedToLoad(
        jioAdError: JioAdError?,
        shouldStartFiboTimer: Boolean,
        severity: ErrorRequestModel.Severity?,
        adId: String?,
        methodName: String,
        className: String
    )

    fun isViewableImpressionFired(): Boolean
    /**
     * Keeping the timer on the view lets another component reach it later through
     * getViewableImpressionTimer. The parameter is nullable, so null may be passed in.
     */
    fun setViewableImpressionTimer(timer: CountDownTimer?)
    fun getViewableImpressionTimer(): CountDownTimer?
    fun setFirstImpressionFired(flag: Boolean)
    fun setViewableImpressionFired(flag: Boolean)
    fun setViewableImpressionTime(visibilityTime: Long)
    fun getViewableImpressionTime(): Long
    fun getFirstImpressionFired(): Boolean
    fun setResponseType(responseType: Int)
    fun getResponseType(): Int
    fun getCacheMode(): JioAds.MediaType?
    fun onAdView(adStatus: Int, isCalledByDev: Boolean)
    fun getAdPodVariant(): Constants.AdPodVariant
    fun getCampaignId(): String?
    fun getClickId(adId: String?): String
    fun getAdpodElapsedTime(): Long
    fun setAdState(adState: JioAdView.AdState)
    fun getPodTimeout(): Int
    fun onAdChange(
        jioAdView: JioAdView,
        trackNum: Int
    )
    /** Seconds of the ad now held, or null before one is. */
    fun getAdDuration(): Int?
    fun setPublisherCustomDurationApplicable(applicable: Boolean)
    /**
     * Takes seconds, the same unit that getAdDuration uses.
     */
    fun setRequestedAdDuration(seconds: Int)
    /** The user's settings (such as consent) the SDK was given. */
    fun getUserConfig(): Map<String, String>?
    /** Takes an ad that came without a request of this view's own, as if its request had returned it. */
    fun handleAdResponseOnVolley(
        adRequestModel: AdRequestModel,
        adResponseModel: AdResponseModel,
        jioAdView: JioAdView?,
        consent: String?,
        isMultiAdEnabled: Boolean
    )


    interface JioMetaDataListener {
        fun onSuccess(data: AdMetaData?)
        fun onFailure(error: JioAdError?)
    }
}
