package com.galsavik.jioads.controller

import android.text.TextUtils

import com.galsavik.jioads.multiad.AdSelector
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog

import java.util.ArrayList

import org.json.JSONObject

internal class JioVastAdControllerAdSelectionListener(
    private val controller: JioVastAdController,
    private val adspotId: String,
    private val ccbValue: String
) : AdSelector.MultiAdSelectionListener {

    override fun onAdSelected(
        selectedAd: JSONObject?,
        adspotHeaders: JSONObject?,
        campaignHeaders: JSONObject?,
        masterConfigHeaders: JSONObject?,
        ad: String?,
        serverHeaders: Map<String, String>?,
        skippedAd: ArrayList<String>?,
        skippedCampaigns: ArrayList<String>?
    ) {
        // Only continue while a listener is attached and not destroyed
        if (controller.jioAdViewListener?.isDestroyed() != false) return
        // Any exception below is swallowed, so a failure leaves this selection unprocessed with no
        // report.
        try {
            // Skipped ads and campaigns are stored before branching, so they are kept even when
            // nothing was selected.
            MasterConfigController.setSkippedData(adspotId, skippedAd, skippedCampaigns)
            // With neither a selected ad nor an ad string, the session is cleared and the VAST
            // model is marked parsed.
            if (selectedAd == null && TextUtils.isEmpty(ad)) {
                controller.mAdview?.adSpotId?.let {
                    MasterConfigController.clearSessionMap(
                        it
                    )
                }
                controller.finalVastModel?.setVastModelParsed(true)
                controller.printAdsServed()
            } else {
                // -1 means no programme expiry. It stays -1 when the header is absent or not a
                // whole number, for example "abc".
                var backupAdPgmExpiry = -1L
                if (serverHeaders?.containsKey(Constants.ResponseHeaderKeys.PGM_EXPIRY.responseHeader) == true) {
                    backupAdPgmExpiry = try {
                        serverHeaders[Constants.ResponseHeaderKeys.PGM_EXPIRY.responseHeader]!!.toLong()
                    } catch (e: Exception) {
                        -1L
                    }
                }
                JioLog.d("$adspotId: Selected Backup Ad from locally saved config")
                controller.processSelectedMultiAd(
                    selectedAd,
                    adspotHeaders,
                    ad,
                    backupAdPgmExpiry,
                    ccbValue
                )
            }
        } catch (_: Exception) {
        }
    }
}
