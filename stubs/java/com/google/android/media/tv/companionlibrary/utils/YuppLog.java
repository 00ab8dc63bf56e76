/*
 * Stand-in for the logger that the app's copy of the Android TV companion library carried (no
 * registry serves the library): error lines to logcat.
 */
package com.google.android.media.tv.companionlibrary.utils;

import android.util.Log;

public final class YuppLog {
    private YuppLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
