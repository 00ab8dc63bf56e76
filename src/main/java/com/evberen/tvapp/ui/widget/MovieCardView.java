package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A movie poster with its title, age rating and partner logo.
 */
public class MovieCardView extends BaseCardView {
    private final ImageView mMovieImageView;
    private final TextView mMovieCardTitle;
    private final TextView mAgeratingTxt;
    private final ImageView mMoviePartnerLogo;

    public MovieCardView(Context context) {
        super(context, 150, 225);
        mMovieImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mMovieCardTitle = text(Gravity.BOTTOM, 12, SCRIM_COLOR);
        mAgeratingTxt = addLabel(Gravity.TOP | Gravity.START, "", SCRIM_COLOR);
        mMoviePartnerLogo = partnerLogo();
        finishLayout();
    }

    public ImageView getMovieImageView() {
        return mMovieImageView;
    }

    public TextView getAgeratingTxt() {
        return mAgeratingTxt;
    }

    public ImageView getMoviePartnerLogo() {
        return mMoviePartnerLogo;
    }

    public void setMovieImage(Drawable drawable) {
        mMovieImageView.setImageDrawable(drawable);
    }

    public void setMovieCardTitle(String title) {
        mMovieCardTitle.setText(title);
    }
}
