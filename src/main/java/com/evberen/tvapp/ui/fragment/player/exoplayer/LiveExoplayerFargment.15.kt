package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.app.Activity
import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.ui.PlayerControlView
import com.evberen.firetv.R
import com.evberen.tvapp.enums.DialogType
import com.evberen.tvapp.ui.activity.MainActivity
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManagerCallbackListener
import com.evberen.tvapp.ui.interfaces.DialogListener
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.CTAnalyticsUtils
import com.evberen.tvapp.util.Constants
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.YuppTVSDK
import com.evberen.yupptvsdk.managers.Status.StatusManager
import com.evberen.yupptvsdk.model.MovieDetail
import java.util.Arrays

class LiveExoplayerFargment : Fragment(),
    Player.EventListener,
    PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener,
    PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    val TAG: String = LiveExoplayerFargment::class.java.simpleName

    @JvmField
    var mPlayerType = 0

    private var mActivity: Context? = null
    private var upNextFrame: FrameLayout? = null
    private var playerSettings: Button? = null
    var player: SimpleExoPlayer? = null
        private set
    private var mUsAnalytics: USAnalytics? = null
    private var adTagUriString: String? = null

    private var dayCode: String? = null
    private var isDrm = false
    private var mStreamList: List<*>? = null
    private var streamPosition = 0
    private var isAutoPlay = false
    private var playIcon: ImageView? = null
    private var sourceScreen = ""
    private var playerResponse: Any? = null
    private var itemObject: Any? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var upNextPlayItemFragment: UpNextPlayItemFragment? = null

    private var audioEventManager: AudioEventManager? = null
    private var certificate: String = ""
    private var analyticsAutoPlay = false

    private fun sendPremiumPlayerStatus(statusCode: Byte) {
        // send streamStatus response
        if(isDrm &&  itemObject is MovieDetail && !((itemObject as MovieDetail).movieType).equals("", ignoreCase = true)) {
            YuppTVSDK.getInstance().statusManager.sendStreamStatus(dayCode, statusCode.toString(),
                object : StatusManager.StatusCallback {
                    override fun onSuccess(response: Any?) {
                        YuppLog.e(TAG, "#sendStreamStatus::onSuccess::$statusCode")
                    }

                    override fun onFailure(error: Any?) {
                        YuppLog.e(TAG, "#sendStreamStatus::onFailure::$statusCode")
                    }
                })
        }
    }

    private val validActivity: Activity?
        private get() = if (activity != null && isAdded) {
            activity
        } else null

    fun showPlayerInteractionDialog() {
        val stringPair: HashMap<String, Any?> = HashMap()
        if (validActivity != null) {
            NavigationUtils.showDialog(validActivity as FragmentActivity?,
                    DialogType.DIALOG_PLAYER_INTERACTION_MESSAGE, stringPair, object : DialogListener {
                // Set by a button click so that the dismiss which follows does not restart the
                // interaction handler a second time.
                var isActionClicked = false

                override fun onButtonClicked(action: Button) {
                    if (isAdded) {
                        isActionClicked = true
                        // "Continue watching" restarts the interaction handler. Any other button
                        // leaves the player: PlayerActivity finishes itself, and otherwise the
                        // host is treated as MainActivity and exits the player.
                        if (action.tag == getString(R.string.action_continue_watching)) {
                            if (mActivity is PlayerActivity) {
                                (mActivity as PlayerActivity).startPlayerInteractionHandler()
                            } else (mActivity as MainActivity?)!!.startPlayerInteractionHandler()
                        } else {
                            if (mActivity is PlayerActivity) {
                                (mActivity as PlayerActivity).finish()
                            } else (mActivity as MainActivity?)!!.exitPlayer()
                        }
                    }
                }

                override fun onDismiss() {
                    // A dismiss without any button click counts as continuing to watch.
                    if (isAdded && !isActionClicked) {
                        if (mActivity is PlayerActivity) {
                            (mActivity as PlayerActivity).startPlayerInteractionHandler()
                        } else (mActivity as MainActivity?)!!.startPlayerInteractionHandler()
                    }
                }
            })
        }
    }

    override fun getDuration(): Long {
        return if (player != null) player!!.duration else 0
    }

    override fun getCurrentPosition(): Long {
        // A negative position is reported as 0.
        return if (player != null && player!!.currentPosition > 0) player!!.currentPosition else 0
    }

    override fun getBufferedPosition(): Long {
        return if (player != null) player!!.bufferedPosition else 0
    }

    override fun seekTo(position: Long) {
        if (player != null) player!!.seekTo(position)
    }

    override fun seekToDefaultPosition() {
        if (player != null) player!!.seekToDefaultPosition()
    }

    override fun isCurrentWindowDynamic(): Boolean {
        // True only when a player exists and its current window is dynamic.
        if (player != null)
            if (player!!.isCurrentWindowDynamic) return true
        return false
    }

    override fun isForwardPressed(): Boolean {
        return Companion.isForwardPressed
    }

    override fun isRewindPressed(): Boolean {
        return Companion.isRewindPressed
    }

    override fun getDayCode(): Int {
        // A non-numeric day code gives -1.
        return try {
            dayCode!!.toInt()
        } catch (e: NumberFormatException) {
            -1
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onSeekProcessed() {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    private fun sendPlayPauseEvent(isPlaying: Boolean) {
        // The event is chosen from the inverse of the flag: false sends EVENT_PLAY and true sends
        // EVENT_PAUSE.
        if (!isPlaying) {
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAY, sourceScreen)
        } else {
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PAUSE, sourceScreen)
        }
    }

    override fun onVisibilityChange(visibility: Int) {}

    fun updatePosition() {
        // Runs only when analytics are set up, and then requires player to be non-null. A
        // non-positive position or duration is sent as -1. For example, an unknown ExoPlayer
        // duration is negative and becomes -1.
        mUsAnalytics?.run {
            mUsAnalytics!!.setPlayerPosition(if (player!!.currentPosition > 0) player!!.currentPosition else -1)
            mUsAnalytics!!.setTotalDuration(if (player!!.duration > 0) player!!.duration else -1)
        }
    }

    private fun showExoPlayerView(show: Boolean) {}

    private fun updateButtonVisibilities() {}

    override fun togglePlayPauseIconVisibility(visibility: Int) {
        YuppLog.e(TAG, "#togglePlayPauseIconVisibility::$visibility")
        if (player != null) {
            // The play icon is changed only while playback is paused and no ad is playing.
            if (!player!!.playWhenReady && !player!!.isPlayingAd) {
                playIcon!!.visibility = visibility
            }
        }
    }

    override fun playStreamFromMultiStream(selectedStreamPosition: Int) {
        // The index is stored even when it is out of range. Playback only restarts when the index
        // is inside mStreamList.
        streamPosition = selectedStreamPosition
        if (mStreamList != null && selectedStreamPosition < mStreamList!!.size) {
            // Analytics and the current player are released before the new stream starts. The
            // restart is flagged as automatic for both playback and analytics.
            releaseAnalytics(true)
            releasePlayerForAutoPlay()
            isAutoPlay = true
            analyticsAutoPlay = true
            if (player != null && player!!.currentPosition > 1) {
                CTAnalyticsUtils.getInstance().mediaplayerEvents(activity as Context?,
                        NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player!!.currentPosition)
            }

            // The selected stream always starts from position 0.
            startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate)
        }
    }

    private fun CustomTrackSelectionDialog(txt: String, pos: Int) {}

    private fun loadAutoplayLayout() {}
    enum class LeanbackPlaybackState {
        PLAYING, PAUSED,
        BUFFERING, IDLE
    }

    fun registerAudioFocus() {
        // The manager is created once and reused on later registrations. Only CommandPlay affects
        // playback; the other commands only log.
        if (audioEventManager == null) {
            audioEventManager = AudioEventManager(mActivity)
        }
        audioEventManager!!.register(object : AudioEventManagerCallbackListener {
            override fun CommandCreate() {
                YuppLog.e(TAG, "### Audio CommandCreate")
            }

            override fun CommandPlay() {
                YuppLog.e(TAG, "### Audio CommandPlay")
                if (player != null) {
                    player!!.playWhenReady = true
                }
            }

            override fun CommandPause() {
                YuppLog.e(TAG, "### Audio CommandPause")
            }

            override fun CommandRelease(focusLostPermanently: Boolean) {
                YuppLog.e(TAG, "### Audio CommandRelease")
            }

            override fun CommandVolume(newVolume: Float) {}
        })
    }

    fun unRegisterAudioFocus() {
        if (audioEventManager != null) {
            audioEventManager!!.unregister()
        }
    }

    fun openUpNextPlayItemFragment(item: Any?) {
        // One UpNextPlayItemFragment instance is reused across calls. The settings button is
        // hidden while the up-next frame is shown.
        if (upNextPlayItemFragment == null)
        upNextPlayItemFragment = UpNextPlayItemFragment()
        upNextFrame!!.visibility = View.VISIBLE
        playerSettings!!.visibility = View.GONE
        fragmentTransaction = parentFragmentManager.beginTransaction()
        // The commit is asynchronous, so the arguments assigned below are in place before the
        // transaction runs.
        fragmentTransaction!!.replace(upNextFrame!!.id, upNextPlayItemFragment as Fragment, "UpNextPlayItemFragment").commitAllowingStateLoss()
        val bundle = Bundle()
        bundle.putParcelable(Constants.ITEM, item as Parcelable?)
        // A null dayCode is sent as 0. Unlike getDayCode, a non-numeric value throws
        // NumberFormatException here.
        bundle.putInt(Constants.ITEM_CODE, if (dayCode != null) dayCode!!.toInt() else 0)
        bundle.putString(Constants.SCREEN_SOURCE, sourceScreen)
        upNextPlayItemFragment!!.arguments = bundle
    }


    private inner class AudioManagerAudioDeviceCallback : AudioDeviceCallback() {
        /**
         * An added audio device calls togglePlayer(false), and a removed one calls
         * togglePlayer(true).
         */
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG, "onAudioDevicesAdded :: " + Arrays.toString(addedDevices))
            togglePlayer(false)
        }

        override fun onAudioDevicesRemoved(devices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG, "onAudioDevicesRemoved :: " + Arrays.toString(devices))
            togglePlayer(true)
        }
    }


    interface ControllerEventAnalytics {
        fun sendFullScreenEvent()
        fun sendDockEvent()
    }

    companion object {
        /**
         * These flags live in the companion object, so every instance of this fragment shares
         * them.
         */
        var isForwardPressed = false
        var isRewindPressed = false
        /**
         * Only source errors can wrap a BehindLiveWindowException, and ExoPlayer's sourceException
         * throws for any other error type, so the type is checked first. The whole cause chain is
         * then searched because the exception may be nested at any depth.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }
    }
}
