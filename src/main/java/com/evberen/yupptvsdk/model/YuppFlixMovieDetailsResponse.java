package com.evberen.yupptvsdk.model;

import com.evberen.yupptvsdk.model.showdetail.PlayButtonInfo;
import com.evberen.yupptvsdk.model.stream.ContinueWatchInfo;

public class YuppFlixMovieDetailsResponse {
    private ContinueWatchInfo continueWatchInfo;
    private boolean favourite;
    private MovieDetail movieDetails;
    private PlayButtonInfo playButtonInfo;

    public ContinueWatchInfo getContinueWatchInfo() {
        return continueWatchInfo;
    }

    public boolean getFavourite() {
        return favourite;
    }

    public MovieDetail getMovieDetails() {
        return movieDetails;
    }

    public PlayButtonInfo getPlayButtonInfo() {
        return playButtonInfo;
    }
}
