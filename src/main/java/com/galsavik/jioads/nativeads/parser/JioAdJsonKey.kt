/*
 * Defines the string keys used to read fields from a native ad's JSON. Every key is a compile-time
 * constant in the interface's companion object, so it is referenced as JioAdJsonKey.NAME. The
 * constants fall into two groups: JioNativeAd_ and NATIVE_AD_ names with mostly lowercase or short
 * keys, and NativeAd_ names with camelCase keys.
 */
package com.galsavik.jioads.nativeads.parser

interface JioAdJsonKey {
    companion object {
        /**
         * Several keys share a value across the two groups: "type", "sponsored", "downloads" and
         * "desc2" each appear twice, so both constants find the same field.
         */
        const val Jio_NativeAd_TYPE: String = "type"
        const val JioNativeAd_UNIFIED_AD: String = "unifiedNativeAd"
        const val NATIVE_AD_SLOTID: String = "sltId"
        const val NATIVE_AD_CURRENCY: String = "cur"
        const val JioNativeAd_CAMPAIGNID: String = "cmpid"
        const val NATIVE_AD_BRAND: String = "brand"
        const val NATIVE_AD_CATEGORY: String = "cat"
        const val NATIVE_AD_SEGMENT: String = "seg"
        const val NATIVE_AD_EXPIRY: String = "exp"
        const val NATIVE_AD_ECOMSRC: String = "ecomSrc"
        const val NATIVE_AD_CONTENTID: String = "contId"
        const val NATIVE_AD_DIS_PRICE: String = "disPrc"
        const val NATIVE_AD_DIS_PERCENTAGE: String = "disPer"

        /**
         * These are image, text, link and tracker keys for the first group; the names end in a
         * type or purpose, and the values are the exact JSON field names.
         */
        const val JioNativeAd_MEDIUM_IMAGE: String = "mediumimage"
        const val JioNativeAd_MAIN__IMAGE: String = "mainimage"
        const val JioNativeAd_ICON_IMAGE: String = "iconimage"
        const val JioNativeAd_BRAND_URL: String = "brandUrl"
        const val JioNativeAd_CTA_TEXT: String = "ctatext"
        const val JioNativeAd_CTA_URL: String = "ctaurl"
        const val JioNativeAd_SPONSORED: String = "sponsored"
        const val JioNativeAd_TITLE: String = "title"
        const val JioNativeAd_RATING: String = "rating"
        const val JioNativeAd_DOWNLOADS: String = "downloads"
        const val JioNativeAd_DESC: String = "desc"
        const val JioNativeAd_DESC2: String = "desc2"
        const val JioNativeAd_CTA_FALLBACKURL: String = "ctafb"
        /**
         * This key names a package, unlike the URL and text keys around it.
         */
        const val JIO_NATIVEAD_CLICK_HANDLER_PACKAGE_NAME: String = "prmPkg"
        const val JioNativeAd_CLICK_TRACKERS: String = "clktrackers"
        const val JioNativeAd_IMPRESSION_TRACKERS: String = "imptrackers"
        const val JioNativeAd_VIEWABLE_IMPRESSION_TRACKERS: String = "viewableimptrackers"
        const val JioNativeAd_OBJECTIVE: String = "obj"
        const val JioNativeAd_Button_Back_Color: String = "ctabtncol"

        const val JioNativeAd_Button_Text_Color: String = "ctatxtcol"


        /**
         * The second group starts here and uses camelCase keys such as "impTrackers" and
         * "linkUrl".
         */
        const val NativeAd_TYPE: String = "type"
        const val NativeAd_SPONSORED: String = "sponsored"
        /**
         * This differs from JioNativeAd_IMPRESSION_TRACKERS only by letter case ("impTrackers"
         * against "imptrackers"), and JSON keys are case-sensitive, so the two constants match
         * different fields.
         */
        const val NativeAd_IMPRESSION_TRACKERS: String = "impTrackers"
        const val NativeAd_DISPLAY_URL: String = "displayUrl"
        const val NativeAd_LINK_URL: String = "linkUrl"
        const val NativeAd_LINK_FALLBACKURL: String = "linkFallback"
        const val NativeAd_CTA_TEXT: String = "ctaText"
        const val NativeAd_CAMPAIGNID: String = "campaignid"
        const val NativeAd_IMAGE_ICON: String = "imageIcon"
        const val NativeAd_IMAGE_TILE: String = "imageTile"
        const val NativeAd_CUSTOM_IMAGE_MERCURY: String = "customimage"
        const val NativeAd_AUDIO: String = "audio"
        const val NativeAd_VIDEO: String = "video"
        const val NativeAd_ADDITIONALCREATIVES: String = "additionalCreatives"
        const val NativeAd_MEDIA_VIEW: String = "mediaView"

        /**
         * These are further detail fields for the second group; downloads and desc2 repeat
         * first-group values.
         */
        const val NativeAd_DOWNLOADS: String = "downloads"
        const val NativeAd_PHONE: String = "phone"
        const val NativeAd_ADDRESS: String = "address"
        const val NativeAd_PRICE: String = "price"
        const val NativeAd_SALE_PRICE: String = "salePrice"
        const val NativeAd_DESC2: String = "desc2"
        const val NativeAd_LIKES: String = "likes"
    }
}
