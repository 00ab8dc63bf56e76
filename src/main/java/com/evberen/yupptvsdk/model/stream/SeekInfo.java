package com.evberen.yupptvsdk.model.stream;

public class SeekInfo {
    private int progress;
    private Integer seekInMilliSec;

    public int getProgress() {
        return progress;
    }

    public Integer getSeekInMilliSec() {
        return seekInMilliSec;
    }
}
