package com.evberen.yupptvsdk.model.stream;

public class Menu {
    private String code;
    private String title;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
