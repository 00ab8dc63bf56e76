package com.evberen.tvapp.enums;

/**
 * The page the server asks for after sign-up (User.getNextPage().getName()).
 */
public enum NextPageType {

    MOBILE_VERIFICATION("mobile_verification");

    private final String value;

    NextPageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
