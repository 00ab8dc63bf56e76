/*
 * Handles the reply to a JioAdView cache request and dispatches it by mediation state, response
 * type and ad type. Mediation ads skip the body and cache the entry at mediationIndexCounter in
 * the controller's mediation header array. Other ads are parsed as native JSON, passed on as video
 * data or downloaded as HTML, and the stored error is then cleared. Type mismatches, empty bodies
 * and exceptions become errors. These are only stored through setJioAdError, without failing the
 * load, when the controller holds a native video ad and the view is waiting for a running video ad
 * to complete.
 */
package com.galsavik.jioads.adinterfaces

import android.text.TextUtils

import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Proceed to cache response listener [JioCommonListener.ResponseListener]
 *
 * @property parent [JioAdView]
 */
internal class ProceedToCacheResponseListener(private val parent: JioAdView) :
    JioCommonListener.ResponseListener {

    override fun onResponseReceived(data: Any?) {
        // Replies that arrive after the view is destroyed are dropped, so nothing is cached or
        // reported on a torn-down view.
        if (parent.isDestroyed) {
            return
        }
        try {
            // For mediation ads the body in data is never read. Only the mediation header decides
            // what happens.
            if (parent.isMediationAd) {
                // If this header value is empty, nothing further happens: no ad is cached and no
                // error is reported.
                if (!TextUtils.isEmpty(parent.mJioAdViewController?.getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_MED))) {
                    try {
                        val medArr: JSONArray? = parent.mJioAdViewController?.getMediationHeaderArray()
                        // setData and the array lookup use the same mediationIndexCounter, so the
                        // controller's data and the cached entry match; a counter of 1 picks the
                        // second object. optJSONObject yields null for an index out of range or an
                        // element that is not an object, and that null is passed on.
                        parent.mJioAdViewController?.setData(parent.mediationIndexCounter)
                        parent.cacheMediationAd(medArr?.optJSONObject(parent.mediationIndexCounter))
                    } catch (e: JSONException) {
                        JioLog.e("Error while parsing Mediation header")
                        val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                        error.errorDescription = "No Ad in Inventory"
                        parent.adFailedToLoad(
                            error,
                            true,
                            ErrorRequestModel.Severity.HIGH,
                            null,
                            "onResponseReceived().cacheAd",
                            "JioAdView"
                        )
                    }
                }
            } else {
                // Null and the empty string both count as no ad and go to the no-fill branch
                // below.
                if (data != null && data != "") {
                    // INTERSTITIAL and DYNAMIC_DISPLAY appear in all three response-type branches,
                    // so for them the response type alone picks the handling. The other types fit
                    // just one branch; INSTREAM_VIDEO with type 0, for example, falls to the
                    // mismatch branch.
                    if (parent.mAdResponseType == 0 && (parent.mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE
                                || parent.mAdType == JioAdView.AD_TYPE.CONTENT_STREAM
                                || parent.mAdType == JioAdView.AD_TYPE.INFEED
                                || parent.mAdType == JioAdView.AD_TYPE.INTERSTITIAL
                                || parent.mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY)
                    ) {
                        // Malformed JSON throws here and lands in the outer catch as an unknown
                        // error.
                        parent.mNativeAdJsonObject = JSONObject(data.toString())
                        parent.mJioAdViewController?.parseAndDownloadAdJson(parent.mNativeAdJsonObject!!)
                        // The stored error is cleared only after the body has been handed to the
                        // controller.
                        parent.setJioAdError(null, false)
                    } else if (parent.mAdResponseType == 1 && (parent.mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO
                                || parent.mAdType == JioAdView.AD_TYPE.INTERSTITIAL
                                || parent.mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY
                                || parent.mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO)
                    ) {
                        // Video data is passed as received, without converting it to a string.
                        parent.mJioAdViewController?.processVideoAd(data)
                        parent.setJioAdError(null, false)
                    } else if (parent.mAdResponseType == 2 && (parent.mAdType == JioAdView.AD_TYPE.INTERSTITIAL
                                || parent.mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY)
                    ) {
                        JioLog.i("HTML response received")
                        parent.mJioAdViewController?.downloadHtmlAd(data.toString())
                        parent.setJioAdError(null, false)
                    } else {
                        val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MISMATCH_AD_TYPE)
                        error.errorDescription = "Invalid Ad Type"
                        // While a native video ad is running and awaited, the mismatch is only
                        // stored with false and the running ad goes on. Otherwise the load fails
                        // with medium severity.
                        if (parent.mJioAdViewController != null && parent.mJioAdViewController!!.isNativeVideoAd() && parent.isWaitingToCompleteRunningVideoAd) {
                            parent.setJioAdError(error, false)
                        } else {
                            parent.adFailedToLoad(
                                error,
                                false,
                                ErrorRequestModel.Severity.MED,
                                null,
                                "cacheAd",
                                "JioAdView"
                            )
                        }
                    }
                } else {
                    val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    error.errorDescription = "No Ad in Inventory"
                    if (parent.mJioAdViewController != null && parent.mJioAdViewController!!.isNativeVideoAd() && parent.isWaitingToCompleteRunningVideoAd) {
                        // The same running-video check applies to an empty reply, but here the
                        // error is stored with true.
                        parent.setJioAdError(error, true)
                    } else {
                        parent.adFailedToLoad(
                            error,
                            true,
                            ErrorRequestModel.Severity.HIGH,
                            null,
                            "onResponseReceived().cacheAd",
                            "JioAdView"
                        )
                    }
                }
            }
        } catch (e: Exception) {
            JioLog.e("Exception in onResponseReceived--> ${Utility.printStacktrace(e)}")
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_UNKNOWN)
            error.errorDescription = "Error while showing ad"
            // Exceptions from any branch above use the same running-video check before failing the
            // load with high severity.
            if (parent.mJioAdViewController != null && parent.mJioAdViewController!!.isNativeVideoAd() && parent.isWaitingToCompleteRunningVideoAd) {
                parent.setJioAdError(error, true)
            } else {
                parent.adFailedToLoad(error, true, ErrorRequestModel.Severity.HIGH, null, "cacheAd", "JioAdView")
            }
            // The error log runs after either error path, but only when both the context and the
            // controller exist, since the controller supplies the ad id.
            if (parent.mContext != null && parent.mJioAdViewController != null) {
                Utility.logError(
                    parent.mContext,
                    parent.mAdspotId,
                    ErrorRequestModel.Severity.HIGH, "Exception",
                    "Exception in cacheAd.Exception: ${e.message}",
                    parent.getCSLValue(),
                    parent.mJioAdViewController!!.getAdId(), "cacheAd.onResponseReceived",
                    "JioAdView", JioAdView.shouldUseVolley, parent.getCampaignId()
                )
            }
        }
    }
}
