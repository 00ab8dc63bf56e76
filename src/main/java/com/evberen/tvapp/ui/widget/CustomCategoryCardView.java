package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A category tile: a bundled image (a drawable resource id) with the category name.
 */
public class CustomCategoryCardView extends BaseCardView {
    private final ImageView mBackgroundImageView;
    private final TextView mCategoryTitle;

    public CustomCategoryCardView(Context context) {
        super(context, 260, 146);
        mBackgroundImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mCategoryTitle = text(Gravity.CENTER, 18, 0);
        mCategoryTitle.setGravity(Gravity.CENTER);
        finishLayout();
    }

    public void setCardBackgroundImage(int drawableRes) {
        mBackgroundImageView.setImageResource(drawableRes);
    }

    public void setCategoryTitle(String title) {
        mCategoryTitle.setText(title);
    }
}
