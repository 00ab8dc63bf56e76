package com.galsavik.jioads.controller

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAdsLoader
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import org.json.JSONObject

internal class JioAdViewController {

    private var adResponse: String? = null
    private var mAdType: JioAdView.AD_TYPE? = null
    private var isMultiAdEnabled: Boolean = false
    private var teValue: String? = null
    internal var jioAdView: JioAdView? = null
    private var mConnectionHandler: ConnectionHandler? = null
    internal var jioAdViewListener: JioAdViewListener? = null
    internal var mContext: Context? = null

    var ccbString: String? = null

    /**
     * Copies every adspot header into both the map and the JSON object. A key is renamed when
     * getMultiAdHeaderKey gives a non-empty name; otherwise the raw key is kept. A null
     * adspotHeaders adds nothing.
     */
    private fun getMultiAdAdspotHeader(
        adspotHeaders: JSONObject?,
        headers: MutableMap<String, String>,
        jsonHeader: JSONObject
    ) {
        if (adspotHeaders != null) {
            val keys = adspotHeaders.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val masterConfigHeaderKey = Utility.getMultiAdHeaderKey(key)
                if (!TextUtils.isEmpty(masterConfigHeaderKey)) {
                    headers[masterConfigHeaderKey] = adspotHeaders.getString(key)
                    jsonHeader.put(masterConfigHeaderKey, adspotHeaders.getString(key))
                } else {
                    headers[key] = adspotHeaders.getString(key)
                    jsonHeader.put(key, adspotHeaders.getString(key))
                }
            }
        }
    }

    /**
     * Returns silently, with no callback, when the context is null or the adspot id is empty.
     * PRISM skips the master config and goes straight to getAd with no request flag.
     */
    private fun proceedWithAdRequest(
        requestModel: AdRequestModel
    ) {
        if (mContext != null && !TextUtils.isEmpty(requestModel.adspotId)) {
            JioLog.d(requestModel.adspotId + " :proceedWithAdRequest")
            if (mAdType != JioAdView.AD_TYPE.PRISM && mContext != null) {
                // This stays false when the package name is empty, no adspot data exists, or the
                // config node is missing. getAd still requests when multi-ad is off.
                var shouldMakeAdRequest = false
                try {
                    val packageName = getFilteredPackageName()
                    JioLog.d(requestModel.adspotId + " : packageName: " + packageName)
                    var adSpotJson: String? = null
                    if (!TextUtils.isEmpty(packageName)) {
                        adSpotJson = MasterConfigController.getMasterConfigAdspotData(
                            mContext!!,
                            requestModel.adspotId!!,
                            packageName!!
                        )
                    }
                    adSpotJson?.let {
                        if (!TextUtils.isEmpty(it)) {
                            val jsonObject = JSONObject(it)
                            if (jsonObject.has("config")) {
                                val config = jsonObject.getJSONObject("config")
                                if (config != null && config.has("ma")) {
                                    if (config.getString("ma") == "1") {
                                        teValue = SPHelper.get(
                                            mContext!!,
                                            0,
                                            "master_config_pref",
                                            "config_level_te_" + getFilteredPackageName(),
                                            ""
                                        ) as String
                                        JioLog.d(requestModel.adspotId + " :te value taken from app level")
                                        // The app-level te wins. The adspot config te is used only
                                        // when the stored value is empty or "0".
                                        if (TextUtils.isEmpty(teValue) || (teValue != null && teValue!!.equals(
                                                "0"
                                            ))
                                        ) {
                                            if (config.has("te")) {
                                                teValue = config.optString("te").toString()
                                            }
                                        }
                                        JioLog.d(requestModel.adspotId + " :MultiAd feature is enabled, te:" + teValue)
                                        // Nothing shown resets this to false, so once multi-ad is
                                        // enabled it stays set for later requests on this
                                        // controller.
                                        isMultiAdEnabled = true
                                        val oldMasterConfigDataStr = SPHelper.get(
                                            mContext!!,
                                            0,
                                            "multiad_pref",
                                            requestModel.adspotId!!,
                                            ""
                                        ) as String
                                        val oldMasterConfigData = oldMasterConfigDataStr
                                        val oldMasterConfig: JSONObject? =
                                            if (!TextUtils.isEmpty(oldMasterConfigData)) {
                                                JSONObject(oldMasterConfigData)
                                            } else null
                                        var oldMasterConfigVersion: String? = null
                                        if (oldMasterConfig != null && oldMasterConfig.has("vr")) {
                                            oldMasterConfigVersion =
                                                oldMasterConfig.optString("vr")
                                        }
                                        // A stored vr that differs from the new vr, ignoring case,
                                        // forces a fresh request. A stored config with no vr
                                        // counts as a first request too. A matching vr leaves
                                        // shouldMakeAdRequest false so the stored ad is served.
                                        if (oldMasterConfigVersion != null && !oldMasterConfigVersion.equals(
                                                config.optString("vr"),
                                                ignoreCase = true
                                            )
                                        ) {
                                            JioLog.d(
                                                requestModel.adspotId + " :master config Version Changed : Old vr : " + oldMasterConfigVersion + " New vr : " +
                                                        config.optString("vr")
                                            )
                                            shouldMakeAdRequest = true
                                        } else {
                                            if (oldMasterConfigVersion == null) {
                                                JioLog.d("oldMasterConfigVersion is null means 1st ad request")
                                                shouldMakeAdRequest = true
                                            } else {
                                                JioLog.d(
                                                    requestModel.adspotId + " :Config version is same.Show ad from local storage. vr = " +
                                                            config.optString("vr")
                                                )
                                            }
                                        }
                                    } else {
                                        shouldMakeAdRequest = true
                                    }
                                } else {
                                    shouldMakeAdRequest = true
                                    JioLog.d(requestModel.adspotId + " :adspot does not have multi ad node")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    JioLog.e("Error in onSuccess() of masterConfig " + Utility.printStacktrace(e))
                    Utility.logError(
                        requestModel.context,
                        requestModel.adspotId,
                        ErrorRequestModel.Severity.HIGH,
                        "EXCEPTION_AFTER_ON_SUCCESS_OF_MASTER_CONFIG",
                        e.toString(),
                        jioAdViewListener?.getCSLValue(),
                        null,
                        "onSuccessOfMasterConfigResponse",
                        "JioAdViewController", jioAdViewListener?.shouldUseVolley(), null
                    )
                }
                // te is forwarded only when the context is an Activity. Otherwise it is cleared
                // and an empty string is sent.
                if (!TextUtils.isEmpty(teValue) && mContext is Activity) {
                    getAd(shouldMakeAdRequest, requestModel, teValue!!)
                } else {
                    teValue = null
                    getAd(shouldMakeAdRequest, requestModel, "")
                }
            } else {
                getAd(false, requestModel, "")
            }
        }
    }

    private fun getAd(shouldMakeAdRequest: Boolean, requestModel: AdRequestModel, te: String) {
        ccbString = Utility.getCcbValue(mContext, jioAdView?.adSpotId)
        // This overwrites any teValue set in proceedWithAdRequest, so the cleared or empty value
        // is what later code sees.
        teValue = te
        if (isMultiAdEnabled) {
            if (shouldMakeAdRequest) {
                checkThrottleLogicAndMakeAdRequest(requestModel, te)
            } else {
                // With multi-ad on and an unchanged config version, the stored ad is shown. A
                // request is made only when none is stored.
                val isAdPresentInSp = MasterConfigController.isAdPresentInSp(requestModel.adspotId)
                JioLog.d(requestModel.adspotId + " :check if ad Present In Sp = $isAdPresentInSp")
                if (isAdPresentInSp) {
                    retrieveAndProcessLocalAd(true)
                } else {
                    checkThrottleLogicAndMakeAdRequest(requestModel, te)
                }
            }
        } else {
            makeAdRequest(isMultiAdEnabled, requestModel, te, null)
        }
    }

    /**
     * Checks if Throttle logic is enabled or not. If yes, determine
     * the domain name and make ad request to that domain
     */
    private fun checkThrottleLogicAndMakeAdRequest(
        requestModel: AdRequestModel,
        te: String?
    ) {
        // Without throttling, or without a context or adspot id, the request goes to the default
        // domain (a null domain).
        if (isThrottleLogicEnabled() && mContext != null && !TextUtils.isEmpty(requestModel.adspotId)) {
            val index = MasterConfigController.getIncrementedIndex(requestModel.adspotId!!)!!
            JioLog.d(requestModel.adspotId + " :Throttle logic enabled, index $index")
            // The adspot data and the index together choose the domain for this request.
            val masterConfigAdSpot: String? = MasterConfigController.getMasterConfigAdspotData(
                mContext!!,
                requestModel.adspotId!!,
                getFilteredPackageName() ?: ""
            )
            val selectedDomainName = MasterConfigController.getDomainName(
                requestModel.adspotId!!,
                masterConfigAdSpot, index
            )
            JioLog.d(requestModel.adspotId + " :Selected Domain name: $selectedDomainName")
            // NO_FILL and BACKUP_AD are matched case-insensitively. NO_FILL fails without any
            // network call, BACKUP_AD serves the stored ad, and any other value, including null,
            // is used as the request domain.
            when {
                selectedDomainName != null && selectedDomainName.equals(
                    "NO_FILL",
                    ignoreCase = true
                ) -> {
                    val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    jioAdError.setErrorDescription("No Ad in Inventory")
                    jioAdViewListener!!.adFailedToLoad(
                        jioAdError, true, ErrorRequestModel.Severity.HIGH, "",
                        "isThrottleLogicEnabled()", "JioAdViewController"
                    )
                }
                selectedDomainName != null && selectedDomainName.equals(
                    "BACKUP_AD",
                    ignoreCase = true
                ) -> {
                    retrieveAndProcessLocalAd(false)
                }
                else -> {
                    makeAdRequest(isMultiAdEnabled, requestModel, te, selectedDomainName)
                }
            }
        } else {
            JioLog.d("Throttle logic disabled")
            makeAdRequest(isMultiAdEnabled, requestModel, te, null)
        }
    }

    private fun makeAdRequest(
        isMultiAdEnabled: Boolean,
        adRequestModel: AdRequestModel,
        te: String?,
        selectedDomainName: String?
    ) {
        JioLog.d("inside makeAdRequest.isMultiAdEnabled : $isMultiAdEnabled")
        // A missing context or a destroyed listener ends here with an unknown-error failure. If
        // the listener itself is null, nothing is reported.
        if (!(mContext != null && jioAdViewListener != null && !jioAdViewListener!!.isDestroyed)) {
            val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_UNKNOWN)
            jioAdError.setErrorDescription("Ad failed to load: Unknown Error")
            jioAdViewListener?.adFailedToLoad(
                jioAdError, true, ErrorRequestModel.Severity.HIGH, adId,
                "makeAdRequest:onError", "JioAdViewController"
            )
            return
        }
        var isMultiAdEnabledVal = isMultiAdEnabled
        // Each request gets a new ConnectionHandler, which replaces the previous one.
        mConnectionHandler = ConnectionHandler(mContext!!)

        // When a JioAdsLoader is attached, the content video length and cue points go to the
        // handler and multi-ad is switched off for this request only. The local copy changes; the
        // isMultiAdEnabled field keeps its value.
        if (jioAdViewListener?.jioAdsLoader != null) {
            val jioAdsLoader: JioAdsLoader? = jioAdViewListener?.jioAdsLoader
            if (jioAdsLoader != null) {
                mConnectionHandler?.jioAdsLoader = jioAdsLoader
                mConnectionHandler?.contentVideoLength = jioAdsLoader.contentVideoLength
                val cuePoints: ArrayList<Long>? = jioAdsLoader.contentVideoCuePoint
                if (cuePoints != null && mConnectionHandler != null) {
                    mConnectionHandler!!.cOntentVideoCuePoints = cuePoints
                }
            }
            isMultiAdEnabledVal = false
        }

        // PRISM forces the multi-ad flag back on after the loader branch may have cleared it, so
        // PRISM requests always go out as multi-ad and a failed one falls back to the backup ad.
        if (mAdType == JioAdView.AD_TYPE.PRISM) {
            isMultiAdEnabledVal = true
        }
        val handler = mConnectionHandler ?: return
        handler.makeAdRequest(
            isMultiAdEnabledVal, adRequestModel,
            object : NetworkTaskListener {
                override fun onSuccess(response: String, headers: Map<String, String>) {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed) {
                        // The request timer is cancelled before the response is handled, so a late
                        // timeout cannot fire after success.
                        cancelAdRequestTimer()
                        JioLog.i("Response headers for " + jioAdView?.adSpotId + ": " + headers)
                        JioLog.i("Ad response for " + jioAdView?.adSpotId)
                        JioLog.printLongResponse(response)
                        // For PRISM, when a parsed config exists and wu is 1, the response is
                        // dropped after the timer is cancelled. Nothing is stored and no listener
                        // callback fires.
                        if (mAdType == JioAdView.AD_TYPE.PRISM && getParseConfigResponse() != null) {
                            val ttl = adRequestModel.wu
                            if (ttl != null && ttl == 1) return
                        }
                        adResponse = response
                        responseHeaders = headers
                        jioAdView?.setHeaders(headers)
                        handleResponse(adRequestModel)
                    } else {
                        JioLog.d("JioAdView object already destroyed in onSuccess adrequest")
                        // A destroyed listener gets no callback. The controller releases its state
                        // instead.
                        onDestroy()
                    }
                }

                override fun onError(responseCode: Int, error: Any?) {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed) {
                        // This uses the per-request flag, not the field. Multi-ad and PRISM
                        // requests fall back to the locally stored backup ad, while loader-driven
                        // requests report a network error.
                        if (isMultiAdEnabledVal) {
                            JioLog.d("Error while getting multi ad response so trying backup ad.Error: $error")
                            retrieveAndProcessLocalAd(false)
                        } else {
                            JioLog.d("onError for: " + jioAdView?.adSpotId)
                            if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed) {
                                cancelAdRequestTimer()
                                // View removal is posted to the main looper, because views may
                                // only be changed on the main thread.
                                Handler(Looper.getMainLooper()).post { jioAdView?.removeAllViews() }
                                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NETWORK_ERROR)
                                jioAdError.setErrorDescription("Ad failed to load: $responseCode-$error")
                                jioAdViewListener?.adFailedToLoad(
                                    jioAdError, true, ErrorRequestModel.Severity.HIGH,
                                    adId, "makeAdRequest:onError", "JioAdViewController"
                                )
                            } else {
                                JioLog.d("JioAdView object already destroyed")
                            }
                        }
                        // Both error branches store the sequencing config from the headers and the
                        // block-cache time, whether the backup ad was tried or failure was
                        // reported.
                        storeAdSequenceParams(
                            getStringValue(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG),
                            true
                        )
                        saveBlockCacheAdTime()
                    } else {
                        JioLog.d("JioAdView object already destroyed in onerror of adrequest")
                        onDestroy()
                    }
                }

            }, te, selectedDomainName
        )
    }
}
