package com.evberen.yupptvsdk.model.stream;

public class LicenseKeys {
    private String certificate;
    private String license;

    public String getCertificate() {
        return certificate;
    }

    public String getLicense() {
        return license;
    }
}
