package com.evberen.yupptvsdk.model;

public class UpdateCardResponse {
    private String transcationId;

    public String getTranscationId() {
        return transcationId;
    }
}
