package com.evberen.tvapp.ui.fragment.player.audiofocus;

/**
 * What the player is told to do as the audio focus comes and goes.
 */
public interface AudioEventManagerCallbackListener {
    /** The focus was granted at registration. */
    void CommandCreate();

    /** The focus came back. */
    void CommandPlay();

    /** The focus was lost for a while. */
    void CommandPause();

    /** The focus was lost; focusLostPermanently is true when it will not come back. */
    void CommandRelease(boolean focusLostPermanently);

    /** Play at this volume (0 to 1): lowered while another app ducks this one, then restored. */
    void CommandVolume(float newVolume);
}
