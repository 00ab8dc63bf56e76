package com.galsavik.jioads.controller

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.multiad.MasterConfigController
import com.galsavik.jioads.network.AdRequestModel
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.xrayview.models.MasterXrayResponse
import java.util.HashMap

class JioAdViewController {

    private var adPodTimer: CountDownTimer? = null
    internal var jioAdViewListener: JioAdViewListener? = null
    private var jioInstreamVideo: JioInstreamVideo? = null
    private var parseConfigResponse: MasterXrayResponse? = null
    private var podTimer: CountDownTimer? = null
    private var totalAdpodPlayedDuration = 0
    internal var jioAdView: JioAdView? = null
    internal var mContext: Context? = null
    private var mAdType: JioAdView.AD_TYPE? = null

    private fun startAdPodTimer() {
        if (jioAdViewListener != null) {
            // Reset so adpodElapsedDuration counts only the pod being started.
            totalAdpodPlayedDuration = 0
            JioLog.d("Starting Vast Pod Timer")
            // Duration is requestedAdDuration seconds, ticking each second; 30 gives a 30000 ms
            // timer. A null requestedAdDuration throws here.
            adPodTimer = object : CountDownTimer(
                jioAdViewListener?.requestedAdDuration!! * 1000,
                1000
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    // One increment per tick, so adpodElapsedDuration is roughly the seconds
                    // elapsed, not milliseconds.
                    totalAdpodPlayedDuration++
                }

                override fun onFinish() {
                    JioLog.d("Ad pod time up. Closing All ads")
                    // A listener that is gone or destroyed means the view was torn down, so the
                    // timeout is ignored.
                    if (jioAdViewListener == null || jioAdViewListener?.isDestroyed == true) {
                        return
                    }
                    // Live streams close the ad right away; VOD only marks that the pod timer ran out
                    if (jioAdView?.videoContentType == Constants.VideoAdType.STREAMING) {
                        JioLog.d(jioAdView?.adSpotId +": VideoAdType is LIVE")
                        // Cleared for live so the VOD flag from an earlier pod does not carry
                        // over.
                        jioAdView?.adPodTimerClosedFromVOD = false
                        jioAdView?.closeVideoAd()
                    } else {
                        JioLog.d(jioAdView?.adSpotId +": VideoAdType is VOD. Setting mIsAdPodTimerClosedFromVOD true")
                        jioAdView?.adPodTimerClosedFromVOD = true
                    }
                }
            }.start()
        }
    }

    val adpodElapsedDuration: Long
        get() = totalAdpodPlayedDuration.toLong()

    private fun startPodTimer() {
        JioLog.d("Inside startPodTimer")
        try {
            if (jioAdViewListener != null) {
                val podTimeout: Int? = jioAdViewListener?.podTimeout
                JioLog.d("PodTimeout considered: $podTimeout")
                // Timeout is podTimeout seconds. A null podTimeout throws, the outer catch
                // swallows it, and no pod timer is started.
                podTimer = object : CountDownTimer(
                    podTimeout!!.toLong() * 1000,
                    1000
                ) {
                    override fun onTick(millisUntilFinished: Long) {
                        JioLog.d("onTick of podTimer")
                        // Once the ad is PREPARED the timer is cancelled, so onFinish never
                        // reports a timeout for a ready ad.
                        if (jioAdView?.adState == JioAdView.AdState.PREPARED) {
                            JioLog.d("Cancelling the pod timer")
                            podTimer?.cancel()
                        }
                    }

                    override fun onFinish() {
                        if (jioAdViewListener == null || jioAdViewListener?.isDestroyed == true) {
                            return
                        }
                        // The timeout error is raised only while the ad is still REQUESTED or
                        // RECEIVED; any other state finishes silently.
                        if (((jioAdView?.adState
                                ==
                                JioAdView.AdState.REQUESTED)
                                    || (jioAdView?.adState
                                    ==
                                    JioAdView.AdState.RECEIVED))
                            && jioAdView?.adState != JioAdView.AdState.PREPARED
                        ) {
                            JioLog.d("Calling cleanup from onFinish of pod timer")
                            closeAdPod()
                            // Failure to remove views is ignored so the timeout error below is
                            // still reported.
                            try {
                                if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && getJioInstreamVideo() != null) {
                                    jioAdView?.removeAllViews()
                                }
                            } catch (exception: Exception) {
                            }
                            val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_ADPOD_TIMEOUT)
                            jioAdError.errorDescription = "AdPod Timeout error"
                            jioAdViewListener?.adFailedToLoad(
                                jioAdError,
                                true,
                                ErrorRequestModel.Severity.MED,
                                adId,
                                "startPodTimer",
                                "JioAdViewController"
                            )
                        }
                    }
                }.start()
            }
        } catch (exception: Exception) {
        }
    }

    private fun closeAdPod(): Boolean {
        JioLog.d("called closeAdPod()")
        // Only instream video with a live jioInstreamVideo can be closed; otherwise false is
        // returned and nothing changes.
        if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO && jioInstreamVideo != null) {
            val currUtility: String? = jioInstreamVideo?.currentRendererUtility
            JioLog.d("currUtility $currUtility")
            // The renderer not playing is cleaned up and the playing one only has its pod timer
            // closed. A null or other value matches neither branch, and completion still runs.
            if (currUtility.equals("FIRST", ignoreCase = false)) {
                if (jioInstreamVideo?.jioVastAdRendererUtility2 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility2?.cleanUp()
                }
                if (jioInstreamVideo?.jioVastAdRendererUtility1 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility1?.closePodTimer()
                }
            } else if (currUtility.equals("SECOND", ignoreCase = false)) {
                if (jioInstreamVideo?.jioVastAdRendererUtility1 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility1?.cleanUp()
                }
                if (jioInstreamVideo?.jioVastAdRendererUtility2 != null) {
                    jioInstreamVideo?.jioVastAdRendererUtility2?.closePodTimer()
                }
            }
            jioInstreamVideo?.performCompletionTask()
            if (jioInstreamVideo != null) {
                // Clearing the reference makes a second closeAdPod return false.
                jioInstreamVideo = null
            }
            return true
        } else {
            JioLog.e("closeAdPod() API is only available for INSTREAM_VIDEO")
            return false
        }
    }


    fun cancelPodTimer() {
        JioLog.d("Cancelling the pod timer")
        // Safe to call when no timer exists; the field is nulled so a later start creates a fresh
        // timer.
        if (podTimer != null) {
            podTimer?.cancel()
        }
        podTimer = null
    }

    val predefinedMetaData: HashMap<String, String>
        get() {
            val metaData = JioAds.getInstance().predefinedMetaData

            // Only non-null view fields are written, so a null field leaves whatever value the SDK
            // map already holds for that key.
            this.jioAdView?.apply {
                channelID?.let { metaData["chid"] = it }
                channelName?.let { metaData["chnm"] = it }
                showName?.let { metaData["shnm"] = it }
                pageCategory?.let { metaData["pcat"] = it }
                sectionCategory?.let { metaData["scat"] = it }
                languageOfArticle?.let { metaData["loa"] = it }
                language?.let { metaData["lang"] = it }
                contentID?.let { metaData["ctid"] = it }
                contentType?.let { metaData["ctype"] = it }
                vendor?.let { metaData["vnm"] = it }
                actor?.let { metaData["act"] = it }
                objects?.let { metaData["obj"] = it }
                isKidsProtected?.let { metaData["iskp"] = it.value }
                gender?.let { metaData["gn"] = it.value }
                appVersion?.let { metaData["avr"] = it }
                genre?.let { metaData["gnr"] = it }
                state?.let { metaData["st"] = it }
                city?.let { metaData["ci"] = it }
                age?.let { metaData["ag"] = it }
                country?.let { metaData["co"] = it }
                pincode?.let { metaData["pc"] = it }
                keywords?.let { metaData["kwrds"] = it }
                placementName?.let { metaData["pln"] = it }
            }
            return metaData
        }

    private fun requestAd(isPrismDummyAdRequest: Boolean) {
        try {
            JioLog.i(jioAdView?.adSpotId + " :inside requestAd() ")
            // Missing context, view, ad spot id, a zero requestTimeout or a destroyed listener
            // drops the request silently. A null isDestroyed throws and is logged by the catch
            // below.
            if (mContext == null || jioAdView == null || TextUtils.isEmpty(jioAdView?.adSpotId) ||
                (jioAdView?.requestTimeout == 0) || (jioAdViewListener == null
                        || jioAdViewListener?.isDestroyed!!)
            ) {
                return
            }
            val requestModel: AdRequestModel = adRequestModel

            if (jioAdView?.adType == JioAdView.AD_TYPE.PRISM) {
                if (isPrismDummyAdRequest) {
                    // A dummy prism request sets wu to 1 and is sent without slot lookup or size.
                    requestModel.wu = 1
                    requestModel.primaryContentId = parseConfigResponse?.primaryContentId
                    requestModel.contentId = parseConfigResponse?.contentId
                    proceedWithAdRequest(requestModel)
                } else {
                    // A real prism request needs the parsed config; without it nothing is sent and
                    // no error is reported.
                    if (parseConfigResponse != null)
                    {
                        val listener: IntArray? = jioAdViewListener?.customNativeSize
                        if (listener != null) {
                            // Needs at least two entries; [300, 250] gives "300x250".
                            requestModel.prismAdSize = listener[0].toString() + "x" + listener[1]
                        }
                        // Slot id calculation
                        val jioAdView = jioAdView

                        val slots: MasterXrayResponse.Slots? =
                            if (jioAdView != null)
                                // A null videoPausedTime throws here and the request is abandoned
                                // by the catch.
                                calculateSlotId(jioAdView.videoPausedTime!!)
                            else {
                                null
                            }

                        requestModel.slotId=slots?.slotId
                        requestModel.videoPauseTime = jioAdView?.videoPausedTime!!
                        requestModel.primaryContentId = parseConfigResponse?.primaryContentId
                        requestModel.contentId = parseConfigResponse?.contentId
                        // Cleared so a real request never carries the dummy marker.
                        requestModel.wu = null
                        // No slot for the pause time is reported as no-fill instead of sending the
                        // request.
                        if (!TextUtils.isEmpty(requestModel.slotId)) {
                            proceedWithAdRequest(requestModel)
                        } else {
                            val jioAdError =
                                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                            jioAdError.errorDescription =
                                "No slot available for given timestamp"
                            jioAdView?.adFailedToLoad(
                                jioAdError, false, ErrorRequestModel.Severity.HIGH,
                                "", "requestAd", "JioAdViewController"
                            )
                        }
                    }
                }
            } else {
                // While the Fibonacci back-off timer runs, the master config is not refetched and
                // the ad is requested directly.
                if (!MasterConfigController.isMasterConfigFeboTimerRunning(getFilteredPackageName() ?: ""))
                {
                    val currentTime = System.currentTimeMillis()
                    // Expiry time is epoch milliseconds to compare with currentTime; a null result
                    // throws and is caught below.
                    val masterConfigExpiryTime: Long = MasterConfigController.getMasterConfigTime(mContext!!,
                        getFilteredPackageName() ?: ""
                    )!!
                    JioLog.d(requestModel.adspotId + " :Current time: " + currentTime + " and master config Expiry time: " + masterConfigExpiryTime)
                    JioLog.d("is AppSession Already Running: " + MasterConfigController.isAppSessionRunningForPackage(
                        getFilteredPackageName()
                    ))
                    // A new app session or an expired config forces a fetch before the ad request.
                    if (!MasterConfigController.isAppSessionRunningForPackage(getFilteredPackageName())) {
                        JioLog.d("New app session so fetching master config")
                        fetchMasterConfigData(requestModel)
                    } else if (currentTime >= masterConfigExpiryTime) {
                        JioLog.d("master config is expired so fetching again")
                        fetchMasterConfigData(requestModel)
                    } else {
                        if (!MasterConfigController.isMasterConfigApiRunning(getFilteredPackageName() ?: "")) {
                            proceedWithAdRequest(requestModel)
                        } else {
                            JioLog.d("Adding ad request into request queue")
                            // A config call is already in flight, so the request is passed to
                            // fetchMasterConfigData to be queued behind it.
                            fetchMasterConfigData(requestModel)
                        }
                    }
                } else {
                    JioLog.d("Fibo timer is running, no need to fetch master config again")
                    proceedWithAdRequest(requestModel)
                }
            }
        } catch (ex: java.lang.Exception) {
            JioLog.e(Utility.printStacktrace(ex))
        }
    }

}
