package com.galsavik.jioads.controller

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.audioad.JioInstreamAudio
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent
import com.galsavik.jioads.interstitial.JioInterstitialAdView
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTask
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.xrayview.JsonParser
import com.galsavik.jioads.xrayview.models.MasterXrayResponse
import java.util.concurrent.Executors

class JioAdViewController {

    internal var jioAdView: JioAdView? = null
    internal var mContext: Context? = null
    private var mAdController: JioVastParserUtility? = null
    private var mAdType: JioAdView.AD_TYPE? = null
    private var reqCompanionWidth: String? = null
    private var reqCompanionHeight: String? = null
    private var companionContainer: ViewGroup? = null
    private var responseHeaders: MutableMap<String, String?>? = null
    internal var ccbString: String? = null
    private var mConnectionHandler: ConnectionHandler? = null
    // Used for instream audio
    private var portraitImage: Drawable? = null
    private var landScapeImage: Drawable? = null
    private var interstitialType: JioInterstitialAdView.InterstitialType? = null
    private var isTrackerFiredAlready = false
    internal var jioAdViewListener: JioAdViewListener? = null
    private var jioInstreamAudio: JioInstreamAudio? = null
    internal var parseConfigResponse: MasterXrayResponse? = null

    fun fireCompanionTrackingUrl() {
        JioLog.d("Inside fireCompanionTrackingUrl")
        if (isTrackerFiredAlready.not()) {
            // The flag is set before the events are read, so the companion tracker is attempted at
            // most once per controller, even when no events are found or no connection handler
            // exists.
            isTrackerFiredAlready = true
            if ((mAdController as JioVastAdController).getCompanionTrackingEvents(
                    getAdId(),
                    (mAdController as JioVastAdController).companionId
                ) != null
            ) {
                val trackingEvents = (mAdController as JioVastAdController).getCompanionTrackingEvents(
                    getAdId(),
                    (mAdController as JioVastAdController).companionId
                )!!
                val size = trackingEvents.size

                if (size > 0) {
                    val it = (mAdController as JioVastAdController).getCompanionTrackingEvents(
                        getAdId(),
                        (mAdController as JioVastAdController).companionId
                    )
                    if (it != null) {
                        for (trackingEvent in it){
                            if (trackingEvent != null && TextUtils.isEmpty(trackingEvent.trackingUrl).not()
                            ) {
                                var url = Utility.replaceMacros(
                                    mContext,
                                    trackingEvent.trackingUrl,
                                    jioAdView?.adSpotId,
                                    ccbString,
                                    jioAdViewListener?.advertisingId,
                                    jioAdViewListener?.subscriberId,
                                    jioAdViewListener?.customMetaData,
                                    "",
                                    mAdType,
                                    "",
                                    1,
                                    false,
                                    jioAdView?.packageName,
                                    responseHeaders?.get("cid"),
                                    jioAdView,
                                    false
                                )
                                JioLog.d("fireCompanionTrackEvent url = $url")
                                // Without a connection handler the tracking URLs are built and
                                // logged but not requested.
                                if(mConnectionHandler != null) {
                                    // Surrounding whitespace is trimmed from the URL before it is
                                    // requested.
                                    url = url?.trim()
                                    mConnectionHandler!!.makeRequest(
                                        0,
                                        url,
                                        null,
                                        Utility.getUserAgentHeader(mContext),
                                        0,
                                        null,
                                        jioAdViewListener?.shouldUseVolley(),
                                        true
                                    )
                                }
                            }
                        }
                    }
                }
            }
        } else {
            JioLog.d("${jioAdView?.adSpotId}: Companion tracker is already fired")
        }
    }
    fun cacheVideoIfNeeded() {
        // A video is downloaded in advance only if the cache mode covers video, either VIDEO or
        // ALL, and a video file may be stored.
        if ((jioAdViewListener?.cacheMode == JioAds.MediaType.VIDEO
                    || jioAdViewListener?.cacheMode == JioAds.MediaType.ALL)
            && Utility.canStoreMediaFile(
                mContext,
                JioAds.MediaType.VIDEO
            )
        ) {
            downloadNextVideo()
        }
    }

