package com.galsavik.jioads.controller

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.ViewGroup
import android.view.animation.Animation

import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.audioad.JioInstreamAudio
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.interstitial.JioInterstitialAdView
import com.galsavik.jioads.mediation.JioMediationSelector
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.nativeads.JioNativeAdListener
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SDKEventManager
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.JioWebViewController
import com.galsavik.jioads.xrayview.controller.JioXrayAdViewController
import com.galsavik.jioads.xrayview.models.MasterXrayResponse
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray

/**
 * Drives one ad request for a JioAdView: checks the input, makes sure subscriber and advertising
 * ids are present or being fetched, then asks for the ad.
 */
class JioAdViewController {
    var jioAdParser: JioAdParser? = null
    var prevJioNativeAd: JioNativeAd? = null
    internal var jioXrayAdViewController: JioXrayAdViewController? = null
    internal var parseConfigResponse: MasterXrayResponse? = null
    private var jioNativeAdController: JioNativeAdController? = null
    var jioNativeAd: JioNativeAd? = null
    internal var prevJioNativeAdController: JioNativeAdController? = null
    var mAdController: JioVastParserUtility? = null
    var jioInstreamVideo: JioInstreamVideo? = null
    var jioInstreamAudio: JioInstreamAudio? = null
    private var jioWebViewController: JioWebViewController? = null
    var isMediationNativeAd: Boolean = false
    private var isAdPGM = false
    private var mAdData: Any? = null
    private var adResponse: String? = null
    private var isNativeVideoShowCalled: Boolean = false
    var jioNativeAdListener: JioNativeAdListener? = null
    private var jioCustomAdController: JioCustomAdController? = null
    var jioMediationSelector: JioMediationSelector? = null
    var responseHeaders: Map<String, String>? = null
    private var animationFadeIn: Animation? = null
    private var animationFadeOut: Animation? = null
    private var mConnectionHandler: ConnectionHandler? = null
    private var adCounter: Int = 0
    private var latencyPerAd: Int = 0
    private var isMultiAdEnabled: Boolean = false
    private var totalAdpodPlayedDuration: Int = 0
    private var isInstreamMediation = false
    private var mediationHeaderArray: JSONArray? = null
    private var isFirstAdMediation = false

    private var isFirstMedPrepared = false

    private var isTrackerFiredAlready = false

    var jioAdViewListener: JioAdViewListener? = null
    private var isVideoPrepared: Boolean = false

    internal var jioInterstitialAdView: JioInterstitialAdView? = null
        private set
    private var interstitialType: JioInterstitialAdView.InterstitialType? = null

    private var portraitImage: Drawable? = null
    private var landScapeImage: Drawable? = null
    private var customImage: String? = null
    private var executorService: ExecutorService? = null
    private var viewableTimer: CountDownTimer? = null
    private var podTimer: CountDownTimer? = null
    private var adPodTimer: CountDownTimer? = null
    private var mediaLayout: ViewGroup? = null
    private var companionContainer: ViewGroup? = null
    private var showCompanionAd: Boolean = false
    private var reqCompanionWidth: String? = null
    private var reqCompanionHeight: String? = null
    private var responseListener: JioCommonListener.ResponseListener? = null

    private var jioAdView: JioAdView? = null
    private var mContext: Context? = null
    private var mAdType: JioAdView.AD_TYPE? = null
    private var vastPortraitLayoutId: Int = -1
    private var vastLandscapeLayoutId: Int = -1
    private var nativePortraitLayoutId: Int = -1
    private var nativeLandscapeLayoutId: Int = -1
    var isAdSkippable: Boolean = true
    internal var ccbString: String = ""
    private var showMainImageTime: Int = 3000
    private var rewardIn: Long? = 0
    internal var dynamicSizes: List<Constants.DynamicDisplaySize>? = null
    private var mVastCachedPath: HashMap<String?, String> = HashMap()

    internal var teValue: String? = null
    /** -------------Constructors and Initializers------------------------**/


