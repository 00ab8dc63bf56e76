package com.evberen.tvapp.util;

/**
 * Where an ad plays relative to the content, as reported to the player analytics.
 */
public enum AdPosition {
    PREROLL
}
