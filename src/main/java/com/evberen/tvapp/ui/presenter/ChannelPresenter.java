/*
 * Leanback presenter whose card type is fixed at construction: "live" builds LiveCardView cards
 * showing the current program, and any other value builds ChannelCardView cards showing the
 * channel. Card sizes switch to grid dimensions when view-all mode is set before views are
 * created. Bind handles Channel items and the "viewAll" marker string, and unbind clears images;
 * each casts the view to the class that the same cardType selects.
 */
package com.evberen.tvapp.ui.presenter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.ChannelCardView;
import com.evberen.tvapp.ui.widget.LiveCardView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.Channel;

/**
 * A Presenter used to generate channel card Views and bind Channel objects to them on demand.
 */
public class ChannelPresenter extends Presenter {

    private static final String TAG = "ChannelPresenter";
    private Drawable mDefaultCardImage;
    /**
     * Filled in onCreateViewHolder only in view-all mode; the left strip width applies to live
     * cards alone.
     */
    private int CARD_WIDTH;
    private int CARD_HEIGHT;
    private int CARD_LIVE_LEFT_STRIP_WIDTH;
    /**
     * Compared case-insensitively with "live"; creation, bind and unbind all branch on it, so it
     * must match the views' class.
     */
    private String cardType = "catchup";
    private boolean isViewAll = false;

    public ChannelPresenter() {
    }

    public ChannelPresenter(String type) {
        this.cardType = type;
    }


    /**
     * Affects only views created after the call, since dimensions are applied in
     * onCreateViewHolder.
     */
    public void isViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_content);
        if (cardType.equalsIgnoreCase("live")) {
            LiveCardView cardView = new LiveCardView(parent.getContext()) {
                // Unlike banner cards, deselection sets a default-state drawable rather than
                // clearing the overlay.
                @Override
                public void setSelected(boolean selected) {
                    super.setSelected(selected);
                    View view = this.findViewById(R.id.focus_overlay);
                    Drawable drawable = null;
                    if (selected) {
                        drawable = getResources().getDrawable(R.drawable.us_item_app_focused_state);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.us_card_default_state);
                    }
                    view.setBackground(drawable);
                }
            };
            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);
            // Live cards in view-all mode take the view-all width, height and left strip width.
            if (isViewAll) {
                CARD_WIDTH = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_width);
                CARD_HEIGHT = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_height);
                CARD_LIVE_LEFT_STRIP_WIDTH = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_left_strip_width);
                cardView.changeCardDimensions(CARD_WIDTH, CARD_HEIGHT, CARD_LIVE_LEFT_STRIP_WIDTH);
            }
            return new ViewHolder(cardView);
        } else {
            ChannelCardView cardView = new ChannelCardView(parent.getContext()) {
                @Override
                public void setSelected(boolean selected) {
                    super.setSelected(selected);
                    View view = this.findViewById(R.id.focus_overlay);
                    Drawable drawable = null;
                    if (selected) {
                        drawable = getResources().getDrawable(R.drawable.us_item_app_focused_state);
                    } else {
                        drawable = getResources().getDrawable(R.drawable.us_card_default_state);
                    }
                    view.setBackground(drawable);
                }
            };
            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);
            // Other cards in view-all mode take grid width and height, with no strip.
            if (isViewAll) {
                CARD_WIDTH = (int) parent.getResources().getDimension(R.dimen.card_grid_width);
                CARD_HEIGHT = (int) parent.getResources().getDimension(R.dimen.card_grid_height);
                cardView.changeCardDimensions(CARD_WIDTH, CARD_HEIGHT);
            }
            return new ViewHolder(cardView);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof Channel) {
            Channel channel = (Channel) item;
            if (cardType.equalsIgnoreCase("live")) {
                // A recycled view may have shown the view-all state, so it is hidden before
                // channel data is bound.
                LiveCardView cardView = (LiveCardView) viewHolder.view;
                ((LiveCardView) viewHolder.view).hideViewAll();
                ((LiveCardView) viewHolder.view).isPremium(channel.getIsPremium(), channel.getIsSubscribed());
                cardView.setChannelTitle(channel.getProgramName());


                // The program image falls back to the empty-state drawable; the channel icon load
                // below sets none.
                Glide.with(viewHolder.view.getContext())
                        .load(channel.getProgramImageUrl())
                        .placeholder(mDefaultCardImage)
                        .error(mDefaultCardImage)
                        .into(cardView.getChannelImageView());
                //load channel icon
                Glide.with(viewHolder.view.getContext())
                        .load(channel.getBlackIconUrl())
                        .into(cardView.getChannelIconImageView());

                cardView.setBackgroundColor(Color.TRANSPARENT);
                cardView.getChannelImageView().setVisibility(View.VISIBLE);
                cardView.getChannelIconImageView().setVisibility(View.VISIBLE);
                // The partner logo shows only when configuration exists and its display flag
                // string contains "1" anywhere, e.g. "1" shows it and "0" hides it.
                if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() != null &&
                        YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForChannel().contains("1")) {
                    NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), cardView.getPartnerIcon(), channel.getPartner(), false);
                } else {
                    cardView.getPartnerIcon().setVisibility(View.GONE);
                }
            } else {
                ChannelCardView cardView = (ChannelCardView) viewHolder.view;
                ((ChannelCardView) viewHolder.view).hideViewAll();
                ((ChannelCardView) viewHolder.view).isPremium(channel.getIsPremium(), channel.getIsSubscribed());
                // Non-live cards show the channel name and icon by default.
                cardView.setChannelTitle(channel.getChannelName());


                Glide.with(viewHolder.view.getContext())
                        .load(channel.getIconUrl())
                        .placeholder(mDefaultCardImage)
                        .error(mDefaultCardImage)
                        .into(cardView.getChannelImageView());
                cardView.setBackgroundColor(Color.TRANSPARENT);
                cardView.getChannelImageView().setVisibility(View.VISIBLE);
                // A stream type of "live" adds the red marker and replaces the channel name with
                // the program name.
                if (channel.getStreamType().equalsIgnoreCase("live")) {
                    cardView.showRedMarker();
                    cardView.setChannelTitle(channel.getProgramName());
                }
                if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() != null &&
                        YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData()
                        .getDisplayPartnerLogoForChannel().contains("1")) {
                    NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), cardView.getPartnerIcon(), channel.getPartner(), false);
                } else {
                    cardView.getPartnerIcon().setVisibility(View.GONE);
                }
            }
        } else if (item instanceof String) {
            if (((String) item).equalsIgnoreCase("viewAll")) {
                // Only the "viewAll" marker string, in any letter case, changes the card; other
                // strings are ignored.
                if (cardType.equalsIgnoreCase("live")) {
                    ((LiveCardView) viewHolder.view).showViewAll();
                } else {
                    ((ChannelCardView) viewHolder.view).showViewAll();
                }
            }

        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clearing images on unbind keeps a recycled card from showing the previous channel's
        // pictures.
        if (cardType.equalsIgnoreCase("live")) {
            LiveCardView cardView = (LiveCardView) viewHolder.view;
            cardView.setChannelImage(null);
            cardView.setChannelIconImage(null);
        } else {
            ChannelCardView cardView = (ChannelCardView) viewHolder.view;
            cardView.setChannelImage(null);
        }
    }

}
