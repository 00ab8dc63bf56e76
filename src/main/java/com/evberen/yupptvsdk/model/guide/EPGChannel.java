package com.evberen.yupptvsdk.model.guide;

public class EPGChannel {
    private String blackIconUrl;
    private Integer id;
    private String name;
    private String timezone;
    private String utcOffset;
    private int vodDays;

    public String getBlackIconUrl() {
        return blackIconUrl;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getUtcOffset() {
        return utcOffset;
    }

    public int getVodDays() {
        return vodDays;
    }
}
