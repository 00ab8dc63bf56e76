package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A genre tile: the genre's colour, its image and its name.
 */
public class GenreCardView extends BaseCardView {
    private final ImageView mGenreImageView;
    private final TextView mGenreTitle;

    public GenreCardView(Context context) {
        super(context, 180, 101);
        mGenreImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.FIT_CENTER);
        mGenreTitle = text(Gravity.BOTTOM, 14, 0);
        mGenreTitle.setGravity(Gravity.CENTER);
        finishLayout();
    }

    public ImageView getGenreImageView() {
        return mGenreImageView;
    }

    public void setGenreImage(Drawable drawable) {
        mGenreImageView.setImageDrawable(drawable);
    }

    public void setGenreTitle(String title) {
        mGenreTitle.setText(title);
    }

    public void setCardBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
