package com.galsavik.jioads.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import java.io.File
import java.util.HashMap
import java.util.concurrent.Executors
import org.json.JSONObject

class JioAdViewController {

    var jioAdView: JioAdView? = null
    var jioAdViewListener: JioAdViewListener? = null
    internal var mContext: Context? = null
    private var mAdData: Any? = null
    private var mAdType: JioAdView.AD_TYPE? = null

    /**
     * Maps an ad id to the local path of its cached media file. Filled both when a valid cached
     * file is found and when one was already cached in processVideoAd.
     */
    private var mVastCachedPath: HashMap<String, String>? = hashMapOf()

    private var jioAdParser: JioAdParser? = null

    /**
     * Index of the latest getAdUrls entry taken for caching. Entry 0 is handled in processVideoAd,
     * so downloadNextVideo starts from entry 1.
     */
    private var adCounter = 0

    fun processVideoAd(ad: Any?) {
        // Stored before the guards, so downloadNextVideo still sees this ad even when this call
        // returns early.
        mAdData = ad

        if (mContext == null || jioAdView == null) {
            return
        }

        if (jioAdViewListener == null || jioAdViewListener?.isDestroyed() == true) {
            return
        }

        if (ad == null || ad == "") {
            jioAdViewListener?.setAdState(JioAdView.AdState.FAILED)

            var jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
            jioAdError.errorDescription = "No ad in inventory"

            // A native video ad that is still waiting for a video to complete gets the error on
            // the view, and adFailedToLoad is not called.
            if (isNativeVideoAd()) {
                if (jioAdViewListener != null && jioAdViewListener?.isWaitingForVideoAdToComplete() == true) {
                    jioAdView?.setJioAdError(jioAdError, true)
                    return
                }
            }
            jioAdViewListener?.adFailedToLoad(
                error = jioAdError,
                playCompanion = true,
                severity = ErrorRequestModel.Severity.HIGH,
                adId = getAdId(),
                methodName = "processVideoAd",
                className = "JioAdViewController"
            )
            return
        }

        if (mAdData is VastModel) {

            var totalAdUrls = (mAdData as VastModel?)?.getAdUrls(mContext, jioAdView)

            JioLog.d("${jioAdView?.adSpotId}: Total ad url ${totalAdUrls?.size}")

            if (totalAdUrls != null && totalAdUrls.isNotEmpty()) {
                callToOnAdReceived()


                // Only the first entry is checked for caching here. Fields used are 0 url, 1 type,
                // 2 ad id, 7 preference key and 8 alternate key.
                if (totalAdUrls[0][9] == false) {

                    var videoUrl = totalAdUrls[0][0]!!.toString()
                    var videoType = totalAdUrls[0][1]!!.toString()
                    var adId = totalAdUrls[0][2]!!.toString()
                    var prefKeyName = totalAdUrls[0][7]!!.toString()
                    var altKey = if (totalAdUrls[0][8] == null) null else totalAdUrls[0][8].toString()

                    JioLog.d("${jioAdView?.adSpotId}: videoUrl $videoUrl")
                    JioLog.d("${jioAdView?.adSpotId}: adId $adId")


                    // A non-empty alternate key replaces the preference key used to look up and
                    // store the cached file.
                    if (!TextUtils.isEmpty(altKey)) {
                        prefKeyName = altKey!!
                    }

                    var videoCached = false

                    // Streaming media is never looked up in the cache. The check reads the model's
                    // type for entry 0, and caching below reads the entry's own type field.
                    if (mContext != null && (mAdData as VastModel).getVideoType(0) != "streaming") {
                        val videoCachePath =
                            Utility.isFileCached(
                                videoUrl,
                                SPHelper.getSharedPreference(mContext!!, "video_cache_pref"),
                                prefKeyName
                            )

                        videoCached = videoCachePath != null
                        if (videoCached) mVastCachedPath?.put(adId, videoCachePath!!)

                        JioLog.d("isFileCached already from processVideoAd= $videoCached")
                    }
                    val mediaType = if (mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO)
                        JioAds.MediaType.AUDIO
                    else
                        JioAds.MediaType.VIDEO
                    val canStoreMediaFile = Utility.canStoreMediaFile(mContext, mediaType)
                    JioLog.d("getCacheMode()= ${jioAdViewListener?.getCacheMode()}")
                    // A download starts only if storage allows this media type, the cache mode is
                    // VIDEO, AUDIO or ALL, and no valid cached copy exists.
                    if ((canStoreMediaFile) && (jioAdViewListener?.getCacheMode() == JioAds.MediaType.VIDEO || jioAdViewListener?.getCacheMode() == JioAds.MediaType.AUDIO || jioAdViewListener?.getCacheMode() == JioAds.MediaType.ALL)) {
                        if (!videoCached && videoType != "streaming") {
                            JioLog.d("Attempting Video/Audio Caching...")
                            if (mAdData is VastModel) {
                                cancelAdRequestTimer()
                                cacheVideo(
                                    videoUrl,
                                    adId,
                                    prefKeyName
                                )
                            }
                        }
                    }
                }
                // Posted to the main looper whether or not a download started, so preparation runs
                // on the main thread after this call returns.
                Handler(Looper.getMainLooper()).post {
                    prepareVastAd(false)
                }
            } else {
                // An empty url list is handled by ad type. Video, interstitial and audio types
                // fail, while native types need a main image.
                if (mAdType != null) {
                    if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO || mAdType == JioAdView.AD_TYPE.INTERSTITIAL || mAdType == JioAdView.AD_TYPE.INSTREAM_AUDIO) {
                        var error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                        jioAdViewListener?.adFailedToLoad(
                            error = error,
                            playCompanion = true,
                            severity = ErrorRequestModel.Severity.HIGH,
                            adId = getAdId(),
                            methodName = "processVideoAd",
                            className = "JioAdViewController"
                        )

                    } else if (mAdType == JioAdView.AD_TYPE.CONTENT_STREAM || mAdType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                        if (TextUtils.isEmpty(jioAdParser?.getMainImage())) {
                            var error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                            error.errorDescription = "Insufficient elements for Content Stream Native Ad"
                            jioAdViewListener?.adFailedToLoad(
                                error = error,
                                playCompanion = true,
                                severity = ErrorRequestModel.Severity.HIGH,
                                adId = getAdId(),
                                methodName = "processVideoAd",
                                className = "JioAdViewController"
                            )
                        } else {
                            callToOnAdReceived()
                        }
                    } else if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
                        if (TextUtils.isEmpty(jioAdParser?.getMainImage()) || (jioAdParser?.getCustomImages() != null && jioAdParser?.getCustomImages()!!.length() > 0)) {
                            var error: JioAdError
                            error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                            error.errorDescription = "Insufficient elements for Custom Native Ad"
                            jioAdViewListener?.adFailedToLoad(
                                error = error,
                                playCompanion = true,
                                severity = ErrorRequestModel.Severity.HIGH,
                                adId = getAdId(),
                                methodName = "processVideoAd",
                                className = "JioAdViewController"
                            )
                        } else {
                            callToOnAdReceived()
                        }
                    }
                }
            }

        } else {
            // Any ad that is not a VastModel is reported as a rendition error.
            var jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            jioAdViewListener?.adFailedToLoad(
                error = jioAdError,
                playCompanion = true,
                severity = ErrorRequestModel.Severity.HIGH,
                adId = getAdId(),
                methodName = "processVideoAd",
                className = "JioAdViewController"
            )
        }
    }

    private fun downloadNextVideo() {
        // Each call, including each recursive call, creates a new single-thread executor.
        var executor = Executors.newSingleThreadExecutor()
        executor?.let {
            it.submit {
                JioLog.d("Inside downloadNextVideo")
                if (mAdData != null && (mAdData is VastModel)) {
                    val totalAdUrls = (mAdData as VastModel?)?.getAdUrls(mContext, jioAdView)

                    // Stops once the last entry is reached. For example, with 3 entries it runs
                    // for counter 0 to 1 and 1 to 2, then stops.
                    if (totalAdUrls != null && (adCounter + 1) < totalAdUrls.size) {
                        adCounter++

                        var videoUrl = totalAdUrls[adCounter][0]!!.toString()
                        var videoType = totalAdUrls[adCounter][1]!!.toString()
                        val adId = totalAdUrls[adCounter][2]!!.toString()
                        // Unlike processVideoAd, the preference key here is prefixed with the ad
                        // id and an underscore.
                        var prefKeyName = adId + "_" + totalAdUrls[adCounter][7]!!.toString()
                        var altKey = totalAdUrls[adCounter][8]!!.toString()

                        JioLog.d("${jioAdView?.adSpotId}: downloading videoUrl: $videoUrl")
                        JioLog.d("${jioAdView?.adSpotId}: adId $adId")

                        if (!TextUtils.isEmpty(altKey)) {
                            prefKeyName = altKey
                        } else if (TextUtils.isEmpty(prefKeyName)) {
                            prefKeyName = ""
                        }

                        val videoCached =
                            if ((mAdData as VastModel).getVideoType(adCounter) != "streaming") {
                                isVideoAvailableLocally(videoUrl, adId, prefKeyName)
                                    .also { JioLog.d("isVideoCached already from downloadNextVideo= $it") }
                            } else {
                            false
                        }
                        var canStoreVideo = Utility.canStoreMediaFile(mContext, JioAds.MediaType.VIDEO)
                        // Only VIDEO or ALL cache mode downloads here. In every other case the
                        // entry is skipped and the next one is tried.
                        if ((jioAdViewListener?.getCacheMode()==JioAds.MediaType.VIDEO || jioAdViewListener?.getCacheMode()==JioAds.MediaType.ALL) && canStoreVideo && !videoCached && videoType != "streaming") {
                            cacheVideo(videoUrl, adId, prefKeyName)
                        } else {
                            downloadNextVideo()
                        }
                    }
                }
            }
        }
    }

    private fun isVideoAvailableLocally(
        fileUrl: String?,
        adId: String?,
        filename: String?
    ): Boolean {
        try {
            if (fileUrl != null && !TextUtils.isEmpty(fileUrl) && mContext != null) {
                // Key choice: a non-empty filename first, then the URL without its query string
                // (for example, "a/v.mp4?t=1" becomes "a/v.mp4"), else "".
                val prefKeyName: String = when {
                    !TextUtils.isEmpty(filename) -> filename!!
                    fileUrl.contains("?") -> fileUrl.substring(0, fileUrl.indexOf("?"))
                    else -> ""
                }

                JioLog.d("Checking if video is already available in local memory.Key: $prefKeyName")
                val stringValue =
                    SPHelper.get(mContext!!, 0, "video_cache_pref", prefKeyName, "") as String
                if (!TextUtils.isEmpty(stringValue)) {
                    val jsonObject = JSONObject(stringValue)
                    // optLong returns 0 when expiryTime is absent, so such an entry counts as
                    // expired and is removed.
                    val expiry_time = jsonObject.optLong("expiryTime")
                    val path = jsonObject.optString("cachePath")
                    val currentTime = System.currentTimeMillis()
                    val userWaitTimeFile = File(path)
                    return if (currentTime < expiry_time) {
                        // When the entry is unexpired but the file is gone, this returns false and
                        // leaves the preference entry in place.
                        if (userWaitTimeFile.exists() && mVastCachedPath != null) {
                            JioLog.d("Video is already cached. It will be shown from local directory")
                            mVastCachedPath!![adId!!] = path
                            true
                        } else {
                            false
                        }
                    } else {
                        // An expired entry has both its file and its preference entry removed, so
                        // the next check finds nothing.
                        if (userWaitTimeFile.exists())
                            userWaitTimeFile.delete()

                        SPHelper.remove(mContext!!, "video_cache_pref", prefKeyName)
                        JioLog.d("Local stored video has been expired. Deleting from local directory")

                        false
                    }
                }

                JioLog.d("Video is not cached")
                return false
            }
        } catch (e: Exception) {
            // Malformed JSON or a null adId on a hit ends up here and is treated as not cached.
            JioLog.e("Exception while checking video cached status-->" + Utility.printStacktrace(e))
            return false
        }
        // Reached when the URL is empty or there is no context.
        return false
    }


}
