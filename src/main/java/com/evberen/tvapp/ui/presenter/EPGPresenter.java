/*
 * Creates and fills cards for two kinds of EPG rows, chosen by cardType at construction.
 * "programEPG" (any case) builds ProgramEPGCardView cards for ProgramEPG items. Any other value
 * builds EPGCardView cards for EPG items and a "viewAll" tile. The same test picks the view class
 * in onCreateViewHolder and the class cast to in onUnbindViewHolder, so each presenter must
 * receive only items that match its type. Partner logos follow the SDK configuration's EPG
 * partner-logo setting, read on every bind.
 */
package com.evberen.tvapp.ui.presenter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.EPGCardView;
import com.evberen.tvapp.ui.widget.ProgramEPGCardView;
import com.evberen.tvapp.util.DateUtils;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;

/**
 * Presenter that creates and binds EPG and program EPG cards.
 */
public class EPGPresenter extends Presenter {
    /**
     * Log tag passed to every YuppLog call in this class.
     */
    private static final String TAG = "EPGPresenter";

    /**
     * Placeholder and error image, loaded in onCreateViewHolder before any bind uses it.
     */
    private Drawable mDefaultCardImage;
    /**
     * Defaults to "epg", which selects the EPGCardView path.
     */
    private String cardType = "epg";
    /**
     * Read only by onCreateViewHolder, so it affects only cards created after it is set.
     */
    private boolean isViewAll = false;

    public EPGPresenter() {

    }

    /**
     * Pass "programEPG" for program cards. Any other string, or the no-argument constructor, gives
     * EPG cards.
     */
    public EPGPresenter(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Stores the flag. It applies only to cards created afterwards.
     */
    public void isViewAll(boolean isViewAll) {
        this.isViewAll = isViewAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_content);

        if (cardType.equalsIgnoreCase("programEPG")) {
            // When unselected, program cards clear the overlay background.
            ProgramEPGCardView epgCardView = new ProgramEPGCardView(parent.getContext()) {
                @Override
                public void setSelected(boolean selected) {
                    super.setSelected(selected);
                    View child = findViewById(R.id.focus_overlay);
                    child.setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state)
                            : null);

                }
            };
            epgCardView.setFocusable(true);
            epgCardView.setFocusableInTouchMode(true);

