package com.galsavik.jioads.jioreel.data.server

/**
 * A stitched ad's click-through URL as the server sent it.
 */
data class ServerVodClickThrough(
    val url: String?
)
