package com.evberen.yupptvsdk.model;

import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import java.util.List;

public class ChannelEPGResponse {
    private Channel channel;
    private List<ProgramEPG> epgs;
    private String title;

    public Channel getChannel() {
        return channel;
    }

    public List<ProgramEPG> getEpgs() {
        return epgs;
    }

    public String getTitle() {
        return title;
    }
}
