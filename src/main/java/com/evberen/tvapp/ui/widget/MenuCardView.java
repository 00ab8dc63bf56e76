package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.evberen.firetv.R;

/**
 * A menu entry of the home page: its picture, or its title when there is none.
 */
public class MenuCardView extends BaseCardView {
    private final ImageView mBgMenuImageView;
    private final ImageView mMenuIconView;
    private final TextView mMenuTitle;

    public MenuCardView(Context context) {
        super(context, 180, 80);
        setBackgroundColor(0xFF263238);
        mBgMenuImageView = image(Gravity.CENTER, -1, -1, ImageView.ScaleType.CENTER_CROP);
        mMenuIconView = image(Gravity.START | Gravity.CENTER_VERTICAL, 32, 32, ImageView.ScaleType.FIT_CENTER);
        mMenuTitle = text(Gravity.CENTER, 16, 0);
        mMenuTitle.setGravity(Gravity.CENTER);
        finishLayout();
    }

    public ImageView getBgMenuImageView() {
        return mBgMenuImageView;
    }

    public ImageView getMenuIconView() {
        return mMenuIconView;
    }

    public void setBgMenuImage(Drawable drawable) {
        mBgMenuImageView.setImageDrawable(drawable);
    }

    public void setMenuTitle(String title) {
        mMenuTitle.setText(title);
    }

    /**
     * Marks the card as focused with the app's focused-state frame.
     */
    public void updateSelection(boolean selected) {
        findViewById(R.id.focus_overlay).setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state) : null);
    }
}
