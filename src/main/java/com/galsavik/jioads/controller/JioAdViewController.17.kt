package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdError.Companion.getJioAdError
import com.galsavik.jioads.adinterfaces.JioAdError.JioAdErrorType
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.xrayview.controller.JioXrayAdViewController
import org.json.JSONException
import org.json.JSONObject

class JioAdViewController {

    private var mAdController: JioVastParserUtility? = null

    internal var mContext: Context? = null

    internal var ccbString: String? = null

    private var responseHeaders: Map<String, String>? = null


    private var responseListener: JioCommonListener.ResponseListener? = null

    private var jioXrayAdViewController: JioXrayAdViewController? = null

    internal var jioAdViewListener: JioAdViewListener? = null

    internal var jioAdView: JioAdView? = null

    private var mAdType: JioAdView.AD_TYPE? = null

    private var jioInstreamVideo: JioInstreamVideo? = null

    private var isMultiAdEnabled:Boolean = false

    // Handles an incoming ad response: checks trust and mediation, stores sequencing data,
    // and routes the response to the matching listener, renderer or error path.
    private fun processResponse(jioAdResponse: String?, headers: Map<String, String>?) {
        // A null listener skips everything and only reaches the log at the end of this block. The
        // `return`s inside this block leave processResponse itself, not just the block.
        jioAdViewListener?.let {
            if (it.isDestroyed()) {
                JioLog.d("JioAdView object already destroyed")
                return
            }
            // When a custom ad runs in an untrusted app and custom selection is in progress, the
            // response listener gets null instead of a restricted-API error.
            if (it.isPublisherUsingCustomAd() && !isTrustedApp()) {
                if (it.isCustomSelectionOngoing()) {
                    responseListener?.onResponseReceived(null)
                } else {
                    JioLog.e("This functionality is only available for Trusted Apps")
                    val jioAdError = getJioAdError(JioAdErrorType.ERROR_RESTRICTED_API)
                    it.adFailedToLoad(jioAdError, false, severity = ErrorRequestModel.Severity.HIGH, adUniqueId = getAdId(), methodName = "processResponse", fileName = "JioAdViewController")
                }
            } else {
                initMediationHeaderArray(headers)
                // A true result means mediation handles this response. Returning here leaves the
                // request timer running and skips the storage steps below.
                if (checkMediation(headers)) {
                    return
                }
                // These run before the empty-response check, so a no-fill response still stops the
                // timer and stores this data.
                cancelAdRequestTimer()
                storeLS()
                storeGlobalID()
                // The sequencing config is looked up in order: first as its own header, then as a
                // key inside the JIO_DATA JSON, then under pod.app_zone in that JSON. The last
                // lookup happens only when multi-ad is disabled.
                if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.getResponseHeader())) {
                    storeAdSequenceParams(getStringValue(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG), true)
                } else {
                    if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader())) {
                        val jioData = getStringValue(Constants.ResponseHeaderKeys.JIO_DATA)
                        try {
                            val data = JSONObject(jioData)
                            if (data.has(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.getResponseHeader())) {
                                storeAdSequenceParams(data.getString(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.getResponseHeader()), true)
                            } else {
                                if (!isMultiAdEnabled && data.has("pod")) {
                                    val podJSONobject = data.getJSONObject("pod")
                                    if (podJSONobject.has("app_zone")) {
                                        val appZone = podJSONobject.getJSONObject("app_zone")
                                        if (appZone.has(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.getResponseHeader())) {
                                            storeAdSequenceParams(appZone.getString(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.getResponseHeader()), true)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                saveBlockCacheAdTime()

                // A null or empty body is reported as no-fill. This also makes the `!!` in the
                // parse below non-null.
                if (TextUtils.isEmpty(jioAdResponse)) {
                    val jioAdError = getJioAdError(JioAdErrorType.ERROR_NOFILL)
                    jioAdError.setErrorDescription("No Ad in Inventory")

                    // A native video ad that is still waiting for its current video to finish gets
                    // the error set on the view instead of a load failure.
                    if (isNativeVideoAd() && jioAdViewListener?.isWaitingForVideoAdToComplete() == true) {
                        jioAdView?.setJioAdError(jioAdError, false)
                    } else {
                        jioAdViewListener?.adFailedToLoad(jioAdError, true, severity = ErrorRequestModel.Severity.HIGH, adUniqueId = getAdId(), methodName = "makeAdRequest", fileName = "JioAdViewController")
                    }


                    // For an instream pod that loops indefinitely, an empty refill completes both
                    // renderer utilities, but only when no media is playing.
                    if(mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioAdView?.getAdpodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
                        jioInstreamVideo?.apply {
                            if (!isMediaInProgress()) {
                                //calling Utility1
                                jioInstreamVideo?.let {
                                    it.getJioVastAdRendererUtility1()?.onComplete()
                                }
                                //calling Utility2
                                jioInstreamVideo?.let {
                                    it.getJioVastAdRendererUtility2()?.onComplete()
                                }
                            }
                        }
                    }
                    return
                }

                var jsonObject: JSONObject? = null
                var jsonObjError: JSONObject? = null
                var success = true
                var jioAdErrorType = JioAdErrorType.ERROR_NOFILL
                try {
                    jsonObject = JSONObject(jioAdResponse!!)
                    if (jsonObject.has("success")) {
                        success = jsonObject.getBoolean("success")
                    } else {
                        // With multi-ad disabled, a body without a "success" key counts as success
                        // and is passed on unchanged.
                        if(!isMultiAdEnabled) {
                            success = true
                        } else {
                            // With multi-ad enabled, the bare body is wrapped as {"result": body,
                            // "success": true, "statusCode": 200}, so later code sees the same
                            // shape as an explicit response.
                            val newJSONObject = JSONObject()
                            newJSONObject.put("result", jsonObject)
                            newJSONObject.put("success", true)
                            newJSONObject.put("statusCode", 200)

                            jsonObject = newJSONObject
                        }
                    }
                    if (!success && jsonObject.has("errors")) {
                        val jsonArray = jsonObject.getJSONArray("errors")
                        // Only the first entry of "errors" is read; any others are ignored.
                        jsonObjError = jsonArray.getJSONObject(0)
                    }
                } catch (e: Exception) {
                    // A body that is not JSON, such as VAST XML or HTML, counts as success with
                    // jsonObject left null. The branches below then route it by headers and ad
                    // type.
                    success = true
                }

                if (success) {
                    // INTERSTITIAL and DYNAMIC_DISPLAY appear in several branches, so branch order
                    // decides the handler. A Jio_AD_TYPE of 10 is claimed here first for those
                    // types.
                    if (!TextUtils.isEmpty(jioAdResponse) &&
                        (mAdType == JioAdView.AD_TYPE.CONTENT_STREAM ||
                        mAdType == JioAdView.AD_TYPE.INFEED ||
                        mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE ||
                                mAdType == JioAdView.AD_TYPE.INTERSTITIAL ||
                                mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) && (isNativeResponse(headers) || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 7 || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 10)
                    ) {

                        jioAdViewListener?.setResponseType(0)
                        JioLog.d("${jioAdView?.getAdSpotId()}: jio Native Ad")
                        if (jsonObject != null) {
                            jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                            responseListener?.onResponseReceived(jsonObject.toString())
                        } else {

                            // `trim { it <= ' ' }` strips spaces and control characters. A body
                            // made only of whitespace therefore sends nothing, raises no error and
                            // leaves the state unchanged.
                            if (jioAdResponse?.trim { it <= ' ' } != "") {
                                jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                                responseListener?.onResponseReceived(jioAdResponse?.trim { it <= ' ' })
                            }
                        }
                    } else if ((mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO ||
                                mAdType == JioAdView.AD_TYPE.INTERSTITIAL ||
                                mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY ||
                                mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) && (isVastResponse(headers) || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 5 || getValue(Constants.ResponseHeaderKeys.Jio_AD_TYPE)
                            == 10 ||
                                getValue(Constants.ResponseHeaderKeys.Jio_AD_TYPE) == 11) &&
                        !TextUtils.isEmpty(jioAdResponse)
                    ) {
                        jioAdViewListener?.setResponseType(1)
                        JioLog.i("Jio Vast Ad")
                        // An instream video that is already PREPARED keeps that state, so a refill
                        // does not move it back to RECEIVED.
                        if (jioAdView?.getAdType() == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                            if (jioAdView?.getAdState() != JioAdView.AdState.PREPARED) {
                                jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                            }
                        } else {
                            jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                        }

                        // A fresh controller is built when none exists or when the pod variant
                        // loops indefinitely. Otherwise the existing one is re-initialised with
                        // the new response. Both paths cast, so mAdController must hold a
                        // JioVastAdController.
                        if(mAdController == null || jioAdViewListener?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
                            mAdController = JioVastAdController(jioAdViewListener)
                            (mAdController as JioVastAdController).init(jioAdResponse, responseListener, jioAdView, mContext)
                        } else {
                            (mAdController as JioVastAdController).init(jioAdResponse, responseListener, jioAdView, mContext)
                        }
                    } else if (mAdType == JioAdView.AD_TYPE.INTERSTITIAL && isHtmlResponse(headers) && !TextUtils.isEmpty(jioAdResponse)) {
                        // The interstitial HTML is passed on only after macro replacement. It uses
                        // the "cid" response header when present.
                        jioAdViewListener?.setResponseType(2)
                        JioLog.d("Jio Interstitial Ad")
                        jioAdViewListener?.adReceived()
                        jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                        responseListener?.onResponseReceived(
                            Utility.replaceMacros(
                                mContext,
                                jioAdResponse, jioAdView?.getAdSpotId(),
                                ccbString,
                                jioAdViewListener?.getAdvertisingId(),
                                jioAdViewListener?.getSubscriberId(),
                                jioAdViewListener?.getCustomMetaData(),
                                "", JioAdView.AD_TYPE.INTERSTITIAL,"",1,false,jioAdView?.getPackageName(),headers?.get("cid"),jioAdView,false)
                        )
                    } else if (
                        mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY &&
                        isHtmlResponse(headers) && !TextUtils.isEmpty(jioAdResponse) || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 10
                    ) {
                        jioAdViewListener?.setResponseType(2)
                        JioLog.d("Jio Dynamic Display HTML Ad")
                        // A refresh request does not call adReceived or set RECEIVED again; only
                        // the new markup is sent on.
                        if (!jioAdViewListener!!.isAdReqCalledByRefresh()) {
                            jioAdViewListener?.adReceived()
                            jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                        }
                        responseListener?.onResponseReceived(
                            Utility.replaceMacros(
                                mContext,
                                jioAdResponse, jioAdView?.getAdSpotId(),
                                ccbString,
                                jioAdViewListener?.getAdvertisingId(),
                                jioAdViewListener?.getSubscriberId(),
                                jioAdViewListener?.getCustomMetaData(),
                                "", JioAdView.AD_TYPE.DYNAMIC_DISPLAY,"",1,false,jioAdView?.getPackageName(),headers?.get("cid"),jioAdView,false)
                        )
                    } else if (mAdType == JioAdView.AD_TYPE.PRISM && isNativeResponse(headers)) {
                        jioAdViewListener?.setResponseType(0)
                        val adView = jioAdView
                        val context = mContext
                        // Each PRISM response builds a new X-ray controller, replacing any
                        // previous one.
                        jioXrayAdViewController = JioXrayAdViewController(adView, context, jioAdViewListener, jioAdViewListener?.getCustomNativeSize())
                        jioXrayAdViewController?.loadPrism(jioAdResponse, jioAdView?.getPrismContainer())
                    } else {
                        // A successful response that fits no branch for the current ad type is
                        // reported as a low-severity mismatch.
                        val jioAdError =
                            getJioAdError(JioAdErrorType.ERROR_MISMATCH_AD_TYPE)
                        jioAdError.setErrorDescription("Mismatch Ad Type")
                        jioAdViewListener?.let { listener ->
                            listener.adFailedToLoad(
                                jioAdError,
                                false,
                                severity = ErrorRequestModel.Severity.LOW,
                                adUniqueId = getAdId(),
                                methodName = "processResponse",
                                fileName = "JioAdViewController"
                            )
                        }
                    }
                } else {
                    // errCode stays empty when no error object was found or "errorCode" failed to
                    // parse. In that case no code below matches, and the type stays ERROR_NOFILL.
                    var errCode: String = ""
                    var message=""
                    if (jsonObjError != null) {
                        try {
                            errCode = jsonObjError.getString("errorCode")
                            // The C31–C46 cap codes log their specific limit reason, but the
                            // message reported is the generic no-fill message. The error type also
                            // stays ERROR_NOFILL.
                            if ("C31".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_DAILY_IMPRESSION_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C32".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_LIFETIME_IMPRESSION_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C37".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_DAILY_CLICK_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C38".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_LIFETIME_CLICK_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C39".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_DAILY_VIEW_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C40".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_LIFETIME_VIEW_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C41".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_MINUTE_IMPRESSION_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C42".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_HOUR_IMPRESSION_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C43".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_MINUTE_CLICK_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C44".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_HOUR_CLICK_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C45".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_MINUTE_VIEW_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else if ("C46".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_HOUR_VIEW_LIMIT_REACHED.getErrorMessage())
                                message = JioAdErrorType.ERROR_NOFILL.getErrorMessage()
                            } else {
                                // Any other code reports the server's "errorMsg". If that key is
                                // missing, the JSONException leaves message empty while errCode
                                // keeps its parsed value.
                                message = jsonObjError.getString("errorMsg")
                            }
                        } catch (e: JSONException) {
                        }
                    }
                    // This code mapping sits outside the try, so a parsed errCode is still mapped
                    // even if reading "errorMsg" failed.
                    if ("AS16".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_AD_SPOT_DOES_NOT_EXIST
                    } else if ("AS17".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_UA_INVALID
                    } else if ("AS18".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_OS_INVALID
                    } else if ("L04".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_ADSPOT_NOT_LINKED
                    } else if ("R01".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_INVALID_RESTRICTED_ORIGIN_REQUEST
                    }
                    val jioAdError = getJioAdError(jioAdErrorType)
                    jioAdError.setErrorDescription("Ad failed to load: $message")
                    // No-fill failures pass true as the second argument, like the empty-body path.
                    // Every mapped error type passes false.
                    if (jioAdErrorType == JioAdErrorType.ERROR_NOFILL) {
                        jioAdViewListener?.let { listener ->
                            listener.adFailedToLoad(
                                jioAdError,
                                true,
                                severity = ErrorRequestModel.Severity.LOW,
                                adUniqueId = getAdId(),
                                methodName = "processResponse",
                                fileName = "JioAdViewController"
                            )
                        }
                    } else {
                        jioAdViewListener?.let { listener ->
                            listener.adFailedToLoad(
                                jioAdError,
                                false,
                                severity = ErrorRequestModel.Severity.LOW,
                                adUniqueId = getAdId(),
                                methodName = "processResponse",
                                fileName = "JioAdViewController"
                            )
                        }
                    }
                }
            }
        } ?: JioLog.d("JioAdView object already destroyed")
    }

}
