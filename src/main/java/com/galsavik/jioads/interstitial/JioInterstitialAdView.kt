/*
 * Builds and launches full-screen interstitial ads for one ad spot. For static, companion and
 * native ads it opens JioInterstitalAdActivity, and for video it opens
 * JioVastInterstitialActivity. Before starting either activity it fills the JioAdControllerHandler
 * singleton with the controller, listener, ad view, this instance and, for video, the prepared
 * player. Video ads need two steps in order: setAdView first, which creates the player, sets its
 * URL and starts a timeout; then loadAd with layout ids, which launches the activity. Preparation
 * ends in one of two ways. onPrepared cancels the timer and signals adReadyToShow; a timeout or
 * player error instead reports failure through the VAST controller and calls cleanup, which drops
 * most references.
 */
package com.galsavik.jioads.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.CountDownTimer
import android.text.TextUtils

import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioVastAdListener
import com.galsavik.jioads.controller.ErrorLoggingController
import com.galsavik.jioads.controller.JioAdControllerHandler
import com.galsavik.jioads.controller.JioAdViewController
import com.galsavik.jioads.controller.JioVastAdController
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer
import com.galsavik.jioads.instreamads.JioPlayer
import com.galsavik.jioads.instreamads.JioTVExoPlayer
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import java.io.Serializable

/**
 * A single instance carries the state for one interstitial and registers itself on the controller
 * handler before each launch. The two alive-context setters let forceCloseAd reach a screen that
 * is already open.
 */
internal class JioInterstitialAdView {

    private var mAdspotId: String? = null

    /**
     * Chooses the path taken by setAdView and both loadAd overloads. A null value or AUDIO matches
     * no branch, so nothing is prepared or launched.
     */
    internal var interstitialType: InterstitialType? = null

    private var jioAdViewController: JioAdViewController? = null

    private var mJioAdViewListener: JioAdViewListener? = null

    private var jioVastAdController: JioVastAdController? = null

    /**
     * Passed whole to the VAST activity. If it is null or empty, initVideoView reports a player
     * preparation failure instead of launching.
     */
    private var videoUrlList: MutableList<Array<Any?>>? = null

    /**
     * Both layout ids stay -1 until loadAd(Int, Int) sets them for VIDEO, and they are forwarded
     * unchanged in the intent.
     */
    private var vastPortraitLayoutId = -1

    private var vastLandscapeLayoutId = -1

    /**
     * Forwarded only when the controller has a reward header; the first constructor leaves it at
     * 0.
     */
    private var rewardAmount: Long? = 0

    private val context: Context

    /**
     * Interface view of whichever concrete player prepareVideo created; it refers to the same
     * object as jioExoPlayer or jioMediaPlayer.
     */
    private var jioplayer: JioPlayer? = null

    private var jioExoPlayer: JioTVExoPlayer? = null

    private var jioMediaPlayer: JioInstreamMediaPlayer? = null

    /**
     * Read from the listener in prepareVideo; defaults to false when there is no listener. It
     * later decides which player is handed to the controller handler.
     */
    private var isExoPlayerEnabled: Boolean = false

    /**
     * Set to true only in onPrepared. The timer's onFinish checks it to tell a real timeout from
     * an early, manual finish.
     */
    private var isPlayerPrepared: Boolean = false

    private var mVideoPrepareTimer: CountDownTimer? = null

    /**
     * Set through the setter below, cast to JioVastInterstitialActivity in forceCloseAd, and
     * cleared there and in cleanup.
     */
    private var aliveVastActivityContext: Context? = null

    private var aliveInterstitialActivityContext: Context? = null

    /**
     * Converted with toString() into the HTML payload extra in initWebview.
     */
    private var mAdData: Any? = null

    private var mJioAdView: JioAdView? = null

    /**
     * Receives the completion, progress, CTA and error callbacks that the player listener in
     * prepareVideo forwards. Assigned through setJioInterstitialVideoListener.
     */
    internal var jioInterstitialVideoListener: JioVastAdListener.JioInterstitialVideoListener? = null
        private set

    /**
     * Forwarded as the "ccbString" extra in every launch intent.
     */
    private var ccbString : String = ""


