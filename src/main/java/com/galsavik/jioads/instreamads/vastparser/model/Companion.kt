package com.galsavik.jioads.instreamads.vastparser.model

/** A companion ad shown beside the video: a static image or an HTML snippet. */
class Companion {
    var id: String? = null
    var width: String? = null
    var height: String? = null
    var staticResource: String? = null
    var htmlResource: String? = null
    var clickThroughUrl: String? = null
    var clickTrackingUrls: MutableList<String> = ArrayList()
    var trackingEvents: MutableList<TrackingEvent> = ArrayList()
}
