/*
 * Keeps one process-wide holder for the controller, ad view, listener and player references that
 * separate ad components share. getInstance creates the holder lazily and returns that same one
 * until clearInstance nulls every field and drops it. The next getInstance then starts with all
 * fields null. Both methods lock on the companion object, so creation and teardown do not
 * interleave, but the fields themselves are read and written without that lock.
 */
package com.galsavik.jioads.controller

import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamMediaPlayer
import com.galsavik.jioads.instreamads.JioTVExoPlayer
import com.galsavik.jioads.instreamads.audioad.JioInstreamAudio
import com.galsavik.jioads.interstitial.JioInterstitialAdView

/**
 * The private constructor leaves getInstance as the only way to obtain an instance.
 */
internal class JioAdControllerHandler private constructor() {

    var jioVastAdController: JioVastAdController? = null
    var jioAdViewController: JioAdViewController? = null
    var jioAdViewListener: JioAdViewListener? = null
    var jioAdView : JioAdView? = null
    var jioInterstitialAdView : JioInterstitialAdView? = null
    var mJioExoPlayer: JioTVExoPlayer? = null
    var mJioInstreamMediaPlayer : JioInstreamMediaPlayer? = null
    var mJioInstreamAudio: JioInstreamAudio? = null

    companion object {

        private var currInstance: JioAdControllerHandler? = null

        @Synchronized
        fun getInstance(): JioAdControllerHandler {
            currInstance = if (currInstance == null) {
                JioAdControllerHandler()
            } else {
                currInstance
            }

            // The cast cannot fail, since the branch above has just assigned a non-null instance.
            return currInstance as JioAdControllerHandler
        }

        @Synchronized
        fun clearInstance() {
            // Fields are nulled before the instance is dropped, so code still holding the old
            // object also finds every reference empty.
            if (currInstance != null) {
                if (currInstance?.jioVastAdController != null) {
                    currInstance?.jioVastAdController = null
                }
                if (currInstance?.jioAdViewController != null) {
                    currInstance?.jioAdViewController = null
                }
                if (currInstance?.jioAdViewListener != null) {
                    currInstance?.jioAdViewListener = null
                }
                if (currInstance?.jioAdView != null) {
                    currInstance?.jioAdView = null
                }
                if (currInstance?.jioInterstitialAdView != null) {
                    currInstance?.jioInterstitialAdView = null
                }
                if (currInstance?.mJioExoPlayer != null) {
                    currInstance?.mJioExoPlayer = null
                }
                if (currInstance?.mJioInstreamMediaPlayer != null) {
                    currInstance?.mJioInstreamMediaPlayer = null
                }
                if(currInstance?.mJioInstreamAudio != null) {
                    currInstance?.mJioInstreamAudio = null
                }
                currInstance = null
            }
        }
    }
}
