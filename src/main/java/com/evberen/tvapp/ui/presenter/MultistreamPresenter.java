/*
 * Presents stream snapshot cards for a multistream page. Each Stream item gets a Glide-loaded
 * snapshot with a default image for loading and failure, a watching-now indicator and its title.
 * The default drawable is loaded in onCreateViewHolder and read during binding. Items that are not
 * Stream are ignored by bind, and unbind clears the snapshot image.
 */
package com.evberen.tvapp.ui.presenter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.MultiStreamCardView;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.stream.Stream;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 *
 * This Presenter creates Card objects for display on a Multistream page
 */
public class MultistreamPresenter extends Presenter {

    private static final String TAG = "com.evberen.tvapp.ui.presenter.MultistreamPresenter";
    private Drawable mDefaultCardImage;
    private boolean isViewAll = false;


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");

        mDefaultCardImage = parent.getResources().getDrawable(R.drawable.us_empty_state_image_content);

        // Selection puts the focused-state drawable on the focus_overlay child and removes it when
        // deselected.
        MultiStreamCardView cardView = new MultiStreamCardView(parent.getContext()) {
            @SuppressLint("NewApi")
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                findViewById(R.id.focus_overlay).setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state) : null);
            }
        };



        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        if (item instanceof Stream) {


            Stream multistream = (Stream) item;

            MultiStreamCardView cardView = (MultiStreamCardView) viewHolder.view;
            YuppLog.d(TAG, "onBindViewHolder");
            Glide.with(viewHolder.view.getContext())
                    .load(multistream.getSnapShotUrl())
                    .centerCrop()
                    .placeholder(mDefaultCardImage)
                    .error(mDefaultCardImage)
                    .into(cardView.getmMultistreamImageView());

            int visiblity;

            // The watching-now flag is a string; only "true" in any letter case shows the
            // indicator, and every other value hides it with GONE.
            if (multistream.getWatchingNow().equalsIgnoreCase("true")){
                visiblity = View.VISIBLE;
            } else {
                visiblity = View.GONE;
            }

            // isWatchingNow takes a visibility constant rather than a boolean.
            cardView.isWatchingNow(visiblity);

            cardView.setmProgramTitle(multistream.getTitle());

            cardView.getmMultistreamImageView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        MultiStreamCardView cardView = (MultiStreamCardView) viewHolder.view;
        cardView.setmMultistreamImage(null);
    }


}
