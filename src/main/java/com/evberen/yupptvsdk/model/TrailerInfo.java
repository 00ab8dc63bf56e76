package com.evberen.yupptvsdk.model;

import java.util.List;

public class TrailerInfo {
    private List<Trailer> trailers;

    public List<Trailer> getTrailers() {
        return trailers;
    }

    public static class Trailer {
        private String streamUrl;

        public String getStreamUrl() {
            return streamUrl;
        }
    }
}
