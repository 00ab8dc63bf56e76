/*
 * Handles the response for a video ad on the shared JioAdViewController. On a refresh it reloads
 * the view or marks the ad ready, then passes the data to processVideoAd as long as the listener
 * exists and is not destroyed.
 */
package com.galsavik.jioads.controller

import android.os.Handler
import android.os.Looper
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioCommonListener

internal class VideoAdResponseListener(
    private val controller: JioAdViewController
) : JioCommonListener.ResponseListener {

    /**
     * Without a listener the data is dropped and processVideoAd is not called.
     */
    override fun onResponseReceived(data: Any?) {
        if (controller.jioAdViewListener != null) {
            if (controller.jioAdViewListener == null || controller.jioAdViewListener!!.isDestroyed()) {
                return
            }
            if (controller.jioAdViewListener != null) {
                if (controller.jioAdViewListener!!.isAdReqCalledByRefresh()) {
                    if (!controller.jioAdViewListener!!.isRefreshSetToZero()) {
                        if (!controller.jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                            controller.jioAdViewListener?.setAdState(JioAdView.AdState.PREPARED)
                            // Only a refresh-driven request with refresh not set to zero reaches
                            // this. loadAd runs as a posted task on the main thread, while the
                            // previous native ad and controller are destroyed in this call.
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
            controller.processVideoAd(data)
        }
    }
}
