/*
 * Contract for an audio ad player, covering playback control, position and ad duration queries, a
 * VAST listener and error parameters.
 */
package com.galsavik.jioads.instreamads.audioad

import com.galsavik.jioads.common.listeners.JioVastAdListener

interface JioAudioPlayerListener {
    fun setVideoURI(videoURL : String?)
    fun getCurrentPosition(): Int
    fun getAdDuration(): Int
    fun isPlaying(): Boolean
    fun start()
    fun pause()
    fun suspend()
    fun setVolume(progress: Float)
   fun stopPlayback()
    fun setJioVastViewListener(jioVastViewListener: JioVastAdListener.JioVastViewListener)
    /**
     * Unlike the video player's version, usingVolley is non-null, metaData is mutable, and there
     * are fewer parameters.
     */
    fun setVastErrorParameters(
        vastErrorUrl: String?,
        adspotId: String?,
        advertisingId: String?,
        subscriberId: String?,
        metaData: MutableMap<String, String>?,
        usingVolley: Boolean
    )
}
