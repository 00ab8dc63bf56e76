package com.evberen.yupptvsdk.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * The encryption type of EvbeRen SDK.
 */
public enum EncryptionType {

    /**
     * Channel stream
     */
    CHANNEL_STREAM("channel_stream"),

    /**
     * Movie stream
     */
    MOVIE_STREAM("movie_stream"),

    /**
     * TV show episode stream
     */
    TVSHOW_EPISODE_STREAM("tvshowepisode_stream"),

    /**
     * Network stream
     */
    NETWORK_STREAM("network_stream"),

    /**
     * Migration API
     */
    MIGRATION_API("migration"),

    /**
     * EPG stream
     */
    EPG_STREAM("epg_stream"),

    /**
     * Signup API
     */
    SIGNUP_API("signup"),

    /**
     * Token API
     */
    TOKEN_API("token"),

    /**
     * OTP API
     */
    OTP_API("otp");

    private static Map<String, EncryptionType> map = new HashMap<>();

    String value = "";

    EncryptionType(String value) {
        this.value = value;
    }

    /**
     * Stream kinds end in _stream, while API kinds are bare names such as token or otp. The value
     * is returned unchanged.
     */
    public String getValue() {
        return value;
    }

}
