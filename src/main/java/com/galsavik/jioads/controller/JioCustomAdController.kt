package com.galsavik.jioads.controller

import android.content.Context
import com.galsavik.jioads.adinterfaces.JioAd
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hands the ads of a response to an app that shows them itself ("custom ad"): each becomes a JioAd
 * (id, metadata and, for a video, its media URL) and is delivered one at a time through the
 * listener's onAdDataPrepared, the last one marked so; when none is left the listener hears that
 * all ads are exhausted. adcount and screenSaverlimit, when positive, cap how many are delivered.
 */
internal class JioCustomAdController(
    private val context: Context,
    private val jioAdView: JioAdView,
    private val jioAdViewController: JioAdViewController,
    private val listener: JioAdViewListener,
    private val provider: String?,
    private val adcount: Int = -1,
    private val screenSaverlimit: Int = -1
) {

    private val ads = ArrayList<JioAd>()
    private var next = 0
    private var lastAdDelivered = false

    /** The response's ads: a parsed VAST model, or a native ad's JSON read by the parser. */
    fun setData(adObject: Any?, vastController: JioVastAdController?, parser: JioAdParser?) {
        ads.clear()
        next = 0
        lastAdDelivered = false
        if (adObject is VastModel) {
            adObject.getAdUrls(context, jioAdView)?.forEach { row ->
                val adId = row.getOrNull(2)?.toString()
                val entry = JSONObject().put("id", adId).put("meta", JSONObject().put("id", adId))
                    .put("title", adId?.let { vastController?.getMetadata(it)?.getAdTitle() })
                    .put("duration", Utility.convertTimeToSec(vastController?.getDuration(adId)))
                ads.add(JioAd(adId, JSONObject().put("ads", JSONArray().put(entry)),
                    JioAd.VideoAd(JioAd.Media(row.getOrNull(0)?.toString()))))
            }
        } else {
            val json = parser?.getNativeJsonObject() ?: (adObject as? JSONObject)
            if (json != null) {
                ads.add(JioAd(parser?.getCampaignid() ?: jioAdViewController.getAdId(), json, null))
            }
        }
        val limits = listOf(adcount, screenSaverlimit).filter { it > 0 }
        limits.minOrNull()?.let { while (ads.size > it) ads.removeAt(ads.size - 1) }
        JioLog.d("${jioAdView.adSpotId}: ${ads.size} custom ads ready ($provider)")
    }

    /** Delivers the first ad of fresh data; later data waits for the app to ask for the next. */
    fun prepareAd(isFirstData: Boolean) {
        if (isFirstData) deliverAd()
    }

    /** Delivers the next ad, or reports that all were delivered. */
    fun deliverAd() {
        if (listener.isDestroyed()) return
        if (lastAdDelivered || next >= ads.size) {
            lastAdDelivered = true
            listener.onAllAdExhausted()
            return
        }
        val ad = ads[next++]
        val isLast = next >= ads.size
        if (isLast) lastAdDelivered = true
        listener.onAdDataPrepared(ad, isLast)
    }

    fun setLastAdDelivered(value: Boolean) {
        lastAdDelivered = value
    }
}
