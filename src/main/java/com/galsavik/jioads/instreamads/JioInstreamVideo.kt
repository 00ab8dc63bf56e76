package com.galsavik.jioads.instreamads

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.cdnlogging.ErrorFlags
import com.galsavik.jioads.cdnlogging.ErrorRequestModel
import com.galsavik.jioads.common.listeners.JioAdViewListener
import com.galsavik.jioads.common.listeners.JioVastAdListener.VIEW_TAGS
import com.galsavik.jioads.controller.JioVastAdController
import com.galsavik.jioads.controller.JioVastAdRendererUtility
import com.galsavik.jioads.mediation.partners.videoutils.JioMediationVideoController
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility

/**
 * The in-stream video ad: plays the pod's videos one after another in the app's layout (or a plain
 * full-size player), each through its own renderer, and tells the view when the first is prepared
 * and when the last has ended.
 */
internal class JioInstreamVideo(
    context: Context?,
    private var bundle: Bundle,
    controller: JioVastAdController,
    private var jioAdViewListener: JioAdViewListener?,
    ccb: String?
) : RelativeLayout(context!!) {

    var currentVastadController: JioVastAdController = controller
        private set
    val cCBValue: String? = ccb
    var parentContainer: ViewGroup? = null
    /** The pod: one row per playable ad (url, delivery, ad id, error url, width, height, ...). */
    var videoUrlList: ArrayList<Array<Any?>>? = null
        private set
    var trackNumber = 0
        private set
    /** Which of the two renderers plays now: "FIRST" or "SECOND". */
    var currentRendererUtility: String? = null
        private set
    var jioVastAdRendererUtility1: JioVastAdRendererUtility? = null
        private set
    var jioVastAdRendererUtility2: JioVastAdRendererUtility? = null
        private set
    val currentMediationVideoController: JioMediationVideoController? = null
    val isCurrentAdMediation = false
    val adPodCount: Int get() = videoUrlList?.size ?: 0
    val videoCurrentPosition: Int get() = currentPlayer?.getCurrentPosition() ?: 0
    val videoAdDuration: Int get() = currentPlayer?.getDuration() ?: 0

    private var currentPlayer: JioPlayer? = null
    private var layoutInflated = false

    private val currentRenderer: JioVastAdRendererUtility?
        get() = if (currentRendererUtility == "SECOND") jioVastAdRendererUtility2 else jioVastAdRendererUtility1

    private fun adId(track: Int): String? = videoUrlList?.getOrNull(track)?.get(2)?.toString()

    fun getAdID(): String? = adId(trackNumber)

    fun getDuration(): Int? = adId(trackNumber)?.let { Utility.convertTimeToSec(currentVastadController.getDuration(it)) }

    fun getAdCtaText(): String? = currentVastadController.getAdParams(getAdID())?.videoCtaText

    fun isAdClickable(adId: String): Boolean = !currentVastadController.getClickThroughUrl(adId).isNullOrEmpty()

    fun isMediaInProgress(): Boolean = currentPlayer?.isPlaying() == true

    /** Builds the first ad's player and starts preparing its media. */
    fun preparePlayer() {
        videoUrlList = currentVastadController.finalVastModel
            ?.getAdUrls(context, jioAdViewListener?.getJioAdViewController()?.jioAdView)?.let { ArrayList(it) }
        if (videoUrlList.isNullOrEmpty()) {
            val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
            error.errorDescription = "No playable media in the ad"
            jioAdViewListener?.adFailedToLoad(error, false, ErrorRequestModel.Severity.HIGH, null, "preparePlayer", "JioInstreamVideo")
            return
        }
        trackNumber = 0
        prepareTrack(0, videoUrlList!![0][0]?.toString())
    }

    /** The same player, given a new pod (a looping pod's next round). */
    fun updateController(context: Context?, bundle: Bundle, controller: JioVastAdController, listener: JioAdViewListener) {
        this.bundle = bundle
        currentVastadController = controller
        jioAdViewListener = listener
        preparePlayer()
    }

    /** The current ad's media was cached meanwhile: play it from the file instead. */
    fun rePreparePlayer(path: String?) {
        if (path.isNullOrEmpty()) return
        currentPlayer?.setVideoURI(path)
    }

    private fun prepareTrack(track: Int, url: String?) {
        val player = JioInstreamMediaPlayer(context)
        val skipDelay = bundle.getInt("close_delay", 0)
        val renderer = JioVastAdRendererUtility(
            context, bundle.getString("adSpotId"), jioAdViewListener, currentVastadController, player, skipDelay, cCBValue
        )
        renderer.setAd(adId(track), track)
        renderer.onMediaEnd = { post { onTrackEnded() } }
        player.setJioVastViewListener(renderer)
        player.setVastErrorParameters(
            videoUrlList?.getOrNull(track)?.get(3)?.toString(), bundle.getString("adSpotId"),
            jioAdViewListener?.getAdvertisingId(), jioAdViewListener?.getSubscriberId(), jioAdViewListener?.getCustomMetaData(),
            jioAdViewListener?.isUsingVolley(), adId(track), jioAdViewListener?.getErrorFlags() ?: ErrorFlags(),
            context.packageName, jioAdViewListener?.getCampaignId()
        )
        if (currentRendererUtility == "FIRST") {
            jioVastAdRendererUtility2 = renderer
            currentRendererUtility = "SECOND"
        } else {
            jioVastAdRendererUtility1 = renderer
            currentRendererUtility = "FIRST"
        }
        currentPlayer = player
        player.setVideoURI(url)
    }

    /**
     * Shows the ad: the app's layout (or a plain one) goes into the container (else the parent
     * container, else the view), the player into its tagged slot, and playback starts.
     */
    fun inflateLayout(layoutId: Int?, adType: JioAdView.AD_TYPE?, container: ViewGroup?) {
        val target = container ?: parentContainer ?: jioAdViewListener?.getJioAdViewController()?.jioAdView ?: return
        if (!layoutInflated) {
            if (layoutId != null && layoutId > 0) LayoutInflater.from(context).inflate(layoutId, this, true)
            layoutInflated = true
        }
        if (parent == null) target.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        attachCurrentPlayer()
        currentRenderer?.startVideo(false)
    }

    private fun attachCurrentPlayer() {
        val playerView = currentPlayer as? View ?: return
        val slot = findViewWithTag<ViewGroup>(VIEW_TAGS.VIDEO_AD_PLAYER_CONTAINER) ?: this
        slot.removeAllViews()
        (playerView.parent as? ViewGroup)?.removeView(playerView)
        slot.addView(playerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        currentRenderer?.setUiControls(
            findViewWithTag<ImageView>(VIEW_TAGS.VIDEO_AD_PLAYBACK_ICON), null,
            findViewWithTag<TextView>(VIEW_TAGS.VIDEO_AD_SKIP_ELEMENT),
            findViewWithTag<TextView>(VIEW_TAGS.VIDEO_AD_PROGRESS_COUNT),
            findViewWithTag<ProgressBar>(VIEW_TAGS.VIDEO_AD_PROGRESS_BAR), VIEW_TAGS.VIDEO_AD_PROGRESS_COUNT,
            null, null, null, null, findViewWithTag<ProgressBar>(VIEW_TAGS.VIDEO_AD_LOADER),
            findViewWithTag<TextView>(VIEW_TAGS.VIDEO_AD_SKIP_ELEMENT_FOCUSED), null,
            findViewWithTag<TextView>(VIEW_TAGS.VIDEO_AD_CTA_BUTTON),
            findViewWithTag<TextView>(VIEW_TAGS.VIDEO_AD_CTA_BUTTON_FOCUSED)
        )
    }

    /**
     * The current ad ended: the next one in the pod plays, or, after the last, the view hears the
     * pod is done.
     */
    internal fun onTrackEnded() {
        val next = trackNumber + 1
        val list = videoUrlList
        if (list != null && next < list.size) {
            trackNumber = next
            prepareTrack(next, list[next][0]?.toString())
            currentRenderer?.onTrackChange(next)
            attachCurrentPlayer()
            currentRenderer?.startVideo(false)
        } else {
            JioLog.d("${bundle.getString("adSpotId")}: all ads of the pod played")
            currentRenderer?.cleanUp()
            (parent as? ViewGroup)?.removeView(this)
            jioAdViewListener?.adDismissed(true, false)
        }
    }

    /** Keeps only the pod's ads up to this index (the ones that fit the requested duration). */
    fun clearPodUntil(lastIndex: Int, totalDuration: Int) {
        val list = videoUrlList ?: return
        while (list.size > lastIndex + 1) list.removeAt(list.size - 1)
        JioLog.d("Pod kept ${list.size} ads, $totalDuration s")
    }

    fun pauseAd(isPausedByDev: Boolean) {
        currentRenderer?.pauseAd(isPausedByDev)
    }

    fun resumeAd() {
        currentRenderer?.resumeAd(true, true)
    }

    fun setVolume(volume: Float) {
        currentPlayer?.setVolume(volume)
        if (volume == 0f) currentRenderer?.sendMuteEvent() else currentRenderer?.sendUnMuteEvent()
    }

    /** Ends the ad now, as if the pod had played out. */
    fun performCompletionTask() {
        currentRenderer?.performMediaEnd()
        jioVastAdRendererUtility1?.cleanUp()
        jioVastAdRendererUtility2?.cleanUp()
        currentPlayer = null
        (parent as? ViewGroup)?.removeView(this)
    }
}
