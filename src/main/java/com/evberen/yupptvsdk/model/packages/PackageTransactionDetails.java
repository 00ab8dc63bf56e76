package com.evberen.yupptvsdk.model.packages;

public class PackageTransactionDetails {
    private String message;
    private String payLoad;

    public String getMessage() {
        return message;
    }

    public String getPayLoad() {
        return payLoad;
    }
}
