/*
 * Builds the adapter for a TV show row, shown by TVShowPresenter.
 */
package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.TVShowPresenter;
import com.evberen.yupptvsdk.model.TVShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for TVShow content object.
 */
public class TVShowRowAdapter implements RowAdapter {

    private List<TVShow> tvShowList = new ArrayList<TVShow>();

    /**
     * parameterized constructor.
     */
    TVShowRowAdapter(List<TVShow> data) {
        // The empty list from the field initializer is always replaced here.
        tvShowList = data;
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        ArrayObjectAdapter tvShowAdapter;
        TVShowPresenter tvShowPresenter = new TVShowPresenter();
        tvShowAdapter = new ArrayObjectAdapter(tvShowPresenter);
        tvShowAdapter.addAll(0, tvShowList);
        // With newStyle set and at least ten shows, a "viewAll" String is appended after the
        // shows, so anything reading the adapter sees a mixed list; nine shows give no marker.
        if (newStyle) {
            if (tvShowList.size() >= 10) {
                tvShowAdapter.add("viewAll");
            }
        }
        return tvShowAdapter;
    }

}
