/*
 * Top-level server reply: the play URL plus the clips that toVod converts.
 */
package com.galsavik.jioads.jioreel.data.server

data class ServerVodResponse(
    val playUrl: String,
    val clips: List<ServerVodClips>
)
