/*
 * Renders an ad creative, given as a URL or as HTML markup, in a WebView subclass, reports whether
 * it loaded, and turns taps on it into click handling. loadAd starts the load and installs a
 * WebViewClient. That client's callbacks set visibility, send load and render callbacks to the
 * JioAdViewListener, and pass user navigations on as clicks. Regular ads send clicks to
 * openClickUrl, which splits the URL into deep-link, fallback and brand-page parts and hands them
 * to JioAdClickHandler. Companion views use openCompanionClickUrl, which resolves and launches the
 * intent itself, and fireVastCompanionClickTrackRequest. The ad view, companion flag and tracking
 * list are read when the callbacks fire, so they only take effect if set before then; destroy
 * nulls the ad view and listener, which turns later callbacks into no-ops.
 */
package com.galsavik.jioads.webviewhandler

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.controller.JioVastAdController
import com.galsavik.jioads.instreamads.vastparser.model.ClickTracking
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioAdClickHandler
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

import java.net.URISyntaxException

/**
 * isEndCard decides two things: whether rendering fires companion tracking instead of adRender,
 * and whether the first successful click fires VAST companion click tracking. The listener is
 * nulled in destroy, so almost every callback first checks that it is non-null and not destroyed.
 */
internal class JioWebViewController(
    private val mContext: Context,
    private var jioAdViewListener: JioAdViewListener?,
    val isEndCard: Boolean
) : WebView(mContext) {
    /**
     * Limits openCompanionClickUrl to one recursive fallback attempt. Nothing shown resets it, so
     * after one fallback on any click, later clicks on this instance get no fallback.
     */
    private var isFallbackUrlAttempted = false
    private var jioAdView: JioAdView? = null
    /**
     * Shared by the companion click path and the success callback of openClickUrl, so click
     * tracking and addFCAPCount run only on the first click of this instance.
     */
    private var isAdClickedOnce = false
    /**
     * Set by destroy. The WebViewClient callbacks check the listener's isDestroyed rather than
     * this flag.
     */
    var isDestroyed = false
    /**
     * Reset by each loadAd and set in onPageFinished once showAdCalled is true, so the render
     * callbacks fire at most once per load.
     */
    private var isAdRendered = false
    /**
     * When true, clicks go through openCompanionClickUrl and onPageFinished only makes the view
     * visible, skipping the load and render callbacks.
     */
    var isCompanionWebview = false
    /**
     * Tracking URLs fired by fireVastCompanionClickTrackRequest. When this is null, no companion
     * click tracking is sent.
     */
    private var companionClickTracking: List<ClickTracking>? = null
    private var ccbString: String? = null

    /**
     * Per-load callbacks passed to loadAd: onAdLoaded comes from onPageFinished, and onError only
     * from main-frame load errors.
     */
    interface WVListener {
        fun onAdLoaded()
        fun onError(error: String)
    }

    init {
        initView()
    }

    /**
     * The view starts INVISIBLE and only onPageFinished makes it visible, so a half-loaded or
     * failed creative is never shown.
     */
    private fun initView() {
        visibility = INVISIBLE
        /* Setting webview background color as transparent */
        mContext?.apply {
            setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        }
        /* Enable JavaScript */
        val webSettings = settings
        // The creative is given JavaScript, and LOAD_NO_CACHE makes each load fetch its resources
        // again instead of reusing cached ones.
        webSettings!!.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        isVerticalScrollBarEnabled = false
        isFocusableInTouchMode = true
        isFocusable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_ALWAYS_ALLOW lets an HTTPS page load HTTP resources. It only exists
            // from Lollipop on, hence the version check.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // Allow to render correctly home page according to the mobile viewport width and user interaction along with the webview.
        if (jioAdViewListener != null) {
            // Only applied when a listener was passed at construction; the listener is not checked
            // again later.
            webSettings.useWideViewPort = true
            setInitialScale(100)
        }
        webSettings.setSupportZoom(false)
        setWebChromeClient(object : WebChromeClient() {})
    }

    fun setAdView(jioAdView: JioAdView?) {
        this.jioAdView = jioAdView
    }

    /**
     * Null data does nothing, and no WebViewClient is installed. Trimmed data that URLUtil accepts
     * as a URL is loaded directly; anything else is loaded as HTML with an empty base URL. Each
     * call replaces the WebViewClient, and the new one captures this call's wvListener.
     */
    fun loadAd(data: String?, wvListener: WVListener?) {
        isAdRendered = false
        data?.let {
            if (URLUtil.isValidUrl(data.trim())) {
                loadUrl(data.trim())
            } else {
                loadDataWithBaseURL("", data.trim(), "text/html", "UTF-8", null)
            }
            requestFocus()
            webViewClient = object : WebViewClient() {
                // Debounce flag used only on TV, kept separately by each client instance that
                // loadAd creates.
                var adClicked = false

                /* Handling all ad clicks */
                @Deprecated("This method override is only for older versions than API 24.")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        JioLog.d(jioAdView?.adSpotId + ": click URL = " + url.trim())
                        if (isCompanionWebview) {
                            openCompanionClickUrl(url.trim())
                            if (!isAdClickedOnce) {
                                fireVastCompanionClickTrackRequest(mContext)
                                isAdClickedOnce = true
                            }
                        } else {
                            openClickUrl(url.trim())
                        }
                        return true
                    }
                    return false
                }

                /* For devices running API >= 24*/
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        try {
                            JioLog.d(jioAdView?.adSpotId + " :url for API >= 24:: " + request.hasGesture())
                            // On TV, a second navigation within 1000 ms of the first is swallowed.
                            // The posted runnable clears the flag after one second, using a
                            // Handler on the current thread's looper.
                            if (Utility.getCurrentUIModeType(mContext) == Configuration.UI_MODE_TYPE_TELEVISION) {
                                if (adClicked) return true
                                adClicked = true
                                Handler().postDelayed({ adClicked = false }, 1000)
                            }

                            // Only navigations from a user gesture count as clicks. Others return
                            // false so the WebView loads them itself, as with scripted redirects
                            // inside the creative.
                            if (request.hasGesture()) {
                                val uri = request.url
                                val url = uri.toString()
                                JioLog.d(jioAdView?.adSpotId + ": click URL = " + request.url)
                                if (isCompanionWebview) {
                                    openCompanionClickUrl(url.trim())
                                    if (!isAdClickedOnce) {
                                        fireVastCompanionClickTrackRequest(mContext)
                                        isAdClickedOnce = true
                                    }
                                } else {
                                    openClickUrl(url.trim())
                                }
                                return true
                            }
                            return false
                        } catch (e: Exception) {
                            // Any failure during click handling falls back to letting the WebView
                            // navigate.
                            return false
                        }
                    }
                    return false
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    JioLog.d("onPageStarted")
                }

                // For regular ads, each finish before rendering calls onAdLoaded and shows the
                // view when the ad view is set and not FAILED. The render step runs only once
                // showAdCalled is true. Until then isAdRendered stays false, so a later finish in
                // the same load repeats onAdLoaded and can still complete the render.
                override fun onPageFinished(view: WebView, url: String) {
                    JioLog.d("onPageFinished")
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        if (isCompanionWebview) {
                            JioLog.d("companion view making visible")
                            visibility = VISIBLE
                            return
                        }
                        if (!isAdRendered) {
                            if (jioAdView != null && jioAdView?.adState != JioAdView.AdState.FAILED) {
                                JioLog.i(jioAdView?.adSpotId + " :HTML ad is loaded successfully")
                                wvListener?.onAdLoaded()
                                visibility = VISIBLE
                                jioAdViewListener?. let {
                                    if (it.showAdCalled()) {
                                        isAdRendered = true
                                        if (jioAdViewListener != null) {
                                            // Refresh timer is started on render, before the
                                            // render or companion callback.
                                            jioAdViewListener!!.setRefreshTimerOnRender()
                                        }
                                        // An end card reports rendering through the controller's
                                        // companion tracking; other ads call adRender.
                                        if (isEndCard) {
                                            jioAdViewListener?.getJioAdViewController()?.fireCompanionTrackingUrl()

                                        } else {
                                            jioAdViewListener?.adRender()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    // Only main-frame failures are reported; failed subresources such as images or
                    // scripts are ignored. The message prefix is chosen by ad type, interstitial
                    // or instream audio, followed by the WebView's error description.
                    if (request.isForMainFrame && jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                        var errorString: String? = null
                        if (jioAdView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
                            errorString = "Error in loading Interstitial Ad."
                        } else if (jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_AUDIO) {
                            errorString = "Error in loading Audio companion Ad."
                        }
                        JioLog.e(jioAdView?.adSpotId + ": in OnReceivedError " + error.description)
                        wvListener?.onError(errorString + error.description)
                    }
                }
            }
        }
    }

    /**
     * Sorts the URL by scheme. "intent:" is parsed with URI_INTENT_SCHEME, other non-HTTP(S)
     * schemes with URI_ANDROID_APP_SCHEME, and a parse failure leaves an empty Intent that only
     * marks the URL as non-web. For http or https the intent stays null, and the URL is passed on
     * whole as the deep link with no fallback.
     */
    private fun openClickUrl(url: String?) {
        try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            JioLog.d(jioAdView?.adSpotId + ": scheme: " + scheme)
            var intent: Intent? = null
            if ("intent" == scheme) {
                intent = try {
                    Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    Intent()
                }
            } else if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                intent = try {
                    Intent.parseUri(uri.toString(), Intent.URI_ANDROID_APP_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    Intent()
                }
            }
            var deepLinkUrl: String? = null
            var fallbackUrl: String? = null
            // part of the click url in front of the fallback url
            var urlBeforeFallback: String? = null

            if (intent == null) {
                fallbackUrl = null
                deepLinkUrl = url
                urlBeforeFallback = url
            } else {
                deepLinkUrl = if (!TextUtils.isEmpty(url)) {
                    if (url!!.contains(";end")) {
                        url.replace(";end", "")
                    } else {
                        url
                    }
                } else {
                    url
                }

                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    if (deepLinkUrl!!.contains("S.browser_fallback_url")) {
                        fallbackUrl =
                            deepLinkUrl.substring(
                                deepLinkUrl.indexOf("S.browser_fallback_url=") + 23,
                                deepLinkUrl.length
                            )
                        if (fallbackUrl.contains(";")) {
                            fallbackUrl =
                                fallbackUrl.substring(0, fallbackUrl.indexOf(";"))
                        }
                        urlBeforeFallback = deepLinkUrl.substring(
                            0,
                            deepLinkUrl.indexOf(";S.browser_fallback_url")
                        )
                    } else {
                        fallbackUrl = null
                        JioLog.d("fallback url unavailable")
                    }
                } else {
                    fallbackUrl = null
                    JioLog.d("fallback url unavailable")
                }
            }
            var brandUrl: String? = null
            if (!TextUtils.isEmpty(deepLinkUrl)) {
                if (deepLinkUrl!!.contains("S.is_brand_page=1")) {
                    if (deepLinkUrl.contains("S.browser_fallback_url")) {
                        //brandPage present
                        brandUrl = deepLinkUrl.substring(
                            0,
                            deepLinkUrl.indexOf(";S.browser_fallback_url")
                        )
                    } else {
                        if (deepLinkUrl.contains("S.is_brand_page")) {
                            brandUrl = deepLinkUrl.substring(
                                0,
                                deepLinkUrl.indexOf(";S.is_brand_page")
                            )
                        }
                    }
                }
            }
            // When a fallback was split off, the handler receives the deep link without it;
            // otherwise the ";end"-stripped or original URL.
            deepLinkUrl = if (!TextUtils.isEmpty(urlBeforeFallback)) {
                urlBeforeFallback
            } else {
                deepLinkUrl
            }

            JioLog.d(jioAdView?.adSpotId + ": fallbackUrl: " + (fallbackUrl?.trim()) + " deepLinkUrl: " + deepLinkUrl?.trim() + " ,brandUrl: " + brandUrl)

            // JioAdClickHandler only runs when both the ad view and the listener exist. Otherwise
            // the click was still consumed by shouldOverrideUrlLoading but opens nothing.
            jioAdView?.let { adView ->
                jioAdViewListener?.let { adViewListener ->
                    JioAdClickHandler(
                        mContext,
                        adView,
                        adViewListener,
                        brandUrl,
                        deepLinkUrl,
                        fallbackUrl,
                        null,
                        null,
                        1,
                        false,
                        object : JioAdClickHandler.JioAdClickListener {
                            // Runs after the handler reports a successful open. Only the first
                            // success per instance fires VAST companion click tracking (for end
                            // cards) and calls addFCAPCount with the campaign id and "c".
                            // adClicked is called on every success.
                            override fun onAdClickSuccess() {
                                jioAdViewListener?.let {
                                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed()) {
                                        if (!isAdClickedOnce) {
                                            isAdClickedOnce = true

                                            if (this@JioWebViewController.isEndCard) {
                                                (jioAdViewListener?.getJioAdViewController()?.mAdController as JioVastAdController).fireVastCompanionClickTrackRequest(
                                                    mContext,
                                                    jioAdViewListener?.getJioAdViewController()?.getAdId(),
                                                    jioAdViewListener?.getJioAdViewController()?.ccb,
                                                    1
                                                )
                                            }

                                            jioAdViewListener?.getJioAdViewController()?.addFCAPCount(
                                                jioAdViewListener?.getJioAdViewController()?.getCampaignId(
                                                    null
                                                ), "c"
                                            )
                                        }

                                        jioAdViewListener?.adClicked()
                                    }
                                }
                            }
                        },
                        null
                    ).openAdClickUrl()
                }
            }

        } catch (ex: Exception) {
            // Any failure while parsing or splitting the URL is logged, and the click stays
            // consumed.
            JioLog.e("Exception while handling webview click ", ex)
        }
    }

    /**
     * Opens click url for companion ad.
     *
     * @param clickUrl the click url
     * @return false if the click url could not be handled because of an error, true otherwise.
     */
    private fun openCompanionClickUrl(clickUrl: String?): Boolean {
        // Macros are filled using the controller's ccb. The separate ccb from Utility.getCCBString
        // is only passed into the brand-page bundle. Every fallback path calls this method
        // recursively at most once, guarded by isFallbackUrlAttempted, ignores its result and
        // returns true.
        try {
            var fallbackUrl = ""
            var deepLinkUrl = ""
            var url = clickUrl
            val ccb = Utility.getCCBString()
            url = Utility.replaceMacros(
                mContext,
                url,
                jioAdView?.adSpotId,
                jioAdViewListener?.getJioAdViewController()?.ccb,
                jioAdViewListener?.getAdvertisingId(),
                jioAdViewListener?.getSubscriberId(),
                jioAdView?.metaData, null, jioAdView?.adType, null, 1, false,
                jioAdViewListener?.getJioAdViewController()?.getFilteredPackageName(),
                jioAdViewListener?.getJioAdViewController()?.getClickId(null), jioAdView, true
            )

            JioLog.d("url: $url")
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            JioLog.d("scheme: $scheme")
            if ("intent" == scheme) {
                val intent: Intent
                intent = try {
                    Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    return false
                }
                // Adding CATEGORY_BROWSABLE and clearing component and selector makes the parsed
                // intent resolve like a link tapped in a browser rather than targeting whatever
                // explicit component the URL named.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // An intent URL carrying S.is_brand_page=1 yields the extra "1" here. Its data URI
                // then opens in InAppWebView together with the ad context (orientation, spot id,
                // ccb, advertising and subscriber ids, package, ad type, click id).
                val isBrandPage = intent.getStringExtra("is_brand_page")
                JioLog.d("isBrandPage= $isBrandPage")
                if (!TextUtils.isEmpty(isBrandPage) && "1" == isBrandPage) {
                    val brandPageUrl = intent.data
                    JioLog.d(jioAdView?.adSpotId + ":: brandUrl: " + brandPageUrl)
                    run {
                        val bundle = Bundle()
                        bundle.putString("url", "$brandPageUrl")
                        bundle.putString(
                            "screen_orientation",
                            jioAdViewListener?.getJioAdViewController()?.getStringValue(
                                Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION
                            )
                        )
                        bundle.putString("asi", jioAdView?.adSpotId)
                        bundle.putString("ccb", ccb)
                        bundle.putString(
                            "ifa",
                            jioAdViewListener?.getAdvertisingId()
                        )
                        bundle.putString(
                            "uid",
                            jioAdViewListener?.getSubscriberId()
                        )
                        bundle.putString(
                            "Package_Name",
                            jioAdView?.packageName
                        )
                        bundle.putSerializable(
                            "adType",
                            jioAdView?.adType
                        )
                        bundle.putBoolean(
                            "isInterstitialVideo",
                            false
                        )
                        bundle.putString(
                            "cid",
                            jioAdViewListener?.getClickId(null)
                        )
                        val inAppWebviewIntent = Intent(mContext, InAppWebView::class.java)
                        inAppWebviewIntent.putExtras(bundle)
                        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is not known to be an
                        // Activity.
                        inAppWebviewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        if (Utility.canHandleIntent(mContext, inAppWebviewIntent)) {
                            mContext.startActivity(inAppWebviewIntent)
                            return true
                        } else {
                            //handle fallback
                            if (!isFallbackUrlAttempted) {
                                JioLog.d("inside isFallbackUrlAttempted case")
                                isFallbackUrlAttempted = true
                                openCompanionClickUrl(
                                    intent.getStringExtra("browser_fallback_url")
                                )
                            }
                            return true
                        }
                    }
                }
                // Non-brand intents are launched only when some activity resolves them, and
                // adClicked is reported only then. Otherwise the intent's browser_fallback_url
                // extra is tried once.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val deviceCanHandleIntent = Utility.canHandleIntent(mContext, intent)
                JioLog.i(jioAdView?.adSpotId + ": DeepLink deviceCanHandleIntent = " + deviceCanHandleIntent)
                if (deviceCanHandleIntent) {
                    jioAdViewListener?.adClicked()
                    mContext.startActivity(intent)
                    return true
                } else {
                    JioLog.i("No app to handle intent")
                    try {
                        if (!isFallbackUrlAttempted) {
                            JioLog.d("inside isFallbackUrlAttempted case")
                            isFallbackUrlAttempted = true
                            openCompanionClickUrl(intent.getStringExtra("browser_fallback_url"))
                        }
                        return true
                    } catch (ex: Exception) {
                        JioLog.e("Error While performing fallback")
                        return true
                    }
                }
            } else {
                if (url != null && url.contains("S.browser_fallback_url")) {
                    fallbackUrl = url.substring(
                        url.indexOf("S.browser_fallback_url=") + 23,
                        url.lastIndexOf(";end")
                    )
                    if (fallbackUrl.contains(";")) {
                        fallbackUrl =
                            fallbackUrl.substring(
                                0,
                                fallbackUrl.indexOf(";")
                            )
                    }
                    deepLinkUrl = url.substring(
                        0,
                        url.indexOf(
                            ";S.browser_fallback_url"
                        )
                    )
                    JioLog.d("fallbackUrl: " + fallbackUrl.trim() + " deepLinkUrl: " + deepLinkUrl.trim())
                }

                //If APP can handle deepkLinkUrl open deeplinkUrl in app
                url = if (deepLinkUrl != "") deepLinkUrl else url

                //for  http,https
                if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                    var pInfo: PackageInfo? = null
                    pInfo = try {
                        mContext.packageManager.getPackageInfo(mContext.packageName, 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        return false
                    }
                    val appPackages = pInfo?.packageName
                    var intent: Intent
                    intent = Intent(Intent.ACTION_VIEW)
                    intent.setPackage(appPackages)
                    intent.data = Uri.parse(url)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    if (Utility.canHandleIntent(mContext, intent)) {
                        JioLog.i(jioAdView?.adSpotId + ": App itself can handle this intent")
                        jioAdViewListener?.adClicked()
                        try {
                            mContext.startActivity(intent)
                        } catch (e: Exception) {
                            intent.setPackage(null)
                            mContext.startActivity(intent)
                        }
                        return true
                    }
                }

                //If not,open url in any available app or inside in-app webview
                val isActivityPresent = Utility.isIntentActivityPresent(mContext, url)
                val openInApp =
                    jioAdViewListener?.getJioAdViewController()?.getValue(Constants.ResponseHeaderKeys.Jio_OPEN_IN_APP)
                val customChromeTabIntent = Utility.isCustomChromeTabAvailable(
                    mContext, url, openInApp
                )
                var intent: Intent? = null
                var isChromeTabAvailable = false
                when (customChromeTabIntent) {
                    is Intent -> {
                        intent = customChromeTabIntent
                        isChromeTabAvailable = false
                    }

                    is CustomTabsIntent -> {
                        if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
                            intent = customChromeTabIntent.intent
                            isChromeTabAvailable = true
                        } else {
                            intent = Intent()
                            isChromeTabAvailable = false
                        }
                    }

                    else -> {
                        intent = Intent()
                        isChromeTabAvailable = false
                    }
                }

                // When no activity can open the URL, the fallback split off above is tried once;
                // it is "" if none was found.
                if (!isActivityPresent) {
                    //handle fallback
                    if (!isFallbackUrlAttempted) {
                        JioLog.d("inside isFallbackUrlAttempted case")
                        isFallbackUrlAttempted = true
                        openCompanionClickUrl(fallbackUrl)
                    }
                    return true
                } else {
                    try {
                        JioLog.i(jioAdView?.adSpotId + ": isChrometab available: " + isChromeTabAvailable)
                        // The custom tab is launched only when Jio_OPEN_IN_APP equals 1 and the
                        // context is an Activity. Otherwise the chosen intent gets the URL as data
                        // and is started as a new task.
                        if (isChromeTabAvailable) {
                            if (jioAdViewListener?.getJioAdViewController()?.getValue(
                                    Constants.ResponseHeaderKeys.Jio_OPEN_IN_APP
                                ) == 1 && mContext is Activity
                            ) {
                                //open ad url in chrome tab
                                JioLog.i(jioAdView?.adSpotId + ": Opening on chrome tab")
                                jioAdViewListener?.adClicked()
                                (customChromeTabIntent as CustomTabsIntent?)?.launchUrl(mContext, Uri.parse(url))
                                return true
                            }
                        }
                        JioLog.d(jioAdView?.adSpotId + ": opening click url in available app for: " + url)
                        intent?.data = Uri.parse(url)
                        intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        //open ad url in intent
                        jioAdViewListener?.adClicked()
                        mContext.startActivity(intent)
                        return true
                    } catch (ex: Exception) {
                        JioLog.e("Exception while opening Custom tab.Exception= $ex")
                        // If launching fails, a plain Intent from Utility is retried as
                        // ACTION_VIEW through the view's own context. Any other kind falls through
                        // to the single fallback attempt.
                        when (customChromeTabIntent) {
                            is Intent -> {
                                val intent: Intent = customChromeTabIntent
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(url)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                //open ad url with the returned intent
                                jioAdViewListener?.adClicked()
                                context?.startActivity(intent)
                                return true
                            }

                            else -> {
                                //handle fallback
                                if (!isFallbackUrlAttempted) {
                                    JioLog.d("inside isFallbackUrlAttempted case")
                                    isFallbackUrlAttempted = true
                                    openCompanionClickUrl(fallbackUrl)
                                }
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            JioLog.e("Exception while handling companion webview click->$e")
        }
        // Reached only when the outer try caught an exception.
        return false
    }

    /**
     * Nulling the ad view and listener makes every WebViewClient callback and click path skip its
     * work afterwards. The view is detached from its parent before the WebView itself is
     * destroyed, and errors are only logged.
     */
    override fun destroy() {
        JioLog.d("Inside JioWebViewController destroy")
        isDestroyed = true
        try {
            jioAdView = null
            jioAdViewListener = null
            (parent as? ViewGroup)?.removeView(this)
            super.destroy()
        } catch (e: Exception) {
            JioLog.d("Error while destroying JioWebViewController$e")
        }
    }

    /**
     * The list reference is stored as given and read when a companion click fires tracking.
     */
    fun setCompanionClickList(companionClickTracking: List<ClickTracking>?) {
        this.companionClickTracking = companionClickTracking
    }

    /**
     * Nothing is sent when the tracking list, context or listener is null, and an empty list sends
     * nothing without logging. Each tracking URL gets macros filled with a freshly fetched CCB
     * string; the controller's ccb is only logged. Each URL is then trimmed of leading and
     * trailing characters up to space and requested through its own new ConnectionHandler.
     */
    fun fireVastCompanionClickTrackRequest(context: Context?) {
        val ccb = jioAdViewListener?.getJioAdViewController()?.ccb
        JioLog.d("inside fireVastCompanionClickTrackRequest().....ccb= $ccb")
        if (companionClickTracking != null && context != null && jioAdViewListener != null) {
            for (clickTracking in companionClickTracking!!) {
                var url = clickTracking.trackingUrl
                val ccbString = Utility.getCCBString()
                url = Utility.replaceMacros(
                    context,
                    url,
                    jioAdView?.adSpotId,
                    ccbString,
                    jioAdViewListener?.getAdvertisingId(),
                    jioAdViewListener?.getSubscriberId(),
                    jioAdView?.metaData, null, jioAdView?.adType, null, 0, false,
                    jioAdViewListener?.getJioAdViewController()?.getFilteredPackageName(),
                    jioAdViewListener?.getJioAdViewController()?.getClickId(null), jioAdView, true
                )
                JioLog.d(jioAdView?.adSpotId + ": Firing Companion Click tracking= $url")
                val connectionHandler = ConnectionHandler(context)
                connectionHandler.makeRequest(
                    0,
                    url?.trim { it <= ' ' },
                    null,
                    Utility.getUserAgentHeader(context),
                    0,
                    null,
                    jioAdViewListener!!.isUsingVolley(),
                    true
                )
            }
        } else {
            JioLog.d("companion click tracking url is null")
        }
    }
}
