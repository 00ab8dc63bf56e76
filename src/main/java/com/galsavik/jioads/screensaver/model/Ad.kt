/*
 * Gson-mapped root of an ad response: the "ads" JSON array becomes a list of Ads.
 */
package com.galsavik.jioads.screensaver.model

import com.google.gson.annotations.SerializedName

data class Ad(
    @SerializedName("ads")
    var ads: List<Ads>
)
