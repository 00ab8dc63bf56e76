package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A channel: its logo and name, a premium tag and a red marker for a channel that is live.
 */
public class ChannelCardView extends BaseCardView {
    private final ImageView mChannelImageView;
    private final TextView mChannelTitle;
    private final ImageView mPartnerIcon;
    private final TextView mPremiumTag;
    private final TextView mRedMarker;

    public ChannelCardView(Context context) {
        super(context, 180, 101);
        mChannelImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.FIT_CENTER);
        mChannelTitle = text(Gravity.BOTTOM, 12, SCRIM_COLOR);
        mPartnerIcon = partnerLogo();
        mPremiumTag = addLabel(Gravity.TOP | Gravity.START, "PREMIUM", PREMIUM_COLOR);
        mRedMarker = addLabel(Gravity.BOTTOM | Gravity.END, "LIVE", LIVE_COLOR);
        finishLayout();
    }

    public ImageView getChannelImageView() {
        return mChannelImageView;
    }

    public ImageView getPartnerIcon() {
        return mPartnerIcon;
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