            // View-all grids resize program cards to the live view-all width and height.
            if (isViewAll) {
                int width = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_width);
                int height = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_height);
                epgCardView.changeCardDimensions(width, height);
            }
            return new ViewHolder(epgCardView);
        } else {
            // Unlike program cards, EPG cards switch to the default-state drawable when not
            // selected, instead of an empty background.
            EPGCardView epgCardView = new EPGCardView(parent.getContext()) {
                @Override
                public void setSelected(boolean selected) {
                    super.setSelected(selected);
                    View child = findViewById(R.id.focus_overlay);
                    child.setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state)
                            : getResources().getDrawable(R.drawable.us_card_default_state));

                }
            };
            epgCardView.setFocusable(true);
            epgCardView.setFocusableInTouchMode(true);

            if (isViewAll) {
                int width = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_width);
                int height = (int) parent.getResources().getDimension(R.dimen.card_live_view_all_height);
                epgCardView.changeCardDimensions(width, height);
            }
            return new ViewHolder(epgCardView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        YuppLog.e(TAG, "onBindViewHolder" + item);


        // EPG items assume the card is an EPGCardView, which holds only when cardType is not
        // "programEPG".
        if (item instanceof EPG) {
            EPG epg = (EPG) item;
            EPGCardView epgCardView = (EPGCardView) viewHolder.view;
            YuppLog.d(TAG, "onBindViewHolder");
            // centerCrop fills the image view and crops the overflow. The default drawable covers
            // both loading and failure.
            Glide.with(viewHolder.view.getContext())
                    .load(epg.getProgramImageUrl())
                    .centerCrop()
                    .placeholder(mDefaultCardImage)
                    .error(mDefaultCardImage)
                    .into(epgCardView.getEPGProgramImageView());
            // The channel badge first loads a thumbnail at 10% of its size and has no placeholder
            // or error image.
            Glide.with(viewHolder.view.getContext())
                    .load(epg.getBlackIconUrl())
                    .crossFade()
                    .thumbnail(0.1f)
                    .into(epgCardView.getBadgeImageView());
            epgCardView.isPremium(epg.getIsPremium(), epg.getIsSubscribed());
            epgCardView.setEPGProgramTitle(epg.getProgramName());
            // The subtitle is the start time in 24-hour form, then " | ", then the catch-up date,
            // both in the channel's time zone.
            epgCardView.setEPGProgramSubTitle(DateUtils.millisecondsTo24HourFormat(epg.getProgramStartTime(), epg.getChannelTimeZone())
                    + " | " + DateUtils.getCatchupCardDate(epg.getProgramStartTime(), epg.getChannelTimeZone()));
            // The partner logo shows only when configuration data exists, its EPG partner-logo
            // setting is non-null and that setting contains "1". Each failed check hides the icon,
            // so a recycled card never keeps an old logo.
            if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData()!=null)
            {
                if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForEPG()!=null)
                {
                    if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForEPG().contains("1"))
                    {
                        NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), epgCardView.getPartnerIcon(),
                                epg.getPartner(), false);
                    } else {
                        epgCardView.getPartnerIcon().setVisibility(View.GONE);
                    }
                } else {
                    epgCardView.getPartnerIcon().setVisibility(View.GONE);
                }
            } else {
                epgCardView.getPartnerIcon().setVisibility(View.GONE);
            }
            epgCardView.getBadgeImageView().setVisibility(View.VISIBLE);
            epgCardView.getEPGProgramImageView().setVisibility(View.VISIBLE);
            // Resets a card that may earlier have been bound as the view-all tile.
            epgCardView.hideViewAll();

        } else if (!cardType.equalsIgnoreCase("programEPG") && item instanceof String && ((String) item).equalsIgnoreCase("viewAll")) {
            // Only EPGCardView rows have a view-all tile. In a programEPG presenter the string
            // matches no branch and nothing is bound.
            EPGCardView epgCardView = (EPGCardView) viewHolder.view;
            epgCardView.showViewAll();
        } else if (item instanceof ProgramEPG) {
            ProgramEPG programEPG = (ProgramEPG) item;
            ProgramEPGCardView epgCardView = (ProgramEPGCardView) viewHolder.view;

            // Program cards cross-fade their image in, with the default drawable as placeholder
            // and error image.
            Glide.with(viewHolder.view.getContext())
                    .load(programEPG.getImageUrl())
                    .crossFade()
                    .error(mDefaultCardImage)
                    .placeholder(mDefaultCardImage)
                    .into(epgCardView.getEPGProgramImageView());

            // Non-playable programs show the indicator layout on an opaque black background with
            // the "coming up" status. Playable ones hide the layout, pass 0 as the background and
            // clear the status.
            if (!programEPG.isPlayable()) {
                epgCardView.setEPGLayoutVisibility(View.VISIBLE);
                epgCardView.setEPGIndicatorLayoutBackground(R.color.us_black_opaque);
                epgCardView.setEpgStatus(viewHolder.view.getResources().getString(R.string.coming_up));

            } else {
                epgCardView.setEPGLayoutVisibility(View.GONE);
                epgCardView.setEPGIndicatorLayoutBackground(0);
                epgCardView.setEpgStatus("");
            }
            // This runs after the playability check, so a live program shows the indicator layout
            // even if the step above hid it. For example, a playable live program ends with the
            // layout visible and the live tag on.
            if (programEPG.isLive()) {
                epgCardView.setEPGLayoutVisibility(View.VISIBLE);
                epgCardView.setLiveTag(View.VISIBLE);
            } else {
                epgCardView.setLiveTag(View.GONE);
            }
            epgCardView.setEPGProgramTitle(programEPG.getName());
            // The subtitle reads start " - " end in 24-hour time in the channel's zone, then " | "
            // and the display zone.
            epgCardView.setEPGProgramSubTitle(DateUtils.millisecondsTo24HourFormat(programEPG.getStartTime(), programEPG.getChannelTimeZone())
                    + " - " + DateUtils.millisecondsTo24HourFormat(programEPG.getEndTime(), programEPG.getChannelTimeZone()) + " | " + programEPG.getDisplayZone());
            epgCardView.getEPGProgramImageView().setVisibility(View.VISIBLE);
            // Same three-step partner-logo rule as the EPG branch: each failed check hides the
            // icon.
            if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData()!=null)
            {
                if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForEPG()!=null)
                {
                    if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData().getDisplayPartnerLogoForEPG().contains("1"))
                    {
                        NavigationUtils.setPartnerLogo(viewHolder.view.getContext(), epgCardView.getPartnerIcon(),
                                programEPG.getPartner(), false);
                    } else {
                        epgCardView.getPartnerIcon().setVisibility(View.GONE);
                    }
                } else {
                    epgCardView.getPartnerIcon().setVisibility(View.GONE);
                }
            } else {
                epgCardView.getPartnerIcon().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        // Casts by the same cardType test that chose the view class at creation. Program cards
        // clear only their image, while EPG cards also clear the badge.
        if (cardType.equalsIgnoreCase("programEPG")) {
            ProgramEPGCardView epgCardView = (ProgramEPGCardView) viewHolder.view;
            epgCardView.setEPGProgramImage(null);
        } else {
            EPGCardView epgCardView = (EPGCardView) viewHolder.view;
            epgCardView.setEPGProgramImage(null);
            epgCardView.setBadgeImage(null);
        }

    }
}
