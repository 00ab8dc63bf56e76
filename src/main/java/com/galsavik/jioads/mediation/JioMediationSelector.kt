package com.galsavik.jioads.mediation

import android.view.View
import android.view.ViewGroup
import com.galsavik.jioads.util.JioLog

/**
 * Stand-in for the mediation selector, which hands an ad slot to a partner ad network's SDK. No
 * partner SDK is part of this build (ad networks are not rebuilt), so nothing creates one and a
 * partner's native ad has no views to wire.
 */
class JioMediationSelector {

    /** A partner's native ad would register its own impression and click views here. */
    fun handleMediationImpression(container: ViewGroup?, clickableView: View?, listOfClickableView: List<View>?) {
        JioLog.d("No mediation partner to register the native ad's views with")
    }
}
