/*
 * Holds a server clip's click-tracking URLs; the list may be null.
 */
package com.galsavik.jioads.jioreel.data.server

data class ServerVodClickTracking(
    val urls: List<String>?
)
