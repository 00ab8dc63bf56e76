package com.evberen.yupptvsdk.model.guide;

import java.util.List;

public class EPGChannelResponse {
    private List<EPGChannel> data;

    public List<EPGChannel> getData() {
        return data;
    }
}
