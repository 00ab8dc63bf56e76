package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A live channel: a strip on the left with the channel logo, the programme on air beside it with
 * its title, a premium tag and a red marker.
 */
public class LiveCardView extends BaseCardView {
    private static final int LEFT_STRIP_DP = 70;

    private final ImageView mChannelIconImageView;
    private final ImageView mChannelImageView;
    private final TextView mChannelTitle;
    private final ImageView mPartnerIcon;
    private final TextView mPremiumTag;
    private final TextView mRedMarker;

    public LiveCardView(Context context) {
        super(context, 260, 120);
        mChannelIconImageView = image(Gravity.START | Gravity.CENTER_VERTICAL, LEFT_STRIP_DP, -1, ImageView.ScaleType.FIT_CENTER);
        mChannelIconImageView.setBackgroundColor(SCRIM_COLOR);
        mChannelImageView = image(Gravity.END, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mChannelTitle = text(Gravity.BOTTOM | Gravity.END, 12, SCRIM_COLOR);
        mPartnerIcon = partnerLogo();
        mPremiumTag = addLabel(Gravity.TOP | Gravity.START, "PREMIUM", PREMIUM_COLOR);
        mRedMarker = addLabel(Gravity.BOTTOM | Gravity.START, "LIVE", LIVE_COLOR);
        setLeftStripWidth(dp(LEFT_STRIP_DP));
        finishLayout();
    }

    public void changeCardDimensions(int width, int height, int leftStripWidth) {
        changeCardDimensions(width, height);
        setLeftStripWidth(leftStripWidth);
    }

    private void setLeftStripWidth(int leftStripWidth) {
        mChannelIconImageView.getLayoutParams().width = leftStripWidth;
        ((LayoutParams) mChannelImageView.getLayoutParams()).leftMargin = leftStripWidth;
        ((LayoutParams) mChannelTitle.getLayoutParams()).leftMargin = leftStripWidth;
        requestLayout();
    }

    public ImageView getChannelIconImageView() {
        return mChannelIconImageView;
    }

    public ImageView getChannelImageView() {
        return mChannelImageView;
    }

    public ImageView getPartnerIcon() {
        return mPartnerIcon;
    }

    public void setChannelIconImage(Drawable drawable) {
        mChannelIconImageView.setImageDrawable(drawable);
    }

    public void setChannelImage(Drawable drawable) {
        mChannelImageView.setImageDrawable(drawable);
    }

    public void setChannelTitle(String title) {
        mChannelTitle.setText(title);
    }

    public void isPremium(boolean isPremium, boolean isSubscribed) {
        showPremium(mPremiumTag, isPremium, isSubscribed);
    }

    /**
     * Cleared again by hideViewAll, which every bind calls first.
     */
    public void showRedMarker() {
        mRedMarker.setVisibility(VISIBLE);
    }

    @Override
    public void hideViewAll() {
        super.hideViewAll();
        mRedMarker.setVisibility(GONE);
    }
}
