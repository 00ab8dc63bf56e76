/*
 * Parses ad JSON, rewrites and fires tracking, impression and click URLs, and keeps offline ad
 * records in shared preferences. Every ad-JSON helper reads only the first element of the "ads"
 * array and deserializes it into Ads. Each outgoing hit passes through intiateRequestToNetwork,
 * which hands the trimmed URL and the user agent header to a fresh ConnectionHandler. Stored media
 * records are read from the "offline_video_cache_pref" preferences as a JSON list of AdData, and
 * the lookups overwrite the shared storedMediaList before checking for files under the public
 * Downloads folder.
 */
package com.galsavik.jioads.screensaver

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.screensaver.model.Ads
import com.galsavik.jioads.screensaver.model.TrackingEvents
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import java.io.File
import java.lang.reflect.Type

class Util {

    companion object {
        const val OFFLINE_VIDEO_AD_PLAYER_CONTAINER = "OfflineVideoAdPlayerContainer"
        /**
         * Expects data to be a JSON object whose "ads" array has at least one element; a missing
         * or empty array makes the lookup or get(0) throw, and later ads are ignored.
         */
        fun getTrackingUrls(data: String?): TrackingEvents {
            val jobjVast = Gson().fromJson(data, JsonObject::class.java)
            val jarrayVideos = jobjVast.getAsJsonArray("ads")
            val ad: Ads = Gson().fromJson<Ads>(jarrayVideos.get(0), Ads::class.java)
            return ad.trackingEvents

        }

        /**
         * Sends every click-tracking URL of the first ad, but only when a context is given and the
         * device reports internet access; a null clickTracking list is just logged.
         */
        fun fireClickUrls(mContext: Context?, data: String?) {
            val jobjVast = Gson().fromJson(data, JsonObject::class.java)
            val jarrayVideos = jobjVast.getAsJsonArray("ads");

            val ad: Ads = Gson().fromJson<Ads>(jarrayVideos.get(0), Ads::class.java)
            val arrClickTracking = ad.videoClicks
            val strClickTracking = arrClickTracking.clickTracking
            if (strClickTracking == null) {
                JioLog.d("Click trackers null")
            } else if (mContext != null && Utility.isInternetAvailable(mContext)) {
                for (index in strClickTracking.indices) {
                    Companion.intiateRequestToNetwork(mContext, strClickTracking[index])
                }
            }
            // The click-through URL is only logged here; nothing opens it.
            val strClickThrough = arrClickTracking.clickThrough
            JioLog.d("Click through URL: " + strClickThrough)
        }

        /**
         * Fires each impression URL of the first ad after swapping its ccb query value, and sends
         * nothing when the context is null or the device is offline.
         */
        fun fireImpressionUrl(mContext: Context?, data: String?, ccb: String?) {
            val jobjVast = Gson().fromJson(data, JsonObject::class.java)
            val jarrayVideos = jobjVast.getAsJsonArray("ads");

            val ad: Ads = Gson().fromJson<Ads>(jarrayVideos.get(0), Ads::class.java)
            val strArrayImpression = ad.impression
            if (mContext != null && Utility.isInternetAvailable(mContext)) {
                for (index in strArrayImpression.indices) {
                    val uri = Uri.parse(strArrayImpression[index])
                    val queryParamsName: Set<String> = uri.getQueryParameterNames()
                    // The query is cleared and rebuilt name by name so the other parameters keep
                    // their order; for example a=1&ccb=old with ccb 42 becomes a=1&ccb=42, while a
                    // URL without ccb gets none added.
                    val builder: Uri.Builder = uri.buildUpon().clearQuery()

                    for (name in queryParamsName) {
                        // Only the ccb value is replaced
                        if (name != "ccb") {
                            // getQueryParameter returns only the first value, so a name repeated
                            // in the query is sent once.
                            builder.appendQueryParameter(name, uri.getQueryParameter(name))
                        } else {
                            builder.appendQueryParameter("ccb", ccb)
                        }

                        JioLog.d("Impression URL: " + strArrayImpression[index])
                    }

                    val str = builder.toString()
                    Companion.intiateRequestToNetwork(mContext, str)
                }
            }
        }

        /**
         * @param trackingUrl
         * @param ccb
         */
        fun fireTrackingEvents(
            mContext: Context?,
            trackingUrl: List<String?>?,
            ccb: String?
        ): Boolean {
            // Returns true whenever a context is present and the device is online, even if
            // trackingUrl is null and nothing was sent; false means no request was attempted.
            if (mContext != null && Utility.isInternetAvailable(mContext)) {
                if (trackingUrl != null) {
                    for (index in trackingUrl.indices) {
                        val uri = Uri.parse(trackingUrl[index])
                        val queryParamsName: Set<String> = uri.getQueryParameterNames()
                        val builder: Uri.Builder = uri.buildUpon().clearQuery()

                        for (name in queryParamsName) {
                            // Only the ccb value is replaced
                            if (name != "ccb") {
                                builder.appendQueryParameter(name, uri.getQueryParameter(name))
                            } else {
                                builder.appendQueryParameter("ccb", ccb)
                            }

                            JioLog.d("Offline Tracking URL: " + trackingUrl[index])
                        }

                        val str = builder.toString()
                        Companion.intiateRequestToNetwork(mContext, str)
                    }
                }
                return true
            } else {
                return false
            }
        }

        /**
         * Sends the URL unchanged, with no connectivity check and no ccb rewrite.
         */
        fun fireOnlineVideoTrackers(mContext: Context, trackingUrl: String) {
            JioLog.d("Firing trackers")
            Companion.intiateRequestToNetwork(mContext, trackingUrl)
        }

        /**
         * Builds a new ConnectionHandler for every hit and strips leading and trailing characters
         * up to the space code, so spaces, tabs and line breaks around the URL are dropped; the
         * response is only logged on success and ignored on error.
         */
        private fun intiateRequestToNetwork(mContext: Context, strUrl: String) {
            lateinit var connectionHandler: ConnectionHandler
            connectionHandler = ConnectionHandler(mContext)
            connectionHandler.makeRequest(
                0, strUrl.trim { it <= ' ' }, null,
                Utility.getUserAgentHeader(mContext), 0,
                object : NetworkTaskListener {
                    override fun onSuccess(data: String?, headersMap: Map<String, String>?) {
                        JioLog.d("Firing Success")
                    }

                    override fun onError(responseCode: Int, data: Any?) {}
                }, false, true
            )
        }

        /**
         * Writes the stats under TRACKER_STATS in the same preferences file that the getters below
         * read.
         */
        fun storeOfflineTrackersInSp(mContext: Context, lTrackerStats: Any) {

            SPHelper.store(
                mContext, 0, "offline_video_cache_pref",
                PrefConstants.TRACKER_STATS, lTrackerStats
            )
        }

        /**
         * Returns the stored string for key, or an empty string when nothing is stored; the cast
         * assumes the value was saved as a String.
         */
        fun getOfflineTrackerStats(mContext: Context, key: String): String {
            return SPHelper.get(
                mContext, 0,
                "offline_video_cache_pref", key, ""
            ) as String
        }

        fun getOfflineMediaData(mContext: Context, key: String): String {
            return SPHelper.get(
                mContext, 0,
                "offline_video_cache_pref", key, ""
            ) as String
        }

        /**
         * Saves under the fixed key "onlinetrackerStats", so getOnlineTrackerStats must be passed
         * that key to read it back.
         */
        fun storeOnlineTrackerStats(mContext: Context, lTrackerStats: String) {
            SPHelper.store(
                mContext, 0, "offline_video_cache_pref",
                "onlinetrackerStats", lTrackerStats
            )
        }

        fun getOnlineTrackerStats(mContext: Context, key: String): String {
            return SPHelper.get(
                mContext, 0,
                "offline_video_cache_pref", key, ""
            ) as String
        }

        /**
         * Subfolder of the public Downloads directory in which checkFileInternallyPresent looks
         * for media.
         */
        var DOWNLOAD_FOLDER_NAME = "JVideos"
        /**
         * Returns 0 without touching storedMediaList when nothing is stored; otherwise it replaces
         * the shared list with the parsed entries and returns their count.
         */
        fun getSizeOfStoredMediaList(mContext: Context, key: String): Int {

            val fromSP = getOfflineMediaData(mContext, key)
            if (fromSP.isEmpty()) return 0
            val type: Type = object : TypeToken<ArrayList<AdData>>() {}.getType()


            storedMediaList = Gson().fromJson<ArrayList<AdData>>(fromSP, type)
            return storedMediaList.size

        }

        /**
         * Shared across callers and overwritten by each successful parse in
         * getSizeOfStoredMediaList and checkAlreadyDownloded.
         */
        var storedMediaList: ArrayList<AdData> = ArrayList()
        /**
         * Returns false when nothing is stored or when no stored entry has the same metaID with
         * isDownloaded set.
         */
        fun checkAlreadyDownloded(mContext: Context, key: String, downloadableMedia: AdData): Boolean {
            val fromSP = getOfflineMediaData(mContext, key)
            if (fromSP.isEmpty()) return false
            val type: Type = object : TypeToken<ArrayList<AdData>>() {}.getType()


            storedMediaList = Gson().fromJson<ArrayList<AdData>>(fromSP, type)
            for (index in storedMediaList.indices) {
                Log.e("TAG", "checkAlreadyDownloded: from stored "+storedMediaList.get(index).metaID )
                if (storedMediaList.get(index).metaID.equals(downloadableMedia.metaID) &&
                    storedMediaList.get(index).isDownloaded
                )
                    // The first matching record decides the result, which then rests only on
                    // whether the media file exists on disk.
                    return Companion.checkFileInternallyPresent(mContext, downloadableMedia)

            }
            return false


        }

        /**
         * Derives the file name from the media URL path: a path /videos/ad1.mp4 turns its slashes
         * into underscores and loses one leading underscore, giving videos_ad1.mp4, which is then
         * looked for in the DOWNLOAD_FOLDER_NAME folder under Downloads.
         */
        fun checkFileInternallyPresent(mContext: Context, downloadableMedia: AdData): Boolean{
            var filename = downloadableMedia.videoAdData?.media?.mediaUrl
            filename = Uri.parse(filename).path
            if (!TextUtils.isEmpty(filename) && filename!!.contains("/")
            ) {
                filename = filename.replace("/", "_").removePrefix("_")
            }
            val strPathname =
                (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/"
                        + DOWNLOAD_FOLDER_NAME + "/" + filename)
            return File(strPathname).exists()
        }

        /**
         * Collects files whose names end in ".mp4", matched case-sensitively, directly inside
         * parentDir without descending into subfolders; a missing or unreadable directory yields
         * an empty list.
         */
        fun getListFiles(parentDir: String): ArrayList<File> {
            val inFiles = ArrayList<File>()
            val files = File(parentDir).listFiles()
            if (files != null) {
                for (file in files) {
                    val fileName = file.name
                    if (fileName.endsWith(".mp4")) {
                        if (!inFiles.contains(file)) inFiles.add(file)
                    }
                }
            }
            return inFiles
        }

    }

}
