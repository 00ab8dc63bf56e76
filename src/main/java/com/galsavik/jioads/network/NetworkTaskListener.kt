package com.galsavik.jioads.network

/**
 * Result of one network call: the body and the response headers on HTTP 200, else the response code
 * and the error body or message.
 */
interface NetworkTaskListener {
    fun onSuccess(response: String?, headers: Map<String, String>?)
    fun onError(responseCode: Int, error: Any?)
}
