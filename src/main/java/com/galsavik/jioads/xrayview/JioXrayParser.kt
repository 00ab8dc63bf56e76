package com.galsavik.jioads.xrayview

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads one X-ray product ad's JSON into a PrismAdModel, by the keys in JioXrayJsonKeys.
 */
class JioXrayParser {

    fun parseJsonResponse(json: JSONObject): PrismAdModel {
        fun text(key: String) = json.optString(key).takeIf { it != "null" } ?: ""
        fun list(array: JSONArray?) = List(array?.length() ?: 0) { array!!.optString(it) }
        return PrismAdModel(
            title = text(JioXrayJsonKeys.JioNativeAd_TITLE),
            price = json.optDouble(JioXrayJsonKeys.NativeAd_PRICE, 0.0),
            disPrc = json.optDouble(JioXrayJsonKeys.XRAY_DIS_PRICE, 0.0),
            disPer = json.optInt(JioXrayJsonKeys.XRAY_DIS_PERCENTAGE, 0),
            iconimage = text(JioXrayJsonKeys.JioNativeAd_ICON_IMAGE),
            customimage = text(JioXrayJsonKeys.JioNativeAd_CUSTOM_IMAGE),
            ctatext = text(JioXrayJsonKeys.JioNativeAd_CTA_TEXT),
            ctaurl = text(JioXrayJsonKeys.JioNativeAd_CTA_URL),
            ctafb = text(JioXrayJsonKeys.JioNativeAd_CTA_FALLBACKURL),
            contId = text(JioXrayJsonKeys.XRAY_CONTENTID).ifEmpty { null },
            clktrackers = list(json.optJSONArray(JioXrayJsonKeys.JioNativeAd_CLICK_TRACKERS)),
            imptrackers = list(json.optJSONArray(JioXrayJsonKeys.JioNativeAd_IMPRESSION_TRACKERS))
        )
    }
}
