package com.galsavik.jioads.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.interstitial.JioInterstitialAdView
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.JioWebViewController
import com.galsavik.jioads.webviewhandler.JioWebViewControllerContainer
import org.json.JSONObject

class JioAdViewController {
    private var responseHeaders: Map<String, String>? = null
    var ccbString: String? = null

    var jioAdView: JioAdView? = null
    private var jioNativeAd: JioNativeAd? = null
    private var prevJioNativeAd: JioNativeAd? = null
    var prevJioNativeAdController: JioNativeAdController? = null
    private var jioWebViewController: JioWebViewController? = null
    private var jioInterstitialAdView: JioInterstitialAdView? = null
    private var mAdController: JioVastParserUtility? = null
    private var vastPortraitLayoutId = 0
    private var vastLandscapeLayoutId = 0
    var mContext: Context? = null
    private var mAdData: Any? = null
    private var rewardIn: Long? = null
    private var mAdType: JioAdView.AD_TYPE? = null
    private var isMultiAdEnabled = false
    private var interstitialType: JioInterstitialAdView.InterstitialType? = null
    var jioAdViewListener: JioAdViewListener? = null

    fun downloadHtmlAd(htmlResponse: String) {
        // Everything below runs on the main thread. mAdData is stored before the guard, so the
        // response is kept even when the view or listener is gone.
        Handler(Looper.getMainLooper()).post {
            mAdData = htmlResponse
            // A null context, view or listener, or a destroyed listener, ends the work here with
            // no callback.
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

            // Refresh with a non-zero interval: the new ad is marked PREPARED and loadAd is posted
            // as its own message, so it runs after this block ends. The previous native ad and its
            // controller are destroyed only after that. A refresh request whose interval is zero
            // gets no callback here.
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

    private fun createInterstitialAd() {
        if(jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) return

        // Response types: 2 = html, 0 = native, 1 = vast
        val responseType = jioAdViewListener?.getResponseType()

        if (responseType != null && responseType == 2) {
            interstitialType = JioInterstitialAdView.InterstitialType.STATIC
            JioLog.d("${jioAdView?.getAdSpotId()}: " + "Loading interstitial html ad")
            prepareWebView()
        } else if (responseType != null && responseType == 0) {
            interstitialType = JioInterstitialAdView.InterstitialType.NATIVE
            JioLog.d("${jioAdView?.getAdSpotId()}: " + "Loading interstitial native ad")
        } else if (responseType != null && responseType == 1) {
            val adId = getAdId()
            if (!TextUtils.isEmpty(adId)) {
                // With a null controller the comparison is against null, which is false, so the ad
                // is treated as video. The match on "audio" ignores case.
                val isAudio = (mAdController as JioVastAdController?)?.getAdType(adId!!).equals("audio", ignoreCase = true)
                if (isAudio) {
                    interstitialType = JioInterstitialAdView.InterstitialType.AUDIO
                    JioLog.d("${jioAdView?.getAdSpotId()}: Loading interstitial audio ad")
                } else {
                    interstitialType = JioInterstitialAdView.InterstitialType.VIDEO
                    JioLog.d("${jioAdView?.getAdSpotId()}: Loading interstitial video ad")
                }
            } else {
                // Without an ad id the media type cannot be looked up, so video is assumed.
                interstitialType = JioInterstitialAdView.InterstitialType.VIDEO
            }
        }
        // interstitialType is set before this guard, so showInterstitialAd still takes the
        // matching branch even when no view was built.
        if(mContext == null || jioAdView == null) return

        // A native interstitial goes down the VAST path only when it carries video and mAdData is
        // a VastModel. Otherwise it falls to the plain constructor below.
        val isVastVideo = interstitialType == JioInterstitialAdView.InterstitialType.VIDEO || (interstitialType == JioInterstitialAdView.InterstitialType.NATIVE && isNativeVideoAd())
        if (isVastVideo && mAdData is VastModel) {
            rewardIn = getRewardHeader()
            jioInterstitialAdView = JioInterstitialAdView(
                mContext!!,
                jioAdView?.getAdSpotId(),
                interstitialType,
                this,
                jioAdViewListener,
                (mAdController as JioVastAdController?),
                (mAdData as VastModel).getAdUrls(mContext, jioAdView),
                rewardIn,
                ccbString
            ).also { it.adView = jioAdView }
        } else if (interstitialType == JioInterstitialAdView.InterstitialType.AUDIO) {
            JioLog.d("Interstitial audio so preparing audio ad")
            // No JioInterstitialAdView is created for audio. showInterstitialAd sends AUDIO to
            // showInstreamAudioAd instead.
            prepareAudioAd(true)
        } else {
            jioInterstitialAdView = JioInterstitialAdView(
                mContext!!,
                jioAdView?.getAdSpotId(),
                interstitialType,
                this,
                jioAdViewListener,
                ccbString
            ).also { it.adView = jioAdView }
        }
    }

    private fun prepareWebView() {
        if (Utility.isWebViewEnabled()) {
            // Without a Jio_IM header nothing is loaded and no success or failure is reported from
            // here.
            if (mContext == null || TextUtils.isEmpty(getStringValue(Constants.ResponseHeaderKeys.Jio_IM))) return
            jioWebViewController = JioWebViewController(
                mContext!!,
                jioAdViewListener,
                false
            ).also { it.adView = jioAdView }
            jioWebViewController?.loadAd(
                mAdData.toString(),
                object : JioWebViewController.WVListener {
                    override fun onAdLoaded() {
                        // Outside dynamic display, including interstitial html, a load always
                        // means ready to show.
                        if (jioAdViewListener != null && jioAdViewListener?.isDestroyed() == false && mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                            if (jioAdViewListener!!.isAdReqCalledByRefresh() && !jioAdViewListener!!.isRefreshSetToZero()) {
                                // While a video ad is still playing, only adReady is flagged. The
                                // swap to the refreshed ad waits.
                                if (jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                    jioAdView?.adReady = true
                                } else {
                                    jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)
                                    Handler(Looper.getMainLooper()).post { jioAdView?.loadAd() }
                                    getPrevJioNativeAd()?.onDestroy()
                                    setPrevJioNativeAd(null)
                                    prevJioNativeAdController?.onDestroy()
                                    prevJioNativeAdController = null
                                }
                            } else if(!jioAdViewListener!!.isAdReqCalledByRefresh()) jioAdViewListener?.adReadyToShow()
                        } else jioAdViewListener?.adReadyToShow()
                    }

                    override fun onError(error: String?) {
                        // Errors that arrive after the listener is destroyed are dropped.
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

    fun isStreamingPreferred(adId: String?): Boolean {
        // Rules: the priority-streaming header wins over JIO_DATA, and only the exact string "1"
        // means enabled. No headers or no matching key gives false.
        if(responseHeaders.isNullOrEmpty()) return false
        var isStreamingEnabled = false
        responseHeaders?.let { responseHeaders ->
            if(responseHeaders.containsKey(Constants.ResponseHeaderKeys.Jio_PRIORITY_STREAMING.getResponseHeader())) {
                isStreamingEnabled = responseHeaders[Constants.ResponseHeaderKeys.Jio_PRIORITY_STREAMING.getResponseHeader()] == "1"
            }else if(responseHeaders.containsKey(Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader())
                && !TextUtils.isEmpty(adId)) {
                val jioDataHeaderValue = responseHeaders[Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader()]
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
                        // When both pod and fbk are present, pod is used.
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
                                            // The first campaign in key iteration order that has
                                            // this ad id with a strm key decides, and the search
                                            // stops there.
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

    fun showInterstitialAd() {
        // The controller handler is set before the type dispatch so every branch runs with it in
        // place.
        setInControllerHandler()
        when (interstitialType) {
            JioInterstitialAdView.InterstitialType.STATIC -> {
                // The web view controller is registered against this ad view in the shared
                // container before the interstitial loads. This happens only when an html header
                // and a controller both exist.
                if (!TextUtils.isEmpty(getStringValue(Constants.ResponseHeaderKeys.Jio_IM)) && jioWebViewController != null) {
                    JioWebViewControllerContainer.getInstance().setData(jioAdView, jioWebViewController)
                }
                // STATIC receives the raw html stored in mAdData.
                jioInterstitialAdView?.loadAd(mAdData)
            }
            JioInterstitialAdView.InterstitialType.VIDEO -> {
                // VIDEO receives only the layout ids. The ad urls were already given at
                // construction.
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
}
