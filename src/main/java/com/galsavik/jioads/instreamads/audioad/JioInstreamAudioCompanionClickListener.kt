/*
 * Handles a successful companion click on an audio ad by firing VAST click tracking, then
 * notifying the ad view listener.
 */
package com.galsavik.jioads.instreamads.audioad

import com.galsavik.jioads.util.JioAdClickHandler

class JioInstreamAudioCompanionClickListener(private val audio: JioInstreamAudio) :
    JioAdClickHandler.JioAdClickListener {
    override fun onAdClickSuccess() {
        // Skips everything when the listener is null or destroyed, since null is not equal to
        // false.
        if (audio.jioAdViewListener?.isDestroyed() == false) {
            audio.jioVastAdController?.fireVastClickTrackRequest(
                audio.context,
                audio.jioAdViewListener?.getJioAdViewController()?.getAdId(),
                audio.ccbString,
                0
            )
            audio.jioAdViewListener?.adClicked()
        }
    }
}
