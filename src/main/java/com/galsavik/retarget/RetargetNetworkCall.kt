/*
 * Fires a list of URLs after filling in their macros. For each URL, Utility.replaceMacros inserts
 * the ccb value, the advid and uid read from preferences, the package name, cid, the click flag
 * and adSize, then a ConnectionHandler requests the result with the user agent header. Outcomes
 * are only logged, tagged with urlName; nothing is returned, retried or reported to the caller.
 */
package com.galsavik.retarget

import android.content.Context
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

class RetargetNetworkCall(val context: Context) {


    private fun fireUrl(
        urls: List<String>,
        ccb: String,
        cid: String,
        isClickUrl: Boolean,
        urlName: String,
        adSize: String,
    ) {
        // An empty list sends nothing; requests are started in list order.
        urls.forEach { url ->
            val macrosReplacedUrl = Utility.replaceMacros(
                context,
                url,
                null,
                ccb,
                Utility.getAdvidFromPreferences(context),
                Utility.getUidFromPreferences(context),
                null,
                null,
                null,
                null,
                0,
                false,
                context.packageName,
                cid,
                null,
                isClickUrl,
                adSize
            )

            // A new handler is built for each URL rather than shared across the loop.
            val connectionHandler = ConnectionHandler(context)
            connectionHandler.makeRequest(
                0,
                macrosReplacedUrl,
                null,
                Utility.getUserAgentHeader(context),
                0,
                object : NetworkTaskListener {
                    // The response body and headers are ignored; success logs only the expanded
                    // URL.
                    override fun onSuccess(response: String?, headers: Map<String, String>?) {
                        JioLog.d("$urlName URL Success $macrosReplacedUrl")
                    }

                    // Failure logs the expanded URL with the error, and the response code is not
                    // used.
                    override fun onError(responseCode: Int, error: Any?) {
                        JioLog.d("$urlName URL Failure $macrosReplacedUrl $error")
                    }
                },
                false,
                false
            )

        }

    }


}
