package com.galsavik.jioads.instreamads

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.common.listeners.JioVastAdListener
import com.galsavik.jioads.controller.ErrorLoggingController
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_ERROR
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_IDLE
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_PAUSED
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_PLAYBACK_COMPLETED
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_PLAYING
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_PREPARED
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_PREPARING
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer.Companion.STATE_SUSPEND
import com.galsavik.jioads.util.JioLog
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView

/**
 * The ad player on ExoPlayer: a view holding a PlayerView without controls. It plays one URL or a
 * list of them in turn, and reports to its VAST view listener as JioInstreamMediaPlayer does:
 * prepared, progress every second, track changes, completion and errors.
 */
class JioTVExoPlayer(context: Context) : FrameLayout(context), JioPlayer {

    private val playerView = PlayerView(context).apply { useController = false }
    private var player: SimpleExoPlayer? = null
    private var listener: JioVastAdListener.JioVastViewListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var state = STATE_IDLE
    private var prepared = false

    private var errorUrl: String? = null
    private var adspotId: String? = null
    private var advertisingId: String? = null
    private var subscriberId: String? = null
    private var metaData: Map<String, String>? = null
    private var usingVolley: Boolean? = false
    private var packageName: String? = null
    private var cid: String? = null

    private var objectNo: Int = 1

    override fun getObjectNo(): Int = objectNo

    override fun setObjectNo(objectNumber: Int) {
        objectNo = objectNumber
    }

    override fun getPlayerState(): Int = state

    override fun getDuration(): Int = player?.duration?.takeIf { it > 0 }?.toInt() ?: 0

    override fun getCurrentPosition(): Int = player?.currentPosition?.toInt() ?: 0

    private val progress = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (p.isPlaying) listener?.onProgress(getDuration().toLong(), getCurrentPosition().toLong())
            if (state != STATE_IDLE && state != STATE_PLAYBACK_COMPLETED) handler.postDelayed(this, 1000)
        }
    }

    private val events = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> if (!prepared) {
                    prepared = true
                    if (state == STATE_PREPARING) state = STATE_PREPARED
                    listener?.onPrepared()
                }
                Player.STATE_ENDED -> {
                    state = STATE_PLAYBACK_COMPLETED
                    handler.removeCallbacks(progress)
                    listener?.onComplete()
                }
                else -> {}
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            listener?.onIsPlayingChanged(player?.currentWindowIndex ?: 0, isPlaying)
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) {
                listener?.onTrackChange(player?.currentWindowIndex ?: 0)
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            JioLog.e("Ad player $objectNo error: ${error.message}")
            state = STATE_ERROR
            handler.removeCallbacks(progress)
            val meta = metaData
            if (!errorUrl.isNullOrEmpty() && meta != null) {
                ErrorLoggingController(context, usingVolley)
                    .mediaUriFileNotFound(errorUrl, adspotId, advertisingId, subscriberId, meta, packageName, cid, null)
            }
            listener?.onError()
        }
    }

    init {
        addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun play(urls: List<String>) {
        val p = player ?: SimpleExoPlayer.Builder(context).build().also {
            it.addListener(events)
            playerView.player = it
            player = it
        }
        state = STATE_PREPARING
        prepared = false
        p.setMediaItems(urls.map { MediaItem.fromUri(Uri.parse(it)) })
        p.prepare()
    }

    override fun setVideoURI(path: String?) {
        if (path.isNullOrEmpty()) return
        play(listOf(path))
    }

    override fun setVideoURIs(path: ArrayList<String>?) {
        if (path.isNullOrEmpty()) return
        play(path)
    }

    /** Replaces the queued media after the current one with this list. */
    override fun updateMedia(videoUrlList: ArrayList<String>?) {
        if (videoUrlList == null) return
        val p = player ?: return play(videoUrlList)
        val next = p.currentWindowIndex + 1
        if (next < p.mediaItemCount) p.removeMediaItems(next, p.mediaItemCount)
        p.addMediaItems(videoUrlList.map { MediaItem.fromUri(Uri.parse(it)) })
    }

    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun start() {
        val p = player ?: return
        // Like JioInstreamMediaPlayer: a start before the media is ready only records the wish,
        // and the listener hears of the start through the progress it reports.
        p.playWhenReady = true
        state = STATE_PLAYING
        handler.removeCallbacks(progress)
        handler.post(progress)
    }

    override fun pause() {
        val p = player ?: return
        p.playWhenReady = false
        if (state == STATE_PLAYING) state = STATE_PAUSED
    }

    override fun seekTo(seekTo: Long) {
        player?.seekTo(seekTo)
    }

    override fun setLooping() {
        player?.repeatMode = Player.REPEAT_MODE_ALL
    }

    override fun setVolume(volume: Float) {
        player?.volume = volume
    }

    /** The volume in percent, or null before a player exists. */
    override fun getVolume(): Int? = player?.let { (it.volume * 100).toInt() }

    /** The PlayerView already fits the video to whatever size the view is given. */
    override fun setFullScreen(fullScreen: Boolean) {}

    override fun setJioVastViewListener(jioVastViewListener: JioVastAdListener.JioVastViewListener?) {
        listener = jioVastViewListener
    }

    override fun setVastErrorParameters(
        vastErrorUrl: String?, adspotId: String?, advertisingId: String?, subscriberId: String?,
        metaData: Map<String, String>?, usingVolley: Boolean?, adIdUrl: String?, errorFlags: ErrorFlags?,
        currentPckgName: String?, cid: String?
    ) {
        errorUrl = vastErrorUrl
        this.adspotId = adspotId
        this.advertisingId = advertisingId
        this.subscriberId = subscriberId
        this.metaData = metaData
        this.usingVolley = usingVolley
        packageName = currentPckgName
        this.cid = cid
    }

    override fun suspend() {
        player?.playWhenReady = false
        handler.removeCallbacks(progress)
        state = STATE_SUSPEND
    }

    override fun stopPlayback() {
        handler.removeCallbacks(progress)
        player?.stop()
        state = STATE_IDLE
    }

    override fun stopAd() {
        stopPlayback()
        listener = null
    }

    override fun cleanup() {
        handler.removeCallbacks(progress)
        player?.removeListener(events)
        playerView.player = null
        player?.release()
        player = null
        listener = null
        state = STATE_IDLE
    }
}
