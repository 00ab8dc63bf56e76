package com.evberen.tvapp.util;

import android.util.Log;

/**
 * The app's log helpers, written through android.util.Log.
 */
public final class YuppLog {

    private YuppLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /** Analytics events go to the debug log under their caller's tag. */
    public static void analyticsLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
