/*
 * Callbacks for impression processing, parser updates and CTA button visibility.
 */
package com.galsavik.jioads.nativeads

import com.galsavik.jioads.nativeads.parser.JioAdParser

interface JioNativeAdListener {
    fun processImpressionNotification()
    fun updateJioAdParser(nativeAdParser: JioAdParser?)
    fun setCtaButtonVisibility(shouldDisplay : Boolean)
}