    constructor(jioAdView: JioAdView?, context: Context?, adType: JioAdView.AD_TYPE?) {
        this.jioAdView = jioAdView
        this.mContext = context
        this.mAdType = adType
        vastPortraitLayoutId = -1
        vastLandscapeLayoutId = -1
        nativePortraitLayoutId = -1
        nativeLandscapeLayoutId = -1
        isAdSkippable = true
        ccbString = ""
        showMainImageTime = 3000
        rewardIn = 0
        dynamicSizes = jioAdView?.dynamicDisplayAdSizes
    }

    private lateinit var eventListener: SDKEventManager.EventListener
    private lateinit var uidFetchListener: JioCommonListener.UidFetchListener

    /**
     * Kotlin runs this block before the secondary constructor body, so jioAdViewListener is still
     * null here; both listeners check it when they fire instead.
     */
    init {
        mVastCachedPath = HashMap()
        eventListener = object : SDKEventManager.EventListener {
            override fun onEventFire(event: String?) {
                // Ignore events once the listener is gone or destroyed
                if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed) return

                // Handle the event
                if (event.equals("release", ignoreCase = true)) {
                    // Cancel the ad request timer when the "release" command is received
                    cancelAdRequestTimer()
                }
            }
        }
        // Each controller registers its own listener with the shared event manager, so a "release"
        // event reaches every live controller.
        SDKEventManager.getInstance()?.addListener(eventListener)
        uidFetchListener = object : JioCommonListener.UidFetchListener {
            override fun onTaskComplete() {
                if(jioAdViewListener != null && !jioAdViewListener!!.isDestroyed) {
                   JioLog.d("onTaskComplete of uidFetchListener")
                    // The ad request runs on a fresh single-thread pool rather than on the thread
                    // that reports the fetch as done.
                    Executors.newFixedThreadPool(1).submit{
                        // Checked again because the listener may be destroyed between submit and
                        // the task running.
                        if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed) {
                            JioLog.d("JioAdView object already destroyed")
                            return@submit
                        }
                        allowAdRequest()
                    }
                }
            }
        }
    }


    /** ------------------Main Methods--------------------------------**/
