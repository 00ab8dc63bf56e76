/*
 * Defines string constants in a companion object, grouped by prefix, so callers use them as
 * JioXrayJsonKeys.NAME without an instance. The NativeAd_ group uses camelCase values, the
 * JioNativeAd_ group mostly short lowercase values, and the XRAY_ group its own short keys.
 * Several names in different groups share a value, such as title, desc, desc2, downloads, rating
 * and sponsored. Each is a const val, so its value is inlined into callers at compile time, and
 * changing one requires those callers to be rebuilt.
 */
package com.galsavik.jioads.xrayview

  class JioXrayJsonKeys {

        companion object {
            const val NativeAd_CLICK_TRACKERS = "clickTrackers"
            const val NativeAd_IMPRESSION_TRACKERS = "impTrackers"
            const val NativeAd_LINK_URL = "linkUrl"
            const val NativeAd_DISPLAY_URL = "displayUrl"
            const val NativeAd_LINK_FALLBACKURL = "linkFallback"
            const val NativeAd_CTA_TEXT = "ctaText"
            const val NativeAd_TITLE = "title"
            const val NativeAd_DESC = "desc"
            const val NativeAd_DESC2 = "desc2"
            const val NativeAd_DOWNLOADS = "downloads"
            const val NativeAd_LIKES = "likes"
            const val NativeAd_PHONE = "phone"
            const val NativeAd_ADDRESS = "address"
            const val NativeAd_PRICE = "price"
            const val NativeAd_SALE_PRICE = "salePrice"
            const val NativeAd_RATING = "rating"
            const val NativeAd_SPONSORED = "sponsored"
            const val NativeAd_IMAGE_MAIN = "imageMain"
            /**
             * Each width and height key is the base image key plus a "_width" or "_height" suffix.
             * Keep them in step if imageMain or imageIcon changes.
             */
            const val NativeAd_IMAGE_MAIN_WIDTH = "imageMain_width"
            const val NativeAd_IMAGE_MAIN_HEIGHT = "imageMain_height"
            const val NativeAd_IMAGE_ICON = "imageIcon"
            const val NativeAd_IMAGE_ICON_WIDTH = "imageIcon_width"
            const val NativeAd_IMAGE_ICON_HEIGHT = "imageIcon_height"
            /**
             * These two follow the same pattern, using an "_imageView" suffix on the base image
             * key.
             */
            const val NativeAd_IMAGE_ICON_IMAGEVIEW = "imageIcon_imageView"
            const val NativeAd_IMAGE_MAIN_IMAGEVIEW = "imageMain_imageView"
            const val NativeAd_IMAGE_TILE = "imageTile"
            const val NativeAd_IMAGE_MEDIUM = "imageMedium"
            /**
             * NativeAd_CUSTOM_IMAGE_MERCURY holds the same value as JioNativeAd_CUSTOM_IMAGE.
             * NativeAd_CUSTOM_IMAGE differs from it only in letter case, and JSON member names
             * compare case-sensitively, so these are two distinct keys.
             */
            const val NativeAd_CUSTOM_IMAGE_MERCURY = "customimage"
            const val NativeAd_CUSTOM_IMAGE = "customImage"
            const val NativeAd_MEDIA_VIEW = "mediaView"
            const val NativeAd_TYPE = "type"
            const val NativeAd_VIDEO = "video"
            const val NativeAd_AUDIO = "audio"
            const val NativeAd_OBJECTIVE = "objective"
            const val NativeAd_CAMPAIGNID = "campaignid"
            const val NativeAd_ADDITIONALCREATIVES = "additionalCreatives"

            /**
             * The values in this group do not match their NativeAd_ counterparts, e.g. "ctatext"
             * here against "ctaText" and "imptrackers" against "impTrackers". The two sets are
             * therefore not interchangeable.
             */
            const val JioNativeAd_MEDIUM_IMAGE = "mediumimage"
            const val JioNativeAd_MAIN__IMAGE = "mainimage"
            const val JioNativeAd_ICON_IMAGE = "iconimage"
            const val JioNativeAd_CUSTOM_IMAGE = "customimage"
            const val JioNativeAd_CTA_TEXT = "ctatext"
            const val JioNativeAd_TITLE = "title"
            const val JioNativeAd_DESC = "desc"
            const val JioNativeAd_DESC2 = "desc2"
            const val JioNativeAd_DOWNLOADS = "downloads"
            const val JioNativeAd_RATING = "rating"
            const val JioNativeAd_SPONSORED = "sponsored"
            const val JioNativeAd_CTA_URL = "ctaurl"
            const val JioNativeAd_OBJECTIVE = "obj"
            const val JioNativeAd_Button_Text_Color = "ctatxtcol"
            const val JioNativeAd_Button_Back_Color = "ctabtncol"
            const val JioNativeAd_CAMPAIGNID = "cmpid"
            const val JioNativeAd_CTA_FALLBACKURL = "ctafb"
            const val JioNativeAd_IMPRESSION_TRACKERS = "imptrackers"
            const val JioNativeAd_CLICK_TRACKERS = "clktrackers"
            /**
             * Unlike the rest of the JioNativeAd_ group, this value is camelCase.
             */
            const val JioNativeAd_BRAND_URL = "brandUrl"

            /**
             * These values are short forms kept exactly as written. Any edit changes the literal
             * key text that every caller inlines.
             */
            const val XRAY_CATEGORY = "cat"
            const val XRAY_ECOMSRC = "ecomSrc"
            const val XRAY_EXPIRY = "exp"
            const val XRAY_DIS_PRICE = "disPrc"
            const val XRAY_DIS_PERCENTAGE = "disPer"
            const val XRAY_BRAND = "brand"
            const val XRAY_SEGMENT = "seg"
            const val XRAY_CONTENTID = "contId"
            const val XRAY_SLOTID = "sltId"
            const val XRAY_CURRENCY = "cur"
        }

}
