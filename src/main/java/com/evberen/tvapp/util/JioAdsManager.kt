/*
 * Manages one in-stream video ad from the JioAds SDK. cacheAd creates the ad view, registers a
 * listener, applies caching, layout and focus settings, and then asks the SDK to cache. When the
 * SDK reports the ad prepared, mListener is told and the view is put into the given container and
 * loaded. Render, close and failure events go to the jioAdsListener stored by loadJioAds. The
 * remaining methods pause, resume, close or query that same view, with pause state kept in
 * isAdPaused. Each method that touches the view catches exceptions and logs them rather than
 * throwing.
 */
package com.evberen.tvapp.util

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.galsavik.jioads.adinterfaces.JioAd
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdListener
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.evberen.firetv.R

/**
 * mContext must be non-null by the time cacheAd runs; otherwise no view is created and the error
 * is only logged.
 */
class JioAdsManager(private val mContext: Context?, private val mListener: JIOAdsListenerForFailedAnyIssue) {
    /**
     * Null until cacheAd runs; each cacheAd call replaces it with a new view.
     */
    var jioAdViewInStreamVideo: JioAdView? = null
    /**
     * Events arriving before loadJioAds sets this are dropped.
     */
    var jioAdsListener: JIOAdsListener? = null
    /**
     * Reflects only calls made through this class; the SDK's own state is not read.
     */
    private var isAdPaused = false
    private var TAG = "JioAds"
    fun setTAG(TAG: String) {
        this.TAG = TAG
    }

    fun getTAG(): String {
        return TAG
    }

    /**
     * The listener is stored first, so it is kept even when no view exists yet and the state check
     * throws. The view is attached and loaded only in PREPARED state.
     */
    fun loadJioAds(inStreamAdContainer: FrameLayout, adsListener: JIOAdsListener) {
        try {
            jioAdsListener = adsListener
            if (jioAdViewInStreamVideo!!.adState == JioAdView.AdState.PREPARED) {
                // Clearing the container first means the ad view is its only child. It also avoids
                // adding a view that is already this container's child, which Android rejects.
                inStreamAdContainer.removeAllViews()
                inStreamAdContainer.addView(jioAdViewInStreamVideo)
                if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.loadAd()
            }
        } catch (e: Exception) {
            YuppLog.e(TAG, "" + e.message + e.printStackTrace())
        }
    }

    fun cacheAd(inStreamAdContainer: FrameLayout) {
        try {
            // A new ad starts unpaused.
            isAdPaused = false
            jioAdViewInStreamVideo = JioAdView(mContext!!, "YOUR_JIO_AD_SPOT_ID", JioAdView.AD_TYPE.INSTREAM_VIDEO)
            jioAdViewInStreamVideo!!.setAdListener(object : JioAdListener() {
                // Once prepared, the ad is attached and loaded right away through
                // loadJioAdsFromNewExo, without waiting for loadJioAds.
                override fun onAdPrepared(jioAdView: JioAdView) {
                    YuppLog.e(TAG, "onAdPrepared - 1::onAdPrepared() called")
                    try {
                        mListener.onAdPrepared()
                        loadJioAdsFromNewExo(inStreamAdContainer)
                    } catch (e: Exception) {
                        YuppLog.e(TAG, "" + e.message + e.printStackTrace())
                    }
                }

                override fun onAdChange(jioAdView: JioAdView, adNumber: Int) {
                    YuppLog.e(TAG, "onAdChange - 2::onAdChange called")
                }

                override fun onAdMediaProgress(totalDuration: Long, progress: Long) {
                    YuppLog.e(TAG, "onAdMediaProgress - 3::onAdMediaProgress called")
                }

                override fun onAdRender(jioAdView: JioAdView) {
                    YuppLog.e(TAG, "onAdRender - 4::onAdRender called")
                    try {
                        if (jioAdsListener != null) {
                            jioAdsListener?.jioAdRender()
                        }
                    } catch (e: Exception) {
                        YuppLog.e(TAG, "" + e.message + e.printStackTrace())
                    }
                }

                override fun onMediaPlaybackChange(jioAdView: JioAdView?, mediaPlayBack: JioAdView.MediaPlayBack) {
                    YuppLog.e(TAG, "onMediaPlaybackChange - 5::onMediaPlaybackChange called")
                }

                // Reported as completion whether or not the video played to the end.
                override fun onAdClosed(jioAdView: JioAdView, isVideoCompleted: Boolean, isEligibleForReward: Boolean) {
                    YuppLog.e(TAG, "onAdClosed::onAdClosed() called")
                    try {
                        if (jioAdsListener != null) {
                            jioAdsListener?.jioAdCompleted()
                        }
                    } catch (e: Exception) {
                        YuppLog.e(TAG, "" + e.message + e.printStackTrace())
                    }
                }

                override fun onAdMediaEnd(jioAdView: JioAdView) {
                    YuppLog.e(TAG, "onAdMediaEnd::onAdMediaEnd called")
                }

                override fun onAdSkippable(jioAdView: JioAdView) {
                    super.onAdSkippable(jioAdView)
                    YuppLog.e(TAG, "onAdSkippable::onAdRender called")
                }

                override fun onAdDataPrepared(jioAd: JioAd?, isLastAd: Boolean) {
                    YuppLog.e(TAG, "onAdDataPrepared::onAdDataPrepared called")
                }

                // Failures go to jioAdsListener.jioAdFailed, so that caller can continue without
                // the ad.
                override fun onAdFailedToLoad(jioAdView: JioAdView, jioAdError: JioAdError?) {
                    YuppLog.e(TAG, "onAdFailedToLoad::" + jioAdError!!.errorDescription)
                    try {
                        if (jioAdsListener != null) {
                            jioAdsListener?.jioAdFailed()
                        }
                    } catch (e: Exception) {
                        YuppLog.e(TAG, "" + e.message + e.printStackTrace())
                    }
                }

                override fun onAllAdsExhausted() {
                    YuppLog.e(TAG, "onAllAdsExhausted::onAllAdsExhausted called")
                }
            })
            // These settings precede cacheAd so the custom layout, video caching and disabled
            // focus are in place before the SDK starts preparing.
            if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.enableMediaCaching(JioAds.MediaType.VIDEO)
            if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.setCustomInstreamAdContainer(R.layout.custom_instream_layout)
            if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.disableFocus()
            if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.cacheAd()
        } catch (e: Exception) {
            YuppLog.e(TAG, "" + e.message + e.printStackTrace())
        }
    }

