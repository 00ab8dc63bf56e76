package com.evberen.yupptvsdk.model.payment;

public class TransactionResponse {
    private String message;
    private long startTime;
    private int status;

    public String getMessage() {
        return message;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }
}
