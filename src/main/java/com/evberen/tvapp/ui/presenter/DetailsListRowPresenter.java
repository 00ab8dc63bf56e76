/*
 * A ListRowPresenter that sets margins from resource values on each bind and then hands off to the
 * standard Leanback binding. The header gets left and bottom margins and the row view gets left
 * and top margins. Right margins are always zero.
 */
package com.evberen.tvapp.ui.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowPresenter;

import com.evberen.firetv.R;

public class DetailsListRowPresenter extends ListRowPresenter {
    private Resources mResources;

    /**
     * focusZoomFactor becomes the parent's focus zoom, and false turns off the parent's focus
     * dimmer. Resources are kept so each bind can read the margin values.
     */
    public DetailsListRowPresenter(Context context, int focusZoomFactor) {
        super(focusZoomFactor, false);
        mResources = context.getResources();
    }

    /**
     * Sets the margins for the row header and the list row
     */
    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        // set the margin for list row header
        RowHeaderPresenter.ViewHolder headerViewHolder = holder.getHeaderViewHolder();
        // Rows without a header view holder skip the header margins.
        if (headerViewHolder != null) {
            // The cast needs the header's layout params to be MarginLayoutParams. The margins come
            // from integer resources, so they are applied as raw pixels with no density scaling.
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) headerViewHolder.view.getLayoutParams();
            marginLayoutParams.setMargins(
                    mResources.getInteger(R.integer.details_list_row_margin_left),
                    0,
                    0,
                    mResources.getInteger(R.integer.details_list_row_header_margin_bottom));
        }
        // set the margin for list row view
        if (holder instanceof ListRowPresenter.ViewHolder) {
            // The row view's layout params also have to be MarginLayoutParams for this cast.
            ListRowPresenter.ViewHolder lrViewHolder = (ListRowPresenter.ViewHolder) holder;
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) lrViewHolder.view.getLayoutParams();
            marginLayoutParams.setMargins(
                    mResources.getInteger(R.integer.details_list_row_margin_left),
                    mResources.getInteger(R.integer.details_list_row_margin_top),
                    0,
                    0);
        }
        // The margins are set before the parent binds, so they are already in the layout params
        // when the row lays out.
        super.onBindRowViewHolder(holder, item);

    }
}
