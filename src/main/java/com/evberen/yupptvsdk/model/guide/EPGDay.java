package com.evberen.yupptvsdk.model.guide;

public class EPGDay {
    private int dayOffset;
    private long startEpoch;

    public int getDayOffset() {
        return dayOffset;
    }

    public long getStartEpoch() {
        return startEpoch;
    }
}
