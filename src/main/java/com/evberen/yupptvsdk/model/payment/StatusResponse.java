package com.evberen.yupptvsdk.model.payment;

public class StatusResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
