package com.evberen.yupptvsdk.model;

import java.util.List;

public class TVShowSeasonEpResponse extends JsonParcelable {
    private int count;
    private List<TVShowEpisodes> episodes;
    private Long lastIndex;

    public int getCount() {
        return count;
    }

    public List<TVShowEpisodes> getEpisodes() {
        return episodes;
    }

    public Long getLastIndex() {
        return lastIndex;
    }
}
