package com.galsavik.jioads.adinterfaces

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.controller.JioAdViewController
import com.galsavik.jioads.multiad.model.AdResponseModel
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import org.json.JSONObject

/**
 * The view an app places where an ad shows. It holds the ad spot's settings, asks its controller
 * for an ad (cacheAd), shows it once prepared (loadAd), and reports each step to the app's
 * JioAdListener. The controller talks back through mJioAdViewListener.
 */
class JioAdView(context: Context, adSpotId: String?, adType: AD_TYPE?) : RelativeLayout(context) {

    enum class AD_TYPE {
        BANNER, NATIVE, INFEED, CONTENT_STREAM, CUSTOM_NATIVE, DYNAMIC_DISPLAY,
        INSTREAM_VIDEO, INSTREAM_AUDIO, INTERSTITIAL, PRISM
    }

    enum class AdState { NOT_REQUESTED, REQUESTED, RECEIVED, PREPARED, STARTED, FAILED, CLOSED, DESTROYED }

    enum class MediaPlayBack { PAUSE, RESUME }

    enum class ORIENTATION_TYPE { LANDSCAPE, PORTRAIT }

    /** Hears of a companion ad that failed to load. */
    interface JioCompanionListener {
        fun onCompanionError(error: String?)
    }

    companion object {
        /** Requests after the first go through Volley when the app ships it. */
        @JvmStatic
        var shouldUseVolley = false

        /** Seconds an ad request may take before it fails. */
        private const val DEFAULT_REQUEST_TIMEOUT = 20
        /** First wait, in milliseconds, before a failed spot may ask again. */
        private const val FAILURE_BLOCK_MILLIS = 60_000L
    }

    internal var mContext: Context? = context
    internal var mAdspotId: String? = adSpotId
    internal var mAdType: AD_TYPE? = adType
    internal var mJioAdViewController: JioAdViewController? = null
    internal var mNativeAdJsonObject: JSONObject? = null
    /** 0 native JSON, 1 VAST, 2 HTML, as the controller found the response. */
    internal var mAdResponseType = -1
    internal var mFibonacciTimer: CountDownTimer? = null
    internal var mIsFiboBlockOver = true
    internal var mIsAdRequestInQueue = false
    internal var adRequestTime: Long = 0
    internal var isWaitingToCompleteRunningVideoAd = false
    internal var customAdSelectionOngoing = false

    val adSpotId: String? get() = mAdspotId
    val adType: AD_TYPE? get() = mAdType
    var adState: AdState = AdState.NOT_REQUESTED
        internal set
    var isDestroyed = false
        private set

    var adListener: JioAdListener? = null
        private set
    var jioCompanionListener: JioCompanionListener? = null
    var packageName: String? = null
    var metaData: HashMap<String, String>? = null
    var removeMetaKeys: Array<String>? = null
    var requestTimeout: Int = DEFAULT_REQUEST_TIMEOUT
    var orientationType: ORIENTATION_TYPE? = null
    var isSetAsSystemApp: Boolean? = null
    var dynamicDisplayAdSizes: List<Constants.DynamicDisplaySize>? = null
    var videoContentType: Constants.VideoAdType? = null
    var adpodVariant: Constants.AdPodVariant? = null
    var adPodTimerClosedFromVOD = false
    var mediationIndexCounter = 0
    var isMediationAd = false
    var adReady = false
    var prismContainer: Int? = null
    var isPrismMediaCachingEnabled = false
    var videoPausedTime: Long? = null
    var offlineAdLimit: Int? = null
    var videoBitRate: Int? = null
    var closeAfter: Int? = null
    var customNativeContainer: ViewGroup? = null
    /** Content metadata sent with each request (chid, chnm, shnm, ... pln). */
    var channelID: String? = null
    var channelName: String? = null
    var showName: String? = null
    var pageCategory: String? = null
    var sectionCategory: String? = null
    var languageOfArticle: String? = null
    var language: String? = null
    var contentID: String? = null
    var contentType: String? = null
    var vendor: String? = null
    var actor: String? = null
    var objects: String? = null
    var isKidsProtected: String? = null
    var gender: String? = null
    var appVersion: String? = null
    var genre: String? = null
    var state: String? = null
    var city: String? = null
    var age: String? = null
    var country: String? = null
    var pincode: String? = null
    var keywords: String? = null
    var placementName: String? = null
    val isUsingVolley: Boolean get() = shouldUseVolley
    val isNativeVideoAd: Boolean get() = mJioAdViewController?.isNativeVideoAd() == true
    /** The id of the ad now held, once one is received. */
    val adId: String? get() = mJioAdViewController?.getAdId()
    val adViewController: JioAdViewController? get() = mJioAdViewController
    val isMediaPlaying: Boolean get() = mJioAdViewController?.jioInstreamVideo?.isMediaInProgress() == true
    val isMediaMuted: Boolean get() = videoMuted

