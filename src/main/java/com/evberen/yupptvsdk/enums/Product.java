package com.evberen.yupptvsdk.enums;

// List of products supported by YuppTVSDK.
public enum Product {

    // Evberen product
    EVBEREN("evberen"),

    // Yuppflix product
    YUPPFLIX("yuppflix");

    String value = "";

    Product(String value) {
        this.value = value;
    }

    /**
     * The EVBEREN value is the same string as Constants.PRODUCT.
     */
    public String getValue() {
        return value;
    }
}
