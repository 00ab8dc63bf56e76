/*
 * Plays a VAST video interstitial full screen, using a player view, an ad controller and listeners
 * taken from the JioAdControllerHandler singleton, and then shows an HTML end card or closes.
 * onCreate reads the intent extras, works out the skip delay and orientation, builds a black
 * container and inflates a layout into it. inflateLayout then moves the shared player view into
 * the layout's tagged video container and wires the controls it finds by tag. Playback starts from
 * onGlobalLayout once the container is on screen, and player callbacks are forwarded to
 * JioVastAdRendererUtility, which calls back through JioVastViewListener to show the CTA and
 * playback icon. Every exit passes through finish, which cancels the pending auto-close, restores
 * the previous orientation, drops the references and clears the singleton instance.
 */
package com.galsavik.jioads.interstitial

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.galsavik.jioads.R
import com.galsavik.jioads.adinterfaces.AdMetaData
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioVastAdListener
import com.galsavik.jioads.controller.JioAdControllerHandler
import com.galsavik.jioads.controller.JioVastAdController
import com.galsavik.jioads.controller.JioVastAdRendererUtility
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer
import com.galsavik.jioads.instreamads.JioPlayer
import com.galsavik.jioads.instreamads.JioTVExoPlayer
import com.galsavik.jioads.nativeads.GIFHandler
import com.galsavik.jioads.nativeads.ImageDataHolder
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioAudioManager
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import java.lang.ref.WeakReference
import java.net.URL
import java.util.Random

import org.json.JSONObject

/*******************
 *
 *  JioVastInterstitialActivity is activity responsible for rendering Vast Interstitial Ad
 *
 ****************************/
