package com.galsavik.jioads.multiad

import android.content.Context
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.controller.VPAID_HEADER
import com.galsavik.jioads.multiad.model.AdPodResponse
import com.galsavik.jioads.multiad.model.AdResponseModel
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.FibonacciTimer
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The master config of each app package and the multi-ad sets of each ad spot.
 *
 * The master config comes from the ad server's delivery/config.php as
 * {"config": {"ta", "te", "exp" (seconds it stays fresh), "vr"}, "adspots": {"<adspot>": {"config":
 * {"ma", "loc", "podc", "pmnd", ...}, "headers": {...}, "thr": [domain, ...], "backup": <ad set>}}}
 * and is kept in the master config preference per package. Ad sets are described in AdSelector.
 */
internal object MasterConfigController {

    private const val DEFAULT_EXPIRY_SECONDS = 24 * 60 * 60L

    private val configs = HashMap<String, JSONObject>()
    private val apiRunning = HashSet<String>()
    private val waiting = HashMap<String, MutableList<NetworkTaskListener>>()
    private val sessions = HashSet<String>()
    private val fiboTimers = HashMap<String, FibonacciTimer>()
    private val multiAdData = HashMap<String, String>()
    private val throttleIndex = HashMap<String, Int>()
    private val skippedAds = HashMap<String, MutableSet<String>>()
    private val skippedCampaigns = HashMap<String, MutableSet<String>>()
    private var appContext: Context? = null

    private fun key(name: String, packageName: String?) = name + "_" + packageName

    private fun configUrl(packageName: String): String {
        val host = if (JioAds.getInstance().environment == JioAds.Environment.STG) "adserver-stg.example" else "adserver.example"
        return "https://$host/delivery/config.php?pkg=$packageName"
    }

    /**
     * Fetches the package's master config and stores it. Calls made while a fetch runs wait for it;
     * every listener hears the one outcome. A failure starts the back-off timer.
     */
    @Synchronized
    fun downloadMasterConfig(listener: NetworkTaskListener, context: Context, packageName: String) {
        appContext = context.applicationContext ?: context
        waiting.getOrPut(packageName) { ArrayList() }.add(listener)
        if (!apiRunning.add(packageName)) return
        ConnectionHandler(context).makeRequest(0, configUrl(packageName), null, null, 0, object : NetworkTaskListener {
            override fun onSuccess(response: String?, headers: Map<String, String>?) {
                try {
                    store(context, packageName, JSONObject(response ?: ""))
                } catch (e: Exception) {
                    onError(0, e.message)
                    return
                }
                synchronized(this@MasterConfigController) {
                    fiboTimers[packageName]?.stopFiboTimer()
                    fiboTimers.remove(packageName)
                }
                finish(packageName).forEach { it.onSuccess(response, headers) }
            }

            override fun onError(responseCode: Int, error: Any?) {
                JioLog.e("Master config download failed for $packageName: $responseCode $error")
                val timer = synchronized(this@MasterConfigController) { fiboTimers.getOrPut(packageName) { FibonacciTimer() } }
                try {
                    timer.startFiboTimer(packageName, object : FibonacciTimer.OnFiboFinish {
                        override fun onFiboFinish() {
                            JioLog.d("Master config back-off over for $packageName")
                        }
                    })
                } catch (e: Exception) {
                    JioLog.e("Master config back-off not started: ${e.message}")
                }
                finish(packageName).forEach { it.onError(responseCode, error) }
            }
        }, false, false)
    }

    @Synchronized
    private fun finish(packageName: String): List<NetworkTaskListener> {
        apiRunning.remove(packageName)
        return waiting.remove(packageName).orEmpty()
    }

    @Synchronized
    private fun store(context: Context, packageName: String, config: JSONObject) {
        configs[packageName] = config
        sessions.add(packageName)
        val settings = config.optJSONObject("config")
        val expiry = System.currentTimeMillis() +
                TimeUnit.SECONDS.toMillis(settings?.optLong("exp", DEFAULT_EXPIRY_SECONDS) ?: DEFAULT_EXPIRY_SECONDS)
        val pref = SPHelper.Preferences.MASTER_CONFIG_PREF
        SPHelper.getSharedPreference(context, pref).edit()
            .putString(key(SPHelper.PrefKeys.MASTER_CONFIG, packageName), config.toString())
            .putLong(key(SPHelper.PrefKeys.MASTER_CONFIG_EXPIRY_TIME, packageName), expiry)
            .putString(key(SPHelper.PrefKeys.MASTER_CONFIG_TE, packageName), settings?.optString("te") ?: "")
            .apply()
        config.optJSONObject("adspots")?.keys()?.forEach { throttleIndex.remove(it) }
    }

    @Synchronized
    private fun config(context: Context?, packageName: String?): JSONObject? {
        packageName ?: return null
        configs[packageName]?.let { return it }
        val ctx = context ?: appContext ?: return null
        val text = SPHelper.getSharedPreference(ctx, SPHelper.Preferences.MASTER_CONFIG_PREF)
            .getString(key(SPHelper.PrefKeys.MASTER_CONFIG, packageName), null) ?: return null
        return try {
            JSONObject(text).also { configs[packageName] = it }
        } catch (e: Exception) {
            null
        }
    }

