package com.galsavik.jioads.instreamads.vastparser.model

/** One <MediaFile> of a linear creative. */
class MediaFiles {
    var url: String? = null
    /** "progressive" or "streaming". */
    var delivery: String? = null
    var type: String? = null
    var width: String? = null
    var height: String? = null
    var bitrate: String? = null
    var minbitrate: String? = null
}
