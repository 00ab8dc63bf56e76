package com.evberen.yupptvsdk.model;

public class LocationInfo {
    private String city;
    private String countryCode;
    private String countryName;
    private String region;
    private String trueIp;
    private String vendorId;

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getRegion() {
        return region;
    }

    public String getTrueIp() {
        return trueIp;
    }

    public String getVendorId() {
        return vendorId;
    }
}
