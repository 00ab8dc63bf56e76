package com.galsavik.jioads.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Xml
import com.galsavik.jioads.adinterfaces.AdMetaData
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioCommonListener
import com.galsavik.jioads.instreamads.vastparser.JioVastParserUtility
import com.galsavik.jioads.instreamads.vastparser.VastXMLKeys
import com.galsavik.jioads.instreamads.vastparser.model.ClickTracking
import com.galsavik.jioads.instreamads.vastparser.model.Companion as CompanionAd
import com.galsavik.jioads.instreamads.vastparser.model.Creative
import com.galsavik.jioads.instreamads.vastparser.model.CtaUrl
import com.galsavik.jioads.instreamads.vastparser.model.Extension
import com.galsavik.jioads.instreamads.vastparser.model.InLine
import com.galsavik.jioads.instreamads.vastparser.model.Linear
import com.galsavik.jioads.instreamads.vastparser.model.MediaFiles
import com.galsavik.jioads.instreamads.vastparser.model.TrackingEvent
import com.galsavik.jioads.instreamads.vastparser.model.VastAd
import com.galsavik.jioads.instreamads.vastparser.model.VastModel
import com.galsavik.jioads.instreamads.vastparser.model.VideoClicks
import com.galsavik.jioads.instreamads.vastparser.model.Wrapper
import com.galsavik.jioads.mediation.JioMediationSelector
import com.galsavik.jioads.mediation.partners.videoutils.JioMediationVideoController
import com.galsavik.jioads.network.ConnectionHandler
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Turns a VAST response into the VastModel the view plays: parses the XML, follows wrapper ads to
 * the documents they point at, and answers the player's and the trackers' questions about each ad
 * by its id.
 */
internal class JioVastAdController(internal val jioAdViewListener: JioAdViewListener?) : JioVastParserUtility() {

    companion object {
        /** Wrapper chains longer than this are cut off. */
        private const val MAX_WRAPPER_DEPTH = 5
    }

    internal var mAdview: JioAdView? = null
    internal var finalVastModel: VastModel? = null
    internal var vastInterstitialContext: Activity? = null
    internal var rewardIn: Long? = 0
    internal var videoComplete = false
    /** HTML shown when the video ends, from the ad's HTML companion. */
    internal var endCardHtml: String? = null
    /** The id of the companion chosen by selectCompanionAd. */
    internal var companionId: String? = null
    /** The mediation header entries of the current response, and the index of the one in use. */
    internal var currMedArray: org.json.JSONArray? = null
    internal var mediationIndexCounter = 0
    private var mContext: Context? = null
    private var responseListener: JioCommonListener.ResponseListener? = null
    private var mediationSelector: JioMediationSelector? = null
    private var executor: ExecutorService? = null
    private var pendingWrappers = 0
    private val ads = ArrayList<VastAd>()
    /** How many wrappers were followed to reach the document behind each redirect URL. */
    private val redirectDepths = HashMap<String, Int>()
    /** The expiry of a selected stored multi-ad, applied to its ads once the model is complete; -1 for none. */
    @Volatile
    private var selectedPgmExpiry = -1L
    private var version: String? = null

    /** Parses a VAST response and hands the model (null for none) to the listener. */
    fun init(response: String?, listener: JioCommonListener.ResponseListener?, jioAdView: JioAdView?, context: Context?) {
        mAdview = jioAdView
        mContext = context
        responseListener = listener
        connectionHandler = context?.let { ConnectionHandler(it) }
        ads.clear()
        selectedPgmExpiry = -1L
        executor?.shutdownNow()
        executor = Executors.newSingleThreadExecutor()
        executor?.submit { requestParser(response, null, null) }
    }

    /** Mediation ads come from a partner SDK; none is linked, so none is delivered. */
    fun init(selector: JioMediationSelector, listener: JioCommonListener.ResponseListener, jioAdView: JioAdView, context: Context) {
        setMediationSelector(selector)
        init(null as String?, listener, jioAdView, context)
    }

