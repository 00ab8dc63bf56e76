/*
 * Requests and releases audio focus for media playback, and passes focus changes to a callback
 * supplied by the caller. requestAudioFocus builds a change listener. On API 26 and up it wraps
 * that listener in an AudioFocusRequest stored in focusRequest; older versions register the
 * listener directly. abandonAudioFocus releases whichever of these was stored, so it expects an
 * earlier request on the same instance. It then clears the stored state.
 */
package com.galsavik.jioads.util

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
import android.os.Build

class JioAudioManager(
    private val mContext: Context, private val mAudioFocusCallback: AudioFocusCallback
) {

    /**
     * Set only by API 26+ requests; abandonAudioFocus must pass this same object to release focus.
     */
    private var focusRequest: AudioFocusRequest? = null
    interface AudioFocusCallback {
        fun onFocusGained()
        fun onFocusLoss()
    }


    /**
     * Replaced on every request; before API 26 the release identifies the focus holder by this
     * listener, so it must be the one registered.
     */
    private var afChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    fun requestAudioFocus(): Boolean {
        JioLog.d("Inside request audio focus")

        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // The three loss codes reach onFocusLoss only if the first branch skips them; any other
        // value, including unknown codes, ends in onFocusGained.
        afChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            JioLog.d("Audio focus changed triggered: $focusChange")

            // A ducking loss is matched by the first branch, so playback continues
            when {
                focusChange in listOf(
                    AUDIOFOCUS_GAIN_TRANSIENT,
                    AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK,
                    AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                    AUDIOFOCUS_GAIN
                ) -> mAudioFocusCallback.onFocusGained()

                focusChange in listOf(
                    AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                ) -> mAudioFocusCallback.onFocusLoss()

                else -> mAudioFocusCallback.onFocusGained()
            }
        }

        // Request audio focus
        val result: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder =
                AudioFocusRequest.Builder(AUDIOFOCUS_GAIN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val ambAttrs = AudioAttributes.Builder()
                ambAttrs.setUsage(AudioAttributes.USAGE_MEDIA) // Set the usage as media
                ambAttrs.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC) // Set the content type as music
                builder.setAudioAttributes(ambAttrs.build())
            }
            afChangeListener?.let { builder.setOnAudioFocusChangeListener(it) }
            focusRequest = builder.build()
            // -1 never equals AUDIOFOCUS_REQUEST_GRANTED, so a null request makes the method
            // return false.
            result = focusRequest?.let { focusRequest ->
                audioManager.requestAudioFocus(focusRequest)
            } ?: -1

        } else {
            result = audioManager.requestAudioFocus(
                afChangeListener, AudioManager.STREAM_MUSIC, AUDIOFOCUS_GAIN
            )
        }

        JioLog.d("Audio focus granted: ${result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED}")
        // Any result other than an immediate grant, such as a failed request, returns false.
        return result == AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonAudioFocus() {
        val audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
            focusRequest=null
        }else{
            afChangeListener?.let { audioManager.abandonAudioFocus(it) }
        }
        // With the listener cleared, a repeated call releases nothing on older versions.
        afChangeListener = null

    }

}
