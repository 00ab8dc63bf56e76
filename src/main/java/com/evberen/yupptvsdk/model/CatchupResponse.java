package com.evberen.yupptvsdk.model;

import java.util.List;

public class CatchupResponse {
    private List<Channel> data;
    private Integer lastIndex;

    @SuppressWarnings("unchecked")
    public List<Object> getData() {
        return (List<Object>) (List) data;
    }

    public Integer getLastIndex() {
        return lastIndex;
    }
}
