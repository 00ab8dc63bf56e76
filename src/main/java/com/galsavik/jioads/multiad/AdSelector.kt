package com.galsavik.jioads.multiad

import com.galsavik.jioads.multiad.model.AdPodResponse
import org.json.JSONObject

/**
 * Picks one ad out of a stored multi-ad set, skipping the ads and campaigns already served or
 * skipped in this session.
 *
 * A set has the shape of the multi-ad response's "result" node (and of an ad spot's "backup" node
 * in the master config): {"headers": {...}, "ads": [{"id", "cid", "ad", "config": {...},
 * "latencyPerAd"}], "campaigns": {"<cid>": {...}}}.
 */
internal class AdSelector(
    private val adSet: JSONObject,
    private val masterConfigHeaders: JSONObject?
) {

    interface MultiAdSelectionListener {
        /**
         * selectedAd and ad are null when nothing is left to select. skippedAd and
         * skippedCampaigns name what this selection passed over.
         */
        fun onAdSelected(
            selectedAd: JSONObject?,
            adspotHeaders: JSONObject?,
            campaignHeaders: JSONObject?,
            masterConfigHeaders: JSONObject?,
            ad: String?,
            pgmServerHeaders: Map<String, String>?,
            skippedAd: ArrayList<String>?,
            skippedCampaigns: ArrayList<String>?
        ) {
        }

        /** The selected ad as a pod, for listeners that take pods; ccb is the request's cache buster. */
        fun onMultiAdSelectionSuccessAdPodResponse(adPodResponse: AdPodResponse?, ccb: String?) {
        }
    }

    fun select(skippedAds: Set<String>, skippedCampaigns: Set<String>, listener: MultiAdSelectionListener) {
        val ads = adSet.optJSONArray("ads")
        val passedAds = ArrayList<String>()
        val passedCampaigns = ArrayList<String>()
        var selected: JSONObject? = null
        for (i in 0 until (ads?.length() ?: 0)) {
            val candidate = ads!!.optJSONObject(i) ?: continue
            val id = candidate.optString("id")
            val campaign = candidate.optString("cid")
            when {
                id in skippedAds -> passedAds.add(id)
                campaign.isNotEmpty() && campaign in skippedCampaigns -> passedCampaigns.add(campaign)
                else -> {
                    selected = candidate
                    break
                }
            }
        }
        val campaignHeaders = selected?.optString("cid")?.let { adSet.optJSONObject("campaigns")?.optJSONObject(it) }
        listener.onAdSelected(
            selected, adSet.optJSONObject("headers"), campaignHeaders, masterConfigHeaders,
            selected?.optString("ad")?.ifEmpty { null }, null, passedAds, passedCampaigns
        )
    }
}
