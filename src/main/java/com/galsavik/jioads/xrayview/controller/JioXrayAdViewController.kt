/*
 * Turns an ad-response string into a scrollable row or grid of ads inside a JioAdView, then
 * reports impressions and clicks for those ads over the network. loadPrism parses the response,
 * may start image downloads, and on the main thread builds a RecyclerView whose layout follows the
 * current orientation. loadAllAds later switches that same RecyclerView to a grid in a separate
 * container, and dismissSeeAllXrayAds and changeOrientation rebuild its layout. Scroll listeners
 * measure how much of each visible item shows and fire impression trackers past 50 percent, while
 * the adapter's click callback fires click trackers. Both kinds of tracker share impressionURLMap,
 * which stops a URL from being sent again unless its last request failed.
 */
package com.galsavik.jioads.xrayview.controller

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsavik.jioads.R
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.nativeads.ImageDataHolder
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.FileDownloader
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import com.galsavik.jioads.xrayview.JsonParser
import com.galsavik.jioads.xrayview.PrismAdModel
import com.galsavik.jioads.xrayview.XrayItemAdapter
import com.galsavik.jioads.xrayview.models.MasterXrayResponse

/**
 * imageSizes is read as width at index 0 and height at index 1; the forced portrait item width and
 * the grid column count both come from index 0.
 */
