package com.galsavik.jioads.util

import android.content.Context
import com.galsavik.jioads.adinterfaces.JioAds
import java.io.File
import java.util.concurrent.Executors

/**
 * Appends ad event lines (impressions, clicks) to a log file in the app's files directory, off the
 * calling thread, while the SDK logs at JioAds.LogLevel.DEBUG (as JioLog's debug lines).
 */
object JioAdFileLogger {

    private const val FILE_NAME = "jioads_events.log"
    private val writer = Executors.newSingleThreadExecutor()

    fun log(context: Context?, line: String) {
        if (JioAds.getInstance().getLogLevel() != JioAds.LogLevel.DEBUG) return
        val dir = context?.filesDir ?: return
        writer.execute {
            try {
                File(dir, FILE_NAME).appendText(line + "\n")
            } catch (e: Exception) {
                JioLog.e("Could not write the ad event log: ${e.message}")
            }
        }
    }
}
