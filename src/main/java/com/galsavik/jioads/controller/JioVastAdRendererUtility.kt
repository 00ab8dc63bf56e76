package com.galsavik.jioads.controller

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioVastAdListener
import com.galsavik.jioads.instreamads.JioPlayer
import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

/**
 * Plays one video ad on a player and keeps its overlay: the skip button and its countdown, the
 * progress text, the CTA. It reports the ad's VAST events and its start, progress and end to the
 * view's listener.
 */
internal class JioVastAdRendererUtility(
    private val context: Context,
    private val adSpotId: String?,
    private val jioAdViewListener: JioAdViewListener?,
    private val vastAdController: JioVastAdController?,
    private var player: JioPlayer?,
    private var skipDelay: Int,
    private val ccb: String?
) : JioVastAdListener.JioVastViewListener {

    var isPlayerPrepared = false
    var isCleanUpCalled = false
        private set
    var isCloseAdFocused = false
        private set
    var isNonSkippable = false
        private set
    var skipCounterRunning = false
        private set
    var mBlockBackPress = false
    var mStartVideoFired = false
    var mVideoPlayCompleted = false
    val isCtaUrlPresent: Boolean
        get() = !vastAdController?.getClickThroughUrl(currentAdId).isNullOrEmpty() ||
            !vastAdController?.getDeepLinkClickUrl(currentAdId).isNullOrEmpty()

    private var currentAdId: String? = null
    private var trackNumber = 0
    private var outerListener: JioVastAdListener.JioVastViewListener? = null
    private var playbackIcon: ImageView? = null
    private var skipView: TextView? = null
    private var skipFocusedView: TextView? = null
    private var progressCount: TextView? = null
    private var progressBar: ProgressBar? = null
    private var progressType: String? = null
    private var playDrawable: Drawable? = null
    private var pauseDrawable: Drawable? = null
    private var loader: ProgressBar? = null
    private var ctaView: TextView? = null
    private var ctaFocusedView: TextView? = null
    private var skipTimer: CountDownTimer? = null
    private var podTimer: CountDownTimer? = null
    private val firedQuartiles = HashSet<String>()
    private var isPaused = false
    /** Told once this ad's video has ended, after its reports. */
    var onMediaEnd: (() -> Unit)? = null

    /** The ad this renderer plays next, and its place in the pod. */
    fun setAd(adId: String?, track: Int) {
        currentAdId = adId
        trackNumber = track
        firedQuartiles.clear()
        mStartVideoFired = false
        mVideoPlayCompleted = false
        isPlayerPrepared = false
    }

    fun getCurrentAdId(): String? = currentAdId

    fun getCurrSkipAdDelay(): Int = skipDelay

    fun setVastViewListener(listener: JioVastAdListener.JioVastViewListener) {
        outerListener = listener
    }

    fun setUiControls(
        playback: ImageView?, volume: ImageView?, skip: TextView?, count: TextView?, bar: ProgressBar?,
        progressType: String?, play: Drawable?, mute: Drawable?, pause: Drawable?, container: RelativeLayout?,
        loader: ProgressBar?, skipFocused: TextView?, unmute: Drawable?, cta: TextView?, ctaFocused: TextView?
    ) {
        playbackIcon = playback
        skipView = skip
        progressCount = count
        progressBar = bar
        this.progressType = progressType
        playDrawable = play
        pauseDrawable = pause
        this.loader = loader
        skipFocusedView = skipFocused
        ctaView = cta
        ctaFocusedView = ctaFocused
        ctaView?.setOnClickListener { makeClick(trackNumber) }
        ctaFocusedView?.setOnClickListener { makeClick(trackNumber) }
        skipView?.setOnClickListener { if (!skipCounterRunning && !isNonSkippable) performMediaClose(true) }
        skipFocusedView?.setOnClickListener { if (!skipCounterRunning && !isNonSkippable) performMediaClose(true) }
    }

    // Playback

    /** Starts (or restarts) the prepared video. */
    fun startVideo(isResumed: Boolean) {
        if (isCleanUpCalled) return
        player?.start()
        isPaused = false
        if (!isResumed) initSkipBtn(false)
    }

    fun pauseAd(isPausedByDev: Boolean) {
        if (isCleanUpCalled || isPaused) return
        player?.pause()
        isPaused = true
        skipTimer?.cancel()
        playbackIcon?.setImageDrawable(playDrawable)
        fireVastEvents("pause")
        jioAdViewListener?.onMediaPlaybackChange(JioAdView.MediaPlayBack.PAUSE)
    }

    fun isResumeValid(isResumedByDev: Boolean): Boolean = isPaused && !isCleanUpCalled && !mVideoPlayCompleted

    fun resumeAd(isResumedByDev: Boolean, shouldFireEvent: Boolean) {
        if (!isResumeValid(isResumedByDev)) return
        player?.start()
        isPaused = false
        playbackIcon?.setImageDrawable(pauseDrawable)
        if (skipCounterRunning) initSkipBtn(true)
        if (shouldFireEvent) fireVastEvents("resume")
        jioAdViewListener?.onMediaPlaybackChange(JioAdView.MediaPlayBack.RESUME)
    }

    fun sendMuteEvent() = fireVastEvents("mute")

    fun sendUnMuteEvent() = fireVastEvents("unmute")

    // Skip button

    /** Shows the skip button, counting down the skip delay first (none when the delay is below 0). */
    fun initSkipBtn(isResumed: Boolean) {
        if (skipDelay < 0) {
            nonSkippableAd()
            return
        }
        skipTimer?.cancel()
        if (skipDelay == 0) {
            showSkip()
            return
        }
        skipCounterRunning = true
        skipView?.visibility = View.VISIBLE
        skipTimer = object : CountDownTimer(skipDelay * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                skipDelay = ((millisUntilFinished + 999) / 1000).toInt()
                skipView?.text = "Skip in $skipDelay"
            }

            override fun onFinish() {
                skipDelay = 0
                showSkip()
            }
        }.start()
    }

    private fun showSkip() {
        skipCounterRunning = false
        skipView?.text = "Skip Ad"
        skipView?.visibility = View.VISIBLE
        jioAdViewListener?.adSkippable()
    }

    fun nonSkippableAd() {
        isNonSkippable = true
        skipCounterRunning = false
        skipView?.visibility = View.GONE
        skipFocusedView?.visibility = View.GONE
    }

    fun showSkipForInterstitialVideo() {
        skipDelay = 0
        showSkip()
    }

    fun toggleFocus(keyCode: Int) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            isCloseAdFocused = !isCloseAdFocused
            skipFocusedView?.visibility = if (isCloseAdFocused) View.VISIBLE else View.GONE
            ctaFocusedView?.visibility = if (isCloseAdFocused) View.GONE else View.VISIBLE
        }
    }

    fun gainFocusOnCta() {
        isCloseAdFocused = false
        ctaFocusedView?.visibility = View.VISIBLE
        ctaFocusedView?.requestFocus()
    }

    // Ending

    /** The video played to its end. */
    fun performMediaEnd() {
        if (mVideoPlayCompleted) return
        mVideoPlayCompleted = true
        fireVastEvents("complete")
        vastAdController?.onVideoAdEnd(true, jioAdViewListener?.getJioAdViewController()?.jioAdView?.adType)
        onMediaEnd?.invoke()
    }

    /** The viewer (or the app) closed the ad before or after its end. */
    fun performMediaClose(isSkipped: Boolean) {
        if (isSkipped && !mVideoPlayCompleted) fireVastEvents("skip")
        fireVastEvents("close")
        player?.stopPlayback()
        vastAdController?.onVideoAdEnd(!isSkipped || mVideoPlayCompleted, jioAdViewListener?.getJioAdViewController()?.jioAdView?.adType)
        cleanUp()
    }

    fun performBackPress() {
        if (!mBlockBackPress && !skipCounterRunning && !isNonSkippable) performMediaClose(true)
    }

    fun closePodTimer() {
        podTimer?.cancel()
        podTimer = null
    }

    fun cleanUp() {
        if (isCleanUpCalled) return
        isCleanUpCalled = true
        skipTimer?.cancel()
        closePodTimer()
        player?.cleanup()
        player = null
        outerListener = null
    }

    // Clicks

    fun makeClick(track: Int) {
        val adId = currentAdId ?: return
        vastAdController?.handleVastClickThrough(null, adId, ccb ?: "", 1)
    }

    fun makeClickSecButton(url: String?) {
        if (url.isNullOrEmpty() || !Utility.isIntentActivityPresent(context, url)) return
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    // Reports

    override fun fireVastEvents(eventName: String) {
        vastAdController?.fireVastEvent(currentAdId, eventName, ccb)
    }

    /** Fires a companion's trackers once it is shown. */
    fun fireCompanionTrackingUrl(trackingEvents: List<TrackingEvent>?, displaySizeList: List<Constants.DynamicDisplaySize>?) {
        trackingEvents?.filter { it.event.equals("creativeView", ignoreCase = true) }?.mapNotNull { it.trackingUrl }?.forEach { raw ->
            val url = Utility.replaceMacros(
                context, raw, adSpotId, ccb, jioAdViewListener?.getAdvertisingId(), jioAdViewListener?.getSubscriberId(),
                jioAdViewListener?.getCustomMetaData(), null, JioAdView.AD_TYPE.DYNAMIC_DISPLAY, displaySizeList?.firstOrNull()?.dynamicSize,
                1, false, context.packageName, null, null, false
            )
            ConnectionHandler(context).makeRequest(0, url.trim(), null, Utility.getUserAgentHeader(context), 0, null, jioAdViewListener?.isUsingVolley(), true)
        }
    }

    // What the player reports

    override fun setCtaVisibility(isVisible: Boolean) {
        ctaView?.visibility = if (isVisible && isCtaUrlPresent) View.VISIBLE else View.GONE
        outerListener?.setCtaVisibility(isVisible)
    }

    override fun onStartPrepare(shouldBlackListed: Boolean, videoUrl: String?, adId: String?) {
        loader?.visibility = View.VISIBLE
        outerListener?.onStartPrepare(shouldBlackListed, videoUrl, adId)
    }

    override fun onPrepared() = onPrepared(true)

    /** The media is ready: the ad is prepared for the view, and reported once. */
    fun onPrepared(notifyView: Boolean) {
        isPlayerPrepared = true
        loader?.visibility = View.GONE
        outerListener?.onPrepared()
        if (notifyView && trackNumber == 0 && jioAdViewListener?.isDestroyed() == false) {
            jioAdViewListener.setAdState(JioAdView.AdState.PREPARED)
            jioAdViewListener.adReadyToShow()
        }
    }

    override fun onStarted() {
        if (mStartVideoFired) return
        mStartVideoFired = true
        vastAdController?.fireImpression(currentAdId, ccb)
        fireVastEvents("creativeView")
        fireVastEvents("start")
        jioAdViewListener?.adRender()
        outerListener?.onStarted()
    }

    override fun onProgress(totalDuration: Long, progress: Long) {
        if (totalDuration <= 0) return
        if (!mStartVideoFired && progress > 0) onStarted()
        val fraction = progress.toDouble() / totalDuration
        if (fraction >= 0.25 && firedQuartiles.add("firstQuartile")) fireVastEvents("firstQuartile")
        if (fraction >= 0.5 && firedQuartiles.add("midpoint")) fireVastEvents("midpoint")
        if (fraction >= 0.75 && firedQuartiles.add("thirdQuartile")) fireVastEvents("thirdQuartile")
        val remaining = ((totalDuration - progress) / 1000).coerceAtLeast(0)
        progressCount?.text = "Ad : $remaining"
        progressBar?.max = totalDuration.toInt()
        progressBar?.progress = progress.toInt()
        jioAdViewListener?.onAdMediaProgress(totalDuration, progress)
        outerListener?.onProgress(totalDuration, progress)
    }

    override fun onComplete() {
        performMediaEnd()
        outerListener?.onComplete()
    }

    override fun onError() = onError(false)

    /** The media failed to play: its error URL hears of it and the ad fails. */
    fun onError(isFromInterstitial: Boolean) {
        JioLog.e("$adSpotId: media error for ad $currentAdId")
        outerListener?.onError()
        val error = com.galsavik.jioads.adinterfaces.JioAdError.getJioAdError(com.galsavik.jioads.adinterfaces.JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
        error.errorDescription = "Media could not be played"
        if (isPlayerPrepared) {
            player?.stopPlayback()
            cleanUp()
        }
        vastAdController?.adFailedToLoad(error)
    }

    override fun onResumed() {
        outerListener?.onResumed()
    }

    override fun onPaused() {
        outerListener?.onPaused()
    }

    override fun onIsPlayingChanged(trackNumber: Int, isPlaying: Boolean) {
        outerListener?.onIsPlayingChanged(trackNumber, isPlaying)
    }

    override fun getAdType(): JioAdView.AD_TYPE =
        jioAdViewListener?.getJioAdViewController()?.jioAdView?.adType ?: JioAdView.AD_TYPE.INSTREAM_VIDEO

    override fun onTrackChange(trackNumber: Int) {
        this.trackNumber = trackNumber
        jioAdViewListener?.getJioAdViewController()?.jioAdView?.let { jioAdViewListener.onAdChange(it, trackNumber) }
        outerListener?.onTrackChange(trackNumber)
    }
}
