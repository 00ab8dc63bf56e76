/*
 * Wraps one parsed native ad: getters read fields from a JioAdParser, and the other methods attach
 * click handling to host views and fire impression, viewable-impression and click tracker URLs. A
 * host calls registerViewForInteraction, which picks a click URL (VAST first for native video,
 * then the CTA URL, then the fallback), attaches key or click listeners and measures the holder
 * view's visibility. At 50 percent or more visible, the ad view's refresh timer may start. The
 * controller reaches this object through a listener installed at construction. Clicks open through
 * JioAdClickHandler, then fire click trackers on a background thread, with hash maps skipping
 * repeated URLs.
 */
package com.galsavik.jioads.adinterfaces

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.controller.JioAdViewController
import com.galsavik.jioads.controller.JioVastAdController
import com.galsavik.jioads.nativeads.ImageDataHolder
import com.galsavik.jioads.nativeads.JioNativeAdListener
import com.galsavik.jioads.nativeads.JioNativeViewListener
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioAdClickHandler
import com.galsavik.jioads.util.JioAdFileLogger
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.util.Utility.printStacktrace
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException

/**
 * Listens for scroll changes and for attach and detach of the holder view. onScrollChanged
 * re-measures visibility, and the attach callbacks call the observer hooks. The constructor only
 * stores its arguments. A null ccbString is not stored, so the default assigned in init stays in
 * place.
 */
