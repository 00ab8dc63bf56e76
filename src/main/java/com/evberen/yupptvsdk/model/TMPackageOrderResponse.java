package com.evberen.yupptvsdk.model;

public class TMPackageOrderResponse {
    private String description;
    private String ID;
    private String OTTTXNID;
    private String productID;
    private String securityCode;

    public String getDescription() {
        return description;
    }

    public String getID() {
        return ID;
    }

    public String getOTTTXNID() {
        return OTTTXNID;
    }

    public String getProductID() {
        return productID;
    }

    public String getSecurityCode() {
        return securityCode;
    }
}
