package com.evberen.yupptvsdk.model.user;

import com.evberen.yupptvsdk.model.PartnerDetails;
import com.evberen.yupptvsdk.model.UserLinkedDevices;
import java.util.List;

public class User {
    private List<UserLinkedDevices.LinkedDevice> activeDevices;
    private int allActivePacksCount;
    private int cardStatus;
    private String email;
    private String message;
    private String mobile;
    private int mobileStatus;
    private String name;
    private NextPage nextPage;
    private boolean passwordSet;
    private PartnerDetails partnerDetails;
    private Preferences preferences;
    private String promotionalStatus;
    private String registrationDate;
    private Subscription subscription;
    private String userId;

    public List<UserLinkedDevices.LinkedDevice> getActiveDevices() {
        return activeDevices;
    }

    public int getAllActivePacksCount() {
        return allActivePacksCount;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public String getName() {
        return name;
    }

    public NextPage getNextPage() {
        return nextPage;
    }

    public boolean isPasswordSet() {
        return passwordSet;
    }

    public PartnerDetails getPartnerDetails() {
        return partnerDetails;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public String getPromotionalStatus() {
        return promotionalStatus;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public String getUserId() {
        return userId;
    }

    public static class NextPage {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class Preferences {
        private String lang;

        public String getLang() {
            return lang;
        }
    }

    public static class Subscription {
        private String cancelledDate;
        private String purchaseDate;
        private String subscribedPacks;
        private String subscribedStatus;

        public String getCancelledDate() {
            return cancelledDate;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public String getSubscribedPacks() {
            return subscribedPacks;
        }

        public String getSubscribedStatus() {
            return subscribedStatus;
        }
    }
}
