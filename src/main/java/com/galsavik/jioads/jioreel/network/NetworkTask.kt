package com.galsavik.jioads.jioreel.network

import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.util.Utility
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.Executors
import javax.net.ssl.SSLPeerUnverifiedException

object NetworkTask {

    /**
     * One worker thread, so requests run one at a time in submission order and a slow call delays
     * those queued behind it.
     */
    private val executorService = Executors.newSingleThreadExecutor()
    private var runnable: Runnable? = null
    private const val ONE_SEC = 1000

    /**
     * Performs a network operation using the specified parameters.
     *
     * @param url The URL to connect to.
     * @param requestTimeout The timeout for the request in seconds. Defaults to 8 seconds.
     * @param requestType The type of HTTP request to perform (e.g., GET, POST).
     * @param mRequestHeaders Optional map of request headers to include in the request. Defaults to null.
     * @param mData Optional data to include in the request body. Defaults to null.
     * @param networkResult A callback function to handle the result of the network request.
     */
    internal fun performNetworkOperation(url: String?, requestTimeout: Int= 8 /*In Seconds*/,
                                         requestType: Int,
                                         mRequestHeaders: Map<String, String>? = null,
                                         mData: String? = null,
                                         networkResult: (NetworkResult) -> Unit) {
        val task = Runnable {
            apiCall(url, requestTimeout, requestType, mRequestHeaders, mData, networkResult) /*Make Network Calls*/
        }
        runnable = task
        // Returns at once; the callback runs later on the worker thread, not the caller's.
        executorService?.submit(task)
    }

    /**
     * Executes an API call with the specified parameters.
     *
     * @param url The URL to connect to.
     * @param requestTimeout The timeout for the request in seconds.
     * @param requestType The type of HTTP request to perform (e.g., GET, POST).
     * @param mRequestHeaders Optional map of request headers to include in the request.
     * @param mData Optional data to include in the request body.
     * @param networkResult A callback function to handle the result of the network request.
     */
    private fun apiCall(url: String?,
                        requestTimeout: Int,
                        requestType: Int,
                        mRequestHeaders: Map<String, String>?,
                        mData: String?,
                        networkResult: (NetworkResult) -> Unit) {
        var urlConnection: HttpURLConnection? = null
        var resultDelivered = false
        try {
            val endpoint = URL(url)
            urlConnection = endpoint.openConnection() as HttpURLConnection
            // An unrecognised requestType throws IllegalStateException here, which ends in the
            // generic Exception branch as UNKNOWN_ERROR.
            urlConnection.requestMethod = getMethod(requestType)
            // Seconds to milliseconds, applied separately to connect and read: the default 8 gives
            // 8000 ms each.
            urlConnection.connectTimeout = requestTimeout * ONE_SEC
            urlConnection.readTimeout = requestTimeout * ONE_SEC
            urlConnection.instanceFollowRedirects = true
            urlConnection.useCaches = false

            if (mRequestHeaders != null && mRequestHeaders.isNotEmpty()) {
                for ((key, value) in mRequestHeaders) {
                    urlConnection.setRequestProperty(key, value)
                }
            }
            urlConnection.doInput = true
            // A body is written only when mData is non-null; an empty string still opens the
            // output stream.
            if (mData != null) {
                urlConnection.doOutput = true

                val wr = OutputStreamWriter(urlConnection.outputStream)
                wr.write(mData)
                wr.flush()
                wr.close()
            }
            // HttpURLConnection throws here for status 400 and above, so those responses reach the
            // IOException branch rather than the non-200 branch below.
            val reader = BufferedReader(InputStreamReader(urlConnection.inputStream))
            val builder = StringBuffer()

            var line: String? = reader.readLine()

            // Lines are appended without separators, so line breaks in the body are dropped.
            while (line != null) {
                builder.append(line)
                line = reader.readLine()
            }

            reader.close()
            // Only exactly 200 is Success; any other status that gets this far becomes Error with
            // the status code as errorCode.
            if (urlConnection.responseCode == 200) {
                resultDelivered = true
                networkResult(NetworkResult.Success(builder.toString()))
            } else {
                resultDelivered = true
                networkResult(
                    NetworkResult.Error(
                        urlConnection.responseCode.toString(),
                        builder.toString()
                    )
                )
            }
        } catch (e: MalformedURLException) {
            // These four exception types all extend IOException, so their catches must stay above
            // the IOException one. A null url also lands here.
            networkResult(
                NetworkResult.Error(
                    errorCode = JioAdError.JioAdErrorType.MALFORMED_URL.errorCode,
                    exception = "${JioAdError.JioAdErrorType.MALFORMED_URL.errorMessage} $url"
                )
            )
        } catch (e: SocketTimeoutException) {
            networkResult(
                NetworkResult.Error(
                    errorCode = JioAdError.JioAdErrorType.SOCKET_TIMEOUT.errorCode,
                    exception = "${JioAdError.JioAdErrorType.SOCKET_TIMEOUT.errorMessage} ${e.message}"
                )
            )
        } catch (e: ConnectException) {
            networkResult(
                NetworkResult.Error(
                    errorCode = JioAdError.JioAdErrorType.CONNECTION_REFUSED.errorCode,
                    exception = "${JioAdError.JioAdErrorType.CONNECTION_REFUSED.errorMessage} ${e.message}"
                )
            )
        } catch (e: SSLPeerUnverifiedException) {
            networkResult(
                NetworkResult.Error(
                    errorCode = JioAdError.JioAdErrorType.PEER_UNVERIFIED.errorCode,
                    exception = "${JioAdError.JioAdErrorType.PEER_UNVERIFIED.errorMessage} ${e.message}"
                )
            )
        } catch (e: IOException) {
            networkResult(
                NetworkResult.Error(
                    errorCode = JioAdError.JioAdErrorType.IO_ERROR.errorCode,
                    exception = "${JioAdError.JioAdErrorType.IO_ERROR.errorMessage} ${e.message}"
                )
            )
        } catch (e:Exception) {
            if (!resultDelivered) networkResult(
                NetworkResult.Error(
                    errorCode = JioAdError.JioAdErrorType.UNKNOWN_ERROR.errorCode,
                    exception = "${JioAdError.JioAdErrorType.UNKNOWN_ERROR.errorMessage} ${Utility.printStacktrace(e)}"
                )
            )
        } finally {
            // Runs on every path, including after the callback has been invoked.
            urlConnection?.disconnect()
        }
    }

    /**
     * Converts an integer method identifier to its corresponding HTTP method string.
     *
     * @param method The integer identifier for the HTTP method.
     * @return The HTTP method as a string.
     * @throws IllegalStateException if the method identifier is not recognized.
     */
    private fun getMethod(method: Int): String =
        when (method) {
            -1, 1 -> "POST"
            0 -> "GET"
            2 -> "PUT"
            3 -> "DELETE"
            4 -> "HEAD"
            5 -> "OPTIONS"
            6 -> "TRACE"
            7 -> "PATCH"
            else -> throw IllegalStateException("Unknown method type.")
        }

    /**
     * shutdown lets running and queued calls finish but rejects new ones; since this object is
     * shared, every later performNetworkOperation call throws RejectedExecutionException.
     */
    fun cancel() {
        executorService?.shutdown()
    }
}
