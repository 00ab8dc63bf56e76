package com.evberen.yupptvsdk.model;

public class Channel extends JsonParcelable {
    private String action;
    private String blackIconUrl;
    private String channelCode;
    private Integer channelId;
    private String channelName;
    private String channelTimeZone;
    private String description;
    private String displayZone;
    private String iconUrl;
    private boolean isPremium;
    private boolean isSubscribed;
    private String lang;
    private String langCode;
    private String partner;
    private long programEndTime;
    private String programGenre;
    private Integer programId;
    private String programImageUrl;
    private String programName;
    private long programStartTime;
    private String streamType;
    private String whiteIconUrl;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getBlackIconUrl() {
        return blackIconUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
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

    public String getDescription() {
        return description;
    }

    public String getDisplayZone() {
        return displayZone;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean getIsPremium() {
        return isPremium;
    }

    public boolean getIsSubscribed() {
        return isSubscribed;
    }

    public String getLang() {
        return lang;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getPartner() {
        return partner;
    }

    public long getProgramEndTime() {
        return programEndTime;
    }

    public String getProgramGenre() {
        return programGenre;
    }

    public Integer getProgramId() {
        return programId;
    }

    public String getProgramImageUrl() {
        return programImageUrl;
    }

    public String getProgramName() {
        return programName;
    }

    public long getProgramStartTime() {
        return programStartTime;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getWhiteIconUrl() {
        return whiteIconUrl;
    }

    public void setWhiteIconUrl(String whiteIconUrl) {
        this.whiteIconUrl = whiteIconUrl;
    }
}
