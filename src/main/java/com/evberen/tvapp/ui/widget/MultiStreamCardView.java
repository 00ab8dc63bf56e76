package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One camera or language stream of a multi-stream channel, marked while it is the one playing.
 */
public class MultiStreamCardView extends BaseCardView {
    private final ImageView mMultistreamImageView;
    private final TextView mProgramTitle;
    private final TextView mWatchingNow;

    public MultiStreamCardView(Context context) {
        super(context, 260, 146);
        mMultistreamImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mProgramTitle = text(Gravity.BOTTOM, 12, SCRIM_COLOR);
        mWatchingNow = addLabel(Gravity.TOP | Gravity.START, "WATCHING", LIVE_COLOR);
        finishLayout();
    }

    public ImageView getmMultistreamImageView() {
        return mMultistreamImageView;
    }

    public void setmMultistreamImage(Drawable drawable) {
        mMultistreamImageView.setImageDrawable(drawable);
    }

    public void setmProgramTitle(String title) {
        mProgramTitle.setText(title);
    }

    /**
     * Takes a View visibility for the watching-now marker.
     */
    public void isWatchingNow(int visibility) {
        mWatchingNow.setVisibility(visibility);
    }
}
