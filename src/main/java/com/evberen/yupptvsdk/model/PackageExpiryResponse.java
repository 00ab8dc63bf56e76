package com.evberen.yupptvsdk.model;

import java.util.List;

public class PackageExpiryResponse {
    private Integer expiresInDays;
    private String message;
    private List<String> tollFreeNumbers;

    public Integer getExpiresInDays() {
        return expiresInDays;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getTollFreeNumbers() {
        return tollFreeNumbers;
    }
}
