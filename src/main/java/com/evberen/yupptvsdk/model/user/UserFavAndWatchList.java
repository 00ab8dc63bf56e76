package com.evberen.yupptvsdk.model.user;

import com.evberen.yupptvsdk.model.JsonParcelable;
import com.evberen.yupptvsdk.model.stream.SeekInfo;

public class UserFavAndWatchList extends JsonParcelable {
    private String description;
    private String imageUrl;
    private String partner;
    private TargetInfo targetInfo;
    private TargetMap targetMap;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPartner() {
        return partner;
    }

    public TargetInfo getTargetInfo() {
        return targetInfo;
    }

    public TargetMap getTargetMap() {
        return targetMap;
    }

    public String getTitle() {
        return title;
    }

    public static class TargetInfo {
        private String ageRating;
        private String contentCode;
        private Integer contentId;
        private String contentType;
        private SeekInfo seekInfo;

        public String getAgeRating() {
            return ageRating;
        }

        public String getContentCode() {
            return contentCode;
        }

        public Integer getContentId() {
            return contentId;
        }

        public String getContentType() {
            return contentType;
        }

        public SeekInfo getSeekInfo() {
            return seekInfo;
        }
    }

    public static class TargetMap {
        private String blackIconUrl;
        private String channelName;
        private String iconUrl;
        private Boolean premium;
        private Boolean subscribed;

        public String getBlackIconUrl() {
            return blackIconUrl;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public Boolean isPremium() {
            return premium;
        }

        public Boolean getSubscribed() {
            return subscribed;
        }
    }
}
