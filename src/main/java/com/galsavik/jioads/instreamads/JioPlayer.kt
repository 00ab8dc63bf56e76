/*
 * Contract for an in-stream video ad player that combines view-like calls (parent, visibility,
 * bringToFront, isShown) with media-player control (URIs, start, pause, seek, volume, looping) and
 * queries for state, duration and position. It also carries ad-specific hooks: a VAST view
 * listener, error-reporting parameters, an object number, and stop and cleanup calls.
 */
package com.galsavik.jioads.instreamads

import android.view.ViewParent

import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.common.listeners.JioVastAdListener

import java.util.ArrayList

interface JioPlayer {
    fun getParent(): ViewParent
    fun setVisibility(visiblity: Int)
    fun isPlaying(): Boolean
    fun start()
    fun pause()
    fun isShown(): Boolean
    fun seekTo(seekTo: Long)
    fun setVideoURI(path: String?)
    fun setVideoURIs(path: ArrayList<String>?)
    fun setLooping()
    fun setVolume(volume: Float)
    fun bringToFront()
    fun getVolume(): Int?
    fun setFullScreen(fullScreen: Boolean)
    fun setJioVastViewListener(jioVastViewListener: JioVastAdListener.JioVastViewListener?)
    fun suspend()
    fun stopPlayback()
    fun getObjectNo(): Int
    fun setObjectNo(objectNumber: Int)
    /**
     * Supplies the context used for VAST error reporting; every argument is nullable.
     */
    fun setVastErrorParameters(
        vastErrorUrl: String?,
        adspotId: String?,
        advertisingId: String?,
        subscriberId: String?,
        metaData: Map<String, String>?,
        usingVolley: Boolean?,
        adIdUrl: String?,
        errorFlags: ErrorFlags?,
        currentPckgName: String?,
        cid: String?
    )

    fun stopAd()
    fun cleanup()
    fun updateMedia(videoUrlList: ArrayList<String>?)
    fun getPlayerState(): Int
    fun getDuration(): Int
    fun getCurrentPosition(): Int
}
