/*
 * VMAP element and attribute names, from the root tag through ad breaks, ad sources and tracking,
 * shared by parsing code.
 */
package com.galsavik.jioads.instreamads.vastparser

internal object VmapXMLKeys {
    /**
     * Declared var, not const, so each value can be reassigned at runtime.
     */
    var VMAP: String = "VMAP"
    var AD_BREAK: String = "AdBreak"
    var AD_BREAK_BREAK_TYPE: String = "breakType"
    var AD_BREAK_BREAK_ID: String = "breakId"
    var AD_BREAK_TIME_OFFSET: String = "timeOffset"
    var AD_SOURCE: String = "AdSource"
    var VAST_AD_DATA: String = "VASTData"
    var AD_TAG_URI: String = "AdTagURI"
    var TRACKING_EVENTS: String = "TrackingEvents"
    var TRACKING: String = "Tracking"
    var ALLOW_MULTIPLE_ADS: String = "allowMultipleAds"
    var FOLLOW_REDIRECTS: String = "followRedirects"
    var AD_SOURCE_ID: String = "id"
}
