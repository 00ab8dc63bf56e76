package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper

class JioAdViewController {

    internal var dynamicSizes: List<Constants.DynamicDisplaySize>? = null
    private var mConnectionHandler: ConnectionHandler? = null
    private var isMultiAdEnabled: Boolean = false

    internal var jioAdView: JioAdView? = null
    internal var mContext: Context? = null
    private var mAdType: JioAdView.AD_TYPE? = null


    internal var jioAdViewListener: JioAdViewListener? = null


    internal fun getAdRequestModel(): AdRequestModel {
        var podDuration: Int? = null
        var podMinDuration: Int? = null
        // Pod duration and minimum duration are sent only when multi-ad is off; otherwise both
        // stay null in the request.
        if (!isMultiAdEnabled) {
            jioAdViewListener?.requestedAdCount
            podDuration = jioAdViewListener?.requestedAdDuration
            podMinDuration = jioAdViewListener?.minAdDuration
        }

        var customNativeDimension: String? = null
        try {
            // Formats the first two entries as "WxH", so 300 and 250 give "300x250". Any exception
            // while formatting leaves the dimension null, and the request carries no custom size.
            jioAdViewListener?.customNativeSize?.let {
                customNativeDimension = "${it[0]}x${it[1]}"
            }
        } catch (exception: Exception) {
            customNativeDimension = null
        }
        var adRequestModel = AdRequestModel(
            mContext,
            jioAdView?.adSpotId,
            getPredefinedMetaData(),
            jioAdView?.removeMetaKeys,
            jioAdView?.orientationType,
            jioAdViewListener?.isAdReqCalledByRefresh,
            jioAdView?.packageName,
            jioAdView?.metaData,
            jioAdViewListener?.advertisingId,
            jioAdViewListener?.subscriberId,
            jioAdView?.requestTimeout,
            getLS(),
            jioAdViewListener?.isUsingVolley,
            jioAdView?.adType,
            dynamicSizes,
            jioAdViewListener?.requestedAdCount ?: 0,
            podDuration,
            podMinDuration,
            jioAdView?.isSetAsSystemApp,
            customNativeDimension
        )
        return adRequestModel
    }

    fun getPodCount(): Int {
        // Pods apply only to instream video without a publisher custom ad; every other case
        // reports 0 pods.
        return if (jioAdViewListener == null || jioAdViewListener?.isPublisherUsingCustomAd == true ||
            jioAdView?.adType != JioAdView.AD_TYPE.INSTREAM_VIDEO
        ) {
            0
        } else if (mContext == null || jioAdViewListener == null || jioAdView == null) {
            // -100 marks the POD property as not present
            -100
        } else {
            val requestedAdCount = jioAdViewListener!!.requestedAdCount
            val requestPOD = MasterConfigController.getPODProperty(
                mContext!!,
                jioAdView!!.adSpotId,
                getFilteredPackageName() ?: "",
                "podc"
            )

            // A podc of 0 falls back to the listener's requested count, never less than 1:
            // requested 3 gives 3, requested 0 gives 1. Any other podc value wins as is.
            when {
                requestPOD == null -> {
                    -100
                }

                requestPOD == 0 -> {
                    if (requestedAdCount > 0) requestedAdCount else 1
                }

                else -> requestPOD
            }
        }
    }

    fun getPodMinDuration(): Int {
        return if (mContext != null && jioAdViewListener != null && jioAdView != null) {
            val defaultPodMinNumberOfAds = jioAdViewListener!!.minAdDuration
            MasterConfigController.getPODProperty(
                mContext!!,
                jioAdView!!.adSpotId, getFilteredPackageName() ?: "", "pmnd"
            )?.run {
                // A pmnd of 0 or less falls back to the listener's minimum when it is positive:
                // pmnd -1 with minAdDuration 15 gives 15. If neither is positive, or pmnd is
                // absent, the result is 0.
                if (this <= 0) {
                    defaultPodMinNumberOfAds?.takeIf { it > 0 } ?: 0
                } else this
            } ?: 0
        } else {
            0
        }
    }


    /**
     * Does nothing when no connection handler has been set.
     */
    fun cancelAdRequestTimer() {
        if (mConnectionHandler != null) {
            mConnectionHandler?.cancelNetworkTask()
        }
    }

    private fun validateAttributes(): Boolean {
        if (mAdType != JioAdView.AD_TYPE.PRISM &&
            mAdType != JioAdView.AD_TYPE.CUSTOM_NATIVE &&
            mAdType != JioAdView.AD_TYPE.INFEED &&
                mAdType != JioAdView.AD_TYPE.CONTENT_STREAM &&
            mAdType != JioAdView.AD_TYPE.INSTREAM_VIDEO &&
            mAdType != JioAdView.AD_TYPE.INTERSTITIAL &&
                mAdType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY &&
                mAdType != JioAdView.AD_TYPE.INSTREAM_AUDIO
        ) {
            JioLog.e("Invalid UX type")
            return false
        }
        if (jioAdView != null && TextUtils.isEmpty(jioAdView?.adSpotId)) {
            JioLog.e("Mandatory parameter Adspot Key missing")
            return false
        }
        // The ad spot id must hold at least one digit and one letter: "abc123" passes, while
        // "12345" and "abcde" are rejected.
        val regexAdSpotid = ".*[0-9].*".toRegex()
        val regexAdSpotidAlphabet = ".*[a-zA-Z].*".toRegex()
        if ((jioAdView?.adSpotId?.matches(regexAdSpotid)!!)
            && jioAdView?.adSpotId?.matches(regexAdSpotidAlphabet)!!
        ) {
        } else {
            JioLog.e("Invalid Adspot Key passed")
            return false
        }
        return true
    }

    private fun storeLS() {
        if (mContext != null) {
            SPHelper.store(
                mContext!!,
                0,
                "common_prefs",
                "localStore",
                getLocalStore()
            )
        }
    }

    /**
     * Reads the same "common_prefs"/"localStore" entry that storeLS writes. Without a context, or
     * with nothing stored, it yields "".
     */
    private fun getLS(): String {
        return if (mContext != null) SPHelper.get(
            mContext!!,
            0,
            "common_prefs",
            "localStore",
            ""
        ) as String else ""
    }

    /**
     * Substring match, so "application/json; charset=utf-8" counts. A missing or empty
     * Content-Type header gives false.
     */
    private fun isNativeResponse(headers: Map<String, String>?): Boolean =
        if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Content_Type.responseHeader) &&
            !TextUtils.isEmpty(headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader])
        ) {
            headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("application/json")
        } else {
            false
        }

    private fun isVastResponse(headers: Map<String, String>?): Boolean =
        if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Content_Type.responseHeader) &&
            !TextUtils.isEmpty(headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader])
        ) {
            headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("application/xml")
        } else {
            false
        }

    /**
     * Both "text/html" and "application/xhtml+xml" count as HTML.
     */
    fun isHtmlResponse(headers: Map<String, String>?): Boolean =
        if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Content_Type.responseHeader) &&
            !TextUtils.isEmpty(headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader])
        ) {
            headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("text/html") ||
                    headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("application/xhtml+xml")
        } else {
            false
        }



}
