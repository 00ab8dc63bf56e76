package com.evberen.yupptvsdk.model;

public class EPG extends JsonParcelable {
    private String action;
    private String blackIconUrl;
    private String channelCode;
    private String channelDescription;
    private int channelId;
    private String channelName;
    private String channelTimeZone;
    private String dayoffser;
    private String displayZone;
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

    public String getBlackIconUrl() {
        return blackIconUrl;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelTimeZone() {
        return channelTimeZone;
    }

    public String getDayoffser() {
        return dayoffser;
    }

    public String getDisplayZone() {
        return displayZone;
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
}
