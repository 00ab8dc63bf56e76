package com.evberen.tvapp.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * What a click on an item does; the value is the item's action string as the server sends it.
 */
public enum NavigationType {

    PLAY("play"),
    DETAILS("details");

    private static Map<String, NavigationType> map = new HashMap<>();

    static {
        for (NavigationType type : NavigationType.values()) {
            map.put(type.getValue(), type);
        }
    }

    private final String value;

    NavigationType(String value) {
        this.value = value;
    }

    /**
     * Returns null for unknown strings and for null input. The match ignores case.
     */
    public static NavigationType getType(String value) {
        return value == null ? null : map.get(value.toLowerCase());
    }

    public String getValue() {
        return value;
    }
}
