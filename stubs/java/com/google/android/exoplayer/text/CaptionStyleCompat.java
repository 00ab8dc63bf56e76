/*
 * Stand-in for ExoPlayer 1.x's text.CaptionStyleCompat (no registry serves ExoPlayer 1.x): holds
 * ExoPlayer 2's caption style, which SubtitleLayout hands to ExoPlayer 2's SubtitleView.
 */
package com.google.android.exoplayer.text;

import android.view.accessibility.CaptioningManager;

public final class CaptionStyleCompat {
    final com.google.android.exoplayer2.ui.CaptionStyleCompat style;

    private CaptionStyleCompat(com.google.android.exoplayer2.ui.CaptionStyleCompat style) {
        this.style = style;
    }

    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat(
                com.google.android.exoplayer2.ui.CaptionStyleCompat.createFromCaptionStyle(captionStyle));
    }
}
