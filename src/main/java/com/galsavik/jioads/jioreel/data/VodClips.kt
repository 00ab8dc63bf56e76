/*
 * Describes one clip of a stream with its ad tracking data, plus a timeline position and served
 * flag that are set after construction.
 */
package com.galsavik.jioads.jioreel.data

import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent

internal data class VodClips(
    val clipId: String,
    val type: ClipType?,
    val title: String,
    val duration: Float,
    val impressionUrls: List<String>?,
    val trackingEvents: List<TrackingEvent>?,
    val clickTrackerUrls: List<String>?,
    val clickThroughUrl: String?
) {
    /**
     * These body properties are left out of the data-class equals, hashCode and copy.
     */
    var startTime: Float = 0f

    var endTime: Float = 0f

    var index: Int = 0

    var isServed: Boolean = false

    /**
     * Sets endTime to startTime plus duration, so a start of 10 with a duration of 5 gives an end
     * of 15.
     */
    fun setCustomProperties(startTime: Float) {
        this.startTime = startTime
        this.endTime = startTime + this.duration
    }
}
