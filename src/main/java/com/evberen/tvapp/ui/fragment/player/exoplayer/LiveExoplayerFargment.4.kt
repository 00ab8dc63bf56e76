package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.os.CountDownTimer
import android.os.Handler
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.evberen.firetv.R
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.YuppLog

class LiveExoplayerFargment : Fragment(), Player.EventListener,
    PlayerControlView.VisibilityListener,
    PlaybackOverlayFragment.OnPlayPauseClickedListener,
    PlayerInterface,
    JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var lastSeenTrackGroupArray: TrackGroupArray? = null
    private var TAG: String = this.javaClass.simpleName
    private var newMappedTrackInfo: MappedTrackInfo? = null
    private var playBackState = 0
    private var isAudioTrackChanged = false
    private var mPreviewTimer: CountDownTimer? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so the seek
     * runnables run on that thread.
     */
    private val forwardSeekHandler: Handler? = Handler()
    private val backwardSeekHandler: Handler? = Handler()
    private val forwardSeekToHandler = Handler()
    private val backwardSeekToHandler = Handler()
    private val forwardSeekBar: Runnable?
    private val backwardSeekBar: Runnable?
    private val forwardSeekToRunnable: Runnable
    private val rewindSeekToRunnable: Runnable

    override fun onDestroy() {
        YuppLog.e(TAG, "#onDestroy")
        super.onDestroy()
        unRegisterAudioFocus()
        // Stop any pending seek updates before tearing down the player
        forwardSeekHandler!!.removeCallbacks(forwardSeekBar!!)
        backwardSeekHandler!!.removeCallbacks(backwardSeekBar!!)
        forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable)
        backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable)
        showProgress(false)
        sendPremiumPlayerStatus(3.toByte())
        if (player != null) {
            // Failures from stop or release are swallowed so the preview timer below is still
            // cancelled.
            try {
                player!!.stop()
                player!!.release()
            } catch (e: Exception) {
            }
        }
        if (mPreviewTimer != null) {
            mPreviewTimer!!.cancel()
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        updateButtonVisibilities()
        // Compared by reference, so the checks and audio-name refresh run only when ExoPlayer
        // delivers a new TrackGroupArray instance, not on every callback.
        if (trackGroups !== lastSeenTrackGroupArray) {
            val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo
            if (mappedTrackInfo != null) {
                // Matches only when tracks of this type exist but none can be played; a stream
                // with no video tracks at all shows no toast.
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS ) {
                    showToast(R.string.error_unsupported_video)
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_audio)
                }
                newMappedTrackInfo = mappedTrackInfo
                getPlayerAudioTrackName(mappedTrackInfo)
            }
            // Recorded even when no mapped info is available, so that same instance is not checked
            // again.
            lastSeenTrackGroupArray = trackGroups
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean){
        YuppLog.e(TAG, "onIsPlayingChanged isPlaying $isPlaying playbackstate $playBackState")
        if (mYuppExoAnalyticsInterface != null) {
            // Reports the cached playBackState (0 until assigned), not a fresh state read from the
            // player.
            mYuppExoAnalyticsInterface!!.onPlayerStateChanged(isPlaying, playBackState)
        }
        YuppLog.e(TAG, "onIsPlayingChanged isAudioTrackChanged $isAudioTrackChanged")
    }
}
