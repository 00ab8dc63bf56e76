package com.evberen.yupptvsdk.model;

public class Country {
    private String country;
    private String countryCode;
    private String flagIcon;
    private String mobileCode;

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getFlagIcon() {
        return flagIcon;
    }

    public String getMobileCode() {
        return mobileCode;
    }
}
