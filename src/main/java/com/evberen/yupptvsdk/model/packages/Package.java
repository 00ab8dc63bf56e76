package com.evberen.yupptvsdk.model.packages;

import com.evberen.yupptvsdk.model.JsonParcelable;

public class Package extends JsonParcelable {
    private String currency;
    private String description;
    private String id;
    private String imageUrl;
    private long orderEffectiveTo;
    private String payload;
    private String price;
    private String priceMessage;
    private String title;
    private String vatMessage;

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getOrderEffectiveTo() {
        return orderEffectiveTo;
    }

    public String getPayload() {
        return payload;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceMessage() {
        return priceMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getVatMessage() {
        return vatMessage;
    }
}
