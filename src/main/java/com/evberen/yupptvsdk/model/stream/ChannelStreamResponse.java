package com.evberen.yupptvsdk.model.stream;

import java.util.List;

public class ChannelStreamResponse {
    private ContinueWatchInfo continueWatchInfo;
    private boolean initPlayer;
    private boolean isMultiPartStream;
    private MediaDetails mediaDetails;
    private List<Menu> menus;
    private boolean mobileVerified;
    private String partnerCode;
    private int playSpan;
    private String playSubType;
    private String playerMessage;
    private int seek;
    private List<Stream> streams;

    public ContinueWatchInfo getContinueWatchInfo() {
        return continueWatchInfo;
    }

    public boolean getInitPlayer() {
        return initPlayer;
    }

    public boolean getIsMultiPartStream() {
        return isMultiPartStream;
    }

    public MediaDetails getMediaDetails() {
        return mediaDetails;
    }

    public List<Menu> getMenus() {
        return menus;
    }

    public boolean getMobileVerified() {
        return mobileVerified;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public int getPlaySpan() {
        return playSpan;
    }

    public String getPlaySubType() {
        return playSubType;
    }

    public String getPlayerMessage() {
        return playerMessage;
    }

    public int getSeek() {
        return seek;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public static class MediaDetails {
        private boolean isPreview;
        private boolean isSubscribed;
        private String message;
        private long previewDuration;

        public boolean getIsPreview() {
            return isPreview;
        }

        public boolean getIsSubscribed() {
            return isSubscribed;
        }

        public String getMessage() {
            return message;
        }

        public long getPreviewDuration() {
            return previewDuration;
        }
    }
}
