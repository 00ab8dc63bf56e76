/*
 * Holds the XML element and attribute names used when reading VAST responses, gathered in one
 * object so every lookup shares a single spelling. Each entry is a const val, so uses are inlined
 * at compile time and the object keeps no state. XML names are case sensitive, so each value must
 * match the document's capitalisation exactly.
 */
package com.galsavik.jioads.instreamads.vastparser

internal object VastXMLKeys {
    const val EXTENSION = "Extension"
    const val EXTENSIONS = "Extensions"
    const val VAST_TAG = "VAST"
    const val VERSION_ATTRIB = "version"
    const val AD_TAG = "Ad"
    /**
     * Shares the value "id" with VENDOR_ID further down, so both constants name the same
     * attribute.
     */
    const val ID_STRING_ELE = "id"
    const val WRAPPER = "Wrapper"
    const val WRAP_ATRIB_ALW_ML_AD = "allowMultipleAds"
    const val WRAP_ATRIB_FLW_AD_WRAP = "followAdditionalWrappers"
    const val WRAP_ATRIB_FB_NO_AD = "fallbackOnNoAd"
    const val VAST_AD_TAG_URI_STRING_ELE = "VASTAdTagURI"
    const val INLINE = "inline"
    const val AD_SYSTEM_STRING_ELE = "AdSystem"
    const val AD_TITLE = "AdTitle"
    /**
     * From here through OPEN_IN_APP the keys are lower-case or camel-case, unlike the capitalised
     * element names around them, so a lookup succeeds only with these exact spellings.
     */
    const val BRAND_URL = "brandurl"
    const val AD_DESCRIPTION = "description"
    const val DESCRIPTION_TEXT = "jdesc"
    const val TITLE_TEXT = "jtitle"
    const val TITLE_TEXT_COLOR = "jtitlecolor"
    const val DESCRIPTION_TEXT_COLOR = "jdesccolor"
    const val VIDEO_BUTTON_COLOR = "jctabuttoncolor"
    const val VIDEO_CTA_TEXT = "jctatext"
    const val VIDEO_CTA_COLOR = "jctatextcolor"
    const val SECONDARY_CTA_TEXT = "jsecctatext"
    const val SECONDARY_CTA_TEXT_COLOR = "jsecctatextcolor"
    const val SECONDARY_CTA_URL = "jsecctaurl"
    const val SECONDARY_CTA_BUTTON_COLOR = "jsecctabuttoncolor"
    const val SECONDARY_CTA_TRACKER_URL = "jsecctatracking"
    const val ICON_URL = "jicon"
    const val CTA_URL = "ctaUrl"
    const val OPEN_IN_APP = "jopeninapp"

    const val AD_SERVING_ID = "AdServingId"
    const val CREATIVE_ELE_LIST = "Creatives"
    const val LINEAR = "Linear"
    const val AD_PARAMETERS = "AdParameters"
    const val VIEWABLE_ELEMENT = "Viewable"
    const val VIEWABLE_IMPRESSION = "ViewableImpression"
    /**
     * Holds the same string as VIEWABLE_IMPRESSION, so both constants match the one
     * ViewableImpression name.
     */
    const val VIEWABLE_IMPRESSION_TRACKING = "ViewableImpression"
    const val VERIFICATION = "Verification"
    const val VERIFICATION_PARAMETERS = "VerificationParameters"
    const val DELIVERY_STRING_ELE = "delivery"
    const val TYPE_STRING_ELE = "type"
    const val BITRATE_STRING_ELE = "bitrate"
    /**
     * DEEP_LINK and DEEPLINK_URL are distinct strings, "deeplinkurl" and "deeplink", despite the
     * similar names; swapping them changes which key is read.
     */
    const val DEEP_LINK = "deeplinkurl"
    const val DEEPLINK_URL = "deeplink"
    const val FALLBACK_URL = "fallback"
    const val HEIGHT_STRING_ELE = "height"
    const val WIDTH_STRING_ELE = "width"
    const val MIN_BITRATE_STRING_ELE = "minBitrate"
    const val MAX_BITRATE_STRING_ELE = "maxBitrate"
    const val MAINTAINABLE_ASPECT_RATIO_STRING_ELE = "maintainAspectRatio"
    const val SCALABLE_STRING_ELE = "scalable"
    const val TRACKING_EVENTS = "TrackingEvents"
    const val TRACKING = "Tracking"
    const val Impression_STRING_ELE = "Impression"
    const val ERROR = "Error"
    const val VIDEO_CLICKS = "VideoClicks"
    const val CLICK_TRACKING = "ClickTracking"
    const val CLICK_THROUGH_STRING_ELE = "ClickThrough"
    const val MEDIA_FILES = "MediaFiles"
    const val SEQUENCE_STRING_ELE = "sequence"
    const val MEDIA_FILE = "MediaFile"
    const val DURATION_STRING_ELE = "Duration"
    const val URL_STRING_ELE = "url"
    const val STATIC_RESOURCE = "StaticResource"
    const val HTML_RESOURCE = "HTMLResource"
    const val EVENT_STRING_ELE = "event"
    const val JAVASCRIPT_RESOURCE = "JavaScriptResource"
    const val IFRAME_RESOURCE = "IFrameResource"
    const val VENDOR_ID="id"
    const val COMPANION_ADS="CompanionAds"
    const val COMPANION ="Companion"
    const val REQUIRED_COMPANION ="required"
    const val COMPANION_CLICK_THROUGH="CompanionClickThrough"
    const val COMPANION_CLICK_TRACKING="CompanionClickTracking"
    const val TRACKING_URL_STRING_ELE="trackingUrl"
    const val VIEWABILITY_VENDOR="vendor"
    const val SKIP_OFFSET = "skipoffset"
    const val CREATIVE_ELEMENT = "Creative"
    const val AD_VERIFICATIONS = "AdVerifications"
    /**
     * AD_SLOT_ID and ADSLOT_ID differ only in the case of the final letter, "adSlotID" against
     * "adSlotId", so they match different names.
     */
    const val AD_SLOT_ID = "adSlotID"
    const val ADTYPE_STRING_ELE = "adType"
    const val ADSLOT_ID = "adSlotId"
    const val FALLBACK_INDEX = "fallback_index"
    const val UNIVERSAL_ADID="UniversalAdId"
    /**
     * Same value as AD_PARAMETERS, so either constant finds the AdParameters element.
     */
    const val ADPARAMS="AdParameters"

}
