/*
 * Plays instream video ads for one ad spot from an online source, and falls back to a downloaded
 * offline playlist when the online ad fails to load. cacheAd builds and caches an online
 * JioAdView, and loadAd then mounts it in the layout that cacheAd saved. Separately,
 * loadOfflineAds fetches ad data with a second JioAdView, collects AdData entries in mMediaList,
 * downloads each video through DownloadManager and stores the list as JSON in shared preferences,
 * which playOfflineAd later reads to drive OfflineVideoAdController. Pending tracker URLs saved
 * from earlier playback are fired on worker threads before caching and playing. The flags
 * isVideoPlaying, offlineAdInitialized and isOfflineVideoPlaying are shared by the callbacks and
 * decide which path runs and which source the getters read.
 */
package com.galsavik.jioads.screensaver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.jioads.adinterfaces.AdsStatusListener
import com.galsavik.jioads.adinterfaces.JioAd
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdListener
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.screensaver.model.TrackingEvents
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The public adspotId property and the private mAdspotId copy hold the same value; the offline
 * fetch reads the former, while the online view and the logs read the latter.
 */
class JioAdVideoManager(context: Context, val adspotId: String) {
    /*
    * Define Data Members
    * */
    private var mContext: Context = context
    private var mAdspotId: String = adspotId
    /**
     * Receives the callbacks forwarded from both the online and the offline paths; while it is
     * null, those events are dropped.
     */
    internal var mAdListener: JioAdVideoListener? = null
    private var jioAd: JioAd? = null

    /**
     * Set only by cacheAd, so loadAd and the offline fallback have no container until cacheAd has
     * run.
     */
    private var adLayout: FrameLayout? = null
    /**
     * Starts true and is overwritten by each onAdDataPrepared. While it is false, onAdPrepared
     * asks for the next ad data. Once it is true, prepareForDownload starts the downloads.
     */
    private var isLastAd = true
    /**
     * Counts completion receivers that found every entry downloaded. With 3 ads there are 3
     * receivers, none unregistered early, so the last completion broadcast reaches all 3: count
     * goes 1, 2, 3, and at 3 == size it resets and notifies once.
     */
    private var count: Int = 0

    /**
     * Holds the entries to download, with at most one entry per metaID. playOfflineAd replaces it
     * with the stored copy, and onDestory clears it.
     */
    private var mMediaList: ArrayList<AdData> = ArrayList()
    private var mTrackerStats: ArrayList<AdTrackerStats> = ArrayList()
    /**
     * Zero means no custom container; cacheAd applies any other value to the new online view.
     */
    private var customAdContainer = 0
    private var downloadManager: DownloadManager? = null
    private var isFirstTimeOfflineAdLoaded = false
    /**
     * Chooses the source for getAdTitle and the other getters: it becomes true when offline
     * playback starts and false when playVideo loads the online view.
     */
    private var isOfflineVideoPlaying = false
    /**
     * Makes onAdPrepared forward only once. It stays true until media end, closeAd, an offline
     * error or offline completion clears it.
     */
    private var isVideoPlaying = false
    private var onlineJioAdView: JioAdView? = null
    private var offlineJioAdView: JioAdView? = null
    /**
     * True from the moment the offline player is initialized until offline completion. While it is
     * true, further online failures do not start a second offline playback.
     */
    private var offlineAdInitialized = false
    private var downloadCompleted = false
    private var allAdsCached = false
    private var videoAdController: OfflineVideoAdController? = null
    /**
     * Layout id handed to OfflineVideoAdController; it stays 0 unless
     * setOfflineInstreamAdContainer is called first.
     */
    private var offlinePlayerLayout = 0
    /**
     * Kept in a field so a download failure can be routed through the same online failure handler.
     */
    private var jioAdListener: JioAdListener ? = null
    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * Tracks every download receiver still registered, so onDestory can unregister any that never
     * saw all downloads finish.
     */
    private val downloadReceivers: ArrayList<BroadcastReceiver> = ArrayList()
    /**
     * Applied to the online view only when non-null.
     */
    private var adPodVariant : Constants.AdPodVariant ? = null

    /**
     * Read only when cacheAd builds the online view, so call it before cacheAd.
     */
    fun setCustomInstreamAdContainer(container: Int) {
        customAdContainer = container

    }

    /**
     * Like the custom container, this takes effect only on the next cacheAd.
     */
    fun setAdPodVariant(adPod : Constants.AdPodVariant){
        adPodVariant = adPod
    }

    /**
     * The offline fetch runs only when Utility.isPackage returns false for the package name
     * checked here; the same check also disables the offline fallback and tracker flushing.
     */
    fun loadOfflineAds() {
        if(!Utility.isPackage(mContext, "com.galsavik.halotv", null)) {
            fetchOfflineVideoAds()
        }
    }

