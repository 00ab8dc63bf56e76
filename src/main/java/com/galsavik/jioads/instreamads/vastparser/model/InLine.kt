package com.galsavik.jioads.instreamads.vastparser.model

/** The in-line part of an ad: what to play, and where to report it. */
class InLine {
    var adSystem: String? = null
    var adTitle: String? = null
    var adservingId: String? = null
    var errorUrl: String? = null
    var impressionUrls: MutableList<String> = ArrayList()
    var viewableImpressionUrls: MutableList<String> = ArrayList()
    var creatives: MutableList<Creative>? = null
    var extensions: MutableList<Extension>? = null
}
