package com.galsavik.jioads.instreamads.vastparser.model

/** Where a click on the video goes, and who hears of it. */
class VideoClicks {
    var clickUrl: String? = null
    var clickTrackingUrls: MutableList<ClickTracking>? = null
}
