/*
 * Maps the two OTP request contexts to the short strings returned by getValue.
 */
package com.evberen.yupptvsdk.enums;

public enum GenerateOTPContextType {

    LOGOTP("logotp"),
    FORGOT_PWD("fgpwd");

    String value = "";

    GenerateOTPContextType (String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
