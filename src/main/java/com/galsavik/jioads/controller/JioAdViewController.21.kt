package com.galsavik.jioads.controller

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.instreamads.JioInstreamVideo
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.nativeads.parser.JioAdParser
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

class JioAdViewController {
    internal var mContext: Context? = null
    internal var jioAdViewListener: JioAdViewListener? = null
    private var mAdType: JioAdView.AD_TYPE? = null

    private var responseHeaders: Map<String, String>? = null
    private var jioNativeAd: JioNativeAd? = null
    private var jioAdParser: JioAdParser? = null
    private var mAdController: JioVastParserUtility? = null
    private var jioInstreamVideo: JioInstreamVideo? = null

    private var animationFadeIn:Animation ?=null
    private var animationFadeOut:Animation ?=null
    internal var jioAdView: JioAdView? = null

    /**
     * This function collects meta data from 3 sources:
     * 1. Predefined meta data of this controller
     * 2. Global meta data of JioAds, i.e. JioAds.getInstance().getGlobalMetaData()
     * 3. From JioAdsViewListener, i.e. getCustomMetaData
     * For every entry with a non-empty key and value it also adds a copy whose key is prefixed
     * with md_, e.g. key "age" with value "30" is added as both "age" and "md_age" with value "30".
     * Predefined params from the JioAds utility are added last.
     */
    fun getConsolidatedMetadata(): HashMap<String, String> {
        // Sources are merged in order, so a key in the global metadata overrides the predefined
        // one, and a listener's custom key overrides both.
        val consolidatedMap = HashMap<String, String>()
        val allMDMap = HashMap<String, String>()
        consolidatedMap.putAll(getPredefinedMetaData())
        val apiMap = JioAds.getInstance().getGlobalMetaData()
        if (apiMap != null) {
            consolidatedMap.putAll(apiMap)
        }
        val metaDataMap: Map<String, String>? = jioAdViewListener?.getCustomMetaData()
        if (metaDataMap != null) {
            consolidatedMap.putAll(metaDataMap)
        }

        // Below code prefixes md_ to all the mata data keys
        for(key:String in consolidatedMap.keys) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(consolidatedMap.get(key))) {
                allMDMap["md_$key"] = consolidatedMap[key]!!
            }
        }

        if(consolidatedMap.isNotEmpty())
            // Unprefixed keys go in after the md_ copies, so a source key that already starts with
            // md_ (e.g. "md_age") replaces the derived copy of "age".
            allMDMap.putAll(consolidatedMap)

        val predefinedMap = Utility.getPredefinedParams(mContext, false)
        // Predefined params go in last and override any metadata key of the same name.
        allMDMap.putAll(predefinedMap)

        return allMDMap
    }

    /**
     * function is used to check whether an add is clickable or not
     * @return boolean value
     */
    internal fun isAdClickable(): Boolean {
        var brandPage: String? = null
        var deeplink: String? = null
        var redirectionUrl: String? = null
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            // The native ad gets the view attached before its click URLs are read.
            if (jioAdView != null && jioNativeAd != null) {
                jioNativeAd!!.setAdView(jioAdView!!)
            }
            val nativeAdUrl = jioNativeAd?.getNativeAdClickUrl()
            deeplink = nativeAdUrl?.trim()
            val fallbackUrl = jioNativeAd?.getCTAFallbackUrl()
            redirectionUrl = fallbackUrl?.trim()
            val brandUrl = jioNativeAd?.getCTABrandPage()
            brandPage = brandUrl?.trim()
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            if (mAdController != null) {
                // The view's ad id is preferred; the controller's own id is used only when the
                // view's id is null or empty.
                var tempId: String? = jioAdView?.getAdId()
                if (TextUtils.isEmpty(tempId)) {
                    JioLog.d("TempId is null so considering AdVIewController adId")
                    tempId = getAdId()
                }
                val brandUrl =
                    (mAdController as JioVastAdController).getBrandClickUrl(adId = tempId)
                brandPage = brandUrl?.trim()
                val deepLinkUrl =
                    (mAdController as JioVastAdController).getDeepLinkClickUrl(adId = tempId)
                deeplink = deepLinkUrl?.trim()
                val clickthroughUrl =
                    (mAdController as JioVastAdController).getClickThroughUrl(adId = tempId)
                redirectionUrl = clickthroughUrl?.trim()
            }
        }

        // On either listed package, a brand page alone makes the ad clickable. A deeplink or
        // fallback URL also needs an activity that can handle it.
        if (Utility.isPackage(
                mContext, "com.galsavik.stb.screensaver",
                null
            ) || Utility.isPackage(mContext, "com.galsavik.halotv", null)
        ) {
            return if (!TextUtils.isEmpty(brandPage)) {
                true
            } else if (!TextUtils.isEmpty(deeplink) && Utility.isIntentActivityPresent(mContext, deeplink)) {
                true
            } else if (!TextUtils.isEmpty(redirectionUrl) && Utility.isIntentActivityPresent(
                    mContext, redirectionUrl
                )
            ) {
                true
            } else {
                false
            }
        } else {
            // Elsewhere, any non-empty brand page, deeplink or redirection URL makes the ad
            // clickable, and no handler lookup is done.
            if (!TextUtils.isEmpty(brandPage)) {
                return true
            } else if (!TextUtils.isEmpty(deeplink)) {
                return true
            } else if (!TextUtils.isEmpty(redirectionUrl)) {
                return true
            } else {
                return false
            }
        }
    }

    internal fun isInfiniteLoopingAdClickable(): Boolean? {
        val adpodVariant = jioAdView?.getAdpodVariant()

        // Returns false for every other pod variant, and when there is no instream video or no
        // usable ad id.
        if (null != adpodVariant && adpodVariant == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
            var tempId: String? = jioAdView?.getAdId()
            if (TextUtils.isEmpty(tempId)) {
                JioLog.d("TempId is null so considering AdVIewController adId")
                tempId = getAdId()
            }

            JioLog.d("Getting adid for adclick : $tempId")
            if (null != jioInstreamVideo && !tempId.isNullOrEmpty()) {
                JioLog.d("tempAdID:: $tempId")
                return jioInstreamVideo?.isAdClickable(tempId)
            } else {
                JioLog.d("JioInstreamVideo is null || tempAdId is null")
            }
        } else {
            JioLog.d("isInfiniteLoopingAdClickable is only for infinite adpod variant")
        }

        return false
    }

    internal fun getAdTitle(): String? {
        var adTitle: String? = null
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            if (null != jioNativeAd) {
                adTitle = jioNativeAd!!.getTitle()
            }
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            if (null != getAdId()) {
                adTitle = (mAdController as JioVastAdController).getMetadata(getAdId()!!).getAdTitle()
            }
        }
        return adTitle
    }

    internal fun getAdCTAText(): String? {
        var adCtaText: String? = null
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            if (null != jioNativeAd) {
                adCtaText = jioNativeAd!!.getCtaText()
            }
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            if (null != jioInstreamVideo) {
                adCtaText = jioInstreamVideo!!.getAdCtaText()
            }
        }

        return adCtaText
    }

    fun getAdDuration(): Int {
        if (mAdType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
            jioAdView?.let {
                // Native ads report the view's refresh rate as their duration. Instream ads report
                // the video duration. Any other type, or a missing view or video, gives 0.
                return it.getRefreshRate()!!
            }
        } else if (mAdType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            JioLog.e("getting ad duration from instream class= $jioInstreamVideo")
            jioInstreamVideo?.let {
                return it.getDuration()!!
            }
        }
        return 0
    }

    /**
     * It returns uniqueAdId
     */
    fun getUniqueAdId(): String? {
        // responseHeaders must be set before this is called, since a null map throws here. Returns
        // null when the ad-id header is absent.
        return if (responseHeaders!!.containsKey(Constants.ResponseHeaderKeys.JIO_AD_ID.getResponseHeader())) {
            responseHeaders!![Constants.ResponseHeaderKeys.JIO_AD_ID.getResponseHeader()]
        } else {
            null
        }
    }

    /**
     * It returns uniqueAdId For Videos
     */
    fun getUniqueAdIDForVideoAds(): String? {
        jioInstreamVideo?.let {
            return it.getAdID()
        }
        return null
    }

    fun fadeIn(view: View) {
        // The animation is loaded once and cached, either from the listener's resource or from the
        // host app's "fadein" anim resource looked up by name.
        if (null == animationFadeIn) {
            val jioAdViewListenerFadeInAnim = jioAdViewListener?.getFadeInAnime()
            animationFadeIn = if (jioAdViewListenerFadeInAnim == null) {
                JioLog.d("${jioAdView!!.getAdSpotId()}: using default refresh fade in animation")
                AnimationUtils.loadAnimation(
                    mContext,
                    mContext!!.resources.getIdentifier("fadein", "anim", mContext!!.packageName)
                )
            } else {
                //animation specified by ad unit by user
                AnimationUtils.loadAnimation(
                    mContext,
                    jioAdViewListenerFadeInAnim
                )
            }
        }
        // The listener is re-set on every call and replaces the previous one, so only the latest
        // fade-in triggers the after-render step.
        animationFadeIn!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // No after-render work runs once the listener is gone or destroyed.
                if(null != jioAdViewListener && !jioAdViewListener!!.isDestroyed()) {
                    performAfterRenderFun(false)
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        // A view that still has a parent cannot be added to another ViewGroup, so it is detached
        // first.
        if (view.parent != null) {
            val p = view.parent as ViewGroup
            p.removeView(view)
        }
        jioAdView!!.addView(view)
        view.startAnimation(animationFadeIn)
    }

    fun fadeOut(view: View, currentAd: View) {
        if (null == animationFadeOut) {
            val jioAdViewListenerFadeOutAnim = jioAdViewListener?.getFadeOutAnime()
            animationFadeOut = if (jioAdViewListenerFadeOutAnim == null) {
                JioLog.d("${jioAdView!!.getAdSpotId()}: using default refresh fade out animation")
                AnimationUtils.loadAnimation(
                    mContext,
                    mContext!!.resources.getIdentifier("fadeout", "anim", mContext!!.packageName)
                )
            } else {
                //animation specified by ad unit by user
                AnimationUtils.loadAnimation(
                    mContext,
                    jioAdViewListenerFadeOutAnim
                )
            }
        }
        animationFadeOut!!.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // When the outgoing view finishes fading, it is removed and the new ad takes its
            // place.
            override fun onAnimationEnd(animation: Animation) {
                if(null != jioAdViewListener && !jioAdViewListener!!.isDestroyed()) {
                if (view.parent != null) {
                    val p = view.parent as ViewGroup
                    p.removeView(view)
                }
                // Native video ads are added without a fade-in and go straight to the after-render
                // step. Other ads notify adRender first and then fade in, and that fade-in's end
                // runs the after-render step.
                if (getJioAdParser() != null && jioAdView != null && getJioAdParser()!!.isNativeVideoAd(
                        jioAdView!!.getAdType()
                    )
                ) {
                    if (currentAd.parent != null) {
                        val p = currentAd.parent as ViewGroup
                        p.removeView(currentAd)
                    }
                    jioAdView!!.addView(currentAd)
                    performAfterRenderFun(false)
                } else {
                    jioAdViewListener?.adRender()
                    fadeIn(currentAd)
                }
            }
            }
            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        view.startAnimation(animationFadeOut)
    }

    fun getClickEventKey(): Int? {
        val eventKey = jioAdViewListener?.getClickEventKey()
        // A key of -1 is reported as null, meaning no click event key.
        if (eventKey == -1) {
            return null
        }
        return jioAdViewListener?.getClickEventKey()
    }
}
