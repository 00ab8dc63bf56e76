package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.evberen.firetv.R
import com.evberen.tvapp.enums.DialogType
import com.evberen.tvapp.enums.ScreenType
import com.evberen.tvapp.ui.activity.MainActivity
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.interfaces.DialogListener
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.CTAnalyticsUtils
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.YuppTVSDK

class LiveExoplayerFargment : Fragment(), Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    private var TAG: String = javaClass.simpleName
    private var adFrameLayout: FrameLayout? = null
    private var isJioAdPrepaired = false
    private var isJioAdFailed = true
    private var itemObject: Any? = null
    private var mActivity: Context? = null
    @JvmField
    var mPlayerType = 0
    private var playIcon: ImageView? = null
    private var player: SimpleExoPlayer? = null
    private lateinit var simpleExoPlayerView: StyledPlayerView
    private var artURl = ""
    private var playerSettings: Button? = null
    private var playerPreviewTextView: TextView? = null
    private var playerNeedsSource = false
    private var mPlaybackState = LeanbackPlaybackState.IDLE
    private var mForeground = false
    private var channelIcon: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var mbundle: Bundle? = null
    private var previewMessage = ""
    private var hasPreview = false
    private var previewDuration = 0L
    private var isOTPScreen = false
    private var sourceScreen: String? = ""
    private var isAutoPlay = false
    private var overlayFragment: LivePlayer? = null
    private var overlayFrame: FrameLayout? = null

    enum class LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * INVISIBLE keeps the layout space, unlike GONE. The surface view is toggled as well as the
     * player view.
     */
    fun updateSurfaceView(show: Boolean) {
        simpleExoPlayerView.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
            simpleExoPlayerView.videoSurfaceView?.visibility =
                if (show) View.VISIBLE else View.INVISIBLE



    }

    fun showHideLiveOverlay(isShow: Boolean) {
        if (isShow) {
            if (overlayFragment == null) {
                overlayFragment = LivePlayer()
                if (fragmentManager != null) {
                    childFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_ain, R.anim.fade_aout)
                        .replace(overlayFrame?.id!!, overlayFragment as LivePlayer).commitAllowingStateLoss()
                    val fargment=this
                    val handler = Handler()
                    // Hand the current item to the overlay once it has been attached
                    handler.postDelayed(Runnable {
                        // itemObject is read when the runnable runs, so the item current after the
                        // 200 ms delay is passed. Nothing is sent if the overlay was removed in
                        // the meantime.
                        val item = fargment.itemObject
                        if (fargment.overlayFragment != null && item != null) {
                            fargment.overlayFragment?.setData(item)
                        }
                    }, 200)
                }
            } else {
                // An overlay that is already shown only has its timer restarted and is not added
                // again.
                overlayFragment?.restartTimer()
            }
        } else {
            if (overlayFragment != null) {
                (requireFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_ain, R.anim.fade_aout)
                    .remove(overlayFragment as LivePlayer)).commitAllowingStateLoss()
                // Cleared so that the next show builds a new LivePlayer.
                overlayFragment = null
            }
        }
    }


    fun showArtwork(posterImageUrl: String, isExoArtWork: Boolean) {
        stopPlayer()

        showHideError(false, "")
        playIcon!!.visibility = View.GONE
        playerSettings!!.visibility = View.GONE
        channelIcon!!.background = null
        mPlaybackState = LeanbackPlaybackState.IDLE
        isAutoPlay = false
        artURl = posterImageUrl

        playerNeedsSource = true
        mForeground = true



        updateSurfaceView(true)
        if (getValidActivity() != null) {
            val fargment = this
            // The view changes and Glide loads run on the UI thread.
            getValidActivity()!!.runOnUiThread {
                getContainer().visibility = View.VISIBLE
                // Exo artwork becomes the container background. Otherwise the player view is
                // hidden, loading is shown and the image goes into channelIcon.
                if (isExoArtWork) {
                    Glide.with(fargment.activity)
                        .load(posterImageUrl)
                        .asBitmap()
                        .into(ArtworkTarget(fargment))
                } else {
                    showExoPlayerView(false)
                    showProgress(true)
                    showHidePlayerLoading(true)
                    Glide.with(fargment.activity).load(posterImageUrl).into(fargment.channelIcon)
                }
            }
        }
    }

    internal inner class ArtworkTarget(activity: LiveExoplayerFargment) :
        SimpleTarget<Bitmap?>() {
        val exoObj = activity
        override fun onResourceReady(
            resource: Bitmap?,
            glideAnimation: GlideAnimation<in Bitmap?>?
        ) {
            // The Glide callback arrives later, so resources and the container are used only while
            // the fragment is still added.
            if (exoObj != null && exoObj.isAdded) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getContainer().background = BitmapDrawable(resources, resource)
                }
            }
        }
    }

    private var mPreviewTimer: CountDownTimer? = null

    private var jioAdsManager: JioAdsManager? = null

    fun startPreviewTimer(  duration: Long,   message: String,  isMobileVerified: Boolean,   screenSource: String?) {
        sourceScreen = screenSource
        setShowPreview(duration, message,isMobileVerified)
        // Duration arrives in seconds and the timer needs milliseconds, ticking once per second; a
        // 600 s preview runs 600000 ms. onTick does nothing, so only onFinish matters.
        mPreviewTimer = object : CountDownTimer(duration * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // The timer can finish after the fragment is detached, so it stops the player and
                // shows the dialog only while the fragment is still added.
                if (isAdded) {
                    try {
                        getPlayer()!!.stop()
                        getPlayer()!!.release()
                        showPreviewDialog(screenSource)
                        releaseAnalytics(false)
                    } catch (e: Exception) {
                    }
                }
            }
        }
        mPreviewTimer!!.start()
    }

    fun setShowPreview( duration: Long, message: String,  isOTPScreen: Boolean) {
        // The flags are set before the text view is touched, so an exception here still leaves the
        // preview state recorded while the message stays hidden.
        try {
            hasPreview = true
            previewMessage = message
            // Callers pass the mobile-verified flag, and the dialog reports it as
            // dialog_key_stream_is_mobile_verified.
            this.isOTPScreen = isOTPScreen
            previewDuration = duration
            playerPreviewTextView!!.text = previewMessage
            playerPreviewTextView!!.visibility = View.VISIBLE
        } catch (ignored: Exception) {
        }
    }

    private fun showPreviewDialog( screenSource: String?) {
        YuppLog.e(TAG, "#showPreviewDialog#screenSource :: $screenSource")
        if (activity == null || !isAdded) return
        // A negative preview length falls back to the player's duration, converted from ms to
        // seconds: 600000 ms becomes 600.
        if (previewDuration < 0 && player != null) {
            previewDuration = player!!.duration / 1000
        }
        releaseAnalytics(false)
        // The media event is logged only once playback has moved past 1 ms.
        if (player!!.currentPosition > 1) {
            CTAnalyticsUtils.getInstance().mediaplayerEvents(activity, NavigationUtils.getContentSectionCode(), itemObject, this.sourceScreen, NavigationUtils.getSectionPage(), player!!.currentPosition)
        }
        val data = HashMap<String, String>()
        // mPlayerType 1 is reported to the dialog as a live stream.
        data["dialog_key_stream_is_live"] = if (mPlayerType == 1) "true" else "false"
        data["dialog_key_stream_is_mobile_verified"] = if (isOTPScreen) "true" else "false"
        val imageUrl = PlayerUtils.getChannelImage(itemObject)
        data["dialog_key_image_url"] = imageUrl
        val durationPreview = PlayerUtils.getFormattedDuration("" + previewDuration)
        val preview = getString(R.string.ten_minutes_preview_ended, durationPreview)
        data["dialog_key_heading"] = preview
        data["dialog_key_message"] = previewMessage
        data["dialog_key_set_cancelable"] = "true"
        NavigationUtils.showDialog(mActivity as FragmentActivity?, DialogType.DIALOG_STREAM_MESSAGE, data, object : DialogListener {
            // Set on any button press, even one without a tag, so onDismiss does not navigate a
            // second time after the button handler has already exited.
            var isActionClicked = false
            override fun onButtonClicked(action: Button) {
                if (!isAdded) return
                isActionClicked = true
                if (action.tag == null) return
                val errorAction = action.tag as String
                if (errorAction.equals(getString(R.string.action_subscribe), ignoreCase = true)) {
                    NavigationUtils.navigateToPackages(activity, AnalyticsUtils.EVENT_PLAYER)
                    if (mActivity is MainActivity) (mActivity as MainActivity).exitPlayer()
                    return
                }
                if (errorAction.equals(getString(R.string.action_sign_in), ignoreCase = true)) {
                    mbundle = Bundle()
                    mbundle!!.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource)
                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle)
                    NavigationUtils.navigateToSignIn(activity as Activity?, ScreenType.SIGNIN_PLAYER_DIALOG.value, screenSource)
                } else if (errorAction.equals(getString(R.string.action_sign_up), ignoreCase = true)) {
                    mbundle = Bundle()
                    mbundle!!.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource)
                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle)
                    NavigationUtils.navigateToSignUp(activity as Activity?, sourceScreen)
                } else if (errorAction.equals(getString(R.string.action_continue_browsing), ignoreCase = true)) {
                    // Continue browsing only goes home for the app recommendation source;
                    // otherwise it just exits the player below.
                    if(screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                        NavigationUtils.navigateToHome(mActivity)
                    }

                } else if (errorAction.equals(mActivity!!.resources.getString(R.string.action_verify), ignoreCase = true)) {
                    val loggedUser = YuppTVSDK.getInstance().preferenceManager.loggedUser
                    // A stored, non-empty mobile number leads to verification; otherwise the user
                    // is sent to enter one.
                    if (loggedUser.mobile != null && loggedUser.mobile.length != 0) {
                        NavigationUtils.navigateToUpdateMobile(activity as Activity?, ScreenType.MOBILE_VERIFY, sourceScreen)
                    } else {
                        NavigationUtils.navigateToUpdateMobile(activity as Activity?, ScreenType.UPDATE_MOBILE, sourceScreen)
                    }
                    mbundle = Bundle()
                    mbundle!!.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle)
                }
                // Every handled action except subscribe, which returns early, ends here. A
                // PlayerActivity host is finished; any other host is cast to MainActivity.
                if (mActivity is PlayerActivity) (mActivity as PlayerActivity).finish() else (mActivity as MainActivity).exitPlayer()
            }

            override fun onDismiss() {
                if (!isAdded) return
                if (isActionClicked) return
                if(screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                    NavigationUtils.navigateToHome(mActivity)
                }
                else  { if (mActivity is PlayerActivity) (mActivity as PlayerActivity).finish() else (mActivity as MainActivity).exitPlayer() }

            }
        })
        // Runs right after the dialog is requested, whatever the user later picks.
        stopPreviewPlayer()
    }

    fun resetPreviewFlag() {
        hasPreview = false
    }
    fun setJioAdObject(jioAdsManager: JioAdsManager) {
        this.jioAdsManager = jioAdsManager
    }

    /**
     * isJioAdFailed starts as true, so the ad counts as failed until this prepare callback
     * arrives.
     */
    override fun onAdPrepared() {
        isJioAdPrepaired = true
        isJioAdFailed = false
        jioAdsManager!!.loadJioAdsFromNewExo(adFrameLayout!!)
    }
    fun startPlayer(streams: Any?, adurl: String?, item: Any?, seekPosition: Int, playerResponse: Any?, dayCode: String?, isMpd: Boolean, certificate: String) {
        // Ads are used only when the session country is IN and an ad URL is non-empty; otherwise
        // playback starts directly.
        if (YuppTVSDK.getInstance().preferenceManager.sessionCountryCode.equals("IN", ignoreCase = true) && adurl != null && adurl.length != 0
        ) {
            channelIcon?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
            adFrameLayout?.visibility = View.VISIBLE
            // setJioAdObject must have been called before this point, or the non-null assertion
            // throws.
            if (adFrameLayout != null) jioAdsManager!!.cacheAd(adFrameLayout!!)
            callJioAdBeforePlayerStart(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate)
        } else {
            callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate)
        }
    }
}
