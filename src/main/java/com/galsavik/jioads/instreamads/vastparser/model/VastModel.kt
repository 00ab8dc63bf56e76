/*
 * Holds the result of parsing a VAST response and turns its ads into the flat per-ad arrays the
 * player works from. getAdUrls walks vastAds in order, and for each mediation ad, or each inline
 * ad whose linear creative has a supported media file, builds one 15-slot array. For inline ads,
 * selectMediaFiles narrows the files by MIME type and delivery, then picks one by bitrate through
 * sortBitRate and searchBestMediaFile. Built arrays collect in tempVideoUrlList and are copied
 * into the qualifiedVideoUrlList cache only after setVastModelParsed(true); later calls return
 * that cache until reCreateCachedURLlist(true) forces a rebuild. The remaining getters read the
 * first or second creative of an ad's inline or wrapper part.
 */
package com.galsavik.jioads.instreamads.vastparser.model

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

class VastModel {


    var version: String? = null
    /**
     * Ads in response order; null entries are skipped by getAdUrls, and getVideoDuration reads
     * only the first ad.
     */
    var vastAds: List<VastAd?>? = ArrayList()
    var errorUrl = ""
    var doesSupportFallback = false
    /**
     * getAdUrls copies what it built into the cache only while this is true; set through
     * setVastModelParsed.
     */
    internal var isVastModelParsed = false


    /**
     * Cache of finished entries; once it is non-empty, getAdUrls returns this same list object
     * without rebuilding.
     */
    private val qualifiedVideoUrlList = ArrayList<Array<Any?>>()
    // Temporary only, This will be used to create the qualifiedVideoUrlList
    private var tempVideoUrlList: MutableList<Array<Any?>>? =
        ArrayList()

    /**
     * Overwritten with the chosen media file's delivery value before each inline entry is built,
     * so its starting value never reaches an entry.
     */
    private var CURRENT_VIDEO_TYPE: String? = "streaming"

    /**
     * Set by reCreateCachedURLlist; the next getAdUrls call consumes it, empties both lists and
     * clears it again.
     */
    private var mShouldUpdateList: Boolean = false