    private fun adspot(context: Context?, adspotId: String?, packageName: String?): JSONObject? =
        adspotId?.let { config(context, packageName)?.optJSONObject("adspots")?.optJSONObject(it) }

    /** Epoch milliseconds after which the stored config is stale; 0 when none is stored. */
    fun getMasterConfigTime(context: Context, packageName: String): Long =
        SPHelper.getSharedPreference(context, SPHelper.Preferences.MASTER_CONFIG_PREF)
            .getLong(key(SPHelper.PrefKeys.MASTER_CONFIG_EXPIRY_TIME, packageName), 0L)

    @Synchronized
    fun isMasterConfigFeboTimerRunning(packageName: String): Boolean = fiboTimers[packageName]?.isTimerRunning() == true

    /** True once this process has fetched the package's config. */
    @Synchronized
    fun isAppSessionRunningForPackage(packageName: String?): Boolean = packageName in sessions

    @Synchronized
    fun isMasterConfigApiRunning(packageName: String): Boolean = packageName in apiRunning

    /** The app's own master config marks it trusted with "ta": "1". */
    fun isTrustedApp(context: Context): Boolean =
        config(context, context.packageName)?.optJSONObject("config")?.optString("ta") == "1"

    fun getMasterConfigAdspotData(context: Context, adspotId: String?, packageName: String): String? =
        adspot(context, adspotId, packageName)?.toString()

    /** An ad spot's pod setting ("podc", "pmnd", ...), or null when its config has none. */
    fun getPODProperty(context: Context, adspotId: String?, packageName: String, key: String): Int? {
        val settings = adspot(context, adspotId, packageName)?.optJSONObject("config") ?: return null
        return if (settings.has(key)) settings.optInt(key) else null
    }

    private fun throttleDomains(adspotId: String?): List<String>? {
        val domains = configs.values.firstNotNullOfOrNull {
            it.optJSONObject("adspots")?.optJSONObject(adspotId ?: return null)?.optJSONArray("thr")
        } ?: return null
        return List(domains.length()) { domains.optString(it) }.takeIf { it.isNotEmpty() }
    }

    /** The ad spot's place in its throttle domains, or -1 when it has none. */
    @Synchronized
    fun getThrottleIndex(adspotId: String?): Int =
        if (throttleDomains(adspotId) == null) -1 else throttleIndex[adspotId] ?: 0

    /** Moves the ad spot on to its next throttle domain and returns that place. */
    @Synchronized
    fun getIncrementedIndex(adspotId: String): Int {
        val size = throttleDomains(adspotId)?.size ?: return -1
        val next = ((throttleIndex[adspotId] ?: -1) + 1) % size
        throttleIndex[adspotId] = next
        return next
    }

    /** An ad came back: the ad spot starts again from its first domain. */
    @Synchronized
    fun setAdReceivedThrottle(adspotId: String) {
        throttleIndex.remove(adspotId)
    }

    /** The domain at this place of the ad spot's throttle list (or NO_FILL / BACKUP_AD). */
    fun getDomainName(adspotId: String, masterConfigAdspot: String?, index: Int): String? {
        val domains = try {
            JSONObject(masterConfigAdspot ?: return null).optJSONArray("thr")
        } catch (e: Exception) {
            null
        } ?: return null
        if (domains.length() == 0 || index < 0) return null
        return domains.optString(index % domains.length()).ifEmpty { null }.also {
            JioLog.d("$adspotId: throttle domain $index = $it")
        }
    }

    @Synchronized
    fun storeMultiAdData(adspotId: String?, data: String) {
        adspotId ?: return
        multiAdData[adspotId] = data
        clearSessionMap(adspotId)
        appContext?.let {
            SPHelper.getSharedPreference(it, SPHelper.Preferences.MULTI_AD_PREF).edit().putString(adspotId, data).apply()
        }
    }

    @Synchronized
    private fun multiAdSet(context: Context?, adspotId: String?): JSONObject? {
        adspotId ?: return null
        val text = multiAdData[adspotId] ?: (context ?: appContext)?.let {
            SPHelper.getSharedPreference(it, SPHelper.Preferences.MULTI_AD_PREF).getString(adspotId, null)
        } ?: return null
        return try {
            JSONObject(text)
        } catch (e: Exception) {
            null
        }
    }

    fun isAdPresentInSp(adspotId: String?): Boolean = (multiAdSet(null, adspotId)?.optJSONArray("ads")?.length() ?: 0) > 0

    @Synchronized
    fun setSkippedData(adspotId: String, skippedAd: List<String>?, skippedCampaign: List<String>?) {
        skippedAd?.let { skippedAds.getOrPut(adspotId) { HashSet() }.addAll(it) }
        skippedCampaign?.let { skippedCampaigns.getOrPut(adspotId) { HashSet() }.addAll(it) }
    }

