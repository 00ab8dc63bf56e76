package com.galsavik.jioads.controller

import android.content.Context
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog

// Names read by JioAdViewController.prepareNextVideoAd when a pod response arrives.

/** Metadata key of the ad's slot id: the same key the slot id is stamped from. */
internal const val AD_SLOT_ID = Constants.RequestParams.SLOT_ID
/** Response header with the request id; it goes into the metadata as Constants.RequestParams.RID_PARAM. */
internal const val RID = "X-Jio-Rid"
/** Response header with the URL of the VPAID script the ad needs. */
internal const val VPAID_HEADER = "X-Jio-Vpaid"
/** Response header with the impression timeout in milliseconds. */
internal const val JIO_IMPRESSION_TIMEOUT_HEADER = "X-Jio-ImpressionTimeout"
/** Metadata key the impression timeout is kept under. */
internal const val JIO_IMPRESSION_TIMEOUT = "impression_timeout"

/**
 * Puts the user's consent (the given one, else the one in the user config) into the ad's metadata,
 * so the ad is handed on with it. Without either, the metadata stays as it is.
 */
internal fun updateOWCConsent(
    userConfig: Map<String, String>, consent: String?, metaData: HashMap<String, String>?, ccb: String?,
    responseHeaders: Map<String?, String?>, context: Context
) {
    val value = consent ?: userConfig[Constants.RequestParams.CONSENT_PARAM] ?: return
    metaData?.put(Constants.RequestParams.CONSENT_PARAM, value)
    JioLog.d("${context.packageName}: consent $value for ad $ccb of " +
            "${responseHeaders[Constants.ResponseHeaderKeys.DURATION.responseHeader]}s")
}
