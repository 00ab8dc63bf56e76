/*
 * Stand-in for the Android TV companion library's model.Advertisement (no registry serves the
 * library): an ad slot within a program, kept in the program's InternalProviderData.
 */
package com.google.android.media.tv.companionlibrary.model;

public final class Advertisement {
    private final long mStartTimeUtcMillis;
    private final long mStopTimeUtcMillis;
    private final String mRequestUrl;

    public Advertisement(long startTimeUtcMillis, long stopTimeUtcMillis, String requestUrl) {
        mStartTimeUtcMillis = startTimeUtcMillis;
        mStopTimeUtcMillis = stopTimeUtcMillis;
        mRequestUrl = requestUrl;
    }

    public long getStartTimeUtcMillis() {
        return mStartTimeUtcMillis;
    }

    public long getStopTimeUtcMillis() {
        return mStopTimeUtcMillis;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }
}
