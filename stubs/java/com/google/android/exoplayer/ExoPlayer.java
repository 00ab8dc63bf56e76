/*
 * Stand-in for ExoPlayer 1.x's ExoPlayer (no registry serves ExoPlayer 1.x): the playback states
 * that the live-TV input compares with, equal to ExoPlayer 2's so that its states pass unchanged.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer2.Player;

public interface ExoPlayer {
    int STATE_BUFFERING = Player.STATE_BUFFERING;
    int STATE_READY = Player.STATE_READY;
}
