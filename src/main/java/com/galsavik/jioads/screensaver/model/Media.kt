/*
 * Describes the playable media file of one ad as Gson reads it from JSON.
 */
package com.galsavik.jioads.screensaver.model

import com.google.gson.annotations.SerializedName

/**
 * Width, height and bitrate stay strings as received. Only duration is parsed as an Int, so a
 * non-numeric duration makes the parse fail.
 */
data class Media(
    @SerializedName("url")
    var url: String,

    @SerializedName("delivery")
    var delivery: String,

    @SerializedName("bitrate")
    var bitrate: String,

    @SerializedName("width")
    var width: String,

    @SerializedName("height")
    var height: String,

    @SerializedName("type")
    var type: String,

    @SerializedName("duration")
    var duration: Int


)
