/*
 * Obtains the advertising id and subscriber id into companion fields shared by every caller,
 * picking a source per device: Google Play services through reflection on phones and Android TV,
 * Settings.Secure when isDeviceFireTv holds, and two content providers for set-top boxes and
 * isDeviceJioBook devices, with shared preferences as a cache. On phones the subscriber id comes
 * from a network lookup gated by the ISP name, which also sends hit, success or fail beacons.
 * Callers take the singleton from getInstance, register a UidFetchListener through
 * startUidFetchHandler, then start a fetch; listeners are released when a fetch path calls
 * cancelUidFetchHandler or the two-second timer fires.
 */
package com.galsavik.jioads.controller

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * A class which is responsible for fetching UID and Advertising Id.
 *
 * @property mUid UID fetched from ZLA.
 * @property uidFetchHandler timer which notifies the waiting listeners when the fetch window ends.
 *
 */
internal class UidFetchController {

    /**
     * UID fetched from ZLA.
     */
    var mUid: String? = null

    /**
     * timer which notifies the waiting listeners when the fetch window ends.
     */
    private var uidFetchHandler: ScheduledExecutorService? = null

    /**
     * Function to start the handler fetch UID and Advertising Id.
     *
     * @param uidFetchListener UIDFetchListener to get the status of UID fetch
     */
    @Synchronized
    fun startUidFetchHandler(
        uidFetchListener: JioCommonListener.UidFetchListener?
    ) {
        // The listener joins the shared list only while getInstance has created that list; after
        // onDestroy the list is null and the listener is not added, so it will not get
        // onTaskComplete.
        JioLog.d("Inside startUidFetchHandler")
        if (Companion.uidFetchListenerList != null && Companion.uidFetchListenerList != null) {
            Companion.uidFetchListenerList!!.add(uidFetchListener!!)
        }
        // A null field means no window is open, so only the first call creates the timer; later
        // calls while it is pending just add listeners, and all of them are released together by
        // the same cancel.
        if (uidFetchHandler == null) {
            JioLog.d("Starting UID Fetch Timer from JioAdView")
            // A one-thread scheduler whose single task calls cancelUidFetchHandler after two
            // seconds, which bounds how long listeners wait when no fetch path finishes first.
            uidFetchHandler = Executors.newScheduledThreadPool(1)
            val runnable = Runnable(function = {
                JioLog.d("Inside run of uidFetchHandler")
                cancelUidFetchHandler()
            })
            uidFetchHandler!!.schedule(runnable, 2, TimeUnit.SECONDS)
        }
    }

    /**
     * Function to cancel the handler which fetch UID.
     *
     */
    @Synchronized
    fun cancelUidFetchHandler() {
        // Synchronized with startUidFetchHandler, so no listener can be added between notification
        // and clearing. The null check makes repeated calls harmless: the first caller, whether a
        // fetch callback or the timer task, notifies and clears, and later callers find the field
        // null and do nothing.
        try {
            if (uidFetchHandler != null) {
                JioLog.d("Cancelling UID fetch handler")
                // Under the default ScheduledThreadPoolExecutor policy a delayed task already
                // queued can still run after shutdown, but it then enters this method, sees the
                // field null and returns.
                uidFetchHandler!!.shutdown()
                uidFetchHandler = null
                if (Companion.uidFetchListenerList != null && Companion.uidFetchListenerList != null && !Companion.uidFetchListenerList!!.isEmpty()) {
                    // Every listener registered in this window is told onTaskComplete, then the
                    // list is emptied so a later window does not notify the same listeners again.
                    for (uidFetchListener in Companion.uidFetchListenerList!!) uidFetchListener.onTaskComplete()
                    Companion.uidFetchListenerList?.clear()
                }
            }
        } catch (e: Exception) {
            // Whatever failed, including a listener throwing, the field ends up null so the next
            // startUidFetchHandler can open a new window.
            JioLog.e("Exception in cancelUidFetchHandler")
            e.printStackTrace()
            uidFetchHandler = null
        }
    }

