package com.galsavik.jioads.nativeads.parser

import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.JioLog
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads one native ad's JSON (the response's "result" node) and answers its fields by the keys in
 * JioAdJsonKey. It also holds the downloaded asset bytes, keyed as the downloads were queued
 * ("iconByteArray", "mainImageByteArray", ...), and the viewable impression trackers.
 */
class JioAdParser {

    private var nativeJsonObject: JSONObject? = null
    private val assets = HashMap<String, ByteArray>()
    private var viewableImpressionTrackerList: MutableList<String>? = null

    /** Keeps the ad's JSON; the viewable impression trackers are read out of it as a list. */
    fun parseJsonResponse(json: JSONObject?) {
        nativeJsonObject = json
        val trackers = getViewableImpressionTrackerJSON()
        viewableImpressionTrackerList = if (trackers == null) null else
            MutableList(trackers.length()) { trackers.optString(it) }
        JioLog.d("Native ad parsed, keys: ${json?.names()}")
    }

    fun getNativeJsonObject(): JSONObject? = nativeJsonObject

    fun getElementValue(key: String): Any? = nativeJsonObject?.opt(key)

    fun removeElement(key: String) {
        nativeJsonObject?.remove(key)
    }

    private fun value(vararg keys: String): String? {
        val json = nativeJsonObject ?: return null
        for (key in keys) {
            val text = json.optString(key)
            if (text.isNotEmpty() && text != "null") return text
        }
        return null
    }

    fun getIconImage(): String? = value(JioAdJsonKey.JioNativeAd_ICON_IMAGE, JioAdJsonKey.NativeAd_IMAGE_ICON)

    fun getMainImage(): String? = value(JioAdJsonKey.JioNativeAd_MAIN__IMAGE)

    fun getMediumImage(): String? = value(JioAdJsonKey.JioNativeAd_MEDIUM_IMAGE)

    /** Custom images by size, e.g. {"300x250": url}; the value may also come as a JSON string. */
    fun getCustomImages(): JSONObject? {
        val json = nativeJsonObject ?: return null
        json.optJSONObject(JioAdJsonKey.NativeAd_CUSTOM_IMAGE_MERCURY)?.let { return it }
        val text = value(JioAdJsonKey.NativeAd_CUSTOM_IMAGE_MERCURY) ?: return null
        return try {
            JSONObject(text)
        } catch (e: Exception) {
            null
        }
    }

    /** The native video: a VAST document carried in the ad's JSON. */
    fun getVideo(): String? = value(JioAdJsonKey.NativeAd_VIDEO)

    /** A native ad is a video ad when it carries a video and its type can show a native response. */
    fun isNativeVideoAd(adType: JioAdView.AD_TYPE?): Boolean =
        !getVideo().isNullOrEmpty() && adType in NATIVE_TYPES

    fun getTitle(): String? = value(JioAdJsonKey.JioNativeAd_TITLE)

    fun getDesc(): String? = value(JioAdJsonKey.JioNativeAd_DESC)

    fun getDesc2(): String? = value(JioAdJsonKey.JioNativeAd_DESC2, JioAdJsonKey.NativeAd_DESC2)

    fun getCtaText(): String? = value(JioAdJsonKey.JioNativeAd_CTA_TEXT, JioAdJsonKey.NativeAd_CTA_TEXT)

    fun getCtaUrl(): String? = value(JioAdJsonKey.JioNativeAd_CTA_URL, JioAdJsonKey.NativeAd_LINK_URL)

    fun getCtaFallback(): String? = value(JioAdJsonKey.JioNativeAd_CTA_FALLBACKURL, JioAdJsonKey.NativeAd_LINK_FALLBACKURL)

    fun getCtaTextColor(): String? = value(JioAdJsonKey.JioNativeAd_Button_Text_Color)

    fun getCtaBackColor(): String? = value(JioAdJsonKey.JioNativeAd_Button_Back_Color)

    fun getBrandUrl(): String? = value(JioAdJsonKey.JioNativeAd_BRAND_URL)

    fun getSponsored(): String? = value(JioAdJsonKey.JioNativeAd_SPONSORED)

    fun getDownloads(): String? = value(JioAdJsonKey.JioNativeAd_DOWNLOADS)

    fun getRating(): String? = value(JioAdJsonKey.JioNativeAd_RATING)

    fun getLikes(): String? = value(JioAdJsonKey.NativeAd_LIKES)

    fun getPhone(): String? = value(JioAdJsonKey.NativeAd_PHONE)

    fun getAddress(): String? = value(JioAdJsonKey.NativeAd_ADDRESS)

    fun getDisplayUrl(): String? = value(JioAdJsonKey.NativeAd_DISPLAY_URL)

    fun getPrice(): String? = value(JioAdJsonKey.NativeAd_PRICE)

    fun getSalePrice(): String? = value(JioAdJsonKey.NativeAd_SALE_PRICE)

    fun getObjective(): String? = value(JioAdJsonKey.JioNativeAd_OBJECTIVE)

    fun getCampaignid(): String? = value(JioAdJsonKey.JioNativeAd_CAMPAIGNID, JioAdJsonKey.NativeAd_CAMPAIGNID)

    fun getNativeAdType(): String? = value(JioAdJsonKey.Jio_NativeAd_TYPE)

    fun getClickHandlerAppPkgName(): String? = value(JioAdJsonKey.JIO_NATIVEAD_CLICK_HANDLER_PACKAGE_NAME)

    fun getImpressionTrackersArray(): JSONArray? =
        nativeJsonObject?.optJSONArray(JioAdJsonKey.JioNativeAd_IMPRESSION_TRACKERS)
            ?: nativeJsonObject?.optJSONArray(JioAdJsonKey.NativeAd_IMPRESSION_TRACKERS)

    fun getClickTrackersArray(): JSONArray? = nativeJsonObject?.optJSONArray(JioAdJsonKey.JioNativeAd_CLICK_TRACKERS)

    fun getViewableImpressionTrackerJSON(): JSONArray? =
        nativeJsonObject?.optJSONArray(JioAdJsonKey.JioNativeAd_VIEWABLE_IMPRESSION_TRACKERS)

    fun getViewableImpressionTrackerList(): MutableList<String>? = viewableImpressionTrackerList

    fun setViewableImpressionTrackerList(list: MutableList<String>?) {
        viewableImpressionTrackerList = list
    }

    fun setAssetByteArray(key: String?, data: ByteArray) {
        if (key != null) assets[key] = data
    }

    fun getAssetByteArray(key: String?): ByteArray? = assets[key]

    private companion object {
        val NATIVE_TYPES = setOf(
            JioAdView.AD_TYPE.INFEED, JioAdView.AD_TYPE.CONTENT_STREAM, JioAdView.AD_TYPE.CUSTOM_NATIVE,
            JioAdView.AD_TYPE.INTERSTITIAL, JioAdView.AD_TYPE.DYNAMIC_DISPLAY
        )
    }
}