    /**
     * The layout is stored before anything else because the failure callback later hands it to
     * playOfflineAd. Saved trackers are then flushed, and any existing online view is replaced by
     * a fresh one.
     */
    fun cacheAd(adLayout : FrameLayout){
        this.adLayout = adLayout
        firePendingTrackers()

        // mContext has a non-null type, so in practice only an empty adspot id leads to the error
        // branch.
        if (mContext != null && !TextUtils.isEmpty(mAdspotId)) {
            // The previous view is destroyed so its listener stops delivering events once the new
            // view takes over.
            if (onlineJioAdView != null) {
                onlineJioAdView?.onDestroy()
            }
            onlineJioAdView = null
            onlineJioAdView = JioAdView(
                mContext, mAdspotId,
                JioAdView.AD_TYPE.INSTREAM_VIDEO
            )
            jioAdListener = object : JioAdListener() {
                override fun onAdChange(jioAdView: JioAdView, adNumber: Int) {
                    JioLog.d("Online: OnAdChange Online");
                    mAdListener?.onAdChange(jioAdView)
                }

                override fun onAdFailedToLoad(jioAdView: JioAdView, e: JioAdError?) {
                    JioLog.e("Online: " + mAdspotId + " On Ad Failed :: " + e?.errorDescription)
                    JioLog.d("Offline video status " + (videoAdController == null) + " and " + videoAdController?.isPlayerRunning())
                    // When the package check is true, an online failure is reported as a no-fill
                    // and no offline playback is tried.
                    if ((Utility.isPackage(mContext, "com.galsavik.halotv", null))
                    ) {
                        var jioAdError = JioAdError.getJioAdError(
                            JioAdError.JioAdErrorType.ERROR_NOFILL
                        )
                        jioAdError.errorDescription = "No Fill"
                        if (mAdListener != null) mAdListener!!.onAdFailedToLoad(
                            jioAdView,
                            jioAdError
                        )
                    } else if (!offlineAdInitialized){

                        // Set before the fallback starts, so a late onAdPrepared from the online
                        // view is not forwarded while offline video plays.
                        isVideoPlaying = true
                        JioLog.d("Offline: Switching to Offline Video Playback because "+ e?.errorDescription)
                        playOfflineAd(adLayout, object : AdPlaybackListener {
                            // An offline failure reaches the publisher as a no-fill whose
                            // description is the title, for example "EMPTY MEDIA".
                            override fun onAdError(title: String, description: String) {
                                JioLog.d("Offline: onAdError() called: $title, $description")
                                var jioAdError = JioAdError.getJioAdError(
                                    JioAdError.JioAdErrorType.ERROR_NOFILL
                                )
                                jioAdError.errorDescription = title
                                if (mAdListener != null) mAdListener!!.onAdFailedToLoad(
                                    jioAdView,
                                    jioAdError
                                )
                            }

                            // Only logged here; handing playback back to the online view happens
                            // in onAdCompleted inside playOfflineAd.
                            override fun onAdMediaCompleted() {
                                JioLog.d("Offline: onAdMediaCompleted()")
                            }
                        })
                    }else {
                        // Reached when offlineAdInitialized is already true, so the running
                        // offline playback is left alone.
                        JioLog.e("Online OnAdFailed :Offline video already playing")
                    }
                }

                override fun onAdClosed(jioAdView: JioAdView, isVideoCompleted: Boolean, isEligibleForReward: Boolean) {
                    if (mAdListener != null) mAdListener!!.onAdClosed(jioAdView)
                }

                override fun onAdPrepared(jioAdView: JioAdView) {
                    JioLog.d("Online: Inside onAdPrepared()")
                    JioLog.d("Online: isVideoPlaying : $isVideoPlaying")
                    // Only the first prepare after a reset is forwarded; clearing
                    // offlineAdInitialized then lets a later online failure fall back offline
                    // again.
                    if (!isVideoPlaying) {
                        JioLog.d("Online: First Time Video is been played")
                        if (mAdListener != null) mAdListener!!.onAdPrepared(jioAdView)
                        isVideoPlaying = true
                        offlineAdInitialized = false
                    } else {
                        JioLog.d("Online: Video is already playing")
                    }
                }

                override fun onAdRender(jioAdView: JioAdView) {
                    JioLog.d("Online: Inside onAdRender()")
                    if (mAdListener != null) mAdListener!!.onAdRender(jioAdView)
                }

                override fun onAdMediaEnd(jioAdView: JioAdView) {
                    JioLog.d("Online: Inside onAdMediaEnd()")
                    // Clearing the flag here lets the next prepared online ad be forwarded again.
                    isVideoPlaying = false
                }

                override fun onAdClicked(jioAdView: JioAdView) {
                    JioLog.d("Online: Inside onAdClicked()")
                    if (mAdListener != null) mAdListener!!.onAdClicked(jioAdView)
                }

                override fun onAdReceived(jioAdView: JioAdView) {
                    JioLog.d("Online: Inside onAdReceived()")
                    if (mAdListener != null) mAdListener!!.onAdReceived(jioAdView)
                }
            }
            // The listener and the options are set before cacheAd so the first callbacks already
            // go to this manager.
            onlineJioAdView?.setAdListener(jioAdListener)
            if(customAdContainer != 0) {
                onlineJioAdView?.setCustomInstreamAdContainer(customAdContainer)
            }
            if(adPodVariant != null){
                onlineJioAdView?.adpodVariant = adPodVariant!!
            }
            JioLog.d("Online CacheAd Adspot Hash: " + this.onlineJioAdView?.getHashCode())
            // Media caching is enabled before cacheAd so the request covers all media types.
            onlineJioAdView?.enableMediaCaching(JioAds.MediaType.ALL)
            onlineJioAdView?.cacheAd()

        } else {
            // Reached when the adspot id is empty; the view passed on is whatever onlineJioAdView
            // held before, possibly null.
            var jioAdError = JioAdError.getJioAdError(
                JioAdError.JioAdErrorType.ERROR_MANDATORY_PARAM_MISSING
            )
            jioAdError.errorDescription = "adspot is null"
            if (mAdListener != null) mAdListener!!.onAdFailedToLoad(onlineJioAdView, jioAdError)
        }

    }

