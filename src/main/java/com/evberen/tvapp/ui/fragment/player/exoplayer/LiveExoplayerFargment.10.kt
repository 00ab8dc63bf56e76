package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.evberen.firetv.R
import com.evberen.tvapp.enums.DialogType
import com.evberen.tvapp.enums.ScreenType
import com.evberen.tvapp.ui.activity.MainActivity
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment
import com.evberen.tvapp.ui.interfaces.DialogListener
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.CTAnalyticsUtils
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.yupptvsdk.YuppTVSDK

/**
 * Fragment that hosts the ExoPlayer view for live playback. It shows the stream-error dialog and
 * switches its overlay, logos, subtitles and error text between the docked and maximised player
 * states.
 */
class LiveExoplayerFargment : Fragment(), Player.EventListener,
    PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface,
    JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    private var player: SimpleExoPlayer? = null

    private var mForeground = false

    private var fragmentTransaction: FragmentTransaction? = null
    private var mSubtitleView: SubtitleView? = null
    private var progressBar: ProgressBar? = null

    private lateinit var simpleExoPlayerView: StyledPlayerView
    private var playIcon: ImageView? = null
    private var errorTextView: TextView? = null

    private var overlayFrame: FrameLayout? = null
    private var overlayFragment: LivePlayer? = null
    private var playerPreviewTextView: TextView? = null
    private var mbundle: Bundle? = null

    private var channelIcon: ImageView? = null
    var partner_logo: ImageView? = null
    private var itemObject: Any? = null
    var mPlayerType = 0
    private var sourceScreen = ""
    private var streamPosition = 0
    private var upNextFrame: FrameLayout? = null
    /**
     * Handler() binds to the Looper of the constructing thread, so this fragment must be created
     * on a thread that has one.
     */
    private val premierPingHandler: Handler = Handler()
    private var hasPreview = false
    private var mPreviewTimer: CountDownTimer? = null

    private var mActivity: Context? = null

    private var isOverlayPlayerReadyCalled = false

    private var mFragmentHost: FragmentHost? = null
    /**
     * Does nothing unless the fragment is attached. Every dialog outcome except subscribe on a
     * non-MainActivity host ends by going home or by finishing or exiting the player.
     */
    fun showErrorPopUP(
        itemObject: Any?,
        errorMessage: String,
        isMobileVerified: Boolean,
        screenSource: String?
    ) {
        if (activity != null && isAdded) {
            val args = HashMap<String, String>()
            // The dialog takes only string values, so flags are passed as "true" or "false".
            // Player type 1 is reported as live.
            args["dialog_key_stream_is_live"] = if (mPlayerType == 1) "true" else "false"
            args["dialog_key_image_url"] = PlayerUtils.getChannelImage(itemObject)
            args["dialog_key_stream_is_mobile_verified"] = if (isMobileVerified) "true" else "false"
            args["dialog_key_heading"] = errorMessage
            args["dialog_key_set_cancelable"] = "true"
            NavigationUtils.showDialog(mActivity as FragmentActivity?, DialogType.DIALOG_STREAM_MESSAGE, args, object : DialogListener {
                // Set before any navigation so that onDismiss, which checks it, does not run a
                // second exit after an action was handled.
                var isActionClicked = false
                override fun onButtonClicked(action: Button) {
                    // Dialog callbacks can arrive after this fragment is detached, when getString
                    // and activity would fail.
                    if (!this@LiveExoplayerFargment.isAdded) {
                        return
                    }
                    isActionClicked = true
                    if (action.tag != null) {
                        // Every action button tag is expected to be a String, since the cast
                        // throws otherwise.
                        if (((action.tag) as String).equals(getString(R.string.action_subscribe), ignoreCase = true)) {
                            //navigate to subscribe plans screen
                            NavigationUtils.navigateToPackages(activity, AnalyticsUtils.EVENT_PLAYER)
                            if (mActivity is MainActivity) {
                                (mActivity as MainActivity?)!!.exitPlayer()
                            }
                            // Returning here skips the shared finish or exit block below.
                            return
                        } else if (((action.tag) as String).equals(getString(R.string.action_sign_in), ignoreCase = true)) {
                            mbundle = Bundle()
                            mbundle?.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle)
                            NavigationUtils.navigateToSignIn(
                                activity as Activity?,
                                ScreenType.SIGNIN_PLAYER_DIALOG.value,
                                sourceScreen
                            ) //navigate to sign-in screen
                        } else if (((action.tag) as String).equals(getString(R.string.action_sign_up), ignoreCase = true)) {
                            mbundle = Bundle()
                            mbundle?.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle)
                            NavigationUtils.navigateToSignUp(activity as Activity?, sourceScreen) //navigate to sign-up screen
                        } else if (((action.tag) as String).equals(
                                getString(R.string.action_continue_browsing),
                                ignoreCase = true
                            )) {
                            if (screenSource != null) {
                                // Continue browsing goes home only for the app-recommendation
                                // source. Every source then falls through to the player exit
                                // below.
                                if (screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                                    NavigationUtils.navigateToHome(mActivity)
                                }
                            }
                        } else if (((action.tag) as String).equals(mActivity!!.resources.getString(R.string.action_verify), ignoreCase = true)) {

                            // a known mobile number only needs verifying, otherwise it has to be entered first
                            val user = YuppTVSDK.getInstance().preferenceManager.loggedUser
                            // A stored, non-empty mobile number only needs verifying. Otherwise
                            // the user is sent to enter one first.
                            if (user.mobile != null && user.mobile.length != 0) {
                                NavigationUtils.navigateToUpdateMobile(
                                    activity as Activity?,
                                    ScreenType.MOBILE_VERIFY,
                                    screenSource
                                )
                            } else {
                                NavigationUtils.navigateToUpdateMobile(
                                    activity as Activity?,
                                    ScreenType.UPDATE_MOBILE,
                                    screenSource
                                )
                            }
                            mbundle = Bundle()
                            mbundle?.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle)
                        }
                        // Reached by every tagged action except subscribe, including tags that
                        // match no branch. The host is assumed to be either PlayerActivity or
                        // MainActivity.
                        if (mActivity is PlayerActivity) {
                            (mActivity as PlayerActivity?)!!.finish() //kill player activity
                        } else {
                            (mActivity as MainActivity?)!!.exitPlayer()
                        }
                    }
                }

                override fun onDismiss() {
                    if (!this@LiveExoplayerFargment.isAdded) {
                        return
                    }
                    // Runs only when the dialog closes without a button. The app-recommendation
                    // source goes home without exiting the player.
                    if (!isActionClicked) {
                        if (screenSource != null) {
                            if (screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                                NavigationUtils.navigateToHome(mActivity)
                            } else if (mActivity is PlayerActivity) {
                                (mActivity as PlayerActivity?)!!.finish() //kill player activity
                            } else {
                                (mActivity as MainActivity?)!!.exitPlayer()
                            }
                        } else if (mActivity is PlayerActivity) {
                            (mActivity as PlayerActivity?)!!.finish() //kill player activity
                        } else {
                            (mActivity as MainActivity?)!!.exitPlayer()
                        }
                    }
                }
            })
        }
    }

    fun showProgress(show: Boolean) {
        if (progressBar != null) {
            progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun showHidePlayerLoading(show: Boolean) {
        channelIcon!!.visibility = if (show) View.VISIBLE else View.GONE
        showProgress(show)
    }

    /**
     * Unlike showHidePlayerLoading(true), this keeps the channel icon hidden while the spinner
     * shows.
     */
    fun showHidePlayerLoading4Preview() {
        channelIcon!!.visibility = View.GONE
        showProgress(true)
    }

    private fun showHideError(show: Boolean, message: String?) {
        if (show) {
            partner_logo!!.visibility = View.GONE
            upNextFrame!!.visibility = View.GONE
            overlayFrame?.visibility = View.GONE
            if (overlayFragment != null) {
                showHideLiveOverlay(false)
            }
            showProgress(false)
            showHidePlayerLoading(false)
            errorTextView!!.visibility = View.VISIBLE
            if (playIcon != null && playIcon!!.visibility == View.VISIBLE) playIcon!!.visibility =
                View.GONE
            errorTextView!!.text = message
            hidePlayerOverlay()
            if (overlayFragment != null) {
                // State 1 gets the same large error text that playerMaximised applies. Any other
                // state gets the size used by playerMinimised.
                if (mFragmentHost!!.playerCurrentState == 1) {
                    errorTextView!!.setTextSize(
                        COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_30_5)
                    )
                } else {
                    errorTextView!!.setTextSize(
                        COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_15)
                    )
                }
            }
        } else {
            // INVISIBLE keeps the error view's layout space, whereas the other views here use
            // GONE.
            errorTextView!!.visibility = View.INVISIBLE
        }
    }

    /**
     * The timer is cancelled and nulled, so repeated calls do nothing further.
     */
    fun stopPreviewPlayer() {
        hasPreview = false
        if (mPreviewTimer != null) {
            mPreviewTimer!!.cancel()
            mPreviewTimer = null
        }
    }

    /**
     * Full teardown. It clears ads, analytics, the player, the preview timer and the up-next item,
     * then resets the stream position to 0 and cancels pending EPG and premiere-ping callbacks.
     */
    fun stopPlayer() {
        releaseAdsLoader()
        mForeground = false
        hasPreview = false
        releaseAnalytics(true)
        releasePlayer()
        if (mPreviewTimer != null) {
            mPreviewTimer!!.cancel()
            mPreviewTimer = null
        }
        // parentFragmentManager throws IllegalStateException when the fragment has no manager. The
        // failure is logged and teardown continues.
        try {
            val fragment =
                parentFragmentManager.findFragmentByTag("UpNextPlayItemFragment")
            if (fragment is UpNextPlayItemFragment) {
                fragment.removeUpNextFrag()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        streamPosition = 0
        if (epgChechHandler != null) {
            epgChechHandler!!.removeCallbacks(epgChekRunnable)
        }
        if (premierPingHandler != null) {
            premierPingHandler.removeCallbacks(premierStreamPingRunnable)
        }
    }

    fun playerMinimised() {
        AnalyticsUtils.getInstance()
            .trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_DOCK, sourceScreen)
        // Docked size for the error text. playerMaximised restores the larger one.
        if (errorTextView!!.visibility == View.VISIBLE) {
            errorTextView!!.setTextSize(
                COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.text_size_15)
            )
        }
        hidePlayerOverlay()
        channelIcon!!.visibility = View.GONE
        partner_logo!!.visibility = View.GONE
        mSubtitleView!!.visibility = View.GONE
        try {
            val fragment =
                parentFragmentManager.findFragmentByTag("UpNextPlayItemFragment")
            if (fragment is UpNextPlayItemFragment) {
                fragment.showHideUpNextItem(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun playerMaximised() {
        if (errorTextView != null) {
            if (errorTextView!!.visibility == View.VISIBLE) {
                errorTextView!!.setTextSize(
                    COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_30_5)
                )
            }
        }

        if (!isOverlayPlayerReadyCalled) {
            isOverlayPlayerReadyCalled = true
        }
        //show subtitles
        mSubtitleView!!.visibility = View.VISIBLE
        //show modified overlay
        if (itemObject != null) {
            // A new LivePlayer is built on every maximise with an item, replacing whatever
            // occupied the overlay frame.
            overlayFragment = LivePlayer()
            fragmentTransaction = parentFragmentManager.beginTransaction()
            // commitAllowingStateLoss avoids an exception when this runs after the activity saved
            // its state. The transaction may then be lost on restore.
            fragmentTransaction!!.replace(overlayFrame!!.id, overlayFragment!!).commitAllowingStateLoss()
        }
        //show Up next item if available
        partner_logo!!.visibility = View.VISIBLE
        try {
            val fragment =
                parentFragmentManager.findFragmentByTag("UpNextPlayItemFragment")
            if (fragment is UpNextPlayItemFragment) {
                fragment.showHideUpNextItem(true)
                // Focus is restored using the key code that the up-next fragment holds.
                fragment.requestFocusItems(fragment.keyCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The player overlay stays hidden while an ad is playing.
        if (player != null) {
            if (!player!!.isPlayingAd) {
                showPlayerOverlay()
            }
        }
    }

    fun hidePlayerOverlay() {
        overlayFrame!!.visibility = View.GONE
        // The preview label is hidden only once an overlay fragment exists.
        if (overlayFragment != null && (hasPreview || playerPreviewTextView!!.visibility == View.VISIBLE)) {
            playerPreviewTextView!!.visibility = View.GONE
        }
    }

    fun showPlayerOverlay() {
        // The overlay appears only in player state 1, and never on top of a visible error message.
        if (mFragmentHost!!.playerCurrentState == 1) {
            if (errorTextView!!.visibility != View.VISIBLE) {
                overlayFrame!!.visibility = View.VISIBLE
            }
            if (hasPreview) {
                playerPreviewTextView!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only the ad overlay is hidden here, and only while an ad plays. Regular content overlays are
     * left untouched.
     */
    fun hideControlsWithoutAnim() {
        if (player != null) {
            if (player!!.isPlayingAd) {
                Log.e("Player", "player:GONE")
                simpleExoPlayerView.overlayFrameLayout!!.visibility = View.GONE
            }
        }
    }

    var programStartTime: Long = 0
    var programEndTime: Long = 0

    fun setProgramStartTime1(programStartTime: Long) {
        this.programStartTime = programStartTime
    }

    fun setProgramEndTime1(programEndTime: Long) {
        this.programEndTime = programEndTime
    }

    private var epgChechHandler: Handler? = null
    private var epgChekRunnable: Runnable? = null
    private lateinit var premierStreamPingRunnable: Runnable
}
