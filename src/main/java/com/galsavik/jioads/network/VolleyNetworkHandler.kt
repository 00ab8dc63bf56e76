/*
 * Sends HTTP requests through one shared Volley queue and returns the trimmed response body
 * together with its headers. makeRequest wraps the caller's method, URL, body and headers in
 * HeaderAwareNetworkRequest, sets a retry policy from a timeout given in seconds, and enqueues the
 * request. Volley then calls parseNetworkResponse and deliverResponse, which forwards the pair to
 * NetworkTaskListener.onSuccess. Failures go to onError, with either the HTTP status and raw bytes
 * or 0 and the error message. Callers get the handler from getInstance and can call
 * ifVolleyAvailable first to check whether Volley is on the classpath.
 */
package com.galsavik.jioads.network

import android.content.Context
import android.util.Pair

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.Volley
import com.galsavik.jioads.util.JioLog

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class VolleyNetworkHandler private constructor(private val mContext: Context) {

    /**
     * Created once in init and reused for every request.
     */
    private var requestQueue: RequestQueue? = null
    init {
        requestQueue = getRequestQueue()
    }

    /**
     * Builds the queue only when none exists yet, so repeated calls share one queue.
     */
    fun getRequestQueue(): RequestQueue? {
        if (requestQueue == null) {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(mContext.applicationContext)
        }
        return requestQueue
    }

    private fun <T> addToRequestQueue(req: Request<T>) {
        getRequestQueue()?.add(req)
    }

    fun makeRequest(
        method: Int,
        url: String?,
        data: String?,
        requestHeaders: MutableMap<String, String>?,
        requestTimeOut: Int?,
        networkTaskListener: NetworkTaskListener?
    ) {

        val jsonRequest = HeaderAwareNetworkRequest(
            method = method,
            url = url,
            requestHeaders = requestHeaders,
            requestBody = data,
            listener = { response ->
                networkTaskListener?.onSuccess(response.first, response.second)

            },
            errorListener = { error ->
                if (networkTaskListener != null) {
                    // The server answered with an error status, so its code and raw body bytes are
                    // passed on.
                    if (error.networkResponse != null) {
                        networkTaskListener.onError(
                            error.networkResponse.statusCode,
                            error.networkResponse.data
                        )
                    }
                    else {
                        // No HTTP response is attached, as with a ParseError from
                        // parseNetworkResponse, so the status is 0 and the message may be null.
                        networkTaskListener.onError(
                            0,
                            error.message
                        )

                    }
                }
            },
        )


        // Timeout is given in seconds; 0 or missing falls back to 20 seconds
        val reconnectTimeOut = if (requestTimeOut != null && requestTimeOut == 0) {
            // Examples: 0 gives 20000 ms, null gives 20000 ms, and 5 gives 5000 ms.
            20000
        } else {
            requestTimeOut?.times(1000) ?: 20000
        }


        // Allows one retry with multiplier 1, so Volley doubles the timeout for the retry: 20000
        // ms, then 40000 ms.
        jsonRequest.retryPolicy = DefaultRetryPolicy(
            reconnectTimeOut,
            1,
            1f
        )

        addToRequestQueue(jsonRequest)
    }

    inner class HeaderAwareNetworkRequest(
        method: Int, url: String?,
        private val requestHeaders: MutableMap<String, String>?,
        private val requestBody: String?,
        private var listener: Response.Listener<Pair<String, Map<String, String>>>,
        errorListener: Response.ErrorListener
    ): Request<Pair<String, Map<String, String>>>(method, url, errorListener){

        /**
         * Charset comes from the Content-Type header, where Volley falls back to ISO-8859-1. Any
         * exception becomes a ParseError, which reaches the error listener.
         */
        override fun parseNetworkResponse(response: NetworkResponse): Response<Pair<String, Map<String, String>>> {
            return try {
                val charsetName = HttpHeaderParser.parseCharset(response.headers)
                val charset = Charset.forName(charsetName)
                //The body of the response
                val responseBodyText = String(response.data, charset).trim()
                Response.success(Pair(responseBodyText, response.headers), HttpHeaderParser.parseCacheHeaders(response))
            } catch (e: Exception) {
                Response.error(ParseError(e))
            }
        }

        /**
         * A null body sends no request body.
         */
        override fun getBody(): ByteArray? {
            return requestBody?.toByteArray(StandardCharsets.UTF_8)
        }

        override fun getHeaders(): MutableMap<String, String> {
            // A null header map yields a fresh empty map on each call.
            return requestHeaders ?: HashMap()
        }

        override fun deliverResponse(response: Pair<String, Map<String, String>>) {
            listener.onResponse(response)
        }
    }

    companion object {
        /**
         * Only read and written inside the synchronized getInstance.
         */
        private var instance: VolleyNetworkHandler? = null

        @JvmStatic
        fun ifVolleyAvailable(): Boolean {
            return try {
                // Reflection lets this check run even when Volley is missing at runtime.
                Class.forName("com.android.volley.toolbox.Volley") // Try to load a class from Volley to see if it's available
                JioLog.d("Volley library is available")
                true
            } catch (e: ClassNotFoundException) {
                JioLog.d("Using Default network library for network call")
                false
            }
        }

        @JvmStatic
        @Synchronized
        fun getInstance(applicationContext: Context): VolleyNetworkHandler? {
            // Only the first caller's context is kept, and later contexts are ignored.
            if (instance == null) {
                instance = VolleyNetworkHandler(applicationContext)
            }
            return instance
        }
    }

}
