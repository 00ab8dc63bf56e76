/*
 * Polls the player's position and matches it against a list of clips to report where ad breaks
 * start, change and end. init takes the ad controller's clip list and posts a task on the main
 * handler, and the task runs detectAd every POLL_INTERVAL until removeTask or release stops it. On
 * each tick the first clip covering the position decides the outcome. Entering an unserved ad
 * fires a start or change callback with impressions and progress tracking, while entering a
 * content clip marks the previous clip served and reports media end. lastAdClip and isFirstAd
 * carry state between ticks so that each transition is reported once.
 */
package com.galsavik.jioads.jioreel.adDetection

import android.content.Context
import com.google.android.exoplayer2.SimpleExoPlayer
import com.galsavik.jioads.adinterfaces.AdMetaData
import com.galsavik.jioads.instreamads.vastparser.model.CtaUrl
import com.galsavik.jioads.jioreel.data.ClipType
import com.galsavik.jioads.jioreel.data.JioReelAdMetaData
import com.galsavik.jioads.jioreel.data.VodClips
import com.galsavik.jioads.jioreel.listeners.JioReelListener
import com.galsavik.jioads.jioreel.ssai.BaseParser
import com.galsavik.jioads.jioreel.ssai.SSAIController
import com.galsavik.jioads.util.JioLog

class VodAdDetector(
    private var exoPlayer: SimpleExoPlayer?,
    jioReelListener: JioReelListener,
    context: Context
) : BaseParser(context, jioReelListener) {

    /**
     * Set true by the task's first run and false by removeTask or release; it stops updateHandler
     * from posting the task twice.
     */
    private var taskRunning = false
    private var vodClips = ArrayList<VodClips>()
    /**
     * Last clip, ad or content, whose transition was reported; compared by clipId so a clip fires
     * only once while the position stays inside it.
     */
    private var lastAdClip: VodClips? = null
    /**
     * True at start and after each content clip; it selects onAdMediaStart for the first ad of a
     * break and onAdChange for later ads.
     */
    private var isFirstAd = true
    private var jioReelAdMetaData: JioReelAdMetaData? = null

    private val task = object : Runnable {
        override fun run() {
            taskRunning = true
            detectAd()
            // Reposts itself after each detection, so polling continues until its callbacks are
            // removed.
            mainHandler?.postDelayed(this, POLL_INTERVAL)
        }
    }

    override fun init() {
        // The !! throws if the controller, its adController or the clip list is null.
        vodClips = SSAIController.ssaiController?.adController?.vodClipList!!
        startAdDetection()
    }

    override fun startAdDetection() {
        updateHandler()
    }

    override fun release() {
        jioReelAdMetaData = null
        removeTask()
        taskRunning = false
        vodClips.clear()
    }

    override fun detectAd() {
        if (exoPlayer != null && exoPlayer!!.isPlaying) {
            val time = exoPlayer!!.currentPosition
            // Both ends are inclusive, so with an ad at 0–30000 and content at 30000–60000, a
            // position of 30000 matches both and the earlier-listed clip wins as adClips[0].
            val adClips = vodClips.filter {
                it.startTime <= time && it.endTime >= time
            }
            if (adClips.isNotEmpty()) {
                if (adClips[0].type == ClipType.AD) {
                    if (!adClips[0].isServed) {
                        if (isFirstAd) {
                            // Start a new ad only while no previous ad clip has ended before the current position
                            if (lastAdClip == null || lastAdClip!!.type != ClipType.AD || lastAdClip!!.endTime > time) {
                                if (lastAdClip?.clipId != adClips[0].clipId) {
                                    JioLog.d("VodAdDetector detectAd : OnMediaStart................. ${adClips[0].title}")
                                    exposeAndFire(adClips[0], true)
                                    lastAdClip = adClips[0]
                                }
                            } else if (time >= lastAdClip!!.endTime) {
                                isFirstAd = false
                            }
                        } else {
                            if (lastAdClip?.clipId != adClips[0].clipId) {   // its a new clip
                                // The ad being left is flagged served before lastAdClip moves on.
                                markServed()
                                lastAdClip = adClips[0]
                                JioLog.d("VodAdDetector detectAd : OnMediaChange................ ${adClips[0].title}")
                                exposeAndFire(adClips[0], false)
                            }
                        }
                        // Progress is sent on every tick while inside an unserved ad, using the
                        // player position and the clip's end and duration.
                        val progress = time.toLong()
                        percentageWatched(
                            progress, adClips[0].endTime.toLong(),
                            adClips[0].duration.toLong(),
                            adClips[0].clipId,
                            adClips[0].index
                        )
                    } else {
                        JioLog.d("VodAdDetector detectAd : This ad is already served ${adClips[0].title}")
                    }
                } else {
                    if (lastAdClip?.clipId != adClips[0].clipId) {    //its a content clip
                        markServed()
                        lastAdClip = adClips[0]
                        // Resets so the next ad break starts again with onAdMediaStart.
                        isFirstAd = true
                        jioReelListener.onAdMediaEnd()
                    }
                }
            }
        }
    }

    /**
     * With an empty clip list the task is never posted, so no detection happens.
     */
    private fun updateHandler() {
        if (!taskRunning) {
            if (vodClips.isNotEmpty()) {
                initHandler()
                mainHandler?.post(task)
            }
        }
    }

    /**
     * Flags the first clip with lastAdClip's id as served, so a later pass over it, such as after
     * a seek back, only logs "already served".
     */
    private fun markServed() {
        val prevClip = vodClips.filter {
            it.clipId == lastAdClip?.clipId
        }
        if (prevClip.isNotEmpty()) {
            prevClip[0].isServed = true
        }
    }

    /**
     * Returns null when there is no click-through URL; otherwise it wraps the title and the URL as
     * the CTA fallback.
     */
    private fun getAdParams(clip: VodClips): AdMetaData.AdParams? {
        if (clip.clickThroughUrl != null && clip.clickThroughUrl!!.isNotEmpty()) {
            val params = AdMetaData.AdParams()
            params.adTitle = clip.title
            val url = CtaUrl()
            url.fallback = clip.clickThroughUrl!!
            params.ctaUrl = url
            return params
        }
        return null
    }

    private fun exposeAndFire(clip: VodClips, isMediaStart: Boolean) {
        // The duration is divided by 1000, so 15000 becomes 15.
        jioReelAdMetaData = JioReelAdMetaData(
            adId = clip.clipId,
            adTitle = clip.title,
            adDuration = (clip.duration / 1000).toLong(),
            adIndex = clip.index,
            isCtaEnabled = !clip.clickThroughUrl.isNullOrEmpty(),
            adParams = getAdParams(clip)
        )

        if (isMediaStart) {
            JioLog.d("SDK onAdMediaStart $jioReelAdMetaData")
            jioReelListener.onAdMediaStart(jioReelAdMetaData!!)
        } else {
            JioLog.d("SDK onAdMediaStart $jioReelAdMetaData")
            jioReelListener.onAdChange(jioReelAdMetaData!!)
        }
        // Impressions fire for both the start and the change paths.
        fireImpression(clip.impressionUrls?.toMutableList(), clip.clipId, clip.index)

    }

    /**
     * Acts only while running; it also drops the handler, so a later updateHandler relies on
     * initHandler to make a new one.
     */
    fun removeTask() {
        if (taskRunning) {
            taskRunning = false
            mainHandler?.removeCallbacks(task)
            mainHandler?.removeCallbacksAndMessages(null)
            mainHandler = null
        }
    }
}
