/*
 * Implementers receive a master view id with a slot-or-size string, and a separate no-argument
 * close call.
 */
package com.galsavik.jioads.adinterfaces

interface CompanionEventReceiver {
    fun showCompanionAd(masterAdViewId: String, adslotOrSize: String)

    fun onCompanionClosed()
}
