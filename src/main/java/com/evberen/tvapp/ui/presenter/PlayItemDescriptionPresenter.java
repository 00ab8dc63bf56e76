/*
 * Shows the played item's title and description in the player overlay and manages the start-over
 * and go-live buttons next to them. The presenter keeps the last bound view holder in vh, and its
 * public methods and the holder's updateButton act on that shared holder. updateButton decides,
 * via the shared showButton flag, whether start-over is offered at all; startOverButtonVisibility
 * then only switches between the two buttons while that flag is set. The click listener must be
 * set before a view holder is created, since the holder's constructor attaches it to both buttons.
 */
package com.evberen.tvapp.ui.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.evberen.firetv.R;
import com.evberen.tvapp.ui.fragment.player.exoplayer.PlaybackControlsRow;
import com.evberen.tvapp.util.PlayerUtils;

/**
 * Shows the title and description of the item being played, along with the
 * start-over and go-live buttons.
 */
public class PlayItemDescriptionPresenter extends Presenter {
    private Object playItem;
    private View.OnClickListener onClickListener;
    /**
     * Set true only by updateButton when start-over applies; read by startOverButtonVisibility.
     */
    private boolean showButton = false;
    /**
     * Most recently bound holder; stays null until the first bind, which hideAll checks for.
     */
    public ViewHolder vh;
    /**
     * Ten minutes in milliseconds, 10 * 60 * 1000 = 600000, the shortest duration for which
     * start-over is offered.
     */
    private long tenMins = 10 * 60 * 1000;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.us_player_item_description, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder viewHolder, Object item) {
        vh = (ViewHolder) viewHolder;
        vh.mPlayItemTitle.setText(PlayerUtils.getPlayerShowName(item));
        String description = PlayerUtils.getPlayerDescription(item);
        if (description != null && !description.isEmpty()) {
            vh.mPlayItemDescription.setText(description);
            vh.mPlayItemDescription.setVisibility(View.VISIBLE);
        } else {
            vh.mPlayItemDescription.setVisibility(View.GONE);
        }

        // The start-over button label repeats the item title.
        vh.startFromButtonText.setText(vh.mPlayItemTitle.getText());
        // This replaces the focus listener set in the ViewHolder constructor, so after a bind the
        // settings button switches between these two colours on focus.
        vh.mSettingsBtn.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                vh.mSettingsBtn.setBackgroundColor(vh.mSettingsBtn.getContext().getResources().getColor(R.color.us_bloodOrange));
            } else {
                vh.mSettingsBtn.setBackgroundColor(vh.mSettingsBtn.getContext().getResources().getColor(R.color.us_dark_jungle_green));
            }
        });
        this.playItem = item;
    }

    @Override
    public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
        ViewHolder vh = (ViewHolder) holder;
        super.onViewDetachedFromWindow(holder);
    }
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    public void setOnButtonClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Inner, non-static class so it can read the presenter's onClickListener, showButton and
     * tenMins.
     */
    public class ViewHolder extends Presenter.ViewHolder implements PlaybackControlsRow.GoLiveButtonStateListener {
        private final TextView mPlayItemTitle;
        private final TextView mPlayItemDescription;
        private final LinearLayout startFromButton;
        private final LinearLayout goLiveButton;
        private final TextView startFromButtonText;
        private final Button mSettingsBtn;

        public Button getmSettingsBtn() {
            return mSettingsBtn;
        }

        public ViewHolder(View view) {
            super(view);
            mPlayItemTitle = (TextView) view.findViewById(R.id.play_item_title);
            mPlayItemDescription = (TextView) view.findViewById(R.id.play_item_description);
            startFromButton = (LinearLayout) view.findViewById(R.id.play_item_start_button);
            goLiveButton = (LinearLayout) view.findViewById(R.id.play_item_go_live_button);
            startFromButtonText = (TextView) view.findViewById(R.id.button_text);
            mSettingsBtn = (Button) view.findViewById(R.id.player_settings1111);
            mSettingsBtn.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    mSettingsBtn.setBackgroundColor(view.getContext().getColor(R.color.safety_orange));
                } else {
                    mSettingsBtn.setBackgroundColor(view.getContext().getColor(R.color.dark_jungle_green_2));
                }
            });
            // The settings button starts hidden.
            mSettingsBtn.setVisibility(View.GONE);
            // Attaches whatever listener the presenter holds at construction time; a later
            // setOnButtonClickListener does not reach holders that already exist.
            startFromButton.setOnClickListener(onClickListener);
            goLiveButton.setOnClickListener(onClickListener);
        }

        public String getPlayItemTitle() {
            return mPlayItemTitle.getText().toString();
        }

        public TextView getPlayItemDescription(){return mPlayItemDescription;}

        void setStartFromButtonText(String text) {
            startFromButtonText.setText(text);
        }

        @Override
        public void updateButton(boolean visible, boolean isStartOver, long duration) {
            showButton = false;
            if (visible) {
                if (isStartOver && duration >= tenMins) {
                    showButton = true;
                    vh.startFromButton.setVisibility(View.VISIBLE);
                    vh.goLiveButton.setVisibility(View.INVISIBLE);
                    vh.startFromButtonText.setText(vh.mPlayItemTitle.getText());
                } else
                    hideAll();
            } else
                hideAll();
        }
    }

    /**
     * While showButton is set, true shows start-over and false shows go-live, each with the other
     * INVISIBLE so its layout space is kept; without the flag both buttons go GONE.
     */
    public void startOverButtonVisibility(boolean visibility) {
        if (showButton) {
            if (visibility) {
                vh.startFromButton.setVisibility(View.VISIBLE);
                vh.goLiveButton.setVisibility(View.INVISIBLE);
            } else {
                vh.goLiveButton.setVisibility(View.VISIBLE);
                vh.startFromButton.setVisibility(View.INVISIBLE);
            }
        } else {
            hideAll();
        }
    }

    public void showPlayerSettingsButton(boolean visibility) {
        if (visibility) {
            vh.mSettingsBtn.setVisibility(View.GONE);
        } else {
            vh.mSettingsBtn.setVisibility(View.GONE);
        }
    }

    /**
     * GONE takes both buttons out of the layout; does nothing before the first bind because vh is
     * still null.
     */
    private void hideAll() {
        if (vh != null) {
            vh.startFromButton.setVisibility(View.GONE);
            vh.goLiveButton.setVisibility(View.GONE);
        }
    }
}