    /**
     * Function to fetch Advertising Id for phone.
     *
     * @param context Context of activity
     */
    fun makePhoneAdvidReq(context: Context?) {
        // Exceptions thrown while the phone chain runs on this thread are logged here instead of
        // reaching the caller.
        try {
            JioLog.i("Fetching advid for Phone")
            fetchPhoneAdvid(context)
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }

    /**
     * Function to fetch Advertising Id and UID for STB.
     *
     * @param context Context of activity
     */
    fun makeSTBAdvidUidReq(context: Context) {
        // Exceptions escaping the STB flow on this thread are logged instead of propagated.
        try {
            JioLog.i("Fetching advid uid for STB")
            fetchSTBAdvidUid(context)
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }

    /**
     * Function to fetch Advertising Id for Fire TV.
     *
     * @param context Context of activity
     */
    fun makeFireTvAdvIdReq(context: Context) {
        // This entry point has no try block, so an exception from Settings.Secure reaches the
        // caller; it also never calls cancelUidFetchHandler, so waiting listeners are released
        // only by the two-second timer.
        JioLog.d("Device is fire tv")
        fetchFireTvAdvId(context)
    }

    /**
     * Function to fetch Advertising Id and UID for STB.
     *
     * @param mContext Context of activity
     */
    private fun fetchSTBAdvidUid(mContext: Context) {
        JioLog.d("Inside fetchSTBAdvidUid")
        // Both outcomes end the listener window early; the result is not inspected here because
        // callers read the shared companion fields afterwards.
        fetchAdvidUidForSTB(
            mContext,
            object : JioCommonListener.JioDataListener {
                override fun onSuccess(data: Any?) {
                    JioLog.d("onSuccess of fetchAdvidUidForSTB")
                    cancelUidFetchHandler()
                }

                override fun onFailure(error: JioAdError?) {
                    JioLog.e("onFailure of fetchAdvidUidForSTB")
                    cancelUidFetchHandler()
                }

            })
    }

    /**
     * Loads the cached id only when none is held in memory, and only when the isReceivedFromCP
     * flag written by fetchAdvidUidForSTB is true and the stored value is non-empty; otherwise the
     * current field, possibly null, is returned unchanged. Example: flag true, stored "abc", field
     * null sets and returns "abc"; flag false returns null.
     */
    fun fetchAdvIdFromSharedPref(context: Context): String? {
        if (TextUtils.isEmpty(mAdvertisingId)) {
            val isReceivedFromCP = SPHelper.get(
                context, 4,
                "common_prefs",
                "isReceivedFromCP", false
            ) as Boolean
            val storedAdvId = SPHelper.get(
                context, 0,
                "common_prefs",
                "storeAdvertisingId", ""
            ) as String
            JioLog.d("isReceivedFromCP : $isReceivedFromCP")
            if (isReceivedFromCP && !TextUtils.isEmpty(storedAdvId)) {
                JioLog.i("stored ADVID : $storedAdvId")
                mAdvertisingId = storedAdvId
            }
        }

        return mAdvertisingId
    }

    /**
     * Function to fetch Advertising Id and Subscriber Id for STB.
     *
     * @param context Context of activity
     * @param dataListener listener notified with the result
     */
    fun fetchAdvidUidForSTB(
        context: Context,
        dataListener: JioCommonListener.JioDataListener?
    ) {
        // Marks both fetches in progress, fills the ids from memory or preferences and returns at
        // once when enough is known; otherwise reads the first provider that has rows, falls back
        // to the Play services id, persists what it found and reports through returnListener,
        // whose verdict depends on subscriberId alone.
        JioLog.d("Inside fetchAdvidUidForSTB")
        var errorMessage = ""
        var contentResolver: ContentResolver?
        isAdvIdFetchInProcess = true
        isSubscriberIdProcessing = true
        val sharedPref = SPHelper.getSharedPreference(
            context,
            "common_prefs"
        )
        val editor = sharedPref.edit()
        var contentProviderAdvidVal: String? = null
        var contentProviderUidVal: String? = null
        val isReceivedFromCP = SPHelper.get(
            context, 4,
            "common_prefs",
            "isReceivedFromCP", false
        ) as Boolean
        JioLog.d("Checking subscriberId in sharedPref")
        // Preferences are read only when memory is empty, so a value already in the companion
        // field wins over a stored one.
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = Utility.getUidFromPreferences(context)
        }
        if (TextUtils.isEmpty(mAdvertisingId)) {
            fetchAdvIdFromSharedPref(context)
        }
        try {
            // Early exit needs both halves: an advertising id or the provider flag, and either a
            // disabled UID service or a known subscriber id. Example: flag true, service enabled,
            // subscriberId empty means the providers are still queried for the subscriber id.
            if ((isReceivedFromCP || !TextUtils.isEmpty(mAdvertisingId))
                && (JioAds.getInstance().isUidServiceDisabled() || !TextUtils.isEmpty(
                    subscriberId
                ))
            ) {
                JioLog.d("advid & subscriber id are present")
                isAdvIdFetchInProcess = false
                isSubscriberIdProcessing = false
                // returnListener decides the outcome from subscriberId alone, so with the UID
                // service disabled and no stored id this exit reaches onFailure carrying the
                // message passed here.
                returnListener(dataListener, "Exception while computing ADVID or UID for STB")
                return
            } else {
                JioLog.d("Checking in jioads push service 1.0")
                contentResolver = context.contentResolver
                // The second provider is tried only when this query returns no cursor or zero
                // rows, so at most one provider is read per call.
                var cursor = contentResolver.query(Uri.parse("content://com.galsavik.stbadservice.SubscriberIdProvider/cte"), null, null, null, null)
                if (cursor != null && cursor.count > 0) {
                    val advUIdval =
                        readFromCP(cursor, contentProviderAdvidVal, context, dataListener, contentProviderUidVal)
                    contentProviderAdvidVal = advUIdval.first
                    contentProviderUidVal = advUIdval.second
                } else {
                    // A cursor with zero rows is closed here because readFromCP, which would close
                    // it, is skipped.
                    cursor?.close()
                    JioLog.d("Checking in jioads push service 2.0")
                    contentResolver = context.contentResolver
                    cursor = contentResolver.query(Uri.parse("content://com.galsavik.stbadservice.SubscriberIdProvider2/cte"), null, null, null, null)
                    if (cursor != null && cursor.count > 0) {
                        val advUIdval = readFromCP(
                            cursor,
                            contentProviderAdvidVal,
                            context,
                            dataListener,
                            contentProviderUidVal
                        )
                        contentProviderAdvidVal = advUIdval.first
                        contentProviderUidVal = advUIdval.second
                    } else {
                        cursor?.close()
                        JioLog.e("JioAdsPushService contentprovider is null for STB")
                        // With neither provider usable, the Play services id is tried with no
                        // listener; that lookup writes mAdvertisingId directly, so the check below
                        // already sees its result.
                        fetchAdvidIDforAndroidTV(context, null)
                    }
                }
                // Provider values are adopted only when no id is held yet, and are saved together
                // with the flag so fetchAdvIdFromSharedPref can restore them later without
                // querying a provider.
                if (TextUtils.isEmpty(mAdvertisingId)) {
                    JioLog.i("ADVID fetched from content provider : $contentProviderAdvidVal")
                    if (!TextUtils.isEmpty(contentProviderAdvidVal)) {
                        editor.putString("storeAdvertisingId", contentProviderAdvidVal)
                        editor.putBoolean("isReceivedFromCP", true)
                        editor.apply()
                        mAdvertisingId = contentProviderAdvidVal
                    }
                }

                JioLog.i("ADVID: $mAdvertisingId")
                if (!TextUtils.isEmpty(mAdvertisingId)) {
                    // isLimitAdTrackingEnabled is whatever the last lookup left in the shared
                    // field; the provider path never changes it.
                    Utility.storeAdTrackingKeys(context, mAdvertisingId, isLimitAdTrackingEnabled)
                }
                isAdvIdFetchInProcess = false


                // If subscriberId was already known, readFromCP skipped the subid column, so the
                // provider value is only considered when the id was missing on entry.
                if (JioAds.getInstance().isUidServiceDisabled() || !TextUtils.isEmpty(
                        subscriberId
                    )
                ) {
                    JioLog.d("UID service is disabled or subscriber id is present")
                    isSubscriberIdProcessing = false
                    returnListener(dataListener, "UID service is disabled")
                    return
                } else {
                    JioLog.i("UID fetched from content provider : $contentProviderUidVal")
                    // subscriberId was empty on entry, so an empty provider value leaves no id at
                    // all and returnListener reports failure with this message.
                    if (TextUtils.isEmpty(contentProviderUidVal)) {
                        errorMessage = "Error fetching Subscriber Id from CP For STB"
                        isSubscriberIdProcessing = false
                        returnListener(dataListener, errorMessage)
                    } else {
                        JioLog.d("uid present")
                        // The guard keeps an id that appeared while the providers were queried;
                        // the chosen id is then stored under the subscriberId_key key.
                        if (TextUtils.isEmpty(subscriberId)) {
                            subscriberId = contentProviderUidVal
                        }
                        JioLog.i("UID: $subscriberId")
                        if (!TextUtils.isEmpty(subscriberId)) {
                            Utility.storeUidData(context, "subscriberId_key", subscriberId)
                        }
                        isSubscriberIdProcessing = false
                        // returnListener uses this message only on failure; with subscriberId now
                        // set it calls onSuccess with the id.
                        errorMessage = "Error fetching Subscriber Id For STB"
                        returnListener(dataListener, errorMessage)
                    }
                }
            }

        } catch (e: Exception) {
            // Any exception, such as from a provider query, clears both progress flags and reports
            // through returnListener, which still succeeds if subscriberId was loaded from
            // preferences before the failure.
            JioLog.e("Exception while computing ADVID or UID for STB")
            TextUtils.isEmpty(mAdvertisingId)
            isSubscriberIdProcessing = false
            isAdvIdFetchInProcess = false
            errorMessage = "Error fetching Advertising Id or Subscriber Id For STB"
            returnListener(dataListener, errorMessage)
        }

    }


    /**
     * Reads the first row only, each column in its own try block so a failure on advid does not
     * stop the subid read. The parameters act as defaults returned for a missing column, and subid
     * is read only while the UID service is enabled and subscriberId is empty. The cursor is
     * closed after both reads. Example: a row with advid "a1" and no subid column, called with
     * null and null, returns the pair "a1" and null.
     */
    private fun readFromCP(
        cursor: Cursor,
        contentProviderAdvidVal: String?,
        mContext: Context,
        dataListener: JioCommonListener.JioDataListener?,
        contentProviderUidVal: String?
    ): Pair<String?, String?> {
        var contentProviderAdvidVal: String? = contentProviderAdvidVal
        var contentProviderUidVal: String? = contentProviderUidVal
        try {
            JioLog.d("Jioads push service cursor is not null")
            if (cursor.getColumnIndex("advid") >= 0) {
                JioLog.i("Attempting to fetch advId from JioAdsPushService content provider for STB")
                cursor.moveToFirst()
                contentProviderAdvidVal = cursor.getString(cursor.getColumnIndex("advid"))
                JioLog.d("JioAdsPushService advid= $contentProviderAdvidVal")
            }
        } catch (e: Exception) {
            JioLog.e("Exception while getting advid JioAdsPushService for STB")
            JioLog.e(Utility.printStacktrace(e))
            // A failure reading advid falls back to the Play services lookup with no listener,
            // which may set mAdvertisingId directly rather than through the returned pair.
            fetchAdvidIDforAndroidTV(mContext, null)
        }
        try {
            if (cursor.getColumnIndex("subid") >= 0) {
                if (!JioAds.getInstance().isUidServiceDisabled() && TextUtils.isEmpty(
                        subscriberId
                    )
                ) {
                    cursor.moveToFirst()
                    val uidString = cursor.getString(cursor.getColumnIndex("subid"))
                    // An empty subid keeps the passed-in default, so the caller treats it as not
                    // found.
                    if (uidString != null && !TextUtils.isEmpty(uidString)) {
                        JioLog.i("JioAdsPushService UID = $uidString")
                        contentProviderUidVal = uidString
                    }
                }
            }
        } catch (e: Exception) {
            JioLog.e("Exception while getting uid from JioAdsPushService for STB")
            JioLog.e(Utility.printStacktrace(e))
        }
        cursor.close()
        return Pair(contentProviderAdvidVal, contentProviderUidVal)
    }

    /**
     * A non-empty shared subscriberId goes to onSuccess as the data; otherwise onFailure gets an
     * ERROR_FETCHING_ADVID_OR_UID error whose description is errorMsg. With a null listener
     * nothing happens.
     */
    private fun returnListener(
        dataListener: JioCommonListener.JioDataListener?,
        errorMsg: String
    ) {
        JioLog.d("returning the listener")
        if (dataListener != null) {
            if (!TextUtils.isEmpty(subscriberId)) {
                dataListener.onSuccess(
                    subscriberId
                )
            } else {
                val jioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_ADVID_OR_UID)
                jioAdError.errorDescription = errorMsg
                dataListener.onFailure(jioAdError)
            }
        }
    }

