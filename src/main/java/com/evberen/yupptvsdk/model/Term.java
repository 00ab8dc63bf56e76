package com.evberen.yupptvsdk.model;

public class Term {
    private String conditions;
    private String icon;
    private String title;

    public String getConditions() {
        return conditions;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
