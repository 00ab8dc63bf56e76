package com.galsavik.jioads.jioreel.ssai

import com.galsavik.jioads.jioreel.vast.AdController

/**
 * The running server-side ad insertion session: its AdController holds the stream's clips and
 * their trackers for the ad detectors.
 */
internal class SSAIController {

    var adController: AdController? = null

    companion object {
        /** The current session, or null when none runs. */
        var ssaiController: SSAIController? = null
    }
}
