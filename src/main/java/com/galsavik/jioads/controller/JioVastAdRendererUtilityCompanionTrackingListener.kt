/*
 * Listener for companion tracking network requests that ignores both successful responses and
 * errors.
 */
package com.galsavik.jioads.controller

import com.galsavik.jioads.network.NetworkTaskListener

class JioVastAdRendererUtilityCompanionTrackingListener : NetworkTaskListener {
    override fun onSuccess(response: String?, serverHeaders: Map<String, String>?) {}

    override fun onError(responseCode: Int, error: Any?) {
        // Do nothing
    }
}