internal class JioXrayAdViewController(
    var jioAdView: JioAdView?,
    var mContext: Context?,
    private val mJioAdViewListener: JioAdViewListener?,
    private val imageSizes: IntArray?
) {

    var contentId: String = ""
    /**
     * Replaced by each loadPrism; positions reported by the RecyclerView index straight into it,
     * because the adapter is built on this same list.
     */
    var adList: ArrayList<PrismAdModel> = ArrayList()
    /**
     * Copied from mContext once at construction; later assignments to mContext do not change it,
     * and most view building and network calls use this copy.
     */
    val context = mContext
    private var recyclerView: RecyclerView? = null
    /**
     * Set once ads are on screen; closePrism acts only while it is true, so a second close just
     * logs.
     */
    private var dataLoaded = false
    /**
     * True while the grid is shown; testVisibilityLogic then measures height instead of following
     * orientation.
     */
    private var isSeeAllAdsClicked = false
    /**
     * Shared by impression and click trackers and keyed by the raw URL before macro replacement; a
     * missing key or 2 lets the URL be sent, while 0 or 1 blocks a resend.
     */
    private var impressionURLMap= HashMap<String,Int>()  //0->Queued, 1->completed, 2->Failed
    private var nativeImageElementSet = HashMap<String, ImageDataHolder>()
    private var parseConfigResponse: MasterXrayResponse? = null
    /**
     * Container given to loadAllAds; dismissSeeAllXrayAds empties it again.
     */
    private var sellAllContainer: ViewGroup? = null
    /**
     * These values are read once from the view and listener at construction, so later changes
     * there do not reach the tracker URLs built below.
     */
    val adspotId = jioAdView?.adSpotId
    val uid = mJioAdViewListener?.getSubscriberId()
    val advId = mJioAdViewListener?.getAdvertisingId()
    val adClick = ""

    var adCount = 0
    /**
     * Captured in loadPrism and changeOrientation rather than read live, so visibility checks
     * follow the orientation the layout was built for.
     */
    private var orientation = 0
    /**
     * Parsing and any download start run on the calling thread; all view work is posted to the
     * main looper, so the views may not exist when this returns, and adReadyToShow fires only from
     * the posted block. An empty parse result reports a no-fill error right away instead.
     */
    fun loadPrism(response: String?, prismContainer: Int?) {
        if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()) {
            isSeeAllAdsClicked = false
            // mContext must be an Activity here, otherwise the cast throws.
            orientation =
                (mContext as Activity).resources.configuration.orientation
            val (list, map) = JsonParser.parseAdResponse(response, imageSizes)
            adList = list
            nativeImageElementSet = map
            if (adList.size > 0) {
                // Image downloads start, but rendering does not wait for them; the posted block
                // runs whatever their progress.
                if(jioAdView?.isPrismMediaCachingEnabled == true) {
                    downloadIcon(nativeImageElementSet)
                }
                Handler(Looper.getMainLooper()).post {
                    // Checked again because this block runs later on the main thread.
                    if (adList.size > 0 && context != null) {
                        adCount = adList.size
                        JioLog.d("Ad size is $adCount")
                        val width = imageSizes?.get(0)
                        val height = imageSizes?.get(1)
                        JioLog.d("Ad cached, rendering started, width = $width, height = $height")
                        val adapter = XrayItemAdapter(
                            adList,
                            context,
                            prismContainer,
                            jioAdView,
                            mJioAdViewListener,
                            object : XrayItemAdapter.OnRecyclerViewItemListener {
                                override fun onItemClickListener(
                                    prismAdModel: PrismAdModel,  position: Int
                                ) {
                                    // A click tracker is sent when it has never been seen or its
                                    // last attempt failed; one that is queued or already sent is
                                    // skipped. Example: the first tap on an ad with trackers A and
                                    // B sends both; after A succeeds and B fails, a second tap
                                    // resends only B.
                                    for (s in prismAdModel.clktrackers) {
                                        if (impressionURLMap.containsKey(s) && impressionURLMap[s] == 2) {
                                            impressionURLMap[s] = 0
                                            makeClickNotificationRequest(s, position)
                                        } else if(!impressionURLMap.containsKey(s)) {
                                            impressionURLMap[s] = 0
                                            makeClickNotificationRequest(s, position)
                                        } else {
                                            JioLog.e("click tracker already fired")
                                        }
                                    }
                                }
                            },
                            width,
                            height,
                            Utility.isPackage(mContext, "com.galsavik.web",
                                4
                            )
                        )
                        // Inflated without a parent, so it takes its size only from the params set
                        // below.
                        recyclerView = LayoutInflater.from(
                            mContext
                        ).inflate(
                            R.layout.prism_recyclerview,
                            null,
                            false
                        ) as RecyclerView
                        // Clearing the ad view and then its parent leaves jioAdView detached,
                        // which lets it be added to another container later, as loadAllAds does;
                        // addView throws for a view that already has a parent.
                        jioAdView?.removeAllViews()
                        val parent = jioAdView?.parent

                        parent?.let {
                            (it as ViewGroup).removeAllViews()
                        }

                        val params: RelativeLayout.LayoutParams
                        if(context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                            recyclerView?.layoutManager =
                                object: LinearLayoutManager(
                                    context,
                                    RecyclerView.HORIZONTAL, false) {
                                    // Each item's width is forced to the first image size before
                                    // the params are accepted; returning true keeps RecyclerView
                                    // from replacing them. width!! throws if imageSizes is null.
                                    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                                        lp?.width =  width!!
                                        return  true
                                    }
                                }
                            // In portrait the list spans the parent width and scrolls sideways; in
                            // landscape it wraps its content and scrolls down.
                            params = RelativeLayout.LayoutParams(-1, -2)
                        } else {
                            params = RelativeLayout.LayoutParams(-2, -2)
                            recyclerView?.layoutManager =
                                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        }
                        recyclerView?.layoutParams = params
                        recyclerView?.adapter = adapter
                        // Delayed so that children exist after the first layout pass; the first
                        // item then takes focus and is announced to accessibility services.
                        recyclerView?.postDelayed({
                            recyclerView?.getChildAt(0)?.requestFocus()
                            recyclerView?.getChildAt(0)?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                        }, 100L)
                        // This listener drives impression checks until loadAllAds swaps it out.
                        recyclerView?.addOnScrollListener(linearScrollListener)
                        // A television UI always gets the dark color; otherwise the color follows
                        // the night-mode bits of uiMode.
                        if(Utility.getCurrentUIModeType(mContext) == Configuration.UI_MODE_TYPE_TELEVISION) {
                            jioAdView?.setBackgroundColor(Color.parseColor("#353535"))
                        } else {
                            val currentNightMode: Int? =
                                context.resources?.configuration?.uiMode?.and(
                                    Configuration.UI_MODE_NIGHT_MASK
                                )
                            when (currentNightMode) {
                                Configuration.UI_MODE_NIGHT_NO -> {
                                    // Night mode is not active, we're using the light theme
                                    jioAdView?.setBackgroundColor(Color.parseColor("#F5F5F5"))
                                }

                                Configuration.UI_MODE_NIGHT_YES -> {
                                    // Night mode is active, we're using dark theme
                                    jioAdView?.setBackgroundColor(Color.parseColor("#353535"))
                                }

                                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                                    // Night mode is undefined, falling back to the light theme
                                    jioAdView?.setBackgroundColor(Color.parseColor("#F5F5F5"))
                                }
                            }
                        }

                        jioAdView?.setBackgroundColor(Color.TRANSPARENT)
                        jioAdView?.addView(recyclerView)
                        // Marks the ad as shown so closePrism can remove it.
                        dataLoaded = true
                        mJioAdViewListener?.adReadyToShow()
                    } else {
                        JioLog.e("Ad is not cached")
                    }
                }
            } else {
                JioLog.e("No Ad in inventory")
                // No ads after parsing is reported as a low-severity no-fill error; nothing is
                // posted to the main thread.
                val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                error.errorDescription = "No Ad in Inventory"
                mJioAdViewListener?.adFailedToLoad(
                    error,
                    false,
                    ErrorRequestModel.Severity.LOW,
                    "",
                    "loadPrism",
                    "JioXrayAdViewController"
                )
            }
        }
    }

    /**
     * Reuses the RecyclerView built by loadPrism, so it needs that call first; the ads become a
     * grid and jioAdView is moved into container.
     */
    fun loadAllAds(container: View?, width: Int, height: Int) {
        if (mContext != null && mJioAdViewListener != null && !mJioAdViewListener.isDestroyed() ) {
            if (adList.isNotEmpty()) {
                isSeeAllAdsClicked = true
                recyclerView?.isNestedScrollingEnabled = false
                // Listeners are swapped so visibility is computed through the grid manager;
                // gridScrollListener also handles a linear manager, which matters after
                // dismissSeeAllXrayAds puts one back without swapping listeners.
                recyclerView?.removeOnScrollListener(linearScrollListener)
                recyclerView?.addOnScrollListener(gridScrollListener)
                // Column count comes from the screen and the first image size;
                // imageSizes?.get(0)!! throws if imageSizes is null.
                val noOfCol = Utility.calculateNoOfColumns(
                    mContext as Activity,
                    imageSizes?.get(0)!!,
                    Utility.isPackage(mContext, "com.galsavik.web", 4)
                )
                recyclerView?.layoutManager = GridLayoutManager(
                    context,
                    noOfCol
                )
                recyclerView?.postDelayed({
                    recyclerView?.getChildAt(0)?.requestFocus()
                    recyclerView?.getChildAt(0)?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }, 100L)
                dataLoaded = true
                // A non-null container that is not a ViewGroup makes this cast throw.
                sellAllContainer = container as ViewGroup?
                if (sellAllContainer != null) {
                    sellAllContainer?.run {
                        removeAllViews()
                        if (recyclerView?.layoutParams is RelativeLayout.LayoutParams) {
                            (recyclerView?.layoutParams as RelativeLayout.LayoutParams).addRule(
                                RelativeLayout.CENTER_IN_PARENT,
                                RelativeLayout.TRUE
                            )
                        } else if (recyclerView?.layoutParams is FrameLayout.LayoutParams) {
                            val params = recyclerView?.layoutParams as FrameLayout.LayoutParams
                            params.gravity = Gravity.CENTER_HORIZONTAL
                        }
                        recyclerView?.layoutParams = RelativeLayout.LayoutParams(-2,-2)
                        jioAdView?.gravity = Gravity.CENTER
                        addView(jioAdView)
                        // The host is told only after jioAdView is inside the container.
                        mJioAdViewListener?.seeAllAdReceived(jioAdView)
                    }
                } else {
                    JioLog.e("See All container is null")
                }
            } else {
                JioLog.e("Ad List is empty")
            }
        } else {
            JioLog.e("Context is empty")
        }
    }
    /**
     * Returns the first slot whose range holds the pause time, ends included, or null when no
     * config response is held or no slot matches. Example: with slots 0..10000 and 10000..20000
     * and a pause at 10000, the first is returned. Missing slotData or timestamps make the !!
     * throw.
     */
    internal fun calculateSlotId(videoPausedTime: Long): MasterXrayResponse.Slots? {
        for(slots in parseConfigResponse?.slots ?: return null) {
            if(slots.slotData?.startTimeStamp!! <= videoPausedTime && slots.slotData?.endTimeStamp!! >= videoPausedTime){
                return slots
            }
        }
        return null
    }
    /**
     * After each scroll, checks every item from the first to the last visible position and lets
     * testVisibilityLogic fire impressions for those shown enough. The cast also holds for a grid
     * manager, since GridLayoutManager extends LinearLayoutManager.
     */
    val linearScrollListener = object: RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()){
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                val lastItemPosition: Int = layoutManager.findLastVisibleItemPosition()
                val displayMetrics = Rect()
                recyclerView.getGlobalVisibleRect(displayMetrics)
                var i = firstItemPosition
                while (i <= lastItemPosition) {
                    testVisibilityLogic(i, layoutManager)
                    i++
                }
            }
        }
    }
    /**
     * Same per-item check as the linear listener, but it reads the visible range from whichever of
     * the two managers is installed.
     */
    val gridScrollListener = object: RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()){
                val layoutManager: RecyclerView.LayoutManager
                val firstItemPosition: Int
                val lastItemPosition: Int
                if(recyclerView.layoutManager is GridLayoutManager){
                    layoutManager = recyclerView.layoutManager as GridLayoutManager
                    firstItemPosition = (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
                    lastItemPosition =  (layoutManager).findLastVisibleItemPosition()
                } else {
                    layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    firstItemPosition = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    lastItemPosition = (layoutManager).findLastVisibleItemPosition()
                }
                val displayMetrics = Rect()
                recyclerView.getGlobalVisibleRect(displayMetrics)
                var i = firstItemPosition
                while (i <= lastItemPosition) {
                    testVisibilityLogic(i, layoutManager)
                    i++
                }
            }
        }
    }

    /**
     * Builds a key-to-URL map from the image holders, skipping null holders, and hands it to
     * FileDownloader as image media; the callback ignores the results, so nothing here uses the
     * downloaded files. context!! throws if the context is null.
     */
    private fun downloadIcon(nativeImageElementSet: HashMap<String, ImageDataHolder>) {
        if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()) {
            val imgURLSet: HashMap<String, String?> = HashMap()
            for (key in nativeImageElementSet.keys) {
                nativeImageElementSet[key]?.let {
                    imgURLSet[key] = it.url
                }
            }
            var downloader: FileDownloader
            val callback = object : FileDownloader.Callback {
                override fun onFileDownloaded(res: Map<String, FileDownloader.Response>?) {
                }
            }
            downloader =
                FileDownloader(context!!, imgURLSet, "", "", true, JioAds.MediaType.IMAGE, callback, true,"")
            downloader.downloadFiles()
        }
    }
    /**
     * Sends one impression tracker after replacing its macros; the map entry for the raw URL
     * becomes 1 on success or 2 on failure. The callbacks skip that update once the listener is
     * destroyed, which leaves the entry at 0.
     */
    private fun makeImpressionRequest(impressionURL: String, pos: Int) {
        if (context != null && !TextUtils.isEmpty(impressionURL)) {
            val adModel = adList[pos]
            // The ccb value is computed once per ad and stored on its model, so every later
            // impression and click for that ad reuses it.
            val ccbValue = if (TextUtils.isEmpty(adModel.ccbString)) {
                val str = Utility.getCcbValue(mContext, adspotId)
                adModel.ccbString = str
                adList[pos] = adModel
                str
            } else {
                adModel.ccbString
            }
            val impUrl = Utility.replaceMacros(
                context,
                impressionURL,
                adspotId,
                ccbValue,
                advId,
                uid,
                jioAdView?.metaData,
                null,
                jioAdView?.adType,
                "",
                1,
                false,
                jioAdView?.packageName,
                mJioAdViewListener?.getClickId(jioAdView?.adId),
                jioAdView, false
            )
            JioLog.d("${jioAdView!!.adSpotId}: Informing impression to server.Impression url = $impUrl")
            val connectionHandler = ConnectionHandler(context)
            // Characters at or below a space, control characters included, are stripped from both
            // ends before the request.
            connectionHandler.makeRequest(
                0, impUrl?.trim { it <= ' ' }, null, null, 0,
                object : NetworkTaskListener {
                    override fun onSuccess(response: String?, responseHeaders: Map<String, String>?) {
                        if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()) {
                            JioLog.d("Impression Url success")
                            impressionURLMap[impressionURL] = 1
                        }
                    }

                    override fun onError(responseCode: Int, error: Any?) {
                        if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()) {
                            JioLog.d("Impression Url failed")
                            impressionURLMap[impressionURL] = 2
                        }
                    }
                }, jioAdView?.isUsingVolley, true
            )
        }
    }

    /**
     * Mirrors makeImpressionRequest for click trackers, but only when the view has an ad type, and
     * with different macro inputs: no metadata and the fixed click id "1" in place of the
     * listener's. Results go into the same map, so retries follow the same missing-or-failed rule.
     */
    private fun makeClickNotificationRequest(clickURL: String?, pos: Int) {
        if (context != null && clickURL != null && !TextUtils.isEmpty(clickURL)) {
            if (jioAdView?.adType != null ) {
                val adModel = adList[pos]
                val ccbValue = if (TextUtils.isEmpty(adModel.ccbString)) {
                    val str = Utility.getCcbValue(mContext, adspotId)
                    adModel.ccbString = str
                    adList[pos] = adModel
                    str
                } else {
                    adModel.ccbString
                }
                val clkUrl = Utility.replaceMacros(
                    context,
                    clickURL,
                    adspotId,
                    ccbValue,
                    advId,
                    uid,
                    null,
                    null,
                    jioAdView?.adType,
                    "",
                    1,
                    false,
                    jioAdView?.packageName,
                    "1",
                    jioAdView, true
                )
                JioLog.d("${jioAdView!!.adSpotId}: Reporting click to server.Click url = $clkUrl")
                val connectionHandler = ConnectionHandler(context)
                connectionHandler.makeRequest(
                    0, clkUrl?.trim { it <= ' ' }, null, null, 0,
                    object : NetworkTaskListener {
                        override fun onSuccess(response: String?, responseHeaders: Map<String, String>?) {
                            if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()) {
                                impressionURLMap[clickURL] = 1
                            }
                        }

                        override fun onError(responseCode: Int, error: Any?) {
                            if(mJioAdViewListener != null && !mJioAdViewListener.isDestroyed()) {
                                impressionURLMap[clickURL] = 2
                            }
                        }
                    }, jioAdView?.isUsingVolley, true
                )
            }
        }
    }

    /**
     * Only the first call after a successful load removes the ads and reports a dismissal; the
     * flag then resets, so later calls just log.
     */
    fun closePrism() {
        if (dataLoaded) {
            dataLoaded = false
            jioAdView?.removeAllViews()
            mJioAdViewListener?.adDismissed(false,false)
        } else {
            JioLog.e("Ad not cached")
        }
    }

    /**
     * Percent of the measured height inside the local visible rect, or 0 when the view is fully
     * clipped. Example: 120 of 200 pixels visible gives 60. A measured height of 0 makes the
     * division non-finite.
     */
    private fun getVisibleHeightPercentage(v: View): Double {
        val rect: Rect = Rect()
        val isVisible: Boolean = v.getLocalVisibleRect(rect)
        val height: Int = rect.height()
        val heightPercentage: Double = height.toDouble() / v.measuredHeight * 100
        return if (isVisible) heightPercentage else 0.0
    }


    /**
     * Same as the height version but along the width; the sideways portrait row uses it.
     */
    private fun getVisibleWidthPercentage(v: View): Double {
        val rect: Rect = Rect()
        val isVisible: Boolean = v.getLocalVisibleRect(rect)
        val width: Int = rect.width()
        val widthPercentage: Double = width.toDouble() / v.measuredWidth * 100
        return if (isVisible) widthPercentage else 0.0
    }

    /**
     * Measures width in the portrait row and height in landscape and in the grid, then fires each
     * impression tracker of the item once it is more than half visible. Example: a 300-pixel-wide
     * item showing 160 pixels is about 53 percent and fires; 150 pixels is exactly 50 and does
     * not. Queued or sent trackers are skipped and failed ones retried, so scrolling back and
     * forth sends each once after a success.
     */
    private fun testVisibilityLogic(pos: Int, layoutManager: RecyclerView.LayoutManager){
        layoutManager.findViewByPosition(pos)?.let {
            var visibleHeightPercentage: Double = 0.0

            visibleHeightPercentage = if (isSeeAllAdsClicked)
                getVisibleHeightPercentage(it)
            else
                if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getVisibleWidthPercentage(it)
                }
                else {
                    getVisibleHeightPercentage(it)
                }
            if (visibleHeightPercentage > 50) {
                val impURLList = adList[pos].imptrackers
                for(impURL in impURLList) {
                    if (impressionURLMap[impURL] == 2) {
                        impressionURLMap[impURL] = 0
                        makeImpressionRequest(impURL, pos)
                    } else if (!impressionURLMap.containsKey(impURL)) {
                        impressionURLMap[impURL] = 0
                        makeImpressionRequest(impURL, pos)
                    }
                }
            }
        }
    }

    /**
     * Restores the row or column layout for the current orientation and empties the see-all
     * container, which detaches jioAdView; adReadyToShow then lets the host place it again. Unlike
     * loadPrism, the portrait manager here does not force item widths.
     */
    fun dismissSeeAllXrayAds() {
        val params: RelativeLayout.LayoutParams
        if(context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT){
            recyclerView?.layoutManager =
                LinearLayoutManager(
                    context,
                    RecyclerView.HORIZONTAL, false)
            params = RelativeLayout.LayoutParams(-1, -2)
        } else {
            params = RelativeLayout.LayoutParams(-2, -2)
            recyclerView?.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
        recyclerView?.layoutParams = params
        isSeeAllAdsClicked = false
        sellAllContainer?.removeAllViews()
        mJioAdViewListener?.adReadyToShow()
    }

    /**
     * In grid mode only the column count is redone, the same for portrait and landscape; in list
     * mode the manager and params are rebuilt, and jioAdView is detached and refilled so the host
     * can re-add it after adReadyToShow. Undefined and square orientations leave the manager
     * unchanged.
     */
    fun changeOrientation() {
        // The field is refreshed here, and testVisibilityLogic uses it.
        orientation = (mContext as Activity).resources.configuration.orientation
        if (isSeeAllAdsClicked) {
            val noOfCol = Utility.calculateNoOfColumns(
                mContext as Activity,
                imageSizes?.get(0)!!,
                Utility.isPackage(mContext, "com.galsavik.web", 4)
            )
            JioLog.d("Count of columns $noOfCol")
            when (orientation) {
                Configuration.ORIENTATION_UNDEFINED -> {

                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    recyclerView?.layoutManager = GridLayoutManager(
                        mContext,
                        noOfCol
                    )
                }

                Configuration.ORIENTATION_PORTRAIT -> {
                    recyclerView?.layoutManager = GridLayoutManager(
                        mContext,
                        noOfCol
                    )
                }

                Configuration.ORIENTATION_SQUARE -> {

                }
            }
        } else {
            var params: RelativeLayout.LayoutParams? = null
            when (orientation) {
                Configuration.ORIENTATION_UNDEFINED -> {

                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    recyclerView?.layoutManager =
                        LinearLayoutManager(
                            mContext,
                            RecyclerView.VERTICAL, false
                        )

                    params = RelativeLayout.LayoutParams(-2, -2)
                }

                Configuration.ORIENTATION_PORTRAIT -> {
                    recyclerView?.layoutManager =
                        LinearLayoutManager(
                            mContext,
                            RecyclerView.HORIZONTAL, false
                        )

                    params = RelativeLayout.LayoutParams(-1, -2)
                }

                Configuration.ORIENTATION_SQUARE -> {

                }
            }
            recyclerView?.layoutParams = params
            val parent = jioAdView?.parent
            parent?.let {
                (it as ViewGroup).removeAllViews()
            }

            jioAdView?.removeAllViews()
            jioAdView?.addView(recyclerView)
            mJioAdViewListener?.adReadyToShow()
        }

    }
}
