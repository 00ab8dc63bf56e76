package com.galsavik.jioads.adinterfaces

import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.webviewhandler.JioWebViewController

/**
 * Web view listener that logs when the companion web view has loaded
 *
 * @property companionCache companion cache value written to the log
 */
internal class HtmlCompanionWvListener(private val companionCache: String): JioWebViewController.WVListener {

    /**
     * Errors are ignored, and only a successful load is logged.
     */
    override fun onError(error: String) {
    }

    override fun onAdLoaded() {
        JioLog.e("companion webview loaded ::$companionCache")
    }
}
