package com.galsavik.jioads.util

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import androidx.browser.customtabs.CustomTabsIntent
import com.galsavik.jioads.R
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.cdnlogging.ErrorNetworkCall
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The SDK's shared helpers: device and network facts, the stored ids, macro replacement in tracker
 * URLs, media-cache bookkeeping, and error logging.
 */
object Utility {

    private const val COMMON = SPHelper.Preferences.COMMON_PREF
    private const val CACHED_PATH = "path"
    private const val CACHED_EXPIRY = "expiry"

    /** Ad ids whose backup ad was chosen in the current multi-ad round. */
    @JvmField
    val isBackUpAdSelected: MutableSet<String> = HashSet()

    /** The device serial, or "unknown" where the platform withholds it. */
    @JvmStatic
    val serialNo: String
        get() = try {
            @Suppress("DEPRECATION")
            Build.SERIAL ?: "unknown"
        } catch (e: SecurityException) {
            "unknown"
        }

    @JvmStatic
    fun printStacktrace(throwable: Throwable?): String {
        if (throwable == null) return ""
        val writer = StringWriter()
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }

    /** Builds an error record and hands it to the error log, which sends it if its flags allow. */
    @JvmStatic
    fun logError(
        context: Context?, adSpotId: String?, severity: ErrorRequestModel.Severity, errorTitle: String?,
        errorDescription: String?, errorFlags: ErrorFlags?, adId: String?, methodName: String?,
        className: String?, shouldUseVolley: Boolean?, campaignId: String?
    ) {
        val model = ErrorRequestModel(adSpotId, severity, errorTitle, errorDescription, adId, methodName, className, campaignId)
        ErrorNetworkCall.syncError(context, model, errorFlags, shouldUseVolley)
    }

    /** The error record as the JSON the error log takes. */
    @JvmStatic
    fun getJsonData(context: Context, model: ErrorRequestModel): String {
        val json = JSONObject()
        json.put("pkg", context.packageName)
        json.put("asi", model.adSpotId)
        json.put("sev", model.severity.level)
        json.put("title", model.errorTitle)
        json.put("desc", model.errorDescription)
        json.put("adid", model.adId)
        json.put("method", model.methodName)
        json.put("class", model.className)
        json.put("cid", model.campaignId)
        json.put("os", "android")
        json.put("osv", Build.VERSION.RELEASE)
        json.put("ts", System.currentTimeMillis())
        return json.toString()
    }

    // Device and screen

    @JvmStatic
    fun getCurrentUIModeType(context: Context?): Int {
        val manager = context?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return manager?.currentModeType ?: Configuration.UI_MODE_TYPE_UNDEFINED
    }

