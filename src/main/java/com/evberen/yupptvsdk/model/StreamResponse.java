package com.evberen.yupptvsdk.model;

import com.evberen.yupptvsdk.model.stream.AdDetails;
import com.evberen.yupptvsdk.model.stream.ContinueWatchInfo;
import com.evberen.yupptvsdk.model.stream.LicenseKeys;
import com.evberen.yupptvsdk.model.stream.SubtittleInfo;
import java.util.List;

public class StreamResponse {
    private ContinueWatchInfo continueWatchInfo;
    private boolean hasYuppflixSubscription;
    private String partnerCode;
    private List<Stream> streams;

    public ContinueWatchInfo getContinueWatchInfo() {
        return continueWatchInfo;
    }

    public boolean getHasYuppflixSubscription() {
        return hasYuppflixSubscription;
    }

    public String getPartnerCode() {
        return partnerCode;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public static class Stream {
        private AdDetails adDetails;
        private String drmSubType;
        private LicenseKeys licenseKeys;
        private int partnerStreamId;
        private String sType;
        private List<SubtittleInfo> subtittleInfo;
        private String url;

        public AdDetails getAdDetails() {
            return adDetails;
        }

        public String getDrmSubType() {
            return drmSubType;
        }

        public LicenseKeys getLicenseKeys() {
            return licenseKeys;
        }

        public int getPartnerStreamId() {
            return partnerStreamId;
        }

        public String getSType() {
            return sType;
        }

        public List<SubtittleInfo> getSubtittleInfo() {
            return subtittleInfo;
        }

        public String getUrl() {
            return url;
        }
    }
}
