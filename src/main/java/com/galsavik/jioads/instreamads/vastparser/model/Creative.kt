package com.galsavik.jioads.instreamads.vastparser.model

/** One creative of an ad: a linear video and, or, its companion ads. */
class Creative {
    var universalAdId: String? = null
    var linear: Linear? = null
    var companionAds: MutableList<Companion>? = null
}
