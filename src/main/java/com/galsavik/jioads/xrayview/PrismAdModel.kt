package com.galsavik.jioads.xrayview

/**
 * One product of an X-ray (PRISM) ad, as JioXrayParser reads it. customimage first holds the JSON
 * of the sizes on offer and is then replaced by the URL of the size chosen.
 */
class PrismAdModel(
    val title: String,
    val price: Double,
    val disPrc: Double,
    val disPer: Int,
    val iconimage: String,
    var customimage: String,
    val ctatext: String,
    val ctaurl: String,
    val ctafb: String,
    val contId: String?,
    val clktrackers: List<String>,
    val imptrackers: List<String>
) {
    var productId: String? = null
    /** The cache-buster shared by all of this product's trackers, set when the first one fires. */
    var ccbString: String? = null
}
