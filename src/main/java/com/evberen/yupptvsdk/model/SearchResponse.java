package com.evberen.yupptvsdk.model;

import com.evberen.yupptvsdk.model.search.SearchItem;
import java.util.List;

public class SearchResponse {
    private boolean hasMoreResults;
    private List<SearchItem> results;

    public boolean getHasMoreResults() {
        return hasMoreResults;
    }

    public List<SearchItem> getResults() {
        return results;
    }
}
