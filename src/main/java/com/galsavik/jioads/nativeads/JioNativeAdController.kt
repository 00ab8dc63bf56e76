/*
 * Renders a JioNativeAd's data into Android views and reports the outcome to a
 * JioNativeViewListener. The show methods pick a view tree: either a bundled layout inflated by
 * resource name, or the publisher's customNativeContainer. attachNativeAd then runs
 * registerAndShowNativeAd, which fills the tagged text, CTA, icon and media views, queues image
 * URLs in imageDetailMap and starts a FileDownloader whose callback decodes bitmaps or GIFs and
 * reports success or failure. For a UNIFIED_AD the show methods skip all of that, register an
 * empty RelativeLayout and report success after a delay. showNativeCustomAd is a separate path for
 * publisher containers tagged with JioNativeAd.TAGS, and it fills text only once its downloads
 * finish. onDestroy drops the ad, views, listener and callbacks, so late callbacks have nothing to
 * act on.
 */
package com.galsavik.jioads.nativeads

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsavik.jioads.R
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.ADDRESS
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.AD_SOURCE
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.CTA
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.CUSTOM_IMAGE
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.DESCRIPTION
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.DESCRIPTION2
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.DISPLAY_URL
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.DOWNLOADS
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.ICON
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.LIKES
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.MEDIA_LAYOUT
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.PHONE
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.PRICE
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.RATINGS
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.SALE_PRICE
import com.galsavik.jioads.adinterfaces.JioNativeAd.TAGS.Companion.TITLE
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_160x600
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_300x250
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_300x50
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_300x600
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_320x100
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_320x50
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_728x90
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_970x250
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.SIZE_970x90
import com.galsavik.jioads.util.Constants.ResponseHeaderKeys.JIO_VCE
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.util.Utility.convertDpToPixel
import com.galsavik.jioads.util.Utility.decodeSampledBitmapFromStream
import com.galsavik.jioads.util.Utility.isValidColorCode
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.Random
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Holds the state of one rendering attempt: the chosen views, the image download plan and the
 * click rules read in init. mContext, mJioNativeAd, mJioAdView and mNativeAdListener are nullable
 * because onDestroy sets them to null. jioAdViewListener is never cleared; it supplies the
 * controller used in init and the destroyed flag that both download callbacks check before
 * touching any view.
 */
