package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AdPosition
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse

/**
 * Live ExoPlayer fragment: handles ad events, sets up analytics for the playing stream
 * and keeps the premium stream response.
 */
class LiveExoplayerFargment : Fragment(), Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    private var mActivity: Context? = null
    private var player: SimpleExoPlayer? = null
    private var mFragmentHost: FragmentHost? = null
    private var mUrl: String? = null
    private var eventLogger: EventLogger? = null

    private lateinit var simpleExoPlayerView: StyledPlayerView
    private var itemObject: Any? = null
    private var startTimeInMillsec: Long = 0
    var mPlayerType = 0
    private var streamPosition = 0
    private var mStreamList: List<*>? = null
    private var isAdPlaying: Boolean = false
    private var overlayFrame: FrameLayout? = null
    private var seekPosition: Long = 0
    private var overlayFragment: LivePlayer? = null
    private var sourceScreen = ""
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var mUsAnalytics: USAnalytics? = null
    var partner_logo: ImageView? = null
    private var epgChechHandler: Handler? = null
    private var epgChekRunnable: Runnable? = null
    private var analyticsAutoPlay: Boolean = false
    private var partnercode: String? = null
    private var bitratekbps = 0
    var premierResponse: PremierStreamResponse? = null

    private fun onAdEvent(adEvent: AdEvent) {
        val action = adEvent.type
        val ad = adEvent.ad
        when (action) {
            // All three events end the ad the same way, so the log text names only the fetch
            // error.
            AdEvent.AdEventType.ALL_ADS_COMPLETED, AdEvent.AdEventType.TAPPED, AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                YuppLog.e("AdEvent ::", "AD_BREAK_FETCH_ERROR : ")
                partner_logo!!.visibility = View.VISIBLE
                isAdPlaying = false
                simpleExoPlayerView.overlayFrameLayout?.visibility = View.GONE
                try {
                    // overlayFrameLayout may be null here; the forced access then throws and the
                    // catch skips the cleanup.
                    simpleExoPlayerView.overlayFrameLayout!!.removeAllViews()
                } catch (e: java.lang.Exception) {
                }
                mUsAnalytics?.handleAdEnd("0")
                togglePlayer(true)
                // Returns content to the position saved before the ad, when one was saved.
                if (seekPosition > 0) player?.seekTo(seekPosition)
                try {
                    // The transaction is committed only while the fragment is attached and its
                    // activity alive; any failure is swallowed.
                    if (activity != null && !requireActivity().isDestroyed() && isAdded() && overlayFragment != null) {
                        if (mFragmentHost != null) {
                            if (mFragmentHost!!.playerState == 1) {
                                val ft = parentFragmentManager.beginTransaction()
                                ft.replace(overlayFrame!!.id, overlayFragment!!).commit()
                                // Setting player overlay
                                overlayFrame!!.visibility = View.VISIBLE
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {}

            }

            AdEvent.AdEventType.LOADED -> {
                showProgress(true)
                partner_logo!!.visibility = View.GONE
                YuppLog.e("AdEvent ::", "LOADED : ")

            }

            AdEvent.AdEventType.STARTED -> {
                YuppLog.e("AdEvent ::", "STARTED : ")
                isAdPlaying = true
                if (player != null) {
                    showHidePlayerLoading(false)
                    showProgress(false)
                    togglePlayer(true)
                }
                mUsAnalytics?.handleAdStart(AdPosition.PREROLL)
                // The ad overlay is shown only when the host reports state 1, otherwise hidden.
                if (mActivity != null && mFragmentHost!!.playerCurrentState == 1) {
                    if (player != null) {
                        if (player!!.isPlayingAd) {
                            // Without an overlay frame there is nothing to show or hide, so
                            // handling stops.
                            if (simpleExoPlayerView.overlayFrameLayout == null) return
                            simpleExoPlayerView.overlayFrameLayout!!.visibility = View.VISIBLE
                        }
                    }
                } else {
                    if (player != null) {
                        if (player!!.isPlayingAd) {
                            if (simpleExoPlayerView.overlayFrameLayout == null) return
                            simpleExoPlayerView.overlayFrameLayout!!.visibility = View.GONE
                        }
                    }
                }
            }
            AdEvent.AdEventType.COMPLETED -> {
                YuppLog.e("AdEvent ::", "COMPLETED : ")
                partner_logo!!.visibility = View.VISIBLE
                simpleExoPlayerView.overlayFrameLayout?.visibility = View.GONE
                try {
                    simpleExoPlayerView.overlayFrameLayout!!.removeAllViews()
                } catch (e: java.lang.Exception) {
                }
                try {
                    simpleExoPlayerView.overlayFrameLayout!!.isFocusable = false
                    simpleExoPlayerView.overlayFrameLayout!!.isFocusableInTouchMode = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (mFragmentHost!!.playerState == 1) {
                    showPlayerOverlay()
                }
                isAdPlaying = false
                mUsAnalytics?.handleAdEnd("0")
                togglePlayer(true)
                if (seekPosition > 0) player?.seekTo(seekPosition)
                // The overlay fragment is created once, after the first completed ad; itemObject
                // must be a Parcelable and non-null here.
                if (overlayFragment == null) {
                    overlayFragment = LivePlayer()
                    val bundle = Bundle()
                    bundle.putParcelable("play_item", itemObject as Parcelable?)
                    bundle.putParcelable("info_play_item", itemObject as Parcelable?)
                    overlayFragment!!.arguments = bundle
                    val ft  = parentFragmentManager.beginTransaction()
                    ft.replace(overlayFrame!!.id, overlayFragment!!).commit()
                    overlayFragment!!.setData(itemObject!!)
                }
                // Start time is reset here so content timing excludes the ad.
                startTimeInMillsec = System.currentTimeMillis()

            }
            AdEvent.AdEventType.SKIPPED -> {
                partner_logo!!.visibility = View.VISIBLE
                mUsAnalytics?.handleAdSkipped("0")
               YuppLog.e("AdEvent ::", "SKIPPED : ")
            }
            AdEvent.AdEventType.PAUSED -> YuppLog.e("AdEvent ::", "PAUSED : ")
            AdEvent.AdEventType.RESUMED -> YuppLog.e("AdEvent ::", "RESUMED : ")
        }
    }

    fun initAnalytics(player: SimpleExoPlayer?, isResume: Boolean) {

        // Does nothing unless analytics, URL and player are all present.
        if (mUsAnalytics != null && mUrl != null && player != null) {
            YuppLog.e("ExoPlayerFragment", " #initAnalytics")
            // The previous analytics interface is cleaned up before a new one is attached, so
            // repeated calls on resume leave one instance bound to the player.
            if (mYuppExoAnalyticsInterface != null) mYuppExoAnalyticsInterface!!.cleanup()
            YuppLog.e("Before Conviva analyticsAutoPlay:", ":::$analyticsAutoPlay")
            if (mPlayerType == 2) {
                if (mStreamList != null) {
                    // The stream index is reported only when more than one stream exists; a
                    // single-stream list, a null list and every other player type than 2 report a
                    // fixed index (0, or -2 for non-type-2).
                    mUsAnalytics!!.setStreamPosition(if ((mStreamList!!.size) > 1) streamPosition else 0)
                } else {
                    mUsAnalytics!!.setStreamPosition(0)
                }
            } else {
                mUsAnalytics!!.setStreamPosition(-2)
            }
            mUsAnalytics!!.setContentInfoMetadata(
                mUrl,
                sourceScreen,
                itemObject,
                PreferenceUtils.instance(mActivity)
                    .getBooleanPreference("analyticsAutoPlay"),
                true,
                partnercode
            )
            // The autoplay preference is read for this session and then cleared, so only the first
            // session after it was set reports autoplay.
            analyticsAutoPlay = false
            PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
            mYuppExoAnalyticsInterface = YuppExoAnalyticsInterface(USAnalytics.getPlayStateMachine(), player)
            // Bitrate starts at 0 and is replaced below only once the player knows a video format.
            mYuppExoAnalyticsInterface!!.updateBitrate(0)
            eventLogger?.setmYuppExoAnalyticsInterface(mYuppExoAnalyticsInterface)
            USAnalytics.getPlayStateMachine().setPlayerVersion("2.13.3")
            mUsAnalytics!!.createSession()
            mYuppExoAnalyticsInterface!!.attachPlayer(player)

            if (player.getVideoFormat() != null) {
                // Format bitrate is in bits per second; dividing by 1,000,000 and multiplying by
                // 1024 gives the reported value, e.g. 2,000,000 becomes 2.0 * 1024 = 2048. An
                // unknown bitrate of -1 rounds to 0.
                bitratekbps = Math.round((player.getVideoFormat()!!.bitrate / 1000000f) * 1024)
                mUsAnalytics?.setBitrate(bitratekbps)
                mYuppExoAnalyticsInterface?.updateBitrate(bitratekbps)
            }
            if (mPlayerType == 1) {
                if (epgChechHandler == null) epgChechHandler = Handler()
                // Dropping any pending check before posting keeps at most one EPG check queued,
                // due one second after the latest init.
                epgChechHandler!!.removeCallbacks(epgChekRunnable)
                epgChechHandler!!.postDelayed(epgChekRunnable, 1000)
            }
        }
    }

    /**
     * Only stores the response; nothing is sent from here.
     */
    fun sendPremiumStreamStatus(streamResponse: PremierStreamResponse?) {
        premierResponse = streamResponse
    }

    /**
     * Reports premium player status 2.
     */
    private fun premierStreamPingRunnable() {
        sendPremiumPlayerStatus(2)
    }

}