    /**
     * Show instream audio ad.
     */
    internal fun showInstreamAudioAd() {
        if ((mContext != null && jioAdView?.adType != null && jioAdView?.adType == JioAdView.AD_TYPE.INSTREAM_AUDIO) || jioAdView!!.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
            JioLog.i("Loading instream audio ad")
            val mAudioManager = mContext!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            var streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            JioLog.d("current device Volume: $streamVolume")
            // At zero music-stream volume the ad is not started and a rendition error with HIGH
            // severity is reported instead.
            if (streamVolume > 0) {
                jioInstreamAudio?.startAudioAd()
            } else {
                JioLog.e("device volume is zero.So can't show audio ad")
                val jioAdError: JioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                jioAdError.setErrorDescription("Device volume is zero so can not show Audio Ad")
                jioAdViewListener?.adFailedToLoad(jioAdError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "showInstreamAudioAd", "JioAdViewController")
            }
        }
    }

    fun setAudioCompanionContainer(
            container: ViewGroup?,
            containerSize: Constants.CompanionAdSize,
            portraitImage: Drawable?,
            landScapeImage: Drawable?
    ) {
        var width: String? = null
        var height: String? = null
        val companionAdSize: String = containerSize.companionAdSize
        // The size string has the form "WxH": "300x250" splits into width "300" and height "250",
        // and both are later parsed with toInt.
        val companionAdArray =
            companionAdSize.split("x")
                .toTypedArray()
        width = companionAdArray[0]
        height = companionAdArray[1]
        // Repeating a call with the same container id and the same size returns early, so new
        // portrait and landscape images passed in such a call are not stored.
        if (companionContainer != null && (companionContainer?.id == container?.id) && reqCompanionWidth == companionAdArray[0]
            && reqCompanionHeight == companionAdArray[1]
        ) {
            JioLog.d("Audio companion Container & size params already set")
            return
        }
        JioLog.d("${jioAdView?.adSpotId}: setInstreamAudioAdContainer is called by pub.companionAd Width: $width and companionAd Height: $height")
        companionContainer = container
        this.reqCompanionWidth = width
        this.reqCompanionHeight = height
        this.portraitImage = portraitImage
        this.landScapeImage = landScapeImage
        jioInstreamAudio?.setAudioCompanionContainer(
            container,
            width.toInt(), height.toInt(), portraitImage, landScapeImage
        )
    }
    private fun prepareAudioAd(isInterstitial: Boolean) {
        val bundle = Bundle()
        bundle.putString("adSpotId", jioAdView?.adSpotId)
        // The close delay comes from the skip-duration response header.
        bundle.putInt(
            "close_delay", getValue(
                Constants.ResponseHeaderKeys.Jio_SKIP_DURATION
            )
        )
        try {
            if (mContext != null) {
                this.jioInstreamAudio = JioInstreamAudio(mContext!!, bundle, (mAdController as JioVastAdController), jioAdViewListener, isInterstitial, ccbString)
                // A companion container set before the player exists is applied here, but only
                // when both a width and a height were stored.
                if (TextUtils.isEmpty(this.reqCompanionWidth).not() && TextUtils.isEmpty(this.reqCompanionHeight).not()) {
                    jioInstreamAudio?.setAudioCompanionContainer(companionContainer, this.reqCompanionWidth!!.toInt(), this.reqCompanionHeight!!.toInt(), portraitImage, landScapeImage)
                }
                if (jioAdView != null) jioInstreamAudio?.setJioAdView(jioAdView!!)
                jioInstreamAudio?.preparePlayer()
            }
        } catch (e: Exception) {
            JioLog.e("Error while showing audio ad.error= ${e.message}")
            // Clearing the player makes the pause and resume calls no-ops after a failed prepare.
            jioInstreamAudio = null
            if (null != jioAdViewListener) {
                // The FAILED state is set before the failure callback.
                jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)
                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                jioAdError.setErrorDescription("Instream Audio Ad rendition Error")
                jioAdViewListener?.adFailedToLoad(jioAdError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "prepareAudioAd", "JioAdViewController")
            }
        }
    }

    /**
     * Pause the audio ad.
     */
    fun pauseAudioAd() {
        jioInstreamAudio?.pauseInstreamAudioAd()
    }

    /**
     * Resume the audio ad.
     */
    fun resumeAudioAd() {
        jioInstreamAudio?.resumeInstreamAudioAd()
    }

    val isInterstitialAudio: Boolean
        get() = if (interstitialType != null && interstitialType == JioInterstitialAdView.InterstitialType.AUDIO) {
            true
        } else {
            false
        }

    fun getCompanionPortraitImage(): Drawable? {
        return portraitImage
    }

    fun getCompanionLandscapeImage(): Drawable? {
        return landScapeImage
    }

    fun initPrismCall(contentId: String, isNestedCall: Boolean, isLoadAdCalled: Boolean) {
        JioLog.d("${jioAdView?.adSpotId} Calling cdn slot file api")
        val networkTask = NetworkTask(
            requestType = 0,
            requestData = null,
            headerMap = null,
            requestTimeout = jioAdView?.requestTimeout,
            networkTaskListener = object : NetworkTaskListener {
                override fun onSuccess(response: String, headers: Map<String, String>) {
                    // Callbacks that arrive after the listener is gone or destroyed are ignored.
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed) {
                        // A nested call fetches the warmup file, so its success is only logged and
                        // nothing is parsed from it.
                        if (isNestedCall){
                            JioLog.d("warmup api called successfully")
                        } else {
                            JioLog.printLongResponse(response)
                            parseConfigResponse = JsonParser.parseConfigResponse(response)
                            // After the slot file is parsed, prism ads are loaded if loading was
                            // requested; otherwise the warmup file is fetched next as a nested
                            // call.
                            if (isLoadAdCalled) {
                                jioAdView?.loadPrismAds(
                                    jioAdView?.prismContainer,
                                    jioAdView?.videoPausedTime ?: 0,
                                    false, jioAdView?.metaData
                                )
                            } else {
                                initPrismCall(contentId, true, isLoadAdCalled)
                            }
                        }
                    }
                }

                override fun onError(responseCode: Int, error: Any?) {
                    if (jioAdViewListener != null && !jioAdViewListener!!.isDestroyed) {
                        JioLog.e("Error while fetching slot file.responseCode= $responseCode")
                        // A 404 on the warmup file sets warmup to 1 on the parsed config, if one
                        // exists, and sends an ad request off the callback thread.
                        if (isNestedCall && responseCode == 404) {
                            // No warmup file: mark warmup and send a dummy ad request in the background
                            parseConfigResponse?.warmup = 1
                            val executor = Executors.newFixedThreadPool(1)
                            executor.submit(Runnable {
                                requestAd(true)
                            })
                        } else if (isLoadAdCalled) {
                            val jioAdError = JioAdError.getJioAdError(
                                JioAdError.JioAdErrorType.ERROR_ADSPOT_NOT_LINKED
                            )
                            jioAdError.setErrorDescription("Content Id not set")
                            jioAdViewListener?.adFailedToLoad(
                                jioAdError,
                                false,
                                null,
                                null,
                                null,
                                null
                            )
                        }
                    }
                }
            },
            isCdnLoggerCall = true
        )
        // Both environment branches build the same URL. For package "com.app" and content id "c1"
        // it ends in "/com.app/c1.json", or "/com.app/c1_warmup.json" for a nested call.
        val invalidUrlType =
            when (JioAds.getInstance().environment) {
                JioAds.Environment.PROD -> {
                   if (isNestedCall){
                       "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + "_warmup.json"
                   } else{
                       "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + ".json"
                   }
                }

                else -> {
                    if (isNestedCall){
                        "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + "_warmup.json"
                    } else {
                        "https://cdn.example/prism/" + mContext?.packageName + "/" + contentId + ".json"
                    }
                }
            }
        JioLog.d(invalidUrlType)
        networkTask.performNetworkOperation(uriString = invalidUrlType)
    }
}
