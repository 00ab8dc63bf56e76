package com.evberen.yupptvsdk.model;

public class Session {
    private String sessionId;
    private String country;
    private String countryCode;

    public String getSessionId() {
        return sessionId;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
