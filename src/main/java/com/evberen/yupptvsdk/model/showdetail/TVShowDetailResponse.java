package com.evberen.yupptvsdk.model.showdetail;

import java.util.List;

public class TVShowDetailResponse {
    private boolean favourite;
    private Info info;
    private List<SeasonsInfo> seasonsInfo;
    private SelectedSeasonEpisodes selectedSeasonEpisodes;
    private Integer selectedSeasonId;

    public boolean getFavourite() {
        return favourite;
    }

    public Info getInfo() {
        return info;
    }

    public List<SeasonsInfo> getSeasonsInfo() {
        return seasonsInfo;
    }

    public SelectedSeasonEpisodes getSelectedSeasonEpisodes() {
        return selectedSeasonEpisodes;
    }

    public Integer getSelectedSeasonId() {
        return selectedSeasonId;
    }
}
