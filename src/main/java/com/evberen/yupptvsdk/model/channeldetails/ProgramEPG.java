package com.evberen.yupptvsdk.model.channeldetails;

import com.evberen.yupptvsdk.model.JsonParcelable;

public class ProgramEPG extends JsonParcelable {
    private String action;
    private String blackIconUrl;
    private String channelCode;
    private int channelId;
    private String channelName;
    private String channelTimeZone;
    private String displayZone;
    private long endTime;
    private String genre;
    private Integer id;
    private String imageUrl;
    private String lang;
    private String langCode;
    private boolean live;
    private String name;
    private String partner;
    private boolean playable;
    private long startTime;
    private String whiteIconUrl;

    public String getAction() {
        return action;
    }

    public String getBlackIconUrl() {
        return blackIconUrl;
    }

    public void setBlackIconUrl(String blackIconUrl) {
        this.blackIconUrl = blackIconUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelTimeZone() {
        return channelTimeZone;
    }

    public String getDisplayZone() {
        return displayZone;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getGenre() {
        return genre;
    }

    public Integer getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLang() {
        return lang;
    }

    public String getLangCode() {
        return langCode;
    }

    public boolean isLive() {
        return live;
    }

    public String getName() {
        return name;
    }

    public String getPartner() {
        return partner;
    }

    public boolean isPlayable() {
        return playable;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getWhiteIconUrl() {
        return whiteIconUrl;
    }
}
