/*
 * Reports whether attaching a view succeeded or failed.
 */
package com.galsavik.jioads.nativeads

import android.view.ViewGroup

interface JioNativeViewListener {


    fun onAttachSuccess(viewGroup: ViewGroup?)

    fun onAttachFailed(errorMessage: String?)
}
