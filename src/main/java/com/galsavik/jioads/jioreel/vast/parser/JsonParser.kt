/*
 * Turns JSON strings into model objects using org.json. parseMedia and parseVast read flat
 * objects, while parseVod walks a nested response. parseVod reads mediaUrl and the clips array,
 * and parseClips builds one ServerVodClips per element. The optional trackingEvents and
 * videoClicks objects are passed to parseTrackingEvents and parseVideoClicks, and parseVideoClicks
 * in turn calls parseVodClickTracking. Optional keys that are missing or JSON null become Kotlin
 * null, while required keys throw JSONException when absent. The object keeps no state, so calls
 * can be made in any order.
 */
package com.galsavik.jioads.jioreel.vast.parser

import com.galsavik.jioads.jioreel.data.server.ServerVodClickThrough
import com.galsavik.jioads.jioreel.data.server.ServerVodClickTracking
import com.galsavik.jioads.jioreel.data.server.ServerVodClips
import com.galsavik.jioads.jioreel.data.server.ServerVodResponse
import com.galsavik.jioads.jioreel.data.server.ServerVodTrackingEvents
import com.galsavik.jioads.jioreel.data.server.ServerVodVideoClicks
import com.galsavik.jioads.jioreel.vast.model.MediaObject
import com.galsavik.jioads.jioreel.vast.model.VastObject
import org.json.JSONArray
import org.json.JSONObject

object JsonParser {

    /**
     * Reads mediaURL and vastURL as required keys, so a payload missing either throws
     * JSONException; values are stringified, so a number 5 becomes "5".
     */
    fun parseMedia(media: String) : MediaObject{
        val mediaobject = JSONObject(media)
        val mediaUrl = mediaobject.get("mediaURL").toString()
        val vastURL = mediaobject.get("vastURL").toString()
        // Client side tracking defaults to enabled when the key is absent
        val clientSideTracking = if (mediaobject.has("clientSideTracking")) {
            // A present value must already be a JSON boolean; a string such as "false" makes this
            // cast throw ClassCastException instead of being interpreted.
            mediaobject.get("clientSideTracking") as Boolean
        } else {
            true
        }
        return MediaObject(mediaUrl, vastURL, clientSideTracking)
    }

    /**
     * All five keys are required. Only time keeps the raw object org.json produced, so {"time":
     * 30} gives a number, while ts, playTime, pts and vast become strings.
     */
    fun parseVast(vast: String): VastObject {
        val vastobject = JSONObject(vast)
        val timeToRemove = vastobject.get("time")
        val triggersource = vastobject.get("ts").toString()
        val playTime = vastobject.get("playTime").toString()
        val pts = vastobject.get("pts").toString()
        val vastXml = vastobject.get("vast").toString()
        return VastObject(timeToRemove, triggersource, playTime, pts, vastXml)
    }

    /**
     * Requires mediaUrl and a clips array; a missing key or a clips value that is not an array
     * throws JSONException.
     */
    internal fun parseVod(response: String): ServerVodResponse {
        val responseObject = JSONObject(response)
        val mediaUrl = responseObject.getString(
            "mediaUrl"
        )
        val clips = responseObject.getJSONArray("clips")
        val serverVodData = parseClips(clips)
        return ServerVodResponse(mediaUrl, serverVodData)
    }

    private fun parseClips(clips: JSONArray): List<ServerVodClips> {
        val serverVodData: ArrayList<ServerVodClips> = ArrayList()
        // Each element must be an object with category, title and duration; one bad clip aborts
        // the whole parse, and no partial list is returned.
        for (i in 0 until clips.length()) {
            val clipObject = clips.getJSONObject(i)
            val category = clipObject.getString("category")
            val title = clipObject.getString("title")
            // Going through toString accepts both numeric and text durations: 15 becomes 15.0f and
            // "12.5" becomes 12.5f, but non-numeric text throws NumberFormatException.
            val duration = clipObject.get("duration").toString().toFloat()
            var impressionURL: ArrayList<String>? = null
            // A missing key and an explicit JSON null both leave the list null, whereas an empty
            // array yields an empty list, so absent and empty stay distinguishable.
            if (clipObject.has("impressionUrlTemplates") && !clipObject.isNull(
                    "impressionUrlTemplates")
            ) {
                impressionURL = ArrayList()
                val impressionUrlTemplate =
                    clipObject.getJSONArray("impressionUrlTemplates")
                for (j in 0 until impressionUrlTemplate.length()) {
                    val url = impressionUrlTemplate.getString(j)
                    impressionURL.add(url)
                }
            }
            var vodTrackingEvents: ServerVodTrackingEvents? = null
            if (clipObject.has("trackingEvents") &&
                !clipObject.isNull("trackingEvents")
            ) {
                val trackingEvents =
                    clipObject.getJSONObject("trackingEvents")
                vodTrackingEvents = parseTrackingEvents(trackingEvents)
            }

            var vodVideoClicks: ServerVodVideoClicks? = null
            if (clipObject.has("videoClicks") &&
                !clipObject.isNull("videoClicks")
            ) {
                val videoClicks = clipObject.getJSONObject("videoClicks")
                vodVideoClicks = parseVideoClicks(videoClicks)
            }

            // The mutable lists are copied with toList, so each stored clip holds its own List
            // instance.
            serverVodData.add(
                ServerVodClips(
                    category, title, duration, impressionURL?.toList(),
                    vodTrackingEvents, vodVideoClicks
                )
            )
        }
        return serverVodData.toList()
    }

