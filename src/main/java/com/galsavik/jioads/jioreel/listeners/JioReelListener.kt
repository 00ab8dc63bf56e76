package com.galsavik.jioads.jioreel.listeners

import com.galsavik.jioads.jioreel.data.JioReelAdMetaData

/**
 * The app's listener for the ads stitched into a server-side (SSAI) stream.
 */
interface JioReelListener {
    /** The first ad of a break starts. */
    fun onAdMediaStart(jioReelAdMetaData: JioReelAdMetaData)

    /** The break moves on to its next ad. */
    fun onAdChange(jioReelAdMetaData: JioReelAdMetaData)

    /** The break is over and content plays again. */
    fun onAdMediaEnd()
}
