package com.evberen.tvapp.enums;

/**
 * The context sent with an OTP request or voice call; the name SIGIN_WITH_OTP is the one the
 * callers use.
 */
public enum OTPType {

    SIGIN_WITH_OTP("login"),
    UPDATE_MOBILE("update_mobile"),
    VERIFY_OTP("verify_mobile");

    private final String value;

    OTPType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
