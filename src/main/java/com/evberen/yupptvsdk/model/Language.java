package com.evberen.yupptvsdk.model;

public class Language {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
