package com.galsavik.jioads.adinterfaces

import android.content.Context
import android.location.LocationManager
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility

/**
 * The SDK's process-wide settings: the ad server environment, the log level, the
 * user agent and the metadata sent with every request.
 */
class JioAds private constructor() {

    enum class Environment { DEV, SIT, PROD, STG }

    enum class MediaType { IMAGE, VIDEO, AUDIO, ALL }

    enum class LogLevel { NONE, DEBUG }

    var environment: Environment = Environment.PROD
    var customUserAgent: String? = null
    /** Set by an app that ships its own Chromium; the SDK then sends only customUserAgent. */
    var isChromiumDependencyPresent: Boolean = false
    /** Metadata sent with every request; views add their own keys to it. */
    val predefinedMetaData: HashMap<String, String> = HashMap()
    private var globalMetaData: HashMap<String, String>? = null
    private var logLevel: LogLevel = LogLevel.NONE
    private var uidServiceDisabled = false

    fun init(context: Context) {
        JioLog.d("JioAds initialised for ${context.packageName}")
    }

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun getLogLevel(): LogLevel = logLevel

    fun getGlobalMetaData(): HashMap<String, String>? = globalMetaData

    fun isUidServiceDisabled(): Boolean = uidServiceDisabled

    /** Stores the last known location where the app may read it, for the ad request. */
    fun getAndStoreLocationData(context: Context?) {
        context ?: return
        if (!Utility.isPermissionGranted(context, "android.permission.ACCESS_COARSE_LOCATION") &&
            !Utility.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        try {
            val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time } ?: return
            SPHelper.getSharedPreference(context, SPHelper.Preferences.COMMON_PREF).edit()
                .putString(SPHelper.PrefKeys.locationLatKey, location.latitude.toString())
                .putString(SPHelper.PrefKeys.locationLongKey, location.longitude.toString())
                .putString(SPHelper.PrefKeys.locationAccuracyKey, location.accuracy.toString())
                .putString(SPHelper.PrefKeys.locationTimeStampKey, location.time.toString())
                .putString(SPHelper.PrefKeys.locationProviderKey, location.provider)
                .apply()
        } catch (e: SecurityException) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }

    /** Drops the cached preference handles. */
    fun release() {
        SPHelper.release()
    }

    companion object {
        private var instance: JioAds? = null

        @Synchronized
        fun getInstance(): JioAds {
            if (instance == null) instance = JioAds()
            return instance!!
        }
    }
}
