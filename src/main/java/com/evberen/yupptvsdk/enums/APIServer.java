package com.evberen.yupptvsdk.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum class used to fetch the available servers of this sdk.
 */
public enum APIServer {
    BETA("beta"),
    /**
     * Only UAT is upper-case, so any comparison against these values must match case exactly.
     */
    UAT("UAT"),
    PRODUCTION("production");

    private static Map<String, Device> map = new HashMap<>();
    String value = "";

    APIServer(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
