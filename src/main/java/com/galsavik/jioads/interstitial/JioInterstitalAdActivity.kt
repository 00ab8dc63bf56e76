/*
 * Shows one interstitial ad full screen: a native layout (optionally with a video player), an HTML
 * card, or the companion of an audio ad. onCreate runs initData, setOrientation and initView in
 * that order; each reads state the previous one set, such as the controllers taken from the shared
 * JioAdControllerHandler instance and the orientation flags that pick the layout. The native path
 * inflates a layout and hands it to JioNativeAdController, whose attach callback starts the video,
 * the close button and impression tracking. The skip countdown, the close-after timer, back
 * presses and player errors all end in closeAd. closeAd stops the timers, reports the close,
 * clears the shared handler instance and finishes the activity.
 */
package com.galsavik.jioads.interstitial

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioVastAdListener
import com.galsavik.jioads.controller.JioAdControllerHandler
import com.galsavik.jioads.controller.JioAdViewController
import com.galsavik.jioads.controller.JioVastAdController
import com.galsavik.jioads.controller.JioVastAdRendererUtility
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer
import com.galsavik.jioads.instreamads.JioPlayer
import com.galsavik.jioads.instreamads.JioTVExoPlayer
import com.galsavik.jioads.instreamads.audioad.JioInstreamAudio
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.nativeads.JioNativeAdListener
import com.galsavik.jioads.nativeads.JioNativeViewListener
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioAdClickHandler
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Implements JioNativeAdListener, and onCreate registers this activity as the view controller's
 * native listener once the views exist. Calls made through that listener (impression, CTA
 * visibility) are then forwarded to the native ad controller created in attachAd.
 */
internal class JioInterstitalAdActivity : AppCompatActivity(), JioNativeAdListener {

    /**
     * Root view built in initView. Depending on the ad it holds the loader spinner, the HTML card,
     * the native layout or the default companion view.
     */
    private var interstitialContainer: RelativeLayout?=null
    /**
     * Taken from the shared handler. When it is non-null, closeAd reports the close through the
     * VAST renderer's media close instead of adDismissed.
     */
    var mJioVastController : JioVastAdController? = null
    private var mJioAdViewController: JioAdViewController? = null
    private var mAdSpotId: String?=null
    var mJioAdViewListener:JioAdViewListener? = null
    private var jioAdParser: JioAdParser?=null
    private var jioNativeAdUtility: JioNativeAdController?=null
    /**
     * Ad payload chosen in initData. It is the adData string extra for STATIC, the companion ad
     * for AUDIO, and the native ad object otherwise; attachAd casts it to JioNativeAd.
     */
    private var mAdData:Any?=null
    /**
     * Whichever of the two players setupPlayer picked; it is handed to the VAST renderer utility.
     */
    private var jioBaseMediaPlayer : JioPlayer?=null
    /**
     * Set only for adType "native", "html" or "audio". Any other value leaves it null, and
     * initView then takes the web view path.
     */
    private var interstitialType: JioInterstitialAdView.InterstitialType?=null
    private var isEndCard: Boolean = false
    private var jioMediaPlayer : JioInstreamMediaPlayer?=null
    private var jioExoPlayer : JioTVExoPlayer?=null
    private var mVastRendererUtility: JioVastAdRendererUtility?=null


    private var userDefinedOrientation: JioAdView.ORIENTATION_TYPE? = null
    /**
     * True when the publisher's orientation or a single custom container layout pins the
     * orientation. While true, onConfigurationChanged does not rebuild the native layout.
     */
    private var isFixedOrientation = false
    /**
     * Read by getNativeAdLayout, so a pinned landscape ad uses the landscape layout even before
     * the configuration reports landscape.
     */
    private var isLandscapeFixed = false
    /**
     * Nullable because it comes from the listener; every check compares it with == true, so null
     * picks the instream media player just like false.
     */
    private var isExoplayerEnabled : Boolean? = false

    /**
     * Kept across rebuilds: when setupPlayer runs again, it re-applies the mute if this is still
     * true.
     */
    private var isMuted = false

    private var mJioAdView: JioAdView?=null

    private var ivAdSoundToggle: ImageView? = null
    private var ivAdPlayback: ImageView? = null
    private var tvAdCounter: TextView? = null
    private var videoadloader: ProgressBar? = null
    private var tvCloseAd: TextView? = null
    private var tvCloseAdFocused: TextView? = null
    private var tvCtaButton: TextView? = null
    /**
     * Overwritten in initData by the screen_orientation extra. setOrientation maps "l" to
     * landscape, "p" to portrait, and anything else, null included, to sensor orientation.
     */
    private var serverDefinedOrientation: String? = "p"
    /**
     * Snapshot of the close view's four compound drawables (left, top, right, bottom).
     * initNativeView, the TV branch of initCloseBtn and loadDefaultCompanionAd fill it, and
     * handleClose indexes all four.
     */
    private lateinit var skipAdDrawables: Array<out Drawable>
    /**
     * Original text of the close view, used as the countdown template. A SKIP_COUNTER token in it
     * is replaced by the remaining seconds.
     */
    private var skipAfterText: String? = null
    /**
     * Each icon view carries two images: its drawable for one state and its background for the
     * other. setupPlayer copies both into these fields and then clears the background.
     */
    private var muteDrawable: Drawable? = null
    private var unmuteDrawable: Drawable? = null
    private var pauseDrawable: Drawable? = null
    private var playDrawable: Drawable? = null
    /**
     * Skip delay in seconds from the close_delay extra. -1 hides the close button, 0 shows it at
     * once, and any other value runs a countdown first.
     */
    private var mSkipDelay = 0
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Main-looper handler for the auto-close. closeAd removes all of its pending callbacks so a
     * scheduled close cannot fire after teardown.
     */
    private val closeAfterHandler = Handler(Looper.getMainLooper())
    /**
     * Seconds left on the skip countdown: -1 before the first tick and 0 after it finishes. The 0
     * lets a later initCloseBtn call (after a layout rebuild) show the close control at once.
     */
    private var remainingTime: Long = -1
    /**
     * Set when the user taps pause. It stops resumeVideo, and so onResume, from restarting
     * playback the user paused on purpose.
     */
    private var isPausedByDev = false
    /**
     * Set by the video completion callback. After that, the pause and resume paths do nothing and
     * closeAd reports the ad as completed.
     */
    private var isVideoAdComplete = false
    private var isUsingCustomContainer: Boolean = false
    /**
     * While false, onBackPressed does nothing. This also blocks the close-after timer, which
     * closes through onBackPressed.
     */
    private var shouldAllowBackPress: Boolean = true
    private var htmlCard: JioInterstitialHTMLCard? = null