class JioVastInterstitialActivity : Activity(), JioVastAdListener.JioInterstitialVideoListener,
        ViewTreeObserver.OnGlobalLayoutListener, JioVastAdListener.JioVastViewListener {
  /**
   * Mute toggle found by the tag "VideoAdVolumeIcon". By layout convention its image is the unmute
   * icon and its background is the mute icon; the background is read into muteDrawable and then
   * cleared.
   */
  private var adSoundToggle : ImageView? = null
    /**
     * Play/pause icon tagged "VideoAdPlaybackIcon". It is looked up only off TV, so on TV it stays
     * null unless an earlier relayout set it.
     */
    private var ivAdPlayback: ImageView? = null
    /**
     * Skip label tagged "VideoAdSkipElement". On TV, in the default layout case, it gets an arrow
     * drawable on its right side.
     */
    private var tvSkipAd: TextView? = null
    /**
     * Focused variant of the skip label. It is looked up only inside the TV default-layout branch
     * of inflateLayout, so elsewhere it stays null.
     */
    private var tvSkipAdFocused: TextView? = null
    private var tvVideoTitle: TextView? = null
    private var tvVideoDescription: TextView? = null
    /**
     * Primary CTA tagged "VideoAdCTA". Its visibility is first set from the JIO_VCE header and
     * later changed by setCtaVisibility.
     */
    private var btCTAbutton: TextView? = null
    private var btCTAbuttonFocused: TextView? = null
    /**
     * Secondary CTA. It is shown only when the ad params carry secondary CTA text.
     */
    private var btCTAbuttonSecondary: Button? = null

    private var iconLayout:ViewGroup? = null
    private var containerAdParams : LinearLayout? = null
    private var containerDefaultCTA: FrameLayout? = null
    /**
     * Click type code read from the "type" field of the JIO_VCE response header. "0" means the
     * video is clickable from the start. inflateLayout turns "1" into "3" when the video is
     * shorter than the header's "time". After completion, "0", "1" and "3" make the video
     * clickable.
     */
    private var clickType: String = "0"
    /**
     * Value of the controller's ccb. It is passed on every click-through, and the renderer utility
     * is built only when it is non-null.
     */
    private var ccbString: String? = ""
    /**
     * Gates touches on the video. Each accepted touch sets it false for 1500 ms. setCtaVisibility
     * and onComplete can set it back to true.
     */
    private var allowClick: Boolean = true
    private var muteDrawable: Drawable? = null
    private var unmuteDrawable: Drawable? = null
    private var pauseDrawable: Drawable? = null
    private var playDrawable: Drawable? = null
    /**
     * VAST skip offset for the first media entry. It is either a percentage such as "25%" or a
     * value passed whole to Utility.convertTimeToSec.
     */
    private var mSkipOffset: String? = null
    /**
     * Seconds before the ad may be skipped. It comes from the "close_delay" extra or, when that is
     * 0, from mSkipOffset. On TV it is refreshed from the renderer before each key is handled. -1
     * marks a non-skippable ad at completion, and onComplete resets it to 0.
     */
    private var mSkipAdDelay = 0
    private var videoContainer: RelativeLayout? = null
    private var mRootLayout: RelativeLayout? = null
    private var interstitialContainer: RelativeLayout ? = null
    private var mMediaProgressBar: ProgressBar? = null
    /**
     * Mute state set by the sound toggle. While it is true, startVideo and resumeAd do not ask for
     * audio focus.
     */
    private var isMuted = false

    private var iscalledByDev: Boolean = false

    /**
     * True after the user paused with the playback icon. resumeAd does nothing while it is set, so
     * lifecycle and audio-focus resumes cannot restart a video the user paused.
     */
    private var isPausedByDev: Boolean = false
    /**
     * Playback state as tracked by icon taps only, not by the player. It starts false, so the
     * first tap takes the resume branch.
     */
    private var isVideoPlaying: Boolean = false
    private var isPrepared: Boolean = false
    private var isVideoStarted: Boolean = false
    /**
     * Raw "screen_orientation" extra, used only in the default layout case. -1 means it is absent,
     * 0 maps to sensor landscape, and any other value becomes requestedOrientation as given.
     */
    private var mOrientation = 0
    /**
     * Orientation from the "prevOrientation" extra. finish applies it again so the host screen
     * gets its orientation back.
     */
    private var prevOrientation = 0
    /**
     * True when onCreate forced a single orientation. onConfigurationChanged then skips the
     * relayout.
     */
    private var lockOrientation = false
    /*EXO Player Variables*/
    private var jioplayer: JioPlayer? = null
    /**
     * Intent extras. If they are missing, onCreate sets nothing up at all.
     */
    private var mBundle: Bundle? = null
    private var mJioExoPlayer: JioTVExoPlayer? = null

    /*Instream Player Variables*/
    private var mJioInstreamMediaPlayer: JioInstreamMediaPlayer? = null
    /**
     * Shared ad controller from the singleton. It parses the VAST data keyed by adUrl and reports
     * failures and clicks.
     */
    private var mJioVastAdController: JioVastAdController? = null
    private var mJioAdViewListener: JioAdViewListener? = null
    /**
     * Layout with id name "progressLayout". It is hidden until the player is prepared.
     */
    private var mProgressLayout: LinearLayout? = null
    private var mJioAdView: JioAdView? = null
    private var jioInterstitialAdView: JioInterstitialAdView? = null
    private var mProgressCount: TextView? = null
    /**
     * Never reassigned in this class, so it stays 0. Clicks and bounds checks therefore always
     * refer to the first entry of videoUrlList.
     */
    private var trackNumber: Int = 0
    /**
     * Spinner created in inflateLayout and centred on the root. preparePlayer and a relayout hide
     * it.
     */
    private var videoadloader: ProgressBar? = null
    /**
     * Ad params parsed for the first media entry. When null, the default CTA container is shown
     * instead of the ad-params container.
     */
    private var adParams: AdMetaData.AdParams? = null
    /**
     * Orientation set on the controller's ad view. PORTRAIT or LANDSCAPE forces that orientation
     * even when custom layouts exist.
     */
    private var userDefinedOrientation: JioAdView.ORIENTATION_TYPE? = null
    /**
     * Chooses which shared player view is used. It is read from the listener only when the
     * controller's ad view exists; otherwise it stays false and the instream player is used.
     */
    private var isExoPlayerEnabled = false
    private var mAdSpotId: String? = null
    /**
     * Drives timing, skip, CTA and VAST events. It is built only when ad spot id, listener, video
     * list and ccb are all non-null. Every call goes through ?., so when it is null those steps do
     * nothing.
     */
    private var jioVastAdRendererUtility: JioVastAdRendererUtility? = null
    /**
     * "rewardAmount" extra, copied into the controller's rewardIn. A non-zero rewardIn lets back
     * presses through on the ad-type-9 path of onBackPressed.
     */
    private var rewardAmount: Long = 0
    /**
     * Media entries from the "videoUrlList" extra. Only entry 0 is used, and its element at index
     * 2, turned into a string, is the key for every controller lookup.
     */
    private var videoUrlList: List<Array<Any>>? = null
    /**
     * Result of the last audio focus request. The focus callbacks act only while it is true.
     */
    private var audioFocusGranted = false
    private var isAdCompleted = false
    /**
     * Debounce flag for D-pad keys. It is set for 1000 ms after a key is handled, so the down and
     * up events of one press act once.
     */
    private var onKeyClickCalled = false
    /**
     * Main-thread handler for the delayed auto-close. finish clears it so a pending close cannot
     * fire after the activity is gone.
     */
    private val closeAfterHandler = Handler(Looper.getMainLooper())
    /**
     * One of "VideoAdProgressCountDefault", "VideoAdProgressCountUp" or
     * "VideoAdProgressCountTotalDuration". It is chosen from the content description of the
     * progress count view and passed to the renderer.
     */
    private var shouldShowProgressType = "VideoAdProgressCountDefault"
    private var mJioAudioManager: JioAudioManager? = null
    /**
     * Whether focus is currently held. It is set from each request and flipped by the gain and
     * loss callbacks, and it stops the code from asking again while focus is held.
     */
    private var audioFocusGained = false
    /**
     * Layout resource ids from the extras. -1 means none was given, and selectLayout also treats 0
     * as none.
     */
    private var vastPortraitLayoutId = -1
    private var vastLandscapeLayoutId = -1
    /**
     * True when no custom layout and no forced orientation applies. In that case selectLayout is
     * never used, configuration changes do not relayout, and only then does the TV skip arrow get
     * set.
     */
    private var defaultLayoutCase = true
    /**
     * Response headers of the ad request. Both the click gating and the CTA visibility read the
     * JSON in the JIO_VCE header.
     */
    private var responseHeaders: Map<String, String>? = null

    /**
     * Marks the shared running flag before the activity becomes visible. onBackPressed and closeAd
     * clear it.
     */
    override fun onStart() {
        JioLog.d("$mAdSpotId: onStart() JioVastInterstitialActivity")
        isActivityRunning = true
        super.onStart()
    }

    override fun onStop() {
        JioLog.d("$mAdSpotId: onStop() JioVastInterstitialActivity")
        super.onStop()
    }

    /**
     * Sets up everything from the extras and the singleton in a fixed order: validate, compute
     * skip delay and orientation, build the container, pick the player, build the renderer, apply
     * custom layouts, then inflateLayout. A missing video list or controller finishes the activity
     * at once.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        JioLog.d("onCreate() JioVastInterstitialActivity")
        // Any exception below is reported to the controller as a rendition error. The activity is
        // not finished in this catch.
        try {
            mBundle = intent.extras
            if (mBundle != null) {
                // Immersive sticky mode hides the status and navigation bars and keeps them hidden
                // after a swipe.
                val newUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                window.decorView.systemUiVisibility = newUiOptions
                // The cast checks only that the value is a List. The element types are not checked
                // until an entry is indexed.
                videoUrlList = mBundle?.getSerializable("videoUrlList") as List<Array<Any>>?
                mAdSpotId = mBundle?.getString("adSpotId")
                vastPortraitLayoutId = mBundle!!.getInt("vastPortraitLayoutId", -1)
                vastLandscapeLayoutId = mBundle!!.getInt("vastLandscapeLayoutId", -1)
                prevOrientation = mBundle!!.getInt("prevOrientation")
                rewardAmount = mBundle!!.getLong("rewardAmount", 0)
                // Listener, ad view, interstitial view and both player views all come from this
                // one shared instance, so they must have been set before this activity starts.
                val instance = JioAdControllerHandler.getInstance()
                mJioAdViewListener = instance?.jioAdViewListener
                mJioAdView = instance?.jioAdView
                jioInterstitialAdView = instance?.jioInterstitialAdView
                // Registers this activity as the live context on the interstitial view.
                jioInterstitialAdView?.setAliveVastActivityContext(this)
                // An absent or empty list is reported as no-fill with HIGH severity, and the
                // activity closes without showing anything.
                if (videoUrlList == null || videoUrlList!!.size == 0) {
                    val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    mJioAdViewListener?.adFailedToLoad(error, false,
                            ErrorRequestModel.Severity.HIGH, "", "onCreate()",
                            "JioVastInterstitialActivity.kt")
                    nullifyContextAndFinish()
                    return
                }
                // Without a controller the activity closes without reporting an error.
                if (JioAdControllerHandler.getInstance()?.jioVastAdController == null) {
                    JioLog.d("Error in vast video")
                    nullifyContextAndFinish()
                    return
                }
                mJioVastAdController = JioAdControllerHandler.getInstance()?.jioVastAdController
                // Gives the controller a back-reference to this activity. nullifyContextAndFinish
                // clears it again.
                mJioVastAdController?.vastInterstitialContext = this
                mJioVastAdController?.rewardIn = rewardAmount
                if (mJioAdViewListener != null) {
                    if (mJioVastAdController?.mAdview != null) {
                        userDefinedOrientation = mJioVastAdController?.mAdview?.orientationType
                        isExoPlayerEnabled = mJioAdViewListener!!.isExoPlayerEnabled()
                    }
                }
                // Key for the controller's VAST lookups: element 2 of the first media entry, or
                // null when that element is null.
                val adUrl = videoUrlList!![0][2]?.toString()
                adParams = mJioVastAdController?.getAdParams(adUrl)
                mSkipOffset = mJioVastAdController?.getSkipOffset(adUrl)
                if (mBundle != null) {
                    // The "close_delay" extra is 0 when missing, and only then does the VAST skip
                    // offset decide the delay.
                    mSkipAdDelay = mBundle!!.getInt("close_delay")
                }
                // A percentage offset is applied to the ad duration and rounded up. For example,
                // "25%" on a duration that converts to 30 seconds gives 30 * 25 / 100 = 7.5, which
                // becomes 8 seconds. A non-integer percentage makes toInt throw, which is caught
                // by onCreate's catch.
                if (mSkipAdDelay == 0 && !TextUtils.isEmpty(mSkipOffset)) {
                    if (mSkipOffset!!.contains("%")) {
                        val duration = mJioVastAdController?.getDuration(adUrl)
                        if (!TextUtils.isEmpty(duration)) {
                            val metric = Utility.convertTimeToSec(duration)
                            val temp = mSkipOffset!!.split("%".toRegex()).toTypedArray()
                            mSkipAdDelay = Math.ceil((metric * temp[0].toInt() / 100.00f).toDouble()).toInt()
                        }
                    } else {
                        // A non-percentage offset is converted straight to seconds.
                        mSkipAdDelay = Utility.convertTimeToSec(mSkipOffset)
                    }
                }
                ccbString = mJioAdViewListener?.getJioAdViewController()?.ccb
                JioLog.d("$mAdSpotId: mSkipAdDelay: $mSkipAdDelay and ccbString: $ccbString")
                // && binds tighter than ||. This branch fires for a portrait-only custom layout or
                // a PORTRAIT ad view orientation, and because it is tested first, PORTRAIT wins
                // even when only a landscape layout was supplied.
                if (vastPortraitLayoutId != -1 && vastLandscapeLayoutId == -1 ||
                        userDefinedOrientation == JioAdView.ORIENTATION_TYPE.PORTRAIT) {
                    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    lockOrientation = true
                    defaultLayoutCase = false
                } else if (vastPortraitLayoutId == -1 && vastLandscapeLayoutId != -1 ||
                        userDefinedOrientation == JioAdView.ORIENTATION_TYPE.LANDSCAPE) {
                    this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    lockOrientation = true
                    defaultLayoutCase = false
                } else if (vastPortraitLayoutId != -1 && vastLandscapeLayoutId != -1) {
                    lockOrientation = false
                    defaultLayoutCase = false
                } else {
                    defaultLayoutCase = true
                    mOrientation = mBundle!!.getInt("screen_orientation", -1)
                    if (mOrientation != -1) {
                        this.requestedOrientation = if (mOrientation == 0) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else mOrientation
                    }
                }

                // Full-screen root container with a black background. It holds the inflated layout
                // at first and the end card later.
                interstitialContainer = RelativeLayout(this)
                interstitialContainer?.layoutParams =
                        WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION,
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.UNKNOWN)
                interstitialContainer?.setBackgroundColor(this.resources.getColor(R.color.jio_black))

                setContentView(interstitialContainer)
                // Video start waits for the first layout pass in which the container is shown,
                // handled in onGlobalLayout.
                interstitialContainer!!.viewTreeObserver.addOnGlobalLayoutListener(this)
                // Equals Configuration.UI_MODE_TYPE_TELEVISION, the value the rest of the class
                // compares against.
                val UI_MODE_TYPE_TELEVISION = 0x04
                // On TV the layout is resolved by name and chosen by whether the device matches
                // the package that Utility.isPackage checks for. An unknown name resolves to id 0,
                // inflation then throws, and the exception is caught below.
                if (Utility.getCurrentUIModeType(this) == UI_MODE_TYPE_TELEVISION) {
                    if (!Utility.isPackage(this, "com.jiostb.jiogames", UI_MODE_TYPE_TELEVISION)){
                        JioLog.d("Inflating TV layout")
                        interstitialContainer?.addView(LayoutInflater.from(this).inflate(
                                this.resources.getIdentifier("jio_vast_interstitial_stb", "layout",
                                        this.packageName), interstitialContainer,false))
                    }
                    else{
                        JioLog.d("Inflating JioGames TV layout")
                        interstitialContainer?.addView(LayoutInflater.from(this).inflate(
                                this.resources.getIdentifier("jiogames_vast_interstitial_stb", "layout",
                                        this.packageName), interstitialContainer,false))
                    }

                }else{
                    // On mobile, the basic layout is used when there are no ad params or when
                    // landscape was forced. Otherwise the ad-params layout holds the title, icon
                    // and description.
                    if(adParams == null){
                        JioLog.d("Inflating Mobile layout")
                        interstitialContainer?.addView(LayoutInflater.from(this).inflate(
                                this.resources.getIdentifier("jio_vast_interstitial", "layout",
                                        this.packageName), interstitialContainer,false))
                    }else{       if(this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){

                        interstitialContainer?.addView(LayoutInflater.from(this).inflate(
                                this.resources.getIdentifier(
                                        "jio_vast_interstitial", "layout",
                                        this.packageName), interstitialContainer,false))
                    }else{
                        interstitialContainer?.addView(LayoutInflater.from(this).inflate(
                                this.resources.getIdentifier(
                                    "jio_vast_interstitial_adparams", "layout",
                                    this.packageName), interstitialContainer,false))
                    }}

                }

                // Every control below is looked up under this view. If it is null, inflateLayout
                // skips the player placement.
                mRootLayout = findViewById(this.resources.getIdentifier("rootLayout", "id", this.packageName))
                jioInterstitialAdView?.setJioInterstitialVideoListener(this)
                // Both player views come from the same singleton instance. jioplayer is the common
                // type used for volume and full-screen calls.
                if (isExoPlayerEnabled) {
                    mJioExoPlayer = instance?.mJioExoPlayer
                    jioplayer = mJioExoPlayer
                } else {
                    mJioInstreamMediaPlayer = instance?.mJioInstreamMediaPlayer
                    jioplayer = mJioInstreamMediaPlayer
                }
                // The renderer utility is built only here. If any argument is null it stays null,
                // and playback control through it is skipped.
                if (mAdSpotId != null && mJioAdViewListener != null && videoUrlList != null && ccbString != null) {
                    jioVastAdRendererUtility = JioVastAdRendererUtility(this, mAdSpotId, mJioAdViewListener, mJioVastAdController, jioplayer, mSkipAdDelay, ccbString)
                    jioVastAdRendererUtility!!.setVastViewListener(this)
                }
                // Custom layouts replace the root's children before inflateLayout looks up views
                // by tag, so the tags must exist in those layouts.
                if(!defaultLayoutCase){
                    selectLayout(resources.configuration.orientation)
                }
                // Read before inflateLayout because the click gating and the CTA setup there parse
                // the JIO_VCE header.
                responseHeaders = mJioAdViewListener?.getJioAdViewController()?.responseHeaders
                inflateLayout()
                if (mJioAdViewListener != null && mJioAdViewListener!!.isKeepingScreenOn()) {
                    Utility.keepScreenOn(this)
                }
            }
        } catch (e: Exception) {
            JioLog.e("$mAdSpotId: Error inside onCreate of JioVastInterstitialActivity " + Utility.printStacktrace(e))
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            error.errorDescription = "Video Ad Error"
            mJioVastAdController?.adFailedToLoad(error)
        }
    }

    /**
     * Called on every layout pass. The video starts the first time the container is shown, and the
     * listener then removes itself so later passes do not start it again.
     */
    override fun onGlobalLayout() {
        if (interstitialContainer != null && interstitialContainer?.isShown!! && !isVideoStarted) {
            startVideo()
            interstitialContainer?.getViewTreeObserver()?.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Replaces all children of the root layout with the custom layout for the given orientation.
     * Ids -1 and 0 count as absent. Other orientation values leave the root unchanged. The
     * inflated root must be a RelativeLayout; otherwise the cast throws before removeAllViews, the
     * root is left as it was, and the error is only printed.
     */
    private fun selectLayout(currentOrientation: Int) {

        val vi: LayoutInflater
        val view: View
        try {
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)

            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && vastLandscapeLayoutId != -1 &&
                    vastLandscapeLayoutId != 0) {
                view = vi.inflate(vastLandscapeLayoutId, null)
                val layout = view as RelativeLayout
                mRootLayout?.removeAllViews()
                mRootLayout?.addView(layout, params)
            } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT && vastPortraitLayoutId != -1 &&
                    vastPortraitLayoutId != 0) {
                view = vi.inflate(vastPortraitLayoutId, null)
                val layout = view as RelativeLayout
                mRootLayout?.removeAllViews()
                mRootLayout?.addView(layout, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs from onCreate and again after each layout swap in onConfigurationChanged. It moves the
     * shared player view into the current layout, adds a spinner and binds every tagged control.
     * Any exception is reported as a rendition error to the controller.
     */
    private fun inflateLayout() {
        try {
            if (mRootLayout != null) {
                if (isExoPlayerEnabled) {
                    // A view can have only one parent, so the player is detached from the previous
                    // layout before addView. Without this, addView would throw
                    // IllegalStateException.
                    if (mJioExoPlayer?.parent != null) {
                        (mJioExoPlayer?.parent as ViewGroup).removeView(mJioExoPlayer)
                    }
                } else {
                    if (mJioInstreamMediaPlayer?.parent != null) {
                        (mJioInstreamMediaPlayer?.parent as ViewGroup).removeView(mJioInstreamMediaPlayer)
                    }
                }
                // The layout must contain a RelativeLayout tagged "VideoAdPlayerContainer".
                // Without it the unsafe cast throws and the whole method ends in its catch.
                videoContainer = mRootLayout?.findViewWithTag<View>("VideoAdPlayerContainer") as RelativeLayout
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)
                videoContainer?.removeAllViews()
                jioplayer?.setFullScreen(true)
                if (isExoPlayerEnabled) {
                    videoContainer?.addView(mJioExoPlayer, params)
                } else {
                    videoContainer?.addView(mJioInstreamMediaPlayer, params)
                }
            }
            // A new spinner is added on every call. selectLayout cleared the previous one together
            // with the old layout.
            videoadloader = ProgressBar(this, null, R.attr.progressBarStyle)
            val videolayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT)
            videolayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            mRootLayout?.addView(videoadloader, videolayoutParams)
            mMediaProgressBar = mRootLayout?.findViewWithTag<View>("VideoAdProgressBar") as? ProgressBar
            mProgressCount = mRootLayout?.findViewWithTag<View>("VideoAdProgressCount") as? TextView
            // Only the two exact content descriptions (ignoring case) change the progress type.
            // Any other value keeps the current one.
            if (mProgressCount != null && mProgressCount!!.contentDescription != null) {
                val progress = mProgressCount?.contentDescription.toString()
                if (progress.equals("VideoAdProgressCountUp", ignoreCase = true)) {
                    shouldShowProgressType = "VideoAdProgressCountUp"
                } else if (progress.equals("VideoAdProgressCountTotalDuration", ignoreCase = true)) {
                    shouldShowProgressType = "VideoAdProgressCountTotalDuration"
                }
            }

            adSoundToggle = mRootLayout?.findViewWithTag<View>("VideoAdVolumeIcon") as? ImageView

            // Reads both icons before clearing the background, so the mute icon survives while the
            // view shows only the unmute image.
            if (adSoundToggle != null) {
                unmuteDrawable = adSoundToggle?.drawable
                muteDrawable = adSoundToggle?.background
                adSoundToggle?.setBackgroundDrawable(null)
            }
            tvSkipAd = mRootLayout?.findViewWithTag<View>("VideoAdSkipElement") as? TextView
            // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to the
            // intrinsic size first or the arrow would not appear.
            if (tvSkipAd != null && defaultLayoutCase && Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION) {
                val skipDrawable: Drawable
                if(Utility.isPackage(this, "com.jiostb.jiogames", Configuration.UI_MODE_TYPE_TELEVISION)){
                     skipDrawable = resources.getDrawable(this.resources.getIdentifier("jiogames_skip_arrow", "drawable", this.packageName))
                }else{
                    skipDrawable = resources.getDrawable(this.resources.getIdentifier("jio_back_arrow", "drawable", this.packageName))
                }
                skipDrawable.setBounds(0, 0, skipDrawable.intrinsicWidth, skipDrawable.intrinsicHeight)
                tvSkipAd?.setCompoundDrawables(null, null, skipDrawable, null)
                tvSkipAdFocused = mRootLayout?.findViewWithTag("VideoAdSkipElementFocused")
            }
            mProgressLayout = findViewById(this.resources.getIdentifier("progressLayout", "id", this.packageName))
            // Unmuting asks for audio focus if it is not held, restores full volume and sends both
            // the "unmute" VAST event and the unmute event. Muting goes through muteVideo.
            adSoundToggle?.setOnClickListener {
                if (isMuted) {
                    isMuted = false
                    if (!audioFocusGained)
                        requestAudioFocus()
                    jioplayer?.setVolume(1f)
                    adSoundToggle?.setImageDrawable(unmuteDrawable)
                    JioLog.d("Firing VAST Event: event= UnMute VAST ")
                    jioVastAdRendererUtility?.fireVastEvents("unmute")
                    jioVastAdRendererUtility?.sendUnMuteEvent()
                } else {
                    muteVideo()
                }
            }
            containerAdParams = mRootLayout?.findViewWithTag("ContainerAdParams")
            tvVideoTitle = mRootLayout?.findViewWithTag("VideoAdTitle")
            tvVideoDescription = mRootLayout?.findViewWithTag("VideoAdDescription")
            iconLayout = mRootLayout?.findViewWithTag("VideoAdIconLayout")
            btCTAbutton = mRootLayout?.findViewWithTag("VideoAdCTA")
            btCTAbuttonFocused = mRootLayout?.findViewWithTag("VideoAdCTAButtonFocused")
            btCTAbuttonSecondary = mRootLayout?.findViewWithTag("SecondaryVideoAdCta")
            containerDefaultCTA = mRootLayout?.findViewWithTag("VideoAdDefaultCTAContainer")
            // Runs after all tag lookups because it styles and hides the views found above.
            setAdParamsForInlineAd()

            // The header is JSON with "type" and "time". optString gives "" for a missing key,
            // which is neither "0" nor "null", so the video is not clickable until a later
            // callback allows it.
            var vceHeader: String? = responseHeaders?.get(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader)
            var jioAdClickTime: String? = ""
            // The duration is taken from the instream player only. With the exo player it is null,
            // so type "1" is never turned into "3".
            val duration: Int? = mJioInstreamMediaPlayer?.duration
            if (!TextUtils.isEmpty(vceHeader)) {
                val jsonObject = JSONObject(vceHeader!!)
                clickType = jsonObject.optString("type")
                jioAdClickTime = jsonObject.optString("time")
                clickType = if (clickType == "null") "0" else clickType
                allowClick = clickType == "0"
                if (duration != null) {
                    try {
                        // Type "1" with time "20" and a 15000 ms duration gives 15 < 20, so the
                        // type becomes "3". A non-numeric time throws and resets the type to "0"
                        // with clicks allowed.
                        if (clickType == "1") {
                            if (duration / 1000 < jioAdClickTime.toInt()) {
                                clickType = "3"
                            }
                        }
                    } catch (e: Exception) {
                        clickType = "0"
                        allowClick = true
                    }
                }
            } else {
                clickType = "0"
                allowClick = true
            }
            JioLog.d("$mAdSpotId: Click type = $clickType,duration= $duration time = $jioAdClickTime,allowClick= $allowClick")

            //No click on video for TV
            if (Utility.getCurrentUIModeType(this) != Configuration.UI_MODE_TYPE_TELEVISION) {
                val adUrl = videoUrlList!![0][2]?.toString()
                if (isExoPlayerEnabled) {
                    mJioExoPlayer?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                        if (allowClick) {
                            if (ccbString != null) {
                                // On the exo player a click-through happens only when the VAST
                                // data has a click video URL for adUrl.
                                if (!TextUtils.isEmpty(mJioVastAdController?.getClickVideoUrl(adUrl)) && adUrl != null) {
                                    mJioVastAdController?.handleVastClickThrough(this@JioVastInterstitialActivity,
                                            adUrl, ccbString!!, 0)
                                }
                            }
                            allowClick = false
                            val handler = Handler()
                            handler.postDelayed({ allowClick = true }, 1500)
                        }
                        true
                    })
                } else {
                    mJioInstreamMediaPlayer?.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
                        if (allowClick) {
                            if (ccbString != null && mJioVastAdController != null) {
                                if (videoUrlList != null && videoUrlList!!.size > trackNumber) {
                                    // On the instream player a click video URL, a brand click URL
                                    // or a deeplink URL is enough for a click-through.
                                    if (!TextUtils.isEmpty(mJioVastAdController!!.getClickVideoUrl(adUrl)) ||
                                            !TextUtils.isEmpty(mJioVastAdController!!.getBrandClickUrl(adUrl)) ||
                                            !TextUtils.isEmpty(mJioVastAdController!!.getVastDeeplinkUrl(adUrl))) {
                                        mJioVastAdController?.handleVastClickThrough(this@JioVastInterstitialActivity,
                                                adUrl, ccbString, 0)
                                    } else {
                                        JioLog.d("$mAdSpotId: Click url is null so not performing click")
                                    }
                                } else {
                                    JioLog.d("$mAdSpotId: Click url is null so not performing click")
                                }
                            } else {
                                JioLog.d("$mAdSpotId: Click url is null so not performing click")
                            }
                            allowClick = false
                            val handler = Handler()
                            handler.postDelayed({
                                allowClick = true
                            }, 1500)
                        } else {
                            JioLog.d("$mAdSpotId: allow click false")
                        }
                        true
                    })
                }
            }
            //No play button for TV
            if (Utility.getCurrentUIModeType(this) != Configuration.UI_MODE_TYPE_TELEVISION) {
                // Off TV only, so TV layouts never get play/pause handling.
                ivAdPlayback = mRootLayout?.findViewWithTag<View>("VideoAdPlaybackIcon") as? ImageView
            }
            // Same convention as the sound toggle: the image is the pause icon and the background
            // is the play icon.
            if (ivAdPlayback != null) {
                pauseDrawable = ivAdPlayback?.drawable
                playDrawable = ivAdPlayback?.background
                ivAdPlayback?.background = null

                // The icon flips its own flag and isPausedByDev together. Pausing here blocks
                // lifecycle and audio-focus resumes until the icon is tapped again.
                ivAdPlayback?.setOnClickListener {
                   if (isVideoPlaying) {
                        isPausedByDev = true
                        isVideoPlaying = false
                        pauseAd()
                    } else {
                        isPausedByDev = false
                        isVideoPlaying = true
                        resumeAd()
                    }
                }
            }
            if (Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION) {
                adSoundToggle?.visibility = View.GONE
                ivAdPlayback?.visibility = View.GONE
            }
            // Hands the found views to the renderer, which updates skip, progress and CTA state
            // from then on. The null arguments are slots this activity does not use.
            jioVastAdRendererUtility?.setUiControls(ivAdPlayback, null, tvSkipAd,
                    mProgressCount, mMediaProgressBar, shouldShowProgressType,
                    playDrawable, null, pauseDrawable,
                    videoContainer, videoadloader, tvSkipAdFocused, null,
                    btCTAbutton, btCTAbuttonFocused)

            // The renderer marks itself prepared inside preparePlayer, so a later relayout does
            // not repeat companion caching or control setup.
            if (jioVastAdRendererUtility != null && !jioVastAdRendererUtility!!.isPlayerPrepared) {
                preparePlayer()
            }
            // On TV, unless the publisher handles focus, the container takes focus and blocks its
            // children, so every key reaches applyDPadKeyListener. Otherwise focus goes to the
            // CTA.
            if (Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION && interstitialContainer != null && mJioAdViewListener != null) {
                if(!mJioAdViewListener!!.isPublisherHandlingFocus()) {
                    interstitialContainer!!.setFocusable(true)
                    interstitialContainer!!.setFocusableInTouchMode(true)
                    interstitialContainer!!.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
                    interstitialContainer!!.requestFocus()
                    interstitialContainer?.setOnKeyListener { arg0, keycode, arg2 ->  applyDPadKeyListener(keycode)}
                }else{
                    jioVastAdRendererUtility?.gainFocusOnCta()
                }
            }
        } catch (e: Exception) {
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            error.errorDescription = "Error while inflating Video Ad"
            mJioVastAdController?.adFailedToLoad(error)
        }
    }
    /**
     * Styles the title, icon, CTAs and description from adParams. With a controller present and no
     * ad params, it only switches to the default CTA container and returns. Invalid color strings
     * outside the icon block throw to inflateLayout's catch.
     */
    private fun setAdParamsForInlineAd() {
        //Applying layout based on Ad Params
        if (mJioVastAdController != null) {
            if (adParams == null) {
                containerAdParams?.visibility = View.GONE
                containerDefaultCTA?.visibility = View.VISIBLE
                return
            } else {
                containerDefaultCTA?.visibility = View.GONE
                containerAdParams?.visibility = View.VISIBLE

            }
        }
        //Setting Title on TextView
        if (tvVideoTitle != null) {
            if (adParams != null && adParams!!.adTitle != null) {
                if(!TextUtils.isEmpty(adParams!!.adTitle?.trim())) {
                    tvVideoTitle!!.text = adParams!!.adTitle?.trim()

                    //Setting title text color
                    if (adParams?.titleTextColor != null && !TextUtils.isEmpty(
                                    adParams!!.titleTextColor?.trim())) {
                        tvVideoTitle!!.setTextColor(Color.parseColor(adParams!!.titleTextColor?.trim()))
                    }
                }else{
                    tvVideoTitle!!.visibility =View.GONE
                }
            }
            else{
                tvVideoTitle!!.visibility =View.GONE
            }
        }
        try {
            // A null icon URL hides the icon area. An empty one gets a random placeholder. A URL
            // whose file name contains ".gif" is drawn into the icon layout by GIFHandler; any
            // other is decoded into a new ImageView. 80 by 80 is the target size for decoding.
            if (iconLayout != null && adParams != null && adParams!!.iconUrl?.trim() != null) {
                val nativeImageElementSet = HashMap<String, ImageDataHolder>()
                var shouldApplyPlaceholder = false
                if (!TextUtils.isEmpty(adParams!!.iconUrl?.trim())) {
                    val fileName = Utility.getName(URL(adParams!!.iconUrl?.trim()).path)
                    if (!TextUtils.isEmpty(fileName) && fileName!!.lowercase().contains(".gif")) {
                        nativeImageElementSet["iconByteArray"] = ImageDataHolder(
                                adParams?.iconUrl, iconLayout, 80, 80, true)
                    } else {
                        val iconImage = ImageView(this)
                        val iconlayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                        iconLayout!!.removeAllViews()
                        iconLayout!!.addView(iconImage, iconlayoutParams)
                        iconLayout!!.visibility = View.VISIBLE
                        nativeImageElementSet["iconByteArray"] = ImageDataHolder(
                            adParams?.iconUrl, iconImage, 80, 80, false)
                    }
                    // Asynchronous. The icon is filled in later by the download callback.
                    downloadIcon(nativeImageElementSet)
                } else {
                    shouldApplyPlaceholder = true
                }
                if (shouldApplyPlaceholder) {
                    // Random placeholder icon when no icon url is given
                    val placeholderIcons = intArrayOf(R.drawable.jio_icon_01, R.drawable.jio_icon_02,
                            R.drawable.jio_icon_03, R.drawable.jio_icon_04, R.drawable.jio_icon_05)
                    val iconImage = ImageView(this)
                    iconImage.setImageResource(placeholderIcons[Random().nextInt(5)])
                    iconImage.scaleType = ImageView.ScaleType.FIT_CENTER
                    iconImage.visibility = View.VISIBLE
                    val iconlayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    iconLayout?.removeAllViews()
                    iconLayout?.addView(iconImage, iconlayoutParams)
                    iconLayout?.visibility = View.VISIBLE
                }
            } else {
                iconLayout?.background = null
                iconLayout?.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
        if (btCTAbutton != null) {
            // The check is != false, so the CTA setup also runs when the renderer utility is null.
            if (jioVastAdRendererUtility?.isCtaUrlPresent != false) {

                var cvHeader = responseHeaders?.get(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader)
                var jioAdClickType: String? = ""
                var jioAdClickTime: String? = ""
                if (!TextUtils.isEmpty(cvHeader)) {
                    val cceObject = JSONObject(cvHeader!!)
                    jioAdClickType = cceObject.optString("type")
                    jioAdClickTime = cceObject.optString("time")
                    // Types "1", "2" and "3" start hidden; the renderer can show the CTA later
                    // through setCtaVisibility. Other non-zero types keep the layout's visibility,
                    // and an empty type or "0" shows it. Without the header the visibility is left
                    // unchanged.
                    if (!TextUtils.isEmpty(jioAdClickType) && jioAdClickType != "0") {
                        // Allow click at time: jioAdClickTime
                        if (jioAdClickType == "1" || jioAdClickType == "2" || jioAdClickType == "3") {
                            btCTAbutton?.visibility = View.GONE
                        }
                    } else {
                        // Allow click immediately ie. 00:00
                        btCTAbutton?.visibility = View.VISIBLE
                    }
                }


            } else {
                btCTAbutton?.visibility = View.GONE
            }

            if (adParams != null && !TextUtils.isEmpty(
                            adParams!!.videoButtonColor?.trim())) {
                btCTAbutton?.setBackgroundColor(Color.parseColor(adParams?.videoButtonColor?.trim()))
            } else {
                // Without a configured button color, the rounded border is used and tinted white
                // on Lollipop and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btCTAbutton?.background = resources.getDrawable(R.drawable.rounded_border, null)
                    btCTAbutton?.backgroundTintList = resources.getColorStateList(R.color.jio_white)
                } else {
                    btCTAbutton?.background = resources.getDrawable(R.drawable.rounded_border)
                }
            }

            //check for cta text specified
            if (adParams != null && !TextUtils.isEmpty(
                            adParams!!.videoCtaText?.trim())) {
                btCTAbutton?.text = adParams!!.videoCtaText!!.trim()
            } else {
                btCTAbutton?.text = "Visit Advertiser"
            }

            //check for ctaTextColor specified
            if (adParams != null && !TextUtils.isEmpty(
                            adParams!!.videoCtaColor?.trim())) {
                btCTAbutton?.setTextColor(Color.parseColor(adParams!!.videoCtaColor!!.trim()))
            } else {
                btCTAbutton?.setTextColor(Color.parseColor("#000000"))
            }
        }
        // The secondary CTA is shown only with non-blank text. A click on it goes to the renderer
        // with the trimmed secondary URL.
        if (btCTAbuttonSecondary != null) {
            if (adParams != null && !TextUtils.isEmpty(adParams!!.secondaryCtaText?.trim())) {
                btCTAbuttonSecondary?.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(adParams?.secondaryCtaButtonColor?.trim())) {
                    // background
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btCTAbuttonSecondary?.backgroundTintList = ColorStateList.valueOf(Color.parseColor(adParams?.secondaryCtaButtonColor?.trim()))
                    } else {
                        btCTAbuttonSecondary?.setBackgroundColor(Color.parseColor(adParams?.secondaryCtaButtonColor?.trim()))
                    }
                }
                val secondaryCtaText = adParams?.secondaryCtaText?.trim()
                if (!TextUtils.isEmpty(secondaryCtaText)) {
                    // Text
                    btCTAbuttonSecondary?.text = secondaryCtaText

                    // Color
                    if (!TextUtils.isEmpty(adParams?.secondaryCtaTextColor?.trim())) {
                        btCTAbuttonSecondary?.setTextColor(Color.parseColor(adParams?.secondaryCtaTextColor?.trim()))
                    }
                }
                if (adParams?.secondaryCtaUrl != null) {
                    val secondaryClickUrl = adParams?.secondaryCtaUrl?.trim()
                    if (secondaryClickUrl != null && !TextUtils.isEmpty(secondaryClickUrl)) {
                        JioLog.d("Click Url from VAST Ad Params $secondaryClickUrl")
                        btCTAbuttonSecondary?.setOnClickListener { view -> jioVastAdRendererUtility?.makeClickSecButton(secondaryClickUrl) }
                    }
                }
            } else {
                btCTAbuttonSecondary?.visibility = View.GONE
            }
        }

        if (tvVideoDescription != null) { //check for video description specified
            if (adParams != null && !TextUtils.isEmpty(
                            adParams!!.adDescription?.trim())) {
                tvVideoDescription?.text = adParams?.adDescription?.trim()
                if (adParams != null && !TextUtils.isEmpty(
                                adParams!!.descriptionTextColor?.trim())) {
                    tvVideoDescription?.setTextColor(Color.parseColor(
                            adParams?.descriptionTextColor?.trim()))
                }
            } else {
                tvVideoDescription?.visibility = View.GONE
            }
        }
    }
    /**
     * Handles TV keys and returns whether the key was consumed. Center either closes the ad, when
     * the close control has focus, or clicks. The skip key is the custom one when it is set (not
     * -1), else back, B or select. With that key, a current skip delay of 0 closes the ad, a
     * positive delay consumes the key and does nothing, and a negative one passes it on.
     */
    private fun applyDPadKeyListener(keycode: Int):Boolean {

        try {
            // The key listener fires for both the down and the up event, so within 1000 ms of a
            // handled key the rest are swallowed.
            if (onKeyClickCalled) {
                return true
            }
            // On the package that Utility.isPackage checks for, keys move focus among the CTA
            // controls when a CTA URL exists. Otherwise the CTAs are hidden and focus goes to the
            // skip label once skipping is allowed.
            if (Utility.isPackage(this, "com.jiostb.jiogames", Configuration.UI_MODE_TYPE_TELEVISION)) {
                if (jioVastAdRendererUtility!=null && jioVastAdRendererUtility!!.isCtaUrlPresent) {
                    jioVastAdRendererUtility?.toggleFocus(keycode)
                }
                else{
                    btCTAbutton?.visibility = View.GONE
                    btCTAbuttonFocused?.visibility = View.GONE
                    if (jioVastAdRendererUtility != null && !jioVastAdRendererUtility!!.isNonSkippable && jioVastAdRendererUtility != null && !jioVastAdRendererUtility!!.skipCounterRunning) {
                        tvSkipAdFocused?.visibility = View.VISIBLE
                        tvSkipAdFocused?.requestFocus()
                    }
                }
            }
            onKeyClickCalled = true
            Handler().postDelayed({ onKeyClickCalled = false }, 1000)
            if (jioVastAdRendererUtility != null) {
                // The renderer counts the skip delay down, so its current value replaces the one
                // computed in onCreate.
                mSkipAdDelay = jioVastAdRendererUtility!!.getCurrSkipAdDelay()
            }

            JioLog.d("JioVastInterstitialActivity Video Ads Key code: $keycode and mSkipAdDelay=$mSkipAdDelay")
            when (keycode) {
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (jioVastAdRendererUtility!=null && jioVastAdRendererUtility?.isCloseAdFocused!!) {
                        finishAd()
                    } else {
                        jioVastAdRendererUtility?.makeClick(trackNumber)
                    }
                }
                else -> {
                    if ((null != mJioAdViewListener &&
                            mJioAdViewListener!!.getCustomSkipKey() != -1 &&
                                    keycode == mJioAdViewListener!!.getCustomSkipKey())
                            || (mJioAdViewListener!!.getCustomSkipKey() == -1 &&
                                    (keycode == KeyEvent.KEYCODE_BACK ||
                                    keycode == KeyEvent.KEYCODE_BUTTON_B ||
                                    keycode == KeyEvent.KEYCODE_BUTTON_SELECT))) {

                        if (mSkipAdDelay > -1) {
                            if (mSkipAdDelay == 0) {
                                finishAd()
                            } else if (mSkipAdDelay <= 0) {
                                return false
                            }
                        } else {
                            return false
                        }
                    } else {
                        return false
                    }
                }
            }
        } catch (e: Exception) {
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            error.errorDescription = "Error showing Video Ad Error"
            mJioVastAdController?.adFailedToLoad(error)
            return false
        }
        return true
    }

    /**
     * Silences the player and sends both the "mute" VAST event and the mute event. Audio focus is
     * kept.
     */
    private fun muteVideo() {
        isMuted = true
        jioplayer?.setVolume(0f)
        adSoundToggle?.setImageDrawable(muteDrawable)
        jioVastAdRendererUtility?.fireVastEvents("mute")
        jioVastAdRendererUtility?.sendMuteEvent()
    }

    /**
     * Does nothing after completion, so lifecycle pauses do not touch the finished player or the
     * end card.
     */
    private fun pauseAd() {
        if (!isAdCompleted) {
            ivAdPlayback?.setImageDrawable(playDrawable)
            jioVastAdRendererUtility?.pauseAd(isPausedByDev)
        }
    }

    /**
     * Skipped after completion or while the user has paused. Focus is requested again only when
     * the renderer says the resume is valid, focus is not held and sound is on.
     */
    private fun resumeAd() {
        if (!isAdCompleted && !isPausedByDev) {
            ivAdPlayback?.setImageDrawable(pauseDrawable)
            if (jioVastAdRendererUtility != null) {
                if (jioVastAdRendererUtility!!.isResumeValid(!isPausedByDev) && !audioFocusGained && !isMuted)
                    requestAudioFocus()
                jioVastAdRendererUtility!!.resumeAd(!isPausedByDev, true)
            }
        }
    }
    fun initSkipBtn(){
        jioVastAdRendererUtility?.initSkipBtn(false)
    }
    /**
     * Asks for audio focus unless sound is muted or focus is already held, then lets the renderer
     * begin playback.
     */
    private fun startVideo() {
        if (!audioFocusGained && !isMuted)
            requestAudioFocus()
        jioVastAdRendererUtility?.startVideo(false)
    }

    /**
     * Creates the audio manager once and reuses it. Its callbacks act only while the listener is
     * alive and the last request was granted: a gain resumes playback through resumeAd, so a user
     * pause still wins, and a loss pauses it.
     */
    private fun requestAudioFocus() {
        if (mJioAudioManager == null) {
            mJioAudioManager = JioAudioManager(this, object : JioAudioManager.AudioFocusCallback {
            override fun onFocusGained() {
            if (mJioAdViewListener != null && !mJioAdViewListener!!.isDestroyed()
            && audioFocusGranted) {
                audioFocusGained = true
                JioLog.d("Audio focus gain, resuming ad")
                resumeAd()
            }
        }

                override fun onFocusLoss() {
                    if (mJioAdViewListener != null && !mJioAdViewListener!!.isDestroyed()
                            && audioFocusGranted) {
                        audioFocusGained = false
                        JioLog.d("Audio focus loss, pausing ad")
                        pauseAd()
                    }
                }
            })
        }
        audioFocusGranted = mJioAudioManager!!.requestAudioFocus()
        audioFocusGained = audioFocusGranted
    }

    override fun onIsPlayingChanged(trackNumber: Int, isPlaying: Boolean) {}
    override fun onPrepared() {}
    /**
     * Called from finish and from the error dialog's cancel path. It gives up audio focus and
     * drops every shared reference, so later calls through ?. do nothing.
     */
    private fun cleanUp() {
        jioInterstitialAdView?.cleanup()
        mJioAudioManager?.abandonAudioFocus()
        mJioAudioManager = null
        jioInterstitialAdView = null
        jioplayer = null
        mJioInstreamMediaPlayer = null
        mJioExoPlayer = null
        mJioAdView = null
        mJioAdViewListener = null
        jioVastAdRendererUtility = null
        mJioVastAdController = null
    }

    /**
     * The delay is in seconds; 5 posts a back press after 5000 ms. Null, zero or negative values
     * schedule nothing. The close goes through onBackPressed and its rules.
     */
    private fun closeAfter(delay: Int?) {
        if (delay != null && delay > 0) {
            closeAfterHandler.postDelayed({ this@JioVastInterstitialActivity.onBackPressed() }, delay * 1000.toLong())
        }
    }
    /**
     * Clears the controller's reference to this activity, detaches the touch listener and suspends
     * the player in use, then closes without an animation. It also works when no player has been
     * assigned yet.
     */
    private fun nullifyContextAndFinish() {
        mJioVastAdController?.clearVastInterstitialContext()
        if (isExoPlayerEnabled) {
            if(mJioExoPlayer != null) {
                mJioExoPlayer?.setOnTouchListener(null)
                mJioExoPlayer?.suspend()
            }
        } else {
            if(mJioInstreamMediaPlayer != null) {
                mJioInstreamMediaPlayer?.setOnTouchListener(null)
                mJioInstreamMediaPlayer?.suspend()
            }
        }
        finish()
        overridePendingTransition(0, 0)
    }
    override fun onStarted() {
    }
    override fun onResumed() {
    }
    override fun onPaused() {
    }
    override fun onStartPrepare(shouldBlackListed: Boolean, videoUrl: String?, adId: String?) {
    }
    override fun onTrackChange(trackNumber: Int) {
    }
    /**
     * Caches the companion ad, marks the renderer as prepared, gives the player focus and reveals
     * the controls. It hides the spinner, and on TV also the sound and playback icons.
     */
    fun preparePlayer() {
        JioLog.d("Player is prepared")
        initiateCachingCompanionAd()
        isPrepared = true
        jioVastAdRendererUtility?.isPlayerPrepared = true
        if (isExoPlayerEnabled) {
            mJioExoPlayer?.requestFocus()
            mJioExoPlayer?.isFocusable = true
            mJioExoPlayer?.isFocusableInTouchMode = true
            mJioExoPlayer?.requestLayout()
            mJioExoPlayer?.invalidate()
        } else {
            mJioInstreamMediaPlayer?.requestFocus()
            mJioInstreamMediaPlayer?.isFocusable = true
            mJioInstreamMediaPlayer?.isFocusableInTouchMode = true
            mJioInstreamMediaPlayer?.requestLayout()
            mJioInstreamMediaPlayer?.invalidate()
        }
        adSoundToggle?.visibility = View.VISIBLE
        ivAdPlayback?.visibility = View.VISIBLE
        mProgressLayout?.visibility = View.VISIBLE
        mMediaProgressBar?.visibility = View.VISIBLE
        mProgressCount?.visibility = View.VISIBLE
        videoadloader?.visibility = View.GONE
        if (Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION) {
            adSoundToggle?.visibility = View.GONE
            ivAdPlayback?.visibility = View.GONE
        }
    }

    /**
     * Order matters: the renderer flags are reset before the "complete" event and the controller's
     * end notice, and the skip delay is reset so a skip key then closes the ad. Any exception is
     * only logged.
     */
    override fun onComplete() {
        try {
            var shouldShowEndCardView = false
            JioLog.d("onComplete of JioVastInterstitialActivity")
            isAdCompleted = true
            if (!Utility.isPackage(this, "com.jiostb.jiogames", Configuration.UI_MODE_TYPE_TELEVISION)) {
                jioVastAdRendererUtility?.showSkipForInterstitialVideo()
            }
            // Schedules the auto-close configured on the ad view.
            closeAfter(mJioAdView?.closeAfter)
            jioVastAdRendererUtility?.mVideoPlayCompleted = true
            jioVastAdRendererUtility?.mStartVideoFired = false
            // Back presses are blocked while onBackPressed runs its delayed close; clearing the
            // block here lets the next back press work after completion.
            jioVastAdRendererUtility?.mBlockBackPress = false
            jioVastAdRendererUtility?.fireVastEvents("complete")
            mJioVastAdController?.setVideoComplete(true)
            mJioVastAdController?.onVideoAdEnd(true, JioAdView.AD_TYPE.INTERSTITIAL)
            adSoundToggle?.visibility = View.GONE
            if (Utility.isPackage(this, "com.jiostb.jiogames", Configuration.UI_MODE_TYPE_TELEVISION)) {
                mProgressLayout?.visibility = View.GONE
            }
            // -1 marks a non-skippable ad, which the renderer handles now that playback is over.
            if (mSkipAdDelay == -1) {
                jioVastAdRendererUtility?.nonSkippableAd()
            }

            mSkipAdDelay = 0
            // An end card is wanted when the first entry has a static or an HTML companion
            // resource.
            if (videoUrlList != null && videoUrlList!!.isNotEmpty() &&
                    mJioVastAdController != null && jioVastAdRendererUtility != null) {

                val tempHtml = mJioVastAdController?.getStaticResource(
                        videoUrlList!![0][2]?.toString())
                if (tempHtml != null) {
                    shouldShowEndCardView = true
                } else {
                    val htmlResource = mJioVastAdController?.getHtmlResource(
                            videoUrlList!![0][2]?.toString())
                    shouldShowEndCardView = htmlResource != null
                }
            }
            if (shouldShowEndCardView) {
                val htmlCode = mJioVastAdController?.endCardHtml
                // With no end card HTML yet, the parser task is cancelled and no card is shown.
                if (TextUtils.isEmpty(htmlCode)) {
                    mJioVastAdController?.cancelParserTask()
                } else {
                    allowClick = (clickType == "0" || clickType == "1" ||
                            clickType == "3")
                    showEndCard(htmlCode)
                }
            } else {
                allowClick = (clickType == "0" || clickType == "1" ||
                        clickType == "3")
                ivAdPlayback?.visibility = View.GONE
            }
            // On the package that Utility.isPackage checks for, the ad closes right after
            // completion and the skip labels are hidden.
            if (Utility.isPackage(this, "com.jiostb.jiogames", Configuration.UI_MODE_TYPE_TELEVISION)) {
                tvSkipAd?.visibility = View.GONE
                tvSkipAdFocused?.visibility = View.GONE
                closeAd()
            }
        } catch (e: Exception) {
            JioLog.e("$mAdSpotId: Error inside onComplete() of Vast interstitial. " + Utility.printStacktrace(e))
        }
    }
    /**
     * Replaces everything in the container, the player included, with the HTML card. When
     * Utility.isWebViewEnabled is false, the container is left empty.
     */
    private fun showEndCard(html: String?) {
        if (interstitialContainer != null) {
            interstitialContainer!!.removeAllViews()
            if (Utility.isWebViewEnabled()) {
                // If webview is enabled.
                val jioInterstitialHTMLCard = JioInterstitialHTMLCard(this, html, 0, true)
                if (jioInterstitialHTMLCard.getView() != null) {
                    interstitialContainer?.addView(jioInterstitialHTMLCard.getView(), 0)
                }
            }
        }
    }

    override fun onProgress(totalDuration: Long, progress: Long) {
        jioVastAdRendererUtility?.onProgress(totalDuration, progress)
    }
    /**
     * The renderer is told about the error before the dialog that ends the ad appears.
     */
    override fun onError() {
        jioVastAdRendererUtility?.onError(true)
        showVideoErrorDialog()
    }

    /**
     * OK reports a rendition error and then cancels the dialog. Any cancel, including back or a
     * touch outside, dismisses the overlay, finishes the activity and cleans up. The dialog is
     * shown only while the activity is not finishing.
     */
    private fun showVideoErrorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Error in Video")
        builder.setCancelable(true)
        builder.setPositiveButton("OK"
        ) { dialog, which ->
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            error.errorDescription = "Video Ad Error"
            mJioVastAdController?.adFailedToLoad(error)
            dialog.cancel()
        }
        builder.setOnCancelListener {
            mJioVastAdController?.willDismissOverlay()
            nullifyContextAndFinish()
            cleanUp()
        }
        val errorDialog = builder.create()
        try {
            val weakReference = WeakReference<Activity?>(this)
            val activity = weakReference.get()
            if (activity != null && !activity.isFinishing()) {
                JioLog.d("showVideoErrorDialog WeakReference Activity.")
                errorDialog.show()
            } else {
                JioLog.d("ErrorDialog dismissed.")
                errorDialog.dismiss()
            }
        } catch (e: Exception) {
            JioLog.d("showVideoErrorDialog WeakReference Exception .${e.message}")
        }
    }

    override fun getAdType(): JioAdView.AD_TYPE? {
        return mJioAdView?.adType
    }

    /**
     * Called by the renderer. Showing the CTA also makes the video clickable, and only when a CTA
     * URL exists; hiding it leaves allowClick as it is.
     */
    override fun setCtaVisibility(shouldDisplay: Boolean) {
        if (shouldDisplay && jioVastAdRendererUtility != null && jioVastAdRendererUtility!!.isCtaUrlPresent) {
            allowClick = true
            if (btCTAbutton == null || btCTAbutton!!.getVisibility() != View.VISIBLE) {
                if (btCTAbutton != null) {
                    btCTAbutton!!.visibility = View.VISIBLE
                }
            }
        } else {
            if (btCTAbutton != null) {
                btCTAbutton!!.visibility = View.GONE
            }
        }
    }

    override fun setPlayBackVisibility(shouldDisplay: Boolean) {

        if(shouldDisplay) {
                ivAdPlayback?.visibility = View.VISIBLE

        } else {
            ivAdPlayback?.visibility = View.GONE
        }
    }

    /**
     * Relayouts only when both custom layouts exist. The new layout is inflated, the player moved
     * and the controls bound again, then the skip button is re-created and the controls shown
     * without waiting for prepare.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        try{
            super.onConfigurationChanged(newConfig)
            JioLog.d("$mAdSpotId : OnConfigurationChanged in JioVastInterstitialActivity")
            JioLog.d("Orientation changed to: ${newConfig.orientation}")
            if (!lockOrientation && !defaultLayoutCase) {
                selectLayout(newConfig.orientation)
                inflateLayout()
                if (jioplayer != null && jioplayer!!.isShown()) {
                    videoadloader?.visibility = View.GONE
                }
                initSkipBtn()
                adSoundToggle?.visibility = View.VISIBLE
                ivAdPlayback?.visibility = View.VISIBLE
                mProgressLayout?.visibility = View.VISIBLE
                mMediaProgressBar?.visibility = View.VISIBLE
                mProgressCount?.visibility = View.VISIBLE
                videoadloader?.visibility = View.GONE
                if (Utility.getCurrentUIModeType(this) == Configuration.UI_MODE_TYPE_TELEVISION) {
                    adSoundToggle?.visibility = View.GONE
                    ivAdPlayback?.visibility = View.GONE
                }
             }
        }
        catch(e: Exception){
            JioLog.d("onConfigurationChanged: ${e.message}")

        }


    }
    /**
     * Pauses through pauseAd, so nothing happens after completion, and tells the publisher's
     * listener.
     */
    override fun onPause() {
        JioLog.d("${mJioAdView?.adSpotId}: onPause() of JioVastInterstitialActivity")
        iscalledByDev = false
        pauseAd()
        if (mJioAdView != null) {
            mJioAdView!!.adListener?.onInterstitialAdPause(mJioAdView)
        }
        super.onPause()
    }

    /**
     * Also runs on first launch before the video has started; the resume then goes through the
     * renderer's checks in resumeAd.
     */
    override fun onResume() {
        super.onResume()
        resumeAd()
        if (mJioAdView != null) {
            mJioAdView!!.adListener?.onInterstitialAdResume(mJioAdView)
        }
    }

    /**
     * A result for request code 9999 is treated as a back press.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9999) {
            onBackPressed()
        }
    }

  /**
   * For ad types other than 9, the first press with the renderer not blocking runs the renderer's
   * back handling and closes after 1000 ms, and presses in between are ignored. With a null
   * renderer nothing happens. For type 9 the ad closes at once only if rewardIn is non-zero or
   * null, or the ad has completed.
   */
  override fun onBackPressed() {
      try {
        isActivityRunning = false    // Mark activity inactive
        val adType = mJioAdViewListener?.getJioAdViewController()?.getAdType()
        if (adType == null || adType != 9) {
            JioLog.d("JioVastInterstitialActivity onBackPressed: " + jioVastAdRendererUtility?.mBlockBackPress)
            if (jioVastAdRendererUtility != null && !jioVastAdRendererUtility!!.mBlockBackPress) {
                jioVastAdRendererUtility?.mBlockBackPress = true
                jioVastAdRendererUtility?.performBackPress()
                val handler = Handler()
                handler.postDelayed({
                    try {
                        super.onBackPressed()
                    } catch (ignored: Exception) {
                    }
                }, 1000)
            }
        } else if (mJioVastAdController?.rewardIn?.toInt() != 0 || isAdCompleted) {
            jioVastAdRendererUtility?.performBackPress()
            super.onBackPressed()
        }
    } catch (ignored: Exception) {
    }
}


    /**
     * Every exit goes through here. The pending auto-close is cancelled, the previous orientation
     * restored, references dropped and the singleton cleared. super.finish runs only if the
     * activity is not already finishing, so repeated calls are harmless.
     */
    override fun finish() {
        closeAfterHandler.removeCallbacksAndMessages(null)
        JioLog.d("finish Vast Interstitial Ad:")
        overridePendingTransition(0, 0)
        requestedOrientation = prevOrientation
        cleanUp()

        JioAdControllerHandler.clearInstance()
        JioLog.d("$mAdSpotId: calling finish $isFinishing")
        if (!isFinishing) {
            JioLog.d("$mAdSpotId: calling finish in JioVastInterstitialActivity")
            super.finish()
        }
    }
    /**
     * Goes through onBackPressed, so skip and reward rules still apply.
     */
    fun finishAd(){
        onBackPressed()
    }
    /**
     * Downloads every holder's URL under the same key and fills views when the bytes arrive. The
     * callback does nothing once the listener is gone or destroyed. A GIF is played in a
     * GIFHandler view inside its container; any other image is decoded at the holder's target size
     * into its ImageView.
     */
    private fun downloadIcon(nativeImageElementSet: HashMap<String, ImageDataHolder>) {
        val filesToDownload = HashMap<String, String?>()
        for (key in nativeImageElementSet.keys) {
            val imageResponseElement = nativeImageElementSet[key]
            if (imageResponseElement != null) {
                filesToDownload[key] = imageResponseElement.url
            }
        }
        FileDownloader(this@JioVastInterstitialActivity, filesToDownload, "", "",
                false, JioAds.MediaType.IMAGE, object : FileDownloader.Callback {
            override fun onFileDownloaded(responses: Map<String, FileDownloader.Response>?) {
                if (mJioAdViewListener == null || mJioAdViewListener!!.isDestroyed()) {
                    return
                }
                if (responses != null) {
                    for (key in nativeImageElementSet.keys) {
                        val imageResponseElement = nativeImageElementSet[key]
                        if (imageResponseElement != null && responses.containsKey(key)) {
                            val response = responses[key]
                            val imageByteArray = response?.data
                            if (imageByteArray != null) {
                                // The response data is cast to a ByteArray and kept on the holder
                                // before decoding.
                                imageResponseElement.imageByteArray = imageByteArray as ByteArray
                                val cachedByteArray = imageResponseElement.imageByteArray
                                var bitmap: Bitmap? = null

                                if (imageResponseElement.isGif) { //for gif
                                    JioLog.d("isGif")
                                    val container = imageResponseElement.gifContainer
                                    if (container != null) {
                                        val gifView = GIFHandler(this@JioVastInterstitialActivity).gifView
                                        if (gifView != null) {
                                            val gifParams = ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT)
                                            container.removeAllViews()
                                            container.addView(gifView as View, gifParams)
                                            container.visibility = View.VISIBLE
                                            gifView.setByteArray(cachedByteArray)
                                            gifView.show()
                                        }
                                    }
                                } else { //for images
                                    JioLog.d("bitmap file")
                                    bitmap = Utility.decodeSampledBitmapFromStream(cachedByteArray,
                                            0, cachedByteArray.size,
                                            imageResponseElement.imageWidth,
                                            imageResponseElement.imageHeight)
                                    val drawable: Drawable = BitmapDrawable(this@JioVastInterstitialActivity.resources, bitmap)
                                    val imageView = imageResponseElement.imageView
                                    if (imageView != null) {
                                        imageView.adjustViewBounds = true
                                        imageView.setImageDrawable(drawable)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, true, "").downloadFiles()
    }
    /**
     * Selects the companion for the current requested orientation, then starts caching only if an
     * HTML or static resource exists for the first entry.
     */
    fun initiateCachingCompanionAd() {
        if (videoUrlList != null && videoUrlList!!.isNotEmpty()) {
            if (mJioVastAdController != null) {
               mJioVastAdController!!.selectCompanionAd(videoUrlList!![0][2]?.toString(),
                       requestedOrientation)
            }
            if (mJioVastAdController != null) {
                val htmlResource: String? = mJioVastAdController?.getHtmlResource(
                        videoUrlList!![0][2]?.toString())
                if (htmlResource == null) {
                    val staticResource = mJioVastAdController?.getStaticResource(
                            videoUrlList!![0][2].toString())
                    if (staticResource == null) return
                }
                mJioVastAdController?.initiateCachingCompanionAd()
            }
        }
    }

  /**
   * Unlike onBackPressed, this closes at once with no delay, ad-type or reward checks, after
   * running the renderer's back handling.
   */
  fun closeAd() {
      isActivityRunning = false
      JioLog.d("$mAdSpotId : closeAd() in JioVastInterstitialActivity")
      jioVastAdRendererUtility?.performBackPress()
      finish()
  }

    override fun fireVastEvents(eventClose: String) {
    }

    /**
     * Held in the companion object, so the running flag is shared by every instance. onStart sets
     * it, and onBackPressed and closeAd clear it.
     */
    companion object {
        private var isActivityRunning = false

        // Checks whether the activity is running
        fun isActivityRunning(): Boolean {
            return isActivityRunning
        }

        // Sets the activity running status
        fun setActivityRunning(running: Boolean) {
            isActivityRunning = running
        }
    }
}
