package com.galsavik.jioads.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAdView.AD_TYPE
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.interstitial.JioInterstitialAdView
import com.galsavik.jioads.interstitial.JioInterstitialAdView.InterstitialType
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.nativeads.JioNativeAdListener
import com.galsavik.jioads.util.Constants.ResponseHeaderKeys
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

private const val DELAY_MILLISECONDS = 300L

class JioAdViewController {
    private var mAdController: JioVastParserUtility? = null
    internal var mContext: Context? = null
    internal var jioAdViewListener: JioAdViewListener? = null
    internal var jioNativeAdListener: JioNativeAdListener? = null
    private var mediaLayout: ViewGroup? = null
    private var isVideoPrepared: Boolean = false
    private var isNativeVideoShowCalled: Boolean = false
    private var jioInstreamVideo: JioInstreamVideo? = null
    private var mAdData: Any? = null
    private var mAdType: AD_TYPE? = null
    internal var jioAdView: JioAdView? = null
    private var prevJioNativeAd: JioNativeAd? = null
    internal var prevJioNativeAdController: JioNativeAdController? = null
    private var jioNativeAdController: JioNativeAdController? = null
    private var jioNativeAd: JioNativeAd? = null
    private var jioInterstitialAdView: JioInterstitialAdView? = null
    var showCompanionAd = false
    private var responseHeaders: Map<String, String>? = null



