package com.evberen.yupptvsdk.model;

public class AppConfig {
    private ClientConfigs clientConfigs;

    public ClientConfigs getClientConfigs() {
        return clientConfigs;
    }

    public static class ClientConfigs {
        private int fireTVAPIDelayInMillis;
        private String displayPartnerLogoForChannel;
        private String displayPartnerLogoForEPG;
        private String displayPartnerLogoForEpisode;
        private String displayPartnerLogoForMovie;
        private String displayPartnerLogoForTVShow;
        private String fireTVLiveTVIntegrationCountries;
        private String userFavouritesSections;

        public int getFireTVAPIDelayInMillis() {
            return fireTVAPIDelayInMillis;
        }

        public String getDisplayPartnerLogoForChannel() {
            return displayPartnerLogoForChannel;
        }

        public String getDisplayPartnerLogoForEPG() {
            return displayPartnerLogoForEPG;
        }

        public String getDisplayPartnerLogoForEpisode() {
            return displayPartnerLogoForEpisode;
        }

        public String getDisplayPartnerLogoForMovie() {
            return displayPartnerLogoForMovie;
        }

        public String getDisplayPartnerLogoForTVShow() {
            return displayPartnerLogoForTVShow;
        }

        public String getFireTVLiveTVIntegrationCountries() {
            return fireTVLiveTVIntegrationCountries;
        }

        public String getUserFavouritesSections() {
            return userFavouritesSections;
        }
    }

    public static class ContentPartner {
        private String code;
        private int displayPlayerLogo;
        private String imageUrl;
        private String name;
        private String promoStreamUrl;
        private String subscriptionMessage;
        private String transparentImageUrl;

        public String getCode() {
            return code;
        }

        public int getDisplayPlayerLogo() {
            return displayPlayerLogo;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public String getPromoStreamUrl() {
            return promoStreamUrl;
        }

        public String getSubscriptionMessage() {
            return subscriptionMessage;
        }

        public String getTransparentImageUrl() {
            return transparentImageUrl;
        }
    }
}
