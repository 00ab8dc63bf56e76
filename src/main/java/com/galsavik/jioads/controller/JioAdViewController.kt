/*
 * Runs the whole life of one ad slot's request for a JioAdView. It validates the slot, waits for
 * or starts subscriber and advertising id fetches, and checks the stored master config. It then
 * sends a network request or selects a locally stored multi-ad, classifies the response, and
 * drives native, VAST, HTML, audio, interstitial or PRISM rendering. Control goes cacheAd,
 * allowAdRequest, requestAd, fetchMasterConfigData or proceedWithAdRequest, getAd, makeAdRequest
 * or retrieveAndProcessLocalAd, handleResponse and processResponse, which passes the body to the
 * ResponseListener given to cacheAd; the show methods are called later from outside.
 * responseHeaders, mAdData, jioAdParser, mAdController and jioInstreamVideo are shared by nearly
 * every method, so the header getters only answer meaningfully after a response is stored, and
 * onDestroy clears this state so asynchronous callbacks return early.
 */
package com.galsavik.jioads.controller

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout

import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdError.Companion.getJioAdError
import com.galsavik.jioads.adinterfaces.JioAdError.JioAdErrorType
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAdView.AD_TYPE
import com.galsavik.jioads.adinterfaces.JioAdView.AdState
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioAdsLoader
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.audioad.JioInstreamAudio
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity
import com.galsavik.jioads.interstitial.JioInterstitialAdView
import com.galsavik.jioads.interstitial.JioInterstitialAdView.InterstitialType
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity
import com.galsavik.jioads.mediation.JioMediationSelector
import com.galsavik.jioads.mediation.partners.videoutils.JioMediationVideoController
import com.galsavik.jioads.multiad.AdSelector
import com.galsavik.jioads.multiad.FCapManager
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.multiad.model.AdPodResponse
import com.galsavik.jioads.multiad.model.AdResponseModel
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.nativeads.JioNativeAdListener
import com.galsavik.jioads.nativeads.JioNativeViewListener
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.network.NetworkTask
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.*
import com.galsavik.jioads.util.Constants.ResponseHeaderKeys
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SDKEventManager
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.JioWebViewController
import com.galsavik.jioads.webviewhandler.JioWebViewControllerContainer
import com.galsavik.jioads.xrayview.JsonParser
import com.galsavik.jioads.xrayview.controller.JioXrayAdViewController
import com.galsavik.jioads.xrayview.models.MasterXrayResponse
import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Delay in milliseconds that showNativeVideoAd waits, after attaching the player, before pausing a
 * native video that had been paused and restarting its refresh.
 */
private const val DELAY_MILLISECONDS = 300L

/**
 * Drives one ad request for a JioAdView: checks the input, makes sure subscriber and advertising
 * ids are present or being fetched, then asks for the ad.
 * Holds the rendering state for one JioAdView and turns native attach callbacks into views,
 * impressions and error reports.
 * Controller class for JioAds
 */
class JioAdViewController {
    /**
     * Parser for the current native or dynamic JSON response. parseAndDownloadAdJson replaces it
     * for every response, and its isNativeVideoAd answer decides between the image and video paths
     * in rendering, impressions and preparation. onDestroy sets it to null, after which
     * isNativeVideoAd returns false.
     */
    var jioAdParser: JioAdParser? = null
    /**
     * The JioNativeAd that was current before parseAndDownloadAdJson built a new one. It stays
     * alive until the refreshed ad has been loaded, then is destroyed and cleared in
     * parseAndDownloadAdJson, setVideoPrepared, downloadHtmlAd, prepareWebView or onDestroy.
     */
    var prevJioNativeAd: JioNativeAd? = null
    /**
     * Built in processResponse for a PRISM response carrying JSON, and given the raw response to
     * render into the PRISM container.
     */
    internal var jioXrayAdViewController: JioXrayAdViewController? = null
    /**
     * Slot configuration parsed from the slot file fetched by initPrismCall. requestAd sends
     * nothing for a normal PRISM request while this is null, calculateSlotId searches its slots,
     * and a missing warmup file sets its warmup field.
     */
    internal var parseConfigResponse: MasterXrayResponse? = null
    /**
     * Controller for the native ad being shown; showNativeOrDynamicAd moves the old one into
     * prevJioNativeAdController before replacing it.
     */
    private var jioNativeAdController: JioNativeAdController? = null
    /**
     * Native ad built from jioAdParser in parseAndDownloadAdJson; fireFirstImpression,
     * isAdClickable and showInterstitialAd read it.
     */
    var jioNativeAd: JioNativeAd? = null
    /**
     * Previous native ad controller, destroyed once the refreshed ad has been loaded or in
     * onDestroy.
     */
    internal var prevJioNativeAdController: JioNativeAdController? = null
    /**
     * VAST controller for the current ad. It is declared as JioVastParserUtility, but the code
     * here casts it to JioVastAdController wherever it is used, so that is the type stored in it.
     * processResponse builds a new one when none exists or the pod loops forever, and otherwise
     * re-initialises the existing one.
     */
    internal var mAdController: JioVastParserUtility? = null
    /**
     * Player wrapper for instream, content stream, custom native and dynamic display video,
     * created by prepareVastAd. callToOnAdReceived treats a null value as the first ad of an
     * infinite loop, and closeAdPod sets it back to null.
     */
    internal var jioInstreamVideo: JioInstreamVideo? = null
    /**
     * Audio player created by prepareAudioAd for instream audio and audio interstitials; the
     * pause, resume, position and duration helpers forward to it.
     */
    var jioInstreamAudio: JioInstreamAudio? = null
    private var jioWebViewController: JioWebViewController? = null
    /**
     * Set by checkMediation when the mediation entry at the view's mediation index has a type
     * containing "native". While true, parseAndDownloadAdJson hands the JSON straight to the
     * parser instead of unwrapping the statusCode/success/result envelope, and onAttachSuccess
     * treats the ad like a native response.
     */
    var isMediationNativeAd: Boolean = false
    /**
     * True when processSelectedMultiAd used the programmatic pdocc ad and its server headers;
     * local ad selection resets it to false before processing.
     */
    private var isAdPGM = false
    /**
     * Data of the ad being processed: a VastModel for VAST, the HTML string for HTML ads, or
     * whatever prepareCustomAdData received. getAdId, getVastUrl, getVastUrlList and
     * createInterstitialAd inspect its type, so it must be set before those run.
     */
    private var mAdData: Any? = null
    /**
     * Raw body of the last network response; handleResponse and checkMediation read it and
     * clearResponse drops it.
     */
    private var adResponse: String? = null
    /**
     * One of two flags, with isVideoPrepared, that must both be true before showNativeVideoAd
     * attaches the player. The main image delay sets this one, and showNativeVideoAd clears both
     * after attaching.
     */
    private var isNativeVideoShowCalled: Boolean = false
    var jioNativeAdListener: JioNativeAdListener? = null
    /**
     * Created on the first prepareCustomAdData call and reused afterwards; later calls only give
     * it new data.
     */
    private var jioCustomAdController: JioCustomAdController? = null
    /**
     * Mediation selector that prepareVastAd(true) hands to the VAST controller for instream
     * mediation.
     */
    var jioMediationSelector: JioMediationSelector? = null
    /**
     * Headers of the response being handled, either from the network or assembled by
     * processSelectedMultiAd for a locally selected ad. Most getters below read from this map, and
     * each new response replaces it.
     */
    var responseHeaders: Map<String, String>? = null
    /**
     * Loaded on first use by fadeIn and fadeOut and reused for later refreshes.
     */
    private var animationFadeIn: Animation? = null
    private var animationFadeOut: Animation? = null
    /**
     * Created anew by every makeAdRequest call. cancelAdRequestTimer cancels its task and
     * fireCompanionTrackingUrl sends tracking through it, so tracking is skipped if no request has
     * been made yet.
     */
    private var mConnectionHandler: ConnectionHandler? = null

    /**
     * Index into the VAST ad url list of the media file being cached. processVideoAd resets it to
     * 0 and downloadNextVideo advances it before each further download.
     */
    private var adCounter: Int = 0
    /**
     * Taken from a selected production ad that carries "latencyPerAd".
     */
    private var latencyPerAd: Int = 0
    /**
     * Set true by proceedWithAdRequest when the ad spot's master config has "ma" equal to "1", and
     * by prepareNextVideoAd. It leaves pod duration fields out of the request model, sends
     * responses through handleResponse's multi-ad storage, and stops several header lookups from
     * searching JIO_DATA pods.
     */
    private var isMultiAdEnabled: Boolean = false
    /**
     * Whole seconds counted by adPodTimer ticks, exposed through adpodElapsedDuration.
     */
    private var totalAdpodPlayedDuration: Int = 0
    /**
     * True when the mediation entry's type contains "video"; checkMediation then marks the
     * response as VAST instead of HTML.
     */
    private var isInstreamMediation = false
    /**
     * JSON array parsed from the mediation header of the last response; setData passes it to the
     * VAST controller.
     */
    private var mediationHeaderArray: JSONArray? = null

    /**
     * Set when the first mediation ad controller is created.
     */
    private var isFirstAdMediation = false

    /**
     * Makes addMediationUrl prepare the player only for the first mediated url after the mediation
     * controller was created.
     */
    private var isFirstMedPrepared = false

    /**
     * Set on the first fireCompanionTrackingUrl call so companion tracking is sent at most once
     * for this controller; nothing here resets it.
     */
    private var isTrackerFiredAlready = false

    internal var jioAdViewListener: JioAdViewListener? = null
    /**
     * Set by setVideoPrepared when the native video player reports readiness; cleared after
     * showNativeVideoAd attaches the player.
     */
    private var isVideoPrepared: Boolean = false

    /**
     * Interstitial view built by createInterstitialAd; showInterstitialAd loads it and
     * closeInterstitialAd force-closes it.
     */
    internal var jioInterstitialAdView: JioInterstitialAdView? = null
        private set
    /**
     * Chosen by createInterstitialAd from the response type as STATIC, NATIVE, AUDIO or VIDEO.
     * showInterstitialAd dispatches on it, and it stays null until createInterstitialAd has run.
     */
    private var interstitialType: JioInterstitialAdView.InterstitialType? = null

    // Used for instream audio
    private var portraitImage: Drawable? = null
    /**
     * Companion images given by setAudioCompanionContainer and reapplied when prepareAudioAd
     * builds a new audio player.
     */
    private var landScapeImage: Drawable? = null
    /**
     * Url of the image whose size matches the requested custom native size, picked in
     * parseAndDownloadAdJson and reset to null for each response.
     */
    private var customImage: String? = null
    /**
     * Single-thread executor for local ad retrieval; retrieveAndProcessLocalAd replaces it on
     * every call and onDestroy stops it with shutdownNow.
     */
    private var executorService: ExecutorService? = null
    /**
     * Countdown to the viewable impression. It is also registered on the listener, and that
     * registration is what startViewableImpressionTimer checks to avoid a second timer.
     */
    private var viewableTimer: CountDownTimer? = null
    /**
     * Pod preparation timeout: when it ends while the instream ad is still REQUESTED or RECEIVED,
     * the pod is closed and ERROR_ADPOD_TIMEOUT is reported.
     */
    private var podTimer: CountDownTimer? = null
    /**
     * Caps total pod playback on a live stream at the requested ad duration.
     */
    private var adPodTimer: CountDownTimer? = null
    /**
     * View tagged JioNativeAd.TAGS.MEDIA_LAYOUT inside the rendered native layout; the native
     * video player is attached into it.
     */
    private var mediaLayout: ViewGroup? = null
    /**
     * Audio companion container with its requested width and height, kept as the strings split
     * from the CompanionAdSize value so prepareAudioAd can apply them to a player created later.
     */
    private var companionContainer: ViewGroup? = null
    /**
     * Read by getInterstitialCompanionAd, which only builds a companion page while this is true.
     */
    private var showCompanionAd: Boolean = false
    private var reqCompanionWidth: String? = null
    private var reqCompanionHeight: String? = null
    /**
     * Listener passed to cacheAd. processResponse, checkMediation and the VAST controller deliver
     * the response body or parsed model to it, and the mediation VAST controller is built around
     * it.
     */
    private var responseListener: JioCommonListener.ResponseListener? = null

    /**
     * The view this controller serves; onDestroy removes its children and sets it to null.
     */
    internal var jioAdView: JioAdView? = null
    /**
     * Context of the view; onDestroy sets it to null, and most methods then return early or skip
     * their work.
     */
    internal var mContext: Context? = null
    private var mAdType: JioAdView.AD_TYPE? = null
    /**
     * Publisher layout ids for VAST (category 1) and native (category 6) interstitials; -1 means
     * not set, and setLayout fills them.
     */
    private var vastPortraitLayoutId: Int = -1
    private var vastLandscapeLayoutId: Int = -1
    private var nativePortraitLayoutId: Int = -1
    private var nativeLandscapeLayoutId: Int = -1
    var isAdSkippable: Boolean = true
    /**
     * Value from Utility.getCcbValue, refreshed in getAd and for infinite-loop pods, and passed
     * into native ads, players and macro replacement.
     */
    internal var ccbString: String = ""
    /**
     * Seconds the native video's main image stays before the video replaces it. Rendering
     * overwrites it from the Jio_MAIN_IMAGE header through getValue, so a missing header gives 0,
     * and sets it to 0 when the media layout holds no child.
     */
    private var showMainImageTime: Int = 3000
    /**
     * Reward value read from the rewarded header and passed to the video interstitial; null when
     * the header is missing.
     */
    private var rewardIn: Long? = 0
    /**
     * Dynamic display sizes taken from the view once in the constructor; later changes on the view
     * are not seen here.
     */
    internal var dynamicSizes: List<Constants.DynamicDisplaySize>? = null

    /**
     * Maps an ad id to the local path of its cached media file; getVastUrl and getVastUrlList
     * prefer that path to the network url. cacheAd starts a new map for each request, and after
     * onDestroy sets it to null the null-safe puts store nothing.
     */
    private var mVastCachedPath: HashMap<String, String>? = hashMapOf()

    /**
     * Value sent as te with the request. proceedWithAdRequest reads it from the app-level master
     * config preference with the ad spot's "te" as fallback, getAd overwrites it with what was
     * passed, prepareNextVideoAd takes it from the JIO_TE header, and it is cleared when the
     * context is not an Activity.
     */
    internal var teValue: String? = null
    /** -------------Constructors and Initializers------------------------**/


    constructor(jioAdView: JioAdView?, context: Context?, adType: JioAdView.AD_TYPE?) {
        // Property initializers and the init block have already run when this body starts, so the
        // listeners created there exist before the view, context and ad type are set.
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

    /**
     * Registered with SDKEventManager by the init block; a "release" event cancels the pending ad
     * request. onDestroy removes it.
     */
    private var eventListener: SDKEventManager.EventListener? = null
    /**
     * Called when the UID fetch handler completes; cacheAd registers it so a request waiting for
     * ids continues through allowAdRequest.
     */
    private var uidFetchListener: JioCommonListener.UidFetchListener? = null

    /**
     * jioAdViewListener is still null while this runs, so the listeners created below only act
     * once it has been set and is not destroyed.
     */
    init {
        mVastCachedPath = HashMap()
        eventListener = object : SDKEventManager.EventListener {
            override fun onEventFire(event: String) {
                // Ignore events once the listener is gone or destroyed
                if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) return

                // Handle the event
                if (event.equals("release", ignoreCase = true)) {
                    // Cancel the ad request timer when the "release" command is received
                    cancelAdRequestTimer()
                }
            }
        }
        // The listener stays registered with the SDKEventManager singleton until onDestroy removes
        // it.
        SDKEventManager.getInstance()?.addListener(eventListener!!)
        uidFetchListener = object : JioCommonListener.UidFetchListener {
            override fun onTaskComplete() {
                if(jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                   JioLog.d("onTaskComplete of uidFetchListener")
                    // The request continues on a one-thread executor instead of the thread that
                    // reported completion; shutdown below lets the submitted task run and then
                    // releases the thread.
                    val uidExecutor = Executors.newFixedThreadPool(1)
                    uidExecutor.submit{
                        // Checked again inside the task because the view may be destroyed between
                        // submitting and running.
                        if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                            JioLog.d("JioAdView object already destroyed")
                            return@submit
                        }
                        allowAdRequest()
                    }
                    uidExecutor.shutdown()
                }
            }
        }
    }


    /** ------------------Main Methods--------------------------------**/
