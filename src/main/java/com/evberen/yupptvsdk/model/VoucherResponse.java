package com.evberen.yupptvsdk.model;

public class VoucherResponse {
    private String message;

    public String getMessage() {
        return message;
    }
}