    /**
     * Function to fetch Advertising Id for Fire TV.
     *
     * @param mContext Context of activity
     */
    private fun fetchFireTvAdvId(mContext: Context) {
        val contentResolver = mContext.contentResolver
        // getInt returns the default 2 when the setting is absent, and a value of 2 only logs; 0
        // allows tracking and reads the id, and any other value is treated as limited, storing a
        // null id with LAT true.
        val limitAdTracking: Int = Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 2)
        when (limitAdTracking) {
            0 -> {
                // Settings.Secure.getString returns null when the key is missing, and that null is
                // stored as the id.
                mAdvertisingId = Settings.Secure.getString(contentResolver, "advertising_id")
                val isLAT = false
                isLimitAdTrackingEnabled = isLAT
                Utility.storeAdTrackingKeys(mContext, mAdvertisingId, isLAT)
            }
            2 -> JioLog.d("Adv ID not supported on this fire tv ${Build.MODEL} ${Build.BRAND} ")
            else -> {
                val isLAT = true
                isLimitAdTrackingEnabled = isLAT
                Utility.storeAdTrackingKeys(mContext, null, isLAT)
            }
        }
    }

    /**
     * Function to fetch Advertising Id for Android TV.
     *
     * @param mContext Context of activity
     * @param dataListener listener notified with the result
     */
    private fun fetchAdvidIDforAndroidTV(
        mContext: Context,
        dataListener: JioCommonListener.JioDataListener?
    ) {
        // Acts only when Play services returned an info object; without it nothing is set and the
        // listener is never called. Both callers in this file pass a null listener, so the result
        // reaches others only through mAdvertisingId and preferences.
        JioLog.d("inside fetchAdvidForAndroidTV")
        val advertisingIdInfo = getGmsAdsIfPresent(mContext)
        var msg = ""
        var isLAT: Boolean
        if (advertisingIdInfo != null) {
            try {
                JioLog.i("fetching google advid for Android TV")
                // Calling through the returned object's class avoids a compile-time dependency on
                // Play services; a missing method or a wrong return type lands in the catch.
                val cls: Class<*> = advertisingIdInfo.javaClass
                isLAT =
                    cls.getMethod("isLimitAdTrackingEnabled").invoke(advertisingIdInfo) as Boolean
                JioLog.d("Is LAT enabled for Android TV $isLAT ")
                isLimitAdTrackingEnabled = isLAT
                if (!isLAT) {
                    mAdvertisingId =
                        cls.getMethod("getId").invoke(advertisingIdInfo) as String?
                    if (mAdvertisingId != null) {
                        // A non-null id is saved as tracking keys and under the same key names
                        // fetchAdvIdFromSharedPref reads back, storeAdvertisingId with
                        // isReceivedFromCP true, so a later run can restore it without this
                        // lookup.
                        Utility.storeAdTrackingKeys(mContext, mAdvertisingId, isLAT)
                        isAdvIdFetchInProcess = false
                        Utility.storeSubscriberID(
                            mContext,
                            "storeAdvertisingId",
                            mAdvertisingId
                        )
                        Utility.storeFetchedFromCPValue(
                            mContext,
                            "isReceivedFromCP",
                            true
                        )
                        JioLog.i("Google Advertisement Id for Android TV: $mAdvertisingId")
                    } else {
                        mAdvertisingId = null
                        isAdvIdFetchInProcess = false
                        msg = "Unknown Error fetching ADVID"
                        JioLog.d("google: ADVID is null for Android TV")
                    }
                } else {
                    // With limit ad tracking on, any id held from an earlier lookup is cleared
                    // rather than kept.
                    mAdvertisingId = null
                    isAdvIdFetchInProcess = false
                    msg = "Limit ad tracking is enabled in device"
                    JioLog.d("google: Can't get ADVID for Android TV")
                }
            } catch (e: Exception) {
                JioLog.e("AdvertisingIdClient dependency not found for Android TV")
                isAdvIdFetchInProcess = false
                msg = "Error fetching ADVID"
            }
            if (dataListener != null) {
                if (!TextUtils.isEmpty(mAdvertisingId)) {
                    dataListener.onSuccess(mAdvertisingId)
                } else {
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_ADVID)
                    jioAdError.errorDescription = msg
                    dataListener.onFailure(jioAdError)
                }
            }
        }
    }

    /**
     * True only when Build.MANUFACTURER equals the compared literal exactly; the comparison is
     * case-sensitive.
     */
    val isDeviceFireTv: Boolean
        /**
         * Function to check whether device is fire tv
         *
         * @return boolean value Whether device is fire tv
         */
        get() = "Amazon" == Build.MANUFACTURER

    /**
     * Function to fetch Advertising Id for phone.
     *
     * @param mContext Context of activity
     */
    private fun fetchPhoneAdvid(mContext: Context?) {
        // Chains the advertising-id lookup into the subscriber-id lookup and ends the listener
        // window on every branch, so waiting listeners are released as soon as the chain settles
        // instead of after the timer. The subscriber id is sought only after an advertising id was
        // obtained; an advertising-id failure skips it.
        JioLog.d("inside fetchPhoneAdvid")
        fetchAdvidForPhone(mContext, object : JioCommonListener.JioDataListener {
            override fun onSuccess(data: Any?) {
                JioLog.d("UidFetchController: Advertising Id received")
                if (JioAds.getInstance().isUidServiceDisabled()) {
                    JioLog.d("UidFetchController: UID service is disabled")
                    cancelUidFetchHandler()
                } else {
                    // Memory, then preferences, then the network: fetchUidForPhone runs only when
                    // both cached sources are empty.
                    if (TextUtils.isEmpty(subscriberId)) {
                        subscriberId = Utility.getUidFromPreferences(mContext)
                        if (TextUtils.isEmpty(subscriberId))
                            fetchUidForPhone(mContext, object : JioCommonListener.JioDataListener {
                                override fun onSuccess(data: Any?) {
                                    // The SIM identifier is stored only after fetchUidForPhone
                                    // reports success and only with a non-null context.
                                    mContext?.let { Utility.storeSIMIdentifier(it) }
                                    JioLog.d("UidFetchController: Subscriber Id received")
                                    cancelUidFetchHandler()
                                }

                                override fun onFailure(error: JioAdError?) {
                                    JioLog.d("UidFetchController: Subscriber Id failure")
                                    cancelUidFetchHandler()
                                }

                            })
                        else {
                            JioLog.d("UidFetchController: Subscriber Id present")
                            cancelUidFetchHandler()
                        }
                    } else {
                        JioLog.d("UidFetchController: Subscriber Id present")
                        cancelUidFetchHandler()
                    }
                }
            }

            override fun onFailure(error: JioAdError?) {
                JioLog.e("UidFetchController: fetchAdvertisingId failure")
                cancelUidFetchHandler()
            }

        })
    }

    /**
     * Function to fetch Advertising Id for phone.
     *
     * @param mContext Context of activity
     * @param dataListener listener notified with the result
     */
    private fun fetchAdvidForPhone(
        mContext: Context?,
        dataListener: JioCommonListener.JioDataListener?
    ) {
        // With Play services present the id comes from its info object, falling back to
        // Utility.getAdvidFromPreferences when the id is null or a reflection call throws; without
        // Play services only isDeviceJioBook devices read the content providers. The listener then
        // gets onSuccess whenever mAdvertisingId is non-empty, wherever it came from, and
        // otherwise an ERROR_FETCHING_ADVID failure carrying msg.
        JioLog.d("inside fetchAdvidForPhone")
        val advertisingIdInfo = getGmsAdsIfPresent(mContext)
        var msg = ""
        var isLAT: Boolean
        if (advertisingIdInfo != null) {
            try {
                JioLog.i("fetching google advid")
                isAdvIdFetchInProcess = true
                val cls: Class<*> = advertisingIdInfo.javaClass
                isLAT =
                    cls.getMethod("isLimitAdTrackingEnabled").invoke(advertisingIdInfo) as Boolean
                JioLog.d("Is LAT enabled $isLAT")
                isLimitAdTrackingEnabled = isLAT
                // The id is cleared and tracking keys are stored with a null id, so the listener
                // receives the limit-ad-tracking failure.
                if (isLAT) {
                    mAdvertisingId = null
                    isAdvIdFetchInProcess = false
                    msg = "Limit ad tracking is enabled in device"
                    JioLog.d("google: Can't get ADVID")
                    Utility.storeAdTrackingKeys(mContext, null, isLimitAdTrackingEnabled)
                } else {
                    mAdvertisingId =
                        cls.getMethod("getId").invoke(advertisingIdInfo) as String?
                    if (mAdvertisingId == null) {
                        mAdvertisingId = null
                        isAdvIdFetchInProcess = false
                        msg = "Unknown Error fetching ADVID"
                        mAdvertisingId = Utility.getAdvidFromPreferences(mContext)
                        JioLog.d("google: ADVID is null")
                    } else {
                        Utility.storeAdTrackingKeys(mContext, mAdvertisingId, isLAT)
                        isAdvIdFetchInProcess = false
                        msg = "Error fetching Advertising Id"
                        JioLog.i("Google Advertisement Id: $mAdvertisingId")
                    }
                }
            } catch (e: Exception) {
                JioLog.e("AdvertisingIdClient dependency not found")
                isAdvIdFetchInProcess = false
                // A reflection failure also falls back to the stored id; if the LAT call had
                // already returned, isLimitAdTrackingEnabled keeps that new value.
                mAdvertisingId = Utility.getAdvidFromPreferences(mContext)
                msg = "Error fetching ADVID"
            }
        } else {
            msg = "Error fetching Advertising Id"
            // This branch never clears mAdvertisingId, so on other devices the listener still
            // succeeds if an id was already held, and fails otherwise.
            if (Utility.isDeviceJioBook()) {
                JioLog.d("Device is JioBook")
                getAdvIdAndSubIdForJioBook(mContext)
                JioLog.d("returning callback for jiobook")
            }
        }

        if (dataListener != null) {
            if (!TextUtils.isEmpty(mAdvertisingId)) {
                dataListener.onSuccess(mAdvertisingId)
            } else {
                val jioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_ADVID)
                jioAdError.errorDescription = msg
                dataListener.onFailure(jioAdError)
            }
        }
    }

    /**
     * Queries the same two providers as the STB flow, the second only when the first yields no
     * rows, and only when an id is still missing: the advertising id, or the subscriber id while
     * the UID service is enabled. Results go straight into the companion fields through
     * readIdForJioBookFromCP; a null context does nothing.
     */
    private fun getAdvIdAndSubIdForJioBook(mContext: Context?) {
        isAdvIdFetchInProcess = true
        var contentResolver: ContentResolver?
        if (mContext != null) {
            if (TextUtils.isEmpty(mAdvertisingId) || (!JioAds.getInstance().isUidServiceDisabled()
                        && TextUtils.isEmpty(subscriberId))
            ) {
                JioLog.d("Checking in jioads push service 1.0")
                contentResolver = mContext.contentResolver
                val cursor = contentResolver.query(Uri.parse("content://com.galsavik.stbadservice.SubscriberIdProvider/cte"), null, null, null, null)
                if (cursor != null && cursor.count > 0) {
                    readIdForJioBookFromCP(cursor)
                } else {
                    // An empty cursor is closed here because readIdForJioBookFromCP, which closes
                    // it otherwise, is not called.
                    cursor?.close()
                    contentResolver = mContext.contentResolver
                    val cursor2 =
                        contentResolver.query(Uri.parse("content://com.galsavik.stbadservice.SubscriberIdProvider2/cte"), null, null, null, null)
                    if (cursor2 != null && cursor2.count > 0) {
                        readIdForJioBookFromCP(cursor2)
                    } else {
                        cursor2?.close()
                    }
                }
            }
        }
    }

    /**
     * Same first-row reads as readFromCP but writing the companion fields directly: advid replaces
     * mAdvertisingId whenever the column exists, while subid is taken only when the UID service is
     * enabled, subscriberId is empty and the value is non-empty. A failure on either read is
     * logged and the cursor is still closed.
     */
    private fun readIdForJioBookFromCP(cursor: Cursor) {
        try {
            JioLog.d("Jioads push service cursor is not null")
            if (cursor.getColumnIndex("advid") >= 0) {
                JioLog.i("Attempting to fetch advId from JioAdsPushService content provider for STB")
                cursor.moveToFirst()
                mAdvertisingId = cursor.getString(cursor.getColumnIndex("advid"))
                JioLog.d("JioAdsPushService advid= $mAdvertisingId")
            }
        } catch (e: Exception) {
            JioLog.e("Exception while getting advid JioAdsPushService for STB")
            JioLog.e(Utility.printStacktrace(e))
        }
        try {
            if (cursor.getColumnIndex("subid") >= 0) {
                if (!JioAds.getInstance().isUidServiceDisabled() && TextUtils.isEmpty(
                        subscriberId
                    )
                ) {
                    cursor.moveToFirst()
                    val uidString = cursor.getString(cursor.getColumnIndex("subid"))
                    if (uidString != null && !TextUtils.isEmpty(uidString)) {
                        JioLog.i("JioAdsPushService UID = $uidString")
                        subscriberId = uidString

                    }
                }
            }
        } catch (e: Exception) {
            JioLog.e("Exception while getting uid from JioAdsPushService for STB")
            JioLog.e(Utility.printStacktrace(e))
        }
        cursor.close()
    }


    /**
     * Function which return the uid.
     *
     * @param listener listener which notify when uid is fetched
     */
    fun fetchUidForPhone(context: Context?, listener: JioCommonListener.JioDataListener?) {
        // Checks run in a fixed order, each able to end the call: a disabled UID service fails, a
        // lookup already in progress fails, then cached mUid and preferences are tried before the
        // network. The in-progress check is what keeps the STB flow or a pending network request
        // from overlapping with a new request.
        try {
            JioLog.d("inside fetchUid() for Phone")
            if (JioAds.getInstance().isUidServiceDisabled()) {
                if (listener != null) {
                    JioLog.d("UID service is disabled")
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                    jioAdError.errorDescription = "UID service is disabled"
                    listener.onFailure(jioAdError)
                }
                return
            }
            if (isSubscriberIdProcessing) {
                if (listener != null) {
                    JioLog.e("UID service is already processing")
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                    jioAdError.errorDescription = "UID service is already processing"
                    listener.onFailure(jioAdError)
                }
                return
            }
            // The lookup goes ahead unless both Utility.isLimitTrackingEnabled and the shared flag
            // report limit ad tracking; when both do, or when subscriberId is already set, the
            // method returns without calling the listener.
            if (!Utility.isLimitTrackingEnabled(context) || !isLimitAdTrackingEnabled) {
                if (TextUtils.isEmpty(subscriberId)) {
                    JioLog.d("subscriberId is null in UidFetchController so trying to fetch")
                    // mUid, set by an earlier network response on this instance, is preferred over
                    // preferences and needs no request.
                    if (!TextUtils.isEmpty(mUid)) {
                        subscriberId = mUid
                        JioLog.d("uid is not null in UidFetchController class->$mUid")
                        listener?.onSuccess(subscriberId)
                        return
                    } else {
                        val subId = Utility.getUidFromPreferences(context)
                        if (!TextUtils.isEmpty(subId)) {
                            subscriberId = subId
                            JioLog.d("uid is available in pref.uid->$subId")
                            listener?.onSuccess(subscriberId)
                            return
                        }
                    }
                    // Set before the request so a second caller is refused above;
                    // getPhoneSubscriberID clears it on every outcome.
                    isSubscriberIdProcessing = true
                    JioLog.d("Getting uid for mobile")
                    getPhoneSubscriberID(context, listener)
                } else {
                    JioLog.d("uid is not null in JioAdView class")
                }
            }
        } catch (e: Exception) {
            // Any exception becomes an ERROR_FETCHING_UID failure with a fixed description for the
            // listener.
            JioLog.e("Exception while fetching uid->$e")
            if (listener != null) {
                val jioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                jioAdError.errorDescription = "Not able to fetch uid"
                listener.onFailure(jioAdError)
            }
        }
    }

    /**
     * Function to get Subscriber Id through ZLA.
     *
     * @param context Context of activity
     * @param listener listener to notify when Uid is fetched
     */
    private fun getPhoneSubscriberID(
        context: Context?,
        listener: JioCommonListener.JioDataListener?
    ) {
        var url = "https://api.provider.example/v2/users/me"
        url += "?app-name=" + "YOUR_APP_NAME"
        // Every path of this callback, error or success, ends with isSubscriberIdProcessing
        // cleared, so fetchUidForPhone accepts the next call.
        val listener1: NetworkTaskListener = object : NetworkTaskListener {
            override fun onError(responseCode: Int, error: Any?) {
                JioLog.d("Error while getting uid-->$responseCode-$error")
                listener?.let {
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                    jioAdError.errorDescription = "Not able to fetch uid"
                    it.onFailure(jioAdError)
                }
                // A failed request sends a fail beacon, which carries no uid.
                sendBeaconNode(context, "fail", "")
                isSubscriberIdProcessing = false
            }

            override fun onSuccess(response: String?, headers: Map<String, String>?) {
                JioLog.d("Fill status reported successfully")
                // A body that is empty after trimming characters up to and including the space
                // counts as no response.
                if (response != null && response.trim { it <= ' ' } != "") {
                    try {
                        val zlaResponse: JSONObject = JSONObject(response)
                        // The id must sit at sessionAttributes.user.subscriberId; each missing or
                        // JSON-null level throws into the catch below, which sends a fail beacon
                        // and fails the listener. Example:
                        // {'sessionAttributes':{'user':{'subscriberId':'123'}}} in JSON form
                        // yields mUid 123.
                        if (zlaResponse.isNull("sessionAttributes")) throw Exception()
                        val sessionAttributes: JSONObject =
                            zlaResponse.getJSONObject("sessionAttributes")
                        if (sessionAttributes.isNull("user")) throw Exception()
                        val user: JSONObject = sessionAttributes.getJSONObject("user")
                        if (user.isNull("subscriberId")) throw Exception()
                        // getString turns a numeric value into text, so a numeric subscriberId is
                        // accepted too.
                        mUid = user.getString("subscriberId")
                        // A found id is kept in mUid, the shared subscriberId and preferences
                        // before the listener is called, then a success beacon carries it.
                        if (mUid != null && mUid?.trim { it <= ' ' } != "") {
                            JioLog.d("uid-->$mUid")
                            subscriberId = mUid
                            Utility.storeUidData(context, "subscriberId_key", mUid)
                            if (listener != null && !TextUtils.isEmpty(subscriberId)) {
                                listener.onSuccess(subscriberId)
                            }
                            sendBeaconNode(context, "success", mUid)
                        } else {
                            JioLog.e("uid is NULL from ZLA")
                            if (listener != null) {
                                val jioAdError =
                                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                                jioAdError.errorDescription = "Not able to fetch uid"
                                listener.onFailure(jioAdError)
                            }
                        }
                    } catch (ex: Exception) {
                        sendBeaconNode(context, "fail", "")
                        if (listener != null) {
                            val jioAdError =
                                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                            jioAdError.errorDescription = "Not able to fetch uid"
                            listener.onFailure(jioAdError)
                        }
                    }
                } else {
                    JioLog.d("ZLA response is null")
                    if (listener != null) {
                        val jioAdError =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                        jioAdError.errorDescription = "Not able to fetch uid"
                        listener.onFailure(jioAdError)
                        sendBeaconNode(context, "fail", "")
                    }
                }
                isSubscriberIdProcessing = false
            }
        }

        // The request is made only when Utility.getISPName matches the name checked here, ignoring
        // case, and a context exists; a hit beacon goes out first. On any other network the
        // listener fails at once and the in-progress flag is cleared.
        val isp: String? = Utility.getISPName(context)
        JioLog.d("isp-->$isp")
        if (isp != null && isp.equals("jionet", true) && null != context) {
            sendBeaconNode(context, "hit", "")
            val connectionHandler = ConnectionHandler(context)
            // volleyEnabled is the value passed to the most recent getInstance call.
            connectionHandler.makeRequest(
                0, url.trim { it <= ' ' }, null,
                null, 0, listener1, volleyEnabled, false
            )
        } else {
            JioLog.d("internet is other than Jio so ignoring uid call")
            if (listener != null) {
                val jioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                jioAdError.errorDescription = "Not connected with Jio network so can't fetch uid"
                listener.onFailure(jioAdError)
            }
            isSubscriberIdProcessing = false
        }
    }

    /**
     * Function to send a beacon node on the basis of uid fetched.
     *
     * @param context Context of activity
     * @param status status which represent the type of uid fetched (success/hit/fail)
     * @param uid value of subscriber id
     */
    private fun sendBeaconNode(context: Context?, status: String, uid: String?) {
        // Builds a beacon with the status and the current time in milliseconds; only a status
        // matching success, ignoring case, also carries the uid. Example: success, uid 123, time
        // 1000 gives the beacon URL followed by ?bst=success&uid=123&timestamp=1000, then the
        // device-type suffix.
        val currentMillisecond = System.currentTimeMillis()

        var uidBeaconUrl = ""
        if (status.equals("success", true)) {
            uidBeaconUrl =
                "https://ads-cdn.example/beacon/anb.gif" + "?" + "bst=" + status + "&uid=" + uid + "&timestamp=" + currentMillisecond
        } else {
            uidBeaconUrl =
                "https://ads-cdn.example/beacon/anb.gif" + "?" + "bst=" + status + "&timestamp=" + currentMillisecond
        }
        // The device type is appended: 4 with the serial number for television UI mode, 2 for
        // tablets, 1 otherwise. For example, "…anb.gif?bst=fail&timestamp=<millis>&dt=1".
        uidBeaconUrl = if (Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) {
            uidBeaconUrl + "&dt=4&sn=" + Utility.serialNo
        } else if (Utility.isDeviceTypeTablet(context)) {
            "$uidBeaconUrl&dt=2"
        } else {
            "$uidBeaconUrl&dt=1"
        }
        // Success and error are only logged, so a beacon never changes the fetch result or the
        // listeners' outcome.
        performNetworkAction(
            context,
            uidBeaconUrl,
            0,
            object : NetworkTaskListener {
                override fun onSuccess(response: String?, headers: Map<String, String>?) {
                    JioLog.d("uid status reported successfully")
                }

                override fun onError(responseCode: Int, error: Any?) {
                    JioLog.d("uid status update failed")
                }
            })
    }

    private fun performNetworkAction(
        context: Context?, url: String,
        method: Int,
        mNetworkTaskListener: NetworkTaskListener
    ) {
        JioLog.d("uid Beacon Url: $url")
        // Headers identify the caller: ifa only when an advertising id is held, plus the SDK
        // version, user agent and package name.
        val logRequestHeaders: MutableMap<String, String?> = HashMap()
        if (mAdvertisingId != null && !TextUtils.isEmpty(mAdvertisingId)) logRequestHeaders["ifa"] =
            mAdvertisingId
        logRequestHeaders["vr"] = "AN-1.15.26"
        logRequestHeaders["ua"] = Utility.getUserAgent(context)
        logRequestHeaders["ai"] = context?.packageName
        // The operator string splits into its first three characters and the rest, stored under nc
        // and cc; example "405857" gives nc "405" and cc "857". With no operator neither header is
        // added.
        val mccMnc = Utility.getSimOperator(context)
        if (!TextUtils.isEmpty(mccMnc)) {
            JioLog.d("mccmnc-->$mccMnc")
            var mcc = "0"
            var mnc = "0"
            if (mccMnc != null && !TextUtils.isEmpty(mccMnc)) {
                mcc = mccMnc.substring(0, 3)
                mnc = mccMnc.substring(3)
            }
            JioLog.d("mcc-->$mcc")
            JioLog.d("mnc-->$mnc")
            logRequestHeaders["nc"] = mcc
            logRequestHeaders["cc"] = mnc
        }
        // Without a context no request is made and the listener gets onError with code 0 and an
        // ERROR_UNKNOWN error.
        if (null != context) {
            val connectionHandler = ConnectionHandler(context)
            connectionHandler.makeRequest(
                method, url.trim { it <= ' ' },
                null, logRequestHeaders, 0,
                mNetworkTaskListener, volleyEnabled, false
            )
        } else mNetworkTaskListener.onError(
            0,
            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_UNKNOWN)
        )
    }

    /**
     * Loads AdvertisingIdClient by name and calls its static getAdvertisingIdInfo through
     * reflection, so the SDK runs without the Play services dependency; a missing class, a failing
     * call or any other exception yields null. That library call blocks and throws when made on
     * the main thread, which also ends here as null. Both callers treat null as no Play services.
     */
    private fun getGmsAdsIfPresent(context: Context?): Any? {
        var advertisingIdInfo: Any? = null
        var adIdClientClass: Class<*>
        try {
            adIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            val method =
                adIdClientClass.getMethod("getAdvertisingIdInfo", Context::class.java)
            advertisingIdInfo = method.invoke(null, context)
        } catch (e: Exception) {
            JioLog.e("AdvertisingIdClient dependency not found")
        }
        return advertisingIdInfo
    }

    /**
     * Function which will be called when view is getting destroyed.
     */
    fun onDestroy() {
        // Resets state for all users of the singleton: both ids are cleared, waiting listeners are
        // dropped without onTaskComplete because the list is nulled, and shutdownNow cancels the
        // pending timer task. The next getInstance builds a new instance and listener list, so
        // mUid is discarded too.
        JioLog.d("Destroying UidFetchController")
        mAdvertisingId = null
        subscriberId = null
        uidFetchListenerList = null
        uidFetchHandler?.shutdownNow()
        uidFetchHandler = null
        uidFetchInstance = null
    }

    /**
     * State here is process-wide: the ids and flags are read and written by every fetch path, and
     * the instance and listener list are created together in getInstance and discarded together in
     * onDestroy.
     */
    companion object {
        /**
         * Listeners notified when the UID fetch window ends.
         */
        private var uidFetchListenerList: MutableList<JioCommonListener.UidFetchListener>? = null
        /**
         * Instance of UidFetchController
         */
        private var uidFetchInstance: UidFetchController? = null

        /**
         * whether volley is enable or not.
         */
        private var volleyEnabled = false

        /**
         * temporary advId value.
         */
        var mTempAdvId: String? = null

        /**
         * Advertising Id which is unique identifier for device.
         */
        var mAdvertisingId: String? = null

        /**
         * SubscriberId which is unique id associated with a phone number.
         */
        var subscriberId: String? = null

        /**
         * LAT value for Advertising Id.
         */
        var isLimitAdTrackingEnabled = false

        /**
         * boolean value whether advid is in processing.
         */
        var isAdvIdFetchInProcess = false

        /**
         * True while a subscriber-id lookup runs, set by fetchAdvidUidForSTB and fetchUidForPhone;
         * while true, fetchUidForPhone refuses new requests. Every exit of the STB flow and every
         * outcome of getPhoneSubscriberID clear it.
         */
        var isSubscriberIdProcessing = false

        /**
         * Function to get the instance of UidFetchController
         *
         * @param isVolleyEnabled whether volley is enabled or not
         * @return UidFetchController Instance of UidFetchController
         */
        @Synchronized
        fun getInstance(isVolleyEnabled: Boolean): UidFetchController {
            // The listener list is created only together with the instance, so
            // startUidFetchHandler ignores listeners before the first call and after onDestroy.
            if (uidFetchInstance == null) {
                uidFetchListenerList = ArrayList()
                uidFetchInstance = UidFetchController()
            }
            // Overwritten on every call, even when the instance already exists, so the last
            // caller's flag applies to all later requests.
            volleyEnabled = isVolleyEnabled
            return uidFetchInstance!!
        }
    }
}
