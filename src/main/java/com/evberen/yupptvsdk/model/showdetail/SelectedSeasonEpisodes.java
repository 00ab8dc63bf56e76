package com.evberen.yupptvsdk.model.showdetail;

import com.evberen.yupptvsdk.model.TVShowEpisodes;
import java.util.List;

public class SelectedSeasonEpisodes {
    private int count;
    private List<TVShowEpisodes> episodes;
    private Long lastIndex;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<TVShowEpisodes> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<TVShowEpisodes> episodes) {
        this.episodes = episodes;
    }

    public Long getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Long lastIndex) {
        this.lastIndex = lastIndex;
    }
}
