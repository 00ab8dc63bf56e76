package com.evberen.yupptvsdk.model.stream;

import java.util.List;

public class AdDetails {
    private List<Ad> ads;
    private boolean showAds;

    public List<Ad> getAds() {
        return ads;
    }

    public boolean getShowAds() {
        return showAds;
    }

    public static class Ad {
        private String adUrl;

        public String getAdUrl() {
            return adUrl;
        }
    }
}
