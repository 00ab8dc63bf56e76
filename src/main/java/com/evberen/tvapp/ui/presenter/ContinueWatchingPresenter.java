/*
 * Builds and fills the Leanback cards in a continue-watching row. onCreateViewHolder makes a
 * focusable ContinueWatchingCardView whose focus overlay follows its selected state, and resizes
 * it when the view-all flag is on. onBindViewHolder fills the card the same way from a
 * ContinueWatching or a UserFavAndWatchList item, or turns it into the view-all tile for the
 * string "viewAll". onUnbindViewHolder clears the program image. The view-all flag is read only
 * when a card is created, so it has to be set before the row first asks for views.
 */
package com.evberen.tvapp.ui.presenter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.ContinueWatchingCardView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList;

/**
 * the adapter for continue watching cards
 */
public class ContinueWatchingPresenter extends Presenter {
    private static final String TAG = "ContinueWatchingPresenter";

    /**
     * Reloaded from resources on each onCreateViewHolder call. Every later bind uses it as both
     * the loading placeholder and the error image.
     */
    private Drawable mDefaultCardImage;

    /**
     * Holds "continuewatching" unless the one-argument constructor replaces it.
     */
    private String cardType = "continuewatching";
    /**
     * Set through isViewAll(boolean) and read only in onCreateViewHolder, so changing it does not
     * resize cards that already exist.
     */
    private boolean isViewAll = false;

    public ContinueWatchingPresenter() {
    }

    public ContinueWatchingPresenter(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Stores the flag rather than returning it. Call it before the first view is created for it to
     * apply to every card.
     */
    public void isViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_content);

        // The anonymous subclass puts the focused-state drawable on the focus_overlay child while
        // the card is selected and clears it otherwise, so the highlight follows Leanback's
        // selection.
        ContinueWatchingCardView continueWatchingCardView = new ContinueWatchingCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                View child = findViewById(R.id.focus_overlay);
                child.setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state)
                        : null);

            }
        };
        // Both focus flags let the card take D-pad focus and become the selected item in the row.
        continueWatchingCardView.setFocusable(true);
        continueWatchingCardView.setFocusableInTouchMode(true);

        // View-all grids replace the card's default size with the live view-all width and height.
        if (isViewAll) {
            int width = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_width);
            int height = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_height);
            continueWatchingCardView.changeCardDimensions(width, height);
        }
        return new ViewHolder(continueWatchingCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast holds because onCreateViewHolder only ever builds ContinueWatchingCardView
        // cards.
        ContinueWatchingCardView continueWatchingCardView = (ContinueWatchingCardView) viewHolder.view;
        if (item instanceof ContinueWatching) {
            ContinueWatching continueWatching = (ContinueWatching) item;

            // The default drawable shows while the image loads and stays if the load fails.
            // crossFade fades the loaded picture in.
            Glide.with(viewHolder.view.getContext())
                    .load(continueWatching.getImageUrl())
                    .crossFade()
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(continueWatchingCardView.getProgramImageView());

            // A seek position of 0 means playback never started, so the bar is hidden. Otherwise
            // the progress fraction is scaled and truncated to a percentage: 0.457 becomes 45.7
            // and then 45. Both branches set visibility so a recycled card does not keep the
            // previous item's bar.
            if (continueWatching.getTargetInfo().getSeekInfo().getSeekInMilliSec() > 0) {
                continueWatchingCardView.setProgressBarVisibility(View.VISIBLE);
                continueWatchingCardView.setProgress((int) (continueWatching.getTargetInfo().getSeekInfo().getProgress() * 100));
            } else {
                continueWatchingCardView.setProgressBarVisibility(View.GONE);
            }
            continueWatchingCardView.setProgramTitle(continueWatching.getTitle());
            continueWatchingCardView.getProgramImageView().setVisibility(View.VISIBLE);
            NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), continueWatchingCardView.getPartnerLogo(),
                    continueWatching.getPartner(), false);
            // The rating label shows only for a non-null, non-empty rating. The else hides it so a
            // recycled card drops an earlier item's rating.
            if (continueWatching.getTargetInfo().getAgeRating() != null && continueWatching.getTargetInfo().getAgeRating().length() > 0) {
                continueWatchingCardView.getAgeratingTxt().setText(continueWatching.getTargetInfo().getAgeRating());
                continueWatchingCardView.getAgeratingTxt().setVisibility(View.VISIBLE);
            } else {
                continueWatchingCardView.getAgeratingTxt().setVisibility(View.GONE);
            }

        } else if (item instanceof UserFavAndWatchList) {
            // Same steps as the ContinueWatching branch, reading the same fields from a favourites
            // or watch-list entry.
            UserFavAndWatchList continueWatching = (UserFavAndWatchList) item;

            Glide.with(viewHolder.view.getContext())
                    .load(continueWatching.getImageUrl())
                    .crossFade()
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(continueWatchingCardView.getProgramImageView());

            if (continueWatching.getTargetInfo().getSeekInfo().getSeekInMilliSec() > 0) {
                continueWatchingCardView.setProgressBarVisibility(View.VISIBLE);
                continueWatchingCardView.setProgress((int) (continueWatching.getTargetInfo().getSeekInfo().getProgress() * 100));
            } else {
                continueWatchingCardView.setProgressBarVisibility(View.GONE);
            }
            continueWatchingCardView.setProgramTitle(continueWatching.getTitle());
            continueWatchingCardView.getProgramImageView().setVisibility(View.VISIBLE);
            NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), continueWatchingCardView.getPartnerLogo(),
                    continueWatching.getPartner(), false);
            if (continueWatching.getTargetInfo().getAgeRating() != null && continueWatching.getTargetInfo().getAgeRating().length() > 0) {
                continueWatchingCardView.getAgeratingTxt().setText(continueWatching.getTargetInfo().getAgeRating());
                continueWatchingCardView.getAgeratingTxt().setVisibility(View.VISIBLE);
            } else {
                continueWatchingCardView.getAgeratingTxt().setVisibility(View.GONE);
            }
        } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            // The string "viewAll", in any letter case, marks the view-all tile. Items of any
            // other type leave the card untouched.
            continueWatchingCardView.showViewAll();
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        ContinueWatchingCardView continueWatchingCardView = (ContinueWatchingCardView) viewHolder.view;
        // Passes null to setProgramImage, so the next bind starts from an empty image before Glide
        // loads a new one.
        continueWatchingCardView.setProgramImage(null);
    }
}
