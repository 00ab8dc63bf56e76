package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.multiad.AdSelector
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class JioAdViewController {
    private var latencyPerAd: Int = 0
    var ccbString: String? = null
    var teValue: String? = null
    private var responseHeaders: Map<String, String>? = null
    private var mContext: Context? = null
    private var isAdPGM: Boolean = false
    var jioAdView: JioAdView? = null
    private var mAdType: JioAdView.AD_TYPE? = null
    var jioAdViewListener: JioAdViewListener? = null

    // Picks a locally stored production ad (or a backup ad) and hands it to processSelectedMultiAd
    private fun runLocalAdRetrieval(shouldCheckProd: Boolean) {
        try {
            val consolidatedMetadata = consolidatedMetadata
            // Returns without any failure callback when the context, view, ad spot id or listener
            // is missing, or the listener is destroyed, so the caller gets no result at all in
            // that case.
            if (mContext == null || jioAdView == null || jioAdView!!.adSpotId == null || jioAdViewListener == null || jioAdViewListener!!.isDestroyed) {
                return
            }

            JioLog.d(jioAdView!!.adSpotId + " : shouldCheckProd :" + shouldCheckProd)
            if (shouldCheckProd) {
                JioLog.i("Checking if Production Ad Available locally")
                var duration = -1L
                if (jioAdViewListener != null) {
                    // Custom ads use the publisher's updated duration, falling back to -1 when it
                    // is null. Otherwise the requested ad duration is used.
                    duration = if (jioAdViewListener!!.isPublisherUsingCustomAd) jioAdViewListener!!.customUpdatedAdDuration ?: -1L
                    else
                        jioAdViewListener!!.requestedAdDuration
                }

                MasterConfigController.getProductionAd(
                    mContext!!,
                    jioAdView!!.adType!!,
                    jioAdView!!.adSpotId,
                    ccbString, duration,
                    consolidatedMetadata, teValue,
                    if (jioAdViewListener != null) jioAdViewListener!!.shouldUseVolley() else false, object :
                        AdSelector.MultiAdSelectionListener {
                        override fun adSelectionSuccess(
                            selectedProdAd: JSONObject?,
                            backAdJson: JSONObject?,
                            adspotHeaders: JSONObject?,
                            campaignHeaders: JSONObject?,
                            masterConfigHeaders: JSONObject?,
                            pdocc: String?,
                            pgmServerHeaders: java.util.HashMap<String, String>?,
                        ) {
                            // Reset before processing. processSelectedMultiAd sets it back to true
                            // only when both pdocc and PGM server headers are present.
                            isAdPGM = false
                            processSelectedMultiAd(
                                selectedProdAd,
                                true,
                                adspotHeaders,
                                campaignHeaders,
                                masterConfigHeaders,
                                pdocc,
                                pgmServerHeaders
                            )
                        }
                    }, getAdRequestModel(),
                    getFilteredPackageName() ?: "", podCount, false
                )
            } else if (mAdType != JioAdView.AD_TYPE.PRISM) {
                var duration1 = -1L
                if (jioAdViewListener != null) {
                    duration1 = if (jioAdViewListener!!.isPublisherUsingCustomAd) jioAdViewListener!!.customUpdatedAdDuration ?: -1L
                    else
                        jioAdViewListener!!.requestedAdDuration
                }

                MasterConfigController.getBackupAd(mContext!!, jioAdView!!.adType!!, jioAdView?.adSpotId, ccbString, duration1, consolidatedMetadata, teValue,
                    if (jioAdViewListener != null) jioAdViewListener!!.shouldUseVolley() else false,
                    object : AdSelector.MultiAdSelectionListener {
                        override fun adSelectionSuccess(
                            selectedProdAd: JSONObject?,
                            backAdJson: JSONObject?,
                            adspotHeaders: JSONObject?,
                            campaignHeaders: JSONObject?,
                            masterConfigHeaders: JSONObject?,
                            pdocc: String?,
                            pgmServerHeaders: java.util.HashMap<String, String>?,
                        ) {
                            isAdPGM = false
                            processSelectedMultiAd(
                                selectedProdAd,
                                false,
                                adspotHeaders,
                                campaignHeaders,
                                masterConfigHeaders,
                                pdocc,
                               pgmServerHeaders
                            )
                        }
                    }, getAdRequestModel(),
                    getFilteredPackageName() ?: "", podCount
                    , false,
                )
            } else {
                val jioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                jioAdError.errorDescription = "No ad in Inventory"
                jioAdViewListener?.adFailedToLoad(
                    jioAdError, false, ErrorRequestModel.Severity.HIGH,
                    getAdId(), "retrieveAndProcessLocalAd", "JioAdViewController"
                )
            }
        } catch (e: Exception) {
            JioLog.e(jioAdView?.adSpotId + ": exception while retrieving local ad: " + Utility.printStacktrace(e))
            // Any failure while selecting a local ad is reported as a null ad with empty headers.
            processResponse(null, HashMap())
        }
    }

    internal fun processSelectedMultiAd(selectedProdAd: JSONObject?, isProdAdSelected: Boolean,
                                        adspotHeaders: JSONObject?, campaignHeaders: JSONObject?,
                                        masterConfigHeaders: JSONObject?, pdocc: String?,
                                        pgmServerHeaders: Map<String, String>?) {

        // Nothing is processed and responseHeaders stays unchanged once the listener is gone.
        if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed) return

        var ad: String? = null
        var headers = HashMap<String, String>()
        val jsonHeader = JSONObject()

        // Check PGM
        if (pdocc != null && pgmServerHeaders != null) {
            ad = pdocc
            headers.putAll(pgmServerHeaders)

            JioLog.d("Ad selected is PGM inside JioAdViewController")
            isAdPGM = true

        } else { // Else, check pdo
            // Also entered when there is no selected ad but the adspot headers carry Jio_ADS_MED.
            // In that case ad stays null while the headers are still built and passed on.
            if (selectedProdAd != null || (adspotHeaders != null && adspotHeaders.has(
                    Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader
                ))
            ) {
                try {
                    if (selectedProdAd != null && selectedProdAd.has("ad")) {
                        ad = selectedProdAd.getString("ad")
                    }

                    if (isProdAdSelected && selectedProdAd != null && selectedProdAd.has("latencyPerAd")) {
                        latencyPerAd = selectedProdAd.optInt("latencyPerAd")
                        JioLog.d("latencyPerAd found in production ad $latencyPerAd")
                    }

                    if (selectedProdAd != null && selectedProdAd.has("config")) {
                        val configObj: JSONObject = selectedProdAd.getJSONObject("config")
                        val keys: Iterator<String> = configObj.keys()

                        // Fill out headers list from JSONObject
                        var key: String
                        while (keys.hasNext()) {
                            key = keys.next()
                            // fmt "1" or "3" maps to application/xml, "0" to application/json, and
                            // "2" to text/html. Any other value sets no Content-Type. The fmt key
                            // is still copied below like every other key.
                            if (key.equals("fmt", ignoreCase = true)) {

                                val value = configObj.getString(key)
                                var contentType: String? = null
                                if ("1".equals(value, ignoreCase = true) || "3".equals(
                                        value,
                                        ignoreCase = true
                                    )
                                ) {
                                    contentType = "application/xml"
                                } else if ("0".equals(value, ignoreCase = true)) {
                                    contentType = "application/json"
                                } else if ("2".equals(value, ignoreCase = true)) {
                                    contentType = "text/html"
                                }
                                if (contentType != null) {
                                    headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader] =
                                        contentType
                                    jsonHeader.put(
                                        Constants.ResponseHeaderKeys.Content_Type.responseHeader,
                                        contentType
                                    )
                                }
                            }
                            // Map value to header key as per JIO headers (as in response header)
                            val jioHeader = Utility.getMultiAdHeaderKey(key)
                            // Keys that Utility.getMultiAdHeaderKey maps are stored under the
                            // mapped header name. Unmapped keys are kept as they are. The map and
                            // jsonHeader always receive the same pair.
                            if (!TextUtils.isEmpty(jioHeader)) {
                                headers[jioHeader!!] = configObj.getString(key)
                                jsonHeader.put(jioHeader, configObj.getString(key))
                            } else {
                                headers[key] = configObj.getString(key)
                                jsonHeader.put(key, configObj.getString(key))
                            }
                        }
                    }

                    // Order matters: sources are merged as config, then adspot, then campaign,
                    // then master config, then loc/VCE, then Jio_BLOCK. A later put overwrites an
                    // earlier one with the same key in both headers and jsonHeader.
                    getMultiAdAdspotHeader(adspotHeaders, headers, jsonHeader)

                    // Add headers from campaign section into headers and JSONObject
                    var key: String
                    if (campaignHeaders != null) {
                        val keyIterator: Iterator<String> = campaignHeaders.keys()
                        while (keyIterator.hasNext()) {
                            key = keyIterator.next()
                            // The "fcr" entry is never copied into the headers.
                            if ("fcr" != key) {
                                // Map value to header key as per JIO headers (as in response header)
                                val jioHeader = Utility.getMultiAdHeaderKey(key)
                                if (!TextUtils.isEmpty(jioHeader)) {
                                    headers[jioHeader!!] = campaignHeaders.getString(key)
                                    jsonHeader.put(jioHeader, campaignHeaders.getString(key))
                                } else {
                                    headers[key] = campaignHeaders.getString(key)
                                    jsonHeader.put(key, campaignHeaders.getString(key))
                                }
                            }
                        }
                    }

                    // Add headers from master config section into headers and JSONObject
                    // and MasterConfig Data
                    if (masterConfigHeaders != null) {
                        val keyIterator: Iterator<String> = masterConfigHeaders.keys()
                        while (keyIterator.hasNext()) {
                            key = keyIterator.next()
                            // Map value to header key as per JIO headers (as in response header)
                            val jioHeader = Utility.getMultiAdHeaderKey(key)
                            if (!TextUtils.isEmpty(jioHeader)) {
                                headers[jioHeader!!] = masterConfigHeaders.getString(key)
                                jsonHeader.put(jioHeader, masterConfigHeaders.getString(key))
                            } else {
                                headers[key] = masterConfigHeaders.getString(key)
                                jsonHeader.put(key, masterConfigHeaders.getString(key))
                            }
                        }
                    }
                    val masterconfigData = MasterConfigController.getMasterConfigAdspotData(mContext!!, jioAdView?.adSpotId, getFilteredPackageName() ?: "")
                    // If the stored master config data does not parse, the exception lands in the
                    // catch below and skips loc, VCE, Jio_BLOCK and JIO_DATA.
                    val masterConfigObj = JSONObject(masterconfigData)
                    if (masterConfigObj.has("config")) {
                        val masterConfigObjNew: JSONObject = masterConfigObj.get("config") as JSONObject
                        if (masterConfigObjNew.has("loc")) {
                            // The cast needs a string value. Any other type throws into the
                            // generic catch below.
                            headers["loc"] = masterConfigObjNew.get("loc") as String
                            jsonHeader.put("loc", masterConfigObjNew.get("loc") as String)
                        } else {
                            JioLog.d("LOC is not present in ad config")
                        }

                        if (masterConfigObjNew.has(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader)) {
                            // A null value is stored as an empty string.
                            headers[Constants.ResponseHeaderKeys.JIO_VCE.responseHeader] = masterConfigObjNew.get(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader) as String? ?: ""
                            jsonHeader.put(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader,masterConfigObjNew.get(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader) as String? ?: "")
                        }
                    }
                    // Jio_BLOCK is not read from this ad's data. It is copied from the previously
                    // stored responseHeaders, which are replaced with this call's headers below,
                    // so the value persists from one call to the next.
                    if (responseHeaders?.containsKey(Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader) == true) {
                        headers[Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader] = responseHeaders!![Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader].toString()
                        jsonHeader.put(Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader, responseHeaders!![Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader])
                    }

                    // Added last so it holds every header gathered so far as one JSON string.
                    // JIO_DATA itself is not part of that JSON.
                    headers[Constants.ResponseHeaderKeys.JIO_DATA.responseHeader] =
                        jsonHeader.toString()

                    JioLog.i("Ad headers for " + jioAdView?.adSpotId + ": " + headers)
                    JioLog.i("Ad response for " + jioAdView?.adSpotId)
                    JioLog.printLongResponse(ad)

                } catch (jsone: JSONException) {
                    jsone.printStackTrace()
                    Utility.printStacktrace(jsone)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Both ad and headers are empty here, and processResponse is still called.
                ad = null
                JioLog.i("Ad Not Available")
            }
        }
        // Stored even when ad is null, so the next call reads Jio_BLOCK from this set of headers.
        responseHeaders = headers
        processResponse(ad, headers)
    }
}
