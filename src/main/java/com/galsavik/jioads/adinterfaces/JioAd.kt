package com.galsavik.jioads.adinterfaces

import org.json.JSONObject

/**
 * One ad handed to the app before it is shown: its id, its metadata and, for a video ad, its media.
 */
class JioAd(private val adId: String?, private val metadata: JSONObject?, val videoAd: VideoAd?) {

    fun getAdId(): String? = adId

    fun getMetadata(): JSONObject? = metadata

    class VideoAd(
        val media: Media?, val brandUrl: String? = null, val clickThroughUrl: String? = null,
        val ctaUrl: String? = null, val ctaText: String? = null
    )

    class Media(val mediaUrl: String?)
}
