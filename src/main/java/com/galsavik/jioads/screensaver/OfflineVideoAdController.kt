/*
 * Plays a looping list of locally stored video ads in an ExoPlayer view inside a given container,
 * fires impression and quartile tracking calls for each ad, and hands over to the online ad in
 * jioAdView once that ad reaches PREPARED or RECEIVED. Construction inflates the layout and finds
 * the player view. initializePlayer then builds the player, joins the files into one looped source
 * and attaches a listener that reacts to state, track and position changes. For each new ad,
 * startQuartileEvents posts a one-second poll that fires each tracker once and records failures in
 * trackerStats. The getters read the ad at the player's current window index, so they need a live
 * player and list.
 */
package com.galsavik.jioads.screensaver

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.video.VideoListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.jioads.adinterfaces.AdsStatusListener
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioNativeAd
import com.galsavik.jioads.screensaver.model.TrackingEvents
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.JioLog
import com.galsavik.jioads.util.Utility
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * The init block must run before initializePlayer, because it sets mContext, and initializePlayer
 * does nothing while mContext is null.
 */
internal class OfflineVideoAdController(
    context: Context,
    frameLayout: FrameLayout,
    state: PlayerPlaybackState,
    val jioAdView: JioAdView,
    customContainer: Int
) {

    /**
     * Null until initializePlayer builds it, and null again after releasePlayer; only this class
     * assigns it.
     */
    var player: SimpleExoPlayer? = null
        private set
    var fullscreen = false
    private var adContainer: FrameLayout? = null
    private var playerView: PlayerView? = null
    /**
     * Saved playback point, starting at window 0 and position 0: releasePlayer writes
     * currentWindow and playbackPosition, and the next initializePlayer passes them to seekTo.
     */
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition = 0L
    /**
     * Recreated on each initializePlayer call and used only by updateTimer to post
     * updateProgressAction.
     */
    private var timeUpdateHandler: Handler? = null
    private var playerLayoutView: View? = null
    private var mContext: Context? = null
    /**
     * Ads in playback order. getPreparedMediaSource adds one source per entry in the same order,
     * so the player's window index is used directly as an index into this list.
     */
    private var mMediaList: ArrayList<AdData>? = null

    /**
     * Per-ad tracking flags. The runnable sets each one at most once, each later flag requires the
     * earlier ones, and resetQuartileEvent clears them all for the next ad.
     */
    private var startEvent = false
    private var firstQuartileEvent = false
    private var secondQuartileEvent = false
    private var thirdQuartileEvent = false
    private var fourthQuartileEvent = false

    /**
     * Position thresholds in milliseconds, computed from the current ad's content duration in
     * startQuartileEvents.
     */
    private var firstQuartileEventTime = 0.0
    private var secondQuartileEventTime = 0.0
    private var thirdQuartileEventTime = 0.0
    private var fourthQuartileEventTime = 0.0

    /**
     * The current tracking poll. It is kept so that the previous ad's runnable can be removed
     * before a new one is posted.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    private var trackingEvents: TrackingEvents? = null
    private var gCCB: String? = null
    /**
     * One entry per ad whose tracking has started. The running poll writes failure codes only into
     * the last entry.
     */
    private val trackerStats = ArrayList<JioAdVideoManager.AdTrackerStats>()
    private val playerPlaybackState: PlayerPlaybackState

    private val seconds: Long
        get() = TimeUnit.MILLISECONDS.toSeconds(player?.currentPosition!!)

    /**
     * Used only in log lines. Whole seconds are truncated, so 2750 ms gives 2, and the value is 0
     * when there is no player.
     */
    private val playerCurrentPositionInSec: Long
        get() = if (player != null) {
            val millis = player?.currentPosition!!
            TimeUnit.MILLISECONDS.toSeconds(millis)
        } else 0

    private val currentWindowIndex: Int
        get() = player!!.currentWindowIndex

    /**
     * This is -1 while the list is empty. startQuartileEvents adds an entry before posting the
     * runnable that reads it.
     */
    private val lastTrackerStatsIndex: Int
        get() = trackerStats.size - 1

    companion object {
        private const val skip_active = 5000L
    }

    private fun resetQuartileEvent() {
        startEvent = false
        firstQuartileEvent = false
        secondQuartileEvent = false
        thirdQuartileEvent = false
        fourthQuartileEvent = false
        firstQuartileEventTime = 0.0
        secondQuartileEventTime = 0.0
        thirdQuartileEventTime = 0.0
        fourthQuartileEventTime = 0.0
    }

    /**
     * Does nothing when the list is null or empty, or when mContext is unset. Otherwise it
     * attaches a new player to the view, seeks to the saved point and prepares the looped
     * concatenated source. It then registers the listener that switches to the online ad or
     * requests one to be cached, and finally applies playWhenReady.
     */
    public fun initializePlayer(mMediaList: ArrayList<AdData>?, param: AdsStatusListener) {
        JioLog.d("Offline: Inside Intialize player")
        if(mMediaList != null && !mMediaList.isEmpty() && mContext != null)
        {
            this.mMediaList = mMediaList
            resetQuartileEvent()
            JioLog.d("inside initializePlayer, list size " + mMediaList.size)
            player = SimpleExoPlayer.Builder(mContext!!).build()


            playerView?.setPlayer(player)

            playerView?.hideController()
            player?.seekTo(currentWindow, playbackPosition)

            JioLog.d("Offline: Before preparing player, list size " + mMediaList.size)
            // One looped source holds all files, so ExoPlayer moves from ad to ad as windows
            // within a single timeline.
            player?.prepare(getPreparedMediaSource(mMediaList), true, false)

            JioLog.d("Offline: MediaFiles Loaded in Exoplayer: ${player?.mediaItemCount}")
            timeUpdateHandler = Handler()
            player?.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(
                    playWhenReady: Boolean,
                    playbackState: Int
                ) {
                    JioLog.e("Offline: onPlayerStateChanged() called , PlayWhenReady: $playWhenReady : PlaybackState: ${playbackState}")
                    when (playbackState) {
                        // When the online ad is PREPARED or RECEIVED, the player is released, its
                        // layout is removed from the container and the owner is told STATE_ENDED.
                        // Otherwise a cache request for the online ad is made, with the looping
                        // infinite-duration pod variant.
                        Player.STATE_ENDED -> {

                            JioLog.d("Offline: STATE_ENDED, Online Ad State = ${jioAdView.adState}")
                            when (jioAdView.adState) {
                                JioAdView.AdState.PREPARED, JioAdView.AdState.RECEIVED -> {
                                    releasePlayer()
                                    adContainer?.removeView(playerLayoutView)
                                    playerPlaybackState.playbackState(playbackState)


                                }
                                else -> {
                                    // Without a network connection, the callback returns and no
                                    // cache request is made.
                                    if (!Utility.isInternetAvailable(mContext!!)) return
                                    // A request that is already in progress is not sent again.
                                    if (jioAdView.adState == JioAdView.AdState.REQUESTED || jioAdView.adState == JioAdView.AdState.RECEIVED) {
                                        return
                                    }
                                    JioLog.d("Offline: trying to cache online video")
                                    jioAdView.adpodVariant = Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP
                                    jioAdView.cacheAd()
                                }
                            }
                        }
                        // READY starts the progress polling. Tracking starts only if the start
                        // event has not fired, so a READY after mid-ad buffering does not restart
                        // the current ad's quartiles.
                        Player.STATE_READY -> {
                            JioLog.d("Offline: STATE_READY: onPlayerStateChanged()")
                            updateTimer()
                            if (!startEvent) startQuartileEvents()
                        }
                        Player.EVENT_TRACKS_CHANGED -> {
                            JioLog.d("Offline: EVENT_TRACKS_CHANGED, Online Ad State = ${jioAdView.adState}")
                            when (jioAdView.adState) {
                                JioAdView.AdState.PREPARED, JioAdView.AdState.RECEIVED -> {
                                    JioLog.d("Offline: online video is prepared, so loading online video")
                                    releasePlayer()
                                    param
                                        .onAdCompleted(jioAdView)

                                }
                                else -> {
                                    if (!Utility.isInternetAvailable(mContext!!)) return
                                    if (jioAdView.adState == JioAdView.AdState.REQUESTED || jioAdView.adState == JioAdView.AdState.RECEIVED) {
                                        return
                                    }
                                    JioLog.d("Offline: trying to cache online video")
                                    jioAdView.adpodVariant = Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP
                                    jioAdView.cacheAd()
                                }
                            }
                        }
                    }
                }

                // Fires when playback moves to another window, including the wrap from the last ad
                // back to the first. It hands over to the online ad if one is ready; otherwise it
                // restarts tracking for the new ad.
                override fun onPositionDiscontinuity(reason: Int) {
                    JioLog.d("Offline: onPositionDiscontinuity(), Online Ad State = ${jioAdView.adState}")
                    when (jioAdView.adState) {
                        JioAdView.AdState.PREPARED, JioAdView.AdState.RECEIVED -> {
                            JioLog.d("Offline: online video is prepared, so loading online video")
                            releasePlayer()
                            param
                                .onAdCompleted(jioAdView)

                        }
                        else -> {
                            startQuartileEvents()
                        }
                    }
                }

                // If no online ad is ready, the owner receives the current ad's media object
                // through onAdChange (window 0 is used when the player is null). A cache request
                // then follows, and unlike the state branches it has no internet check here.
                override fun onTracksChanged(
                    trackGroups: TrackGroupArray,
                    trackSelections: TrackSelectionArray
                ) {
                    JioLog.d("Offline onTracksChanged() called, Online Ad State = ${jioAdView.adState}")
                    when (jioAdView.adState) {
                        JioAdView.AdState.PREPARED, JioAdView.AdState.RECEIVED -> {
                            JioLog.d("Offline: online video is prepared, so loading online video")
                            releasePlayer()
                            param
                                .onAdCompleted(jioAdView)
                        }
                        else -> {

                            param
                                .onAdChange(mMediaList[player?.currentWindowIndex ?: 0].mediaObject)

                            if (jioAdView.adState == JioAdView.AdState.REQUESTED || jioAdView.adState == JioAdView.AdState.RECEIVED) {
                                return
                            }
                            JioLog.d("Offline: trying to cache online video")
                            jioAdView.adpodVariant = Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP
                            jioAdView.cacheAd()
                        }
                    }
                }

                // retry re-prepares the current source after a playback error, and playback
                // continues with the same media list.
                override fun onPlayerError(error: ExoPlaybackException) {
                    player?.retry()
                }

                override fun onTimelineChanged(
                    timeline: Timeline,
                    reason: Int
                ) {
                }
            })
            player?.addVideoListener(object : VideoListener {
                override fun onVideoSizeChanged(
                    width: Int,
                    height: Int,
                    unappliedRotationDegrees: Int,
                    pixelWidthHeightRatio: Float
                ) {
                }
            })

            player?.playWhenReady = playWhenReady

        }

    }

    /**
     * Resets the flags and builds tracking state for the ad at the current window: its tracking
     * URLs, the value from Utility.getCcbValue and a new trackerStats entry. It then computes the
     * thresholds and posts a runnable that checks the position every second. Any earlier runnable
     * is removed first, so only one poll runs at a time.
     */
    private fun startQuartileEvents() {
        resetQuartileEvent()
        if (player != null) {
            val player_duration = player!!.contentDuration.toDouble()
            JioLog.d("JIO-Quartile: player duration= " + player_duration + " and currentWindowIndex " + player?.currentWindowIndex)
            if (mMediaList == null || mMediaList?.size == 0) {
                return
            }
            // The window index selects the AdData, matching the order in getPreparedMediaSource.
            val lAdData = mMediaList!![player!!.currentWindowIndex]
            if (lAdData.mediaObject == null || lAdData.mediaObject == "") {
                JioLog.d("Offline: MediaObject is null")
            } else {
                JioLog.d("Offline: MediaObject : " + lAdData.mediaObject)
            }

            trackingEvents = Util.getTrackingUrls(lAdData.mediaObject)
            if (trackingEvents == null) {
                JioLog.d("Offline: Tracking Events are null")
            } else {
                JioLog.d("Offline: Tracking Events are not null")
            }
            gCCB = Utility.getCcbValue(mContext, lAdData.mAdSpotID)
            trackerStats.add(JioAdVideoManager.AdTrackerStats(lAdData.mediaFilePath,gCCB!!))
            // For a 20000 ms ad, the thresholds are 5000, 10000, 15000 and 19000 ms. Complete is
            // set one second before the end so that a one-second poll can reach it before the
            // position wraps to the next ad.
            firstQuartileEventTime = player_duration * 0.25
            secondQuartileEventTime = player_duration * 0.50
            thirdQuartileEventTime = player_duration * 0.75
            fourthQuartileEventTime = player_duration * 1.00 - 1000
            // Removes the previous ad's poll from its own handler before a new handler replaces
            // it.
            runnable?.let { handler?.removeCallbacks(it) }
            handler = Handler()
            runnable = object : Runnable {
                override fun run() {
                    try {
                        val playerCurrentPosition = player!!.currentPosition.toDouble()
                        val stats = trackerStats[lastTrackerStatsIndex]

                        // Start fires on the first tick with a position above zero. The impression
                        // URLs are fired first, then the start trackers.
                        if (playerCurrentPosition > 0 && !startEvent) {
                            JioLog.d("START" + "-" + playerCurrentPositionInSec + " and Index- " + currentWindowIndex)
                            startEvent = true
                            Util.fireImpressionUrl(mContext, lAdData.mediaObject,gCCB)
                            JioLog.d("Offline: Firing Impression URLs Completed")

                            if (trackingEvents != null && trackingEvents!!.start != null) {
                                // A false return from fireTrackingEvents records code 1 in this
                                // ad's stats. The later events record 2, 3 and 4 for the quartiles
                                // and 5 for complete.
                                if (!Util.fireTrackingEvents(mContext, trackingEvents!!.start,gCCB)) {
                                    stats.mStats.add(1)
                                }
                            }
                            else JioLog.d("Offline: Start Tracking is Null")
                        }
                        // Each check requires the earlier flags, so events fire in order. Several
                        // can still fire in one tick: a first tick at 6000 ms of a 20000 ms ad
                        // fires start and then the first quartile.
                        if (startEvent && !firstQuartileEvent && playerCurrentPosition >= firstQuartileEventTime) {
                            JioLog.d("FIRST" + "-" + playerCurrentPositionInSec + " and Index- " + currentWindowIndex)
                            firstQuartileEvent = true
                            if (trackingEvents != null && trackingEvents!!.firstQuartile != null) {
                                if (!Util.fireTrackingEvents(mContext, trackingEvents?.firstQuartile,gCCB)) {
                                    stats.mStats.add(2)
                                }
                            }
                            else JioLog.d("Offline: firstQuartile Tracking is Null")
                        }
                        if (firstQuartileEvent && !secondQuartileEvent && playerCurrentPosition >= secondQuartileEventTime) {
                            JioLog.d("Midpoint" + "-" + playerCurrentPositionInSec + " and Index- " + currentWindowIndex)
                            secondQuartileEvent = true
                            if (trackingEvents != null && trackingEvents!!.midpoint != null) {
                                if (!Util.fireTrackingEvents(mContext, trackingEvents?.midpoint,gCCB)) {
                                    stats.mStats.add(3)
                                }
                            }
                            else JioLog.d("Offline: Midpoint Tracking is Null")
                        }
                        if (firstQuartileEvent && secondQuartileEvent && !thirdQuartileEvent && playerCurrentPosition >= thirdQuartileEventTime) {
                            JioLog.d("THIRD" + "-" + playerCurrentPositionInSec + " and Index- " + currentWindowIndex)
                            thirdQuartileEvent = true
                            if (trackingEvents != null && trackingEvents!!.thirdQuartile != null) {
                                if (!Util.fireTrackingEvents(mContext, trackingEvents?.thirdQuartile,gCCB)) {
                                    stats.mStats.add(4)
                                }
                            }
                            else JioLog.d("Offline: ThirdQuartile Tracking is Null")
                        }
                        if (firstQuartileEvent && secondQuartileEvent && thirdQuartileEvent && !fourthQuartileEvent && playerCurrentPosition >= fourthQuartileEventTime) {
                            JioLog.d("Complete" + "-" + playerCurrentPositionInSec + " and Index-" + currentWindowIndex)
                            fourthQuartileEvent = true
                            if (trackingEvents != null && trackingEvents!!.complete != null) {
                                if (!Util.fireTrackingEvents(mContext, trackingEvents?.complete,gCCB)) {
                                    stats.mStats.add(5)
                                }
                            }
                            else JioLog.d("Offline: Complete Tracking is Null")


                            // Without network, the stats of this ad are appended to the stored offline tracker stats
                            if(!Utility.isInternetAvailable(mContext!!))
                            {
                                val gson = Gson()
                                var statsList = ArrayList<JioAdVideoManager.AdTrackerStats>()
                                val mGson = Util.getOfflineTrackerStats(mContext!!, "trackerStats")
                                if (mGson.isNotEmpty()) {
                                    statsList = gson.fromJson(mGson, object : TypeToken<ArrayList<JioAdVideoManager.AdTrackerStats>>() {}.type)
                                }

                                statsList.add(stats)
                                Util.storeOfflineTrackersInSp(mContext!!, gson.toJson(statsList))
                            }
                        }
                        // The runnable reposts itself every 1000 ms until complete has fired, and
                        // then the poll stops for this ad.
                        if (!firstQuartileEvent || !secondQuartileEvent || !thirdQuartileEvent || !fourthQuartileEvent) {
                            handler!!.postDelayed(this, 1000)
                        }
                    } catch (e: Exception) {
                        Utility.printStacktrace(e)
                    }
                }
            }
            handler!!.postDelayed(runnable!!, 0)
        }
    }

    /**
     * Replaces everything in the container with the inflated layout and finds the player view by
     * its tag. It installs a click handler that fires the click URLs of the ad at the current
     * window.
     */
    private fun init(context: Context, mAdContainer: FrameLayout, customContainer: Int) {
        JioLog.d("Offline: Inside INIT")
        mContext = context
        adContainer = mAdContainer
        playerLayoutView = LayoutInflater.from(context).inflate(customContainer, null)
        adContainer?.removeAllViews()
        adContainer?.addView(playerLayoutView)
        playerView =
            playerLayoutView?.findViewWithTag(JioNativeAd.TAGS.EXO_PLAYER)
        playerView?.setOnClickListener {
            val lAdData = mMediaList!![player!!.currentWindowIndex]
            if (lAdData.mediaObject == null) {
                JioLog.d("Offline: lAdData is null")
            } else {
                JioLog.d("Offline: lAdData is not null")
            }
            Util.fireClickUrls(mContext, lAdData.mediaObject.toString())
        }
        resetQuartileEvent()
    }

    /**
     * Stops playback first, then saves the window and position before release. Calling it again
     * after release does nothing, because player is already null.
     */
    internal fun releasePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
            player!!.stop()
            playbackPosition = player!!.currentPosition
            currentWindow = player!!.currentWindowIndex
            player!!.release()
            player = null
        }
    }

    /**
     * Re-posts itself aligned to the next whole second of playback. At 3850 ms the delay is 150,
     * which is under 200, so it becomes 1150; at 3200 ms it is 800. While paused or buffering the
     * delay is a flat 1000. A null player counts as IDLE, and IDLE or ENDED stops the polling.
     */
    private fun updateTimer() {
        val position: Long
        var playerState: Int? = null
        if (player == null) {
            JioLog.d("Offline: Player is null inside update timer")
        }
        position = if (player == null) 0 else player!!.currentPosition

        if (timeUpdateHandler != null) {
            // Removes any pending post first, so at most one updateProgressAction is queued.
            timeUpdateHandler!!.removeCallbacks(updateProgressAction)
        }
        playerState = if (player == null) {
            JioLog.d("Offline: Player is null hence returning state IDLE")
            Player.STATE_IDLE
        } else {
            JioLog.d("Offline: Setting player playbackstate " + player?.playbackState.toString())
            player?.playbackState
        }
        // Keep polling only while the player is neither idle nor ended
        if (!(playerState != null && playerState == Player.STATE_IDLE || playerState != null && playerState == Player.STATE_ENDED)) {
            var delayMs: Long
            if (player!!.playWhenReady && playerState != null && playerState == Player.STATE_READY) {
                delayMs = 1000 - position % 1000
                if (delayMs < 200) {
                    delayMs += 1000
                }
            } else {
                delayMs = 1000
            }
            if (timeUpdateHandler != null) {
                timeUpdateHandler!!.postDelayed(updateProgressAction, delayMs)
            }
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks in updateTimer can match what was posted.
     */
    private val updateProgressAction = Runnable { updateTimer() }

    /**
     * Creates one progressive source per entry, reading each mediaFilePath as a URI, and wraps the
     * concatenation in LoopingMediaSource so the last ad is followed by the first. A null list
     * gives a looped empty concatenation.
     */
    private fun getPreparedMediaSource(mediaList: ArrayList<AdData>?): MediaSource {
        val concatenatingMediaSource = ConcatenatingMediaSource()
        if (mediaList != null) {
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                mContext!!,
                mContext!!.packageName
            )
            for (mediaFileObj in mediaList) {
                JioLog.d("Adding URL " + mediaFileObj.mediaFilePath + " to Player")

                val uri =
                    Uri.parse(mediaFileObj.mediaFilePath)
                val mediaSources = ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri)
                concatenatingMediaSource.addMediaSource(mediaSources)
            }
        } else {
            JioLog.d("Media Player is null inside getPreparedMediaSource")
        }
        return LoopingMediaSource(concatenatingMediaSource)
    }

    /**
     * False when there is no player, and also when the player exists but is paused or buffering.
     */
    fun isPlayerRunning(): Boolean {
        return player != null && player!!.isPlaying
    }

    /**
     * Callback to the owner. This class calls it with STATE_ENDED after the offline player is
     * removed in favour of the online ad.
     */
    interface PlayerPlaybackState {
        fun playbackState(state: Int)
    }

    /**
     * Calls the init helper with the container and layout id, then stores the callback.
     */
    init {
        init(context, frameLayout, customContainer)
        playerPlaybackState = state
    }

    /**
     * Reads ads[0].meta.title from the current ad's media object JSON. A missing title gives an
     * empty string from optString, and any parse failure or missing object returns "".
     */
    fun getAdTitle(): String {
        var adTitle: String? = ""
        var lAdData: AdData? = null
        if (mMediaList != null) {
            lAdData = mMediaList!![player!!.currentWindowIndex]
            if (lAdData!!.mediaObject != null) {
                try {
                    val jsonObj = JSONObject(lAdData!!.mediaObject)
                    val jsonArray = jsonObj.optJSONArray("ads")
                    val adObj = jsonArray!!.optJSONObject(0)
                    val meta = adObj.optJSONObject("meta")
                    adTitle = meta.optString("title")
                } catch (e: Exception) {
                    JioLog.e(Utility.printStacktrace(e))
                    return ""
                }
            }
        }
        return adTitle ?: ""
    }

    /**
     * Reads ads[0].media.duration as a string and converts it, so "30" gives 30. A non-numeric or
     * missing value throws inside the try, which returns 0.
     */
    fun getAdDuration(): Int {
        var lAdData: AdData? = null
        if (mMediaList != null) {
            lAdData = mMediaList!![player!!.currentWindowIndex]
            if (lAdData!!.mediaObject != null) {
                try {
                    val jsonObj = JSONObject(lAdData!!.mediaObject)
                    val jsonArray = jsonObj.optJSONArray("ads")
                    val adObj = jsonArray!!.optJSONObject(0)
                    val media = adObj.optJSONObject("media")
                    val duration = media.optString("duration")
                    return duration.toInt()
                } catch (e: Exception) {
                    JioLog.e(Utility.printStacktrace(e))
                    return 0
                }
            }
        }
        return 0
    }

    /**
     * Here caption holds clickThroughUrl and description holds ctaUrl. The result is true when
     * brandUrl is non-empty, or when ctaUrl or clickThroughUrl is non-empty and
     * Utility.isIntentActivityPresent accepts it; && binds tighter than ||.
     */
    fun isAdClickable(): Boolean {

        var url: String? = ""
        var caption: String? = ""
        var description: String? = ""

        if(mMediaList != null) {
            var data = mMediaList!![player!!.currentWindowIndex]
            if (data.videoAdData!!.brandUrl != null) url = data.videoAdData!!.brandUrl
            if (data.videoAdData!!.clickThroughUrl != null) caption =
                data.videoAdData!!.clickThroughUrl
            if (data.videoAdData!!.ctaUrl != null) description = data.videoAdData!!.ctaUrl
        }else JioLog.d("Offline: Medialist is empty")

        return (!TextUtils.isEmpty(url)
                || !TextUtils.isEmpty(description) && Utility.isIntentActivityPresent(
            mContext,
            description
        )
                || !TextUtils.isEmpty(caption) && Utility.isIntentActivityPresent(
            mContext,
            caption
        ))
    }

    /**
     * Returns "Visit Advertiser" unless the current ad's videoAdData has a ctaText.
     */
    fun getCtaText(): String {
        var ctaText = "Visit Advertiser"
        var lAdData: AdData? = null
        if (mMediaList != null) {
            lAdData = mMediaList!![player!!.currentWindowIndex]
            if (lAdData!!.videoAdData != null && lAdData!!.videoAdData!!.ctaText != null) ctaText = lAdData!!.videoAdData!!.ctaText!!
        }
        return ctaText
    }

    /**
     * Returns the current ad's metaID, or "" when there is no list.
     */
    fun getUniqueAdId(): String {
        var lAdData: AdData? = null
        return if (mMediaList != null) {
            lAdData = mMediaList!![player!!.currentWindowIndex]
            lAdData!!.metaID
        } else ""
    }

    fun setCustomContainer(customContainer: Int) {
    }

}
