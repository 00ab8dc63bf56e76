/*
 * Decides whether an error report may be sent, based on per-severity flags, then encodes the
 * report and sends it in one or more requests to an endpoint whose path carries the app's package
 * name. syncError applies the gating rules and the connectivity check. sendLogs turns the model
 * into URL-encoded JSON and splits it into query-sized pieces. performNetworkTask issues each
 * request through ConnectionHandler and only logs the outcome. The object holds no state, so calls
 * are independent and nothing is retried.
 */
package com.galsavik.jioads.cdnlogging

import android.content.Context
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import java.io.IOException
import java.net.URLEncoder

object ErrorNetworkCall {

    fun syncError(
        mContext: Context?,
        errorRequestModel: ErrorRequestModel?,
        errorFlags: ErrorFlags?,
        shouldUseVolley:Boolean?) {
        // A null flag set means there is no reporting configuration, so nothing is sent.
        if(errorFlags == null)
            return
        // Reporting is off entirely only when all four flags are false; any one true flag lets the
        // severity checks below decide.
        if(!errorFlags.isShouldSync_LowSeverityErrors && !errorFlags.isShouldSync_MidSeverityErrors && !errorFlags.isShouldSync_HighSeverityErrors && !errorFlags.isShouldSync_AllErrors){
            JioLog.d("CDN Error logging is disabled")
            return
        }

        if (errorRequestModel == null)
            return
        // isShouldSync_AllErrors overrides each per-severity flag: a HIGH error with the high flag
        // false but the all flag true still goes through. A severity that matches none of the
        // three checks is not filtered here.
        if((errorRequestModel.severity == ErrorRequestModel.Severity.HIGH && !errorFlags.isShouldSync_AllErrors && !errorFlags.isShouldSync_HighSeverityErrors)){
            JioLog.d("CDN Error logging is disabled for high severity errors")
            return
        }

        if((errorRequestModel.severity == ErrorRequestModel.Severity.MED && !errorFlags.isShouldSync_AllErrors && !errorFlags.isShouldSync_MidSeverityErrors)){
            JioLog.d("CDN Error logging is disabled for Mid severity errors")
            return
        }

        if((errorRequestModel.severity == ErrorRequestModel.Severity.LOW && !errorFlags.isShouldSync_AllErrors && !errorFlags.isShouldSync_LowSeverityErrors)){
            JioLog.d("CDN Error logging is disabled for low severity errors")
            return
        }

        // When offline or without a context, the report is dropped after logging; nothing is
        // queued.
        if (mContext != null && Utility.isInternetAvailable(mContext)) {
            val packageName: String = mContext.getPackageName()
            JioLog.d("Inside syncError().packageName: $packageName")
            var url: String =
                "https://cdn-errors.example/err/<PACKAGE_NAME>/an_err.gif"
            // The package name is substituted into the path, so each app's reports go to its own
            // path.
            url = url.replace("<PACKAGE_NAME>", packageName)
            sendLogs(mContext, errorRequestModel, url,shouldUseVolley)
        } else {
            JioLog.e("internet is not available or context is null")
        }

    }
    private fun sendLogs(
        mContext: Context, errorRequestModel: ErrorRequestModel?, serverUrl:String,shouldUseVolley:Boolean?
    ) {
        try {
            if (errorRequestModel != null && mContext.packageName != null) {
                // The model is serialized to JSON with the context, then URL-encoded as UTF-8 so
                // it can travel as the data query parameter.
                val jsonData = Utility.getJsonData(mContext, errorRequestModel)
                var encodedMsg =
                    "$jsonData"
                // Maximum number of encoded characters carried by one request's data parameter.
                val llen =
                    1536
                encodedMsg = URLEncoder.encode(encodedMsg, "UTF-8")
                // Worked example: an encoded length of 4000 gives chunks of 1536, 1536 and 928
                // characters, sent as three separate requests in that order.
                if (encodedMsg.length > llen) {
                    val url = serverUrl
                    if (encodedMsg.length > llen) {
                        // Split the encoded data into chunks of at most llen characters, one request per chunk
                        var pos = 0
                        var `data` = encodedMsg
                        val dataArray = ArrayList<String>()
                        while (pos < `data`.length) {
                            dataArray.add(
                                `data`.substring(
                                    pos,
                                    Math.min(`data`.length, pos + llen)
                                )
                            )
                            pos += llen
                        }
                        for (i in dataArray.indices) {
                                performNetworkTask(mContext, url + "?data=" + dataArray[i], shouldUseVolley)
                            }
                        }
                } else {
                    // A payload of at most 1536 encoded characters goes out as a single request.
                    var url: String = serverUrl
                    url += "?data=$encodedMsg"
                    performNetworkTask(mContext, url,shouldUseVolley)
                }
            }
        } catch (e: IOException) {
            // URLEncoder's UnsupportedEncodingException is an IOException, so encoding failures
            // are logged rather than thrown to the caller.
            JioLog.e(Utility.printStacktrace(e))
        }
    }
    private fun performNetworkTask(context: Context, errorUrl: String, shouldUseVolley:Boolean?){
        JioLog.d("CDN Error URL: $errorUrl")
        val connectionHandler = ConnectionHandler(context)
        // The URL is trimmed of leading and trailing characters at or below a space, which
        // includes control characters; shouldUseVolley is passed through unchanged.
        connectionHandler.makeRequest(
            0,
            errorUrl.trim { it <= ' ' },
            null,
            null,
            0,
            object : NetworkTaskListener {
                // Success and failure are only logged; the caller of syncError gets no result
                // either way.
                override fun onSuccess(
                    response: String?,
                    requestHeaders: Map<String, String>?
                ) {
                    JioLog.d("CDN error logging success")
                }

                override fun onError(responseCode: Int, error: Any?) {
                    JioLog.d("Error while CDN logging.Response code: $responseCode ,error: $error")
                }
            },
            shouldUseVolley,
            true
        )
    }

}
