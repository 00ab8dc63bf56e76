/*
 * Builds the adapter for a TV show episode row, shown by TVShowEpisodePresenter, from the
 * constructor's list.
 */
package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.TVShowEpisodePresenter;
import com.evberen.yupptvsdk.model.TVShowEpisodes;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for TVShowEpisode content object.
 */
public class TVShowEpisodeRowAdapter implements RowAdapter {

    private List<TVShowEpisodes> tvShowEpisodesList = new ArrayList<TVShowEpisodes>();

    /**
     * parameterized constructor.
     */
    TVShowEpisodeRowAdapter(List<TVShowEpisodes> data) {
        // The list is kept by reference, so changes made to it before createListRowAdapter runs
        // appear in the adapter.
        tvShowEpisodesList = data;
    }


    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        ArrayObjectAdapter tvShowEpisodeAdapter;
        TVShowEpisodePresenter tvShowEpisodePresenter = new TVShowEpisodePresenter();
        tvShowEpisodeAdapter = new ArrayObjectAdapter(tvShowEpisodePresenter);
        tvShowEpisodeAdapter.addAll(0, tvShowEpisodesList);
        // The "viewAll" string goes after the episodes only when newStyle is true and there are
        // ten or more; fifteen episodes give sixteen entries.
        if (newStyle) {
            if (tvShowEpisodesList.size() >= 10) {
                tvShowEpisodeAdapter.add("viewAll");
            }
        }
        return tvShowEpisodeAdapter;
    }

}
