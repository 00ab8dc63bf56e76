package com.evberen.yupptvsdk.model;

public class Banner {
    private int id;
    private String imageUrlWeb;
    private String partnerCode;
    private TargetParams targetParams;
    private String targetType;
    private String title;

    public int getId() {
        return id;
    }

    public String getImageUrlWeb() {
        return imageUrlWeb;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public TargetParams getTargetParams() {
        return targetParams;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getTitle() {
        return title;
    }

    public static class TargetParams {
        private String code;
        private String hasStream;
        private String id;
        private String streamUrl;
        private String url;

        public String getCode() {
            return code;
        }

        public String getHasStream() {
            return hasStream;
        }

        public String getId() {
            return id;
        }

        public String getStreamUrl() {
            return streamUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
