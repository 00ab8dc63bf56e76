/*
 * Names the pages a link can target, each paired with a string, and a map built once when the enum
 * loads turns a string back into its constant.
 */
package com.evberen.yupptvsdk.enums;

import java.util.HashMap;
import java.util.Map;

public enum TargetPage {
    EVBEREN_HOME("yupptvhome"),
    EVBEREN_LIVE("yupptvlive"),
    EVBEREN_CATCHUP("yupptvcatchup"),
    TVSHOWS("tvshows"),
    MINI_THEATRE("minitheatre"),
    YUPPFLIX_HOMEPAGE("yuppflixhome"),
    TVSHOWS_HOMEPAGE("tvshowshome"),
    YUPPFLIX_MOVIES("yuppflixmovies"),
    FIRST_SHOWS("first-shows"),
    OPEN_BROWSER("redirect"),
    NEWS("news"),
    BAZAAR_KIDS("bazaarkids"),
    BAZAAR_HOME("bazaarhome");

    private static Map<String, TargetPage> map = new HashMap<>();

    static {
        for (TargetPage targetPage : TargetPage.values()) {
            map.put(targetPage.getValue(), targetPage);
        }
    }

    String value = "";

    TargetPage(String value) {
        this.value = value;
    }

    /**
     * The match is exact and case-sensitive, and an unknown string or null gives null rather than
     * an exception.
     */
    public static TargetPage getType(String value) {
        return map.get(value);
    }

    public String getValue() {
        return value;
    }
}
