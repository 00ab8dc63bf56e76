/*
 * Leanback presenter that builds focusable genre cards and fills them from Genre items.
 * onCreateViewHolder makes a card whose selection state toggles a focus overlay. onBindViewHolder
 * loads the genre image with Glide and sets the title and background colour. onUnbindViewHolder
 * clears the image before the card is reused for another item.
 */
package com.evberen.tvapp.ui.presenter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.GenreCardView;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.Genre;

/**
 * Generates card views on demand and binds Genre objects to them.
 */
public class GenrePresenter extends Presenter {


    private static final String TAG = "GenrePresenter";


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "onCreateViewHolder");
        // The anonymous subclass hooks setSelected so the focus_overlay child gets the
        // focused-state drawable while selected and no background otherwise; the overlay is looked
        // up on every call.
        GenreCardView cardView = new GenreCardView(parent.getContext()) {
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
        // The cast expects every item in the row to be a Genre; any other type throws
        // ClassCastException here.
        Genre genre = (Genre) item;

        GenreCardView cardView = (GenreCardView) viewHolder.view;
        Glide.with(viewHolder.view.getContext())
                .load(genre.getImageUrl())
                .into(cardView.getGenreImageView());

        cardView.getGenreImageView().setVisibility(View.VISIBLE);
        cardView.setGenreTitle(genre.getName());
        cardView.setCardBackgroundColor(genre.getCardBackgroundColor());

    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        YuppLog.d(TAG, "onUnbindViewHolder");
        GenreCardView cardView = (GenreCardView) viewHolder.view;
        cardView.setGenreImage(null);
    }


}
