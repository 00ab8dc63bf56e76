/*
 * Binds TV show items to focusable show cards, and binds the string "viewAll" to a view-all tile,
 * in a leanback row. Card creation follows the same pattern as the episode presenter. It loads
 * fallback drawables into fields, adds a focus overlay through setSelected, and applies view-all
 * dimensions only when isViewAll(true) came first. Binding differs in three ways: the subtitle is
 * always hidden, the partner code comes from getPartnerDetails(), and the logo flag is the TV show
 * setting. Unbinding clears the image.
 */
package com.evberen.tvapp.ui.presenter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.TVShowCardView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.TVShow;

public class TVShowPresenter extends Presenter {

    private static final String TAG = "TVShowPresenter";

    /**
     * Overwritten on every onCreateViewHolder call and shared by all later binds of this instance.
     */
    private Drawable mDefaultCardImage, mDefaultAltBalajiCardImage;

    private boolean isViewAll = false;

    /**
     * Must be called before the row creates its holders; the flag is only read at creation time.
     */
    public void isViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_content);
        mDefaultAltBalajiCardImage = parent.getResources().getDrawable(R.drawable.alt_balaji_show_empty);

        // Each setSelected call also updates the focus_overlay background, so selection needs no
        // separate listener.
        TVShowCardView cardView = new TVShowCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);

                updateCardBackgroundColor(this, selected);
            }

            private void updateCardBackgroundColor(TVShowCardView cardView, boolean selected) {
                // This needs a focus_overlay view in the card layout; an unselected card has its
                // overlay background removed.
                findViewById(R.id.focus_overlay).setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state) : null);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // In view-all mode, every card created from now on uses the view-all width and height
        // dimensions.
        if (isViewAll) {
            cardView.changeCardDimensions((int) parent.getResources().getDimension(com.evberen.firetv.R.dimen.card_live_view_all_width),
                    (int) parent.getResources().getDimension(com.evberen.firetv.R.dimen.card_live_view_all_height));
        }
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        YuppLog.d(TAG, "onBindViewHolder");

        TVShowCardView termCardView = (TVShowCardView) viewHolder.view;

        // The string check in the else branch ignores case, so "VIEWALL" also shows the tile;
        // other item types leave the card unchanged.
        if (item instanceof TVShow) {
            TVShow tvShowItem = (TVShow) item;
            // Both calls reset state a recycled card may carry, since show cards never display a
            // subtitle.
            termCardView.hideViewAll();
            termCardView.hideTVShowSubTitle();
            termCardView.setTVShowCardTitle(tvShowItem.getName());

            Drawable defaultCardImage = mDefaultCardImage;
            // getPartnerDetails() must be non-null here; only its code is null-checked before the
            // case-insensitive match.
            if(tvShowItem.getPartnerDetails().getCode() != null && tvShowItem.getPartnerDetails().getCode().equalsIgnoreCase("alt-balaji")) {
                defaultCardImage = mDefaultAltBalajiCardImage;
            }

            // The chosen fallback serves as both placeholder and error image.
            Glide.with(viewHolder.view.getContext())
                    .load(tvShowItem.getIconUrl())
                    .error(defaultCardImage)
                    .placeholder(defaultCardImage)
                    .into(termCardView.getTVShowCardImageView());

            termCardView.setBackgroundColor(Color.TRANSPARENT);

            termCardView.getTVShowCardImageView().setVisibility(View.VISIBLE);

            // A substring match on "1" decides visibility, so any flag value containing that digit
            // shows the logo.
            if(YuppTVSDK.getInstance().getPreferenceManager().
                    getConfigurationData().getDisplayPartnerLogoForTVShow().contains("1")) {
                NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), termCardView.getPartnerLogo(),
                        tvShowItem.getPartnerDetails().getCode(), false);
            }else {
                termCardView.getPartnerLogo().setVisibility(View.GONE);
            }

            // A null or empty rating hides the badge; otherwise the text is set and the badge is
            // shown.
            if(tvShowItem.getAgeRating() == null || tvShowItem.getAgeRating().length() == 0) {
                termCardView.getAgerating().setVisibility(View.GONE);
            }else{
                termCardView.getAgerating().setText(tvShowItem.getAgeRating());
                termCardView.getAgerating().setVisibility(View.VISIBLE);
            }

        } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            termCardView.showViewAll();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // The image is cleared on unbind so the next item bound to this view does not flash stale
        // artwork.
        YuppLog.d(TAG, "onUnbindViewHolder");
        ((TVShowCardView) viewHolder.view).setTVShowCardImage(null);
    }
}