    /**
     * Returns one array per qualifying ad in vastAds order. Inline slots: 0 media URL, 1 delivery,
     * 2 ad id, 3 inline error URL or empty, 4 width, 5 height, 6 pgmExpiry as text, 7 ad system, 8
     * universal ad id, 9 false, 12 whether a wrapper id is set, 13 campaign id, 14 duration in
     * seconds. Mediation entries fill slots 0, 4, 5, 10, 11 and 14 with URL, size, controller,
     * skip offset and duration, and set slot 9 true. An exception is logged and whatever was built
     * so far is still kept and returned.
     */
    @Synchronized
    fun getAdUrls(context: Context?, adView: JioAdView?): List<Array<Any?>>? {
        try {
            // Checked before the cache so that a requested rebuild discards the cache instead of
            // returning it.
            if (mShouldUpdateList) {
                if (tempVideoUrlList == null) {
                    tempVideoUrlList = ArrayList()
                } else {
                    tempVideoUrlList!!.clear()
                }

                qualifiedVideoUrlList.clear()
                mShouldUpdateList = false
            }
            // Cache hit: the working list is released, since the cache already holds its entries.
            if (qualifiedVideoUrlList.size != 0) {
                if (null != tempVideoUrlList) {
                    tempVideoUrlList!!.clear()
                    tempVideoUrlList = null
                }
                return qualifiedVideoUrlList

            }
            if (null != vastAds && vastAds!!.size > 0) {
                // i counts qualifying ads seen so far; an entry is added only while the working
                // list holds fewer than i entries, so ads already added by an earlier call that
                // did not cache them are not added a second time.
                var i = 0
                for (adIndex in 0 until vastAds!!.size) {
                    val vas = vastAds!![adIndex]
                    if (vas != null && vas.isMediationAd) {
                        i++
                        if (null != tempVideoUrlList && tempVideoUrlList!!.size < i) {
                            val mediationVastAd: Array<Any?> =
                                arrayOf(
                                    vas.mediationUrl,
                                    null,
                                    null,
                                    null,
                                    vas.medWidth,
                                    vas.medHeight,
                                    null,
                                    null,
                                    null,
                                    true,
                                    vas.medController,
                                    vas.medSkipOffset,
                                    false,
                                    null,
                                    vas.medDuration
                                )
                            JioLog.d(" added in qualifiedVideoUrlList ${vas.mediationUrl}")

                            tempVideoUrlList?.add(mediationVastAd)
                        }
                    } else {
                        val linear = getInlineLinear(vas)
                        if (null != vastAds!![adIndex]) {
                            if (null != linear) {
                                // An inline ad qualifies only if its linear creative lists at
                                // least one media file with a supported MIME type.
                                if (null != linear.mediaFiles && filterOutUnsupportedMedia(linear.mediaFiles).isNotEmpty()) {
                                    i++
                                    if (null != tempVideoUrlList && tempVideoUrlList!!.size < i) {
                                        // Whether the ad view prefers streaming for this ad id;
                                        // false when there is no ad view or controller.
                                        val checkStreaming =
                                            adView?.adViewController?.isStreamingPreferred(vas?.id) ?: false

                                        val mediaFile =
                                            selectMediaFiles(
                                                linear.mediaFiles,
                                                context = context,
                                                adView = adView,
                                                isStreamingPreferred = checkStreaming
                                            )
                                        // When no file is chosen nothing is added, although i has
                                        // already been counted for this ad.
                                        if (mediaFile != null) {
                                            val clickUrl = mediaFile.url
                                            CURRENT_VIDEO_TYPE = mediaFile.delivery

                                            var adSystem = ""
                                            var script = ""
                                            val inline = vastAds!![adIndex]!!.inline

                                            if (inline?.adSystem != null && !inline.adSystem.isNullOrEmpty()) {
                                                adSystem = "${inline.adSystem}"
                                            }
                                            // Slot 8 takes the universal ad id of the first
                                            // creative only, even when the linear came from the
                                            // second.
                                            if (inline?.creatives != null && inline.creatives!!.isNotEmpty()) {
                                                if (!inline.creatives?.get(0)?.universalAdId.isNullOrEmpty()) {
                                                    script =
                                                        "${inline.creatives?.get(0)?.universalAdId}"
                                                }
                                            }

                                            val linearInline = getInlineLinear(vastAds!![adIndex])
                                            val duration =
                                                Utility.convertTimeToSec(linearInline?.duration)

                                            val vastModelDataList = arrayOf<Any?>(
                                                clickUrl, CURRENT_VIDEO_TYPE,
                                                vastAds!![adIndex]!!.id,
                                                getVastAdErrorUrl(vastAds!![adIndex]),
                                                mediaFile.width,
                                                mediaFile.height,
                                                vastAds!![adIndex]!!.pgmExpiry.toString(),
                                                adSystem,
                                                script,
                                                false,
                                                null,
                                                null,
                                                !TextUtils.isEmpty(vastAds!![adIndex]!!.wrapperID),
                                                vastAds!![adIndex]!!.campaignId,
                                                duration
                                            )
                                            JioLog.d("added in qualifiedVideoUrlList $clickUrl")
                                            tempVideoUrlList?.add(vastModelDataList)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            JioLog.e(Utility.printStacktrace(e))
        }
        // Reached after success and after a caught exception alike; only a parsed model fills the
        // cache, otherwise entries stay in the working list for the next call.
        if (isVastModelParsed && null != tempVideoUrlList) {
            qualifiedVideoUrlList.clear()
            qualifiedVideoUrlList.addAll(tempVideoUrlList!!)

        }
        // Returns the working list, not the cache, even when it was just copied into the cache.
        return tempVideoUrlList
    }

     /**
      * Keeps supported MIME types, then narrows to the preferred delivery if any file matches it,
      * otherwise keeps all supported files. With several files and a context, a bitrate cap comes
      * from adView.videoBitRate when above 1, else from connection type and device kind; with one
      * file or no context the first file is returned unsorted. Returns null when no supported file
      * remains.
      */
     fun selectMediaFiles(
        allMediaFiles: List<MediaFiles>?,
        context: Context?,
        adView: JioAdView?,
        isStreamingPreferred: Boolean
    ): MediaFiles? {
        var mediaFiles: List<MediaFiles> = filterOutUnsupportedMedia(allMediaFiles)
        val preferredMediaFiles = filterPreferredDeliveryType(mediaFiles, isStreamingPreferred)
        if (preferredMediaFiles.isNotEmpty()) mediaFiles = preferredMediaFiles

        return if (mediaFiles.isNotEmpty()) {
            if (mediaFiles.size > 1 && context != null) {
                val connectionType = com.galsavik.jioads.util.Utility.getNetworkConnectionType(context)
                var maxBitrate = adView?.videoBitRate
                if (maxBitrate == null) maxBitrate = 0
                // A developer bitrate of 1 or less counts as unset and the network-based cap is
                // used.
                if (maxBitrate > 1) {
                    JioLog.d("Developer requested bitrate: $maxBitrate")
                    getBestMediaUrl(maxBitrate, mediaFiles.toMutableList())
                } else {
                    // Unknown connection types fall back to the lowest bitrate
                    maxBitrate = 0
                    when (connectionType) {
                        "1", "7" -> {                          // LAN/WiFi
                            maxBitrate =
                                if (com.galsavik.jioads.util.Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) 3500 else 640
                            JioLog.d("Connection type is LAN/wifi and max bit rate is: $maxBitrate")
                        }

                        "3" -> {                            // 2G
                            maxBitrate =
                                if (com.galsavik.jioads.util.Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) 160
                                else if (com.galsavik.jioads.util.Utility.isDeviceTypeTablet(context)) 128 else 64
                            JioLog.d("Connection type is 2G and max bit rate is: $maxBitrate")
                        }

                        "4" -> {                            // 3G
                            maxBitrate =
                                if (com.galsavik.jioads.util.Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) 320
                                else if (com.galsavik.jioads.util.Utility.isDeviceTypeTablet(context)) 160 else 128
                            JioLog.d("Connection type is 3G and max bit rate is: $maxBitrate")
                        }

                        "5" -> {                            // 4G
                            maxBitrate =
                                if (com.galsavik.jioads.util.Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) 2000
                                else 500
                            JioLog.d("Connection type is 4G and max bit rate is: $maxBitrate")
                        }

                        "6" -> {                            // 5G
                            maxBitrate =
                                if (com.galsavik.jioads.util.Utility.getCurrentUIModeType(context) == Configuration.UI_MODE_TYPE_TELEVISION) 3500
                                else 1200
                            JioLog.d("Connection type is 5G and max bit rate is: $maxBitrate")
                        }
                    }
                    // For a phone on LAN/WiFi the cap is 640, so from files at 300, 600 and 1200
                    // the one at 600 is returned.
                    getBestMediaUrl(maxBitrate, mediaFiles.toMutableList())
                }
            } else {
                JioLog.d("only 1 media file present")
                mediaFiles[0]
            }
        } else {
            null
        }
    }

    /**
     * Whole seconds of the first ad's first inline creative's linear duration, or 0 when there are
     * no ads or no duration string.
     */
    internal fun getVideoDuration(): Int {
        var videoDuration = 0

        if (vastAds != null && vastAds!!.isNotEmpty()) {
            val duration = vastAds?.get(0)?.inline?.creatives?.get(0)?.linear?.duration
            duration?.run {
                videoDuration = formatTimeString(duration)
            }
        }
        return videoDuration
    }

    // "HH:MM:SS(.mmm)" as whole seconds, e.g. "00:01:30.500" gives 90
    private fun formatTimeString(duration: String?): Int {
        // Needs at least three colon-separated parts; fewer, or a non-numeric part, throws. A part
        // equal to "00" is skipped, e.g. "01:00:05" gives 3605.
        val dd = duration?.split(":")
        var seconds = 0
        if (dd?.get(0) != "00") seconds += dd?.get(0)?.toInt()!! * 3600
        if (dd!![1] != "00") seconds += dd[1].toInt() * 60
        if (dd[2] != "00") seconds += dd[2].substringBefore(".").toInt()
        return seconds
    }

    /**
     * Filters out all the unsupported mime type from MediaFiles
     */
    private fun filterOutUnsupportedMedia(mediaFiles: List<MediaFiles?>?): List<MediaFiles> {
        val filteredMedia = ArrayList<MediaFiles>()
        if (mediaFiles != null) {
            for (media in mediaFiles) {
                // Null entries and entries without a type are dropped and logged like unsupported
                // ones; the order of kept files is unchanged.
                if (media?.type != null && Constants.SupportedMimeTypes.contains(
                        media.type!!
                    )
                ) {
                    filteredMedia.add(media)
                } else {
                    JioLog.d("Unsupported type: " + media?.type)
                }
            }
        }
        return filteredMedia.toList()
    }

    /**
     * Returns only those media which needs to be played as per page context
     * if isStreaming then only streaming content is picked up else progrssive content is picked.
     */
    private fun filterPreferredDeliveryType(
        mediaFiles: List<MediaFiles?>?,
        isStreamingPreferred: Boolean
    ): List<MediaFiles> {
        val filteredMedia = ArrayList<MediaFiles>()
        if (mediaFiles != null) {
            for (media in mediaFiles) {
                if (media != null) {
                    // Case-sensitive match; a file whose delivery is neither value, or null, is
                    // dropped in both modes, so the result can be empty and the caller then keeps
                    // the unfiltered list.
                    if (isStreamingPreferred && "streaming".equals(media.delivery)) {
                        filteredMedia.add(media)
                    } else if (!isStreamingPreferred && "progressive".equals(media.delivery)) {
                        filteredMedia.add(media)
                    }
                }
            }
        }
        return filteredMedia.toList()
    }

    /**
     * This method sorts the list of video as per bitrate and chooses
     * video best suited as per requested bitrate
     */
    private fun getBestMediaUrl(
        requestedBitRate: Int,
        mediaFiles: MutableList<MediaFiles>
    ): MediaFiles? {
        var adaptedBitrateMedia: MediaFiles?
        JioLog.d("Checking for requestedBitRate: $requestedBitRate")
        printBitrateList(mediaFiles)
        // Sorted in place because the search needs ascending effective bitrate, where a non-empty
        // minbitrate stands in for bitrate.
        sortBitRate(mediaFiles)
        printBitrateList(mediaFiles)
        var bitrate: Int?
        val searchResult = searchBestMediaFile(mediaFiles, 0, mediaFiles.size - 1, requestedBitRate)
        adaptedBitrateMedia = mediaFiles[searchResult]
        JioLog.d("BitRate at index: " + searchResult + " bitrate: " + adaptedBitrateMedia?.bitrate + " minbitrate: " + adaptedBitrateMedia?.minbitrate)
        // If the picked file's effective bitrate still exceeds the request and it is not first,
        // the next lower entry is taken; the variable bitrate is reused here to hold that index. A
        // non-numeric value makes toInt throw, which is not caught in this method.
        if (adaptedBitrateMedia != null && adaptedBitrateMedia.bitrate != null && adaptedBitrateMedia.bitrate!!.isNotEmpty()) {
            bitrate = if (!TextUtils.isEmpty(adaptedBitrateMedia.minbitrate)) adaptedBitrateMedia.minbitrate
                ?.toInt() else adaptedBitrateMedia.bitrate?.toInt()
            if (bitrate != null && bitrate > requestedBitRate && searchResult != 0) {
                bitrate = searchResult - 1
                adaptedBitrateMedia = mediaFiles[bitrate]
                JioLog.d("Bitrate at index: " + bitrate + " : " + adaptedBitrateMedia?.bitrate + " and url: " + adaptedBitrateMedia?.delivery)
            }
        }
        return adaptedBitrateMedia
    }

    /**
     * Sort the list of videos based on bitrate
     */
    private fun sortBitRate(mediaFiles: MutableList<MediaFiles>) {
        mediaFiles.sortWith(Comparator<MediaFiles> { t1, t2 ->
                var t1Bitrate = 0
                var t2Bitrate = 0
                // A missing or non-numeric value counts as 0, so such files sort to the front.
                try {
                    t1Bitrate = if (!TextUtils.isEmpty(t1?.minbitrate))
                        t1!!.minbitrate!!.toInt() else t1!!.bitrate!!.toInt()
                } catch (e: Exception) {
                }
                try {
                    t2Bitrate = if (!TextUtils.isEmpty(t2?.minbitrate))
                        t2!!.minbitrate!!.toInt() else t2!!.bitrate!!.toInt()
                } catch (e: Exception) {
                }
                return@Comparator t1Bitrate - t2Bitrate
        })
    }

    /**
     * Logs effective bitrates in list order, joined by " - ", so the order before and after
     * sorting can be compared.
     */
    private fun printBitrateList(mediaFiles: MutableList<MediaFiles>) {
        val sb = StringBuilder()
        for (mediaFile in mediaFiles) {
            if (mediaFile != null) {
                if (!TextUtils.isEmpty(mediaFile.minbitrate)) {
                    sb.append(mediaFile.minbitrate).append(" - ")
                } else {
                    sb.append(mediaFile.bitrate).append(" - ")
                }
            }
        }
        JioLog.d("BitrateList-->$sb")
    }

    /**
     * Recursive binary search over the inclusive indices valWeek to valStrong of a list sorted
     * ascending. Returns the index of an exact match; when the range empties it returns valWeek -
     * 1, the last entry below netSpeed, or 0 when valWeek is 0, meaning every entry lies above it.
     */
    private fun searchBestMediaFile(
        inArray: MutableList<MediaFiles>,
        valWeek: Int,
        valStrong: Int,
        netSpeed: Int
    ): Int {
        var index: Int
        index = if (valWeek == 0) valWeek else valWeek - 1
        if (valStrong >= valWeek) {
            index = ((valStrong - valWeek) / 2 + valWeek)
            val curBitrate: String?
            try {
                curBitrate = if (!TextUtils.isEmpty(inArray.get(index)?.minbitrate))
                    inArray.get(index)?.minbitrate else inArray.get(index)?.bitrate
                if (curBitrate != null && curBitrate.toInt() == netSpeed) {
                    return index
                }
                if (curBitrate != null && curBitrate.toInt() > netSpeed) {
                    return searchBestMediaFile(inArray, valWeek, index - 1, netSpeed)
                } else {
                    return searchBestMediaFile(inArray, index + 1, valStrong, netSpeed)
                }
            } catch (nfe: Exception) {
            }
        }
        return index
    }

    /**
     * Reads slot 1 of the entry at index from the cache when it holds that index, else from the
     * working list; an empty value, an index neither list covers, or an exception gives
     * "progressive".
     */
    fun getVideoType(index: Int): String? {
        var videoType: String? = null
        try {
            if (qualifiedVideoUrlList.isNotEmpty() && qualifiedVideoUrlList.size > index) {
                videoType = qualifiedVideoUrlList[index][1].toString()
            } else {
                if (tempVideoUrlList != null && tempVideoUrlList!!.size > index) {
                    videoType = tempVideoUrlList!![index][1].toString()
                }
            }
        } catch (e: Exception) {
            videoType = null
        }
        return if (null == videoType || TextUtils.isEmpty(videoType)) "progressive" else videoType
    }

    /**
     * Gives the inline error URL, or an empty string when it is missing or empty.
     */
    private fun getVastAdErrorUrl(vastAd: VastAd?): String? {
        return if (vastAd?.inline?.errorUrl == null || TextUtils.isEmpty(vastAd?.inline?.errorUrl)) "" else vastAd?.inline?.errorUrl
    }

    /**
     * Linear of the first inline creative, falling back to the second when the first has none;
     * later creatives are not looked at.
     */
    fun getInlineLinear(vastAd: VastAd?): Linear? {
        var linear: Linear? = null
        if (vastAd?.inline?.creatives != null && vastAd.inline?.creatives!!.isNotEmpty()) {
            linear = vastAd.inline?.creatives!![0].linear
        }
        if (linear == null && vastAd?.inline != null) {
            if (vastAd?.inline?.creatives != null && vastAd?.inline?.creatives!!.size > 1 && vastAd?.inline
                    ?.creatives!![1].linear != null
            ) {
                linear = vastAd?.inline?.creatives!![1].linear
            }
        }
        return linear
    }


    /**
     * Companion ads of the first inline creative, or of the second when the first's list is null
     * or empty.
     */
    fun getInlineCompanionAds(vastAd: VastAd?): List<Companion>? {
        var companionAds: List<Companion>? = null
        if (vastAd?.inline?.creatives != null && vastAd?.inline?.creatives!!.isNotEmpty()) {
            companionAds = vastAd.inline?.creatives!![0].companionAds
        }
        if ((companionAds == null || companionAds.isEmpty()) && vastAd?.inline != null) {
            if (vastAd.inline?.creatives != null && vastAd.inline?.creatives!!.size > 1 && vastAd.inline
                    ?.creatives!![1].companionAds != null
            ) {
                companionAds =
                    vastAd.inline?.creatives!![1].companionAds
            }
        }
        return companionAds
    }

    /**
     * Same two-creative lookup as getInlineLinear, applied to the wrapper part.
     */
    fun getWrapperLinear(vastAd: VastAd?): Linear? {
        var linear: Linear? = null
        if (vastAd?.wrapper?.creatives != null && vastAd?.wrapper?.creatives!!
                .isNotEmpty()
        ) {
            linear = vastAd?.wrapper?.creatives!![0].linear
        }
        if (linear == null && vastAd?.wrapper != null) {
            if (vastAd?.wrapper?.creatives != null && vastAd?.wrapper
                    ?.creatives!!.size > 1 && vastAd?.wrapper?.creatives!![1]
                    .linear != null
            ) {
                linear = vastAd?.wrapper?.creatives!![1].linear
            }
        }
        return linear
    }

    /**
     * Same two-creative lookup as getInlineCompanionAds, applied to the wrapper part.
     */
    fun getWrapperCompanionAds(vastAd: VastAd?): List<Companion>? {
        var companionAds: List<Companion>? = null
        val wrapperCreatives = vastAd?.wrapper?.creatives

        if (wrapperCreatives != null && wrapperCreatives.isNotEmpty()) {
            if (wrapperCreatives[0].companionAds != null) {
                companionAds =
                    wrapperCreatives[0].companionAds
            }
        }
        if ((companionAds == null || companionAds.isEmpty()) && vastAd?.wrapper != null) {
            if (vastAd.wrapper?.creatives != null && vastAd.wrapper?.creatives!!.size > 1 && vastAd.wrapper
                    ?.creatives!![1].companionAds != null
            ) {
                companionAds =
                    vastAd.wrapper?.creatives!![1].companionAds
            }
        }
        return companionAds
    }

    /**
     * Must be set true before getAdUrls runs for that call's result to be cached.
     */
    fun setVastModelParsed(flag: Boolean) {
        this.isVastModelParsed = flag
    }

    /**
     * Takes effect on the next getAdUrls call, which then rebuilds from vastAds; passing false
     * cancels a pending request.
     */
    fun reCreateCachedURLlist(shouldUpdateList: Boolean) {
        this.mShouldUpdateList = shouldUpdateList
    }

}
