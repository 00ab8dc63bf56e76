package com.evberen.yupptvsdk.model.menu;

public class Menu {
    private String code;
    private String iconUrl;
    private String pageIdentifier;
    private String title;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPageIdentifier() {
        return pageIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
