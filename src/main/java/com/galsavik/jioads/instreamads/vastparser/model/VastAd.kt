package com.galsavik.jioads.instreamads.vastparser.model

/**
 * One <Ad> of a VAST response: an in-line ad or a wrapper that points at another VAST document,
 * or a mediation entry standing in for one.
 */
class VastAd {
    /** The <Ad> id attribute; empty when the response gives none. */
    var id: String = ""
    var sequence: String? = null
    var inline: InLine? = null
    var wrapper: Wrapper? = null
    /** Id of the wrapper ad this ad was fetched through, if any. */
    var wrapperID: String? = null
    var pgmExpiry: Long? = null
    var campaignId: String? = null
    var isMediationAd = false
    var mediationUrl: String? = null
    var medWidth: Int? = null
    var medHeight: Int? = null
    /** The partner's player for a mediation entry. */
    var medController: Any? = null
    var medSkipOffset: Int? = null
    var medDuration: Int? = null
}
