package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.Color;

/**
 * A search result: its image, title and subtitle, a marker word in the server's colours, the age
 * rating, a channel logo and the partner logo.
 */
public class SearchCardView extends BaseCardView {
    private final ImageView mContentImageView;
    private final ImageView mContentChannelIconImageView;
    private final TextView mContentTitle;
    private final TextView mContentSubTitle;
    private final TextView mMarker;
    private final TextView mAgeratingtxt;
    private final ImageView mPartnerLogo;

    public SearchCardView(Context context) {
        super(context, 220, 124);
        mContentImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mContentChannelIconImageView = image(Gravity.BOTTOM | Gravity.END, 48, 28, ImageView.ScaleType.FIT_CENTER);
        ((LayoutParams) mContentChannelIconImageView.getLayoutParams()).bottomMargin = dp(40);
        mContentSubTitle = text(Gravity.BOTTOM, 11, SCRIM_COLOR);
        mContentTitle = text(Gravity.BOTTOM, 13, SCRIM_COLOR);
        ((LayoutParams) mContentTitle.getLayoutParams()).bottomMargin = dp(18);
        mMarker = addLabel(Gravity.TOP | Gravity.START, "", LIVE_COLOR);
        mAgeratingtxt = addLabel(Gravity.TOP | Gravity.START, "", SCRIM_COLOR);
        ((LayoutParams) mAgeratingtxt.getLayoutParams()).topMargin = dp(24);
        mPartnerLogo = partnerLogo();
        finishLayout();
    }

    public ImageView getContentImageView() {
        return mContentImageView;
    }

    public TextView getAgeratingtxt() {
        return mAgeratingtxt;
    }

    public ImageView getPartnerLogo() {
        return mPartnerLogo;
    }

    public void setContentImage(Drawable drawable) {
        mContentImageView.setImageDrawable(drawable);
    }

    public void setContentChannelIconImage(Drawable drawable) {
        mContentChannelIconImageView.setImageDrawable(drawable);
    }

    public void setContentTitle(String title) {
        mContentTitle.setText(title);
    }

    public void setContentSubTitle(String subTitle) {
        mContentSubTitle.setText(subTitle);
    }

    /**
     * The marker word (such as "LIVE") with its background and text colours ("#rrggbb"); a colour
     * that does not parse keeps the current one.
     */
    public void setMarker(String value, String bgColor, String textColor) {
        mMarker.setText(value);
        try {
            mMarker.getBackground().mutate().setTint(Color.parseColor(bgColor));
        } catch (RuntimeException e) {
            // keeps the default colour
        }
        try {
            mMarker.setTextColor(Color.parseColor(textColor));
        } catch (RuntimeException e) {
            // keeps the default colour
        }
        mMarker.setVisibility(value == null || value.isEmpty() ? GONE : VISIBLE);
    }
}
