/*
 * Turns episode items into focusable show cards for a leanback row, and turns the string "viewAll"
 * into a view-all tile. onCreateViewHolder loads two fallback drawables into fields that every
 * later bind reads, builds the card, and resizes it only if isViewAll(true) was called beforehand.
 * onBindViewHolder picks the fallback by partner code and loads the icon with Glide. It then fills
 * in the title and subtitle, shows the partner logo only when a configuration flag allows it, and
 * hides the age badge when there is no rating. onUnbindViewHolder clears the card image.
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
import com.evberen.yupptvsdk.model.TVShowEpisodes;

public class TVShowEpisodePresenter extends Presenter {

    private final String TAG = TVShowEpisodePresenter.class.getSimpleName();

    /**
     * Null until the first onCreateViewHolder call, then reloaded on each call; every bind reads
     * whichever pair was loaded last.
     */
    private Drawable mDefaultCardImage, mDefaultAltBalajiCardImage;

    private boolean isViewAll = false;

    /**
     * Affects only holders created after the call, because the size is applied in
     * onCreateViewHolder; cards already created keep their size.
     */
    public void isViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_content);
        mDefaultAltBalajiCardImage = parent.getResources().getDrawable(R.drawable.alt_balaji_show_empty);

        // The anonymous subclass makes each setSelected call also redraw the focus overlay, so
        // selection state shows without any extra listener.
        TVShowCardView cardView = new TVShowCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);

                updateCardBackgroundColor(this, selected);
            }

            private void updateCardBackgroundColor(TVShowCardView cardView, boolean selected) {
                // Selected cards get the focused-state drawable and others get no background; the
                // card layout must contain focus_overlay or this call fails.
                findViewById(R.id.focus_overlay).setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state) : null);
            }
        };
        // Both flags are set so that D-pad and touch-mode focus can land on the card.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        if (isViewAll) {
            cardView.changeCardDimensions((int) parent.getResources().getDimension(com.evberen.firetv.R.dimen.card_live_view_all_width),
                    (int) parent.getResources().getDimension(com.evberen.firetv.R.dimen.card_live_view_all_height));
        }
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        TVShowCardView termCardView = (TVShowCardView) viewHolder.view;

        // Items that are neither an episode nor "viewAll" fall through, so the recycled card keeps
        // whatever it showed before.
        if (item instanceof TVShowEpisodes) {
            TVShowEpisodes episodeItem = (TVShowEpisodes) item;

            Drawable defaultCardImage = mDefaultCardImage;
            // The null check comes before equalsIgnoreCase, so a missing partner code keeps the
            // generic fallback; the match ignores case.
            if (episodeItem.getPartner() != null && episodeItem.getPartner().equalsIgnoreCase("alt-balaji")) {
                defaultCardImage = mDefaultAltBalajiCardImage;
            }
            // The same drawable shows while loading and stays if the load fails, so the card never
            // shows an empty image slot.
            Glide.with(viewHolder.view.getContext())
                    .load(episodeItem.getIconUrl())
                    .error(defaultCardImage)
                    .placeholder(defaultCardImage)
                    .into(termCardView.getTVShowCardImageView());


            termCardView.getTVShowCardImageView().setVisibility(View.VISIBLE);
            termCardView.setBackgroundColor(Color.TRANSPARENT);

            termCardView.setTVShowCardTitle(episodeItem.getName());

            termCardView.setTVShowCardSubTitle(episodeItem.getSubtitle());

            // The flag is matched with contains, so values such as "1", "10" or "01" all show the
            // logo, while "0" or "" hides it.
            if(YuppTVSDK.getInstance().getPreferenceManager().
                    getConfigurationData().getDisplayPartnerLogoForEpisode().contains("1")) {
                NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), termCardView.getPartnerLogo(),
                        episodeItem.getPartner(), false);
            }else {
                termCardView.getPartnerLogo().setVisibility(View.GONE);
            }
            // Both null and "" hide the badge; text is set only when it will be visible.
            if(episodeItem.getAgeRating() == null || episodeItem.getAgeRating().length() == 0) {
                termCardView.getAgerating().setVisibility(View.GONE);
            }else{
                termCardView.getAgerating().setText(episodeItem.getAgeRating());
                termCardView.getAgerating().setVisibility(View.VISIBLE);
            }
            // A recycled holder may last have shown the view-all tile, so it is hidden again
            // before the episode card is used.
            termCardView.hideViewAll();
        } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            termCardView.showViewAll();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clearing the image on unbind stops a recycled card from briefly showing the previous
        // item's artwork.
        YuppLog.d(TAG, "onUnbindViewHolder");
        ((TVShowCardView) viewHolder.view).setTVShowCardImage(null);
    }
}
