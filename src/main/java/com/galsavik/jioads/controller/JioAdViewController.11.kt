package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

class JioAdViewController {

    private var jioAdParser: JioAdParser? = null

    private var jioInstreamVideo : JioInstreamVideo? = null

    private var mAdData: Any? = null

    var jioAdViewListener: JioAdViewListener? = null

    var jioAdView: JioAdView? = null

    var mContext: Context? = null

    private var mAdType: JioAdView.AD_TYPE? = null


    private fun callToOnAdReceived() {
        // For native video with response type 0, adReceived fires only on a non-refresh request
        // before any instream video exists. adReadyToShow fires for every type except
        // interstitial. The method then returns without reaching the general path.
        if (jioAdViewListener != null && jioAdViewListener?.getResponseType() == 0) {
            if (jioAdParser?.isNativeVideoAd(jioAdView?.getAdType()) == true) {
                if (!jioAdViewListener!!.isAdReqCalledByRefresh() && jioInstreamVideo == null) {
                    JioLog.d("First Native video ad so giving onAdReceived() callback")
                    jioAdViewListener?.adReceived()
                }
                if (mAdType != JioAdView.AD_TYPE.INTERSTITIAL) {
                    jioAdViewListener?.adReadyToShow()
                }
                return
            }
        }

        // Looping infinite-duration instream video and all instream audio skip the usual path.
        // They get adReceived only while jioInstreamVideo is still null, which is the first ad.
        if (!(mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioAdView?.getAdpodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)
            && mAdType != JioAdView.AD_TYPE.INSTREAM_AUDIO) {

            // Dynamic display returns early whenever a listener exists. Its result matches the
            // general check below: adReceived unless the request came from a refresh.
            if (mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                if (jioAdViewListener  != null) {
                    if (jioAdViewListener?.isAdReqCalledByRefresh() != true) {
                        jioAdViewListener?.adReceived()
                    }
                    return
                }
            }
            if(jioAdViewListener  != null ) {
                if ((jioAdViewListener?.isAdReqCalledByRefresh()) != true) {
                    jioAdViewListener?.adReceived()
                }
            }
        } else if (jioInstreamVideo == null) {
            /*
             * It means, this is the first time (first ad), we are getting instream video ad. So
             * need to give onAdReceived() callback.
             */
            JioLog.d("First Infinite looping video ad so giving onAdReceived() callback")
            jioAdViewListener?.adReceived()
        }
    }
    private var mVastCachedPath: HashMap<String, String>? = HashMap<String, String>()

    private fun cacheVideo(videoUrl: String, adId: String, prefKeyName: String) {
        JioLog.d("Inside cacheVideo...")
        try {
            val map = HashMap<String, String>()
            val fileType: String
            val mMediaType: JioAds.MediaType
            if (mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) {
                fileType = "jioAudio"
                map["audio"] = videoUrl
                mMediaType = JioAds.MediaType.AUDIO
            } else {
                fileType = "jioVideo"
                map["video"] = videoUrl
                mMediaType = JioAds.MediaType.VIDEO
            }
            mContext?.let {
                val callback = object : FileDownloader.Callback {
                    override fun onFileDownloaded(responses: MutableMap<String, FileDownloader.Response>?) {
                        // Ignore the result once the listener is gone or destroyed
                        if (jioAdViewListener == null || jioAdViewListener!!.isDestroyed()) {
                            return
                        }

                        if (responses != null) {
                            // The key read back matches the key put into map: "audio" for instream
                            // audio, "video" otherwise. A response without data is dropped; a null
                            // map moves on to downloadNextVideo.
                            val data = (if (mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) responses["audio"] else responses["video"])?.getData()
                            if (data != null) {
                                processCachedData(data.toString())
                            }
                        } else {
                            downloadNextVideo()
                        }
                    }
                }
                // Nothing is downloaded when mContext is null. Exceptions during setup are only
                // logged.
                FileDownloader(it, map, adId, fileType, true, mMediaType, callback, false,prefKeyName).downloadFiles()
            }
        } catch (e: Exception) {
            JioLog.e("Exception while storing video ad " + Utility.printStacktrace(e))
        }
    }

    private fun processCachedData(result: String) {
        // A result without "#" cannot carry both a path and an ad id, so it counts as a failed
        // download. The error is sent only if the ad is not already FAILED, so one failure is not
        // reported twice.
        if (TextUtils.isEmpty(result) || !result.contains("#")) {
            JioLog.e("Error while downloading media file")
            if (jioAdView?.getAdState() != JioAdView.AdState.FAILED) {
                val adError: JioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                adError.setErrorDescription("Error while downloading media file")
                jioAdViewListener?.adFailedToLoad(adError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "processCachedData", "JioAdViewController")

            }
        } else {
            try {
                // Result has the form "<cached path>#<ad id>"
                val result1 = result.split("#").toTypedArray()
                val cachedVideoPath = result1[0]
                val adId = result1[1]
                JioLog.d("${jioAdView?.getAdSpotId()}: Saving media path of adId $adId")
                // The path is stored even if the ad has already failed, since the state check
                // comes after.
                mVastCachedPath?.put(adId, cachedVideoPath)

                JioLog.d("Get current ad state: ${jioAdView?.getAdState()}")
                if (jioAdView?.getAdState() != JioAdView.AdState.FAILED) {
                    if (jioAdView != null && jioAdView?.getAdType() == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                        val adId1 =
                            jioInstreamVideo?.getJioVastAdRendererUtility1()?.getCurrentAdId()
                        val adId2 =
                            jioInstreamVideo?.getJioVastAdRendererUtility2()?.getCurrentAdId()
                        JioLog.d("currAdID1: $adId1")
                        JioLog.d("currAdID2: $adId2")
                        // A renderer is re-prepared with the local file only when its current ad
                        // id matches the cached one, its player is not yet prepared and cleanup
                        // has not run on it. In any other case the path stays stored in
                        // mVastCachedPath and nothing is replayed.
                        if (adId1 != null && adId1 == adId && jioInstreamVideo?.getJioVastAdRendererUtility1() != null && !(jioInstreamVideo?.getJioVastAdRendererUtility1()?.isPlayerPrepared == true) && !jioInstreamVideo!!.getJioVastAdRendererUtility1()!!.isCleanUpCalled) {
                            JioLog.d("${jioAdView?.getAdSpotId()}: re-preparing first media player with cached path")
                            jioInstreamVideo?.rePreparePlayer(cachedVideoPath)
                        } else if (adId2 != null && adId2 == adId && jioInstreamVideo?.getJioVastAdRendererUtility2() != null && !(jioInstreamVideo?.getJioVastAdRendererUtility2()?.isPlayerPrepared == true) && !jioInstreamVideo!!.getJioVastAdRendererUtility2()!!.isCleanUpCalled) {
                            JioLog.d("${jioAdView?.getAdSpotId()}: re-preparing second media player with cached path")
                            jioInstreamVideo?.rePreparePlayer(cachedVideoPath)
                        }

                        // With more than one ad url, download the next media file
                        val adUrls = (mAdData as VastModel?)?.getAdUrls(mContext, jioAdView)
                        // If mAdData is not a VastModel, the cast throws and the catch below logs
                        // it.
                        if (adUrls != null && adUrls.size > 1) {
                            downloadNextVideo()
                        }
                    }
                }
            } catch (e: Exception) {
                JioLog.d("${jioAdView?.getAdSpotId()}: Exception in onPostExecute VideoCacheTask")
                JioLog.e(Utility.printStacktrace(e))
            }
        }
    }
}
