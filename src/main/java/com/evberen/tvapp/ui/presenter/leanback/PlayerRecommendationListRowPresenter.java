package com.evberen.tvapp.ui.presenter.leanback;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.RowPresenter;

import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.yupptvsdk.model.Channel;

import java.util.Objects;

/**
 * The rows under the player controls. It keeps the grid of the channel row, so the overlay can
 * move the focus along the channels when zapping, and selects the item that is playing in each
 * row it binds.
 */
public class PlayerRecommendationListRowPresenter extends ListRowPresenter {
    private Object mPlayingItem;
    private HorizontalGridView mChannelRowGridView;
    private ListRow mChannelRow;

    public PlayerRecommendationListRowPresenter(Object playingItem, int focusZoomFactor) {
        super(focusZoomFactor);
        mPlayingItem = playingItem;
    }

    /**
     * The grid of the row of channels; null until that row is bound.
     */
    public HorizontalGridView getChannelRowGridView() {
        return mChannelRowGridView;
    }

    public void updateCurrentPlayingItem(Object item) {
        mPlayingItem = item;
        if (mChannelRowGridView != null) {
            int index = indexOfPlayingItem(mChannelRow.getAdapter());
            if (index >= 0) {
                mChannelRowGridView.setSelectedPosition(index);
            }
        }
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) vh;
        ObjectAdapter adapter = ((ListRow) item).getAdapter();
        if (adapter.size() > 0 && adapter.get(0) instanceof Channel) {
            mChannelRowGridView = holder.getGridView();
            mChannelRow = (ListRow) item;
        }
        int index = indexOfPlayingItem(adapter);
        if (index >= 0) {
            holder.getGridView().setSelectedPosition(index);
        }
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
        if (((ListRowPresenter.ViewHolder) vh).getGridView() == mChannelRowGridView) {
            mChannelRowGridView = null;
            mChannelRow = null;
        }
        super.onUnbindRowViewHolder(vh);
    }

    /**
     * A channel is matched by its code, as its programme changes while it plays; anything else by
     * its id.
     */
    private int indexOfPlayingItem(ObjectAdapter adapter) {
        if (mPlayingItem == null) {
            return -1;
        }
        for (int i = 0; i < adapter.size(); i++) {
            Object rowItem = adapter.get(i);
            if (rowItem == null || rowItem.getClass() != mPlayingItem.getClass()) {
                continue;
            }
            if (rowItem instanceof Channel
                    ? Objects.equals(PlayerUtils.getPlayerContentCode(rowItem), PlayerUtils.getPlayerContentCode(mPlayingItem))
                    : PlayerUtils.getPlayItemId(rowItem) == PlayerUtils.getPlayItemId(mPlayingItem)) {
                return i;
            }
        }
        return -1;
    }
}
