package com.evberen.yupptvsdk.model;

public class lycaresponce {
    private String id;
    private String message;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }
}
