/*
 * Holds a play URL with its ordered clips, from which ad cue points are built.
 */
package com.galsavik.jioads.jioreel.data

internal data class Vod(val playUrl: String, val clips: List<VodClips>)
