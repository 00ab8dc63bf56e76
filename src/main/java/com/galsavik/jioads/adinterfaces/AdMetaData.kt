package com.galsavik.jioads.adinterfaces

import com.galsavik.jioads.instreamads.vastparser.model.CtaUrl

/**
 * What the app may show about an ad beside the ad itself.
 */
class AdMetaData(private val adId: String?, private val adTitle: String?) {

    fun getAdId(): String? = adId

    fun getAdTitle(): String? = adTitle

    /** The texts, colours and links a video ad's <AdParameters> give its overlay. */
    class AdParams {
        var adTitle: String? = null
        var titleTextColor: String? = null
        var adDescription: String? = null
        var descriptionTextColor: String? = null
        var iconUrl: String? = null
        var videoCtaText: String? = null
        var videoCtaColor: String? = null
        var videoButtonColor: String? = null
        var secondaryCtaText: String? = null
        var secondaryCtaTextColor: String? = null
        var secondaryCtaButtonColor: String? = null
        var secondaryCtaUrl: String? = null
        var ctaUrl: CtaUrl? = null
    }
}
