/*
 * Receives the results of downloading a parsed ad's files and turns them into a prepared ad on the
 * shared JioAdViewController. Downloaded bytes are attached to the controller's jioAdParser, the
 * native listener gets the updated parser, and the ad state becomes PREPARED. A non-video ad is
 * then either reloaded on a refresh or announced as ready. A playable native video is instead
 * handed to a new JioVastAdController, whose response, like VideoAdResponseListener, ends in
 * processVideoAd. An empty or missing result map is reported as a no-fill error.
 */
package com.galsavik.jioads.controller

import android.os.Handler
import android.os.Looper
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog

internal class ParsedAdDownloadCallback(
    private val controller: JioAdViewController
) : FileDownloader.Callback {

    override fun onFileDownloaded(responses: Map<String, FileDownloader.Response>?) {
        if (controller.jioAdViewListener == null || controller.jioAdViewListener!!.isDestroyed()) {
            return
        }
        // A null or empty map means the download failed and is handled in the else branch below.
        if (responses != null && responses.isNotEmpty()) {
            for (key in responses.keys) {
                // Assets are stored under each response's own key, not the map key. Responses
                // without data are skipped, yet the state still becomes PREPARED even if every one
                // was empty.
                val response = responses[key]
                if (response?.data != null) {
                    val parser = controller.jioAdParser
                        ?: continue
                    // The cast throws ClassCastException if data is not a ByteArray.
                    parser.setAssetByteArray(response.key, response.data as ByteArray)
                }
            }
            if (controller.jioNativeAdListener != null) {
                // Sent after all assets are attached so the native listener sees the complete
                // parser.
                controller.jioNativeAdListener!!.updateJioAdParser(controller.jioAdParser)
            }
            JioLog.i(controller.jioAdView?.adSpotId + ": File downloaded successfully")
            controller.jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)

            if (controller.jioAdParser != null) {
                // A native video is played unless it is an infeed ad or a dynamic display ad whose
                // requested sizes are unknown or contain none of the supported video sizes
                var isNativeVideoPlayable = false
                if (controller.jioAdParser!!.isNativeVideoAd(controller.jioAdView?.adType)) {
                    val dynamicSizes = controller.dynamicSizes
                    // For example, DYNAMIC_DISPLAY with sizes [SIZE_300x250] gives true,
                    // DYNAMIC_DISPLAY with null sizes gives false, and INFEED always gives false.
                    isNativeVideoPlayable =
                        (controller.jioAdView?.adType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY &&
                                controller.jioAdView?.adType != JioAdView.AD_TYPE.INFEED) ||
                                dynamicSizes != null && controller.jioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY &&
                                (dynamicSizes.contains(Constants.DynamicDisplaySize.SIZE_300x600) ||
                                dynamicSizes.contains(Constants.DynamicDisplaySize.SIZE_300x250) ||
                                dynamicSizes.contains(Constants.DynamicDisplaySize.SIZE_970x250))
                }
                // Every non-playable case, including a parser that reports no native video,
                // returns here, so the VAST setup below runs only for a playable native video.
                if (!isNativeVideoPlayable) {
                    if (controller.jioAdViewListener != null) {
                        // Nothing happens once show has been called; otherwise the refresh
                        // handling runs first and the readiness check below runs after it either
                        // way.
                        if (!controller.jioAdViewListener!!.showAdCalled()) {
                            // The refresh reload applies only to a later request triggered by
                            // refresh while refresh is not set to zero.
                            if (!controller.jioAdViewListener!!.isFirstAdRequest()) {
                                if (controller.jioAdViewListener!!.isAdReqCalledByRefresh()) {
                                    if (!controller.jioAdViewListener!!.isRefreshSetToZero()) {
                                        if (!controller.jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                            controller.jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)
                                            // loadAd runs as a posted task on the main thread,
                                            // while the previous native ad and its controller are
                                            // destroyed and cleared in this call.
                                            Handler(Looper.getMainLooper()).post {
                                                controller.jioAdView?.loadAd()
                                            }
                                            if (controller.prevJioNativeAd != null) {
                                                controller.prevJioNativeAd!!.onDestroy()
                                                controller.prevJioNativeAd = null
                                            }
                                            if (controller.prevJioNativeAdController != null) {
                                                controller.prevJioNativeAdController!!.onDestroy()
                                                controller.prevJioNativeAdController = null
                                            }
                                        } else {
                                            // While the listener reports it is waiting for a video
                                            // ad to complete, the new ad is only marked ready
                                            // instead of being loaded.
                                            controller.jioAdView?.adReady = true
                                        }
                                    }
                                }
                            }
                            // If checkForCustomImgIfNeeded fails, the ad is reported as failed
                            // with a missing-parameter error rather than ready.
                            if (controller.checkForCustomImgIfNeeded()) {
                                controller.jioAdViewListener?.adReadyToShow()
                            } else {
                                val jioAdError = JioAdError.getJioAdError(
                                    JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING
                                )
                                jioAdError.errorDescription = "Requested size not available in response"
                                controller.jioAdView?.adFailedToLoad(jioAdError, false, null, null, null, null)
                            }
                        }
                    }
                    return
                }
            }

            // Also skipped when the parser is null, in which case the callback ends after setting
            // PREPARED.
            if (controller.jioAdParser != null &&
                controller.jioAdParser!!.isNativeVideoAd(controller.jioAdView?.adType)
            ) {
                if (controller.jioAdView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY ||
                    controller.jioAdView?.adType == JioAdView.AD_TYPE.INFEED
                ) {
                    val dynamicSizes = controller.dynamicSizes
                    if (controller.jioAdView?.adType != JioAdView.AD_TYPE.DYNAMIC_DISPLAY || dynamicSizes == null) {
                        return
                    }
                    if (!dynamicSizes.contains(Constants.DynamicDisplaySize.SIZE_300x600) &&
                        !dynamicSizes.contains(Constants.DynamicDisplaySize.SIZE_300x250) &&
                        !dynamicSizes.contains(Constants.DynamicDisplaySize.SIZE_970x250)
                    ) {
                        return
                    }
                }
                JioLog.i("Native video available in response1")
                // The new controller is stored in mAdController before init, and the response
                // passed to the listener below is forwarded to processVideoAd.
                controller.mAdController = JioVastAdController(controller.jioAdViewListener)
                (controller.mAdController as JioVastAdController).init(
                    controller.jioAdParser?.getVideo(),
                    (object : JioCommonListener.ResponseListener {
                        override fun onResponseReceived(any: Any?) {
                            // Unlike the non-video path, this refresh handling does not check
                            // showAdCalled or isFirstAdRequest, and processVideoAd runs whether or
                            // not the refresh branch fired.
                            if (controller.jioAdViewListener == null || controller.jioAdViewListener!!.isDestroyed()) {
                                return
                            }
                            if (controller.jioAdViewListener != null) {
                                if (controller.jioAdViewListener!!.isAdReqCalledByRefresh()) {
                                    if (!controller.jioAdViewListener!!.isRefreshSetToZero()) {
                                        if (!controller.jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                            controller.jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)
                                            Handler(Looper.getMainLooper()).post {
                                                controller.jioAdView?.loadAd()
                                            }
                                            if (controller.prevJioNativeAd != null) {
                                                controller.prevJioNativeAd!!.onDestroy()
                                                controller.prevJioNativeAd = null
                                            }
                                            if (controller.prevJioNativeAdController != null) {
                                                controller.prevJioNativeAdController!!.onDestroy()
                                                controller.prevJioNativeAdController = null
                                            }
                                        } else {
                                            controller.jioAdView?.adReady = true
                                        }
                                    }
                                }
                            }
                            controller.processVideoAd(any)
                        }
                    }),
                    controller.jioAdView,
                    controller.mContext
                )
            }
        } else {
            // A non-video ad with a listener present that is not waiting for a video to complete
            // is reported through the listener with HIGH severity, and the callback returns; every
            // other case falls through to setJioAdError on the view.
            if (controller.jioAdViewListener != null && !controller.isNativeVideoAd()) {
                if (controller.jioAdViewListener != null && !controller.jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                    JioLog.e(controller.jioAdView?.adSpotId + ": Error while downloading ad file")
                    controller.jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
                    val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                    jioAdError.errorDescription = "Error while downloading ad image"
                    controller.jioAdViewListener?.adFailedToLoad(
                        jioAdError, true, ErrorRequestModel.Severity.HIGH, controller.getAdId(),
                        "parseAndDownloadAdJson", "JioAdViewController"
                    )
                    return
                }
            }
            // Reached for native video ads, a null listener, or while waiting for a video to
            // finish.
            val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
            jioAdError.errorDescription = "Error while downloading ad image"
            controller.jioAdView?.setJioAdError(jioAdError, true)
        }
    }
}
