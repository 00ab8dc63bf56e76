/*
 * Callbacks that report a failed parse as a message, or deliver the finished model with optional
 * redirect values.
 */
package com.galsavik.jioads.jioreel.vast.interfaces

import com.galsavik.jioads.instreamads.vastparser.model.VastModel

interface VastParseListener {
    fun onParseError(msg: String)
    fun onParseFinish(vastModel: VastModel, redirectID: String?, redirectUrl: String?)
}
