/*
 * Holds the media URL, the vastURL and the client-side tracking flag.
 */
package com.galsavik.jioads.jioreel.vast.model

data class MediaObject(
    val mediaURL: String?,
    val vastURL: String?,
    val clientSideTracking: Boolean?
)
