/*
 * Stand-in for the Android TV companion library's TvPlayer (no registry serves the library): the
 * player that a BaseTvInputService.Session hands the surface, volume and time-shift calls to.
 */
package com.google.android.media.tv.companionlibrary;

import android.media.PlaybackParams;
import android.view.Surface;

public interface TvPlayer {
    void setSurface(Surface surface);

    void setVolume(float volume);

    void play();

    void pause();

    /** Seeks to a position in ms from the start of the media. */
    void seekTo(long positionMs);

    /** The position in ms from the start of the media. */
    long getCurrentPosition();

    void setPlaybackParams(PlaybackParams params);
}
