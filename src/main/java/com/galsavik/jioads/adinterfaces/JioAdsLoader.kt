package com.galsavik.jioads.adinterfaces

/**
 * Set on a view by an app that plays ads at its own cue points: it gives the content's length and
 * cue points for the request, and takes the built request URL instead of the SDK sending it.
 */
class JioAdsLoader {
    var contentVideoLength: Long? = null
    var contentVideoCuePoint: ArrayList<Long>? = null
    private var requestUrl: String? = null

    fun setRequestUrl(url: String?) {
        requestUrl = url
    }

    fun getRequestUrl(): String? = requestUrl
}
