package com.evberen.yupptvsdk.model;

public class TMResponse {
    private String username;

    public String getUsername() {
        return username;
    }
}
