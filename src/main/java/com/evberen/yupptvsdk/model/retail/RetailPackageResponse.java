package com.evberen.yupptvsdk.model.retail;

public class RetailPackageResponse {
    private String backgroundImage;
    private String message;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getMessage() {
        return message;
    }
}
