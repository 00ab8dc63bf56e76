package com.evberen.yupptvsdk.model.payment;

public class YuppflixPackageResponse {
    private String currency;
    private String name;
    private String priceInfo;
    private String proRatedPrice;

    public String getCurrency() {
        return currency;
    }

    public String getName() {
        return name;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public String getProRatedPrice() {
        return proRatedPrice;
    }
}
