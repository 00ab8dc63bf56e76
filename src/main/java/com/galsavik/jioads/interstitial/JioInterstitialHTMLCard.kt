/*
 * Builds the full-screen HTML interstitial view, places a JioWebViewController inside it, and runs
 * the skip/close button. getView inflates the layout and picks a web view controller. When the ad
 * controller supplies an impression header, getView reports the render straight away; otherwise it
 * loads mAdData and waits for the loader callbacks. Once the ad is shown, initCloseBtn starts an
 * optional countdown that ends in handleClose, which turns the skip text view into a close button.
 * finishAd closes the hosting activity and drops every reference, so getView must run first and
 * the card cannot be used afterwards.
 */
package com.galsavik.jioads.interstitial

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.controller.JioAdControllerHandler
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.webviewhandler.JioWebViewController
import com.galsavik.jioads.webviewhandler.JioWebViewControllerContainer

/**
 * mSkipDelay is the countdown length in seconds, where 0 shows the close button at once; isEndCard
 * is only passed on to a newly created JioWebViewController.
 */
internal class JioInterstitialHTMLCard(
    private var mContext: Context?,
    private val mAdData: String?,
    private val mSkipDelay: Int,
    private val isEndCard: Boolean
) {

    private var mJioAdView: JioAdView? = null
    private var mJioAdViewListener: JioAdViewListener? = null
    private var interstitialView: View? = null
    private var skipAfterText: String? = null
    /**
     * Holds the skip view's four compound drawables (left, top, right, bottom) so handleClose can
     * restore them after the countdown hides them.
     */
    private lateinit var skipAdDrawables: Array<Drawable>
    private var tvCloseAd: TextView? = null
    private var tvCloseAdFocused: TextView? = null
    private var jioWebViewController: JioWebViewController? = null
    private var impressionHeader: String? = null

    /**
     * Runs before any getView call, so the listener and ad view read from JioAdControllerHandler
     * are in place when the view is built; if the handler instance is null, both stay null.
     */
    init {
        initListeners()
    }

    /**
     * Returns null when the context or its resources are missing. Otherwise it returns the
     * inflated view at once, while in the loading branch the close button and counters are set up
     * later from the load callbacks.
     */
    fun getView(): View? {
        mContext?.let { context ->
            context.resources?.let { resources ->
                // UI mode type 4 is television (STB)
                interstitialView = if (Utility.getCurrentUIModeType(mContext) == 4) {
                    LayoutInflater.from(context).inflate(resources.getIdentifier("jio_html_interstitial_stb_layout", "layout", context.packageName), null)
                } else {
                    LayoutInflater.from(context).inflate(resources.getIdentifier("jio_html_interstitial_layout", "layout", context.packageName), null)
                }
                // Kept hidden until the web view controller is attached to the container below.
                interstitialView?.visibility = View.INVISIBLE
                val htmlAdContainer = interstitialView?.findViewById<ViewGroup>(resources.getIdentifier("jio_interstitial_html", "id", context.packageName))
                tvCloseAd = interstitialView?.findViewWithTag(JioNativeAd.TAGS.AD_SKIP_ELEMENT)
                tvCloseAd?.apply {
                    // The skip view's layout text is kept as a template for the countdown and then
                    // cleared, so nothing shows until initCloseBtn runs.
                    skipAdDrawables = compoundDrawables
                    skipAfterText = tvCloseAd?.text.toString()
                    tvCloseAd?.text = ""
                }

                //get imHeader
                impressionHeader = mJioAdViewListener?.getJioAdViewController()?.getStringValue(Constants.ResponseHeaderKeys.Jio_IM)
                //if imHeader is not null, then get WVC from JioWebViewControllerContainer
                //else create a new WVC.
                jioWebViewController = if (!TextUtils.isEmpty(impressionHeader)) {
                    // A non-empty impression header means the shared controller from
                    // JioWebViewControllerContainer is reused and mAdData is not loaded; an empty
                    // or null header creates a fresh controller that must load it.
                    JioWebViewControllerContainer.getInstance().jioWebViewController
                } else {
                    mContext?.let { JioWebViewController(it, mJioAdViewListener, isEndCard) }
                }
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                // The controller fills the container and is centred inside it.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                jioWebViewController?.layoutParams = params
                jioWebViewController?.setAdView(mJioAdView)
                htmlAdContainer?.addView(jioWebViewController)
                jioWebViewController?.visibility = View.VISIBLE
                interstitialView?.visibility = View.VISIBLE

                // In the reused-controller case the ad counts as rendered immediately. The
                // frequency count, refresh timer, render callback, show counter, impression script
                // and viewable-impression timer run in this order.
                if (!TextUtils.isEmpty(impressionHeader)) {
                    initCloseBtn()
                    (mContext as? JioInterstitalAdActivity)?.dismissAdLoader()

                    mJioAdViewListener?.getJioAdViewController()?.addFCAPCount(mJioAdViewListener?.getJioAdViewController()?.getCampaignId(null), "i")
                    mJioAdViewListener?.setRefreshTimerOnRender()
                    mJioAdViewListener?.adRender()
                    mJioAdViewListener?.getJioAdViewController()?.incrementLocalShowAdCounter()
                    fireImpression()
                    mJioAdViewListener?.setViewableImpressionFired(false)
                    mJioAdViewListener?.getJioAdViewController()?.startViewableImpressionTimer()
                } else {
                    // A successful load only sets up the close button, dismisses the loader and
                    // updates the counters; adRender, the refresh timer and fireImpression are not
                    // called from this path.
                    jioWebViewController?.loadAd(mAdData, object : JioWebViewController.WVListener {
                        override fun onAdLoaded() {
                            // Both callbacks do nothing once the listener is null or destroyed,
                            // which is the state after finishAd.
                            if (mJioAdViewListener != null && !mJioAdViewListener!!.isDestroyed()) {
                                initCloseBtn()
                                (mContext as? JioInterstitalAdActivity)?.dismissAdLoader()

                                mJioAdViewListener?.getJioAdViewController()?.addFCAPCount(mJioAdViewListener?.getJioAdViewController()?.getCampaignId(null), "i")
                                mJioAdViewListener?.getJioAdViewController()?.incrementLocalShowAdCounter()
                                mJioAdViewListener?.setViewableImpressionFired(false)
                                mJioAdViewListener?.getJioAdViewController()?.startViewableImpressionTimer()
                            }
                        }

                        override fun onError(msg: String) {
                            if (mJioAdViewListener != null && !mJioAdViewListener!!.isDestroyed()) {
                                JioLog.e("${mJioAdView?.adSpotId}: Error while showing companion ad so showing default companion.Error: $msg")
                                // With the controller dropped, later touch forwarding does nothing
                                // while the activity switches to its default companion ad.
                                jioWebViewController = null
                                (mContext as? JioInterstitalAdActivity)?.loadDefaultCompanionAd()
                            }
                        }
                    })
                }
                return interstitialView
            }
        }
        return null
    }

    private fun initListeners() {
        JioAdControllerHandler.getInstance()?.let {
            mJioAdView = it.jioAdView
            mJioAdViewListener = it.jioAdViewListener
        }
    }

    /**
     * The header string itself is run as JavaScript in the web view. A null header still marks the
     * first impression as fired, and any exception is swallowed.
     */
    private fun fireImpression() {
        try {
            JioLog.d("impressionHeader: " + impressionHeader)
            if (impressionHeader != null) {
                // evaluateJavascript exists only from API 19, so older devices fall back to a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= 19) {
                    jioWebViewController?.evaluateJavascript(impressionHeader!!, null)
                    mJioAdViewListener?.setFirstImpressionFired(true)
                } else {
                    jioWebViewController?.loadUrl("javascript: $impressionHeader")
                    mJioAdViewListener?.setFirstImpressionFired(true)
                }
            } else {
                mJioAdViewListener?.setFirstImpressionFired(true)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Forwards touches from the hosting activity; does nothing once the controller is null after
     * finishAd or a load error.
     */
    fun disPatchTouchEventToWebview(e: MotionEvent) {
        jioWebViewController?.dispatchTouchEvent(e)
    }

    /**
     * Returns without effect if the context or listener is gone, the listener is destroyed, or the
     * layout had no skip view.
     */
    private fun initCloseBtn() {
        val context = mContext ?: return
        val listener = mJioAdViewListener ?: return
        if (listener.isDestroyed()) return
        context.resources?.let { resources ->
            tvCloseAd?.let {
                // UI mode type 4 is television (STB)
                if (Utility.getCurrentUIModeType(mContext) == 4) {
                    val icOverlayStb = ResourcesCompat.getDrawable(resources, resources.getIdentifier("jio_back_arrow", "drawable", context.packageName), null)
                    icOverlayStb?.let { imgBtn ->
                        var wd = imgBtn.intrinsicHeight
                        imgBtn.setBounds(0, 0, imgBtn.intrinsicWidth, wd)
                        tvCloseAd?.setCompoundDrawables(null, null, imgBtn, null)
                    }
                    // On STB the back-arrow icon replaces the saved drawables, and the skip view
                    // moves from the parent's end edge to its start edge. tvCloseAdFocused is
                    // looked up only here, so it stays null in other UI modes.
                    skipAdDrawables = tvCloseAd!!.compoundDrawables
                    tvCloseAdFocused = interstitialView?.findViewWithTag(JioNativeAd.TAGS.AD_SKIP_ELEMENT_FOCUSED)
                    val params = tvCloseAd!!.layoutParams as RelativeLayout.LayoutParams
                    params.removeRule(RelativeLayout.ALIGN_PARENT_END)
                    params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
                    tvCloseAd!!.layoutParams = params
                }
                if (mSkipDelay == 0) {
                    handleClose()
                } else {
                    // One extra second is added so the first tick shows the full delay. With
                    // mSkipDelay 5 the timer runs 6000 ms and the first tick reads about 5999 ms,
                    // which gives 5 seconds.
                    val tempSkipDelay: Int = mSkipDelay + 1
                    // Icons stay hidden and back presses are blocked until the countdown ends.
                    tvCloseAd?.setCompoundDrawables(null, null, null, null)
                    (mContext as? JioInterstitalAdActivity)?.restrictBackPress()
                    object : CountDownTimer((tempSkipDelay * 1000).toLong(), 1000) {
                        private var closeShown = false

                        override fun onTick(millisUntilFinished: Long) {
                            val seconds: Long = millisUntilFinished / 1000
                            // With the template "Skip in SKIP_COUNTER" and 3 seconds left, the
                            // text reads "Skip in 3". A template without the token gets the number
                            // appended after a space, and an empty one shows the bare number.
                            val timeRemaining: String? = if (skipAfterText != null && !TextUtils.isEmpty(skipAfterText)) {
                                if (skipAfterText!!.contains("SKIP_COUNTER")) {
                                    skipAfterText!!.replace("SKIP_COUNTER", seconds.toString(), false)
                                } else {
                                    skipAfterText.toString() + " " + seconds
                                }
                            } else {
                                seconds.toString()
                            }
                            tvCloseAd!!.text = timeRemaining
                            // The last tick can reach 0 before the timer's own onFinish, so
                            // onFinish is called here; closeShown makes the second call a no-op.
                            if (seconds.toInt() == 0) {
                                onFinish()
                            }
                        }

                        override fun onFinish() {
                            // Skips the close setup if the card was finished or the listener
                            // destroyed during the countdown.
                            if (!closeShown && mJioAdViewListener != null && !mJioAdViewListener!!.isDestroyed()) {
                                closeShown = true
                                (mContext as? JioInterstitalAdActivity)?.allowBackPress()
                                mJioAdViewListener?.adSkippable()
                                handleClose()
                            }
                        }
                    }.start()
                }
                tvCloseAd?.visibility = View.VISIBLE
                tvCloseAd?.bringToFront()
            }
        }
    }

    private fun handleClose() {
        tvCloseAd?.text = ""
        // Restores the saved drawables, each resized to a 32 dp square; this relies on
        // skipAdDrawables having been set in getView.
        tvCloseAd?.setCompoundDrawables(getBoundedDrawable(skipAdDrawables[0]), getBoundedDrawable(skipAdDrawables[1]), getBoundedDrawable(skipAdDrawables[2]), getBoundedDrawable(skipAdDrawables[3]))
        tvCloseAd?.visibility = View.VISIBLE
        // STB focus logic
        tvCloseAd?.isFocusable = true
        // This handles remote-control focus on STB. When the plain skip view gains focus, it is
        // replaced by the focused variant, which swaps back when it loses focus; both views close
        // the ad on click.
        tvCloseAd?.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                tvCloseAd?.visibility = View.GONE
                tvCloseAdFocused?.visibility = View.VISIBLE
                tvCloseAdFocused?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> if (!hasFocus) {
                    tvCloseAdFocused?.visibility = View.GONE
                    tvCloseAd?.visibility = View.VISIBLE
                } }
                tvCloseAdFocused?.setOnClickListener { finishAd() }
                tvCloseAdFocused?.requestFocus()
                tvCloseAdFocused?.bringToFront()
            }
        }
        tvCloseAd?.setOnClickListener { finishAd() }
        tvCloseAd?.bringToFront()
    }

    /**
     * Mutates and returns the same drawable; null stays null.
     */
    private fun getBoundedDrawable(skipAdDrawable: Drawable?): Drawable? {
        return skipAdDrawable?.apply {
            bounds = android.graphics.Rect(0, 0, Utility.convertDpToPixel(32f), Utility.convertDpToPixel(32f))
        }
    }

    /**
     * Closes the ad through whichever activity hosts the card, then clears references.
     */
    fun finishAd() {
        JioLog.d("Inside finishAd of JioInterstitialHTMLCard")
        when (mContext) {
            is JioVastInterstitialActivity -> {
                (mContext as JioVastInterstitialActivity).finishAd()
            }
            is JioInterstitalAdActivity -> {
                (mContext as JioInterstitalAdActivity).closeAd()
            }
        }
        // After this, getView returns null, touch forwarding and initCloseBtn do nothing, a
        // pending countdown's onFinish is a no-op, and the shared controller container's data is
        // cleared.
        mJioAdViewListener = null
        mJioAdView = null
        jioWebViewController = null
        mContext = null
        JioWebViewControllerContainer.getInstance().clearData()
    }
}