    private var jioInstreamAudio: JioInstreamAudio?=null
    private var jioInterstitialAdView: JioInterstitialAdView?=null
    private var interstitialDefaultCompanionView: View?=null
    /**
     * From the isInterstitialAudioAd extra. When true, closeAd skips adDismissed and instead runs
     * the instream audio closing and completion steps.
     */
    private var isInterstitialAudioAd = false
    /**
     * Passed to the VAST renderer and to click tracking on the default companion image.
     */
    var ccbString: String? = null



    /**
     * Any exception during setup is reported to the listener as a high-severity rendition error;
     * the activity is not finished from here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JioLog.d("$mAdSpotId: onCreate() JioInterstitialAdActivity")
        try {

            // Must run before setContentView, which happens inside initView; Android rejects
            // window features requested after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            // initData fills the controllers and orientation inputs that setOrientation reads.
            // setOrientation sets isLandscapeFixed, which initView uses to choose the native
            // layout.
            initData()
            setOrientation()
            initView()
            // Registered only after the views exist, so calls through this listener find the
            // native ad controller created in attachAd.
            mJioAdViewController?.jioNativeAdListener = this
        } catch (e: Exception) {
            val jioAdError =
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR) as JioAdError
            mJioAdViewListener?.adFailedToLoad(jioAdError, false, ErrorRequestModel.Severity.HIGH, mJioAdViewController?.getAdId(), "onCreate", "JioInterstitalAdActivity")
        }
    }

    /**
     * Builds the black full-screen root, adds a centered loader spinner, and then builds the
     * native or web/companion content on top of it.
     */
    private fun initView() {
        interstitialContainer = RelativeLayout(this)
        interstitialContainer?.layoutParams = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 0)
        interstitialContainer?.setBackgroundColor(resources.getColor(android.R.color.black))
        setContentView(interstitialContainer)

        videoadloader = ProgressBar(this, null, android.R.attr.progressBarStyle)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        interstitialContainer?.addView(videoadloader, params)

