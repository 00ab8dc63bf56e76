package com.evberen.tvapp.ui.fragment.player.audiofocus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for the player while registered and turns focus changes into commands
 * for its listener.
 */
public class AudioEventManager implements AudioManager.OnAudioFocusChangeListener {
    private static final float DUCK_VOLUME = 0.2f;

    private final AudioManager audioManager;
    private AudioEventManagerCallbackListener listener;

    public AudioEventManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Requests the focus; a later registration replaces the earlier listener.
     */
    public void register(AudioEventManagerCallbackListener callbackListener) {
        listener = callbackListener;
        if (audioManager == null) return;
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && listener != null) {
            listener.CommandCreate();
        }
    }

    public void unregister() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        listener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (listener == null) return;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                listener.CommandVolume(1.0f);
                listener.CommandPlay();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                listener.CommandPause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                listener.CommandVolume(DUCK_VOLUME);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                listener.CommandRelease(true);
                break;
            default:
                break;
        }
    }
}
