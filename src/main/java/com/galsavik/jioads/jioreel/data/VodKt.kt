@file:JvmName("VodKt")

package com.galsavik.jioads.jioreel.data

/**
 * A run of ad clips that no non-ad clip follows yields no cue point. For example, AD at 0, AD at 5
 * and CONTENT at 10 give CuePoint(0, 10).
 */
internal fun Vod.getCuePoints(): List<CuePoint> =
    mutableListOf<CuePoint>().apply {
        var startPoint: Float? = null
        clips.forEach {
            // A clip with a null type counts as non-ad and closes any open ad run.
            if (it.type == ClipType.AD) {
                if (startPoint == null) {
                    // selecting first starting point of AD,
                    // if multiple AD's are played continuously
                    startPoint = it.startTime
                }
            } else {
                startPoint?.let { point ->
                    add(CuePoint(point, it.startTime))
                    startPoint = null
                }
            }
        }
    }.toList() // don't allow modification of List
