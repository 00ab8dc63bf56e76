/*
 * Maps each named playback or user event to the list of URLs given for it in JSON, with one list
 * per event and the same shape as the impression list.
 */
package com.galsavik.jioads.screensaver.model

import com.google.gson.annotations.SerializedName

/**
 * Each list keeps the JSON order of its URLs. A null element in a JSON array stays as a null
 * entry, which the String? element type permits.
 */
data class TrackingEvents(
    @SerializedName("start")
    var start: List<String?>,

    @SerializedName("firstQuartile")
    var firstQuartile: List<String?>,

    @SerializedName("midpoint")
    var midpoint: List<String?>,

    @SerializedName("thirdQuartile")
    var thirdQuartile: List<String?>,

    @SerializedName("complete")
    var complete: List<String?>,

    @SerializedName("mute")
    var mute: List<String?>,

    @SerializedName("unmute")
    var unmute: List<String?>,

    @SerializedName("pause")
    var pause: List<String?>,

    @SerializedName("resume")
    var resume: List<String?>,

    @SerializedName("skip")
    var skip: List<String?>
)