// Main callee method
    fun cacheAd(listener: JioCommonListener.ResponseListener?) {
        responseListener = listener
        val isInputValid = validateInput()
        if (isInputValid) {
            // Cached VAST paths are reset per request so an earlier request's files are not
            // reused.
            mVastCachedPath = HashMap()
            // Location data is collected only when the device is not a TV.
            if (Utility.getCurrentUIModeType(mContext) != Configuration.UI_MODE_TYPE_TELEVISION)
                JioAds.getInstance().getAndStoreLocationData(mContext)
            // && binds tighter than ||, so this reads (listener set and advertising id empty) or
            // subscriber id empty or SIM changed.
            if (jioAdViewListener != null && TextUtils.isEmpty(jioAdViewListener!!.advertisingId) ||
                TextUtils.isEmpty(jioAdViewListener!!.subscriberId) ||
                Utility.isSIMChanged(mContext!!)) {
                // With limit ad tracking on a non-TV device, the request goes out without waiting
                // for ids.
                if (jioAdViewListener!!.isLimitAdTrackingEnabled() && (Utility.getCurrentUIModeType(mContext) != Configuration.UI_MODE_TYPE_TELEVISION)) {
                    JioLog.d("Limit Ad Tracking is enabled")
                    allowAdRequest()
                } else if (Utility.isSIMChanged(mContext!!) && (!jioAdViewListener!!.isSubscriberIdProcessing())) {
                    JioLog.d("sim change condition")
                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley)
                        ?.startUidFetchHandler(uidFetchListener)
                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley)
                        ?.fetchUidForPhone(
                            mContext,
                            object : JioCommonListener.JioDataListener {
                                override fun onSuccess(data: Any?) {
                                    if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed) return
                                    // Storing the SIM identifier records the current SIM after a
                                    // successful fetch.
                                    if (mContext != null) {
                                        Utility.storeSIMIdentifier(mContext!!)
                                    }
                                    JioLog.d("JioAdView: Subscriber Id received for SmartPhone")
                                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley)?.cancelUidFetchHandler()
                                }

                                override fun onFailure(error: JioAdError?) {
                                    JioLog.d("JioAdView: Subscriber Id failure for SmartPhone")
                                    // Nothing is logged against a destroyed view; the check comes
                                    // after the debug log only.
                                    if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed) return
                                    Utility.logError(
                                        mContext,
                                        jioAdView?.getAdSpotId(),
                                        ErrorRequestModel.Severity.HIGH,
                                        "ADVId Exception",
                                        "Exception while fetching advid." + error?.errorDescription,
                                        jioAdViewListener?.errorFlags,
                                        this@JioAdViewController.getAdId(),
                                        "fetchAdvertisingId",
                                        "JioAdView",
                                        jioAdViewListener?.isUsingVolley,
                                        jioAdViewListener?.campaignId
                                    )
                                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley)?.cancelUidFetchHandler()
                                }
                            })
                } else if (jioAdViewListener != null && jioAdViewListener!!.isSubscriberIdProcessing()) {
                    JioLog.d("Subscriber Id processing is ON")
                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley)
                        ?.startUidFetchHandler(uidFetchListener)
                } else {
                    // The request proceeds when each id is either already set or still being
                    // fetched.
                    if ((jioAdViewListener!!.isSubscriberIdProcessing() || !TextUtils.isEmpty(jioAdViewListener?.subscriberId)) &&
                        (jioAdViewListener!!.isAdvIdProcessing() ||
                        !TextUtils.isEmpty(jioAdViewListener?.advertisingId))
                    ) {
                        JioLog.d("Subscriber Id processing is OFF")
                        allowAdRequest()
                    } else {
                        // Neither id is available nor in progress, so fetching is started through
                        // subInit and the request waits for the completion callback.
                        JioLog.d("Subscriber Id or Advid processing is OFF & advid or uid is null")
                        UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley)
                            ?.startUidFetchHandler(uidFetchListener)
                        jioAdViewListener?.subInit()
                    }
                }
            } else {
                JioLog.d("JioAdViewController: Subscriber Id present")
                // request for ad if all the mandatory params are present
                allowAdRequest()
            }
        } else {
            JioLog.i(jioAdView?.getAdSpotId() + ": JioAdViewController Ad request initialization failed")
        }
    }

    private fun allowAdRequest() {
        JioLog.d("Inside allowAdRequest")
        if(jioAdViewListener != null) {
            // A uid stored in preferences replaces subscriberId only when it is non-empty; an
            // empty one keeps the current value.
            val tempUid = Utility.getUidFromPreferences(mContext)
            JioLog.d("tempUid is: $tempUid")
            if(!TextUtils.isEmpty(tempUid)) {
                jioAdViewListener?.subscriberId = tempUid
            }
        }
        requestAd(false)
    }

    /**
     * Returns true only when the attributes validate and an ad spot id is set. A blank ad spot id
     * marks the view FAILED and reports ERROR_MANDATORY_PARAM_MISSING. If validateAttributes
     * fails, it returns false without reporting anything here.
     */
    private fun validateInput(): Boolean {
        var isValid = false
        try {
            JioLog.i(jioAdView?.getAdSpotId() + ": init() for ad request")
            if (!validateAttributes()) {
                return false
            }
            if (TextUtils.isEmpty(jioAdView?.getAdSpotId())) {
                JioLog.e("AdSpot id is blank")
                jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING)
                jioAdError.errorDescription = "AdSpot Id not set"
                jioAdViewListener?.adFailedToLoad(jioAdError, false, null, null, null, null)
                return false
            }
            isValid = true
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
            jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
            val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_UNKNOWN)
            jioAdError.errorDescription = "JioAdViewController failed." + e.message
            jioAdViewListener?.adFailedToLoad(
                jioAdError,
                true,
                ErrorRequestModel.Severity.LOW,
                getAdId(),
                "validateInput",
                "JioAdViewController"
            )
        }
        return isValid
    }
}
