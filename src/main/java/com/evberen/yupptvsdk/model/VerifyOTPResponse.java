package com.evberen.yupptvsdk.model;

public class VerifyOTPResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
