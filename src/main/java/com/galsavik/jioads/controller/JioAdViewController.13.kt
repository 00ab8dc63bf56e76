package com.galsavik.jioads.controller

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.interstitial.JioInterstitialAdView
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.nativeads.JioNativeAdListener
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SDKEventManager
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.JioWebViewController
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService

internal class JioAdViewController {

    var jioAdView: JioAdView? = null
    private var podTimer: CountDownTimer? = null
    private var viewableTimer: CountDownTimer? = null
    private var mContext: Context? = null
    var ccbString: String? = null
    private var mAdType: JioAdView.AD_TYPE? = null
    private var mAdData: Any? = null
    private var jioWebViewController: JioWebViewController? = null
    private var executorService: ExecutorService? = null
    private var mAdController: JioVastParserUtility? = null
    private var jioCustomAdController: JioCustomAdController? = null
    private var jioNativeAdController: JioNativeAdController? = null
    private var responseHeaders: Map<String, String>? = null
    private var jioAdParser: JioAdParser? = null
    private var jioNativeAd: JioNativeAd? = null
    private var mediaLayout: ViewGroup? = null

    private var jioInstreamVideo: JioInstreamVideo? = null

    var jioAdViewListener: JioAdViewListener? = null


    var jioNativeAdListener: JioNativeAdListener? = null

    private var prevJioNativeAd: JioNativeAd? = null
    var prevJioNativeAdController: JioNativeAdController? = null

    private var jioInterstitialAdView: JioInterstitialAdView? = null
    private var mVastCachedPath: HashMap<String, String>? = null

    private var interstitialType: JioInterstitialAdView.InterstitialType? = null

    private var mConnectionHandler: ConnectionHandler? = null

    private var isAdPGM = false

    private var isNativeVideoShowCalled = false

    private var eventListener: SDKEventManager.EventListener? = null

    private var uidFetchListener: JioCommonListener.UidFetchListener? = null

    private var mediationHeaderArray: JSONArray? = null

