package com.galsavik.jioads.controller

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.JioWebViewController
import org.json.JSONObject

/**
 * Controller class for JioAds
 * */
class JioAdViewController {
    internal var jioAdView: JioAdView? = null
    internal var jioAdViewListener: JioAdViewListener? = null
    internal var mContext: Context? = null
    private var mAdData: Any? = null
    private var mAdType: JioAdView.AD_TYPE? = null

    private var jioWebViewController: JioWebViewController? = null
    private var jioInstreamVideo: JioInstreamVideo? = null

    private var vastPortraitLayoutId: Int = 0
    private var vastLandscapeLayoutId: Int = 0
    private var nativePortraitLayoutId: Int = 0
    private var nativeLandscapeLayoutId: Int = 0


    /**
     * Shows dynamic html ad, loading it into a new web view if no impression header is present
     * */
    fun showDynamicHTMLAd() {
        // Uses the view's display size when available, else getAdDimensions(); index 0 is width
        // and index 1 is height, both in dp before conversion.
        val adSize = jioAdView?.getDisplayAdSize() ?: getAdDimensions()
        val width = Utility.convertDpToPixel(adSize[0])
        val height = Utility.convertDpToPixel(adSize[1])
        val params = RelativeLayout.LayoutParams(width, height)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        // Clears earlier children so the ad view holds only this creative.
        jioAdView?.removeAllViews()
        // With an impression header present, the existing web view controller is attached and the
        // impression fires right away. Otherwise a new controller loads mAdData and is attached
        // only in onAdLoaded.
        if (!TextUtils.isEmpty(getStringValue(Constants.ResponseHeaderKeys.Jio_IM))) {
            jioAdView?.addView(jioWebViewController, params)
            jioWebViewController?.visibility = View.VISIBLE
            addFCAPCount(getCampaignId(null), "i")
            // The refresh timer is started on render only for the first ad request.
            if (jioAdViewListener != null && jioAdViewListener!!.isFirstAdRequest()) {
                jioAdViewListener?.setRefreshTimerOnRender()
            }
            jioAdViewListener?.adRender()
            incrementLocalShowAdCounter()
            JioLog.d("viewableImpression timer started from showdynamicHTMLAd")
            // Reset before the timer starts so this render can fire its own viewable impression.
            jioAdViewListener?.setViewableImpressionFired(false)
            startViewableImpressionTimer()
            fireImpression()
        } else if (mContext != null && Utility.isWebViewEnabled()) {
            jioWebViewController = JioWebViewController(mContext!!, jioAdViewListener, false)
            jioWebViewController?.setAdView(jioAdView)
            jioWebViewController?.loadAd(mAdData.toString(), object : JioWebViewController.WVListener {
                override fun onAdLoaded() {
                    // isDestroyed() == false is also false when the listener is null, so nothing
                    // is attached after destroy or without a listener.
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
                            // mContext is checked when the posted block runs, not when onError is
                            // called.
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
        try {
            val impressionHeader = getStringValue(Constants.ResponseHeaderKeys.Jio_IM)
            JioLog.d("impressionHeader: $impressionHeader")
            if (!TextUtils.isEmpty(impressionHeader)) {
                // evaluateJavascript exists from KITKAT (API 19) on; older versions run the script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    jioWebViewController?.evaluateJavascript(impressionHeader, null)
                    jioAdViewListener?.setFirstImpressionFired(true)
                } else {
                    jioWebViewController?.loadUrl("javascript: $impressionHeader")
                    jioAdViewListener?.setFirstImpressionFired(true)
                }
            } else {
                // With no header, the first impression is still marked fired. An exception thrown
                // above leaves the flag unset, because the catch swallows it.
                jioAdViewListener?.setFirstImpressionFired(true)
            }
        } catch (ignored: Exception) {
        }
    }

    private fun fireHTMLViewableImpressionTracker() {
        try {
            var vimData = ""
            // The VIM script is read first from its own header, then from the Jio_ADS_VIM key
            // inside the JIO_DATA JSON.
            if ((getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM) != null) && !TextUtils.isEmpty(
                    getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM)
                )
            ) {
                vimData = getStringValue(Constants.ResponseHeaderKeys.Jio_ADS_VIM) as String
            } else if (getStringValue(Constants.ResponseHeaderKeys.JIO_DATA) != null) {
                val jioAdsJSONData = getStringValue(Constants.ResponseHeaderKeys.JIO_DATA)
                // Malformed JIO_DATA throws JSONException, which the catch swallows, so no tracker
                // script runs.
                val jsonObject = JSONObject(jioAdsJSONData as String)
                if (jsonObject.has(Constants.ResponseHeaderKeys.Jio_ADS_VIM.getResponseHeader())) {
                    vimData =
                        jsonObject.get(Constants.ResponseHeaderKeys.Jio_ADS_VIM.getResponseHeader())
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
     * Uses the same lookup order as fireHTMLViewableImpressionTracker, but an empty JSON value
     * counts as absent. Any parse error returns false.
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
                if (jsonObject.has(Constants.ResponseHeaderKeys.Jio_ADS_VIM.getResponseHeader()) && !TextUtils.isEmpty(
                        jsonObject.get(
                            Constants.ResponseHeaderKeys.Jio_ADS_VIM.getResponseHeader()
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
    fun getInterstitialNativeCustomContainer(): IntArray? {
        // A value of -1 in either field means no custom layout, so both must be set for an array
        // to be returned.
        return if (nativeLandscapeLayoutId != -1 && nativePortraitLayoutId != -1) {
            intArrayOf(nativePortraitLayoutId, nativeLandscapeLayoutId)
        } else {
            null
        }
    }

    fun setLayout(portraitLayoutId: Int, landscapeLayoutId: Int, adCategory: Int) {
        // Category 1 sets the VAST layouts and 6 sets the native layouts. Other categories are
        // ignored.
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
        if ((jioAdView?.adType != null) &&
            (jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO || jioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY)
        ) {
            if (jioAdViewListener != null) {
                JioLog.i("Loading instream ad")
                if (jioAdViewListener != null) {
                    // The ad pod timer starts only for instream video with streaming content and a
                    // requested duration above 0. A null duration counts as 0.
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
}
