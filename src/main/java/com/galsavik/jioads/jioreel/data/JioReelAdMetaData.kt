package com.galsavik.jioads.jioreel.data

import com.galsavik.jioads.adinterfaces.AdMetaData

/**
 * What the app learns of a stitched ad as it starts: adDuration is in seconds, adParams carries
 * the CTA when the ad has a click-through.
 */
data class JioReelAdMetaData(
    val adId: String,
    val adTitle: String,
    val adDuration: Long,
    val adIndex: Int,
    val isCtaEnabled: Boolean,
    val adParams: AdMetaData.AdParams?
)
