package com.galsavik.jioads.multiad

import android.content.Context
import com.galsavik.jioads.util.SPHelper
import org.json.JSONObject

/**
 * Frequency caps: counts each ad spot's impressions ("i") and clicks ("c") per campaign, with the
 * campaign's cap rules from the server, and gives the counts back to the ad server on the next
 * request.
 */
class FCapManager(private val context: Context?) {

    /** Adds one event of this kind for the campaign and keeps the campaign's latest rules. */
    fun addCount(adSpotId: String?, campaignId: String, modifier: String, key: String) {
        if (context == null || adSpotId == null) return
        val all = load()
        val spot = all.optJSONObject(adSpotId) ?: JSONObject().also { all.put(adSpotId, it) }
        val campaign = spot.optJSONObject(campaignId) ?: JSONObject().also { spot.put(campaignId, it) }
        campaign.put(key, campaign.optInt(key) + 1)
        campaign.put("fcr", JSONObject(modifier))
        SPHelper.getSharedPreference(context, SPHelper.Preferences.COMMON_PREF).edit()
            .putString(SPHelper.PrefKeys.FCAP_LOCAL_DATA, all.toString()).apply()
    }

    /** The ad spot's counts by campaign as JSON, or "" when it has none. */
    fun getHeaderToSend(adSpotId: String?): String {
        val spot = adSpotId?.let { load().optJSONObject(it) } ?: return ""
        return if (spot.length() == 0) "" else spot.toString()
    }

    private fun load(): JSONObject {
        val stored = context?.let {
            SPHelper.getSharedPreference(it, SPHelper.Preferences.COMMON_PREF).getString(SPHelper.PrefKeys.FCAP_LOCAL_DATA, null)
        }
        return try {
            if (stored != null) JSONObject(stored) else JSONObject()
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
