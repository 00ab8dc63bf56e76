/*
 * Routes the server reply to a custom ad request on a JioAdView to that view's controller.
 * Response type 0 is parsed as JSON, type 1 is passed on raw, and any other type fails as a
 * mismatch. An empty reply ends an ongoing custom ad selection, or otherwise fails as no fill.
 */
package com.galsavik.jioads.adinterfaces

import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import org.json.JSONObject

/**
 * Response listener for loading custom ads.
 * Handles the response data and processes it according to the ad type.
 * 
 * @property adView Reference to the JioAdView instance
 */
class LoadCustomAdResponseListener(
    private val adView: JioAdView
) : JioCommonListener.ResponseListener {
    
    override fun onResponseReceived(data: Any?) {
        // Replies that arrive after the view is destroyed are dropped, so neither the controller
        // nor the failure path is called on a torn-down view.
        if (adView.isDestroyed) {
            return
        }
        try {
            JioLog.d("${adView.mAdspotId}: Inside responseListener")
            // Null and the empty string both count as no ad. Any other value, whatever its type,
            // goes on.
            if (data != null && data != "") {
                if (adView.mAdResponseType == 0) {
                    // A malformed body makes the JSONObject constructor throw JSONException, which
                    // ends in the catch below as an unknown error.
                    adView.mNativeAdJsonObject = JSONObject(data.toString())
                    adView.mJioAdViewController?.parseAndDownloadAdJson(adView.mNativeAdJsonObject!!)
                } else if (adView.mAdResponseType == 1) {
                    JioLog.d("On Response Received")
                    // Type 1 hands the data over as received, without turning it into a string
                    // first.
                    adView.mJioAdViewController?.prepareCustomAdData(data)
                } else {
                    val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MISMATCH_AD_TYPE)
                    error.errorDescription = "Invalid Ad Type: Only available "
                    adView.adFailedToLoad(error, false, null, null, "loadCustomAd", "JioAdView")
                }
            } else {
                // During an ongoing custom ad selection, an empty reply means the inventory is
                // used up. The controller marks the last ad as delivered and the listener gets
                // onAllAdExhausted instead of a failure.
                if (adView.customAdSelectionOngoing) {
                    adView.mJioAdViewController?.setLastAdDelivered(true)
                    adView.mJioAdViewListener?.onAllAdExhausted()
                } else {
                    val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    error.errorDescription = "No Ad in Inventory"
                    adView.adFailedToLoad(error, false, null, null, "loadCustomAd", "JioAdView")
                }
            }
        } catch (e: Exception) {
            JioLog.e("Exception in onResponseReceived--> ${Utility.printStacktrace(e)}")
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_UNKNOWN)
            error.errorDescription = "Issue in parsing response"
            // Unlike the mismatch and no-fill paths above, this failure passes true as its second
            // argument.
            adView.adFailedToLoad(error, true, null, null, "loadCustomAd", "JioAdView")
        }
    }
}
