package com.galsavik.jioads.adinterfaces

/**
 * What a JioAdView reports to the app: each step of an ad's life, from receiving it to closing it.
 * Every method does nothing unless overridden.
 */
abstract class JioAdListener {
    open fun onAdReceived(jioAdView: JioAdView) {}
    open fun onAdPrepared(jioAdView: JioAdView) {}
    open fun onAdDataPrepared(jioAd: JioAd?, isLastAd: Boolean) {}
    open fun onAdRender(jioAdView: JioAdView) {}
    open fun onAdClicked(jioAdView: JioAdView) {}
    open fun onAdChange(jioAdView: JioAdView, adNumber: Int) {}
    open fun onAdMediaProgress(totalDuration: Long, progress: Long) {}
    open fun onMediaPlaybackChange(jioAdView: JioAdView?, mediaPlayBack: JioAdView.MediaPlayBack) {}
    open fun onAdSkippable(jioAdView: JioAdView) {}
    open fun onAdMediaEnd(jioAdView: JioAdView) {}
    open fun onInterstitialAdPause(jioAdView: JioAdView?) {}
    open fun onInterstitialAdResume(jioAdView: JioAdView?) {}
    open fun onAdClosed(jioAdView: JioAdView, isVideoCompleted: Boolean, isEligibleForReward: Boolean) {}
    open fun onAdFailedToLoad(jioAdView: JioAdView, jioAdError: JioAdError?) {}
    open fun onAllAdsExhausted() {}
}