    /**
     * Used without VAST data: jioVastAdController and videoUrlList stay null, and rewardAmount
     * stays 0.
     */
    constructor(
        context: Context,
        mAdspotId: String?,
        interstitialType: InterstitialType?,
        jioAdViewController: JioAdViewController,
        mJioAdViewListener: JioAdViewListener?,
        ccbString: String
    ) {
        this.context = context
        this.mAdspotId = mAdspotId
        this.interstitialType = interstitialType
        this.jioAdViewController = jioAdViewController
        this.mJioAdViewListener = mJioAdViewListener
        this.ccbString = ccbString
    }

    /**
     * Carries the VAST controller, URL list and reward needed for the video path.
     */
    constructor(
        context: Context,
        mAdspotId: String?,
        interstitialType: InterstitialType?,
        jioAdViewController: JioAdViewController,
        mJioAdViewListener: JioAdViewListener?,
        jioVastAdController: JioVastAdController?,
        videoUrlList: MutableList<Array<Any?>>?,
        rewardAmount: Long?,
        ccbString: String
    ) {
        this.context = context
        this.mAdspotId = mAdspotId
        this.interstitialType = interstitialType
        this.jioAdViewController = jioAdViewController
        this.mJioAdViewListener = mJioAdViewListener
        this.jioVastAdController = jioVastAdController
        this.videoUrlList = videoUrlList
        this.rewardAmount = rewardAmount
        this.ccbString = ccbString
    }

    /**
     * Must run before loadAd for video, because prepareVideo and the timeout read the ad view. The
     * ad view is stored first so that startTimeoutTimer sees it as non-null.
     */
    fun setAdView(mJioAdView: JioAdView?) {
        this.mJioAdView = mJioAdView

        when (interstitialType) {

            JioInterstitialAdView.InterstitialType.VIDEO -> {
                prepareVideo()
            }

            JioInterstitialAdView.InterstitialType.NATIVE -> {
                // A native ad gets a player only when the controller marks it as native video;
                // plain native ads skip preparation.
                if (jioAdViewController != null && jioAdViewController!!.isNativeVideoAd()) {
                    prepareVideo()
                }
            }

            else -> {
                // do nothing
            }
        }
    }

    /**
     * Entry point for static, companion and native ads; VIDEO and AUDIO fall through to the empty
     * branch.
     */
    fun loadAd(adData: Any?) {

        this.mAdData = adData

        // Closes any interstitial already on screen before opening a new one. forceCloseAd can
        // only close a screen whose context was registered on this instance.
        if (JioInterstitalAdActivity.isActivityRunning || JioVastInterstitialActivity.isActivityRunning()) {
            forceCloseAd()
        }

        when (interstitialType) {

            JioInterstitialAdView.InterstitialType.STATIC -> {
                initWebview()
            }

            // Companion ads use the same web view path and are told apart only by the isEndCard
            // extra.
            JioInterstitialAdView.InterstitialType.COMPANION -> {
                initWebview()
            }

            JioInterstitialAdView.InterstitialType.NATIVE -> {
                initNativeView()
            }

            else -> {}
        }
    }

    /**
     * Entry point for video. The layout ids are stored before initVideoView so that they go into
     * the intent.
     */
    fun loadAd(vastPortraitLayoutId: Int, vastLandscapeLayoutId: Int) {

        if (JioInterstitalAdActivity.isActivityRunning || JioVastInterstitialActivity.isActivityRunning()) {
            forceCloseAd()
        }

        when (interstitialType) {
            JioInterstitialAdView.InterstitialType.VIDEO -> {
                this.vastPortraitLayoutId = vastPortraitLayoutId
                this.vastLandscapeLayoutId = vastLandscapeLayoutId
                initVideoView()
            }

            else -> {}
        }
    }

    fun setInterstitialType(interstitialType: InterstitialType) {
        this.interstitialType = interstitialType
    }

