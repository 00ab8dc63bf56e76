package com.galsavik.jioads.instreamads.vastparser.model

/** Links from an in-line ad's <Extensions>. */
class Extension {
    var deeplinkurl: String? = null
    var brandurl: String? = null
}
