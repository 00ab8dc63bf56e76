package com.galsavik.jioads.multiad

/**
 * Qualifies campaigns with the targeting script that FetchTargetingJs stores.
 */
class CampaignQualifierHandler {

    /** Receives the stored targeting script's text (empty when none could be read). */
    interface IJSReader {
        fun onJSRead(js: String)
    }
}
