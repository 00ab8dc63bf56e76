package com.evberen.yupptvsdk.model.stream;

import com.evberen.yupptvsdk.model.StreamResponse;
import java.util.List;

public class PremierStreamResponse {
    private int pingIntervalInMillis;
    private Streams streams;
    private boolean sendPing;

    public int getPingIntervalInMillis() {
        return pingIntervalInMillis;
    }

    public Streams getStreams() {
        return streams;
    }

    public boolean isSendPing() {
        return sendPing;
    }

    public static class Streams {
        private ContinueWatchInfo continueWatchInfo;
        private String partnerCode;
        private List<StreamResponse.Stream> streams;

        public ContinueWatchInfo getContinueWatchInfo() {
            return continueWatchInfo;
        }

        public String getPartnerCode() {
            return partnerCode;
        }

        public List<StreamResponse.Stream> getStreams() {
            return streams;
        }
    }
}
