package com.evberen.yupptvsdk.enums;

import java.util.HashMap;
import java.util.Map;

// List of device supported by YuppTVSDK.
public enum Device {

    // For Mobiles
    MOBILE("11"),

    // For android tv's
    ANDROIDTV("43"),

    // For android tv's
    SCOPE("57"),

    // For android tv's
    FIRETV("40"),

    // For android tv's
    YMP("37"),

    // For android tv's
    STBTV("47"),

    // For android tv's
    LEBARA("69"),

    // For android tv's
    LEBARA_COSHIP("73"),

    // For android tv's
    HUMAX("74"),

    // For android tv's
    APFIBER("76"),

    // For android tv's
    CLOUDWALKER("77"),

    // For android tv's
    JIOTV("78"),

    // For android tv's
    LYCATV("79");

    private static Map<String, Device> map = new HashMap<>();
    String value = "";

    Device(String value) {
        this.value = value;
    }

    /**
     * Returns the numeric device id as a String. YuppTVSDK.init passes this string, not the
     * constant, to the preference manager.
     */
    public String getValue() {
        return value;
    }
}
