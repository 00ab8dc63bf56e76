package com.galsavik.jioads.instreamads.audioad

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.controller.JioVastAdController
import com.galsavik.jioads.controller.JioVastAdRendererUtility
import com.galsavik.jioads.util.JioAdClickHandler
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

/**
 * The in-stream audio ad: plays the pod's audio files one after another on a MediaPlayer, shows the
 * app's companion image (if it gave one) while an ad plays, and reports the VAST events through a
 * renderer, as the video ad does. The view hears when the first ad is prepared and when the last
 * has ended.
 */
class JioInstreamAudio internal constructor(
    val context: Context,
    private val bundle: Bundle,
    internal val jioVastAdController: JioVastAdController?,
    internal val jioAdViewListener: JioAdViewListener?,
    private val isInterstitial: Boolean,
    val ccbString: String?
) {

    private var jioAdView: JioAdView? = null
    private var player: MediaPlayer? = null
    private var renderer: JioVastAdRendererUtility? = null
    private var urls: List<Array<Any?>> = emptyList()
    private var track = 0
    private var completed = false
    private var finished = false
    private val handler = Handler(Looper.getMainLooper())

    private var companionContainer: ViewGroup? = null
    private var companionWidth = 0
    private var companionHeight = 0
    private var portraitImage: Drawable? = null
    private var landscapeImage: Drawable? = null
    private var companionView: ImageView? = null

    val audioCurrentPosition: Int get() = try { player?.currentPosition ?: 0 } catch (e: IllegalStateException) { 0 }
    val audioAdDuration: Int get() = try { player?.duration ?: 0 } catch (e: IllegalStateException) { 0 }

    private val progress = object : Runnable {
        override fun run() {
            val p = player ?: return
            if (p.isPlaying) renderer?.onProgress(audioAdDuration.toLong(), audioCurrentPosition.toLong())
            handler.postDelayed(this, 1000)
        }
    }

    private fun adId(i: Int): String? = urls.getOrNull(i)?.get(2)?.toString()

    fun setJioAdView(view: JioAdView) {
        jioAdView = view
    }

    /** Where (and how big, in dp) the companion image shows, and the images for each orientation. */
    fun setAudioCompanionContainer(container: ViewGroup?, width: Int, height: Int, portrait: Drawable?, landscape: Drawable?) {
        companionContainer = container
        companionWidth = width
        companionHeight = height
        portraitImage = portrait
        landscapeImage = landscape
    }

    /** Reads the pod's media and prepares its first ad. */
    fun preparePlayer() {
        urls = jioVastAdController?.finalVastModel?.getAdUrls(context, jioAdView).orEmpty()
        if (urls.isEmpty()) {
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            error.errorDescription = "No playable audio in the ad"
            jioAdViewListener?.adFailedToLoad(error, false, ErrorRequestModel.Severity.HIGH, null, "preparePlayer", "JioInstreamAudio")
            return
        }
        prepareTrack(0, false)
    }

    private fun prepareTrack(index: Int, playWhenReady: Boolean) {
        track = index
        val rendering = JioVastAdRendererUtility(
            context, bundle.getString("adSpotId"), jioAdViewListener, jioVastAdController, null,
            bundle.getInt("close_delay", 0), ccbString
        )
        rendering.setAd(adId(index), index)
        renderer = rendering
        val media = MediaPlayer()
        player = media
        media.setOnPreparedListener {
            rendering.onPrepared()
            if (playWhenReady) startAudioAd()
        }
        media.setOnCompletionListener { onTrackEnded() }
        media.setOnErrorListener { _, what, extra ->
            JioLog.e("${bundle.getString("adSpotId")}: audio ad error $what/$extra")
            handler.removeCallbacks(progress)
            rendering.onError()
            true
        }
        try {
            media.setDataSource(urls[index][0]?.toString())
            media.prepareAsync()
        } catch (e: Exception) {
            JioLog.e("Audio ad media not playable: ${e.message}")
            rendering.onError()
        }
    }

    /** Plays the prepared ad and shows its companion. */
    fun startAudioAd() {
        val p = player ?: return
        try {
            p.start()
        } catch (e: IllegalStateException) {
            return
        }
        renderer?.onStarted()
        showCompanion()
        handler.removeCallbacks(progress)
        handler.post(progress)
    }

    fun pauseInstreamAudioAd() {
        if (player?.isPlaying != true) return
        player?.pause()
        handler.removeCallbacks(progress)
        renderer?.pauseAd(true)
    }

    fun resumeInstreamAudioAd() {
        val p = player ?: return
        if (renderer?.isResumeValid(true) != true) return
        p.start()
        renderer?.resumeAd(true, true)
        handler.post(progress)
    }

    private fun showCompanion() {
        val container = companionContainer ?: return
        val landscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val image = (if (landscape) landscapeImage else portraitImage) ?: portraitImage ?: landscapeImage ?: return
        val view = companionView ?: ImageView(context).also { companionView = it }
        view.setImageDrawable(image)
        view.setOnClickListener { openCompanionClick() }
        if (view.parent == null) {
            container.removeAllViews()
            container.addView(view, ViewGroup.LayoutParams(
                Utility.convertDpToPixel(companionWidth.toFloat()), Utility.convertDpToPixel(companionHeight.toFloat())))
        }
    }

    private fun openCompanionClick() {
        val view = jioAdView ?: return
        val listener = jioAdViewListener ?: return
        val id = adId(track)
        val url = jioVastAdController?.getCompanionClickThroughUrl(id, null) ?: jioVastAdController?.getClickThroughUrl(id)
        JioAdClickHandler(
            context, view, listener, null, url, null, null, null, 1, isInterstitial,
            JioInstreamAudioCompanionClickListener(this), null
        ).openAdClickUrl()
    }

    private fun onTrackEnded() {
        handler.removeCallbacks(progress)
        renderer?.onComplete()
        releasePlayer()
        if (track + 1 < urls.size) {
            prepareTrack(track + 1, true)
        } else {
            completed = true
            performCompletionTask()
        }
    }

    /** The ad is closed before its end: its skip and close events. */
    fun fireClosingEvents() {
        if (completed) {
            renderer?.fireVastEvents("close")
            renderer?.cleanUp()
            renderer = null
        } else {
            renderer?.fireVastEvents("skip")
            renderer?.fireVastEvents("close")
        }
    }

    /** Stops the ad, removes its companion and tells the view the audio ad is over. */
    fun performCompletionTask() {
        if (finished) return
        finished = true
        handler.removeCallbacks(progress)
        releasePlayer()
        if (!completed) {
            renderer?.cleanUp()
            renderer = null
        }
        companionView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        companionView = null
        jioAdViewListener?.adDismissed(completed, false)
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }
}
