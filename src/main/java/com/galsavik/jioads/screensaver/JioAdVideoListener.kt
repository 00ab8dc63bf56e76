/*
 * Defines callbacks for a video ad's lifecycle, from receipt and preparation through rendering,
 * media start, progress, clicks and closing. Subclasses must implement load failure, preparation
 * and render, while the other callbacks either write a debug log or do nothing by default.
 */
package com.galsavik.jioads.screensaver

import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.JioLog

abstract class JioAdVideoListener {
    open fun onAdReceived(jioVideoAdView: JioAdView?) {
        JioLog.d("Developer onAdReceived")
    }

    abstract fun onAdFailedToLoad(
        jioVideoAdView: JioAdView?,
        jioAdError: JioAdError?
    )

    abstract fun onAdPrepared(jioAdView: JioAdView?)
    open fun onAdMediaStart(jioVideoAdView: JioAdView?) {
        JioLog.d("Developer onAdMediaStart")
    }

    open fun onAdChange(jioVideoAdView: JioAdView?) {
    }

    /**
     * Receives the total and current playback durations; the default implementation only logs and
     * ignores both values.
     */
    open fun onAdMediaProgress(totalDuration: Long, currentDuration: Long) {
        JioLog.d("Developer onAdMediaProgress")
    }

    abstract fun onAdRender(jioVideoAdView: JioAdView?)

    open fun onAdClicked(jioVideoAdView: JioAdView?) {
        JioLog.d("Developer onAdClicked")
    }

    open fun onAdClosed(jioVideoAdView: JioAdView?) {
        JioLog.d("Developer onAdClosed")
    }

    open fun onOfflineVideoDownloaded(message:String?) {
    }
}