    private var mediaCacheMode: JioAds.MediaType? = null
    private var customInstreamLayoutId = -1
    private var publisherHandlingFocus = false
    private var requestedAdDuration = 0
    private var requestedAdCount = 0
    private var minAdDuration: Int? = null
    private var mediaTimeout = 0
    private var podTimeout = 0
    private var clickEventKey: Int? = null
    private var headers: Map<String, String>? = null
    private var jioAdError: JioAdError? = null
    private var responseType = -1
    private var showCalled = false
    private var advertisingId: String? = null
    private var subscriberId: String? = null
    private var videoMuted = false
    private var nativeVideoPaused = false
    private var allowOnDrawCalled = false
    private var firstImpressionFired = false
    private var viewableImpressionFired = false
    private var viewableImpressionTimer: CountDownTimer? = null
    private var viewableImpressionTime: Long = 0
    private var failedToLoad = false
    private var firstAdRequest = true
    private var customDurationApplicable = true

    init {
        JioLog.d("$mAdspotId: JioAdView created for $mAdType")
    }

    fun setAdListener(listener: JioAdListener?) {
        adListener = listener
    }

    /** Which downloaded media the ad may keep on disk before it shows. */
    fun enableMediaCaching(mediaType: JioAds.MediaType) {
        mediaCacheMode = mediaType
    }

    /** The app's layout for an in-stream ad's player and controls. */
    fun setCustomInstreamAdContainer(layoutId: Int) {
        customInstreamLayoutId = layoutId
    }

    /** The app keeps focus on its own views while the ad shows. */
    fun disableFocus() {
        publisherHandlingFocus = true
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        isFocusable = false
        isFocusableInTouchMode = false
    }

    fun setRequestedAdDuration(seconds: Int) {
        requestedAdDuration = seconds
    }

    fun setClickEventKey(keyCode: Int?) {
        clickEventKey = keyCode
    }

    fun getMediaTimeout(): Int = mediaTimeout

    fun getCSLValue(): ErrorFlags? = mJioAdViewController?.getCSL()

    fun getCampaignId(): String? = mJioAdViewController?.getCampaignId(null)

    fun getDisplayAdSize(): IntArray? = dynamicDisplayAdSizes?.firstOrNull()?.let { size ->
        size.dynamicSize.split("x").map { it.toInt() }.toIntArray()
    }

    fun getHashCode(): Int = hashCode()

    fun getAdTitle(): String? = mJioAdViewController?.getAdTitle()

    fun getAdCtaText(): String? = mJioAdViewController?.getAdCTAText()

    fun getAdDuration(): Int? = mJioAdViewController?.getAdDuration()

    fun isAdClickable(): Boolean = mJioAdViewController?.isAdClickable() == true

    fun getUniqueAdId(): String? = mJioAdViewController?.getUniqueAdId()

    /**
     * Asks for an ad. While a failed spot waits out its block, the request is queued and sent when
     * the block ends.
     */
    fun cacheAd() {
        if (isDestroyed) return
        if (!mIsFiboBlockOver) {
            JioLog.d("$mAdspotId: ad request queued until the failure block ends")
            mIsAdRequestInQueue = true
            return
        }
        failedToLoad = false
        adState = AdState.REQUESTED
        controller().cacheAd(ProceedToCacheResponseListener(this))
        firstAdRequest = false
    }

    /** Asks for the screensaver's next ad with the same settings. */
    fun fetchNextAdData() {
        cacheAd()
    }