    /**
     * Method used to show video on Interstitial Vast Activity
     * activity.
     */
    private fun initVideoView() {
        try {
            JioLog.d("Inside initVideoView")
            // The launch depends on the URL list, not on whether the player finished preparing.
            if (!videoUrlList.isNullOrEmpty()) {
                // If setAdView never ran, no player exists, so null is handed over. Only the
                // player matching isExoPlayerEnabled is set on the handler. Unlike initWebview,
                // the controller itself is not set on the handler here.
                val instance = JioAdControllerHandler.getInstance()
                instance?.jioAdViewListener = mJioAdViewListener
                instance?.jioAdView = mJioAdView
                instance?.jioInterstitialAdView = this
                if (isExoPlayerEnabled) {
                    instance?.mJioExoPlayer = jioExoPlayer
                } else {
                    instance?.mJioInstreamMediaPlayer = jioMediaPlayer
                }
                val intent = Intent(context, JioVastInterstitialActivity::class.java)
                // Index 0 is the same URL that prepareVideo gave to the player.
                intent.putExtra("video_url", jioVastAdController?.getVideoUrl(0))
                intent.putExtra("adSpotId", mJioAdView?.adSpotId)
                intent.putExtra(
                    "close_delay",
                    jioAdViewController?.getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                )
                // The cast requires the list's runtime type to be Serializable; otherwise a
                // ClassCastException ends in the rendition-error catch below.
                intent.putExtra("videoUrlList", videoUrlList as Serializable?)
                intent.putExtra("vastPortraitLayoutId", vastPortraitLayoutId)
                intent.putExtra("vastLandscapeLayoutId", vastLandscapeLayoutId)
                // Records the launching context's current orientation.
                intent.putExtra("prevOrientation", context.resources.configuration.orientation)
                intent.putExtra(
                    "screen_orientation",
                    jioAdViewController?.getValue(Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION)
                )

                if (jioAdViewController?.getRewardHeader() != null) {
                    intent.putExtra("rewardAmount", rewardAmount)
                }

                intent.putExtra("ccbString", ccbString)
                // NEW_TASK allows starting an activity from a context that is not an Activity.
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                context.startActivity(intent)
                JioLog.d("$mAdspotId startActivity fired")

                // Remove slide in/slide out animation
                if (context is MutableContextWrapper) {
                    // overridePendingTransition exists only on Activity, so the wrapper's base
                    // context is unwrapped. A non-Activity context gets no transition change.
                    if ((context as MutableContextWrapper).baseContext is Activity) {
                        ((context as MutableContextWrapper).baseContext as Activity).overridePendingTransition(
                            0, 0
                        )
                    }
                } else if (context is Activity) {
                    (context as Activity).overridePendingTransition(0, 0)
                }

            } else {
                // No activity is started on this path; failure is reported only through the VAST
                // controller.
                JioLog.e("$mAdspotId: Video list empty")
                val jioAdError: JioAdError? =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_PLAYER_PREPARATION_FAILED)
                jioAdError?.errorDescription = "Player preparation failed"
                jioVastAdController?.adFailedToLoad(jioAdError)
            }
        } catch (e: Exception) {
            // Any exception here, including one from startActivity or the cast, is reported as a
            // rendition error.
            val jioAdError: JioAdError =
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdError.errorDescription = "Interstitial Video Ad Error"
            jioVastAdController?.adFailedToLoad(jioAdError)
        }
    }

    private fun initWebview() {
        try {
            JioLog.d("Inside initWebview")
            val instance = JioAdControllerHandler.getInstance()
            // The web path sets the controller on the handler; the video path does not.
            instance?.jioAdViewController = jioAdViewController
            instance?.jioAdView = mJioAdView
            instance?.jioAdViewListener = mJioAdViewListener
            instance?.jioInterstitialAdView = this
            val intent = Intent(context, JioInterstitalAdActivity::class.java)
            intent.putExtra("adType", "html")
            // The ad data travels as a string extra whatever its runtime type.
            intent.putExtra("adData", mAdData.toString())
            // True only for COMPANION, so the same activity can tell an end card from a static ad.
            intent.putExtra("isEndCard", interstitialType == InterstitialType.COMPANION)
            intent.putExtra("ccbString", ccbString)
            intent.putExtra(
                "close_delay",
                jioAdViewController?.getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
            )
            // Orientation is read with getStringValue here, whereas initVideoView forwards the raw
            // getValue result.
            intent.putExtra(
                "screen_orientation",
                jioAdViewController?.getStringValue(Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            context.startActivity(intent)
            JioLog.d("$mAdspotId startActivity fired")
            // Remove slide in/slide out animation
            if (context is MutableContextWrapper) {
                if ((context as MutableContextWrapper).baseContext is Activity) {
                    ((context as MutableContextWrapper).baseContext as Activity).overridePendingTransition(
                        0,
                        0
                    )
                }
            } else if (context is Activity) {
                (context as Activity).overridePendingTransition(0, 0)
            }
        } catch (excp: Exception) {
            val jioAdError: JioAdError =
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdError.errorDescription = "Interstitial HTML Ad Error"
            jioVastAdController?.adFailedToLoad(jioAdError)
        }
    }

    private fun initNativeView() {
        try {
            val instance = JioAdControllerHandler.getInstance()
            instance?.jioAdViewController = jioAdViewController
            instance?.jioAdView = mJioAdView
            instance?.jioAdViewListener = mJioAdViewListener
            instance?.jioInterstitialAdView = this
            val intent = Intent(context, JioInterstitalAdActivity::class.java)
            intent.putExtra("adType", "native")
            // Uses the constructor's spot id, whereas initVideoView uses the ad view's adSpotId.
            intent.putExtra("adSpotId", mAdspotId)
            intent.putExtra("ccbString", ccbString)
            intent.putExtra(
                "screen_orientation",
                jioAdViewController?.getStringValue(Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION)
            )
            intent.putExtra(
                "close_delay",
                jioAdViewController?.getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            context.startActivity(intent)

            // A plain native ad reports render right after the activity is started. A native video
            // ad instead hands over the player prepared in setAdView, without calling adRender.
            // With a null listener and a non-video controller, neither branch runs.
            if (mJioAdViewListener != null && jioAdViewController != null && !jioAdViewController!!.isNativeVideoAd()) {
                mJioAdViewListener!!.adRender()
            } else if (jioAdViewController != null && jioAdViewController!!.isNativeVideoAd()) {
                // hand the prepared player over to the controller handler
                if (isExoPlayerEnabled) {
                    instance?.mJioExoPlayer = jioExoPlayer
                } else {
                    instance?.mJioInstreamMediaPlayer = jioMediaPlayer
                }
            }

            // Remove slide in/slide out animation
            if (context is MutableContextWrapper) {
                if ((context as MutableContextWrapper).baseContext is Activity) {
                    ((context as MutableContextWrapper).baseContext as Activity).overridePendingTransition(
                        0,
                        0
                    )
                }
            } else if (context is Activity) {
                (context as Activity).overridePendingTransition(0, 0)

            }

        } catch (excp: Exception) {
            val jioAdError: JioAdError =
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdError.errorDescription = "Interstitial native Ad Error"
            jioVastAdController?.adFailedToLoad(jioAdError)
        }
    }

    fun setJioInterstitialVideoListener(jioInterstitialVideoListener: JioVastAdListener.JioInterstitialVideoListener) {
        this.jioInterstitialVideoListener = jioInterstitialVideoListener
    }

    private fun prepareVideo() {
        // Decided once per preparation; initVideoView and initNativeView read it again later to
        // pick which player to hand over.
        isExoPlayerEnabled = mJioAdViewListener?.isExoPlayerEnabled() ?: false

        if (isExoPlayerEnabled) {
            jioExoPlayer = JioTVExoPlayer(context)
            // Both concrete players are used through the JioPlayer interface, so the listener and
            // URL calls below are shared.
            jioplayer = jioExoPlayer as JioPlayer
        } else {
            jioMediaPlayer = JioInstreamMediaPlayer(context)
            jioplayer = jioMediaPlayer as JioPlayer
        }

        // Only onPrepared, onComplete, onProgress, setCtaVisibility and onError act; the other
        // callbacks are empty. Most acting callbacks do nothing once the listener is null or
        // reports that it is destroyed.
        jioplayer?.setJioVastViewListener(object : JioVastAdListener.JioVastViewListener {

            override fun onStartPrepare(
                canUseMediaPlayer: Boolean,
                mediaUrl: String?,
                adId: String?
            ) {

            }

            override fun onPrepared() {

                mJioAdViewListener?.let {
                    if (!it.isDestroyed()) {
                        isPlayerPrepared = true
                        if (mVideoPrepareTimer != null) {
                            // onFinish is invoked by hand after the flag is set, so its timeout
                            // branch is skipped. For example, if the player prepares at 3 s of a
                            // 10 s timeout, the flag is true, onFinish does nothing, and cancel
                            // stops the remaining ticks.
                            mVideoPrepareTimer?.onFinish()
                            mVideoPrepareTimer?.cancel()
                            mVideoPrepareTimer = null
                        }

                        // This is the only place that signals the ad can be shown.
                        mJioAdViewListener?.adReadyToShow()
                    }
                }

            }

            override fun onStarted() {

            }

            override fun onPaused() {

            }

            override fun onResumed() {

            }

            override fun onComplete() {
                // Forwarded without the destroyed check that the other callbacks use.
                jioInterstitialVideoListener?.onComplete()
            }

            override fun onTrackChange(index: Int) {
            }

            override fun onIsPlayingChanged(startPlay: Int, isPlaying: Boolean) {
            }

            override fun onProgress(totalDuration: Long, progress: Long) {
                mJioAdViewListener?.let {
                    if (!it.isDestroyed()) {
                        jioInterstitialVideoListener?.onProgress(totalDuration, progress)
                    }
                }
            }

            override fun setCtaVisibility(isShowCta: Boolean) {
                mJioAdViewListener?.let {
                    if (!it.isDestroyed()) {
                        jioInterstitialVideoListener?.setCtaVisibility(isShowCta)
                    }
                }
            }

            override fun fireVastEvents(event: String) {

            }


            override fun onError() {
                mJioAdViewListener?.let {
                    if (!it.isDestroyed()) {
                        jioInterstitialVideoListener?.onError()

                        // Errors before showAd are treated as failed preparation: the timer stops,
                        // failure is reported and resources are released. After showAd, the error
                        // is only forwarded to the video listener above.
                        if (mJioAdViewListener != null && !mJioAdViewListener!!.showAdCalled()) {
                            if (mVideoPrepareTimer != null) {
                                mVideoPrepareTimer!!.cancel()
                                mVideoPrepareTimer = null
                            }
                            if (jioVastAdController != null) {
                                JioLog.d("prepareVideo error")
                                var jioAdError: JioAdError? =
                                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_PLAYER_PREPARATION_FAILED)
                                jioAdError!!.errorDescription = "Player preparation failed"
                                jioVastAdController!!.adFailedToLoad(jioAdError)
                            }
                            cleanup()
                        }
                    }
                }
            }

            override fun getAdType(): JioAdView.AD_TYPE {
                return JioAdView.AD_TYPE.INTERSTITIAL
            }

        })

        // Index 0 is the URL cached here. Characters at or below a space are trimmed from both
        // ends. A null or empty URL means no source is set, so only the timeout can end
        // preparation.
        val mVideoURL = jioVastAdController?.getVideoUrl(0)

        JioLog.d("$mAdspotId: JioInterstitialAdView caching with $mVideoURL")

        if (!TextUtils.isEmpty(mVideoURL)) {
            jioplayer?.setVideoURI(mVideoURL!!.trim { it <= ' ' })
        }

        startTimeoutTimer()
    }

    private fun startTimeoutTimer() {
        // No timer is created without an ad view, so preparation then has no timeout.
        if (mJioAdView != null) {
            JioLog.i("Ad timeout in seconds : " + mJioAdView?.getMediaTimeout())
            // The timeout is given in seconds and ticks every second; for example, 10 gives 10000
            // ms. A missing timeout gives 0 ms, so the timer finishes as soon as it starts and
            // reports a timeout unless the player is already prepared.
            val timeoutMillis = ((mJioAdView?.getMediaTimeout() ?: 0) * 1000).toLong()
            mVideoPrepareTimer = object : CountDownTimer(timeoutMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    if (isExoPlayerEnabled) JioLog.d("$mAdspotId: JioInterstitialAdView ExoPlayer is getting prepared...") else JioLog.d("JioInterstitialAdView MediaPlayer is getting prepared...")
                }

                override fun onFinish() {
                    mJioAdViewListener?.let {
                        if (!it.isDestroyed()) {
                            if (!isPlayerPrepared) {
                                JioLog.d("$mAdspotId: JioInterstitialAdView Video Timed out")
                                // The media error URL is reported only when the controller has one
                                // at index 0; the timeout error below is reported in either case.
                                val urlsErr = jioVastAdController?.getVastAdErrorUrl(0)
                                if (urlsErr != null) {
                                    ErrorLoggingController(context, mJioAdViewListener?.isUsingVolley())
                                        .mediaUriUnableToDownloadOrTimeout(
                                            urlsErr,
                                            mAdspotId,
                                            mJioAdViewListener?.getAdvertisingId(),
                                            mJioAdViewListener?.getSubscriberId(),
                                            mJioAdView?.metaData,
                                            mJioAdView?.packageName,
                                            mJioAdViewListener?.getClickId(null),
                                            mJioAdView
                                        )
                                }
                                cancelVideoPreparing()
                            }
                        }
                    }
                }
            }.also { it.start() }
        }
    }

    /**
     * Reports ERROR_TIMEOUT when a VAST controller exists, then releases everything. Exceptions
     * are swallowed so that the timer callback cannot throw.
     */
    private fun cancelVideoPreparing() {
        JioLog.d("$mAdspotId: JioInterstitialAdView cancelVideoPreparing")
        try {
            if (jioVastAdController != null) {
                val jioAdError: JioAdError? =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_TIMEOUT)
                jioAdError!!.errorDescription = "Video Ad Timeout Error"
                jioVastAdController!!.adFailedToLoad(jioAdError)
            }

            cleanup()
        } catch (e: Exception) { /* do nothing*/
        }
    }

    /**
     * Leaves the instance holding no controller, player, listener or ad view. A later loadAd would
     * therefore launch with null values, and callbacks would reach no listener.
     */
    fun cleanup() {
        JioLog.d("$mAdspotId: JioInterstitialAdView cleanUp")
        try {
            // Clearing both contexts means a later forceCloseAd finds nothing to close.
            aliveVastActivityContext = null
            aliveInterstitialActivityContext = null
            // cancel timer
            if (mVideoPrepareTimer != null) {
                mVideoPrepareTimer!!.cancel()
                mVideoPrepareTimer = null
            }
            //need to cleanup both mediaplayer and exoplayer to remove already used resources.
            jioplayer?.stopPlayback()
            jioplayer?.suspend()
            // From here on, every failure report through jioVastAdController does nothing.
            jioVastAdController = null
            jioplayer = null

            // The concrete players are stopped and released even if jioplayer was already cleared,
            // and both references are dropped.
            jioExoPlayer?.stopPlayback()
            jioExoPlayer?.suspend()
            jioExoPlayer = null

            jioMediaPlayer?.stopPlayback()
            jioMediaPlayer?.suspend()
            jioMediaPlayer = null

            jioAdViewController = null
            // The key listener is removed from the ad view before the reference is released.
            mJioAdView?.setOnKeyListener(null)
            mJioAdView = null
            videoUrlList = null
            mJioAdViewListener = null
            jioInterstitialVideoListener = null
        } catch (excp: Exception) {
            val err = Utility.printStacktrace(excp)
            JioLog.e("Exception while doing cleanUp.Error: $err")
        }
    }

    /**
     * The registered context is later cast to JioVastInterstitialActivity in forceCloseAd, so it
     * must be that activity.
     */
    fun setAliveVastActivityContext(context: Context) {
        JioLog.d("$mAdspotId: setting aliveVastActivityContext")
        this.aliveVastActivityContext = context
    }

    /**
     * Must be a JioInterstitalAdActivity, because forceCloseAd casts it to that type.
     */
    fun setAliveInterstitialActivityContext(context: Context) {
        JioLog.d("$mAdspotId: setting aliveInterstitialActivityContext")
        this.aliveInterstitialActivityContext = context
    }

    /**
     * AUDIO has no branch in this class, so choosing it prepares and launches nothing.
     */
    enum class InterstitialType {
        NATIVE,
        STATIC,
        VIDEO,
        COMPANION,
        AUDIO
    }

    /**
     * Closing a screen requires both its activity's running flag and a context registered on this
     * instance. Each reference is dropped after closeAd so that the same screen is not closed
     * twice.
     */
    fun forceCloseAd() {
        JioLog.d("${mJioAdView?.adSpotId} : inside forceCloseAd()")
        if (JioInterstitalAdActivity.isActivityRunning) {
            if (aliveInterstitialActivityContext != null) {
                (aliveInterstitialActivityContext as JioInterstitalAdActivity).closeAd()
                aliveInterstitialActivityContext = null
            }
        }
        if (JioVastInterstitialActivity.isActivityRunning()) {
            if (aliveVastActivityContext != null) {
                (aliveVastActivityContext as JioVastInterstitialActivity).closeAd()
                aliveVastActivityContext = null
            }
        }
    }
}
