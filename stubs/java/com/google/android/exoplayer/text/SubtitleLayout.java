/*
 * Stand-in for ExoPlayer 1.x's text.SubtitleLayout (no registry serves ExoPlayer 1.x): a frame
 * around ExoPlayer 2's SubtitleView, which draws the cues in the given style and size.
 */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleLayout extends FrameLayout {
    private final SubtitleView mSubtitleView;

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSubtitleView = new SubtitleView(context);
        addView(mSubtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCues(List<Cue> cues) {
        List<com.google.android.exoplayer2.text.Cue> exoPlayer2Cues = new ArrayList<>();
        for (Cue cue : cues) {
            exoPlayer2Cues.add(cue.cue);
        }
        mSubtitleView.setCues(exoPlayer2Cues);
    }

    public void setStyle(CaptionStyleCompat style) {
        mSubtitleView.setStyle(style.style);
    }

    public void setFixedTextSize(int unit, float size) {
        mSubtitleView.setFixedTextSize(unit, size);
    }
}
