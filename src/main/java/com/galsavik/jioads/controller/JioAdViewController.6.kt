package com.galsavik.jioads.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAdView.AD_TYPE
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.nativeads.JioNativeAdController
import com.galsavik.jioads.nativeads.JioNativeAdListener
import com.galsavik.jioads.nativeads.JioNativeViewListener
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog

/**
 * Holds the rendering state for one JioAdView and turns native attach callbacks into views,
 * impressions and error reports.
 */
class JioAdViewController {
    var jioAdView: JioAdView? = null
    var jioNativeAdListener: JioNativeAdListener? = null
    private var jioAdParser: JioAdParser? = null
    private var jioNativeAdController: JioNativeAdController? = null
    var prevJioNativeAdController: JioNativeAdController? = null
    private var jioNativeAd: JioNativeAd? = null
    private var jioInstreamVideo: JioInstreamVideo? = null
    private var isNativeVideoShowCalled: Boolean = false

    private var isMediationNativeAd = false

    var jioAdViewListener: JioAdViewListener? = null
    private var mediaLayout: ViewGroup? = null
    private var showMainImageTime: Int = 0
    private var mAdType: AD_TYPE? = null
    var mContext: Context? = null

    fun showNativeOrDynamicAd() {
        if (jioNativeAdController != null) {
            // The outgoing controller is kept in prevJioNativeAdController only when there is one,
            // so an earlier value survives a call made with no current controller.
            prevJioNativeAdController = jioNativeAdController
        }
        // This throws if jioAdViewListener is null when the controller is built. Set the listener
        // before calling this.
        jioNativeAdController = JioNativeAdController(mContext,
                jioNativeAd, jioAdView, jioAdViewListener!!, object : JioNativeViewListener {
                override fun onAttachSuccess(customView: ViewGroup?) {
                    // Callbacks can arrive after the listener is destroyed, and they are dropped
                    // then so a dead view is never touched.
                    if(jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                        return
                    }
                    // Mediation ads pass this check whatever the responseType. The standard types
                    // need responseType 0.
                    if((mAdType == JioAdView.AD_TYPE.INFEED || mAdType == AD_TYPE.CONTENT_STREAM || mAdType == AD_TYPE.DYNAMIC_DISPLAY)
                            && (isMediationNativeAd() || jioAdViewListener?.responseType == 0)) {
                            // Skip rendering while instream video media is in progress
                            if (getJioInstreamVideo() != null && (getJioInstreamVideo() ?: return).isMediaInProgress) {
                                return
                            }
                            var adDimensions: IntArray? = null
                            // The container is cleared before the size check, so a dynamic ad with
                            // an invalid size leaves it empty.
                            jioAdView?.removeAllViews()
                            if (mAdType != AD_TYPE.DYNAMIC_DISPLAY) { //for all types
                                adDimensions = getAdDimensions()
                            } else {   //for dynamic ad
                                JioLog.d("Ad type is dynamic so considering getContainerSize()")
                                // Dynamic display asks getContainerSize for its size, passing the
                                // 970x250 entry. A null result is a rendition failure.
                                adDimensions = getContainerSize(Constants.DynamicDisplaySize.SIZE_970x250.dynamicSize)
                                /**Invalid check**/
                                if(adDimensions == null) {
                                    var renditionError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                                    renditionError.errorDescription = "Wrong Ad size received"
                                    // While a video ad is still completing, the error is stored on
                                    // the view with setJioAdError instead of being reported
                                    // through adFailedToLoad.
                                    if(isNativeVideoAd() && jioAdViewListener != null && jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                        jioAdView?.setJioAdError(renditionError, false) ?: return
                                    } else {
                                        jioAdViewListener?.adFailedToLoad(renditionError, false, ErrorRequestModel.Severity.HIGH,getAdId(),"showNativeOrDynamicAd","JioAdViewController")
                                    }
                                    return
                                }
                            }
                            // Index 0 is the width and index 1 is the height, for example {300,
                            // 250} gives a 300x250 centred slot.
                            var layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(adDimensions[0],adDimensions[1])
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
                            // The ad view is never added to itself, because a ViewGroup cannot be
                            // its own child.
                            if (customView !is JioAdView) {
                                jioAdView?.addView(customView, layoutParams)
                            }
                            if((mAdType == JioAdView.AD_TYPE.INFEED || mAdType ==  AD_TYPE.CONTENT_STREAM || mAdType == AD_TYPE.DYNAMIC_DISPLAY) && getJioAdParser()?.isNativeVideoAd(jioAdView?.adType) == false) {
                                // A non-video native ad needs a native listener and a container
                                // attached to a parent, or it fails before anything is shown.
                                if((jioNativeAdListener == null) || (jioAdView?.parent == null)) {
                                    JioLog.e("${jioAdView?.adSpotId}: Native ad container is not valid")
                                    var renditionError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                                    renditionError.errorDescription = "Passed Native ad container is not valid"
                                    if(isNativeVideoAd() && jioAdViewListener != null && jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                                        jioAdView?.setJioAdError(renditionError, false) ?: return
                                    } else {
                                        jioAdViewListener?.adFailedToLoad(renditionError, false, ErrorRequestModel.Severity.HIGH,getAdId(),"showNativeOrDynamicAd","JioAdViewController")
                                    }
                                    return
                                }
                                if(mAdType == JioAdView.AD_TYPE.INFEED) {
                                    JioLog.i("${jioAdView?.adSpotId}: Native In-feed ad rendition successful")
                                } else if(mAdType == AD_TYPE.CONTENT_STREAM) {
                                    JioLog.i("${jioAdView?.adSpotId}:  Native Content Stream elements rendition" + " successful")
                                } else {
                                    JioLog.i("${jioAdView?.adSpotId}: Native Dynamic Display ad rendition successful")
                                }
                                jioAdView?.visibility = View.VISIBLE

                                // Clearing the flag first lets each render fire its own first
                                // impression.
                                jioAdViewListener?.setFirstImpressionFired(false)
                                fireFirstImpression()
                                jioAdViewListener?.adRender() ?: return
                            } else if(getJioAdParser()?.isNativeVideoAd(jioAdView?.adType) == true && (mAdType == JioAdView.AD_TYPE.CONTENT_STREAM || mAdType == AD_TYPE.DYNAMIC_DISPLAY)) {
                                // With this setting the container takes focus only when none of
                                // its children want it, so the video views get focus first.
                                jioAdView?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                                JioLog.d("adType is Native video")
                                mediaLayout = customView?.findViewWithTag(JioNativeAd.TAGS.MEDIA_LAYOUT)
                                // The instream video's parent is set even when no media layout tag
                                // is found, in which case it becomes null.
                                getJioInstreamVideo()?.parentContainer = (mediaLayout ?: null)
                                if(mediaLayout != null) {
                                    mediaLayout?.visibility = View.VISIBLE
                                    // The value is in seconds. For example, 3 shows the main image
                                    // for 3 × 1000 = 3000 ms before the video starts.
                                    showMainImageTime = getValue(Constants.ResponseHeaderKeys.Jio_MAIN_IMAGE)
                                    jioAdViewListener?.adRender()
                                    JioLog.d("adType is Native video and X-Jio-MainImage value= $showMainImageTime")

                                    // An empty media layout means the main image did not load, so
                                    // there is nothing to show during the delay.
                                    if(mediaLayout?.childCount == 0) {
                                        JioLog.d("Image not loaded, changing delay to 0")
                                        showMainImageTime = 0
                                    }

                                    if (showMainImageTime > 0) {
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            JioLog.d("Showing video ads after $showMainImageTime seconds")
                                            isNativeVideoShowCalled = true
                                            showNativeVideoAd()
                                        }, (showMainImageTime * 1000).toLong())

                                        // The impression fires as soon as the image shows, not
                                        // when the delayed video starts.
                                        jioAdViewListener?.setFirstImpressionFired(false)
                                        fireFirstImpression()
                                    } else {
                                        jioAdViewListener?.setFirstImpressionFired(false)
                                        fireFirstImpression()

                                        //if main image time is less than or equal to 0 sec then directly show the media.
                                        JioLog.d("defaultImageTime is less then or equal to 0 inside showNativeOrDynamicAd")
                                        isNativeVideoShowCalled= true
                                        showNativeVideoAd()
                                    }
                                } else {
                                    JioLog.d("Media layout is null so calling adRender()")
                                    jioAdView?.visibility = View.VISIBLE

                                    jioAdViewListener?.setFirstImpressionFired(false)
                                    fireFirstImpression()
                                    jioAdViewListener?.adRender()
                                    // The refresh timer is started only on this path. The video
                                    // paths do not start it here.
                                    jioAdView?.setRefreshTimerOnRender()
                                }
                            }
                    } else if(jioAdView!=null && jioAdView!!.adType == AD_TYPE.CUSTOM_NATIVE) {
                        // Skip rendering while instream video media is in progress
                        if (getJioInstreamVideo() != null && (getJioInstreamVideo() ?: return).isMediaInProgress) {
                            return
                        }

                        var currentAd: View? = null
                        if (jioAdView!!.childCount > 0) {
                            currentAd = jioAdView!!.getChildAt(0)
                        }
                        val customAd = jioAdViewListener!!.customNativeLayout
                        if(jioAdViewListener != null && customAd != null) {
                            customAd.visibility = View.VISIBLE

                            // Fading needs a current ad to fade out. Without one, or with
                            // animation off, the views are swapped at once.
                            if (currentAd != null &&
                                    jioAdViewListener!!.isRefreshAnimationEnabled) {
                                JioLog.d(jioAdView!!.adSpotId + ": refresh animation enabled")
                                fadeOut(currentAd, customAd)
                            } else {
                                JioLog.d(jioAdView!!.adSpotId + ": else of isRefreshAnimationEnabled")
                                jioAdView!!.removeAllViews()
                                jioAdView!!.addView(customAd)
                                performAfterRenderFun(true)
                            }
                        }
                    } else {
                        JioLog.e("wrong adType")
                    }
                }

                override fun onAttachFailed(errorMessage: String?) {
                    if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                        return
                    }
                    JioLog.d("${jioAdView?.adSpotId}: onAttachFailed : $errorMessage")
                    // The state is set to FAILED before the error is reported, so listeners see
                    // the final state.
                    jioAdView?.adState = JioAdView.AdState.FAILED
                    var adError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                    if (mAdType == AD_TYPE.INFEED && jioAdViewListener?.responseType == 0) {
                        adError.errorDescription = "Error in rendering native infeed Ad.$errorMessage"
                    } else if (mAdType == AD_TYPE.CONTENT_STREAM && jioAdViewListener?.responseType == 0) {
                        adError.errorDescription = "Error in rendering native content stream Ad.$errorMessage"
                    } else if (mAdType == AD_TYPE.DYNAMIC_DISPLAY && jioAdViewListener?.responseType == 0) {
                        adError.errorDescription = "Error in rendering Display Ad.$errorMessage"
                    } else {
                        // For custom native and mediation ads, a non-empty message is used as the
                        // whole description.
                        if(errorMessage != null && !TextUtils.isEmpty(errorMessage)) {
                            adError.errorDescription = errorMessage
                        } else {
                            adError.errorDescription = "Error in rendering custom native Ad.$errorMessage"
                        }
                    }
                    if(isNativeVideoAd() && jioAdViewListener != null && jioAdViewListener!!.isWaitingForVideoAdToComplete()) {
                        jioAdView?.setJioAdError(adError, false) ?: return
                    } else {
                        if (mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY){
                            // Dynamic display marks the view as failed before adFailedToLoad runs.
                            jioAdView?.setisOnAdFailedToLoad(true)
                        }
                        jioAdViewListener?.adFailedToLoad(adError, true, ErrorRequestModel.Severity.HIGH,getAdId(),"showNativeOrDynamicAd:onAttachFailed","JioAdViewController")
                    }
                }
            })
        // Only responseType 0 selects the standard native paths. Anything else is loaded as a
        // custom native ad.
        if (mAdType == AD_TYPE.INFEED && jioAdViewListener?.responseType == 0) {
            JioLog.i("${jioAdView?.adSpotId}: Loading In-feed Ad")
            jioNativeAdController?.showNativeInfeedAd() ?: return
        } else if (mAdType == AD_TYPE.CONTENT_STREAM && jioAdViewListener?.responseType == 0) {
            JioLog.i("${jioAdView?.adSpotId}: Loading Content Stream Ad")
            jioNativeAdController?.showNativeContentStream() ?: return
        } else if (mAdType == AD_TYPE.DYNAMIC_DISPLAY && jioAdViewListener?.responseType == 0) {
            JioLog.i("${jioAdView?.adSpotId}: Loading Native Dynamic Display Ad")
            jioNativeAdController?.showDynamicDisplayAd() ?: return
        } else if(jioAdViewListener != null && jioNativeAdController != null) {
            JioLog.i("${jioAdView?.adSpotId}: Loading Custom Native Ad")
            // The custom layout stays hidden until onAttachSuccess makes it visible. This throws
            // if customNativeLayout is null.
            jioAdViewListener!!.customNativeLayout!!.visibility = View.INVISIBLE
            jioNativeAdController!!.showNativeCustomAd(jioAdViewListener!!.customNativeLayout)
        }
    }


}
