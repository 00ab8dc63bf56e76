/*
 * Tracking URL lists for each quartile of a clip; any may be null.
 */
package com.galsavik.jioads.jioreel.data.server

data class ServerVodTrackingEvents(
    val firstQuartile: List<String>?,
    val midpoint: List<String>?,
    val thirdQuartile: List<String>?,
    val complete: List<String>?
)
