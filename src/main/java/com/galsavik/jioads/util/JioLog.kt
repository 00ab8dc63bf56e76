package com.galsavik.jioads.util

import android.util.Log
import com.galsavik.jioads.adinterfaces.JioAds

/**
 * The SDK's logger: writes through android.util.Log under one tag. Debug and info lines are written
 * only at JioAds.LogLevel.DEBUG; errors always.
 */
object JioLog {
    private const val TAG = "merc"
    /** Logcat cuts a line at about 4000 characters; longer responses go out in pieces. */
    private const val CHUNK = 4000

    private val debug: Boolean
        get() = JioAds.getInstance().getLogLevel() == JioAds.LogLevel.DEBUG

    @JvmStatic
    fun d(message: String?) {
        if (debug) Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun i(message: String?) {
        if (debug) Log.i(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?) {
        Log.e(TAG, message.toString())
    }

    /** An error with a detail: a Throwable's stack trace, or any other value's text. */
    @JvmStatic
    fun e(message: String?, detail: Any?) {
        if (detail is Throwable) Log.e(TAG, message.toString(), detail) else Log.e(TAG, "$message $detail")
    }

    @JvmStatic
    fun printLongResponse(response: String?) {
        if (!debug || response == null) return
        response.chunked(CHUNK).forEach { Log.d(TAG, it) }
    }
}