        if (interstitialType == JioInterstitialAdView.InterstitialType.NATIVE) {
            initNativeView()
        } else {
            initWebView()
        }
        // Without a parser (no view controller), the close-after timer starts here. With a parser,
        // it is scheduled only from the video completion callback in setupPlayer.
        if(jioAdParser==null){
            closeAfter(mJioAdView?.closeAfter)
        }
    }

    /**
     * Reads the launch extras and pulls the listener, controllers, players' owner and ad view from
     * the shared handler instance; each of these can come back null.
     */
    private fun initData() {

        val intent: Intent = intent
        val adType = intent.getStringExtra("adType")
        isEndCard = intent.getBooleanExtra("isEndCard", false)
        mAdSpotId = intent.getStringExtra("adSpotId")
        ccbString = intent.getStringExtra("ccbString")
        mSkipDelay = intent.getIntExtra("close_delay", 0)
        // equals with ignoreCase returns false for a null adType, so a missing extra leaves
        // interstitialType null.
        if ("native".equals(adType, ignoreCase = true)) {
            interstitialType = JioInterstitialAdView.InterstitialType.NATIVE
        } else if ("html".equals(adType, ignoreCase = true)) {
            interstitialType = JioInterstitialAdView.InterstitialType.STATIC
        }else if ("audio".equals(adType, ignoreCase = true)) {
            interstitialType = JioInterstitialAdView.InterstitialType.AUDIO
        }

        val instance = JioAdControllerHandler.getInstance()
        mJioAdViewListener = instance?.jioAdViewListener
        isExoplayerEnabled = mJioAdViewListener?.isExoPlayerEnabled()
        mJioAdViewController = instance?.jioAdViewController
        mJioVastController = instance?.jioVastAdController
        isInterstitialAudioAd = intent.getBooleanExtra("isInterstitialAudioAd", false)
        jioInstreamAudio = instance?.mJioInstreamAudio
        // For audio interstitials the interstitial ad view is never taken. Its video listener
        // registration, the alive-context call and the cleanup in closeAd are then all skipped
        // through the null.
        if(!isInterstitialAudioAd){
            jioInterstitialAdView = instance?.jioInterstitialAdView
        }
        jioInterstitialAdView?.setAliveInterstitialActivityContext(this)
        if (mJioAdViewController != null) {
            jioAdParser = mJioAdViewController!!.jioAdParser
        }
        mJioAdView = instance?.jioAdView
        userDefinedOrientation = mJioAdView?.orientationType


        if (Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION) {
            serverDefinedOrientation = "l"
        }

        // A missing screen_orientation extra sets this to null.
        serverDefinedOrientation = intent?.getStringExtra("screen_orientation")
        JioLog.d("serverDefinedOrientation: $serverDefinedOrientation")

        // Example: adType "html" takes the adData string extra, "audio" asks the controller for
        // the companion ad, and "native" or anything else uses the controller's native ad.
        mAdData = if (interstitialType == JioInterstitialAdView.InterstitialType.STATIC) {
            intent.getStringExtra("adData")
        } else if (interstitialType == JioInterstitialAdView.InterstitialType.AUDIO) {
            mJioAdViewController?.getInterstitialCompanionAd()
        } else {
            mJioAdViewController?.jioNativeAd
        }
        // Only an explicit true from the listener keeps the screen on; null or false leaves the
        // default.
        if (mJioAdViewListener?.isKeepingScreenOn() == true) {
            this.let { Utility.keepScreenOn(it) }
        }
    }

    /**
     * Builds the HTML card from mAdData, or falls back to the default companion layout when there
     * is no data.
     */
    private fun initWebView() {
        // An audio ad without a companion ad gets the bundled default companion view.
        if(interstitialType == JioInterstitialAdView.InterstitialType.AUDIO && mAdData == null){
            loadDefaultCompanionAd()
        }
        if (mAdData != null) {
            // The card is built only when web views are available; otherwise only the loader stays
            // in the container.
            if (Utility.isWebViewEnabled()) {
                htmlCard = JioInterstitialHTMLCard(this, mAdData.toString(), mSkipDelay, isInterstitialAudioAd)
                // Inserted at index 0, so the card sits beneath the loader spinner added earlier.
                interstitialContainer?.addView(htmlCard?.getView(), 0)
                // The container requests focus 2000 ms after the card is added.
                Handler(Looper.getMainLooper()).postDelayed({
                    interstitialContainer?.requestFocus()
                }, 2000)
            }
        } else {
            JioLog.d("loading default companion ad webview is not available")
            loadDefaultCompanionAd()
        }

    }

    /**
     * Inflates the native layout and locates the close, focused-close and CTA views by tag before
     * attaching. It runs again on configuration change, and then replaces these references with
     * views from the new layout.
     */
    private fun initNativeView() {
        val nativeAdLayout = getNativeAdLayout()
        if(nativeAdLayout != null){
            JioLog.d("native ad view is not null and proceed to attach")
            tvCloseAd = nativeAdLayout.findViewWithTag<TextView>(JioNativeAd.TAGS.AD_SKIP_ELEMENT)
            tvCloseAdFocused = nativeAdLayout.findViewWithTag<TextView>(JioNativeAd.TAGS.AD_SKIP_ELEMENT_FOCUSED)
            tvCtaButton = nativeAdLayout.findViewWithTag<TextView>(JioNativeAd.TAGS.CTA)

            // Saves the close view's drawables and text and then blanks the text, so the countdown
            // or the close icon set later can replace it.
            tvCloseAd?.let {
                skipAdDrawables = it.compoundDrawables
                skipAfterText = it.text.toString()
                it.text = ""
            }
            attachAd(nativeAdLayout)
        }
    }

    /**
     * Chooses landscape when the current configuration is landscape or landscape is pinned, then
     * inflates the named layout. The root of that layout must be a RelativeLayout for the cast to
     * succeed.
     */
    private fun getNativeAdLayout(): RelativeLayout? {
        if (resources != null && resources.configuration != null) {
            val ifLandscapeNeeded =
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || isLandscapeFixed
            val layoutId: String = getLayout(ifLandscapeNeeded)
            return LayoutInflater.from(this@JioInterstitalAdActivity).inflate(
                resources.getIdentifier(
                    layoutId,
                    "layout",
                    this@JioInterstitalAdActivity.packageName
                ), null
            ) as RelativeLayout
        }
        return null
    }


    /**
     * Without a custom container, the checks run in order TV, then tablet, then landscape, with
     * the default portrait name last. With a custom container, index 1 holds the landscape layout
     * id and index 0 the portrait one.
     */
    private fun getLayout(ifLandscapeNeeded: Boolean): String {
        var layout = "jio_native_interstitial"
        if (mJioAdViewController?.interstitialNativeCustomContainer == null) {

            if(Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION){
                layout = "jio_native_interstitial_landscape_stb"
            }else if(Utility.isDeviceTypeTablet(this)){
                layout = "jio_native_interstitial_tablet"
            }else if (ifLandscapeNeeded) {
                layout = "jio_native_interstitial_landscape"
            }
        } else {
            layout = if (ifLandscapeNeeded) {
                val containerLayout =
                    mJioAdViewController?.interstitialNativeCustomContainer
                // getResourceName returns the fully qualified package:type/entry name, which
                // getIdentifier in getNativeAdLayout accepts unchanged.
                resources.getResourceName(containerLayout!![1])
            } else {

                val containerLayout =
                    mJioAdViewController?.interstitialNativeCustomContainer
                resources.getResourceName(containerLayout!![0])
            }
        }
        return layout
    }

    /**
     * Only native ads whose orientation is not pinned are rebuilt, inflating the layout that
     * matches the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        JioLog.d("$mAdSpotId : OnConfigurationChanged in JioInterstitialAdActivity")
        JioLog.d("Orientation changed to: ${newConfig.orientation}")

        if(interstitialType == JioInterstitialAdView.InterstitialType.NATIVE && !isFixedOrientation){
            JioLog.d("inside native ad view creation")
            initNativeView()
        }
    }

    /**
     * Creates the native ad controller with a callback that finishes the setup on success or
     * closes the ad on failure.
     */
    private fun attachAd(nativeView: RelativeLayout) {
        val nativeAd = mAdData as JioNativeAd?
        val nativeViewListener: JioNativeViewListener = object : JioNativeViewListener {
            override fun onAttachSuccess(viewGroup: ViewGroup?) {
                // Callbacks that arrive after the listener reports itself destroyed are ignored.
                if (mJioAdViewListener != null && mJioAdViewListener?.isDestroyed() == false) {
                    val mediaLayout = viewGroup?.findViewWithTag<ViewGroup?>(JioNativeAd.TAGS.MEDIA_LAYOUT)

                    interstitialContainer?.visibility = View.VISIBLE
                    // Order: the video goes into the media slot first, then the close button, then
                    // the spinner is removed, then the impression is sent.
                    renderVideo(mediaLayout)
                    initCloseBtn()
                    dismissAdLoader()

                    mJioAdViewController?.jioNativeAdListener?.processImpressionNotification()
                    // For non-video natives, the fired flag is reset and the viewable impression
                    // timer starts here; video natives do not start it here.
                    if (!(mJioAdView?.isNativeVideoAd == true)) {
                        JioLog.d("viewableImpression timer started on attach interstitial activity")
                        mJioAdViewListener?.setViewableImpressionFired(false)
                        mJioAdViewController?.startViewableImpressionTimer()
                    }
                }
            }

            override fun onAttachFailed(errorMsg: String?) {
                if (mJioAdViewListener != null && mJioAdViewListener?.isDestroyed() == false) {
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR) as JioAdError
                    jioAdError.errorDescription =
                        "Error in rendering interstitial native ad.$errorMsg"
                    mJioAdViewListener?.adFailedToLoad(
                        jioAdError, false, ErrorRequestModel.Severity.HIGH, mJioAdViewController?.getAdId(),
                        "onAttachFailed", "JioInterstitalAdActivity"
                    )
                    // After a failed attach, the error is reported first and then the activity is
                    // torn down through closeAd.
                    closeAd()
                }
            }
        }

        // The controller is created only when a listener exists; without one, nothing is attached
        // and the loader stays on screen.
        mJioAdViewListener?.let {
            jioNativeAdUtility = JioNativeAdController(
                this@JioInterstitalAdActivity,
                nativeAd, mJioAdView, it, nativeViewListener)

            jioNativeAdUtility?.setUsingCustomContainer(isUsingCustomContainer)
            // A view can have only one parent, so any existing parent is removed before the
            // controller adds the layout to the container.
            if(nativeView.parent != null){
                (nativeView.parent as ViewGroup).removeView(nativeView)
            }
            jioNativeAdUtility?.attachNativeAd(interstitialContainer, nativeView as ViewGroup)
        }

    }

    /**
     * Does something only when the layout has a media slot and the parser says the ad type is a
     * native video ad; the slot is then cleared and filled by setupPlayer.
     */
    private fun renderVideo(mediaLayoutContainer: ViewGroup?) {
        if (mediaLayoutContainer != null && jioAdParser != null && jioAdParser!!.isNativeVideoAd(mJioAdView?.adType)
        ) {
            mediaLayoutContainer.removeAllViews()
            setupPlayer(mediaLayoutContainer)
            mediaLayoutContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Inflates the video overlay into the media slot, picks the shared player, wires the player
     * callbacks and the controls, adds the player view, starts playback if needed, and locks the
     * current orientation.
     */
    private fun setupPlayer(mediaLayoutContainer: ViewGroup) {
        val videoAdView =
            LayoutInflater.from(this@JioInterstitalAdActivity).inflate(
                resources.getIdentifier(
                    "jio_native_video",
                    "layout",
                    this@JioInterstitalAdActivity.packageName
                ), null
            ) as RelativeLayout

        val loader = videoAdView.findViewWithTag<View?>("VideoAdLoader")

        // The layout params class must match the parent type; each branch uses MATCH_PARENT so the
        // overlay fills the slot.
        if (mediaLayoutContainer is RelativeLayout) {
            videoAdView.layoutParams = RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        } else if (mediaLayoutContainer is LinearLayout) {
            videoAdView.layoutParams =
                LinearLayout.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
        } else if (mediaLayoutContainer is FrameLayout) {
            videoAdView.layoutParams =
                FrameLayout.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
        } else {
            videoAdView.layoutParams = ViewGroup.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        mediaLayoutContainer.addView(videoAdView)

        val instance = JioAdControllerHandler.getInstance()
        // The exo player is used only when it is explicitly enabled; otherwise the instream media
        // player from the same handler is used.
        if(isExoplayerEnabled == true){
            jioExoPlayer = instance?.mJioExoPlayer
            jioBaseMediaPlayer = jioExoPlayer
        }else{
            jioMediaPlayer = instance?.mJioInstreamMediaPlayer
            jioBaseMediaPlayer = jioMediaPlayer
        }
        // The renderer is built only when both the ad spot id and the listener exist; otherwise
        // every later renderer call is skipped through the null.
        if (mAdSpotId != null && mJioAdViewListener != null) {
            mVastRendererUtility = JioVastAdRendererUtility(
                this@JioInterstitalAdActivity, mAdSpotId!!, mJioAdViewListener!!, mJioVastController,
                jioBaseMediaPlayer, mSkipDelay, ccbString
            )
        }

        jioInterstitialAdView?.setJioInterstitialVideoListener(object: JioVastAdListener.JioInterstitialVideoListener{
            override fun onProgress(total: Long, progress: Long) {
                mJioAdViewListener?.let {
                    if(!it.isDestroyed()){
                        // Updates the on-screen countdown from the player position, then passes
                        // the raw progress to the renderer.
                        setProgress()
                        mVastRendererUtility?.onProgress(total, progress)
                    }
                }

            }

            override fun onError() {
                closeAd()
            }

            override fun onComplete() {
                mJioAdViewListener?.let {
                    if (!it.isDestroyed()){
                        try {
                            // Reads the VCE response header as JSON. Example: a header of
                            // {"type":3} makes the CTA visible; a missing header, another type or
                            // bad JSON leaves it hidden, and parse errors are only logged.
                            val vceHeaders: String? =  mJioAdViewController?.responseHeaders?.get(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader)
                            if (!TextUtils.isEmpty(vceHeaders)) {
                                val jsonObject = JSONObject(vceHeaders)
                                if (jsonObject.has("type") && jsonObject.optInt("type") == 3) {
                                    jioNativeAdUtility?.setCtaButtonVisibility(true)
                                }
                            }
                        } catch (e: Exception) {
                            JioLog.e("Exception while retrieving click story")
                        }
                        // Marks the video complete before scheduling the close-after timer, so
                        // later pause and resume calls do nothing.
                        isVideoAdComplete = true
                        mJioVastController?.videoComplete = true
                        closeAfter(mJioAdView?.closeAfter)
                        mVastRendererUtility?.performMediaEnd()
                    }

                }
            }

            // Only shows the CTA; a false value leaves its current visibility unchanged.
            override fun setCtaVisibility(show: Boolean) {
               if(show){
                   tvCtaButton?.visibility = View.VISIBLE
               }
            }

            override fun setPlayBackVisibility(show: Boolean) {
                if(show){
                    ivAdPlayback?.visibility = View.VISIBLE
                }else{
                    ivAdPlayback?.visibility = View.GONE
                }
            }
        })

        ivAdPlayback = mediaLayoutContainer.findViewWithTag<ImageView>("VideoAdPlaybackIcon")
        ivAdSoundToggle = mediaLayoutContainer.findViewWithTag<ImageView>("VideoAdAudioIcon")
        tvAdCounter = mediaLayoutContainer.findViewWithTag<TextView>("VideoAdProgressCount")

        // On TV the mute and play/pause icons are hidden and get no click handlers.
        if (Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION) {
            ivAdSoundToggle?.visibility = View.GONE
            ivAdPlayback?.visibility = View.GONE
        } else {
            // The icon's drawable is the pause image and its background is the play image. The
            // background is cleared so that only one image shows at a time.
            ivAdPlayback?.let {
                pauseDrawable = it.drawable
                playDrawable = it.background
                it.background = null
                it.setOnClickListener {
                    // Either player reporting playing counts as playing. A tap then pauses and
                    // marks the pause as the user's; otherwise the tap clears that mark and
                    // resumes.
                    if (jioMediaPlayer?.isPlaying() == true || jioExoPlayer?.isPlaying() == true) {
                        if (!isVideoAdComplete) {
                            isPausedByDev = true
                            pauseVideo()
                            ivAdPlayback?.setImageDrawable(playDrawable)
                        }
                    } else {
                        if (!isVideoAdComplete) {
                            isPausedByDev = false
                            resumeVideo()
                            ivAdPlayback?.setImageDrawable(pauseDrawable)
                        }
                    }
                }
            }

            ivAdSoundToggle?.let {
                unmuteDrawable = it.drawable
                muteDrawable = it.background
                it.background = null
                it.setOnClickListener {
                    if (isMuted) {
                        unmuteVideo()
                    } else {
                        muteVideo()
                    }
                }
                // Re-applies a mute left over from an earlier setup, so a rebuilt layout keeps the
                // muted state and its icon.
                if (isMuted) {
                    muteVideo()
                }
            }
        }

        // The tagged player container must be a RelativeLayout for this cast to succeed.
        val videoPlayerContainer =
            videoAdView.findViewWithTag<View>("VideoAdPlayerContainer") as RelativeLayout
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        videoPlayerContainer.removeAllViews()
        // The player view goes in at index 0 and is centered, underneath the overlay controls.
        if(isExoplayerEnabled == true){
            videoPlayerContainer.addView(
                jioExoPlayer, 0,
                params
            )
        }else{
            videoPlayerContainer.addView(
                jioMediaPlayer, 0,
                params
            )
        }

        // If the renderer's player is not prepared yet, prepare and start run here; both branches
        // hide the inline loader.
        if (mVastRendererUtility != null && !mVastRendererUtility!!.isPlayerPrepared) {
            loader?.visibility = View.GONE
            mVastRendererUtility?.onPrepared(false)
            mVastRendererUtility?.startVideo(false)
        } else {
            loader?.visibility = View.GONE
        }

        // Locks the orientation the video started in, so later rotation does not rebuild the
        // player.
        if (resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    fun restrictBackPress() {
        shouldAllowBackPress = false
    }

    fun allowBackPress() {
        shouldAllowBackPress = true
    }

    /**
     * Null, zero or negative seconds schedule nothing. Example: 5 posts onBackPressed after 5000
     * ms, so the auto-close follows the same back-press rules, including the STATIC card path and
     * shouldAllowBackPress.
     */
    private fun closeAfter(secs: Int?) {
        secs?.let {
            if (it > 0) {
                closeAfterHandler.postDelayed({
                    onBackPressed()
                }, it * 1000L)
            }
        }
    }

    /**
     * Sets the active player's volume to 0, shows the mute image, and fires the VAST "mute" event.
     */
    private fun muteVideo() {
        isMuted = true
        if(isExoplayerEnabled == true){
            jioExoPlayer?.setVolume(0F)
        }else{
            jioMediaPlayer?.setVolume(0F)
        }
        ivAdSoundToggle?.setImageDrawable(muteDrawable)
        mVastRendererUtility?.fireVastEvents("mute")
    }

    /**
     * Restores full volume (1) on the active player, shows the unmute image, and fires the VAST
     * "unmute" event.
     */
    private fun unmuteVideo() {
        isMuted = false
        if(isExoplayerEnabled == true){
            jioExoPlayer?.setVolume(1F)
        }else{
            jioMediaPlayer?.setVolume(1F)
        }
        ivAdSoundToggle?.setImageDrawable(unmuteDrawable)
        mVastRendererUtility?.fireVastEvents("unmute")
    }

    /**
     * Shows the time left as duration minus position, in whole seconds. Example: a duration of
     * 30000 ms at position 12500 ms gives 17500 / 1000 = 17, shown as "00:17". Nothing is shown
     * until the duration is positive.
     */
    private fun setProgress() {
        var duration = 0
        var currentPos = 0
        if(isExoplayerEnabled == true){
            jioExoPlayer?.let {
                currentPos = it.getCurrentPosition().toInt()
                duration = it.getDuration().toInt()
            }
        }else{
            jioMediaPlayer?.let {
                currentPos = it.currentPosition.toInt()
                duration = it.duration.toInt()
            }
        }

        if (duration > 0) {
            val remainingTime = formatSeconds((duration - currentPos) / 1000)
            tvAdCounter?.text = String.format("%s", remainingTime)
        }
    }

    /**
     * Does nothing when no close view was found. Otherwise it hides, shows, or counts down the
     * close control according to mSkipDelay.
     */
    private fun initCloseBtn() {
        if (tvCloseAd != null) {

            // On TV the right compound drawable becomes a back arrow, and the snapshot is retaken
            // so handleClose restores the arrow.
            if (Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION) {
                val drawableNative: Drawable = resources.getDrawable(resources.getIdentifier("jio_back_arrow", "drawable", packageName))
                val sizeNative: Int = drawableNative.intrinsicHeight
                drawableNative.setBounds(0, 0, drawableNative.intrinsicWidth, sizeNative)
                tvCloseAd?.setCompoundDrawables(null, null, drawableNative, null)
                tvCloseAd?.let {
                    skipAdDrawables = it.compoundDrawables
                }
            }

            if (mSkipDelay == -1) {
                tvCloseAd?.visibility = View.GONE
            } else if (mSkipDelay == 0 || remainingTime == 0L) {
                handleClose()
            } else {
                // The icons are removed while the countdown runs; handleClose puts them back when
                // it ends.
                tvCloseAd?.setCompoundDrawables(null, null, null, null)
                // Only one timer is ever created, so a layout rebuild during the countdown does
                // not restart it.
                if (mCountDownTimer == null) {
                    mCountDownTimer =
                        object : CountDownTimer(mSkipDelay * 1000.toLong(), 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                // Whole seconds, truncated. Example: with template "Skip in
                                // SKIP_COUNTER" and 3 s left the text is "Skip in 3s"; template
                                // "Skip" gives "Skip 3s"; an empty template gives "3s".
                                remainingTime = millisUntilFinished / 1000
                                val counterText = if (!TextUtils.isEmpty(skipAfterText)) {
                                    if (skipAfterText?.contains("SKIP_COUNTER") == true)
                                        skipAfterText?.replace("SKIP_COUNTER", "${remainingTime}s")
                                    else
                                        "${skipAfterText} ${remainingTime}s"
                                } else {
                                    "${remainingTime}s"
                                }
                                tvCloseAd?.text = counterText
                            }

                            override fun onFinish() {
                                remainingTime = 0L
                                handleClose()
                            }
                        }
                    (mCountDownTimer as CountDownTimer).start()
                }
            }
            // Runs in every branch except -1. It makes the close control visible and puts it above
            // its siblings.
            tvCloseAd?.visibility = View.VISIBLE
            tvCloseAd?.bringToFront()
        }
    }

    /**
     * Puts back the saved icons at 32 dp and makes the close control focusable and clickable, but
     * only while the listener is not destroyed.
     */
    private fun handleClose() {
        mJioAdViewListener?.let {
            if (!it.isDestroyed()) {
                tvCloseAd?.text = ""
                tvCloseAd?.apply {
                    setCompoundDrawables(
                        getBoundedDrawable(skipAdDrawables[0]),
                        getBoundedDrawable(skipAdDrawables[1]),
                        getBoundedDrawable(skipAdDrawables[2]),
                        getBoundedDrawable(skipAdDrawables[3])
                    )
                }
                tvCloseAd?.visibility = View.VISIBLE
                tvCloseAd?.isFocusable = true
                // When the close control gains focus and a focused variant exists, the two swap
                // visibility. The focused variant swaps back when it loses focus, and either one
                // closes the ad on click.
                tvCloseAd?.setOnFocusChangeListener { _, hasFocus ->
                    tvCloseAd?.text = ""
                    if (hasFocus && tvCloseAdFocused != null) {
                        tvCloseAd?.visibility = View.GONE
                        tvCloseAdFocused?.visibility = View.VISIBLE
                        tvCloseAdFocused?.setOnFocusChangeListener { _, hasFocus ->
                            tvCloseAdFocused?.text = ""
                            if (!hasFocus) {
                                tvCloseAdFocused?.visibility = View.GONE
                                tvCloseAd?.visibility = View.VISIBLE
                            }
                        }
                        tvCloseAdFocused?.setOnClickListener { closeAd() }
                        tvCloseAdFocused?.requestFocus()
                    }
                }
                tvCloseAd?.setOnClickListener { closeAd() }
            }
        }
    }

    /**
     * Changes the bounds of the drawable passed in, to a 32 dp square from the origin, and returns
     * the same object.
     */
    private fun getBoundedDrawable(skipAdDrawable: Drawable?): Drawable? {
        skipAdDrawable?.setBounds(
            0,
            0,
            Utility.convertDpToPixel(32f),
            Utility.convertDpToPixel(32f)
        )
        return skipAdDrawable
    }

    fun hidePlayBackControl() {
        ivAdPlayback?.visibility = View.GONE
    }

    fun showPlayBackControl() {
        ivAdPlayback?.visibility = View.VISIBLE
    }

    /**
     * Teardown path shared by the skip button, back press, auto-close and player or attach errors.
     */
    fun closeAd() {
        isActivityRunning = false
        // The pending auto-close and the countdown are cancelled first, so neither can call back
        // into the activity after the references below are cleared.
        closeAfterHandler.removeCallbacksAndMessages(null)
        mCountDownTimer?.cancel()
        JioLog.d("${mJioAdView?.adSpotId}: Inside closeAd of JioInterstitialAdActivity")
        // Video ads report the close through the renderer's media close. Otherwise adDismissed is
        // called with the completion flag, except for audio interstitials.
        if(mJioVastController!=null) {
            cleanUpVideoAd()
        } else {
            mJioAdViewListener?.let {
                if (!isInterstitialAudioAd) {
                    it.adDismissed(isVideoAdComplete, false)
                }
            }
        }
        // For audio interstitials, the default companion view is hidden and released, then the
        // instream audio's closing events and completion step run.
        if (isInterstitialAudioAd) {
            interstitialDefaultCompanionView?.visibility = View.GONE
            interstitialDefaultCompanionView = null
            jioInstreamAudio?.fireClosingEvents()
            jioInstreamAudio?.performCompletionTask()
        }
        jioInterstitialAdView?.cleanup()

        // The shared handler instance is cleared and the activity drops its own references to the
        // controllers, players and views.
        JioAdControllerHandler.clearInstance()
        mVastRendererUtility = null
        mJioAdView = null
        jioBaseMediaPlayer = null
        jioMediaPlayer = null
        jioExoPlayer = null
        mJioVastController = null
        mJioAdViewController = null
        jioAdParser = null
        jioNativeAdUtility = null
        htmlCard = null

        JioLog.d("$mAdSpotId: calling finish ${isFinishing}")
        // finish is called only if the activity is not already finishing, so a repeated closeAd
        // does not finish twice.
        if (!isFinishing) {
            JioLog.d("$mAdSpotId: calling finish in JioInterstitialAdActivity")
            finish()
        }

        // Zero animations replace the default exit transition.
        overridePendingTransition(0, 0)
    }

    private fun cleanUpVideoAd() {
        JioLog.d("cleanUpVideoAd from JioInterstitialAdActivity")
        // Passes true when the video did not finish, so the renderer can tell an early close from
        // a completed one.
        mVastRendererUtility?.performMediaClose(!isVideoAdComplete)
    }

    /**
     * Priority: the publisher's orientation first, then a custom container with only one layout,
     * which overrides it because it is checked later, then the server value. Example: container
     * [-1, id] pins landscape even if portrait was requested.
     */
    private fun setOrientation() {
        val containerLayout =
            mJioAdViewController?.interstitialNativeCustomContainer

        if (userDefinedOrientation != null) {
            isFixedOrientation = true
            isLandscapeFixed = (userDefinedOrientation == JioAdView.ORIENTATION_TYPE.LANDSCAPE)
        }
        if (containerLayout != null) {
            isUsingCustomContainer = true
            //only landscape layout is provided
            if (containerLayout[0] == -1 && containerLayout[1] != -1) {
                isFixedOrientation = true
                isLandscapeFixed = true
            }
            //only portrait layout is provided
            else if (containerLayout[0] != -1 && containerLayout[1] == -1) {
                isFixedOrientation = true
                isLandscapeFixed = false
            }
        } else {
            isUsingCustomContainer = false
        }

        if (isFixedOrientation) {
            requestedOrientation = if (isLandscapeFixed) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        } else {
            // Without a pinned orientation, "l" and "p" choose sensor landscape or sensor
            // portrait; null or any other value allows any sensor orientation.
            if (serverDefinedOrientation == "l") {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else if (serverDefinedOrientation == "p") {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
    }

    /**
     * Removes the spinner added in initView; it is called once the native attach succeeds.
     */
    fun dismissAdLoader() {
        videoadloader?.let {
            interstitialContainer?.removeView(it)
        }
    }

    /**
     * super is not called, so back press never finishes the activity on its own. STATIC ads are
     * closed through the HTML card; every other type goes through closeAd.
     */
    override fun onBackPressed() {
        if(shouldAllowBackPress){
            if(interstitialType == JioInterstitialAdView.InterstitialType.STATIC){
                htmlCard?.finishAd()
            }else{
                closeAd()
            }
        }
    }

    /**
     * Pauses a native video ad, then tells the publisher's ad listener that the interstitial
     * paused.
     */
    override fun onPause() {
        super.onPause()
        jioAdParser?.let {
            if(it.isNativeVideoAd(mJioAdView?.adType)){
                pauseVideo()
            }
        }
        mJioAdView?.let {
            it.adListener?.onInterstitialAdPause(mJioAdView)
        }
    }

    /**
     * resumeVideo does nothing if the user paused or the video finished, so returning to the app
     * keeps a user pause.
     */
    override fun onResume() {
        super.onResume()

        jioAdParser?.let {
            if(it.isNativeVideoAd(mJioAdView?.adType)){
                resumeVideo()
            }
        }
        mJioAdView?.let{
            it.adListener?.onInterstitialAdResume(mJioAdView)
        }
    }

    private fun pauseVideo() {
        if(!isVideoAdComplete){
            ivAdPlayback?.setImageDrawable(playDrawable)
            mVastRendererUtility?.pauseAd(false)
        }
    }

    private fun resumeVideo() {
        if (!isVideoAdComplete  && !isPausedByDev){
            ivAdPlayback?.setImageDrawable(pauseDrawable)
            mVastRendererUtility?.resumeAd(false, true)
        }
    }

    override fun onStart() {
        JioLog.d("$mAdSpotId: onStart() JioInterstitialAdActivity")
        // Set true here and false in closeAd. It lives in the companion object, so all instances
        // share one value.
        isActivityRunning = true
        super.onStart()
    }

    override fun onStop() {
        JioLog.d("$mAdSpotId: onStop() JioInterstitialAdActivity")
        super.onStop()
    }

    /**
     * On TV, for STATIC ads, a D-pad center key is replayed to the HTML card as a touch at the
     * middle of the screen. The key's action is reused as the motion action because the down and
     * up codes are the same in both classes. The key event still goes on to super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        try {
            if ((Utility.getCurrentUIModeType(this@JioInterstitalAdActivity) == Configuration.UI_MODE_TYPE_TELEVISION)){
                if(interstitialType == JioInterstitialAdView.InterstitialType.STATIC){
                    val keyCode: Int = event.keyCode
                    JioLog.d("Current keyCode: $keyCode")
                    // Forward a DPAD center press as a touch at the middle of the screen
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        val downTime = event.downTime
                        val eventTime = event.eventTime
                        val screenDimensions = Utility.getScreenDim(this)
                        val motionEvent = MotionEvent.obtain(
                            downTime,
                            eventTime,
                            event.action,
                            (screenDimensions[0] / 2).toFloat(),
                            (screenDimensions[1] / 2).toFloat(),
                            0
                        )
                        htmlCard?.disPatchTouchEventToWebview(motionEvent)
                    }
                }
            }
        } catch (e: Exception) {
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Shows a bundled companion layout (TV or mobile) with an image and a close button, replacing
     * all of the container's content. Any failure is logged as a medium-severity rendition error.
     */
    fun loadDefaultCompanionAd(){
        try {
            JioLog.d("$mAdSpotId :Showing default interstitial companion ad")
            interstitialDefaultCompanionView = if(Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION){
                LayoutInflater.from(this).inflate(
                    resources.getIdentifier(
                        "audio_interstitial_companion_tv",
                        "layout",
                        this.packageName
                    ), null)
            }else{
                LayoutInflater.from(this).inflate(
                    resources.getIdentifier(
                        "audio_interstitial_companion_mobile",
                        "layout",
                        this.packageName
                    ), null)
            }

            // Kept invisible while the image and close button are set up, and made visible just
            // before it is added.
            interstitialDefaultCompanionView?.visibility = View.INVISIBLE
            var drawable: Drawable? = null
            // Each orientation prefers the publisher's image and falls back to a bundled default.
            // For any other orientation value the drawable stays null, so no image or click
            // handler is set.
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    drawable = mJioAdViewController?.getCompanionPortraitImage()

                    drawable?.let {
                        JioLog.d("Selecting publisher passed portrait default image")
                    }?: run {
                        drawable = ResourcesCompat.getDrawable(
                            resources,
                            resources.getIdentifier(
                                "jio_audio_portrait_default",
                                "drawable",
                                packageName
                            ),
                            null
                        )
                        JioLog.d("Selecting predefined portrait default image")
                    }
                }

                Configuration.ORIENTATION_LANDSCAPE -> {

                    drawable=  mJioAdViewController?.getCompanionLandscapeImage()
                    drawable?.let{
                        JioLog.d("Selecting publisher passed landscape default image")
                    }?: run{
                        drawable = ResourcesCompat.getDrawable(
                            resources,
                            resources.getIdentifier(
                                "jio_audio_landscape_default",
                                "drawable",
                                packageName
                            ),
                            null
                        )
                        JioLog.d("Selecting predefined landscape default image")
                    }
                }
            }

            drawable?.let{
                var companionImage = interstitialDefaultCompanionView?.findViewById<ImageView>(
                    resources.getIdentifier(
                        "default_image",
                        "id",
                        packageName
                    )
                )
                companionImage?.setImageDrawable(it)
                companionImage?.setOnClickListener {
                    mJioAdView?.let {
                        mJioAdViewListener?.let {
                            var jioAdClickHandler: JioAdClickHandler?
                            val vastClickUrl = mJioVastController?.getClickThroughUrl(mJioAdViewListener?.getJioAdViewController()!!.getAdId())?.trim { it <= ' ' }
                            JioLog.d("$mAdSpotId: default interstitial audio click url= $vastClickUrl")
                            jioAdClickHandler = JioAdClickHandler(
                                this,
                                mJioAdView!!,
                                mJioAdViewListener!!,
                                null,
                                vastClickUrl,
                                null,
                                null,
                                null,
                                1,
                                false,
                                object : JioAdClickHandler.JioAdClickListener {
                                    // Only after the click URL opens are the VAST click tracking
                                    // request and adClicked fired, and only while the listener is
                                    // alive.
                                    override fun onAdClickSuccess() {
                                        mJioAdViewListener?.let {
                                            if (!it.isDestroyed()) {
                                                mJioVastController?.fireVastClickTrackRequest(
                                                    this@JioInterstitalAdActivity,
                                                    mJioAdViewListener?.getJioAdViewController()?.getAdId(),
                                                    ccbString,
                                                    0
                                                )
                                                mJioAdViewListener?.adClicked()
                                            }
                                        }
                                    }
                                },
                                null)
                            jioAdClickHandler.openAdClickUrl()
                        }
                    }
                }
            }

            // The close button is looked up by id. If it is missing, the !! below throws, and the
            // catch logs it as a rendition error.
            tvCloseAd = interstitialDefaultCompanionView?.findViewById<TextView>(
                resources.getIdentifier(
                    "default_close_button",
                    "id",
                    packageName
                )
            )
            skipAdDrawables = tvCloseAd!!.compoundDrawables
            skipAfterText = tvCloseAd!!.text.toString()

            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            interstitialDefaultCompanionView?.layoutParams = lp
            // Applies the same skip-delay rules to the companion's close button as to native ads.
            initCloseBtn()
            interstitialDefaultCompanionView?.visibility = View.VISIBLE
            // removeAllViews also drops the loader spinner and any HTML card that was added
            // before.
            interstitialContainer?.removeAllViews()
            interstitialContainer?.addView(interstitialDefaultCompanionView)
        } catch (e: Exception) {
            JioLog.e("Error while loading DefaultCompanion audio interstitial ad : ${Utility.printStacktrace(e)}")
            Utility.logError(
                this,
                mJioAdView?.adSpotId,
                ErrorRequestModel.Severity.MED,
                "ERROR_RENDITION_ERROR",
                e.toString(),
                mJioAdViewListener?.getCSLValue(),
                mJioAdViewListener?.getJioAdViewController()?.getAdId(),
                "loadDefaultCompanion",
                "JioInterstitialAdActivity",
                mJioAdViewListener?.isUsingVolley(),
                null
            )
        }
    }


    /**
     * Splits a number of seconds into parts. Example: 3725 gives hours 1, minutes 62 % 60 = 2 and
     * seconds 3725 - 62 * 60 = 5, shown as "01:02:05". 75 has no hours and gives "01:15".
     */
    private  fun formatSeconds(duration: Int): String? {
        val hours = TimeUnit.SECONDS.toHours(duration.toLong()).toInt()
        val minutes: Int = TimeUnit.SECONDS.toMinutes(duration.toLong()).toInt() % 60
        val seconds =
            (TimeUnit.SECONDS.toSeconds(duration.toLong()) - TimeUnit.SECONDS.toMinutes(duration.toLong()) * 60).toInt()

        return when {
            hours > 0 -> {
                String.format(
                    Locale.getDefault(),
                    "%02d:%02d:%02d",
                    hours,
                    minutes,
                    seconds
                )
            }
            else -> {
                String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    minutes,
                    seconds
                )
            }
        }
    }

    override fun updateJioAdParser(nativeAdParser: JioAdParser?) {

    }

    /**
     * Forwards the impression call from the view controller to the native ad controller created in
     * attachAd; before attachAd it does nothing.
     */
    override fun processImpressionNotification() {
        jioNativeAdUtility?.processImpressionNotification()
    }

    /**
     * Acts only for native video ads while the listener is alive, and then shows the CTA through
     * the native ad controller.
     */
    override fun setCtaButtonVisibility(visible: Boolean) {
        if (mJioAdViewListener != null && mJioAdViewListener!!.isDestroyed() == false) {
            if (mJioAdViewController != null && mJioAdViewController!!.isNativeVideoAd()) {
                jioNativeAdUtility?.setCtaButtonVisibility(true)
            }
        }
    }

    /**
     * The process-wide running flag is shared by all instances and is reset only by closeAd.
     */
    companion object {
        var isActivityRunning = false
    }

}
