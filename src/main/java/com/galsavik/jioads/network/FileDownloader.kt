package com.galsavik.jioads.network

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.SPHelper
import com.galsavik.jioads.util.Utility
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * mFileUrls maps a caller key to a URL, and each key comes back in the callback map with its own
 * Response. mIsCacheRequest switches from returning the body to writing it to disk and indexing
 * it. When prefKeyName is not empty, it is the index key used when storing, in place of the URL
 * without its query.
 */
class FileDownloader(
    private val mContext: Context,
    private val mFileUrls: Map<String, String?>,
    private val mAdId: String,
    private val mDirName: String,
    private val mIsCacheRequest: Boolean,
    private val mMediaType: JioAds.MediaType,
    private val mCallback: Callback?,
    private val shouldUseExecutor: Boolean,
    private val prefKeyName: String?
) {
    /**
     * Reset before each cache write and set if reading or writing the body fails; it decides
     * whether the new file is indexed or deleted.
     */
    private var errorInDownloading: Boolean = false
    /**
     * Set when downloadFiles is called on the main thread, so the callback is posted back to the
     * main looper even though shouldUseExecutor is false.
     */
    private var isForceablyUsingExecutor = false
    /**
     * Set by any exception in the HTTP branch and never cleared, so from then on this instance's
     * callback receives null.
     */
    private var downloadFailed = false

    /**
     * Single thread executor service
     */

    private val executorService: ExecutorService
        get() = Executors.newSingleThreadExecutor()

    /**
     * Runs performDownloading on a background executor when one is requested or when called on the
     * main thread, where Android forbids network I/O; otherwise it runs on the current thread.
     */
    fun downloadFiles() {
        // download files asynchronously when an executor is requested
        if (shouldUseExecutor){
            // Each read of executorService builds a fresh single-thread executor; calling shutdown
            // right after submit lets the queued download finish and then lets the thread end.
            val executor = executorService
            executor.submit {
                performDownloading()
            }
            executor.shutdown()
        } else {
            // if called on the main thread then download in the background anyway
            if (Looper.myLooper() == Looper.getMainLooper()) {
                isForceablyUsingExecutor = true
                val executor = executorService
                executor.submit {
                    performDownloading()
                }
                executor.shutdown()
            }else {
                // Runs synchronously, so the callback fires on this same thread before
                // downloadFiles returns.
                performDownloading()
            }
        }
    }

    /**
     * Reads a whole file into memory and returns null if opening or reading fails; the stream is
     * closed after the try, whichever way it ended.
     */
    private fun readFileBytes(path: String): ByteArray? {
        var input: FileInputStream? = null
        val bytes = try {
            input = FileInputStream(File(path))
            Utility.readBytes(input)
        } catch (e: Exception) {
            Utility.printStacktrace(e)
            null
        }
        input?.close()
        return bytes
    }

    /**
     * Parses the max-age value from the cache-control header.
     * If no cache-control header is there then default max-age value is returned
     * @param headers - Header Map of the response received
     *
     * @return max-age value in milli seconds
     */
    private fun parseMaxAge(headers: Map<String, List<String>>): Long {
        var maxAge: Long = 0
        // The lookup uses the exact key "Cache-Control", so a header map that spells it with other
        // letter case gets the one-day default.
        if (!headers.containsKey("Cache-Control")) {
            JioLog.d("cache-control header absent")
            // one day
            maxAge = 86400000L
        } else {
            headers["Cache-Control"]?.let { values ->
                try {
                    for (header in values) {
                        // A no-cache style directive sets 0, but a later value carrying max-age
                        // still overrides it, because the values are checked in order and the last
                        // match wins.
                        if (header.contains("no-cache") || header.contains("no-store") || header.contains("must-revalidate") || header.contains(
                                "proxy-revalidate"
                            )
                        ) {
                            //Means max age is 0
                            maxAge = 0
                            continue
                        }
                        if (header.contains("max-age")) {
                            // Takes the value after "max-age=" up to the next comma: both
                            // "public, max-age=60" and "max-age=60, public" give "60", so 60000 ms.
                            val maxAgeVal = header.substring(header.indexOf("max-age")).substringAfter("=").substringBefore(",").trim()
                            // Converts seconds to milliseconds; a non-numeric value throws and
                            // lands in the catch below.
                            maxAge = maxAgeVal.toLong() * 1000
                            JioLog.d("Media Max Age value = $maxAge")
                        }
                    }
                } catch (e: Exception) {
                    // a malformed header keeps the value found so far
                }
            }
        }
        return maxAge
    }

    /**
     * Processes every entry of mFileUrls in turn and records one Response per key. Its data is the
     * bytes read, a path string for cached video or audio, or null when nothing was read.
     */
    private fun performDownloading() {
        val fileResponses: MutableMap<String, Response> = HashMap()
        try {
            // The chosen preference file serves as the cache index: one for video and another for
            // every other media type.
            val sp: SharedPreferences = if (mMediaType == JioAds.MediaType.VIDEO) {
                SPHelper.getSharedPreference(mContext, "video_cache_pref")
            } else {
                SPHelper.getSharedPreference(mContext, "image_cache_pref")
            }

            for (key in mFileUrls.keys) {
                var output: Any? = null
                var errorMsg: String? = null
                val fileUrl = mFileUrls[key]
                val url = URL(fileUrl)
                //Checking if the file is already cached and if so then return the file
                val cachedFilePath = Utility.isFileCached(fileUrl, sp, prefKeyName)
                if (cachedFilePath != null) {
                    JioLog.d("File already fetched during cache.")
                    // A cache request for a file that is already cached has nothing to do, so its
                    // Response carries null data.
                    if (!mIsCacheRequest) {
                        output = readFileBytes(cachedFilePath)
                        JioLog.d("image picked from local storage")
                    }
                } else {
                    // The check ignores case and matches anywhere in the URL; such files are never
                    // copied into the cache, and a cache request for one yields null data.
                    if (fileUrl != null && fileUrl.lowercase(Locale.getDefault()).contains("file:///")) {
                        // For handling local file
                        if (!mIsCacheRequest) {
                            var input: InputStream? = null
                            output = try {
                                input = url.openConnection().getInputStream()
                                Utility.readBytes(input)
                            } catch (ex: Exception) {
                                Utility.printStacktrace(ex)
                                null
                            }
                            input?.close()
                            JioLog.d("image picked from local storage2")
                        }
                    } else {
                        var conn: HttpURLConnection? = null
                        try {
                            conn = url.openConnection() as HttpURLConnection
                            conn.requestMethod = "GET"
                            // Both timeouts are 20 seconds.
                            conn.readTimeout = 20000
                            conn.connectTimeout = 20000
                            conn.instanceFollowRedirects = true
                            conn.doOutput = false
                            conn.connect()

                            if (!mIsCacheRequest) {
                                val responseCode = conn.responseCode
                                // Any status other than 200 leaves output null with no error
                                // message, so the caller gets a Response without data.
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    var input: InputStream? = null
                                    try {
                                        input = conn.inputStream
                                        output = Utility.readBytes(input)
                                    } catch (e: Exception) {
                                        Utility.printStacktrace(e)
                                    } finally {
                                        input?.close()
                                    }
                                }
                            } else {
                                //Get Max age from Cache control header
                                val headers = conn.headerFields
                                // For example, "max-age=172800" gives 172800000 ms, which the cap
                                // below cuts to 86400000; a missing header also gives 86400000.
                                var maxAge = parseMaxAge(headers)
                                // A zero max-age records a null-data response for this key and
                                // moves on to the next one.
                                if (maxAge == 0L) {
                                    conn.disconnect()
                                    //If max age is 0 don't download the file.
                                    fileResponses[key] = Response(key, null, errorMsg)
                                    continue
                                }
                                // cached files expire after one day at most
                                if (maxAge > 86400000L) {
                                    maxAge = 86400000L
                                }
                                var prefKey = prefKeyName
                                // With no prefKeyName, the index key is the URL up to its first
                                // "?", so the same file requested with different query strings
                                // shares one entry.
                                if(TextUtils.isEmpty(prefKey)){
                                    prefKey = fileUrl?.substringBefore("?")
                                }
                                // store the downloaded file in internal storage
                                val tempDir =
                                    mContext.filesDir?.absolutePath + File.separator + mDirName
                                val tempDirFile = File(tempDir)
                                if (!tempDirFile.exists()) {
                                    tempDirFile.mkdir()
                                }
                                // The millisecond prefix keeps repeated downloads of the same URL
                                // path from overwriting each other's file.
                                val filePath =
                                    File(
                                        tempDir, System.currentTimeMillis()
                                            .toString() + "__" + Utility.getName(
                                            url.getPath()
                                        )
                                    )
                                errorInDownloading = false
                                var out: BufferedOutputStream? = null
                                var input: InputStream? = null
                                try {
                                    out = BufferedOutputStream(
                                        FileOutputStream(filePath)
                                    )
                                    input = conn.inputStream
                                    // The whole body is buffered in memory before it is written,
                                    // and the same bytes are kept as output.
                                    val bytes = Utility.readBytes(input)
                                    output = bytes
                                    out.write(bytes)
                                    out.flush()
                                } catch (e: Exception) {
                                    //Reading or writing the file failed so don't cache the file
                                    errorInDownloading = true
                                    Utility.printStacktrace(e)
                                } finally {
                                    out?.close()
                                    input?.close()
                                }
                                conn.disconnect()
                                if(!errorInDownloading){
                                    JioLog.d("$mMediaType File Cached at : $prefKey")
                                    // For example, a file with a 60-second max-age downloaded at
                                    // time T expires at T plus 60000 ms.
                                    val expiry =
                                        maxAge + System.currentTimeMillis()

                                    prefKey?.let { Utility.storeCachedFileDetail(filePath.absolutePath, expiry, sp, it) }
                                    // video and audio are returned as the file path with the ad id appended
                                    if (mMediaType == JioAds.MediaType.VIDEO || mMediaType == JioAds.MediaType.AUDIO) {
                                        // The "#" separator lets the receiver split the local path
                                        // from mAdId.
                                        output =
                                            filePath.absolutePath + "#" + mAdId
                                    }
                                } else {
                                    JioLog.d(
                                        "file was partially downloaded, deleting from " + filePath.absolutePath
                                    )
                                    // A failed read or write leaves no index entry and removes the
                                    // possibly partial file; output may still hold the bytes if
                                    // only the write failed.
                                    filePath.delete()
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in this branch, connect errors included, sets
                            // downloadFailed; the Response still goes into the map, but the map is
                            // dropped at the end.
                            JioLog.e("Exception while downloading file: " + Utility.printStacktrace(e))
                            errorMsg = e.message
                            // A failed download is reported once, as a null map at the end.
                            downloadFailed = true
                        } finally {
                            // Runs on every exit from this try, including the continue taken for a
                            // zero max-age.
                            conn?.disconnect()
                        }
                    }
                }
                val response = Response(key, output, errorMsg)
                fileResponses[key] = response
            }
        } catch (e: IOException) {
            // An IOException escaping the per-file handling ends the loop early; for example, a
            // MalformedURLException from building the URL. The callback still gets the entries
            // built so far unless a download had already failed.
            JioLog.d("Exception while downloading file: " + Utility.printStacktrace(e))
        }
        // Null tells the callback that at least one HTTP download threw. Otherwise every processed
        // key has an entry, even those with null data.
        val result = if (downloadFailed) null else fileResponses
        // A synchronous run calls back on the caller's thread; runs on an executor post to the
        // main looper, so their callback always runs there.
        if (!shouldUseExecutor && !isForceablyUsingExecutor) {
            mCallback?.onFileDownloaded(result)
        } else {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                mCallback?.onFileDownloaded(result)
            }
        }
    }

    /**
     * POJO class to store the downloaded file response information
     */
    inner class Response(val key: String, val data: Any?, val errorMsg: String?)

    /**
     * Callback interface for client.
     */
    interface Callback {
        /*
        * Returns the responses in a map.
        * Key is used to differentiate the responses if multiple files are downloading in a single call.
        * */
        fun onFileDownloaded(responses: Map<String, Response>?)
    }
}
