package com.galsavik.jioads.xrayview

/**
 * Told when the shopping icon of an X-ray (PRISM) ad should show or hide for the playing position.
 */
interface OnShoppingIconStateChangeListener {
    fun onShoppingStateChanged(isVisible: Boolean)
}
