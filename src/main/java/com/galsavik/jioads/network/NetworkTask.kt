/*
 * Runs one HTTP request through HttpURLConnection and reports the outcome to a
 * NetworkTaskListener. performNetworkOperation picks the thread: a new single-thread executor when
 * background work is requested or the caller is on the main thread, otherwise the calling thread.
 * apiCall opens the connection, writes any body, re-issues a 301/302/303 once by hand, reads the
 * body (unzipping gzip) and flattens the headers. It then calls onSuccess or onError, posting to
 * the main looper whenever an executor ran it. cancel clears the listener and interrupts the last
 * stored executor.
 */
package com.galsavik.jioads.network

import android.os.Handler
import android.os.Looper
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * requestMethod is an integer code turned into a verb by getMethod, and a non-null mData is sent
 * as the body. requestTimeOut is in seconds. isBackgroundThreadNeeded counts only when exactly
 * true, so null behaves like false.
 */
class NetworkTask(
    private val requestMethod: Int,
    private val mData: String?,
    private val mRequestHeaders: HashMap<String, String>?,
    requestTimeOut: Int?,
    private var mNetworkTaskListener: NetworkTaskListener?,
    private val isBackgroundThreadNeeded: Boolean?
) {
    companion object {
        private const val GZIP_ENCODING = "gzip"
        var response : String = ""

    }

    private var mResponseHeader: Map<String, List<String>>? = HashMap()
    /**
     * Stays 0 until a status is read after any redirect, so a callback code of 0 means the request
     * failed before any status was read.
     */
    private var mResponseCode = 0
    private val mRequestTimeOut: Int
    /**
     * Set only by the catch blocks and reported through onError when no body text is available.
     */
    private var error: String? = null
    private var result: Any? = null
    private var headerJson: String? = ""
    private var runnable: Runnable? = null
    /**
     * Set only when the caller asked for no background thread but is on the main thread, so
     * callbacks are still posted back to the main looper.
     */
    private var isForceablyUsingExecutor = false
    /**
     * Volatile because it is written on the thread that starts the request and read by cancel,
     * which may run on another thread.
     */
    @Volatile
    private var executorService: ExecutorService? = null

    /**
     * Each call makes a new executor, so every request gets its own thread and nothing is reused
     * between calls.
     */
    private fun getExecutorService(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    init {
        // Example: null or 0 gives 20000 ms, and 15 gives 15000 ms; the same value is used for
        // connect and read.
        mRequestTimeOut = if (requestTimeOut == null || requestTimeOut == 0) 20000 else requestTimeOut * 1000
    }

    fun performNetworkOperation(urls: String?) {
        if (isBackgroundThreadNeeded == true) {
            // we need to run the operation in non ui thread
            val singleThreadExecutor = getExecutorService()

            runnable = Runnable {
                apiCall(urls)
            }
            executorService = singleThreadExecutor
            singleThreadExecutor.submit(runnable)
            // shutdown only stops new submissions; the queued apiCall still runs, and the thread
            // ends after it.
            singleThreadExecutor.shutdown()

        } else {
            // Blocking network I/O is not allowed on Android's main thread, so that case is moved
            // onto an executor.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // looper is in main thread
                isForceablyUsingExecutor = true
                val task = Runnable {
                    apiCall(urls)
                }
                val singleThreadExecutor = getExecutorService()
                executorService = singleThreadExecutor
                singleThreadExecutor.submit(task)
                singleThreadExecutor.shutdown()
            } else {
                // can be run in same thread looper is in worker thread
                apiCall(urls)

            }
        }
    }

    private fun apiCall(urls: String?) {
        var iStream: InputStream? = null
        var inputStream: InputStream? = null
        var outputStreamWriter: OutputStreamWriter? = null
        var url: URL? = null
        var httpURLConnection: HttpURLConnection? = null
        try {
            // A null or empty URL returns without any callback and leaves the listener set; the
            // finally block runs but has nothing to close.
            if (urls == null || urls.isEmpty()) {
                // nothign to use
                return
            }
            // The latency logged below is measured from here, so it includes writing the body and
            // any redirect.
            val start_time = System.currentTimeMillis()
            url = URL(urls)
            httpURLConnection = url.openConnection() as HttpURLConnection
            httpURLConnection.requestMethod = getMethod(requestMethod)
            httpURLConnection.connectTimeout = mRequestTimeOut
            httpURLConnection.readTimeout = mRequestTimeOut
            // Automatic following stays within one protocol, so a 3xx can still reach the check
            // below.
            httpURLConnection.instanceFollowRedirects = true
            httpURLConnection.useCaches = false
            if (mRequestHeaders != null) {
                for ((key, value) in mRequestHeaders) {
                    httpURLConnection.setRequestProperty(key, value)
                }
            }
            httpURLConnection.doInput = true
            if (mData != null) {
                // sending data
                httpURLConnection.doOutput = true
                // Opening the output stream connects and sends the request headers, which is why
                // every request property is set before this point.
                outputStreamWriter = OutputStreamWriter(httpURLConnection.outputStream)
                outputStreamWriter.write(mData)
                outputStreamWriter.flush()
                outputStreamWriter.close()
            }

            val statusCode = httpURLConnection.responseCode
            // Only 301, 302 and 303 are re-issued by hand, and the new connection gets only the
            // request headers and timeouts again.
            val redirect =
                statusCode != HttpURLConnection.HTTP_OK && (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_SEE_OTHER)
            if (redirect) {
                val newUrl = httpURLConnection.getHeaderField("Location")
                httpURLConnection.inputStream.close()
                httpURLConnection.disconnect()
                // The new connection keeps the default GET method and gets no body.
                httpURLConnection = URL(newUrl).openConnection() as HttpURLConnection // Direct re-connection
                httpURLConnection.connectTimeout = mRequestTimeOut
                httpURLConnection.readTimeout = mRequestTimeOut
                if (mRequestHeaders != null) {
                    for ((key, value) in mRequestHeaders) {
                        httpURLConnection.setRequestProperty(key, value)
                    }
                }
            }
            // reading the response
            httpURLConnection.connect()
            mResponseCode = httpURLConnection.responseCode
            JioLog.d("N/w Latency in MS: " + (System.currentTimeMillis() - start_time))
            JioLog.d("Requested URL HTTP statusCode = $mResponseCode")
            // For a status of 400 or above, HttpURLConnection throws here. For example, a 404
            // raises FileNotFoundException, which is caught as an IOException, so the listener
            // gets onError(404, "IOException while network call. ").
            iStream = httpURLConnection.inputStream
            mResponseHeader = httpURLConnection.headerFields
            headerJson = httpURLConnection.getHeaderField(Constants.ResponseHeaderKeys.JIO_DATA.responseHeader)
            val updatedHeader = getResponseHeaders(mResponseHeader)
            // The JIO_DATA header value and the flattened map are passed to Utility.mergeHeaders,
            // and the same map is later given to onSuccess.
            Utility.mergeHeaders(headerJson,updatedHeader)
            val contentEncoding = httpURLConnection.contentEncoding
            // The body is wrapped only when the server declares gzip, and the name is compared
            // case-insensitively.
            if (contentEncoding != null && contentEncoding.equals(GZIP_ENCODING, ignoreCase = true)) {
                inputStream = GZIPInputStream(iStream)
            } else {
                inputStream = iStream
            }
            if (inputStream != null) {
                result = readStream(inputStream)
            }
                // Outcome table: 200 with a body calls onSuccess; any other non-zero code with a
                // body calls onError(code, body); otherwise onError(code, error) is called. For
                // example, a 204 with an empty body reads as "", which is not null, so it reports
                // onError(204, "").
                if (isBackgroundThreadNeeded == true || isForceablyUsingExecutor) {
                    // The posted block reads mNetworkTaskListener when it runs, so a cancel that
                    // lands before then stops the callback.
                    Handler(Looper.getMainLooper()).post {
                        mNetworkTaskListener?.let {
                            if (mResponseCode == 200 && result != null)
                                mNetworkTaskListener!!.onSuccess(result.toString(), updatedHeader)
                            else if (mResponseCode != 0 && result != null)
                                mNetworkTaskListener!!.onError(mResponseCode, result.toString())
                            else
                                mNetworkTaskListener!!.onError(mResponseCode, error)
                        }
                    }

                } else {
                    mNetworkTaskListener?.let {
                        if (mResponseCode == 200 && result != null)
                            mNetworkTaskListener!!.onSuccess(result.toString(), updatedHeader)
                        else if (mResponseCode != 0 && result != null) {
                            mNetworkTaskListener!!.onError(mResponseCode, result.toString())
                        }
                        else
                            mNetworkTaskListener!!.onError(mResponseCode, error)
                    }
                }
            // Returning skips the failure block below while the finally block still closes the
            // streams. On this path the listener is not cleared.
            return
        } catch (e: MalformedURLException) {
            error = "Malformed URL Observed: $url"
        } catch (e: SocketTimeoutException) {
            error = "Socket Timeout while network call ${e.message}"
        } catch (e: ConnectException) {
            error = "Unable to connect while network call. ${e.message}"
        }catch (e: SSLPeerUnverifiedException) {
            error = "SSLPeerUnverifiedException while network call. ${e.message}"
        }catch (e: IOException) {
            error = "IOException while network call. "
        } catch (e: Exception) {
            error = "Unknown exception while network call." + Utility.printStacktrace(e) + " "
        } finally {
            iStream?.close()
            inputStream?.close()

            httpURLConnection?.disconnect()
        }
        // failure case
        if (isBackgroundThreadNeeded == true || isForceablyUsingExecutor) {
            // the listener is cleared below before the posted callback runs
            val listener = mNetworkTaskListener
            // result is non-null here only if the body was read before the exception was thrown.
            Handler(Looper.getMainLooper()).post {
                if (mResponseCode != 0 && result != null)
                    listener?.onError(mResponseCode, result.toString())
                else
                    listener?.onError(mResponseCode, error)
            }

        } else {
            if (mResponseCode != 0 && result != null)
                mNetworkTaskListener?.onError(mResponseCode, result.toString())
            else
                mNetworkTaskListener?.onError(mResponseCode, error)
        }
        // Cleared only on the failure path, after dispatch. The posted block uses the listener
        // captured above.
        mNetworkTaskListener = null
    }

    /**
     * -1 and 1 both map to POST. An unknown code, such as 9, throws inside apiCall, where it is
     * caught as a generic Exception and reported as onError(0, "Unknown exception...").
     */
    fun getMethod(method: Int): String {
        when (method) {
            -1 -> return "POST"
            1 -> return "POST"
            0 -> return "GET"
            2 -> return "PUT"
            3 -> return "DELETE"
            4 -> return "HEAD"
            5 -> return "OPTIONS"
            6 -> return "TRACE"
            7 -> return "PATCH"
        }
        throw IllegalStateException("Unknown method type.")
    }

    /**
     * Each line gets a trailing "\n", so "a\r\nb" becomes "a\nb\n". On an IOException, the text
     * read so far is returned. Decoding uses the platform default charset.
     */
    private fun readStream(inputStream: InputStream): String {
        val sb = StringBuilder()
        var r: BufferedReader? = null
        try {
            r = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            while (r.readLine().also { line = it } != null) {
                sb.append(line).append("\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                r?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

    /**
     * Only the first value of each header is kept. The status line, which HttpURLConnection lists
     * under a null key, is kept as well. Header names are case-insensitive, so a known header is
     * stored under its name in Constants.ResponseHeaderKeys however the server spells it.
     */
    private fun getResponseHeaders(responseHeaders: Map<String, List<String>>?): HashMap<String, String> {
        val responseHeadersMap: HashMap<String, String> = HashMap()
        responseHeaders?.run {
            keys.forEach {
                responseHeaders[it]?.let { value ->
                    if (value.isNotEmpty()) {
                        // Example: a server's "x-foo" header that matches a constant declared as
                        // "X-Foo" is stored under "X-Foo". The key is kept as received when no
                        // constant matches.
                        val known = Constants.ResponseHeaderKeys.values().firstOrNull { k -> k.responseHeader.equals(it, ignoreCase = true) }
                        responseHeadersMap[known?.responseHeader ?: it] = value[0]
                    }
                }
            }
        }
        return responseHeadersMap
    }

    /**
     * With false, nothing happens. On the same-thread path no executor is stored, so only the
     * listener is cleared.
     */
    fun cancel(consumeIfAlreadyStarted: Boolean) {
        if (consumeIfAlreadyStarted) {
            try {
                // The listener is dropped first, so the interrupted request reports nothing.
                mNetworkTaskListener = null
                // shutdownNow interrupts the worker thread and discards the task if it has not
                // started yet.
                executorService?.shutdownNow()
            } catch (e: InterruptedException) {
                JioLog.e("Interrupted exception in Network task cancel")
            } catch (e: Exception) {
                JioLog.e("Exception in Network task cancel")
            }
        }
    }
}
