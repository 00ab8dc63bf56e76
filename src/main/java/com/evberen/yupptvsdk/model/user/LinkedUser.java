package com.evberen.yupptvsdk.model.user;

public class LinkedUser {
    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
