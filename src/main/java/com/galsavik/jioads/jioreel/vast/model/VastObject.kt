/*
 * Holds the five values that JsonParser.parseVast reads from one JSON payload.
 */
package com.galsavik.jioads.jioreel.vast.model

data class VastObject(val time:Any?, val ts:String?, val playTime: Any?, val pts:String?, val vast: String?)
