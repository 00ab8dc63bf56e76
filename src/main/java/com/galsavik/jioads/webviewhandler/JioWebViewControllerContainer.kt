package com.galsavik.jioads.webviewhandler

import com.galsavik.jioads.adinterfaces.JioAdView

/**
 * Process-wide holder for one ad view and its web view controller. getInstance is the only way to
 * obtain it.
 */
internal class JioWebViewControllerContainer private constructor() {

    var adView: JioAdView? = null
        private set
    var jioWebViewController: JioWebViewController? = null
        private set

    /**
     * A function to set the data to member variables of this class .
     *
     * @param adView - JioAdView obj
     * @param jioWebViewController - JioWebViewController obj
     *
     */
    fun setData(
        adView: JioAdView?,
        jioWebViewController: JioWebViewController?
    ) {
        this.adView = adView
        this.jioWebViewController = jioWebViewController
    }

    /**
     * A function to clear data to member variables of this class .
     */
    fun clearData() {
        // The listener is detached and the controller destroyed while the reference still exists,
        // because after nulling nothing is left to release.
        jioWebViewController?.setOnTouchListener(null)
        jioWebViewController?.destroy()

        jioWebViewController = null
        adView = null
        // The next getInstance call then builds a fresh, empty container instead of returning this
        // cleared one.
        sInstance = null
    }

    companion object {

        private var sInstance: JioWebViewControllerContainer? = null

        @Synchronized
        fun getInstance(): JioWebViewControllerContainer {
            if (sInstance == null) {
                sInstance =
                    JioWebViewControllerContainer()
            }
            return sInstance
                    as JioWebViewControllerContainer
        }
    }
}