    /** Asks for an ad of the spot's own selection, delivered through the custom-ad controller. */
    fun loadCustomAd() {
        if (isDestroyed) return
        customAdSelectionOngoing = true
        adState = AdState.REQUESTED
        controller().cacheAd(LoadCustomAdResponseListener(this))
    }

    /** Shows the prepared ad in this view. */
    fun loadAd() {
        if (isDestroyed) return
        if (adState != AdState.PREPARED) {
            JioLog.e("$mAdspotId: loadAd called before the ad is prepared")
            return
        }
        showCalled = true
        val controller = mJioAdViewController ?: return
        when (mAdType) {
            AD_TYPE.INSTREAM_VIDEO, AD_TYPE.DYNAMIC_DISPLAY -> if (controller.isNativeVideoAd()) controller.showNativeVideoAd() else controller.showInstreamAd()
            AD_TYPE.INSTREAM_AUDIO -> controller.showInstreamAudioAd()
            AD_TYPE.INTERSTITIAL -> controller.showInterstitialAd()
            else -> controller.showNativeOrDynamicAd()
        }
    }

    fun loadPrismAds(container: Int?, videoPausedTime: Long, isLoadAdCalled: Boolean, metaData: HashMap<String, String>?) {
        prismContainer = container
        this.videoPausedTime = videoPausedTime
        if (metaData != null) this.metaData = metaData
        if (!isLoadAdCalled) cacheAd()
    }

    fun pauseAd() {
        nativeVideoPaused = true
        mJioAdViewController?.jioInstreamVideo?.pauseAd(false)
        mJioAdViewController?.pauseAudioAd()
        adListener?.onMediaPlaybackChange(this, MediaPlayBack.PAUSE)
    }

    fun resumeAd() {
        nativeVideoPaused = false
        mJioAdViewController?.jioInstreamVideo?.resumeAd()
        mJioAdViewController?.resumeAudioAd()
        adListener?.onMediaPlaybackChange(this, MediaPlayBack.RESUME)
    }

    fun muteVideoAd() {
        videoMuted = true
        mJioAdViewController?.jioInstreamVideo?.setVolume(0f)
    }

    fun unMUteVideoAd() {
        videoMuted = false
        mJioAdViewController?.jioInstreamVideo?.setVolume(1f)
    }

    /** Ends the showing video ad as if it had played to its end. */
    fun closeVideoAd() {
        mJioAdViewController?.jioInstreamVideo?.performCompletionTask()
    }

    /** Stops and removes the ad; the app hears onAdClosed. */
    fun closeAd() {
        if (isDestroyed) return
        val controller = mJioAdViewController
        val completed = controller?.jioInstreamVideo?.isMediaInProgress() == false && adState == AdState.STARTED
        controller?.jioInstreamVideo?.pauseAd(true)
        controller?.closeInterstitialAd()
        removeAllViews()
        adState = AdState.CLOSED
        adListener?.onAdClosed(this, completed, false)
    }

    /** Releases the controller and the player; the view asks for nothing after this. */
    fun onDestroy() {
        if (isDestroyed) return
        isDestroyed = true
        mFibonacciTimer?.cancel()
        mFibonacciTimer = null
        viewableImpressionTimer?.cancel()
        mJioAdViewController?.onDestroy()
        mJioAdViewController = null
        removeAllViews()
        adState = AdState.DESTROYED
        adListener = null
        mContext = null
    }

    /** Keeps the response headers of the ad now held. */
    fun setHeaders(headers: Map<String, String>?) {
        this.headers = headers
    }

    /** Keeps an error to report once the running video ad completes, instead of now. */
    fun setJioAdError(error: JioAdError?, shouldStartFiboTimer: Boolean) {
        jioAdError = error
        if (error != null && shouldStartFiboTimer) startFailureBlock()
    }

    fun setisOnAdFailedToLoad(failed: Boolean) {
        failedToLoad = failed
    }

    /** Starts the next native video after a refresh left it waiting. */
    fun restartRefreshNativeVideo() {
        nativeVideoPaused = false
        mJioAdViewController?.jioInstreamVideo?.resumeAd()
    }

    fun setRefreshTimerOnRender() {
        JioLog.d("$mAdspotId: rendered; no refresh is set for this view")
    }

