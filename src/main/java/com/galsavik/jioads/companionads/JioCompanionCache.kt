/*
 * Holds one companion creative's cached markup, size, display delays, tracking events and per-slot
 * click trackers, and turns them into a view or tracking calls. getCompanionWebView builds a
 * centered web view from companionCache and attaches the click trackers stored under the given
 * slot or size key. Tracking takes one of two routes. fireImpressionTrackers hands the events to a
 * JioVastAdRendererUtility, set through setJioVastAdRendererUtility, while
 * fireHybridCompanionTrackingUrl sends the creativeView and impression URLs itself, using the
 * context stored by setContext or getCompanionWebView.
 */
package com.galsavik.jioads.companionads

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.controller.JioVastAdRendererUtility
import com.galsavik.jioads.instreamads.vastparser.model.ClickTracking
import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.JioWebViewController

internal class JioCompanionCache {
    /**
     * Declared lateinit, so reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var impressionUrl: String
    var companionCache: String? = null
    var trackingEvents : List<TrackingEvent>? = null
    var companionWidth = 0
    var companionHeight = 0
    private var mContext: Context? = null
    /**
     * Keyed by the same string that is later passed as adslotOrSize. A key with no entry yields
     * null for the web view's click list.
     */
    val companionClickTrackersMap : HashMap<String,List<ClickTracking>> = HashMap()
    private var jioVastAdRendererUtility: JioVastAdRendererUtility?= null

    var closeAfterDelay: Long = 0
    var showAfterDelay: Long = 0

    fun setContext(context: Context?){
        mContext = context
    }

    fun getCompanionWebView(context: Context, jioAdView: JioAdView, adslotOrSize: String): WebView? {
        mContext = context
        val wView = JioWebViewController(context, null, false)
        wView.isCompanionWebview = true
        wView.setAdView(jioAdView)
        wView.setCompanionClickList(companionClickTrackersMap[adslotOrSize])
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        wView.layoutParams = lp
        // Both callbacks are empty, so the caller gets the view back without any report from here
        // on whether the markup loaded or failed.
        wView.loadAd(companionCache, object : JioWebViewController.WVListener{
            override fun onAdLoaded() {
            }

            override fun onError(message: String) {
            }
        })
        return wView
    }


    fun fireImpressionTrackers(displaySizeList: List<Constants.DynamicDisplaySize>?) {
        // The safe call makes this a silent no-op until a renderer utility has been set.
        jioVastAdRendererUtility?.fireCompanionTrackingUrl(trackingEvents, displaySizeList)
    }

    internal fun fireHybridCompanionTrackingUrl(
        mJioAdView: JioAdView,
        adspotId: String,
        ccbString: String?
    ) {
        if (trackingEvents != null) {
            for (i in trackingEvents!!.indices) {
                // Only events named creativeView or impression pass, compared ignoring case, so
                // CREATIVEVIEW also fires. Every other event is skipped.
                if (trackingEvents != null && (trackingEvents!![i].event.equals(
                        "creativeView",
                        ignoreCase = true
                    ) || trackingEvents!![i].event.equals(
                        "impression", ignoreCase = true
                    ))
                ) {
                    // Macros are expanded for the DYNAMIC_DISPLAY ad type using the view's
                    // metadata and package name. The remaining optional arguments are left null,
                    // empty or zero.
                    val url = Utility.replaceMacros(
                        mContext,
                        trackingEvents!![i].trackingUrl,
                        adspotId,
                        ccbString,
                        null,
                        null,
                        mJioAdView.metaData,
                        null,
                        JioAdView.AD_TYPE.DYNAMIC_DISPLAY,
                        "",
                        0,
                        false,
                        mJioAdView.packageName,
                        "",
                        mJioAdView,
                        false
                    )
                    // An empty result is dropped here, and surrounding whitespace is only trimmed
                    // when the request is built.
                    if (url != null && !TextUtils.isEmpty(url)) {
                        JioLog.d("fireCompanionTrackEvent url = $url")
                        // Without a context the URL is logged but never requested, so a cache that
                        // never received setContext or getCompanionWebView fires nothing.
                        if (mContext != null) {
                            // 0 is the GET request method
                            ConnectionHandler(mContext!!).makeRequest(
                                0, url.trim(),
                                null, Utility.getUserAgentHeader(mContext), 0, null, false, true
                            )
                        }
                    }
                }
            }
        }
    }

    fun setJioVastAdRendererUtility(jioVastAdRendererUtility: JioVastAdRendererUtility?) {
         this.jioVastAdRendererUtility = jioVastAdRendererUtility
    }
}
