package com.evberen.yupptvsdk.model.showdetail;

public class PlayButtonInfo {
    private Integer episodeId;
    private int status;
    private String text;

    public Integer getEpisodeId() {
        return episodeId;
    }

    public int getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }
}
