package com.evberen.yupptvsdk.model.guide;

import java.util.List;

public class EPGGuideResponse {
    private int channelId;
    private List<EPGEvent> epgs;

    public int getChannelId() {
        return channelId;
    }

    public List<EPGEvent> getEpgs() {
        return epgs;
    }
}
