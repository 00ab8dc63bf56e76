/*
 * Holds one ad entry. It groups its metadata, media file, impression URLs, click data and tracking
 * URLs as Gson parses them.
 */
package com.galsavik.jioads.screensaver.model

import com.google.gson.annotations.SerializedName

/**
 * A JSON null inside the impression array becomes a null element, which the String? type allows.
 */
data class Ads(

    @SerializedName("meta")
    var meta: Meta,

    @SerializedName("media")
    var media: Media,

    @SerializedName("impression")
    var impression: List<String?>,

    @SerializedName("videoClicks")
    var videoClicks: VideoClicks,

    @SerializedName("trackingEvents")
    var trackingEvents: TrackingEvents


)
