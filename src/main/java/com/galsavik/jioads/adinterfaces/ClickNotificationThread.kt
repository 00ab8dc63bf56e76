/*
 * Runs a native ad's click notification processing on a separate thread.
 */
package com.galsavik.jioads.adinterfaces

class ClickNotificationThread(
    private val jioNativeAd: JioNativeAd
): Thread() {
    override fun run() {
        jioNativeAd.processClickNotification()
    }
}
