package com.galsavik.jioads.instreamads.vastparser.model

/** A wrapper ad: the URL of the VAST document that holds the ad, and trackers of its own. */
class Wrapper {
    var adSystem: String? = null
    var vastAdTagUri: String? = null
    var errorUrl: String? = null
    var impressionUrls: MutableList<String> = ArrayList()
    var creatives: MutableList<Creative>? = null
}
