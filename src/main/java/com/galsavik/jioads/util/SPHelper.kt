/*
 * Keeps one SharedPreferences instance per named file and reads and writes typed values in it.
 * Callers choose the file with a Preferences name and the value's type with a PrefDataType code.
 * getSharedPreference resolves the name, then opens and caches the file on first use. Reads,
 * clears and removals run on the calling thread, but store queues each write on one background
 * thread, so a get issued right after a store may still see the old value. release stops that
 * thread and drops every cached instance, so later calls reopen the files from the Context they
 * pass.
 */
package com.galsavik.jioads.util

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SPHelper {

    /**
     * Preference file names passed as prefName; only five of them have their own cache field and
     * branch in getSharedPreference.
     */
    interface Preferences {
        companion object {
            const val COMMON_PREF = "common_prefs"
            const val MASTER_CONFIG_PREF = "master_config_pref"
            const val MULTI_AD_PREF = "multiad_pref"
            const val AD_SEQ_AND_BLOCK_PREF = "ad_seq_and_blk_pref"
            const val IMAGE_CACHING_PREF = "image_cache_pref"
            const val VIDEO_CACHING_PREF = "video_cache_pref"
            const val OFFLINE_VIDEO_CACHE_PREF = "offline_video_cache_pref"
            const val ONLINE_VIDEO_EVENT_TRACKERS = "offline_video_cache_pref"
        }
    }

    /**
     * Key names looked up inside those files.
     */
    interface PrefKeys {

        companion object {
            const val TARGETING_JS_STORE_TIME = "jsStoreTime"
            const val TRACKER_STATS: String = "trackerStats"
            const val ONLINE_TRACKER_STATS = "onlinetrackerStats"
            const val sha1SimIdentifier = "SHA1_SIM_IDENTIFIER"
            const val sha2SimIdentifier = "SHA2_SIM_IDENTIFIER"
            const val simIdentifier = "SIM_IDENTIFIER"
            const val storeAdvertisingId = "storeAdvertisingId"
            const val devsubscriberIdKey = "dev_subscriberId_key"
            const val subscriberIdKey = "subscriberId_key"
            const val advidKey = "advid"
            const val limitTracking = "limit-tracking"
            const val MASTER_CONFIG = "master_config"
            const val MASTER_CONFIG_EXPIRY_TIME = "master_config_expiry"
            const val ADSPOTID_SEQ_HEADER_KEY = "adspotSequenceHeader_"
            const val ADSPOTID_LOCAL_SEQ_KEY = "adspotSequenceLocal_"
            const val locationLatKey = "lat"
            const val locationLongKey = "lon"
            const val locationAccuracyKey = "accu"
            const val locationProviderKey = "provider"
            const val locationTimeStampKey = "gts"
            const val GLOBAL_ID = "GlobalId"
            const val isReceivedFromCP = "isReceivedFromCP"
            const val SDK_VERSION_KEY = "sdk_version"
            const val MASTER_CONFIG_TE = "config_level_te"
            const val MEDIA_AND_TRACKERS = "mediaTrackers"
            const val PACKAGES_KEY = "installed_pckgs"
            const val FCAP_LOCAL_DATA = "fcap"
            const val LOCAL_STORE = "localStore"
        }
    }

    /**
     * Lazily opened files, each null until first requested and set back to null by release.
     */
    private var commonPref: SharedPreferences? = null
    private var masterConfigPref: SharedPreferences? = null
    private var multiAdPref: SharedPreferences? = null
    private var adSeqPref: SharedPreferences? = null
    private var imageCachePref: SharedPreferences? = null
    private var videoCachePref: SharedPreferences? = null

    /**
     * Type codes for get and store; the code picks which typed getter or putter runs and what the
     * default or value must be castable to.
     */
    interface PrefDataType {
        companion object {
            const val STRING = 0
            const val INT = 1
            const val FLOAT = 2
            const val LONG = 3
            const val BOOLEAN = 4
        }
    }

    /**
     * Created by store on first use, or again after release or a shutdown.
     */
    private var executorService: ExecutorService? = null

    /**
     * Names outside the five dedicated branches, such as COMMON_PREF or OFFLINE_VIDEO_CACHE_PREF,
     * fall to the else branch and open common_prefs. Only the Context passed on the first call for
     * a file is used to open it; later calls return the cached instance.
     */
    fun getSharedPreference(context: Context, prefName: String): SharedPreferences {
        return when (prefName) {
            Preferences.MASTER_CONFIG_PREF -> {
                if (masterConfigPref == null) {
                    masterConfigPref = context.getSharedPreferences(
                        Preferences.MASTER_CONFIG_PREF,
                        Context.MODE_PRIVATE
                    )
                }
                masterConfigPref!!
            }

            Preferences.MULTI_AD_PREF -> {
                if (multiAdPref == null) {
                    multiAdPref = context.getSharedPreferences(
                        Preferences.MULTI_AD_PREF,
                        Context.MODE_PRIVATE
                    )
                }
                multiAdPref!!
            }

            Preferences.AD_SEQ_AND_BLOCK_PREF -> {
                if (adSeqPref == null) {
                    adSeqPref = context.getSharedPreferences(
                        Preferences.AD_SEQ_AND_BLOCK_PREF,
                        Context.MODE_PRIVATE
                    )
                }
                adSeqPref!!
            }

            Preferences.IMAGE_CACHING_PREF -> {
                if (imageCachePref == null) {
                    imageCachePref = context.getSharedPreferences(
                        Preferences.IMAGE_CACHING_PREF,
                        Context.MODE_PRIVATE
                    )
                }
                imageCachePref!!
            }

            Preferences.VIDEO_CACHING_PREF -> {
                if (videoCachePref == null) {
                    videoCachePref = context.getSharedPreferences(
                        Preferences.VIDEO_CACHING_PREF,
                        Context.MODE_PRIVATE
                    )
                }
                videoCachePref!!
            }

            else -> {
                if (commonPref == null) {
                    commonPref =
                        context.getSharedPreferences(Preferences.COMMON_PREF, Context.MODE_PRIVATE)
                }
                commonPref!!
            }
        }
    }

    /**
     * Get value against given key in the provided preference
     */
    fun get(context: Context, dataType: Int, prefName: String, prefKey: String?, defaultVal: Any): Any? {
        val sharedPreference = getSharedPreference(context, prefName)

        // defaultVal must match the type code or its cast throws ClassCastException; for example
        // get(ctx, PrefDataType.INT, MULTI_AD_PREF, key, 0) returns 0 when the key is absent, and
        // an unknown code returns defaultVal without reading the file.
        return when (dataType) {
            PrefDataType.STRING -> sharedPreference.getString(prefKey, defaultVal as String)
            PrefDataType.INT -> sharedPreference.getInt(prefKey, defaultVal as Int)
            PrefDataType.FLOAT -> sharedPreference.getFloat(prefKey, defaultVal as Float)
            PrefDataType.LONG -> sharedPreference.getLong(prefKey, defaultVal as Long)
            PrefDataType.BOOLEAN -> sharedPreference.getBoolean(prefKey, defaultVal as Boolean)
            else -> defaultVal
        }
    }

    /**
     * Save a value with given key and value in the provided preference
     */
    fun store(
        context: Context,
        dataType: Int,
        prefName: String,
        prefKey: String,
        value: Any?
    ) {
        // Reuse the single writer thread instead of leaking a new one per call
        if (executorService == null || executorService!!.isShutdown) {
            // A fresh single-thread executor replaces a stopped one, so writes still run one at a
            // time in the order they were submitted.
            executorService = Executors.newSingleThreadExecutor()
        }
        // submit keeps any exception in the returned Future, which is discarded, so a bad cast
        // such as a null value with INT fails silently and writes nothing.
        executorService!!.submit(Runnable {
            val sharedPreference = getSharedPreference(context, prefName)
            // An unknown type code matches no branch and writes nothing.
            when (dataType) {
                PrefDataType.STRING -> {
                    // Under the SharedPreferences editor contract, putString with a null value
                    // removes the key.
                    if (value == null) {
                        sharedPreference.edit().putString(prefKey, value as String?).apply()
                    } else {
                        sharedPreference.edit().putString(prefKey, value as String?).apply()
                    }
                }

                PrefDataType.INT -> {
                    sharedPreference.edit().putInt(prefKey, value as Int).apply()
                }

                PrefDataType.FLOAT -> {
                    sharedPreference.edit().putFloat(prefKey, value as Float).apply()
                }

                PrefDataType.LONG -> {
                    sharedPreference.edit().putLong(prefKey, value as Long).apply()
                }

                PrefDataType.BOOLEAN -> {
                    sharedPreference.edit().putBoolean(prefKey, value as Boolean).apply()
                }
            }
        })
    }

    /**
     * Removes all the key-value from the given preference
     */
    fun clearPreference(context: Context, prefName: String) {
        // Runs right away on the caller's thread rather than on the store queue, so a store queued
        // earlier can finish afterward and put its key back.
        getSharedPreference(context, prefName).edit().clear().apply()
    }

    /**
     * Removes particular key-value from the given preference
     */
    fun remove(context: Context, prefName: String, prefKey: String) {
        // Like clearPreference this skips the writer queue, so a pending store of the same key can
        // land after the removal.
        getSharedPreference(context, prefName).edit().remove(prefKey).apply()
    }

    fun release(){
        if(executorService != null && !executorService!!.isShutdown) {
            // shutdownNow discards queued writes that have not yet started, so those stores are
            // lost.
            executorService!!.shutdownNow()
        }
        executorService = null
        // Clearing the cache makes the next call reopen each file through whatever Context it
        // passes.
        commonPref = null
        masterConfigPref = null
        multiAdPref = null
        adSeqPref = null
        imageCachePref = null
        videoCachePref = null
    }
}
