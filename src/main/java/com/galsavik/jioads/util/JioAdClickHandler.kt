package com.galsavik.jioads.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.webviewhandler.InAppWebView

/**
 * Opens an ad's click: the click URL first (a deep link, an intent: URL or a web page), else its
 * fallback, else the brand page. Web pages open in the SDK's InAppWebView when the response asked
 * for in-app opening. The listener hears of a click only once something opened.
 */
class JioAdClickHandler internal constructor(
    private val context: Context,
    private val jioAdView: JioAdView,
    private val jioAdViewListener: JioAdViewListener,
    private val brandUrl: String?,
    private val clickUrl: String?,
    private val fallbackUrl: String?,
    private val adSize: String?,
    private val creativeSize: String?,
    private val sdkType: Int,
    private val isInterstitialVideo: Boolean,
    private val clickListener: JioAdClickListener?,
    private val contentId: String?
) {

    interface JioAdClickListener {
        fun onAdClickSuccess()
    }

    fun openAdClickUrl() {
        for (url in listOf(clickUrl, fallbackUrl, brandUrl)) {
            if (url.isNullOrBlank()) continue
            if (open(withMacros(url.trim()))) {
                clickListener?.onAdClickSuccess()
                return
            }
        }
        JioLog.e("${jioAdView.adSpotId}: no app can open the ad click (content $contentId)")
    }

    private fun withMacros(url: String): String {
        val controller = jioAdViewListener.getJioAdViewController()
        return Utility.replaceMacros(
            context, url, jioAdView.adSpotId, controller?.ccb, jioAdViewListener.getAdvertisingId(),
            jioAdViewListener.getSubscriberId(), jioAdView.metaData, null, jioAdView.adType, adSize, sdkType,
            isInterstitialVideo, controller?.getFilteredPackageName(), controller?.getClickId(null), jioAdView,
            true, creativeSize
        )
    }

    private fun open(url: String): Boolean {
        val isWeb = URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)
        val openInApp = jioAdViewListener.getJioAdViewController()
            ?.getValue(Constants.ResponseHeaderKeys.Jio_OPEN_IN_APP) == 1
        val intent = when {
            isWeb && openInApp -> Intent(context, InAppWebView::class.java).putExtras(Bundle().apply {
                putString("url", url)
                putString("asi", jioAdView.adSpotId)
            })
            // The web ad's controller hands on its intent: URL without ";end", which parsing needs.
            url.startsWith("intent:") -> try {
                Intent.parseUri(if (url.contains("#Intent;") && !url.endsWith(";end")) "$url;end" else url, Intent.URI_INTENT_SCHEME).apply {
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                }
            } catch (e: Exception) {
                return false
            }
            else -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (!Utility.canHandleIntent(context, intent)) return false
        return try {
            context.startActivity(intent)
            JioLog.i("${jioAdView.adSpotId}: ad click opened $url")
            true
        } catch (e: Exception) {
            JioLog.e("${jioAdView.adSpotId}: ad click failed: ${e.message}")
            false
        }
    }
}
