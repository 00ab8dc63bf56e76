package com.evberen.yupptvsdk.model.user;

public class PolicyURL {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
