/*
 * Builds search result cards and binds SearchItem results to them, taking the marker, titles,
 * image, partner logo and age rating text from the item's display and target data. The partner
 * logo is shown by the first branch, checked in the order livechannel, catchupvod, movie, tvshow,
 * whose word occurs in the source type and whose configuration flag contains "1"; otherwise it is
 * hidden. Items that are not SearchItem are ignored by bind, and unbind clears the content and
 * channel icon images for reuse.
 */
package com.evberen.tvapp.ui.presenter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.SearchCardView;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.search.Marker;
import com.evberen.yupptvsdk.model.search.SearchItem;

/**
 * Generates card views on demand and binds SearchItem objects to them.
 */
public class SearchPresenter extends Presenter {

    private static final String TAG = "com.evberen.tvapp.ui.presenter.SearchPresenter";

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");
        // Selection sets the focused-state drawable on focus_overlay and clears it when
        // deselected.
        SearchCardView cardView = new SearchCardView(parent.getContext()) {
            @Override
            @SuppressLint("NewApi")
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay)
                        .setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state) : null);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        YuppLog.d(TAG, "onBindViewHolder");
        if (item instanceof SearchItem) {
            SearchItem searchItem = (SearchItem) item;
            SearchCardView cardView = (SearchCardView) viewHolder.view;

            //Setting marker name and color
            if (searchItem.getDisplay().getMarkers().size() > 0) {
                Marker marker = (Marker) searchItem.getDisplay().getMarkers().get(0);
                cardView.setMarker(marker.getValue()
                        , marker.getBgColor()
                        , marker.getTextColor());
            } else {
                cardView.setMarker(null, null, null);
            }

            //Setting Titles and Subtitles
            cardView.setContentTitle(searchItem.getDisplay().getTitle());
            cardView.setContentSubTitle(searchItem.getDisplay().getSubtitle1());

            //Loading the Image
            Glide.with(viewHolder.view.getContext())
                    .load(searchItem.getDisplay().getImageUrl())
                    .centerCrop()
                    .into(cardView.getContentImageView());

            // Clears the card background to transparent.
            cardView.setBackgroundColor(0);
            cardView.getContentImageView().setVisibility(View.VISIBLE);

            //Setting Partner Logo
            PreferenceUtils.instance(viewHolder.view.getContext());
            // Source types are matched with contains, so a type holding several of these words
            // takes the first branch that qualifies; a type containing both "movie" and "tvshow"
            // with the movie flag on uses the movie branch.
            if (searchItem.getTarget().getSourceType().contains("livechannel") && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForChannel().contains("1")) {
                NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), cardView.getPartnerLogo(), searchItem.getTarget().getData().getPartner(), false);
            } else if (searchItem.getTarget().getSourceType().contains("catchupvod") && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForEPG().contains("1")) {
                NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), cardView.getPartnerLogo(), searchItem.getTarget().getData().getPartner(), false);
            } else if (searchItem.getTarget().getSourceType().contains("movie") && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForMovie().contains("1")) {
                NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), cardView.getPartnerLogo(), searchItem.getTarget().getData().getPartner(), false);
            } else if (searchItem.getTarget().getSourceType().contains("tvshow") && YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForTVShow().contains("1")) {
                NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), cardView.getPartnerLogo(), searchItem.getTarget().getData().getPartner(), false);
            } else
                cardView.getPartnerLogo().setVisibility(View.GONE);

            // Age rating text is considered only for movie or tvshow results with at least one
            // marker. The loop visits every marker and each one overwrites the previous outcome,
            // so the last marker decides: a non-empty value shows that text, while a null or empty
            // one hides the view. For example, markers "HD" then "" end with the view hidden.
            if (searchItem.getDisplay().getMarkers().size()>0 && (searchItem.getTarget().getSourceType().contains("movie") || searchItem.getTarget().getSourceType().contains("tvshow"))) {
                for (int i=0;i<searchItem.getDisplay().getMarkers().size();i++) {
                    if(((Marker) searchItem.getDisplay().getMarkers().get(i)).getValue()!=null && ((Marker) searchItem.getDisplay().getMarkers().get(i)).getValue().length()!=0) {
                        cardView.getAgeratingtxt().setText(((Marker) searchItem.getDisplay().getMarkers().get(i)).getValue());
                        cardView.getAgeratingtxt().setVisibility(View.VISIBLE);
                    } else
                        cardView.getAgeratingtxt().setVisibility(View.GONE);
                }
            } else
                cardView.getAgeratingtxt().setVisibility(View.GONE);
        }

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        SearchCardView cardView = (SearchCardView) viewHolder.view;
        // Both images are cleared so a recycled card does not briefly show the previous result's
        // art.
        cardView.setContentImage(null);
        cardView.setContentChannelIconImage(null);
    }
}
