/*
 * Runs a countdown whose length in minutes grows along the Fibonacci sequence with each
 * startFiboTimer call on the same instance, then notifies a listener. The first two calls wait one
 * minute each, and later calls wait 2, 3, 5, 8 minutes and so on. The mFibo fields carry this
 * progression between calls, and mFibo0 at -1 marks that no start has happened yet. maxLimit stops
 * further growth, but the step that crosses it, 1597 minutes, is repeated by every later call.
 */
package com.galsavik.jioads.util

import android.os.CountDownTimer

class FibonacciTimer {
    private var mFibonacciTimer: CountDownTimer? = null
    private var mIsFIboTimerRunning = false
    private var mFibo0 = -1.0
    private var mFibo1 = 1.0
    private var mFibo2 = 1.0
    private var mFibo3 = 0.0
    private val minLimit = 1.0
    private val maxLimit = 1440.0
    private var onFiboFinish: OnFiboFinish? = null
    private var nextAdReqBlockTime: Long = 0
    private var adRequestTime: Long = 1000

    interface OnFiboFinish {
        fun onFiboFinish()
    }

    fun startFiboTimer(packageName: String, onFiboFinish: OnFiboFinish) {
        this.onFiboFinish = onFiboFinish
        mIsFIboTimerRunning = true
        // Block time in minutes grows along the Fibonacci sequence
        if (mFibo0 == -1.0) {
            nextAdReqBlockTime = (minLimit * 60 * 1000).toLong()
            mFibo0 = 0.0
        } else if (mFibo3 == 0.0) {
            nextAdReqBlockTime = (minLimit * 60 * 1000).toLong()
            mFibo3 = minLimit
        } else if (mFibo3 < maxLimit) {
            val fibo = mFibo1 + mFibo2
            mFibo3 = fibo
            nextAdReqBlockTime = (fibo * 60 * 1000).toLong()
            mFibo1 = mFibo2
            mFibo2 = fibo
        } else if (mFibo3 == maxLimit) {
            nextAdReqBlockTime = (mFibo3 * 60 * 1000).toLong()
            mFibo3 = maxLimit
        } else {
            nextAdReqBlockTime = (mFibo3 * 60 * 1000).toLong()
        }
        // Any countdown still running is cancelled before the new one replaces it, so only one
        // finish callback is ever pending.
        if (mFibonacciTimer != null) {
            mFibonacciTimer?.cancel()
            mFibonacciTimer = null
        }
        if (nextAdReqBlockTime > 0) {
            mFibonacciTimer = object : CountDownTimer(
                nextAdReqBlockTime, 1000
            ) {
                override fun onTick(millisUntilFinished: Long) {
                    adRequestTime += 1000
                }

                // State is cleared before the listener runs, so the listener can call
                // startFiboTimer again to begin the next, longer step.
                override fun onFinish() {
                    adRequestTime += 1000
                    mFibonacciTimer = null
                    mIsFIboTimerRunning = false
                    onFiboFinish.onFiboFinish()
                }
            }.start()
        }
    }

    /**
     * Stopping does not reset the Fibonacci fields, so the next start continues with the next
     * longer wait.
     */
    fun stopFiboTimer() {
        // A cancelled CountDownTimer never calls onFinish, so the running flag is cleared here.
        mFibonacciTimer?.cancel()
        mIsFIboTimerRunning = false
    }

    fun isTimerRunning() : Boolean {
        return mIsFIboTimerRunning
    }
}
