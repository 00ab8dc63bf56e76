/*
 * Creates and fills focusable cards for custom category tiles, each bound from a SectionMetaData
 * item. onCreateViewHolder builds a CustomCategoryCardView whose focus_overlay shows the
 * focused-state drawable while selected. onBindViewHolder sets the card's title and background
 * from the item's metadata.
 */
package com.evberen.tvapp.ui.presenter;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.CustomCategoryCardView;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.SectionMetaData;

/**
 * the adapter for custom category cards
 */
public class CustomCategoryPresenter extends Presenter {
    private final String TAG = CustomCategoryPresenter.class.getSimpleName();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");
        // The overlay background follows selection: the focused drawable when selected, no
        // background otherwise.
        CustomCategoryCardView continueWatchingCardView = new CustomCategoryCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                View child = findViewById(R.id.focus_overlay);
                child.setBackground(selected ? getResources().getDrawable(R.drawable.us_item_app_focused_state)
                        : null);

            }
        };
        continueWatchingCardView.setFocusable(true);
        continueWatchingCardView.setFocusableInTouchMode(true);

        return new ViewHolder(continueWatchingCardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {

        // Every item given to this presenter must be a SectionMetaData, or this cast throws
        // ClassCastException.
        SectionMetaData metaData  = (SectionMetaData) item;
        CustomCategoryCardView continueWatchingCardView = (CustomCategoryCardView) viewHolder.view;

        // The Integer.parseInt call below throws NumberFormatException when the image url is null
        // or not a whole number.
        continueWatchingCardView.setCategoryTitle(metaData.getTitle());
        // the image url holds a drawable resource id for these cards
        continueWatchingCardView.setCardBackgroundImage(Integer.parseInt(metaData.getImageUrl()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Unbind only logs. The card keeps its title and background until the next bind overwrites
        // them.
        YuppLog.d(TAG, "onUnbindViewHolder");
        CustomCategoryCardView continueWatchingCardView = (CustomCategoryCardView) viewHolder.view;
    }
}
