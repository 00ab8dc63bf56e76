/*
 * Abstract callback contract; subclasses must implement both the completion handler and the change
 * handler.
 */
package com.galsavik.jioads.adinterfaces

abstract class AdsStatusListener : Any() {
    abstract fun onAdCompleted(jioAdView: JioAdView)

    abstract fun onAdChange(mediaObject: String)
}