    /**
     * This matches loadJioAds but also makes the container visible; it is called from
     * onAdPrepared.
     */
    fun loadJioAdsFromNewExo(inStreamAdContainer: FrameLayout) {
        try {
            if (jioAdViewInStreamVideo!!.adState == JioAdView.AdState.PREPARED) {
                inStreamAdContainer.removeAllViews()
                inStreamAdContainer.visibility = View.VISIBLE
                inStreamAdContainer.addView(jioAdViewInStreamVideo)
                if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.loadAd()
            }
        } catch (e: Exception) {
            YuppLog.e(TAG, "" + e.message + e.printStackTrace())
        }
    }

    /**
     * Closes the ad only; the container stays visible and the view is not destroyed, unlike
     * setJioAdCloseFromExoPlayer.
     */
    fun setJioAdCloseFromMainActivity() {
        try {
            if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.closeAd()
        } catch (e: Exception) {
            YuppLog.e(TAG, "" + e.message + e.printStackTrace())
        }
    }

    fun setJioAdResume() {
        try {
            if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.resumeAd()
            // The flag is cleared even when there is no view.
            isAdPaused = false
        } catch (e: Exception) {
            YuppLog.e(TAG, "" + e.message + e.printStackTrace())
        }
    }

    fun setJioAdPause() {
        try {
            if (jioAdViewInStreamVideo != null) jioAdViewInStreamVideo!!.pauseAd()
            // True only when a view exists. If pauseAd throws, this line is skipped and the flag
            // keeps its previous value.
            isAdPaused = jioAdViewInStreamVideo != null
        } catch (e: Exception) {
            YuppLog.e(TAG, "" + e.message + e.printStackTrace())
        }
    }

    /**
     * Returns false when there is no view or the SDK call throws.
     */
    fun isJioAdPlaying(): Boolean {
        try {
            if (jioAdViewInStreamVideo != null) return jioAdViewInStreamVideo!!.isMediaPlaying
        } catch (e: Exception) {
        }
        return false
    }

    fun isJioAdPause(): Boolean {
        try {
            // Reports this class's flag, not the SDK's state. For example, pausing and then
            // calling cacheAd gives false, because cacheAd resets the flag.
            if (jioAdViewInStreamVideo != null) return isAdPaused
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * The field keeps pointing at the destroyed view until the next cacheAd, so the other methods
     * still act on it.
     */
    fun setJioAdCloseFromExoPlayer(inStreamAdContainer: FrameLayout) {
        try {
            if (jioAdViewInStreamVideo != null) {
                inStreamAdContainer.visibility = View.GONE
                jioAdViewInStreamVideo!!.closeAd()
                jioAdViewInStreamVideo!!.onDestroy()
            }
        } catch (e: Exception) {
            YuppLog.e(TAG, "" + e.message + e.printStackTrace())
        }
    }

    /**
     * Fed by onAdFailedToLoad, onAdRender and onAdClosed.
     */
    interface JIOAdsListener {
        fun jioAdFailed()
        fun jioAdRender()
        fun jioAdCompleted()
    }

    /**
     * Called once per prepared ad, before the view is attached to the container.
     */
    interface JIOAdsListenerForFailedAnyIssue {
        fun onAdPrepared()
    }
}
