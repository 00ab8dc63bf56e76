/*
 * Carries an ad's identifying and descriptive fields as raw strings. skipOffset is also kept as
 * text rather than converted to a number.
 */
package com.galsavik.jioads.screensaver.model

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("id")
    var id: String,

    @SerializedName("system")
    var system: String,

    @SerializedName("title")
    var title: String,

    @SerializedName("description")
    var description: String,

    @SerializedName("skipOffset")
    var skipOffset: String

)
