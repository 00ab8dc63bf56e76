/*
 * Ad source settings; both flags default to false and id to empty.
 */
package com.galsavik.jioads.instreamads.vastparser.model

class AdSource {
    var followRedirects: Boolean = false
    var id: String = ""
    var allowMultipleAds: Boolean = false
}
