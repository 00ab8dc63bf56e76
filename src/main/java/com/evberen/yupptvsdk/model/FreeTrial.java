package com.evberen.yupptvsdk.model;

public class FreeTrial {
    private int id;
    private String userMessage;

    public int getId() {
        return id;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
