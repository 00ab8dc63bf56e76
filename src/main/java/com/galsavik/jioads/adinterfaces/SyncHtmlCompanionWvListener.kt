package com.galsavik.jioads.adinterfaces

import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.webviewhandler.JioWebViewController

/**
 * Web view listener that reports companion loading errors to the companion listener
 *
 * @property parent [JioAdView]
 */
internal class SyncHtmlCompanionWvListener(private val parent: JioAdView) :
    JioWebViewController.WVListener {
    override fun onAdLoaded() {
        JioLog.d("companion loaded")
    }

    /**
     * The error reaches the companion listener only when one is set. A successful load is only
     * logged.
     */
    override fun onError(error: String) {
        JioLog.e("error in companion loading")
        parent.jioCompanionListener?.onCompanionError(error)
    }
}
