package com.galsavik.jioads.adinterfaces

import android.media.MediaPlayer
import android.os.Handler

import com.google.android.exoplayer2.SimpleExoPlayer
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.xrayview.OnShoppingIconStateChangeListener

import kotlin.jvm.internal.Ref

/**
 * Runnable that continuously checks if we should show the shopping icon
 *
 * @property currentPosition Reference to the current playback position
 * @property mediaObject The media player object (MediaPlayer or ExoPlayer)
 * @property prismHandler Handler for scheduling the runnable
 * @property adView Reference to the JioAdView
 * @property prevOption Reference to track the previous state of the shopping icon
 * @property listener Listener for shopping icon state changes
 */
internal class ShoppingIconControlRunnable(
    private val currentPosition: Ref.LongRef,
    private val mediaObject: Any?,
    private val prismHandler: Handler,
    private val adView: JioAdView,
    private val prevOption: Ref.BooleanRef,
    private val listener: OnShoppingIconStateChangeListener
) : Runnable {
    
    override fun run() {
        // Only MediaPlayer and SimpleExoPlayer positions are read. Any other object stops the
        // loop, because the return skips the repost at the end.
        currentPosition.element = when (mediaObject) {
            is MediaPlayer -> mediaObject.currentPosition.toLong()
            is SimpleExoPlayer -> mediaObject.currentPosition
            else -> {
                JioLog.e("Please pass only mediaPlayer or exoplayer object")
                prismHandler.removeCallbacks(this)
                return
            }
        }
        
        // A zero position hides the icon.
        if (currentPosition.element > 0) {
            val timeBasedSlotData = adView.mJioAdViewController?.calculateSlotId(currentPosition.element)
            // The icon shows only when the slot at this position has a non-empty product. A null
            // product length counts as zero.
            if (timeBasedSlotData?.product != null && timeBasedSlotData.product?.length() ?: 0 > 0) {
                // The listener fires only when the state changes, tracked in prevOption, not on
                // every poll.
                if (!prevOption.element) {
                    listener.onShoppingStateChanged(true)
                    prevOption.element = true
                }
            } else if (prevOption.element) {
                listener.onShoppingStateChanged(false)
                prevOption.element = false
            }
        } else if (prevOption.element) {
            listener.onShoppingStateChanged(false)
            prevOption.element = false
        }
        // Reschedules itself every second until its callbacks are removed.
        prismHandler.postDelayed(this, 1000)
    }
}
