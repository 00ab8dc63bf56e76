package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.audioad.JioInstreamAudio
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.interstitial.JioInterstitialAdView
import com.galsavik.jioads.mediation.partners.videoutils.JioMediationVideoController
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.xrayview.models.MasterXrayResponse
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class JioAdViewController {
    private var adResponse: String? = null
    private var jioInstreamVideo: JioInstreamVideo? = null
    private var jioInstreamAudio: JioInstreamAudio? = null
    private var jioInterstitialAdView: JioInterstitialAdView? = null
    private var isInstreamMediation: Boolean = false
    var isFirstAdMediation: Boolean = false
    var isFirstMedPrepared: Boolean = false
    private var mediationHeaderArray: JSONArray? = null
    private var isMediationNativeAd: Boolean = false
    private var isMultiAdEnabled: Boolean = false
    internal var jioAdView: JioAdView?= null
    internal var mContext: Context?= null
    private var mAdType: JioAdView.AD_TYPE?= null
    internal var jioAdViewListener: JioAdViewListener? = null
    private var mAdController: JioVastParserUtility? = null
    private var mAdData: Any? = null
    private var responseListener: JioCommonListener.ResponseListener? = null
    private var parseConfigResponse: MasterXrayResponse? = null
    private var responseHeaders: Map<String, String>? = null

    // Returns the first slot whose time range contains the paused position
    internal fun calculateSlotId(videoPausedTime: Long ): MasterXrayResponse.Slots? {
        if (parseConfigResponse?.slots != null) {
            for (slot in parseConfigResponse?.slots!!) {
                // Both bounds are inclusive and the first match wins, so with slots 0–10000 and
                // 10000–20000 a pause at 10000 returns the first slot.
                if (slot.slotData?.startTimeStamp!! <= videoPausedTime && slot.slotData?.endTimeStamp!! >= videoPausedTime) {
                    return slot
                }
            }
        }
        return null
    }

    internal fun getAudioCurrentPosition(): Int {
        // Returns 0 when no audio ad is attached.
        return jioInstreamAudio?.audioCurrentPosition ?: 0
    }

    internal fun getAudioAdDuration(): Int {
        return jioInstreamAudio?.audioAdDuration ?: 0
    }

    internal fun getVideoCurrentPosition(): Int {
        return jioInstreamVideo?.videoCurrentPosition ?: 0
    }

    internal fun getVideoAdDuration(): Int {
        // Returns 0 when no video ad is attached.
        return if (jioInstreamVideo != null) jioInstreamVideo?.videoAdDuration!! else 0
    }

    private fun isNativeMediationAd(mediationHeaders: String): Boolean {
        try {
            val arrMediation = JSONArray(mediationHeaders)
            // isNull is also true for an index past the array end, so that case returns false. If
            // jioAdView is null, the !! on the next line throws and the catch turns it into false.
            if(!arrMediation.isNull(jioAdView?.mediationIndexCounter?:0)) {
                val jsonObject = arrMediation.getJSONObject(jioAdView?.mediationIndexCounter!!)

                if ((jsonObject != null) && (jsonObject.has("network_name") && jsonObject.has("type"))){
                    jsonObject.getString("network_name")
                    var isNative = false
                    // The match is a case-insensitive substring, so a type such as "Native_Banner"
                    // counts as native.
                    val adType = jsonObject.getString("type").lowercase(Locale.getDefault())
                    if (adType.contains("native"))
                        isNative = true
                    return isNative
                }
            }
        } catch (exp: java.lang.Exception){

        }

        return false
    }

    fun isInstreamMediationAd(mediationHeader: String): Boolean {
        try {
            val arrMediation = JSONArray(mediationHeader)
            if(!arrMediation.isNull(jioAdView?.mediationIndexCounter?:0)) {
                val jsonObject = arrMediation.getJSONObject(jioAdView?.mediationIndexCounter!!)
                if ((jsonObject != null) && (jsonObject.has("network_name") && jsonObject.has("type"))){
                    jsonObject.getString("network_name")
                    val adType = jsonObject.getString("type")
                    // Any type containing "video" in any case counts as instream mediation.
                    if(null != adType && adType.lowercase(Locale.getDefault()).contains("video")) {
                        return true
                    }
                }
            }
        } catch (exp: java.lang.Exception) {
        }
        return false
    }

    internal fun handleResponse(adRequestModel: AdRequestModel?) {
        if (isMultiAdEnabled) {
            try {
                // A missing context, an empty adspot id or an empty response goes straight to the
                // backup-ad path.
                if (mContext != null && !TextUtils.isEmpty(adRequestModel?.adspotId) && !TextUtils.isEmpty(adResponse)) {
                    val responseObject = JSONObject(adResponse!!)
                    if (responseObject.has("success")) {
                        val status = responseObject.optString("success")
                        // toBoolean is true only for "true" in any case, so values such as "1" or
                        // "yes" take the backup-ad path.
                        if (!TextUtils.isEmpty(status) && status.toBoolean()) {
                            if (responseObject.has("result")) {
                                // The throttle is recorded as soon as a successful result arrives,
                                // before the master config is read.
                                MasterConfigController!!.setAdReceivedThrottle(adRequestModel?.adspotId!!)
                                val masterConfigData = MasterConfigController!!.getMasterConfigAdspotData(mContext!!, adRequestModel?.adspotId!!, getFilteredPackageName() ?: "")
                                var resultObject: JSONObject? = null
                                if (!TextUtils.isEmpty(masterConfigData)) {
                                    val totalMcObject = JSONObject(masterConfigData)
                                    if (totalMcObject.has("config")) {
                                        val configObject = totalMcObject.getJSONObject("config")
                                        if (configObject.has("vr")) {
                                            val masterConfigVersion = configObject.optString("vr")
                                            val logMessage = adRequestModel?.adspotId + " : masterConfigVersion: " + masterConfigVersion
                                            JioLog.d(logMessage)
                                            // putting masterconfig version to multiad response result object
                                            resultObject = responseObject.getJSONObject("result").putOpt("vr", masterConfigVersion)
                                        }
                                    }
                                }
                                // A fresh successful result clears the stored location preference
                                // and the backup-ad selections before the new multi-ad data is
                                // stored.
                                SPHelper.remove(mContext!!, "multiad_pref", "loc")
                                Utility.isBackUpAdSelected.clear()
                                MasterConfigController!!.storeMultiAdData(jioAdView!!.adSpotId, resultObject.toString())
                                JioLog.d("MultiAd is enabled and status is success")
                                // PRISM ads process the raw response directly. Other types pass
                                // true to retrieveAndProcessLocalAd, while the failure branches
                                // pass false to fall back to backup ads.
                                when (mAdType) {
                                    JioAdView.AD_TYPE.PRISM -> {
                                        processResponse(adResponse, responseHeaders)
                                    }
                                    else -> {
                                        retrieveAndProcessLocalAd(true)
                                    }
                                }
                            } else {
                                JioLog.e("MultiAd is enabled but result node is not available, trying backup ads")
                                retrieveAndProcessLocalAd(false)
                            }
                        } else {
                            JioLog.e("inside isMultiAdEnabled block and status is not success so trying backup ads")
                            retrieveAndProcessLocalAd(false)
                        }
                    } else {
                        JioLog.e("inside isMultiAdEnabled block and success node unavailable so trying backup ads")
                        retrieveAndProcessLocalAd(false)
                    }
                } else {
                    JioLog.e("adResponse is null so trying backup ad from handleResponse()")
                    retrieveAndProcessLocalAd(false)
                }
            } catch (exception: Exception) {
                JioLog.e("Error in requestAd()  " + Utility.printStacktrace(exception))
                Utility.logError(
                    mContext, jioAdView?.adSpotId, ErrorRequestModel.Severity.HIGH, "EXCEPTION_MASTER_CONFIG", exception.toString(), jioAdViewListener?.cslValue, null, "makeAdRequest:onSuccess", "JioAdViewController", jioAdViewListener?.shouldUseVolley(), null)
            }
        } else {
            // Process the normal response
            JioLog.d("Single Ad response")
            processResponse(adResponse, responseHeaders)
        }
    }

    /**
     * Returns true when the response is a mediation ad and has been passed on to the response listener.
     */
    private fun checkMediation(headers: Map<String, String>?): Boolean {
        if (jioAdView != null && jioAdView!!.isMediationAd && headers != null) {
            // The native check runs first, and a native ad returns before callToOnAdReceived is
            // invoked, unlike the VAST and HTML branches below.
            isMediationNativeAd = isNativeMediationAd(headers[Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader()]!!)
            if (headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader()) && isMediationNativeAd) {
                jioAdViewListener?.setResponseType(0)
                jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                // The trim removes every leading and trailing character up to the space character,
                // control characters included.
                responseListener?.onResponseReceived(adResponse?.trim { it <= ' ' })
                return true
            } else {
                if(headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())){
                    isMediationNativeAd = false
                    if (headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader()))
                        isInstreamMediation = isInstreamMediationAd(headers[Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader()]!!)
                    if (isInstreamMediation) {
                        JioLog.d("VAST Mediation Ad")
                        // Response types: 0 native, 1 VAST mediation, 2 HTML mediation.
                        jioAdViewListener?.setResponseType(1)
                    } else {
                        JioLog.d("HTML Mediation Ad")
                        jioAdViewListener?.setResponseType(2)
                    }

                    this.callToOnAdReceived()
                    jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                    responseListener?.onResponseReceived(adResponse?.trim { it <= ' ' })
                    return true
                }
            }
        } else {
            JioLog.d("Not a mediation ad so returning false")
            // Reset so a flag left over from an earlier mediated response does not carry over to a
            // plain ad.
            isInstreamMediation = false
        }
        return false
    }

    internal fun getMediationHeaderArray(): JSONArray? {
        return mediationHeaderArray
    }

    private fun initMediationHeaderArray(headers: Map<String, String>?) {
        if (headers != null) {
            if (headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader())) {
                val headerJioMed = headers[Constants.ResponseHeaderKeys.Jio_ADS_MED.getResponseHeader()]
                if (!TextUtils.isEmpty(headerJioMed)) {
                    try {
                        // A malformed or missing header leaves any earlier array in place rather
                        // than clearing it.
                        this.mediationHeaderArray = JSONArray(headerJioMed)
                    } catch (e: Exception) {
                    }

                }
            }
        }
    }

    /**
     * This method is used to close the interstitial ad.
     */
    fun closeInterstitialAd() {
        jioInterstitialAdView?.forceCloseAd()
    }

    /**
     * This method is used to get the current ad's mediation controller for Instream Ads
     */
    fun getCurrentAdMediationController(): JioMediationVideoController? {
        jioInstreamVideo?.let {
            return it.currentMediationVideoController
        }
        return null
    }

    /**
     * This method is used to add a mediation url to the VAST ad and prepare the player for the first mediated ad
     */
    fun addMediationUrl(url: String, jioMediationVideoController: JioMediationVideoController, duration: Int?, skipOffset: Int, height: Int?, width: Int?) {
        (mAdController as? JioVastAdController)?.let {
            val adModel = it.addMediationUrl(url, jioMediationVideoController, duration, skipOffset, height, width)
            // Only the first mediated ad prepares the player, and only once. Later URLs are only
            // added to the controller.
            if (isFirstAdMediation && !isFirstMedPrepared) {
                jioInstreamVideo?.let { instream ->
                    mAdData = adModel
                    instream.preparePlayer()
                    isFirstMedPrepared = true
                }
            }
        }
    }

    /**
     * This method is used to check if the current ad is mediated
     */
    fun isCurrentAdMediation(): Boolean {
        jioInstreamVideo?.let {
            return it.isCurrentAdMediation
        }
        return false

    }

    /**
     * This method is used to set the data for the mediation ad
     */
    fun setData(mediationIndexCounter: Int) {
        (mAdController as? JioVastAdController)?.let {
            // Without a parsed header array, the controller keeps its current array.
            mediationHeaderArray?.let { mArray ->
                it.currMedArray = mArray
            }
            // A counter of 0 or less leaves the controller's existing counter unchanged.
            if(mediationIndexCounter > 0) it.mediationIndexCounter = mediationIndexCounter
        }
    }

}
