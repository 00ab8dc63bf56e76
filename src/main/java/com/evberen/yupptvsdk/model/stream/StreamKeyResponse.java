package com.evberen.yupptvsdk.model.stream;

public class StreamKeyResponse {
    private String data;

    public String getData() {
        return data;
    }
}
