/*
 * Stand-in for ExoPlayer 1.x's text.Cue (no registry serves ExoPlayer 1.x): holds an ExoPlayer 2
 * cue, which SubtitleLayout hands to ExoPlayer 2's SubtitleView.
 */
package com.google.android.exoplayer.text;

public final class Cue {
    final com.google.android.exoplayer2.text.Cue cue;

    public Cue(com.google.android.exoplayer2.text.Cue cue) {
        this.cue = cue;
    }
}
