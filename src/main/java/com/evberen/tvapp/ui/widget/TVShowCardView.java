package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A TV show or one of its episodes: image, title, subtitle, age rating and partner logo.
 */
public class TVShowCardView extends BaseCardView {
    private final ImageView mTVShowCardImageView;
    private final TextView mTVShowCardTitle;
    private final TextView mTVShowCardSubTitle;
    private final TextView mAgerating;
    private final ImageView mPartnerLogo;

    public TVShowCardView(Context context) {
        super(context, 260, 146);
        mTVShowCardImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mTVShowCardSubTitle = text(Gravity.BOTTOM, 11, SCRIM_COLOR);
        mTVShowCardTitle = text(Gravity.BOTTOM, 13, SCRIM_COLOR);
        ((LayoutParams) mTVShowCardTitle.getLayoutParams()).bottomMargin = dp(18);
        mAgerating = addLabel(Gravity.TOP | Gravity.START, "", SCRIM_COLOR);
        mPartnerLogo = partnerLogo();
        finishLayout();
    }

    public ImageView getTVShowCardImageView() {
        return mTVShowCardImageView;
    }

    public TextView getAgerating() {
        return mAgerating;
    }

    public ImageView getPartnerLogo() {
        return mPartnerLogo;
    }

    public void setTVShowCardImage(Drawable drawable) {
        mTVShowCardImageView.setImageDrawable(drawable);
    }

    public void setTVShowCardTitle(String title) {
        mTVShowCardTitle.setText(title);
    }

    public void setTVShowCardSubTitle(String subTitle) {
        mTVShowCardSubTitle.setText(subTitle);
        mTVShowCardSubTitle.setVisibility(VISIBLE);
        ((LayoutParams) mTVShowCardTitle.getLayoutParams()).bottomMargin = dp(18);
        requestLayout();
    }

    public void hideTVShowSubTitle() {
        mTVShowCardSubTitle.setVisibility(GONE);
        ((LayoutParams) mTVShowCardTitle.getLayoutParams()).bottomMargin = 0;
        requestLayout();
    }
}
