package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.LinearLayout;

/**
 * A programme of a channel's guide: its image, title and time, and an indicator layout that
 * carries the status ("coming up") and the live tag.
 */
public class ProgramEPGCardView extends BaseCardView {
    private final ImageView mEPGProgramImageView;
    private final TextView mEPGProgramTitle;
    private final TextView mEPGProgramSubTitle;
    private final ImageView mPartnerIcon;
    private final LinearLayout mEPGLayout;
    private final TextView mEpgStatus;
    private final TextView mLiveTag;

    public ProgramEPGCardView(Context context) {
        super(context, 260, 146);
        mEPGProgramImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mEPGProgramSubTitle = text(Gravity.BOTTOM, 11, SCRIM_COLOR);
        mEPGProgramTitle = text(Gravity.BOTTOM, 13, SCRIM_COLOR);
        ((LayoutParams) mEPGProgramTitle.getLayoutParams()).bottomMargin = dp(18);
        mPartnerIcon = partnerLogo();

        mEPGLayout = new LinearLayout(context);
        mEPGLayout.setGravity(Gravity.CENTER_VERTICAL);
        mEPGLayout.setVisibility(GONE);
        mEpgStatus = label(Gravity.START, 11, "", 0);
        mEpgStatus.setBackground(null);
        mLiveTag = label(Gravity.START, 11, "LIVE", LIVE_COLOR);
        mLiveTag.setVisibility(GONE);
        mEPGLayout.addView(mEpgStatus);
        mEPGLayout.addView(mLiveTag);
        addView(mEPGLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        finishLayout();
    }

    public ImageView getEPGProgramImageView() {
        return mEPGProgramImageView;
    }

    public ImageView getPartnerIcon() {
        return mPartnerIcon;
    }

    public void setEPGProgramImage(Drawable drawable) {
        mEPGProgramImageView.setImageDrawable(drawable);
    }

    public void setEPGProgramTitle(String title) {
        mEPGProgramTitle.setText(title);
    }

    public void setEPGProgramSubTitle(String subTitle) {
        mEPGProgramSubTitle.setText(subTitle);
    }

    public void setEPGLayoutVisibility(int visibility) {
        mEPGLayout.setVisibility(visibility);
    }

    /**
     * A colour resource for the indicator layout; 0 takes the background away.
     */
    public void setEPGIndicatorLayoutBackground(int colorRes) {
        if (colorRes == 0) {
            mEPGLayout.setBackground(null);
        } else {
            mEPGLayout.setBackgroundColor(getResources().getColor(colorRes));
        }
    }

    public void setEpgStatus(String status) {
        mEpgStatus.setText(status);
    }

    public void setLiveTag(int visibility) {
        mLiveTag.setVisibility(visibility);
    }
}
