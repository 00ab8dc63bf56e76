package com.evberen.yupptvsdk.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum class used to fetch the different types of contents available in this SDK.
 */
public enum ContentType {

    /**
     * Live Channel
     */
    CHANNEL("channel"),

    /**
     * Movies
     */
    MOVIE("movie"),

    /**
     * Cast members
     */
    CASTING("casting"),

    /**
     * TV Shows and Web Series
     */
    TVSHOW("tvshow"),

    /**
     * TV Show/Web series episode
     */
    TVSHOW_EPISODE("tvshowepisode"),

    /**
     * Premium movie item
     */
    PREMIUM_MOVIE("premiummovie"),

    /**
     * EPG
     */
    EPG("epg"),

    /**
     * Banner item
     */
    BANNER("banner"),

    /**
     * Search interface
     */
    SEARCH_ITEM("search_item"),

    /**
     * App item
     */
    APP_ITEM("app_item"),

    /**
     * Program EPG
     */
    PROGRAM_EPG("program_epg"),

    /**
     * Custom category
     */
    CUSTOM_CATEGORY("custom_category"),

    /**
     * Genre
     */
    GENRE("genre"),

    /**
     * Continuewatching
     */
    CONTINUE_WATCHING("continuewatching"),
    /**
     * Multistream
     */
    MULTI_STREAM("multistream"),

    /**
     * Freedocaster
     */
    FREEDOCAST("freedocast"),

    /**
     * Freedocast entity
     */
    NETWORK_ENTITY("entity"),

    /**
     * Freedocast channels
     */
    NETWORK_CHANNEL("networkchannel"),

    /**
     * Sectionmetadata
     */
    SECTION_META_DATA("section"),

    /**
     * Network top rated
     */
    NETWORK_TOP_RATED("network_top_rated"),

    /**
     * User Favourite lists
     */
    USER_FAV_WATCHLIST("favourites");
    /**
     * Reverse lookup from wire string to constant. It is declared before the static block so the
     * map exists when the block fills it.
     */
    private static Map<String, ContentType> map = new HashMap<>();

    static {
        // If two constants shared a string, the later one would replace the earlier one in the
        // map.
        for (ContentType contentType : ContentType.values()) {
            map.put(contentType.getValue(), contentType);
        }
    }

    String value = "";

    ContentType(String value) {
        this.value = value;
    }

    /**
     * Returns null both for unknown strings and for null input. The match is exact and
     * case-sensitive.
     */
    public static ContentType getContentType(String value) {
        if (map == null || !map.containsKey(value)) {
            return null;
        } else {
            return map.get(value);
        }
    }

    public String getValue() {
        return this.value;
    }

}