    /**
     * Applies only to the current online view; the view that a later cacheAd builds does not get
     * this key from here.
     */
    fun setClickEventKey(keycode: Int) {
        JioLog.d("KeyCode Passed: " + keycode)
        onlineJioAdView?.setClickEventKey(keycode)
    }

    fun  setAdLoaderListener(adListener: JioAdVideoListener){
        mAdListener = adListener
    }

    /**
     * Flow: loadCustomAd leads to one onAdDataPrepared per ad, which feeds prepareForDownload.
     * onAdPrepared chains fetchNextAdData until the last ad, and onAllAdsExhausted downloads
     * whatever was collected.
     */
    private fun fetchOfflineVideoAds() {
        JioLog.d("Offline: Initiating AdView for Offline Video Download");
        offlineJioAdView = JioAdView(mContext, adspotId, JioAdView.AD_TYPE.INSTREAM_VIDEO)
        offlineJioAdView?.setAdListener(object : JioAdListener() {
            // isLastAd is recorded before prepareForDownload because that method reads it to
            // decide whether to start downloading.
            override fun onAdDataPrepared(jioAd: JioAd?, lastAd: Boolean) {
                JioLog.d("Offline: " + mAdspotId + ": onAdDataPrepared.isLastAd: " + lastAd)
                isLastAd = lastAd
                this@JioAdVideoManager.jioAd = jioAd;
                prepareForDownload(jioAd)
            }

            override fun onAdMediaProgress(totalDuration: Long, progress: Long) {
                JioLog.d("Offline: $mAdspotId: onAdMediaProgress() callback totalDuration = $totalDuration, progress = $progress"
                )
            }

            // Fetch failures go to the same mAdListener as online failures, so the publisher
            // cannot tell them apart by callback.
            override fun onAdFailedToLoad(jioAdView: JioAdView, jioAdError: JioAdError?) {
                JioLog.d("Offline: " + mAdspotId + ": Error while fetching offline ads.Error= "+ jioAdError?.errorDescription)
                mAdListener?.onAdFailedToLoad(jioAdView, jioAdError)
            }

            override fun onAdClosed(jioAdView: JioAdView, isVideoCompleted: Boolean, isEligibleForReward: Boolean) {
                JioLog.d(("Offline: " + mAdspotId + ": onAdClosed"))
            }

            override fun onAdPrepared(jioAdView: JioAdView) {
                JioLog.d("Offline: " + mAdspotId + ": onAdPrepared, " + isLastAd)
                if (!isLastAd) {
                    jioAdView?.fetchNextAdData()
                }
            }

            override fun onAdReceived(jioAdView: JioAdView) {
                JioLog.d("Offline: $mAdspotId:onAdReceived")
                if (mAdListener != null) {
                    mAdListener!!.onAdReceived(jioAdView)
                }
            }

            override fun onAdRender(jioAdView: JioAdView) {
                JioLog.d(mAdspotId + ": Offline ad onAdRender")
                if (mAdListener != null) {
                    mAdListener!!.onAdRender(jioAdView)
                }
            }

            override fun onAdMediaEnd(jioAdView: JioAdView) {
                JioLog.d("Offline: " + mAdspotId + ": onAdMediaEnd")
                if (mAdListener != null) {
                    mAdListener!!.onAdRender(jioAdView)
                }
            }

            // Marks the chain as finished and downloads the collected entries;
            // downloadOfflineVideo skips any entry already recorded as downloaded.
            override fun onAllAdsExhausted() {
                JioLog.d("Offline: " + mAdspotId + ": onAllAdsExhausted")
                isLastAd = true;
                JioLog.d("Offline: "+mMediaList.size)
                if (!mMediaList.isEmpty()) {
                    downloadOfflineVideo(mMediaList);
                }
            }
        })
        offlineJioAdView?.setRequestedAdDuration(120)
        offlineJioAdView?.loadCustomAd()
    }

    /**
     * Requires cacheAd first: a null layout is only logged, but a null online view, as after
     * closeAd or onDestory, makes the non-null assertion throw.
     */
    fun loadAd() {
        JioLog.d("$mAdspotId: JioAdLoader loadAd() is called")
        adLayout?.let { playVideo(it,onlineJioAdView!!)
        } ?: JioLog.e("Layout is null")
    }

    /* Offline Ads Related Code Starts */

