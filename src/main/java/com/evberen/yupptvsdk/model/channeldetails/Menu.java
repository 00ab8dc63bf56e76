package com.evberen.yupptvsdk.model.channeldetails;

public class Menu {
    private String title;

    public String getTitle() {
        return title;
    }
}
