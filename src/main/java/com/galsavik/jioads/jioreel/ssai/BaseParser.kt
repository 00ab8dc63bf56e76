package com.galsavik.jioads.jioreel.ssai

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galsavik.jioads.jioreel.listeners.JioReelListener
import com.galsavik.jioads.jioreel.network.NetworkResult
import com.galsavik.jioads.jioreel.network.NetworkTask
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

/**
 * Base of the ad detectors, which watch a stitched stream's position: it polls on the main thread
 * and fires each ad's impression and progress trackers once.
 */
abstract class BaseParser(protected val context: Context, protected val jioReelListener: JioReelListener) {

    protected var mainHandler: Handler? = null
    private val fired = HashSet<String>()

    abstract fun init()
    abstract fun startAdDetection()
    abstract fun release()
    abstract fun detectAd()

    protected fun initHandler() {
        if (mainHandler == null) mainHandler = Handler(Looper.getMainLooper())
    }

    /** Fires the ad's start and quartile trackers as the position passes them (times in ms). */
    protected fun percentageWatched(progress: Long, endTime: Long, duration: Long, clipId: String, index: Int) {
        if (duration <= 0) return
        val watched = (duration - (endTime - progress)) * 100 / duration
        for ((event, percent) in QUARTILES) {
            if (watched >= percent) fire(event, trackers(event, clipId), clipId, index)
        }
    }

    protected fun fireImpression(urls: MutableList<String>?, clipId: String, index: Int) {
        fire("impression", urls, clipId, index)
    }

    private fun trackers(event: String, clipId: String): List<String>? =
        SSAIController.ssaiController?.adController?.getTrackingUrl(event, clipId)

    private fun fire(event: String, urls: List<String>?, clipId: String, index: Int) {
        if (!fired.add("$index:$clipId:$event")) return
        urls?.forEach { url ->
            NetworkTask.performNetworkOperation(Utility.serverUrl(context, url), requestType = 0) {
                if (it is NetworkResult.Error) JioLog.e("$event tracker of $clipId failed: ${it.exception}")
            }
        }
    }

    companion object {
        const val POLL_INTERVAL = 500L
        private val QUARTILES = listOf("start" to 0L, "firstQuartile" to 25L, "midpoint" to 50L, "thirdQuartile" to 75L)
    }
}
