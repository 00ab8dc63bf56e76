package com.evberen.yupptvsdk.model.stream;

public class Stream {
    private AdDetails adDetails;
    private boolean drm;
    private LicenseKeys licenseKeys;
    private String sType;
    private String snapShotUrl;
    private String streamUrl;
    private String title;
    private String watchingNow;

    public AdDetails getAdDetails() {
        return adDetails;
    }

    public boolean isDrm() {
        return drm;
    }

    public LicenseKeys getLicenseKeys() {
        return licenseKeys;
    }

    public String getSType() {
        return sType;
    }

    public String getSnapShotUrl() {
        return snapShotUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getWatchingNow() {
        return watchingNow;
    }

    public void setWatchingNow(String watchingNow) {
        this.watchingNow = watchingNow;
    }
}