class JioNativeAd(
    context: Context?,
    nativeAdParser: JioAdParser?,
    adspotId: String?,
    ccbString: String?,
    advId: String?,
    uid: String?,
    metaData: Map<String, String>?,
    jioAdViewController: JioAdViewController?
) : ViewTreeObserver.OnScrollChangedListener, View.OnAttachStateChangeListener {

    /**
     * Holds the tag names for native layout elements and keeps them at runtime retention. Every
     * entry except XRAY_ICON and EXO_PLAYER is a var, so any code in the process can reassign it.
     * AD_SKIP_ELEMENT_FOCUSED is typed Any rather than String.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TAGS {
        companion object {
            val XRAY_ICON: String = "XrayIconLayout"
            var CUSTOM_IMAGE: String = "NativeCustomImageLayout"
            var ICON: String = "NativeIconLayout"
            var TITLE: String = "NativeTitle"
            var DESCRIPTION: String = "NativeDescription"
            var CTA: String = "NativeCTA"
            var DESCRIPTION2: String = "NativeDescription2"

            var RATINGS: String = "Rating"
            var DOWNLOADS: String = "Downloads"
            var SALE_PRICE: String = "SalePrice"
            var LIKES: String = "Likes"
            var PRICE: String = "Price"
            var DISCOUNT: String = "Discount"
            var PHONE: String = "Phone"
            var ADDRESS: String = "Address"
            var DISPLAY_URL: String = "DisplayUrl"

            var MEDIA_LAYOUT: String = "NativeMediaLayout"
            var AD_SOURCE: String = "AdSource"
            var SPONSORED: String = "JioSponsored"
            var AD_CHOICES: String = "NativeAdchoice"
            var AD_SKIP_ELEMENT_FOCUSED: Any = "NativeAdSkipElementFocused"
            var AD_SKIP_ELEMENT: String = "NativeAdSkipElement"
            var VIDEO_AD_SKIP_ELEMENT_FOCUSED: String = "VideoAdSkipElementFocused"
            var VIDEO_AD_SKIP_ELEMENT: String = "VideoAdSkipElement"
            val EXO_PLAYER: String = "ExoPlayer"
        }
    }

    /**
     * Becomes true only after at least one impression URL has actually been sent.
     * configureImpression then returns early, and processImpressionNotification no longer adds the
     * frequency-cap count.
     */
    private var impressionProcessed: Boolean = false
    /**
     * Expected to hold width and height. The macro code uses it only when it holds exactly two
     * entries; for example, [300, 250] becomes "300x250". customImage and handleNativeAdClick read
     * the first two entries.
     */
    private var customImageSize: IntArray? = null
    private var context: Context? = null
    private var ccbString: String? = null
    /**
     * The container whose on-screen area decides visibility. registerViewForInteraction sets it,
     * and onDestroy clears it.
     */
    private var mAdHolderView: ViewGroup? = null
    /**
     * Written by registerClick and getNativeAdClickUrl. handleNativeAdClick later passes clickUrl
     * and brandUrl to the click handler, so the value used on a click is whichever of those two
     * methods ran last.
     */
    private var clickUrl: String? = null
    private var brandUrl: String? = null
    private var nativeAdParser: JioAdParser?
    private var isClickNotificationFired: Boolean = false
    /**
     * Shared by regular and viewable impression trackers, so a URL that appears in both lists is
     * sent only once. Becomes null in onDestroy, after which neither method fires anything.
     */
    private var impressionURLMap: HashMap<String, Boolean>?
    private var clickURLMap: HashMap<String, Boolean>?
    private var jioAdViewController: JioAdViewController? = null
    private var adspotId: String?
    private var metaData: Map<String, String>?
    private val advId: String?
    private val uid: String?
    private var jioAdView: JioAdView? = null
    /**
     * Starts at -1 and is set by the list validation in registerClick: 1 when every listed view is
     * found inside the clickable view, and 0 at the first one that is not.
     */
    private var clickableViewCount: Int = 0
    private var isFallbackUrlAttempted = false
    private var jioNativeAdListener: JioNativeAdListener? = null
    private var jioNativeViewListener: JioNativeViewListener? = null
    /**
     * Set as soon as checkAdViewabilityToStartRefresh is launched, so later scroll or visibility
     * checks never start a second refresh.
     */
    private var isAdViewed = false

    /**
     * Assignment order matters here: setJioNativeViewListener runs last because it reads
     * jioAdViewController. If it ran earlier, no listener would be created or handed to the
     * controller.
     */
    init {
        this.context = context
        this.ccbString = ""
        this.clickableViewCount = -1
        this.nativeAdParser = nativeAdParser
        impressionURLMap = HashMap<String, Boolean>()
        clickURLMap = HashMap<String, Boolean>()
        this.adspotId = adspotId
        if (ccbString != null) {
            this.ccbString = ccbString
        }

        this.advId = advId
        this.uid = uid
        this.metaData = metaData


        // clickURLMap is created a second time here, replacing the empty map made a few lines
        // above.
        clickURLMap = HashMap<String, Boolean>()
        this.jioAdViewController = jioAdViewController
        setJioNativeViewListener()
    }

    val iconUrl: String?
        /**
         * For native ads: Retrieves the Icon URL for the ad
         */
        get() = nativeAdParser?.getIconImage()

    val mainImageUrl: String?
        /**
         * For native ads: Retrieves the main image URL for the ad
         */
        get() = nativeAdParser?.getMainImage()

    /**
     * Undoes registration and drops every reference. The attach listener is removed before
     * mAdHolderView is nulled, and the key listener before jioAdView is nulled; otherwise there
     * would be no reference left to remove them from. Afterwards every parser-backed getter
     * returns null, and tracker methods find null maps and send nothing.
     */
    fun onDestroy() {
        JioLog.d("Inside onDestroy of JioNativeAd")
        unregisterObserver(mAdHolderView)
        context = null
        JioLog.d("Removed statechange list")
        if (mAdHolderView != null) {
            mAdHolderView!!.removeOnAttachStateChangeListener(this)
        }
        // Empties the parser's viewable tracker list in place before the reference to it is
        // dropped, so any other holder of the same list also sees it empty.
        if (nativeAdParser != null && nativeAdParser!!.getViewableImpressionTrackerList() != null) {
            nativeAdParser!!.getViewableImpressionTrackerList()!!.clear()
        }


        JioLog.d("Removed key listner")
        if (jioAdView != null) {
            jioAdView!!.setOnKeyListener(null)
        }
        if (nativeAdParser != null) {
            nativeAdParser!!.setViewableImpressionTrackerList(null)
        }
        nativeAdParser = null
        jioAdViewController = null
        jioNativeAdListener = null
        jioAdView = null
        mAdHolderView = null
        jioNativeViewListener = null
        impressionURLMap = null
        clickURLMap = null
        metaData = null
    }

    /**
     * Only packages its arguments into an ImageDataHolder; nothing here checks the URL or sizes.
     */
    fun initDataHolder(
        url: String?,
        imgContainer: View?,
        imgWidth: Int,
        imageHeight: Int,
        isGif: Boolean
    ): ImageDataHolder {
        return ImageDataHolder(url, imgContainer, imgWidth, imageHeight, isGif)
    }

    /**
     * Installs an anonymous JioNativeAdListener on the controller. Through it the controller can
     * swap the parser or trigger impressions. Both calls are dropped until setAdView or
     * registerViewForInteraction has supplied a non-destroyed JioAdView. setCtaButtonVisibility is
     * accepted and ignored. Nothing is installed when the constructor received no controller.
     */
    private fun setJioNativeViewListener() {
        if (jioAdViewController != null) {
            jioNativeAdListener = object : JioNativeAdListener {
                override fun updateJioAdParser(nativeAdParser: JioAdParser?) {
                    if (jioAdView != null && !jioAdView!!.isDestroyed) {
                        this@JioNativeAd.updateJioAdParser(nativeAdParser)
                    }
                }

                override fun processImpressionNotification() {
                    if (jioAdView != null && !jioAdView!!.isDestroyed) {
                        this@JioNativeAd.processImpressionNotification()
                    }
                }

                override fun setCtaButtonVisibility(shouldDisplay: Boolean) {
                }
            }

            if (jioAdViewController != null) {
                jioAdViewController!!.jioNativeAdListener = jioNativeAdListener
            }
        }
    }

    /**
     * Replaces the parser holding the ad data
     *
     * @param nativeAdParser - Model object for Jio Ads
     */
    internal fun updateJioAdParser(nativeAdParser: JioAdParser?) {
        // Flags and de-duplication maps are not reset, so URLs already sent under the old parser
        // are still skipped.
        this.nativeAdParser = nativeAdParser
    }


    fun setNativeViewListener(jioNativeViewListener: JioNativeViewListener?) {
        this.jioNativeViewListener = jioNativeViewListener
    }


    /**
     * Adds one frequency-cap count for the campaign while impressionProcessed is false, then walks
     * the impression trackers. Each URL not yet in impressionURLMap is recorded, sent and logged
     * to the file log. For example, trackers [A, B, A] send A and B, and the second A is only
     * logged. A JSON or other exception is printed and stops the loop.
     */
    internal fun processImpressionNotification() {
        try {
            val array = nativeAdParser?.getImpressionTrackersArray()
            var impressionUrl: String
            if (!impressionProcessed && nativeAdParser != null && jioAdViewController != null) {
                jioAdViewController!!.addFCAPCount(nativeAdParser!!.getCampaignid(), "i")
            }
            if ((array != null) && (array.length() > 0)) {
                var i = 0
                val len = array.length()
                while (i < len) {
                    impressionUrl = array.getString(i)
                    if ((impressionURLMap != null) && (!impressionURLMap!!.containsKey(impressionUrl))) {
                        // The URL is recorded before the request is made, so a duplicate later in
                        // the array, or in a later call, is skipped even if this request fails.
                        impressionURLMap!![impressionUrl] = true
                        makeImpressionRequest(impressionUrl, true)

                        impressionProcessed = true
                        JioAdFileLogger.log(
                            context,
                            "TS: ${
                                SimpleDateFormat(
                                    "dd-MM-yyyy HH:mm:ss.SSS",
                                    Locale.getDefault()
                                ).format(Date())
                            } | AdvID: ${
                                jioAdViewController?.getAdViewListener()?.getAdvertisingId()
                            } | SubscriberID: ${jioAdViewController?.getAdViewListener()?.getSubscriberId()} | Adspot:${jioAdView?.adSpotId} | event: IMP_FIRED | ccb: $ccbString"
                        )
                    } else {
                        JioLog.d("${jioAdView?.adSpotId}: impression URL already registered")
                    }
                    i++
                }
            }
        } catch (e: Exception) {
            printStacktrace(e)
        }
    }

    /**
     * False when there is no parser. Otherwise the parser decides, based on the ad view's type,
     * which may itself be null.
     */
    val isNativeVideoAd: Boolean
        get() {
            JioLog.d("isNativeVideoAd: " + (nativeAdParser?.isNativeVideoAd(jioAdView?.adType)))
            if (nativeAdParser != null && nativeAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
                return true
            }
            return false
        }

    val campaignId: String?
        get() = nativeAdParser?.getCampaignid()

    /**
     * Synchronized because handleNativeAdClick calls this from a fresh thread for each successful
     * click. Merges VAST click trackers into the parser's list for native video, adds one
     * frequency-cap count, then sends each distinct URL once. Only JSONException is caught here;
     * other exceptions go to the thread's own catch in handleNativeAdClick.
     */
    @Synchronized
    internal fun processClickNotification() {
        if (!isClickNotificationFired) {
            try {
                var clickUrlJsonArray = nativeAdParser?.getClickTrackersArray()
                // for native video ads the VAST click trackers are fired as well
                if (jioAdViewController != null && jioAdViewController!!.isNativeVideoAd()) {
                    try {
                        // The cast below needs mAdController to be a JioVastAdController and an ad
                        // id to be present. Any failure inside this block is logged, and the JSON
                        // trackers still fire.
                        if (jioAdViewController != null && jioAdViewController!!.mAdController != null && jioAdViewController!!.mAdController is JioVastAdController && jioAdViewController!!.getAdId() != null) {
                            val vastController: JioVastAdController =
                                jioAdViewController!!.mAdController as JioVastAdController
                            val clickTrackerList =
                                vastController.getClickTrackingUrls(jioAdViewController!!.getAdId())
                            if (clickTrackerList != null) {
                                if (clickUrlJsonArray == null) {
                                    // When the parser has no click trackers, a new array is
                                    // created so that the VAST trackers still fire on their own.
                                    clickUrlJsonArray = JSONArray()
                                }
                                for (url in clickTrackerList) {
                                    JioLog.d("Vast click tracker URL: $url")
                                    clickUrlJsonArray.put(url)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        JioLog.e("Exception while getting Vast url " + printStacktrace(e))
                    }
                }

                // for fcap
                if (!isClickNotificationFired && jioAdViewController != null && nativeAdParser != null) {
                    jioAdViewController!!.addFCAPCount(nativeAdParser!!.getCampaignid(), "c")
                }
                if ((clickUrlJsonArray != null) && (clickUrlJsonArray.length() > 0)) {
                    for (i in 0 until clickUrlJsonArray.length()) {
                        val clickUrl = clickUrlJsonArray.getString(i)
                        if ((clickURLMap != null) && !clickURLMap!!.containsKey(clickUrl)) {
                            clickURLMap!![clickUrl] = true
                            makeClickNotificationRequest(clickUrl)
                            isClickNotificationFired = true
                            JioAdFileLogger.log(
                                context,
                                "TS: ${
                                    SimpleDateFormat(
                                        "dd-MM-yyyy HH:mm:ss.SSS",
                                        Locale.getDefault()
                                    ).format(Date())
                                } | AdvID: ${
                                    jioAdViewController?.getAdViewListener()?.getAdvertisingId()
                                } | SubscriberID: ${jioAdViewController?.getAdViewListener()?.getSubscriberId()} | Adspot:${jioAdView?.adSpotId} | event: CLK_FIRED | ccb: $ccbString"
                            )
                        } else {
                            JioLog.d("${jioAdView?.adSpotId}: click URL already registered")
                        }
                    }
                    // The map is cleared after the loop, so it only removes duplicates within a
                    // single call. Repeat calls are blocked by isClickNotificationFired instead.
                    clickURLMap?.clear()
                }
            } catch (e: JSONException) {
                JioLog.e(printStacktrace(e))
            }
        } else {
            JioLog.d("${jioAdView?.adSpotId}: Click tracker is already fired")
        }
    }

    /**
     * Returns a new list each time. The list is empty unless the parser's native JSON has a
     * "clktrackers" key; otherwise it holds that array's entries in order.
     */
    val nativeAdClickTrackersUrl: List<String>
        /**
         * For native ads: Retrieve click tracker urls
         */
        get() {
            val clickList = ArrayList<String>()
            try {
                if (nativeAdParser?.getNativeJsonObject() != null && nativeAdParser?.getNativeJsonObject()!!
                        .has("clktrackers")
                ) {
                    return getClickTrackersUrl(clickList)
                }
            } catch (e: Exception) {
                printStacktrace(e)
            }
            return clickList
        }

    /**
     * Appends the tracker strings to the given list in array order. If an entry fails to read, the
     * exception is printed and the entries added so far are returned.
     */
    private fun getClickTrackersUrl(clickList: MutableList<String>): MutableList<String> {
        try {
            val clickUrlJsonArray = nativeAdParser?.getClickTrackersArray()
            if (clickUrlJsonArray != null) {
                for (i in 0 until clickUrlJsonArray.length()) {
                    val clickUrl = clickUrlJsonArray.getString(i)
                    clickList.add(clickUrl)
                }
            } else {
                JioLog.e("click_jsonArray is null")
            }
        } catch (e: Exception) {
            printStacktrace(e)
        }
        return clickList
    }

    /**
     * Resolves the click URL and also stores it in the clickUrl field. For native video in
     * CONTENT_STREAM or CUSTOM_NATIVE ads, the VAST click URL comes first. Only when that is null
     * are the CTA URL, brand URL and then the CTA fallback read. Every other ad uses the CTA URL,
     * or the fallback when the CTA URL is empty. If any step throws, such as the cast when
     * mAdController is not a VAST controller, the error is logged and the previously stored
     * clickUrl is returned.
     */
    fun getNativeAdClickUrl(): String? {
        try {

            if (jioAdViewController != null && (jioAdView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM || jioAdView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE) && jioAdViewController!!.isNativeVideoAd()) {
                JioLog.d(jioAdView?.adSpotId + ": Native video ad so trying to get VAST click URL first")
                clickUrl = (jioAdViewController!!.mAdController as JioVastAdController).getClickVideoUrl(jioAdViewController!!.getAdId())
                if (clickUrl == null) {
                    JioLog.d(jioAdView?.adSpotId + ":VAST click url is null so considering json clickUrl")
                    clickUrl = nativeAdParser?.getCtaUrl()
                    brandUrl = nativeAdParser?.getBrandUrl()
                    if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                        clickUrl = nativeAdParser?.getCtaFallback()
                    }
                }
            } else {
                clickUrl = nativeAdParser?.getCtaUrl()
                brandUrl = nativeAdParser?.getBrandUrl()
                if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                    clickUrl = nativeAdParser?.getCtaFallback()
                }
            }
        } catch (e: Exception) {
            JioLog.e("Error while getting native click URL")
            printStacktrace(e)
        }
        return clickUrl
    }

    /**
     * Does nothing without a context, an ad view or a non-empty URL. Otherwise it expands the
     * URL's macros and sends a request through ConnectionHandler. isImpressionTracking only
     * chooses the log message, so regular and viewable impressions use the same request.
     */
    private fun makeImpressionRequest(impressionURL: String?, isImpressionTracking: Boolean) {
        JioLog.d(jioAdView?.adSpotId + ": Inside makeImpressionRequest()")
        if (context == null || jioAdView == null || impressionURL == null || TextUtils.isEmpty(
                impressionURL
            )
        ) {
            JioLog.d(jioAdView?.adSpotId + ": Context or AdView is null or no urls available to fire for impression")
            return
        }

        val sdkType = 1

        // The size argument is "WxH" only when customImageSize holds exactly two values. The
        // boolean flag is true only for an interstitial that is also a native video ad, and
        // isClick=false marks this expansion as an impression rather than a click.
        val impressionURLWithMacros = Utility.replaceMacros(
            context!!,
            impressionURL,
            adspotId,
            ccbString,
            advId,
            uid,
            metaData,
            null,
            jioAdView?.adType,
            customImageSize?.takeIf { it.size == 2 }?.let { "${it[0]}x${it[1]}" } ?: "",
            sdkType,
            jioAdView?.adType == JioAdView.AD_TYPE.INTERSTITIAL && isNativeVideoAd,
            jioAdView?.packageName,
            jioAdViewController?.getClickId(null),
            jioAdView = jioAdView,
            isClick = false
        )

        if (isImpressionTracking) {
            JioLog.d(jioAdView?.adSpotId + ": Informing impression to server.Impression url = $impressionURLWithMacros")
        } else {
            JioLog.d(jioAdView?.adSpotId + ": ViewableImpression timer Impression url fired: $impressionURLWithMacros")
        }

        // trim with it <= ' ' strips whitespace and control characters from both ends of the
        // expanded URL before sending.
        val connectionHandler = ConnectionHandler(context!!)
        connectionHandler.makeRequest(
            0,
            impressionURLWithMacros?.trim { it <= ' ' },
            null,
            null,
            0,
            null,
            jioAdView?.isUsingVolley,
            true
        )

    }

    /**
     * Works like processImpressionNotification but reads the viewable impression trackers. It
     * shares impressionURLMap, so a URL already sent as a regular impression is skipped. It
     * neither sets impressionProcessed nor adds a frequency-cap count.
     */
    internal fun fireViewableImpressionTracker() {
        try {
            val array = nativeAdParser?.getViewableImpressionTrackerJSON()
            var trackerUrl: String
            if ((array != null) && (array.length() > 0)) {
                var i = 0
                val len = array.length()
                while (i < len) {
                    trackerUrl = array.getString(i)
                    if ((impressionURLMap != null) && (!impressionURLMap!!.containsKey(trackerUrl))) {
                        impressionURLMap!![trackerUrl] = true
                        makeImpressionRequest(trackerUrl, false)
                        JioAdFileLogger.log(
                            context,
                            "TS: ${
                                SimpleDateFormat(
                                    "dd-MM-yyyy HH:mm:ss.SSS",
                                    Locale.getDefault()
                                ).format(Date())
                            } | AdvID: ${
                                jioAdViewController?.getAdViewListener()?.getAdvertisingId()
                            } | SubscriberID: ${jioAdViewController?.getAdViewListener()?.getSubscriberId()} | Adspot:${jioAdView?.adSpotId} | event: IMP_FIRED | ccb: $ccbString"
                        )
                    } else {
                        JioLog.d("${jioAdView?.adSpotId}:viewable impression URL already registered")
                    }
                    i++
                }
            }
        } catch (e: Exception) {
            printStacktrace(e)
        }
    }

    /**
     * Silently skips when there is no context, the URL is empty, or the ad view or its type is
     * missing. Macro expansion matches makeImpressionRequest, except that the interstitial video
     * flag is always false and isClick is true.
     */
    private fun makeClickNotificationRequest(clickURL: String?) {
        if (context == null || clickURL == null || TextUtils.isEmpty(clickURL)) {
            return
        }

        if (jioAdView?.adType != null) {
            val sdkType = 1

            val clickURLWithMacros = Utility.replaceMacros(
                context!!,
                clickURL,
                adspotId,
                ccbString,
                advId,
                uid,
                metaData,
                null,
                jioAdView?.adType,
                customImageSize?.takeIf { it.size == 2 }?.let { "${it[0]}x${it[1]}" } ?: "",
                sdkType,
                false,
                jioAdView?.packageName,
                jioAdViewController?.getClickId(null),
                jioAdView = jioAdView,
                isClick = true
            )

            // The ad type was found non-null above, which means jioAdView was non-null at that
            // point, so the non-null assertion here relies on that check.
            JioLog.d(jioAdView!!.adSpotId + ": Reporting click to server.Click url = " + clickURLWithMacros)

            val connectionHandler = ConnectionHandler(context!!)
            connectionHandler.makeRequest(
                0,
                clickURLWithMacros?.trim { it <= ' ' },
                null,
                null,
                0,
                null,
                jioAdView?.isUsingVolley,
                true
            )
        }
    }

    /**
     * This getter and the ones below only forward to the parser, and they return null once
     * onDestroy has cleared it.
     */
    val title: String?
        get() = nativeAdParser?.getTitle()

    val desc: String?
        get() = nativeAdParser?.getDesc()

    val ctaText: String?
        get() = nativeAdParser?.getCtaText()

    val ctaTextColor: String?
        get() = nativeAdParser?.getCtaTextColor()

    val ctaBackColor: String?
        get() = nativeAdParser?.getCtaBackColor()

    val desc2: String?
        get() = nativeAdParser?.getDesc2()

    val downloads: String?
        get() = nativeAdParser?.getDownloads()

    val rating: String?
        get() = nativeAdParser?.getRating()

    val likes: String?
        get() = nativeAdParser?.getLikes()

    val phone: String?
        get() = nativeAdParser?.getPhone()

    val address: String?
        get() = nativeAdParser?.getAddress()

    val displayUrl: String?
        get() = nativeAdParser?.getDisplayUrl()

    val price: String?
        get() = nativeAdParser?.getPrice()

    val salesPrice: String?
        get() = nativeAdParser?.getSalePrice()

    private val objective: String?
        get() = nativeAdParser?.getObjective()


    /**
     * Forwards the key to the parser and returns null when there is no parser.
     */
    fun getAssetByteArray(assetKey: String?): ByteArray? {
        return nativeAdParser?.getAssetByteArray(assetKey)
    }


    /**
     * Supplying the ad view enables the controller callbacks, which are ignored while jioAdView is
     * null.
     */
    fun setAdView(adView: JioAdView?) {
        this.jioAdView = adView
    }

    /**
     * Main entry point for hosts. It always replaces the stored context, but does nothing else
     * when adView is null. It first removes click and touch listeners from every listed view, so
     * registering again does not leave old handlers behind. Mediation ads hand the views to the
     * mediation selector; all other ads go through registerClick. Both paths then check
     * visibility.
     */
    fun registerViewForInteraction(
        context: Context,
        adView: JioAdView?,
        container: ViewGroup?,
        clickableView: View?,
        listOfClickableView: List<View>?
    ) {
        this.context = context
        try {
            if (adView != null) {
                JioLog.d("registerImpression from NativeAd")
                this.jioAdView = adView
                mAdHolderView = container
                if (listOfClickableView != null) {
                    for (clickableView in listOfClickableView) {
                        clickableView?.setOnClickListener(null)
                        clickableView?.setOnTouchListener(null)
                    }
                }
                if (jioAdViewController != null && jioAdViewController!!.isMediationNativeAd) {
                    JioLog.d("registerImpression from mediation NativeAd")

                    jioAdViewController?.jioMediationSelector
                        ?.handleMediationImpression(container, clickableView, listOfClickableView)
                } else {
                    registerClick(clickableView, listOfClickableView)
                }
                configureImpression()
            }
        } catch (e: Exception) {
            JioLog.e(printStacktrace(e))
        }
    }

    fun registerObserver(viewGroup: ViewGroup?) {
    }

    /**
     * Returns early when there is no holder view or an impression has already been sent. Otherwise
     * it measures the holder's visible share right away, which can start the refresh timer. It
     * then listens for attach and detach, and calls registerObserver immediately when the view
     * already has a window token.
     */
    private fun configureImpression() {
        val mView = mAdHolderView
        if (mView == null) {
            JioLog.d(jioAdView?.adSpotId + ":  Oops! requesting view group is null")
            return
        }

        if (impressionProcessed) {
            return
        }

        // Example: a 400x200 holder with a 400x150 visible rect gives 75, which passes the 50
        // percent threshold in performImpressionEvent.
        val percentVisible = getVisiblePercent(mView)
        performImpressionEvent(percentVisible)

        mView.addOnAttachStateChangeListener(this)
        if (mView.windowToken != null) {
            registerObserver(mAdHolderView)
        }
    }

    /**
     * Picks the click URL, then attaches handlers in exactly one of three ways. If the controller
     * defines a click key, a key listener goes on the ad view. Otherwise, if every listed view
     * lies inside clickableView, each listed view gets a listener. Failing that, clickableView or
     * its direct children get one. The key listener is attached even without a URL; the other two
     * ways need a non-empty URL.
     */
    private fun registerClick(clickableView: View?, listOfClickableView: List<View>?) {
        try {
            JioLog.d(jioAdView?.adSpotId + ": registerClick on view $clickableView")
            JioLog.d(jioAdView?.adSpotId + ": registerClick on list of views: $listOfClickableView")
            if (clickableView == null) {
                JioLog.d("Must provide a View")
                return
            }

            // Counts as native video only when the controller reports video and the ad type is
            // interstitial, content stream or custom native. A dynamic display ad also counts when
            // its sizes include 300x600, 300x250 or 970x250.
            val isNativeVideo = (jioAdView != null
                    && jioAdViewController != null
                    && jioAdViewController!!.isNativeVideoAd()
                    && (jioAdView?.adType == JioAdView.AD_TYPE.INTERSTITIAL
                    || jioAdView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM
                    || jioAdView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE
                    || (jioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY
                    && (jioAdView?.dynamicDisplayAdSizes?.let {
                        it.contains(Constants.DynamicDisplaySize.SIZE_300x600) || it.contains(
                            Constants.DynamicDisplaySize.SIZE_300x250
                        ) || it.contains(Constants.DynamicDisplaySize.SIZE_970x250)
                    } ?: false))))

            if (isNativeVideo) {
                JioLog.d("Native video ad so trying to get VAST click URL first")
                if (jioAdViewController != null && jioAdViewController!!.mAdController != null && jioAdViewController!!.mAdController is JioVastAdController) {
                    val vastController: JioVastAdController =
                        jioAdViewController!!.mAdController as JioVastAdController
                    // When mAdController is not a VAST controller, this assignment is skipped, so
                    // the null check below sees whatever an earlier call left in clickUrl.
                    clickUrl = vastController.getClickVideoUrl(jioAdViewController!!.getAdId())
                }
                if (clickUrl == null) {
                    JioLog.d("VAST click url is null so considering json clickUrl")
                    clickUrl = nativeAdParser?.getCtaUrl()
                    brandUrl = nativeAdParser?.getBrandUrl()
                }
            } else {
                JioLog.d("Not a native video so considering json ctaUrl")
                clickUrl = nativeAdParser?.getCtaUrl()
                brandUrl = nativeAdParser?.getBrandUrl()
            }

            JioLog.d(jioAdView?.adSpotId + ": Native ad click url: $clickUrl")

            // if no click url is present open fallback url
            if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                clickUrl = nativeAdParser?.getCtaFallback()
                // Set whenever the fallback has replaced an empty click URL, on both the video and
                // non-video paths.
                isFallbackUrlAttempted = true
                JioLog.d(jioAdView?.adSpotId + "Native ad fallback click url: $clickUrl")
            }

            JioLog.d("${jioAdView != null} --- ${jioAdViewController?.getClickEventKey()}")

            if (jioAdView != null && jioAdViewController?.getClickEventKey() != null) {
                JioLog.d("Setting key listener")
                jioAdView!!.isFocusable = true
                jioAdView!!.isFocusableInTouchMode = true
                jioAdView!!.requestFocus()
                // On a key-down, applyDPadKeyListener decides whether to click. For other actions,
                // the listener returns true only for the click key, so the matching key-up is
                // consumed too and no click fires twice.
                jioAdView!!.setOnKeyListener { v, keyCode, event -> if (event.action == KeyEvent.ACTION_DOWN) applyDPadKeyListener(keyCode) else keyCode == jioAdViewController?.getClickEventKey() }

            } else if (listOfClickableView != null && !listOfClickableView.isEmpty() && clickUrl != null && clickUrl != "") {
                // Every listed view must be found by id inside clickableView. The first miss sets
                // the count to 0 and stops the scan. Example: with three views where the second is
                // missing, the count is 0 and the method returns without attaching anything.
                for (i in listOfClickableView.indices) {
                    if (clickableView.findViewById<View>(
                            listOfClickableView[i].getId()
                        ) == null
                    ) {
                        clickableViewCount = 0
                        break
                    } else {
                        clickableViewCount = 1
                    }
                }
                if (clickableViewCount != 1) {
                    JioLog.d(jioAdView?.adSpotId + ": Invalid view provided for registering click")
                    return
                }
                for (i in listOfClickableView.indices) {
                    listOfClickableView[i]
                        .setOnClickListener {
                            handleNativeAdClick()
                        }
                }
            } else if (clickUrl != null && clickUrl != "") {
                // Only the group's direct children get click listeners. The group itself and
                // deeper descendants do not.
                if (clickableView is ViewGroup) {
                    for (i in 0 until clickableView.childCount) {
                        val view = clickableView.getChildAt(i)
                        view.setOnClickListener {
                            JioLog.d(jioAdView?.adSpotId + ": onClick list of viewgroup1: $it")
                            handleNativeAdClick()
                        }
                    }
                } else {
                    clickableView.setOnClickListener {
                        JioLog.d(jioAdView?.adSpotId + ": onClick list of viewgroup2= $it")
                        handleNativeAdClick()
                    }
                }
            }

        } catch (e: Exception) {
            JioLog.e(printStacktrace(e))
        }
    }

    /**
     * Clicks only when the pressed key equals the controller's click key and that key is neither
     * null nor -1. Returning true consumes the key-down; any other key is left for normal
     * handling.
     */
    private fun applyDPadKeyListener(keyCode: Int): Boolean {
        JioLog.d("Inside applyDPadKeyListener key clicked: $keyCode")
        if (jioAdViewController?.getClickEventKey() != -1 && jioAdViewController?.getClickEventKey() != null && keyCode == jioAdViewController?.getClickEventKey()) {
            JioLog.d("handling click as valid key pressed")
            handleNativeAdClick()
            return true
        }
        JioLog.d("Inside applyDPadKeyListener key clicked: returning false: " + jioAdViewController?.getClickEventKey())
        return false
    }

    /**
     * Values from getVisiblePercent of -1 never reach the threshold. Only the first passing check
     * starts checkAdViewabilityToStartRefresh, because isAdViewed is then true.
     */
    private fun performImpressionEvent(visiblePercent: Int) {
        if (visiblePercent >= MIN_VISIBLE_PERCENT){
            if (!isAdViewed) {
                JioLog.e("inside performImpressionEvent")
                checkAdViewabilityToStartRefresh()
            }
        }
    }

    private fun unregisterObserver(viewGroup: ViewGroup?) {

    }

    fun getSponsored(): String? {
        return nativeAdParser?.getSponsored()
    }

    /**
     * Uses the CTA URL unless it is empty or Utility.isIntentActivityPresent returns false for it;
     * in those cases it returns the CTA fallback, which may itself be null. Any exception is
     * logged and null is returned.
     */
    fun getCTAUrl(): String? {
        return try {
            var ctaURL: String? = nativeAdParser?.getCtaUrl()
            JioLog.i("${jioAdView?.adSpotId}: Native click url: $ctaURL")
            if (ctaURL == null || (TextUtils.isEmpty(ctaURL)) || (!TextUtils.isEmpty(ctaURL) && !Utility.isIntentActivityPresent(
                    context,
                    ctaURL
                ))
            ) {
                ctaURL = nativeAdParser?.getCtaFallback()
                JioLog.i("${jioAdView?.adSpotId}: Native fallback click url: $ctaURL")
            }
            ctaURL
        } catch (e: Exception) {
            JioLog.e("Error in getCtaUrl(): " + printStacktrace(e))
            null
        }
    }

    /**
     * Read fresh on each click by handleNativeAdClick, so it reflects the current parser rather
     * than the URL stored by registerClick.
     */
    fun getCTAFallbackUrl(): String? {
        return try {
            nativeAdParser?.getCtaFallback()
        } catch (e: Exception) {
            JioLog.e("Error in getCtaUrl(): " + printStacktrace(e))
            null
        }
    }

    private fun layoutUpdate() {
        val handler = Handler()
        handler.postDelayed({
            try {
                onScrollChanged()
            } catch (e: Exception) {
            }
        }, 1000)
    }


    /**
     * Registered by configureImpression on the holder view, so these callbacks follow that view's
     * attach and detach.
     */
    override fun onViewAttachedToWindow(v: View) {
        registerObserver(mAdHolderView)
    }

    override fun onViewDetachedFromWindow(v: View) {
        unregisterObserver(mAdHolderView)
    }

    /**
     * When the parser's JSON carries "onConfigChangeHappened" set to true, this pass skips
     * measuring and removes the flag one second later. If that value is not a Boolean, the cast
     * throws, and the exception is logged. Otherwise it re-runs the impression threshold check and
     * calls onAdView with 2 or 1, depending on Utility.checkVisibility with 50. The no-argument
     * Handler binds to the calling thread's Looper.
     */
    override fun onScrollChanged() {
        try {
            var isAutoRotaion = false
            if (nativeAdParser != null && nativeAdParser!!.getNativeJsonObject() != null && nativeAdParser!!.getNativeJsonObject()!!
                    .has("onConfigChangeHappened")
            ) isAutoRotaion =
                nativeAdParser!!.getElementValue("onConfigChangeHappened") as Boolean
            if (!isAutoRotaion) {
                performImpressionEvent(getVisiblePercent(mAdHolderView))

                if (jioAdView != null) {
                    val isVisible = Utility.checkVisibility(jioAdView!!, 50)
                    if (isVisible) {
                        jioAdView?.onAdView(2, false)
                    } else {
                        jioAdView?.onAdView(1, false)
                    }
                }
            } else {
                val handler = Handler()
                handler.postDelayed({
                    try {
                        nativeAdParser?.removeElement("onConfigChangeHappened")
                    } catch (e: Exception) {
                    }
                }, 1000)
            }
        } catch (e: Exception) {
            JioLog.e(printStacktrace(e))
        }
    }

    /**
     * Expected as width then height. It feeds the customImage key, the size macro in tracker URLs
     * and the size handed to the click handler.
     */
    fun setCustomAdSize(nativeAdSize: IntArray?) {
        customImageSize = nativeAdSize
    }

    fun getCustomAdSize(): IntArray? {
        return customImageSize
    }

    /**
     * Builds the key from the first two size values; for example, [300, 250] gives "300x250".
     * Returns the parser's custom image URL for that key, or null when the key is missing. When
     * the parser has no custom images at all and the ad is not native video, it reports a no-fill
     * failure and hides the ad view. An array shorter than two entries throws, which is caught, so
     * null is returned.
     */
    val customImage: String?
        get() {
            var url: String? = null
            try {
                if (customImageSize != null) {
                    val customImages = nativeAdParser?.getCustomImages()
                    val key = customImageSize!![0].toString() + "x" + customImageSize!![1]
                    if (customImages != null) {
                        if (customImages.has(key)) {
                            url = try {
                                customImages.getString(key)
                            } catch (e: JSONException) {
                                JioLog.e(printStacktrace(e))
                                null
                            }
                        }
                    } else if (nativeAdParser != null && !nativeAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
                        val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                        jioAdError.errorDescription = "Custom image is not available"
                        jioAdView?.adFailedToLoad(
                            jioAdError,
                            false,
                            ErrorRequestModel.Severity.MED,
                            jioAdViewController?.getAdId(),
                            "getCustomImage",
                            "JioBaseNativeAd"
                        )
                        jioAdView?.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                JioLog.e("Error in getCustomImage(): " + printStacktrace(e))
            }
            return url
        }

    /**
     * Forwards to the parser, returning null on a missing parser or any exception.
     */
    val nativeAdType: String? get() {
        return try {
            nativeAdParser?.getNativeAdType()
        } catch (e: Exception) {
            JioLog.e("Error in getCtaUrl(): " + printStacktrace(e))
            null
        }
    }

    /**
     * Queries the parser twice, once for the log line and once for the return value.
     */
    fun getCTAAppPkgName(): String? {
        JioLog.d("CTA app package name: " + nativeAdParser?.getClickHandlerAppPkgName())
        return nativeAdParser?.getClickHandlerAppPkgName()
    }


    fun getCTABrandPage(): String? {
        return try {
            nativeAdParser?.getBrandUrl()

        } catch (e: Exception) {
            JioLog.e("Error in cTABrandPage(): " + printStacktrace(e))
            null
        }
    }

    /**
     * Handle ad action on click
     */
    private fun handleNativeAdClick() {

        try {
            var imageSize = ""
            // Here two or more entries are enough, whereas the tracker macros require exactly two.
            if (customImageSize != null && customImageSize?.size!! >= 2) {
                imageSize = "${customImageSize!![0]}x${customImageSize!![1]}"
            }
            if (context != null && jioAdView != null && jioAdViewController?.getAdViewListener() != null) {
                val clickHandler: JioAdClickHandler = JioAdClickHandler(
                    context!!, jioAdView!!, jioAdViewController!!.getAdViewListener()!!,
                    brandUrl, clickUrl,
                    getCTAFallbackUrl(), null, imageSize,
                    1, false,
                    object : JioAdClickHandler.JioAdClickListener {
                        override fun onAdClickSuccess() {
                            if (jioAdView != null && !jioAdView!!.isDestroyed) {
                                if (jioAdView != null) {
                                    jioAdView!!.adClicked()
                                }
                                // Trackers are sent from a new thread for each successful click.
                                // processClickNotification is synchronized and checks its fired
                                // flag, so a second click sends nothing once the first has sent a
                                // URL.
                                object : Thread() {
                                    override fun run() {
                                        try {
                                            processClickNotification()
                                        } catch (e: Exception) {
                                            JioLog.e(printStacktrace(e))
                                        }
                                    }
                                }.start()

                            }

                        }
                    }, null
                )
                clickHandler.openAdClickUrl()
            }
        } catch (e: Exception) {
            JioLog.e("Exception while native ad click: " + printStacktrace(e))
            context?.let {
                jioAdView?.let { view ->
                    Utility.logError(
                        it,
                        view.adSpotId,
                        ErrorRequestModel.Severity.HIGH,
                        "NATIVE AD CLICK ERROR", "exception:" + printStacktrace(e),
                        jioAdView?.getCSLValue(), jioAdViewController!!.getAdId(),
                        "handleNativeAdClick", "JiiBaseNativeAd",
                        jioAdView!!.isUsingVolley, jioAdView!!.getCampaignId()
                    )
                }
            }
        }
    }

    /*
    Starts the refresh timer once the ad has been viewed, except for native video ads
     */
    private fun checkAdViewabilityToStartRefresh() {

        val thread = object : Thread() {
            override fun run() {
                // Reads jioAdView once into a local, so a concurrent onDestroy that nulls the
                // field cannot change the value between the checks and the calls below.
                val adView = jioAdView
                if (adView != null && !adView.isDestroyed) {
                    var isNativeVideoAd = false
                    // handle same for content stream, native custom and dynamic display
                    if (adView.adType == JioAdView.AD_TYPE.CONTENT_STREAM || adView.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE || adView.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                        isNativeVideoAd =
                            nativeAdParser?.isNativeVideoAd(adView.adType) == true
                    }

                    if (!isNativeVideoAd) {
                        JioLog.d("Not Native video ad so calling refresh")
                        adView.setRefreshTimerOnRender()
                    } else {
                        JioLog.d("NativeVideo ad so not calling refresh")
                    }
                }
            }
        }
        thread.start()
        isAdViewed = true
    }

    companion object {
        private const val MIN_VISIBLE_PERCENT = 50

        /**
         * Returns -1 when the view is null, not shown, or has no visible rect. Otherwise it
         * returns the visible rect's area as a whole percentage of the view's full area. Example:
         * a 200x100 view with a 200x60 visible rect gives 100.0 * 12000 / 20000 = 60.
         */
        fun getVisiblePercent(v: View?): Int {
            if (v == null || !v.isShown) {
                return -1
            }
            val rect = Rect()
            if (v.getGlobalVisibleRect(rect)) {
                val windowVisibleArea = rect.width() * rect.height()
                return (100.0 * windowVisibleArea / (v.width * v.height)).toInt()
            }
            return -1
        }
    }

}
