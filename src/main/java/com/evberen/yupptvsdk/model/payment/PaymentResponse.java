package com.evberen.yupptvsdk.model.payment;

public class PaymentResponse {
    private String transcationId;

    public String getTranscationId() {
        return transcationId;
    }
}
