/*
 * Builds focusable cards for Term items, each with an icon, a title and conditions. The card root
 * changes colour when the card is selected. onCreateViewHolder resolves the two colours into
 * static fields, and the anonymous card's setSelected override applies them through
 * updateCardBackgroundColor. onBindViewHolder fills the card, and onUnbindViewHolder clears the
 * icon.
 */
package com.evberen.tvapp.ui.presenter;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.widget.TermCardView;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.Term;

public class TermPresenter extends Presenter {

    private static final String TAG = TermPresenter.class.getSimpleName();
    /**
     * These static fields are shared by every instance and rewritten on each holder creation; they
     * stay 0 until the first onCreateViewHolder runs.
     */
    private static int sDefaultBackgroundColor;
    private static int sSelectedBackgroundColor;

    /**
     * Picks the selected or default colour and paints card_root_view, which must exist in the
     * TermCardView layout.
     */
    private static void updateCardBackgroundColor(TermCardView view, boolean selected) {
        int color = selected ? sSelectedBackgroundColor : sDefaultBackgroundColor;
        View card;
        card = view.findViewById(R.id.card_root_view);
        card.setBackgroundColor(color);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        YuppLog.d(TAG, "#onCreateViewHolder");
        // The colours are resolved here because this is the first point where a Context is
        // available.
        sDefaultBackgroundColor = parent.getContext().getResources().getColor(R.color.us_dark_jungle_green5);
        sSelectedBackgroundColor = parent.getContext().getResources().getColor(R.color.us_card_terms_focus_color);

        // Overriding setSelected means each selection change recolours the card as well as running
        // the base behaviour.
        TermCardView cardView = new TermCardView(parent.getContext()) {
            @Override
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                updateCardBackgroundColor(this, selected);
            }
        };

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        YuppLog.d(TAG, "#onBindViewHolder");
        // This is an unchecked cast, so the adapter must supply only Term items.
        Term termItem = (Term) item;
        TermCardView termCardView = (TermCardView) viewHolder.view;

        // The icon is loaded as a bitmap into a target bound to the icon view, so it appears only
        // after decoding finishes and a new load replaces any earlier one. No placeholder is set.
        Glide.with(viewHolder.view.getContext())
                .load(termItem.getIcon())
                .asBitmap()
                .into(new BitmapImageViewTarget(termCardView.getTermIconImageView()));


        termCardView.setTermTitle(termItem.getTitle());
        termCardView.setConditions(termItem.getConditions());
        // The icon view is made visible here even though the bitmap may still be loading.
        termCardView.getTermIconImageView().setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the icon lets a recycled card start blank rather than show the previous term's
     * icon.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((TermCardView) viewHolder.view).setTermIconImage(null);
    }
}
