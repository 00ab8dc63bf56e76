package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.ProgressBar;

/**
 * Something the user has started watching: its image, title, age rating and how far they got.
 */
public class ContinueWatchingCardView extends BaseCardView {
    private final ImageView mProgramImageView;
    private final TextView mProgramTitle;
    private final TextView mAgeratingTxt;
    private final ImageView mPartnerLogo;
    private final ProgressBar mProgressBar;

    public ContinueWatchingCardView(Context context) {
        super(context, 260, 146);
        mProgramImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mProgramTitle = text(Gravity.BOTTOM, 12, SCRIM_COLOR);
        ((LayoutParams) mProgramTitle.getLayoutParams()).bottomMargin = dp(4);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(4), Gravity.BOTTOM));
        mAgeratingTxt = addLabel(Gravity.TOP | Gravity.START, "", SCRIM_COLOR);
        mPartnerLogo = partnerLogo();
        finishLayout();
    }

    public ImageView getProgramImageView() {
        return mProgramImageView;
    }

    public TextView getAgeratingTxt() {
        return mAgeratingTxt;
    }

    public ImageView getPartnerLogo() {
        return mPartnerLogo;
    }

    public void setProgramImage(Drawable drawable) {
        mProgramImageView.setImageDrawable(drawable);
    }

    public void setProgramTitle(String title) {
        mProgramTitle.setText(title);
    }

    /**
     * Percent watched, 0 to 100.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }
}