    fun setMediationSelector(selector: JioMediationSelector) {
        mediationSelector = selector
    }

    override fun requestParser(response: String?, redirectID: String?, redirectUrl: String?) {
        try {
            val parsed = if (response.isNullOrBlank()) emptyList() else parse(response)
            synchronized(ads) {
                parsed.forEach { ad ->
                    if (redirectID != null) ad.wrapperID = redirectID
                    val wrapper = ad.wrapper
                    val depth = depthOf(redirectUrl)
                    if (wrapper != null && ad.inline == null) {
                        ads.add(ad)
                        if (!wrapper.vastAdTagUri.isNullOrEmpty() && depth < MAX_WRAPPER_DEPTH) {
                            redirectDepths[wrapper.vastAdTagUri!!] = depth + 1
                            followWrapper(ad, wrapper.vastAdTagUri!!)
                        }
                    } else {
                        ads.add(ad)
                    }
                }
            }
        } catch (e: Exception) {
            JioLog.e("${mAdview?.adSpotId}: VAST parse error: ${Utility.printStacktrace(e)}")
        }
        finishIfDone()
    }

    /** The number of wrappers followed to reach the document fetched from the given redirect URL (0 for none). */
    private fun depthOf(wrapperId: String?): Int {
        return wrapperId?.let { redirectDepths[it] } ?: 0
    }

    private fun followWrapper(ad: VastAd, url: String) {
        pendingWrappers++
        val handler = connectionHandler
        if (handler == null) {
            pendingWrappers--
            return
        }
        handler.downloadVastRedirect(object : NetworkTaskListener {
            override fun onSuccess(response: String?, headers: Map<String, String>?) {
                executor?.submit { synchronized(ads) { pendingWrappers--; requestParser(response, ad.id, url) } }
                    ?: run { synchronized(ads) { pendingWrappers-- }; finishIfDone() }
            }

            override fun onError(responseCode: Int, error: Any?) {
                JioLog.e("${mAdview?.adSpotId}: wrapper $url failed: $responseCode $error")
                executor?.submit { synchronized(ads) { pendingWrappers-- }; finishIfDone() }
                    ?: run { synchronized(ads) { pendingWrappers-- }; finishIfDone() }
            }
        }, url, jioAdViewListener?.isUsingVolley())
    }

    /** Once no wrapper is pending, the model of all in-line ads goes to the listener on the main thread. */
    private fun finishIfDone() {
        if (synchronized(ads) { pendingWrappers > 0 }) return
        val model = VastModel()
        model.version = version
        model.vastAds = synchronized(ads) { ads.filter { it.inline != null } }
        if (selectedPgmExpiry >= 0) model.vastAds?.forEach { it?.pgmExpiry = selectedPgmExpiry }
        model.setVastModelParsed(true)
        finalVastModel = model
        val result: Any? = if (model.vastAds.isNullOrEmpty()) null else model
        Handler(Looper.getMainLooper()).post {
            if (jioAdViewListener?.isDestroyed() == false) responseListener?.onResponseReceived(result)
        }
    }

