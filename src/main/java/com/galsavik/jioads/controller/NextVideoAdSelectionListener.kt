/*
 * Handles the outcome of a multi-ad selection for the next video ad. A selected ad goes straight
 * to the controller's processSelectedMultiAd. When nothing was selected, it asks
 * MasterConfigController for a locally stored backup ad and feeds that result to the same method.
 * The production path passes true as the second argument and the backup path passes false, so the
 * controller can tell them apart. Both paths read their state from the shared JioAdViewController
 * and stop as soon as its jioAdViewListener is missing or destroyed.
 */
package com.galsavik.jioads.controller

import com.galsavik.jioads.multiad.AdSelector
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.util.JioLog
import org.json.JSONObject

/**
 * metaDataMap is passed unchanged to the backup ad lookup.
 */
internal class NextVideoAdSelectionListener(
    private val controller: JioAdViewController,
    private val metaDataMap: HashMap<String, String>
) : AdSelector.MultiAdSelectionListener {

    override fun onAdSelected(
        selectedAd: JSONObject?,
        adspotHeaders: JSONObject?,
        campaignHeaders: JSONObject?,
        masterConfigHeaders: JSONObject?,
        ad: String?,
        pgmServerHeaders: Map<String, String>?,
        skippedAd: ArrayList<String>?,
        skippedCampaigns: ArrayList<String>?
    ) {
        if (controller.jioAdViewListener == null || controller.jioAdViewListener!!.isDestroyed()) {
            return
        }
        // A selection counts if either the JSON ad or the ad string is present; the backup lookup
        // starts only when both are null.
        if (selectedAd != null || ad != null) {
            controller.processSelectedMultiAd(
                selectedAd, true, adspotHeaders, campaignHeaders,
                masterConfigHeaders, ad, pgmServerHeaders
            )
        } else {
            // If the context, view or ad type is missing, the callback ends without a backup
            // lookup and without reporting anything.
            if (controller.mContext != null && controller.jioAdView != null &&
                controller.jioAdView?.adType != null
            ) {
                if (controller.jioAdViewListener != null) {
                    JioLog.i("No Production ads available. Checking if Backup Ad Available locally")
                    // Stays -1 when the listener returns no duration; for example, a null
                    // requested duration gives -1.
                    var duration: Long = -1
                    if (controller.jioAdViewListener != null &&
                        controller.jioAdViewListener!!.isPublisherUsingCustomAd()
                    ) {
                        duration = controller.jioAdViewListener?.getCustomUpdatedAdDuration() ?: -1
                    } else {
                        duration = controller.jioAdViewListener?.getRequestedAdDuration()?.toLong() ?: -1
                    }
                    // A null filtered package name is sent as an empty string, and volley is
                    // requested only while a listener exists.
                    MasterConfigController.getBackupAd(
                        controller.mContext!!, controller.jioAdView?.adType!!,
                        controller.jioAdView?.adSpotId, controller.ccbString, duration,
                        metaDataMap, controller.teValue,
                        controller.jioAdViewListener != null &&
                                controller.jioAdViewListener!!.shouldUseVolley(),
                        object : AdSelector.MultiAdSelectionListener {
                            override fun onAdSelected(
                                selectedAd: JSONObject?,
                                adspotHeaders: JSONObject?,
                                campaignHeaders: JSONObject?,
                                masterConfigHeaders: JSONObject?,
                                ad: String?,
                                pgmServerHeaders: Map<String, String>?,
                                skippedAd: ArrayList<String>?,
                                skippedCampaigns: ArrayList<String>?
                            ) {
                                // Checked again because this callback can run after the outer
                                // guard, when the view may already be destroyed.
                                if (controller.jioAdViewListener == null ||
                                    controller.jioAdViewListener!!.isDestroyed()
                                ) {
                                    return
                                }
                                controller.processSelectedMultiAd(
                                    selectedAd, false, adspotHeaders, campaignHeaders,
                                    masterConfigHeaders, ad, pgmServerHeaders
                                )
                            }
                        },
                        controller.getAdRequestModel(), controller.getFilteredPackageName() ?: "",
                        controller.podCount, false
                    )
                }
            }
        }
    }
}
