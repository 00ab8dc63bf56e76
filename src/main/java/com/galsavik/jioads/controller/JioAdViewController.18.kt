package com.galsavik.jioads.controller

import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.multiad.AdSelector
import com.galsavik.jioads.multiad.FCapManager
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.Executors
import org.json.JSONObject

class JioAdViewController {

    private val isThrottleLogicEnabled: Boolean
        get() {
            // Throws if jioAdView is null or no throttle index exists for the ad spot. An index of
            // -1 means throttling is off.
            val throttleIndex = MasterConfigController.getThrottleIndex(jioAdView!!.getAdSpotId())!!
            return throttleIndex.toInt() != -1
        }

    fun isResponseValid(): Boolean {
        // The response counts as valid unless the expiry header is present and its value has
        // passed. For example, an expiry of 1000 against a current time of 2000 returns false.
        if(!responseHeaders.isNullOrEmpty()
            && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.PGM_EXPIRY.getResponseHeader())){
            try {
                val calObj: Calendar = Calendar.getInstance() as Calendar
                return (responseHeaders!![Constants.ResponseHeaderKeys.PGM_EXPIRY.getResponseHeader()])!!.toLong() > calObj.timeInMillis
            } catch (ex: Exception){
                // An expiry value that cannot be parsed as a long is treated as not expired.
                return true
            }
        }
        return true

    }
    fun getVCEFlag(adId : String?) : String?{
        if(!responseHeaders.isNullOrEmpty()){
            // A direct VCE header takes precedence over anything inside the JIO_DATA JSON.
            if(responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_VCE.getResponseHeader()))
                return responseHeaders!![Constants.ResponseHeaderKeys.JIO_VCE.getResponseHeader()]
            else if(!isMultiAdEnabled
                && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader())
                && !TextUtils.isEmpty(adId)
            ) {
                val vceCode = responseHeaders!![Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader()]
                if (!TextUtils.isEmpty(vceCode)) {
                    try {
                        val headerJSON = JSONObject(vceCode!!)
                        // Pod or fallback responses carry the flag per ad inside their campaigns
                        if(!isMultiAdEnabled && (headerJSON.has("pod") || headerJSON.has("fbk")) && !TextUtils.isEmpty(adId)) {
                            // "pod" wins when both "pod" and "fbk" exist. The first campaign, in
                            // JSON key order, that lists adId with a "vce" supplies the value.
                            val podJSON =
                                if (headerJSON.has("pod")) headerJSON.getJSONObject("pod") else headerJSON.getJSONObject(
                                    "fbk"
                                )
                            if (podJSON.has("cmps")) {
                                val cmpJSON = podJSON.getJSONObject("cmps")
                                val keysItr: Iterator<*> = cmpJSON.keys()
                                while (keysItr.hasNext()) {
                                    val cmpId = keysItr.next() as String
                                    val cmp = cmpJSON.getJSONObject(cmpId)
                                    if (cmp.has("ads")) {
                                        val ads = cmp.getJSONObject("ads")
                                        if (ads.has(adId)) {
                                            val ad = ads.getJSONObject(adId)
                                            if (ad.has("vce")) {
                                                return ad.getString("vce")
                                            }
                                        }
                                    }
                                }
                            }
                        } else  if(headerJSON.has("vce")){
                            return headerJSON.getString("vce")
                        }

                    } catch (ex: java.lang.Exception) {
                        JioLog.d("Exception fetching vce from header")
                    }
                }
            }
        }
        return null
    }
    fun getClickId(adId : String?) : String?{
        if(!responseHeaders.isNullOrEmpty()){
            // A plain "cid" header takes precedence over the per-ad value in JIO_DATA.
            if(responseHeaders!!.containsKey("cid"))
                return responseHeaders!!["cid"]
            else if(!isMultiAdEnabled &&
                responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader())
                && !TextUtils.isEmpty(adId) ){
                val response = responseHeaders!![Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader()]
                if(!TextUtils.isEmpty(response) && !TextUtils.isEmpty(adId)){
                    try {
                        val headerJSON = JSONObject(response!!)
                        // Pod or fallback responses carry the click id per ad inside their campaigns
                        if(!isMultiAdEnabled && (headerJSON.has("pod") || headerJSON.has("fbk")) && !TextUtils.isEmpty(adId)) {
                            // Same lookup as the VCE flag: "pod" is preferred over "fbk", and the
                            // first campaign listing adId with a "cid" wins.
                            val podJSON =
                                if (headerJSON.has("pod")) headerJSON.getJSONObject("pod") else headerJSON.getJSONObject(
                                    "fbk"
                                )
                            if (podJSON.has("cmps")) {
                                val cmpJSON = podJSON.getJSONObject("cmps")
                                val keysItr: Iterator<*> = cmpJSON.keys()
                                while (keysItr.hasNext()) {
                                    val key = keysItr.next() as String
                                    val cmp = cmpJSON.getJSONObject(key)
                                    if (cmp.has("ads")) {
                                        val ads = cmp.getJSONObject("ads")
                                        if (ads.has(adId)) {
                                            val ad = ads.getJSONObject(adId)
                                            if (ad.has("cid")) {
                                                return ad.getString("cid")
                                            }
                                        }
                                    }
                                }
                            }
                        } else  if(headerJSON.has("cid")){
                            return headerJSON.getString("cid")
                        }

                    }catch (ex : java.lang.Exception){
                        JioLog.d("Exception fetching click id from header")
                    }
                }
            }
        }
        return null
    }

    fun getCampaignId(adIds : ArrayList<String>?) : String?{
        // A campaign id header takes precedence over searching the pod.
        if(!responseHeaders.isNullOrEmpty() && responseHeaders!!.containsKey(
                Constants.ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID.getResponseHeader()
            )){
            return responseHeaders!![Constants.ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID.getResponseHeader()]
        }
        else if(!adIds.isNullOrEmpty() && !isMultiAdEnabled && (responseHeaders!!.containsKey(
                Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader()
            ))){
            var campaignId : String? = null
            val response = getStringValue(Constants.ResponseHeaderKeys.JIO_DATA)
            try {
                val headerJSON = JSONObject(response)
                // Only "pod" is searched here; a fallback "fbk" block yields no campaign id.
                if(headerJSON.has("pod")){
                    val pod = headerJSON.getJSONObject("pod")
                    if(pod.has("cmps")){
                        val cmps = pod.getJSONObject("cmps")
                        val cmpKeys = cmps.keys()
                        while (cmpKeys.hasNext()){
                            val cmpId = cmpKeys.next()
                            val cmp = cmps.getJSONObject(cmpId)
                            if(cmp.has("ads")){
                                val ads = cmp.getJSONObject("ads")
                                for (addId : String in adIds){
                                    if(ads.has(addId)){
                                        campaignId = cmpId
                                        // This break leaves only the inner loop. A later campaign
                                        // that also lists one of the ids overwrites campaignId, so
                                        // the last match in key order wins.
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ex : java.lang.Exception){

            }
            return campaignId
        }
        return null
    }
    fun addFCAPCount(campaignId : String?, key : String?){
        JioLog.d(jioAdView?.getAdSpotId() + ": Inside addFCAPCount.key=" + key)
        if(!responseHeaders.isNullOrEmpty()){

            // Frequency cap sources are tried in order: the FCAP map header (needs a non-empty
            // campaignId), then the FCAP header, then JIO_DATA. An empty campaignId falls through
            // to the later sources.
            if(responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_FCAP_MAP.getResponseHeader())
                && !TextUtils.isEmpty(campaignId)){
                val modifierResponse = (responseHeaders!![Constants.ResponseHeaderKeys.Jio_FCAP_MAP.getResponseHeader()])
                if(!TextUtils.isEmpty(modifierResponse)){
                    // key must be non-null here, or this throws before any count is added.
                    FCapManager(mContext).addCount(jioAdView?.getAdSpotId()!!, campaignId!!, modifierResponse!!, key!!)
                }
            } else if(responseHeaders!!.containsKey(
                    Constants.ResponseHeaderKeys.Jio_FCAP.getResponseHeader()
                )){
                val mod = getStringValue(
                    Constants.ResponseHeaderKeys.Jio_FCAP)
                try {
                    // The FCAP header carries its own "campaignid", which is used instead of the
                    // campaignId argument.
                    val obj = JSONObject(mod)
                    if(obj.has("campaignid")){
                        val fcapCampaignId = obj.getString("campaignid")
                        if(!TextUtils.isEmpty(fcapCampaignId) && obj.has("mod")
                            && obj.getJSONObject("mod").has("fcr")){
                            val modObj = obj.getJSONObject("mod").getJSONObject("fcr")
                            FCapManager(mContext).addCount(jioAdView!!.getAdSpotId(), fcapCampaignId, modObj.toString(), key!!)
                        }
                    }
                } catch (ex : java.lang.Exception){
                    ex.printStackTrace()
                }
            } else if(responseHeaders!!.containsKey(
                    Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader()
                )){
                val mod = getStringValue(
                    Constants.ResponseHeaderKeys.JIO_DATA)
                try {
                    val obj = JSONObject(mod)
                    // Inside JIO_DATA the FCAP entry is a JSON string that must be parsed a second
                    // time. Only when it is absent is the pod campaign checked.
                    if(obj.has(Constants.ResponseHeaderKeys.Jio_FCAP.getResponseHeader())){
                        val fcapString = obj.getString(Constants.ResponseHeaderKeys.Jio_FCAP.getResponseHeader())
                        try {
                            val json = JSONObject(fcapString)
                            if(json.has("campaignid")){
                                val fcapCampaignId = json.getString("campaignid")
                                if(!TextUtils.isEmpty(fcapCampaignId) && json.has("mod")
                                    && json.getJSONObject("mod").has("fcr")){
                                    val modObj = json.getJSONObject("mod").getJSONObject("fcr")
                                    FCapManager(mContext).addCount(jioAdView!!.getAdSpotId(), fcapCampaignId, modObj.toString(), key!!)
                                }
                            }
                        } catch (ex : java.lang.Exception){
                            ex.printStackTrace()
                        }
                    } else if(!isMultiAdEnabled && obj.has("pod") && campaignId != null){
                        val pod = obj.getJSONObject("pod")

                        if(pod.has("cmps") && pod.getJSONObject("cmps").has(campaignId)){
                            val cmp = pod.getJSONObject("cmps").getJSONObject(campaignId)
                            if(cmp.has("fcr")){
                                // The campaign's "fcr" is itself a JSON string whose "mod.fcr"
                                // object is what gets counted.
                                val fcap = cmp.getString("fcr")
                                val fcapObj = JSONObject(fcap)
                                if(fcapObj.has("mod")){
                                    val mod = fcapObj.getJSONObject("mod")
                                    if(mod.has("fcr")){
                                        //Save FCAP and Modifier Keys
                                        FCapManager(mContext).addCount(jioAdView!!.getAdSpotId(), campaignId, mod.getJSONObject("fcr").toString(), key!!)
                                    }
                                }
                            }
                        }
                    }
                }  catch (ex : java.lang.Exception){
                    ex.printStackTrace()
                }
            }
        }
    }

    val ccb: String?
        get() = ccbString

    var jioAdViewListener: JioAdViewListener? = null
    var dynamicSizes: List<Constants.DynamicDisplaySize>? = null
    var jioAdView: JioAdView? = null
    var mContext: Context? = null
    var ccbString: String? = null
    var teValue: String? = null
    fun getTe() : String?{
        return teValue
    }
    val customDisplayAdSize: List<Constants.DynamicDisplaySize>?
        get() = dynamicSizes

    fun getFilteredPackageName(): String? {
        var packageName: String? = null
        var packageInfo: PackageInfo? = null
        // Returns null when there is no context or package manager. A package name set on
        // jioAdView overrides the app's own package.
        if (mContext != null && mContext!!.packageManager != null) {
            if (TextUtils.isEmpty(jioAdView?.packageName)) {
                if (mContext != null && mContext!!.packageManager != null) {
                    packageInfo =
                        mContext!!.packageManager.getPackageInfo(mContext!!.packageName, 0)
                }
                if (packageInfo != null) packageName = packageInfo.packageName
            } else {
                packageName = if (jioAdView != null) jioAdView?.packageName else null
            }
        }
        return packageName
    }

    private var responseHeaders: MutableMap<String, String>?=null
    var isMultiAdEnabled = false
        private set

    // Looks up the next production ad on a background thread so looped video playback can continue
    fun prepareNextVideoAd() {
        val jioAdViewController = this
        // The runnable re-checks context, view, ad spot and listener, so a controller detached
        // before it runs does nothing.
        val runnable = Runnable {
            JioLog.d("prepareNextVideoAd() - preparing next ad for infinte looping")
            if(jioAdViewController.mContext != null && jioAdViewController.jioAdView != null && jioAdViewController.jioAdView?.getAdSpotId() != null &&
                jioAdViewController.jioAdViewListener != null) {
                var metaDataMap: HashMap<String, String>? = jioAdViewController.getConsolidatedMetadata()
                JioLog.i("Checking if Production Ad Available locally")
                // A publisher custom ad uses its updated duration; otherwise the requested
                // duration is used. Either falls back to -1 when unavailable.
                val requestedDuration: Long = if(jioAdViewController.jioAdViewListener?.isPublisherUsingCustomAd() == true)
                    jioAdViewController.jioAdViewListener?.getCustomUpdatedAdDuration()?:-1L else
                    (jioAdViewController.jioAdViewListener?.getRequestedAdDuration()?:-1).toLong()
                val listener = object :
                    AdSelector.MultiAdSelectionListener {
                    override fun onMultiAdSelectionSuccessAdPodResponse(adPodResponse: AdPodResponse?,ccb: String?) {
                        // Headers are replaced with the selected pod's headers, so the header
                        // getters above read this response from now on.
                        jioAdViewController.responseHeaders =
                            adPodResponse?.adResponseModel?.responseHeaders
                        // Setting this disables the per-ad JIO_DATA pod lookups in getVCEFlag,
                        // getClickId, getCampaignId and addFCAPCount.
                        jioAdViewController.isMultiAdEnabled = true
                        // The spot id from the pod response is added only if the metadata has no
                        // slot id yet, so an existing value is kept.
                        if (adPodResponse?.jioAdView?.getAdSpotId() != null
                            && metaDataMap?.containsKey(AD_SLOT_ID) != true
                        ) {
                            metaDataMap?.put(
                                AD_SLOT_ID,
                                adPodResponse.jioAdView?.getAdSpotId()!!
                            )
                        }
                        if (adPodResponse?.adResponseModel?.responseHeaders?.containsKey(
                                JIO_IMPRESSION_TIMEOUT_HEADER
                            ) == true
                        ) {
                            // "10000" applies only when the header key exists but maps to null.
                            // Without the key, no timeout is put.
                            metaDataMap?.put(
                                JIO_IMPRESSION_TIMEOUT,
                                adPodResponse?.adResponseModel?.responseHeaders?.get(
                                    JIO_IMPRESSION_TIMEOUT_HEADER
                                ) ?: "10000"
                            )
                        }
                        if (adPodResponse?.adResponseModel?.responseHeaders?.containsKey(
                                RID
                            ) == true
                        ) {
                            metaDataMap?.put(
                                Constants.RequestParams.RID_PARAM,
                                adPodResponse?.adResponseModel?.responseHeaders?.get(
                                    RID
                                ) ?: ""
                            )
                        }
                        val pmFlow = adPodResponse?.adResponseModel?.isPmFlow?:false
                        // The VPAID download is skipped in the PM flow.
                        if (adPodResponse?.adResponseModel?.responseHeaders?.containsKey(
                                VPAID_HEADER
                            ) == true && !pmFlow)
                            MasterConfigController.downloadVPAID(
                                jioAdViewController.mContext,
                                jioAdViewController.ccbString,
                                adPodResponse?.adResponseModel?.responseHeaders?.get(VPAID_HEADER)
                                    ?: ""
                            )
                        if(pmFlow){
                            // In the PM flow only the first ad is saved with its files, and
                            // nothing is handed to the listener. This throws if adResponseList is
                            // null.
                            if(adPodResponse?.adResponseList?.size!!>0){
                                MasterConfigController.saveProdObjectWithFiles(
                                    jioAdViewController.mContext, metaDataMap?:HashMap(),
                                    adPodResponse!!.adResponseList!![0],adPodResponse.jioAdView?.getAdSpotId(),adPodResponse.jioAdView?.getAdType(),
                                    jioAdViewController.ccbString, jioAdViewController.getFilteredPackageName() ?: ""
                                )
                            }
                        } else {
                            val adResponseList: ArrayList<AdResponseModel>? = adPodResponse?.adResponseList
                            jioAdViewController.responseHeaders =
                                adPodResponse?.adResponseModel?.responseHeaders
                            if (adResponseList != null) {
                                if (adResponseList.size > 0) {
                                    // The slot id is stamped into the first ad's HTML tag JSON,
                                    // inside "render" when present and at the top level otherwise.
                                    // Non-JSON tag data is logged and left unchanged.
                                    if (!TextUtils.isEmpty(adResponseList[0].getHtmlTagData())) {
                                        try {
                                            val jsonObject = JSONObject(adResponseList[0].getHtmlTagData()!!)
                                            if (jsonObject.has("render")) {
                                                val renderObject = jsonObject.getJSONObject("render")
                                                renderObject.put(
                                                    Constants.RequestParams.SLOT_ID,
                                                    metaDataMap!![Constants.RequestParams.SLOT_ID]
                                                )
                                                adResponseList[0].setHtmlTagData(jsonObject.toString())
                                            } else {
                                                jsonObject.put(
                                                    Constants.RequestParams.SLOT_ID,
                                                    metaDataMap?.get(
                                                        Constants.RequestParams.SLOT_ID
                                                    ) ?: ""
                                                )
                                                adResponseList[0].setHtmlTagData(jsonObject.toString())
                                            }
                                        } catch (ex: Exception) {
                                            JioLog.e("Controller", ex.message ?: "")
                                        }

                                    }
                                    val updatedResponseHeaders = HashMap<String?, String?>()
                                    if (jioAdViewController.jioAdViewListener != null) {
                                        // Nothing is delivered unless the listener reports an ad
                                        // duration. When it does, that duration replaces any
                                        // publisher custom duration.
                                        jioAdViewController.jioAdViewListener?.getAdDuration()?.let { it ->
                                            jioAdViewController.jioAdViewListener?.setPublisherCustomDurationApplicable(
                                                false
                                            )
                                            jioAdViewController.jioAdViewListener?.setRequestedAdDuration(
                                                it
                                            )

                                            jioAdViewController.teValue =
                                                adPodResponse?.adResponseModel?.responseHeaders?.get(
                                                    Constants.ResponseHeaderKeys.JIO_TE.getResponseHeader())?:""
                                            // The duration travels in updatedResponseHeaders,
                                            // which is passed to updateOWCConsent.
                                            updatedResponseHeaders[Constants.ResponseHeaderKeys.DURATION.getResponseHeader()] =
                                                it.toString()
                                            // The response is handed to the listener only when an
                                            // ad request model exists. Consent is updated first so
                                            // the consent param read below reflects it.
                                            jioAdViewController.adRequestModel?.let {
                                                jioAdViewController.jioAdViewListener?.getUserConfig()?.let { it1 ->
                                                    updateOWCConsent(
                                                        it1, null,
                                                        metaDataMap, ccb, updatedResponseHeaders,jioAdViewController.mContext!!
                                                    )
                                                }
                                                jioAdViewController.jioAdViewListener!!.handleAdResponseOnVolley(
                                                    it,
                                                    adPodResponse?.adResponseModel!!, adPodResponse?.jioAdView,
                                                    metaDataMap?.get(Constants.RequestParams.CONSENT_PARAM), jioAdViewController.isMultiAdEnabled
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                }
                MasterConfigController.getProductionAd(
                    jioAdViewController.mContext!!,
                    jioAdViewController.jioAdView!!.getAdType()!!,
                    jioAdViewController.jioAdView!!.getAdSpotId(),
                    jioAdViewController.ccbString, requestedDuration,
                    metaDataMap,
                    jioAdViewController.teValue,
                    jioAdViewController.jioAdViewListener?.shouldUseVolley() ?: false,
                    listener,
                    jioAdViewController.adRequestModel,
                    jioAdViewController.getFilteredPackageName() ?: "",
                    jioAdViewController.podCount,
                    false
                )
            }
        }
        // Each call creates its own single-thread executor, so two calls can run their lookups
        // concurrently.
        val newCachedThreadPool = Executors.newFixedThreadPool(1)
        newCachedThreadPool.submit(runnable)
    }

}
