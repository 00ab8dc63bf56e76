/*
 * Holds one request's outcome: the response text, or an optional error code with a message.
 */
package com.galsavik.jioads.jioreel.network

sealed class NetworkResult {
    class Success(val response: String) : NetworkResult()
    class Error(val errorCode: String? = null,  val exception: String) : NetworkResult()
}
