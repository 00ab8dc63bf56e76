package com.galsavik.jioads.network

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioAdsLoader
import com.galsavik.jioads.multiad.FCapManager
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Builds ad request params and headers and sends the request through NetworkTask or Volley. Once a
 * JioAdsLoader is set, it uses the video endpoints and the "vmi" key, and URLs go to the loader
 * instead of the network.
 */
internal class ConnectionHandler(var context: Context?) : Constants.AdRequestParameterKeys,
    Constants.SDKVersion, Constants.DeviceType, Constants.HTTPMethod {

    companion object {
        /**
         * Shared by every instance in the process. Only the first request made through any handler
         * goes through NetworkTask, even when Volley is requested. After that the flag stays false
         * until the process restarts.
         */
        private var isFirstRequest = true
    }

    private var networkTask: NetworkTask? = null
    /**
     * Passed as the timeout to every ad request and starts at 0.
     */
    private var requestTimeOut: Int? = 0

    /**
     * Only true selects Volley in makeRequest. Null or false keep NetworkTask.
     */
    private var shouldUseVolley: Boolean? = false
    /**
     * Used for the request headers only. The package name from AdRequestModel goes into the params
     * instead.
     */
    private var packageName: String? = null

    private var jioAdsLoader: JioAdsLoader? = null

    private var contentVideoLength: Long? = null
    private var contentVideoCuePoints: ArrayList<Long>? = null

    /**
     * Builds the params and chooses the endpoint from the environment, the loader and multi-ad
     * mode. It then either hands the URL to the loader or sends the request. On an exception it
     * only logs, and the listener is not called.
     */
    fun makeAdRequest(
        isMultiAdEnabled: Boolean,
        adRequestModel: AdRequestModel?,
        networkTaskListener: NetworkTaskListener?,
        teValue: String?,
        domainName: String?
    ) {
        var url: String
        val adspotId: String? = adRequestModel?.adspotId
        val localStore: String? = adRequestModel?.localStore
        try {
            val params = getAdRequestParams(
                adspotId,
                adRequestModel?.predefinedMetadata,
                adRequestModel?.removeMetaKeys,
                adRequestModel?.prevOrientation,
                adRequestModel?.isRefreshRequest,
                adRequestModel?.packageName,
                adRequestModel?.mMetaData,
                adRequestModel?.advId,
                adRequestModel?.subscriberId,
                adRequestModel?.adType,
                adRequestModel?.dynamicSizes,
                adRequestModel?.prismAdSize,
                adRequestModel?.slotId,
                adRequestModel?.primaryContentId,
                adRequestModel?.videoPauseTime,
                adRequestModel?.contentId,
                adRequestModel?.wu,
                adRequestModel?.adCount,
                adRequestModel?.tv,
                adRequestModel?.adMinDuration,
                adRequestModel?.adMaxDuration,
                adRequestModel?.isSetAsSystemApp,
                adRequestModel?.customAdSize
            )
                // te is added only in multi-ad mode and only when non-empty.
                if(isMultiAdEnabled){
                    if (!teValue.isNullOrEmpty() ) {
                        params["te"] = teValue
                    }
                }



            // params is a LinkedHashMap, so keys keep the order in which they were added.
            val strParams = Utility.encodeAdRequestParameters(params, "UTF-8")
            // These defaults match the PROD values, so an environment outside the branches below
            // keeps the PROD endpoints.
            var baseUrl = if(jioAdsLoader != null) "https://adserver.example/delivery/vapi.php" else "https://adserver.example/delivery/api.php"
            // PROD keeps this default. Only DEV, SIT and STG replace it.
            var mApiUrl = "https://adserver.example/delivery/mapi.php"
            when (JioAds.getInstance().environment) {
                JioAds.Environment.DEV -> {
                    baseUrl = if(jioAdsLoader != null) "http://203.0.113.10:6080/proxy.vapi.php" else "http://203.0.113.10:6080/proxy.api.php"
                    mApiUrl = "http://203.0.113.10:6080/proxy.mads.php"
                }
                JioAds.Environment.SIT -> {
                    baseUrl = if(jioAdsLoader != null) "http://203.0.113.10:6080/sit.vapi.php" else "http://203.0.113.10:6080/sit.api.php"
                    mApiUrl = "http://203.0.113.10:6080/sit.mads.php"
                }
                JioAds.Environment.PROD -> {
                    baseUrl = if(jioAdsLoader != null) "https://adserver.example/delivery/vapi.php"  else "https://adserver.example/delivery/api.php"
                }
                JioAds.Environment.STG -> {
                    baseUrl = if(jioAdsLoader != null) "https://adserver-stg.example/delivery/vapi.php"  else "https://adserver-stg.example/delivery/api.php"
                    mApiUrl = "https://adserver-stg.example/delivery/mapi.php"
                }
                else -> {}
            }

            // domainName overrides only the mads endpoint. One trailing '/' is dropped so the path
            // joins with a single slash.
            if (isMultiAdEnabled) {
                var mDomainName: String? = domainName
                if (!domainName.isNullOrEmpty()) {
                    if (domainName.last() == '/') {
                        mDomainName = domainName.substring(0, domainName.length - 1)
                    }
                    when (JioAds.getInstance().environment) {
                        JioAds.Environment.DEV -> {
                            mApiUrl = if ((mDomainName?.startsWith("http") == true) || (mDomainName?.startsWith(
                                    "https"
                                ) == true)
                            ) {
                                mDomainName + "/proxy.mads.php"
                            } else {
                                "http://" + mDomainName + "/proxy.mads.php"
                            }
                        }
                        JioAds.Environment.SIT -> {
                            mApiUrl = if ((mDomainName?.startsWith("http") == true) || (mDomainName?.startsWith("https") == true)) {
                                mDomainName + "/sit.mads.php"
                            } else {
                                "http://" + mDomainName + "/sit.mads.php"
                            }
                        }
                        JioAds.Environment.PROD -> {
                            mApiUrl = if ((mDomainName?.startsWith("http") == true) || (mDomainName?.startsWith("https") == true)) {
                                mDomainName + "/delivery/mapi.php"
                            } else {
                                "https://" + mDomainName + "/delivery/mapi.php"
                            }
                        }
                        JioAds.Environment.STG -> {
                            mApiUrl = if ((mDomainName?.startsWith("http") == true) || (mDomainName?.startsWith("https") == true)) {
                                mDomainName + "/delivery/mapi.php"
                            } else {
                                "https://" + mDomainName + "/delivery/mapi.php"
                            }
                        }
                        else -> {}
                    }
                }
                // Removes all whitespace, including inside the URL, not only at the ends. In
                // multi-ad mode the mads endpoint always replaces baseUrl, even when domainName is
                // null or empty.
                baseUrl = mApiUrl.trim().replace("\\s".toRegex(), "")
                // The URL holds only the base and "?". The encoded params go to makeRequest as
                // request data, not in the query.
                url = "$baseUrl?"
                JioLog.d("$adspotId: MultiAd Invocation url = $baseUrl?$strParams")
            } else {
                url = "$baseUrl?"
                JioLog.d("$adspotId: Ad Invocation url = $baseUrl?$strParams")
            }


    // With a loader set, the full URL with params is handed over and no request is sent here.
    // Headers are never built on this path.
    if (jioAdsLoader != null) {
        jioAdsLoader?.setRequestUrl(Utility.serverUrl(context, "$baseUrl?$strParams"))
    }else {
        makeRequest(
            1,
            url,
            strParams,
            getRequestHeaders(adspotId, localStore, context, packageName),
            requestTimeOut,
            networkTaskListener,
            shouldUseVolley,
            false
        )
    }



        } catch (ex: Exception) {
            ex.printStackTrace()
            JioLog.e("$adspotId: Exception in makeAdRequest: ${ex.message}")
        }
    }

    /**
     * There is no way to clear the loader here, so this instance keeps the loader behaviour from
     * then on.
     */
    internal fun setJioAdsLoader(jioAdsLoader: JioAdsLoader) {
        this.jioAdsLoader = jioAdsLoader
    }

    internal fun setContentVideoLength(contentVideoLength: Long) {
        this.contentVideoLength = contentVideoLength
    }

    internal fun setCOntentVideoCuePoints(contentVideoCuePoints: ArrayList<Long>) {
        this.contentVideoCuePoints = contentVideoCuePoints
    }

    fun makeRequest(
        method: Int, url: String?, data: String?,
        requestHeaders: MutableMap<String, String?>?,
        requestTimeOut: Int?, networkTaskListener: NetworkTaskListener?,
        shouldUseVolley: Boolean?, shouldUseBackgroundThread: Boolean?
    ) {

        JioLog.d ("shouldUseVolley: $shouldUseVolley")
        // The SDK's own hosts are served by the configured server.
        val url = Utility.serverUrl(context, url)

        // NetworkTask for the first request or when Volley can't be used
        if (isFirstRequest || !VolleyNetworkHandler.ifVolleyAvailable() || shouldUseVolley != true) {
            if (isFirstRequest){
                JioLog.d("First request Using Network Task")
                // The flag is cleared before the task is built, so later requests may use Volley
                // even if this first NetworkTask fails.
                isFirstRequest = false // Mark the first request as done
            }
            // Only the latest task is kept, so cancelNetworkTask reaches only the most recent
            // NetworkTask.
            networkTask = NetworkTask(
                method,
                data,
                requestHeaders as HashMap<String, String>?,
                requestTimeOut,
                networkTaskListener,
                shouldUseBackgroundThread
            )
            networkTask?.performNetworkOperation(url)
        } else {
            // Use Volley for subsequent requests
            JioLog.d("Using Volley library for n/w task")
            // Needs a non-null context. After destroyConnectionHandler has cleared it, this line
            // throws NullPointerException.
            val volleyNetworkHandler = VolleyNetworkHandler.getInstance(context?.applicationContext!!)
            volleyNetworkHandler?.makeRequest(
                method,
                url,
                data,
                requestHeaders as MutableMap<String, String>?,
                requestTimeOut,
                networkTaskListener
            )
        }

    }

    /**
     * Volley requests are not tracked and are not cancelled here. A second call does nothing.
     */
    fun cancelNetworkTask() {
        networkTask?.let {
            it.cancel(true)
            networkTask = null
        }
    }

    /**
     * Returns whatever was added before an exception. asi or vmi is left out when adspotId is
     * null.
     */
    internal fun getAdRequestParams(
        adspotId: String?, predefinedMetadata: HashMap<String, String>?,
        removeMetaKeys: Array<out String?>?, reqOrientation: JioAdView.ORIENTATION_TYPE?,
        isRefreshRequest: Boolean?, packageName: String?,
        mMetaData: Map<String, String>?, advId: String?,
        subscriberId: String?, adType: JioAdView.AD_TYPE?,
        dynamicSizes: List<Constants.DynamicDisplaySize>?,
        prismSize: String?, slotId: String?,
        primarySlotId: String?, videoPauseTime: Long?, contentId: String?,
        wu: Int?, adCount: Int?, tv: Long?, adMinDuration: Int?, adMaxDuration: Int?, isSetAsSystemApp: Boolean?, customAdSize: String?
    ): HashMap<String, String> {
        val params = LinkedHashMap<String, String>()

        try {
            if (adspotId != null) {
                if(jioAdsLoader != null) {
                    params["vmi"] = adspotId
                }else {
                    params["asi"] = adspotId
                }
            }
            params["fn"] = "1"

            if (jioAdsLoader != null) {
                // A length that was never set is sent as the text "null".
                params["cvl"] = contentVideoLength.toString()
                contentVideoCuePoints?.let {
                    if (contentVideoCuePoints!!.size > 0) {
                        // Cue points are joined with '|', e.g. [5000, 10000] becomes "5000|10000".
                        // An empty list adds no cue key.
                        val strCuePoint = it.fold("") { acc, str -> if (acc.isEmpty()) str.toString() else "$acc|$str" }
                        params["cue"] = strCuePoint
                    }
                }
            }

            // Meta data
            if(removeMetaKeys?.contains("chid") != true) {
                val pMetaData = predefinedMetadata?.get("chid")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_chid"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("chnm") != true) {
                val pMetaData =
                    predefinedMetadata?.get("chnm")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_chnm"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("shnm") != true) {
                val pMetaData =
                    predefinedMetadata?.get("shnm")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_shnm"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("pcat") != true) {
                val pMetaData =
                    predefinedMetadata?.get("pcat")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_pcat"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("scat") != true) {
                val pMetaData =
                    predefinedMetadata?.get("scat")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_scat"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("loa") != true) {
                val pMetaData =
                    predefinedMetadata?.get("loa")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_loa"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("ctid") != true) {
                val pMetaData =
                    predefinedMetadata?.get("ctid")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_ctid"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("ctype") != true) {
                val pMetaData =
                    predefinedMetadata?.get("ctype")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_ctype"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("vnm") != true) {
                val pMetaData =
                    predefinedMetadata?.get("vnm")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_vnm"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("act") != true) {
                val pMetaData =
                    predefinedMetadata?.get("act")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_act"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("obj") != true) {
                val pMetaData =
                    predefinedMetadata?.get("obj")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_obj"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("iskp") != true) {
                val pMetaData =
                    predefinedMetadata?.get("iskp")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_iskp"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("avr") != true) {
                val pMetaData =
                    predefinedMetadata?.get("avr")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_avr"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("gnr") != true) {
                val pMetaData =
                    predefinedMetadata?.get("gnr")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_gnr"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("st") != true) {
                val pMetaData =
                    predefinedMetadata?.get("st")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_st"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("ci") != true) {
                val pMetaData =
                    predefinedMetadata?.get("ci")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_ci"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("ag") != true) {
                val pMetaData =
                    predefinedMetadata?.get("ag")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_ag"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("gn") != true) {
                val pMetaData =
                    predefinedMetadata?.get("gn")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_gn"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("co") != true) {
                val pMetaData =
                    predefinedMetadata?.get("co")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_co"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("pc") != true) {
                val pMetaData =
                    predefinedMetadata?.get("pc")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_pc"] = pMetaData
                }
            }
            if(removeMetaKeys?.contains("kwrds") != true) {
                val pMetaData =
                    predefinedMetadata?.get("kwrds")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_kwrds"] = pMetaData
                }
            }

            if(removeMetaKeys?.contains("pln") != true) {
                val pMetaData =
                    predefinedMetadata?.get("pln")
                if (!pMetaData.isNullOrEmpty()) {
                    params["md_pln"] = pMetaData
                }
            }


            // Only the types listed here set bz. Any other ad type sends none.
            if (adType == JioAdView.AD_TYPE.INFEED) {
                // Tablets and TVs get 728x90, other devices 320x50
                if(Utility.isDeviceTypeTablet(context) || Utility.getCurrentUIModeType(
                        context
                    ) == Configuration.UI_MODE_TYPE_TELEVISION
                    ) {
                    params["bz"] = "728x90"
                } else {
                    params["bz"] = "320x50"
                }
            } else if (adType == JioAdView.AD_TYPE.CONTENT_STREAM) {
                params["bz"] = "300x250"
            } else if (adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                params["bz"] = "video"
            }
             else if (adType == JioAdView.AD_TYPE.CUSTOM_NATIVE ) {
                // A CUSTOM_NATIVE request with a null customAdSize sends no bz.
                customAdSize?.let {
                    params["bz"] = customAdSize
                }
            }

            val sb = StringBuilder()
            // Sizes are comma-joined, e.g. "300x250,320x50". An empty non-null list still adds sbz
            // with an empty value.
            dynamicSizes?.let {
                for (displaySize in it) {
                    sb.append(displaySize.dynamicSize)
                    sb.append(",")
                }
                params["sbz"] = sb.toString().removeSuffix(",")
            }

            if (adType == JioAdView.AD_TYPE.PRISM) {
                // vtm and slt are added only when prismSize is set. A null videoPauseTime is sent
                // as "null".
                prismSize?.let {
                    params["csz"] = prismSize
                    params["vtm"] = videoPauseTime.toString()
                    slotId?.let {
                        params["slt"] = slotId
                    }

                }
                wu?.let {
                    params["wu"] = wu.toString()
                }
                contentId?.let {
                    params["cci"] = contentId
                }
                primarySlotId?.let {
                    params["pci"] = primarySlotId
                }
            }


            // An explicit true sends pb=1 and an explicit false never does. Only null falls back
            // to the system-app check.
            if(isSetAsSystemApp == true) {
                params["pb"] = "1"
            } else {
                // Without an explicit value, fall back to whether this is a system app
                context?.let {
                    if (isSetAsSystemApp == null && Utility.isSystemApp(it)) {
                        params["pb"] = "1"
                    }
                }
            }


            if(adCount != null && adCount > 0)
                params["pmad"] = adCount.toString()

            if(adCount != null && adCount > 0)
                params["pmad"] = adCount.toString()

            // A value of -1 leaves the key out, the same as null. Otherwise the value is
            // multiplied by 1000, e.g. 30 becomes "30000".
            if(adMaxDuration != null && adMaxDuration.toLong() != -1L)
                params["pmxd"] = (adMaxDuration * 1000).toString()

            if(adMinDuration != null && adMinDuration.toLong() != -1L)
                params["pmnd"] = (adMinDuration * 1000).toString()

            // Runs last, so any key it writes replaces a value set above under the same name.
            commonAdRequestParams(
                params,
                mMetaData,
                packageName,
                reqOrientation,
                removeMetaKeys,
                predefinedMetadata
            )
        } catch (ex: Exception) {
            JioLog.e("$adspotId: Exception in getAdRequestParams",)
            Utility.printStacktrace(ex)
        }

        return params
    }

    /**
     * Builds the headers from the stored "GlobalId" JSON, which is keyed by package name, plus the
     * frequency cap header.
     */
    internal fun getRequestHeaders(
        adspotId: String?,
        localStore: String?,
        mContext: Context?,
        packageName: String?
    ): MutableMap<String, String?> {
        val headerMap: MutableMap<String, String?> = HashMap()
        try {
            headerMap[Constants.ResponseHeaderKeys.ACCEPT_ENCODING.responseHeader] = "gzip"
            // A null local store is still put, with a null value.
            headerMap[Constants.ResponseHeaderKeys.Jio_LOCAL_STORE.responseHeader] = localStore
            val sp = "common_prefs"
            var globalIdInString = ""

            if (mContext != null) {
                globalIdInString = SPHelper.get(
                    mContext,
                    0,
                    sp,
                    "GlobalId",
                    ""
                ) as String
            }

            var jsonGlobalObject = JSONObject()
            if (globalIdInString.isNotEmpty()) {
                // Malformed stored JSON throws here. The catch below then returns only the
                // encoding and local store headers.
                jsonGlobalObject = JSONObject(globalIdInString)
            }


            var jsonTempObject = JSONObject()
            // Use the entry stored for the given package name, else the one for the app's own package
            if(!packageName.isNullOrEmpty()) {
                if (jsonGlobalObject.has(packageName)) {
                    jsonTempObject = jsonGlobalObject.optJSONObject(packageName)
                }
            } else {
                val submittedPackageName = mContext?.packageName
                if(!submittedPackageName.isNullOrEmpty()) {
                    if (jsonGlobalObject.has(submittedPackageName)) {
                        jsonTempObject = jsonGlobalObject.optJSONObject(submittedPackageName)
                    }
                }
            }

            val adspotsObject = jsonTempObject.optJSONObject("adspots")
            val mtypeObject = jsonTempObject.optJSONObject("mtype")
            val mTypeValue = mtypeObject?.optString(adspotId)


            // Use the adspot's own entry if present, else the app level id
            var tempSpotObject = JSONObject()
            // The entry is re-parsed from its string, so adding "mtype" below changes a separate
            // object, not the stored global JSON.
            if (adspotsObject != null && adspotsObject.has(adspotId)) {
                tempSpotObject = JSONObject(adspotsObject.get(adspotId).toString())
            }
            else{
                // The app-level id is used only when no adspot entry exists and the id is
                // non-empty. A null type or expiry is left out, because JSONObject.put with null
                // removes the key.
                val appIdValue = jsonTempObject.optString("id", null)
                val expiryValue = jsonTempObject.optString("expiry", null)
                val typeValue = jsonTempObject.optString("type", null)
                if(!appIdValue.isNullOrEmpty()) {
                    tempSpotObject.put("type", typeValue)
                    tempSpotObject.put("id", appIdValue)
                    tempSpotObject.put("expiry", expiryValue)
                }
            }


            if(!mTypeValue.isNullOrEmpty()) {
                tempSpotObject.put("mtype", mTypeValue)
            }


            // Always sent, even when nothing was found. In that case the value is "{}".
            headerMap[Constants.ResponseHeaderKeys.Jio_GLOBAL_ID.responseHeader] = tempSpotObject.toString()

            // Frequency cap header
            val fCapManager = FCapManager(context)
            // X-Jio-FC is added only when the frequency cap value is non-empty.
            val headerValueToSend = fCapManager.getHeaderToSend(adspotId)

            if (headerValueToSend.length > 0 ) {
                headerMap["X-Jio-FC"] = headerValueToSend
            }

            JioLog.d("Request headers for $adspotId: $headerMap")

        } catch (ex: Exception) {
            JioLog.e("$adspotId: Exception in getRequestHeaders")
            ex.printStackTrace()
        }

        return headerMap
    }

    /**
     * Skipped for a null context and on TVs. no and so are always added. lac and ce need a
     * location permission, a GSM cell, and both values positive.
     */
    private fun getLocationParams(context: Context?, params: HashMap<String, String>) {
        try {
            if (context == null) {
                return
            }

            if(Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION)
                return

            // retrieve the cell location
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkOperator = manager.networkOperator

            val mSimOperator = manager.simOperator
            params["no"] = networkOperator
            params["so"] = mSimOperator

            if(Utility.isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION") ||
                Utility.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
                val cellLocation = manager.cellLocation
                if (cellLocation != null && cellLocation is GsmCellLocation) {
                    val lac = cellLocation.lac
                    val cellId = cellLocation.cid

                    if (lac > 0 && cellId > 0) {
                        params["lac"] = lac.toString()
                        params["ce"] = cellId.toString()
                    }
                }
            }
        } catch (exception: Exception) {
            JioLog.e("Exception while getting n/w operator: ${Utility.printStacktrace(
                exception
            )}")
        }
    }

    /**
     * Needs at least 4 saved entries, with latitude, longitude, accuracy and fix time all
     * non-zero. Exceptions are dropped silently.
     */
    private fun getlatnLonParams(context: Context?, params: HashMap<String, String>) {
        try {

            // No location params for TVs
            if(Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION)
                return

            val locationData = Utility.getSavedLocationData(context)
            if (locationData != null && locationData.size >= 4) {
                val mLat = locationData[0]
                val mLon = locationData[1]
                val locAccuracy = locationData[2]
                val gpsFixTime = locationData[3]
                if ((mLat.toString().isNotEmpty() && mLat != 0.0) &&
                    (mLon != 0.0) &&
                    (locAccuracy != 0.0f) &&
                    (gpsFixTime != 0.0)) {

                    params["la"] = mLat.toString()
                    params["lo"] = mLon.toString()
                    params["acc"] = locAccuracy.toString()
                    params["gts"] = gpsFixTime.toString()

                } else {
                    JioLog.d("location data is not available",)
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Compares installed user apps with the stored list. When nothing is stored, every user app
     * goes into pa. Otherwise pa holds apps not in the list, and pr holds stored apps no longer
     * installed. The stored list is rewritten on every call.
     */
    private fun getInstalledPackages(context: Context, params: LinkedHashMap<String, String>) {

        val storedInstalledPackageList = JSONArray()

        var savedPackageList: String? = null
        var prefs: SharedPreferences? = null
        var oldPackageList: JSONArray? = null
        try {
            prefs = SPHelper.getSharedPreference(context, "common_prefs")
            try {
                savedPackageList = prefs?.getString("installed_pckgs", null)
                if (savedPackageList != null && savedPackageList.trim { it <= ' ' }.isNotEmpty()) {
                    oldPackageList = JSONArray(savedPackageList)
                }
            } catch (ignored: Exception) {
            }
        } catch (ignored: Exception) {
        }
        val installedPackageArray = JSONArray()
        val removedArray = JSONArray()
        val oldPackagesArray = JSONArray()
        try {
            for (packageName in context.packageManager.getInstalledPackages(0)) {
                if (!isUserApp(packageName)) {
                    continue  // if not user app then continue
                }
                if (savedPackageList == null) {
                    installedPackageArray.put(packageName.packageName)
                    storedInstalledPackageList.put(packageName.packageName)
                } else if (savedPackageList.trim { it <= ' ' }.isNotEmpty()) {
                    if (!savedPackageList.contains(packageName.packageName)) {
                        installedPackageArray.put(packageName.packageName)
                        storedInstalledPackageList.put(packageName.packageName)
                    } else
                        oldPackagesArray.put(packageName.packageName)
                } else {
                    installedPackageArray.put(packageName.packageName)
                    storedInstalledPackageList.put(packageName.packageName)
                }
            }
            if (oldPackagesArray.length() > 0) {
                val oldPackagesStr = oldPackagesArray.toString()
                if (oldPackageList != null &&
                    oldPackagesArray.length() <= oldPackageList.length()) {
                    for (i in 0 until oldPackageList.length()) {
                        if (!oldPackagesStr.contains(oldPackageList.get(i).toString())) {
                            removedArray.put(oldPackageList.get(i))
                        } else
                            storedInstalledPackageList.put(oldPackageList.get(i))
                    }
                }
            }
            if (prefs != null) {
                val editor = prefs.edit()
                editor.remove("installed_pckgs")
                editor.putString("installed_pckgs", storedInstalledPackageList.toString())
                editor.apply()
            }
        } catch (e: Exception) {
        }
        if (installedPackageArray.length() > 0) {
            try {
                params["pa"] = installedPackageArray.toString()
            } catch (e: Exception) {
            }
        }
        if (removedArray.length() > 0) {
            try {
                params["pr"] = removedArray.toString()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A user app has neither the system flag nor the updated-system flag set.
     */
    private fun isUserApp(ai: PackageInfo): Boolean {
        val mask = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
        return ai.applicationInfo!!.flags and mask == 0
    }

    /**
     * ai is always this app's own package. aic is sent only for a non-blank packageName. A failure
     * leaves any later keys unset.
     */
    private fun addApplicationInfoParams(context: Context, params :LinkedHashMap<String, String>, packageName: String?) {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            params["ai"] = context.packageName
            if(!packageName.isNullOrBlank()) {
                params["aic"] = packageName
            }
            params["av"] = packageInfo.versionName ?: ""


        } catch (e: Exception) {
        }
    }

    /**
     * Trims the URL and encodes spaces as %20, then sends a bodyless method-0 request with timeout
     * 0 on a background thread. An exception is reported to the listener as onError(0, ...).
     */
    fun downloadVastRedirect(
        networkTaskListener: NetworkTaskListener?,
        _url: String,
        isVolleyEnabled: Boolean?
    ) {
        var url = _url

        try {
            if (url.isNotEmpty()) {
                url = url.trim { it <= ' ' }.replace(" ", "%20")
            }
            JioLog.d("downloadVastRedirect url = $url", )
            JioLog.d("downloadVastRedirect request header = ${Utility.getUserAgentHeader(context)}")

            // GET request for the redirect url
            makeRequest(
                0,
                url.trim { it <= ' ' },
                null,
                Utility.getUserAgentHeader(context),
                0,
                networkTaskListener,
                isVolleyEnabled,
                true
            )
        } catch (e: Exception) {
            e.printStackTrace()
            networkTaskListener?.onError(0, "Exception in adrequest")
        }
    }


    /**
     * Writes into the given map and returns that same map. On an exception, the keys added so far
     * remain.
     */
    internal fun commonAdRequestParams(
        params: LinkedHashMap<String, String>,
        mMetaData: Map<String, String>?,
        packageName: String? = null,
        reqOrientation: JioAdView.ORIENTATION_TYPE? = null,
        removeMetaKeys: Array<out String?>? = null,
        predefinedMetadata: HashMap<String, String>? = null
    ): HashMap<String, String> {
        val jioAds = JioAds.getInstance()
        try {
            params["vr"] = "AN-1.15.26"
            params["os"] = "android"

            val advId = Utility.getAdvidFromPreferences(context)
            // ifa is sent, with lt=0, only when tracking is not limited and an advertising id is
            // stored. Every other case sends lt=1.
            if(!Utility.isLimitTrackingEnabled(context)) {
                if (!advId.isNullOrEmpty()) {
                    params["ifa"] = advId
                    params["lt"] = "0"
                } else {
                    params["lt"] = "1"
                }
            } else {
                params["lt"] = "1"
            }

            val uid = Utility.getUidFromPreferences(context)
            // uid is sent only when the uid service is enabled and a stored uid exists.
            if (!jioAds.isUidServiceDisabled()) {
                if(!uid.isNullOrEmpty()) {
                   params["uid"] = uid
                }
            }

            val sha1SimIdentifier: String? = context?.let { Utility.getShaSIMIdentifier(it, "SHA1_SIM_IDENTIFIER") }
            val sha2SimIdentifier: String? = context?.let { Utility.getShaSIMIdentifier(it, "SHA2_SIM_IDENTIFIER") }
            if (!sha1SimIdentifier.isNullOrEmpty()) {
                params["s1i"] = sha1SimIdentifier
            }
            if (!sha2SimIdentifier.isNullOrEmpty()) {
                params["s2i"] = sha2SimIdentifier
            }

            // Add request time to send request date from SDK
            params["trq"] = System.currentTimeMillis().toString()

            context?.also { addApplicationInfoParams(it, params, packageName) }

            params["vr"] = "AN-1.15.26"

            // The first 3 digits are the country code and the rest the network code. A 2-digit
            // network code is zero-padded, e.g. "12345" gives cc "123" and nc "045". A value
            // shorter than 3 characters throws, and the outer catch ends the method with later
            // keys unset.
            val mccMnc = Utility.getSimOperator(context)
            JioLog.d("mccmnc: $mccMnc",)

            if (!mccMnc.isNullOrEmpty()) {
                val countryCode = mccMnc.substring(0, 3)
                var netCode = mccMnc.substring(3)

                if(netCode.length == 2) {
                    netCode = String.format(Locale.getDefault(), "%03d", netCode.toInt())
                }
                params["cc"] = countryCode
                params["nc"] = netCode
            }


            // Language and country code, also used for the md_lang meta parameter
            var isLocale = true


            var locale: Locale? = null
            try {
                // Gives lc as ISO3 language and country, e.g. "eng_US". getISO3Language can throw
                // MissingResourceException, which sets isLocale false and skips md_lang.
                locale = context?.resources?.configuration?.locale
                params["lc"] = "${locale?.getISO3Language()}_${locale?.country}"
            } catch (e: Exception) {
                isLocale = false
            }

            if (isLocale) {
                try {
                    if(removeMetaKeys?.contains("lang") != true) {
                        // A non-empty predefined "lang" takes precedence over the device locale
                        // for md_lang.
                        val langCountry = predefinedMetadata?.get("lang")
                        if (!langCountry.isNullOrEmpty()) {
                            params["md_lang"] = langCountry
                        } else {
                            params["md_lang"] = "${locale?.getISO3Language()}_${locale?.country}"
                        }
                    }
                } catch (mex: Exception) {
                    isLocale = false
                }
            }


            if (!isLocale) {
                JioLog.d("Could not fetch locale",)
            }

            // Passing LatN Long
            getlatnLonParams(context, params)

            var mUserAgent: String? = null
            // Without the Chromium dependency the SDK's own user agent is used. Otherwise only a
            // non-empty custom user agent is sent.
            if (!jioAds.isChromiumDependencyPresent) {
                mUserAgent = Utility.getUserAgent(context)
                if (mUserAgent != null) {
                        // Sending Default User Agent
                        params["ua"] = mUserAgent
                }
            } else {
                mUserAgent = JioAds.getInstance().customUserAgent
                if(!mUserAgent.isNullOrEmpty() && mUserAgent != "") {
                    params["ua"] = mUserAgent
                }

            }
            // Spaces are removed from the model name before it is sent.
            val model = Build.MODEL.replace(" ", "")
            if(model.isNotEmpty()) {
                params["mn"] = model
                params["md_dvm"] = model
            }

            val brand = Build.BRAND
            if (!brand.isNullOrEmpty()) {
                params["br"] = brand
                params["md_dvb"] = brand
            }

            params["os"] = "1"
            params["osv"] = "${Build.VERSION.RELEASE}"
            params["md_osv"] = "${Build.VERSION.RELEASE}"

            // fetch device physical width & height
            val width = Resources.getSystem().displayMetrics.widthPixels
            val height = Resources.getSystem().displayMetrics.heightPixels
            JioLog.i("actual device width :: $width",)
            JioLog.i("actual device height:: $height",)

            when (
                context?.resources?.configuration?.orientation
            ) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    // In landscape the system width and height are swapped. For example width 1080
                    // and height 2340 give sw 2340 and sh 1080.
                    val screenWidth = height
                    val screenHeight = width
                    params["sw"] = "$screenWidth"
                    params["sh"] = "$screenHeight"
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    val screenWidth = width
                    val screenHeight = height
                    params["sw"] = "$screenWidth"
                    params["sh"] = "$screenHeight"
                }
                else -> {
                    val screenWidth = width
                    val screenHeight = height
                    params["sw"] = "$screenWidth"
                    params["sh"] = "$screenHeight"
                }
            }

            val uiMode = Utility.getCurrentUIModeType(context)

            // Normal UI mode sends 2 for tablets and 1 otherwise. TV and every other UI mode send
            // the mode constant as text.
            when(uiMode) {
                Configuration.UI_MODE_TYPE_NORMAL -> {
                    if(Utility.isDeviceTypeTablet(context)) {
                        params["dt"] = "2"
                    } else {
                        params["dt"] = "1"
                    }
                }
                Configuration.UI_MODE_TYPE_TELEVISION -> {
                    params["dt"] = Configuration.UI_MODE_TYPE_TELEVISION.toString()
                }
                else -> {
                    params["dt"] = uiMode.toString()
                }
            }

            val networkType = Utility.getNetworkConnectionType(context)
            if (networkType != null) {
                params["ap"] = networkType
                params["md_nt"] = networkType
            }

            // Cell location params
            getLocationParams(context, params)

            // Sim serial number params
            context?.also {
                val simSerialNumber = Utility.getSimSerialNumber(it)
                if (simSerialNumber != null) {
                    params["sn"] = simSerialNumber
                    params["md_srid"] = simSerialNumber
                }
            }


            // Fetch Timezone & current hour of day
            val tz = TimeZone.getDefault()
            val displayName = tz.displayName
            // A long, locale-dependent display name, not the zone ID.
            params["tz"] = displayName

            // Add Current Hour of day param
            params["md_hr"] = "${Calendar.getInstance().get(Calendar.HOUR_OF_DAY)}"

            // Add Current Minute of day param
            params["md_min"] = "${Calendar.getInstance().get(Calendar.MINUTE)}"

            // Adding mMetadata parameter to ad request
            Utility.adMetaDataToParams(params, mMetaData, removeMetaKeys)


            // A null orientation falls back to the device orientation. A non-null value other than
            // LANDSCAPE or PORTRAIT sends no ao.
            if (reqOrientation != null) {
                if (reqOrientation === JioAdView.ORIENTATION_TYPE.LANDSCAPE) {
                    //ad request with orientation as landscape
                    params["ao"] = "l"
                } else if (reqOrientation === JioAdView.ORIENTATION_TYPE.PORTRAIT) {
                    //ad request with override param as portrait
                    params["ao"] = "p"
                }
            } else {
                //ad request with the device orientation
                params["ao"] = Utility.getDeviceOrientation(context)
            }

        } catch (ex: Exception) {
            JioLog.e("Exception in getAdRequestParams",)
            Utility.printStacktrace(ex)
        }

        return params
    }

    /**
     * A running task is not cancelled. After this, params that need a context are skipped and the
     * Volley path throws.
     */
    fun destroyConnectionHandler() {
        context = null
        networkTask = null
    }
}
