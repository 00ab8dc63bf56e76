package com.evberen.yupptvsdk.model.guide;

public class EPGEvent {
    private long endTime;
    private Integer id;
    private String imageUrl;
    private String name;
    private long startTime;

    public long getEndTime() {
        return endTime;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }
}
