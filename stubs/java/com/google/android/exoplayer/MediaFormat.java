/*
 * Stand-in for ExoPlayer 1.x's MediaFormat (no registry serves ExoPlayer 1.x): the track format
 * fields that the live-TV input reads, taken from an ExoPlayer 2 Format.
 */
package com.google.android.exoplayer;

import com.google.android.exoplayer2.Format;

public final class MediaFormat {
    public static final int NO_VALUE = Format.NO_VALUE;

    public final int width;
    public final int height;
    /** A Format describes one track and has no maximum size, so these stay NO_VALUE. */
    public final int maxWidth = NO_VALUE;
    public final int maxHeight = NO_VALUE;
    public final int channelCount;
    public final int sampleRate;
    public final String language;

    public MediaFormat(Format format) {
        width = format.width;
        height = format.height;
        channelCount = format.channelCount;
        sampleRate = format.sampleRate;
        language = format.language;
    }
}
