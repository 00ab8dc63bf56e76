package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.LinearLayout;

import com.evberen.firetv.R;

/**
 * A term of a package: its icon, title and conditions. The card itself is card_root_view, whose
 * background the presenter colours by focus.
 */
public class TermCardView extends LinearLayout {
    private final ImageView mTermIconImageView;
    private final TextView mTermTitle;
    private final TextView mConditions;

    public TermCardView(Context context) {
        super(context);
        setId(R.id.card_root_view);
        setOrientation(VERTICAL);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(Math.round(300 * getResources().getDisplayMetrics().density), LayoutParams.WRAP_CONTENT));
        mTermIconImageView = new ImageView(context);
        addView(mTermIconImageView, new LayoutParams(4 * padding, 4 * padding));
        mTermTitle = new TextView(context);
        mTermTitle.setTextColor(BaseCardView.TEXT_COLOR);
        mTermTitle.setTextSize(16);
        addView(mTermTitle);
        mConditions = new TextView(context);
        mConditions.setTextColor(BaseCardView.TEXT_COLOR);
        mConditions.setTextSize(13);
        addView(mConditions);
    }

    public ImageView getTermIconImageView() {
        return mTermIconImageView;
    }

    public void setTermIconImage(Drawable drawable) {
        mTermIconImageView.setImageDrawable(drawable);
    }

    public void setTermTitle(String title) {
        mTermTitle.setText(title);
    }

    public void setConditions(String conditions) {
        mConditions.setText(conditions);
    }
}