    internal fun getValue(responseHeaderKeys: Constants.ResponseHeaderKeys): Int {
        if (responseHeaderKeys == Constants.ResponseHeaderKeys.Jio_AD_TYPE) {
            if (responseHeaders != null) {
                if (responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader)) {
                    if (!TextUtils.isEmpty(responseHeaders!![Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader])) {
                        try {
                            // Only the codes 7, 11, 5, 8 and 9 are passed through. Any other
                            // number, and a missing, empty or non-numeric header, all give 0.
                            return when (Integer.parseInt(responseHeaders!![Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader]!!)) {
                                7 -> 7
                                11 -> 11
                                5 -> 5
                                8 -> 8
                                9 -> 9
                                else -> 0
                            }
                        } catch (e: NumberFormatException) {

                            return 0
                        }

                    }
                }
            }
            return 0
        }
        // For every other key the parsed number is returned as it is, negatives included. A
        // missing, empty or non-numeric header gives 0.
        if (responseHeaders != null) {
            if (responseHeaders!!.containsKey(responseHeaderKeys.responseHeader)) {
                if (!TextUtils.isEmpty(responseHeaders!![responseHeaderKeys.responseHeader])) {
                    try {
                        return Integer.parseInt(responseHeaders!![responseHeaderKeys.responseHeader]!!)
                    } catch (e: NumberFormatException) {

                    }

                }
            }
        }
        return 0
    }

    fun getAdType(): Int {
        return getValue(Constants.ResponseHeaderKeys.Jio_AD_TYPE)
    }

    internal fun getStringValue(responseHeaderKeys: Constants.ResponseHeaderKeys): String? {

        if (responseHeaderKeys.responseHeader == Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader) {

        }
        if (responseHeaders != null && responseHeaders!!.isNotEmpty()) {
            if (responseHeaders!!.containsKey(responseHeaderKeys.responseHeader)) {
                if (!TextUtils.isEmpty(responseHeaders!![responseHeaderKeys.responseHeader])) {
                    try {
                        return responseHeaders?.get(responseHeaderKeys.responseHeader)
                    } catch (e: Exception) {
                    }
                }
            }
        }
        // An absent or empty header gives "" here rather than null.
        return ""
    }

    fun prepareCustomAdData(mAdObject: Any) {
        if (mContext == null || jioAdViewListener == null || jioAdViewListener!!.isDestroyed ||
            jioAdView == null
        ) {
            JioLog.e("object is destroyed")
            return
        }

        var adDataPrepared = false

        mAdData = mAdObject
        // The controller is built only on the first call, so adDataPrepared is true only then.
        // Later calls reuse it and only pass in new data.
        if (jioCustomAdController == null) {
            adDataPrepared = true
            if (mAdObject is VastModel) {
                // The limit applies only when the screensaver package is installed. It falls back
                // to 1 if offlineAdLimit is null, and is -1 otherwise.
                val screenSaverLimit =
                    if (Utility.isPackage(mContext, "com.galsavik.stb.screensaver", null)) {
                        jioAdView?.offlineAdLimit ?: 1
                    } else
                        -1
                jioCustomAdController = JioCustomAdController(
                    mContext!!,
                    jioAdView!!,
                    this,
                    listener = jioAdViewListener!!,
                    provider = ccbString,
                    adcount = jioAdViewListener?.requestedAdDuration ?: -1,
                    screenSaverlimit = screenSaverLimit
                )
            } else {
                jioCustomAdController = JioCustomAdController(
                    mContext!!, jioAdView!!, this,
                    jioAdViewListener!!, ccbString
                )
            }
            // This fires once, when the controller is first created, and before setData runs.
            callToOnAdReceived()
        }
        jioCustomAdController?.setData(
            mAdObject,
            mAdController as JioVastAdController?,
            jioAdParser
        )//must be called before prepareAd
        jioCustomAdController ?: return
        jioCustomAdController!!.prepareAd(adDataPrepared)

    }

    /**
     * Saves the block time associated with an ad request using sequence & block algorithm.
     */
    private fun saveBlockCacheAdTime() {
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        /* Check if block number has been sent by server in response header */
        val blockNumber: Int = if (responseHeaders != null && !responseHeaders!!.isEmpty() &&
            responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader)
        ) {
            try {
                Integer.parseInt(checkNotNull(responseHeaders!![Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader]) { "" })
            } catch (exception: Exception) {
                JioLog.e("Invalid X-Jio-Block number received " + Utility.printStacktrace(exception))
                0
            }

        } else
            0
        var blockTime: Long? = null

        // Minutes become an absolute expiry time. For example, block 5 gives now + 5 * 60 * 1000 =
        // now + 300000 ms.
        if (blockNumber > 0) {
            /* Convert block timer from minutes to milliseconds */
            blockTime = calendar.timeInMillis + blockNumber * 60 * 1000
        }
        // Nothing is written when the block number is zero, missing or invalid, so any earlier
        // stored expiry stays in place. The key joins the ad spot id and the header name, so each
        // spot keeps its own entry.
        if (blockTime != null && mContext != null && jioAdView != null) {
            SPHelper.store(
                mContext!!,
                3,
                "ad_seq_and_blk_pref",
                jioAdView!!.getAdSpotId() + Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader,
                blockTime
            )
        }
    }

    /**
     * Returns the milliseconds left until the stored block time. This is negative once that time
     * has passed and -1 when nothing was stored. For example, a value stored as now + 300000 and
     * read 100000 ms later gives 200000. mContext must be set when this is called.
     */
    fun getBlockTime(): Long {
        val blockTime = SPHelper.get(
            mContext!!,
            3,
            "ad_seq_and_blk_pref",
            jioAdView?.getAdSpotId() + Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader,
            -1L
        ) as Long

        if (blockTime > 0) {
            return blockTime - Calendar.getInstance(Locale.ENGLISH).timeInMillis
        }
        return -1L
    }

    fun getAdCategory(): String? {
        // The raw header is returned even when it is empty; "0" is returned only when the key is
        // absent.
        return if (responseHeaders != null && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader))
            responseHeaders!![Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader]
        else "0"

    }

    fun getLocalStore(): String? {
        return if (responseHeaders != null && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_LOCAL_STORE.responseHeader) && !TextUtils.isEmpty(
                responseHeaders!![Constants.ResponseHeaderKeys.Jio_LOCAL_STORE.responseHeader]
            )
        )
            responseHeaders!![Constants.ResponseHeaderKeys.Jio_LOCAL_STORE.responseHeader]
        else ""

    }

    fun getCSL(): ErrorFlags {
        var csl = ErrorFlags()
        try {
            if (responseHeaders != null && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_ERROR_LOGGING.responseHeader) && !TextUtils.isEmpty(
                    responseHeaders!![Constants.ResponseHeaderKeys.Jio_ERROR_LOGGING.responseHeader]
                )
            ) {
                val jsonObject =
                    JSONObject(responseHeaders!![Constants.ResponseHeaderKeys.Jio_ERROR_LOGGING.responseHeader]!!)
                val csl_flag = jsonObject.optString("csl")

                // Only a csl value of exactly "1" turns on syncing. Any other value, or a parse
                // failure, returns ErrorFlags with its defaults.
                if (csl_flag == "1") {
                    val sev = jsonObject.optString("sev")
                    if (TextUtils.isEmpty(sev)) {
                        //case where csl is 1 but sev is empty
                        csl.setShouldSync_AllErrors(true)
                        return csl
                    }
                    // The list is split on commas without trimming, so "2, 3" yields " 3", which
                    // matches nothing. As an example, "1" or "2,3,4" enables all errors, while
                    // "2,3" enables only the low and mid flags.
                    val sevArr = sev.split(",").toTypedArray()
                    val sevList = sevArr.toList()
                    if (sevList.contains("1") || (sevList.contains("2") && sevList.contains(
                            "3"
                        ) && sevList.contains(
                            "4"
                        ))
                    ) {
                        //log everything

                        csl.setShouldSync_AllErrors(true)
                    } else {
                        if (sevList.contains("2")) {
                            csl.setShouldSync_LowSeverityErrors(true)
                        }
                        if (sevList.contains("3")) {
                            csl.setShouldSync_MidSeverityErrors(true)
                        }
                        if (sevList.contains("4")) {
                            csl.setShouldSync_HighSeverityErrors(true)
                        }
                    }

                }
            } else
                JioLog.e("CSL flag is not available")
        } catch (e: Exception) {
            JioLog.e("Exception in setting CSL")
            JioLog.e(Utility.printStacktrace(e))
        }

        return csl
    }


    fun onDestroy() {

        JioLog.d("Inside onDestroy of JioAdViewController")
        // Timers are stopped first so no tick runs against the fields cleared below.
        cancelAdRequestTimer()
        stopViewableImpressionTimer()

        viewableTimer?.cancel()
        viewableTimer = null

        podTimer?.cancel()


        if (executorService != null && !executorService!!.isShutdown) {
            // shutdownNow also interrupts tasks that are running, not only queued ones.
            executorService!!.shutdownNow()
        }

        executorService = null

        mContext = null
        mAdType = null

        jioAdView?.removeAllViews()
        jioAdView = null

        mVastCachedPath = null
        interstitialType = null

        // Previous and current native ads each own their own resources, so both pairs are
        // destroyed before their references are dropped.
        prevJioNativeAd?.onDestroy()
        prevJioNativeAd = null

        prevJioNativeAdController?.onDestroy()
        prevJioNativeAdController = null

        jioNativeAd?.onDestroy()
        jioNativeAd = null

        jioNativeAdController?.onDestroy()
        jioNativeAdController = null

        mConnectionHandler?.destroyConnectionHandler()
        mConnectionHandler = null

        responseHeaders = null

        jioAdParser = null
        mAdData = null
        mAdController = null
        mediaLayout = null

        jioInstreamVideo = null

        jioAdViewListener = null
        jioNativeAdListener = null

        jioInterstitialAdView = null

        jioWebViewController = null
        podTimer?.cancel()
        podTimer = null
        isAdPGM = false
        uidFetchListener = null
        // The listener is removed before the field is cleared, so the same registered instance is
        // the one unregistered.
        SDKEventManager.getInstance()?.removeListener(eventListener)
        eventListener = null
        mediationHeaderArray = null
    }

    /**
     * Indicating whether the ad selected for display is a native video ad or not
     *
     * @return true for native video; false otherwise
     */
    fun isNativeVideoAd(): Boolean {
        // Without a parser this is always false.
        return if (jioAdParser != null) jioAdParser!!.isNativeVideoAd(jioAdView?.getAdType()) else false
    }

    fun deliverNextAd() {

        jioCustomAdController?.deliverAd()
    }

    fun isShowCalled(): Boolean {
        // For dynamic display with responseType 1, the answer comes from isAdReqCalledByRefresh
        // and isNativeVideoShowCalled is ignored.
        if (mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
            if (jioAdViewListener != null && jioAdViewListener!!.responseType == 1) {
                return jioAdViewListener?.isAdReqCalledByRefresh!!
            }
        }
        return isNativeVideoShowCalled
    }

    fun getAdViewListener(): JioAdViewListener? {
        return jioAdViewListener
    }

}
