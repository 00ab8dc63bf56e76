/*
 * Describes one server clip: category, title, duration and optional impression, tracking and click
 * data.
 */
package com.galsavik.jioads.jioreel.data.server

data class ServerVodClips(
    val clipCategory: String,
    val title: String,
    val duration: Float,
    val impressionUrls: List<String>?,
    val trackingEvents: ServerVodTrackingEvents?,
    val videoClicks: ServerVodVideoClicks?
)
