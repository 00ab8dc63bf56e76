package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class JioAdViewController {
    private var executorService: ExecutorService? = null
    private var isMultiAdEnabled = false
    var jioAdViewListener: JioAdViewListener? = null
    var jioAdView: JioAdView? = null
        private set
    var mContext: Context? = null

    private var responseHeaders: Map<String, String>? = null

    /**
     * Checks if app is trusted or not by checking HTTP response headers and packge name
     *
     * [true] if app is trusted
     *
     * [false] if app is not trusted
     */
    fun isTrustedApp(): Boolean {
        // In multi-ad mode the MasterConfigController result decides, and response headers are
        // ignored. This needs a non-empty packageName on the view.
        if (jioAdView != null && mContext != null && !TextUtils.isEmpty(jioAdView?.packageName) && isMultiAdEnabled) {
            val isTruested =
                MasterConfigController.isTrustedApp(mContext!!)
            JioLog.d(jioAdView?.adSpotId+": inside isTrustedApp MultiEnabled " + isTruested)
            return isTruested
        }

        // Without stored headers, or without the header key, the result is false. Only the exact
        // value "1" gives true.
        return responseHeaders?.let {
            if (it.containsKey(Constants.ResponseHeaderKeys.Jio_TRUSTED_APP.responseHeader)) {
                val headerTrustedApp =
                    it[Constants.ResponseHeaderKeys.Jio_TRUSTED_APP.responseHeader]
                JioLog.d(jioAdView?.adSpotId+": inside isTrustedApp single ad " + headerTrustedApp)
                "1" == headerTrustedApp
            } else {
                false
            }
        } ?: false
    }

    // store global ID on response
    private fun storeGlobalID() {
        val globalIdHeader = getStringValue(Constants.ResponseHeaderKeys.Jio_GLOBAL_ID)
        val sharedPreference =
            SPHelper.getSharedPreference(mContext!!, "common_prefs")
        JioLog.d("globalIdHeader: $globalIdHeader")
        // Nothing is stored when the global ID header is absent or empty.
        if (!TextUtils.isEmpty(globalIdHeader)) {

            val globalIdStatusObj = JSONObject(globalIdHeader)

            var type =
                globalIdStatusObj.optString("type")
            var id =
                globalIdStatusObj.optString("id")
            var expiry =
                globalIdStatusObj.optString("expiry")
            var mTypeValue =
                globalIdStatusObj.optString("mtype")
            var globalIdString = sharedPreference.getString("GlobalId", "")
            var packageObject = JSONObject()

            // Entries for other packages are loaded first so that writing this package's entry
            // keeps them.
            if (!TextUtils.isEmpty(globalIdString)) {
                packageObject = JSONObject(globalIdString)
            }

            var globalObject = JSONObject()

            // The view's packageName is preferred over the context's. The same choice decides the
            // key written back below, so reads and writes use one entry.
            if (!TextUtils.isEmpty(jioAdView?.packageName)) {
                if (packageObject.has(jioAdView?.packageName)) {
                    globalObject =
                        packageObject.optJSONObject(jioAdView?.packageName)
                }
            } else if (!TextUtils.isEmpty(mContext?.packageName)) {
                if (packageObject.has(mContext?.packageName)) {
                    globalObject =
                        packageObject.optJSONObject(mContext?.packageName)
                }
            }

            if (type == "1") {
                /*
                    If type == 1 (one global ID per package name)
                    value of key would be like this
                    {
                     "GlobalId":
                              {"com.abc":
                                       {
                                          "id":"someId",
                                          "expiry":"2023-09-14",
                                          "type="1",
                                          "mtype":
                                                {
                                                  "adspotid": "adspot-1",
                                                }
                                        }
                              }
                    }
                    in case of type=="1" mtype of single adspot would be saved and adspots field will not be in json
                */

                globalObject.put("id", id)
                globalObject.put("expiry", expiry)
                globalObject.put("type", type)
                // Type "1" keeps one ID per package, so any per-ad-spot map left from an earlier
                // type "2" response is dropped.
                if (globalObject.has("adspots")) {
                    globalObject.remove("adspots")
                }
                var mTypeString = globalObject.optString("mtype", "")

                var mType = JSONObject()
                if (!TextUtils.isEmpty(mTypeString)) {
                    mType = JSONObject(mTypeString)
                }
                // Only this ad spot's monetisation type is replaced. Entries for other ad spots in
                // "mtype" are kept.
                mType.put(jioAdView?.adSpotId, mTypeValue)
                globalObject.put("mtype", mType)



                if (!TextUtils.isEmpty(jioAdView?.packageName)) {
                    packageObject.put(jioAdView?.packageName, globalObject)
                } else {
                    packageObject.put(mContext?.packageName, globalObject)
                }

                JioLog.d("packageSetObject: $packageObject")
                sharedPreference?.edit()?.putString("GlobalId", packageObject.toString())?.apply()

            } else if (type == "2") {
                /*
                    If type == 2 (one global ID per ad spot)
                    value of key would be like this
                    {
                     "GlobalId":
                              {"com.abc":
                                       {
                                        "adspots":
                                             {
                                             "adspot-1": {
                                                          "id":"someId1",
                                                           "expiry":"2023-09-14",
                                                           "type="2"
                                                         }
                                             "adspot-2": {
                                                            "id":"someId2",
                                                             "expiry":"2023-09-14",
                                                             "type="2"
                                                           }
                                             }
                                        "mtype":
                                                {
                                                "adspotid1": 'banner',
                                                "adspotid2": 'interstitial',
                                                }
                                      }
                              }
                    }
                    in case of type=="2" monetisation type for one of many adspots would be saved and
                    everything done per adspot
                */
                var adspotsString = globalObject.optString("adspots", "")
                var adspots = JSONObject()
                if (!TextUtils.isEmpty(adspotsString)) {
                    adspots = JSONObject(adspotsString)
                }

                var mTypeString = globalObject.optString("mtype", "")

                var mType = JSONObject()
                if (!TextUtils.isEmpty(mTypeString)) {
                    mType = JSONObject(mTypeString)
                }

                var adspotObj = JSONObject()
                adspotObj.put("id", id)
                adspotObj.put("expiry", expiry)
                adspotObj.put("type", type)
                // This ad spot's entry is replaced as a whole. Other ad spots in "adspots" are
                // kept.
                adspots.put(jioAdView?.adSpotId, adspotObj)
                globalObject.put("adspots", adspots)

                mType.put(jioAdView?.adSpotId, mTypeValue)
                globalObject.put("mtype", mType)


                if (!TextUtils.isEmpty(jioAdView?.packageName)) {
                    packageObject.put(jioAdView?.packageName, globalObject)
                } else {
                    packageObject.put(mContext?.packageName, globalObject)
                }

                JioLog.d("packageSetObject: $packageObject")
                sharedPreference?.edit()?.putString("GlobalId", packageObject.toString())?.apply()

            }
        }
    }

    // check whether the ad request has to be skipped or blocked
    fun isAdRequestBlocked(context: Context): Boolean {


        try {
            val headerAdSkipCheckData = SPHelper.get(
                context,
                0,
                "ad_seq_and_blk_pref",
                "adspotSequenceHeader_" + jioAdView!!.adSpotId,
                ""
            ) as String

            if (!TextUtils.isEmpty(headerAdSkipCheckData)) {
                val headerValues = JSONObject(headerAdSkipCheckData)
                var localValuesString = SPHelper.get(
                    context,
                    0,
                    "ad_seq_and_blk_pref",
                    "adspotSequenceLocal_" + jioAdView!!.adSpotId,
                    ""
                ) as String
                // With no stored local state, start from all counters at 0.
                if (TextUtils.isEmpty(localValuesString)) {
                    localValuesString =
                        "{\"sl\":0,\"sk\":0,\"sh\":0,\"ad-request-cycle-completed\":false}"
                }

                val localValues = JSONObject(localValuesString)
                var headerAdRequestSkipCounter = headerValues.optInt("sk")
                val headerShowAdCounter = headerValues.optInt("sh")
                val headerAdRequestSleepTimer = headerValues.optInt("sl")

                // optLong is needed because "sl" holds an epoch time in milliseconds, which
                // overflows an Int.
                var localAdRequestSleepTimer = localValues.optLong("sl")
                val localAdRequestSkipCounter = localValues.optInt("sk")
                val localShowAdCounter = localValues.optInt("sh")

                JioLog.d("${jioAdView?.adSpotId}: headerAdRequestSkipCounter: $headerAdRequestSkipCounter ,headerShowAdCounter: $headerShowAdCounter ,localAdRequestSkipCounter: $localAdRequestSkipCounter ,localShowAdCounter: $localShowAdCounter" )

                // Blocking is only considered once the local show counter has reached the header's
                // "sh" value; below that, every request passes and nothing is written.
                if (localShowAdCounter >= headerShowAdCounter) {
                    // The sleep deadline is set only on exact equality. Each blocked call then
                    // raises the local "sh" past the header value, so later calls keep the same
                    // deadline instead of pushing it forward.
                    if (headerShowAdCounter == localShowAdCounter) {
                        localAdRequestSleepTimer =
                            System.currentTimeMillis() + (headerAdRequestSleepTimer * 60 * 1000)
                        localValues.put("sl", localAdRequestSleepTimer)
                    }
                    val isSleepTimerEnabled = headerAdRequestSleepTimer > 0
                    val isSkipTimerEnabled = headerAdRequestSkipCounter > 0

                    // sleep timer is running
                    if (!isSkipTimerEnabled && isAdRequestSleepTimerRunning(localValues)) {
                        localValues.put("sh", localShowAdCounter + 1)
                        storeAdSequenceParams(localValues.toString(), false)

                        val jioAdBlocked =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_REQUEST_BLOCKED)
                        jioAdBlocked.errorDescription =
                            "Ad request blocked for " + Utility.getTime(localAdRequestSleepTimer - System.currentTimeMillis())

                        jioAdViewListener?.adFailedToLoad(
                            jioAdBlocked,
                            false,
                            ErrorRequestModel.Severity.HIGH,
                            "",
                            "isAdRequestBlock",
                            "JioAdViewController"
                        )
                        return true
                    } else if (!isSleepTimerEnabled && isAdRequestSkipCounterRunning(
                            localValues,
                            headerValues
                        )
                    ) {
                        // skip ad request based on counter
                        val remaningRequestCount =
                            headerAdRequestSkipCounter - localAdRequestSkipCounter
                        JioLog.e("Cache ad request blocked for $remaningRequestCount request")

                        val jioAdBlocked =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_REQUEST_BLOCKED)
                        jioAdBlocked.errorDescription =
                            "Ad request request blocked for $remaningRequestCount request"

                        jioAdViewListener?.adFailedToLoad(
                            jioAdBlocked,
                            false,
                            ErrorRequestModel.Severity.HIGH,
                            "",
                            "isAdRequestBlock",
                            "JioAdViewController"
                        )
                        return true
                    } else if (isAdRequestSkipCounterRunning(
                            localValues,
                            headerValues
                        ) && isAdRequestSleepTimerRunning(localValues)
                    ) {
                        val jioAdBlocked =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_REQUEST_BLOCKED)
                        jioAdBlocked.errorDescription =
                            "Ad request blocked for " + Utility.getTime(localAdRequestSleepTimer - System.currentTimeMillis())

                        jioAdViewListener?.adFailedToLoad(
                            jioAdBlocked,
                            false,
                            ErrorRequestModel.Severity.HIGH,
                            "",
                            "isAdRequestBlock",
                            "JioAdViewController"
                        );
                        return true
                    }
                    // Reaching here means no block applied, so all local counters go back to 0 and
                    // a new cycle starts.
                    localValues.put("sk", 0)
                    localValues.put("sh", 0)
                    localValues.put("sl", 0)
                    storeAdSequenceParams(localValues.toString(), false)
                }
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
        return false
    }

    // increments the locally stored show ad counter of this ad spot
    fun incrementLocalShowAdCounter() {

        try {
            // Does nothing without a context and a view. Any exception is swallowed, leaving the
            // stored counter unchanged.
            if (mContext != null && jioAdView != null) {
                var localValuesString = SPHelper.get(
                    mContext!!,
                    0,
                    "ad_seq_and_blk_pref",
                    "adspotSequenceLocal_" + jioAdView!!.adSpotId,
                    ""
                ) as String

                // Same default as in isAdRequestBlocked, so the first increment stores sh = 1.
                if (TextUtils.isEmpty(localValuesString)) {
                    localValuesString =
                        "{\"sl\":0,\"sk\":0,\"sh\":0,\"ad-request-cycle-completed\":false}"
                }
                val localValues = JSONObject(localValuesString)
                var localShowAdCounter = localValues.optInt("sh") + 1

                localValues.put("sh", localShowAdCounter)
                SPHelper.store(
                    mContext!!,
                    0,
                    "ad_seq_and_blk_pref",
                    "adspotSequenceLocal_" + jioAdView!!.adSpotId,
                    localValues.toString()
                )
                JioLog.d("${jioAdView?.adSpotId}: local Ad sequence value after increment $localValues")
            }
        } catch (e: Exception) {
        }
    }

    // returns true while the stored sleep timer has not expired yet
    private fun isAdRequestSleepTimerRunning(
        localValues: JSONObject,
    ): Boolean {
        try {
            val localAdRequestSleepTimer = localValues.optLong("sl")
            localValues.optLong("last_adRequest_time")
            // The deadline counts as running only while the current time is strictly before it. A
            // stored 0 means it is never running.
            if (System.currentTimeMillis() < localAdRequestSleepTimer) {
                return true
            }
        } catch (e: Exception) {
        }

        return false
    }

      private fun isAdRequestSkipCounterRunning(
        localValues: JSONObject,
        headerValues: JSONObject
    ): Boolean {
        try {
            val headerAdRequestSkipCounter = headerValues.optInt("sk")

            val localAdRequestSkipCounter = localValues.optInt("sk")
            // Worked example: header sk = 3, local sk = 1, sh = 4. The next skip count is 2, which
            // is at most 3, so this returns true and stores sk = 2, sh = 5. When local sk reaches
            // 3, the next call returns false.
            val localShowAdCounter = localValues.optInt("sh") + 1


            val adShowCounter = localAdRequestSkipCounter + 1
            // A header "sk" of 0 or less never blocks here.
            if (adShowCounter <= headerAdRequestSkipCounter) {
                localValues.put("sh", localShowAdCounter)
                localValues.put("sk", adShowCounter)
                storeAdSequenceParams(localValues.toString(), false)
                return true
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
        return false
    }



    private fun storeAdSequenceParams(data: String?, isHeaderData: Boolean) {
        if (mContext != null) {
            val sharedPreference =
                SPHelper.getSharedPreference(mContext!!, "ad_seq_and_blk_pref")
            JioLog.d("${jioAdView?.adSpotId}: Ad sequencing value $data, isHeader = $isHeaderData")

            try {
                // Header data is stored only when it contains "sh". Empty or null header data
                // removes the stored header, which disables blocking for this ad spot.
                if (isHeaderData) {
                    if (!TextUtils.isEmpty(data)) {
                        val headerData = JSONObject(data!!)
                        if (headerData.has("sh")) {
                            sharedPreference.edit()
                                .putString(
                                    "adspotSequenceHeader_" + jioAdView?.adSpotId,
                                    headerData.toString()
                                )
                                .apply()
                        }
                    } else {
                        // no header data - the stored header value is removed
                        sharedPreference.edit()
                            .remove("adspotSequenceHeader_" + jioAdView?.adSpotId)
                            .apply()
                    }
                } else {
                    // Local counters are written as given, under the same key that
                    // isAdRequestBlocked and incrementLocalShowAdCounter read.
                    sharedPreference.edit()
                        .putString("adspotSequenceLocal_" + jioAdView?.adSpotId, data)
                        .apply()
                }
            } catch (e: Exception) {
                JioLog.e("Exception while storing Ad sequence header value " + Utility.printStacktrace(e))
            }
        }
    }

     private fun fetchMasterConfigData(adRequestModel: AdRequestModel) {
        if (mContext != null) {

            // The master config is downloaded when the view has no packageName or when
            // MasterConfigController.isTrustedApp returns true. Otherwise the request goes ahead
            // at once.
            if (TextUtils.isEmpty(jioAdView?.packageName)
                        || MasterConfigController.isTrustedApp(mContext!!)
            ) {
                val networkTaskListener: NetworkTaskListener =
                    object : NetworkTaskListener {
                        override fun onSuccess(
                            response: String?,
                            headers: Map<String?, String?>?
                        ) {
                            // Once the listener is gone or destroyed, the ad request is dropped
                            // and this controller is torn down.
                            if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed) {
                                JioLog.d("JioAdView object already destroyed in onsuccess on masterConfigFetch")
                                onDestroy()
                                return
                            }
                            // A successful download continues with the same request model.
                            proceedWithAdRequest(adRequestModel)
                        }

                        override fun onError(responseCode: Int, error: Any?) {
                            if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed) {
                                JioLog.d("JioAdView object already destroyed in onerror on masterConfigFetch")
                                onDestroy()
                                return
                            }
                            // A failed download still continues with the ad request, so it never
                            // blocks loading.
                            proceedWithAdRequest(adRequestModel)
                        }

                    }

                MasterConfigController.downloadMasterConfig(
                    networkTaskListener,
                    mContext!!,
                    getFilteredPackageName() ?: ""
                )

            } else {
                proceedWithAdRequest(adRequestModel)
            }
        } else {
            proceedWithAdRequest(adRequestModel)
        }
    }

    internal fun retrieveAndProcessLocalAd(shouldCheckProd : Boolean) {
        try {
            // Each call creates a new single-thread executor and replaces the reference to any
            // previous one.
            executorService = Executors.newSingleThreadExecutor()
            val runnable = Runnable {
                LocalAdRetrieval(mContext, jioAdViewListener, object : LocalAdListener {
                    override fun onLocalAdRetrieved(response: String?) {
                        // Locally retrieved ads carry no response headers, so an empty map is
                        // passed.
                        processResponse(response, HashMap())
                    }
                }).retrieveAndProcessLocalAd(shouldCheckProd)
            }
            executorService!!.submit(runnable)
        } catch (e: Exception) {
            JioLog.e(jioAdView?.adSpotId+": exception while retrieving local ad: ${e.message}")
            // If setting up the task fails, a null response is still processed so the load attempt
            // reaches a result.
            processResponse(null, HashMap())
        }
    }
}
