/*
 * Builds the adapter for a movie row, shown by MoviePresenter, with the constructor's list in
 * order.
 */
package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

import com.evberen.tvapp.ui.presenter.MoviePresenter;
import com.evberen.yupptvsdk.model.Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * Aapter and Presenter for Movie content object.
 */
class MovieRowAdapter implements RowAdapter {

    private List<Movie> movieList = new ArrayList<Movie>();

    /**
     * parameterized constructor.
     */
    MovieRowAdapter(List<Movie> data) {
        movieList = data;
    }

    /**
     * @param newStyle
     * @return this method will creates and returns Adapter.
     */
    @Override
    public ArrayObjectAdapter createListRowAdapter(boolean newStyle) {
        MoviePresenter moviePresenter = new MoviePresenter();
        ArrayObjectAdapter movieAdapter = new ArrayObjectAdapter(moviePresenter);
        movieAdapter.addAll(0, movieList);
        // With newStyle set and at least ten movies, a "viewAll" string is appended after them;
        // nine movies give no marker, and ten give eleven entries. The presenter therefore
        // receives a String as well as Movie items.
        if (newStyle) {
            if (movieList.size() >= 10) {
                movieAdapter.add("viewAll");
            }
        }

        return movieAdapter;
    }
}
