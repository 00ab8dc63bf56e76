/*
 * Holds the start and end time of one cue point as floats.
 */
package com.galsavik.jioads.jioreel.data

data class CuePoint(
    val startTime: Float,
    val endTime: Float
)
