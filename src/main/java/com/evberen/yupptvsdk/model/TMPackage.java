package com.evberen.yupptvsdk.model;

public class TMPackage {
    private String currency;
    private String isSubscribed;
    private Integer packageId;
    private String packageName;
    private String subscriptionCost;

    public String getCurrency() {
        return currency;
    }

    public String getIsSubscribed() {
        return isSubscribed;
    }

    public Integer getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSubscriptionCost() {
        return subscriptionCost;
    }
}
