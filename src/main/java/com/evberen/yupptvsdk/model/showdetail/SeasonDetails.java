package com.evberen.yupptvsdk.model.showdetail;

public class SeasonDetails {
    private String description;
    private Integer episodesCount;
    private Integer id;
    private String title;

    public String getDescription() {
        return description;
    }

    public Integer getEpisodesCount() {
        return episodesCount;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
