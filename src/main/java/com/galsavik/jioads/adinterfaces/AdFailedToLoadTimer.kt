package com.galsavik.jioads.adinterfaces

import android.os.CountDownTimer

/**
 * Counts the ad request time while further requests are blocked and
 * resumes a queued ad request once the timer finishes.
 *
 * @property adView the ad view the timer belongs to
 * @param millis duration of the blocking period
 */
class AdFailedToLoadTimer(private val adView: JioAdView, millis: Long) : CountDownTimer(millis, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        adView.adRequestTime+=1000
    }

    override fun onFinish() {
        // A destroyed view is left unchanged and no queued request is resumed.
        if (adView.isDestroyed){
            return
        }
        // The finishing call adds one more second on top of those counted in onTick.
        adView.adRequestTime += 1000

        adView.mFibonacciTimer = null
        adView.mIsFiboBlockOver = true

        // The queue flag is cleared before caching, so a queued request resumes only once.
        // Instream video never resumes here.
        if (adView.mAdType != JioAdView.AD_TYPE.INSTREAM_VIDEO && adView.mIsAdRequestInQueue) {
            adView.mIsAdRequestInQueue = false
            adView.cacheAd()
        }
    }
}
