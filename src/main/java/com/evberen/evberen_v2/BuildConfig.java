package com.evberen.evberen_v2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evberen.firetv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "firetv";
    public static final int VERSION_CODE = 91;
    public static final String VERSION_NAME = "2.9.14";
}
