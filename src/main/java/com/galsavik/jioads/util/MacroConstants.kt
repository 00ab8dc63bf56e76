/*
 * Declares string constants used as macro names; all but CUSTOM_META_DATA are uppercase with no
 * separators.
 */
package com.galsavik.jioads.util

const val APP_BUNDLE: String = "APPBUNDLE"
const val CACHE_BUSTING: String = "CACHEBUSTING"
const val LIMIT_AD_TRACKING: String = "LIMITADTRACKING"
const val DEVICE_UA: String = "DEVICEUA"
const val LAT_LONG: String = "LATLONG"
const val ADTYPE: String = "ADTYPE"
const val TIME_STAMP: String = "TIMESTAMP"
const val CUSTOM_META_DATA = "cmd"
