package com.evberen.yupptvsdk.model.stream;

public class SubtittleInfo {
    private String language;
    private String path;

    public String getLanguage() {
        return language;
    }

    public String getPath() {
        return path;
    }
}
