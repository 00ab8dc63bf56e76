package com.evberen.yupptvsdk.model.search;

public class Marker {
    private String bgColor;
    private String textColor;
    private String value;

    public String getBgColor() {
        return bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getValue() {
        return value;
    }
}
