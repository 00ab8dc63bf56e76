package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A catch-up programme: its image, the channel logo as a badge, title, time and date, and a
 * premium tag.
 */
public class EPGCardView extends BaseCardView {
    private final ImageView mEPGProgramImageView;
    private final ImageView mBadgeImageView;
    private final TextView mEPGProgramTitle;
    private final TextView mEPGProgramSubTitle;
    private final ImageView mPartnerIcon;
    private final TextView mPremiumTag;

    public EPGCardView(Context context) {
        super(context, 260, 146);
        mEPGProgramImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mBadgeImageView = image(Gravity.BOTTOM | Gravity.END, 48, 28, ImageView.ScaleType.FIT_CENTER);
        ((LayoutParams) mBadgeImageView.getLayoutParams()).bottomMargin = dp(40);
        mEPGProgramSubTitle = text(Gravity.BOTTOM, 11, SCRIM_COLOR);
        mEPGProgramTitle = text(Gravity.BOTTOM, 13, SCRIM_COLOR);
        ((LayoutParams) mEPGProgramTitle.getLayoutParams()).bottomMargin = dp(18);
        mPartnerIcon = partnerLogo();
        mPremiumTag = addLabel(Gravity.TOP | Gravity.START, "PREMIUM", PREMIUM_COLOR);
        finishLayout();
    }

    public ImageView getEPGProgramImageView() {
        return mEPGProgramImageView;
    }

    public ImageView getBadgeImageView() {
        return mBadgeImageView;
    }

    public ImageView getPartnerIcon() {
        return mPartnerIcon;
    }

    public void setEPGProgramImage(Drawable drawable) {
        mEPGProgramImageView.setImageDrawable(drawable);
    }

    public void setBadgeImage(Drawable drawable) {
        mBadgeImageView.setImageDrawable(drawable);
    }

    public void setEPGProgramTitle(String title) {
        mEPGProgramTitle.setText(title);
    }

    public void setEPGProgramSubTitle(String subTitle) {
        mEPGProgramSubTitle.setText(subTitle);
    }

    public void isPremium(boolean isPremium, boolean isSubscribed) {
        showPremium(mPremiumTag, isPremium, isSubscribed);
    }
}
