/*
 * Reports VAST ad failures by calling the error URLs carried in parsed ad responses or passed in
 * directly. Each public method sets one error code and picks the error URL: from every ad in a
 * VastModel, from the inline or wrapper part of one VastAd, or from its own argument. It skips
 * null or empty URLs and hands the rest to fireApiCall. fireApiCall fills the URL's macros with
 * the code and ad details, sends a request through ConnectionHandler and files a high-severity
 * report via Utility.logError; without a Context only a debug line is written.
 */
package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.instreamads.vastparser.model.VastAd
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

/**
 * Holds only the Context used for macro filling and requests, and the Volley flag that is handed
 * unchanged to both ConnectionHandler.makeRequest and Utility.logError.
 */
class ErrorLoggingController(private val mContext: Context?, private val isVolleyEnabled: Boolean?) {

    /**
     * Walks every ad in the model and fires code "100" once for each ad that has a non-empty error
     * URL; an ad with an inline part uses only the inline URL, even if it also has a wrapper.
     * Example: a model with ads [inline with a URL, wrapper with an empty URL] produces exactly
     * one call.
     */
    fun xmlParsingError(vastModel: VastModel?, adSpotId: String, advertisingId: String, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        vastModel?.vastAds?.let { vastAds ->
            for (i in vastAds.indices) {
                // A null element is passed over, since ad?.inline and ad?.wrapper are then both
                // null.
                val ad = vastModel.vastAds?.get(i)
                if (ad?.inline != null) {
                    val errorUrl = ad.inline?.errorUrl
                    if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
                        fireApiCall(errorUrl, "100", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
                    }
                } else if (ad?.wrapper != null) {
                    val errorUrl = ad.wrapper?.errorUrl
                    if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
                        fireApiCall(errorUrl, "100", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
                    }
                }
            }
        }
    }

    /**
     * Same walk as xmlParsingError but with code "102"; a null adSpotId or advertisingId is passed
     * on as it is.
     */
    fun vastVersionOfResponseNotSupported(vastModel: VastModel?, adSpotId: String?, advertisingId: String?, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        vastModel?.vastAds?.let { vastAds ->
            for (i in vastAds.indices) {
                val ad = vastModel.vastAds?.get(i)
                if (ad?.inline != null) {
                    val errorUrl = ad.inline?.errorUrl
                    if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
                        fireApiCall(errorUrl, "102", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
                    }
                } else if (ad?.wrapper != null) {
                    val errorUrl = ad.wrapper?.errorUrl
                    if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
                        fireApiCall(errorUrl, "102", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
                    }
                }
            }
        }
    }

    /**
     * Looks only at the inline part, so a null VastAd or one with just a wrapper sends nothing.
     */
    fun notValidSchema(vastAd: VastAd?, adSpotId: String, advertisingId: String, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        if (vastAd?.inline != null) {
            val errorUrl = vastAd.inline?.errorUrl
            if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
                fireApiCall(errorUrl, "101", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
            }
        }
    }

    /**
     * Counterpart of notValidSchema for the wrapper part, with code "300"; an inline-only ad sends
     * nothing.
     */
    fun wrapperError(vastAd: VastAd?, adSpotId: String, advertisingId: String, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        if (vastAd?.wrapper != null) {
            val errorUrl = vastAd.wrapper?.errorUrl
            if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
                fireApiCall(errorUrl, "300", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
            }
        }
    }

    /**
     * Same wrapper-only check with code "301", but it also accepts a null adSpotId.
     */
    fun vastRedirectTimeout(vastAd: VastAd?, adSpotId: String?, advertisingId: String?, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        if (vastAd?.wrapper != null) {
            val errorUrl = vastAd.wrapper?.errorUrl
            if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
                fireApiCall(errorUrl, "301", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
            }
        }
    }

    /**
     * Takes the error URL directly; unlike the other URL-taking methods, it also drops the report
     * when adSpotId is null.
     */
    fun vastWrapperEmptyResponse(errorUrl: String?, adSpotId: String?, advertisingId: String?, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        if (errorUrl != null && !TextUtils.isEmpty(errorUrl) && adSpotId != null) {
            fireApiCall(errorUrl, "303", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
        }
    }

    /**
     * Fires "401" for any non-empty URL, with no check on adSpotId.
     */
    fun mediaUriFileNotFound(errorUrl: String?, adSpotId: String?, advertisingId: String?, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
            fireApiCall(errorUrl, "401", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
        }
    }

    /**
     * Same shape as mediaUriFileNotFound, differing only in the code "402".
     */
    fun mediaUriUnableToDownloadOrTimeout(errorUrl: String?, adSpotId: String?, advertisingId: String?, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
            fireApiCall(errorUrl, "402", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
        }
    }

    /**
     * Same shape again, with code "405".
     */
    fun mediaFileDisplayError(errorUrl: String?, adSpotId: String?, advertisingId: String?, uid: String?, metaData: Map<String, String>?,
                        packageName: String?, cid: String?,
                        jioAdView: JioAdView?) {
        if (errorUrl != null && !TextUtils.isEmpty(errorUrl)) {
            fireApiCall(errorUrl, "405", adSpotId, advertisingId, uid, metaData, packageName, cid, jioAdView)
        }
    }

    /**
     * Every public method calls this only with a non-null, non-empty errorUrl, which is what lets
     * the !! below hold. The code, ad spot, ids, metadata, package name and cid all go into
     * replaceMacros along with the instream video ad type.
     */
    private fun fireApiCall(errorUrl : String?, errorCode : String, adSpotId: String?, advertisingId: String?, uid: String?, metaData: Map<String, String>?,
                            packageName: String?, cid: String?,
                            jioAdView: JioAdView?) {
        // With no Context there is nothing to fill macros from, so the URL stays null and the
        // request and report below are skipped.
        val tempUrl = if (mContext == null) {
            null
        } else {
            // replace macros in error url
            Utility.replaceMacros(
                mContext, errorUrl!!, adSpotId, Utility.getCcbValue(mContext, adSpotId), advertisingId, uid, metaData, errorCode, JioAdView.AD_TYPE.INSTREAM_VIDEO, "", 1, false, packageName, cid, jioAdView, false)
        }
        // Logs the filled URL, or "null" when there was no Context.
        JioLog.d("Error Logging : " + errorCode + " ,Error Url->" + tempUrl)
        mContext?.let { context ->
            val connectionHandler = ConnectionHandler(context)
            // A new ConnectionHandler is made for each call; trimming strips leading and trailing
            // characters at or below a space, such as newlines or tabs around a URL.
            connectionHandler.makeRequest(0, tempUrl?.trim { it <= ' ' }, null, Utility.getUserAgentHeader(context), 0, null, isVolleyEnabled, true)
            // Besides the request to the ad's own error URL, each fired code also goes out as a
            // HIGH-severity report naming this class and method, so one failure leads to two
            // network actions.
            Utility.logError(context, adSpotId, ErrorRequestModel.Severity.HIGH, "VAST Error", "Error in VAST ad.ErrorCode:$errorCode", ErrorFlags(), "adId", "fireApiCall", "ErrorLoggingController",isVolleyEnabled, null)
        }
    }
}
