/*
 * Creates and fills favourite-channel cards from UserFavAndWatchList items in one of two layouts
 * picked by cardType. "live" (any case) gives LiveCardView cards, and null or any other value
 * gives ChannelCardView cards. The create, bind and unbind methods each repeat the same cardType
 * test, so the class each card is cast to matches the class built for it. A "viewAll" string item
 * shows the view-all tile, and any bound entry hides it. The view-all flag, set before views
 * exist, swaps in grid sizes, and partner logos follow the SDK configuration's channel
 * partner-logo setting.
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
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList;

public class FavouritesPresenter extends Presenter {
    private static final String TAG = "FavouritesPresenter";


    /**
     * Width and height are read again from resources on each view-all creation and passed straight
     * to the card. They are kept as fields but not read elsewhere.
     */
    private int CARD_WIDTH;
    private int CARD_HEIGHT;
    /**
     * Filled only on the live view-all path, where LiveCardView takes a third dimension.
     */
    private int CARD_LIVE_LEFT_STRIP_WIDTH;
    /**
     * Reloaded on each onCreateViewHolder call and used by later binds as placeholder and error
     * image.
     */
    private Drawable mDefaultCardImage;
    /**
     * null by default, which selects ChannelCardView cards. Every test checks for null before
     * comparing, so null never throws here.
     */
    private String cardType = null;
    private boolean isViewAll = false;

    public FavouritesPresenter() {

    }

    /**
     * Pass "live" for LiveCardView cards. Any other value, or the no-argument constructor, gives
     * channel cards.
     */
    public FavouritesPresenter(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Stores the flag. Only cards created afterwards are resized.
     */
    public void isViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_content);
        if (cardType != null && cardType.equalsIgnoreCase("live")) {
            // Both card types put the focused drawable on focus_overlay when selected and the
            // default-state drawable otherwise.
            LiveCardView channelCardView = new LiveCardView(parent.getContext()) {
                @Override
                public void setSelected(boolean selected) {
                    super.setSelected(selected);
                    View child = findViewById(R.id.focus_overlay);
                    child.setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state)
                            : getResources().getDrawable(R.drawable.us_card_default_state));
                }
            };
            channelCardView.setFocusable(true);
            channelCardView.setFocusableInTouchMode(true);

            // Live view-all cards take the live view-all width, height and left strip width.
            if (isViewAll) {
                CARD_WIDTH = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_width);
                CARD_HEIGHT = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_height);
                CARD_LIVE_LEFT_STRIP_WIDTH = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_left_strip_width);
                channelCardView.changeCardDimensions(CARD_WIDTH, CARD_HEIGHT, CARD_LIVE_LEFT_STRIP_WIDTH);
            }
            return new ViewHolder(channelCardView);
        } else {
            ChannelCardView channelCardView = new ChannelCardView(parent.getContext()) {
                @Override
                public void setSelected(boolean selected) {
                    super.setSelected(selected);
                    View child = findViewById(R.id.focus_overlay);
                    child.setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state)
                            : getResources().getDrawable(R.drawable.us_card_default_state));
                }
            };
            channelCardView.setFocusable(true);
            channelCardView.setFocusableInTouchMode(true);

            // Channel view-all cards use the grid card size instead, with no strip width.
            if (isViewAll) {
                CARD_WIDTH = (int) parent.getResources().getDimension(R.dimen.card_grid_width);
                CARD_HEIGHT = (int) parent.getResources().getDimension(R.dimen.card_grid_height);
                channelCardView.changeCardDimensions(CARD_WIDTH, CARD_HEIGHT);
            }
            return new ViewHolder(channelCardView);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        if (item instanceof UserFavAndWatchList) {
            UserFavAndWatchList userFavAndWatchList = (UserFavAndWatchList) item;

            // Must use the same cardType test as onCreateViewHolder, or the cast below fails.
            if (cardType != null && cardType.equalsIgnoreCase("live")) {
                // For a live card the title and main image come from the entry itself, while the
                // small icon comes from the target map's black icon url.
                LiveCardView liveCardView = (LiveCardView) viewHolder.view;
                // Hides the view-all state in case this recycled card was last bound as the
                // view-all tile.
                liveCardView.hideViewAll();
                liveCardView.isPremium(userFavAndWatchList.getTargetMap().isPremium(), userFavAndWatchList.getTargetMap().getSubscribed());
                liveCardView.setChannelTitle(userFavAndWatchList.getTitle());
                Glide.with(viewHolder.view.getContext())
                        .load(userFavAndWatchList.getImageUrl())
                        .placeholder(mDefaultCardImage)
                        .error(mDefaultCardImage)
                        .into(liveCardView.getChannelImageView());
                // The channel icon load has no placeholder or error image.
                Glide.with(viewHolder.view.getContext()).load(userFavAndWatchList.getTargetMap().getBlackIconUrl()).into(liveCardView.getChannelIconImageView());
                liveCardView.setBackgroundColor(Color.TRANSPARENT);
                liveCardView.getChannelImageView().setVisibility(View.VISIBLE);
                liveCardView.getChannelIconImageView().setVisibility(View.VISIBLE);
                // The partner logo shows only when configuration data exists and its channel
                // partner-logo setting contains "1". Otherwise the icon is hidden, so a recycled
                // card does not keep an old logo.
                if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() != null && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForChannel().contains("1")) {
                    NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), liveCardView.getPartnerIcon(), userFavAndWatchList.getPartner(), false);
                } else {
                    liveCardView.getPartnerIcon().setVisibility(View.GONE);
                }
            } else {
                // For a channel card the title and image come from the target map's channel name
                // and icon url, not from the entry's own title and image.
                ChannelCardView channelCardView = (ChannelCardView) viewHolder.view;
                channelCardView.hideViewAll();
                channelCardView.isPremium(userFavAndWatchList.getTargetMap().isPremium(), userFavAndWatchList.getTargetMap().getSubscribed());
                channelCardView.setChannelTitle(userFavAndWatchList.getTargetMap().getChannelName());
                Glide.with(viewHolder.view.getContext()).load(userFavAndWatchList.getTargetMap().getIconUrl())
                        .placeholder(mDefaultCardImage)
                        .error(mDefaultCardImage)
                        .into(channelCardView.getChannelImageView());
                channelCardView.setBackgroundColor(Color.TRANSPARENT);
                channelCardView.getChannelImageView().setVisibility(View.VISIBLE);

                // Entries whose target content type is "live" (any case) get the red marker, and
                // the channel name is set again as the title.
                if (userFavAndWatchList.getTargetInfo().getContentType().equalsIgnoreCase("live")) {
                    channelCardView.showRedMarker();
                    channelCardView.setChannelTitle(userFavAndWatchList.getTargetMap().getChannelName());
                }
                // Same partner-logo rule as the live card: the logo shows only when configuration
                // exists and the setting contains "1", otherwise it is hidden.
                if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() != null && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForChannel().contains("1")) {
                    NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), channelCardView.getPartnerIcon(), userFavAndWatchList.getPartner(), false);
                } else {
                    channelCardView.getPartnerIcon().setVisibility(View.GONE);
                }
            }
        } else if (item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            // The view-all tile is shown on whichever card class this presenter built.
            if (cardType != null && cardType.equalsIgnoreCase("live")) {
                LiveCardView channelCardView = (LiveCardView) viewHolder.view;
                channelCardView.showViewAll();
            } else {
                ChannelCardView channelCardView = (ChannelCardView) viewHolder.view;
                channelCardView.showViewAll();
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Clears what the matching bind loaded: both images for live cards, and the channel image
        // for channel cards.
        if (cardType != null && cardType.equalsIgnoreCase("live")) {
            LiveCardView liveCardView = (LiveCardView) viewHolder.view;
            liveCardView.setChannelImage(null);
            liveCardView.setChannelIconImage(null);
        } else {
            ChannelCardView channelCardView = (ChannelCardView) viewHolder.view;
            channelCardView.setChannelImage(null);
        }
    }

}
