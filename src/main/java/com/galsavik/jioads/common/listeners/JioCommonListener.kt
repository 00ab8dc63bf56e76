/*
 * Groups three callbacks: one for untyped data or a JioAdError, one for an untyped response alone,
 * and one bare completion signal.
 */
package com.galsavik.jioads.common.listeners

import com.galsavik.jioads.adinterfaces.JioAdError

internal class JioCommonListener {
    interface JioDataListener {
        fun onSuccess(data: Any?)
        fun onFailure(error: JioAdError?)
    }
    interface ResponseListener {
        fun onResponseReceived(data: Any?)
    }
    interface UidFetchListener {
        fun onTaskComplete()
    }
}