    /**
     * Each of the four keys is handled on its own, so {"midpoint": ["u"]} gives null, ["u"], null,
     * null for firstQuartile, midpoint, thirdQuartile and complete.
     */
    private fun parseTrackingEvents(trackingEvents: JSONObject): ServerVodTrackingEvents {
        var firstQuartileURL: ArrayList<String>? = null
        if (trackingEvents.has("firstQuartile") &&
            !trackingEvents.isNull("firstQuartile")
        ) {
            firstQuartileURL = ArrayList()
            val firstQuartile = trackingEvents.getJSONArray("firstQuartile")
            for (j in 0 until firstQuartile.length()) {
                val url = firstQuartile.getString(j)
                firstQuartileURL.add(url)
            }
        }

        var midPointURL: ArrayList<String>? = null
        if (trackingEvents.has("midpoint") &&
            !trackingEvents.isNull("midpoint")
        ) {
            midPointURL = ArrayList()
            val midPoint = trackingEvents.getJSONArray("midpoint")
            for (j in 0 until midPoint.length()) {
                val url = midPoint.getString(j)
                midPointURL.add(url)
            }
        }

        var thirdQuartileURL: ArrayList<String>? = null
        if (trackingEvents.has("thirdQuartile") &&
            !trackingEvents.isNull("thirdQuartile")
        ) {
            thirdQuartileURL = ArrayList()
            val thirdQuartile = trackingEvents.getJSONArray("thirdQuartile")
            for (j in 0 until thirdQuartile.length()) {
                val url = thirdQuartile.getString(j)
                thirdQuartileURL.add(url)
            }
        }

        var completeURL: ArrayList<String>? = null
        if (trackingEvents.has("complete") &&
            !trackingEvents.isNull("complete")
        ) {
            completeURL = ArrayList()
            val complete = trackingEvents.getJSONArray("complete")
            for (j in 0 until complete.length()) {
                val url = complete.getString(j)
                completeURL.add(url)
            }
        }
        return ServerVodTrackingEvents(
            firstQuartileURL?.toList(), midPointURL?.toList(),
            thirdQuartileURL?.toList(), completeURL?.toList()
        )
    }

    /**
     * These keys are capitalised as ClickTracking and ClickThrough and are matched
     * case-sensitively, unlike the lowercase clip keys.
     */
    private fun parseVideoClicks(videoClickObject: JSONObject): ServerVodVideoClicks {
        var serverVodClickTracking: ServerVodClickTracking? = null
        if (videoClickObject.has("ClickTracking") &&
            !videoClickObject.isNull("ClickTracking")
        ) {
            val clickTrackingObject =
                videoClickObject.getJSONObject("ClickTracking")
            val clickTrackingUrls = parseVodClickTracking(
                clickTrackingObject
            )
            // A ClickTracking object without urls still yields a non-null ServerVodClickTracking
            // that wraps a null list.
            serverVodClickTracking = ServerVodClickTracking(clickTrackingUrls)
        }

        var serverVodClickThrough: ServerVodClickThrough? = null
        if (videoClickObject.has("ClickThrough") &&
            !videoClickObject.isNull("ClickThrough")
        ) {
            val clickThroughObject = videoClickObject.getJSONObject(
                "ClickThrough"
            )
            // By contrast, a ClickThrough without a usable url leaves serverVodClickThrough null,
            // so the wrapper itself is absent.
            if (clickThroughObject.has("url") &&
                !clickThroughObject.isNull("url")
            ) {
                val clickThroughUrl = clickThroughObject.getString(
                    "url"
                )
                serverVodClickThrough = ServerVodClickThrough(clickThroughUrl)
            }
        }
        return ServerVodVideoClicks(serverVodClickTracking, serverVodClickThrough)
    }

    /**
     * Returns null when urls is missing or JSON null, and an empty list for an empty array; array
     * order is kept.
     */
    private fun parseVodClickTracking(clickTracking: JSONObject): List<String>? {
        var urls: ArrayList<String>? = null
        if (clickTracking.has("urls") &&
            !clickTracking.isNull("urls")
        ) {
            urls = ArrayList()
            val clickTrackingUrls = clickTracking.getJSONArray(
                "urls"
            )
            for (j in 0 until clickTrackingUrls.length()) {
                val url = clickTrackingUrls.getString(j)
                urls.add(url)
            }
        }
        return urls?.toList()
    }
}
