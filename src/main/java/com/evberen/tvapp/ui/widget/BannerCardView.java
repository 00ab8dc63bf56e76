package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A home banner: the banner image with the partner logo.
 */
public class BannerCardView extends BaseCardView {
    private final ImageView mBannerImageView;
    private final ImageView mPartnerLogo;

    public BannerCardView(Context context) {
        super(context, 560, 250);
        mBannerImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mPartnerLogo = partnerLogo();
        finishLayout();
    }

    public ImageView getBannerImageView() {
        return mBannerImageView;
    }

    public ImageView getPartnerLogo() {
        return mPartnerLogo;
    }
}