    private fun parse(xml: String): List<VastAd> {
        val parser = Xml.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(StringReader(xml))
        val result = ArrayList<VastAd>()
        var ad: VastAd? = null
        var inline: InLine? = null
        var wrapper: Wrapper? = null
        var creative: Creative? = null
        var linear: Linear? = null
        var companion: CompanionAd? = null
        var extension: Extension? = null
        var inTracking = false
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                when (parser.name) {
                    VastXMLKeys.VAST_TAG -> version = parser.getAttributeValue(null, VastXMLKeys.VERSION_ATTRIB)
                    VastXMLKeys.AD_TAG -> ad = VastAd().also {
                        it.id = parser.getAttributeValue(null, VastXMLKeys.ID_STRING_ELE) ?: ""
                        it.sequence = parser.getAttributeValue(null, VastXMLKeys.SEQUENCE_STRING_ELE)
                        result.add(it)
                    }
                    "InLine" -> inline = InLine().also { ad?.inline = it }
                    VastXMLKeys.WRAPPER -> wrapper = Wrapper().also { ad?.wrapper = it }
                    VastXMLKeys.AD_SYSTEM_STRING_ELE -> text(parser).let { inline?.adSystem = it; wrapper?.adSystem = it }
                    VastXMLKeys.AD_TITLE -> inline?.adTitle = text(parser)
                    VastXMLKeys.AD_SERVING_ID -> inline?.adservingId = text(parser)
                    VastXMLKeys.VAST_AD_TAG_URI_STRING_ELE -> wrapper?.vastAdTagUri = text(parser)
                    VastXMLKeys.ERROR -> if (creative == null) text(parser).let { if (wrapper != null) wrapper.errorUrl = it else inline?.errorUrl = it }
                    VastXMLKeys.Impression_STRING_ELE -> text(parser)?.let { (wrapper?.impressionUrls ?: inline?.impressionUrls)?.add(it) }
                    VastXMLKeys.CREATIVE_ELEMENT -> creative = Creative().also { c ->
                        val list = if (wrapper != null) (wrapper.creatives ?: ArrayList<Creative>().also { wrapper.creatives = it })
                        else (inline?.creatives ?: ArrayList<Creative>().also { inline?.creatives = it })
                        list.add(c)
                    }
                    VastXMLKeys.UNIVERSAL_ADID -> creative?.universalAdId = text(parser)
                    VastXMLKeys.LINEAR -> linear = Linear().also {
                        it.skipOffset = parser.getAttributeValue(null, VastXMLKeys.SKIP_OFFSET)
                        creative?.linear = it
                    }
                    VastXMLKeys.DURATION_STRING_ELE -> linear?.duration = text(parser)
                    VastXMLKeys.AD_PARAMETERS -> linear?.adParams = adParams(text(parser))
                    VastXMLKeys.TRACKING_EVENTS -> inTracking = true
                    VastXMLKeys.TRACKING -> if (inTracking) {
                        val tracking = TrackingEvent(parser.getAttributeValue(null, VastXMLKeys.EVENT_STRING_ELE), null)
                        val url = text(parser)
                        val item = tracking.copy(trackingUrl = url)
                        if (companion != null) companion.trackingEvents.add(item)
                        else if (linear != null) (linear.trackingEvents ?: ArrayList<TrackingEvent>().also { linear.trackingEvents = it }).add(item)
                    }
                    VastXMLKeys.VIDEO_CLICKS -> linear?.videoClick = VideoClicks()
                    VastXMLKeys.CLICK_THROUGH_STRING_ELE -> linear?.videoClick?.clickUrl = text(parser)
                    VastXMLKeys.CLICK_TRACKING -> text(parser)?.let { url ->
                        val clicks = linear?.videoClick ?: return@let
                        (clicks.clickTrackingUrls ?: ArrayList<ClickTracking>().also { clicks.clickTrackingUrls = it }).add(ClickTracking(url))
                    }
                    VastXMLKeys.MEDIA_FILE -> linear?.let { l ->
                        val media = MediaFiles()
                        media.delivery = parser.getAttributeValue(null, VastXMLKeys.DELIVERY_STRING_ELE)
                        media.type = parser.getAttributeValue(null, VastXMLKeys.TYPE_STRING_ELE)
                        media.width = parser.getAttributeValue(null, VastXMLKeys.WIDTH_STRING_ELE)
                        media.height = parser.getAttributeValue(null, VastXMLKeys.HEIGHT_STRING_ELE)
                        media.bitrate = parser.getAttributeValue(null, VastXMLKeys.BITRATE_STRING_ELE)
                        media.minbitrate = parser.getAttributeValue(null, VastXMLKeys.MIN_BITRATE_STRING_ELE)
                        media.url = text(parser)
                        (l.mediaFiles ?: ArrayList<MediaFiles>().also { l.mediaFiles = it }).add(media)
                    }
                    VastXMLKeys.COMPANION_ADS -> creative?.companionAds = ArrayList()
                    VastXMLKeys.COMPANION -> companion = CompanionAd().also {
                        it.id = parser.getAttributeValue(null, VastXMLKeys.ID_STRING_ELE)
                        it.width = parser.getAttributeValue(null, VastXMLKeys.WIDTH_STRING_ELE)
                        it.height = parser.getAttributeValue(null, VastXMLKeys.HEIGHT_STRING_ELE)
                        creative?.companionAds?.add(it)
                    }
                    VastXMLKeys.STATIC_RESOURCE -> companion?.staticResource = text(parser)
                    VastXMLKeys.HTML_RESOURCE -> companion?.htmlResource = text(parser)
                    VastXMLKeys.COMPANION_CLICK_THROUGH -> companion?.clickThroughUrl = text(parser)
                    VastXMLKeys.COMPANION_CLICK_TRACKING -> text(parser)?.let { companion?.clickTrackingUrls?.add(it) }
                    VastXMLKeys.EXTENSION -> extension = Extension().also { e ->
                        inline?.let { (it.extensions ?: ArrayList<Extension>().also { list -> it.extensions = list }).add(e) }
                    }
                    VastXMLKeys.VIEWABLE_ELEMENT -> text(parser)?.let { inline?.viewableImpressionUrls?.add(it) }
                    VastXMLKeys.DEEP_LINK -> extension?.deeplinkurl = text(parser)
                    VastXMLKeys.BRAND_URL -> extension?.brandurl = text(parser)
                }
            } else if (event == XmlPullParser.END_TAG) {
                when (parser.name) {
                    VastXMLKeys.AD_TAG -> { ad = null; inline = null; wrapper = null }
                    VastXMLKeys.CREATIVE_ELEMENT -> { creative = null; linear = null }
                    VastXMLKeys.TRACKING_EVENTS -> inTracking = false
                    VastXMLKeys.COMPANION -> companion = null
                    VastXMLKeys.EXTENSION -> extension = null
                }
            }
            event = parser.next()
        }
        return result
    }

    /** The trimmed text of the current element (CDATA included), or null when empty. */
    private fun text(parser: XmlPullParser): String? = parser.nextText()?.trim()?.ifEmpty { null }

    /** <AdParameters> may carry a JSON object with the overlay's texts, colours and links. */
    private fun adParams(text: String?): AdMetaData.AdParams? {
        text ?: return null
        return try {
            val json = JSONObject(text)
            fun value(key: String): String? = json.optString(key).ifEmpty { null }
            AdMetaData.AdParams().also { params ->
                params.adTitle = value(VastXMLKeys.TITLE_TEXT)
                params.titleTextColor = value(VastXMLKeys.TITLE_TEXT_COLOR)
                params.adDescription = value(VastXMLKeys.DESCRIPTION_TEXT)
                params.descriptionTextColor = value(VastXMLKeys.DESCRIPTION_TEXT_COLOR)
                params.iconUrl = value(VastXMLKeys.ICON_URL)
                params.videoCtaText = value(VastXMLKeys.VIDEO_CTA_TEXT)
                params.videoCtaColor = value(VastXMLKeys.VIDEO_CTA_COLOR)
                params.videoButtonColor = value(VastXMLKeys.VIDEO_BUTTON_COLOR)
                params.secondaryCtaText = value(VastXMLKeys.SECONDARY_CTA_TEXT)
                params.secondaryCtaTextColor = value(VastXMLKeys.SECONDARY_CTA_TEXT_COLOR)
                params.secondaryCtaButtonColor = value(VastXMLKeys.SECONDARY_CTA_BUTTON_COLOR)
                params.secondaryCtaUrl = value(VastXMLKeys.SECONDARY_CTA_URL)
                json.optJSONObject(VastXMLKeys.CTA_URL)?.let {
                    params.ctaUrl = CtaUrl(it.optString(VastXMLKeys.DEEPLINK_URL).ifEmpty { null }, it.optString(VastXMLKeys.FALLBACK_URL).ifEmpty { null })
                }
            }
        } catch (e: Exception) {
            null
        }
    }

    // Answers about the parsed ads, by position in the playable list or by ad id

    private fun adUrls(): List<Array<Any?>>? = finalVastModel?.getAdUrls(mContext, mAdview)

    private fun ad(adId: String?): VastAd? = finalVastModel?.vastAds?.firstOrNull { it?.id == adId }

    private fun linear(adId: String?): Linear? = finalVastModel?.getInlineLinear(ad(adId))

    /** The wrapper chain above an ad, nearest first. */
    private fun wrappersOf(adId: String?): List<VastAd> {
        val chain = ArrayList<VastAd>()
        var parentId = ad(adId)?.wrapperID
        while (parentId != null && chain.size <= MAX_WRAPPER_DEPTH) {
            val parent = synchronized(ads) { ads.firstOrNull { it.id == parentId } } ?: break
            chain.add(parent)
            parentId = parent.wrapperID
        }
        return chain
    }

    fun getAdId(index: Int): String? = adUrls()?.getOrNull(index)?.get(2)?.toString()

    fun getVideoUrl(index: Int): String? = adUrls()?.getOrNull(index)?.get(0)?.toString()

    fun getVastAdErrorUrl(index: Int): String? = adUrls()?.getOrNull(index)?.get(3)?.toString()

    /** "audio" when the ad's chosen media file is audio, else "video". */
    fun getAdType(adId: String): String {
        val url = adUrls()?.firstOrNull { it[2] == adId }?.get(0)
        val media = linear(adId)?.mediaFiles?.firstOrNull { it.url == url }
        return if (media?.type?.startsWith("audio") == true) "audio" else "video"
    }

    /** The linear's Duration as written in the VAST ("HH:MM:SS"). */
    fun getDuration(adId: String?): String? = linear(adId)?.duration

    fun getSkipOffset(adId: String?): String? = linear(adId)?.skipOffset

    fun getAdParams(adId: String?): AdMetaData.AdParams? = linear(adId)?.adParams

    fun getMetadata(adId: String): AdMetaData = AdMetaData(adId, ad(adId)?.inline?.adTitle)

    fun getClickThroughUrl(adId: String?): String? =
        linear(adId)?.videoClick?.clickUrl ?: wrappersOf(adId).firstNotNullOfOrNull { finalVastModel?.getWrapperLinear(it)?.videoClick?.clickUrl }

    fun getClickVideoUrl(adId: String?): String? = getClickThroughUrl(adId)

    fun getDeepLinkClickUrl(adId: String?): String? =
        linear(adId)?.adParams?.ctaUrl?.deeplink ?: ad(adId)?.inline?.extensions?.lastOrNull { !it.deeplinkurl.isNullOrEmpty() }?.deeplinkurl

    fun getVastDeeplinkUrl(adId: String?): String? = getDeepLinkClickUrl(adId)

    fun getBrandClickUrl(adId: String?): String? =
        ad(adId)?.inline?.extensions?.lastOrNull { !it.brandurl.isNullOrEmpty() }?.brandurl

    /** Click trackers of the ad and of every wrapper it came through. */
    fun getClickTrackingUrls(adId: String?): List<String> {
        val own = linear(adId)?.videoClick?.clickTrackingUrls.orEmpty().map { it.trackingUrl }
        val wrapped = wrappersOf(adId).flatMap { w -> finalVastModel?.getWrapperLinear(w)?.videoClick?.clickTrackingUrls.orEmpty().map { it.trackingUrl } }
        return own + wrapped
    }

    /** Impression trackers of the ad and of every wrapper it came through. */
    fun getImpressionUrls(adId: String?): List<String> =
        ad(adId)?.inline?.impressionUrls.orEmpty() + wrappersOf(adId).flatMap { it.wrapper?.impressionUrls.orEmpty() }

    /** Tracking events of the ad's linear and of its wrappers' linears with the given name. */
    fun getTrackingUrls(adId: String?, event: String): List<String> {
        val all = linear(adId)?.trackingEvents.orEmpty() + wrappersOf(adId).flatMap { finalVastModel?.getWrapperLinear(it)?.trackingEvents.orEmpty() }
        return all.filter { it.event.equals(event, ignoreCase = true) }.mapNotNull { it.trackingUrl }
    }

    fun getViewableImpressionTrackingUrls(adId: String?): List<String>? = ad(adId)?.inline?.viewableImpressionUrls

    // Companions

    private fun companions(adId: String?): List<CompanionAd> =
        finalVastModel?.getInlineCompanionAds(ad(adId)).orEmpty()

    private fun companion(adId: String?, id: String? = companionId): CompanionAd? =
        companions(adId).firstOrNull { it.id == id } ?: companions(adId).firstOrNull()

    /** Picks the companion whose shape suits the orientation (landscape: wider than tall). */
    fun selectCompanionAd(adId: String?, orientation: Int) {
        val landscape = orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
        val choice = companions(adId).firstOrNull {
            val w = it.width?.toIntOrNull() ?: 0
            val h = it.height?.toIntOrNull() ?: 0
            if (landscape) w >= h else h >= w
        } ?: companions(adId).firstOrNull()
        companionId = choice?.id
        endCardHtml = choice?.htmlResource
    }

    fun getHtmlResource(adId: String?): String? = companion(adId)?.htmlResource

    fun getStaticResource(adId: String?): String? = companion(adId)?.staticResource

    fun getCompanionClickThroughUrl(adId: String?, companionId: String?): String? = companion(adId, companionId)?.clickThroughUrl

    fun getCompanionTrackingEvents(adId: String?, companionId: String?): List<TrackingEvent?>? = companion(adId, companionId)?.trackingEvents

    /** Fetches the chosen companion's image so it shows without delay. */
    fun initiateCachingCompanionAd() {
        val url = getStaticResource(getAdId(0)) ?: return
        connectionHandler?.makeRequest(0, url, null, Utility.getUserAgentHeader(mContext), 0, null, jioAdViewListener?.isUsingVolley(), true)
    }

    // Reports

    private fun fire(urls: List<String?>, adId: String?, ccb: String?, isClick: Boolean) {
        val context = mContext ?: return
        urls.filterNot { it.isNullOrEmpty() }.forEach { raw ->
            val url = Utility.replaceMacros(
                context, raw, mAdview?.adSpotId, ccb, jioAdViewListener?.getAdvertisingId(), jioAdViewListener?.getSubscriberId(),
                mAdview?.metaData, null, mAdview?.adType, null, 1, false, mAdview?.packageName,
                jioAdViewListener?.getClickId(adId ?: ""), mAdview, isClick
            )
            ConnectionHandler(context).makeRequest(0, url.trim(), null, Utility.getUserAgentHeader(context), 0, null, jioAdViewListener?.isUsingVolley(), true)
        }
    }

    fun fireVastEvent(adId: String?, event: String, ccb: String?) = fire(getTrackingUrls(adId, event), adId, ccb, false)

    fun fireImpression(adId: String?, ccb: String?) = fire(getImpressionUrls(adId), adId, ccb, false)

    /** The trackNumber-th ad of the pod is the one adId names, so the id alone picks its trackers. */
    fun fireViewableImpressionTracker(context: Context?, adId: String?, ccb: String?, trackNumber: Int) =
        fire(getViewableImpressionTrackingUrls(adId).orEmpty(), adId, ccb, false)

    fun fireVastClickTrackRequest(context: Context?, adId: String?, ccb: String?, clickType: Int) =
        fire(getClickTrackingUrls(adId), adId, ccb, true)

    fun fireVastCompanionClickTrackRequest(context: Context?, adId: String?, ccb: String?, clickType: Int) =
        fire(companion(adId)?.clickTrackingUrls.orEmpty(), adId, ccb, true)

    /** Opens the ad's deeplink, brand or click-through page, and reports the click. */
    fun handleVastClickThrough(activity: Activity?, adId: String?, ccb: String?, clickType: Int) {
        val context: Context = activity ?: mContext ?: return
        val target = listOf(getDeepLinkClickUrl(adId), getBrandClickUrl(adId), getClickThroughUrl(adId))
            .firstOrNull { !it.isNullOrEmpty() && Utility.isIntentActivityPresent(context, it) } ?: return
        fireVastClickTrackRequest(context, adId, ccb, clickType)
        jioAdViewListener?.adClicked()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(target))
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun setVideoComplete(complete: Boolean) {
        videoComplete = complete
    }

    /** The video ended (or was skipped): the view hears of it and, for an interstitial, closes. */
    fun onVideoAdEnd(isCompleted: Boolean, adType: JioAdView.AD_TYPE?) {
        videoComplete = isCompleted
        jioAdViewListener?.videoAdEnd(isCompleted)
        if (adType == JioAdView.AD_TYPE.INTERSTITIAL) jioAdViewListener?.adDismissed(isCompleted, isCompleted && (rewardIn ?: 0L) >= 0)
    }

    fun willDismissOverlay() {
        vastInterstitialContext?.finish()
    }

    fun clearVastInterstitialContext() {
        vastInterstitialContext = null
    }

    fun adFailedToLoad(error: JioAdError?) {
        jioAdViewListener?.adFailedToLoad(error, false, ErrorRequestModel.Severity.HIGH, getAdId(0), "adFailedToLoad", "JioVastAdController")
    }

    /** Adds a partner's ad as a pod entry of its own; the model is returned for playing. */
    fun addMediationUrl(url: String, controller: JioMediationVideoController, duration: Int?, skipOffset: Int, height: Int?, width: Int?): VastModel? {
        val ad = VastAd()
        ad.isMediationAd = true
        ad.mediationUrl = url
        ad.medController = controller
        ad.medDuration = duration
        ad.medSkipOffset = skipOffset
        ad.medHeight = height
        ad.medWidth = width
        val model = finalVastModel ?: VastModel().also { finalVastModel = it }
        model.vastAds = model.vastAds.orEmpty() + ad
        model.reCreateCachedURLlist(true)
        return model
    }

    /** Logs the ids of the ads the response served. */
    fun printAdsServed() {
        JioLog.d("${mAdview?.adSpotId}: ads served: ${finalVastModel?.vastAds?.joinToString { it?.id ?: "" }}")
    }

    /** A locally stored multi-ad VAST, chosen by the ad selector, parsed as if just received. */
    fun processSelectedMultiAd(selectedAd: JSONObject?, adspotHeaders: JSONObject?, ad: String?, pgmExpiry: Long, ccb: String) {
        val vast = ad ?: selectedAd?.optString("ad")
        synchronized(ads) { ads.clear() }
        selectedPgmExpiry = pgmExpiry
        requestParser(vast, null, null)
    }

    fun cancelParserTask() {
        executor?.shutdownNow()
        executor = null
    }

    override fun cleanUp() {
        cancelParserTask()
        connectionHandler?.cancelNetworkTask()
        connectionHandler = null
        responseListener = null
        vastInterstitialContext = null
        mContext = null
    }
}
