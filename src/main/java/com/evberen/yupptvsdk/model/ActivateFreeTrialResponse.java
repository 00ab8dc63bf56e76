package com.evberen.yupptvsdk.model;

public class ActivateFreeTrialResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