internal class JioNativeAdController(
    private var mContext: Context?,
    private var mJioNativeAd: JioNativeAd?,
    private var mJioAdView: JioAdView?,
    private var jioAdViewListener: JioAdViewListener,
    private var mNativeAdListener: JioNativeViewListener?
) : JioNativeAdListener {

    /**
     * Set by every non-unified show path. When true, registerAndShowNativeAd leaves the CTA's
     * colours and background as the publisher styled them, and it prefers the custom image over
     * the main image for the media layout.
     */
    private var isUsingCustomContainer = false
    /**
     * Written only by getContainerSize, once on each recursive step, so after a call it holds the
     * last size tried. That is the size whose layout was returned, or the 160x600 size when
     * nothing fit. It drives the layout dimensions, the decode sizes in renderImage, the icon
     * rules in setIconUrl and the larger title and description fonts.
     */
    private var displayAdSize: String? = null
    /**
     * Maps a key ("mainImageByteArray" or "iconByteArray") to the holder built by
     * addImgDownloadUrl. A second add with the same key replaces the first. If it is still null or
     * empty when registerAndShowNativeAd finishes queuing, the attach fails with "Insufficient
     * elements for Native Ad".
     */
    private var imageDetailMap: HashMap<String?, ImageDataHolder>? = null
    /**
     * Counts the keys that callback two has processed, whatever their outcome, and is compared
     * with the number of URLs requested. It is reset to 0 after a result is reported, and also
     * when registerAndShowNativeAd throws.
     */
    private var imageCount = 0
    /**
     * A fresh RelativeLayout created by each show method. registerAndShowNativeAd adds nativeView
     * into it, and it is the view passed to onAttachSuccess on the bundled and unified paths.
     */
    private var containerView: ViewGroup? = null
    /**
     * The tree that is searched for tagged children: an inflated bundled layout or the publisher's
     * custom container. registerAndShowNativeAd detaches it from any parent before adding it to
     * containerView.
     */
    private var nativeView: ViewGroup? = null
    /**
     * The media layout's first child, kept only when that child is a ViewGroup and not a
     * JioInstreamVideo. It stays null when there is no media layout or no such child, and
     * getVideoAdContainer hands it out.
     */
    private var videoContainer: ViewGroup? = null
    /**
     * The CTA-tagged view found by registerAndShowNativeAd. It is the only clickable child that
     * registerClick registers, and setCtaButtonVisibility and requestFocusOnCta act on it later.
     */
    private var btnCTA: TextView? = null
    /**
     * Assigned only in showNativeCustomAd, and only when the media-tagged view is a
     * RelativeLayout. requestFocusOnCta uses it as the fallback focus target, and onDestroy
     * empties it.
     */
    private var mediaLayout: RelativeLayout? = null
    /**
     * True only when the parsed click type is exactly "0". When false, registerAndShowNativeAd
     * sets the CTA to GONE, and only setCtaButtonVisibility can show it later.
     */
    private var allowClick = true
    /**
     * One of "0", "1" or "3" after init, or whatever other type string the JSON carried. Here it
     * is only logged; its effect on rendering goes through allowClick.
     */
    private var clickType: String = "0"
    /**
     * Cleared when the icon slot is given the main image instead of an icon. The GIF branch of
     * callback two reads this single flag for every key, and chooses WRAP_CONTENT width when it is
     * false and MATCH_PARENT width when it is true.
     */
    private var isIconUrl: Boolean = true
    /**
     * Decode target size for the custom image and for content stream and interstitial main images.
     * It defaults to 320 by 200 and is replaced by the ad's custom size when one is set.
     */
    private var imWidth: Int = 320
    private var imHeight: Int = 200
    /**
     * Latches after the first call to setCtaButtonVisibility that finds an ad, so later calls do
     * nothing.
     */
    private var isCtaButtonFuntioned: Boolean = false
    /**
     * Both download callbacks are held in fields so that onDestroy can drop the last references
     * this object keeps to them.
     */
    private var fileDownloaderCallback1: FileDownloader.Callback? = null
    private var fileDownloaderCallback2: FileDownloader.Callback? = null

    /**
     * Works out the click rules before any rendering: the controller's JIO_VCE string, a JSON
     * object, supplies a "type" and a "time", and these settle clickType and allowClick. Any JSON
     * parse failure throws out of the constructor, because only the duration comparison below is
     * inside a try.
     */
    init {

        val isString: String?
        var time: String?
        clickType = "0"
        val code: Int?

        if (mJioNativeAd?.getCustomAdSize() != null) {
            imWidth = mJioNativeAd?.getCustomAdSize()!![0]
            imHeight = mJioNativeAd?.getCustomAdSize()!![1]
        }
        // A null or empty value skips the JSON entirely and leaves clicks allowed.
        isString = jioAdViewListener.getJioAdViewController()?.getStringValue(JIO_VCE)
        if (!TextUtils.isEmpty(isString)) {
            val vastCTAEntry = JSONObject(isString)
            // optString returns the text "null" for a JSON null value, which the next step maps to
            // "0". A missing key gives an empty string instead, which is not "0", so allowClick
            // becomes false.
            clickType = vastCTAEntry.optString("type")
            time = vastCTAEntry.optString("time")
                clickType = if(clickType == "null") {
                    "0"
                } else {
                    clickType
                }
            // allowClick is fixed here, before any promotion to "3", so type "1" keeps clicks
            // disabled whether or not it is promoted.
            allowClick = clickType == "0"
            code = jioAdViewListener.getJioAdViewController()?.getVideoAdDuration()
            try {
                if (null != code) {
                    // Worked case: type "1", time "10" and a video duration of 15 give 15 > 10, so
                    // the type becomes "3". A duration of 8 leaves it at "1". A time such as ""
                    // makes toInt throw, and the catch below resets to type "0" with clicks
                    // allowed.
                    if ((clickType == "1" && code > time?.toInt()!!)) {
                        clickType = "3"
                    }
                }
            }catch (e : Exception){
                clickType = "0"
                allowClick = true
            }
        } else {
            clickType = "0"
            allowClick = true
            time = ""
        }
        JioLog.d("Click type = $clickType, time = $time, allowClick = $allowClick")
        // Lets the controller call updateJioAdParser, processImpressionNotification and
        // setCtaButtonVisibility on this object later.
        jioAdViewListener.getJioAdViewController()?.jioNativeAdListener = this
    }

    /**
     * Reports a mandatory-parameter-missing error carrying the given description, then hides the
     * ad view. showNativeCustomAd uses it for its validation failures. The description text is the
     * only detail the listener receives.
     */
    fun setNativeAdError(error: String) {
        val jioAdError =
            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING)

        jioAdError.errorDescription = error
        mJioAdView?.adFailedToLoad(jioAdError, false, null, null, null, null)
        mJioAdView?.visibility = View.GONE
    }

    /**
     * Builds the in-feed rendering. A UNIFIED_AD registers an empty container and reports success
     * after a delay. Otherwise a bundled layout or the custom container becomes nativeView and
     * attachNativeAd renders it. Any exception, including a failed inflate or cast, is reported
     * through onAttachFailed.
     */
    fun showNativeInfeedAd() {
        try {
            var mBannerAddView: View?
            containerView = RelativeLayout(mContext)
            JioLog.d("${mJioAdView?.adSpotId}: Inside setNativeInfeedAd")
            if ((mContext != null && mJioNativeAd?.nativeAdType != null)) {
                // The unified path never calls attachNativeAd. The same empty container is passed
                // as both view arguments with no clickable children, and its tag tells the ad
                // which form to render.
                if (mJioNativeAd?.nativeAdType.equals("UNIFIED_AD")) {
                    containerView?.tag = "Infeed"
                    mJioNativeAd?.registerViewForInteraction(
                        mContext!!, mJioAdView,
                        containerView, containerView, null
                    )
                    // Success is posted 1000 ms later on a Handler, and any exception from the
                    // listener is swallowed.
                    Handler().postDelayed(Runnable {
                        try {
                            mNativeAdListener?.onAttachSuccess(containerView)
                        } catch (e: Exception) {
                            return@Runnable
                        }
                    }, 1000)
                    return
                }
            }
            // With no custom container the bundled layout is used. It is looked up by name through
            // getIdentifier, and tablets and TV UI modes get the 728x90 variant. The root must be
            // a RelativeLayout, or the cast throws into the catch below.
            if (mContext != null && mJioAdView?.customNativeContainer == null) {
                setUsingCustomContainer(false)
                val nativeLayout: String =
                    if ((Utility.isDeviceTypeTablet(mContext) || Utility.getCurrentUIModeType(
                            mContext
                        ) == Configuration.UI_MODE_TYPE_TELEVISION)
                    ) {
                        "jio_in_feed_728x90"
                    } else {
                        "jio_in_feed"
                    }
                JioLog.i("${mJioAdView?.adSpotId}: $nativeLayout")
                mBannerAddView = (mContext?.resources?.getIdentifier(nativeLayout,
                    "layout",
                    mContext?.packageName)?.let {
                    LayoutInflater.from(mContext).inflate(
                        it,
                        null
                    )
                }) as RelativeLayout
                nativeView = mBannerAddView
            } else {
                // A custom container held by a RelativeLayout is detached first, because a View
                // can have only one parent and it is added to containerView later.
                setUsingCustomContainer(true)
                nativeView = mJioAdView?.customNativeContainer
                if (nativeView?.parent != null && nativeView?.parent is RelativeLayout) {
                    (nativeView?.parent as RelativeLayout).removeView(nativeView)
                }
                // nativeView is null here when mContext is null and no custom container was set,
                // and the attach is then reported as failed.
                if (nativeView == null) {
                    mNativeAdListener?.onAttachFailed("Passed custom layout is not valid")
                    return
                }
            }
            attachNativeAd()
        } catch (e: Exception) {
            e.printStackTrace()
            mNativeAdListener?.onAttachFailed(e.message)
        }
    }

    /**
     * Same flow as the in-feed method, but it uses the "jio_content_stream" layout and the
     * "ContentStream" tag. The whole body is guarded by mContext; with a null context nothing
     * happens and no listener is called.
     */
    fun showNativeContentStream() {
        try {
            var mBannerAddView: View?
            if (mContext != null) {
                containerView = RelativeLayout(mContext)
                JioLog.d("${mJioAdView?.adSpotId}: Inside setNativeContentStream")
                if ((mJioNativeAd?.nativeAdType != null)) {
                    if ((mJioNativeAd?.nativeAdType.equals("UNIFIED_AD"))) {
                        containerView?.tag = "ContentStream"
                        mJioNativeAd?.registerViewForInteraction(
                            mContext!!, mJioAdView,
                            containerView, containerView, null
                        )
                        // As on the in-feed path, success is reported 1000 ms later with the empty
                        // registered container.
                        Handler().postDelayed(Runnable {
                            try {
                                mNativeAdListener?.onAttachSuccess(containerView)
                            } catch (e: Exception) {
                            }
                        }, 1000)
                        return
                    }
                }

                // No device-type branch here: every device gets the same bundled layout.
                if ((mJioAdView?.customNativeContainer == null)) {
                    setUsingCustomContainer(false)
                    mBannerAddView = LayoutInflater.from(mContext).inflate(
                        (mContext?.resources?.getIdentifier(
                            "jio_content_stream",
                            "layout",
                            mContext?.packageName
                        )) as Int, null
                    ) as RelativeLayout
                    nativeView = mBannerAddView
                } else {
                    // A custom container replaces the bundled layout; it must be detached from a
                    // RelativeLayout parent before it can be added to containerView.
                    setUsingCustomContainer(true)
                    nativeView = mJioAdView!!.customNativeContainer
                    if ((nativeView?.parent != null && nativeView?.parent is RelativeLayout)) {
                        (nativeView?.parent as RelativeLayout).removeView(nativeView)
                    }
                    if(nativeView == null){
                        mNativeAdListener?.onAttachFailed("Passed custom layout is not valid")
                        return
                    }
                }
                attachNativeAd()
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
            mNativeAdListener?.onAttachFailed(e.message)
        }
    }

    /**
     * Picks a bundled layout name by trying sizes from largest to smallest: 970x250, 970x90,
     * 728x90, 320x100, 320x50, 300x600, 300x250, 300x50, 160x600. Each size calls itself with the
     * next when the parent is too small or, for the image-heavy sizes, the main image URL is
     * empty. It returns "" when even 160x600 fails, and also when the ad view has no parent, in
     * which case displayAdSize is left unchanged.
     */
    fun getContainerSize(displayAdSize: String): String {
        var layoutName = ""
        if (mJioAdView?.parent != null) {
            // Overwritten on every recursive step, so the deepest call made decides the final
            // value.
            this.displayAdSize = displayAdSize
            // The parent's width and height are 0 until it has been laid out. Every threshold then
            // fails and the chain ends with "", which showDynamicDisplayAd reports as a wrong
            // size.
            val parentWidth = (mJioAdView?.parent as ViewGroup).width
            val parentHeight = (mJioAdView?.parent as ViewGroup).height
            // The thresholds are dp values passed through convertDpToPixel before they are
            // compared with the parent's pixel size. Several names below do not match the dp value
            // they hold; each branch compares whatever value the name holds.
            val size_970x90 = convertDpToPixel(970f)
            val size_970x250 = convertDpToPixel(728f)
            val size_300x600 = convertDpToPixel(600f)
            val size_320x100 = convertDpToPixel(320f)
            val size_300x250 = convertDpToPixel(300f)
            val size_300_width = convertDpToPixel(250f)
            val size_160x600 = convertDpToPixel(160f)
            val size_100_height = convertDpToPixel(100f)
            val size_90_height = convertDpToPixel(90f)
            val size_50_height = convertDpToPixel(50f)
            when {
                // Needs at least 970 dp of width, 250 dp of height and a main image.
                displayAdSize == SIZE_970x250.dynamicSize -> {
                    if (size_970x90 > parentWidth || size_300_width > parentHeight || TextUtils.isEmpty(
                            mJioNativeAd?.mainImageUrl
                        )
                    ) {
                        layoutName =
                            getContainerSize(SIZE_970x90.dynamicSize)
                    } else {
                        layoutName = "jio_dynamic_ad_layout_970_250"
                    }
                }
                displayAdSize == SIZE_970x90.dynamicSize -> {
                    // Needs 970 dp of width and 90 dp of height; no image requirement.
                    if (size_970x90 > parentWidth || size_90_height > parentHeight) {
                        layoutName =
                            getContainerSize(SIZE_728x90.dynamicSize)
                    } else {
                        layoutName = "jio_dynamic_ad_layout"
                    }
                }
                displayAdSize == SIZE_728x90.dynamicSize -> {
                    // The width check here uses the 728 dp value. Worked case: a parent at least
                    // 320 dp wide but under 728 dp, at least 100 dp high, with a main image, fails
                    // 970x250, 970x90 and 728x90, then gets "jio_dynamic_ad_layout_320_100".
                    if (size_970x250 > parentWidth || size_90_height > parentHeight) {
                        layoutName =
                            getContainerSize(SIZE_320x100.dynamicSize)
                    } else {
                        layoutName = "jio_dynamic_ad_layout"
                    }
                }
                displayAdSize == SIZE_320x100.dynamicSize -> {
                    layoutName = if (size_320x100 > parentWidth || size_100_height > parentHeight) {
                        getContainerSize(SIZE_320x50.dynamicSize)
                    } else {
                        "jio_dynamic_ad_layout_320_100"
                    }
                }
                displayAdSize == SIZE_320x50.dynamicSize -> {
                    // Needs 320 dp of width and 50 dp of height. Failing it moves on to 300x600,
                    // not to a narrower banner.
                    if (size_320x100 > parentWidth || size_50_height > parentHeight) {
                        layoutName =
                            getContainerSize(SIZE_300x600.dynamicSize)
                    }
                    else{
                        layoutName = "jio_dynamic_ad_layout"
                    }
                }
                displayAdSize == SIZE_300x600.dynamicSize -> {
                    // Needs 300 dp of width, 600 dp of height and a main image.
                    layoutName = if (size_300x250 > parentWidth || size_300x600 > parentHeight || TextUtils.isEmpty(mJioNativeAd?.mainImageUrl)) {
                        getContainerSize(SIZE_300x250.dynamicSize)
                    } else {
                        "jio_dynamic_ad_layout_300_600"
                    }
                }
                displayAdSize == SIZE_300x250.dynamicSize -> {
                    // Needs 300 dp of width, 250 dp of height and a main image, and selects the
                    // content stream layout.
                    layoutName = if (size_300x250 > parentWidth || size_300_width > parentHeight || TextUtils.isEmpty(mJioNativeAd?.mainImageUrl)) {
                        getContainerSize(SIZE_300x50.dynamicSize)
                    } else {
                        "jio_content_stream"
                    }
                }
                displayAdSize == SIZE_300x50.dynamicSize -> {
                    // Needs 300 dp of width and 50 dp of height.
                    layoutName = if (size_300x250 > parentWidth || size_50_height > parentHeight) {
                        getContainerSize(SIZE_160x600.dynamicSize)
                    } else {
                        "jio_dynamic_ad_layout"
                    }
                }
                displayAdSize == SIZE_160x600.dynamicSize -> {
                    // The last size: its checks are inverted to test for a fit, and there is no
                    // further fallback, so layoutName stays "".
                    if (size_160x600 <= parentWidth && size_300x600 <= parentHeight && !TextUtils.isEmpty(
                            mJioNativeAd?.mainImageUrl
                        )
                    ) {
                        layoutName = "jio_dynamic_ad_layout_160_600"
                    }
                }
            }
        }
        return layoutName

    }

    /**
     * Renders a dynamic display ad. A UNIFIED_AD registers an empty container, tagged by
     * displayAdSize, and reports success after a delay. Otherwise getContainerSize picks a bundled
     * layout and its size, or the custom container is used, and attachNativeAd renders it.
     * Exceptions are reported through onAttachFailed.
     */
    fun showDynamicDisplayAd() {
        var mBannerAddView: View?
        try {
            containerView = RelativeLayout(mContext)
            if ((mJioNativeAd?.nativeAdType != null)) {
                if ((mJioNativeAd?.nativeAdType.equals("UNIFIED_AD"))) {
                    // displayAdSize is only set by getContainerSize, so on this path it holds the
                    // size left by an earlier call. Sizes other than 300x250, 320x50 and 300x50,
                    // including null, fail as a wrong size.
                    if (displayAdSize == SIZE_300x250.dynamicSize) {
                        containerView?.tag = "ContentStream"
                    }else if(displayAdSize == SIZE_320x50.dynamicSize || displayAdSize == SIZE_300x50.dynamicSize){
                        containerView?.tag = "Infeed"
                    } else {
                        mNativeAdListener?.onAttachFailed("Wrong Ad size received")
                        return
                    }
                    mJioNativeAd?.registerViewForInteraction(
                        mContext!!, mJioAdView,
                        containerView, containerView, null
                    )
                    // The empty registered container is reported 1000 ms later, as on the other
                    // unified paths.
                    Handler().postDelayed(Runnable {
                        try {
                            mNativeAdListener?.onAttachSuccess(containerView)
                        } catch (e: Exception) {
                        }
                    }, 1000)
                    return
                }
            }
            if ((mContext != null)) {
                // getContainerSize casts the parent to ViewGroup, so it is only called after this
                // check.
                if ((mJioAdView?.parent is ViewGroup)) {
                    if (mJioAdView?.customNativeContainer == null) {
                        setUsingCustomContainer(false)
                        // Starting at the largest size lets the chain settle on the biggest layout
                        // the parent can hold.
                        val layoutName = getContainerSize(SIZE_970x250.dynamicSize)
                        if (TextUtils.isEmpty(layoutName)) {
                            mNativeAdListener?.onAttachFailed("Wrong Ad size received")
                            return
                        } else {
                            mBannerAddView = LayoutInflater.from(mContext).inflate(
                                mContext?.resources?.getIdentifier(
                                    layoutName,
                                    "layout",
                                    mContext?.packageName
                                )!!, null
                            ) as RelativeLayout
                            nativeView = mBannerAddView
                            JioLog.d("Selected displayAdSize $displayAdSize")
                            // displayAdSize has the form width "x" height. For example the 300x250
                            // size splits into 300 and 250, and each is converted to pixels for
                            // the inflated layout's params.
                            val sizes =
                                displayAdSize!!.split("x".toRegex()).toTypedArray()
                            val width = sizes[0]
                            val height = sizes[1]
                            val layoutParams1 = LayoutParams(
                                convertDpToPixel(width!!.toFloat()),
                                convertDpToPixel(height!!.toFloat())
                            )
                            nativeView?.layoutParams = layoutParams1
                            JioLog.d(
                                "${mJioAdView?.adSpotId}:layoutName: $layoutName." +
                                        " Display ad width: $width,height: $height"
                            )
                        }
                    } else {
                        // A custom container ignores the size chain, so displayAdSize keeps
                        // whatever value it already had.
                        setUsingCustomContainer(true)
                        nativeView = mJioAdView!!.customNativeContainer
                        if (nativeView?.parent != null && nativeView?.parent is RelativeLayout) {
                            (nativeView?.parent as RelativeLayout).removeView(nativeView)
                        }
                        if (nativeView == null) {
                            mNativeAdListener?.onAttachFailed("Passed custom layout is not valid")
                            return
                        }
                    }
                } else {
                    JioLog.e("Parent of JioAdView is not ViewGroup")
                }
            } else {
                JioLog.e("Parent of JioAdView is not ViewGroup")
            }
            // Reached even when the parent checks above only log an error. Rendering then uses
            // whatever nativeView already holds.
            attachNativeAd()

        } catch (e: Exception) {
            e.printStackTrace()
            mNativeAdListener?.onAttachFailed(e.message)
        }
    }

    /**
     * Renders into a publisher container whose children carry JioNativeAd.TAGS. Text values go
     * into textElementMap, images into nativeImageElementSet under "customImageByteArray",
     * "iconByteArray" and "mainImageByteArray", and views the publisher made clickable into
     * clickableChildren. Secondary fields are set at once, but title, description and CTA text are
     * applied only after every image has downloaded and decoded. Registration, text filling,
     * observer registration and showing the ad view then happen in that order.
     */
    fun showNativeCustomAd(container: ViewGroup?) {
        val textElementMap: HashMap<String?, String?> =
            HashMap()
        val nativeImageElementSet: HashMap<String?, ImageDataHolder> =
            HashMap()
        val clickableChildren: MutableList<View> =
            java.util.ArrayList()
        var hasClickViews = false
        try {
            /*if container is transparent then this line will make it visible*/
            container?.visibility = VISIBLE
            val customImage: View? = container?.findViewWithTag(CUSTOM_IMAGE)
            val adMediaLayout: ViewGroup? = container?.findViewWithTag(MEDIA_LAYOUT)
            /*since adMediaLayout can contain videoView as its direct child ,
            we need this videoContainer to add videoView to. Condition to
            check if videoContainer is either videoContainer or InstreamVideo is required.*/
            if (adMediaLayout != null) {
                // Same rule as in registerAndShowNativeAd: only a first child that is a ViewGroup
                // and not a JioInstreamVideo counts as the video container.
                videoContainer =
                    if (adMediaLayout.childCount > 0 && adMediaLayout.getChildAt(
                            0
                        ) is ViewGroup && adMediaLayout.getChildAt(0) !is JioInstreamVideo
                    ) adMediaLayout.getChildAt(0) as ViewGroup else null
            }
            // rule for custom banner
            if ((mJioAdView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE)) {
                // A media slot with no custom-image slot needs a main image.
                if ((customImage == null && adMediaLayout != null && TextUtils.isEmpty(
                        mJioNativeAd?.mainImageUrl
                    )) && !(mJioNativeAd == null || mJioNativeAd !!.isNativeVideoAd)
                ) {
                    setNativeAdError("Main image not available in response")
                    return
                }
                // A custom-image slot with no media slot needs a custom ad size set on the ad.
                if ((adMediaLayout == null && customImage != null && mJioNativeAd?.getCustomAdSize() == null) && !(mJioNativeAd == null || mJioNativeAd !!.isNativeVideoAd)
                ) {
                    setNativeAdError("Custom size not set to render custom image")
                    return
                }
                // A missing custom image is fatal only when there is no media slot to fall back
                // on; otherwise the custom slot is hidden below.
                if ((customImage != null && mJioNativeAd?.customImage == null) && !(mJioNativeAd == null || mJioNativeAd !!.isNativeVideoAd)) {
                    if (adMediaLayout == null) {
                        setNativeAdError("Requested size not available in response")
                        return
                    } else {
                        JioLog.d("${mJioAdView?.adSpotId}: Custom size invalid, so ignoring custom image")
                    }
                }
            }
            //checking for custom image
            var customImageLayout: ViewGroup? = null
            // The custom image tag must sit on a ViewGroup. Any other view is logged and ignored.
            if (customImage != null) {
                if (customImage is ViewGroup) customImageLayout =
                    customImage as ViewGroup? else JioLog.e("${mJioAdView?.adSpotId}: jio_native_custom_image_layout must be tagged on a ViewGroup")
            }
            if (customImageLayout != null) {
                if ((mJioNativeAd != null) && (mJioNativeAd?.customImage != null)) {
                    val customImageUrl: String? = mJioNativeAd?.customImage
                    if ((customImageUrl != null) && !TextUtils.isEmpty(customImageUrl)) {
                        JioLog.d("${mJioAdView?.adSpotId}: custom Image URL=$customImageUrl")
                        // java.net.URL throws MalformedURLException for a string with no protocol.
                        // The outer catch turns that into onAttachFailed.
                        val customImageUrlFile = URL(customImageUrl).path
                        val customImageFileName: String? = Utility.getName(customImageUrlFile)
                        JioLog.d("${mJioAdView?.adSpotId}: Custom image File name = $customImageFileName")
                        // A GIF is detected by ".gif" anywhere in the lower-cased file name taken
                        // from the URL path, so "banner.GIF" counts. For a GIF the layout itself
                        // is stored as the container, and the GIF view is inserted only after
                        // download.
                        if (!TextUtils.isEmpty(customImageFileName) && customImageFileName!!.lowercase(
                                Locale.getDefault()
                            ).contains(".gif")
                        ) {
                            JioLog.d("${mJioAdView?.adSpotId}: Custom Image URL is in GIF Format")
                            nativeImageElementSet["customImageByteArray"] =
                                ImageDataHolder(
                                    customImageUrl, customImageLayout,
                                    imWidth, imHeight, isGif = true
                                )
                        } else {
                            // A non-GIF gets an ImageView that fills the slot and replaces its
                            // children now. The bitmap is set in the callback, decoded toward
                            // imWidth by imHeight.
                            val imageView2 = ImageView(mContext)
                            imageView2.adjustViewBounds = true
                            imageView2.scaleType = ImageView.ScaleType.FIT_XY
                            val imageViewLp2 =
                                LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            customImageLayout.removeAllViews()
                            customImageLayout.addView(imageView2, imageViewLp2)
                            customImageLayout.visibility = VISIBLE
                            nativeImageElementSet["customImageByteArray"] =
                                ImageDataHolder(
                                    customImageUrl, imageView2, imWidth, imHeight,
                                    isGif = false
                                )
                        }
                        // Only slots the publisher made clickable are registered as click targets.
                        if (customImageLayout.isClickable) {
                            clickableChildren.add(customImageLayout)
                            hasClickViews = true
                        }
                    } else {
                        customImageLayout.visibility = GONE
                    }
                } else {
                    customImageLayout.visibility = GONE
                }
            }
            val icon: View? = container?.findViewWithTag(ICON)
            var iconLayout: ViewGroup? = null
            if (icon != null) {
                if (icon is ViewGroup) iconLayout =
                    icon as ViewGroup? else JioLog.e("${mJioAdView?.adSpotId}: jio_native_icon_layout must be tagged on a ViewGroup")
            }
            // The icon follows the custom image pattern, with an 80 by 80 decode target.
            if (iconLayout != null) {
                if (mJioNativeAd != null) {
                    val iconUrl: String? = mJioNativeAd?.iconUrl
                    var isRenderedRandomIcon = false
                    if ((iconUrl != null) && !TextUtils.isEmpty(iconUrl)) {
                        JioLog.d("${mJioAdView?.adSpotId}: icon URL=$iconUrl")
                        val iconUrlFile = URL(iconUrl).path
                        val iconImageFileName: String? = Utility.getName(iconUrlFile)
                        JioLog.d("${mJioAdView?.adSpotId}: Icon image file name = $iconImageFileName")
                        if (!TextUtils.isEmpty(iconImageFileName) && iconImageFileName!!.lowercase(
                                Locale.getDefault()
                            ).contains(".gif")
                        ) {
                            JioLog.d("${mJioAdView?.adSpotId}: Icon URL is in GIF Format")
                            nativeImageElementSet["iconByteArray"] =
                                ImageDataHolder(
                                    iconUrl, iconLayout, 80, 80,
                                    isGif = true
                                )
                        } else {
                            val imageView2 = ImageView(mContext)
                            val imageViewLp2 =
                                LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            iconLayout.removeAllViews()
                            iconLayout.addView(imageView2, imageViewLp2)
                            iconLayout.visibility = VISIBLE
                            nativeImageElementSet["iconByteArray"] =
                                ImageDataHolder(
                                    iconUrl, imageView2, 80, 80, isGif = false
                                )
                        }
                        if (iconLayout.isClickable) {
                            clickableChildren.add(iconLayout)
                            hasClickViews = true
                        }
                    } else {
                        // An empty or missing icon URL falls back to a bundled icon.
                        isRenderedRandomIcon = true
                    }
                    //Randomly select an icon and fetch it from apk, when url is not received
                    if (isRenderedRandomIcon) {
                        try {
                            val iconCollection = intArrayOf(
                                R.drawable.jio_icon_01, R.drawable.jio_icon_02,
                                R.drawable.jio_icon_03, R.drawable.jio_icon_04,
                                R.drawable.jio_icon_05
                            )
                            val imageView2 = ImageView(mContext)
                            // nextInt(5) returns 0 to 4, which covers each of the five drawables.
                            // This icon is not queued for download, so it shows at once.
                            imageView2.setImageResource(iconCollection[Random().nextInt(5)])
                            JioLog.d("${mJioAdView?.adSpotId}: Showing random icon")
                            imageView2.scaleType = ImageView.ScaleType.FIT_CENTER
                            imageView2.visibility = VISIBLE
                            val imageViewLp2 =
                                LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            iconLayout.removeAllViews()
                            iconLayout.addView(imageView2, imageViewLp2)
                            iconLayout.visibility = VISIBLE
                            if (imageView2.isClickable) {
                                try {
                                    clickableChildren.add(imageView2)
                                } catch (e: Exception) {
                                }
                                hasClickViews = true
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
            val titleView: View? = container?.findViewWithTag(TITLE)
            var title: TextView? = null
            if (titleView != null) {
                if (titleView is TextView) title =
                    titleView as TextView? else JioLog.e("${mJioAdView?.adSpotId}: jio_native_title must be tagged on a TextView")
            }
            // A title slot in the layout makes the title mandatory: a missing title fails the
            // attach and stops. The text itself is applied later under "NativeTitle".
            if (title != null) {
                if ((mJioNativeAd == null) || (mJioNativeAd?.title == null)) {
                    mNativeAdListener?.onAttachFailed("Title Element is Absent in Ad")
                    return
                } else {
                    textElementMap["NativeTitle"] =
                        mJioNativeAd?.title
                    if (title.isClickable) {
                        clickableChildren.add(title)
                        hasClickViews = true
                    }
                }
            }
            val descriptionView: View? = container?.findViewWithTag(DESCRIPTION)
            var description: TextView? = null
            if (descriptionView != null) {
                if (descriptionView is TextView) description =
                    descriptionView as TextView? else JioLog.e("${mJioAdView?.adSpotId}: jio_native_description must be tagged on a TextView")
            }
            // Same rule for the description, stored under "NativeDescription".
            if (description != null) {
                if ((mJioNativeAd == null) || (mJioNativeAd?.desc == null)) {
                    mNativeAdListener?.onAttachFailed("Ad Description is Absent in Ad")
                    return
                } else {
                    textElementMap["NativeDescription"] =
                        mJioNativeAd?.desc
                    if (description.isClickable) {
                        clickableChildren.add(description)
                        hasClickViews = true
                    }
                }
            }
            // checking for cta
            val ctaView: View? = container?.findViewWithTag(CTA)
            var cta: TextView? = null
            if (ctaView != null) {
                // Button extends TextView, so any TextView, including a Button, is accepted as the
                // CTA.
                if (ctaView is Button || (ctaView is TextView)) cta =
                    ctaView as TextView? else JioLog.e("${mJioAdView?.adSpotId}: jio_native_cta must be tagged on a Button")
            }
            if ((cta != null)) {
                // Without a click URL the CTA is made INVISIBLE, which keeps its layout space.
                // With one, any touch listener set on it is removed.
                if (TextUtils.isEmpty(mJioNativeAd?.getNativeAdClickUrl())) {
                    cta.visibility = INVISIBLE
                } else {
                    cta.setOnTouchListener(null)
                    if ((mJioNativeAd != null) && !TextUtils.isEmpty(mJioNativeAd?.ctaText)) {
                        cta.visibility = VISIBLE
                        textElementMap["NativeCTA"] =
                            mJioNativeAd?.ctaText!!
                        if (cta.isClickable) {
                            clickableChildren.add(cta)
                            hasClickViews = true
                        }
                    } else {
                        // With no CTA text the label "Click" is set now and queued again for
                        // fillTextElements.
                        cta.text = "Click"
                        textElementMap["NativeCTA"] =
                            "Click"
                        if (cta.isClickable) {
                            clickableChildren.add(cta)
                            hasClickViews = true
                        }
                    }

                }
            }

            // These secondary fields are filled immediately, not after download. An empty value
            // makes the view INVISIBLE, where registerAndShowNativeAd uses GONE.
            val secondaryDesc : View? = container?.findViewWithTag(DESCRIPTION2)
            val rating : View? = container?.findViewWithTag(RATINGS)
            val displayUrl : View? = container?.findViewWithTag(DISPLAY_URL)
            val address : View? = container?.findViewWithTag(ADDRESS)
            val phone : View? = container?.findViewWithTag(PHONE)
            val price : View? = container?.findViewWithTag(PRICE)
            val likes : View? = container?.findViewWithTag(LIKES)
            val salesPrice : View? = container?.findViewWithTag(SALE_PRICE)
            val downloads : View? = container?.findViewWithTag(DOWNLOADS)

            // One try covers all secondary fields, so a failure stops the ones after it without
            // failing the ad. For example a rating of "abc" makes toFloat throw, and downloads,
            // prices, phone, address and display URL are then left untouched.
            try {
                try {
                        if(secondaryDesc != null && mJioNativeAd != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.desc2)){
                                secondaryDesc.visibility = INVISIBLE
                            }else if (secondaryDesc is TextView){
                                secondaryDesc.text = mJioNativeAd?.desc2
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${DESCRIPTION2} must be tagged on a TextView")
                            }
                        }
                        // Only description2 and rating check for a null ad. With a null ad every
                        // later field reads null and is hidden.
                        if(rating != null && mJioNativeAd != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.rating)){
                                rating.visibility = INVISIBLE
                            }else if (rating is RatingBar){
                                rating.rating = mJioNativeAd?.rating?.toFloat() ?: 0.0f
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${RATINGS} must be tagged on a RatingBar")
                            }
                        }
                        if(downloads != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.downloads)){
                                downloads.visibility = INVISIBLE
                            }else if (downloads is TextView){
                                downloads.text = mJioNativeAd?.downloads
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${DOWNLOADS} must be tagged on a TextView")
                            }
                        }
                        if(salesPrice != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.salesPrice)){
                                salesPrice.visibility = INVISIBLE
                            }else if (salesPrice is TextView){
                                salesPrice.text = mJioNativeAd?.salesPrice
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${SALE_PRICE} be tagged on a TextView")
                            }
                        }
                        if(likes != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.likes)){
                                likes.visibility = INVISIBLE
                            }else if (likes is TextView){
                                likes.text = mJioNativeAd?.likes
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${LIKES} must be tagged on a TextView")
                            }
                        }
                        if(price != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.price)){
                                price.visibility = INVISIBLE
                            }else if (price is TextView){
                                price.text = mJioNativeAd?.price
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${PRICE} must be tagged on a TextView")
                            }
                        }
                        if(phone != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.phone)){
                                phone.visibility = INVISIBLE
                            }else if (phone is TextView){
                                phone.text = mJioNativeAd?.phone
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${PHONE} must be tagged on a TextView")
                            }
                        }
                        if(address != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.address)){
                                address.visibility = INVISIBLE
                            }else if (address is TextView){
                                address.text = mJioNativeAd?.address
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${ADDRESS} must be tagged on a TextView")
                            }
                        }
                        if(displayUrl != null) {
                            if(TextUtils.isEmpty(mJioNativeAd?.displayUrl)){
                                displayUrl.visibility = INVISIBLE
                            }else if (displayUrl is TextView){
                                displayUrl.text = mJioNativeAd?.displayUrl
                            }else{
                                JioLog.e("${mJioAdView?.adSpotId}: ${DISPLAY_URL} must be tagged on a TextView")
                            }
                        }
                }catch(e : Exception){
                    JioLog.e("${mJioAdView?.adSpotId}: Exception in rendering secondry native elements ${ Utility.printStacktrace(e) }")
                }

                // The media slot must be a RelativeLayout; any other view is logged and skipped.
                if (adMediaLayout != null) {
                    if (adMediaLayout is RelativeLayout) mediaLayout =
                        adMediaLayout else JioLog.e("${mJioAdView?.adSpotId}: jio_native_media_layout must be tagged on a RelativeLayout")
                }
                if ((mediaLayout != null) && (mJioNativeAd != null)) {
                    JioLog.d("${mJioAdView?.adSpotId}: Attaching Image to Media layout")
                    // The decode target is the media layout's measured size, which is 0 by 0 until
                    // the container has been measured.
                    val mainImageUrl: String? = mJioNativeAd?.mainImageUrl
                    if ((mainImageUrl != null) && !TextUtils.isEmpty(mainImageUrl)) {
                        JioLog.d("${mJioAdView?.adSpotId}: Main URL=$mainImageUrl")
                        val mainUrlFile = URL(mainImageUrl).path
                        val mainImageFileName: String? = Utility.getName(mainUrlFile)
                        JioLog.d("${mJioAdView?.adSpotId}: File name = $mainImageFileName")
                        if (!TextUtils.isEmpty(mainImageFileName) && mainImageFileName!!.lowercase(
                                Locale.getDefault()
                            ).contains(".gif")
                        ) {
                            JioLog.d("${mJioAdView?.adSpotId}: Main Image URL is in GIF Format")
                            nativeImageElementSet["mainImageByteArray"] =
                                ImageDataHolder(
                                    mainImageUrl,
                                    mediaLayout,
                                    mediaLayout!!.measuredWidth,
                                    mediaLayout!!.measuredHeight,
                                    true
                                )
                        } else {
                            val imageView2 = ImageView(mContext)
                            val imageViewLp2 =
                                RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                                )
                            mediaLayout!!.removeAllViews()
                            mediaLayout!!.addView(imageView2, imageViewLp2)
                            mediaLayout!!.setVisibility(View.VISIBLE)
                            nativeImageElementSet["mainImageByteArray"] =
                                ImageDataHolder(
                                    mainImageUrl, imageView2,
                                    mediaLayout!!.measuredWidth,
                                    mediaLayout!!.measuredHeight, false
                                )
                        }
                    } else if (TextUtils.isEmpty(mainImageUrl) && mJioNativeAd?.customImage == null && !(mJioNativeAd == null || mJioNativeAd !!.isNativeVideoAd)) {
                        setNativeAdError("Main image is not available in the response")
                        return
                    }
                    if (mediaLayout!!.isClickable) {
                        clickableChildren.add(mediaLayout as RelativeLayout)
                        hasClickViews = true
                    }
                }

                // fall back to adding title keyword to clickable children
                if (!hasClickViews && (title != null)) {
                    JioLog.d("${mJioAdView?.adSpotId}: Making TitleView Clickable")
                    clickableChildren.add(title)
                }
                // The ad-source view is always hidden. The cast throws if that tag sits on a view
                // that is not a TextView, and the attach then fails.
                val sourceView: View? = container?.findViewWithTag(AD_SOURCE)
                val namText = sourceView as TextView?
                if (null!= namText) {
                    namText.visibility = GONE
                }

                // The URLs are sent under the same keys as the holders, so the callback can match
                // each response to its view.
                val downloadUrls: HashMap<String?, String?> = HashMap()
                for (key in nativeImageElementSet.keys) {
                    val holder = nativeImageElementSet[key]
                    if (holder != null) {
                        downloadUrls[key] = holder.url
                    }
                }
                // Binds each downloaded image to its holder's view. Any missing, non-byte-array or
                // undecodable image marks the render failed, but the loop goes on, so the other
                // images still show. Only a clean run registers interaction and fills the text.
                fileDownloaderCallback1 = object : FileDownloader.Callback {

                    override fun onFileDownloaded(downloadedFiles: Map<String, FileDownloader.Response>?) {

                        // A destroyed ad view ignores the download result entirely.
                        if ((jioAdViewListener != null) && (true!=jioAdViewListener.isDestroyed())) {
                            var isFileWrittenSuccessfully = true
                            if (downloadedFiles != null) {
                                for (key in nativeImageElementSet.keys) {
                                    val imageDataHolder: ImageDataHolder? = nativeImageElementSet[key]
                                    if ((imageDataHolder != null) && (downloadedFiles as java.util.Map<*, *>?)?.containsKey(key)!!) {
                                        val rsp: FileDownloader.Response? = downloadedFiles[key] as FileDownloader.Response?
                                        if (rsp?.data !is ByteArray) {
                                            isFileWrittenSuccessfully = false
                                            continue
                                        }

                                        imageDataHolder.imageByteArray = rsp?.data as ByteArray

                                        if (imageDataHolder.imageByteArray != null && mContext != null) {
                                            // Each GIF gets its own GIFHandler. Its view replaces
                                            // the container's children at full width and
                                            // wrap-content height, then plays the downloaded
                                            // bytes.
                                            if (imageDataHolder.isGif) {
                                                JioLog.d("isGif")
                                                val gifContainer = imageDataHolder.gifContainer
                                                if (gifContainer != null) {
                                                    val gifHandler = GIFHandler(mContext!!)
                                                    val gifImageView = gifHandler.gifView
                                                    if (null != gifImageView) {

                                                        val layoutParam = ViewGroup.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                                        )
                                                        gifContainer.removeAllViews()
                                                        gifContainer.addView(gifImageView as View, layoutParam)
                                                        gifContainer.visibility = View.VISIBLE
                                                        gifImageView.setByteArray(imageDataHolder.imageByteArray!!)
                                                        gifImageView.show()
                                                    }
                                                }
                                            } else {
                                                JioLog.d("setting bitmap file: $key")
                                                val localImage: Bitmap? =
                                                    decodeSampledBitmapFromStream(
                                                        imageDataHolder.imageByteArray!!,
                                                        0,
                                                        imageDataHolder.imageByteArray!!.size,
                                                        imageDataHolder.imageWidth,
                                                        imageDataHolder.imageHeight
                                                    )
                                                // A null bitmap marks failure, but it is still set,
                                                // which clears that ImageView.
                                                if (localImage == null) isFileWrittenSuccessfully = false
                                                val createdImageView = imageDataHolder.imageView
                                                createdImageView?.setImageBitmap(localImage)
                                            }
                                        } else {
                                            isFileWrittenSuccessfully = false
                                        }
                                    } else {
                                        isFileWrittenSuccessfully = false
                                    }
                                }
                            } else {
                                isFileWrittenSuccessfully = false
                            }
                            // On failure no registration or text happens, and any images already
                            // bound stay visible. On success the container is registered as both
                            // views with the collected click targets. fillTextElements then
                            // reports onAttachSuccess(null) before the observer is registered and
                            // the ad view is shown.
                            if (mNativeAdListener != null) {
                                if (!isFileWrittenSuccessfully) {
                                    mNativeAdListener?.onAttachFailed("Native ad rendition error")
                                    return
                                }
                                JioLog.d("${mJioAdView?.adSpotId}: file downloaded Successfully")
                                mJioNativeAd?.registerViewForInteraction(
                                    mContext!!,
                                    mJioAdView,
                                    container,
                                    container,
                                    clickableChildren
                                )
                                fillTextElements(container, textElementMap)
                                mJioNativeAd?.registerObserver(container)
                                mJioAdView?.visibility = VISIBLE
                            }
                        }
                    }
                }
                // Downloads every queued URL as an image; the responses reach callback one under
                // the same keys.
                val initializer: FileDownloader =
                    FileDownloader(
                        mContext!!, downloadUrls as Map<String, String?>, "", "",
                        false, JioAds.MediaType.IMAGE, fileDownloaderCallback1!!,
                        true, ""
                    )
                initializer.downloadFiles()


            } catch (e: Exception) {
                e.printStackTrace()
                mNativeAdListener?.onAttachFailed(e.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mNativeAdListener?.onAttachFailed(e.message)
        }
    }

    /**
     * Read by registerAndShowNativeAd to decide whether the bundled CTA styling applies.
     */
    fun setUsingCustomContainer(flag: Boolean) {
        this.isUsingCustomContainer = flag
    }

    /**
     * Lets a caller supply both views directly, replacing the ones the show methods chose, and
     * then renders them the same way.
     */
    fun attachNativeAd(containerView: ViewGroup?, nativeView: ViewGroup?) {
        try {
            this.nativeView = nativeView
            this.containerView = containerView
            registerAndShowNativeAd()
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
            mNativeAdListener?.onAttachFailed(e.message)
        }
    }

    /**
     * Renders into the containerView and nativeView already chosen by a show method. Exceptions
     * are reported as attach failures.
     */
    fun attachNativeAd() {
        try {
            registerAndShowNativeAd()
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
            mNativeAdListener?.onAttachFailed(e.message)
        }
    }

    /**
     * Null until a render has found a media layout whose first child qualifies as a video
     * container.
     */
    fun getVideoAdContainer(): ViewGroup? {
        return videoContainer
    }

    /**
     * Fills a bundled layout or a custom container from the ad and starts the image download.
     * Order matters: visible views are set first, images are queued through setIconUrl and
     * renderImage, and then the tree is attached and clicks are registered. The imageDetailMap
     * check comes next, and the download runs last. Success is reported only from the download
     * callback. Any exception reports "Error while Rendering Ad" and resets imageCount.
     */
    private fun registerAndShowNativeAd() {
        try {
            nativeView?.visibility = VISIBLE
            val titleView: TextView? = nativeView?.findViewWithTag(TITLE)
            val iconView: FrameLayout? = nativeView?.findViewWithTag(ICON)
            btnCTA = nativeView?.findViewWithTag(CTA)
            val adMediaLayout: RelativeLayout? = nativeView?.findViewWithTag(MEDIA_LAYOUT)
            if (adMediaLayout != null) {
                JioLog.d("inside adMediaLayout not null")
                // Takes the media layout's first child as the video container when it is a
                // ViewGroup that is not a JioInstreamVideo; otherwise videoContainer becomes null.
                videoContainer = if ( adMediaLayout.childCount > 0 && adMediaLayout.getChildAt(0) is ViewGroup && adMediaLayout.getChildAt(0) !is JioInstreamVideo) adMediaLayout.getChildAt(0) as ViewGroup else null
            }
            val descriptionView: TextView? = nativeView?.findViewWithTag(DESCRIPTION)

            val titleText: String? = mJioNativeAd?.title
            val ctaText: String? = mJioNativeAd?.ctaText
            val descriptionText: String? = mJioNativeAd?.desc

            if (titleView != null) {
                if (!TextUtils.isEmpty(titleText)) {
                    // On tablets and TV UI modes, the 728x90 and 970x90 dynamic sizes get a 20 sp
                    // title limited to two lines. setTextSize with one argument uses sp units.
                    if (mJioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                        if ((Utility.isDeviceTypeTablet(mContext) || Utility.getCurrentUIModeType(mContext) == Configuration.UI_MODE_TYPE_TELEVISION)
                            && (displayAdSize == SIZE_728x90.dynamicSize ||
                                    displayAdSize == SIZE_970x90.dynamicSize)
                        ) {
                            JioLog.d("device type is STB so setting font to 20")
                            (titleView as TextView).textSize = 20f
                            titleView.setMaxLines(2);
                        }
                    }
                    (titleView as TextView).text = titleText
                } else {
                    (titleView as TextView).visibility = INVISIBLE
                }
            }
            // The CTA needs both a click URL and a CTA URL. With no click URL it is INVISIBLE.
            // With no CTA URL it is GONE. With both, it is visible only when allowClick is true,
            // and otherwise setCtaButtonVisibility may show it later.
            if (TextUtils.isEmpty(mJioNativeAd?.getNativeAdClickUrl())) {
                btnCTA?.visibility = INVISIBLE
            } else {
                if (!TextUtils.isEmpty(mJioNativeAd?.getCTAUrl())) {
                    if (ctaText != null && !TextUtils.isEmpty(ctaText) && btnCTA != null) {
                        btnCTA?.text = ctaText
                    } else {
                        btnCTA?.text = "Click"
                    }

                    if (allowClick) {
                        btnCTA?.visibility = VISIBLE
                    } else {
                        btnCTA?.visibility = GONE
                    }
                }else{
                    JioLog.d("ctaUrl is empty so hiding CTA button")
                    btnCTA?.visibility = GONE
                }

                // Styling applies only to bundled layouts. An invalid text colour falls back to
                // jio_white. A valid background colour replaces the background with
                // jio_button_dynamic and tints its GradientDrawable.
                if (!isUsingCustomContainer) {
                    if (mJioAdView!!.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                        btnCTA?.setBackgroundResource(R.drawable.jio_dynamic_display_button)
                    }
                    if (isValidColorCode(mJioNativeAd?.ctaTextColor)) {
                        btnCTA?.setTextColor(Color.parseColor(mJioNativeAd?.ctaTextColor))
                    } else {
                        btnCTA?.setTextColor(mContext?.resources?.getColor(R.color.jio_white)!!)
                    }
                    if (Utility.isValidColorCode(mJioNativeAd?.ctaBackColor)) {
                        btnCTA?.setBackgroundResource(R.drawable.jio_button_dynamic)
                        (btnCTA?.background as GradientDrawable)
                            .setColor(Color.parseColor(mJioNativeAd?.ctaBackColor))
                    }

                }
            }
            // The description uses the same device and size rule as the title, at 14 sp, and is
            // GONE when empty.
            if (descriptionView != null) {
                if (!TextUtils.isEmpty(descriptionText)) {
                    if (mJioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                        if ((Utility.isDeviceTypeTablet(mContext) || Utility.getCurrentUIModeType(mContext) == Configuration.UI_MODE_TYPE_TELEVISION)
                            && (displayAdSize == SIZE_728x90.dynamicSize ||
                                    displayAdSize == SIZE_970x90.dynamicSize)
                        ) {
                            JioLog.d("device type is STB so setting description text font to 14")
                            descriptionView.textSize = 14f
                        }
                    }
                    (descriptionView as TextView).text = descriptionText
                    descriptionView.visibility = VISIBLE
                } else {
                    descriptionView.visibility = GONE
                }

            }

            // The icon comes from the icon URL when there is one. Without one, a dynamic 728x90
            // ad, or any ad at 320x100 or 970x90, shows the main image in the icon slot if it
            // exists and leaves the slot as it is if not. Everything else hides the icon. For
            // example a 970x90 ad with no icon URL and a main image gets the main image there.
            if (iconView != null) {
                if ((mJioNativeAd != null) && !TextUtils.isEmpty(mJioNativeAd?.iconUrl)) {
                    setIconUrl(iconView, mJioNativeAd?.iconUrl!!)
                } else if ((mJioAdView?.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY
                                && displayAdSize == SIZE_728x90.dynamicSize)
                    || displayAdSize == SIZE_320x100.dynamicSize || displayAdSize == SIZE_970x90.dynamicSize
                ) {
                    if (!TextUtils.isEmpty(mJioNativeAd!!.mainImageUrl)) {
                        JioLog.d("icon url is null and main image is available so considering main image")
                        setIconUrl(iconView, mJioNativeAd?.mainImageUrl!!)
                        isIconUrl = false
                    }
                } else {
                    JioLog.d("icon layout is null so making it invisible")

                    iconView.visibility = GONE
                }
            }
            // Only these ad types load the media image. A custom container with a custom image
            // prefers it; otherwise the main image is used. With neither, the attach fails unless
            // the ad is a video. The "true !=" test also treats a null ad as not a video.
            if (adMediaLayout != null) {
                if (mJioAdView?.adType === JioAdView.AD_TYPE.CONTENT_STREAM || mJioAdView?.adType === JioAdView.AD_TYPE.CUSTOM_NATIVE || mJioAdView?.adType === JioAdView.AD_TYPE.INTERSTITIAL || mJioAdView?.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                    if (isUsingCustomContainer && !TextUtils.isEmpty(mJioNativeAd?.customImage)) {
                        val backgroundImageUrl: String? = mJioNativeAd?.customImage
                        JioLog.d("custom image url-->$backgroundImageUrl")
                        renderImage(backgroundImageUrl, adMediaLayout)
                    } else if (!TextUtils.isEmpty(mJioNativeAd?.mainImageUrl)) {
                        val backgroundImageUrl: String? = mJioNativeAd?.mainImageUrl
                        JioLog.d("Main image url-->$backgroundImageUrl")
                        renderImage(backgroundImageUrl, adMediaLayout)
                    } else {
                        JioLog.e("Main Image Url is not present")
                        if (mNativeAdListener != null && true != mJioNativeAd?.isNativeVideoAd) {
                            mNativeAdListener?.onAttachFailed("Insufficient elements for Native Ad")
                            return
                        }
                    }
                }
            }

            val descriptionView2: View? = nativeView?.findViewWithTag(DESCRIPTION2)
            val rating : View? = nativeView?.findViewWithTag(RATINGS)
            val displayUrl : View? = nativeView?.findViewWithTag(DISPLAY_URL)
            val address : View? = nativeView?.findViewWithTag(ADDRESS)
            val phone : View? = nativeView?.findViewWithTag(PHONE)
            val price : View? = nativeView?.findViewWithTag(PRICE)
            val likes : View? = nativeView?.findViewWithTag(LIKES)
            val salesPrice : View? = nativeView?.findViewWithTag(SALE_PRICE)
            val downloads : View? = nativeView?.findViewWithTag(DOWNLOADS)

            // Same secondary fields as the custom path, but empty values become GONE. One failure
            // skips the rest and is only logged.
            try {
                if(descriptionView2 != null) {
                    if(TextUtils.isEmpty(mJioNativeAd!!.desc2)){
                        descriptionView2.visibility = GONE
                    }else if (descriptionView2 is TextView){
                        descriptionView2.text = mJioNativeAd?.desc2
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${DESCRIPTION2} must be tagged on a TextView")
                    }
                }
                if(rating != null) {
                    if(TextUtils.isEmpty(mJioNativeAd!!.rating)){
                        rating.visibility = GONE
                    }else if (rating is RatingBar){
                        rating.rating = mJioNativeAd?.rating?.toFloat() ?: 0.0f
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${RATINGS} must be tagged on a RatingBar")
                    }
                }
                if(downloads != null) {
                    if(TextUtils.isEmpty(mJioNativeAd?.downloads)){
                        downloads.visibility = GONE
                    }else if (downloads is TextView){
                        downloads.text = mJioNativeAd?.downloads
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${DOWNLOADS} must be tagged on a TextView")
                    }
                }
                if(salesPrice != null) {
                    if(TextUtils.isEmpty(mJioNativeAd?.salesPrice)){
                        salesPrice.visibility = GONE
                    }else if (salesPrice is TextView){
                        salesPrice.text = mJioNativeAd?.salesPrice
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${SALE_PRICE} be tagged on a TextView")
                    }
                }
                if(likes != null) {
                    if(TextUtils.isEmpty(mJioNativeAd?.likes)){
                        likes.visibility = GONE
                    }else if (likes is TextView){
                        likes.text = mJioNativeAd?.likes
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${LIKES} must be tagged on a TextView")
                    }
                }
                if(price != null) {
                    if(TextUtils.isEmpty(mJioNativeAd?.price)){
                        price.visibility = GONE
                    }else if (price is TextView){
                        price.text = mJioNativeAd?.price
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${PRICE} must be tagged on a TextView")
                    }
                }
                if(phone != null) {
                    if(TextUtils.isEmpty(mJioNativeAd?.phone)){
                        phone.visibility = GONE
                    }else if (phone is TextView){
                        phone.text = mJioNativeAd?.phone
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${PHONE} must be tagged on a TextView")
                    }
                }
                if(address != null) {
                    if(TextUtils.isEmpty(mJioNativeAd?.address)){
                        address.visibility = GONE
                    }else if (address is TextView){
                        address.text = mJioNativeAd?.address
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${ADDRESS} must be tagged on a TextView")
                    }
                }
                if(displayUrl != null) {
                    if(TextUtils.isEmpty(mJioNativeAd?.displayUrl)){
                        displayUrl.visibility = GONE
                    }else if (displayUrl is TextView){
                        displayUrl.text = mJioNativeAd?.displayUrl
                    }else{
                        JioLog.e("${mJioAdView?.adSpotId}: ${DISPLAY_URL} must be tagged on a TextView")
                    }
                }

            }catch(e : Exception){
                JioLog.e("${mJioAdView?.adSpotId}: Exception in rendering secondary native elements ${Utility.printStacktrace(e)}")
            }

            // addView throws if the child already has a parent, so nativeView is detached from any
            // earlier parent first.
            if (nativeView?.parent != null) (nativeView?.parent as ViewGroup).removeView(
                nativeView
            )
            containerView?.addView(nativeView)
            // Registration happens here, before images load, so clicks work even while the images
            // download.
            registerClick(adMediaLayout)
            // Every non-unified render needs at least one queued image, either an icon or a main
            // image; otherwise it fails here.
            if (imageDetailMap == null || imageDetailMap?.size == 0) {
                JioLog.d("${mJioAdView?.adSpotId} :all the ad image urls are null")
                mNativeAdListener?.onAttachFailed("Insufficient elements for Native Ad")
                return
            }
            val downloadUrls: HashMap<String?, String?> = HashMap()
            for (key in imageDetailMap!!.keys) {
                val holder = imageDetailMap!![key]
                if (holder != null) {
                    downloadUrls[key] = holder.url
                }
            }
            // Binds each downloaded image into the view recorded in imageDetailMap and counts the
            // keys it processes. When the count reaches the number of URLs requested, it reports a
            // single success with containerView, or a failure if any image was missing or
            // undecodable, and resets the count.
            fileDownloaderCallback2 = object : FileDownloader.Callback {

                override fun onFileDownloaded(downloadedFiles: Map<String, FileDownloader.Response>?) {

                    if ((jioAdViewListener != null) && (true!=jioAdViewListener.isDestroyed())) {
                        var isFileWrittenSuccess = true
                        // A null result map, or a map cleared by onDestroy, reports failure at
                        // once.
                        if ((imageDetailMap != null) && (downloadedFiles != null)) {
                            for (key in imageDetailMap!!.keys) {
                                val holder = imageDetailMap!![key]
                                if (holder != null && (downloadedFiles as java.util.Map<*, *>?)?.containsKey(
                                        key
                                    )!!
                                ) {
                                    val rsp: FileDownloader.Response? = downloadedFiles[key] as FileDownloader.Response?
                                    if (rsp?.data != null) {
                                        holder.imageByteArray = rsp.data as ByteArray
                                        if (holder.imageByteArray != null &&  mContext != null) {
                                            if (holder.isGif) {
                                                JioLog.d("isGif")
                                                val gifContainer: ViewGroup? = holder.gifContainer
                                                if (gifContainer != null) {
                                                    val gifHandler: GIFHandler = GIFHandler(mContext!!)
                                                    val gifImageView: GIFHandler.GIFView? =
                                                        gifHandler.gifView
                                                    // Dynamic display GIF containers get 5 px of padding
                                                    // on every side.
                                                    if (mJioAdView?.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                                                        gifContainer.setPadding(5, 5, 5, 5)
                                                    }
                                                    // When the icon slot holds the main image, its GIF
                                                    // wraps its content instead of filling the width.
                                                    if (!isIconUrl) {
                                                        val layoutParam =
                                                            ViewGroup.LayoutParams(
                                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                                            )
                                                        gifContainer.removeAllViews()
                                                        gifContainer.addView(
                                                            gifImageView as View,
                                                            layoutParam
                                                        )
                                                    } else {
                                                        val layoutParam =
                                                            ViewGroup.LayoutParams(
                                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                                            )
                                                        gifContainer.removeAllViews()
                                                        gifContainer.addView(
                                                            gifImageView as View,
                                                            layoutParam
                                                        )
                                                    }
                                                    gifContainer.visibility = VISIBLE
                                                    gifImageView!!.setByteArray(holder.imageByteArray!!)
                                                    gifImageView.show()
                                                }
                                            } else {
                                                JioLog.d("setting bitmap file $key")
                                                val localImage: Bitmap? =
                                                    decodeSampledBitmapFromStream(
                                                        holder.imageByteArray!!,
                                                        0,
                                                        holder.imageByteArray!!.size,
                                                        holder.imageWidth,
                                                        holder.imageHeight
                                                    )
                                                if (localImage == null) isFileWrittenSuccess = false
                                                val createdImageView = holder.imageView
                                                createdImageView!!.setImageBitmap(
                                                    localImage
                                                )
                                            }
                                        } else {
                                            isFileWrittenSuccess = false
                                            JioLog.e("Rendition of image for key $key unsuccessful")
                                        }
                                    } else {
                                        isFileWrittenSuccess = false
                                        JioLog.e("Rendition of image for key $key unsuccessful")
                                    }
                                } else {
                                    isFileWrittenSuccess = false
                                    JioLog.e("Rendition of image for key $key unsuccessful")
                                }
                                // The count rises for every key, whatever its outcome, so a
                                // partial failure still reaches the report below.
                                imageCount++
                            }
                            if (mNativeAdListener != null) {
                                // Worked case: an icon and a main image were queued, so two URLs;
                                // after both keys are processed imageCount is 2, which matches, so
                                // one result is reported and the count goes back to 0.
                                if (downloadUrls.size == imageCount) {
                                    if (!isFileWrittenSuccess) {
                                        mNativeAdListener?.onAttachFailed("Native ad rendition error")
                                    } else {
                                        // Unlike the custom path, success here hands the populated
                                        // container to the listener.
                                        mNativeAdListener?.onAttachSuccess(containerView)
                                    }
                                    imageCount = 0
                                }
                            }
                        } else {
                            mNativeAdListener?.onAttachFailed("Native ad rendition error")
                        }
                    }
                }
            }
            val initializer: FileDownloader =
                FileDownloader(
                    mContext!!, downloadUrls as Map<String, String?>, "", "",
                    false, JioAds.MediaType.IMAGE, fileDownloaderCallback2!!, true, ""
                )
            initializer.downloadFiles()
        } catch (e: Exception) {
            // Any exception while preparing the render reports a generic failure, and the count is
            // reset for the next attempt.
            JioLog.e(Utility.printStacktrace(e))
            mNativeAdListener?.onAttachFailed("Error while Rendering Ad")
            imageCount = 0
        }
    }

    /**
     * Queues the media image under "mainImageByteArray". CONTENT_STREAM and INTERSTITIAL decode
     * toward imWidth by imHeight, and DYNAMIC_DISPLAY with a known size decodes toward the width
     * and height parsed from displayAdSize. Other ad types queue nothing, though a non-GIF still
     * gets its ImageView. Exceptions are only printed, so a failure here shows up later only if no
     * other image was queued.
     */
    private fun renderImage(imageUrl: String?, adMediaLayout: RelativeLayout?) {
        if ((adMediaLayout != null) && (mJioNativeAd != null)) {
            try {
                val urlStr = URL(imageUrl).path
                val fileName: String? = Utility.getName(urlStr)
                JioLog.d("${mJioAdView?.adSpotId}: File name = $fileName")
                // For a 300x250 displayAdSize this yields "300" and "250". It is null when
                // displayAdSize has not been set.
                val size: Array<String>? = displayAdSize?.split("x".toRegex())?.toTypedArray()
                if (!TextUtils.isEmpty(fileName) && fileName!!.lowercase(Locale.getDefault())
                        .contains(".gif")
                ) {
                    JioLog.d("${mJioAdView?.adSpotId}: Image URL is in GIF Format")
                    // For a GIF the media layout itself is stored as the container, and the GIF
                    // view is added after download.
                    if (mJioAdView?.adType === JioAdView.AD_TYPE.CONTENT_STREAM || mJioAdView?.adType === JioAdView.AD_TYPE.INTERSTITIAL) {
                        addImgDownloadUrl(
                            imageUrl,
                            adMediaLayout,
                            imWidth,
                            imHeight,
                            "mainImageByteArray",
                            true
                        )
                    } else if ((mJioAdView?.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY) && size != null) {
                        addImgDownloadUrl(
                            imageUrl,
                            adMediaLayout,
                            size[0]!!.toInt(), size[1]!!.toInt(), "mainImageByteArray",
                            true
                        )
                    }
                } else {
                    // A non-GIF gets a stretching ImageView that replaces the layout's children
                    // before the download starts.
                    val imageView2 = ImageView(mContext)
                    imageView2.adjustViewBounds = true
                    imageView2.scaleType = ImageView.ScaleType.FIT_XY
                    val imageViewLp2 =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    adMediaLayout.removeAllViews()
                    adMediaLayout.addView(imageView2, imageViewLp2)
                    adMediaLayout.visibility = VISIBLE
                    if (mJioAdView?.adType === JioAdView.AD_TYPE.CONTENT_STREAM) {
                        JioLog.d(" main content stream :" + mJioNativeAd?.mainImageUrl)
                        addImgDownloadUrl(
                            imageUrl, imageView2, imWidth, imHeight,
                            "mainImageByteArray", false
                        )
                        JioLog.d("image added")

                    } else if (mJioAdView?.adType === JioAdView.AD_TYPE.INTERSTITIAL) {
                        JioLog.d(" main content stream :" + mJioNativeAd?.mainImageUrl)
                        addImgDownloadUrl(
                            imageUrl, imageView2, imWidth,
                            imHeight, "mainImageByteArray", false
                        )
                        JioLog.d("image added")
                    } else if ((mJioAdView?.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY) && size != null) {
                        JioLog.d("dynamic sizes : " + size[0].toInt() + " x " + size[1].toInt())
                        addImgDownloadUrl(
                            imageUrl, imageView2, size[0]!!.toInt(),
                            size[1]!!.toInt(), "mainImageByteArray", false
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            JioLog.d("No mediaLayout available to render image")
        }
    }

    /**
     * Registers nativeView as both view arguments, with the CTA as the only clickable child, or
     * with an empty list when there is no CTA. The media layout argument is not used. Failures are
     * only logged.
     */
    private fun registerClick(medialayout: ViewGroup?) {
        try {
            if (mContext != null) {
                val clickableChildren: MutableList<View> = java.util.ArrayList()
                if (btnCTA != null) {
                    clickableChildren.add(btnCTA!!)
                }
                mJioNativeAd?.registerViewForInteraction(
                    mContext!!, mJioAdView, nativeView, nativeView, clickableChildren
                )
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }

    /**
     * Creates imageDetailMap on first use and stores a holder built by the ad. An existing entry
     * under the same key is replaced, so only the last icon or main image queued is downloaded.
     * isGif must be non-null, because casting null to Boolean throws.
     */
    private fun addImgDownloadUrl(
        url: String?,
        imgContainer: View,
        imgWidth: Int,
        imageHeight: Int,
        key: String?,
        isGif: Boolean?
    ) {
        if (imageDetailMap == null) imageDetailMap = HashMap()
        imageDetailMap!![key] =
            mJioNativeAd!!.initDataHolder(url, imgContainer, imgWidth, imageHeight, isGif as Boolean)
        JioLog.d("key: $key , image : " + imageDetailMap!![key]?.url)
    }

    /**
     * Looks views up by tags equal to the map keys, such as "NativeTitle" and "NativeCTA". A
     * "NativeCTA" view must be a Button or TextView and the others TextViews. A view of another type throws
     * for that key only, and the loop moves on. Ends by reporting onAttachSuccess with no view.
     */
    private fun fillTextElements(container: ViewGroup?, textElementSet: HashMap<String?, String?>) {
        try {
            // The keys are copied into an array first, and the loop then runs over that copy.
            for (key in textElementSet.keys.toTypedArray()) {
                var cta: TextView? = null
                var title: TextView? = null
                var rating: RatingBar? = null
                try {
                    when (key) {
                        "NativeCTA" -> {
                            cta = container?.findViewWithTag(key)
                            cta?.text = textElementSet[key]
                        }
                        "Rating" -> {
                            rating = container?.findViewWithTag(key)
                        }
                        else -> {
                            title = container?.findViewWithTag(key);
                            title?.text = textElementSet[key]
                        }
                    }
                    // A value that toFloat cannot parse, such as "4 stars", throws, and the catch
                    // hides the rating bar instead.
                    if (null != rating && textElementSet[key] != null) rating.rating =
                        textElementSet[key]!!.toFloat()
                } catch (e: Exception) {
                    if (null != rating) {
                        try {
                            rating.visibility = View.GONE
                        } catch (ex: Exception) {
                        }
                    }
                }
            }
            // Success is reported with no view, even when some keys found no matching view.
            if (mNativeAdListener != null) {
                mNativeAdListener?.onAttachSuccess(null)
            }
        } catch (e: Exception) {
            mNativeAdListener?.onAttachFailed("Unable to render Native Ad")
        }
    }

    /**
     * Empties the container and media layout, then drops references. Download callbacks that
     * arrive afterwards find a null listener and an empty map, and cannot report anything.
     */
    fun onDestroy() {
        JioLog.d("Inside onDestroy of JioNativeAdController")
        containerView?.removeAllViews()
        mediaLayout?.removeAllViews()
        mJioNativeAd = null
        mJioAdView = null
        mNativeAdListener = null
        mContext = null
        imageDetailMap = null
        nativeView = null
        btnCTA = null
        containerView = null
        mediaLayout = null
        fileDownloaderCallback1 = null
        fileDownloaderCallback2 = null
    }

    /**
     * Gives focus to the CTA when one was found; otherwise it falls back to the media layout,
     * which only the custom path sets.
     */
    fun requestFocusOnCta() {
        if (btnCTA != null) {
            btnCTA?.requestFocus()
        } else {
            mediaLayout?.requestFocus()
        }
    }

    private fun setBackgroundColor(colorCode: String?): ColorStateList? {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),  // enabled
            intArrayOf(android.R.attr.state_pressed),  // pressed
            intArrayOf(android.R.attr.state_focused) // focused
        )
        val color = intArrayOf(
            Color.parseColor("#FF0000"),
            Color.parseColor("#00FF00"),
            Color.parseColor("#0000FF")
        )
        return ColorStateList(states, color)
    }


    private fun manipulateColor(color: Int, factor: Float): Int {
        val a: Int = Color.alpha(color)
        val r: Int = (Color.red(color) * factor).roundToInt()
        val g: Int = (Color.green(color) * factor).roundToInt()
        val b: Int = (Color.blue(color) * factor).roundToInt()
        return Color.argb(
            a,
            Math.min(r, 255),
            Math.min(g, 255),
            Math.min(b, 255)
        )
    }

    /**
     * Queues the icon under "iconByteArray". For dynamic sizes other than 300x250, 160x600,
     * 300x600 and 970x250, the main image replaces the icon URL when one exists. GIFs use the slot
     * itself as container, with a 0 by 0 decode target on dynamic ads and 48 by 48 otherwise. A
     * malformed URL throws to registerAndShowNativeAd, which fails the attach.
     */
    @Throws(MalformedURLException::class)
    private fun setIconUrl(iconLayout: FrameLayout, iconUrl: String?) {
        if ((mJioAdView != null) && (mJioNativeAd != null)) {
            val urlStr = URL(iconUrl).path
            val fileName = Utility.getName(urlStr)
            JioLog.d("${mJioAdView?.adSpotId}: File name = $fileName")
            if (!TextUtils.isEmpty(fileName) && fileName!!.lowercase(Locale.getDefault())
                    .contains(".gif")
            ) {
                JioLog.d("${mJioAdView?.adSpotId}: Icon URL is in GIF Format")
                if (mJioAdView!!.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                    var url: String? = iconUrl
                    if (displayAdSize != SIZE_300x250.dynamicSize && displayAdSize != SIZE_160x600.dynamicSize && displayAdSize != SIZE_300x600.dynamicSize && displayAdSize != SIZE_970x250.dynamicSize) {
                        if (!TextUtils.isEmpty(mJioNativeAd?.mainImageUrl)) {
                            url = mJioNativeAd?.mainImageUrl
                            JioLog.d("Display ad and main image is not null so considering same.Url: $url")
                        }
                    }
                    addImgDownloadUrl(url, iconLayout, 0, 0, "iconByteArray", true)
                } else {
                    addImgDownloadUrl(
                        iconUrl,
                        iconLayout,
                        48,
                        48,
                        "iconByteArray",
                        true
                    )
                }
                return
            }
            val imageView2 = ImageView(mContext)
            val imageViewLp2 =
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            imageView2.adjustViewBounds = true
            imageView2.scaleType = ImageView.ScaleType.FIT_XY
            // On dynamic ads with no main-image substitute, the icon is centred without scaling up
            // and gets 16 px of padding, except at 300x250.
            if (mJioAdView!!.adType === JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                var url: String? = iconUrl
                if (displayAdSize != SIZE_300x250.dynamicSize && displayAdSize != SIZE_160x600.dynamicSize && displayAdSize != SIZE_300x600.dynamicSize && displayAdSize != SIZE_970x250.dynamicSize) {
                    if (!TextUtils.isEmpty(mJioNativeAd?.mainImageUrl)) {
                        url = mJioNativeAd?.mainImageUrl
                        isIconUrl = false
                        JioLog.d("Display ad and main image is not null so considering same.Url: $url")
                    } else {
                        imageView2.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        if (displayAdSize != SIZE_300x250.dynamicSize) {
                            iconLayout.setPadding(16, 16, 16, 16)
                        }
                    }
                } else {
                    imageView2.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    if (displayAdSize != SIZE_300x250.dynamicSize) {
                        iconLayout.setPadding(16, 16, 16, 16)
                    }
                }
                iconLayout.removeAllViews()
                iconLayout.addView(imageView2, imageViewLp2)
                iconLayout.visibility = VISIBLE
                addImgDownloadUrl(url, imageView2, 0, 0, "iconByteArray", false)
            } else {
                // Non-dynamic ads always fill the slot with the icon at a 48 by 48 decode target.
                iconLayout.removeAllViews()
                iconLayout.addView(imageView2, imageViewLp2)
                iconLayout.visibility = VISIBLE
                addImgDownloadUrl(
                    iconUrl,
                    imageView2,
                    48,
                    48,
                    "iconByteArray",
                    false
                )
            }
        }
    }

    /**
     * Forwards to the ad; after onDestroy the ad is null and this does nothing.
     */
    override fun updateJioAdParser(nativeAdParser: JioAdParser?) {
        mJioNativeAd?.updateJioAdParser(nativeAdParser)
    }

    /**
     * Forwards the impression to the ad; does nothing once the ad has been cleared.
     */
    override fun processImpressionNotification() {
        mJioNativeAd?.processImpressionNotification()
    }

    /**
     * Acts only once: the first call that finds an ad sets the latch whatever shouldDisplay is. It
     * can only show the CTA, never hide it, and only when the CTA URL is non-empty. For example, a
     * call with false followed by one with true never shows the button.
     */
    override fun setCtaButtonVisibility(shouldDisplay : Boolean) {
        if(!isCtaButtonFuntioned && mJioNativeAd != null) {
            if(shouldDisplay) {
                if(!TextUtils.isEmpty(mJioNativeAd?.getCTAUrl())){
                    btnCTA?.visibility = VISIBLE
                }
            }
            isCtaButtonFuntioned = true
            JioLog.d("setCtaButtonVisibility() called")
        }
    }

}