    /** Seconds between refreshes: 0, since no refresh is set for this view. */
    fun getRefreshRate(): Int? = 0

    /** The ad was seen (1) or left the screen (2). */
    fun onAdView(adStatus: Int, isCalledByDev: Boolean) {
        JioLog.d("$mAdspotId: ad view status $adStatus, by developer: $isCalledByDev")
        if (adStatus == 1 && !viewableImpressionFired) mJioAdViewController?.startViewableImpressionTimer()
        if (adStatus == 2) mJioAdViewController?.stopViewableImpressionTimer()
    }

    fun adClicked() {
        adState = AdState.STARTED
        JioLog.d("$mAdspotId: ad clicked")
        adListener?.onAdClicked(this)
    }

    /** Asks the mediation partner in the given header entry for an ad; none is linked here. */
    fun cacheMediationAd(mediationEntry: JSONObject?) {
        val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
        error.errorDescription = "No mediation partner for ${mediationEntry?.optString("name")}"
        adFailedToLoad(error, true, ErrorRequestModel.Severity.LOW, adId, "cacheMediationAd", "JioAdView")
    }

    /**
     * Reports a failed request to the app, and may hold the spot's next request back for a while
     * (cacheAd queues it until then).
     */
    fun adFailedToLoad(
        jioAdError: JioAdError?, shouldStartFiboTimer: Boolean, severity: ErrorRequestModel.Severity?,
        adId: String?, methodName: String?, className: String?
    ) {
        if (isDestroyed) return
        // A request that fails on a worker thread is reported on the main thread, where the
        // failure block's timer and the app's listener run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                adFailedToLoad(jioAdError, shouldStartFiboTimer, severity, adId, methodName, className)
            }
            return
        }
        JioLog.e("$mAdspotId: ad failed to load in $className.$methodName: ${jioAdError?.errorDescription}")
        adState = AdState.FAILED
        failedToLoad = true
        if (severity != null && mContext != null) {
            Utility.logError(
                mContext, mAdspotId, severity, jioAdError?.errorCode, jioAdError?.errorDescription,
                getCSLValue(), adId, methodName, className, shouldUseVolley, getCampaignId()
            )
        }
        if (shouldStartFiboTimer) startFailureBlock()
        adListener?.onAdFailedToLoad(this, jioAdError)
    }

    private fun startFailureBlock() {
        mFibonacciTimer?.cancel()
        mIsFiboBlockOver = false
        mFibonacciTimer = AdFailedToLoadTimer(this, FAILURE_BLOCK_MILLIS).start()
    }

    private fun controller(): JioAdViewController =
        mJioAdViewController ?: JioAdViewController(this, context, mAdType).also {
            it.jioAdViewListener = mJioAdViewListener
            mJioAdViewController = it
        }

    /** The controller's way back to this view and to the app's listener. */
    internal val mJioAdViewListener: JioAdViewListener = object : JioAdViewListener {
        override fun getJioAdsLoader(): JioAdsLoader? = null
        override fun isPublisherHandlingFocus(): Boolean = publisherHandlingFocus
        override fun setVideoMuted(muted: Boolean) { videoMuted = muted }
        override fun setNativeVideoPaused(paused: Boolean) { nativeVideoPaused = paused }
        override fun onAdMediaProgress(totalDuration: Long, progress: Long) {
            adListener?.onAdMediaProgress(totalDuration, progress)
        }
        override fun isUsingVolley(): Boolean = shouldUseVolley
        override fun isRefreshAnimationEnabled(): Boolean = false
        override fun getFadeInAnime(): Int? = null
        override fun getFadeOutAnime(): Int? = null
        override fun onAdExpand() {}
        override fun onAdCollapsed() {}
        override fun adDismissed(videoCompleted: Boolean, isEligibleForReward: Boolean) {
            adState = AdState.CLOSED
            adListener?.onAdClosed(this@JioAdView, videoCompleted, isEligibleForReward)
        }
        override fun setPrismCtaUrl(ctaLinkUrl: String?) {}
        override fun adReadyToShow() {
            adState = AdState.PREPARED
            adListener?.onAdPrepared(this@JioAdView)
        }
        override fun adClicked() = this@JioAdView.adClicked()
        override fun isShowCalled(): Boolean = showCalled
        override fun getAdvertisingId(): String? = advertisingId ?: Utility.getAdvidFromPreferences(mContext)
        override fun isLimitAdTrackingEnabled(): Boolean = Utility.isLimitTrackingEnabled(mContext)
        override fun showAdCalled(): Boolean = showCalled
        override fun subInit() {}
        override fun adRender() {
            adState = AdState.STARTED
            adListener?.onAdRender(this@JioAdView)
        }
        override fun setRefreshTimerOnRender() = this@JioAdView.setRefreshTimerOnRender()
        override fun isWaitingForVideoAdToComplete(): Boolean = isWaitingToCompleteRunningVideoAd
        override fun isKeepingScreenOn(): Boolean = false
        /** No custom duration is set here; once it is ruled out, the requested duration stands in. */
        override fun getCustomUpdatedAdDuration(): Long? =
            if (customDurationApplicable) null else requestedAdDuration.toLong()
        override fun setAllowOnDrawCalled(allowOnDrawCalled: Boolean) { this@JioAdView.allowOnDrawCalled = allowOnDrawCalled }
        override fun seeAllAdReceived(jioAdView: JioAdView?) {}
        override fun cacheAdIfNeeded() {}
        override fun videoAdEnd(isCompletedView: Boolean) {
            adListener?.onAdMediaEnd(this@JioAdView)
        }
        override fun isAdvIdProcessing(): Boolean = false
        override fun isSubscriberIdProcessing(): Boolean = false
        override fun shouldUseVolley(): Boolean = shouldUseVolley
        override fun isRefreshSetToZero(): Boolean = true
        override fun isDestroyed(): Boolean = isDestroyed
        override fun adStarted() {
            adState = AdState.STARTED
        }
        override fun wasNativeVideoPaused(): Boolean = nativeVideoPaused
        override fun wasVideoMuted(): Boolean = videoMuted
        override fun isAdReqCalledByRefresh(): Boolean = false
        override fun getErrorFlags(): ErrorFlags? = getCSLValue()
        override fun isAdViewed() {}
        override fun adReceived() {
            adState = AdState.RECEIVED
            adListener?.onAdReceived(this@JioAdView)
        }
        override fun adSkippable() {
            adListener?.onAdSkippable(this@JioAdView)
        }
        override fun setSubscriberId(uid: String?) { subscriberId = uid }
        override fun getMinAdDuration(): Int? = minAdDuration
        override fun getRequestedAdDuration(): Int = requestedAdDuration
        override fun getRequestedAdCount(): Int = requestedAdCount
        override fun setWaitingForVideoAdToComplete(isWaiting: Boolean) { isWaitingToCompleteRunningVideoAd = isWaiting }
        override fun isMultiadEnabled(): Boolean = false
        override fun onCallRefresh() {}
        override fun customInstreamLayoutId(): Int = customInstreamLayoutId
        override fun getCustomSkipKey(): Int = -1
        override fun isFirstAdRequest(): Boolean = firstAdRequest
        override fun nextAdPrepared() {}
        override fun onAllAdMediaProgress(totalDuration: Long, remainingDuration: Long) {}
        override fun onAdDataPrepared(jioAd: JioAd?, isLastAd: Boolean) {
            adListener?.onAdDataPrepared(jioAd, isLastAd)
        }
        override fun onAllAdExhausted() {
            customAdSelectionOngoing = false
            adListener?.onAllAdsExhausted()
        }
        override fun shouldShowAd() {}
        override fun onSetAdId(adId: String) {}
        override fun cancelRefresh() {}
        override fun getSubscriberId(): String? = subscriberId ?: Utility.getUidFromPreferences(mContext)
        override fun getCSLValue(): ErrorFlags? = this@JioAdView.getCSLValue()
        override fun setPrismProductId(productId: String?) {}
        override fun getCustomNativeLayout(): ViewGroup? = customNativeContainer
        override fun getCustomNativeSize(): IntArray = intArrayOf()
        override fun getMediaTimeout(): Int = mediaTimeout
        override fun getJioAdViewController(): JioAdViewController? = mJioAdViewController
        override fun isCustomSelectionOngoing(): Boolean = customAdSelectionOngoing
        override fun onMediaPlaybackChange(mediaPlayback: MediaPlayBack) {
            adListener?.onMediaPlaybackChange(this@JioAdView, mediaPlayback)
        }
        override fun shouldAllowOnDrawCalled(): Boolean = allowOnDrawCalled
        override fun getClickEventKey(): Int? = clickEventKey
        override fun isExoPlayerEnabled(): Boolean = false
        override fun getCustomMetaData(): MutableMap<String, String>? = metaData
        override fun isPublisherUsingCustomAd(): Boolean = customAdSelectionOngoing
        override fun getJioAdError(): JioAdError? = jioAdError
        override fun adFailedToLoad(
            jioAdError: JioAdError?, shouldStartFiboTimer: Boolean, severity: ErrorRequestModel.Severity?,
            adId: String?, methodName: String, className: String
        ) = this@JioAdView.adFailedToLoad(jioAdError, shouldStartFiboTimer, severity, adId, methodName, className)
        override fun isViewableImpressionFired(): Boolean = viewableImpressionFired
        override fun setViewableImpressionTimer(timer: CountDownTimer?) { viewableImpressionTimer = timer }
        override fun getViewableImpressionTimer(): CountDownTimer? = viewableImpressionTimer
        override fun setFirstImpressionFired(flag: Boolean) { firstImpressionFired = flag }
        override fun setViewableImpressionFired(flag: Boolean) { viewableImpressionFired = flag }
        override fun setViewableImpressionTime(visibilityTime: Long) { viewableImpressionTime = visibilityTime }
        override fun getViewableImpressionTime(): Long = viewableImpressionTime
        override fun getFirstImpressionFired(): Boolean = firstImpressionFired
        override fun setResponseType(responseType: Int) {
            this@JioAdView.responseType = responseType
            mAdResponseType = responseType
        }
        override fun getResponseType(): Int = responseType
        override fun getCacheMode(): JioAds.MediaType? = mediaCacheMode
        override fun onAdView(adStatus: Int, isCalledByDev: Boolean) = this@JioAdView.onAdView(adStatus, isCalledByDev)
        override fun getAdPodVariant(): Constants.AdPodVariant = adpodVariant ?: Constants.AdPodVariant.NONE
        override fun getCampaignId(): String? = this@JioAdView.getCampaignId()
        override fun getClickId(adId: String?): String = mJioAdViewController?.getClickId(adId) ?: ""
        override fun getAdpodElapsedTime(): Long = mJioAdViewController?.adpodElapsedDuration?.toLong() ?: 0L
        override fun setAdState(adState: AdState) {
            this@JioAdView.adState = adState
        }
        override fun getPodTimeout(): Int = podTimeout
        override fun onAdChange(jioAdView: JioAdView, trackNum: Int) {
            adListener?.onAdChange(jioAdView, trackNum)
        }
        override fun getAdDuration(): Int? = this@JioAdView.getAdDuration()
        override fun setPublisherCustomDurationApplicable(applicable: Boolean) { customDurationApplicable = applicable }
        override fun setRequestedAdDuration(seconds: Int) = this@JioAdView.setRequestedAdDuration(seconds)
        override fun getUserConfig(): Map<String, String>? = JioAds.getInstance().getGlobalMetaData()
        override fun handleAdResponseOnVolley(
            adRequestModel: AdRequestModel, adResponseModel: AdResponseModel, jioAdView: JioAdView?,
            consent: String?, isMultiAdEnabled: Boolean
        ) {
            // The view keeps the consent for its next requests and the ad's headers; the
            // controller then takes the ad the way it takes an ad selected from a multi-ad set.
            consent?.let { metaData = (metaData ?: HashMap()).apply { put(Constants.RequestParams.CONSENT_PARAM, it) } }
            setHeaders(adResponseModel.responseHeaders)
            mJioAdViewController?.processSelectedMultiAd(
                JSONObject().put("ad", adResponseModel.getHtmlTagData()), true,
                adResponseModel.responseHeaders?.let { JSONObject(it) }, null, null, null, null
            )
        }
    }
}
