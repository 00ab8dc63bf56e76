package com.galsavik.jioads.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import org.json.JSONException
import org.json.JSONObject

class JioAdViewController {

    internal var jioAdView: JioAdView? = null

    private var mAdType: JioAdView.AD_TYPE? = null
    internal var jioAdViewListener: JioAdViewListener? = null

    private var jioNativeAd: JioNativeAd? = null
    internal var mContext: Context? = null

    private var mAdController: JioVastParserUtility? = null
    internal var ccbString: String? = null
    private var customImage: String? = null
    private var jioAdParser: JioAdParser? = null
    private var isMediationNativeAd: Boolean = false
    private var prevJioNativeAd: JioNativeAd? = null
    internal var prevJioNativeAdController: JioNativeAdController? = null
    internal var dynamicSizes: List<Constants.DynamicDisplaySize>? = null

    /**
     * Parses the native response, collects image URLs to download, and builds a new JioNativeAd.
     * Then it follows either the SDK-rendered path or the path for publishers using a custom ad.
     * Every exception is caught at the end.
     */
    fun parseAndDownloadAdJson(nativeJson: JSONObject) {

        try {

            val urlMap = hashMapOf<String, String?>()


            jioAdParser = JioAdParser()
            // Mediation responses go straight to the parser. Other responses use
            // parseNativeOrDynamicJsonResponse, which runs after jioAdParser has been replaced
            // above.
            if (isMediationNativeAd) {
                jioAdParser?.parseJsonResponse(nativeJson)
            } else {
                parseNativeOrDynamicJsonResponse(nativeJson)
            }


            //region [get Icon Image]
            val iconUrl = jioAdParser?.getIconImage()
            if (!TextUtils.isEmpty(iconUrl)) {
                urlMap["iconByteArray"] = iconUrl
                JioLog.d("${jioAdView?.getAdSpotId()}: Icon image Url: $iconUrl")
            }
            //endregion


            //region [get Main Image]
            val MainImage = jioAdParser?.getMainImage()
            // INFEED ads never download the main or medium image. Only the icon and custom image
            // can be queued for them.
            if (!TextUtils.isEmpty(MainImage) && mAdType != JioAdView.AD_TYPE.INFEED) {
                urlMap["mainImageByteArray"] = MainImage
                JioLog.d("${jioAdView?.getAdSpotId()}: Main image Url: $MainImage")
            }
            //endregion

            //region [get Medium Image]
            val mediumImage = jioAdParser?.getMediumImage()
            if (!TextUtils.isEmpty(mediumImage) && mAdType != JioAdView.AD_TYPE.INFEED)
                urlMap["mediumImageByteArray"] = mediumImage
            //endregion


            customImage = null
            val customSizeList = jioAdViewListener?.getCustomNativeSize()
            if (customSizeList != null) {

                val customImagesJson = jioAdParser?.getCustomImages()
                if (customImagesJson != null) {
                    // customSizeList must hold at least two entries, width then height. For
                    // example, [300, 250] looks up the key "300x250". A shorter list throws, and
                    // the outer catch swallows it.
                    JioLog.e(jioAdView?.getAdSpotId() + ": Requested Custom Native image sizes :" + customSizeList[0] + "x" + customSizeList[1])

                    val requiredSize = "${customSizeList[0]}x${customSizeList[1]}"
                    if (customImagesJson.has(requiredSize)) {
                        JioLog.d(" Requested ad size is available in response")
                        try {
                            customImage = customImagesJson.getString(requiredSize)
                        } catch (e: JSONException) {
                            JioLog.e(Utility.printStacktrace(e))
                        }
                    }
                } else if (jioAdParser != null && !jioAdParser!!.isNativeVideoAd(jioAdView?.getAdType())) {
                    val mError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    mError.setErrorDescription("Custom image is not available in response")
                    jioAdView?.setJioAdError(mError, true)
                }
            } else
                JioLog.d("CustomNative image size is NULL")

            // A matching custom image is queued only for CUSTOM_NATIVE. Other types ignore it even
            // when it was found.
            if (!TextUtils.isEmpty(customImage) && mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
                JioLog.d(jioAdView?.getAdSpotId() + ": custom image url: " + customImage)
                urlMap["customImageByteArray"] = customImage
            }

            // Only these five ad types can show a native response. Any other type fails with
            // ERROR_PARSING before a JioNativeAd is built.
            if (mAdType != JioAdView.AD_TYPE.INFEED && mAdType != JioAdView.AD_TYPE.CONTENT_STREAM && mAdType != JioAdView.AD_TYPE.CUSTOM_NATIVE
                        && mAdType != JioAdView.AD_TYPE.INTERSTITIAL && mAdType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                JioLog.e("${jioAdView?.getAdSpotId()}: Wrong Ad type for Native Ad")
                jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
                val mError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_PARSING)
                mError.setErrorDescription("Wrong Ad type for Native Ad")
                jioAdViewListener?.adFailedToLoad(
                    mError,
                    false,
                    ErrorRequestModel.Severity.LOW,
                    getAdId(),
                    "parseAndDownloadAdJson",
                    "JioAdViewController"
                )
            } else {

                JioLog.d("${jioAdView?.getAdSpotId()}: ccb value from JioAdView -->$ccbString")

                JioLog.d("iscalledbyrefresh ${jioAdViewListener?.isAdReqCalledByRefresh()} && isrefreshsettozero: ${jioAdViewListener?.isRefreshSetToZero()}")

                jioAdViewListener?.nextAdPrepared()
                // The current ad is kept as the previous one, so the refresh path below can
                // destroy it after the new ad is queued to load.
                if (jioNativeAd != null) prevJioNativeAd = jioNativeAd
                jioNativeAd = JioNativeAd(
                    mContext,
                    jioAdParser,
                    jioAdView?.getAdSpotId(),
                    ccbString,
                    jioAdViewListener?.getAdvertisingId(),
                    jioAdViewListener?.getSubscriberId(),
                    jioAdView?.getMetaData(),
                    this
                )
                if(customSizeList != null)
                jioNativeAd?.setCustomAdSize(customSizeList)

                JioLog.d("dynamicSizes list item: $dynamicSizes")

                if (jioAdViewListener != null && !jioAdViewListener?.isPublisherUsingCustomAd()!!) {

                    if (jioAdParser != null && !jioAdParser!!.isNativeVideoAd(jioAdView?.getAdType())) {
                        // This branch covers a refresh with a non-zero interval when images are
                        // not cached. The new ad is marked PREPARED and loaded on the main thread,
                        // and the previous ad and controller are destroyed.
                        if (jioAdViewListener?.isAdReqCalledByRefresh()!! && !jioAdViewListener?.isRefreshSetToZero()!! &&
                            jioAdViewListener?.getCacheMode() != JioAds.MediaType.IMAGE && jioAdViewListener?.getCacheMode() != JioAds.MediaType.ALL
                        ) {

                            jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)

                            Handler(Looper.getMainLooper()).post {
                                // The posted block runs later, so the view may have been destroyed
                                // in the meantime.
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

                    // Order matters here. The interstitial is created first, then image caching,
                    // then native video, then the ready callback. Each earlier step that returns
                    // skips the later ones.
                    Handler(Looper.getMainLooper()).post {

                        // Interstitial ad type with a non-video ad
                        if (mAdType == JioAdView.AD_TYPE.INTERSTITIAL && !isNativeVideoAd()) {
                            createInterstitialAd()
                        }

                        if (mContext != null && (jioAdViewListener?.getCacheMode() == JioAds.MediaType.IMAGE || jioAdViewListener?.getCacheMode() == JioAds.MediaType.ALL)) {

                            // With caching on but no URLs, nothing is downloaded, and control
                            // falls through to the video or ready checks.
                            if (!urlMap.isNullOrEmpty()) {
                                FileDownloader(
                                    mContext!!, urlMap, "",
                                    "JioImage", true, JioAds.MediaType.IMAGE, ImageDownloadCallback(this), true, ""
                                ).downloadFiles()
                                return@post
                            }
                        }

                        if (jioAdParser != null && jioAdParser!!.isNativeVideoAd(jioAdView?.getAdType())) {

                            // Infeed video and dynamic display video without a supported size skip the video parsing
                            if ((jioAdView?.getAdType() != JioAdView.AD_TYPE.DYNAMIC_DISPLAY && jioAdView?.getAdType() != JioAdView.AD_TYPE.INFEED) ||
                                (jioAdView?.getAdType() == JioAdView.AD_TYPE.DYNAMIC_DISPLAY && dynamicSizes != null &&
                                        (dynamicSizes!!.contains(Constants.DynamicDisplaySize.SIZE_300x600) || dynamicSizes!!.contains(
                                            Constants.DynamicDisplaySize.SIZE_300x250
                                        ) || dynamicSizes!!.contains(Constants.DynamicDisplaySize.SIZE_970x250)))
                            ){
                                JioLog.d("Native video available in response2")
                                mAdController = JioVastAdController(jioAdViewListener)
                                mAdController ?: return@post
                                (mAdController as JioVastAdController).init(
                                    jioAdParser!!.video,
                                    NativeVideoResponseListener(this),
                                    jioAdView,
                                    mContext
                                )
                                // The ready callback for native video is left to
                                // NativeVideoResponseListener.
                                return@post
                            }
                        }
                        // Caching is not enabled. No need to download media before generating callbacks
                        if (jioAdViewListener != null && !jioAdViewListener!!.showAdCalled()) {
                            JioLog.d("Caching is not enabled and it is not a native video so giving onAdPrepared() callback")
                            // When a requested size is not in the response, the load fails with
                            // ERROR_MANDATORY_PARAM_MISSING instead of reporting ready.
                            if (checkForCustomImgIfNeeded()) {
                                jioAdViewListener?.adReadyToShow()
                            } else {
                                val mError =
                                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING)
                                mError.setErrorDescription("Requested size not available in response")
                                jioAdView?.adFailedToLoad(mError, false, null, null, null, null)
                            }
                        }
                    }
                    // Returning here keeps the custom-ad preparation below limited to publishers
                    // that use a custom ad.
                    return
                }


                // For a custom ad with video, the video controller is set up first.
                // prepareCustomAdData then runs from its response, unless the view has been
                // destroyed.
                if (jioAdParser != null && jioAdParser!!.isNativeVideoAd(jioAdView?.getAdType())) {
                    mAdController = JioVastAdController(jioAdViewListener)
                    (mAdController as JioVastAdController).init(jioAdParser!!.video,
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
            // Failures are only logged here. No failure callback is sent to the listener from this
            // catch.
            JioLog.e("Error while parsing json response: ${Utility.printStacktrace(e)}")
        }
    }

}
