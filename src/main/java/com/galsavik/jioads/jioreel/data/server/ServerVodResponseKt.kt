/*
 * Converts the server models into the app's Vod and VodClips types. toVod maps each clip through
 * toVodClips, which turns tracking events into a flat list and lifts the nested click data out.
 */
@file:JvmName("ServerVodResponseKt")

package com.galsavik.jioads.jioreel.data.server

import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent
import com.galsavik.jioads.jioreel.data.ClipType
import com.galsavik.jioads.jioreel.data.Vod
import com.galsavik.jioads.jioreel.data.VodClips
import java.util.UUID

internal fun ServerVodResponse.toVod(): Vod {
    return Vod(playUrl, clips.map { it.toVodClips() })
}

internal fun ServerVodClips.toVodClips(): VodClips {
    // Each call makes a fresh random UUID as the clip id, so converting the same response twice
    // gives different ids. A null videoClicks or nested part leaves the click fields null.
    return VodClips(
        UUID.randomUUID().toString(),
        ClipType.from(this.clipCategory),
        this.title,
        this.duration,
        this.impressionUrls,
        this.trackingEvents?.toTrackingEvents(),
        this.videoClicks?.clickTracking?.urls,
        this.videoClicks?.clickThrough?.url
    )
}

/**
 * Output is grouped in the order firstQuartile, midpoint, thirdQuartile, complete, each keeping
 * its URL order; null lists add nothing, so all-null input returns an empty list.
 */
fun ServerVodTrackingEvents.toTrackingEvents(): List<TrackingEvent> {
    val trackingList = mutableListOf<TrackingEvent>()
    firstQuartile?.forEach { trackingList.add(TrackingEvent("firstQuartile", it)) }
    midpoint?.forEach { trackingList.add(TrackingEvent("midpoint", it)) }
    thirdQuartile?.forEach { trackingList.add(TrackingEvent("thirdQuartile", it)) }
    complete?.forEach { trackingList.add(TrackingEvent("complete", it)) }
    return trackingList
}
