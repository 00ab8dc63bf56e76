package com.evberen.yupptvsdk.model.stream;

public class ContinueWatchInfo {
    private SeekInfo seekInfo;

    public SeekInfo getSeekInfo() {
        return seekInfo;
    }
}
