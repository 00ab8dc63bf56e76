/*
 * Click data of a clip: optional tracking URLs and an optional click-through.
 */
package com.galsavik.jioads.jioreel.data.server

data class ServerVodVideoClicks(
    val clickTracking: ServerVodClickTracking?,
    val clickThrough: ServerVodClickThrough?
)
