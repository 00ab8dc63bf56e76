package com.galsavik.jioads.controller

import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAdView.AD_TYPE
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

class JioAdViewController {
    @JvmField
    var jioAdViewListener: JioAdViewListener? = null
    @JvmField
    var mContext: Context? = null
    @JvmField
    var jioAdView: JioAdView? = null

    private var mediaLayout: ViewGroup? = null
    private var viewableTimer: CountDownTimer? = null
    private var isNativeVideoShowCalled = false
    private var mAdController: JioVastParserUtility? = null
    private var showMainImageTime = 0
    private var jioNativeAd: JioNativeAd? = null
    private var jioCustomAdController: JioCustomAdController? = null
    private var jioInstreamVideo: JioInstreamVideo? = null
    private var jioAdParser: JioAdParser? = null
    @JvmField
    var ccbString: String? = null

    private fun performAfterRenderFun(isCallBackRequired: Boolean) {
        (jioAdView?.parent as ViewGroup).visibility = View.VISIBLE
        jioAdView?.visibility = View.VISIBLE
        if (jioAdParser != null && !jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
            JioLog.i("${jioAdView?.adSpotId}: Native Custom elements rendition successful")
            jioAdViewListener?.setFirstImpressionFired(false)
            fireFirstImpression()

            // Only the non-video path makes adRender optional. The video path always calls it.
            if (isCallBackRequired) {
                jioAdViewListener?.adRender()
            }
        } else if (jioAdParser != null && jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
            jioAdView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            mediaLayout =
                jioAdView?.findViewWithTag<View>(JioNativeAd.TAGS.MEDIA_LAYOUT) as ViewGroup?
            jioInstreamVideo?.setParentContainer(mediaLayout)
            if (mediaLayout != null) {
                mediaLayout?.visibility = View.VISIBLE
                showMainImageTime =
                    getValue(Constants.ResponseHeaderKeys.Jio_MAIN_IMAGE)
                JioLog.i("${jioAdView?.adSpotId}: Native Video Custom ad rendition successful")

                jioAdViewListener?.adRender()
                JioLog.d("${jioAdView?.adSpotId}: performAfterRenderFun.adType is Native video and X-Jio-MainImage value= $showMainImageTime")
                // An empty media layout means the main image never loaded, so the delay drops to 0
                // and the video starts at once.
                if (mediaLayout?.childCount == 0) {
                    JioLog.d("${jioAdView?.adSpotId}: Image not loaded, changing delay to 0");
                    showMainImageTime = 0;
                }
                // showMainImageTime is in seconds and is scaled to milliseconds for the delay, so
                // a value of 5 shows the video after 5000 ms. The first impression fires right
                // away, while the video is still waiting.
                if (showMainImageTime > 0) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        JioLog.d("${jioAdView?.adSpotId}: Showing video ads after $showMainImageTime seconds")
                        isNativeVideoShowCalled = true
                        this.showNativeVideoAd()
                    }, (showMainImageTime * 1000).toLong())
                    jioAdViewListener?.setFirstImpressionFired(false)
                    fireFirstImpression()

                } else {
                    jioAdViewListener?.setFirstImpressionFired(false)
                    fireFirstImpression()
                    JioLog.d("${jioAdView?.adSpotId}: defaultImageTime is less then or equal to 0 inside performAfterRenderFun");
                    isNativeVideoShowCalled = true
                    this.showNativeVideoAd()
                }
            }
        }
    }

    val adPodCount: Int
        get() {
            JioLog.d(
                jioAdView?.adSpotId + ": getting adpod count from instream class= " + jioInstreamVideo
            )
            // Returns 0 when there is no instream video.
            return jioInstreamVideo?.adPodCount ?: 0
        }
    val isPodEnabled: Boolean
        get() {
            val podData: String? = MasterConfigController.getPODProperty(
                mContext!!,
                jioAdView!!.adSpotId,
                filteredPackageName ?: "",
                "podc"
            )
            // Pod is enabled whenever the "podc" property exists, whatever its value.
            return podData != null
        }

    fun setLastAdDelivered(value: Boolean) {
        // A null listener counts as not using a custom ad.
        if (jioAdViewListener?.isPublisherUsingCustomAd ?: false) {
            jioCustomAdController?.setLastAdDelivered(value)
        }
    }

    internal fun startViewableImpressionTimer() {
        // All guards must hold, including no running timer and no earlier viewable impression.
        // This stops duplicate timers and repeat firing.
        if (jioAdView != null && jioAdViewListener != null && jioAdViewListener?.viewableImpressionTimer == null && !jioAdViewListener!!.isViewableImpressionFired && isAdInViewPort(
                jioAdView!!
            ) && isViewableTrackerAvailable()
        ) {
            // Audio and PRISM ads never start a viewable timer.
            if (jioAdView!!.adType == AD_TYPE.INSTREAM_AUDIO || jioAdView!!.adType == AD_TYPE.PRISM) {
                return
            }
            jioAdViewListener?.setViewableImpressionTime(Utility.getViewableTime(jioAdView!!))

            startViewableTimer()
        }
    }

    private fun isViewableTrackerAvailable(): Boolean {
        // Viewable trackers are checked in order: VAST URLs, then HTML tracker list, then
        // isVIMAvailable().
        if (mAdController != null && (mAdController as JioVastAdController)?.getViewableImpressionTrackingUrls(
                adId
            ) != null && (mAdController as JioVastAdController)?.getViewableImpressionTrackingUrls(
                adId
            )!!.size > 0
        ) {
            // vast viewable impression available
            return true
        }
        if (jioAdParser?.viewableImpressionTrackerList != null && (jioAdParser?.viewableImpressionTrackerList?.size
                ?: 0) > 0
        ) {
            // html viewable impression available
            return true
        }
        if (isVIMAvailable()) {
            return true
        }
        return false
    }

    private fun isAdInViewPort(adView: JioAdView): Boolean {
        if (adView.adType == AD_TYPE.INTERSTITIAL) {
            return true
        }
        // Interstitials count as always in the viewport. Other types must pass checkVisibility
        // with a threshold of 50.
        return Utility.checkVisibility(adView, 50)
    }

    private fun startViewableTimer() {
        JioLog.d("viewableImpression timer stared here  " + jioAdViewListener?.viewableImpressionTime)
        // viewableImpressionTime is the total countdown in milliseconds. onTick does nothing, and
        // only onFinish fires the tracker.
        viewableTimer = object : CountDownTimer(jioAdViewListener?.viewableImpressionTime!! , 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // A destroyed listener means the ad is gone, so no viewable impression fires.
                if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed) {
                    // response type: 0 = JSON, 1 = VAST, 2 = HTML
                    when (jioAdViewListener?.responseType) {
                        0 -> fireJsonViewableImpression()
                        1 -> fireVastViewableImpression()
                        2 -> fireHTMLViewableImpression()
                    }
                }
            }
        }.start()
        jioAdViewListener?.setViewableImpressionTimer(viewableTimer)
    }

    private fun fireVastViewableImpression() {
        try {
            var adID: String? = null
            var cCBValue: String? = null
            var trackNumber = 0
            var controller: JioVastAdController? = null

            if (jioAdView?.adType == AD_TYPE.INSTREAM_VIDEO) {
                // An instream video with no current VAST controller returns without firing, so the
                // viewable flag stays unset.
                controller = (jioInstreamVideo?.currentVastadController ?: return)
                val vastList = jioInstreamVideo?.videoUrlList
                val number = jioInstreamVideo?.trackNumber
                // The ad id comes from index 2 of the current track's entry when trackNumber is
                // within videoUrlList. Otherwise it falls back to the controller's first ad id.
                adID = if (number != null && vastList != null) {
                    if ((vastList.size > number)) vastList[number][2]?.toString() else controller.getAdId(
                        0
                    )
                } else {
                    controller.getAdId(0)
                }
                trackNumber = jioInstreamVideo?.trackNumber ?: 0
                cCBValue = jioInstreamVideo?.cCBValue
            } else if (mAdController != null) {
                controller = (mAdController as JioVastAdController)
                adID =
                    (mAdController as JioVastAdController).getAdId(0)
                cCBValue = ccbString
            }

            // The fired flag is set and the timer stopped only after a tracker call with a known
            // ad id. Without one, a later timer run can still fire.
            if (adID != null && controller != null) {
                controller.fireViewableImpressionTracker(mContext, adID, cCBValue, trackNumber)
                jioAdViewListener?.setViewableImpressionFired(true)
                stopViewableImpressionTimer()
            }
        } catch (ignored: Exception) {
        }
    }

    private fun fireJsonViewableImpression() {
        if (jioNativeAd != null) {
            if (isNativeVideoAd()) {
                fireVastViewableImpression()
            } else {
                jioNativeAd?.fireViewableImpressionTracker()
                jioAdViewListener?.setViewableImpressionFired(true)
                stopViewableImpressionTimer()
            }
        }
    }

    private fun fireHTMLViewableImpression() {
        fireHTMLViewableImpressionTracker()
        jioAdViewListener?.setViewableImpressionFired(true)
        stopViewableImpressionTimer()
    }

    internal fun stopViewableImpressionTimer() {
        if (jioAdViewListener != null) {
            // Cancels both the listener's timer and the local reference, but only when the
            // listener still holds one.
            if (jioAdViewListener?.viewableImpressionTimer != null) {
                jioAdViewListener?.viewableImpressionTimer?.cancel()
                jioAdViewListener?.setViewableImpressionTimer(null)
                viewableTimer?.cancel()
                viewableTimer = null
                JioLog.d("removing viewable timer")
            }
        }
    }

    internal fun restartViewableTimer(isInForeground: Boolean) {
        // Only if the current ad view is eligible for checking VIS
        if (checkForRestartViewableTimer()) {
            // IF we are in Foreground startViewableTimer else stop the timer
            if (isInForeground) {
                startViewableImpressionTimer()
            } else {
                stopViewableImpressionTimer()
            }
        }
    }

    /**
     * Interstitial, native, instream video and banner are excluded from foreground and background
     * restarts. Every other type restarts on foreground and stops on background.
     */
    private fun checkForRestartViewableTimer() : Boolean {
        return when (jioAdView?.adType) {
            AD_TYPE.INTERSTITIAL, AD_TYPE.NATIVE, AD_TYPE.INSTREAM_VIDEO, AD_TYPE.BANNER -> {
                false
            }

            else -> {
                true
            }
        }
    }


}
