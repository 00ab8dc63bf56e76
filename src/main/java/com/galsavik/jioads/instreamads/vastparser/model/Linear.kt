package com.galsavik.jioads.instreamads.vastparser.model

import com.galsavik.jioads.adinterfaces.AdMetaData

/** A linear (video or audio) creative. */
class Linear {
    /** "HH:MM:SS" or "HH:MM:SS.mmm". */
    var duration: String? = null
    var skipOffset: String? = null
    var mediaFiles: MutableList<MediaFiles>? = null
    var trackingEvents: MutableList<TrackingEvent>? = null
    var videoClick: VideoClicks? = null
    var adParams: AdMetaData.AdParams? = null
}