    @Synchronized
    fun clearSessionMap(adspotId: String) {
        skippedAds.remove(adspotId)
        skippedCampaigns.remove(adspotId)
    }

    private fun select(
        adspotId: String, set: JSONObject?, masterConfigHeaders: JSONObject?, ccb: String?,
        listener: AdSelector.MultiAdSelectionListener
    ) {
        if (set == null) {
            listener.onAdSelected(null, null, null, masterConfigHeaders, null, null, null, null)
            return
        }
        val (ads, campaigns) = synchronized(this) {
            HashSet(skippedAds[adspotId].orEmpty()) to HashSet(skippedCampaigns[adspotId].orEmpty())
        }
        AdSelector(set, masterConfigHeaders).select(ads, campaigns, object : AdSelector.MultiAdSelectionListener {
            override fun onAdSelected(
                selectedAd: JSONObject?, adspotHeaders: JSONObject?, campaignHeaders: JSONObject?,
                masterConfigHeaders: JSONObject?, ad: String?, pgmServerHeaders: Map<String, String>?,
                skippedAd: ArrayList<String>?, skippedCampaigns: ArrayList<String>?
            ) {
                // The chosen ad counts as served, so the next selection moves on to another one.
                selectedAd?.optString("id")?.ifEmpty { null }?.let { setSkippedData(adspotId, listOf(it), null) }
                listener.onAdSelected(selectedAd, adspotHeaders, campaignHeaders, masterConfigHeaders, ad,
                    pgmServerHeaders, skippedAd, skippedCampaigns)
                if (ad != null) {
                    // Headers merge in the controller's order: the ad's config, then the ad spot's,
                    // the campaign's and the master config's, then any programmatic server headers.
                    val headers = HashMap<String, String>()
                    listOf(selectedAd?.optJSONObject("config"), adspotHeaders, campaignHeaders, masterConfigHeaders)
                        .forEach { Utility.mergeHeaders(it?.toString(), headers) }
                    pgmServerHeaders?.let { headers.putAll(it) }
                    val model = AdResponseModel(headers, ad, pgmServerHeaders != null)
                    listener.onMultiAdSelectionSuccessAdPodResponse(AdPodResponse(model, null, arrayListOf(model)), ccb)
                }
            }
        })
    }

    /** Selects the ad spot's next stored production ad, or reports none. */
    fun getProductionAd(
        context: Context, adType: JioAdView.AD_TYPE, adspotId: String?, ccb: String?, duration: Long,
        metaData: HashMap<String, String>?, te: String?, shouldUseVolley: Boolean,
        listener: AdSelector.MultiAdSelectionListener, adRequestModel: AdRequestModel?, packageName: String,
        podCount: Int, isNextAd: Boolean
    ) {
        JioLog.d("$adspotId: selecting production ad ($adType, pod $podCount)")
        select(adspotId ?: "", multiAdSet(context, adspotId), adspot(context, adspotId, packageName)?.optJSONObject("headers"), ccb, listener)
    }

    /** Selects the ad spot's next backup ad from its master config, or reports none. */
    fun getBackupAd(
        context: Context, adType: JioAdView.AD_TYPE, adspotId: String?, ccb: String?, duration: Long,
        metaData: HashMap<String, String>?, te: String?, shouldUseVolley: Boolean,
        listener: AdSelector.MultiAdSelectionListener, adRequestModel: AdRequestModel?, packageName: String,
        podCount: Int, isNextAd: Boolean
    ) {
        JioLog.d("$adspotId: selecting backup ad ($adType)")
        val spot = adspot(context, adspotId, packageName)
        select(adspotId ?: "", spot?.optJSONObject("backup"), spot?.optJSONObject("headers"), ccb, listener)
    }

    /** Fetches the VPAID script an ad needs into the ad's cache, for its player to load. */
    fun downloadVPAID(context: Context?, ccb: String, url: String) {
        if (context == null || url.isEmpty()) return
        FileDownloader(context, mapOf("vpaid" to url), ccb, "vpaid", true, JioAds.MediaType.ALL, null, true, null)
            .downloadFiles()
    }

    /**
     * Stores a programmatic ad as the ad spot's production set, so the spot's next selection
     * serves it; a VPAID script it names is fetched with it.
     */
    fun saveProdObjectWithFiles(
        context: Context?, metaData: HashMap<String, String>, adResponseModel: AdResponseModel, adspotId: String?,
        adType: JioAdView.AD_TYPE?, ccb: String, packageName: String
    ) {
        val ad = adResponseModel.getHtmlTagData() ?: return
        JioLog.d("$adspotId: storing programmatic $adType ad for $packageName")
        appContext = appContext ?: context?.applicationContext
        val headers = JSONObject()
        adResponseModel.responseHeaders?.forEach { (key, value) -> headers.put(key, value) }
        storeMultiAdData(adspotId, JSONObject().put("headers", headers)
            .put("ads", JSONArray().put(JSONObject().put("id", ccb).put("ad", ad))).toString())
        adResponseModel.responseHeaders?.get(VPAID_HEADER)?.let { downloadVPAID(context, ccb, it) }
    }
}