    @JvmStatic
    fun isDeviceTypeTablet(context: Context?): Boolean {
        if (context == null) return false
        val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    @JvmStatic
    fun isDeviceJioBook(): Boolean = Build.MODEL.lowercase(Locale.ROOT).contains("jiobook")

    @JvmStatic
    fun convertDpToPixel(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** Width and height of the display in pixels. */
    @JvmStatic
    fun getScreenDim(context: Context): IntArray {
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    /** "l" for landscape, else "p". */
    @JvmStatic
    fun getDeviceOrientation(context: Context?): String =
        if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) "l" else "p"

    /** How many columns of items this wide fit across the activity's window. */
    @JvmStatic
    fun calculateNoOfColumns(activity: Activity, itemWidthDp: Int, isWebApp: Boolean): Int {
        val metrics = activity.resources.displayMetrics
        val screenWidthDp = metrics.widthPixels / metrics.density
        val columns = (screenWidthDp / (if (isWebApp) itemWidthDp * 1.5f else itemWidthDp.toFloat())).toInt()
        return if (columns < 1) 1 else columns
    }

    /** Whether this app is the given package running in the given UI mode (any mode when null). */
    @JvmStatic
    fun isPackage(context: Context?, packageName: String, uiModeType: Int?): Boolean =
        context != null && context.packageName == packageName && (uiModeType == null || getCurrentUIModeType(context) == uiModeType)

    @JvmStatic
    fun isSystemApp(context: Context): Boolean =
        context.applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0

    @JvmStatic
    fun isPermissionGranted(context: Context?, permission: String): Boolean =
        context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isInPIPMode(context: Context?): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (context as? Activity)?.isInPictureInPictureMode == true

    @JvmStatic
    fun keepScreenOn(activity: Activity) {
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /** Whether a WebView can be made on this device (its package may be missing or updating). */
    @JvmStatic
    fun isWebViewEnabled(): Boolean = try {
        CookieManager.getInstance()
        true
    } catch (e: Throwable) {
        false
    }

    /** Whether at least the given percentage of the view's area is on screen. */
    @JvmStatic
    fun checkVisibility(view: View, percentage: Int): Boolean {
        if (!view.isShown || view.width == 0 || view.height == 0) return false
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return false
        val visible = rect.width().toLong() * rect.height()
        return visible * 100 >= view.width.toLong() * view.height * percentage
    }

    /** Milliseconds the view must stay in view before a viewable impression counts: 2 s for video, else 1 s. */
    @JvmStatic
    fun getViewableTime(jioAdView: JioAdView): Long =
        if (jioAdView.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) 2000L else 1000L

    // Network and telephony

    @JvmStatic
    fun isInternetAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    /** "1" for Wi-Fi, "7" for Ethernet, "3", "4" or "5" for 2G, 3G or 4G and later; null when unknown. */
    @JvmStatic
    fun getNetworkConnectionType(context: Context?): String? {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return null
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "1"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "7"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> try {
                when (telephony(context)?.dataNetworkType) {
                    TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT -> "3"
                    TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR -> "5"
                    null, TelephonyManager.NETWORK_TYPE_UNKNOWN -> null
                    else -> "4"
                }
            } catch (e: SecurityException) {
                null
            }
            else -> null
        }
    }

    private fun telephony(context: Context?): TelephonyManager? =
        context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    @JvmStatic
    fun getSimOperator(context: Context?): String? = telephony(context)?.simOperator

    @JvmStatic
    fun getISPName(context: Context?): String? = telephony(context)?.networkOperatorName

    @JvmStatic
    fun getSimSerialNumber(context: Context): String? = try {
        @Suppress("DEPRECATION")
        telephony(context)?.simSerialNumber
    } catch (e: SecurityException) {
        null
    }

    /** The stored hash of the SIM identifier under the given key. */
    @JvmStatic
    fun getShaSIMIdentifier(context: Context, key: String): String? =
        SPHelper.getSharedPreference(context, COMMON).getString(key, null)

    /** Stores the current SIM identifier and its SHA-1 and SHA-256 hashes. */
    @JvmStatic
    fun storeSIMIdentifier(context: Context) {
        val sim = simIdentifier(context) ?: return
        SPHelper.getSharedPreference(context, COMMON).edit()
            .putString(SPHelper.PrefKeys.simIdentifier, sim)
            .putString(SPHelper.PrefKeys.sha1SimIdentifier, hash("SHA-1", sim))
            .putString(SPHelper.PrefKeys.sha2SimIdentifier, hash("SHA-256", sim))
            .apply()
    }

    /** Whether the SIM differs from the one stored by storeSIMIdentifier. */
    @JvmStatic
    fun isSIMChanged(context: Context): Boolean {
        val current = simIdentifier(context) ?: return false
        return current != SPHelper.getSharedPreference(context, COMMON).getString(SPHelper.PrefKeys.simIdentifier, null)
    }

    private fun simIdentifier(context: Context): String? {
        val operator = getSimOperator(context)
        val serial = getSimSerialNumber(context)
        return if (operator.isNullOrEmpty() && serial.isNullOrEmpty()) null else "${operator ?: ""}${serial ?: ""}"
    }

    private fun hash(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    // Stored ids

    @JvmStatic
    fun getUidFromPreferences(context: Context?): String? =
        context?.let { SPHelper.getSharedPreference(it, COMMON).getString(SPHelper.PrefKeys.subscriberIdKey, null) }

    @JvmStatic
    fun getAdvidFromPreferences(context: Context?): String? =
        context?.let { SPHelper.getSharedPreference(it, COMMON).getString(SPHelper.PrefKeys.advidKey, null) }

    @JvmStatic
    fun isLimitTrackingEnabled(context: Context?): Boolean =
        context != null && SPHelper.getSharedPreference(context, COMMON).getBoolean(SPHelper.PrefKeys.limitTracking, false)

    @JvmStatic
    fun storeAdTrackingKeys(context: Context?, advertisingId: String?, isLimitAdTracking: Boolean) {
        context ?: return
        SPHelper.getSharedPreference(context, COMMON).edit()
            .putString(SPHelper.PrefKeys.advidKey, advertisingId)
            .putBoolean(SPHelper.PrefKeys.limitTracking, isLimitAdTracking)
            .apply()
    }

    @JvmStatic
    fun storeUidData(context: Context?, key: String, value: String?) {
        context ?: return
        SPHelper.getSharedPreference(context, COMMON).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun storeSubscriberID(context: Context?, key: String, value: String?) = storeUidData(context, key, value)

    @JvmStatic
    fun storeFetchedFromCPValue(context: Context?, key: String, value: Boolean) {
        context ?: return
        SPHelper.getSharedPreference(context, COMMON).edit().putBoolean(key, value).apply()
    }

    /** The last location stored by JioAds.getAndStoreLocationData: lat, lon, accuracy, fix time. */
    @JvmStatic
    fun getSavedLocationData(context: Context?): Array<Any>? {
        context ?: return null
        val prefs = SPHelper.getSharedPreference(context, COMMON)
        return try {
            arrayOf(
                prefs.getString(SPHelper.PrefKeys.locationLatKey, null)?.toDouble() ?: return null,
                prefs.getString(SPHelper.PrefKeys.locationLongKey, null)?.toDouble() ?: return null,
                prefs.getString(SPHelper.PrefKeys.locationAccuracyKey, null)?.toFloat() ?: return null,
                prefs.getString(SPHelper.PrefKeys.locationTimeStampKey, null)?.toDouble() ?: return null
            )
        } catch (e: NumberFormatException) {
            null
        }
    }

    // Request building

    /** The system property naming this machine's server; RestAdapter reads the same one. */
    private const val SERVER_URL_PROPERTY = "evberen.api.url"
    /** The code's own hosts: its placeholder hosts and its fixed address. */
    private val OWN_HOST = Regex("^https?://([^/?#]*\\.example|203\\.0\\.113\\.10)(:\\d+)?(?=[/?#]|$)")

    /**
     * A URL on one of the code's own hosts moved to the configured server (the system property, else
     * the app's sdk_api_base_url), keeping its path. Other URLs are returned as they are.
     */
    @JvmStatic
    fun serverUrl(context: Context?, url: String?): String? {
        if (url == null || !OWN_HOST.containsMatchIn(url)) return url
        val base = System.getProperty(SERVER_URL_PROPERTY) ?: context?.getString(R.string.sdk_api_base_url) ?: return url
        return OWN_HOST.replace(url, base.trimEnd('/'))
    }

    @JvmStatic
    fun getUserAgent(context: Context?): String? = try {
        if (context != null) WebSettings.getDefaultUserAgent(context) else System.getProperty("http.agent")
    } catch (e: Exception) {
        System.getProperty("http.agent")
    }

    @JvmStatic
    fun getUserAgentHeader(context: Context?): MutableMap<String, String?> =
        hashMapOf("User-Agent" to getUserAgent(context))

    /** The params as a form body, k=v pairs joined by '&', empty values left out. */
    @JvmStatic
    fun encodeAdRequestParameters(params: Map<String, String?>, charset: String): String =
        params.filterValues { !it.isNullOrEmpty() }.entries.joinToString("&") {
            URLEncoder.encode(it.key, charset) + "=" + URLEncoder.encode(it.value, charset)
        }

    /** Adds the publisher's metadata as md_ params, leaving out the keys the view removes. */
    @JvmStatic
    fun adMetaDataToParams(params: MutableMap<String, String>, metaData: Map<String, String>?, removeMetaKeys: Array<out String?>?) {
        metaData?.forEach { (key, value) ->
            if (removeMetaKeys?.contains(key) != true && value.isNotEmpty()) params["md_$key"] = value
        }
    }

    /** Device facts sent with every request's metadata. */
    @JvmStatic
    fun getPredefinedParams(context: Context?, isTracker: Boolean): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["osv"] = Build.VERSION.RELEASE
        params["dvm"] = Build.MODEL
        params["dvb"] = Build.BRAND
        if (!isTracker && context != null) params["pkg"] = context.packageName
        return params
    }

    /** Headers packed in the JIO_DATA header's JSON are added to the header map. */
    @JvmStatic
    fun mergeHeaders(headerJson: String?, headers: MutableMap<String, String>) {
        if (headerJson.isNullOrEmpty()) return
        try {
            val json = JSONObject(headerJson)
            json.keys().forEach { key -> headers[getMultiAdHeaderKey(key) ?: key] = json.getString(key) }
        } catch (e: Exception) {
            JioLog.e("Invalid ${Constants.ResponseHeaderKeys.JIO_DATA.responseHeader} header: ${e.message}")
        }
    }

    /** The response header a multi-ad config key stands for, or null when it names none. */
    @JvmStatic
    fun getMultiAdHeaderKey(key: String): String? =
        Constants.ResponseHeaderKeys.values().firstOrNull { it.responseHeader.equals(key, ignoreCase = true) }?.responseHeader

    /** A fresh cache-busting value for one request's trackers. */
    @JvmStatic
    fun getCcbValue(context: Context?, adSpotId: String?): String = UUID.randomUUID().toString()

    @JvmStatic
    fun getCCBString(): String = UUID.randomUUID().toString()

    /**
     * Fills the [MACRO] placeholders of a tracker or click URL ("" for none). Unknown placeholders
     * stay as they are.
     */
    @JvmStatic
    fun replaceMacros(
        context: Context?, url: String?, adSpotId: String?, ccb: String?, advertisingId: String?,
        uid: String?, metaData: Map<String, String>?, errorCode: String?, adType: JioAdView.AD_TYPE?,
        adSize: String?, sdkType: Int, isInterstitialVideo: Boolean, packageName: String?,
        clickId: String?, jioAdView: JioAdView?, isClick: Boolean, creativeSize: String? = null
    ): String {
        if (url.isNullOrEmpty()) return ""
        val values = mapOf(
            CACHE_BUSTING to (ccb ?: getCCBString()),
            TIME_STAMP to System.currentTimeMillis().toString(),
            APP_BUNDLE to (packageName ?: context?.packageName ?: ""),
            LIMIT_AD_TRACKING to if (isLimitTrackingEnabled(context)) "1" else "0",
            DEVICE_UA to (getUserAgent(context) ?: ""),
            ADTYPE to (adType?.name ?: ""),
            "ERRORCODE" to (errorCode ?: ""),
            "ADSPOTID" to (adSpotId ?: ""),
            "IFA" to (advertisingId ?: ""),
            "UID" to (uid ?: ""),
            "CLICKID" to (clickId ?: ""),
            "ADSIZE" to (creativeSize ?: adSize ?: ""),
            CUSTOM_META_DATA to (metaData?.let { JSONObject(it).toString() } ?: "")
        )
        var result: String = url
        for ((macro, value) in values) {
            result = replaceKey(result, macro, value, true) ?: result
        }
        return result
    }

    /** Replaces [key] in the URL with the value, URL-encoded if asked. */
    @JvmStatic
    fun replaceKey(url: String?, key: String, value: String?, encode: Boolean): String? {
        if (url == null) return null
        val text = value ?: ""
        return url.replace("[$key]", if (encode) URLEncoder.encode(text, "UTF-8") else text)
    }

    // Files and media cache

    @JvmStatic
    fun getName(path: String?): String? = path?.substringAfterLast('/')

    @JvmStatic
    fun readBytes(input: InputStream?): ByteArray? {
        input ?: return null
        val out = ByteArrayOutputStream()
        input.copyTo(out)
        return out.toByteArray()
    }

    /** The cached file's path, if the file is on disk and its entry has not expired. */
    @JvmStatic
    fun isFileCached(url: String?, prefs: SharedPreferences?, key: String?): String? {
        if (url == null || prefs == null || key == null) return null
        val entry = prefs.getString(key, null) ?: return null
        return try {
            val json = JSONObject(entry)
            val path = json.getString(CACHED_PATH)
            if (json.getLong(CACHED_EXPIRY) > System.currentTimeMillis() && File(path).exists()) path else null
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun storeCachedFileDetail(path: String, expiry: Long, prefs: SharedPreferences?, key: String) {
        prefs?.edit()?.putString(key, JSONObject().put(CACHED_PATH, path).put(CACHED_EXPIRY, expiry).toString())?.apply()
    }

    /** Whether the app's files directory has room (at least 50 MB free) for this media type. */
    @JvmStatic
    fun canStoreMediaFile(context: Context?, mediaType: JioAds.MediaType?): Boolean {
        context ?: return false
        if (mediaType == JioAds.MediaType.IMAGE) return true
        return context.filesDir.usableSpace > 50L * 1024 * 1024
    }

    /** Decodes an image no larger than needed for the given size; null when the bytes do not decode. */
    @JvmStatic
    fun decodeSampledBitmapFromStream(data: ByteArray, offset: Int, length: Int, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, offset, length, options)
        var sample = 1
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeByteArray(data, offset, length, options)
    }

    // Text, time and intents

    @JvmStatic
    fun isValidColorCode(color: String?): Boolean = try {
        !color.isNullOrEmpty() && Color.parseColor(color) != 0 || color.equals("#00000000")
    } catch (e: IllegalArgumentException) {
        false
    }

    /** "HH:MM:SS" (or "MM:SS", or seconds) as seconds; -1 when it does not parse. */
    @JvmStatic
    fun convertTimeToSec(time: String?): Int {
        if (time.isNullOrEmpty()) return -1
        return try {
            time.trim().split(":").fold(0.0) { total, part -> total * 60 + part.toDouble() }.toInt()
        } catch (e: NumberFormatException) {
            -1
        }
    }

    /** A duration in milliseconds as "H hours M minutes S seconds". */
    @JvmStatic
    fun getTime(millis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60
        return "$hours hours $minutes minutes $seconds seconds"
    }

    @JvmStatic
    fun canHandleIntent(context: Context?, intent: Intent): Boolean =
        context != null && intent.resolveActivity(context.packageManager) != null

    @JvmStatic
    fun isIntentActivityPresent(context: Context?, url: String?): Boolean {
        if (context == null || url.isNullOrEmpty()) return false
        return canHandleIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * A CustomTabsIntent for the URL when the Jio_OPEN_IN_APP header is 1 and a browser handles
     * custom tabs; else false.
     */
    @JvmStatic
    fun isCustomChromeTabAvailable(context: Context?, url: String?, openInApp: Int?): Any {
        if (context == null || url.isNullOrEmpty() || openInApp != 1) return false
        val customTab = CustomTabsIntent.Builder().build()
        return if (canHandleIntent(context, Intent(customTab.intent).setData(Uri.parse(url)))) customTab else false
    }
}
