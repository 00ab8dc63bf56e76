package com.evberen.yupptvsdk.model;

import java.util.List;

public class MoviesResponse {
    private int count;
    private int lastIndex;
    private List<Movie> movies;

    public int getCount() {
        return count;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public List<Movie> getMovies() {
        return movies;
    }
}
