package com.evberen.yupptvsdk.model;

public class ClientInfo {
    private String description;
    private Params params;
    private int updateType;
    private String versionNumber;

    public String getDescription() {
        return description;
    }

    public Params getParams() {
        return params;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public static class Params {
        private String apkDownloadURL;
        private String isExoEnabled;
        private String otpLoginCountries;

        public String getApkDownloadURL() {
            return apkDownloadURL;
        }

        public String getIsExoEnabled() {
            return isExoEnabled;
        }

        public String getOtpLoginCountries() {
            return otpLoginCountries;
        }
    }
}
