package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One person of a cast row: a round avatar, the name and the role.
 */
public class CastingCardView extends BaseCardView {
    private final ImageView mAvatarImageView;
    private final TextView mCastTitle;
    private final TextView mCastDescription;

    public CastingCardView(Context context) {
        super(context, 140, 180);
        mAvatarImageView = image(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 100, 100, ImageView.ScaleType.CENTER_CROP);
        ((LayoutParams) mAvatarImageView.getLayoutParams()).topMargin = dp(12);
        mCastTitle = text(Gravity.BOTTOM, 14, 0);
        ((LayoutParams) mCastTitle.getLayoutParams()).bottomMargin = dp(22);
        mCastTitle.setGravity(Gravity.CENTER);
        mCastDescription = text(Gravity.BOTTOM, 12, 0);
        mCastDescription.setGravity(Gravity.CENTER);
        finishLayout();
    }

    public ImageView getAvatarImageView() {
        return mAvatarImageView;
    }

    public void setCastTitle(String title) {
        mCastTitle.setText(title);
    }

    public void setCastDescription(String description) {
        mCastDescription.setText(description);
        mCastDescription.setVisibility(VISIBLE);
    }

    public void hideCastDescription() {
        mCastDescription.setVisibility(GONE);
    }
}
