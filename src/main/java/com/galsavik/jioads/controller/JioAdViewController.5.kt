package com.galsavik.jioads.controller

import android.text.TextUtils
import android.view.ViewGroup
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.Constants.DynamicDisplaySize.*
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JioAdViewController {

    var jioAdViewListener: JioAdViewListener? = null
    var jioAdView: JioAdView? = null
    private var jioAdParser: JioAdParser? = null



    /**
     * Method used to parse native or dynamic ad response.
     * @param nativeJson : Dynamic ad response.
     */
    private fun parseNativeOrDynamicJsonResponse(nativeJson: JSONObject) {
        try {
            JioLog.d("inside parseNativeOrDynamicJsonResponse")
            var isJsonStatusSuccess = false
            var responseStatus = 0
            // getString throws JSONException when either key is absent, so a response without
            // "statusCode" or "success" goes straight to the catch block and the listener is never
            // told.
            if (!TextUtils.isEmpty(nativeJson.getString("statusCode")) &&
                    !TextUtils.isEmpty(nativeJson.getString("success"))) {
                responseStatus = nativeJson.optInt("statusCode")
                isJsonStatusSuccess = nativeJson.getBoolean("success")
            }
            // Only a 200 status together with success=true is treated as an ad; anything else,
            // including a 200 with success=false, takes the error branch.
            if (responseStatus == 200 && isJsonStatusSuccess) {
                val resultJsonObject = nativeJson.getJSONObject("result")
                // With no parser set, a successful result is dropped without any callback.
                jioAdParser?.let {
                    it.parseJsonResponse(resultJsonObject)
                }
            } else {
                JioLog.e("Error while getting json response")

                // A missing "errors" array also throws here, so the failure callback below is
                // skipped.
                val jsonErrorArray: JSONArray = nativeJson.getJSONArray("errors")
                val errorListString: MutableList<String> = ArrayList()
                for (index in 0 until jsonErrorArray.length()) {
                    errorListString.add(jsonErrorArray.getString(index))
                    // The whole list collected so far is logged on every pass, not just the new
                    // entry.
                    JioLog.e("Error List: $errorListString")
                }
                // Every failed response is reported as no-fill, whatever the server's error
                // entries say.
                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                jioAdError.setErrorDescription("No Ad in Inventory")
                jioAdViewListener?.let {
                    it.adFailedToLoad(jioAdError, false, ErrorRequestModel.Severity.HIGH, getAdId(), "parseNativeOrDynamicJsonResponse", "JioAdViewController")
                }
            }
        } catch (e: JSONException) {
            JioLog.e(Utility.printStacktrace(e))
        }
    }


    /**
     * Returns container size depending upon ad dimension and container dimension.
     * @param displayAdSize : requested dynamic display size.
     * @return width and height in pixels, or null if no supported size fits the container.
     */
    internal fun getContainerSize(displayAdSize: String): IntArray? {
            jioAdView?.let {
                // A view not yet attached has no parent, so no size can be chosen.
                if (it.parent == null)
                    return null
                val parent = it.parent as ViewGroup
                val width = parent.width
                val height = parent.height
                // A parent that has not been laid out yet reports 0 by 0 and also yields null.
                return if (width > 0 && height > 0) {
                    /**
                     * These are the different supported dynamic sizes as the ad server can send the ad in any one of different sizes,
                     *         therefore we make a waterfall to choose the size that best fits the app ad container size.
                     */
                    val SIZE_970_W = Utility.convertDpToPixel(970f)
                    val SIZE_728_W = Utility.convertDpToPixel(728f)
                    val SIZE_320_W = Utility.convertDpToPixel(320f)
                    val SIZE_300_W = Utility.convertDpToPixel(300f)
                    val SIZE_160_W = Utility.convertDpToPixel(160f)
                    val SIZE_250_H = Utility.convertDpToPixel(250f)
                    val SIZE_600_H = Utility.convertDpToPixel(600f)
                    val SIZE_100_H = Utility.convertDpToPixel(100f)
                    val SIZE_90_H = Utility.convertDpToPixel(90f)
                    val SIZE_50_H = Utility.convertDpToPixel(50f)
                    // Each size that does not fit falls through to the next entry in this fixed
                    // order, ending at 160x600. For example, a container 400 dp wide and 120 dp
                    // high fails 970x250, 970x90 and 728x90 on width and settles on 320x100.
                    if (displayAdSize == SIZE_970x250.dynamicSize) {
                        if (SIZE_970_W <= width && SIZE_250_H <= height) {
                            intArrayOf(SIZE_970_W, SIZE_250_H)
                        } else getContainerSize(SIZE_970x90.dynamicSize)
                    } else if (displayAdSize == SIZE_970x90.dynamicSize) {
                        if (SIZE_970_W <= width && SIZE_90_H <= height) {
                            intArrayOf(SIZE_970_W, SIZE_90_H)
                        } else getContainerSize(SIZE_728x90.dynamicSize)
                    } else if (displayAdSize == SIZE_728x90.dynamicSize) {
                        if (SIZE_728_W <= width && SIZE_90_H <= height) {
                            intArrayOf(SIZE_728_W, SIZE_90_H)
                        } else getContainerSize(SIZE_320x100.dynamicSize)
                    } else if (displayAdSize == SIZE_320x100.dynamicSize) {
                        if (SIZE_320_W <= width && SIZE_100_H <= height) {
                            intArrayOf(SIZE_320_W, SIZE_100_H)
                        } else getContainerSize(SIZE_320x50.dynamicSize)
                    } else if (displayAdSize == SIZE_320x50.dynamicSize) {
                        if (SIZE_320_W <= width && SIZE_50_H <= height) {
                            intArrayOf(SIZE_320_W, SIZE_50_H)
                        } else getContainerSize(SIZE_300x600.dynamicSize)
                    } else if (displayAdSize == SIZE_300x600.dynamicSize) {
                        if (SIZE_300_W <= width && SIZE_600_H <= height) {
                            intArrayOf(SIZE_300_W, SIZE_600_H)
                        } else getContainerSize(SIZE_300x250.dynamicSize)
                    } else if (displayAdSize == SIZE_300x250.dynamicSize) {
                        if (SIZE_300_W <= width && SIZE_250_H <= height) {
                            intArrayOf(SIZE_300_W, SIZE_250_H)
                        } else getContainerSize(SIZE_300x50.dynamicSize)
                    } else if (displayAdSize == SIZE_300x50.dynamicSize) {
                        if (SIZE_300_W <= width && SIZE_50_H <= height) {
                            intArrayOf(SIZE_300_W, SIZE_50_H)
                        } else getContainerSize(SIZE_160x600.dynamicSize)
                    } else if (displayAdSize == SIZE_160x600.dynamicSize) {
                        if (SIZE_160_W <= width && SIZE_600_H <= height) {
                            intArrayOf(SIZE_160_W, SIZE_600_H)
                        } else null
                    } else {
                        null
                    }
                } else null
            }
            // Reached only when jioAdView is null.
            return null
        }
}
