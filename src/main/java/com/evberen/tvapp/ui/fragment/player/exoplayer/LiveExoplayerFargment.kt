package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.ArrayList
import java.util.Arrays

/**
 * Fragment that plays live streams with ExoPlayer.
 */
class LiveExoplayerFargment : Fragment(), Player.EventListener,
        PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener,
        PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    private var audioManager: AudioManager? = null
    private var ft: FragmentTransaction? = null
    /**
     * resumeWindow and resumePosition start at 0, which is the first window at its start.
     */
    private var resumeWindow = 0
    private var resumePosition: Long = 0
    /**
     * Defaults to false. isInitPlayer below defaults to true.
     */
    private var isReInitPlayer = false
    var mFrameLayout: FrameLayout? = null

    private var shouldRestorePosition = false

    private var bitratekbps = 0
    private var dayCode: String? = null

    var partner_logo: ImageView? = null
    private var relatedvideotext_id: TextView? = null
    private var mForeground = false
    var mPlayerType = 0

    private var mAudioManagerAudioDeviceCallback: AudioManagerAudioDeviceCallback? = null
    private var audioTrackLanguage: String? = null

    private var isAudioTrackLangChanged = false
    private var upNextFrame: FrameLayout? = null
    private var overlayFrame: FrameLayout? = null
    var TAG = javaClass.simpleName

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, and it throws if that thread has no looper.
     */
    private val mHandler = Handler()
    private var artURl = ""
    private var frgmtManager: FragmentManager? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var isInitPlayer = true

    private var upNextPlayItemFragment: UpNextPlayItemFragment? = null

    private var adFrameLayout: FrameLayout? = null
    private var adHandler: Handler? = null
    private var adOverlayViewGroup: ViewGroup? = null
    private var adTagUriString: String? = null
    private var analyticsAutoPlay = false
    private var audioEventManager: AudioEventManager? = null
    private var backwardSeek: Long = 0
    private var bufferForPlaybackMs = 0
    private var build: CustomTrackSelectionDialogBuilder? = null
    private var channelIcon: ImageView? = null
    var container: View? = null
    private var drmSessionManager: DrmSessionManager? = null
    private var errorTextView: TextView? = null
    private var eventLogger: EventLogger? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var exoPlayerView: PlayerView? = null
    private var forwardSeek: Long = 0
    private var hasPreview = false
    private var iVPause: ImageView? = null
    private var iVPlay: ImageView? = null
    private var imaAdEventListener: AdEvent.AdEventListener? = null
    private var imaAdsLoader: ImaAdsLoader? = null
    private var isAdPlaying = false
    private var isAudioBitrateChanged = false
    private var isAudioTrackChanged = false
    private var isAutoPlay = false
    private var isDrm = false
    private var isJioAdPrepaired = false
    private var isOTPScreen = false
    var isPause = false
    private var isSeekStart = false
    private var itemObject: Any? = null
    private var jioAdsManager: JioAdsManager? = null
    private var lastSeenTrackGroupArray: TrackGroupArray? = null
    private var loadedAdTagUri: Uri? = null
    private var mActivity: Context? = null
    private var mAudioDigitalOutputEnabled = false
    private var mAudioPlugRegistered = false
    private var mBehindLiveWindow = false
    private var mChannelID = 0
    private var mFragmentHost: FragmentHost? = null
    var mPlayer: SimpleExoPlayer? = null
    private var mPlayerBundle: Bundle? = null
    private var mPreferenceUtils: PreferenceUtils? = null
    private var mPreviewTimer: CountDownTimer? = null
    private var mStreamList: List<*>? = null
    private var mSubtitleView: SubtitleView? = null
    private var mUrl: String? = null
    private var mUsAnalytics: USAnalytics? = null
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var mainHandler: Handler? = null
    private var mbundle: Bundle? = null
    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var mgroupindex = 0
    private var needRetrySource = false
    private var newMappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = null
    private var overlayFragment: LivePlayer? = null
    private var partnercode: String? = null
    private var playIcon: ImageView? = null
    private var player: SimpleExoPlayer? = null
    private var playerNeedsSource = false
    private var playerPosition: Long = 0
    private var playerPreviewTextView: TextView? = null
    private var playerResponse: Any? = null
    private var playerSettings: Button? = null
    private var playerWindow = 0
    private var playercurrentposition: Long = 0
    private var playerduration: Long = 0
    private var playerobject: Any? = null
    private var previewDuration: Long = 0
    private var previousSelectedAudioTrack = false
    private var programEndTime: Long = 0
    private var programRequested = false
    private var programStartTime: Long = 0
    private var progressBar: ProgressBar? = null
    private var promoUrl: String? = null
    private var seekPosition: Long = 0
    private var seekStartPosition: Long = 0
    private var simpleExoPlayerView: StyledPlayerView? = null
    private var skipAd = false
    private var startTimeInMillsec: Long = 0
    private var streamPosition = 0
    private var subtitlegroupindex = 0
    private var subtittleLanguage: String? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private var sourceScreen = ""
    /**
     * Each seek direction has its own handler. Clearing one handler's queue leaves pending
     * callbacks on the other handlers untouched.
     */
    private val forwardSeekHandler = Handler()
    private val backwardSeekHandler = Handler()
    private val forwardSeekToHandler = Handler()
    private val backwardSeekToHandler = Handler()
    private var certificate = ""
    private var previewMessage = ""


    private var playBackState = 0

    /**
     * Starts as IDLE until playback reports a state.
     */
    private var mPlaybackState = LeanbackPlaybackState.IDLE


    /**
     * Starts as true, so the ad counts as failed until this flag is set to false.
     */
    private var isJioAdFailed = true


    private val onKeyListener: View.OnKeyListener

    private var isOverlayPlayerReadyCalled = false


    var premierResponse: PremierStreamResponse? = null
    val premierStreamPingRunnable: Runnable
    val premierPingHandler = Handler()

    private val mAudioPlugOutputDevice: String
    private val mListenAudioPlug = false
    private var audiotrackList: ArrayList<String>? = null
    private var savedAudiotrackList: ArrayList<String>? = null
    private var subtitleList: MutableList<MediaItem.Subtitle>? = null

    private var epgChechHandler: Handler? = null
    private var epgChekRunnable: Runnable? = null
    private val autoPlayStatusListener: PlayerUtils.StatusListener
    private val forwardSeekBar: Runnable
    private val backwardSeekBar: Runnable
    private val forwardSeekToRunnable: Runnable
    private val rewindSeekToRunnable: Runnable
    private val runnableSeekBar: Runnable
    private val eventReceiver: BroadcastReceiver
    companion object {
        /**
         * These live in the companion object, so they are shared across all instances and outlive
         * any one fragment.
         */
        var isForwardPressed = false
        var isRewindPressed = false
        const val DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties"
        const val PREFER_EXTENSION_DECODERS = "prefer_extension_decoders"
        const val PLAYER_URL = "playerurl"
        const val DRM_LICENSE_URL = "drm_license_url"
        const val DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid"
        const val EXTENSION_EXTRA = "extension"
        private const val SEEK_TIME = 10000
        /**
         * A single meter is shared by every instance, so its bandwidth estimate carries over from
         * one fragment to the next.
         */
        private val BANDWIDTH_METER = DefaultBandwidthMeter()
        /**
         * True only when the failure is a source error whose cause chain contains a
         * BehindLiveWindowException at any depth. Any other error type gives false without looking
         * at causes.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            // This check has to come first, because ExoPlaybackException.sourceException throws an
            // IllegalStateException when the type is not TYPE_SOURCE.
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = e.sourceException
            // Walks the cause chain outward and stops at the first null cause. A wrapped error
            // such as an IOException caused by BehindLiveWindowException still matches.
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        private var DEFAULT_COOKIE_MANAGER: CookieManager = CookieManager()

        /**
         * Runs once when the class loads. Every instance of this fragment shares the same manager,
         * which accepts cookies only from the server that the request was sent to.
         */
        init {
            DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
        }
    }
    enum class LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Inner class, so it can reach this fragment's TAG and togglePlayer. Android also calls
     * onAudioDevicesAdded right after registration, listing the devices already connected, so
     * togglePlayer(false) runs once as soon as the callback is registered.
     */
    private inner class AudioManagerAudioDeviceCallback : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG,
                "onAudioDevicesAdded :: " + Arrays.toString(addedDevices))
            // A device being added passes false. A device being removed passes true.
            togglePlayer(false)
        }

        override fun onAudioDevicesRemoved(devices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG,
                "onAudioDevicesRemoved :: " + Arrays.toString(devices))
            togglePlayer(true)
        }
    }

}
