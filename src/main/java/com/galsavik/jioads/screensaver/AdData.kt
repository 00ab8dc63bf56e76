/*
 * Describes one cached ad media item, its IDs and optional video ad, plus download status, caching
 * time and download ID.
 */
package com.galsavik.jioads.screensaver

import com.galsavik.jioads.adinterfaces.JioAd
import java.util.Date

class AdData(val mediaFilePath: String, val mediaObject: String, var mAdSpotID: String, var metaID : String,  var videoAdData: JioAd.VideoAd?) {
    var isDownloaded: Boolean = false
    @JvmField
    var mCachingDate: Date = Date()
    var downloadID = 0L

}