    fun showNativeVideoAd() {
        JioLog.d(
            jioAdView?.adSpotId + ": Is Native Video show called: " + isNativeVideoShowCalled + " & is prepared to play: "
                    + isVideoPrepared + " , Is container available: " + (jioInstreamVideo != null && mediaLayout != null)
        )
        // The view is attached only when the video is prepared and show was requested. Whichever
        // comes second triggers it, either here or through setVideoPrepared.
        if (jioInstreamVideo != null && mediaLayout != null && isVideoPrepared && isNativeVideoShowCalled) {
            // A view can have only one parent, and addView throws IllegalStateException if it is
            // still attached elsewhere, so it is detached first.
            if (jioInstreamVideo!!.parent != null) {
                val parent: ViewGroup = jioInstreamVideo!!.parent as ViewGroup
                parent.removeView(jioInstreamVideo)
            }
            mediaLayout?.removeAllViews()
            mediaLayout?.addView(jioInstreamVideo)
            var container: ViewGroup? = null
            // The publisher container is used only when both a custom native layout and a video
            // container exist.
            if (jioAdViewListener?.customNativeLayout != null && jioNativeAdController?.videoAdContainer != null) {
                JioLog.d(jioAdView?.adSpotId + ": using publisher pass container")
                container = jioNativeAdController?.videoAdContainer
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
            // A video that was paused before this re-show is paused again 300 ms later, and then
            // refresh restarts.
            if (jioAdViewListener != null && jioAdViewListener!!.wasNativeVideoPaused()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    jioInstreamVideo?.pauseAd(true)
                    jioAdView?.restartRefreshNativeVideo()
                }, DELAY_MILLISECONDS)
            }
            // Both flags reset, so a repeated call does nothing until the next video is prepared
            // and show is requested again.
            isVideoPrepared = false
            isNativeVideoShowCalled = false
            jioNativeAdController?.requestFocusOnCta()
        } else {
            // A native video ad with no VAST URL restarts refresh instead of waiting for a
            // preparation.
            if (isNativeVideoAd()) {
                if (getVastUrlList() == null || getVastUrlList()!!.isEmpty()) {
                    jioAdView?.restartRefreshNativeVideo()
                }
            }
        }
    }

    fun setVideoPrepared(isVideoPrepared: Boolean) {
        this.isVideoPrepared = isVideoPrepared
        JioLog.d(
            jioAdView?.adSpotId +
                    ": setVideoPrepared() called.isVideoPrepared " + isVideoPrepared + " , isNativeVideoShowCalled " + isNativeVideoShowCalled
        )
        if (isVideoPrepared && isNativeVideoShowCalled) {
            showNativeVideoAd()
        } else {
            // This applies to dynamic display with responseType 1, after show was called and while
            // no video is awaited. It loads the next ad and destroys the previous native ad and
            // controller.
            if (jioAdViewListener != null && mAdType == AD_TYPE.DYNAMIC_DISPLAY && jioAdViewListener != null && jioAdViewListener?.responseType == 1 && !jioAdViewListener!!.isWaitingForVideoAdToComplete() &&
                (jioAdViewListener!!.showAdCalled() || jioAdViewListener!!.isShowCalled())
            ) {
                // The load is posted to the main looper, so it runs after this call returns, while
                // the previous ads below are destroyed at once.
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

    fun getInterstitialCompanionAd(): String? {
        var htmlSource: String? = null
        try {
            // This returns null unless companion display is on, mAdData is a VastModel and a
            // resource is found. Any exception is printed and also yields null.
            if (showCompanionAd) {
                jioInterstitialAdView?.interstitialType = InterstitialType.COMPANION
                if (mAdData is VastModel) {

                    var jioAdControllerHandler = JioAdControllerHandler.instance
                    jioAdControllerHandler?.jioAdViewListener = jioAdViewListener
                    jioAdControllerHandler?.jioAdView = jioAdView
                    val jioVastAdController = jioAdControllerHandler?.jioVastAdController

                    val htmlResource: String? = jioVastAdController?.getHtmlResource(getAdId())
                    val staticResource: String? = jioVastAdController?.getStaticResource(getAdId())
                    // An HTML companion is returned as is and takes priority over a static image.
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
                        // The image is scaled down to at most the page width and centred in the
                        // viewport.
                        html.append("img {max-width: 100%; height:auto; position: fixed;")
                        html.append("top: 50%;")
                        html.append("left: 50%;")
                        html.append("transform: translate(-50%, -50%);")
                        html.append("}")
                        html.append("</style>")
                        html.append("</head>")
                        html.append("<body>")
                        // The click target falls back from the companion click-through to the
                        // video click URL, then to "#".
                        var clickVideoUrl =
                            jioVastAdController?.getCompanionClickThroughUrl(getAdId(), (mAdController as JioVastAdController).getCompanionId())
                        if (clickVideoUrl.isNullOrEmpty()) {
                            clickVideoUrl = jioVastAdController?.getClickVideoUrl(getAdId())
                            if (clickVideoUrl.isNullOrEmpty()) {
                                clickVideoUrl = "#"
                            }
                        }
                        // This trims leading and trailing characters at or below a space.
                        clickVideoUrl = clickVideoUrl.trim { it <= ' ' }
                        // Quotes and angle brackets are encoded before insertion into the
                        // attributes. The onclick reads the URL through getAttribute rather than
                        // embedding it in script.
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

    fun getRewardHeader(): Long? {
        var isRewarded : Long? = null
        // This returns null when headers are missing or empty, or when the rewarded header is
        // absent or empty. For example, "30" gives 30L.
        if (!(responseHeaders.isNullOrEmpty()) && responseHeaders!!.containsKey(ResponseHeaderKeys.Jio_REWARDED.responseHeader) && !TextUtils.isEmpty(
                responseHeaders!![ResponseHeaderKeys.Jio_REWARDED.responseHeader])
        )
            isRewarded = responseHeaders!![ResponseHeaderKeys.Jio_REWARDED.responseHeader]?.toLong()
        return isRewarded
    }

    private fun setInControllerHandler() {
        val jioAdControllerHandler = JioAdControllerHandler.instance
        // A null mAdController stores null. getInterstitialCompanionAd reads this controller back
        // from the handler.
        jioAdControllerHandler?.jioVastAdController = mAdController as JioVastAdController?

    }

    fun fireFirstImpression() {
        JioLog.d(jioAdView?.adSpotId + ": Inside fireFirstImpression")
        // Image ads get their first impression at 5% visibility, while native video needs 50%.
        // Either path fires only while firstImpressionFired is false.
        if ((jioAdView != null) && (Utility.checkVisibility(jioAdView!!, 5) && jioNativeAd != null)
            && jioNativeAdListener != null && jioAdViewListener != null && !jioAdViewListener!!.firstImpressionFired && !jioNativeAd!!.isNativeVideoAd()
        ) {
            JioLog.d(jioAdView?.adSpotId + ": Firing Impression for image based ad")
            // The viewable flag is cleared before the first impression so the viewable impression
            // can still fire for this ad.
            jioAdViewListener?.viewableImpressionFired = false
            jioNativeAdListener?.processImpressionNotification()
            jioAdViewListener?.firstImpressionFired = true
        }
        // The block above has already set firstImpressionFired for image ads, so at most one of
        // the two impressions fires per call.
        if ((jioAdView != null) && (Utility.checkVisibility(
                jioAdView!!,
                50
            ) && jioNativeAd != null)
            && jioNativeAdListener != null && jioAdViewListener != null && !jioAdViewListener!!.firstImpressionFired && jioNativeAd!!.isNativeVideoAd()
        ) {

            JioLog.d(jioAdView?.adSpotId + ": Firing Impression for native video")
            jioNativeAdListener?.processImpressionNotification()
            jioAdViewListener?.firstImpressionFired = true
        } else {
            JioLog.d(
                jioAdView?.adSpotId +
                        ": fireFirstImpression().check visibility " + Utility.checkVisibility(
                                jioAdView!!,
                                50
                            ) + ", getFirstImpressionFired = " + jioAdViewListener?.firstImpressionFired
            )
        }
        // This runs whether or not an impression just fired. For a non-video ad at 50% visibility,
        // every call resets the viewable flag and restarts the timer.
        if ((jioAdView != null) && (Utility.checkVisibility(
                jioAdView!!,
                50
            ) && jioNativeAd != null)
            && jioNativeAdListener != null
        ) {
            JioLog.d((jioAdView?.adSpotId ?: "null") + ": viewableImpression refresh ad fired from first impression")
            if (jioAdView == null || !jioAdView!!.isNativeVideoAd()) {
                jioAdViewListener?.viewableImpressionFired = false
                startViewableImpressionTimer()
            }
        }
    }


}
