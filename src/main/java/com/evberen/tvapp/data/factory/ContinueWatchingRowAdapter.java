package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.ContinueWatchingPresenter;
import com.evberen.yupptvsdk.model.ContinueWatching;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for ContinueWatching content object.
 */
class ContinueWatchingRowAdapter implements RowAdapter {

    private List<ContinueWatching> continueWatchingList = new ArrayList<ContinueWatching>();

    ContinueWatchingRowAdapter(List<ContinueWatching> data) {
        continueWatchingList = data;
    }

    /**
     * Ends the row with a "viewAll" tile in new style when it has 10 items or more.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        ArrayObjectAdapter continueWatchingAdapter = new ArrayObjectAdapter(new ContinueWatchingPresenter());
        continueWatchingAdapter.addAll(0, continueWatchingList);
        if (newStyle && continueWatchingList.size() >= 10) {
            continueWatchingAdapter.add("viewAll");
        }
        return continueWatchingAdapter;
    }
}
