package com.evberen.tvapp.ui.fragment.player.exoplayer

/**
 * Ad request outcomes LiveExoplayerFargment reports to the analytics interface
 * (onAdRequested, onAdRequestFailed).
 */

/** The ad found for a request; reported as it is. */
class AdInfo

/** No ad was available for a request. */
class NoAdModel

/** The IMA event name reported when an IMA ad has loaded. */
const val ima_add_loaded = "ima_ad_loaded"
