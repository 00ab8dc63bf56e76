/*
 * Downloads a targeting script, keeps it as a file in app-internal storage, and reads it back for
 * a callback. fetchJs checks connectivity and a next-fetch deadline held by SPHelper. On a
 * non-empty response it calls writeFile to replace the file under filesDir/jio_js, then stores the
 * current time plus 24 hours as the new deadline. readDataFromFile reads that same file on a
 * one-thread executor and passes the text to an IJSReader. A failed or empty download leaves the
 * deadline unchanged, so the next fetchJs call tries again.
 */
package com.galsavik.jioads.util

import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.multiad.CampaignQualifierHandler
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTaskListener
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object FetchTargetingJs {
    private var shouldUseVolley : Boolean? = null
    fun fetchJs(context: Context, shouldUseVolley: Boolean) {
        this.shouldUseVolley = shouldUseVolley
        // When no deadline is stored yet, the -1 default makes the time check below pass, so the
        // first call always downloads.
        val jsStoreTime: Long =
            SPHelper.get(context, 3, "master_config_pref", "jsStoreTime", -1L) as Long
        if (Utility.isInternetAvailable(context)) {
            // The stored value is an absolute epoch-millisecond deadline, not a duration, so a
            // fetch proceeds once the clock reaches it.
            if ((System.currentTimeMillis() >= jsStoreTime)) {
                // Results come back through the listener. Only a non-empty body updates the file
                // and the deadline; onError just logs.
                ConnectionHandler(context).makeRequest(
                    0,
                    "https://assets.example/mdt/TargetingValidator.js",
                    null,
                    null,
                    0,
                    object : NetworkTaskListener {
                        override fun onSuccess(
                            response: String?,
                            responseHeaders: Map<String, String>?
                        ) {
                            if (!TextUtils.isEmpty(response)) {
                                writeFile(context, response)
                                val calendar: Calendar =
                                    Calendar.getInstance(Locale.ENGLISH)
                                // Despite its name, this holds 24 hours in milliseconds, which is
                                // 86,400,000.
                                val minutes =
                                    TimeUnit.HOURS.toMillis(24L)
                                // For example, a response at 1,000,000,000,000 ms gives a next
                                // fetch time of 1,000,086,400,000.
                                val time: Long = calendar.timeInMillis + minutes
                                JioLog.d("Targeting js Response received.nextJsFetchTime: $time")
                                // writeFile catches its own exceptions, so this deadline is stored
                                // whether or not the file write succeeded.
                                SPHelper.store(
                                    context,
                                    3,
                                    "master_config_pref",
                                    "jsStoreTime",
                                    time
                                )
                            }
                        }

                        override fun onError(responseCode: Int, error: Any?) {
                            JioLog.e("error while downloading targeting js file")
                        }
                    },
                    shouldUseVolley,
                    false
                )
            } else {
                // The deadline is still in the future here, so the difference is positive and
                // prints as hours:minutes:seconds.
                JioLog.d("Next js will be fetched after: " + convertTime(jsStoreTime - System.currentTimeMillis()))
            }
        } else {
            JioLog.e("Internet is not available")
        }
    }

    private fun convertTime(millis: Long): String {
        // Hours are not wrapped at 24, while minutes and seconds are taken modulo 60. For example,
        // 3,723,000 ms formats as 01:02:03.
        return java.lang.String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(millis),
            TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
            TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
        )
    }

    fun writeFile(context: Context, text: String?) {
        // This is the same directory and file name that readDataFromFile opens, so the two paths
        // must stay in step.
        val myDir = File(context.filesDir.absolutePath, "jio_js")
        if (!myDir.exists()) {
            myDir.mkdir()
        }
        val filename = "TargetingValidator.js"
        val file = File(myDir.absolutePath + File.separator + filename)
        // Removing the old copy makes the file hold only the newest download.
        if (file.exists()) {
            file.delete()
        }
        try {
            file.createNewFile()
            val fileWriter = FileWriter(file)
            val writer = BufferedWriter(fileWriter)
            // A newline is added after the text. fetchJs only passes non-empty responses here.
            writer.append(text)
            writer.newLine()
            // Closing the BufferedWriter flushes the buffered text to the file.
            writer.close()
            fileWriter.close()
            JioLog.d("Targeting js file is saved properly")
        } catch (e: IOException) {
            JioLog.e("IOException while creating targeting file: " + Utility.printStacktrace(e))
        } catch (e: Exception) {
            JioLog.e("Exception while creating targeting file: " + Utility.printStacktrace(e))
        }
    }

    @JvmStatic
    fun readDataFromFile(context: Context, ijsReader: CampaignQualifierHandler.IJSReader) {
        val THREAD_POOL_SIZE = 1
        // Each call builds a new single-thread pool. shutdown below lets the submitted task finish
        // and then the thread ends.
        val threadPool =  Executors.newFixedThreadPool(THREAD_POOL_SIZE)

        threadPool.submit(Runnable {
            val textBuilder = StringBuilder()
            try {
                val myDir = File(context.filesDir.absolutePath, "jio_js")

                val filename = "TargetingValidator.js"

                val file = File(myDir.absolutePath + File.separator + filename)
                // If no file has been written yet, this throws FileNotFoundException, which is
                // caught below, and the callback gets an empty string.
                val fin = FileInputStream(file)
                JioLog.d("Reading targeting from file path=" + myDir.absolutePath)
                val inputStreamReader = InputStreamReader(fin)
                val bufferedReader = BufferedReader(inputStreamReader)
                var inputLine: String?
                while (bufferedReader.readLine().also { inputLine = it } != null) {
                    // readLine strips line terminators, so each line is followed by a newline.
                    textBuilder.append(inputLine).append('\n')
                }
                inputStreamReader.close()
                bufferedReader.close()
            }
            catch (e: Exception) {
                JioLog.e("Exception while reading targeting file: " + Utility.printStacktrace(e))
            }
            // This runs on the pool thread, not the caller's thread, and is reached after success
            // or failure. After an error the callback gets whatever text was read so far, possibly
            // none.
            ijsReader.onJSRead(textBuilder.toString())
        })
        // shutdown only stops new submissions, so this method returns before the file has been
        // read.
        threadPool.shutdown()
    }

}
