/*
 * Holds the inputs for one ad request as a mutable data class: the constructor carries the
 * context, ad spot, metadata, timeout, ad type and sizing options, and the fields in the body are
 * filled in after construction.
 */
package com.galsavik.jioads.network

import android.content.Context

import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.Constants

data class AdRequestModel(
    var context: Context?,
    var adspotId: String?,
    val predefinedMetadata: HashMap<String, String>?,
    var removeMetaKeys: Array<String>?,
    var prevOrientation: JioAdView.ORIENTATION_TYPE?,
    var isRefreshRequest: Boolean?,
    var packageName: String?,
    var mMetaData: Map<String, String>?,
    var advId: String?,
    var subscriberId: String?,
    var requestTimeOut: Int?,
    var localStore: String?,
    var shouldUseVolley: Boolean?,
    var adType: JioAdView.AD_TYPE?,
    val dynamicSizes: List<Constants.DynamicDisplaySize>?,
    val adCount: Int?,
    val adMaxDuration: Int?,
    val adMinDuration: Int?,
    val isSetAsSystemApp: Boolean?,
    val customAdSize: String?
) {
    /**
     * Properties declared in the body are outside the primary constructor, so the generated
     * equals, hashCode, toString and copy ignore them, and copy() resets them to these defaults.
     */
    var videoPauseTime: Long = 0
    var prismAdSize: String? = null
    var slotId: String? = null
    var contentId: String? = null
    var primaryContentId: String? = null
    var wu: Int? = null
    var tv: Long? = null
}
