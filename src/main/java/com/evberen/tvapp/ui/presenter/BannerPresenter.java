/*
 * Leanback presenter that builds focusable banner cards and fills each one with a Banner's web
 * image, loaded by Glide with an empty-state drawable as placeholder and error image, plus the
 * banner's partner logo.
 */
package com.evberen.tvapp.ui.presenter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.BannerCardView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.Banner;

/**
 * A Presenter used to generate banner card Views and bind Banner objects to them on demand.
 */
public class BannerPresenter extends Presenter {
    private static final String TAG = "BannerPresenter";
    private Drawable mDefaultCardImage;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");
        // Reloaded on every view creation and shared by all later binds.
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_ic_banner_empty_state);
        BannerCardView cardView = new BannerCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                View view = this.findViewById(R.id.focus_overlay);
                Drawable drawable = null;
                if (selected){
                    drawable = getResources().getDrawable(R.drawable.us_item_app_focused_state);
                }
                view.setBackground(drawable);

            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items are cast to Banner, so any other item type throws ClassCastException.
        Banner banner = (Banner) item;
        BannerCardView cardView = (BannerCardView)viewHolder.view;

        Glide.with(viewHolder.view.getContext())
                .load(banner.getImageUrlWeb())
                .error(mDefaultCardImage)
                .placeholder(mDefaultCardImage)
                .into(cardView.getBannerImageView());
        cardView.getBannerImageView().setVisibility(View.VISIBLE);

        //set partner icon
        NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), cardView.getPartnerLogo(), banner.getPartnerCode(), false);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        BannerCardView cardView = (BannerCardView) viewHolder.view;
        // Unbinding clears only the card background; the banner image stays until the next bind
        // replaces it.
        cardView.setBackground(null);
    }

}
