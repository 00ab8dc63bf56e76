package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.app.Activity
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.DeviceConfiguration
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.enums.Device

/**
 * Live-TV ExoPlayer screen driven by D-pad and media keys, with IMA ads and seek, playback and ad
 * analytics.
 */
class LiveExoplayerFargment : Fragment(), Player.EventListener,
    PlayerControlView.VisibilityListener,
    PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface,
    JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    private var player: SimpleExoPlayer? = null

    private var TAG: String = javaClass.simpleName
    private val mHandler = Handler()
    private var overlayFragment: LivePlayer? = null
    @JvmField
    var mPlayerType = 0
    private var playIcon: ImageView? = null

    private var sourceScreen: String? = ""
    private var itemObject: Any? = null
    private var mUsAnalytics: USAnalytics? = null
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var mFragmentHost: FragmentHost? = null
    private var mChannelID: Int = 0

    private var imaAdsLoader: ImaAdsLoader? = null
    private var imaAdEventListener: AdEvent.AdEventListener? = null
    private var adTagUriString: String? = null
    private lateinit var simpleExoPlayerView: StyledPlayerView

    private var isSeekStart = false
    private var seekStartPosition: Long = 0
    private val forwardSeekHandler = Handler()
    private val backwardSeekHandler = Handler()
    private lateinit var forwardSeekBar: Runnable
    private lateinit var backwardSeekBar: Runnable
    private var build: CustomTrackSelectionDialogBuilder? = null



    private fun sendOnSeekStartEvent() {
        YuppLog.d(TAG, "#sendOnSeekStartEvent")
        if (mUsAnalytics != null) {
            mUsAnalytics!!.handleSeekStart(player!!.currentPosition.toInt())
        }

        // Kept in milliseconds as a Long. The analytics start call above gets the same value
        // truncated to Int.
        seekStartPosition = player!!.currentPosition
        isSeekStart = true
    }

    private fun sendOnSeekEndEvent() {
        YuppLog.d(TAG, "#sendOnSeekEndEvent")
        // The end report is debounced by 600 ms. Removing the pending runnable first means quick
        // repeated releases produce one report, taken from the position 600 ms after the last one.
        mHandler.removeCallbacks(runnableSeekBar)
        mHandler.postDelayed(runnableSeekBar, 600)
        AnalyticsUtils.getInstance()
            .trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_SEEK, sourceScreen)
        isSeekStart = false
    }

    /**
     * Needs both analytics and a player. If playback is paused once the seek settles, the paused
     * state is reported again.
     */
    private val runnableSeekBar = Runnable {
        if (mUsAnalytics != null && player != null) {
            mUsAnalytics!!.handleSeekEnd(player!!.currentPosition.toInt(), seekStartPosition)
            if (!player!!.playWhenReady) {
                mYuppExoAnalyticsInterface!!.updatePauseStateProgramChange()
            }
        }
    }

    private val onKeyListener =
        View.OnKeyListener { view, keyCode, event ->
            YuppLog.e(TAG, "#onKeyListener#onKey")
            false
        }


    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        YuppLog.e(TAG, "#onKeyDown keyCode :" + keyCode)
        if (player != null && player!!.isPlayingAd && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            // Move focus to the ad overlay while an ad plays
            (simpleExoPlayerView.overlayFrameLayout as FrameLayout).requestFocus()
            // The press is still handed to the host after focus moves.
            return mFragmentHost!!.callSuperOnKeyDown(keyCode, event)
        }
        if (player != null && !player!!.isPlayingAd) {
            when (keyCode) {
                // Left and right are not consumed here and are not passed to the host either.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_LEFT")
                    return false
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_RIGHT")
                    return false
                }
                // Consumed on key-down. The matching key-up goes to the host.
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> return true
                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_MEDIA_REWIND")
                    if (player != null && overlayFragment != null) {
                        if (!isRewindPressed) {
                            isRewindPressed = true
                        }
                        // A negative delay is treated as zero, so each repeated key-down queues
                        // the runnable to run as soon as possible.
                        backwardSeekHandler.postDelayed(backwardSeekBar, -1000)
                    }
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    if (player != null && overlayFragment != null) {
                        if (!isForwardPressed) {
                            isForwardPressed = true
                        }
                        forwardSeekHandler.postDelayed(forwardSeekBar, -1000)
                    }
                    return true
                }
                // Channel keys do nothing here and fall through to the host call below.
                KeyEvent.KEYCODE_CHANNEL_UP -> {
                    val device = DeviceConfiguration.DEVICE_ID
                    val lebaraDevice = Device.LEBARA_COSHIP
                }
                KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    val device = DeviceConfiguration.DEVICE_ID
                    val lebaraDevice = Device.LEBARA_COSHIP
                }
            }
        }
        return mFragmentHost!!.callSuperOnKeyDown(keyCode, event)
    }


    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        YuppLog.e(TAG, "#onKeyUp keyCode :" + keyCode)
        // On India builds with mPlayerType 1, left, up, channel-up and page-up go to the previous
        // channel, and right, down, channel-down and page-down go to the next. Every other key
        // goes to the host. This branch returns before the ad check below, so it also runs while
        // an ad plays.
        if (player != null && NavigationUtils.isIndia() && mPlayerType == 1) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_PAGE_UP -> {
                    overlayFragment?.getChannelNavigationInfo(mChannelID, "previous")
                    return true
                }
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PAGE_DOWN -> {
                    overlayFragment?.getChannelNavigationInfo(mChannelID, "next")
                    return true
                }
                else -> return mFragmentHost!!.callSuperOnKeyUp(keyCode, event)
            }
        }
        if (player != null && !player!!.isPlayingAd) {
            when (keyCode) {
                KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PAUSE")
                    if (overlayFragment != null && player != null) {
                        // Only acts when playback is running, so a repeated pause key changes
                        // nothing.
                        if (player!!.playWhenReady) {
                            playIcon!!.visibility = View.VISIBLE
                            overlayFragment!!.togglePlayback(
                                true,
                                this as PlaybackOverlayFragment.OnPlayPauseClickedListener
                            )
                        }
                    }
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PLAY")
                    if (overlayFragment != null && player != null) {
                        // Only acts when playback is paused.
                        if (!player!!.playWhenReady) {
                            playIcon!!.visibility = View.GONE
                            overlayFragment!!.togglePlayback(
                                true,
                                this as PlaybackOverlayFragment.OnPlayPauseClickedListener
                            )
                        }
                    }
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_NEXT -> return true
                // Releasing either key stops the repeat and clears both flags. If no seek start
                // was recorded, start and end are reported together.
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    if (player != null && overlayFragment != null) {
                        stopSeekBar()
                        isRewindPressed = false
                        isForwardPressed = false
                        if (!isSeekStart) {
                            sendOnSeekStartEvent()
                        }
                        sendOnSeekEndEvent()
                    }
                    return true
                }
                // Down shows the controls only when the overlay exists. The key is consumed either
                // way.
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (overlayFragment != null) {
                        showControls()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return false
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    // Passed on to the host below
                }
                else -> return mFragmentHost!!.callSuperOnKeyUp(keyCode, event)
            }
        }
        return mFragmentHost!!.callSuperOnKeyUp(keyCode, event)
    }


    //Helper Methods
    private fun pauseContent() {
        YuppLog.e(TAG, "#pauseContent")
        if (player != null) {
            if (player!!.playWhenReady) {
                playIcon!!.visibility = View.VISIBLE
                player!!.playWhenReady = false
                YuppLog.e(TAG, "#pauseContent#pause")
            }
        }
        // The loading indicator is hidden even when nothing was playing.
        showHidePlayerLoading(false)
    }


    private fun resumeContent() {
        if (player != null) {
            playIcon!!.visibility = View.GONE
            player!!.playWhenReady = true
        }
        showExoPlayerView(true)
    }


    //IMA Ads
    private fun releaseAdsLoader() {
        if (imaAdsLoader != null) {
            try {
                adTagUriString = null
                // The overlay is cleared both before and after release. Any exception is logged
                // and swallowed, so if release throws, imaAdsLoader stays non-null.
                if (simpleExoPlayerView.overlayFrameLayout != null)
                    simpleExoPlayerView.overlayFrameLayout!!.removeAllViews()
                imaAdsLoader!!.release()
                imaAdsLoader = null
                simpleExoPlayerView.overlayFrameLayout!!.removeAllViews()
            } catch (e: Exception) {
                YuppLog.e(TAG, "#createAdsMediaSource::Exception()" + e.message)
                e.printStackTrace()
            }
        }
    }


    override fun onPlayPauseClicked(userPaused: Boolean) {
        if (overlayFragment != null) {
            // The icon is chosen from the state before the toggle: playing shows the play icon,
            // paused hides it.
            playIcon!!.visibility = if (!player!!.playWhenReady) View.GONE else View.VISIBLE
            player!!.playWhenReady = !player!!.playWhenReady
        }
    }

    override fun onVisibilityChange(v: Int) {}

    fun setSourceScreen(source: String?) {
        sourceScreen = source
    }

    /**
     * True only for a source error whose cause chain holds an InvalidResponseCodeException while
     * the top-level cause message is exactly "Response code: 403". Any other code or error type
     * returns false.
     */
    private fun isTokenExpired(e: ExoPlaybackException): Boolean {
        YuppLog.e("tokenExpired", "got token expired exception" + e.cause!!.message)

        if (e.type == ExoPlaybackException.TYPE_SOURCE) {
            var ex: Throwable? = e.sourceException
            while (ex != null) {
                if (ex is HttpDataSource.InvalidResponseCodeException) {
                    if (e.cause!!.message == "Response code: 403") {
                        YuppLog.e("tokenExpired", "403 response so trying to get stream again")
                        return true
                    }
                }
                ex = ex.cause
            }
        }
        return false
    }


    fun initAds() {
        // The listener is replaced on every call, but the loader below is built only once. An
        // existing loader keeps the listener it was built with.
        imaAdEventListener = AdEvent.AdEventListener {
            YuppLog.e("adActvity", it.type.name)
            // The progress bar shows while content is paused for an ad and hides on load, start or
            // content resume.
            if (AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED == it.type) {
                MainActivity.activity.showProgressBar()
                YuppLog.e("adActvity CONTENT_PAUSE_REQUESTED", "1")

            }
            if (AdEvent.AdEventType.CONTENT_RESUME_REQUESTED == it.type) {
                MainActivity.activity.hideProgressBar()
                YuppLog.e("adActvity CONTENT_RESUME_REQUESTED", 3.toString())
            }
            if (AdEvent.AdEventType.STARTED == it.type) {
                MainActivity.activity.hideProgressBar()
                YuppLog.e("adActvity STARTED", 2.toString())
            }
            if (AdEvent.AdEventType.LOADED == it.type) {
                MainActivity.activity.hideProgressBar()
                YuppLog.e("adActvity loaded", 2.toString())
            }
            if (AdEvent.AdEventType.SKIPPED == it.type) {
                YuppLog.e("adActvity SKIPPED", "4")
            }
            if (AdEvent.AdEventType.ALL_ADS_COMPLETED == it.type) {
                YuppLog.e("adActvity completed", "5")
            }
        }

        if (imaAdsLoader == null) {
            val context = getValidActivity() as Activity
            imaAdsLoader = ImaAdsLoader.Builder(context)
                .setAdEventListener(imaAdEventListener!!)
                .setFocusSkipButtonWhenAvailable(true)
                .build()
        }
    }



    override fun onAdRequestFailed(noAdModel : NoAdModel?) {
        YuppLog.e("JIOADS", "No Ad Available")
        // Reports that no Jio ad was available.
        mYuppExoAnalyticsInterface!!.initIMAJIOUNAVEvent(itemObject, true)
    }



    fun onAdRequested(adInfo : AdInfo?) {
        // A null adInfo is reported as an IMA load. Otherwise the Jio ad details are reported.
        if (adInfo == null) {
            mYuppExoAnalyticsInterface!!.initImaAdEvent(itemObject, ima_add_loaded, true)
        } else {
            mYuppExoAnalyticsInterface!!.initIMAJIOAdsEvent(itemObject!!, adInfo, true)
        }
        YuppLog.e(" Entering", "$adTagUriString onAdRequested")
        // Always called, even with a null adTagUriString, which releaseAdsLoader sets.
        mYuppExoAnalyticsInterface!!.initMediaWithAds(adTagUriString, true)
    }



    companion object {
        /**
         * Companion fields are shared by every instance of this fragment, not kept per player.
         */
        private var isRewindPressed = false
        private var isForwardPressed = false
    }

}