// Main callee method
    internal fun cacheAd(listener: JioCommonListener.ResponseListener?) {
        // Stored first so every later asynchronous step of this request can deliver its result.
        responseListener = listener
        // validateInput reports its own failures; a false result only logs here.
        val isInputValid = validateInput()
        if (isInputValid) {
            // Each request starts with an empty cache map, so cached paths from the previous ad
            // are not reused.
            mVastCachedPath = HashMap()
            // Location data is gathered except in television UI mode.
            if (Utility.getCurrentUIModeType(mContext) != Configuration.UI_MODE_TYPE_TELEVISION)
                JioAds.getInstance().getAndStoreLocationData(mContext)
            // Enters the id-handling branch when the advertising id or the subscriber id is empty
            // or the SIM has changed; otherwise all ids are present and the request goes out at
            // once.
            if (jioAdViewListener != null && TextUtils.isEmpty(jioAdViewListener!!.getAdvertisingId()) ||
                TextUtils.isEmpty(jioAdViewListener!!.getSubscriberId()) ||
                Utility.isSIMChanged(mContext!!)) {
                // With limit ad tracking on, outside television mode, the request proceeds without
                // fetching ids.
                if (jioAdViewListener!!.isLimitAdTrackingEnabled() && (Utility.getCurrentUIModeType(mContext) != Configuration.UI_MODE_TYPE_TELEVISION)) {
                    JioLog.d("Limit Ad Tracking is enabled")
                    allowAdRequest()
                } else if (Utility.isSIMChanged(mContext!!) && (!jioAdViewListener!!.isSubscriberIdProcessing())) {
                    // SIM changed and no subscriber id fetch running: the handler registered first
                    // calls uidFetchListener when the fetch ends, which runs allowAdRequest; the
                    // fetch itself starts right after.
                    JioLog.d("sim change condition")
                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley())
                        ?.startUidFetchHandler(uidFetchListener)
                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley())
                        ?.fetchUidForPhone(
                            mContext,
                            object : JioCommonListener.JioDataListener {
                                override fun onSuccess(data: Any?) {
                                    if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) return
                                    // Storing the SIM identifier makes Utility.isSIMChanged false
                                    // for later requests, so they skip this branch.
                                    if (mContext != null) {
                                        Utility.storeSIMIdentifier(mContext!!)
                                    }
                                    JioLog.d("JioAdView: Subscriber Id received for SmartPhone")
                                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley())?.cancelUidFetchHandler()
                                }

                                // A failed fetch is logged with HIGH severity under the name
                                // fetchAdvertisingId; nothing here reports an ad failure to the
                                // publisher.
                                override fun onFailure(error: JioAdError?) {
                                    JioLog.d("JioAdView: Subscriber Id failure for SmartPhone")
                                    if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) return
                                    Utility.logError(
                                        mContext,
                                        jioAdView?.adSpotId,
                                        ErrorRequestModel.Severity.HIGH,
                                        "ADVId Exception",
                                        "Exception while fetching advid." + error?.errorDescription,
                                        jioAdViewListener?.getErrorFlags(),
                                        this@JioAdViewController.getAdId(),
                                        "fetchAdvertisingId",
                                        "JioAdView",
                                        jioAdViewListener?.isUsingVolley(),
                                        jioAdViewListener?.getCampaignId()
                                    )
                                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley())?.cancelUidFetchHandler()
                                }
                            })
                } else if (jioAdViewListener != null && jioAdViewListener!!.isSubscriberIdProcessing()) {
                    // Another fetch is already running, so only the handler is registered and this
                    // request waits for it.
                    JioLog.d("Subscriber Id processing is ON")
                    UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley())
                        ?.startUidFetchHandler(uidFetchListener)
                } else {
                    // Proceeds when each id is either present or still being fetched, for example
                    // subscriber id present and advertising id fetch in progress.
                    if ((jioAdViewListener!!.isSubscriberIdProcessing() || !TextUtils.isEmpty(jioAdViewListener?.getSubscriberId())) &&
                        (jioAdViewListener!!.isAdvIdProcessing() ||
                        !TextUtils.isEmpty(jioAdViewListener?.getAdvertisingId()))
                    ) {
                        JioLog.d("Subscriber Id processing is OFF")
                        allowAdRequest()
                    } else {
                        // Neither present nor being fetched: subInit starts the fetch and the
                        // handler waits for it.
                        JioLog.d("Subscriber Id or Advid processing is OFF & advid or uid is null")
                        UidFetchController.getInstance(jioAdViewListener!!.isUsingVolley())
                            ?.startUidFetchHandler(uidFetchListener)
                        jioAdViewListener?.subInit()
                    }
                }
            } else {
                // Both ids present and the SIM unchanged.
                JioLog.d("JioAdViewController: Subscriber Id present")
                // request for ad if all the mandatory params are present
                allowAdRequest()
            }
        } else {
            JioLog.i(jioAdView?.adSpotId + ": JioAdViewController Ad request initialization failed")
        }
    }

    /**
     * Copies the subscriber id stored in preferences into the listener before building the
     * request, so the stored id reaches the request model, then sends a normal (non-warmup)
     * request.
     */
    private fun allowAdRequest() {
        JioLog.d("Inside allowAdRequest")
        if(jioAdViewListener != null) {
            val tempUid = Utility.getUidFromPreferences(mContext)
            JioLog.d("tempUid is: $tempUid")
            if(!TextUtils.isEmpty(tempUid)) {
                jioAdViewListener?.setSubscriberId(tempUid)
            }
        }
        requestAd(false)
    }

    /**
     * True only when the ad type is supported and the spot id is non-empty and well formed. An
     * unsupported type or malformed spot id only logs; an empty spot id sets FAILED and reports
     * ERROR_MANDATORY_PARAM_MISSING without the fibo timer; any exception sets FAILED and reports
     * ERROR_UNKNOWN with LOW severity and the fibo timer.
     */
    private fun validateInput(): Boolean {
        var isValid = false
        try {
            JioLog.i(jioAdView?.adSpotId + ": init() for ad request")
            if (!validateAttributes()) {
                return false
            }
            if (TextUtils.isEmpty(jioAdView?.adSpotId)) {
                JioLog.e("AdSpot id is blank")
                jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING)
                jioAdError.errorDescription = "AdSpot Id not set"
                jioAdViewListener?.adFailedToLoad(jioAdError, false, null, null, "validateInput", "JioAdViewController")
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

    /**
     * Counts elapsed seconds of a live pod and closes it when the requested ad duration runs out;
     * e.g. a requested duration of 30 gives a 30000 ms timer ticking every 1000 ms.
     */
    private fun startAdPodTimer() {
        if (jioAdViewListener != null) {
            totalAdpodPlayedDuration = 0
            JioLog.d("Starting Vast Pod Timer")
            adPodTimer = object : CountDownTimer(
                jioAdViewListener?.getRequestedAdDuration()!! * 1000L,
                1000
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    totalAdpodPlayedDuration++
                }

                // Destroyed views are ignored. A live stream closes the ad at once, while VOD only
                // sets the flag the view checks later.
                override fun onFinish() {
                    JioLog.d("Ad pod time up. Closing All ads")
                    if (jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) {
                        return
                    }
                    // Live streams close the ad right away; VOD only marks that the pod timer ran out
                    if (jioAdView?.videoContentType == Constants.VideoAdType.STREAMING) {
                        JioLog.d(jioAdView?.adSpotId +": VideoAdType is LIVE")
                        jioAdView?.adPodTimerClosedFromVOD = false
                        jioAdView?.closeVideoAd()
                    } else {
                        JioLog.d(jioAdView?.adSpotId +": VideoAdType is VOD. Setting mIsAdPodTimerClosedFromVOD true")
                        jioAdView?.adPodTimerClosedFromVOD = true
                    }
                }
            }.start()
        }
    }

    /**
     * Elapsed pod seconds as counted by adPodTimer; it keeps its last value after the timer ends
     * and restarts from 0 on the next start.
     */
    val adpodElapsedDuration: Long
        get() = totalAdpodPlayedDuration.toLong()

    /**
     * Watches pod preparation. Each one-second tick cancels the timer once the view is PREPARED;
     * if it runs out while the view is still REQUESTED or RECEIVED, the pod is closed and
     * ERROR_ADPOD_TIMEOUT is reported with MED severity and the fibo timer. Example: a pod timeout
     * of 8 gives an 8000 ms window. A null timeout throws at the `!!` and the outer catch leaves
     * no timer running.
     */
    private fun startPodTimer() {
        JioLog.d("Inside startPodTimer")
        try {
            if (jioAdViewListener != null) {
                val podTimeout: Int? = jioAdViewListener?.getPodTimeout()
                JioLog.d("PodTimeout considered: $podTimeout")
                podTimer = object : CountDownTimer(
                    podTimeout!!.toLong() * 1000,
                    1000
                ) {
                    override fun onTick(millisUntilFinished: Long) {
                        JioLog.d("onTick of podTimer")
                        if (jioAdView?.adState == JioAdView.AdState.PREPARED) {
                            JioLog.d("Cancelling the pod timer")
                            podTimer?.cancel()
                        }
                    }

                    override fun onFinish() {
                        if (jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) {
                            return
                        }
                        if (((jioAdView?.adState
                                ==
                                JioAdView.AdState.REQUESTED)
                                    || (jioAdView?.adState
                                    ==
                                    JioAdView.AdState.RECEIVED))
                            && jioAdView?.adState != JioAdView.AdState.PREPARED
                        ) {
                            JioLog.d("Calling cleanup from onFinish of pod timer")
                            closeAdPod()
                            try {
                                if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioInstreamVideo != null) {
                                    jioAdView?.removeAllViews()
                                }
                            } catch (exception: Exception) {
                            }
                            val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_ADPOD_TIMEOUT)
                            jioAdError.errorDescription = "AdPod Timeout error"
                            jioAdViewListener?.adFailedToLoad(
                                jioAdError,
                                true,
                                ErrorRequestModel.Severity.MED,
                                getAdId(),
                                "startPodTimer",
                                "JioAdViewController"
                            )
                        }
                    }
                }.start()
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Stops an instream pod. The renderer utility named by currentRendererUtility only closes its
     * pod timer while the other one is cleaned up; "FIRST" and "SECOND" are compared
     * case-sensitively, and any other value, null included, touches neither. It then runs the
     * completion task and drops the player. Other ad types, or no player, only log and return
     * false.
     */
    private fun closeAdPod(): Boolean {
        JioLog.d("called closeAdPod()")
        if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioInstreamVideo != null) {
            val currUtility: String? = jioInstreamVideo?.currentRendererUtility
            JioLog.d("currUtility $currUtility")
            if (currUtility.equals("FIRST", ignoreCase = false)) {
                if (jioInstreamVideo?.jioVastAdRendererUtility2 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility2?.cleanUp()
                }
                if (jioInstreamVideo?.jioVastAdRendererUtility1 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility1?.closePodTimer()
                }
            } else if (currUtility.equals("SECOND", ignoreCase = false)) {
                if (jioInstreamVideo?.jioVastAdRendererUtility1 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility1?.cleanUp()
                }
                if (jioInstreamVideo?.jioVastAdRendererUtility2 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility2?.closePodTimer()
                }
            }
            jioInstreamVideo?.performCompletionTask()
            if (jioInstreamVideo != null) {
                jioInstreamVideo = null
            }
            return true
        } else {
            JioLog.e("closeAdPod() API is only available for INSTREAM_VIDEO")
            return false
        }
    }

    /**
     * Cancels and forgets the pod preparation timer; with no timer it does nothing.
     */
    fun cancelPodTimer() {
        JioLog.d("Cancelling the pod timer")
        if (podTimer != null) {
            podTimer?.cancel()
        }
        podTimer = null
    }

    /**
     * Starts from the map returned by JioAds.getInstance().predefinedMetaData and adds every
     * non-null targeting field of the view under its short request key; e.g. a channelName of
     * "News" becomes chnm=News. Null fields leave any existing entry for that key untouched, and
     * that same map is returned.
     */
    val predefinedMetaData: HashMap<String, String>
        get() {
            val metaData = JioAds.getInstance().predefinedMetaData

            this.jioAdView?.apply {
                channelID?.let { metaData["chid"] = it }
                channelName?.let { metaData["chnm"] = it }
                showName?.let { metaData["shnm"] = it }
                pageCategory?.let { metaData["pcat"] = it }
                sectionCategory?.let { metaData["scat"] = it }
                languageOfArticle?.let { metaData["loa"] = it }
                language?.let { metaData["lang"] = it }
                contentID?.let { metaData["ctid"] = it }
                contentType?.let { metaData["ctype"] = it }
                vendor?.let { metaData["vnm"] = it }
                actor?.let { metaData["act"] = it }
                objects?.let { metaData["obj"] = it }
                isKidsProtected?.let { metaData["iskp"] = it }
                gender?.let { metaData["gn"] = it }
                appVersion?.let { metaData["avr"] = it }
                genre?.let { metaData["gnr"] = it }
                state?.let { metaData["st"] = it }
                city?.let { metaData["ci"] = it }
                age?.let { metaData["ag"] = it }
                country?.let { metaData["co"] = it }
                pincode?.let { metaData["pc"] = it }
                keywords?.let { metaData["kwrds"] = it }
                placementName?.let { metaData["pln"] = it }
            }
            return metaData
        }

    /**
     * Starts one ad request. It returns silently without a context, view or spot id, with a
     * request timeout of 0, or when the listener is missing or destroyed. PRISM requests use the
     * slot file; other types first make sure the package's master config is current. Exceptions
     * are only logged, so no failure callback follows.
     */
    private fun requestAd(isPrismDummyAdRequest: Boolean) {
        try {
            JioLog.i(jioAdView?.adSpotId + " :inside requestAd() ")
            if (mContext == null || jioAdView == null || TextUtils.isEmpty(jioAdView?.adSpotId) ||
                (jioAdView?.requestTimeout == 0) || (jioAdViewListener == null
                        || jioAdViewListener?.isDestroyed()!!)
            ) {
                return
            }
            val requestModel: AdRequestModel = getAdRequestModel()

            if (jioAdView?.adType == JioAdView.AD_TYPE.PRISM) {
                // A warmup request is marked with wu = 1, which makes makeAdRequest drop its
                // response.
                if (isPrismDummyAdRequest) {
                    requestModel.wu = 1
                    requestModel.primaryContentId = parseConfigResponse?.primaryContentId
                    requestModel.contentId = parseConfigResponse?.contentId
                    proceedWithAdRequest(requestModel)
                } else {
                    // Without a parsed slot file nothing is sent.
                    if (parseConfigResponse != null)
                    {
                        val listener: IntArray? = jioAdViewListener?.getCustomNativeSize()
                        if (listener != null) {
                            // The custom size goes out as "WxH", e.g. [640, 360] gives "640x360".
                            requestModel.prismAdSize = listener[0].toString() + "x" + listener[1]
                        }
                        // Slot id calculation
                        val jioAdView = jioAdView

                        // The slot whose time range contains the paused position; videoPausedTime
                        // must be set or the `!!` throws.
                        val slots: MasterXrayResponse.Slots? =
                            if (jioAdView != null)
                                calculateSlotId(jioAdView.videoPausedTime!!)
                            else {
                                null
                            }

                        requestModel.slotId=slots?.slotId
                        requestModel.videoPauseTime = jioAdView?.videoPausedTime!!
                        requestModel.primaryContentId = parseConfigResponse?.primaryContentId
                        requestModel.contentId = parseConfigResponse?.contentId
                        // wu is cleared so the real response is processed.
                        requestModel.wu = null
                        if (!TextUtils.isEmpty(requestModel.slotId)) {
                            proceedWithAdRequest(requestModel)
                        } else {
                            // No slot covers the paused time: NOFILL with HIGH severity and no
                            // fibo timer.
                            val jioAdError =
                                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                            jioAdError.errorDescription =
                                "No slot available for given timestamp"
                            jioAdView?.adFailedToLoad(
                                jioAdError, false, ErrorRequestModel.Severity.HIGH,
                                "", "requestAd", "JioAdViewController"
                            )
                        }
                    }
                }
            } else {
                // While the master config fibo timer runs for the package, the config is not
                // fetched again and the request goes out directly.
                if (!MasterConfigController.isMasterConfigFeboTimerRunning(getFilteredPackageName() ?: ""))
                {
                    val currentTime = System.currentTimeMillis()
                    val masterConfigExpiryTime: Long = MasterConfigController.getMasterConfigTime(mContext!!,
                        getFilteredPackageName() ?: ""
                    )!!
                    JioLog.d(requestModel.adspotId + " :Current time: " + currentTime + " and master config Expiry time: " + masterConfigExpiryTime)
                    JioLog.d("is AppSession Already Running: " + MasterConfigController.isAppSessionRunningForPackage(
                        getFilteredPackageName()
                    ))
                    // A new app session, or a config past its expiry, is fetched before the
                    // request; e.g. expiry 1000000 and current time 1000500 means expired.
                    if (!MasterConfigController.isAppSessionRunningForPackage(getFilteredPackageName())) {
                        JioLog.d("New app session so fetching master config")
                        fetchMasterConfigData(requestModel)
                    } else if (currentTime >= masterConfigExpiryTime) {
                        JioLog.d("master config is expired so fetching again")
                        fetchMasterConfigData(requestModel)
                    } else {
                        // A config download already running means this request joins it through
                        // fetchMasterConfigData instead of going out with old config.
                        if (!MasterConfigController.isMasterConfigApiRunning(getFilteredPackageName() ?: "")) {
                            proceedWithAdRequest(requestModel)
                        } else {
                            JioLog.d("Adding ad request into request queue")
                            fetchMasterConfigData(requestModel)
                        }
                    }
                } else {
                    JioLog.d("Fibo timer is running, no need to fetch master config again")
                    proceedWithAdRequest(requestModel)
                }
            }
        } catch (ex: java.lang.Exception) {
            JioLog.e(Utility.printStacktrace(ex))
        }
    }

    /**
     * Builds the request model from the view, listener and stored local-store value. Pod duration
     * and minimum duration are sent only when multi-ad is off and are null otherwise; the
     * requested ad count falls back to 0.
     */
    internal fun getAdRequestModel(): AdRequestModel {
        var podDuration: Int? = null
        var podMinDuration: Int? = null
        if (!isMultiAdEnabled) {
            jioAdViewListener?.getRequestedAdCount()
            podDuration = jioAdViewListener?.getRequestedAdDuration()
            podMinDuration = jioAdViewListener?.getMinAdDuration()
        }

        var customNativeDimension: String? = null
        try {
            // The custom native size becomes "WxH", e.g. [300, 250] gives "300x250"; an array with
            // fewer than two entries throws and leaves it null.
            jioAdViewListener?.getCustomNativeSize()?.let {
                customNativeDimension = "${it[0]}x${it[1]}"
            }
        } catch (exception: Exception) {
            customNativeDimension = null
        }
        var adRequestModel = AdRequestModel(
            mContext,
            jioAdView?.adSpotId,
            predefinedMetaData,
            jioAdView?.removeMetaKeys,
            jioAdView?.orientationType,
            jioAdViewListener?.isAdReqCalledByRefresh(),
            jioAdView?.packageName,
            jioAdView?.metaData,
            jioAdViewListener?.getAdvertisingId(),
            jioAdViewListener?.getSubscriberId(),
            jioAdView?.requestTimeout,
            getLS(),
            jioAdViewListener?.isUsingVolley(),
            jioAdView?.adType,
            dynamicSizes,
            jioAdViewListener?.getRequestedAdCount() ?: 0,
            podDuration,
            podMinDuration,
            jioAdView?.isSetAsSystemApp,
            customNativeDimension
        )
        return adRequestModel
    }

    /**
     * Pod count sent for instream video. 0 means pods do not apply (custom ad, no listener, or not
     * INSTREAM_VIDEO); -100 means the "podc" property is missing or context or view is gone; a
     * "podc" of 0 means the requested ad count, or 1 if that is 0 or less. Example: podc 0 with 3
     * requested gives 3, while podc 4 gives 4 whatever was requested.
     */
    val podCount: Int
        get() {
        return if (jioAdViewListener == null || jioAdViewListener?.isPublisherUsingCustomAd() == true ||
            jioAdView?.adType != JioAdView.AD_TYPE.INSTREAM_VIDEO
        ) {
            0
        } else if (mContext == null || jioAdViewListener == null || jioAdView == null) {
            // -100 marks the POD property as not present
            -100
        } else {
            val requestedAdCount = jioAdViewListener!!.getRequestedAdCount()
            val requestPOD = MasterConfigController.getPODProperty(
                mContext!!,
                jioAdView!!.adSpotId,
                getFilteredPackageName() ?: "",
                "podc"
            )

            when {
                requestPOD == null -> {
                    -100
                }

                requestPOD == 0 -> {
                    if (requestedAdCount > 0) requestedAdCount else 1
                }

                else -> requestPOD
            }
        }
    }

    /**
     * Minimum pod duration from the "pmnd" property. A positive property wins; 0 or less falls
     * back to the listener's minimum when positive, else 0; a missing property, context, listener
     * or view gives 0. Example: pmnd 0 and a listener minimum of 15 gives 15.
     */
    fun getPodMinDuration(): Int {
        return if (mContext != null && jioAdViewListener != null && jioAdView != null) {
            val defaultPodMinNumberOfAds = jioAdViewListener!!.getMinAdDuration()
            MasterConfigController.getPODProperty(
                mContext!!,
                jioAdView!!.adSpotId, getFilteredPackageName() ?: "", "pmnd"
            )?.run {
                if (this <= 0) {
                    defaultPodMinNumberOfAds?.takeIf { it > 0 } ?: 0
                } else this
            } ?: 0
        } else {
            0
        }
    }

    /**
     * Cancels the network task of the latest connection handler, if any; used when a response
     * arrives, on release events and in onDestroy.
     */
    fun cancelAdRequestTimer() {
        if (mConnectionHandler != null) {
            mConnectionHandler?.cancelNetworkTask()
        }
    }

    /**
     * Accepts only the eight listed ad types and a spot id containing at least one digit and at
     * least one letter; e.g. "abc123" passes while "123456" and "abcdef" fail. Returns false
     * without any callback.
     */
    private fun validateAttributes(): Boolean {
        if (mAdType != JioAdView.AD_TYPE.PRISM &&
            mAdType != JioAdView.AD_TYPE.CUSTOM_NATIVE &&
            mAdType != JioAdView.AD_TYPE.INFEED &&
                mAdType != JioAdView.AD_TYPE.CONTENT_STREAM &&
            mAdType != JioAdView.AD_TYPE.INSTREAM_VIDEO &&
            mAdType != JioAdView.AD_TYPE.INTERSTITIAL &&
                mAdType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY &&
                mAdType != JioAdView.AD_TYPE.INSTREAM_AUDIO
        ) {
            JioLog.e("Invalid UX type")
            return false
        }
        if (jioAdView != null && TextUtils.isEmpty(jioAdView?.adSpotId)) {
            JioLog.e("Mandatory parameter Adspot Key missing")
            return false
        }
        // The leading and trailing .* mean a single digit or letter anywhere satisfies each
        // pattern.
        val regexAdSpotid = ".*[0-9].*".toRegex()
        val regexAdSpotidAlphabet = ".*[a-zA-Z].*".toRegex()
        if ((jioAdView?.adSpotId?.matches(regexAdSpotid)!!)
            && jioAdView?.adSpotId?.matches(regexAdSpotidAlphabet)!!
        ) {
        } else {
            JioLog.e("Invalid Adspot Key passed")
            return false
        }
        return true
    }

    /**
     * Saves the local-store header of the current response under "localStore" in common_prefs, or
     * "" when it is missing, so the next request carries it through getLS.
     */
    private fun storeLS() {
        if (mContext != null) {
            SPHelper.store(
                mContext!!,
                0,
                "common_prefs",
                "localStore",
                getLocalStore()
            )
        }
    }

    /**
     * Reads what storeLS saved; "" when nothing is stored or the context is gone.
     */
    private fun getLS(): String {
        return if (mContext != null) SPHelper.get(
            mContext!!,
            0,
            "common_prefs",
            "localStore",
            ""
        ) as String else ""
    }

    /**
     * True when Content-Type contains "application/json"; substring matching lets a value like
     * "application/json; charset=utf-8" count too. isVastResponse and isHtmlResponse match the
     * same way.
     */
    private fun isNativeResponse(headers: Map<String, String>?): Boolean =
        if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Content_Type.responseHeader) &&
            !TextUtils.isEmpty(headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader])
        ) {
            headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("application/json")
        } else {
            false
        }

    private fun isVastResponse(headers: Map<String, String>?): Boolean =
        if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Content_Type.responseHeader) &&
            !TextUtils.isEmpty(headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader])
        ) {
            headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("application/xml")
        } else {
            false
        }

    fun isHtmlResponse(headers: Map<String, String>?): Boolean =
        if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Content_Type.responseHeader) &&
            !TextUtils.isEmpty(headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader])
        ) {
            // Either text/html or application/xhtml+xml marks HTML.
            headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("text/html") ||
                    headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader]!!.contains("application/xhtml+xml")
        } else {
            false
        }

    /**
     * Turns a native or dynamic JSON response into a JioNativeAd and decides how readiness is
     * reported. It collects image urls and builds the ad, then follows the standard path (refresh
     * load, image caching, native video preparation or adReadyToShow, on the main thread) or, for
     * publishers using custom ads, prepares custom ad data, after VAST preparation when the ad is
     * a video. Exceptions are only logged.
     */
    fun parseAndDownloadAdJson(nativeJson: JSONObject) {

        try {

            // Keys name each download for FileDownloader and ParsedAdDownloadCallback; only
            // non-empty urls are added.
            val urlMap = hashMapOf<String, String?>()


            // A new parser for every response, so nothing from the previous ad survives.
            jioAdParser = JioAdParser()
            // Mediation JSON is parsed as it is; other responses carry a statusCode/success/result
            // envelope that parseNativeOrDynamicJsonResponse unwraps.
            if (isMediationNativeAd) {
                jioAdParser?.parseJsonResponse(nativeJson)
            } else {
                parseNativeOrDynamicJsonResponse(nativeJson)
            }


            //region [get Icon Image]
            val iconUrl = jioAdParser?.getIconImage()
            if (!TextUtils.isEmpty(iconUrl)) {
                urlMap["iconByteArray"] = iconUrl
                JioLog.d("${jioAdView?.adSpotId}: Icon image Url: $iconUrl")
            }
            //endregion


            //region [get Main Image]
            val MainImage = jioAdParser?.getMainImage()
            // Infeed ads never download the main or medium image.
            if (!TextUtils.isEmpty(MainImage) && mAdType != JioAdView.AD_TYPE.INFEED) {
                urlMap["mainImageByteArray"] = MainImage
                JioLog.d("${jioAdView?.adSpotId}: Main image Url: $MainImage")
            }
            //endregion

            //region [get Medium Image]
            val mediumImage = jioAdParser?.getMediumImage()
            if (!TextUtils.isEmpty(mediumImage) && mAdType != JioAdView.AD_TYPE.INFEED)
                urlMap["mediumImageByteArray"] = mediumImage
            //endregion


            customImage = null
            // A custom native size asks for the image stored under "WxH" in the custom images
            // object; e.g. size [600, 300] looks up "600x300", and a missing key leaves
            // customImage null.
            val customSizeList = jioAdViewListener?.getCustomNativeSize()
            if (customSizeList != null) {

                val customImagesJson = jioAdParser?.getCustomImages()
                if (customImagesJson != null) {
                    JioLog.e(jioAdView?.adSpotId + ": Requested Custom Native image sizes :" + customSizeList[0] + "x" + customSizeList[1])

                    val requiredSize = "${customSizeList[0]}x${customSizeList[1]}"
                    if (customImagesJson.has(requiredSize)) {
                        JioLog.d(" Requested ad size is available in response")
                        try {
                            customImage = customImagesJson.getString(requiredSize)
                        } catch (e: JSONException) {
                            JioLog.e(Utility.printStacktrace(e))
                        }
                    }
                } else if (jioAdParser != null && !jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
                    // No custom images at all on a non-video ad records NOFILL on the view, but
                    // processing continues.
                    val mError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    mError.errorDescription = "Custom image is not available in response"
                    jioAdView?.setJioAdError(mError, true)
                }
            } else
                JioLog.d("CustomNative image size is NULL")

            // The custom image is downloaded only for CUSTOM_NATIVE.
            if (!TextUtils.isEmpty(customImage) && mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
                JioLog.d(jioAdView?.adSpotId + ": custom image url: " + customImage)
                urlMap["customImageByteArray"] = customImage
            }

            // Only infeed, content stream, custom native, interstitial and dynamic display can
            // take a native response; others fail with ERROR_PARSING, LOW severity and no fibo
            // timer.
            if (mAdType != JioAdView.AD_TYPE.INFEED && mAdType != JioAdView.AD_TYPE.CONTENT_STREAM && mAdType != JioAdView.AD_TYPE.CUSTOM_NATIVE
                        && mAdType != JioAdView.AD_TYPE.INTERSTITIAL && mAdType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                JioLog.e("${jioAdView?.adSpotId}: Wrong Ad type for Native Ad")
                jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
                val mError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_PARSING)
                mError.errorDescription = "Wrong Ad type for Native Ad"
                jioAdViewListener?.adFailedToLoad(
                    mError,
                    false,
                    ErrorRequestModel.Severity.LOW,
                    getAdId(),
                    "parseAndDownloadAdJson",
                    "JioAdViewController"
                )
            } else {

                JioLog.d("${jioAdView?.adSpotId}: ccb value from JioAdView -->$ccbString")

                JioLog.d("iscalledbyrefresh ${jioAdViewListener?.isAdReqCalledByRefresh()} && isrefreshsettozero: ${jioAdViewListener?.isRefreshSetToZero()}")

                // The old native ad moves to prevJioNativeAd so it can be destroyed once the new
                // one has loaded.
                jioAdViewListener?.nextAdPrepared()
                if (jioNativeAd != null) prevJioNativeAd = jioNativeAd
                jioNativeAd = JioNativeAd(
                    mContext,
                    jioAdParser,
                    jioAdView?.adSpotId,
                    ccbString,
                    jioAdViewListener?.getAdvertisingId(),
                    jioAdViewListener?.getSubscriberId(),
                    jioAdView?.metaData,
                    this
                )
                if(customSizeList != null)
                jioNativeAd?.setCustomAdSize(customSizeList)

                JioLog.d("dynamicSizes list item: $dynamicSizes")

                // Standard path; publishers using custom ads continue below the return.
                if (jioAdViewListener != null && !jioAdViewListener?.isPublisherUsingCustomAd()!!) {

                    if (jioAdParser != null && !jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
                        // A refresh request, with refresh not set to zero and no image caching, is
                        // marked PREPARED and loaded at once on the main thread, and the previous
                        // ad objects are destroyed; a first request gets onAdReceived instead. A
                        // refresh with image caching waits for the download callback.
                        if (jioAdViewListener?.isAdReqCalledByRefresh()!! && !jioAdViewListener?.isRefreshSetToZero()!! &&
                            jioAdViewListener?.getCacheMode() != JioAds.MediaType.IMAGE && jioAdViewListener?.getCacheMode() != JioAds.MediaType.ALL
                        ) {

                            jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)

                            Handler(Looper.getMainLooper()).post {
                                if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed() && jioAdView != null) {
                                    jioAdView?.loadAd()
                                }
                            }
                            if(prevJioNativeAd != null){
                                prevJioNativeAd!!.onDestroy()
                                prevJioNativeAd = null
                            }
                            if(prevJioNativeAdController != null){
                                prevJioNativeAdController!!.onDestroy()
                                prevJioNativeAdController = null
                            }
                        } else if(!jioAdViewListener?.isAdReqCalledByRefresh()!!){
                            JioLog.d("Giving onAdReceived() callback from parseAndDownloadAdJson()")
                            callToOnAdReceived()
                        }
                    }

                    // Runs on the main thread after the callbacks above.
                    Handler(Looper.getMainLooper()).post {

                        // Interstitial ad type with a non-video ad
                        if (mAdType == JioAdView.AD_TYPE.INTERSTITIAL && !isNativeVideoAd()) {
                            createInterstitialAd()
                        }

                        // With image caching the files are downloaded first and
                        // ParsedAdDownloadCallback continues, so nothing else in this block runs;
                        // an empty url map falls through.
                        if (mContext != null && (jioAdViewListener?.getCacheMode() == JioAds.MediaType.IMAGE || jioAdViewListener?.getCacheMode() == JioAds.MediaType.ALL)) {

                            if (!urlMap.isNullOrEmpty()) {
                                FileDownloader(
                                    mContext!!, urlMap, "",
                                    "JioImage", true, JioAds.MediaType.IMAGE, ParsedAdDownloadCallback(this), true, ""
                                ).downloadFiles()
                                return@post
                            }
                        }

                        if (jioAdParser != null && jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {

                            // Infeed video and dynamic display video without a supported size skip the video parsing
                            if ((jioAdView?.adType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY && jioAdView?.adType != JioAdView.AD_TYPE.INFEED) ||
                                (jioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY && dynamicSizes != null &&
                                        (dynamicSizes!!.contains(Constants.DynamicDisplaySize.SIZE_300x600) || dynamicSizes!!.contains(
                                            Constants.DynamicDisplaySize.SIZE_300x250
                                        ) || dynamicSizes!!.contains(Constants.DynamicDisplaySize.SIZE_970x250)))
                            ){
                                // Video is prepared here for every type except INFEED, and for
                                // DYNAMIC_DISPLAY only when 300x600, 300x250 or 970x250 is
                                // requested; VideoAdResponseListener then reports readiness.
                                JioLog.d("Native video available in response2")
                                mAdController = JioVastAdController(jioAdViewListener)
                                mAdController ?: return@post
                                (mAdController as JioVastAdController).init(
                                    jioAdParser!!.getVideo(),
                                    VideoAdResponseListener(this),
                                    jioAdView,
                                    mContext
                                )
                                // The ready callback for native video is left to
                                // VideoAdResponseListener.
                                return@post
                            }
                        }
                        // Caching is not enabled. No need to download media before generating callbacks
                        if (jioAdViewListener != null && !jioAdViewListener!!.showAdCalled()) {
                            // Reached when no video was prepared above, including infeed video and
                            // dynamic display video without a listed size. adReadyToShow fires
                            // only if show has not been called yet and checkForCustomImgIfNeeded
                            // accepts the requested size; a missing size is reported as
                            // ERROR_MANDATORY_PARAM_MISSING.
                            JioLog.d("Caching is not enabled and it is not a native video so giving onAdPrepared() callback")
                            if (checkForCustomImgIfNeeded()) {
                                jioAdViewListener?.adReadyToShow()
                            } else {
                                val mError =
                                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING)
                                mError.errorDescription = "Requested size not available in response"
                                jioAdView?.adFailedToLoad(mError, false, null, null, "parseAndDownloadAdJson", "JioAdViewController")
                            }
                        }
                    }
                    return
                }


                // Custom ad publishers: a video ad is prepared as VAST first and
                // prepareCustomAdData runs from its callback; an image ad goes straight to
                // prepareCustomAdData with the whole JSON.
                if (jioAdParser != null && jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
                    mAdController = JioVastAdController(jioAdViewListener)
                    (mAdController as JioVastAdController).init(jioAdParser!!.getVideo(),
                        object : JioCommonListener.ResponseListener {
                            override fun onResponseReceived(data: Any?) {
                                if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed())
                                    prepareCustomAdData(nativeJson)
                            }
                        },
                        jioAdView,
                        mContext)
                }
                else
                    prepareCustomAdData(nativeJson)

            }


        } catch (e: Exception) {
            JioLog.e("Error while parsing json response: ${Utility.printStacktrace(e)}")
        }
    }

    /**
     * Method used to parse native or dynamic ad response.
     * @param nativeJson : Dynamic ad response.
     */
    private fun parseNativeOrDynamicJsonResponse(nativeJson: JSONObject) {
        // Parses the "result" object only for statusCode 200 with success true, e.g.
        // {"statusCode":200,"success":true,"result":{...}}. Anything else logs the "errors" array
        // and reports NOFILL with HIGH severity and no fibo timer. A missing statusCode, success,
        // result or errors key throws a JSONException that is only logged, so no callback follows.
        try {
            JioLog.d("inside parseNativeOrDynamicJsonResponse")
            var isJsonStatusSuccess = false
            var responseStatus = 0
            // Both values are read with getString only to check that they are present and
            // non-empty; the typed values are read next.
            if (!TextUtils.isEmpty(nativeJson.getString("statusCode")) &&
                    !TextUtils.isEmpty(nativeJson.getString("success"))) {
                responseStatus = nativeJson.optInt("statusCode")
                isJsonStatusSuccess = nativeJson.getBoolean("success")
            }
            if (responseStatus == 200 && isJsonStatusSuccess) {
                val resultJsonObject = nativeJson.getJSONObject("result")
                jioAdParser?.let {
                    it.parseJsonResponse(resultJsonObject)
                }
            } else {
                JioLog.e("Error while getting json response")

                val jsonErrorArray: JSONArray = nativeJson.getJSONArray("errors")
                val errorListString: MutableList<String> = ArrayList()
                for (index in 0 until jsonErrorArray.length()) {
                    errorListString.add(jsonErrorArray.getString(index))
                    JioLog.e("Error List: $errorListString")
                }
                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                jioAdError.errorDescription = "No Ad in Inventory"
                jioAdViewListener?.let {
                    it.adFailedToLoad(jioAdError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "parseNativeOrDynamicJsonResponse", "JioAdViewController")
                }
            }
        } catch (e: JSONException) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }

    /**
     * Returns container size depending upon ad dimension and container dimension.
     * @param displayAdSize : requested dynamic display size.
     * @return width and height in pixels, or null if no supported size fits the container.
     */
    internal fun getContainerSize(displayAdSize: String): IntArray? {
            // Picks the largest supported dynamic display size that fits the view's parent,
            // falling from the requested size down the chain 970x250, 970x90, 728x90, 320x100,
            // 320x50, 300x600, 300x250, 300x50, 160x600. Returns null when the view has no parent,
            // the parent has no laid-out size, the requested size is unknown or nothing fits.
            jioAdView?.let {
                if (it.parent == null)
                    return null
                val parent = it.parent as ViewGroup
                val width = parent.width
                val height = parent.height
                return if (width > 0 && height > 0) {
                    /**
                     * These are the different supported dynamic sizes as the ad server can send the ad in any one of different sizes,
                     *         therefore we make a waterfall to choose the size that best fits the app ad container size.
                     */
                    val SIZE_970_W = Utility.convertDpToPixel(970f)
                    val SIZE_728_W = Utility.convertDpToPixel(728f)
                    val SIZE_320_W = Utility.convertDpToPixel(320f)
                    val SIZE_300_W = Utility.convertDpToPixel(300f)
                    val SIZE_160_W = Utility.convertDpToPixel(160f)
                    val SIZE_250_H = Utility.convertDpToPixel(250f)
                    val SIZE_600_H = Utility.convertDpToPixel(600f)
                    val SIZE_100_H = Utility.convertDpToPixel(100f)
                    val SIZE_90_H = Utility.convertDpToPixel(90f)
                    val SIZE_50_H = Utility.convertDpToPixel(50f)
                    // Sizes are compared in pixels after converting from dp. Example at density 2
                    // with a 700x300 px parent: 970 dp is 1940 px and 728 dp is 1456 px, both too
                    // wide, while 320x100 dp is 640x200 px and fits, so [640, 200] is returned.
                    if (displayAdSize == SIZE_970x250.dynamicSize) {
                        if (SIZE_970_W <= width && SIZE_250_H <= height) {
                            intArrayOf(SIZE_970_W, SIZE_250_H)
                        } else getContainerSize(SIZE_970x90.dynamicSize)
                    } else if (displayAdSize == SIZE_970x90.dynamicSize) {
                        if (SIZE_970_W <= width && SIZE_90_H <= height) {
                            intArrayOf(SIZE_970_W, SIZE_90_H)
                        } else getContainerSize(SIZE_728x90.dynamicSize)
                    } else if (displayAdSize == SIZE_728x90.dynamicSize) {
                        if (SIZE_728_W <= width && SIZE_90_H <= height) {
                            intArrayOf(SIZE_728_W, SIZE_90_H)
                        } else getContainerSize(SIZE_320x100.dynamicSize)
                    } else if (displayAdSize == SIZE_320x100.dynamicSize) {
                        if (SIZE_320_W <= width && SIZE_100_H <= height) {
                            intArrayOf(SIZE_320_W, SIZE_100_H)
                        } else getContainerSize(SIZE_320x50.dynamicSize)
                    } else if (displayAdSize == SIZE_320x50.dynamicSize) {
                        if (SIZE_320_W <= width && SIZE_50_H <= height) {
                            intArrayOf(SIZE_320_W, SIZE_50_H)
                        } else getContainerSize(SIZE_300x600.dynamicSize)
                    } else if (displayAdSize == SIZE_300x600.dynamicSize) {
                        if (SIZE_300_W <= width && SIZE_600_H <= height) {
                            intArrayOf(SIZE_300_W, SIZE_600_H)
                        } else getContainerSize(SIZE_300x250.dynamicSize)
                    } else if (displayAdSize == SIZE_300x250.dynamicSize) {
                        if (SIZE_300_W <= width && SIZE_250_H <= height) {
                            intArrayOf(SIZE_300_W, SIZE_250_H)
                        } else getContainerSize(SIZE_300x50.dynamicSize)
                    } else if (displayAdSize == SIZE_300x50.dynamicSize) {
                        if (SIZE_300_W <= width && SIZE_50_H <= height) {
                            intArrayOf(SIZE_300_W, SIZE_50_H)
                        } else getContainerSize(SIZE_160x600.dynamicSize)
                    } else if (displayAdSize == SIZE_160x600.dynamicSize) {
                        // 160x600 ends the chain; failing it returns null.
                        if (SIZE_160_W <= width && SIZE_600_H <= height) {
                            intArrayOf(SIZE_160_W, SIZE_600_H)
                        } else null
                    } else {
                        null
                    }
                } else null
            }
            return null
        }

    /**
     * Builds a new native controller whose attach callbacks place the rendered layout, then asks
     * it to render by ad type. The previous controller is kept so it can be destroyed after the
     * new ad loads, and custom native layouts stay hidden until attachment succeeds.
     */
    fun showNativeOrDynamicAd() {
        if (jioNativeAdController != null) {
            prevJioNativeAdController = jioNativeAdController
        }
        jioNativeAdController = JioNativeAdController(mContext,
                jioNativeAd, jioAdView, jioAdViewListener!!, object : JioNativeViewListener {
                // Infeed, content stream and dynamic display (native responses or native
                // mediation) are sized and added here; custom native replaces or fades the
                // publisher's layout. Destroyed views, and any attach while instream video media
                // is still playing, are ignored.
                override fun onAttachSuccess(customView: ViewGroup?) {
                    if(jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                        return
                    }
                    if((mAdType == JioAdView.AD_TYPE.INFEED || mAdType == AD_TYPE.CONTENT_STREAM || mAdType == AD_TYPE.DYNAMIC_DISPLAY)
                            && (isMediationNativeAd || jioAdViewListener?.getResponseType() == 0)) {
                            // Skip rendering while instream video media is in progress
                            if (jioInstreamVideo != null && (jioInstreamVideo ?: return).isMediaInProgress()) {
                                return
                            }
                            var adDimensions: IntArray? = null
                            // Old children go first so the new layout replaces them.
                            jioAdView?.removeAllViews()
                            if (mAdType != AD_TYPE.DYNAMIC_DISPLAY) { //for all types
                                adDimensions = getAdDimensions()
                            } else {   //for dynamic ad
                                JioLog.d("Ad type is dynamic so considering getContainerSize()")
                                // Dynamic display starts the size waterfall from 970x250 every
                                // time and takes the largest size that fits.
                                adDimensions = getContainerSize(Constants.DynamicDisplaySize.SIZE_970x250.dynamicSize)
                                /**Invalid check**/
                                if(adDimensions == null) {
                                    // No fitting size: a native video that is waiting for the
                                    // current video ad to finish gets the error recorded on the
                                    // view; otherwise it is reported as a load failure with HIGH
                                    // severity.
                                    var renditionError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                                    renditionError.errorDescription = "Wrong Ad size received"
                                    if(isNativeVideoAd() && jioAdViewListener != null && jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                        jioAdView?.setJioAdError(renditionError, false) ?: return
                                    } else {
                                        jioAdViewListener?.adFailedToLoad(renditionError, false, ErrorRequestModel.Severity.HIGH,getAdId(),"showNativeOrDynamicAd","JioAdViewController")
                                    }
                                    return
                                }
                            }
                            // Layout params take the pixel sizes directly; getAdDimensions gives 0
                            // for unknown types, which produces a 0x0 view.
                            var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(adDimensions[0],adDimensions[1])
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            // A custom view that is the JioAdView itself is not added to itself.
                            if (customView !is JioAdView) {
                                jioAdView?.addView(customView, layoutParams)
                            }
                            // Image ads need a native ad listener and a parent container; without
                            // them rendering fails like a missing size.
                            if((mAdType == JioAdView.AD_TYPE.INFEED || mAdType ==  AD_TYPE.CONTENT_STREAM || mAdType == AD_TYPE.DYNAMIC_DISPLAY) && jioAdParser?.isNativeVideoAd(jioAdView?.adType) == false) {
                                if((jioNativeAdListener == null) || (jioAdView?.parent == null)) {
                                    JioLog.e("${jioAdView?.adSpotId}: Native ad container is not valid")
                                    var renditionError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                                    renditionError.errorDescription = "Passed Native ad container is not valid"
                                    if(isNativeVideoAd() && jioAdViewListener != null && jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                        jioAdView?.setJioAdError(renditionError, false) ?: return
                                    } else {
                                        jioAdViewListener?.adFailedToLoad(renditionError, false, ErrorRequestModel.Severity.HIGH,getAdId(),"showNativeOrDynamicAd","JioAdViewController")
                                    }
                                    return
                                }
                                if(mAdType == JioAdView.AD_TYPE.INFEED) {
                                    JioLog.i("${jioAdView?.adSpotId}: Native In-feed ad rendition successful")
                                } else if(mAdType == AD_TYPE.CONTENT_STREAM) {
                                    JioLog.i("${jioAdView?.adSpotId}:  Native Content Stream elements rendition" + " successful")
                                } else {
                                    JioLog.i("${jioAdView?.adSpotId}: Native Dynamic Display ad rendition successful")
                                }
                                jioAdView?.visibility = View.VISIBLE

                                // The first-impression flag is reset so fireFirstImpression can
                                // fire for this ad.
                                jioAdViewListener?.setFirstImpressionFired(false)
                                fireFirstImpression()
                                jioAdViewListener?.adRender() ?: return
                            } else if(jioAdParser?.isNativeVideoAd(jioAdView?.adType) == true && (mAdType == JioAdView.AD_TYPE.CONTENT_STREAM || mAdType == AD_TYPE.DYNAMIC_DISPLAY)) {
                                // Native video for content stream or dynamic display: the media
                                // layout inside the rendered view receives the player. Infeed
                                // video matches neither branch, so nothing more happens for it
                                // here.
                                jioAdView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                                JioLog.d("adType is Native video")
                                mediaLayout = customView?.findViewWithTag(JioNativeAd.TAGS.MEDIA_LAYOUT)
                                jioInstreamVideo?.parentContainer = (mediaLayout ?: null)
                                if(mediaLayout != null) {
                                    mediaLayout?.visibility = View.VISIBLE
                                    // Example: a header value of 3 keeps the main image for 3000
                                    // ms, then showNativeVideoAd runs; it attaches the player only
                                    // if the video is already prepared, otherwise setVideoPrepared
                                    // finishes the job.
                                    showMainImageTime = getValue(Constants.ResponseHeaderKeys.Jio_MAIN_IMAGE)
                                    jioAdViewListener?.adRender()
                                    JioLog.d("adType is Native video and X-Jio-MainImage value= $showMainImageTime")

                                    // An empty media layout means no main image loaded, so the
                                    // video is shown without waiting.
                                    if(mediaLayout?.childCount == 0) {
                                        JioLog.d("Image not loaded, changing delay to 0")
                                        showMainImageTime = 0
                                    }

                                    if (showMainImageTime > 0) {
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            JioLog.d("Showing video ads after $showMainImageTime seconds")
                                            isNativeVideoShowCalled = true
                                            showNativeVideoAd()
                                        }, (showMainImageTime * 1000).toLong())

                                        jioAdViewListener?.setFirstImpressionFired(false)
                                        fireFirstImpression()
                                    } else {
                                        jioAdViewListener?.setFirstImpressionFired(false)
                                        fireFirstImpression()

                                        //if main image time is less than or equal to 0 sec then directly show the media.
                                        JioLog.d("defaultImageTime is less then or equal to 0 inside showNativeOrDynamicAd")
                                        isNativeVideoShowCalled= true
                                        showNativeVideoAd()
                                    }
                                } else {
                                    // No media layout: the ad counts as rendered and the refresh
                                    // timer is set on render.
                                    JioLog.d("Media layout is null so calling adRender()")
                                    jioAdView?.visibility = View.VISIBLE

                                    jioAdViewListener?.setFirstImpressionFired(false)
                                    fireFirstImpression()
                                    jioAdViewListener?.adRender()
                                    jioAdView?.setRefreshTimerOnRender()
                                }
                            }
                    } else if(jioAdView!=null && jioAdView!!.adType == AD_TYPE.CUSTOM_NATIVE) {
                        // Skip rendering while instream video media is in progress
                        if (jioInstreamVideo != null && (jioInstreamVideo ?: return).isMediaInProgress()) {
                            return
                        }

                        // The first child, if any, is the ad on screen; it is faded out when
                        // refresh animation is on.
                        var currentAd: View? = null
                        if (jioAdView!!.childCount > 0) {
                            currentAd = jioAdView!!.getChildAt(0)
                        }
                        val customAd = jioAdViewListener!!.getCustomNativeLayout()
                        if(jioAdViewListener != null && customAd != null) {
                            customAd.visibility = View.VISIBLE

                            if (currentAd != null &&
                                    jioAdViewListener!!.isRefreshAnimationEnabled()) {
                                JioLog.d(jioAdView!!.adSpotId + ": refresh animation enabled")
                                // The old ad fades out, then the new layout fades in, and
                                // performAfterRenderFun runs at the end.
                                fadeOut(currentAd, customAd)
                            } else {
                                JioLog.d(jioAdView!!.adSpotId + ": else of isRefreshAnimationEnabled")
                                jioAdView!!.removeAllViews()
                                jioAdView!!.addView(customAd)
                                performAfterRenderFun(true)
                            }
                        }
                    } else {
                        JioLog.e("wrong adType")
                    }
                }

                // Sets the view FAILED and names the ad type in the description; for custom native
                // a non-empty message becomes the description as it is. A native video waiting for
                // the video ad to finish gets the error recorded; otherwise the load fails with
                // the fibo timer, and dynamic display also sets its failed-to-load flag.
                override fun onAttachFailed(errorMessage: String?) {
                    if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                        return
                    }
                    JioLog.d("${jioAdView?.adSpotId}: onAttachFailed : $errorMessage")
                    jioAdView?.adState = JioAdView.AdState.FAILED
                    var adError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                    if (mAdType == AD_TYPE.INFEED && jioAdViewListener?.getResponseType() == 0) {
                        adError.errorDescription = "Error in rendering native infeed Ad.$errorMessage"
                    } else if (mAdType == AD_TYPE.CONTENT_STREAM && jioAdViewListener?.getResponseType() == 0) {
                        adError.errorDescription = "Error in rendering native content stream Ad.$errorMessage"
                    } else if (mAdType == AD_TYPE.DYNAMIC_DISPLAY && jioAdViewListener?.getResponseType() == 0) {
                        adError.errorDescription = "Error in rendering Display Ad.$errorMessage"
                    } else {
                        if(errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
                            adError.errorDescription = errorMessage
                        } else {
                            adError.errorDescription = "Error in rendering custom native Ad.$errorMessage"
                        }
                    }
                    if(isNativeVideoAd() && jioAdViewListener != null && jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                        jioAdView?.setJioAdError(adError, false) ?: return
                    } else {
                        if (mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY){
                            jioAdView?.setisOnAdFailedToLoad(true)
                        }
                        jioAdViewListener?.adFailedToLoad(adError, true, ErrorRequestModel.Severity.HIGH,getAdId(),"showNativeOrDynamicAd:onAttachFailed","JioAdViewController")
                    }
                }
            })
        // Response type 0 picks the native renderer for the ad type; anything else, custom native
        // included, renders into the publisher's custom layout, which must not be null here.
        if (mAdType == AD_TYPE.INFEED && jioAdViewListener?.getResponseType() == 0) {
            JioLog.i("${jioAdView?.adSpotId}: Loading In-feed Ad")
            jioNativeAdController?.showNativeInfeedAd() ?: return
        } else if (mAdType == AD_TYPE.CONTENT_STREAM && jioAdViewListener?.getResponseType() == 0) {
            JioLog.i("${jioAdView?.adSpotId}: Loading Content Stream Ad")
            jioNativeAdController?.showNativeContentStream() ?: return
        } else if (mAdType == AD_TYPE.DYNAMIC_DISPLAY && jioAdViewListener?.getResponseType() == 0) {
            JioLog.i("${jioAdView?.adSpotId}: Loading Native Dynamic Display Ad")
            jioNativeAdController?.showDynamicDisplayAd() ?: return
        } else if(jioAdViewListener != null && jioNativeAdController != null) {
            JioLog.i("${jioAdView?.adSpotId}: Loading Custom Native Ad")
            // Hidden until onAttachSuccess makes it visible.
            jioAdViewListener!!.getCustomNativeLayout()!!.visibility = View.INVISIBLE
            jioNativeAdController!!.showNativeCustomAd(jioAdViewListener!!.getCustomNativeLayout())
        }
    }

    /**
     * Attaches the prepared player to the media layout. It needs the player, the media layout, the
     * prepared flag and the show flag together, because setVideoPrepared and the main image delay
     * can finish in either order and whichever comes second does the work. Both flags are then
     * cleared for the next ad.
     */
    fun showNativeVideoAd() {
        JioLog.d(
            jioAdView?.adSpotId + ": Is Native Video show called: " + isNativeVideoShowCalled + " & is prepared to play: "
                    + isVideoPrepared + " , Is container available: " + (jioInstreamVideo != null && mediaLayout != null)
        )
        if (jioInstreamVideo != null && mediaLayout != null && isVideoPrepared && isNativeVideoShowCalled) {
            // A view can have only one parent, so the player leaves any earlier container first.
            if (jioInstreamVideo!!.parent != null) {
                val parent: ViewGroup = jioInstreamVideo!!.parent as ViewGroup
                parent.removeView(jioInstreamVideo)
            }
            mediaLayout?.removeAllViews()
            mediaLayout?.addView(jioInstreamVideo)
            var container: ViewGroup? = null
            // A publisher video container from the native controller is used when a custom native
            // layout exists; otherwise the bundled layout named jio_native_video is looked up by
            // name, and getIdentifier returns 0 if no such layout exists.
            if (jioAdViewListener?.getCustomNativeLayout() != null && jioNativeAdController?.getVideoAdContainer() != null) {
                JioLog.d(jioAdView?.adSpotId + ": using publisher pass container")
                container = jioNativeAdController?.getVideoAdContainer()
                jioInstreamVideo?.inflateLayout(
                    -1,
                    mAdType,
                    container
                )
            } else {
                JioLog.d(jioAdView?.adSpotId + ": Using preDefined Container as publisher contaniner is null")
                // Fall back to the SDK's bundled native video layout
                jioInstreamVideo?.inflateLayout(
                    mContext?.resources?.getIdentifier("jio_native_video", "layout", mContext?.packageName),
                    mAdType,
                    null
                )
            }
            // A video paused before it was attached is paused again after DELAY_MILLISECONDS and
            // its refresh restarted.
            if (jioAdViewListener != null && jioAdViewListener!!.wasNativeVideoPaused()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    jioInstreamVideo?.pauseAd(true)
                    jioAdView?.restartRefreshNativeVideo()
                }, DELAY_MILLISECONDS)
            }
            isVideoPrepared = false
            isNativeVideoShowCalled = false
            jioNativeAdController?.requestFocusOnCta()
        } else {
            // Not ready yet: a native video without any VAST urls restarts its refresh, so the
            // slot does not wait for a video that has nothing to play.
            if (isNativeVideoAd()) {
                if (getVastUrlList() == null || getVastUrlList()!!.isEmpty()) {
                    jioAdView?.restartRefreshNativeVideo()
                }
            }
        }
    }

    /**
     * Records the player's readiness and attaches it if the main image delay has already asked for
     * the video. Otherwise a dynamic display VAST ad (response type 1) that is not waiting for a
     * video to complete, and whose show was already called, is loaded at once on the main thread
     * and the previous ad objects are destroyed.
     */
    fun setVideoPrepared(isVideoPrepared: Boolean) {
        this.isVideoPrepared = isVideoPrepared
        JioLog.d(
            jioAdView?.adSpotId +
                    ": setVideoPrepared() called.isVideoPrepared " + isVideoPrepared + " , isNativeVideoShowCalled " + isNativeVideoShowCalled
        )
        if (isVideoPrepared && isNativeVideoShowCalled) {
            showNativeVideoAd()
        } else {
            if (jioAdViewListener != null && mAdType == AD_TYPE.DYNAMIC_DISPLAY && jioAdViewListener != null && jioAdViewListener?.getResponseType() == 1 && !jioAdViewListener!!.isWaitingForVideoAdToComplete() &&
                (jioAdViewListener!!.showAdCalled() || jioAdViewListener!!.isShowCalled())
            ) {
                Handler(Looper.getMainLooper()).post { jioAdView?.loadAd() }
                if (prevJioNativeAd != null) {
                    prevJioNativeAd?.onDestroy()
                    prevJioNativeAd = null
                }
                if (prevJioNativeAdController != null) {
                    prevJioNativeAdController?.onDestroy()
                    prevJioNativeAdController = null
                }
            }
        }
    }

    /**
     * Builds the companion page for a VAST interstitial while showCompanionAd is true. An HTML
     * companion resource is returned as it is; a static resource is wrapped in a small HTML page
     * with the image centred and a click target. Null when neither exists, for non-VAST data, or
     * after any exception.
     */
    fun getInterstitialCompanionAd(): String? {
        var htmlSource: String? = null
        try {
            if (showCompanionAd) {
                jioInterstitialAdView?.interstitialType = InterstitialType.COMPANION
                if (mAdData is VastModel) {

                    // The shared handler is pointed at this view and listener before its VAST
                    // controller is read.
                    var jioAdControllerHandler = JioAdControllerHandler.getInstance()
                    jioAdControllerHandler?.jioAdViewListener = jioAdViewListener
                    jioAdControllerHandler?.jioAdView = jioAdView
                    val jioVastAdController = jioAdControllerHandler?.jioVastAdController

                    val htmlResource: String? = jioVastAdController?.getHtmlResource(getAdId())
                    val staticResource: String? = jioVastAdController?.getStaticResource(getAdId())
                    if (!TextUtils.isEmpty(htmlResource)) {
                        htmlSource = htmlResource
                        JioLog.d(jioAdView?.adSpotId + ": HTML companion Ad: $htmlSource")
                    } else if (!TextUtils.isEmpty(staticResource)) {
                        JioLog.d(jioAdView?.adSpotId + ": static companion Ad: $staticResource")
                        val html: StringBuilder = StringBuilder()
                        html.append("<!DOCTYPE html>")
                        html.append("<html>")
                        html.append("<head>")
                        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">")
                        html.append("<style>")
                        html.append("img {max-width: 100%; height:auto; position: fixed;")
                        html.append("top: 50%;")
                        html.append("left: 50%;")
                        html.append("transform: translate(-50%, -50%);")
                        html.append("}")
                        html.append("</style>")
                        html.append("</head>")
                        html.append("<body>")
                        // Click url order: companion click-through, then the video click url, then
                        // "#" so the attribute is never empty.
                        var clickVideoUrl =
                            jioVastAdController?.getCompanionClickThroughUrl(getAdId(), (mAdController as JioVastAdController).companionId)
                        if (clickVideoUrl.isNullOrEmpty()) {
                            clickVideoUrl = jioVastAdController?.getClickVideoUrl(getAdId())
                            if (clickVideoUrl.isNullOrEmpty()) {
                                clickVideoUrl = "#"
                            }
                        }
                        // trim with it <= ' ' strips leading and trailing spaces and control
                        // characters.
                        clickVideoUrl = clickVideoUrl.trim { it <= ' ' }
                        // Both values are HTML-encoded before going into attributes, so quotes or
                        // angle brackets in them cannot break the markup.
                        val encodedClickUrl = TextUtils.htmlEncode(clickVideoUrl)
                        val encodedStaticResource = TextUtils.htmlEncode(staticResource)
                        html.append("<center><img data-href=\"$encodedClickUrl\" onclick=\"window.open(this.getAttribute('data-href'))\" src=\"$encodedStaticResource\"></center>")
                        html.append("</body>")
                        html.append("</html>")
                        htmlSource = html.toString()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return htmlSource
    }

    /**
     * Missing or empty header gives null. The value must be numeric: "15" gives 15, while other
     * text makes toLong throw.
     */
    fun getRewardHeader(): Long? {
        var isRewarded : Long? = null
        if (!(responseHeaders.isNullOrEmpty()) && responseHeaders!!.containsKey(ResponseHeaderKeys.Jio_REWARDED.responseHeader) && !TextUtils.isEmpty(
                responseHeaders!![ResponseHeaderKeys.Jio_REWARDED.responseHeader])
        )
            isRewarded = responseHeaders!![ResponseHeaderKeys.Jio_REWARDED.responseHeader]?.toLong()
        return isRewarded
    }

    /**
     * Publishes the current VAST controller through the shared JioAdControllerHandler;
     * showInterstitialAd calls this before loading.
     */
    private fun setInControllerHandler() {
        val jioAdControllerHandler = JioAdControllerHandler.getInstance()
        jioAdControllerHandler?.jioVastAdController = mAdController as JioVastAdController?

    }

    /**
     * Fires the first impression once per ad, only while the listener has not marked it fired:
     * image ads when checkVisibility passes with 5, native video when it passes with 50.
     * Independently, a non-video ad passing checkVisibility with 50 starts the viewable impression
     * timer.
     */
    fun fireFirstImpression() {
        JioLog.d(jioAdView?.adSpotId + ": Inside fireFirstImpression")
        if ((jioAdView != null) && (Utility.checkVisibility(jioAdView!!, 5) && jioNativeAd != null)
            && jioNativeAdListener != null && jioAdViewListener != null && !jioAdViewListener!!.getFirstImpressionFired() && !jioNativeAd!!.isNativeVideoAd
        ) {
            // The image branch also clears the viewable flag so the viewable impression can fire
            // for this ad.
            JioLog.d(jioAdView?.adSpotId + ": Firing Impression for image based ad")
            jioAdViewListener?.setViewableImpressionFired(false)
            jioNativeAdListener?.processImpressionNotification()
            jioAdViewListener?.setFirstImpressionFired(true)
        }
        if ((jioAdView != null) && (Utility.checkVisibility(
                jioAdView!!,
                50
            ) && jioNativeAd != null)
            && jioNativeAdListener != null && jioAdViewListener != null && !jioAdViewListener!!.getFirstImpressionFired() && jioNativeAd!!.isNativeVideoAd
        ) {

            JioLog.d(jioAdView?.adSpotId + ": Firing Impression for native video")
            jioNativeAdListener?.processImpressionNotification()
            jioAdViewListener?.setFirstImpressionFired(true)
        } else {
            JioLog.d(
                jioAdView?.adSpotId +
                        ": fireFirstImpression().check visibility " + Utility.checkVisibility(
                                jioAdView!!,
                                50
                            ) + ", getFirstImpressionFired = " + jioAdViewListener?.getFirstImpressionFired()
            )
        }
        // Runs even when an impression was fired earlier; startViewableImpressionTimer itself
        // refuses a second timer.
        if ((jioAdView != null) && (Utility.checkVisibility(
                jioAdView!!,
                50
            ) && jioNativeAd != null)
            && jioNativeAdListener != null
        ) {
            JioLog.d((jioAdView?.adSpotId ?: "null") + ": viewableImpression refresh ad fired from first impression")
            if (jioAdView == null || !jioAdView!!.isNativeVideoAd) {
                jioAdViewListener?.setViewableImpressionFired(false)
                startViewableImpressionTimer()
            }
        }
    }

    /**
     * Stores an HTML ad and reports readiness on the main thread. Interstitials build their view
     * and dynamic display prepares its web view. An HTML response with an impression header leaves
     * readiness to the web view's onAdLoaded. Otherwise a dynamic display refresh loads at once, a
     * first dynamic display request gets adReadyToShow, a refresh with refresh set to zero gets
     * nothing, and other types get adReadyToShow.
     */
    fun downloadHtmlAd(htmlResponse: String) {
        Handler(Looper.getMainLooper()).post {
            // Stored before the destroyed check, so the data is kept even when rendering is
            // skipped.
            mAdData = htmlResponse
            if(mContext == null || jioAdView == null || jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) {
                return@post
            }
            when(mAdType) {
                JioAdView.AD_TYPE.INTERSTITIAL -> createInterstitialAd()
                JioAdView.AD_TYPE.DYNAMIC_DISPLAY -> prepareWebView()
                else -> {
                    // Do nothing
                }
            }

            // Response type 2 is html; html rendered in the web view reports readiness from its load callback
            if (jioAdViewListener?.getResponseType() == 2 && !TextUtils.isEmpty(
                    getStringValue(Constants.ResponseHeaderKeys.Jio_IM)
                )
            ) return@post

            if (mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY && jioAdViewListener != null) {
                if ((jioAdViewListener?.isAdReqCalledByRefresh() == true) && !jioAdViewListener!!.isRefreshSetToZero()
                ) {
                    jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)
                    Handler(Looper.getMainLooper()).post { jioAdView?.loadAd() }
                    prevJioNativeAd?.onDestroy()
                    prevJioNativeAd = null
                    prevJioNativeAdController?.onDestroy()
                    prevJioNativeAdController = null
                }else if(jioAdViewListener?.isAdReqCalledByRefresh() != true) jioAdViewListener?.adReadyToShow()
            }else jioAdViewListener?.adReadyToShow()
        }
    }

    /**
     * Picks the interstitial kind from the response type (2 HTML, 0 native, 1 VAST) and builds its
     * view. A VAST ad is audio when the controller reports "audio" for the ad id, ignoring case,
     * and video otherwise or without an ad id. Video, or native video, with VastModel data gets a
     * video interstitial with its urls and reward; audio builds an audio player; everything else
     * gets a plain interstitial. Another response type leaves interstitialType unchanged.
     */
    private fun createInterstitialAd() {
        if(jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) return

        // Response types: 2 = html, 0 = native, 1 = vast
        val responseType = jioAdViewListener?.getResponseType()

        if (responseType != null && responseType == 2) {
            interstitialType = JioInterstitialAdView.InterstitialType.STATIC
            JioLog.d("${jioAdView?.adSpotId}: " + "Loading interstitial html ad")
            // HTML interstitials also load their web view now.
            prepareWebView()
        } else if (responseType != null && responseType == 0) {
            interstitialType = JioInterstitialAdView.InterstitialType.NATIVE
            JioLog.d("${jioAdView?.adSpotId}: " + "Loading interstitial native ad")
        } else if (responseType != null && responseType == 1) {
            val adId = getAdId()
            if (!TextUtils.isEmpty(adId)) {
                val isAudio = (mAdController as JioVastAdController?)?.getAdType(adId!!).equals("audio", ignoreCase = true)
                if (isAudio) {
                    interstitialType = JioInterstitialAdView.InterstitialType.AUDIO
                    JioLog.d("${jioAdView?.adSpotId}: Loading interstitial audio ad")
                } else {
                    interstitialType = JioInterstitialAdView.InterstitialType.VIDEO
                    JioLog.d("${jioAdView?.adSpotId}: Loading interstitial video ad")
                }
            } else {
                interstitialType = JioInterstitialAdView.InterstitialType.VIDEO
            }
        }
        if(mContext == null || jioAdView == null) return

        // Native video counts as VAST video here, but reaches the video interstitial only if
        // mAdData is a VastModel.
        val isVastVideo = interstitialType == JioInterstitialAdView.InterstitialType.VIDEO || (interstitialType == JioInterstitialAdView.InterstitialType.NATIVE && isNativeVideoAd())
        if (isVastVideo && mAdData is VastModel) {
            rewardIn = getRewardHeader()
            jioInterstitialAdView = JioInterstitialAdView(
                mContext!!,
                jioAdView?.adSpotId,
                interstitialType,
                this,
                jioAdViewListener,
                (mAdController as JioVastAdController?),
                (mAdData as VastModel).getAdUrls(mContext, jioAdView) as MutableList<Array<Any?>>?,
                rewardIn,
                ccbString
            ).also { it.setAdView(jioAdView) }
        } else if (interstitialType == JioInterstitialAdView.InterstitialType.AUDIO) {
            JioLog.d("Interstitial audio so preparing audio ad")
            prepareAudioAd(true)
        } else {
            jioInterstitialAdView = JioInterstitialAdView(
                mContext!!,
                jioAdView?.adSpotId,
                interstitialType,
                this,
                jioAdViewListener,
                ccbString
            ).also { it.setAdView(jioAdView) }
        }
    }

    /**
     * Loads the HTML into a new web view when WebView is enabled. It returns silently without a
     * context or an impression header, so dynamic display ads without one get their web view in
     * showDynamicHTMLAd. Load errors and a disabled WebView report ERROR_RENDITION_ERROR with HIGH
     * severity and no fibo timer.
     */
    private fun prepareWebView() {
        if (Utility.isWebViewEnabled()) {
            if (mContext == null || TextUtils.isEmpty(getStringValue(Constants.ResponseHeaderKeys.Jio_IM))) return
            jioWebViewController = JioWebViewController(
                mContext!!,
                jioAdViewListener,
                false
            ).also { it.setAdView(jioAdView) }
            jioWebViewController?.loadAd(
                mAdData.toString(),
                object : JioWebViewController.WVListener {
                    // Dynamic display: a refresh is only marked ready on the view while a video ad
                    // is still playing, otherwise it loads at once and the previous ad objects are
                    // destroyed; a first request gets adReadyToShow and a refresh with refresh set
                    // to zero gets nothing. Other types get adReadyToShow.
                    override fun onAdLoaded() {
                        if (jioAdViewListener != null && jioAdViewListener?.isDestroyed() == false && mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                            if (jioAdViewListener!!.isAdReqCalledByRefresh() && !jioAdViewListener!!.isRefreshSetToZero()) {
                                if (jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                    jioAdView?.adReady = true
                                } else {
                                    jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)
                                    Handler(Looper.getMainLooper()).post { jioAdView?.loadAd() }
                                    prevJioNativeAd?.onDestroy()
                                    prevJioNativeAd = null
                                    prevJioNativeAdController?.onDestroy()
                                    prevJioNativeAdController = null
                                }
                            } else if(!jioAdViewListener!!.isAdReqCalledByRefresh()) jioAdViewListener?.adReadyToShow()
                        } else jioAdViewListener?.adReadyToShow()
                    }

                    override fun onError(error: String) {
                        if(jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) return

                        JioLog.e(error)
                        val jioAdError =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                        jioAdError.errorDescription = "Error in loading HTML Ad"
                        jioAdViewListener?.adFailedToLoad(
                            jioAdError,
                            false,
                            ErrorRequestModel.Severity.HIGH,
                            jioAdViewListener?.getJioAdViewController()?.getAdId(),
                            "prepareWebView",
                            "JioAdViewController"
                        )
                    }
                }
            )
        } else {
            val jioAdError =
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdError.errorDescription = "webview is not enabled"
            jioAdViewListener?.adFailedToLoad(
                jioAdError,
                false,
                ErrorRequestModel.Severity.HIGH,
                jioAdViewListener?.getJioAdViewController()?.getAdId(),
                "prepareWebView",
                "JioAdViewController"
            )
        }
    }

    /**
     * Tells whether this ad should stream instead of being cached. A priority streaming header
     * wins and must equal "1". Otherwise JIO_DATA is searched: without multi-ad, inside "pod"
     * (else "fbk") the first campaign whose "ads" hold the id with a "strm" decides, and otherwise
     * a root "strm" decides. Example: {"pod":{"cmps":{"c1":{"ads":{"a1":{"strm":"1"}}}}}} gives
     * true for a1 and false for other ids. Malformed JSON gives false.
     */
    fun isStreamingPreferred(adId: String?): Boolean {
        if(responseHeaders.isNullOrEmpty()) return false
        var isStreamingEnabled = false
        responseHeaders?.let { responseHeaders ->
            if(responseHeaders.containsKey(Constants.ResponseHeaderKeys.Jio_PRIORITY_STREAMING.responseHeader)) {
                isStreamingEnabled = responseHeaders[Constants.ResponseHeaderKeys.Jio_PRIORITY_STREAMING.responseHeader] == "1"
            }else if(responseHeaders.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.responseHeader)
                && !TextUtils.isEmpty(adId)) {
                val jioDataHeaderValue = responseHeaders[Constants.ResponseHeaderKeys.JIO_DATA.responseHeader]
                if (TextUtils.isEmpty(jioDataHeaderValue) || TextUtils.isEmpty(adId)) {
                    return false
                }
                try {
                    val rootObject = JSONObject(jioDataHeaderValue)

                    /* Without multi ad, a pod or fallback object holds campaigns whose ads carry
                     * their own strm flag; the first flag found for the current ad id decides.
                     * Otherwise the strm flag at the root is used.
                     */

                    if (!(isMultiAdEnabled) && ((rootObject.has("pod") || rootObject.has("fbk")))) {
                        val podObject = if (rootObject.has("pod"))
                            rootObject.getJSONObject("pod") else
                            rootObject.getJSONObject("fbk")
                        if (podObject.has("cmps")) {
                            val cellObject = podObject.getJSONObject("cmps")
                            val iterator = cellObject.keys()
                            var activeKeys: JSONObject
                            while (iterator.hasNext()) {
                                activeKeys = cellObject.getJSONObject(iterator.next())
                                if (activeKeys.has("ads")) {
                                    val adsObj = activeKeys.getJSONObject("ads")
                                    if (adsObj.has(adId)) {
                                        val adObj = adsObj.getJSONObject(adId)
                                        if (adObj.has("strm")) {
                                            val adIdField = adObj.getString("strm")
                                            return adIdField == "1"
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        if (rootObject.has("strm")) {
                            val streamingPref = rootObject.getString("strm")
                            isStreamingEnabled = (streamingPref == "1")
                        }
                    }
                }catch (e: Exception) {
                    JioLog.d("Exception fetching streaming enabled flag from header")
                }
            }
        }
        return isStreamingEnabled
    }

    /**
     * Shows the interstitial built by createInterstitialAd. An HTML ad with an impression header
     * first registers its loaded web view with JioWebViewControllerContainer alongside the view.
     */
    fun showInterstitialAd() {
        setInControllerHandler()
        when (interstitialType) {
            JioInterstitialAdView.InterstitialType.STATIC -> {
                if (!TextUtils.isEmpty(getStringValue(Constants.ResponseHeaderKeys.Jio_IM)) && jioWebViewController != null) {
                    JioWebViewControllerContainer.getInstance().setData(jioAdView, jioWebViewController)
                }
                jioInterstitialAdView?.loadAd(mAdData)
            }
            JioInterstitialAdView.InterstitialType.VIDEO -> {
                jioInterstitialAdView?.loadAd(vastPortraitLayoutId, vastLandscapeLayoutId)
            }
            JioInterstitialAdView.InterstitialType.NATIVE -> {
                jioInterstitialAdView?.loadAd(jioNativeAd)
            }
            JioInterstitialAdView.InterstitialType.AUDIO -> {
                JioLog.d("Interstitial audio type so calling showInstreamAudio()")
                showInstreamAudioAd()
            }
            else -> {
                JioLog.d("Wrong Interstitial ad type received")
            }
        }
    }

    /**
     * Shows dynamic html ad, loading it into a new web view if no impression header is present
     * */
    fun showDynamicHTMLAd() {
        // Sizes are in dp and converted, e.g. 300x250 at density 2 becomes 600x500 px. With an
        // impression header the web view prepared earlier is added and the impression, FCAP count,
        // show counter, render callback and viewable timer follow at once. Without one, a new web
        // view loads the HTML and, once loaded, gets the FCAP count, show counter and viewable
        // timer but no render callback or impression script; a load error closes the hosting
        // interstitial activity, if the context is one.
        val adSize = jioAdView?.getDisplayAdSize() ?: getAdDimensions()
        val width = Utility.convertDpToPixel(adSize[0].toFloat())
        val height = Utility.convertDpToPixel(adSize[1].toFloat())
        val params = RelativeLayout.LayoutParams(width, height)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        jioAdView?.removeAllViews()
        if (!TextUtils.isEmpty(getStringValue(Constants.ResponseHeaderKeys.Jio_IM))) {
            jioAdView?.addView(jioWebViewController, params)
            jioWebViewController?.visibility = View.VISIBLE
            // "i" is the key this code passes when counting an impression against the frequency
            // cap.
            addFCAPCount(getCampaignId(null), "i")
            // The refresh timer starts on render only for the first request.
            if (jioAdViewListener != null && jioAdViewListener!!.isFirstAdRequest()) {
                jioAdViewListener?.setRefreshTimerOnRender()
            }
            jioAdViewListener?.adRender()
            incrementLocalShowAdCounter()
            JioLog.d("viewableImpression timer started from showdynamicHTMLAd")
            jioAdViewListener?.setViewableImpressionFired(false)
            startViewableImpressionTimer()
            fireImpression()
        } else if (mContext != null && Utility.isWebViewEnabled()) {
            jioWebViewController = JioWebViewController(mContext!!, jioAdViewListener, false)
            jioWebViewController?.setAdView(jioAdView)
            jioWebViewController?.loadAd(mAdData.toString(), object : JioWebViewController.WVListener {
                override fun onAdLoaded() {
                    if (jioAdViewListener?.isDestroyed() == false) {
                        jioAdView?.addView(jioWebViewController, params)
                        jioWebViewController?.visibility = View.VISIBLE
                        addFCAPCount(getCampaignId(null), "i")
                        incrementLocalShowAdCounter()
                        JioLog.d("viewableImpression timer started from showdynamicHTMLAd")
                        jioAdViewListener?.setViewableImpressionFired(false)
                        startViewableImpressionTimer()
                    }
                }

                override fun onError(error: String) {
                    if (jioAdViewListener?.isDestroyed() == false) {
                        JioLog.e(error)
                        // close the hosting interstitial on the main thread
                        Handler(Looper.getMainLooper()).post {
                            if (mContext is JioInterstitalAdActivity) {
                                (mContext as JioInterstitalAdActivity).closeAd()
                            } else if (mContext is JioVastInterstitialActivity) {
                                (mContext as JioVastInterstitialActivity).finishAd()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Fires impression for dynamic html ads
     * */
    private fun fireImpression() {
        // Runs the impression header as JavaScript in the web view, through evaluateJavascript
        // from KitKat on and a javascript: url before. The first impression is marked fired even
        // when the header is empty, and exceptions are ignored.
        try {
            val impressionHeader = getStringValue(Constants.ResponseHeaderKeys.Jio_IM)
            JioLog.d("impressionHeader: $impressionHeader")
            if (!TextUtils.isEmpty(impressionHeader)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    jioWebViewController?.evaluateJavascript(impressionHeader!!, null)
                    jioAdViewListener?.setFirstImpressionFired(true)
                } else {
                    jioWebViewController?.loadUrl("javascript: $impressionHeader")
                    jioAdViewListener?.setFirstImpressionFired(true)
                }
            } else {
                jioAdViewListener?.setFirstImpressionFired(true)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Takes the viewable impression script from its own header, else from the same key inside the
     * JIO_DATA JSON, and runs it in the web view. JIO_DATA without that key runs an empty script;
     * because getStringValue returns "" rather than null, a missing JIO_DATA makes the JSON parse
     * throw, and the exception is ignored.
     */
    private fun fireHTMLViewableImpressionTracker() {
        try {
            var vimData = ""
            if ((getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM) != null) && !TextUtils.isEmpty(
                    getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM)
                )
            ) {
                vimData = getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM) as String
            } else if (getStringValue(Constants.ResponseHeaderKeys.JIO_DATA) != null) {
                val jioAdsJSONData = getStringValue(Constants.ResponseHeaderKeys.JIO_DATA)
                val jsonObject = JSONObject(jioAdsJSONData as String)
                if (jsonObject.has(Constants.ResponseHeaderKeys.Jio_ADS_VIM.responseHeader)) {
                    vimData =
                        jsonObject.get(Constants.ResponseHeaderKeys.Jio_ADS_VIM.responseHeader)
                            .toString()
                }
            }

            JioLog.d(
                jioAdView?.adSpotId + ": ViewableImpression fired sucessfully: " +
                        vimData
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jioWebViewController?.evaluateJavascript(vimData, null)
            } else {
                jioWebViewController?.loadUrl("javascript: $vimData")
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * True when a viewable impression script exists in its header or inside JIO_DATA; a missing
     * JIO_DATA comes back as "" and the failed parse returns false.
     */
    private fun isVIMAvailable(): Boolean {
        try {
            if ((getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM) != null) && !TextUtils.isEmpty(
                    getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM)
                )
            ) {
                return true
            } else if (getStringValue(Constants.ResponseHeaderKeys.JIO_DATA) != null) {
                val jioAdsJSONData = getStringValue(Constants.ResponseHeaderKeys.JIO_DATA)
                val jsonObject = JSONObject(jioAdsJSONData as String)
                if (jsonObject.has(Constants.ResponseHeaderKeys.Jio_ADS_VIM.responseHeader) && !TextUtils.isEmpty(
                        jsonObject.get(
                            Constants.ResponseHeaderKeys.Jio_ADS_VIM.responseHeader
                        ).toString()
                    )
                ) {
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    /**
     * Returns the custom native interstitial layout ids (portrait, landscape), or null if not both set
     * */
    val interstitialNativeCustomContainer: IntArray?
        get() {
        // Example: setLayout(p, l, 6) makes this return [p, l]; while either native id is still -1
        // it returns null.
        return if (nativeLandscapeLayoutId != -1 && nativePortraitLayoutId != -1) {
            intArrayOf(nativePortraitLayoutId, nativeLandscapeLayoutId)
        } else {
            null
        }
    }

    /**
     * Category 1 sets the VAST interstitial layouts and 6 the native ones; any other category is
     * ignored.
     */
    fun setLayout(portraitLayoutId: Int, landscapeLayoutId: Int, adCategory: Int) {
        when (adCategory) {
            1 -> {
                vastPortraitLayoutId = portraitLayoutId
                vastLandscapeLayoutId = landscapeLayoutId
            }
            6 -> {
                nativePortraitLayoutId = portraitLayoutId
                nativeLandscapeLayoutId = landscapeLayoutId
            }
        }
    }

    /**
     * Loads instream ads
     * */
    fun showInstreamAd() {
        // For instream video and dynamic display. The ad pod timer starts only for instream video
        // on a live stream with a positive requested duration; the player then inflates the
        // publisher's instream layout.
        if ((jioAdView?.adType != null) &&
            (jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO || jioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY)
        ) {
            if (jioAdViewListener != null) {
                JioLog.i("Loading instream ad")
                if (jioAdViewListener != null) {
                    if ((jioAdViewListener?.getRequestedAdDuration() ?: 0) > 0 && jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioAdView?.videoContentType == Constants.VideoAdType.STREAMING) {
                        startAdPodTimer()
                    }
                }
                jioInstreamVideo?.inflateLayout(
                    jioAdViewListener?.customInstreamLayoutId(),
                     mAdType , null
                )
            }
        }
    }

    /**
     * Handles a parsed VAST result. Null or empty data sets FAILED and reports NOFILL, recorded on
     * the view instead when a native video waits for the current video. A VastModel with urls gets
     * onAdReceived, starts caching its first media file when allowed and prepares the player on
     * the main thread; one without urls fails by ad type. Other data reports
     * ERROR_RENDITION_ERROR, and these failures start the fibo timer.
     */
    fun processVideoAd(ad: Any?) {
        mAdData = ad

        if (mContext == null || jioAdView == null) {
            return
        }

        if (jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) {
            return
        }

        if (ad == null || ad == "") {
            jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)

            var jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
            jioAdError.errorDescription = "No ad in inventory"

            if (isNativeVideoAd()) {
                if (jioAdViewListener != null && jioAdViewListener?.isWaitingForVideoAdToComplete() == true) {
                    jioAdView?.setJioAdError(jioAdError, true)
                    return
                }
            }
            jioAdViewListener?.adFailedToLoad(
                jioAdError = jioAdError,
                shouldStartFiboTimer = true,
                severity = ErrorRequestModel.Severity.HIGH,
                adId = getAdId(),
                methodName = "processVideoAd",
                className = "JioAdViewController"
            )
            return
        }

        if (mAdData is VastModel) {

            var totalAdUrls = (mAdData as VastModel?)?.getAdUrls(mContext, jioAdView)
            // Caching starts again from the first url for this ad.
            adCounter = 0

            JioLog.d("${jioAdView?.adSpotId}: Total ad url ${totalAdUrls?.size}")

            if (totalAdUrls != null && totalAdUrls.isNotEmpty()) {
                callToOnAdReceived()


                // Entry fields read here: [0] media url, [1] media type, [2] ad id, [7] preference
                // key, [8] alternative key; a false [9] is the case where caching is considered.
                if (totalAdUrls[0][9] == false) {

                    var videoUrl = totalAdUrls[0][0]!!.toString()
                    var videoType = totalAdUrls[0][1]!!.toString()
                    var adId = totalAdUrls[0][2]!!.toString()
                    var prefKeyName = totalAdUrls[0][7]!!.toString()
                    var altKey = if (totalAdUrls[0][8] == null) null else totalAdUrls[0][8].toString()

                    JioLog.d("${jioAdView?.adSpotId}: videoUrl $videoUrl")
                    JioLog.d("${jioAdView?.adSpotId}: adId $adId")


                    // A non-empty alternative key replaces the preference key for the cache lookup
                    // and download.
                    if (!TextUtils.isEmpty(altKey)) {
                        prefKeyName = altKey!!
                    }

                    var videoCached = false

                    // Streaming media is never looked up in the cache; a hit stores the cached
                    // path under the ad id so getVastUrl returns it.
                    if (mContext != null && (mAdData as VastModel).getVideoType(0) != "streaming") {
                        val videoCachePath =
                            Utility.isFileCached(
                                videoUrl,
                                SPHelper.getSharedPreference(mContext!!, "video_cache_pref"),
                                prefKeyName
                            )

                        videoCached = videoCachePath != null
                        if (videoCached) mVastCachedPath?.put(adId, videoCachePath!!)

                        JioLog.d("isFileCached already from processVideoAd= $videoCached")
                    }
                    val mediaType = if (mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO)
                        JioAds.MediaType.AUDIO
                    else
                        JioAds.MediaType.VIDEO
                    val canStoreMediaFile = Utility.canStoreMediaFile(mContext, mediaType)
                    JioLog.d("getCacheMode()= ${jioAdViewListener?.getCacheMode()}")
                    // Downloads only when storage allows media files, cache mode is VIDEO, AUDIO
                    // or ALL, the file is not cached and the media is not streaming; the request
                    // timer is cancelled first.
                    if ((canStoreMediaFile) && (jioAdViewListener?.getCacheMode() == JioAds.MediaType.VIDEO || jioAdViewListener?.getCacheMode() == JioAds.MediaType.AUDIO || jioAdViewListener?.getCacheMode() == JioAds.MediaType.ALL)) {
                        if (!videoCached && videoType != "streaming") {
                            JioLog.d("Attempting Video/Audio Caching...")
                            if (mAdData is VastModel) {
                                cancelAdRequestTimer()
                                cacheVideo(
                                    videoUrl,
                                    adId,
                                    prefKeyName
                                )
                            }
                        }
                    }
                }
                // The player is prepared right away whether or not caching runs; a finished
                // download re-prepares it with the cached path in processCachedData.
                Handler(Looper.getMainLooper()).post {
                    prepareVastAd(false)
                }
            } else {
                if (mAdType != null) {
                    // No urls: instream video, interstitial and audio fail with
                    // ERROR_RENDITION_ERROR; content stream and dynamic display fail without a
                    // native main image and otherwise get onAdReceived; custom native fails under
                    // the condition below and otherwise gets onAdReceived.
                    if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO || mAdType == JioAdView.AD_TYPE.INTERSTITIAL || mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) {
                        var error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                        jioAdViewListener?.adFailedToLoad(
                            jioAdError = error,
                            shouldStartFiboTimer = true,
                            severity = ErrorRequestModel.Severity.HIGH,
                            adId = getAdId(),
                            methodName = "processVideoAd",
                            className = "JioAdViewController"
                        )

                    } else if (mAdType == JioAdView.AD_TYPE.CONTENT_STREAM || mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                        if (TextUtils.isEmpty(jioAdParser?.getMainImage())) {
                            var error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                            error.errorDescription = "Insufficient elements for Content Stream Native Ad"
                            jioAdViewListener?.adFailedToLoad(
                                jioAdError = error,
                                shouldStartFiboTimer = true,
                                severity = ErrorRequestModel.Severity.HIGH,
                                adId = getAdId(),
                                methodName = "processVideoAd",
                                className = "JioAdViewController"
                            )
                        } else {
                            callToOnAdReceived()
                        }
                    } else if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
                        if (TextUtils.isEmpty(jioAdParser?.getMainImage()) || (jioAdParser?.getCustomImages() != null && jioAdParser?.getCustomImages()!!.length() > 0)) {
                            var error: JioAdError
                            error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                            error.errorDescription = "Insufficient elements for Custom Native Ad"
                            jioAdViewListener?.adFailedToLoad(
                                jioAdError = error,
                                shouldStartFiboTimer = true,
                                severity = ErrorRequestModel.Severity.HIGH,
                                adId = getAdId(),
                                methodName = "processVideoAd",
                                className = "JioAdViewController"
                            )
                        } else {
                            callToOnAdReceived()
                        }
                    }
                }
            }

        } else {
            var jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdViewListener?.adFailedToLoad(
                jioAdError = jioAdError,
                shouldStartFiboTimer = true,
                severity = ErrorRequestModel.Severity.HIGH,
                adId = getAdId(),
                methodName = "processVideoAd",
                className = "JioAdViewController"
            )
        }
    }

    /**
     * Caches the media file after adCounter on a fresh single-thread executor. While another url
     * exists it advances adCounter and downloads that file, with cacheVideo's callback continuing
     * the chain, or skips straight to the next. Example with 3 urls and adCounter 0: one call
     * handles index 1, the next index 2, and a third stops because 3 < 3 is false.
     */
    private fun downloadNextVideo() {
        var executor = Executors.newSingleThreadExecutor()
        executor?.let {
            it.submit {
                JioLog.d("Inside downloadNextVideo")
                if (mAdData != null && (mAdData is VastModel)) {
                    val totalAdUrls = (mAdData as VastModel?)?.getAdUrls(mContext, jioAdView)

                    if (totalAdUrls != null && (adCounter + 1) < totalAdUrls.size) {
                        adCounter++

                        var videoUrl = totalAdUrls[adCounter][0]!!.toString()
                        var videoType = totalAdUrls[adCounter][1]!!.toString()
                        val adId = totalAdUrls[adCounter][2]!!.toString()
                        // Here the preference key is the ad id, an underscore and field [7],
                        // unless a non-empty alternative key replaces it.
                        var prefKeyName = adId + "_" + totalAdUrls[adCounter][7]!!.toString()
                        var altKey = totalAdUrls[adCounter][8]?.toString() ?: ""

                        JioLog.d("${jioAdView?.adSpotId}: downloading videoUrl: $videoUrl")
                        JioLog.d("${jioAdView?.adSpotId}: adId $adId")

                        if (!TextUtils.isEmpty(altKey)) {
                            prefKeyName = altKey
                        } else if (TextUtils.isEmpty(prefKeyName)) {
                            prefKeyName = ""
                        }

                        val videoCached =
                            if ((mAdData as VastModel).getVideoType(adCounter) != "streaming") {
                                isVideoAvailableLocally(videoUrl, adId, prefKeyName)
                                    .also { JioLog.d("isVideoCached already from downloadNextVideo= $it") }
                            } else {
                            false
                        }
                        var canStoreVideo = Utility.canStoreMediaFile(mContext, JioAds.MediaType.VIDEO)
                        if ((jioAdViewListener?.getCacheMode()==JioAds.MediaType.VIDEO || jioAdViewListener?.getCacheMode()==JioAds.MediaType.ALL) && canStoreVideo && !videoCached && videoType != "streaming") {
                            cacheVideo(videoUrl, adId, prefKeyName)
                        } else {
                            // Nothing to download for this entry, so the next one is tried on
                            // another executor.
                            downloadNextVideo()
                        }
                    }
                }
            }
            it.shutdown()
        }
    }

    /**
     * True when the media for this url is cached and not expired. The preference key is the given
     * filename, else the url up to its "?", else "". The stored JSON holds expiryTime in epoch
     * milliseconds and cachePath; a valid entry whose file exists records the path under the ad
     * id. An expired entry deletes the file and its preference. Exceptions return false.
     */
    private fun isVideoAvailableLocally(
        fileUrl: String?,
        adId: String?,
        filename: String?
    ): Boolean {
        try {
            if (fileUrl != null && !TextUtils.isEmpty(fileUrl) && mContext != null) {
                val prefKeyName: String = when {
                    !TextUtils.isEmpty(filename) -> filename!!
                    fileUrl.contains("?") -> fileUrl.substring(0, fileUrl.indexOf("?"))
                    else -> ""
                }

                JioLog.d("Checking if video is already available in local memory.Key: $prefKeyName")
                val stringValue =
                    SPHelper.get(mContext!!, 0, "video_cache_pref", prefKeyName, "") as String
                if (!TextUtils.isEmpty(stringValue)) {
                    val jsonObject = JSONObject(stringValue)
                    val expiry_time = jsonObject.optLong("expiryTime")
                    val path = jsonObject.optString("cachePath")
                    val currentTime = System.currentTimeMillis()
                    val userWaitTimeFile = File(path)
                    return if (currentTime < expiry_time) {
                        if (userWaitTimeFile.exists() && mVastCachedPath != null) {
                            JioLog.d("Video is already cached. It will be shown from local directory")
                            mVastCachedPath!![adId!!] = path
                            true
                        } else {
                            false
                        }
                    } else {
                        if (userWaitTimeFile.exists())
                            userWaitTimeFile.delete()

                        SPHelper.remove(mContext!!, "video_cache_pref", prefKeyName)
                        JioLog.d("Local stored video has been expired. Deleting from local directory")

                        false
                    }
                }

                JioLog.d("Video is not cached")
                return false
            }
        } catch (e: Exception) {
            JioLog.e("Exception while checking video cached status-->" + Utility.printStacktrace(e))
            return false
        }
        return false
    }

    /**
     * Gives onAdReceived by kind of ad. A native response (type 0) with video gets it only on a
     * first, non-refresh load while no player exists, plus adReadyToShow unless it is an
     * interstitial. Infinite-loop instream video and instream audio get it only while
     * jioInstreamVideo is null. All other types, dynamic display included, get it unless the
     * request came from a refresh.
     */
    private fun callToOnAdReceived() {
        if (jioAdViewListener != null && jioAdViewListener?.getResponseType() == 0) {
            if (jioAdParser?.isNativeVideoAd(jioAdView?.adType) == true) {
                if (!jioAdViewListener!!.isAdReqCalledByRefresh() && jioInstreamVideo == null) {
                    JioLog.d("First Native video ad so giving onAdReceived() callback")
                    jioAdViewListener?.adReceived()
                }
                if (mAdType != JioAdView.AD_TYPE.INTERSTITIAL) {
                    jioAdViewListener?.adReadyToShow()
                }
                return
            }
        }

        if (!(mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioAdView?.adpodVariant == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)
            && mAdType != JioAdView.AD_TYPE.INSTREAM_AUDIO) {

            if (mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                if (jioAdViewListener  != null) {
                    if (jioAdViewListener?.isAdReqCalledByRefresh() != true) {
                        jioAdViewListener?.adReceived()
                    }
                    return
                }
            }
            if(jioAdViewListener  != null ) {
                if ((jioAdViewListener?.isAdReqCalledByRefresh()) != true) {
                    jioAdViewListener?.adReceived()
                }
            }
        } else if (jioInstreamVideo == null) {
            /*
             * It means, this is the first time (first ad), we are getting instream video ad. So
             * need to give onAdReceived() callback.
             */
            JioLog.d("First Infinite looping video ad so giving onAdReceived() callback")
            jioAdViewListener?.adReceived()
        }
    }

    /**
     * Downloads one media file through FileDownloader, under key "audio" with file type jioAudio
     * for instream audio and "video" with jioVideo otherwise. The result goes to
     * processCachedData; a missing response or missing data moves on to downloadNextVideo.
     * Exceptions are only logged.
     */
    private fun cacheVideo(videoUrl: String, adId: String, prefKeyName: String) {
        JioLog.d("Inside cacheVideo...")
        try {
            val map = HashMap<String, String>()
            val fileType: String
            val mMediaType: JioAds.MediaType
            if (mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) {
                fileType = "jioAudio"
                map["audio"] = videoUrl
                mMediaType = JioAds.MediaType.AUDIO
            } else {
                fileType = "jioVideo"
                map["video"] = videoUrl
                mMediaType = JioAds.MediaType.VIDEO
            }
            mContext?.let {
                val callback = object : FileDownloader.Callback {
                    override fun onFileDownloaded(responses: Map<String, FileDownloader.Response>?) {
                        // Ignore the result once the listener is gone or destroyed
                        if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                            return
                        }

                        if (responses != null) {
                            // The key read back matches the key put into map: "audio" for instream
                            // audio, "video" otherwise. A response without data, like a null map,
                            // moves on to downloadNextVideo.
                            val data = (if (mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) responses["audio"] else responses["video"])?.data
                            if (data != null) {
                                processCachedData(data.toString())
                            } else {
                                downloadNextVideo()
                            }
                        } else {
                            downloadNextVideo()
                        }
                    }
                }
                FileDownloader(it, map, adId, fileType, true, mMediaType, callback, false,prefKeyName).downloadFiles()
            }
        } catch (e: Exception) {
            JioLog.e("Exception while storing video ad " + Utility.printStacktrace(e))
        }
    }

    /**
     * Handles a download result of the form "<path>#<ad id>", e.g. "path1#ad42" stores path1 under
     * ad42. A result without "#" reports ERROR_RENDITION_ERROR unless the view has already FAILED.
     * For instream video, the renderer whose current ad has this id and is neither prepared nor
     * cleaned up is re-prepared with the cached path, and when the ad has more than one url the
     * next file is downloaded.
     */
    private fun processCachedData(result: String) {
        if (TextUtils.isEmpty(result) || !result.contains("#")) {
            JioLog.e("Error while downloading media file")
            if (jioAdView?.adState != JioAdView.AdState.FAILED) {
                val adError: JioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                adError.errorDescription = "Error while downloading media file"
                jioAdViewListener?.adFailedToLoad(adError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "processCachedData", "JioAdViewController")

            }
        } else {
            try {
                // Result has the form "<cached path>#<ad id>"
                val result1 = result.split("#").toTypedArray()
                val cachedVideoPath = result1[0]
                val adId = result1[1]
                JioLog.d("${jioAdView?.adSpotId}: Saving media path of adId $adId")
                mVastCachedPath?.put(adId, cachedVideoPath)

                JioLog.d("Get current ad state: ${jioAdView?.adState}")
                if (jioAdView?.adState != JioAdView.AdState.FAILED) {
                    if (jioAdView != null && jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                        val adId1 =
                            jioInstreamVideo?.jioVastAdRendererUtility1?.getCurrentAdId()
                        val adId2 =
                            jioInstreamVideo?.jioVastAdRendererUtility2?.getCurrentAdId()
                        JioLog.d("currAdID1: $adId1")
                        JioLog.d("currAdID2: $adId2")
                        if (adId1 != null && adId1 == adId && jioInstreamVideo?.jioVastAdRendererUtility1 != null && !(jioInstreamVideo?.jioVastAdRendererUtility1?.isPlayerPrepared == true) && !jioInstreamVideo!!.jioVastAdRendererUtility1!!.isCleanUpCalled) {
                            JioLog.d("${jioAdView?.adSpotId}: re-preparing first media player with cached path")
                            jioInstreamVideo?.rePreparePlayer(cachedVideoPath)
                        } else if (adId2 != null && adId2 == adId && jioInstreamVideo?.jioVastAdRendererUtility2 != null && !(jioInstreamVideo?.jioVastAdRendererUtility2?.isPlayerPrepared == true) && !jioInstreamVideo!!.jioVastAdRendererUtility2!!.isCleanUpCalled) {
                            JioLog.d("${jioAdView?.adSpotId}: re-preparing second media player with cached path")
                            jioInstreamVideo?.rePreparePlayer(cachedVideoPath)
                        }

                        // With more than one ad url, download the next media file
                        val adUrls = (mAdData as VastModel?)?.getAdUrls(mContext, jioAdView)
                        if (adUrls != null && adUrls.size > 1) {
                            downloadNextVideo()
                        }
                    }
                }
            } catch (e: Exception) {
                JioLog.d("${jioAdView?.adSpotId}: Exception in onPostExecute VideoCacheTask")
                JioLog.e(Utility.printStacktrace(e))
            }
        }
    }

    /**
     * Creates the player for a VAST ad. close_delay comes from the skip duration header, or -1 for
     * native video. Without mediation, instream, content stream, custom native and dynamic display
     * get a JioInstreamVideo, interstitials build their view and audio its player. With mediation
     * only instream video with a selector continues. Failures report ERROR_RENDITION_ERROR with
     * HIGH severity and no fibo timer.
     */
    internal fun prepareVastAd(isMediation: Boolean) {
        if (null == jioAdViewListener || jioAdViewListener!!.isDestroyed()) return
        try {
            JioLog.d("Inside prepareVastAd")
            val bundle = Bundle()
            bundle.putString("adSpotId", jioAdView?.adSpotId)
            bundle.putInt(
                "close_delay",
                getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
            )

            if (jioAdParser != null) {
                if (jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
                    bundle.putInt("close_delay", -1)
                } else {
                    bundle.putInt(
                        "close_delay",
                        getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                    )
                }
            } else {
                bundle.putInt(
                    "close_delay",
                    getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                )
            }
            if (!isMediation) {
                if ((null != jioAdViewListener && mAdType == AD_TYPE.INSTREAM_VIDEO) || (
                            mAdType == AD_TYPE.CONTENT_STREAM) || (
                            mAdType == AD_TYPE.CUSTOM_NATIVE) || mAdType == AD_TYPE.DYNAMIC_DISPLAY
                ) {
                    try {
                        /*
                                        Reuse of the instream video object when the ad pod loops with infinite duration.
                                         */

                        if ((mAdType == AD_TYPE.INSTREAM_VIDEO) && (jioAdView?.adpodVariant == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)) {
                            // Infinite-loop pods reuse one player and only update its controller,
                            // so the next ad plays in the same view.
                            ccbString = Utility.getCcbValue(mContext, jioAdView?.adSpotId)
                            if (jioInstreamVideo == null) {
                                jioInstreamVideo = JioInstreamVideo(
                                    mContext, bundle,
                                    mAdController as JioVastAdController, jioAdViewListener, ccbString
                                )
                                jioInstreamVideo!!.preparePlayer()
                            } else {
                                jioInstreamVideo!!.updateController(
                                    mContext, bundle,
                                    mAdController as JioVastAdController, jioAdViewListener!!
                                )
                            }

                        } else if (jioInstreamVideo == null && (mAdType == AD_TYPE.INSTREAM_VIDEO) || (
                                    mAdType == AD_TYPE.CONTENT_STREAM) || (
                                    mAdType == AD_TYPE.CUSTOM_NATIVE) || mAdType == AD_TYPE.DYNAMIC_DISPLAY
                        ) {
                            // A new player is built for instream video only when none exists, but
                            // for content stream, custom native and dynamic display on every call.
                            jioInstreamVideo = JioInstreamVideo(
                                mContext, bundle,
                                mAdController as JioVastAdController, jioAdViewListener, ccbString
                            )
                            jioInstreamVideo!!.preparePlayer()
                        }

                        if (mAdType == AD_TYPE.INSTREAM_VIDEO) {
                            val urlList =
                                (mAdData as VastModel).getAdUrls(mContext, jioAdView)!!
                            //creating pod video handler thread to keep track of pod ad playing time
                            if (urlList.size > 1 && ((jioAdViewListener?.getRequestedAdDuration()
                                    ?: 0) > 0)
                            ) {
                                // Only pods with more than one url and a positive requested
                                // duration get the preparation timeout.
                                startPodTimer()
                            }
                        }

                    } catch (e: Exception) {
                        JioLog.e("${jioAdView?.adSpotId}: Error ${Utility.printStacktrace(e)}")
                        // The player is dropped so the next request builds a new one.
                        jioInstreamVideo = null
                        jioAdViewListener?.setAdState(AdState.FAILED)
                        val jioAdError =
                            JioAdError.getJioAdError(
                                JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR
                            )
                        jioAdError.errorDescription = "Instream Ad rendition Error"
                        if (isNativeVideoAd() && null != jioAdViewListener) {
                            if (jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                jioAdView ?: return
                                jioAdView!!.setJioAdError(jioAdError, false)
                                return
                            }

                        }
                        jioAdViewListener?.adFailedToLoad(
                            jioAdError, false, ErrorRequestModel.Severity.HIGH,
                            getAdId(), "prepareVastAd", "JioAdViewController"
                        )
                    }

                } else if (mAdType == AD_TYPE.INTERSTITIAL) {
                    createInterstitialAd()
                } else if (mAdType == AD_TYPE.INSTREAM_AUDIO) {
                    JioLog.d("${jioAdView?.adSpotId}: INSTREAM_AUDIO")
                    prepareAudioAd(false)
                }
            } else {
                if (mAdType == AD_TYPE.INSTREAM_VIDEO && jioMediationSelector != null) {
                    // First mediated request: builds the controller around the selector and the
                    // player and marks the first ad as mediation so addMediationUrl prepares it;
                    // later requests only swap the selector.
                    if (mAdController == null && responseListener != null && jioAdView != null && mContext != null) {
                        val controller = JioVastAdController(jioAdViewListener)
                        mAdController = controller
                        controller.init(
                            jioMediationSelector!!, responseListener!!, jioAdView!!,
                            mContext!!
                        )
                        if (jioInstreamVideo == null) {
                            jioInstreamVideo = JioInstreamVideo(
                                mContext,
                                bundle, mAdController as JioVastAdController, jioAdViewListener,
                                ccbString
                            )
                        }
                        isFirstAdMediation = true
                    } else {
                        (mAdController as JioVastAdController).setMediationSelector(
                            jioMediationSelector!!
                        )
                    }
                } else {
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                    jioAdError.errorDescription = "Error while preparing media file"
                    jioAdViewListener?.adFailedToLoad(
                        jioAdError, false, ErrorRequestModel.Severity.HIGH,
                        getAdId(), "prepareVastAd", "JioAdViewController"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val jioAdError =
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdError.errorDescription = "Error while preparing media file"
            jioAdViewListener?.adFailedToLoad(
                jioAdError, false, ErrorRequestModel.Severity.HIGH,
                getAdId(), "prepareVastAd", "JioAdViewController"
            )
        }
    }

    /**
     * Playable locations for all pod entries in order: entries with a true [9] keep their url,
     * others use the cached path stored for their ad id when there is one. Example: entries (u1,
     * ad1) and (u2, ad2) with only ad2 cached at p2 give [u1, p2] when neither has [9] true. Null
     * on any exception, e.g. when mAdData is not a VastModel; an empty list when the model has no
     * urls.
     */
    fun getVastUrlList(): ArrayList<String>? {
        val list: ArrayList<String> = ArrayList()
        try {
            val urlList = (mAdData as VastModel).getAdUrls(mContext, jioAdView)
            urlList?.let {
                for (i in it.indices) {
                    var key = it[i][0]!!.toString()
                    if (it[i][9].toString().toBoolean())
                        list.add(key)
                    else {
                        // use the cached path when one is stored for this url key
                        val fallbackUrlKey = it[i][2]!!.toString()
                        if (mVastCachedPath != null) {
                            if (!TextUtils.isEmpty(
                                    mVastCachedPath!!.get(
                                        fallbackUrlKey
                                    )
                                )
                            )
                                key = mVastCachedPath!!.get(fallbackUrlKey)!!
                        }
                        list.add(key)
                    }
                }
            }
            return list
        } catch (e: Exception) {
            return null
        }
    }

    /*
    * returns vast url at passed position
    * */
    fun getVastUrl(index: Int): String? {
        // The same choice as getVastUrlList for one index; an index out of range or non-VAST data
        // gives null.
        try {
            val urlList =
                (mAdData as VastModel).getAdUrls(mContext, jioAdView)
            return if (!urlList.isNullOrEmpty()) {
                if (urlList[index][9].toString().toBoolean())
                    urlList[index][0].toString()
                else {
                    // use the cached path when one is stored for this url key
                    val key = urlList[index][0]
                    val fallbackUrlKey = urlList[index][2]!!
                    if (mVastCachedPath != null) {
                        if (!TextUtils.isEmpty(
                                mVastCachedPath!![fallbackUrlKey.toString()]
                            )
                        ) {
                            mVastCachedPath!![fallbackUrlKey.toString()]!!
                        } else {
                            key.toString()
                        }
                    } else key.toString()
                }
            } else {
                null
            }
        } catch (e: Exception) {
            return null
        }
    }

    /*
    * returns vast error url at passed position
    * */
    fun getVastAdErrorUrl(index: Int): String? {
        // Field [3] of the entry at index; null for non-VAST data, an empty list or an index out
        // of range.
        try {
            val urlList =
                (mAdData as VastModel).getAdUrls(mContext, jioAdView)
            return if (!urlList.isNullOrEmpty()) {
                urlList[index][3].toString()

            } else {
                null
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns the layout dimensions of the ad view or its parent if they are fixed, else default dimensions for the ad type
     *
     * @return IntArray containing width and height
     */
    private fun getAdDimensions(): IntArray {
        // Dynamic display gets 0x0. Otherwise the layout params of the view, or of its parent when
        // the view has none, count as fixed when either dimension is neither MATCH_PARENT nor
        // WRAP_CONTENT, and are returned raw; e.g. width MATCH_PARENT with height 300 gives [-1,
        // 300]. Without fixed params infeed gets 728x90 dp on tablets and television and 320x50 dp
        // elsewhere, content stream 300x250 dp, other types 0x0.
        if (mAdType == AD_TYPE.DYNAMIC_DISPLAY) return intArrayOf(0, 0)
        var layoutParam: ViewGroup.LayoutParams? = null
        if (null != jioAdView && null != jioAdView!!.layoutParams) {
            layoutParam = jioAdView!!.layoutParams
        } else if (null != jioAdView && null != jioAdView!!.parent && null != (jioAdView!!.parent as ViewGroup).layoutParams) {
            layoutParam = (jioAdView!!.parent as ViewGroup).layoutParams
        }
        if (null != layoutParam && ((layoutParam.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParam.height != ViewGroup.LayoutParams.WRAP_CONTENT) || (layoutParam.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParam.width != ViewGroup.LayoutParams.WRAP_CONTENT))
        ) {
            return intArrayOf(
                layoutParam.width,
                layoutParam.height
            )
        } else if (mAdType == AD_TYPE.INFEED) {
            return if (Utility.isDeviceTypeTablet(mContext) || Utility.getCurrentUIModeType(mContext) == Configuration.UI_MODE_TYPE_TELEVISION) {
                intArrayOf(
                    Utility.convertDpToPixel(728f),
                    Utility.convertDpToPixel(90f)
                )
            } else {
                intArrayOf(
                    Utility.convertDpToPixel(320f),
                    Utility.convertDpToPixel(50f)
                )
            }
        } else if (mAdType == AD_TYPE.CONTENT_STREAM) {
            return intArrayOf(
                Utility.convertDpToPixel(300f),
                Utility.convertDpToPixel(250f)
            )
        }
        return intArrayOf(0, 0)
    }

    /**
     * The ad id of the first VAST url when the data is a VastModel with urls, else the ad id
     * header, else null; exceptions give null.
     */
    fun getAdId(): String? {
        try {
            if (null != mAdData && mAdData is VastModel && (mAdData as VastModel).getAdUrls(
                    mContext,
                    jioAdView
                ) != null && (mAdData as VastModel).getAdUrls(mContext, jioAdView)!!.isNotEmpty()
            ) {
                return (mAdData as VastModel).getAdUrls(mContext, jioAdView)!![0][2].toString()
            } else if (responseHeaders != null && !responseHeaders!!.isEmpty() && responseHeaders!!.containsKey(
                    Constants.ResponseHeaderKeys.JIO_AD_ID.responseHeader
                )
            ) {
                return responseHeaders!![Constants.ResponseHeaderKeys.JIO_AD_ID.responseHeader]
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Integer value of a header; missing, empty or non-numeric values give 0, e.g. "3" gives 3 and
     * "abc" gives 0. For the ad type header only 5, 7, 8, 9 and 11 pass through and any other
     * number gives 0.
     */
    internal fun getValue(responseHeaderKeys: Constants.ResponseHeaderKeys): Int {
        if (responseHeaderKeys == Constants.ResponseHeaderKeys.Jio_AD_TYPE) {
            if (responseHeaders != null) {
                if (responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader)) {
                    if (!TextUtils.isEmpty(responseHeaders!![Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader])) {
                        try {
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

    /**
     * Header value as a string, or "" rather than null when the map is empty, the key is missing
     * or the value is empty.
     */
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
        return ""
    }

    /**
     * Feeds data to the custom ad controller. The first call creates it, for VAST data with a
     * screen saver limit from the view's offline ad limit (default 1) when the named package is
     * installed and -1 otherwise, and the requested duration as ad count. Only that first call
     * gives onAdReceived and passes true to prepareAd. Destroyed views are ignored.
     */
    fun prepareCustomAdData(mAdObject: Any) {
        if (mContext == null || jioAdViewListener == null || jioAdViewListener!!.isDestroyed() ||
            jioAdView == null
        ) {
            JioLog.e("object is destroyed")
            return
        }

        var adDataPrepared = false

        mAdData = mAdObject
        if (jioCustomAdController == null) {
            adDataPrepared = true
            if (mAdObject is VastModel) {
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
                    adcount = jioAdViewListener?.getRequestedAdDuration() ?: -1,
                    screenSaverlimit = screenSaverLimit
                )
            } else {
                jioCustomAdController = JioCustomAdController(
                    mContext!!, jioAdView!!, this,
                    jioAdViewListener!!, ccbString
                )
            }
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
        // Stores until when requests for this spot are blocked, from the block header in minutes.
        // Example: "5" stores now + 300000 ms under the spot id plus the header name. 0, missing
        // or non-numeric values store nothing, so an earlier block time stays. The product is
        // computed as Int, so it stays exact only up to 35791 minutes.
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

        if (blockNumber > 0) {
            /* Convert block timer from minutes to milliseconds */
            blockTime = calendar.timeInMillis + blockNumber * 60 * 1000
        }
        if (blockTime != null && mContext != null && jioAdView != null) {
            SPHelper.store(
                mContext!!,
                3,
                "ad_seq_and_blk_pref",
                jioAdView!!.adSpotId + Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader,
                blockTime
            )
        }
    }

    /**
     * Milliseconds left until the stored block time, e.g. a time stored as now + 300000 read
     * 100000 ms later gives 200000. A past block time gives a negative value and no stored time
     * gives -1. Needs a context.
     */
    fun getBlockTime(): Long {
        val blockTime = SPHelper.get(
            mContext!!,
            3,
            "ad_seq_and_blk_pref",
            jioAdView?.adSpotId + Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader,
            -1L
        ) as Long

        if (blockTime > 0) {
            return blockTime - Calendar.getInstance(Locale.ENGLISH).timeInMillis
        }
        return -1L
    }

    /**
     * The raw ad type header, or "0" when there are no headers or no such header.
     */
    fun getAdCategory(): String? {
        return if (responseHeaders != null && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader))
            responseHeaders!![Constants.ResponseHeaderKeys.Jio_AD_TYPE.responseHeader]
        else "0"

    }

    /**
     * The local-store header value, or "" when it is missing or empty.
     */
    fun getLocalStore(): String? {
        return if (responseHeaders != null && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_LOCAL_STORE.responseHeader) && !TextUtils.isEmpty(
                responseHeaders!![Constants.ResponseHeaderKeys.Jio_LOCAL_STORE.responseHeader]
            )
        )
            responseHeaders!![Constants.ResponseHeaderKeys.Jio_LOCAL_STORE.responseHeader]
        else ""

    }

    /**
     * Which error severities to sync, from the error-logging header JSON. With "csl" equal to "1",
     * an empty "sev", or one listing "1" or all of "2", "3" and "4", syncs all errors; otherwise
     * "2", "3" and "4" switch on low, mid and high. Example: {"csl":"1","sev":"2,4"} syncs low and
     * high only. Another csl, a missing header or invalid JSON returns the default ErrorFlags.
     */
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

                if (csl_flag == "1") {
                    val sev = jsonObject.optString("sev")
                    if (TextUtils.isEmpty(sev)) {
                        //case where csl is 1 but sev is empty
                        csl.isShouldSync_AllErrors = true
                        return csl
                    }
                    val sevArr = sev.split(",").toTypedArray()
                    val sevList = sevArr.toList()
                    if (sevList.contains("1") || (sevList.contains("2") && sevList.contains(
                            "3"
                        ) && sevList.contains(
                            "4"
                        ))
                    ) {
                        //log everything

                        csl.isShouldSync_AllErrors = true
                    } else {
                        if (sevList.contains("2")) {
                            csl.isShouldSync_LowSeverityErrors = true
                        }
                        if (sevList.contains("3")) {
                            csl.isShouldSync_MidSeverityErrors = true
                        }
                        if (sevList.contains("4")) {
                            csl.isShouldSync_HighSeverityErrors = true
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

    /**
     * Releases everything: cancels the request, viewable and pod timers, stops the local ad
     * executor, destroys current and previous native objects and the connection handler, clears ad
     * state and unregisters the event listener. Asynchronous callbacks arriving afterwards find a
     * null listener and return.
     */
    fun onDestroy() {

        JioLog.d("Inside onDestroy of JioAdViewController")
        cancelAdRequestTimer()
        stopViewableImpressionTimer()

        viewableTimer?.cancel()
        viewableTimer = null

        podTimer?.cancel()


        // shutdownNow interrupts a running local ad lookup instead of letting it finish.
        if (executorService != null && !executorService!!.isShutdown) {
            executorService!!.shutdownNow()
        }

        executorService = null

        mContext = null
        mAdType = null

        jioAdView?.removeAllViews()
        jioAdView = null

        mVastCachedPath = null
        interstitialType = null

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
        // False whenever no parser exists, e.g. before the first native response or after
        // onDestroy.
        return if (jioAdParser != null) jioAdParser!!.isNativeVideoAd(jioAdView?.adType) else false
    }

    fun deliverNextAd() {

        // Delivers the next ad of the custom ad controller, if one was created.
        jioCustomAdController?.deliverAd()
    }

    /**
     * For dynamic display VAST (response type 1) show counts as called on refresh requests;
     * otherwise it reflects the native video show flag.
     */
    fun isShowCalled(): Boolean {
        if (mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
            if (jioAdViewListener != null && jioAdViewListener!!.getResponseType() == 1) {
                return jioAdViewListener?.isAdReqCalledByRefresh()!!
            }
        }
        return isNativeVideoShowCalled
    }

    internal fun getAdViewListener(): JioAdViewListener? {
        return jioAdViewListener
    }

    /**
     * Checks if app is trusted or not by checking HTTP response headers and packge name
     *
     * [true] if app is trusted
     *
     * [false] if app is not trusted
     */
    fun isTrustedApp(): Boolean {
        // With multi-ad and a publisher-set package name the master config decides; otherwise the
        // trusted-app header must be "1", and missing headers or header mean false.
        if (jioAdView != null && mContext != null && !TextUtils.isEmpty(jioAdView?.packageName) && isMultiAdEnabled) {
            val isTruested =
                MasterConfigController.isTrustedApp(mContext!!)
            JioLog.d(jioAdView?.adSpotId+": inside isTrustedApp MultiEnabled " + isTruested)
            return isTruested
        }

        return responseHeaders?.let {
            if (it.containsKey(Constants.ResponseHeaderKeys.Jio_TRUSTED_APP.responseHeader)) {
                val headerTrustedApp =
                    it[Constants.ResponseHeaderKeys.Jio_TRUSTED_APP.responseHeader]
                JioLog.d(jioAdView?.adSpotId+": inside isTrustedApp single ad " + headerTrustedApp)
                "1" == headerTrustedApp
            } else {
                false
            }
        } ?: false
    }

    // store global ID on response
    private fun storeGlobalID() {
        // Saves the global id header in common_prefs under "GlobalId", a JSON object keyed by
        // package (the view's package name, else the app's own). Type "1" keeps one id per package
        // and drops per-spot ids; type "2" keeps one id per ad spot. Both record this spot's mtype
        // and keep other spots' entries. Other types and an empty header store nothing.
        val globalIdHeader = getStringValue(Constants.ResponseHeaderKeys.Jio_GLOBAL_ID)
        val sharedPreference =
            SPHelper.getSharedPreference(mContext!!, "common_prefs")
        JioLog.d("globalIdHeader: $globalIdHeader")
        if (!TextUtils.isEmpty(globalIdHeader)) {

            val globalIdStatusObj = JSONObject(globalIdHeader)

            var type =
                globalIdStatusObj.optString("type")
            var id =
                globalIdStatusObj.optString("id")
            var expiry =
                globalIdStatusObj.optString("expiry")
            var mTypeValue =
                globalIdStatusObj.optString("mtype")
            var globalIdString = sharedPreference.getString("GlobalId", "")
            var packageObject = JSONObject()

            if (!TextUtils.isEmpty(globalIdString)) {
                packageObject = JSONObject(globalIdString)
            }

            var globalObject = JSONObject()

            if (!TextUtils.isEmpty(jioAdView?.packageName)) {
                if (packageObject.has(jioAdView?.packageName)) {
                    globalObject =
                        packageObject.optJSONObject(jioAdView?.packageName)
                }
            } else if (!TextUtils.isEmpty(mContext?.packageName)) {
                if (packageObject.has(mContext?.packageName)) {
                    globalObject =
                        packageObject.optJSONObject(mContext?.packageName)
                }
            }

            if (type == "1") {
                /*
                    If type == 1 (one global ID per package name)
                    value of key would be like this
                    {
                     "GlobalId":
                              {"com.abc":
                                       {
                                          "id":"someId",
                                          "expiry":"2023-09-14",
                                          "type="1",
                                          "mtype":
                                                {
                                                  "adspotid": "adspot-1",
                                                }
                                        }
                              }
                    }
                    in case of type=="1" mtype of single adspot would be saved and adspots field will not be in json
                */

                globalObject.put("id", id)
                globalObject.put("expiry", expiry)
                globalObject.put("type", type)
                if (globalObject.has("adspots")) {
                    globalObject.remove("adspots")
                }
                // optString returns the nested object as JSON text, which is parsed back so
                // existing spot entries survive.
                var mTypeString = globalObject.optString("mtype", "")

                var mType = JSONObject()
                if (!TextUtils.isEmpty(mTypeString)) {
                    mType = JSONObject(mTypeString)
                }
                mType.put(jioAdView?.adSpotId, mTypeValue)
                globalObject.put("mtype", mType)



                if (!TextUtils.isEmpty(jioAdView?.packageName)) {
                    packageObject.put(jioAdView?.packageName, globalObject)
                } else {
                    packageObject.put(mContext?.packageName, globalObject)
                }

                JioLog.d("packageSetObject: $packageObject")
                sharedPreference?.edit()?.putString("GlobalId", packageObject.toString())?.apply()

            } else if (type == "2") {
                /*
                    If type == 2 (one global ID per ad spot)
                    value of key would be like this
                    {
                     "GlobalId":
                              {"com.abc":
                                       {
                                        "adspots":
                                             {
                                             "adspot-1": {
                                                          "id":"someId1",
                                                           "expiry":"2023-09-14",
                                                           "type="2"
                                                         }
                                             "adspot-2": {
                                                            "id":"someId2",
                                                             "expiry":"2023-09-14",
                                                             "type="2"
                                                           }
                                             }
                                        "mtype":
                                                {
                                                "adspotid1": 'banner',
                                                "adspotid2": 'interstitial',
                                                }
                                      }
                              }
                    }
                    in case of type=="2" monetisation type for one of many adspots would be saved and
                    everything done per adspot
                */
                var adspotsString = globalObject.optString("adspots", "")
                var adspots = JSONObject()
                if (!TextUtils.isEmpty(adspotsString)) {
                    adspots = JSONObject(adspotsString)
                }

                var mTypeString = globalObject.optString("mtype", "")

                var mType = JSONObject()
                if (!TextUtils.isEmpty(mTypeString)) {
                    mType = JSONObject(mTypeString)
                }

                var adspotObj = JSONObject()
                adspotObj.put("id", id)
                adspotObj.put("expiry", expiry)
                adspotObj.put("type", type)
                adspots.put(jioAdView?.adSpotId, adspotObj)
                globalObject.put("adspots", adspots)

                mType.put(jioAdView?.adSpotId, mTypeValue)
                globalObject.put("mtype", mType)


                if (!TextUtils.isEmpty(jioAdView?.packageName)) {
                    packageObject.put(jioAdView?.packageName, globalObject)
                } else {
                    packageObject.put(mContext?.packageName, globalObject)
                }

                JioLog.d("packageSetObject: $packageObject")
                sharedPreference?.edit()?.putString("GlobalId", packageObject.toString())?.apply()

            }
        }
    }

    // check whether the ad request has to be skipped or blocked
    fun isAdRequestBlocked(context: Context): Boolean {


        // Decides whether sequencing blocks this request. The header config (sh show count, sk
        // skip count, sl sleep minutes) and the local counters are read per spot. Nothing blocks
        // until the local show count reaches sh; then a sleep period, a skip count or both block
        // requests, and once neither applies the local counters reset to 0. Blocked requests
        // report ERROR_REQUEST_BLOCKED without the fibo timer. Any exception leaves the request
        // unblocked.
        try {
            val headerAdSkipCheckData = SPHelper.get(
                context,
                0,
                "ad_seq_and_blk_pref",
                "adspotSequenceHeader_" + jioAdView!!.adSpotId,
                ""
            ) as String

            if (!TextUtils.isEmpty(headerAdSkipCheckData)) {
                val headerValues = JSONObject(headerAdSkipCheckData)
                var localValuesString = SPHelper.get(
                    context,
                    0,
                    "ad_seq_and_blk_pref",
                    "adspotSequenceLocal_" + jioAdView!!.adSpotId,
                    ""
                ) as String
                if (TextUtils.isEmpty(localValuesString)) {
                    // Default local counters when nothing is stored yet.
                    localValuesString =
                        "{\"sl\":0,\"sk\":0,\"sh\":0,\"ad-request-cycle-completed\":false}"
                }

                val localValues = JSONObject(localValuesString)
                var headerAdRequestSkipCounter = headerValues.optInt("sk")
                val headerShowAdCounter = headerValues.optInt("sh")
                val headerAdRequestSleepTimer = headerValues.optInt("sl")

                var localAdRequestSleepTimer = localValues.optLong("sl")
                val localAdRequestSkipCounter = localValues.optInt("sk")
                val localShowAdCounter = localValues.optInt("sh")

                JioLog.d("${jioAdView?.adSpotId}: headerAdRequestSkipCounter: $headerAdRequestSkipCounter ,headerShowAdCounter: $headerShowAdCounter ,localAdRequestSkipCounter: $localAdRequestSkipCounter ,localShowAdCounter: $localShowAdCounter" )

                // Example, sleep: header sh 3, sk 0, sl 10 with local sh 3 sets the sleep end to
                // now + 600000 ms and blocks; local sh becomes 4, so later calls keep that end
                // time and stay blocked until it passes, when the counters reset.
                if (localShowAdCounter >= headerShowAdCounter) {
                    // The sleep end is set only when the counts are equal; with sl 0 it becomes
                    // now, which never counts as running.
                    if (headerShowAdCounter == localShowAdCounter) {
                        localAdRequestSleepTimer =
                            System.currentTimeMillis() + (headerAdRequestSleepTimer * 60 * 1000)
                        localValues.put("sl", localAdRequestSleepTimer)
                    }
                    // Each mode is on when its header value is positive. The branches below test
                    // sleep only, skip only, then both; short-circuiting means the counter check,
                    // which also stores counters, runs only in the last two.
                    val isSleepTimerEnabled = headerAdRequestSleepTimer > 0
                    val isSkipTimerEnabled = headerAdRequestSkipCounter > 0

                    // sleep timer is running
                    if (!isSkipTimerEnabled && isAdRequestSleepTimerRunning(localValues)) {
                        localValues.put("sh", localShowAdCounter + 1)
                        storeAdSequenceParams(localValues.toString(), false)

                        val jioAdBlocked =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_REQUEST_BLOCKED)
                        jioAdBlocked.errorDescription =
                            "Ad request blocked for " + Utility.getTime(localAdRequestSleepTimer - System.currentTimeMillis())

                        jioAdViewListener?.adFailedToLoad(
                            jioAdBlocked,
                            false,
                            ErrorRequestModel.Severity.HIGH,
                            "",
                            "isAdRequestBlock",
                            "JioAdViewController"
                        )
                        return true
                    } else if (!isSleepTimerEnabled && isAdRequestSkipCounterRunning(
                            localValues,
                            headerValues
                        )
                    ) {
                        // skip ad request based on counter
                        val remaningRequestCount =
                            headerAdRequestSkipCounter - localAdRequestSkipCounter
                        // Example, skip: header sh 2, sk 2, sl 0 with local sh 2 and sk 0 blocks
                        // two requests in a row, raising local sk to 1 then 2; the third finds 3 >
                        // 2 and resets. The remaining count uses the local value read before the
                        // raise, so the first block reports 2.
                        JioLog.e("Cache ad request blocked for $remaningRequestCount request")

                        val jioAdBlocked =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_REQUEST_BLOCKED)
                        jioAdBlocked.errorDescription =
                            "Ad request request blocked for $remaningRequestCount request"

                        jioAdViewListener?.adFailedToLoad(
                            jioAdBlocked,
                            false,
                            ErrorRequestModel.Severity.HIGH,
                            "",
                            "isAdRequestBlock",
                            "JioAdViewController"
                        )
                        return true
                    } else if (isAdRequestSkipCounterRunning(
                            localValues,
                            headerValues
                        ) && isAdRequestSleepTimerRunning(localValues)
                    ) {
                        // Both enabled: blocked while the skip count is still rising and the sleep
                        // period is running.
                        val jioAdBlocked =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_REQUEST_BLOCKED)
                        jioAdBlocked.errorDescription =
                            "Ad request blocked for " + Utility.getTime(localAdRequestSleepTimer - System.currentTimeMillis())

                        jioAdViewListener?.adFailedToLoad(
                            jioAdBlocked,
                            false,
                            ErrorRequestModel.Severity.HIGH,
                            "",
                            "isAdRequestBlock",
                            "JioAdViewController"
                        );
                        return true
                    }
                    // Nothing blocks any more, so the local counters start over.
                    localValues.put("sk", 0)
                    localValues.put("sh", 0)
                    localValues.put("sl", 0)
                    storeAdSequenceParams(localValues.toString(), false)
                }
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
        return false
    }

    // increments the locally stored show ad counter of this ad spot
    fun incrementLocalShowAdCounter() {

        // Adds one to the local show count of this spot, e.g. sh 2 becomes 3, for
        // isAdRequestBlocked to compare with the header's sh. Errors are ignored.
        try {
            if (mContext != null && jioAdView != null) {
                var localValuesString = SPHelper.get(
                    mContext!!,
                    0,
                    "ad_seq_and_blk_pref",
                    "adspotSequenceLocal_" + jioAdView!!.adSpotId,
                    ""
                ) as String

                if (TextUtils.isEmpty(localValuesString)) {
                    localValuesString =
                        "{\"sl\":0,\"sk\":0,\"sh\":0,\"ad-request-cycle-completed\":false}"
                }
                val localValues = JSONObject(localValuesString)
                var localShowAdCounter = localValues.optInt("sh") + 1

                localValues.put("sh", localShowAdCounter)
                SPHelper.store(
                    mContext!!,
                    0,
                    "ad_seq_and_blk_pref",
                    "adspotSequenceLocal_" + jioAdView!!.adSpotId,
                    localValues.toString()
                )
                JioLog.d("${jioAdView?.adSpotId}: local Ad sequence value after increment $localValues")
            }
        } catch (e: Exception) {
        }
    }

    // returns true while the stored sleep timer has not expired yet
    private fun isAdRequestSleepTimerRunning(
        localValues: JSONObject,
    ): Boolean {
        // True while the current time is before the stored sleep end in milliseconds; 0 or a
        // missing value is never running.
        try {
            val localAdRequestSleepTimer = localValues.optLong("sl")
            localValues.optLong("last_adRequest_time")
            if (System.currentTimeMillis() < localAdRequestSleepTimer) {
                return true
            }
        } catch (e: Exception) {
        }

        return false
    }

      /**
       * Raises the local skip count by one while it stays within the header's sk, also raises the
       * show count, stores both and returns true; e.g. header sk 2 with local 1 gives 2 and true,
       * while local 2 gives false and stores nothing.
       */
      private fun isAdRequestSkipCounterRunning(
        localValues: JSONObject,
        headerValues: JSONObject
    ): Boolean {
        try {
            val headerAdRequestSkipCounter = headerValues.optInt("sk")

            val localAdRequestSkipCounter = localValues.optInt("sk")
            val localShowAdCounter = localValues.optInt("sh") + 1


            val adShowCounter = localAdRequestSkipCounter + 1
            if (adShowCounter <= headerAdRequestSkipCounter) {
                localValues.put("sh", localShowAdCounter)
                localValues.put("sk", adShowCounter)
                storeAdSequenceParams(localValues.toString(), false)
                return true
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
        return false
    }

    /**
     * Header data is stored only when it has "sh", and empty header data removes the stored
     * header, which turns sequencing off for the spot. Local counters are stored as given.
     */
    private fun storeAdSequenceParams(data: String?, isHeaderData: Boolean) {
        if (mContext != null) {
            val sharedPreference =
                SPHelper.getSharedPreference(mContext!!, "ad_seq_and_blk_pref")
            JioLog.d("${jioAdView?.adSpotId}: Ad sequencing value $data, isHeader = $isHeaderData")

            try {
                if (isHeaderData) {
                    if (!TextUtils.isEmpty(data)) {
                        val headerData = JSONObject(data!!)
                        if (headerData.has("sh")) {
                            sharedPreference.edit()
                                .putString(
                                    "adspotSequenceHeader_" + jioAdView?.adSpotId,
                                    headerData.toString()
                                )
                                .apply()
                        }
                    } else {
                        // no header data - the stored header value is removed
                        sharedPreference.edit()
                            .remove("adspotSequenceHeader_" + jioAdView?.adSpotId)
                            .apply()
                    }
                } else {
                    sharedPreference.edit()
                        .putString("adspotSequenceLocal_" + jioAdView?.adSpotId, data)
                        .apply()
                }
            } catch (e: Exception) {
                JioLog.e("Exception while storing Ad sequence header value " + Utility.printStacktrace(e))
            }
        }
    }

     /**
      * Downloads the master config and then sends the request whatever the outcome. Only apps
      * without a publisher-set package name, or trusted apps, download; others, and a missing
      * context, go straight to the request. A destroyed view found in a callback triggers
      * onDestroy instead.
      */
     private fun fetchMasterConfigData(adRequestModel: AdRequestModel) {
        if (mContext != null) {

            if (TextUtils.isEmpty(jioAdView?.packageName)
                        || MasterConfigController.isTrustedApp(mContext!!)
            ) {
                val networkTaskListener: NetworkTaskListener =
                    object : NetworkTaskListener {
                        override fun onSuccess(
                            response: String?,
                            headers: Map<String, String>?
                        ) {
                            if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                                JioLog.d("JioAdView object already destroyed in onsuccess on masterConfigFetch")
                                onDestroy()
                                return
                            }
                            proceedWithAdRequest(adRequestModel)
                        }

                        override fun onError(responseCode: Int, error: Any?) {
                            if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                                JioLog.d("JioAdView object already destroyed in onerror on masterConfigFetch")
                                onDestroy()
                                return
                            }
                            proceedWithAdRequest(adRequestModel)
                        }

                    }

                MasterConfigController.downloadMasterConfig(
                    networkTaskListener,
                    mContext!!,
                    getFilteredPackageName() ?: ""
                )

            } else {
                proceedWithAdRequest(adRequestModel)
            }
        } else {
            proceedWithAdRequest(adRequestModel)
        }
    }

    internal fun retrieveAndProcessLocalAd(shouldCheckProd : Boolean) {
        try {
            // Each call shuts down any previous executor, letting its queued work finish, and
            // creates a new single-thread executor.
            executorService?.shutdown()
            executorService = Executors.newSingleThreadExecutor()
            val runnable = Runnable { runLocalAdRetrieval(shouldCheckProd) }
            executorService!!.submit(runnable)
        } catch (e: Exception) {
            JioLog.e(jioAdView?.adSpotId+": exception while retrieving local ad: ${e.message}")
            // A failure to schedule is handled as an empty response, which processResponse reports
            // as no fill.
            processResponse(null, HashMap())
        }
    }

    // Picks a locally stored production ad (or a backup ad) and hands it to processSelectedMultiAd
    private fun runLocalAdRetrieval(shouldCheckProd: Boolean) {
        // Selects a stored ad: a production ad when shouldCheckProd is true, otherwise a backup
        // ad, except PRISM, which fails with "No ad in Inventory". The duration is the publisher's
        // custom duration, or -1, for custom ads and the requested duration otherwise. The
        // callback resets isAdPGM and passes everything to processSelectedMultiAd. Exceptions go
        // on as an empty response.
        try {
            val consolidatedMetadata = getConsolidatedMetadata()
            if (mContext == null || jioAdView == null || jioAdView!!.adSpotId == null || jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                return
            }

            JioLog.d(jioAdView!!.adSpotId + " : shouldCheckProd :" + shouldCheckProd)
            if (shouldCheckProd) {
                JioLog.i("Checking if Production Ad Available locally")
                var duration = -1L
                if (jioAdViewListener != null) {
                    duration = if (jioAdViewListener!!.isPublisherUsingCustomAd()) jioAdViewListener!!.getCustomUpdatedAdDuration() ?: -1L
                    else
                        jioAdViewListener!!.getRequestedAdDuration().toLong()
                }

                MasterConfigController.getProductionAd(
                    mContext!!,
                    jioAdView!!.adType!!,
                    jioAdView!!.adSpotId,
                    ccbString, duration,
                    consolidatedMetadata, teValue,
                    if (jioAdViewListener != null) jioAdViewListener!!.shouldUseVolley() else false, object :
                        AdSelector.MultiAdSelectionListener {
                        override fun onAdSelected(
                            selectedProdAd: JSONObject?,
                            adspotHeaders: JSONObject?,
                            campaignHeaders: JSONObject?,
                            masterConfigHeaders: JSONObject?,
                            pdocc: String?,
                            pgmServerHeaders: Map<String, String>?,
                            skippedAd: ArrayList<String>?, skippedCampaigns: ArrayList<String>?
                        ) {
                            isAdPGM = false
                            processSelectedMultiAd(
                                selectedProdAd,
                                true,
                                adspotHeaders,
                                campaignHeaders,
                                masterConfigHeaders,
                                pdocc,
                                pgmServerHeaders
                            )
                        }
                    }, getAdRequestModel(),
                    getFilteredPackageName() ?: "", podCount, false
                )
            } else if (mAdType != JioAdView.AD_TYPE.PRISM) {
                var duration1 = -1L
                if (jioAdViewListener != null) {
                    duration1 = if (jioAdViewListener!!.isPublisherUsingCustomAd()) jioAdViewListener!!.getCustomUpdatedAdDuration() ?: -1L
                    else
                        jioAdViewListener!!.getRequestedAdDuration().toLong()
                }

                MasterConfigController.getBackupAd(mContext!!, jioAdView!!.adType!!, jioAdView?.adSpotId, ccbString, duration1, consolidatedMetadata, teValue,
                    if (jioAdViewListener != null) jioAdViewListener!!.shouldUseVolley() else false,
                    object : AdSelector.MultiAdSelectionListener {
                        override fun onAdSelected(
                            selectedProdAd: JSONObject?,
                            adspotHeaders: JSONObject?,
                            campaignHeaders: JSONObject?,
                            masterConfigHeaders: JSONObject?,
                            pdocc: String?,
                            pgmServerHeaders: Map<String, String>?,
                            skippedAd: ArrayList<String>?, skippedCampaigns: ArrayList<String>?
                        ) {
                            isAdPGM = false
                            processSelectedMultiAd(
                                selectedProdAd,
                                false,
                                adspotHeaders,
                                campaignHeaders,
                                masterConfigHeaders,
                                pdocc,
                               pgmServerHeaders
                            )
                        }
                    }, getAdRequestModel(),
                    getFilteredPackageName() ?: "", podCount
                    , false,
                )
            } else {
                val jioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                jioAdError.errorDescription = "No ad in Inventory"
                jioAdViewListener?.adFailedToLoad(
                    jioAdError, false, ErrorRequestModel.Severity.HIGH,
                    getAdId(), "retrieveAndProcessLocalAd", "JioAdViewController"
                )
            }
        } catch (e: Exception) {
            JioLog.e(jioAdView?.adSpotId + ": exception while retrieving local ad: " + Utility.printStacktrace(e))
            processResponse(null, HashMap())
        }
    }

    /**
     * Turns a locally selected ad into a body and header map for processResponse. A programmatic
     * ad uses pdocc and its server headers unchanged. Otherwise headers come from the ad's config,
     * then the ad spot, campaign (except "fcr") and master config sections, then loc and VCE from
     * the stored master config and the previous block header, a later source replacing an earlier
     * one; all of it also goes into JIO_DATA as JSON. Nothing selected gives a null body, which
     * becomes no fill.
     */
    internal fun processSelectedMultiAd(selectedProdAd: JSONObject?, isProdAdSelected: Boolean,
                                        adspotHeaders: JSONObject?, campaignHeaders: JSONObject?,
                                        masterConfigHeaders: JSONObject?, pdocc: String?,
                                        pgmServerHeaders: Map<String, String>?) {

        if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) return

        var ad: String? = null
        var headers = HashMap<String, String>()
        val jsonHeader = JSONObject()

        // Check PGM
        if (pdocc != null && pgmServerHeaders != null) {
            ad = pdocc
            headers.putAll(pgmServerHeaders)

            JioLog.d("Ad selected is PGM inside JioAdViewController")
            isAdPGM = true

        } else { // Else, check pdo
            if (selectedProdAd != null || (adspotHeaders != null && adspotHeaders.has(
                    Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader
                ))
            ) {
                try {
                    if (selectedProdAd != null && selectedProdAd.has("ad")) {
                        ad = selectedProdAd.getString("ad")
                    }

                    if (isProdAdSelected && selectedProdAd != null && selectedProdAd.has("latencyPerAd")) {
                        latencyPerAd = selectedProdAd.optInt("latencyPerAd")
                        JioLog.d("latencyPerAd found in production ad $latencyPerAd")
                    }

                    if (selectedProdAd != null && selectedProdAd.has("config")) {
                        val configObj: JSONObject = selectedProdAd.getJSONObject("config")
                        val keys: Iterator<String> = configObj.keys()

                        // Fill out headers list from JSONObject
                        var key: String
                        while (keys.hasNext()) {
                            key = keys.next()
                            // "fmt" also sets Content-Type so the ad is routed like a network
                            // response: "1" or "3" give application/xml, "0" application/json, "2"
                            // text/html; e.g. {"fmt":"2"} routes the ad as HTML. Other values add
                            // no Content-Type.
                            if (key.equals("fmt", ignoreCase = true)) {

                                val value = configObj.getString(key)
                                var contentType: String? = null
                                if ("1".equals(value, ignoreCase = true) || "3".equals(
                                        value,
                                        ignoreCase = true
                                    )
                                ) {
                                    contentType = "application/xml"
                                } else if ("0".equals(value, ignoreCase = true)) {
                                    contentType = "application/json"
                                } else if ("2".equals(value, ignoreCase = true)) {
                                    contentType = "text/html"
                                }
                                if (contentType != null) {
                                    headers[Constants.ResponseHeaderKeys.Content_Type.responseHeader] =
                                        contentType
                                    jsonHeader.put(
                                        Constants.ResponseHeaderKeys.Content_Type.responseHeader,
                                        contentType
                                    )
                                }
                            }
                            // Map value to header key as per JIO headers (as in response header)
                            val jioHeader = Utility.getMultiAdHeaderKey(key)
                            // Keys with a known header name are stored under that name, the rest
                            // under their own key.
                            if (!TextUtils.isEmpty(jioHeader)) {
                                headers[jioHeader!!] = configObj.getString(key)
                                jsonHeader.put(jioHeader, configObj.getString(key))
                            } else {
                                headers[key] = configObj.getString(key)
                                jsonHeader.put(key, configObj.getString(key))
                            }
                        }
                    }

                    getMultiAdAdspotHeader(adspotHeaders, headers, jsonHeader)

                    // Add headers from campaign section into headers and JSONObject
                    var key: String
                    if (campaignHeaders != null) {
                        val keyIterator: Iterator<String> = campaignHeaders.keys()
                        while (keyIterator.hasNext()) {
                            key = keyIterator.next()
                            if ("fcr" != key) {
                                // Map value to header key as per JIO headers (as in response header)
                                val jioHeader = Utility.getMultiAdHeaderKey(key)
                                if (!TextUtils.isEmpty(jioHeader)) {
                                    headers[jioHeader!!] = campaignHeaders.getString(key)
                                    jsonHeader.put(jioHeader, campaignHeaders.getString(key))
                                } else {
                                    headers[key] = campaignHeaders.getString(key)
                                    jsonHeader.put(key, campaignHeaders.getString(key))
                                }
                            }
                        }
                    }

                    // Add headers from master config section into headers and JSONObject
                    // and MasterConfig Data
                    if (masterConfigHeaders != null) {
                        val keyIterator: Iterator<String> = masterConfigHeaders.keys()
                        while (keyIterator.hasNext()) {
                            key = keyIterator.next()
                            // Map value to header key as per JIO headers (as in response header)
                            val jioHeader = Utility.getMultiAdHeaderKey(key)
                            if (!TextUtils.isEmpty(jioHeader)) {
                                headers[jioHeader!!] = masterConfigHeaders.getString(key)
                                jsonHeader.put(jioHeader, masterConfigHeaders.getString(key))
                            } else {
                                headers[key] = masterConfigHeaders.getString(key)
                                jsonHeader.put(key, masterConfigHeaders.getString(key))
                            }
                        }
                    }
                    val masterconfigData = MasterConfigController.getMasterConfigAdspotData(mContext!!, jioAdView?.adSpotId, getFilteredPackageName() ?: "")
                    val masterConfigObj = JSONObject(masterconfigData)
                    if (masterConfigObj.has("config")) {
                        val masterConfigObjNew: JSONObject = masterConfigObj.get("config") as JSONObject
                        if (masterConfigObjNew.has("loc")) {
                            headers["loc"] = masterConfigObjNew.get("loc") as String
                            jsonHeader.put("loc", masterConfigObjNew.get("loc") as String)
                        } else {
                            JioLog.d("LOC is not present in ad config")
                        }

                        if (masterConfigObjNew.has(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader)) {
                            headers[Constants.ResponseHeaderKeys.JIO_VCE.responseHeader] = masterConfigObjNew.get(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader) as String? ?: ""
                            jsonHeader.put(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader,masterConfigObjNew.get(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader) as String? ?: "")
                        }
                    }
                    // The block header of the previous response is carried over so
                    // saveBlockCacheAdTime still sees it.
                    if (responseHeaders?.containsKey(Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader) == true) {
                        headers[Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader] = responseHeaders!![Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader].toString()
                        jsonHeader.put(Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader, responseHeaders!![Constants.ResponseHeaderKeys.Jio_BLOCK.responseHeader])
                    }

                    headers[Constants.ResponseHeaderKeys.JIO_DATA.responseHeader] =
                        jsonHeader.toString()

                    JioLog.i("Ad headers for " + jioAdView?.adSpotId + ": " + headers)
                    JioLog.i("Ad response for " + jioAdView?.adSpotId)
                    JioLog.printLongResponse(ad)

                } catch (jsone: JSONException) {
                    // A JSON error part-way leaves the headers gathered so far, and processing
                    // continues with them.
                    jsone.printStackTrace()
                    Utility.printStacktrace(jsone)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                ad = null
                JioLog.i("Ad Not Available")
            }
        }
        responseHeaders = headers
        processResponse(ad, headers)
    }

    /**
     * Copies every ad spot config entry into both header collections, renamed to its header name
     * when one is known.
     */
    private fun getMultiAdAdspotHeader(
        adspotHeaders: JSONObject?,
        headers: MutableMap<String, String>,
        jsonHeader: JSONObject
    ) {
        if (adspotHeaders != null) {
            val keys = adspotHeaders.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val masterConfigHeaderKey = Utility.getMultiAdHeaderKey(key)
                if (!TextUtils.isEmpty(masterConfigHeaderKey)) {
                    headers[masterConfigHeaderKey!!] = adspotHeaders.getString(key)
                    jsonHeader.put(masterConfigHeaderKey, adspotHeaders.getString(key))
                } else {
                    headers[key] = adspotHeaders.getString(key)
                    jsonHeader.put(key, adspotHeaders.getString(key))
                }
            }
        }
    }

    /**
     * Chooses between a network request and a stored multi-ad. With the spot's "ma" equal to "1",
     * multi-ad turns on and te comes from the app-level preference, or from the spot's "te" when
     * that is empty or "0". A request goes out when the stored multi-ad version "vr" differs from
     * the config's or none is stored; e.g. stored "3" and config "4" sends a request, while both
     * "4" uses the stored ad. PRISM skips all of this.
     */
    private fun proceedWithAdRequest(
        requestModel: AdRequestModel
    ) {
        if (mContext != null && !TextUtils.isEmpty(requestModel.adspotId)) {
            JioLog.d(requestModel.adspotId + " :proceedWithAdRequest")
            if (mAdType != JioAdView.AD_TYPE.PRISM && mContext != null) {
                var shouldMakeAdRequest = false
                try {
                    val packageName = getFilteredPackageName()
                    JioLog.d(requestModel.adspotId + " : packageName: " + packageName)
                    var adSpotJson: String? = null
                    if (!TextUtils.isEmpty(packageName)) {
                        adSpotJson = MasterConfigController.getMasterConfigAdspotData(
                            mContext!!,
                            requestModel.adspotId!!,
                            packageName!!
                        )
                    }
                    // Without stored spot data or a config node shouldMakeAdRequest stays false;
                    // getAd only honours it with multi-ad enabled, so the request still goes out.
                    adSpotJson?.let {
                        if (!TextUtils.isEmpty(it)) {
                            val jsonObject = JSONObject(it)
                            if (jsonObject.has("config")) {
                                val config = jsonObject.getJSONObject("config")
                                if (config != null && config.has("ma")) {
                                    if (config.getString("ma") == "1") {
                                        teValue = SPHelper.get(
                                            mContext!!,
                                            0,
                                            "master_config_pref",
                                            "config_level_te_" + getFilteredPackageName(),
                                            ""
                                        ) as String
                                        JioLog.d(requestModel.adspotId + " :te value taken from app level")
                                        if (TextUtils.isEmpty(teValue) || (teValue != null && teValue!!.equals(
                                                "0"
                                            ))
                                        ) {
                                            if (config.has("te")) {
                                                teValue = config.optString("te").toString()
                                            }
                                        }
                                        JioLog.d(requestModel.adspotId + " :MultiAd feature is enabled, te:" + teValue)
                                        isMultiAdEnabled = true
                                        val oldMasterConfigDataStr = SPHelper.get(
                                            mContext!!,
                                            0,
                                            "multiad_pref",
                                            requestModel.adspotId!!,
                                            ""
                                        ) as String
                                        val oldMasterConfigData = oldMasterConfigDataStr
                                        val oldMasterConfig: JSONObject? =
                                            if (!TextUtils.isEmpty(oldMasterConfigData)) {
                                                JSONObject(oldMasterConfigData)
                                            } else null
                                        var oldMasterConfigVersion: String? = null
                                        if (oldMasterConfig != null && oldMasterConfig.has("vr")) {
                                            oldMasterConfigVersion =
                                                oldMasterConfig.optString("vr")
                                        }
                                        if (oldMasterConfigVersion != null && !oldMasterConfigVersion.equals(
                                                config.optString("vr"),
                                                ignoreCase = true
                                            )
                                        ) {
                                            JioLog.d(
                                                requestModel.adspotId + " :master config Version Changed : Old vr : " + oldMasterConfigVersion + " New vr : " +
                                                        config.optString("vr")
                                            )
                                            shouldMakeAdRequest = true
                                        } else {
                                            if (oldMasterConfigVersion == null) {
                                                JioLog.d("oldMasterConfigVersion is null means 1st ad request")
                                                shouldMakeAdRequest = true
                                            } else {
                                                JioLog.d(
                                                    requestModel.adspotId + " :Config version is same.Show ad from local storage. vr = " +
                                                            config.optString("vr")
                                                )
                                            }
                                        }
                                    } else {
                                        shouldMakeAdRequest = true
                                    }
                                } else {
                                    shouldMakeAdRequest = true
                                    JioLog.d(requestModel.adspotId + " :adspot does not have multi ad node")
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    JioLog.e("Error in onSuccess() of masterConfig " + Utility.printStacktrace(e))
                    Utility.logError(
                        requestModel.context,
                        requestModel.adspotId,
                        ErrorRequestModel.Severity.HIGH,
                        "EXCEPTION_AFTER_ON_SUCCESS_OF_MASTER_CONFIG",
                        e.toString(),
                        jioAdViewListener?.getCSLValue(),
                        null,
                        "onSuccessOfMasterConfigResponse",
                        "JioAdViewController", jioAdViewListener?.shouldUseVolley(), null
                    )
                }
                // te is used only when the context is an Activity; otherwise it is cleared and ""
                // is sent.
                if (!TextUtils.isEmpty(teValue) && mContext is Activity) {
                    getAd(shouldMakeAdRequest, requestModel, teValue!!)
                } else {
                    teValue = null
                    getAd(shouldMakeAdRequest, requestModel, "")
                }
            } else {
                getAd(false, requestModel, "")
            }
        }
    }

    /**
     * Refreshes the ccb value, then with multi-ad either requests, when asked to or when no ad is
     * stored for the spot, or serves the stored ad; without multi-ad it requests.
     */
    private fun getAd(shouldMakeAdRequest: Boolean, requestModel: AdRequestModel, te: String) {
        ccbString = Utility.getCcbValue(mContext, jioAdView?.adSpotId)
        teValue = te
        if (isMultiAdEnabled) {
            if (shouldMakeAdRequest) {
                checkThrottleLogicAndMakeAdRequest(requestModel, te)
            } else {
                val isAdPresentInSp = MasterConfigController.isAdPresentInSp(requestModel.adspotId)
                JioLog.d(requestModel.adspotId + " :check if ad Present In Sp = $isAdPresentInSp")
                if (isAdPresentInSp) {
                    retrieveAndProcessLocalAd(true)
                } else {
                    checkThrottleLogicAndMakeAdRequest(requestModel, te)
                }
            }
        } else {
            makeAdRequest(isMultiAdEnabled, requestModel, te, null)
        }
    }

    /**
     * Checks if Throttle logic is enabled or not. If yes, determine
     * the domain name and make ad request to that domain
     */
    private fun checkThrottleLogicAndMakeAdRequest(
        requestModel: AdRequestModel,
        te: String?
    ) {
        // With throttling on, each request advances the spot's index and the master config maps it
        // to a domain: "NO_FILL" fails with NOFILL and the fibo timer, "BACKUP_AD" serves a stored
        // backup ad, and any other value, null included, is used as the request domain.
        if (isThrottleLogicEnabled && mContext != null && !TextUtils.isEmpty(requestModel.adspotId)) {
            val index = MasterConfigController.getIncrementedIndex(requestModel.adspotId!!)!!
            JioLog.d(requestModel.adspotId + " :Throttle logic enabled, index $index")
            val masterConfigAdSpot: String? = MasterConfigController.getMasterConfigAdspotData(
                mContext!!,
                requestModel.adspotId!!,
                getFilteredPackageName() ?: ""
            )
            val selectedDomainName = MasterConfigController.getDomainName(
                requestModel.adspotId!!,
                masterConfigAdSpot, index
            )
            JioLog.d(requestModel.adspotId + " :Selected Domain name: $selectedDomainName")
            when {
                selectedDomainName != null && selectedDomainName.equals(
                    "NO_FILL",
                    ignoreCase = true
                ) -> {
                    val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    jioAdError.errorDescription = "No Ad in Inventory"
                    jioAdViewListener!!.adFailedToLoad(
                        jioAdError, true, ErrorRequestModel.Severity.HIGH, "",
                        "isThrottleLogicEnabled()", "JioAdViewController"
                    )
                }
                selectedDomainName != null && selectedDomainName.equals(
                    "BACKUP_AD",
                    ignoreCase = true
                ) -> {
                    retrieveAndProcessLocalAd(false)
                }
                else -> {
                    makeAdRequest(isMultiAdEnabled, requestModel, te, selectedDomainName)
                }
            }
        } else {
            JioLog.d("Throttle logic disabled")
            makeAdRequest(isMultiAdEnabled, requestModel, te, null)
        }
    }

    /**
     * Sends the network request. A missing context or destroyed listener reports ERROR_UNKNOWN. A
     * JioAdsLoader supplies content length and cue points and makes this request single-ad, while
     * PRISM takes the multi-ad path. Success stores the body and headers for handleResponse,
     * except PRISM warmup responses, which are dropped. Errors try a backup ad under multi-ad,
     * else clear the view and report ERROR_NETWORK_ERROR with the fibo timer.
     */
    private fun makeAdRequest(
        isMultiAdEnabled: Boolean,
        adRequestModel: AdRequestModel,
        te: String?,
        selectedDomainName: String?
    ) {
        JioLog.d("inside makeAdRequest.isMultiAdEnabled : $isMultiAdEnabled")
        if (!(mContext != null && jioAdViewListener != null && !jioAdViewListener!!.isDestroyed())) {
            val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_UNKNOWN)
            jioAdError.errorDescription = "Ad failed to load: Unknown Error"
            jioAdViewListener?.adFailedToLoad(
                jioAdError, true, ErrorRequestModel.Severity.HIGH, getAdId(),
                "makeAdRequest:onError", "JioAdViewController"
            )
            return
        }
        var isMultiAdEnabledVal = isMultiAdEnabled
        // A new handler per request; cancelAdRequestTimer and companion tracking use the latest
        // one.
        mConnectionHandler = ConnectionHandler(mContext!!)

        if (jioAdViewListener?.getJioAdsLoader() != null) {
            val jioAdsLoader: JioAdsLoader? = jioAdViewListener?.getJioAdsLoader()
            if (jioAdsLoader != null) {
                mConnectionHandler?.setJioAdsLoader(jioAdsLoader)
                jioAdsLoader.contentVideoLength?.let { mConnectionHandler?.setContentVideoLength(it) }
                val cuePoints: ArrayList<Long>? = jioAdsLoader.contentVideoCuePoint
                if (cuePoints != null && mConnectionHandler != null) {
                    mConnectionHandler!!.setCOntentVideoCuePoints(cuePoints)
                }
            }
            isMultiAdEnabledVal = false
        }

        if (mAdType == JioAdView.AD_TYPE.PRISM) {
            isMultiAdEnabledVal = true
        }
        val handler = mConnectionHandler ?: return
        handler.makeAdRequest(
            isMultiAdEnabledVal, adRequestModel,
            object : NetworkTaskListener {
                override fun onSuccess(response: String?, headers: Map<String, String>?) {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        cancelAdRequestTimer()
                        JioLog.i("Response headers for " + jioAdView?.adSpotId + ": " + headers)
                        JioLog.i("Ad response for " + jioAdView?.adSpotId)
                        JioLog.printLongResponse(response)
                        if (mAdType == JioAdView.AD_TYPE.PRISM && parseConfigResponse != null) {
                            val ttl = adRequestModel.wu
                            if (ttl != null && ttl == 1) return
                        }
                        adResponse = response
                        responseHeaders = headers
                        jioAdView?.setHeaders(headers)
                        handleResponse(adRequestModel)
                    } else {
                        JioLog.d("JioAdView object already destroyed in onSuccess adrequest")
                        onDestroy()
                    }
                }

                override fun onError(responseCode: Int, error: Any?) {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        if (isMultiAdEnabledVal) {
                            JioLog.d("Error while getting multi ad response so trying backup ad.Error: $error")
                            retrieveAndProcessLocalAd(false)
                        } else {
                            JioLog.d("onError for: " + jioAdView?.adSpotId)
                            if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                                cancelAdRequestTimer()
                                Handler(Looper.getMainLooper()).post { jioAdView?.removeAllViews() }
                                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NETWORK_ERROR)
                                // Example description: "Ad failed to load: 404-Not Found".
                                jioAdError.errorDescription = "Ad failed to load: $responseCode-$error"
                                jioAdViewListener?.adFailedToLoad(
                                    jioAdError, true, ErrorRequestModel.Severity.HIGH,
                                    getAdId(), "makeAdRequest:onError", "JioAdViewController"
                                )
                            } else {
                                JioLog.d("JioAdView object already destroyed")
                            }
                        }
                        // responseHeaders is not replaced on error, so sequencing config and block
                        // time come from the previous response's headers; an empty sequencing
                        // value removes the stored header.
                        storeAdSequenceParams(
                            getStringValue(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG),
                            true
                        )
                        saveBlockCacheAdTime()
                    } else {
                        JioLog.d("JioAdView object already destroyed in onerror of adrequest")
                        onDestroy()
                    }
                }

            }, te, selectedDomainName
        )
    }

    // Handles an incoming ad response: checks trust and mediation, stores sequencing data,
    // and routes the response to the matching listener, renderer or error path.
    private fun processResponse(jioAdResponse: String?, headers: Map<String, String>?) {
        // Routes a response. Custom ad publishers must be trusted apps, except during a custom
        // selection, which receives null. Otherwise mediation is handed over directly; then local
        // store, global id, sequencing config and block time are saved, an empty body reports no
        // fill, and a body is classified as native JSON, VAST, HTML interstitial, HTML dynamic
        // display or PRISM by ad type and Content-Type or ad type header. success false maps the
        // first error code to an error type.
        jioAdViewListener?.let {
            if (it.isDestroyed()) {
                JioLog.d("JioAdView object already destroyed")
                return
            }
            if (it.isPublisherUsingCustomAd() && !isTrustedApp()) {
                if (it.isCustomSelectionOngoing()) {
                    responseListener?.onResponseReceived(null)
                } else {
                    JioLog.e("This functionality is only available for Trusted Apps")
                    val jioAdError = getJioAdError(JioAdErrorType.ERROR_RESTRICTED_API)
                    it.adFailedToLoad(jioAdError, false, severity = ErrorRequestModel.Severity.HIGH, adId = getAdId(), methodName = "processResponse", className = "JioAdViewController")
                }
            } else {
                initMediationHeaderArray(headers)
                if (checkMediation(headers)) {
                    return
                }
                cancelAdRequestTimer()
                storeLS()
                storeGlobalID()
                if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.responseHeader)) {
                    // Sequencing config comes from its own header, else from JIO_DATA, else,
                    // without multi-ad, from pod.app_zone inside JIO_DATA.
                    storeAdSequenceParams(getStringValue(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG), true)
                } else {
                    if (headers != null && headers.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.responseHeader)) {
                        val jioData = getStringValue(Constants.ResponseHeaderKeys.JIO_DATA)
                        try {
                            val data = JSONObject(jioData)
                            if (data.has(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.responseHeader)) {
                                storeAdSequenceParams(data.getString(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.responseHeader), true)
                            } else {
                                if (!isMultiAdEnabled && data.has("pod")) {
                                    val podJSONobject = data.getJSONObject("pod")
                                    if (podJSONobject.has("app_zone")) {
                                        val appZone = podJSONobject.getJSONObject("app_zone")
                                        if (appZone.has(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.responseHeader)) {
                                            storeAdSequenceParams(appZone.getString(Constants.ResponseHeaderKeys.Jio_AD_SEQUENCING_CONFIG.responseHeader), true)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                saveBlockCacheAdTime()

                if (TextUtils.isEmpty(jioAdResponse)) {
                    val jioAdError = getJioAdError(JioAdErrorType.ERROR_NOFILL)
                    jioAdError.errorDescription = "No Ad in Inventory"
                    if (isNativeVideoAd() && jioAdViewListener?.isWaitingForVideoAdToComplete() == true) {
                        jioAdView?.setJioAdError(jioAdError, false)
                    } else {
                        jioAdViewListener?.adFailedToLoad(jioAdError, true, severity = ErrorRequestModel.Severity.HIGH, adId = getAdId(), methodName = "makeAdRequest", className = "JioAdViewController")
                    }


                    // An empty response in an infinite loop completes both renderers while no
                    // media is playing.
                    if(mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioAdView?.adpodVariant == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
                        jioInstreamVideo?.apply {
                            if (!isMediaInProgress()) {
                                //calling Utility1
                                jioInstreamVideo?.let {
                                    it.jioVastAdRendererUtility1?.onComplete()
                                }
                                //calling Utility2
                                jioInstreamVideo?.let {
                                    it.jioVastAdRendererUtility2?.onComplete()
                                }
                            }
                        }
                    }
                    return
                }

                var jsonObject: JSONObject? = null
                var jsonObjError: JSONObject? = null
                var success = true
                var jioAdErrorType = JioAdErrorType.ERROR_NOFILL
                try {
                    jsonObject = JSONObject(jioAdResponse!!)
                    if (jsonObject.has("success")) {
                        success = jsonObject.getBoolean("success")
                    } else {
                        // Without multi-ad a body lacking "success" counts as success; with
                        // multi-ad it is wrapped as
                        // {"result":<body>,"success":true,"statusCode":200} so
                        // parseNativeOrDynamicJsonResponse accepts it.
                        if(!isMultiAdEnabled) {
                            success = true
                        } else {
                            val newJSONObject = JSONObject()
                            newJSONObject.put("result", jsonObject)
                            newJSONObject.put("success", true)
                            newJSONObject.put("statusCode", 200)

                            jsonObject = newJSONObject
                        }
                    }
                    if (!success && jsonObject.has("errors")) {
                        val jsonArray = jsonObject.getJSONArray("errors")
                        // Only the first error entry is used.
                        jsonObjError = jsonArray.getJSONObject(0)
                    }
                } catch (e: Exception) {
                    // A body that is not JSON, such as VAST XML or HTML, throws here and counts as
                    // success so it can be routed by type.
                    success = true
                }

                if (success) {
                    if (!TextUtils.isEmpty(jioAdResponse) &&
                        (mAdType == JioAdView.AD_TYPE.CONTENT_STREAM ||
                        mAdType == JioAdView.AD_TYPE.INFEED ||
                        mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE ||
                                mAdType == JioAdView.AD_TYPE.INTERSTITIAL ||
                                mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) && (isNativeResponse(headers) || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 7 || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 10)
                    ) {

                        // Response type 0 is native JSON; the parsed, possibly wrapped, JSON goes
                        // to the listener.
                        jioAdViewListener?.setResponseType(0)
                        JioLog.d("${jioAdView?.adSpotId}: jio Native Ad")
                        if (jsonObject != null) {
                            jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                            responseListener?.onResponseReceived(jsonObject.toString())
                        } else {

                            if (jioAdResponse?.trim { it <= ' ' } != "") {
                                jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                                responseListener?.onResponseReceived(jioAdResponse?.trim { it <= ' ' })
                            }
                        }
                    } else if ((mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO ||
                                mAdType == JioAdView.AD_TYPE.INTERSTITIAL ||
                                mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY ||
                                mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) && (isVastResponse(headers) || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 5 || getValue(Constants.ResponseHeaderKeys.Jio_AD_TYPE)
                            == 10 ||
                                getValue(Constants.ResponseHeaderKeys.Jio_AD_TYPE) == 11) &&
                        !TextUtils.isEmpty(jioAdResponse)
                    ) {
                        // Response type 1 is VAST; an instream view already PREPARED keeps its
                        // state.
                        jioAdViewListener?.setResponseType(1)
                        JioLog.i("Jio Vast Ad")
                        if (jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                            if (jioAdView?.adState != JioAdView.AdState.PREPARED) {
                                jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                            }
                        } else {
                            jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                        }

                        // A new VAST controller when none exists or the pod loops forever;
                        // otherwise the existing one takes the new response.
                        if(mAdController == null || jioAdViewListener?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
                            mAdController = JioVastAdController(jioAdViewListener)
                            (mAdController as JioVastAdController).init(jioAdResponse, responseListener, jioAdView, mContext)
                        } else {
                            (mAdController as JioVastAdController).init(jioAdResponse, responseListener, jioAdView, mContext)
                        }
                    } else if (mAdType == JioAdView.AD_TYPE.INTERSTITIAL && isHtmlResponse(headers) && !TextUtils.isEmpty(jioAdResponse)) {
                        // Response type 2 is HTML; macros are replaced before the body is
                        // delivered.
                        jioAdViewListener?.setResponseType(2)
                        JioLog.d("Jio Interstitial Ad")
                        jioAdViewListener?.adReceived()
                        jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                        responseListener?.onResponseReceived(
                            Utility.replaceMacros(
                                mContext,
                                jioAdResponse, jioAdView?.adSpotId,
                                ccbString,
                                jioAdViewListener?.getAdvertisingId(),
                                jioAdViewListener?.getSubscriberId(),
                                jioAdViewListener?.getCustomMetaData(),
                                "", JioAdView.AD_TYPE.INTERSTITIAL,"",1,false,jioAdView?.packageName,headers?.get("cid"),jioAdView,false)
                        )
                    } else if (
                        mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY &&
                        isHtmlResponse(headers) && !TextUtils.isEmpty(jioAdResponse) || getValue(
                            Constants.ResponseHeaderKeys.Jio_AD_TYPE
                        ) == 10
                    ) {
                        jioAdViewListener?.setResponseType(2)
                        JioLog.d("Jio Dynamic Display HTML Ad")
                        // A refresh skips onAdReceived and the RECEIVED state.
                        if (!jioAdViewListener!!.isAdReqCalledByRefresh()) {
                            jioAdViewListener?.adReceived()
                            jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                        }
                        responseListener?.onResponseReceived(
                            Utility.replaceMacros(
                                mContext,
                                jioAdResponse, jioAdView?.adSpotId,
                                ccbString,
                                jioAdViewListener?.getAdvertisingId(),
                                jioAdViewListener?.getSubscriberId(),
                                jioAdViewListener?.getCustomMetaData(),
                                "", JioAdView.AD_TYPE.DYNAMIC_DISPLAY,"",1,false,jioAdView?.packageName,headers?.get("cid"),jioAdView,false)
                        )
                    } else if (mAdType == JioAdView.AD_TYPE.PRISM && isNativeResponse(headers)) {
                        jioAdViewListener?.setResponseType(0)
                        val adView = jioAdView
                        val context = mContext
                        jioXrayAdViewController = JioXrayAdViewController(adView, context, jioAdViewListener, jioAdViewListener?.getCustomNativeSize())
                        jioXrayAdViewController?.loadPrism(jioAdResponse, jioAdView?.prismContainer)
                    } else {
                        // No route matched: ERROR_MISMATCH_AD_TYPE with LOW severity and no fibo
                        // timer.
                        val jioAdError =
                            getJioAdError(JioAdErrorType.ERROR_MISMATCH_AD_TYPE)
                        jioAdError.errorDescription = "Mismatch Ad Type"
                        jioAdViewListener?.let { listener ->
                            listener.adFailedToLoad(
                                jioAdError,
                                false,
                                severity = ErrorRequestModel.Severity.LOW,
                                adId = getAdId(),
                                methodName = "processResponse",
                                className = "JioAdViewController"
                            )
                        }
                    }
                } else {
                    // Codes C31 to C46 mean a capping limit was reached; each is logged with its
                    // own message but reported as no fill, while other codes use the server's
                    // errorMsg. AS16, AS17, AS18, L04 and R01 change the error type, and only no
                    // fill starts the fibo timer. Example: "C31" gives NOFILL with the timer;
                    // "AS16" gives ERROR_AD_SPOT_DOES_NOT_EXIST, described as "Ad failed to load:
                    // " plus errorMsg, without it.
                    var errCode: String = ""
                    var message=""
                    if (jsonObjError != null) {
                        try {
                            errCode = jsonObjError.getString("errorCode")
                            if ("C31".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_DAILY_IMPRESSION_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C32".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_LIFETIME_IMPRESSION_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C37".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_DAILY_CLICK_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C38".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_LIFETIME_CLICK_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C39".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_DAILY_VIEW_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C40".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_LIFETIME_VIEW_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C41".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_MINUTE_IMPRESSION_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C42".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_HOUR_IMPRESSION_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C43".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_MINUTE_CLICK_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C44".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_HOUR_CLICK_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C45".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_MINUTE_VIEW_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else if ("C46".equals(errCode, ignoreCase = true)) {
                                JioLog.d(JioAdErrorType.ERROR_HOUR_VIEW_LIMIT_REACHED.errorMessage)
                                message = JioAdErrorType.ERROR_NOFILL.errorMessage
                            } else {
                                message = jsonObjError.getString("errorMsg")
                            }
                        } catch (e: JSONException) {
                        }
                    }
                    if ("AS16".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_AD_SPOT_DOES_NOT_EXIST
                    } else if ("AS17".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_UA_INVALID
                    } else if ("AS18".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_OS_INVALID
                    } else if ("L04".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_ADSPOT_NOT_LINKED
                    } else if ("R01".equals(errCode, ignoreCase = true)) {
                        jioAdErrorType = JioAdErrorType.ERROR_INVALID_RESTRICTED_ORIGIN_REQUEST
                    }
                    val jioAdError = getJioAdError(jioAdErrorType)
                    jioAdError.errorDescription = "Ad failed to load: $message"
                    if (jioAdErrorType == JioAdErrorType.ERROR_NOFILL) {
                        jioAdViewListener?.let { listener ->
                            listener.adFailedToLoad(
                                jioAdError,
                                true,
                                severity = ErrorRequestModel.Severity.LOW,
                                adId = getAdId(),
                                methodName = "processResponse",
                                className = "JioAdViewController"
                            )
                        }
                    } else {
                        jioAdViewListener?.let { listener ->
                            listener.adFailedToLoad(
                                jioAdError,
                                false,
                                severity = ErrorRequestModel.Severity.LOW,
                                adId = getAdId(),
                                methodName = "processResponse",
                                className = "JioAdViewController"
                            )
                        }
                    }
                }
            }
        } ?: JioLog.d("JioAdView object already destroyed")
    }

    /**
     * -1 from the master config means throttling is off for the spot.
     */
    private val isThrottleLogicEnabled: Boolean
        get() {
            val throttleIndex = MasterConfigController.getThrottleIndex(jioAdView!!.adSpotId)!!
            return throttleIndex.toInt() != -1
        }

    /**
     * False only when the programmatic expiry header holds epoch milliseconds earlier than now; no
     * header or a non-numeric value counts as valid.
     */
    fun isResponseValid(): Boolean {
        if(!responseHeaders.isNullOrEmpty()
            && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.PGM_EXPIRY.responseHeader)){
            try {
                val calObj: Calendar = Calendar.getInstance() as Calendar
                return (responseHeaders!![Constants.ResponseHeaderKeys.PGM_EXPIRY.responseHeader])!!.toLong() > calObj.timeInMillis
            } catch (ex: Exception){
                return true
            }
        }
        return true

    }

    /**
     * The VCE flag from its own header, else, without multi-ad, from JIO_DATA: inside "pod" (else
     * "fbk") the first campaign whose ads hold this id with a "vce", or the root "vce" when there
     * is neither. Null when nothing is found or the JSON is invalid.
     */
    fun getVCEFlag(adId : String?) : String?{
        if(!responseHeaders.isNullOrEmpty()){
            if(responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_VCE.responseHeader))
                return responseHeaders!![Constants.ResponseHeaderKeys.JIO_VCE.responseHeader]
            else if(!isMultiAdEnabled
                && responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.responseHeader)
                && !TextUtils.isEmpty(adId)
            ) {
                val vceCode = responseHeaders!![Constants.ResponseHeaderKeys.JIO_DATA.responseHeader]
                if (!TextUtils.isEmpty(vceCode)) {
                    try {
                        val headerJSON = JSONObject(vceCode!!)
                        // Pod or fallback responses carry the flag per ad inside their campaigns
                        if(!isMultiAdEnabled && (headerJSON.has("pod") || headerJSON.has("fbk")) && !TextUtils.isEmpty(adId)) {
                            val podJSON =
                                if (headerJSON.has("pod")) headerJSON.getJSONObject("pod") else headerJSON.getJSONObject(
                                    "fbk"
                                )
                            if (podJSON.has("cmps")) {
                                val cmpJSON = podJSON.getJSONObject("cmps")
                                val keysItr: Iterator<*> = cmpJSON.keys()
                                while (keysItr.hasNext()) {
                                    val cmpId = keysItr.next() as String
                                    val cmp = cmpJSON.getJSONObject(cmpId)
                                    if (cmp.has("ads")) {
                                        val ads = cmp.getJSONObject("ads")
                                        if (ads.has(adId)) {
                                            val ad = ads.getJSONObject(adId)
                                            if (ad.has("vce")) {
                                                return ad.getString("vce")
                                            }
                                        }
                                    }
                                }
                            }
                        } else  if(headerJSON.has("vce")){
                            return headerJSON.getString("vce")
                        }

                    } catch (ex: java.lang.Exception) {
                        JioLog.d("Exception fetching vce from header")
                    }
                }
            }
        }
        return null
    }

    /**
     * The click id, looked up exactly like getVCEFlag but under "cid".
     */
    fun getClickId(adId : String?) : String?{
        if(!responseHeaders.isNullOrEmpty()){
            if(responseHeaders!!.containsKey("cid"))
                return responseHeaders!!["cid"]
            else if(!isMultiAdEnabled &&
                responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.responseHeader)
                && !TextUtils.isEmpty(adId) ){
                val response = responseHeaders!![Constants.ResponseHeaderKeys.JIO_DATA.responseHeader]
                if(!TextUtils.isEmpty(response) && !TextUtils.isEmpty(adId)){
                    try {
                        val headerJSON = JSONObject(response!!)
                        // Pod or fallback responses carry the click id per ad inside their campaigns
                        if(!isMultiAdEnabled && (headerJSON.has("pod") || headerJSON.has("fbk")) && !TextUtils.isEmpty(adId)) {
                            val podJSON =
                                if (headerJSON.has("pod")) headerJSON.getJSONObject("pod") else headerJSON.getJSONObject(
                                    "fbk"
                                )
                            if (podJSON.has("cmps")) {
                                val cmpJSON = podJSON.getJSONObject("cmps")
                                val keysItr: Iterator<*> = cmpJSON.keys()
                                while (keysItr.hasNext()) {
                                    val key = keysItr.next() as String
                                    val cmp = cmpJSON.getJSONObject(key)
                                    if (cmp.has("ads")) {
                                        val ads = cmp.getJSONObject("ads")
                                        if (ads.has(adId)) {
                                            val ad = ads.getJSONObject(adId)
                                            if (ad.has("cid")) {
                                                return ad.getString("cid")
                                            }
                                        }
                                    }
                                }
                            }
                        } else  if(headerJSON.has("cid")){
                            return headerJSON.getString("cid")
                        }

                    }catch (ex : java.lang.Exception){
                        JioLog.d("Exception fetching click id from header")
                    }
                }
            }
        }
        return null
    }

    /**
     * The campaign id header when present. Otherwise, without multi-ad, the campaigns in
     * JIO_DATA's "pod" are searched for any of the given ad ids; break only ends the inner loop,
     * so the last campaign in iteration order holding one of them is returned. Null when nothing
     * matches.
     */
    fun getCampaignId(adIds : ArrayList<String>?) : String?{
        if(!responseHeaders.isNullOrEmpty() && responseHeaders!!.containsKey(
                Constants.ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID.responseHeader
            )){
            return responseHeaders!![Constants.ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID.responseHeader]
        }
        else if(!adIds.isNullOrEmpty() && !isMultiAdEnabled && (responseHeaders!!.containsKey(
                Constants.ResponseHeaderKeys.JIO_DATA.responseHeader
            ))){
            var campaignId : String? = null
            val response = getStringValue(Constants.ResponseHeaderKeys.JIO_DATA)
            try {
                val headerJSON = JSONObject(response)
                if(headerJSON.has("pod")){
                    val pod = headerJSON.getJSONObject("pod")
                    if(pod.has("cmps")){
                        val cmps = pod.getJSONObject("cmps")
                        val cmpKeys = cmps.keys()
                        while (cmpKeys.hasNext()){
                            val cmpId = cmpKeys.next()
                            val cmp = cmps.getJSONObject(cmpId)
                            if(cmp.has("ads")){
                                val ads = cmp.getJSONObject("ads")
                                for (addId : String in adIds){
                                    if(ads.has(addId)){
                                        campaignId = cmpId
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ex : java.lang.Exception){

            }
            return campaignId
        }
        return null
    }

    /**
     * Adds a frequency cap count for the campaign under the given key. The first source found is
     * used: the FCAP map header when a campaign id is given, then the FCAP header JSON with
     * "campaignid" and "mod"."fcr", then JIO_DATA holding that FCAP JSON or, without multi-ad,
     * pod.cmps.<campaignId>.fcr whose "mod"."fcr" is counted. Errors are printed and ignored.
     */
    fun addFCAPCount(campaignId : String?, key : String?){
        JioLog.d(jioAdView?.adSpotId + ": Inside addFCAPCount.key=" + key)
        if(!responseHeaders.isNullOrEmpty()){

            if(responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.Jio_FCAP_MAP.responseHeader)
                && !TextUtils.isEmpty(campaignId)){
                val modifierResponse = (responseHeaders!![Constants.ResponseHeaderKeys.Jio_FCAP_MAP.responseHeader])
                if(!TextUtils.isEmpty(modifierResponse)){
                    FCapManager(mContext).addCount(jioAdView?.adSpotId!!, campaignId!!, modifierResponse!!, key!!)
                }
            } else if(responseHeaders!!.containsKey(
                    Constants.ResponseHeaderKeys.Jio_FCAP.responseHeader
                )){
                val mod = getStringValue(
                    Constants.ResponseHeaderKeys.Jio_FCAP)
                try {
                    val obj = JSONObject(mod)
                    if(obj.has("campaignid")){
                        val fcapCampaignId = obj.getString("campaignid")
                        if(!TextUtils.isEmpty(fcapCampaignId) && obj.has("mod")
                            && obj.getJSONObject("mod").has("fcr")){
                            val modObj = obj.getJSONObject("mod").getJSONObject("fcr")
                            FCapManager(mContext).addCount(jioAdView!!.adSpotId, fcapCampaignId, modObj.toString(), key!!)
                        }
                    }
                } catch (ex : java.lang.Exception){
                    ex.printStackTrace()
                }
            } else if(responseHeaders!!.containsKey(
                    Constants.ResponseHeaderKeys.JIO_DATA.responseHeader
                )){
                val mod = getStringValue(
                    Constants.ResponseHeaderKeys.JIO_DATA)
                try {
                    val obj = JSONObject(mod)
                    if(obj.has(Constants.ResponseHeaderKeys.Jio_FCAP.responseHeader)){
                        val fcapString = obj.getString(Constants.ResponseHeaderKeys.Jio_FCAP.responseHeader)
                        try {
                            val json = JSONObject(fcapString)
                            if(json.has("campaignid")){
                                val fcapCampaignId = json.getString("campaignid")
                                if(!TextUtils.isEmpty(fcapCampaignId) && json.has("mod")
                                    && json.getJSONObject("mod").has("fcr")){
                                    val modObj = json.getJSONObject("mod").getJSONObject("fcr")
                                    FCapManager(mContext).addCount(jioAdView!!.adSpotId, fcapCampaignId, modObj.toString(), key!!)
                                }
                            }
                        } catch (ex : java.lang.Exception){
                            ex.printStackTrace()
                        }
                    } else if(!isMultiAdEnabled && obj.has("pod") && campaignId != null){
                        val pod = obj.getJSONObject("pod")

                        if(pod.has("cmps") && pod.getJSONObject("cmps").has(campaignId)){
                            val cmp = pod.getJSONObject("cmps").getJSONObject(campaignId)
                            if(cmp.has("fcr")){
                                val fcap = cmp.getString("fcr")
                                val fcapObj = JSONObject(fcap)
                                if(fcapObj.has("mod")){
                                    val mod = fcapObj.getJSONObject("mod")
                                    if(mod.has("fcr")){
                                        //Save FCAP and Modifier Keys
                                        FCapManager(mContext).addCount(jioAdView!!.adSpotId, campaignId, mod.getJSONObject("fcr").toString(), key!!)
                                    }
                                }
                            }
                        }
                    }
                }  catch (ex : java.lang.Exception){
                    ex.printStackTrace()
                }
            }
        }
    }

    val ccb: String?
        get() = ccbString

    fun getTe() : String?{
        return teValue
    }

    val customDisplayAdSize: List<Constants.DynamicDisplaySize>?
        get() = dynamicSizes

    /**
     * The publisher-set package name when present, else the app's own package from PackageManager;
     * null without a context.
     */
    fun getFilteredPackageName(): String? {
        var packageName: String? = null
        var packageInfo: PackageInfo? = null
        if (mContext != null && mContext!!.packageManager != null) {
            if (TextUtils.isEmpty(jioAdView?.packageName)) {
                if (mContext != null && mContext!!.packageManager != null) {
                    packageInfo =
                        mContext!!.packageManager.getPackageInfo(mContext!!.packageName, 0)
                }
                if (packageInfo != null) packageName = packageInfo.packageName
            } else {
                packageName = if (jioAdView != null) jioAdView?.packageName else null
            }
        }
        return packageName
    }

    // Looks up the next production ad on a background thread so looped video playback can continue
    fun prepareNextVideoAd() {
        // Looks up the next production ad for an infinite-loop pod on a one-thread executor. A pod
        // response replaces the headers, turns multi-ad on and adds slot id, impression timeout
        // (default "10000") and request id to the metadata when available. In the pm flow the ad
        // and its files are saved; otherwise the slot id is written into the first ad's HTML tag
        // JSON, duration and te are updated and the response goes to the listener's
        // handleAdResponseOnVolley.
        val jioAdViewController = this
        val runnable = Runnable {
            JioLog.d("prepareNextVideoAd() - preparing next ad for infinte looping")
            if(jioAdViewController.mContext != null && jioAdViewController.jioAdView != null && jioAdViewController.jioAdView?.adSpotId != null &&
                jioAdViewController.jioAdViewListener != null) {
                var metaDataMap: HashMap<String, String>? = jioAdViewController.getConsolidatedMetadata()
                JioLog.i("Checking if Production Ad Available locally")
                val requestedDuration: Long = if(jioAdViewController.jioAdViewListener?.isPublisherUsingCustomAd() == true)
                    jioAdViewController.jioAdViewListener?.getCustomUpdatedAdDuration()?:-1L else
                    (jioAdViewController.jioAdViewListener?.getRequestedAdDuration()?:-1).toLong()
                val listener = object :
                    AdSelector.MultiAdSelectionListener {
                    override fun onMultiAdSelectionSuccessAdPodResponse(adPodResponse: AdPodResponse?,ccb: String?) {
                        jioAdViewController.responseHeaders =
                            adPodResponse?.adResponseModel?.responseHeaders
                        jioAdViewController.isMultiAdEnabled = true
                        if (adPodResponse?.jioAdView?.adSpotId != null
                            && metaDataMap?.containsKey(AD_SLOT_ID) != true
                        ) {
                            metaDataMap?.put(
                                AD_SLOT_ID,
                                adPodResponse.jioAdView?.adSpotId!!
                            )
                        }
                        if (adPodResponse?.adResponseModel?.responseHeaders?.containsKey(
                                JIO_IMPRESSION_TIMEOUT_HEADER
                            ) == true
                        ) {
                            metaDataMap?.put(
                                JIO_IMPRESSION_TIMEOUT,
                                adPodResponse?.adResponseModel?.responseHeaders?.get(
                                    JIO_IMPRESSION_TIMEOUT_HEADER
                                ) ?: "10000"
                            )
                        }
                        if (adPodResponse?.adResponseModel?.responseHeaders?.containsKey(
                                RID
                            ) == true
                        ) {
                            metaDataMap?.put(
                                Constants.RequestParams.RID_PARAM,
                                adPodResponse?.adResponseModel?.responseHeaders?.get(
                                    RID
                                ) ?: ""
                            )
                        }
                        val pmFlow = adPodResponse?.adResponseModel?.isPmFlow?:false
                        if (adPodResponse?.adResponseModel?.responseHeaders?.containsKey(
                                VPAID_HEADER
                            ) == true && !pmFlow)
                            MasterConfigController.downloadVPAID(
                                jioAdViewController.mContext,
                                jioAdViewController.ccbString,
                                adPodResponse?.adResponseModel?.responseHeaders?.get(VPAID_HEADER)
                                    ?: ""
                            )
                        if(pmFlow){
                            if(adPodResponse?.adResponseList?.size!!>0){
                                MasterConfigController.saveProdObjectWithFiles(
                                    jioAdViewController.mContext, metaDataMap?:HashMap(),
                                    adPodResponse!!.adResponseList!![0],adPodResponse.jioAdView?.adSpotId,adPodResponse.jioAdView?.adType,
                                    jioAdViewController.ccbString, jioAdViewController.getFilteredPackageName() ?: ""
                                )
                            }
                        } else {
                            val adResponseList: ArrayList<AdResponseModel>? = adPodResponse?.adResponseList
                            jioAdViewController.responseHeaders =
                                adPodResponse?.adResponseModel?.responseHeaders
                            if (adResponseList != null) {
                                if (adResponseList.size > 0) {
                                    if (!TextUtils.isEmpty(adResponseList[0].getHtmlTagData())) {
                                        try {
                                            val jsonObject = JSONObject(adResponseList[0].getHtmlTagData()!!)
                                            // The slot id goes into "render" when that object
                                            // exists, otherwise into the root object.
                                            if (jsonObject.has("render")) {
                                                val renderObject = jsonObject.getJSONObject("render")
                                                renderObject.put(
                                                    Constants.RequestParams.SLOT_ID,
                                                    metaDataMap!![Constants.RequestParams.SLOT_ID]
                                                )
                                                adResponseList[0].setHtmlTagData(jsonObject.toString())
                                            } else {
                                                jsonObject.put(
                                                    Constants.RequestParams.SLOT_ID,
                                                    metaDataMap?.get(
                                                        Constants.RequestParams.SLOT_ID
                                                    ) ?: ""
                                                )
                                                adResponseList[0].setHtmlTagData(jsonObject.toString())
                                            }
                                        } catch (ex: Exception) {
                                            JioLog.e("Controller", ex.message ?: "")
                                        }

                                    }
                                    val updatedResponseHeaders = HashMap<String?, String?>()
                                    if (jioAdViewController.jioAdViewListener != null) {
                                        jioAdViewController.jioAdViewListener?.getAdDuration()?.let { it ->
                                            jioAdViewController.jioAdViewListener?.setPublisherCustomDurationApplicable(
                                                false
                                            )
                                            jioAdViewController.jioAdViewListener?.setRequestedAdDuration(
                                                it
                                            )

                                            jioAdViewController.teValue =
                                                adPodResponse?.adResponseModel?.responseHeaders?.get(
                                                    Constants.ResponseHeaderKeys.JIO_TE.responseHeader)?:""
                                            updatedResponseHeaders[Constants.ResponseHeaderKeys.DURATION.responseHeader] =
                                                it.toString()
                                            // Inside this let, it is the request model, not the
                                            // duration from the enclosing let.
                                            jioAdViewController.getAdRequestModel()?.let {
                                                jioAdViewController.jioAdViewListener?.getUserConfig()?.let { it1 ->
                                                    updateOWCConsent(
                                                        it1, null,
                                                        metaDataMap, ccb, updatedResponseHeaders,jioAdViewController.mContext!!
                                                    )
                                                }
                                                jioAdViewController.jioAdViewListener!!.handleAdResponseOnVolley(
                                                    it,
                                                    adPodResponse?.adResponseModel!!, adPodResponse?.jioAdView,
                                                    metaDataMap?.get(Constants.RequestParams.CONSENT_PARAM), jioAdViewController.isMultiAdEnabled
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                }
                MasterConfigController.getProductionAd(
                    jioAdViewController.mContext!!,
                    jioAdViewController.jioAdView!!.adType!!,
                    jioAdViewController.jioAdView!!.adSpotId,
                    jioAdViewController.ccbString, requestedDuration,
                    metaDataMap,
                    jioAdViewController.teValue,
                    jioAdViewController.jioAdViewListener?.shouldUseVolley() ?: false,
                    listener,
                    jioAdViewController.getAdRequestModel(),
                    jioAdViewController.getFilteredPackageName() ?: "",
                    jioAdViewController.podCount,
                    false
                )
            }
        }
        // The task runs on its own thread; shutdown lets it finish and then releases the thread.
        val newCachedThreadPool = Executors.newFixedThreadPool(1)
        newCachedThreadPool.submit(runnable)
        newCachedThreadPool.shutdown()
    }

    /**
     * Sends the companion tracking urls of the current ad once, each macro-replaced and trimmed,
     * as requests through the connection handler. The fired flag is set before anything is
     * checked, so a call that finds no events also uses up the single firing. Without a connection
     * handler nothing is sent.
     */
    fun fireCompanionTrackingUrl() {
        JioLog.d("Inside fireCompanionTrackingUrl")
        if (isTrackerFiredAlready.not()) {
            isTrackerFiredAlready = true
            if ((mAdController as JioVastAdController).getCompanionTrackingEvents(
                    getAdId(),
                    (mAdController as JioVastAdController).companionId
                ) != null
            ) {
                val trackingEvents = (mAdController as JioVastAdController).getCompanionTrackingEvents(
                    getAdId(),
                    (mAdController as JioVastAdController).companionId
                )!!
                val size = trackingEvents.size

                if (size > 0) {
                    val it = (mAdController as JioVastAdController).getCompanionTrackingEvents(
                        getAdId(),
                        (mAdController as JioVastAdController).companionId
                    )
                    if (it != null) {
                        for (trackingEvent in it){
                            if (trackingEvent != null && TextUtils.isEmpty(trackingEvent.trackingUrl).not()
                            ) {
                                var url = Utility.replaceMacros(
                                    mContext,
                                    trackingEvent.trackingUrl,
                                    jioAdView?.adSpotId,
                                    ccbString,
                                    jioAdViewListener?.getAdvertisingId(),
                                    jioAdViewListener?.getSubscriberId(),
                                    jioAdViewListener?.getCustomMetaData(),
                                    "",
                                    mAdType,
                                    "",
                                    1,
                                    false,
                                    jioAdView?.packageName,
                                    responseHeaders?.get("cid"),
                                    jioAdView,
                                    false
                                )
                                JioLog.d("fireCompanionTrackEvent url = $url")
                                if(mConnectionHandler != null) {
                                    url = url.trim()
                                    mConnectionHandler!!.makeRequest(
                                        0,
                                        url,
                                        null,
                                        Utility.getUserAgentHeader(mContext),
                                        0,
                                        null,
                                        jioAdViewListener?.shouldUseVolley(),
                                        true
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } else {
            JioLog.d("${jioAdView?.adSpotId}: Companion tracker is already fired")
        }
    }

    /**
     * Continues caching from the entry after adCounter when video caching is on and media may be
     * stored; the entry at adCounter itself is not downloaded here.
     */
    fun cacheVideoIfNeeded() {
        if ((jioAdViewListener?.getCacheMode() == JioAds.MediaType.VIDEO
                    || jioAdViewListener?.getCacheMode() == JioAds.MediaType.ALL)
            && Utility.canStoreMediaFile(
                mContext,
                JioAds.MediaType.VIDEO
            )
        ) {
            downloadNextVideo()
        }
    }

    /**
     * Show instream audio ad.
     */
    internal fun showInstreamAudioAd() {
        // Audio, for instream audio and audio interstitials, starts only when the music stream
        // volume is above 0; at 0 it fails with ERROR_RENDITION_ERROR, HIGH severity and no fibo
        // timer.
        if ((mContext != null && jioAdView?.adType != null && jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_AUDIO) || jioAdView!!.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
            JioLog.i("Loading instream audio ad")
            val mAudioManager = mContext!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            var streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            JioLog.d("current device Volume: $streamVolume")
            if (streamVolume > 0) {
                jioInstreamAudio?.startAudioAd()
            } else {
                JioLog.e("device volume is zero.So can't show audio ad")
                val jioAdError: JioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                jioAdError.errorDescription = "Device volume is zero so can not show Audio Ad"
                jioAdViewListener?.adFailedToLoad(jioAdError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "showInstreamAudioAd", "JioAdViewController")
            }
        }
    }

    /**
     * Splits the size "WxH", e.g. "300x250" into width 300 and height 250. The same container id
     * with the same size is ignored; otherwise the values are kept for players created later and
     * applied to the current audio player.
     */
    fun setAudioCompanionContainer(
            container: ViewGroup?,
            containerSize: Constants.CompanionAdSize,
            portraitImage: Drawable?,
            landScapeImage: Drawable?
    ) {
        var width: String? = null
        var height: String? = null
        val companionAdSize: String = containerSize.companionAdSize
        val companionAdArray =
            companionAdSize.split("x")
                .toTypedArray()
        width = companionAdArray[0]
        height = companionAdArray[1]
        if (companionContainer != null && (companionContainer?.id == container?.id) && reqCompanionWidth == companionAdArray[0]
            && reqCompanionHeight == companionAdArray[1]
        ) {
            JioLog.d("Audio companion Container & size params already set")
            return
        }
        JioLog.d("${jioAdView?.adSpotId}: setInstreamAudioAdContainer is called by pub.companionAd Width: $width and companionAd Height: $height")
        companionContainer = container
        this.reqCompanionWidth = width
        this.reqCompanionHeight = height
        this.portraitImage = portraitImage
        this.landScapeImage = landScapeImage
        jioInstreamAudio?.setAudioCompanionContainer(
            container,
            width.toInt(), height.toInt(), portraitImage, landScapeImage
        )
    }

    /**
     * Builds the audio player with close_delay from the skip duration header, applies any stored
     * companion container and the view, and prepares it. An exception drops the player, sets
     * FAILED and reports ERROR_RENDITION_ERROR.
     */
    private fun prepareAudioAd(isInterstitial: Boolean) {
        val bundle = Bundle()
        bundle.putString("adSpotId", jioAdView?.adSpotId)
        bundle.putInt(
            "close_delay", getValue(
                Constants.ResponseHeaderKeys.Jio_SKIP_DURATION
            )
        )
        try {
            if (mContext != null) {
                this.jioInstreamAudio = JioInstreamAudio(mContext!!, bundle, (mAdController as JioVastAdController), jioAdViewListener, isInterstitial, ccbString)
                if (TextUtils.isEmpty(this.reqCompanionWidth).not() && TextUtils.isEmpty(this.reqCompanionHeight).not()) {
                    jioInstreamAudio?.setAudioCompanionContainer(companionContainer, this.reqCompanionWidth!!.toInt(), this.reqCompanionHeight!!.toInt(), portraitImage, landScapeImage)
                }
                if (jioAdView != null) jioInstreamAudio?.setJioAdView(jioAdView!!)
                jioInstreamAudio?.preparePlayer()
            }
        } catch (e: Exception) {
            JioLog.e("Error while showing audio ad.error= ${e.message}")
            jioInstreamAudio = null
            if (null != jioAdViewListener) {
                jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                jioAdError.errorDescription = "Instream Audio Ad rendition Error"
                jioAdViewListener?.adFailedToLoad(jioAdError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "prepareAudioAd", "JioAdViewController")
            }
        }
    }

    /**
     * Pause the audio ad.
     */
    fun pauseAudioAd() {
        jioInstreamAudio?.pauseInstreamAudioAd()
    }

    /**
     * Resume the audio ad.
     */
    fun resumeAudioAd() {
        jioInstreamAudio?.resumeInstreamAudioAd()
    }

    val isInterstitialAudio: Boolean
        get() = if (interstitialType != null && interstitialType == JioInterstitialAdView.InterstitialType.AUDIO) {
            true
        } else {
            false
        }

    fun getCompanionPortraitImage(): Drawable? {
        return portraitImage
    }

    fun getCompanionLandscapeImage(): Drawable? {
        return landScapeImage
    }

    /**
     * Fetches the PRISM slot file for the content id and then, when no ad is being loaded, its
     * warmup file. A successful slot file is parsed into parseConfigResponse and either loads the
     * PRISM ad or triggers the warmup fetch. A warmup file answering 404 sets warmup to 1 and
     * sends a dummy request in the background; a failed slot file while loading reports
     * ERROR_ADSPOT_NOT_LINKED.
     */
    fun initPrismCall(contentId: String, isNestedCall: Boolean, isLoadAdCalled: Boolean) {
        JioLog.d("${jioAdView?.adSpotId} Calling cdn slot file api")
        val networkTask = NetworkTask(
            requestMethod = 0,
            mData = null,
            mRequestHeaders = null,
            requestTimeOut = jioAdView?.requestTimeout,
            mNetworkTaskListener = object : NetworkTaskListener {
                override fun onSuccess(response: String?, headers: Map<String, String>?) {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        if (isNestedCall){
                            JioLog.d("warmup api called successfully")
                        } else {
                            JioLog.printLongResponse(response)
                            parseConfigResponse = JsonParser.parseConfigResponse(response)
                            if (isLoadAdCalled) {
                                jioAdView?.loadPrismAds(
                                    jioAdView?.prismContainer,
                                    jioAdView?.videoPausedTime ?: 0,
                                    false, jioAdView?.metaData
                                )
                            } else {
                                initPrismCall(contentId, true, isLoadAdCalled)
                            }
                        }
                    }
                }

                override fun onError(responseCode: Int, error: Any?) {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        JioLog.e("Error while fetching slot file.responseCode= $responseCode")
                        if (isNestedCall && responseCode == 404) {
                            // No warmup file: mark warmup and send a dummy ad request in the background
                            parseConfigResponse?.warmup = 1
                            val executor = Executors.newFixedThreadPool(1)
                            executor.submit(Runnable {
                                requestAd(true)
                            })
                            executor.shutdown()
                        } else if (isLoadAdCalled) {
                            val jioAdError = JioAdError.getJioAdError(
                                JioAdError.JioAdErrorType.ERROR_ADSPOT_NOT_LINKED
                            )
                            jioAdError.errorDescription = "Content Id not set"
                            jioAdViewListener?.adFailedToLoad(
                                jioAdError,
                                false,
                                null,
                                null,
                                "initPrismCall",
                                "JioAdViewController"
                            )
                        }
                    }
                }
            },
            isBackgroundThreadNeeded = true
        )
        // Both environments build the same two paths from the app's package name and the content
        // id, with "_warmup" added for the nested call.
        val invalidUrlType =
            when (JioAds.getInstance().environment) {
                JioAds.Environment.PROD -> {
                   if (isNestedCall){
                       "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + "_warmup.json"
                   } else{
                       "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + ".json"
                   }
                }

                else -> {
                    if (isNestedCall){
                        "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + "_warmup.json"
                    } else {
                        "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + ".json"
                    }
                }
            }
        JioLog.d(invalidUrlType)
        networkTask.performNetworkOperation(urls = Utility.serverUrl(mContext, invalidUrlType))
    }

    // Returns the first slot whose time range contains the paused position
    internal fun calculateSlotId(videoPausedTime: Long ): MasterXrayResponse.Slots? {
        // The first slot in order whose start and end, both inclusive, contain the paused time;
        // e.g. a slot from 10 to 20 matches 20. Null without slots or a match.
        if (parseConfigResponse?.slots != null) {
            for (slot in parseConfigResponse?.slots!!) {
                if (slot.slotData?.startTimeStamp!! <= videoPausedTime && slot.slotData?.endTimeStamp!! >= videoPausedTime) {
                    return slot
                }
            }
        }
        return null
    }

    internal fun getAudioCurrentPosition(): Int {
        return jioInstreamAudio?.audioCurrentPosition ?: 0
    }

    internal fun getAudioAdDuration(): Int {
        return jioInstreamAudio?.audioAdDuration ?: 0
    }

    internal fun getVideoCurrentPosition(): Int {
        return jioInstreamVideo?.videoCurrentPosition ?: 0
    }

    internal fun getVideoAdDuration(): Int {
        return if (jioInstreamVideo != null) jioInstreamVideo?.videoAdDuration!! else 0
    }

    /**
     * Reads the mediation entry at the view's mediation index (0 without a view) and is true when
     * its "type" contains "native" in any case, e.g. "Native_Banner". An entry without
     * network_name or type, or invalid JSON, gives false.
     */
    private fun isNativeMediationAd(mediationHeaders: String): Boolean {
        try {
            val arrMediation = JSONArray(mediationHeaders)
            if(!arrMediation.isNull(jioAdView?.mediationIndexCounter?:0)) {
                val jsonObject = arrMediation.getJSONObject(jioAdView?.mediationIndexCounter!!)

                if ((jsonObject != null) && (jsonObject.has("network_name") && jsonObject.has("type"))){
                    jsonObject.getString("network_name")
                    var isNative = false
                    val adType = jsonObject.getString("type").lowercase(Locale.getDefault())
                    if (adType.contains("native"))
                        isNative = true
                    return isNative
                }
            }
        } catch (exp: java.lang.Exception){

        }

        return false
    }

    /**
     * Same lookup as isNativeMediationAd, true when "type" contains "video".
     */
    fun isInstreamMediationAd(mediationHeader: String): Boolean {
        try {
            val arrMediation = JSONArray(mediationHeader)
            if(!arrMediation.isNull(jioAdView?.mediationIndexCounter?:0)) {
                val jsonObject = arrMediation.getJSONObject(jioAdView?.mediationIndexCounter!!)
                if ((jsonObject != null) && (jsonObject.has("network_name") && jsonObject.has("type"))){
                    jsonObject.getString("network_name")
                    val adType = jsonObject.getString("type")
                    if(null != adType && adType.lowercase(Locale.getDefault()).contains("video")) {
                        return true
                    }
                }
            }
        } catch (exp: java.lang.Exception) {
        }
        return false
    }

    /**
     * With multi-ad, a successful body with a result is tagged with the master config version
     * "vr", which proceedWithAdRequest later compares, stored for the spot and served: PRISM
     * directly, others as a production ad. Every other outcome falls back to a backup ad, and
     * exceptions are only logged. Without multi-ad the body goes to processResponse.
     */
    internal fun handleResponse(adRequestModel: AdRequestModel?) {
        if (isMultiAdEnabled) {
            try {
                if (mContext != null && !TextUtils.isEmpty(adRequestModel?.adspotId) && !TextUtils.isEmpty(adResponse)) {
                    val responseObject = JSONObject(adResponse!!)
                    if (responseObject.has("success")) {
                        val status = responseObject.optString("success")
                        if (!TextUtils.isEmpty(status) && status.toBoolean()) {
                            if (responseObject.has("result")) {
                                MasterConfigController!!.setAdReceivedThrottle(adRequestModel?.adspotId!!)
                                val masterConfigData = MasterConfigController!!.getMasterConfigAdspotData(mContext!!, adRequestModel?.adspotId!!, getFilteredPackageName() ?: "")
                                var resultObject: JSONObject? = responseObject.getJSONObject("result")
                                if (!TextUtils.isEmpty(masterConfigData)) {
                                    val totalMcObject = JSONObject(masterConfigData)
                                    if (totalMcObject.has("config")) {
                                        val configObject = totalMcObject.getJSONObject("config")
                                        if (configObject.has("vr")) {
                                            val masterConfigVersion = configObject.optString("vr")
                                            val logMessage = adRequestModel?.adspotId + " : masterConfigVersion: " + masterConfigVersion
                                            JioLog.d(logMessage)
                                            // putting masterconfig version to multiad response result object
                                            resultObject = responseObject.getJSONObject("result").putOpt("vr", masterConfigVersion)
                                        }
                                    }
                                }
                                // A new multi-ad result clears the stored location value and the
                                // backup selections.
                                SPHelper.remove(mContext!!, "multiad_pref", "loc")
                                Utility.isBackUpAdSelected.clear()
                                MasterConfigController!!.storeMultiAdData(jioAdView!!.adSpotId, resultObject.toString())
                                JioLog.d("MultiAd is enabled and status is success")
                                when (mAdType) {
                                    JioAdView.AD_TYPE.PRISM -> {
                                        processResponse(adResponse, responseHeaders)
                                    }
                                    else -> {
                                        retrieveAndProcessLocalAd(true)
                                    }
                                }
                            } else {
                                JioLog.e("MultiAd is enabled but result node is not available, trying backup ads")
                                retrieveAndProcessLocalAd(false)
                            }
                        } else {
                            JioLog.e("inside isMultiAdEnabled block and status is not success so trying backup ads")
                            retrieveAndProcessLocalAd(false)
                        }
                    } else {
                        JioLog.e("inside isMultiAdEnabled block and success node unavailable so trying backup ads")
                        retrieveAndProcessLocalAd(false)
                    }
                } else {
                    JioLog.e("adResponse is null so trying backup ad from handleResponse()")
                    retrieveAndProcessLocalAd(false)
                }
            } catch (exception: Exception) {
                JioLog.e("Error in requestAd()  " + Utility.printStacktrace(exception))
                Utility.logError(
                    mContext, jioAdView?.adSpotId, ErrorRequestModel.Severity.HIGH, "EXCEPTION_MASTER_CONFIG", exception.toString(), jioAdViewListener?.getCSLValue(), null, "makeAdRequest:onSuccess", "JioAdViewController", jioAdViewListener?.shouldUseVolley(), null)
            }
        } else {
            // Process the normal response
            JioLog.d("Single Ad response")
            processResponse(adResponse, responseHeaders)
        }
    }

    /**
     * Returns true when the response is a mediation ad and has been passed on to the response listener.
     */
    private fun checkMediation(headers: Map<String, String>?): Boolean {
        // Native mediation gets response type 0 and the raw body; other mediation gets VAST (1)
        // for a video type and HTML (2) otherwise, plus onAdReceived. A view that is not a
        // mediation view, missing headers, or headers without the mediation entry give false.
        if (jioAdView != null && jioAdView!!.isMediationAd && headers != null) {
            isMediationNativeAd = isNativeMediationAd(headers[Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader] ?: "")
            if (headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader) && isMediationNativeAd) {
                jioAdViewListener?.setResponseType(0)
                jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                responseListener?.onResponseReceived(adResponse?.trim { it <= ' ' })
                return true
            } else {
                if(headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader)){
                    isMediationNativeAd = false
                    if (headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader))
                        isInstreamMediation = isInstreamMediationAd(headers[Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader]!!)
                    if (isInstreamMediation) {
                        JioLog.d("VAST Mediation Ad")
                        jioAdViewListener?.setResponseType(1)
                    } else {
                        JioLog.d("HTML Mediation Ad")
                        jioAdViewListener?.setResponseType(2)
                    }

                    this.callToOnAdReceived()
                    jioAdViewListener?.setAdState(JioAdView.AdState.RECEIVED)
                    responseListener?.onResponseReceived(adResponse?.trim { it <= ' ' })
                    return true
                }
            }
        } else {
            JioLog.d("Not a mediation ad so returning false")
            isInstreamMediation = false
        }
        return false
    }

    internal fun getMediationHeaderArray(): JSONArray? {
        return mediationHeaderArray
    }

    /**
     * Invalid JSON leaves the previous array in place.
     */
    private fun initMediationHeaderArray(headers: Map<String, String>?) {
        if (headers != null) {
            if (headers.containsKey(Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader)) {
                val headerJioMed = headers[Constants.ResponseHeaderKeys.Jio_ADS_MED.responseHeader]
                if (!TextUtils.isEmpty(headerJioMed)) {
                    try {
                        this.mediationHeaderArray = JSONArray(headerJioMed)
                    } catch (e: Exception) {
                    }

                }
            }
        }
    }

    /**
     * This method is used to close the interstitial ad.
     */
    fun closeInterstitialAd() {
        jioInterstitialAdView?.forceCloseAd()
    }

    /**
     * This method is used to get the current ad's mediation controller for Instream Ads
     */
    fun getCurrentAdMediationController(): JioMediationVideoController? {
        jioInstreamVideo?.let {
            return it.currentMediationVideoController
        }
        return null
    }

    /**
     * This method is used to add a mediation url to the VAST ad and prepare the player for the first mediated ad
     */
    fun addMediationUrl(url: String, jioMediationVideoController: JioMediationVideoController, duration: Int?, skipOffset: Int, height: Int?, width: Int?) {
        (mAdController as? JioVastAdController)?.let {
            // The url is added to the controller's model; only the first mediated ad of the first
            // mediation request prepares the player, with the returned model as mAdData.
            val adModel = it.addMediationUrl(url, jioMediationVideoController, duration, skipOffset, height, width)
            if (isFirstAdMediation && !isFirstMedPrepared) {
                jioInstreamVideo?.let { instream ->
                    mAdData = adModel
                    instream.preparePlayer()
                    isFirstMedPrepared = true
                }
            }
        }
    }

    /**
     * This method is used to check if the current ad is mediated
     */
    fun isCurrentAdMediation(): Boolean {
        jioInstreamVideo?.let {
            return it.isCurrentAdMediation
        }
        return false

    }

    /**
     * This method is used to set the data for the mediation ad
     */
    fun setData(mediationIndexCounter: Int) {
        (mAdController as? JioVastAdController)?.let {
            mediationHeaderArray?.let { mArray ->
                it.currMedArray = mArray
            }
            // Only a positive index is forwarded, so 0 leaves the controller's index as it was.
            if(mediationIndexCounter > 0) it.mediationIndexCounter = mediationIndexCounter
        }
    }

    /**
     * This function collects meta data from 3 sources:
     * 1. Predefined meta data of this controller
     * 2. Global meta data of JioAds, i.e. JioAds.getInstance().getGlobalMetaData()
     * 3. From JioAdsViewListener, i.e. getCustomMetaData
     * For every entry with a non-empty key and value it also adds a copy whose key is prefixed
     * with md_, e.g. key "age" with value "30" is added as both "age" and "md_age" with value "30".
     * Predefined params from the JioAds utility are added last.
     */
    fun getConsolidatedMetadata(): HashMap<String, String> {
        // Later sources replace earlier ones for the same key: predefined, then global, then
        // custom, then Utility's predefined params. Entries with an empty key or value are kept
        // without the md_ copy.
        val consolidatedMap = HashMap<String, String>()
        val allMDMap = HashMap<String, String>()
        consolidatedMap.putAll(predefinedMetaData)
        val apiMap = JioAds.getInstance().getGlobalMetaData()
        if (apiMap != null) {
            consolidatedMap.putAll(apiMap)
        }
        val metaDataMap: Map<String, String>? = jioAdViewListener?.getCustomMetaData()
        if (metaDataMap != null) {
            consolidatedMap.putAll(metaDataMap)
        }

        // Below code prefixes md_ to all the mata data keys
        for(key:String in consolidatedMap.keys) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(consolidatedMap.get(key))) {
                allMDMap["md_$key"] = consolidatedMap[key]!!
            }
        }

        if(consolidatedMap.isNotEmpty())
            allMDMap.putAll(consolidatedMap)

        val predefinedMap = Utility.getPredefinedParams(mContext, false)
        allMDMap.putAll(predefinedMap)

        return allMDMap
    }

    /**
     * function is used to check whether an add is clickable or not
     * @return boolean value
     */
    internal fun isAdClickable(): Boolean {
        var brandPage: String? = null
        var deeplink: String? = null
        var redirectionUrl: String? = null
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            if (jioAdView != null && jioNativeAd != null) {
                jioNativeAd!!.setAdView(jioAdView!!)
            }
            val nativeAdUrl = jioNativeAd?.getNativeAdClickUrl()
            deeplink = nativeAdUrl?.trim()
            val fallbackUrl = jioNativeAd?.getCTAFallbackUrl()
            redirectionUrl = fallbackUrl?.trim()
            val brandUrl = jioNativeAd?.getCTABrandPage()
            brandPage = brandUrl?.trim()
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            if (mAdController != null) {
                var tempId: String? = jioAdView?.adId
                if (TextUtils.isEmpty(tempId)) {
                    JioLog.d("TempId is null so considering AdVIewController adId")
                    tempId = getAdId()
                }
                val brandUrl =
                    (mAdController as JioVastAdController).getBrandClickUrl(adId = tempId)
                brandPage = brandUrl?.trim()
                val deepLinkUrl =
                    (mAdController as JioVastAdController).getDeepLinkClickUrl(adId = tempId)
                deeplink = deepLinkUrl?.trim()
                val clickthroughUrl =
                    (mAdController as JioVastAdController).getClickThroughUrl(adId = tempId)
                redirectionUrl = clickthroughUrl?.trim()
            }
        }

        if (Utility.isPackage(
                mContext, "com.galsavik.stb.screensaver",
                null
            ) || Utility.isPackage(mContext, "com.galsavik.halotv", null)
        ) {
            return if (!TextUtils.isEmpty(brandPage)) {
                true
            } else if (!TextUtils.isEmpty(deeplink) && Utility.isIntentActivityPresent(mContext, deeplink)) {
                true
            } else if (!TextUtils.isEmpty(redirectionUrl) && Utility.isIntentActivityPresent(
                    mContext, redirectionUrl
                )
            ) {
                true
            } else {
                false
            }
        } else {
            if (!TextUtils.isEmpty(brandPage)) {
                return true
            } else if (!TextUtils.isEmpty(deeplink)) {
                return true
            } else if (!TextUtils.isEmpty(redirectionUrl)) {
                return true
            } else {
                return false
            }
        }
    }

    internal fun isInfiniteLoopingAdClickable(): Boolean? {
        val adpodVariant = jioAdView?.adpodVariant

        if (null != adpodVariant && adpodVariant == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
            var tempId: String? = jioAdView?.adId
            if (TextUtils.isEmpty(tempId)) {
                JioLog.d("TempId is null so considering AdVIewController adId")
                tempId = getAdId()
            }

            JioLog.d("Getting adid for adclick : $tempId")
            if (null != jioInstreamVideo && !tempId.isNullOrEmpty()) {
                JioLog.d("tempAdID:: $tempId")
                return jioInstreamVideo?.isAdClickable(tempId)
            } else {
                JioLog.d("JioInstreamVideo is null || tempAdId is null")
            }
        } else {
            JioLog.d("isInfiniteLoopingAdClickable is only for infinite adpod variant")
        }

        return false
    }

    internal fun getAdTitle(): String? {
        var adTitle: String? = null
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            if (null != jioNativeAd) {
                adTitle = jioNativeAd!!.title
            }
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            if (null != getAdId()) {
                adTitle = (mAdController as JioVastAdController).getMetadata(getAdId()!!).getAdTitle()
            }
        }
        return adTitle
    }

    internal fun getAdCTAText(): String? {
        var adCtaText: String? = null
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            if (null != jioNativeAd) {
                adCtaText = jioNativeAd!!.ctaText
            }
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            if (null != jioInstreamVideo) {
                adCtaText = jioInstreamVideo!!.getAdCtaText()
            }
        }

        return adCtaText
    }

    fun getAdDuration(): Int {
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            jioAdView?.let {
                return it.getRefreshRate()!!
            }
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            JioLog.e("getting ad duration from instream class= $jioInstreamVideo")
            jioInstreamVideo?.let {
                return it.getDuration()!!
            }
        }
        return 0
    }

    /**
     * It returns uniqueAdId
     */
    fun getUniqueAdId(): String? {
        return if (responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_AD_ID.responseHeader)) {
            responseHeaders!![Constants.ResponseHeaderKeys.JIO_AD_ID.responseHeader]
        } else {
            null
        }
    }

    /**
     * It returns uniqueAdId For Videos
     */
    fun getUniqueAdIDForVideoAds(): String? {
        jioInstreamVideo?.let {
            return it.getAdID()
        }
        return null
    }

    fun fadeIn(view: View) {
        if (null == animationFadeIn) {
            val jioAdViewListenerFadeInAnim = jioAdViewListener?.getFadeInAnime()
            animationFadeIn = if (jioAdViewListenerFadeInAnim == null) {
                JioLog.d("${jioAdView!!.adSpotId}: using default refresh fade in animation")
                AnimationUtils.loadAnimation(
                    mContext,
                    mContext!!.resources.getIdentifier("fadein", "anim", mContext!!.packageName)
                )
            } else {
                //animation specified by ad unit by user
                AnimationUtils.loadAnimation(
                    mContext,
                    jioAdViewListenerFadeInAnim
                )
            }
        }
        animationFadeIn!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                if(null != jioAdViewListener && !jioAdViewListener!!.isDestroyed()) {
                    performAfterRenderFun(false)
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        if (view.parent != null) {
            val p = view.parent as ViewGroup
            p.removeView(view)
        }
        jioAdView!!.addView(view)
        view.startAnimation(animationFadeIn)
    }

    fun fadeOut(view: View, currentAd: View) {
        if (null == animationFadeOut) {
            val jioAdViewListenerFadeOutAnim = jioAdViewListener?.getFadeOutAnime()
            animationFadeOut = if (jioAdViewListenerFadeOutAnim == null) {
                JioLog.d("${jioAdView!!.adSpotId}: using default refresh fade out animation")
                AnimationUtils.loadAnimation(
                    mContext,
                    mContext!!.resources.getIdentifier("fadeout", "anim", mContext!!.packageName)
                )
            } else {
                //animation specified by ad unit by user
                AnimationUtils.loadAnimation(
                    mContext,
                    jioAdViewListenerFadeOutAnim
                )
            }
        }
        animationFadeOut!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                if(null != jioAdViewListener && !jioAdViewListener!!.isDestroyed()) {
                if (view.parent != null) {
                    val p = view.parent as ViewGroup
                    p.removeView(view)
                }
                if (jioAdParser != null && jioAdView != null && jioAdParser!!.isNativeVideoAd(
                        jioAdView!!.adType
                    )
                ) {
                    if (currentAd.parent != null) {
                        val p = currentAd.parent as ViewGroup
                        p.removeView(currentAd)
                    }
                    jioAdView!!.addView(currentAd)
                    performAfterRenderFun(false)
                } else {
                    jioAdViewListener?.adRender()
                    fadeIn(currentAd)
                }
            }
            }
            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        view.startAnimation(animationFadeOut)
    }

    fun getClickEventKey(): Int? {
        val eventKey = jioAdViewListener?.getClickEventKey()
        if (eventKey == -1) {
            return null
        }
        return jioAdViewListener?.getClickEventKey()
    }

    private fun performAfterRenderFun(isCallBackRequired: Boolean) {
        (jioAdView?.parent as ViewGroup).visibility = View.VISIBLE
        jioAdView?.visibility = View.VISIBLE
        if (jioAdParser != null && !jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
            JioLog.i("${jioAdView?.adSpotId}: Native Custom elements rendition successful")
            jioAdViewListener?.setFirstImpressionFired(false)
            fireFirstImpression()

            if (isCallBackRequired) {
                jioAdViewListener?.adRender()
            }
        } else if (jioAdParser != null && jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
            jioAdView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            mediaLayout =
                jioAdView?.findViewWithTag<View>(JioNativeAd.TAGS.MEDIA_LAYOUT) as ViewGroup?
            jioInstreamVideo?.parentContainer = mediaLayout
            if (mediaLayout != null) {
                mediaLayout?.visibility = View.VISIBLE
                showMainImageTime =
                    getValue(Constants.ResponseHeaderKeys.Jio_MAIN_IMAGE)
                JioLog.i("${jioAdView?.adSpotId}: Native Video Custom ad rendition successful")

                jioAdViewListener?.adRender()
                JioLog.d("${jioAdView?.adSpotId}: performAfterRenderFun.adType is Native video and X-Jio-MainImage value= $showMainImageTime")
                if (mediaLayout?.childCount == 0) {
                    JioLog.d("${jioAdView?.adSpotId}: Image not loaded, changing delay to 0");
                    showMainImageTime = 0;
                }
                if (showMainImageTime > 0) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        JioLog.d("${jioAdView?.adSpotId}: Showing video ads after $showMainImageTime seconds")
                        isNativeVideoShowCalled = true
                        this.showNativeVideoAd()
                    }, (showMainImageTime * 1000).toLong())
                    jioAdViewListener?.setFirstImpressionFired(false)
                    fireFirstImpression()

                } else {
                    jioAdViewListener?.setFirstImpressionFired(false)
                    fireFirstImpression()
                    JioLog.d("${jioAdView?.adSpotId}: defaultImageTime is less then or equal to 0 inside performAfterRenderFun");
                    isNativeVideoShowCalled = true
                    this.showNativeVideoAd()
                }
            }
        }
    }

    val adPodCount: Int
        get() {
            JioLog.d(
                jioAdView?.adSpotId + ": getting adpod count from instream class= " + jioInstreamVideo
            )
            return jioInstreamVideo?.adPodCount ?: 0
        }

    val isPodEnabled: Boolean
        get() {
            val podData: Int? = MasterConfigController.getPODProperty(
                mContext!!,
                jioAdView!!.adSpotId,
                getFilteredPackageName() ?: "",
                "podc"
            )
            return podData != null
        }

    fun setLastAdDelivered(value: Boolean) {
        if (jioAdViewListener?.isPublisherUsingCustomAd() ?: false) {
            jioCustomAdController?.setLastAdDelivered(value)
        }
    }

    internal fun startViewableImpressionTimer() {
        if (jioAdView != null && jioAdViewListener != null && jioAdViewListener?.getViewableImpressionTimer() == null && !jioAdViewListener!!.isViewableImpressionFired() && isAdInViewPort(
                jioAdView!!
            ) && isViewableTrackerAvailable()
        ) {
            if (jioAdView!!.adType == AD_TYPE.INSTREAM_AUDIO || jioAdView!!.adType == AD_TYPE.PRISM) {
                return
            }
            jioAdViewListener?.setViewableImpressionTime(Utility.getViewableTime(jioAdView!!))

            startViewableTimer()
        }
    }

    private fun isViewableTrackerAvailable(): Boolean {
        if (mAdController != null && (mAdController as JioVastAdController)?.getViewableImpressionTrackingUrls(
                getAdId()
            ) != null && (mAdController as JioVastAdController)?.getViewableImpressionTrackingUrls(
                getAdId()
            )!!.size > 0
        ) {
            // vast viewable impression available
            return true
        }
        if (jioAdParser?.getViewableImpressionTrackerList() != null && (jioAdParser?.getViewableImpressionTrackerList()?.size
                ?: 0) > 0
        ) {
            // html viewable impression available
            return true
        }
        if (isVIMAvailable()) {
            return true
        }
        return false
    }

    private fun isAdInViewPort(adView: JioAdView): Boolean {
        if (adView.adType == AD_TYPE.INTERSTITIAL) {
            return true
        }
        return Utility.checkVisibility(adView, 50)
    }

    private fun startViewableTimer() {
        JioLog.d("viewableImpression timer stared here  " + jioAdViewListener?.getViewableImpressionTime())
        viewableTimer = object : CountDownTimer(jioAdViewListener?.getViewableImpressionTime()!! , 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                    // response type: 0 = JSON, 1 = VAST, 2 = HTML
                    when (jioAdViewListener?.getResponseType()) {
                        0 -> fireJsonViewableImpression()
                        1 -> fireVastViewableImpression()
                        2 -> fireHTMLViewableImpression()
                    }
                }
            }
        }.start()
        jioAdViewListener?.setViewableImpressionTimer(viewableTimer)
    }

    private fun fireVastViewableImpression() {
        try {
            var adID: String? = null
            var cCBValue: String? = null
            var trackNumber = 0
            var controller: JioVastAdController? = null

            if (jioAdView?.adType == AD_TYPE.INSTREAM_VIDEO) {
                controller = (jioInstreamVideo?.currentVastadController ?: return)
                val vastList = jioInstreamVideo?.videoUrlList
                val number = jioInstreamVideo?.trackNumber
                adID = if (number != null && vastList != null) {
                    if ((vastList.size > number)) vastList[number][2]?.toString() else controller.getAdId(
                        0
                    )
                } else {
                    controller.getAdId(0)
                }
                trackNumber = jioInstreamVideo?.trackNumber ?: 0
                cCBValue = jioInstreamVideo?.cCBValue
            } else if (mAdController != null) {
                controller = (mAdController as JioVastAdController)
                adID =
                    (mAdController as JioVastAdController).getAdId(0)
                cCBValue = ccbString
            }

            if (adID != null && controller != null) {
                controller.fireViewableImpressionTracker(mContext, adID, cCBValue, trackNumber)
                jioAdViewListener?.setViewableImpressionFired(true)
                stopViewableImpressionTimer()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun fireJsonViewableImpression() {
        if (jioNativeAd != null) {
            if (isNativeVideoAd()) {
                fireVastViewableImpression()
            } else {
                jioNativeAd?.fireViewableImpressionTracker()
                jioAdViewListener?.setViewableImpressionFired(true)
                stopViewableImpressionTimer()
            }
        }
    }

    private fun fireHTMLViewableImpression() {
        fireHTMLViewableImpressionTracker()
        jioAdViewListener?.setViewableImpressionFired(true)
        stopViewableImpressionTimer()
    }

    internal fun stopViewableImpressionTimer() {
        if (jioAdViewListener != null) {
            if (jioAdViewListener?.getViewableImpressionTimer() != null) {
                jioAdViewListener?.getViewableImpressionTimer()?.cancel()
                jioAdViewListener?.setViewableImpressionTimer(null)
                viewableTimer?.cancel()
                viewableTimer = null
                JioLog.d("removing viewable timer")
            }
        }
    }

    internal fun restartViewableTimer(isInForeground: Boolean) {
        // Only if the current ad view is eligible for checking VIS
        if (checkForRestartViewableTimer()) {
            // IF we are in Foreground startViewableTimer else stop the timer
            if (isInForeground) {
                startViewableImpressionTimer()
            } else {
                stopViewableImpressionTimer()
            }
        }
    }

    private fun checkForRestartViewableTimer() : Boolean {
        return when (jioAdView?.adType) {
            AD_TYPE.INTERSTITIAL, AD_TYPE.NATIVE, AD_TYPE.INSTREAM_VIDEO, AD_TYPE.BANNER -> {
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * Clears the ad pod up to the first primary ad or group of secondary ads whose
     * duration lies within the requested duration range. Returns true if the pod was cleared.
     */
    fun resetAdpodIfValid(): Boolean {
        try {
            if (this.jioAdViewListener != null && this.isMultiAdEnabled && this.jioInstreamVideo != null) {
                val videoUrlList: ArrayList<Array<Any?>>? = this.jioInstreamVideo!!.videoUrlList
                val requestedAdDuration = this.jioAdViewListener!!.getRequestedAdDuration()
                val minAdDuration = this.jioAdViewListener!!.getMinAdDuration() ?: 0
                if (videoUrlList == null || videoUrlList.isEmpty()) {
                    return false
                }

                var secondaryAdsDuration = 0

                var secondaryAdsCount = -1

                for (item in videoUrlList) {
                    if (item.size < 15) continue
                    val duration = item[14].toString().toInt()
                    val isSecondaryAd = item[12].toString().toBoolean()

                    if (isSecondaryAd) {
                        secondaryAdsCount++
                        secondaryAdsDuration += duration
                        continue
                    }

                    if (secondaryAdsCount == -1) {
                        if (minAdDuration + 1 <= duration && duration <= requestedAdDuration) {
                            this.jioInstreamVideo!!.clearPodUntil(0, duration)
                            return true
                        }
                    } else {
                        if ((minAdDuration + 1) <= secondaryAdsDuration && secondaryAdsDuration <= requestedAdDuration) {
                            this.jioInstreamVideo!!.clearPodUntil(
                                secondaryAdsCount,
                                secondaryAdsDuration
                            )
                            return true
                        }
                    }
                }

                if ((minAdDuration + 1) <= secondaryAdsDuration && secondaryAdsDuration <= requestedAdDuration) {
                    this.jioInstreamVideo!!.clearPodUntil(secondaryAdsCount, secondaryAdsDuration)
                    return true
                }
            }
        } catch (exe: Exception) {
            return false
        }
        return false
    }

    /**
     * Checks whether the custom native image size given by the listener is
     * present in the custom images json of a custom native (non video) ad.
     * Returns false if the size is not available or no custom images were found.
     */

    internal fun checkForCustomImgIfNeeded(): Boolean {
        try {
            if (jioAdView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE && jioAdParser != null && !(jioAdParser?.isNativeVideoAd(
                    jioAdView?.adType
                ) == true)
            ) {
                var size = jioAdViewListener?.getCustomNativeSize()
                if (size != null) {
                    JioLog.d("${jioAdView?.adSpotId}: checking if specified size available")
                    val imgsJson = jioAdParser?.getCustomImages()
                    val sizeStr = "${size[0]}x${size[1]}"
                    imgsJson?.let {
                        if (it.has(sizeStr)) {
                            return true
                        }
                        JioLog.d("${jioAdView?.adSpotId}: size $sizeStr not available")
                    }
                    return false
                }
            }
        } catch (ignore: Exception) {

        }
        return true

    }

    fun getIsAdPGM(): Boolean {
        return isAdPGM
    }

    fun setIsAdPGM(value: Boolean) {
        isAdPGM = value
    }

    internal fun clearResponse() {
        adResponse = null
    }

    /**
     * Returns true if the media layout exists and is visible.
     */

    val isMediaLayoutAdded: Boolean
    get() { return mediaLayout?.visibility == View.VISIBLE }

    /**
     * Returns true if a cached multi-ad response is stored for this ad spot.
     */

    val isMultiAdResponseAvailable: Boolean
    get() {
        return if (jioAdView?.isDestroyed == true || !isMultiAdEnabled) {
            false
        } else {
            jioAdView?.let { view ->
                val response = SPHelper.get(mContext!!, 0, "multiad_pref", view.adSpotId, "") as String
                return !TextUtils.isEmpty(response)
            }
            false
        }
    }

    /*
     * Piece .23 of this class declared another class under the same name: a primary constructor
     * taking the Context, five listener interfaces whose types are not in the tree, their two
     * overrides, a listener setter and the fields only they use. Its other members are merged
     * above; the rest of it is kept here as written, outside the build.
     *
class JioAdViewController(private var mContext: Context) :
     JioVastLoaderListener, JioAdLoaderListener, JioNativeAdLoadListener,
    JioDownloadBannerAd.JioDownloadBannerListener, JioNativeAdController.JioNativeControllerListener {
    override fun onFailed(message: String) {
        showLog("onFailed: $message")
        // Both are cleared so that a later request builds a new manager and new query params.
        jioAdApiManager = null
        jioAdQueryParams = null
    }

    override fun onPrepareWebBanner(apiStatusCode: ApiStatusCode) {
        jioAdView?.let {
            mediaLayout?.let { mediaLayout ->
                webBannerAd = JioWebBannerAd(mContext, mediaLayout, keyValuesMap, this)
                // The banner object is created even if there is no response yet, but it is only
                // loaded when a response exists.
                adResponse?.let { response ->
                    webBannerAd?.loadWebBannerAd(response, it.adView, this, apiStatusCode)
                }

            }
        }
    }

    override var jioAdViewListener: JioAdViewListener? = null
        set(value) {
            field = value
            // Runs after the field is set, so the native controller gets the new listener,
            // including null.
            jioNativeAdController?.setJioAdAdListenerValue(jioAdViewListener, jioAdView)
        }

    private var isAdPGM: Boolean = false
    var jioAdView: JioAdView? = null
    var isMultiAdEnabled: Boolean = false
    private var mediaLayout: ViewGroup? = null

    internal var jioNativeAdController: JioNativeAdController? = null
    private var jioAdQueryParams: JioAdQueryParams? = null
    private var jioAdApiManager: JioAdApiManager? = null
    private var adResponse: String? = null
    private var jioAdParser: JioAdParser? = null
    private var jioInstreamVideo: JioInstreamVideo? = null
    private var webBannerAd: JioWebBannerAd? = null
    private var jioDownloadBannerAd: JioDownloadBannerAd? = null
    private var falseVastTimer: CountDownTimer? = null

    /**
     * The callback that will be notified when an ad is loaded or is failed to load.
     */
    internal var jioVastAdListener: JioVastAdListener? = null

    /**
     * The callback that will be notified when an native ad is loaded or is failed to load.
     */

    private var nativeAdLoadListener: NativeAdLoadListener? = null

    /**
     * The callback that will be notified when an instream ad is loaded or is failed to load.
     */
    private var instreamAdListener: JioInstreamAdListener? = null
    private var jioCTATracker: JioCTATracker? = null
    private var fallbackCount = 0

    /** All the various key value pairs to be sent along with the api query string */
    var keyValuesMap: HashMap<String?, String?>? = null

    var jioAdRequestManager: JioAdRequestManager? = null
    */
}
