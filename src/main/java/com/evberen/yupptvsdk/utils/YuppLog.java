package com.evberen.yupptvsdk.utils;

import android.util.Log;

/**
 * The SDK's log helpers, written through android.util.Log.
 */
public class YuppLog {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
