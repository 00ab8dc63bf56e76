package com.galsavik.jioads.controller

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAdView.AD_TYPE
import com.galsavik.jioads.adinterfaces.JioAdView.AdState
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.mediation.JioMediationSelector
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

class JioAdViewController {
    private var responseHeaders: Map<String, String>? = null
    internal var jioAdView: JioAdView? = null
    private var responseListener: JioCommonListener.ResponseListener? = null

    internal var mContext: Context? = null

    internal var jioAdViewListener: JioAdViewListener? = null
    private var mAdData: Any? = null
    private var mAdType: AD_TYPE? = null
    private var jioMediationSelector: JioMediationSelector? = null
    private var mAdController: JioVastParserUtility? = null
    private var jioAdParser: JioAdParser? = null
    private var jioInstreamVideo: JioInstreamVideo? = null
    private var mVastCachedPath: HashMap<String, String>? = null

    /**
     * Set when the first mediation ad controller is created.
     */
    private var isFirstAdMediation = false
    internal var ccbString: String? = null

    internal fun prepareVastAd(isMediation: Boolean) {
        // Returns silently, with no failure callback, when there is no listener or it is already
        // destroyed.
        if (null == jioAdViewListener || jioAdViewListener!!.isDestroyed()) return
        try {
            JioLog.d("Inside prepareVastAd")
            val bundle = Bundle()
            bundle.putString("adSpotId", jioAdView?.adSpotId)
            bundle.putInt(
                "close_delay",
                getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
            )

            if (jioAdParser != null) {
                if (jioAdParser!!.isNativeVideoAd(jioAdView?.adType)) {
                    // Native video ads get a close delay of -1. All other cases take the skip
                    // duration from the response headers.
                    bundle.putInt("close_delay", -1)
                } else {
                    bundle.putInt(
                        "close_delay",
                        getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                    )
                }
            } else {
                bundle.putInt(
                    "close_delay",
                    getValue(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                )
            }
            if (!isMediation) {
                if ((null != jioAdViewListener && mAdType == AD_TYPE.INSTREAM_VIDEO) || (
                            mAdType == AD_TYPE.CONTENT_STREAM) || (
                            mAdType == AD_TYPE.CUSTOM_NATIVE) || mAdType == AD_TYPE.DYNAMIC_DISPLAY
                ) {
                    try {
                        /*
                                        Reuse of the instream video object when the ad pod loops with infinite duration.
                                         */

                        if ((mAdType == AD_TYPE.INSTREAM_VIDEO) && (jioAdView?.adpodVariant == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)) {
                            // ccbString is refreshed only for the looping pod variant. Every other
                            // path reuses whatever value it already holds, which may be null.
                            ccbString = Utility.getCcbValue(mContext, jioAdView?.adSpotId)
                            // For a looping pod, the player is built and prepared only once. Later
                            // calls hand the existing player the new bundle and controller through
                            // updateController, and preparePlayer is not run again.
                            if (jioInstreamVideo == null) {
                                jioInstreamVideo = JioInstreamVideo(
                                    mContext, bundle,
                                    mAdController as JioVastAdController, jioAdViewListener, ccbString
                                )
                                jioInstreamVideo!!.preparePlayer()
                            } else {
                                jioInstreamVideo!!.updateController(
                                    mContext, bundle,
                                    mAdController as JioVastAdController, jioAdViewListener!!
                                )
                            }

                        } else if (jioInstreamVideo == null && (mAdType == AD_TYPE.INSTREAM_VIDEO) || (
                                    mAdType == AD_TYPE.CONTENT_STREAM) || (
                                    mAdType == AD_TYPE.CUSTOM_NATIVE) || mAdType == AD_TYPE.DYNAMIC_DISPLAY
                        ) {
                            jioInstreamVideo = JioInstreamVideo(
                                mContext, bundle,
                                mAdController as JioVastAdController, jioAdViewListener, ccbString
                            )
                            jioInstreamVideo!!.preparePlayer()
                        }

                        if (mAdType == AD_TYPE.INSTREAM_VIDEO) {
                            // The !! throws when the model gives no URL list. The catch below then
                            // reports it as a rendition error.
                            val urlList =
                                (mAdData as VastModel).getAdUrls(mContext, jioAdView)!!
                            //creating pod video handler thread to keep track of pod ad playing time
                            if (urlList.size > 1 && ((jioAdViewListener?.requestedAdDuration
                                    ?: 0) > 0)
                            ) {
                                startPodTimer()
                            }
                        }

                    } catch (e: Exception) {
                        JioLog.e("${jioAdView?.adSpotId}: Error ${Utility.printStacktrace(e)}")
                        // Clearing the player means the next prepare call builds a fresh one
                        // instead of reusing a broken instance.
                        jioInstreamVideo = null
                        jioAdViewListener?.setAdState(AdState.FAILED)
                        val jioAdError =
                            JioAdError.getJioAdError(
                                JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR
                            )
                        jioAdError.setErrorDescription("Instream Ad rendition Error")
                        // A native video ad that is still waiting for its video to complete gets
                        // the error set on the view, with no adFailedToLoad callback, and returns
                        // here.
                        if (isNativeVideoAd() && null != jioAdViewListener) {
                            if (jioAdViewListener!!.isWaitingForVideoAdToComplete) {
                                jioAdView ?: return
                                jioAdView!!.setJioAdError(jioAdError, false)
                                return
                            }

                        }
                        jioAdViewListener?.adFailedToLoad(
                            jioAdError, false, ErrorRequestModel.Severity.HIGH,
                            getAdId(), "prepareVastAd", "JioAdViewController"
                        )
                    }

                } else if (mAdType == AD_TYPE.INTERSTITIAL) {
                    createInterstitialAd()
                } else if (mAdType == AD_TYPE.INSTREAM_AUDIO) {
                    JioLog.d("${jioAdView?.adSpotId}: INSTREAM_AUDIO")
                    prepareAudioAd(false)
                }
            } else {
                if (mAdType == AD_TYPE.INSTREAM_VIDEO && jioMediationSelector != null) {
                    // The VAST controller and player are created only on the first mediation pass.
                    // Later passes only swap the mediation selector on the existing controller.
                    if (mAdController == null && responseListener != null && jioAdView != null && mContext != null) {
                        val controller = JioVastAdController(jioAdViewListener)
                        mAdController = controller
                        controller.init(
                            jioMediationSelector!!, responseListener!!, jioAdView!!,
                            mContext!!
                        )
                        if (jioInstreamVideo == null) {
                            // Unlike the non-mediation path, preparePlayer is not called on this
                            // player.
                            jioInstreamVideo = JioInstreamVideo(
                                mContext,
                                bundle, mAdController as JioVastAdController, jioAdViewListener,
                                ccbString
                            )
                        }
                        isFirstAdMediation = true
                    } else {
                        (mAdController as JioVastAdController).setMediationSelector(
                            jioMediationSelector!!
                        )
                    }
                } else {
                    // Mediation supports INSTREAM_VIDEO only, and also needs a selector. Anything
                    // else is reported as a rendition failure.
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                    jioAdError.setErrorDescription("Error while preparing media file")
                    jioAdViewListener?.adFailedToLoad(
                        jioAdError, false, ErrorRequestModel.Severity.HIGH,
                        getAdId(), "prepareVastAd", "JioAdViewController"
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val jioAdError =
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdError.setErrorDescription("Error while preparing media file")
            jioAdViewListener?.adFailedToLoad(
                jioAdError, false, ErrorRequestModel.Severity.HIGH,
                getAdId(), "prepareVastAd", "JioAdViewController"
            )
        }
    }

    fun getVastUrlList(): ArrayList<String>? {
        val list: ArrayList<String> = ArrayList()
        try {
            // Each row is indexed by position. Column 0 holds the URL, column 2 the key into
            // mVastCachedPath, and column 9 a flag parsed with toBoolean.
            val urlList = (mAdData as VastModel).getAdUrls(mContext, jioAdView)
            urlList?.let {
                for (i in it.indices) {
                    // A null URL cell throws here, so the whole method returns null rather than a
                    // partial list.
                    var key = it[i][0]!!.toString()
                    // Only the text "true", in any letter case, keeps the URL as is. Any other
                    // value, including a null cell, goes to the cached-path lookup.
                    if (it[i][9].toString().toBoolean())
                        list.add(key)
                    else {
                        // use the cached path when one is stored for this url key
                        val fallbackUrlKey = it[i][2]!!.toString()
                        if (mVastCachedPath != null) {
                            if (!TextUtils.isEmpty(
                                    mVastCachedPath!!.get(
                                        fallbackUrlKey
                                    )
                                )
                            )
                                key = mVastCachedPath!!.get(fallbackUrlKey)!!
                        }
                        list.add(key)
                    }
                }
            }
            // This is an empty list when the model has no URLs. Null is returned only when an
            // exception occurs.
            return list
        } catch (e: Exception) {
            return null
        }
    }

    /*
    * returns vast url at passed position
    * */
    fun getVastUrl(index: Int): String? {
        try {
            val urlList =
                (mAdData as VastModel).getAdUrls(mContext, jioAdView)
            // An index out of range throws and yields null, the same result as an empty list.
            return if (!urlList.isNullOrEmpty()) {
                if (urlList[index][9].toString().toBoolean())
                    urlList[index][0].toString()
                else {
                    // use the cached path when one is stored for this url key
                    val key = urlList[index][0]
                    val fallbackUrlKey = urlList[index][2]!!
                    if (mVastCachedPath != null) {
                        if (!TextUtils.isEmpty(
                                mVastCachedPath!![fallbackUrlKey.toString()]
                            )
                        ) {
                            mVastCachedPath!![fallbackUrlKey.toString()]!!
                        } else {
                            key.toString()
                        }
                    } else key.toString()
                }
            } else {
                null
            }
        } catch (e: Exception) {
            return null
        }
    }

    /*
    * returns vast error url at passed position
    * */
    fun getVastAdErrorUrl(index: Int): String? {
        try {
            val urlList =
                (mAdData as VastModel).getAdUrls(mContext, jioAdView)
            return if (!urlList.isNullOrEmpty()) {
                // A null cell becomes the text "null" here, not a null result.
                urlList[index][3].toString()

            } else {
                null
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns the layout dimensions of the ad view or its parent if they are fixed, else default dimensions for the ad type
     *
     * @return IntArray containing width and height
     */
    private fun getAdDimensions(): IntArray {
        if (mAdType == AD_TYPE.DYNAMIC_DISPLAY) return intArrayOf(0, 0)
        var layoutParam: ViewGroup.LayoutParams? = null
        // The view's own layout params take priority. The parent's are used only when the view has
        // none.
        if (null != jioAdView && null != jioAdView!!.layoutParams) {
            layoutParam = jioAdView!!.layoutParams
        } else if (null != jioAdView && null != jioAdView!!.parent && null != (jioAdView!!.parent as ViewGroup).layoutParams) {
            layoutParam = (jioAdView!!.parent as ViewGroup).layoutParams
        }
        // The size counts as fixed if either dimension is explicit. The other dimension is then
        // passed through unchanged. For example, width 600 with height MATCH_PARENT returns [600,
        // -1].
        if (null != layoutParam && ((layoutParam.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParam.height != ViewGroup.LayoutParams.WRAP_CONTENT) || (layoutParam.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParam.width != ViewGroup.LayoutParams.WRAP_CONTENT))
        ) {
            return intArrayOf(
                layoutParam.width,
                layoutParam.height
            )
        } else if (mAdType == AD_TYPE.INFEED) {
            // Tablets and TVs get 728x90 dp; other devices get 320x50 dp. Both are converted to
            // pixels.
            return if (Utility.isDeviceTypeTablet(mContext) || Utility.getCurrentUIModeType(mContext) == Configuration.UI_MODE_TYPE_TELEVISION) {
                intArrayOf(
                    Utility.convertDpToPixel(728f),
                    Utility.convertDpToPixel(90f)
                )
            } else {
                intArrayOf(
                    Utility.convertDpToPixel(320f),
                    Utility.convertDpToPixel(50f)
                )
            }
        } else if (mAdType == AD_TYPE.CONTENT_STREAM) {
            return intArrayOf(
                Utility.convertDpToPixel(300f),
                Utility.convertDpToPixel(250f)
            )
        }
        // [0, 0] means no size could be determined. DYNAMIC_DISPLAY always returns this.
        return intArrayOf(0, 0)
    }

    fun getAdId(): String? {
        try {
            // The ad id comes from column 2 of the first VAST row, which is the same key used for
            // the cached-path lookup. The JIO_AD_ID response header is used only when there are no
            // VAST rows.
            if (null != mAdData && mAdData is VastModel && (mAdData as VastModel).getAdUrls(
                    mContext,
                    jioAdView
                ) != null && (mAdData as VastModel).getAdUrls(mContext, jioAdView)!!.isNotEmpty()
            ) {
                return (mAdData as VastModel).getAdUrls(mContext, jioAdView)!![0][2].toString()
            } else if (responseHeaders != null && !responseHeaders!!.isEmpty() && responseHeaders!!.containsKey(
                    Constants.ResponseHeaderKeys.JIO_AD_ID.responseHeader
                )
            ) {
                return responseHeaders!![Constants.ResponseHeaderKeys.JIO_AD_ID.responseHeader]
            }
        } catch (e: Exception) {
            // Any failure while reading the model yields null. The header fallback is not tried in
            // that case.
            return null
        }
        return null
    }
}