    private fun prepareForDownload(ad: JioAd?) {
        // Derives the local file name from the URL path by turning slashes into underscores and
        // dropping the leading one, so the path "/a/b/clip.mp4" becomes "a_b_clip.mp4".
        try {

            JioLog.d("Offline: Preparing to download Ad : " + ad?.getAdId())
            var finalUrlPath: String? = null
            val urlPath: String? = ad?.videoAd?.media?.mediaUrl
            val uri = Uri.parse(urlPath)
            finalUrlPath = uri.path
            if (!TextUtils.isEmpty(finalUrlPath)) {
                if (finalUrlPath!!.contains("/")) {
                    finalUrlPath = finalUrlPath.replace("/", "_")
                    finalUrlPath = finalUrlPath.removePrefix("_")
                }
            }
            //  The place where we will be storing our File.
            JioLog.d(
                mAdspotId + ": Final urlPath= " + finalUrlPath
            )
            // destFileName is a file URI string used as the DownloadManager destination, while
            // tempFileLocation is the plain path used for the existence check; both point at the
            // same file.
            val destFileName = (Uri.fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS))
                .toString() + "/" +Util.DOWNLOAD_FOLDER_NAME + "/"
                    + finalUrlPath)
            var tempFileLocation: String?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                tempFileLocation =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + Util.DOWNLOAD_FOLDER_NAME + "/" + finalUrlPath
            } else {
                tempFileLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + Util.DOWNLOAD_FOLDER_NAME + "/" + finalUrlPath
            }

            JioLog.d("Offline: destFileName : $destFileName")
            JioLog.d(
                "Offline: TempFileLocation For checking if file exists: " + tempFileLocation
            )
            var tempFile = File(tempFileLocation)
            JioLog.d("Offline: " + mAdspotId + ": Is " + tempFile + " exist: " + tempFile.exists())
            // On the first ad of a fetch the in-memory list is still empty, so any stored list is
            // cleared and the new downloads replace it.
            val mediaInfo = Util.getOfflineMediaData(mContext, "mediaTrackers")
            if(mediaInfo.length > 0){
                if (mMediaList.isEmpty()) {
                    SPHelper.store(mContext, 0,"offline_video_cache_pref", "mediaTrackers", "")
                }
            }

            // An existing file is deleted so the new download writes a fresh copy under the same
            // name.
            if (tempFile.exists()) {
                //delete file and download again
                JioLog.d("Offline: " + mAdspotId + ": Deleting files from download folder")
                tempFile.delete()
                if (mContext != null) {
                    mContext!!.deleteFile(tempFile.name)
                }
                tempFile.getCanonicalFile().delete()
            }

            JioLog.d("Is File Existing for AdID:  " + ad?.getAdId() + ": " + tempFile.exists())
            // metaID ends up as the "id" of the last "ads" entry that has a "meta.id", or stays ""
            // when none does.
            val metaDataJson = JSONObject(ad?.getMetadata().toString())
            val jsonArray: JSONArray = metaDataJson.getJSONArray("ads")
            var metaID = ""
            for (i in 0 until jsonArray.length()) {
                val adsArrayObject = jsonArray.getJSONObject(i)
                if (adsArrayObject.has("meta")) {
                    val metaObj = adsArrayObject.getJSONObject("meta")
                    if (metaObj.has("id")) {
                        metaID = metaObj.getString("id")
                    }
                }
            }

            //Make new Ad Data 
            val newAdData = AdData(destFileName,  ad?.getMetadata().toString(), mAdspotId, metaID,ad?.videoAd)
                // Entries are compared by metaID only, so if every ad lacks a meta id, all of them
                // compare equal to "" and only the first is kept.
                var isNewAd = true
            // Only add the ad if no entry with the same meta id is already in the list
            if (mMediaList.size > 0) {
                for (a in mMediaList) {
                    if (a.metaID == newAdData.metaID) {
                        isNewAd = false
                        break
                    }
                }
                if (isNewAd) {
                    mMediaList.add(newAdData)
                }
            } else {
                mMediaList.add(newAdData)
            }
            JioLog.d("Offline: Adding Ad into mediaList: " + ad?.getAdId())
            // Downloads start only once the last ad of the chain has been prepared; earlier calls
            // just add entries to the list.
            if (isLastAd) {
                if (!mMediaList.isEmpty()) {
                    JioLog.e(
                        "Offline: " + mAdspotId + ": last ad and mMediaList is not null so trying to download videos"
                    )
                    downloadOfflineVideo(mMediaList)
                } else {
                    JioLog.d("Offline: Media List is empty while downloading all videos")
                }
            }
        } catch (e: Exception) {
            JioLog.e("Offline: Error while preparing for offline video download: " + Utility.printStacktrace(e))
        }
    }

    /**
     * A single exception stops the loop, so the entries after the failing one are not started in
     * this call.
     */
    private fun downloadOfflineVideo(mMediaList: ArrayList<AdData>) {
        try {
            JioLog.d("Offline: Inside DownloadOfflineVideo list size : " + mMediaList.size)
            for (i in mMediaList.indices) {
                val aAdData = mMediaList.get(i)
                val isAlreadyDownloaded: Boolean = Util.checkAlreadyDownloded(mContext, "mediaTrackers", aAdData)
                JioLog.e("Offline: Video id " + aAdData.metaID + " already downloded : " + isAlreadyDownloaded)
                if (!isAlreadyDownloaded) {
                    handleDownloadVideo(aAdData)
                } else {
                    JioLog.e("Offline: Avoiding Download Video ID " + aAdData.metaID)
                }
            }
        } catch (e: Exception) {
            JioLog.e("Offline: Error while downloading offline video: " + Utility.printStacktrace(e))
        }
    }

    /**
     * The media URL is read from the first "ads" element's "media.url" in the stored metadata; if
     * it comes out empty, the entry is skipped without any callback.
     */
    private fun handleDownloadVideo(data: AdData) {
        JioLog.e("Offline: downloading started")
        val mediaObject: String = data.mediaObject
        var mediaURL = ""
        try {
            val jsonObject = JSONObject(mediaObject)
            val adsJsonArray = jsonObject.optJSONArray("ads")
            val adsObj = adsJsonArray.optJSONObject(0)
            val mediaObj = adsObj.optJSONObject("media")
            mediaURL = mediaObj.optString("url")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (!TextUtils.isEmpty(mediaURL)) {
            JioLog.e("Offline: media url : $mediaURL")
            downloadVideo(mContext, mediaURL,data, mMediaList, object : AdCacheListener {
                override fun onAdError(title: String, description: String) {
                    JioLog.e("Offline Video download failed onAdError: $title")
                    var jioAdError = JioAdError.getJioAdError(
                        JioAdError.JioAdErrorType.ERROR_AD_DOWNLOADING
                    )
                    if (jioAdListener != null) jioAdListener!!.onAdFailedToLoad(
                        onlineJioAdView!!,
                        jioAdError
                    )
                }

                // Tells the publisher that offline media is ready; the argument is always an empty
                // string.
                override fun onAdLoadComplete() {
                    if (mAdListener != null) mAdListener!!.onOfflineVideoDownloaded("")
                }
            })
        }
    }

    /**
     * Registers one completion receiver per download, then enqueues the request. Storing the id in
     * data updates the element inside mMediaList, and the receivers match broadcasts against it.
     */
    private fun downloadVideo(context : Context, url : String , data : AdData, mMediaList:ArrayList<AdData>, mAdListener : AdCacheListener){

        // initializing our downloadmanger
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val onComplete: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {

                // on below line we are checking
                // if download is complete.
                val downID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // A broadcast without a download id is ignored.
                if (downID == -1L) return
                // Only downloads whose DownloadManager status is successful count; failed or
                // missing rows leave the entry marked as not downloaded.
                val cursor = downloadManager?.query(DownloadManager.Query().setFilterById(downID))
                val succeeded = cursor != null && cursor.moveToFirst() &&
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
                cursor?.close()
                if (!succeeded) return
                // Every receiver sees every completion broadcast, so each one marks the entry that
                // matches the broadcast id, not just its own.
                for (i in mMediaList.indices) {
                    if (mMediaList.get(i).downloadID == downID) {
                        mMediaList.get(i).isDownloaded = true
                    }
                }
                // Until every entry is marked, the receivers stay registered. After that, each
                // receiver unregisters itself and writes the list again.
                if (allAdsDownloaded()) {
                    count++
                    // on below line we are unregistering
                    // our download receiver.
                    mContext.unregisterReceiver(this)
                    downloadReceivers.remove(this)
                    val gson = Gson()
                    val jsonStringM = gson.toJson(mMediaList)
                    JioLog.d("Offline Video Download complete, Storing video trackers in SP")
                    if(mAdListener != null) {
                        // The stored JSON includes each entry's file path, metadata, download id
                        // and downloaded flag; playOfflineAd and fireOfflinePendingTrackers read
                        // it back.
                        SPHelper.store(mContext, 0,"offline_video_cache_pref", "mediaTrackers", jsonStringM)
                        if(count == mMediaList.size){
                            count = 0
                            mAdListener.onAdLoadComplete()
                        }
                    }
                }
            }
        }
        context.registerReceiver(onComplete,IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        downloadReceivers.add(onComplete)
        val requestUri = Uri.parse(url)
        val request = DownloadManager.Request(requestUri)
        JioLog.d("Offline: Downloading offline video to following location: " + data.mediaFilePath)
        request.setDestinationUri(Uri.parse(data.mediaFilePath))
        data.downloadID = downloadManager!!.enqueue(request)
    }


    /**
     * Returns true for an empty list, so a receiver on an emptied list treats the set as complete.
     */
    fun allAdsDownloaded(): Boolean {
        if (!mMediaList.isEmpty()) {
            for (aAdData in mMediaList) {
                if (!aAdData.isDownloaded) {
                    return false
                }
            }
            return true
        }
        return true
    }

    interface AdCacheListener {
        fun onAdError(title: String, description: String)
        fun onAdLoadComplete()
    }

    interface AdPlaybackListener {
        fun onAdError(title: String, description: String)
        fun onAdMediaCompleted()
    }

    /**
     * Plays the stored offline playlist in adContainer. A missing or unparsable list reports
     * "EMPTY MEDIA" and clears isVideoPlaying, so the online path can forward a later prepare.
     */
    private fun playOfflineAd(adContainer: FrameLayout, adPlaybackListener: AdPlaybackListener) {
        JioLog.d("Offline: Inside playOfflineAd()")
        if (mContext != null) {
            firePendingTrackers()
            JioLog.d("Offline: After firing pending trackers")
            val mediaDetail = Util.getOfflineMediaData(mContext, "mediaTrackers")
            if (mediaDetail.length == 0) {
                JioLog.d("Offline: Media is not yet downloaded")
                isVideoPlaying = false
                adPlaybackListener.onAdError(
                    "EMPTY MEDIA",
                    "Media is not yet downloaded"
                )
                return
            }
            JioLog.d("Offline: Media is downloaded")
            try {
                val gsonObj = Gson()
                 // Replaces the in-memory list with the stored copy, so playback uses what
                 // finished downloading earlier rather than what is currently being fetched.
                 mMediaList = gsonObj.fromJson(
                    mediaDetail,
                    object :
                        TypeToken<ArrayList<AdData?>?>() {}.type
                )
            } catch (ex: Exception) {
                JioLog.d("Offline: Error while parsing media list")
                isVideoPlaying = false
                adPlaybackListener.onAdError(
                    "EMPTY MEDIA",
                    "Media is not yet downloaded"
                )
                return
            }
            isOfflineVideoPlaying = true;
            adContainer.setVisibility(View.VISIBLE)
            val playerListener: OfflineVideoAdController.PlayerPlaybackState = object :
                OfflineVideoAdController.PlayerPlaybackState {
                override fun playbackState(state: Int) {
                    JioLog.d("Offline: Player state change: $state")
                    // 4: playback has ended
                    if (state == 4) {
                        adPlaybackListener.onAdMediaCompleted()
                    }
                }
            }
            // Needs the online view to exist; cacheAd creates it before the failure callback that
            // leads here can run.
            videoAdController = OfflineVideoAdController(mContext, adContainer, playerListener, onlineJioAdView!!, offlinePlayerLayout)
            JioLog.d("Offline: mMediaList Size : " + mMediaList.size)
            JioLog.d("Offline: mMediaList Size : initializePlayer")
            // Offline ad changes reach the publisher with a null view, since no JioAdView plays
            // offline media.
            videoAdController?.initializePlayer(mMediaList,object  : AdsStatusListener(){
                override fun onAdChange(mediaObject: String) {
                    JioLog.d("Offline: OnAdChange")
                    mAdListener?.onAdChange(null)
                }

                // On completion the player is released, the offline fetch view is destroyed and
                // both flags are reset before the online view is tried again through playVideo.
                override fun onAdCompleted(jioAdView: JioAdView) {
                    JioLog.d("Offline: onAdCompleted")
                    JioLog.d("Online JioAdView State inside OnAdCompleted : " + jioAdView.adState)
                    videoAdController?.releasePlayer()

                    // With the fetch view gone, a new loadOfflineAds is needed to fetch and
                    // download offline ads again.
                    if(offlineJioAdView != null){
                        offlineJioAdView?.closeAd()
                        offlineJioAdView?.onDestroy()
                        offlineJioAdView = null
                    }
                    offlineAdInitialized = false

                    isVideoPlaying = false

                    playVideo(adContainer, jioAdView)

                }
            })
            // Set after initializePlayer returns, so later online failures skip the fallback until
            // onAdCompleted resets it.
            offlineAdInitialized = true;
        } else {
            JioLog.d("Offline: Context is Null")
            adPlaybackListener.onAdError(
                "Mandatory parameters missing",
                "context is null"
            )
        }
    }

    fun closeOfflineAd() {
        JioLog.d("Closing Offline Video Stream")
        if(videoAdController != null){
            videoAdController?.releasePlayer()
        }
    }

    /**
     * Mounts the view in every case, but calls loadAd only when the view is PREPARED or RECEIVED;
     * in any other state the view is attached and nothing plays.
     */
    fun playVideo(adLayout:FrameLayout, jioAdView:JioAdView){
        firePendingTrackers()
        // Clearing the container removes the offline player or the previous view before the online
        // view is added.
        adLayout.removeAllViews()
        adLayout.setVisibility(View.VISIBLE)
        adLayout.addView(jioAdView)
        JioLog.d("Online: JioAdview state inside playvideo: " + jioAdView.adState)
        if(jioAdView.adState == JioAdView.AdState.PREPARED || jioAdView.adState == JioAdView.AdState.RECEIVED){
            JioLog.d("Online Video Playing and is Prepared")
            isOfflineVideoPlaying = false;
            jioAdView.loadAd()
        } else{
            JioLog.d("JioadView is not prepared "+ jioAdView.adState + " "+offlineJioAdView?.adState)
        }
    }


    /**
     * Releases both views, the player and all remaining receivers. Receivers that already
     * unregistered themselves were removed from the list, so they are not unregistered twice.
     * After this, only cacheAd makes loadAd usable again.
     */
    fun onDestory(){
        JioLog.d("OnDestroy called for JioAdVideoManager")
        mMediaList.clear()
        onlineJioAdView?.onDestroy()
        offlineJioAdView?.onDestroy()
        videoAdController?.releasePlayer()
        onlineJioAdView = null
        offlineJioAdView = null
        videoAdController = null
        for (receiver in downloadReceivers) {
            mContext.unregisterReceiver(receiver)
        }
        downloadReceivers.clear()
    }

    /**
     * Applies only to the current online view; the view that a later cacheAd builds does not
     * receive it from here.
     */
    fun setMetaData(metaData: HashMap<String, String>) {
        onlineJioAdView?.metaData = metaData
    }

    fun setOfflineInstreamAdContainer(offlinePlayerLayout : Int){
        this.offlinePlayerLayout = offlinePlayerLayout
    }
    fun firePendingTrackers()  {
        if(!Utility.isPackage(mContext, "com.galsavik.halotv", null)) {
            fireOnlinePendingTrackers()
            fireOfflinePendingTrackers()
        }
    }

    /**
     * Without a connection the stored URLs stay for the next call. Otherwise a worker thread fires
     * each stored URL and then clears the store, whatever each request returned.
     */
    fun fireOnlinePendingTrackers(){


        if(!Utility.isInternetAvailable(mContext)){
            return
        }
        val onlineTrackerStatsThread = Thread {
            val onlineTrackerStats = Util.getOnlineTrackerStats(mContext, "onlinetrackerStats")
            if (onlineTrackerStats.length == 0) {
                JioLog.d("No Offline Trackers Found")
                return@Thread
            }
            JioLog.d("Tracker stats of Online Ads: $onlineTrackerStats")
            var trackerStatss: ArrayList<String> = ArrayList()
            val jsonObj = Gson()
            if (onlineTrackerStats.length > 0) {
                trackerStatss = jsonObj.fromJson(onlineTrackerStats,object : TypeToken<ArrayList<String?>?>() {}.type)
            }
            for (currentUrl in trackerStatss) {
                Util.fireOnlineVideoTrackers(mContext,currentUrl)
            }
            Util.storeOnlineTrackerStats(mContext, "")
        }
        onlineTrackerStatsThread.start()
    }

    /**
     * On a worker thread, each saved stat record is matched case-insensitively by mediaURL against
     * a stored entry's mediaFilePath, and the last match supplies its tracking URLs. Each recorded
     * event code then fires its URL with the record's mCCB, and the store is cleared.
     */
    fun fireOfflinePendingTrackers(){


        if(!Utility.isInternetAvailable(mContext)){
            return
        }
        val offlineTrackerStatsThread = Thread {
            val trackerStats = Util.getOfflineTrackerStats(mContext, "trackerStats")
            if (trackerStats.length == 0) {
                return@Thread
            }
            JioLog.d("Tracker stats of Offline Ads: $trackerStats")
            val gson = Gson()
            mTrackerStats =
                gson.fromJson(trackerStats, object : TypeToken<ArrayList<AdTrackerStats?>?>() {}.type)
            val mediaInfo = Util.getOfflineMediaData(mContext, "mediaTrackers")
            // Without stored media the records cannot be mapped to tracking URLs, so they are
            // discarded.
            if (mediaInfo.length == 0) {
                JioLog.e(("Tracker stats are pending but Media URLs not available"))
                Util.storeOfflineTrackersInSp(mContext, "")
                return@Thread
            }
            val storedMediaList: ArrayList<AdData> = gson.fromJson(
                mediaInfo,
                object :
                    TypeToken<ArrayList<AdData?>?>() {}.type
            )
            for (i in mTrackerStats.indices) {
                JioLog.d((" Firing offline video trackers"))
                var trackingEvent: TrackingEvents? = null
                for (j in storedMediaList.indices) {
                    if (mTrackerStats.get(i).mediaURL
                            .equals(storedMediaList.get(j).mediaFilePath, ignoreCase = true)
                    ) {
                        trackingEvent = Util.getTrackingUrls(storedMediaList.get(j).mediaObject)
                    }
                }
                // Records with no matching media entry fire nothing, yet they are still cleared
                // along with the rest.
                if (trackingEvent != null) {
                    for (index in 0 until mTrackerStats[i].mStats.size) {
                        val mCCB: String = mTrackerStats[i].mCCB
                        // A code that matches no branch fires nothing.
                        when (mTrackerStats[i].mStats[index]) {
                            AdTrackerStats.start -> {
                                Util.fireTrackingEvents(
                                    mContext,
                                    trackingEvent!!.start,
                                    mCCB
                                )
                            }
                            AdTrackerStats.firstQuartile -> {
                                Util.fireTrackingEvents(
                                    mContext,
                                    trackingEvent!!.firstQuartile,
                                    mCCB
                                )
                            }
                            AdTrackerStats.midpoint -> {
                                Util.fireTrackingEvents(
                                    mContext,
                                    trackingEvent!!.midpoint,
                                    mCCB
                                )
                            }
                            AdTrackerStats.thirdQuartile -> {
                                Util.fireTrackingEvents(
                                    mContext,
                                    trackingEvent!!.thirdQuartile,
                                    mCCB
                                )
                            }
                            AdTrackerStats.complete -> {
                                Util.fireTrackingEvents(
                                    mContext,
                                    trackingEvent!!.complete,
                                    mCCB
                                )
                            }
                            AdTrackerStats.skip -> {
                                Util.fireTrackingEvents(mContext, trackingEvent!!.skip, mCCB)
                            }
                            AdTrackerStats.mute -> {
                                Util.fireTrackingEvents(mContext, trackingEvent!!.mute, mCCB)
                            }
                            AdTrackerStats.unmute -> {
                                Util.fireTrackingEvents(mContext, trackingEvent!!.unmute, mCCB)
                            }
                            AdTrackerStats.pause -> {
                                Util.fireTrackingEvents(mContext, trackingEvent!!.pause, mCCB)
                            }
                            AdTrackerStats.resume -> {
                                Util.fireTrackingEvents(mContext, trackingEvent!!.resume, mCCB)
                            }
                        }
                    }
                }
            }
            Util.storeOfflineTrackersInSp(mContext, "")
        }
        offlineTrackerStatsThread.start()
    }
    /**
     * One record per offline media file: mStats holds the event codes seen during playback, and
     * mCCB is sent along with every tracker fired for that file.
     */
    class AdTrackerStats {
        val mediaURL: String
        val mCCB: String
        @JvmField
        var mStats: ArrayList<Int> = ArrayList()

        constructor(mediaURL: String, mCCB: String) {
            this.mediaURL = mediaURL
            this.mCCB = mCCB
        }

        /**
         * Event codes stored in mStats; for example, mStats [1, 3, 5] fires the start, midpoint
         * and complete URLs.
         */
        companion object {
            const val start = 1
            const val firstQuartile = 2
            const val midpoint = 3
            const val thirdQuartile = 4
            const val complete = 5
            const val mute = 6
            const val unmute = 7
            const val pause = 8
            const val resume = 9
            const val skip = 10
        }
    }

    /**
     * This getter and the ones below read from the offline controller while isOfflineVideoPlaying
     * is true, and from the online view otherwise.
     */
    fun getAdTitle(): String? {
        if (isOfflineVideoPlaying){
            JioLog.d(" offline Ad Title called");
            return getOfflineAdTitle()
        } else {
            JioLog.d(" online Ad Title called");
            return onlineJioAdView?.getAdTitle()
        }
    }

    fun getAdDuration(): Int? {

        if (isOfflineVideoPlaying) {
            JioLog.d(" offline Ad Duration called");
            return getOfflineAdDuration()
        } else {
            JioLog.d(" online Ad Duration called");
            return onlineJioAdView?.getAdDuration()
        }
    }

    fun getAdCtaText(): String? {

        if (isOfflineVideoPlaying) {
            JioLog.d(" getAdCtaText called");
            return getOfflineCtaText()
        } else {
            JioLog.d(" getAdCtaText called");
            return onlineJioAdView?.getAdCtaText()
        }
    }

    fun isAdClickable(): Boolean? {
        if (isOfflineVideoPlaying) {
            JioLog.d(" Offline isAdClickable called");
            return getOfflineisAdClickable()
        } else {
            JioLog.d("Online isAdClickable called");
            return onlineJioAdView?.isAdClickable()
        }
    }

    fun getUniqueAdId(): String? {

        if (isOfflineVideoPlaying) {
            JioLog.d(" Offline getUniqueAdId called");
            return getOfflineUniqueAdId()
        } else {
            JioLog.d(" Online getUniqueAdId called");
            return onlineJioAdView?.getUniqueAdId()
        }
    }

    /**
     * onDestory nulls both views, so once the first branch has run, the second check is false and
     * teardown happens once. The manager then needs cacheAd before it can play again.
     */
    fun closeAd() {
        JioLog.d("Publisher Close Ad Called")
        isVideoPlaying = false
            if (onlineJioAdView != null) {
            onlineJioAdView?.closeAd()
            onDestory()
        }
        if(offlineJioAdView != null){
            offlineJioAdView?.closeAd()
            onDestory()
        }
        adLayout?.removeAllViews()
    }

    private fun getOfflineAdTitle() : String? {
        JioLog.d("getOfflineAdTitle() called");
        return if (videoAdController != null) {
            videoAdController?.getAdTitle()
        } else {
            JioLog.d("AdTitle: VideoAdController is null");
            null
        }
    }

    private fun getOfflineAdDuration() : Int? {
        JioLog.d("getOfflineAdDuration() called");
        return if (videoAdController != null) {
            videoAdController?.getAdDuration()
        } else {
            JioLog.d("Duration: VideoAdController is null");
            null
        }
    }

    /**
     * With no controller, the fallbacks are false here, "Visit Advertiser" for the CTA text and ""
     * for the unique id; title and duration return null.
     */
    private fun getOfflineisAdClickable() : Boolean? {
        JioLog.d("getOfflineAdTitle() called");
        return if (videoAdController != null) {
            videoAdController?.isAdClickable()
        } else {
            JioLog.d("AdTitle: VideoAdController is null");
            return false
        }
    }

    private fun getOfflineCtaText() : String? {
        JioLog.d("getOfflineAdTitle() called");
        return if (videoAdController != null) {
            videoAdController?.getCtaText()
        } else {
            JioLog.d("AdTitle: VideoAdController is null");
            return "Visit Advertiser"
        }
    }

    private fun getOfflineUniqueAdId() : String? {
        return if (videoAdController != null) {
            videoAdController?.getUniqueAdId()
        } else {
            JioLog.d("AdTitle: VideoAdController is null");
            return ""
        }
    }

    /**
     * Mute and unmute reach only the online view; the offline player is not affected.
     */
    fun muteVideo(){
        JioLog.d("mute video called");
        onlineJioAdView?.muteVideoAd()
    }

    fun unMuteVideo(){
        JioLog.d("unmute video called");
        onlineJioAdView?.unMUteVideoAd()
    }
    /* Offline Ads Related Code Ends */
}
