package com.evberen.yupptvsdk.model.showdetail;

public class SeasonsInfo {
    private PlayButtonInfo playButtonInfo;
    private SeasonDetails seasonDetails;

    public PlayButtonInfo getPlayButtonInfo() {
        return playButtonInfo;
    }

    public SeasonDetails getSeasonDetails() {
        return seasonDetails;
    }
}
