package com.galsavik.jioads.controller

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper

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

                // Starts at -1 so that it holds the zero-based index of the last secondary ad
                // counted, and -1 while none has been seen.
                var secondaryAdsCount = -1

                // Each entry needs at least 15 fields: index 14 holds the duration and index 12
                // the secondary-ad flag. Shorter entries are skipped.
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
                        // The accepted range is above minAdDuration and up to requestedAdDuration,
                        // inclusive. With min 10 and requested 30, a 20 s ad qualifies and a 10 s
                        // ad does not.
                        if (minAdDuration + 1 <= duration && duration <= requestedAdDuration) {
                            this.jioInstreamVideo!!.clearPodUntil(0, duration)
                            return true
                        }
                    } else {
                        // When a primary ad follows secondary ads, the secondary total is checked,
                        // not the primary's own duration. Count and total are not reset, so they
                        // keep growing past each primary.
                        if ((minAdDuration + 1) <= secondaryAdsDuration && secondaryAdsDuration <= requestedAdDuration) {
                            this.jioInstreamVideo!!.clearPodUntil(
                                secondaryAdsCount,
                                secondaryAdsDuration
                            )
                            return true
                        }
                    }
                }

                // Covers a pod that ends with secondary ads, where no primary ad triggers the
                // check inside the loop.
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

    private fun checkForCustomImgIfNeeded(): Boolean {
        try {
            if (jioAdView?.getAdType() == JioAdView.AD_TYPE.CUSTOM_NATIVE && jioAdParser != null && !(jioAdParser?.isNativeVideoAd(
                    jioAdView?.getAdType()
                ) == true)
            ) {
                var size = jioAdViewListener?.getCustomNativeSize()
                if (size != null) {
                    JioLog.d("${jioAdView?.getAdSpotId()}: checking if specified size available")
                    val imgsJson = jioAdParser?.getCustomImages()
                    // Keys in the custom images json have the form "300x250".
                    val sizeStr = "${size[0]}x${size[1]}"
                    imgsJson?.let {
                        if (it.has(sizeStr)) {
                            return true
                        }
                        JioLog.d("${jioAdView?.getAdSpotId()}: size $sizeStr not available")
                    }
                    // Also reached when getCustomImages gives null.
                    return false
                }
            }
        } catch (ignore: Exception) {

        }
        // Returns true when no check applies: a different ad type, a native video ad, no size from
        // the listener, or an exception.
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
        return if (jioAdView?.isDestroyed() == true || !isMultiAdEnabled) {
            false
        } else {
            jioAdView?.let { view ->
                val response = SPHelper.get(mContext, 0, "multiad_pref", view.getAdSpotId(), "") as String
                // The stored default is "", so an empty value means nothing is cached.
                return !TextUtils.isEmpty(response)
            }
            // Reached when jioAdView is null.
            false
        }
    }

}
