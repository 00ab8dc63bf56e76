package com.galsavik.jioads.util

/**
 * The SDK's shared names: the ad server's response (and request) header names, the display and
 * companion sizes, the ad-pod and video-content kinds, request parameter keys and the media types
 * the player takes. ConnectionHandler implements the marker interfaces.
 */
object Constants {

    enum class ResponseHeaderKeys(val responseHeader: String) {
        Content_Type("Content-Type"),
        ACCEPT_ENCODING("Accept-Encoding"),
        DURATION("X-Jio-Duration"),
        JIO_DATA("X-Jio-Data"),
        JIO_AD_ID("X-Jio-AdId"),
        JIO_TE("X-Jio-Te"),
        JIO_VCE("X-Jio-Vce"),
        Jio_AD_TYPE("X-Jio-AdType"),
        Jio_ADS_MED("X-Jio-AdsMed"),
        Jio_ADS_VIM("X-Jio-AdsVim"),
        Jio_AD_CAMPAIGN_ID("X-Jio-CampaignId"),
        Jio_AD_ORIENTATION("X-Jio-Orientation"),
        Jio_AD_SEQUENCING_CONFIG("X-Jio-Sequencing"),
        Jio_BLOCK("X-Jio-Block"),
        Jio_ERROR_LOGGING("X-Jio-ErrorLogging"),
        Jio_FCAP("X-Jio-Fcap"),
        Jio_FCAP_MAP("X-Jio-FcapMap"),
        Jio_GLOBAL_ID("X-Jio-GlobalId"),
        Jio_IM("X-Jio-Im"),
        Jio_LOCAL_STORE("X-Jio-LocalStore"),
        Jio_MAIN_IMAGE("X-Jio-MainImage"),
        Jio_OPEN_IN_APP("X-Jio-OpenInApp"),
        Jio_PRIORITY_STREAMING("X-Jio-PriorityStreaming"),
        Jio_REWARDED("X-Jio-Rewarded"),
        Jio_SKIP_DURATION("X-Jio-SkipDuration"),
        Jio_TRUSTED_APP("X-Jio-TrustedApp"),
        PGM_EXPIRY("X-Jio-PgmExpiry")
    }

    /** Display sizes a dynamic-display ad may take, largest first, as "WxH". */
    enum class DynamicDisplaySize(val dynamicSize: String) {
        SIZE_970x250("970x250"),
        SIZE_970x90("970x90"),
        SIZE_728x90("728x90"),
        SIZE_320x100("320x100"),
        SIZE_320x50("320x50"),
        SIZE_300x600("300x600"),
        SIZE_300x250("300x250"),
        SIZE_300x50("300x50"),
        SIZE_160x600("160x600")
    }

    /** Companion container size of an audio ad, as "WxH". */
    enum class CompanionAdSize(val companionAdSize: String) {
        SIZE_300x250("300x250")
    }

    enum class AdPodVariant {
        NONE, INFINITE_AD_DURATION_WITH_LOOP
    }

    enum class VideoAdType {
        STREAMING
    }

    object RequestParams {
        const val SLOT_ID = "slt"
        const val RID_PARAM = "rid"
        const val CONSENT_PARAM = "consent"
    }

    /** The media types the in-stream player plays. */
    @JvmField
    val SupportedMimeTypes: List<String> = listOf("video/mp4", "video/3gpp", "video/webm", "audio/mpeg", "audio/mp4")

    interface AdRequestParameterKeys
    interface SDKVersion
    interface DeviceType
    interface HTTPMethod
}
