/*
 * Gson maps the clickThrough string and the clickTracking string list of a video ad's click data
 * onto this class.
 */
package com.galsavik.jioads.screensaver.model

import com.google.gson.annotations.SerializedName

data class VideoClicks(
    @SerializedName("clickThrough") var clickThrough: String,
    @SerializedName("clickTracking") var clickTracking: List<String>
)
