/*
 * Timer task that, when run, returns the activity's requested orientation to sensor-driven
 * rotation.
 */
package com.galsavik.jioads.instreamads

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo

import java.util.TimerTask

class JioInstreamVideoResumePrevOrientationTask(private val activityContext: Context?) : TimerTask() {
    /**
     * The context must be a non-null Activity, or the cast throws.
     */
    override fun run() {
        (activityContext as Activity).requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
