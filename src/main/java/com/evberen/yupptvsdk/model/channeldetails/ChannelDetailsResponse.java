package com.evberen.yupptvsdk.model.channeldetails;

import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.JsonParcelable;
import java.util.List;

public class ChannelDetailsResponse extends JsonParcelable {
    private Channel channel;
    private List<Menu> menus;
    private List<Program> programs;

    public Channel getChannel() {
        return channel;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public List<Program> getPrograms() {
        return programs;
    }
}
