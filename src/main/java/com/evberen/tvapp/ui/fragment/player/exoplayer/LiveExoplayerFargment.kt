/*
 * Plays live and catch-up streams in an ExoPlayer hosted inside a fragment, deciding before
 * content starts whether a promo stream, a pre-roll ad or the main player comes first. startPlayer
 * is the entry point: it resolves the stream URL and ad tag and fills mPlayerBundle, and
 * initializePlayer turns that bundle into a player with track selection, optional DRM and an IMA
 * ads loader. Player callbacks (onPlaybackStateChanged, onPlayWhenReadyChanged, onPlayerError)
 * drive the overlay, analytics sessions, audio-language preferences, subtitle overrides and
 * retries after 403 responses. Key handlers run repeating runnables on dedicated handlers for
 * seeking, and lifecycle methods release and rebuild the player, saving seekPosition so playback
 * resumes where it stopped. Most state lives in mutable fields shared by these paths, so the order
 * in which flags such as isInitPlayer, isAutoPlay, isReInitPlayer and programRequested are set and
 * cleared decides what each callback does.
 */
package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSourceInputStream
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.evberen.analytics.plugin.impl.StateMachine
import com.evberen.firetv.R
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.YuppApplication
import com.evberen.tvapp.enums.DialogType
import com.evberen.tvapp.enums.ScreenType
import com.evberen.tvapp.ui.activity.MainActivity
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManagerCallbackListener
import com.evberen.tvapp.ui.interfaces.DialogListener
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AdPosition
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.CTAnalyticsUtils
import com.evberen.tvapp.util.Constants
import com.evberen.tvapp.util.DeviceConfiguration
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.Utils
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.YuppTVSDK
import com.evberen.yupptvsdk.enums.Device
import com.evberen.yupptvsdk.managers.Status.StatusManager
import com.evberen.yupptvsdk.model.AppConfig
import com.evberen.yupptvsdk.model.Channel
import com.evberen.yupptvsdk.model.ContinueWatching
import com.evberen.yupptvsdk.model.Error
import com.evberen.yupptvsdk.model.EPG
import com.evberen.yupptvsdk.model.Movie
import com.evberen.yupptvsdk.model.MovieDetail
import com.evberen.yupptvsdk.model.StreamResponse
import com.evberen.yupptvsdk.model.TVShowEpisodes
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG
import com.evberen.yupptvsdk.model.payment.StatusResponse
import com.evberen.yupptvsdk.model.search.SearchItem
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse
import com.evberen.yupptvsdk.model.stream.Stream
import com.evberen.yupptvsdk.model.stream.SubtittleInfo
import java.io.IOException
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.UUID

// Live player fragment built on ExoPlayer: seek, EPG refresh, auto-play,
// HDMI audio plug and key handling.
/**
 * Fragment that plays live streams with ExoPlayer.
 *
 * Player fragment for live and catch-up playback. It listens to player state, shows the overlay
 * controls, and when a stream ends it chooses between the preview dialog, the next stream in the
 * list, EPG auto-play, the up-next episode screen, or ending playback.
 *
 * Fragment that hosts the ExoPlayer view for live playback. It shows the stream-error dialog and
 * switches its overlay, logos, subtitles and error text between the docked and maximised player
 * states.
 *
 * Live-TV ExoPlayer screen driven by D-pad and media keys, with IMA ads and seek, playback and ad
 * analytics.
 *
 * Live ExoPlayer fragment: handles ad events, sets up analytics for the playing stream
 * and keeps the premium stream response.
 */
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class LiveExoplayerFargment : Fragment(), Player.EventListener,
        PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener,
        PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    //<editor-fold desc="Vars">
    private var audioManager: AudioManager? = null
    private var ft: FragmentTransaction? = null
    /**
     * Set by updateResumePosition from the player's window index and position, and reset by
     * clearResumePosition; the paired resumePosition holds C.TIME_UNSET when the current window
     * was not seekable at save time.
     */
    private var resumeWindow = 0
    private var resumePosition: Long = 0
    /**
     * Set whenever the player is released by a lifecycle callback or by releasePlayer, and cleared
     * at the next STATE_READY, where it makes the overlay and premium status messages run again as
     * they would on a first start.
     */
    private var isReInitPlayer = false
    lateinit var mFrameLayout: FrameLayout

    /**
     * When true, initializePlayer seeks to playerWindow/playerPosition right after building the
     * player (or to the default position when playerPosition is C.TIME_UNSET); onCreateView resets
     * it to false on each new view.
     */
    private var shouldRestorePosition = false

    /**
     * Video bitrate derived as bits per second divided by 1,000,000 and multiplied by 1024, then
     * rounded; a 3,000,000 bps format gives 3072. A non-zero value hides the settings button and
     * is pushed to both analytics sinks.
     */
    private var bitratekbps = 0
    /**
     * Kept as a string and parsed with toInt wherever a number is needed (auto-play lookup,
     * getDayCode, up-next arguments); getDayCode turns a non-numeric value into -1.
     */
    private var dayCode: String? = null

    @JvmField
    var partner_logo: ImageView? = null
    private var relatedvideotext_id: TextView? = null
    private var mForeground = false
    /**
     * Player kind returned by PlayerUtils.getPlayerType for the current item; it is compared with
     * PlayerUtils.LIVETV_PLAYER and with the literals 1 and 2, so EPG polling, channel-key
     * navigation, buffer sizes and stream-position reporting all depend on it.
     */
    @JvmField
    var mPlayerType = 0

    /**
     * A new callback object is created on each registration in registerAudioPlugV23; the same
     * instance must be handed back to unregisterAudioDeviceCallback, so it is kept here between
     * onResume and onPause.
     */
    private var mAudioManagerAudioDeviceCallback: AudioManagerAudioDeviceCallback? = null
    /**
     * Display name of the active audio language, either read back from the "audiotracklanguage"
     * preference or built from the player's audio format by buildLanguageString; sent to both
     * analytics sinks once the player is ready.
     */
    private var audioTrackLanguage: String? = null

    /**
     * Guards the one-time write of the first detected audio language into preferences when none is
     * stored yet; reset to false before the up-next screen so the next episode can store its
     * language again.
     */
    private var isAudioTrackLangChanged = false
    private var upNextFrame: FrameLayout? = null
    private var overlayFrame: FrameLayout? = null
    var TAG = javaClass.simpleName

    /**
     * Handler bound to the looper of the thread that constructs the fragment; startPlayer defers
     * its stream setup through it, and seek-end analytics are scheduled on it.
     */
    private val mHandler = Handler()
    private var artURl = ""
    private var frgmtManager: FragmentManager? = null
    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * True until the first STATE_READY after a start or rebuild; that READY shows the overlay,
     * sends premium statuses 1 and 2 and records startTimeInMillsec, then clears it. onStart sets
     * it back to true before rebuilding the player.
     */
    private var isInitPlayer = true

    private var upNextPlayItemFragment: UpNextPlayItemFragment? = null

    /**
     * Container the pre-roll ad from the ad manager is rendered into; startPlayer shows it for
     * eligible sessions and each ad outcome hides it again before the main player starts.
     */
    private var adFrameLayout: FrameLayout? = null
    private var adHandler: Handler? = null
    private var adOverlayViewGroup: ViewGroup? = null
    /**
     * Ad tag handed to IMA through the MediaItem; PlayerUtils substitutes the timestamp and
     * advertising-id placeholders before use, and releaseAdsLoader clears it so a later player
     * starts without an ad.
     */
    private var adTagUriString: String? = null
    /**
     * Mirrors the "analyticsAutoPlay" preference; set true before an automatic next-item start and
     * reset to false by initAnalytics right after the stored value has been reported in the
     * content metadata.
     */
    private var analyticsAutoPlay = false
    private var audioEventManager: AudioEventManager? = null
    /**
     * Rewind target in milliseconds; on the first tick of a seek it restarts from the player's
     * position, then drops 10 s per tick and is clamped at 0. Reset to 0 when EPG auto-play
     * starts.
     */
    private var backwardSeek: Long = 0
    /**
     * Filled by getLoadControl with the buffer needed before playback starts: 1000 ms for live
     * players, 2000 ms for every other player type.
     */
    private var bufferForPlaybackMs = 0
    private var build: CustomTrackSelectionDialogBuilder? = null
    private var channelIcon: ImageView? = null
    lateinit var container: View
    /**
     * Built by buildDrmSessionManager when the bundle carries a DRM scheme; buildMediaSource
     * attaches it to DASH and progressive sources.
     */
    private var drmSessionManager: DrmSessionManager? = null
    private var errorTextView: TextView? = null
    private var eventLogger: EventLogger? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var exoPlayerView: PlayerView? = null
    /**
     * Fast-forward target in milliseconds; rises 10 s per tick from the position read on the first
     * tick and is clamped to the player's duration.
     */
    private var forwardSeek: Long = 0
    /**
     * True while a time-limited preview is active; when set, STATE_ENDED shows the preview dialog
     * instead of continuing, and showPlayerOverlay also shows the preview message.
     */
    private var hasPreview = false
    private var iVPause: ImageView? = null
    private var iVPlay: ImageView? = null
    private var imaAdEventListener: AdEvent.AdEventListener? = null
    /**
     * Created once by initAds and reused by every player until releaseAdsLoader nulls it; the
     * media source factory's ads-loader provider returns this field, so it has to exist before a
     * MediaItem with an ad tag is prepared.
     */
    private var imaAdsLoader: ImaAdsLoader? = null
    private var isAdPlaying = false
    private var isAudioBitrateChanged = false
    private var isAudioTrackChanged = false
    private var isAutoPlay = false
    private var isDrm = false
    private var isJioAdPrepaired = false
    private var isOTPScreen = false
    @JvmField
    var isPause: Boolean = false
    /**
     * True between a reported seek start and its end; it decides whether a seek tick re-reads the
     * current position and whether checkStartEnd sends the end event.
     */
    private var isSeekStart = false
    /**
     * Content item being played (channel, EPG program, episode, movie and others); its runtime
     * type selects the end-of-stream action, the auto-play lookup, the DRM partner handling and
     * premium status reporting. releasePlayer sets it to null.
     */
    private var itemObject: Any? = null
    private var jioAdsManager: JioAdsManager? = null
    /**
     * Compared by identity in onTracksChanged so the unsupported-track toasts and the audio-track
     * scan run once per new TrackGroupArray; initializePlayer resets it to null for each new
     * player.
     */
    private var lastSeenTrackGroupArray: TrackGroupArray? = null
    private var loadedAdTagUri: Uri? = null
    private var mActivity: Context? = null
    private var mAudioDigitalOutputEnabled = false
    private var mAudioPlugRegistered = false
    /**
     * Set when playback fell behind the live window; initializePlayer then skips initAnalytics so
     * the running analytics session continues across the rebuild, and clears the flag when it
     * returns normally.
     */
    private var mBehindLiveWindow = false
    /**
     * Channel id of the last Channel item started; the live key handler passes it to the overlay
     * when asking for the previous or next channel.
     */
    private var mChannelID = 0
    private var mFragmentHost: FragmentHost? = null
    /**
     * lateinit copy of player assigned each time a player is built; unlike player it is never set
     * back to null on release.
     */
    lateinit var mPlayer: SimpleExoPlayer
    /**
     * Arguments for initializePlayer: "playerurl" and, for DRM, the scheme UUID, license URL and
     * key-request properties. releasePlayer sets it to null, so lifecycle restarts after that do
     * nothing until startPlayer builds a new bundle.
     */
    private var mPlayerBundle: Bundle? = null
    private var mPreferenceUtils: PreferenceUtils? = null
    /**
     * Counts the preview duration down; stopPreviewPlayer and stopPlayer cancel and null it, and
     * onDestroy cancels it.
     */
    private var mPreviewTimer: CountDownTimer? = null
    /**
     * Stream list for continuous play; streamPosition indexes it, and STATE_ENDED advances that
     * index, so the next stream starts while the index is still below the list size.
     */
    private var mStreamList: List<*>? = null
    private var mSubtitleView: SubtitleView? = null
    private var mUrl: String? = null
    private var mUsAnalytics: USAnalytics? = null
    /**
     * Per-session analytics bridge created by initAnalytics and cleaned up and nulled by
     * releaseAnalytics; most uses check for null first, while the ad-request callbacks expect it
     * to exist.
     */
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var mainHandler: Handler? = null
    private var mbundle: Bundle? = null
    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var mgroupindex = 0
    private var needRetrySource = false
    /**
     * Latest mapped track info seen in onTracksChanged; STATE_READY needs it to reapply the
     * subtitle override, so it must be set before the player becomes ready.
     */
    private var newMappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = null
    /**
     * Overlay with live controls and program info; it is recreated in several places
     * (onCreateView, playerMaximised, startPlayer, ad completion, showHideLiveOverlay), and many
     * state paths act only when it is non-null.
     */
    private var overlayFragment: LivePlayer? = null
    private var partnercode: String? = null
    private var playIcon: ImageView? = null
    /**
     * Active player, readable from outside and written only here; it is set to null on every
     * release, so the null checks throughout tell whether playback is set up.
     */
    var player: SimpleExoPlayer? = null
        private set
    /**
     * Tells initializePlayer to build MediaItems from the bundle and call prepare; set when a new
     * player is built and by showArtwork, cleared right after prepare.
     */
    private var playerNeedsSource = false
    private var playerPosition: Long = 0
    private var playerPreviewTextView: TextView? = null
    /**
     * Stream response read by createMediaItem for sideloaded subtitles, by buildDrmSessionManager
     * to choose the DRM callback, and passed again when continuous play restarts.
     */
    private var playerResponse: Any? = null
    private var playerSettings: Button? = null
    private var playerWindow = 0
    private var playercurrentposition: Long = 0
    private var playerduration: Long = 0
    private var playerobject: Any? = null
    /**
     * Preview length in seconds; a negative value makes showPreviewDialog substitute the player's
     * duration converted to seconds.
     */
    private var previewDuration: Long = 0
    private var previousSelectedAudioTrack = false
    /**
     * Program end in epoch milliseconds, compared by checkRequestEPG with the wall clock; 0 or
     * less disables the EPG change request.
     */
    var programEndTime: Long = 0
    /**
     * Latch so checkRequestEPG asks the host for the next program only once; startPlayer and
     * triggerChangeProgramAnalytics reset it.
     */
    private var programRequested = false
    var programStartTime: Long = 0
    private var progressBar: ProgressBar? = null
    /**
     * Promo stream URL of the first content partner whose code appears in the partner code; when
     * set, the promo plays in its own player and the main player starts after it ends or fails.
     */
    private var promoUrl: String? = null
    /**
     * Start or resume offset in milliseconds; saved from contentPosition when lifecycle callbacks
     * release the player and applied after a rebuild and after an ad ends. Zero or less means no
     * seek.
     */
    private var seekPosition: Long = 0
    /**
     * Position when a seek began, passed with the final position to analytics once the seek
     * settles.
     */
    private var seekStartPosition: Long = 0
    /**
     * View that shows main content, inflated anew by setPlayerView and placed inside mFrameLayout;
     * it also acts as the ad view provider whose overlay frame hosts IMA's UI.
     */
    private lateinit var simpleExoPlayerView: StyledPlayerView
    private var skipAd = false
    /**
     * Wall-clock time at which content (not an ad) first became ready or an ad completed; reset to
     * 0 at each start.
     */
    private var startTimeInMillsec: Long = 0
    /**
     * Index into mStreamList; incremented on every STATE_ENDED, reset to 0 by stopPlayer and set
     * directly by playStreamFromMultiStream.
     */
    private var streamPosition = 0
    /**
     * Group index used for the subtitle selection override applied at STATE_READY; the override
     * always selects track 0 of this group.
     */
    private var subtitlegroupindex = 0
    /**
     * Language of the last subtitle entry added by createMediaItem; non-null is one of the
     * conditions for reapplying the subtitle override at READY.
     */
    private var subtittleLanguage: String? = null
    /**
     * Created per player in initializePlayer and nulled with it; the stored audio language, the SD
     * size cap and the subtitle override are all applied through it.
     */
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    /**
     * Analytics source label; startPlayer overwrites it with an auto-play label when
     * Constants.IS_AUTO_PLAY was set, and an app-recommendation source sends the user home when
     * playback ends or a dialog is dismissed.
     */
    private var sourceScreen: String? = ""
    /**
     * Four separate handlers so each tick loop and each deferred seek can be cancelled with
     * removeCallbacks without disturbing the others: the *SeekHandler pair run the repeating
     * ticks, the *SeekToHandler pair run the single deferred seeks.
     */
    private val forwardSeekHandler = Handler()
    private val backwardSeekHandler = Handler()
    private val forwardSeekToHandler = Handler()
    private val backwardSeekToHandler = Handler()
    /**
     * DRM license URL kept so continuous play and stream switching can restart with the same
     * license value.
     */
    private var certificate = ""
    private var previewMessage = ""


    /**
     * Last state delivered to onPlaybackStateChanged; onIsPlayingChanged forwards it to analytics
     * together with the playing flag.
     */
    private var playBackState = 0

    /**
     * Play/pause state as seen by the overlay; onFragmentPlayPause and showArtwork write it, and
     * an IDLE value forces the reset branch in onFragmentPlayPause.
     */
    private var mPlaybackState = LeanbackPlaybackState.IDLE


    /**
     * Starts true so createMediaItem adds the IMA ad tag; the pre-roll ad manager's prepared,
     * render and completed callbacks set it false, after which the main player's MediaItem is
     * built without the IMA tag.
     */
    private var isJioAdFailed = true


    private val onKeyListener =
        View.OnKeyListener { view, keyCode, event ->
            YuppLog.e(TAG, "#onKeyListener#onKey")
            false
        }

    /**
     * Set when the READY handling or playerMaximised has shown the overlay; startPlayer clears it
     * when it reuses an existing overlay for a new item.
     */
    private var isOverlayPlayerReadyCalled = false


    var premierResponse: PremierStreamResponse? = null
    private val premierStreamPingRunnable = Runnable {
        player?.let {
            if (it.playbackState == Player.STATE_READY) {
            }
        }
    }
    val premierPingHandler = Handler()

    private val mAudioPlugOutputDevice = "stereo"
    private val mListenAudioPlug = true
    /**
     * Names of audio tracks in the current tracks, excluding empty, "Unknown" and "Stereo" labels;
     * rebuilt by getPlayerAudioTrackName and cleared at each start. Its size decides whether
     * language preferences are consulted and what analytics receive.
     */
    private var audiotrackList: ArrayList<String> = ArrayList()
    /**
     * Appended with every list getPlayerAudioTrackName builds and never cleared in this class, so
     * it keeps entries from earlier track changes.
     */
    private var savedAudiotrackList: ArrayList<String> = ArrayList()
    /**
     * Sideloaded subtitle entries built by createMediaItem; a non-empty list is one of the
     * conditions for the subtitle override at READY.
     */
    var subtitleList: MutableList<MediaItem.Subtitle> = ArrayList()

    var epgChechHandler: Handler? = Handler()
    // Refreshes the EPG and the playback position once a second
    private var epgChekRunnable: Runnable = object : Runnable {
        // Polls once a second for live players: first the program-change check, then the analytics
        // position update.
        override fun run() {
            checkRequestEPG()
            if (epgChechHandler != null) {
                try {
                    // updatePosition dereferences player with !!, so after a release it throws;
                    // the catch keeps the poll running instead of crashing the main thread.
                    updatePosition()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Removing before re-posting keeps a single pending copy even when initAnalytics
                // also posted this runnable.
                epgChechHandler!!.removeCallbacks(this)
                epgChechHandler!!.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Receives the result of PlayerUtils.getAutoPlayData. An episode list navigates to its first
     * entry; an EPG list is searched for the current program and the entry after it is opened; any
     * other payload, an empty list or a missing next program ends playback.
     */
    private val autoPlayStatusListener: PlayerUtils.StatusListener = object : PlayerUtils.StatusListener {
        override fun onResponseReceived(sourceObj: Any, item: Any) {
            if (item is List<*>) {
                // For episodes itemObject becomes the whole list, and navigation opens its first
                // entry.
                if (item.size > 0 && item[0] is TVShowEpisodes) {
                    //here item is episodes data
                    itemObject = item
                    YuppLog.e("Auto Playing TVShow", "video position :0")
                    NavigationUtils.performItemClickNavigation(
                        mActivity as FragmentActivity,
                        (itemObject as List<*>)[0], sourceScreen, dayCode
                    )
                } else if (item.size > 0 && item[0] is ProgramEPG) {
                    //here item is epg list; pick the program after the current one
                    var nextEPGObj: ProgramEPG? = null
                    // Matches by id: a ProgramEPG compares its numeric-string id, an EPG its
                    // programId. For list ids [7, 8, 9] and a current id of 8, nextEPGObj becomes
                    // the entry with id 9.
                    if (itemObject != null && itemObject is ProgramEPG) {
                        for (i in item.indices) {
                            if ((item[i] as ProgramEPG).id == (itemObject as ProgramEPG).id.toInt()) {
                                try {
                                    // When the current program is the last entry, i + 1 is past
                                    // the end; the exception is caught and nextEPGObj stays null,
                                    // which ends playback further down.
                                    nextEPGObj = item[i + 1] as ProgramEPG
                                } catch (e: Exception) {
                                    nextEPGObj = null
                                }
                                break
                            }
                        }
                    } else if (itemObject != null && itemObject is EPG) {
                        for (i in item.indices) {
                            if ((item[i] as ProgramEPG).id == (itemObject as EPG).programId.toInt()) {
                                try {
                                    nextEPGObj = item[i + 1] as ProgramEPG
                                } catch (e: Exception) {
                                    nextEPGObj = null
                                }
                                break
                            }
                        }
                    }
                    // The next program copies channel name, icon and code from the source item
                    // before it replaces itemObject, so navigation receives a program carrying its
                    // channel details.
                    if (sourceObj is ProgramEPG) {
                        if (nextEPGObj != null) {
                            if (!nextEPGObj.isPlayable) {//if next epg program is not playable end playback
                                endOfPlayer()
                                // Only the ProgramEPG branch also finishes a PlayerActivity host
                                // after ending playback.
                                if (mActivity is PlayerActivity) {
                                    (mActivity as PlayerActivity).finish()
                                }
                                return
                            } else {
                                nextEPGObj.channelName = sourceObj.channelName
                                nextEPGObj.blackIconUrl = sourceObj.blackIconUrl
                                nextEPGObj.channelCode = sourceObj.channelCode
                            }
                        }
                        // A null nextEPGObj clears itemObject here, which sends the flow to
                        // endOfPlayer below.
                        itemObject = nextEPGObj
                    } else if (sourceObj is EPG) {
                        if (nextEPGObj != null) {
                            if (!nextEPGObj.isPlayable) {//if next epg program is not playable end playback
                                endOfPlayer()
                                return
                            } else {
                                nextEPGObj.channelName = sourceObj.channelName
                                nextEPGObj.blackIconUrl = sourceObj.blackIconUrl
                                nextEPGObj.channelCode = sourceObj.channelCode
                            }
                        }
                        itemObject = nextEPGObj
                    }
                    if (itemObject != null) {
                        NavigationUtils.performItemClickNavigation(
                            mActivity as FragmentActivity,
                            itemObject, sourceScreen, dayCode
                        )
                    } else {
                        endOfPlayer()
                    }
                } else {
                    endOfPlayer()
                }
            } else {
                endOfPlayer()
            }
        }

        override fun artUrl(url: String, isExoArtWork: Boolean) {
            //ignore
        }
    }

    // Repeats while seeking forward: moves the target 10s ahead and defers the actual seek
    private val forwardSeekBar: Runnable = object : Runnable {
        override fun run() {
            // Each tick pushes the deferred seek 500 ms further out; ticks repeat every 400 ms, so
            // the real seekTo stays pending until the loop stops, and then fires 500 ms after the
            // last tick.
            forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable)
            forwardSeekToHandler.postDelayed(forwardSeekToRunnable, 500)
            YuppLog.e(TAG, "#################################")
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: $forwardSeek")
            // On the first tick of a seek the target restarts from the live position; later ticks
            // build on the previous target. From 60,000 ms, three ticks give 70,000, 80,000 and
            // 90,000 ms.
            if (!isSeekStart && player != null) forwardSeek = player!!.currentPosition
            forwardSeek += 1000 * 10
            // Clamped so the target never goes past the player's reported duration.
            if (player != null && this@LiveExoplayerFargment.forwardSeek >= player!!.duration) {
                forwardSeek = player!!.duration
            }
            YuppLog.e(TAG, "#################################")
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: $forwardSeek")
            showControls()
            // The first tick reports the seek start to analytics and sets isSeekStart, which makes
            // later ticks accumulate instead of re-reading the position.
            if (!isSeekStart) {
                sendOnSeekStartEvent()
            }
            val delay: Long = 400
            // Re-posts itself until stopSeekBar, key-up, STATE_READY, onDestroy or the deferred
            // seek removes it.
            forwardSeekHandler.postDelayed(this, delay)
        }
    }

    // Repeats while rewinding: moves the target 10s back (not below 0) and defers the actual seek
    private val backwardSeekBar: Runnable = object : Runnable {
        override fun run() {
            // Same deferral as the forward loop: the rewind seek runs 500 ms after the last tick.
            backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable)
            backwardSeekToHandler.postDelayed(rewindSeekToRunnable, 500)
            YuppLog.e(TAG, "#################################")
            YuppLog.e(TAG, "#backwardSeekBar#run#backwardSeek :: $backwardSeek")
            if (!isSeekStart && player != null) backwardSeek = player!!.currentPosition
            // From 25,000 ms, ticks give 15,000, then 5,000, then 0 after clamping; further ticks
            // stay at 0.
            backwardSeek -= 1000 * 10
            if (backwardSeek < 0) {
                backwardSeek = 0
            }
            YuppLog.e(TAG, "#################################")
            YuppLog.e(TAG, "#backwardSeekBar#run#backwardSeek :: $backwardSeek")
            showControls()
            if (!isSeekStart) {
                sendOnSeekStartEvent()
            }
            val delay: Long = 400
            backwardSeekHandler.postDelayed(this, delay)
        }
    }

    /**
     * Deferred forward seek: it skips seekTo when the target equals the current position, closes
     * the open seek report through checkStartEnd, and stops the tick loop. It dereferences player
     * with !!, so it must not fire after the player is released.
     */
    private val forwardSeekToRunnable = Runnable {
        if (forwardSeek != player!!.currentPosition) {
            checkStartEnd(true)
            player!!.seekTo(forwardSeek)
        }
        forwardSeekHandler.removeCallbacks(forwardSeekBar)
    }

    /**
     * Deferred rewind seek, with the same flow as the forward one.
     */
    private val rewindSeekToRunnable = Runnable {
        if (backwardSeek != player!!.currentPosition) {
            checkStartEnd(true)
            YuppLog.e(
                TAG,
                "#runnable#rewindSeekToRunnable#backwardSeek:: " + backwardSeek + " :: brwrdSeek : "
            )
            // Targets of 1000 ms or less go to exactly 0; 1,500 ms seeks to 1,500 ms, 800 ms seeks
            // to 0.
            if (backwardSeek > 1000) {
                player!!.seekTo(backwardSeek)
            } else {
                player!!.seekTo(0)
            }
        }
        backwardSeekHandler.removeCallbacks(backwardSeekBar)
    }

    /**
     * Posted 600 ms after a seek ends so analytics record the position the player settled on; if
     * playback is paused the pause state is sent again.
     */
    private val runnableSeekBar = Runnable {
        if (mUsAnalytics != null && player != null) {
            mUsAnalytics!!.handleSeekEnd(player!!.currentPosition.toInt(), seekStartPosition)
            if (!player!!.playWhenReady) {
                mYuppExoAnalyticsInterface!!.updatePauseStateProgramChange()
            }
        }
    }

    // Pauses playback while HDMI audio is plugged in, resumes otherwise
    private val eventReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            YuppLog.e(TAG, "####ACTION_HDMI_AUDIO_PLUG ::: $action")
            if (AudioManager.ACTION_HDMI_AUDIO_PLUG == action) {
                YuppLog.d(
                    TAG,
                    "@@@ ACTION_HDMI_AUDIO_PLUG ::: " + intent.getIntExtra(
                        AudioManager.EXTRA_AUDIO_PLUG_STATE,
                        -1
                    )
                )
                // A missing extra reads as -1 and, like 0, takes the resume branch; only 1 pauses.
                when (intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1)) {
                    1 -> {
                        togglePlayer(false)
                    }
                    else -> {
                        togglePlayer(true)
                    }
                }
            }
        }
    }
    //</editor-fold>
    companion object {
        /**
         * Kept in the companion, so all instances share them; set on media key-down, cleared on
         * key-up, and exposed through isForwardPressed()/isRewindPressed().
         */
        var isForwardPressed = false
        var isRewindPressed = false
        /**
         * Bundle keys for player arguments; initializePlayer and createMediaItem read the same
         * values through string literals, so the two must stay equal.
         */
        const val DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties"
        const val PREFER_EXTENSION_DECODERS = "prefer_extension_decoders"
        const val PLAYER_URL = "playerurl"
        const val DRM_LICENSE_URL = "drm_license_url"
        const val DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid"
        const val EXTENSION_EXTRA = "extension"
        private const val SEEK_TIME = 10000
        /**
         * One meter shared by every instance; the data source factories receive it only when built
         * with useBandwidthMeter true.
         */
        private val BANDWIDTH_METER = DefaultBandwidthMeter()
        /**
         * Walks the source exception's cause chain looking for BehindLiveWindowException;
         * non-source errors return false at once.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = e.sourceException
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }

        /**
         * Process-wide cookie manager accepting cookies only from the server that set them;
         * onCreate installs it as the default CookieHandler unless it already is.
         */
        private var DEFAULT_COOKIE_MANAGER: CookieManager = CookieManager()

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
     * togglePlayer(true) runs once as soon as the callback is registered.
     */
    private inner class AudioManagerAudioDeviceCallback : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG,
                "onAudioDevicesAdded :: " + Arrays.toString(addedDevices))
            // A device being added passes true. A device being removed passes false.
            togglePlayer(true)
        }

        override fun onAudioDevicesRemoved(devices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG,
                "onAudioDevicesRemoved :: " + Arrays.toString(devices))
            togglePlayer(false)
        }
    }

    /**
     * The hosting activity must implement FragmentHost; the cast throws ClassCastException for any
     * other host.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mFragmentHost = activity as FragmentHost
    }

    /**
     * Runs after onAttach, so requireActivity inside buildDataSourceFactory has an activity; the
     * handlers are bound to the main looper here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaDataSourceFactory = buildDataSourceFactory(true)
        mainHandler = Handler()
        adHandler = Handler()
        // CookieHandler.setDefault is JVM-wide, so every HttpURLConnection in the process then
        // shares this manager.
        val currentHandler = CookieHandler.getDefault()
        if (currentHandler !== DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER)
        }
    }

    // Drops the promo player and starts the regular player.
    private fun initializeAfterPromURL() {
        exoPlayer!!.stop()
        exoPlayer!!.release()
        exoPlayer = null
        exoPlayerView!!.visibility = View.GONE
        mFrameLayout.visibility = View.VISIBLE
        simpleExoPlayerView.visibility = View.VISIBLE
        // mPlayerBundle was filled by startPlayer before the promo started, so the main stream
        // starts with the same URL and DRM data.
        initializePlayer(mPlayerBundle)
    }

    /**
     * Plays the promo as HLS in a second player and view (exoPlayer and exoPlayerView) with
     * controls off, while the main view is hidden; when the promo ends or errors, or any setup
     * step throws, control passes to initializeAfterPromURL.
     */
    private fun promoUrlPlayer(url: String) {
        try {
            partner_logo!!.visibility = View.GONE
            mFrameLayout.visibility = View.GONE
            showProgress(false)
            channelIcon!!.visibility = View.GONE
            exoPlayerView!!.visibility = View.VISIBLE
            simpleExoPlayerView.visibility = View.GONE
            playerSettings!!.visibility = View.GONE
            val bandwidthMeter = DefaultBandwidthMeter()
            // A detached fragment gives a null activity, the !! throws, and the catch below starts
            // the main player directly.
            val trackSelector = this.getValidActivity()?.let { DefaultTrackSelector(it) }!!
            exoPlayer =
                SimpleExoPlayer.Builder(this.getValidActivity()!!).setTrackSelector(trackSelector)
                    .build()
            val uri = Uri.parse(url)
            val mediaDataSourceFactory = DefaultHttpDataSource.Factory()
            mediaDataSourceFactory.setUserAgent((this.getValidActivity()!!.application as YuppApplication).userAgent)

            val extractorsFactory: ExtractorsFactory = DefaultExtractorsFactory()
            val dataSourceFactory: DataSource.Factory = mediaDataSourceFactory

            val mediaSource = HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))

            //exoplayer Listeners
            // Prepare the player with the source.
            exoPlayerView!!.setUseController(false)
            exoPlayer!!.addListener(object : Player.EventListener {
                override fun onPlayerError(e: ExoPlaybackException) {
                    YuppLog.e(TAG, "onPlayerError : promo " + e.message)
                    initializeAfterPromURL()
                }

                // READY starts the promo; IDLE and BUFFERING show the spinner; ENDED hands over to
                // the main player.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    YuppLog.e(TAG, "onPlayerStateChanged : promo " + playbackState)
                    when (playbackState) {
                        Player.STATE_READY -> {
                            showProgress(false)
                            exoPlayer!!.playWhenReady = true
                        }
                        Player.STATE_ENDED -> {
                            initializeAfterPromURL()
                        }
                        Player.STATE_IDLE -> {
                            showProgress(true)
                        }
                        Player.STATE_BUFFERING -> {
                            showProgress(true)
                        }
                    }
                }
            })

            exoPlayerView!!.player = exoPlayer
            exoPlayer!!.prepare(mediaSource)
        } catch (e: Exception) {
            YuppLog.e("TAG", "Error : $e")
            initializeAfterPromURL()
        }
    }

    /**
     * Inflates the layout, places a fresh StyledPlayerView through setPlayerView, caches the views
     * used by every later method and commits a new LivePlayer overlay. The root stays INVISIBLE
     * until showArtwork makes it visible.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.us_exoplayer, viewGroup, false)
        container = view
        setHasOptionsMenu(true)
        mPlayerBundle = Bundle()
        // setPlayerView only acts while getValidActivity is non-null, which holds while the
        // fragment is being added; it also initialises the lateinit mFrameLayout and
        // simpleExoPlayerView.
        setPlayerView(container)
        playIcon = container.findViewById(R.id.play_icon)
        iVPause = container.findViewById(R.id.iVPause)
        iVPlay = container.findViewById(R.id.iVPlay)
        progressBar = container.findViewById(R.id.progressBar)
        overlayFrame = container.findViewById(R.id.playback_overlay_fragment)
        upNextFrame = container.findViewById(R.id.ad_play_fragment)
        playerPreviewTextView = container.findViewById(R.id.preview_msg)
        errorTextView = container.findViewById(R.id.error_text_view)
        channelIcon = container.findViewById(R.id.channel_icon)
        adFrameLayout = container.findViewById(R.id.adsFrame)
        frgmtManager = getParentFragmentManager()
        ft = frgmtManager!!.beginTransaction()
        shouldRestorePosition = false

        loadAutoplayLayout()

        partner_logo = container.findViewById(R.id.partner_logo)
        playerSettings = container.findViewById(R.id.player_settings)
        mSubtitleView = container.findViewById(R.id.subtittleview)
        container.visibility = View.INVISIBLE
        simpleExoPlayerView.setUseArtwork(true)
        overlayFragment = LivePlayer()
        fragmentTransaction = parentFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the overlay transaction go through even if the host state
        // was already saved, at the cost of it being lost on state restore.
        fragmentTransaction!!.replace(overlayFrame!!.id, overlayFragment!!).commitAllowingStateLoss()

        return container
    }

    /**
     * mActivity and the analytics, preference and audio-event singletons are set here; they are
     * used throughout, so nothing that needs them may run before this point.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mActivity = activity
        mUsAnalytics = USAnalytics.getInstance(mActivity)
        mPreferenceUtils = PreferenceUtils.instance(mActivity)
        audioEventManager = AudioEventManager(mActivity)

    }

    /**
     * From API 24 the player is built in onStart and released in onStop; up to API 23 onResume and
     * onPause do it instead, so exactly one pair manages the player on each device.
     */
    override fun onStart() {
        super.onStart()
        YuppLog.e(TAG, "Fragment state onStart")
        if (isAdded && Util.SDK_INT > 23) {
            if (mFragmentHost!!.playerCurrentState > 0) {
                // isInitPlayer true makes the next STATE_READY repeat the first-start overlay and
                // status work.
                isInitPlayer = true
                initializePlayer(mPlayerBundle)

            }
        }
    }

    /**
     * Acts only while actually playing, so a buffering or already paused player leaves the icons
     * unchanged.
     */
    fun pausePlayer() {
        if (player != null) {
            if (player!!.isPlaying) {
                player!!.pause()
                iVPause!!.visibility = View.VISIBLE
                iVPlay!!.visibility = View.GONE
                isPause = true
            }
        }
    }

    /**
     * Each call creates its own Handler and schedules its own hide, so rapid calls hide the icon
     * once per call.
     */
    fun playPlayer() {
        if (player != null) {
            player!!.play()
            isPause = false
            iVPause!!.visibility = View.GONE
            iVPlay!!.visibility = View.VISIBLE

            // Hide the play indicator again after a second.
            Handler().postDelayed(
                {
                    iVPlay!!.visibility = View.GONE

                }, 1000)


        }
    }

    override fun onResume() {
        super.onResume()
        YuppLog.e(TAG, "Fragment state onResume")


        registerAudioFocus()
        playIcon!!.visibility = View.INVISIBLE
        // player == null also covers API 24+, where onStart may already have built the player;
        // with a null bundle after releasePlayer, initializePlayer returns at once.
        if (isAdded && (Util.SDK_INT <= 23 || player == null)) {
            if (mFragmentHost!!.playerCurrentState > 0) {
                initializePlayer(mPlayerBundle)

            }
        }

        // The HDMI plug receiver and device callback are registered only on the FIRETV device id,
        // and onPause unregisters under the same check, keeping the calls paired.
        if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            registerAudioPlugV21(true)
            registerAudioPlugV23(true)
        }
    }

    /**
     * API 23 and later only; the callback is registered with a null handler, so Android delivers
     * it on the main looper.
     */
    private fun registerAudioPlugV23(register: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mAudioManager: AudioManager =
                mActivity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (register) {
                mAudioManagerAudioDeviceCallback = AudioManagerAudioDeviceCallback()
                mAudioManager.registerAudioDeviceCallback(mAudioManagerAudioDeviceCallback, null)
            } else {
                mAudioManager.unregisterAudioDeviceCallback(mAudioManagerAudioDeviceCallback)
            }
        }
    }


    /**
     * Public, but unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so calls must stay paired with an earlier registration.
     */
    fun registerAudioPlugV21(register: Boolean) {
        if (register) {
            val filter = IntentFilter()
            filter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG)
            mActivity!!.registerReceiver(eventReceiver, filter)
        } else {
            mActivity!!.unregisterReceiver(eventReceiver)
        }
    }

    override fun onPause() {
        super.onPause()
        YuppLog.e(TAG, "Fragment state onPause")
        if (isAdded) {
            unRegisterAudioFocus()
            if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                registerAudioPlugV23(false)
                registerAudioPlugV21(false)
            }
            // Up to API 23 the player is released here; contentPosition goes into seekPosition so
            // initializePlayer seeks back to it on resume, and analytics end as user-initiated.
            if (Util.SDK_INT <= 23) {
                if (mFragmentHost!!.playerCurrentState > 0) {
                    if (player != null) {
                        seekPosition = player!!.contentPosition
                        if (!player!!.isPlayingAd) {
                            skipAd = true
                        }
                        player!!.release()
                        player = null
                        isReInitPlayer = true
                    }
                    releaseAnalytics(true)
                }
            }

        }
    }

    /**
     * API 24+ counterpart of onPause's release; position is saved the same way before the player
     * is discarded.
     */
    override fun onStop() {
        super.onStop()
        YuppLog.e(TAG, "Fragment state onStop")
        if (isAdded) {
            if (Util.SDK_INT > 23) {
                if (mFragmentHost!!.playerCurrentState > 0) {
                    if (player != null) {
                        seekPosition = player!!.contentPosition
                        if (!player!!.isPlayingAd) {
                            skipAd = true
                        } else {
                            // When an ad is playing, the ads loader is released too, so the
                            // rebuilt player gets a new loader from initAds and the pending ad tag
                            // is dropped.
                            releaseAdsLoader()
                        }
                        player!!.release()
                        player = null
                        isReInitPlayer = true
                    }
                    releaseAnalytics(true)
                }
            }
        }
    }

    override fun onDestroy() {
        YuppLog.e(TAG, "#onDestroy")
        super.onDestroy()
        unRegisterAudioFocus()
        // Stop any pending seek updates before tearing down the player
        forwardSeekHandler!!.removeCallbacks(forwardSeekBar!!)
        // All four seek runnables are removed first, since the deferred seeks dereference player
        // with !!.
        backwardSeekHandler!!.removeCallbacks(backwardSeekBar!!)
        forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable)
        backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable)
        showProgress(false)
        // Sends the same status code that releasePlayer and endOfPlayer send at teardown;
        // sendPremiumPlayerStatus itself decides whether anything goes out.
        sendPremiumPlayerStatus(3.toByte())
        if (player != null) {
            try {
                player!!.stop()
                player!!.release()
            } catch (e: Exception) {
            }
        }
        if (mPreviewTimer != null) {
            mPreviewTimer!!.cancel()
        }
        // The promo player is released separately because it is independent of player.
        exoPlayer?.release()
        exoPlayer = null
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Runs on every track change; the audio-track scan and unsupported-track toasts run only for a
     * new TrackGroupArray instance.
     */
    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        updateButtonVisibilities()
        if (trackGroups !== lastSeenTrackGroupArray) {
            val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo
            if (mappedTrackInfo != null) {
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS ) {
                    showToast(R.string.error_unsupported_video)
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_audio)
                }
                newMappedTrackInfo = mappedTrackInfo
                // Rebuilds audiotrackList from the new tracks before STATE_READY reads it to
                // reconcile the stored language.
                getPlayerAudioTrackName(mappedTrackInfo)
            }
            lastSeenTrackGroupArray = trackGroups
        }
    }

    /**
     * Forwards isPlaying with playBackState, the last value stored by onPlaybackStateChanged, so
     * analytics see both together.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean){
        YuppLog.e(TAG, "onIsPlayingChanged isPlaying $isPlaying playbackstate $playBackState")
        if (mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface!!.onPlayerStateChanged(isPlaying, playBackState)
        }
        YuppLog.e(TAG, "onIsPlayingChanged isAudioTrackChanged $isAudioTrackChanged")
    }

    /**
     * On ENDED it bumps streamPosition and picks the next action; on READY it hides loading, stops
     * seek loops, runs first-start and re-init work once, then reconciles audio language,
     * subtitles and bitrate analytics; on BUFFERING it shows the spinner.
     */
    override fun onPlaybackStateChanged(state: Int) {
        playBackState = state
        YuppLog.e(TAG, "onPlaybackStateChanged ::: state -----$state")
        if (state == Player.STATE_ENDED) {
            player?.let {
                mYuppExoAnalyticsInterface?.onPlayerStateChanged(it.isPlaying, state)
            }
            // Incremented before the list check: with a 3-stream list ending at index 0 the next
            // start uses index 1; ending at index 2 makes it 3, fails the size check and falls
            // through to the item-type checks.
            streamPosition++
            if (overlayFragment != null) {
                //Preview dialog
                if (hasPreview) {
                    showPreviewDialog(sourceScreen)
                    releaseAnalytics(false)
                    return
                }

                //continuous play
                if (mStreamList != null && streamPosition < mStreamList!!.size) {
                    releaseAnalytics(false)
                    releasePlayerForAutoPlay()
                    isAutoPlay = true
                    analyticsAutoPlay = true
                    PreferenceUtils.instance(mActivity)
                        .setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
                    // Restarts at offset 0 with the stored response, day code, DRM flag and
                    // license; startPlayer reads mStreamList[streamPosition] for the next URL.
                    this.startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate)
                    return
                }

                //If autoplay enabled for live
                if (itemObject is ProgramEPG || itemObject is EPG) {
                    // Seek targets are reset so the next program's first seek starts from its own
                    // position.
                    forwardSeek = 0
                    backwardSeek = 0
                    isAutoPlay = true
                    releaseAnalytics(false)
                    analyticsAutoPlay = true
                    Constants.IS_AUTO_PLAY = true
                    PreferenceUtils.instance(mActivity)
                        .setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
                    // A dayCode of "3" is passed as 3 and a null one as -1; a non-numeric string
                    // throws NumberFormatException here.
                    dayCode?.let {
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, it.toInt())
                    }?: run{
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1)
                    }

                    // CT_PLAYER_EVENTS
                    player?.let {
                        // The played-time event for the finished item is sent only if more than 1
                        // ms was played.
                        if (it.currentPosition > 1) {
                            CTAnalyticsUtils.getInstance().mediaplayerEvents(
                                activity as Context?,
                                NavigationUtils.getContentSectionCode(),
                                itemObject,
                                sourceScreen,
                                NavigationUtils.getSectionPage(),
                                it.currentPosition
                            )
                        }
                    }
                } else if (itemObject is TVShowEpisodes) {
                    releaseAnalytics(false)
                    hidePlayerOverlay()
                    showProgress(false)
                    isAudioTrackLangChanged = false //Reset AudioLang changed bool for Episodes
                    openUpNextPlayItemFragment(itemObject)
                } else {
                    endOfPlayer()
                }
            }
        }
        if (state == Player.STATE_READY) {
            showHidePlayerLoading(false)
            showProgress(false)
            mSubtitleView!!.visibility = View.VISIBLE
            showExoPlayerView(true)

            // Any running seek tick loop stops once the player is ready again; pending deferred
            // seeks still run.
            forwardSeekHandler.removeCallbacks(forwardSeekBar)
            backwardSeekHandler.removeCallbacks(backwardSeekBar)
            player?.let {
                if (!it.isPlayingAd()) {
                    overlayFragment?.updateUI(true)
                    // The first-start block and the auto-play/re-init block can both run on the
                    // same READY; togglePlayback and showControls only run when the host's player
                    // state is 1.
                    if (isInitPlayer) {
                        if (mFragmentHost!!.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFrame!!.visibility = View.VISIBLE
                            isOverlayPlayerReadyCalled = true
                            overlayFragment!!.togglePlayback(true, this)
                            showControls()
                        }
                        // Statuses 1 then 2 are sent once per start, in this order.
                        sendPremiumPlayerStatus(1)
                        sendPremiumPlayerStatus(2)

                        isInitPlayer = false
                        startTimeInMillsec = System.currentTimeMillis()
                    }
                    if (isAutoPlay || isReInitPlayer) {
                        if (mFragmentHost!!.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFrame!!.visibility = View.VISIBLE
                            isOverlayPlayerReadyCalled = true
                            overlayFragment!!.togglePlayback(true, this)
                            showControls()
                        }
                        sendPremiumPlayerStatus(1)
                        sendPremiumPlayerStatus(2)
                        isAutoPlay = false
                        isReInitPlayer = false
                    }
                    try {
                        if (player != null && player!!.videoFormat != null) {
                            // For a bitrate of 1,500,000 this is 1.5 × 1024 = 1536; an unknown
                            // bitrate of -1 gives a tiny negative number that rounds to 0.
                            bitratekbps = Math.round(player!!.videoFormat!!.bitrate / 1000000f * 1024)
                            if (bitratekbps != 0) {
                                playerSettings!!.visibility = View.GONE
                            }
                            if (player != null) {
                                if (player!!.audioFormat != null) {
                                    // A stored language counts only when it equals one of the
                                    // current track names, ignoring case; stored "French" with
                                    // tracks [English, French] sets previousSelectedAudioTrack.
                                    previousSelectedAudioTrack = false
                                    // check if a language preference is stored
                                    if (audiotrackList != null && audiotrackList!!.size > 0 &&
                                        PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage").length != 0 &&
                                        PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage").length != 0) {
                                        // check if audiotracklist contains saved preference
                                        for (i in audiotrackList!!.indices) {
                                            // check if preference contained array element
                                            if (PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage")!=null)
                                            if (PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage").equals(audiotrackList!![i], ignoreCase = true)) {
                                                audioTrackLanguage = PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage")
                                                YuppLog.e(TAG, "track item :: preferecevalue IF *****")
                                                previousSelectedAudioTrack = true
                                                break
                                            }
                                        }
                                    } else if (audiotrackList!!.size != 0) {
                                        previousSelectedAudioTrack = false
                                    }
                                    // reapply the selected subtitle track
                                    if (newMappedTrackInfo != null && trackSelector != null) {
                                        if (subtitleList!!.size > 0) {
                                            if (subtittleLanguage != null) {
                                                // Overrides renderer index 2 with track 0 of group
                                                // subtitlegroupindex.
                                                val trackGroups = newMappedTrackInfo!!.getTrackGroups(2)
                                                val override = DefaultTrackSelector.SelectionOverride(subtitlegroupindex, 0)
                                                trackSelector!!.setParameters(trackSelector!!
                                                    .buildUponParameters()
                                                    .setSelectionOverride(2, trackGroups, override))
                                            }
                                        }
                                    }

                                    // no stored preference yet: store the current audio track language once
                                    if (PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage").length == 0 &&
                                        PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage").length == 0 &&
                                        !isAudioTrackLangChanged) {
                                        isAudioTrackLangChanged = true
                                        audioTrackLanguage = buildLanguageString(player!!.audioFormat)
                                        PreferenceUtils.instance(activity as Context?).setStringPreference("audiotracklanguage", audioTrackLanguage)
                                    } else if (!previousSelectedAudioTrack && audiotrackList!!.size != 0) {
                                        audioTrackLanguage = buildLanguageString(player!!.audioFormat)
                                        PreferenceUtils.instance(activity as Context?).setStringPreference("audiotracklanguage", audioTrackLanguage)
                                    } else if (audiotrackList!!.size > 0) {
                                        audioTrackLanguage = PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage")
                                    }
                                }
                            }

                            mUsAnalytics?.setBitrate(bitratekbps)
                            // A bitrate event is sent only after a change was flagged by
                            // isAudioBitrateChanged, and the flag is then cleared.
                            if (mUsAnalytics != null && isAudioBitrateChanged) {
                                mUsAnalytics!!.setBitrateEvent(bitratekbps)
                                isAudioBitrateChanged = false
                            }
                            mYuppExoAnalyticsInterface?.updateBitrate(bitratekbps);
                            YuppLog.e(TAG, "isAudioTrackLangChanged :: $isAudioTrackLangChanged")
                            // "-1" with false is reported when there are no named audio tracks or
                            // no language.
                            if (audioTrackLanguage != null && mUsAnalytics != null) {
                                if (audiotrackList!!.size != 0) {
                                    mUsAnalytics!!.sendAudioTrackNames(audioTrackLanguage!!, isAudioTrackChanged)
                                } else {
                                    mUsAnalytics!!.sendAudioTrackNames("-1", false)
                                }
                            } else {
                                mUsAnalytics!!.sendAudioTrackNames("-1", false)
                            }
                            if (mYuppExoAnalyticsInterface != null) {
                                if (audioTrackLanguage != null) {
                                    if (audiotrackList!!.size != 0) {
                                        mYuppExoAnalyticsInterface!!.updateAudioTrackLang(audioTrackLanguage!!);
                                    }
                                }
                            }
                            YuppLog.e(TAG, "bitratekbps :: $bitratekbps")

                        }
                    } catch (e: Exception) {
                        YuppLog.e(TAG, "Exception :: playerstatechnaged " + e.message)
                    }
                }

            }
        }
        if (state == Player.STATE_BUFFERING) {
            showProgress(true)
        }
    }

    /**
     * Scans every renderer, group and track; for audio renderers (type 1, C.TRACK_TYPE_AUDIO) it
     * stores in mgroupindex the group of the last track whose display name contains the stored
     * language, so with several matches the highest group index wins, and an empty stored value
     * matches every name.
     */
    fun getSelectedAudioTrackPosition(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo) {
        var rendererIndex = 0
        val rendererCount = mappedTrackInfo.rendererCount
        while (rendererCount > rendererIndex) {
            val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
            var groupIndex = 0
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            val groupCount = trackGroups.length
            while (groupCount > groupIndex) {
                var trackIndex = 0
                val length = trackGroups[groupIndex].length
                while (length > trackIndex) {
                    val message = CustomTrackNameProvider(resources).getTrackName(trackGroups[groupIndex].getFormat(trackIndex))
                    mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)
                    if (rendererType == 1) {
                        if (message.contains(PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage"))) {
                            mgroupindex = groupIndex
                        }
                    }
                    ++trackIndex
                }
                ++groupIndex
            }
            ++rendererIndex
        }
    }

    /**
     * Returns the live list, not a copy, so callers that modify it change what STATE_READY reads.
     */
    fun getAudiotrackList(): java.util.ArrayList<String>? {
        return audiotrackList
    }

    /**
     * Replaces the list reference; getPlayerAudioTrackName clears and refills whatever list is
     * stored here.
     */
    fun setAudiotrackList(audiotrackList: java.util.ArrayList<String>) {
        this.audiotrackList = audiotrackList
    }

    fun getSavedAudiotrackList(): java.util.ArrayList<String> {
        return savedAudiotrackList
    }

    fun setSavedAudiotrackList(savedAudiotrackList: java.util.ArrayList<String>) {
        this.savedAudiotrackList = savedAudiotrackList
    }


    /**
     * Rebuilds audiotrackList from the audio renderer's tracks using CustomTrackNameProvider
     * labels, then appends it to savedAudiotrackList. With more than one audio renderer only the
     * last one's tracks remain, since each clears the list first.
     */
    fun getPlayerAudioTrackName(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo): kotlin.Unit {

        val parameters = trackSelector!!.getParameters()

        val rendererCount = mappedTrackInfo.getRendererCount()
        for (rendererIndex in 0 until rendererCount) {

            val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex) // Gives TrackGroup array.
            parameters.getSelectionOverride(rendererIndex, trackGroups)

            if (rendererType == C.TRACK_TYPE_AUDIO ) {
                audiotrackList!!.clear()
                val groupCount = trackGroups.length
                for (groupIndex in 0 until groupCount) {
                    val fixedTrackGroup = trackGroups.get(groupIndex)
                    val length = fixedTrackGroup.length
                    for (trackIndex in 0 until length) {
                        val formatName: String = CustomTrackNameProvider(
                            resources
                        ).getTrackName(trackGroups[groupIndex].getFormat(trackIndex))
                        mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex)
                        // Skips empty labels and the generic "Unknown" and "Stereo" labels,
                        // compared ignoring case.
                        if (formatName.isNotEmpty() &&
                            !formatName.equals("Unknown", ignoreCase = true) &&
                            !formatName.equals("Stereo", ignoreCase = true)) {
                            audiotrackList!!.add(formatName)
                        }
                    }
                }
                savedAudiotrackList.addAll(audiotrackList!!)
            }
        }
    }

    /**
     * Returns the language's display name in the device's default locale, e.g. "fr" becomes
     * "French" on an English device; null for a null format, an empty language or the undetermined
     * code C.LANGUAGE_UNDETERMINED.
     */
    private fun buildLanguageString(format: Format?): String? {
        try {
            val language = format!!.language
            return if (TextUtils.isEmpty(language) || C.LANGUAGE_UNDETERMINED == language) null else if (Util.SDK_INT >= 21) Locale.forLanguageTag(
                language!!
            ).displayName else Locale(language)
                .displayName
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Re-evaluates the player's own current state (not the passed argument) each time play/pause
     * changes, running the ended, ready and buffering handling like onPlaybackStateChanged; here
     * the first-start block does not call togglePlayback and READY does not show the subtitle
     * view.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, playbackState: Int) {
        YuppLog.e(TAG, "onPlayWhenReadyChanged ::: state -----"+playbackState)

        // With no player the state is treated as IDLE, which matches none of the branches below.
        val currentState = player?.playbackState ?: Player.STATE_IDLE
        if(player != null && mYuppExoAnalyticsInterface != null)
            mYuppExoAnalyticsInterface?.onPlayerStateChanged(player!!.isPlaying, currentState)

        when (currentState) {
            Player.STATE_ENDED -> {
                streamPosition++
                if (overlayFragment != null) {
                    if (hasPreview)
                    {
                        showPreviewDialog(sourceScreen)
                        releaseAnalytics(false)
                    }
                    else
                    {
                        if(mStreamList != null && streamPosition < mStreamList!!.size)
                        {
                            releaseAnalytics(false)
                            releasePlayerForAutoPlay()
                            isAutoPlay = true
                            analyticsAutoPlay = true
                            PreferenceUtils.instance(mActivity)!!.setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
                            startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm,certificate)
                        }else
                            if (itemObject != null && (itemObject is ProgramEPG || itemObject is EPG)) {
                            forwardSeek = 0
                            backwardSeek = 0
                            isAutoPlay = true
                            releaseAnalytics(false)
                            analyticsAutoPlay = true
                            Constants.IS_AUTO_PLAY = true
                            PreferenceUtils.instance(mActivity)!!.setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
                            if (dayCode != null) PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, dayCode!!.toInt()) else PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1)

                            if (player != null && player!!.currentPosition > 1) {
                                CTAnalyticsUtils.getInstance().mediaplayerEvents(activity as Context?, NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player!!.currentPosition)
                            }
                        } else if (itemObject != null && itemObject is TVShowEpisodes) {
                            releaseAnalytics(false)
                            hidePlayerOverlay()
                            showProgress(false)
                            isAudioTrackLangChanged = false
                            openUpNextPlayItemFragment(itemObject)
                        } else {
                            endOfPlayer()
                        }
                    }
                }
            }
            Player.STATE_READY -> {
                showHidePlayerLoading(false)
                showProgress(false)
                showExoPlayerView(true)

                forwardSeekHandler.removeCallbacks(forwardSeekBar!!)
                backwardSeekHandler.removeCallbacks(backwardSeekBar!!)

                if (player != null && !player!!.isPlayingAd) {
                    if (isInitPlayer) {
                        if (mFragmentHost!!.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFrame!!.visibility = View.VISIBLE
                            isOverlayPlayerReadyCalled = true
                            showControls()
                        }
                        sendPremiumPlayerStatus(1)
                        sendPremiumPlayerStatus(2)
                        isInitPlayer = false
                        startTimeInMillsec = System.currentTimeMillis()
                    }
                    if (isAutoPlay || isReInitPlayer) {
                        if (mFragmentHost!!.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFrame!!.visibility = View.VISIBLE
                            isOverlayPlayerReadyCalled = true
                            overlayFragment!!.togglePlayback(true, this)
                            showControls()
                        }
                        sendPremiumPlayerStatus(1)
                        sendPremiumPlayerStatus(2)
                        isAutoPlay = false
                        isReInitPlayer = false
                    }
                    try {
                        if (player != null && player!!.videoFormat != null) {
                            bitratekbps = Math.round(player!!.videoFormat!!.bitrate / 1000000f * 1024)
                            if (bitratekbps != 0) playerSettings!!.visibility = View.GONE
                            // Reset before the search so a language matched for an earlier stream
                            // does not carry over.
                            previousSelectedAudioTrack = false
                            if (audiotrackList!!.size > 0 && PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage").length != 0) {
                                val preferecevalue = PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage")
                                if (!preferecevalue.isEmpty()) {
                                    for (i in audiotrackList!!.indices) {
                                        if (PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage") != null &&
                                            PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage").equals(audiotrackList!![i], ignoreCase = true)) {
                                            audioTrackLanguage = PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage")
                                            YuppLog.e(TAG,"track item :: preferecevalue IF *****")
                                            previousSelectedAudioTrack = true
                                            break
                                        }
                                    }
                                } else if (audiotrackList!!.size != 0) previousSelectedAudioTrack = false
                            } else if (audiotrackList!!.size != 0) previousSelectedAudioTrack = false

                            if(newMappedTrackInfo != null && trackSelector != null && subtitleList.size > 0 && subtittleLanguage != null)
                            {
                                // Renderer index 2 is the text renderer
                                val groups = newMappedTrackInfo!!.getTrackGroups(2) // Gives TrackGroup array.
                                val override = DefaultTrackSelector.SelectionOverride(subtitlegroupindex,0)
                                trackSelector!!.setParameters(trackSelector!!.buildUponParameters().setSelectionOverride(
                                    2,
                                    groups,
                                    override
                                ))
                            }

                            if (PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage").length == 0 && PreferenceUtils.instance(
                                    activity as Context?
                                )!!.getStringPreference("audiotracklanguage")!!.isEmpty() &&
                                !isAudioTrackLangChanged
                            ) {
                                isAudioTrackLangChanged = true
                                val format = player!!.audioFormat
                                Objects.requireNonNull(format)
                                audioTrackLanguage = buildLanguageString(format)
                                PreferenceUtils.instance(activity as Context?)!!.setStringPreference("audiotracklanguage", audioTrackLanguage)
                            } else if (!previousSelectedAudioTrack && audiotrackList!!.size != 0) {
                                val format = player!!.audioFormat
                                Objects.requireNonNull(format)
                                audioTrackLanguage = buildLanguageString(format)
                                PreferenceUtils.instance(activity as Context?)!!.setStringPreference("audiotracklanguage", audioTrackLanguage)
                            } else if (audiotrackList!!.size > 0) audioTrackLanguage = PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage")

                            if (mUsAnalytics != null) mUsAnalytics!!.setBitrate(bitratekbps)
                            if (mUsAnalytics != null && isAudioBitrateChanged) {
                                mUsAnalytics!!.setBitrateEvent(bitratekbps)
                                isAudioBitrateChanged = false
                            }

                            if (mYuppExoAnalyticsInterface != null)
                                mYuppExoAnalyticsInterface!!.updateBitrate(bitratekbps)

                            if (audioTrackLanguage != null && mUsAnalytics != null && audiotrackList!!.size != 0) mUsAnalytics!!.sendAudioTrackNames(audioTrackLanguage, isAudioTrackChanged) else mUsAnalytics?.sendAudioTrackNames("-1", false)
                            if (mYuppExoAnalyticsInterface != null && audioTrackLanguage != null && audiotrackList!!.size != 0) mYuppExoAnalyticsInterface!!.updateAudioTrackLang(audioTrackLanguage)
                        }
                    } catch (e: Exception) {
                        YuppLog.e(TAG,"Exception :: playerstatechnaged "+e.message)
                    }

                }
            }
        }
        if (currentState == Player.STATE_BUFFERING) {
            showProgress(true)
        }
        updateButtonVisibilities()
    }

    /**
     * Every error releases the player and sets needRetrySource. Behind-live-window errors rebuild
     * at once; a 403 on a live player within three retries refetches the stream; anything else
     * ends analytics and shows the error text.
     */
    override fun onPlayerError(e: ExoPlaybackException) {
        YuppLog.e(TAG, "onPlayerError ::" + e.cause!!.message)
        // A detached fragment ignores the error after logging, leaving the player as it is.
        if (!isAdded) return
        if (mYuppExoAnalyticsInterface != null && e.cause!!.message != null) {
            mYuppExoAnalyticsInterface!!.updateError(e.cause!!.message)
        }

        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            val cause: Exception = e.rendererException
            if (cause is MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                val decoderInitializationException = cause
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.cause is MediaCodecUtil.DecoderQueryException) {
                        getString(R.string.error_querying_decoders)
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        getString(
                            R.string.error_no_secure_decoder,
                            decoderInitializationException.mimeType
                        )
                    } else {
                        getString(
                            R.string.error_no_decoder,
                            decoderInitializationException.mimeType
                        )
                    }
                } else {
                    getString(
                        R.string.error_instantiating_decoder,
                        decoderInitializationException.codecInfo
                    )
                }
            }
        }
        player?.release()
        player = null
        needRetrySource = true
        // The stored resume window and position are cleared before rebuilding from the same
        // bundle; mBehindLiveWindow keeps the current analytics session open.
        if (isBehindLiveWindow(e)) {
            mBehindLiveWindow = true
            clearResumePosition()
            AnalyticsUtils.getInstance().trackLocalyticsBehindLiveWindowEvent()
            initializePlayer(mPlayerBundle)
        } else {
            // Constants.RETRY_COUNT is shared app-wide; updateStreamUrl increments it and the
            // final-error branch resets it to 0, so at most three refetches run between shown
            // errors.
            if (isTokenExpired(e) && (Constants.RETRY_COUNT < 3) && (mPlayerType == PlayerUtils.LIVETV_PLAYER)) {
                updateStreamUrl()
            } else {
                releaseAnalytics(false)
                updateResumePosition()
                updateButtonVisibilities()
                showControls()
                showHideError(true, e.cause!!.message)
                Constants.RETRY_COUNT = 0
            }
        }
    }

    /**
     * Requests a fresh stream for itemObject and restarts with it. Continue-watching and search
     * items are replaced by the resolved item; DRM is off on this path and the license value is
     * empty.
     */
    private fun updateStreamUrl() {
        YuppLog.e("tokenExpired", "trying to update stream" + Constants.RETRY_COUNT)
        Constants.RETRY_COUNT++
        val tempItem = itemObject
        if (tempItem != null) {
            PlayerUtils.getStreamResponse(tempItem, object : PlayerUtils.StatusListener {
                override fun onResponseReceived(sourceItem: Any, `object`: Any) {
                    if (itemObject is ContinueWatching || itemObject is SearchItem) {
                        itemObject = sourceItem
                    }
                    if (`object` is ChannelStreamResponse) {
                        val response = `object`
                        val streams: List<Stream?>? = response.streams
                        if (streams != null && streams.isNotEmpty() && streams[0] != null) {
                            // Prefers the continue-watch offset in ms, otherwise response.seek in
                            // seconds × 1000: seekInMilliSec 0 with seek 120 gives 120,000 ms. A
                            // missing continue-watch object throws and falls back to the same
                            // seconds value.
                            val finalSeek = try {
                                if (response.continueWatchInfo.seekInfo.seekInMilliSec > 0) {
                                    response.continueWatchInfo.seekInfo.seekInMilliSec
                                } else response.seek * 1000

                            } catch (e: Exception) {
                                response.seek * 1000
                            }
                            // An mp4 first stream passes the whole list so continuous play can
                            // move through it; other types pass only the first URL.
                            if (streams[0]!!.sType.equals("mp4", true)) {
                                startPlayer(
                                    streams,
                                    PlayerUtils.getAdUrl(streams[0]!!.adDetails),
                                    sourceItem,
                                    finalSeek,
                                    `object`,
                                    dayCode,
                                    false,
                                    ""
                                )
                            } else {
                                startPlayer(
                                    streams[0]!!.streamUrl,
                                    PlayerUtils.getAdUrl(streams[0]!!.adDetails),
                                    sourceItem,
                                    finalSeek,
                                    `object`,
                                    dayCode,
                                    false,
                                    ""
                                )
                            }
                        }
                    }
                }

                override fun artUrl(url: String, isExoArtWork: Boolean) {
                }
            })
        }
    }

    override fun onFragmentPlayPause(position: Int, playPause: Boolean) {
        YuppLog.e(
            TAG,
            "#onFragmentPlayPause:: position-"
                    + position
                    + " ::playPause-"
                    + playPause
                    + " ::mPlaybackState-"
                    + mPlaybackState
        )

        /**
         * Position zero, or an idle state, resets the playback state to idle
         * before the play/pause request is applied.
         */
        if (position == 0 || mPlaybackState == LeanbackPlaybackState.IDLE) {
            mPlaybackState = LeanbackPlaybackState.IDLE
        }

        if (playPause) {
            mPlaybackState = LeanbackPlaybackState.PLAYING
            resumeContent()
        } else {
            mPlaybackState = LeanbackPlaybackState.PAUSED
            pauseContent()
        }
    }

    /**
     * Buffer policy: at least 6 s and at most 30 s buffered, playback starting after 1 s for live
     * or 2 s otherwise, 6 s after a rebuffer, 64 KiB allocation segments and no byte target.
     */
    private fun getLoadControl(): LoadControl {
        val allocator = DefaultAllocator(true, 65536)
        bufferForPlaybackMs = if (mPlayerType == PlayerUtils.LIVETV_PLAYER) {
            1000
        } else {
            2000
        }
        return DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(
            6000,
            30000,
            bufferForPlaybackMs,
            6000
        ).setTargetBufferBytes(-1).build()

    }

    /**
     * Builds a player only when none exists, then loads media only when playerNeedsSource is set;
     * with a live player and nothing pending it just clears mBehindLiveWindow. A null bundle
     * returns at once.
     */
    private fun initializePlayer(intent: Bundle?) {
        if (intent == null) return
        if (player == null) {
            showHideError(false, "")
            partner_logo!!.visibility = View.VISIBLE
            // A detached fragment returns here with player still null.
            if (getValidActivity() == null) return
            val trackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder(getValidActivity()!!).build()
            trackSelector =
                DefaultTrackSelector(getValidActivity()!!, trackSelectionFactory)
            trackSelector!!.parameters = trackSelectorParameters!!
            lastSeenTrackGroupArray = null
            eventLogger = EventLogger(trackSelector)
            // UUID.fromString throws IllegalArgumentException for a malformed scheme string.
            val drmSchemeUuid = if (intent.containsKey("drm_scheme_uuid")) UUID.fromString(
                intent.getString(
                    "drm_scheme_uuid"
                )
            ) else null

            if (drmSchemeUuid != null) {
                val drmLicenseUrl = intent.getString("drm_license_url")
                val keyRequestPropertiesArray =
                    intent.getStringArray("drm_key_request_properties")
                try {
                    drmSessionManager = buildDrmSessionManager(
                        drmSchemeUuid,
                        drmLicenseUrl,
                        keyRequestPropertiesArray
                    )
                } catch (e: UnsupportedDrmException) {
                    // An unsupported DRM scheme shows a toast and stops without creating a player.
                    showToast(if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) R.string.error_drm_unsupported_scheme else R.string.error_drm_unknown)
                    return
                }
            }
            // The application decides whether extension renderers are used at all; if allowed,
            // "prefer_extension_decoders" chooses between preferring them and merely enabling
            // them.
            val preferExtensionDecoders = intent.getBoolean("prefer_extension_decoders", false)
            val renderersFactory = DefaultRenderersFactory(getValidActivity()!!)
                .setExtensionRendererMode(
                    if ((getValidActivity()!!.application as YuppApplication).useExtensionRenderers()) if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
                )

            // initAds must run before this factory so the provider lambda returns a non-null
            // loader; it creates one only when none exists.
            initAds()
            val mediaSourceFactory: MediaSourceFactory = DefaultMediaSourceFactory(
                buildDataSourceFactory(true)
            ).setAdsLoaderProvider {
                imaAdsLoader
            }.setAdViewProvider(
                simpleExoPlayerView
            )
            player = getValidActivity()?.let {
                SimpleExoPlayer.Builder(it, renderersFactory)
                    .setTrackSelector(trackSelector!!)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setLoadControl(DefaultLoadControl())
                    .build()
            }
            // mPlayer keeps a non-null reference even after player is nulled.
            mPlayer = player!!

            if (mUsAnalytics == null) {
                mUsAnalytics = USAnalytics.getInstance(mActivity)
            }
            // Skipped on a behind-live-window rebuild, so the existing analytics session is not
            // replaced.
            if (!mBehindLiveWindow) {
                initAnalytics(player, false)
            }
            player!!.addListener(this)
            player!!.setAudioAttributes(AudioAttributes.DEFAULT, true)
            simpleExoPlayerView.player = player
            // Cues are routed straight to the view's SubtitleView.
            player!!.addTextOutput { cues ->
                simpleExoPlayerView.subtitleView?.setCues(cues)
            }
            // The ads loader needs the player before prepare so IMA can schedule the ad break.
            imaAdsLoader!!.setPlayer(player)
            if (shouldRestorePosition) {
                if (playerPosition == C.TIME_UNSET) {
                    player!!.seekToDefaultPosition(playerWindow)
                } else {
                    player!!.seekTo(playerWindow, playerPosition)
                }
            }

            // Setting playWhenReady before prepare makes playback start as soon as enough is
            // buffered.
            player!!.playWhenReady = true
            playerNeedsSource = true
        }
        if (playerNeedsSource) {
            // Only a single URI is built; a missing "playerurl" parses an empty string into an
            // empty Uri.
            val domainUris = if (intent.containsKey("playerurl")) intent.getString(
                "playerurl"
            ) else ""
            val uris = arrayOf(Uri.parse(domainUris))
            val extensions = if (intent.containsKey("extension")) intent.getString(
                "extension"
            ) else ""
            val mediaItems: MutableList<MediaItem> = ArrayList()
            for (i in uris.indices) {
                mediaItems.add(createMediaItem(intent, uris[i]))
            }

            try {
                simpleExoPlayerView.overlayFrameLayout?.visibility = View.INVISIBLE
                simpleExoPlayerView.overlayFrameLayout!!.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Host player state 2 asks MainActivity for focus; the cast fails for any other host
            // type.
            if (mFragmentHost!!.getPlayerState() == 2) {
                (mActivity as MainActivity?)!!.setRequestFocus()
            }

            YuppLog.e(TAG, "seekPosition **** $seekPosition")
            // The saved or requested offset is applied before the media items are added.
            if (seekPosition > 0) player?.seekTo(seekPosition)
            for (item in mediaItems) {
                player!!.addMediaItem(item)
            }
            YuppLog.e(
                TAG, "SelectedAudioTrackLang**** "
                        + PreferenceUtils.instance(activity as Context?)
                    .getStringPreference("audiotracklanguage")
            )
            // Whenever a stored language exists it becomes the preferred audio language, and video
            // is capped at SD resolution at the same time.
            if (PreferenceUtils.instance(activity as Context?)
                    .getStringPreference("audiotracklanguage") != null
            ) {
                trackSelector!!.setParameters(
                    trackSelector!!.buildUponParameters()
                        .setMaxVideoSizeSd()
                        .setPreferredAudioLanguage(
                            PreferenceUtils.instance(activity as Context?)
                                .getStringPreference("audiotracklanguage")
                        )
                )
            }


            // prepare goes through the media source factory, which adds IMA ad playback when the
            // MediaItem carries an ad tag.
            player!!.prepare()

            playerNeedsSource = false
            YuppLog.e("Player", "isLive" + player!!.isCurrentWindowDynamic)
        }
        mBehindLiveWindow = false
    }

    private fun getAdTagUri(): Uri? {
        return if (adTagUriString != null) Uri.parse(adTagUriString) else null
    }

    /**
     * Builds the MediaItem with optional DRM (scheme, license URL, header pairs) and the IMA ad
     * tag only while the pre-roll ad has not taken its place, then re-enables renderer 2 and
     * attaches WebVTT subtitles from the first stream of a StreamResponse.
     */
    private fun createMediaItem(intent: Bundle, uri: Uri): MediaItem {
        val licenseUrl = intent.getString("drm_license_url")
        val keyRequestPropertiesArray = intent.getStringArray("drm_key_request_properties")
        var drmSchemeUuid: UUID? = if (intent.containsKey("drm_scheme_uuid")) {
            UUID.fromString(intent.getString("drm_scheme_uuid"))
        } else {
            null
        }
        var creat: com.google.android.exoplayer2.MediaItem
        if (drmSchemeUuid != null) {
            val keyRequestProperties = HashMap<String, String>()
            var i = 0
            // Key properties are read as name/value pairs: ["A", "1", "B", "2"] gives {A=1, B=2}.
            while (keyRequestPropertiesArray != null && i < keyRequestPropertiesArray.size) {
                keyRequestProperties[keyRequestPropertiesArray[i]] = keyRequestPropertiesArray[i + 1]
                i += 2
            }
            val adTagUri = getAdTagUri()
            if (adTagUri != null && isJioAdFailed) {

                creat = MediaItem.Builder().setUri(uri).setAdTagUri(adTagUri).setDrmUuid(drmSchemeUuid)
                    .setDrmLicenseUri(licenseUrl).setDrmLicenseRequestHeaders(keyRequestProperties).build()

            } else {
                creat = com.google.android.exoplayer2.MediaItem.Builder().setUri(uri).setDrmUuid(drmSchemeUuid)
                    .setDrmLicenseUri(licenseUrl).setDrmLicenseRequestHeaders(keyRequestProperties).build()
            }
        } else {
            val adTagUri = getAdTagUri()
            if (adTagUri != null && isJioAdFailed) {

                creat = com.google.android.exoplayer2.MediaItem.Builder().setUri(uri).setAdTagUri(adTagUri)
                    .build()

            } else {
                creat = com.google.android.exoplayer2.MediaItem.Builder().setUri(uri).build()
            }
        }

        try {
            var parametersBuilder: DefaultTrackSelector.ParametersBuilder = trackSelector!!.buildUponParameters()
            parametersBuilder.setRendererDisabled(2, false)
            trackSelector!!.setParameters(parametersBuilder);

            //Subttile
            subtitleList.clear()
            subtittleLanguage = null
            playerResponse?.let {

                if (playerResponse is StreamResponse){
                    if((((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo) != null){

                        // Each entry's path and language become a text/vtt subtitle;
                        // subtittleLanguage ends up holding the last entry's language.
                        for(i in 0 until ((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo.size){
                            val filePath =(((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo[i] as SubtittleInfo).path
                            subtittleLanguage = (((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo[i] as SubtittleInfo).language
                            var subtitle = MediaItem.Subtitle(Uri.parse(filePath),"text/vtt",subtittleLanguage)
                            subtitleList.add(subtitle)
                        }

                    }else{
                        subtittleLanguage = null
                    }

                }


            }

            // Subtitles are only attached when at least one entry was built; any failure in this
            // block leaves the MediaItem built above unchanged.
            if (subtitleList.size > 0) {
                creat = creat.buildUpon().setSubtitles(subtitleList).build()
            }

        } catch (e: Exception) {
            YuppLog.e(TAG, "Subtittle exception --- " + e.message)
        }


        return creat
    }

    /**
     * Maps "vtt" to WebVTT and "x-ssa" to SSA; anything else, including null, becomes SubRip.
     */
    private fun getCaptionsMimeType( filetype: String?): String {
        return if (filetype == "vtt") {
            MimeTypes.TEXT_VTT
        } else if (filetype == "x-ssa") {
            MimeTypes.TEXT_SSA
        } else {
            MimeTypes.APPLICATION_SUBRIP
        }
    }


    /**
     * Does nothing without a player, when detached, or when the host's current player state is 0;
     * the play icon is visible exactly while paused.
     */
    fun togglePlayer(play: Boolean) {
        YuppLog.e(TAG, "#togglePlayer::$play")

        if (player != null && isAdded) {
            if (mFragmentHost!!.getPlayerCurrentState() != 0) {
                playIcon!!.visibility = if (play) View.INVISIBLE else View.VISIBLE
                player!!.setPlayWhenReady(play)
            }
        }
    }

    /**
     * Stops the EPG poll, zeroes and cleans up the session bridge, then reports the end to
     * USAnalytics as user-initiated or natural, with an ad end first if an ad is playing.
     * mUsAnalytics is nulled last, so later sessions must fetch it again, as initializePlayer and
     * triggerChangeProgramAnalytics do.
     */
    private fun releaseAnalytics(isUserInitiated: Boolean) {
        if (epgChechHandler != null) {
            epgChechHandler!!.removeCallbacks(epgChekRunnable)
        }
        if (mUsAnalytics != null) {
            if (mYuppExoAnalyticsInterface != null) {
                mYuppExoAnalyticsInterface!!.updateBitrate(0)
                mYuppExoAnalyticsInterface!!.cleanup()
            }
            mYuppExoAnalyticsInterface = null
            if (isUserInitiated) {
                if (player != null) {
                    if (player!!.isPlayingAd) {
                        mUsAnalytics!!.handleAdEndedByUser("0")
                    }
                }
                mUsAnalytics!!.handlePlayEndedByUser()
            } else {
                if (player != null) {
                    if (player!!.isPlayingAd) {
                        mUsAnalytics!!.handleAdEnd("0")
                    }
                }
                mUsAnalytics!!.handlePlayEnd()
            }
        }
        mUsAnalytics = null
    }

    /**
     * Called each second by epgChekRunnable for live players; once the wall clock has passed the
     * program end by 60 s it asks the host activity to switch the EPG and latches
     * programRequested.
     */
    fun checkRequestEPG() {

        if (itemObject != null && !programRequested && mPlayerType == PlayerUtils.LIVETV_PLAYER) {
            val currentTimeSeconds = System.currentTimeMillis() / 1000
            // Fires once the current second reaches 60 s past programEndTime. With
            // programEndTime 5_000_000 ms that is from second 5_060 on, so a check that lands a
            // second late still sends the request.
            if (programEndTime > 0 && currentTimeSeconds - 60 >= programEndTime / 1000) {
                YuppLog.e("Player change", "Program change request")
                programRequested = true
                // Either activity type handles requestChangeEPG; with any other host nothing is
                // requested but the latch stays set.
                if (getValidActivity() != null && getValidActivity() is MainActivity) {
                    (getValidActivity() as MainActivity?)!!.requestChangeEPG()

                } else if (getValidActivity() != null && activity is PlayerActivity
                ) {
                    (getValidActivity() as PlayerActivity?)!!.requestChangeEPG()
                }

            }
        }
    }


    /**
     * Used when the live program changes without restarting the player: ends the old analytics
     * session, starts a new one marked as auto-play, re-arms the EPG request latch and sets the
     * analytics state machine to the player's current paused or playing state.
     */
    fun triggerChangeProgramAnalytics(item: Any?) {
        YuppLog.d(TAG, "#triggerChangeProgramAnalytics")
        itemObject = item
        releaseAnalytics(false)
        isAutoPlay = true
        analyticsAutoPlay = true
        PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
        // Reset so checkRequestEPG can ask again once the new program's end time passes.
        programRequested = false
        if (mUsAnalytics == null && getValidActivity() != null) mUsAnalytics =
            USAnalytics.getInstance(getValidActivity() as Context?)
        initAnalytics(player, false)
        if (mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface?.let {
                it.updatePauseStateProgramChange()
            }
            if (player != null) YuppLog.e(
                TAG,
                "Program change" + player!!.getPlayWhenReady()
            )
            if (player != null && !player!!.playWhenReady) {
                YuppLog.e(
                    TAG,
                    "Program change Paused" + player!!.getPlayWhenReady()
                )
                if (USAnalytics.getPlayStateMachine() != null) {
                    USAnalytics.getPlayStateMachine().updateTempPlaystate(StateMachine.PlayerState.PAUSED)
                    USAnalytics.getPlayStateMachine().setPlayerState(StateMachine.PlayerState.PAUSED)
                }
            } else {
                YuppLog.e(
                    TAG,
                    "Program change playing" + player!!.getPlayWhenReady()
                )
                if (USAnalytics.getPlayStateMachine() != null) {
                    USAnalytics.getPlayStateMachine().updateTempPlaystate(StateMachine.PlayerState.PLAYING)
                    USAnalytics.getPlayStateMachine().setPlayerState(StateMachine.PlayerState.PLAYING)
                }
            }
        }

    }
    /**
     * Inflates a new StyledPlayerView on every call and replaces whatever mFrameLayout held, so
     * each start gets a fresh surface; fixed-width resize, no built-in controller, screen kept on.
     */
    private fun setPlayerView(rootView: View?) {
        if (getValidActivity() != null) {
            mFrameLayout = rootView!!.findViewById<View>(R.id.player_view) as FrameLayout
            exoPlayerView = rootView.findViewById(R.id.promo_ExoPlayerVIew);
            simpleExoPlayerView = LayoutInflater.from(
                getValidActivity() as Context?
            ).inflate(
                R.layout.us_exo_surface,
                rootView as ViewGroup?,
                false
            ) as StyledPlayerView
            // Old player views are removed so the frame only ever holds the current one.
            if (mFrameLayout.childCount > 0) {
                mFrameLayout.removeAllViews()
            }
            simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            simpleExoPlayerView.setUseController(false)
            simpleExoPlayerView.keepScreenOn = true

            mFrameLayout.addView(simpleExoPlayerView)


        }
    }

    /**
     * Supplies the IMA ads loader for the media item's ad configuration.
     */
    private fun initializePlayerAdsLoader(config: MediaItem.AdsConfiguration): AdsLoader? {
        return imaAdsLoader
    }

    /**
     * Pushes cues into the layout's own SubtitleView; the list must be mutable for the cast.
     */
    private fun initializePlayerSubtitles(cues: List<Cue>?) {
        if (mSubtitleView != null) {
            mSubtitleView!!.onCues(cues as MutableList<Cue>)
            mSubtitleView!!.setMotionEventSplittingEnabled(true)
        }
    }

    /**
     * Picks the source type from the URI or the override extension, e.g. a ".m3u8" path gives HLS;
     * DRM is attached only for DASH and progressive, and any other type throws
     * IllegalStateException.
     */
    private fun buildMediaSource(uri: Uri, overrideExtension: String?): MediaSource {
        @C.ContentType val type = Util.inferContentType(uri, overrideExtension);
        when (type) {
            C.TYPE_DASH -> return DashMediaSource.Factory(mediaDataSourceFactory!!)
                .setDrmSessionManager(drmSessionManager)
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_SS -> return SsMediaSource.Factory(mediaDataSourceFactory!!)
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_HLS -> return HlsMediaSource.Factory(mediaDataSourceFactory!!)
                .createMediaSource(MediaItem.fromUri(uri))
            C.TYPE_OTHER -> return ProgressiveMediaSource.Factory(mediaDataSourceFactory!!)
                .setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri))

            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * For a StreamResponse whose item partner equals one specific partner code, provisioning and
     * license requests go through custom callbacks; all other content uses HttpMediaDrmCallback
     * against licenseUrl with the key-request headers, in multi-session mode.
     */
    @Throws(UnsupportedDrmException::class)
    private fun buildDrmSessionManager(
        uuid: UUID,
        licenseUrl: String?,
        keyRequestPropertiesArray: Array<String>?
    ): DrmSessionManager {

        var altBalajiPartner = false


        // Only Movie, MovieDetail and TVShowEpisodes items carry a partner; any other item type
        // never takes the custom path.
        if (playerResponse is StreamResponse) {
            var partner: String? = ""

            partner = when (itemObject) {
                is Movie -> (itemObject as Movie).partner
                is MovieDetail -> (itemObject as MovieDetail).partner

                is TVShowEpisodes -> (itemObject as TVShowEpisodes).partner
                else -> ""
            }
            altBalajiPartner =
                partner != null && partner.equals("alt-balaji", ignoreCase = true)
        }

        return if (altBalajiPartner) {

            DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(
                uuid,
                FrameworkMediaDrm.DEFAULT_PROVIDER
            ).build(object : MediaDrmCallback {

                override fun executeProvisionRequest(
                    uuid: UUID,
                    request: ExoMediaDrm.ProvisionRequest
                ): ByteArray {
                    // The request data is appended to the default provisioning URL as the
                    // signedRequest query value; executePost sends no body.
                    val url =
                        request.getDefaultUrl() + "&signedRequest=" + String(request.getData())
                    // An IOException is logged and passed on to the DRM session.
                    return try {
                        executePost(url, null, null)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw e
                    }
                }

                // Uses the partnerStreamId of the first stream whose DRM subtype is
                // "widevine-dash" (0 if none), base64-encodes the key request and asks the SDK's
                // media manager for the license bytes.
                override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
                    val streamResponse = playerResponse as StreamResponse?
                    var streamID = 0
                    for (i in streamResponse!!.streams.indices) {
                        val stream: StreamResponse.Stream = streamResponse.streams[i]
                        val drmSubType = stream.drmSubType
                        if (drmSubType.trim { it <= ' ' }
                                .equals("widevine-dash", ignoreCase = true)) {
                            streamID = stream.partnerStreamId
                            break
                        }
                    }
                    val response = YuppTVSDK.getInstance().mediaManager.getALTDRMLicense(
                        Base64.encodeToString(
                            request.data,
                            Base64.DEFAULT
                        ), "widevine", streamID
                    )
                    return response
                }
            })

        } else {
            val callback = HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false))
            if (keyRequestPropertiesArray != null) {
                var i = 0
                // The loop stops at size - 1, so a trailing unpaired name is skipped: ["A", "1",
                // "B"] sets only A.
                while (i < keyRequestPropertiesArray.size - 1) {
                    callback.setKeyRequestProperty(
                        keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]
                    )
                    i += 2
                }
            }
            DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(
                uuid,
                FrameworkMediaDrm.DEFAULT_PROVIDER
            ).setMultiSession(true).build(callback)
        }

    }


    /**
     * Opens the URL through the application's HTTP data source with optional headers and body,
     * reads the whole response into memory, and closes the stream whether or not reading succeeds.
     */
    @Throws(IOException::class)
    private fun executePost(
        url: String,
        data: ByteArray?,
        requestProperties: Map<String, String>?
    ): ByteArray {
        var inputStream: DataSourceInputStream? = null
        return try {
            val dataSource =
                (requireActivity().application as YuppApplication).buildHttpDataSourceFactory(null)
                    .createDataSource()
            if (requestProperties != null) {
                for ((key, value) in requestProperties) {
                    dataSource.setRequestProperty(key, value)
                }
            }
            // Position 0, unbounded length, gzip allowed.
            val dataSpec = DataSpec(Uri.parse(url), data, 0, 0, C.LENGTH_UNSET.toLong(), null,
                DataSpec.FLAG_ALLOW_GZIP
            )
            inputStream = DataSourceInputStream(dataSource, dataSpec)
            Util.toByteArray(inputStream)
        } finally {
            Util.closeQuietly(inputStream)
        }
    }

    /**
     * Sends a played-time event if none was sent yet, records position and duration (-1 when not
     * positive), releases the player with its track selector, marks a re-init and sends status 3.
     * mUrl, itemObject and mPlayerBundle are cleared even when no player exists.
     */
    private fun releasePlayer() {
        if (player != null) {
            YuppLog.e(TAG,"PlayerDuration : " + player!!.currentPosition)
            YuppLog.e(TAG,"sourceScreen : "+this.sourceScreen)
            // Skipped once the played event is marked as sent; startPlayer resets that flag at
            // each start.
            if (!Constants.IS_PLAYED_EVENT_SENT) {
                if (player!!.currentPosition > 1) {
                    CTAnalyticsUtils.getInstance().mediaplayerEvents(
                        activity,
                        NavigationUtils.getContentSectionCode(), itemObject, null , NavigationUtils.getSectionPage(),player!!.currentPosition)
                }
            }

            // A position of 0 is stored as -1, as is a non-positive duration.
            playercurrentposition = if (player!!.currentPosition > 0) player!!.currentPosition else -1L
            playerduration = if (player!!.duration > 0) player!!.duration else -1L
            updateResumePosition()
            player!!.stop()
            player!!.release()
            player = null
            trackSelector = null
            eventLogger = null
            mUrl = ""


            // The next READY then re-runs the overlay and status work.
            isReInitPlayer = true

            playerPreviewTextView!!.visibility = View.GONE
            sendPremiumPlayerStatus(3.toByte())

        }
        mUrl = null
        this.itemObject = null
        mPlayerBundle = null

    }

    /**
     * Non-seekable windows store C.TIME_UNSET instead of a position.
     */
    private fun updateResumePosition() {
        if (player != null) {
            resumeWindow = player!!.currentWindowIndex
            resumePosition = if (player!!.isCurrentWindowSeekable) Math.max(
                0,
                player!!.currentPosition
            ) else C.TIME_UNSET
        }
    }

    /**
     * Both values become "unset" markers, not zero.
     */
    private fun clearResumePosition() {
        resumeWindow = C.INDEX_UNSET
        resumePosition = C.TIME_UNSET
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set [.BANDWIDTH_METER] as a listener to the new
     * DataSource factory.
     * @return A new DataSource factory.
     */
    private fun buildDataSourceFactory(useBandwidthMeter: Boolean): DataSource.Factory {
        return (requireActivity().application as YuppApplication)
            .buildDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
    }

    /**
     * Needs an attached fragment; requireActivity throws IllegalStateException otherwise.
     */
    private fun buildHttpDataSourceFactory(useBandwidthMeter: Boolean): HttpDataSource.Factory {
        return (requireActivity().application as YuppApplication)
            .buildHttpDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null)
    }

    /**
     * Leaves playback: an app-recommendation source navigates home, a live player is released
     * through stopPlayer with status 3, the host is told to exit, and a PlayerActivity host is
     * finished.
     */
    private fun endOfPlayer() {

        if(sourceScreen !=null && sourceScreen.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION,true)){
            NavigationUtils.navigateToHome(mActivity);
        }
        showProgress(false)
        // When player is already null, analytics and teardown are skipped but the host still
        // exits.
        if (player != null) {
            releaseAnalytics( false)
            stopPlayer()
            player = null
            eventLogger = null
            sendPremiumPlayerStatus(3.toByte())
        }
        showControls()
        mFragmentHost!!.exitPlayer()
        if (activity is PlayerActivity) requireActivity().finish()
    }

    /**
     * Releases the player but keeps itemObject, mPlayerBundle and the ads loader, unlike
     * releasePlayer, so the next start can reuse the current item and settings.
     */
    fun releasePlayerForAutoPlay() {

        if (player != null) {
            updateResumePosition()
            player!!.release()
            player = null
            trackSelector = null
            eventLogger = null
        }
    }

    private fun showControls() {

        YuppLog.e(TAG,"Showcontrols ---")
        if (player != null) {
            player!!.isPlayingAd
        }
    }

    /**
     * Resolves a string resource and shows it as a long toast when the fragment is attached.
     */
    private fun showToast(messageId: Int) {
        val message = getString(messageId)
        showToast(message)
    }

    private fun showToast(message: String) {
        if (getValidActivity() != null) {
            Toast.makeText(getValidActivity(), message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the stream-message dialog. Each button navigates (subscribe, sign in, sign up, verify
     * mobile, continue browsing) and then closes the player, except subscribe, which exits only a
     * MainActivity host and returns. Dismissing without a button goes home for app-recommendation
     * sources and otherwise closes the player.
     */
    fun showErrorPopUP(
        itemObject: Any?,
        errorMessage: String,
        isMobileVerified: Boolean,
        screenSource: String?
    ) {
        if (activity != null && isAdded) {
            val args = HashMap<String, String>()
            // Dialog arguments are all strings, so booleans are passed as "true" or "false".
            args["dialog_key_stream_is_live"] = if (mPlayerType == PlayerUtils.LIVETV_PLAYER) "true" else "false"
            args["dialog_key_image_url"] = PlayerUtils.getChannelImage(itemObject)
            args["dialog_key_stream_is_mobile_verified"] = if (isMobileVerified) "true" else "false"
            args["dialog_key_heading"] = errorMessage
            args["dialog_key_set_cancelable"] = "true"
            NavigationUtils.showDialog(mActivity as FragmentActivity?, DialogType.DIALOG_STREAM_MESSAGE, args, object : DialogListener {
                var isActionClicked = false
                override fun onButtonClicked(action: Button) {
                    if (!this@LiveExoplayerFargment.isAdded) {
                        return
                    }
                    isActionClicked = true
                    // Buttons are identified by their string tag compared with localized action
                    // labels, ignoring case.
                    if (action.tag != null) {
                        if (((action.tag) as String).equals(getString(R.string.action_subscribe), ignoreCase = true)) {
                            //navigate to subscribe plans screen
                            NavigationUtils.navigateToPackages(activity, AnalyticsUtils.EVENT_PLAYER)
                            if (mActivity is MainActivity) {
                                (mActivity as MainActivity?)!!.exitPlayer()
                            }
                            return
                        } else if (((action.tag) as String).equals(getString(R.string.action_sign_in), ignoreCase = true)) {
                            mbundle = Bundle()
                            mbundle?.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle)
                            NavigationUtils.navigateToSignIn(
                                activity as Activity?,
                                ScreenType.SIGNIN_PLAYER_DIALOG.value,
                                sourceScreen
                            ) //navigate to sign-in screen
                        } else if (((action.tag) as String).equals(getString(R.string.action_sign_up), ignoreCase = true)) {
                            mbundle = Bundle()
                            mbundle?.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle)
                            NavigationUtils.navigateToSignUp(activity as Activity?, sourceScreen) //navigate to sign-up screen
                        } else if (((action.tag) as String).equals(
                                getString(R.string.action_continue_browsing),
                                ignoreCase = true
                            )) {
                            if (screenSource != null) {
                                if (screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                                    NavigationUtils.navigateToHome(mActivity)
                                }
                            }
                        } else if (((action.tag) as String).equals(mActivity!!.resources.getString(R.string.action_verify), ignoreCase = true)) {

                            // a known mobile number only needs verifying, otherwise it has to be entered first
                            val user = YuppTVSDK.getInstance().preferenceManager.loggedUser
                            // A stored mobile number goes to verification; a null or empty one
                            // goes to number entry.
                            if (user.mobile != null && user.mobile.length != 0) {
                                NavigationUtils.navigateToUpdateMobile(
                                    activity as Activity?,
                                    ScreenType.MOBILE_VERIFY,
                                    screenSource
                                )
                            } else {
                                NavigationUtils.navigateToUpdateMobile(
                                    activity as Activity?,
                                    ScreenType.UPDATE_MOBILE,
                                    screenSource
                                )
                            }
                            mbundle = Bundle()
                            mbundle?.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle)
                        }
                        if (mActivity is PlayerActivity) {
                            (mActivity as PlayerActivity?)!!.finish() //kill player activity
                        } else {
                            (mActivity as MainActivity?)!!.exitPlayer()
                        }
                    }
                }

                override fun onDismiss() {
                    if (!this@LiveExoplayerFargment.isAdded) {
                        return
                    }
                    // isActionClicked keeps a button's own navigation from being followed by the
                    // dismiss navigation.
                    if (!isActionClicked) {
                        if (screenSource != null) {
                            if (screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                                NavigationUtils.navigateToHome(mActivity)
                            } else if (mActivity is PlayerActivity) {
                                (mActivity as PlayerActivity?)!!.finish() //kill player activity
                            } else {
                                (mActivity as MainActivity?)!!.exitPlayer()
                            }
                        } else if (mActivity is PlayerActivity) {
                            (mActivity as PlayerActivity?)!!.finish() //kill player activity
                        } else {
                            (mActivity as MainActivity?)!!.exitPlayer()
                        }
                    }
                }
            })
        }
    }

    /**
     * Safe to call before the view exists; the progress bar is only touched when cached.
     */
    fun showProgress(show: Boolean) {
        if (progressBar != null) {
            progressBar!!.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * The channel icon serves as the loading artwork and follows the spinner's visibility.
     */
    fun showHidePlayerLoading(show: Boolean) {
        channelIcon!!.visibility = if (show) View.VISIBLE else View.GONE
        showProgress(show)
    }

    fun showHidePlayerLoading4Preview() {
        channelIcon!!.visibility = View.GONE
        showProgress(true)
    }

    /**
     * Showing an error hides logos, the up-next frame, the overlay and loading, dismisses an open
     * track dialog on the UI thread, and sizes the text by host state: larger when the host's
     * current player state is 1, smaller otherwise.
     */
    fun showHideError(show: Boolean, message: String?) {
        if (getValidActivity() != null) {

             getValidActivity()!!.runOnUiThread {
                 if (show) {
                     if(build!=null && build!!.isVisible()){
                         build!!.dismiss()
                     }
                 }
             }


        }
        if (show) {
            partner_logo!!.visibility = View.GONE
            upNextFrame!!.visibility = View.GONE
            overlayFrame?.visibility = View.GONE
            if (overlayFragment != null) {
                showHideLiveOverlay(false)
            }
            showProgress(false)
            showHidePlayerLoading(false)
            errorTextView!!.visibility = View.VISIBLE
            if (playIcon != null && playIcon!!.visibility == View.VISIBLE) playIcon!!.visibility =
                View.GONE
            errorTextView!!.text = message
            hidePlayerOverlay()
            if (overlayFragment != null) {
                if (mFragmentHost!!.playerCurrentState == 1) {
                    errorTextView!!.setTextSize(
                        COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_30_5)
                    )
                } else {
                    errorTextView!!.setTextSize(
                        COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_15)
                    )
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the error view's layout space.
            errorTextView!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Ends preview mode without stopping the player.
     */
    fun stopPreviewPlayer() {
        hasPreview = false
        if (mPreviewTimer != null) {
            mPreviewTimer!!.cancel()
            mPreviewTimer = null
        }
    }

    /**
     * Full teardown: ads loader, analytics reported as user-initiated, the player through
     * releasePlayer, the preview timer, the up-next screen, the stream index, the EPG poll and the
     * premier ping.
     */
    fun stopPlayer() {
        releaseAdsLoader()
        mForeground = false
        hasPreview = false
        // Runs before releasePlayer so an ad still playing can be reported as ended by the user.
        releaseAnalytics(true)
        releasePlayer()
        if (mPreviewTimer != null) {
            mPreviewTimer!!.cancel()
            mPreviewTimer = null
        }
        try {
            val fragment =
                parentFragmentManager.findFragmentByTag("UpNextPlayItemFragment")
            if (fragment is UpNextPlayItemFragment) {
                fragment.removeUpNextFrag()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        streamPosition = 0
        if (epgChechHandler != null) {
            epgChechHandler!!.removeCallbacks(epgChekRunnable)
        }
        if (premierPingHandler != null) {
            premierPingHandler.removeCallbacks(premierStreamPingRunnable)
        }
    }

    /**
     * Used when the player is docked: tracks the dock event, shrinks any error text, and hides the
     * overlay, logos, subtitles and the up-next item.
     */
    fun playerMinimised() {
        AnalyticsUtils.getInstance()
            .trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_DOCK, sourceScreen)
        if (errorTextView!!.visibility == View.VISIBLE) {
            errorTextView!!.setTextSize(
                COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.text_size_15)
            )
        }
        hidePlayerOverlay()
        channelIcon!!.visibility = View.GONE
        partner_logo!!.visibility = View.GONE
        mSubtitleView!!.visibility = View.GONE
        try {
            val fragment =
                parentFragmentManager.findFragmentByTag("UpNextPlayItemFragment")
            if (fragment is UpNextPlayItemFragment) {
                fragment.showHideUpNextItem(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used when the player is maximised: enlarges error text, shows subtitles and logo, commits a
     * fresh overlay when an item is playing, restores the up-next item with focus on its stored
     * key code, and shows the overlay unless an ad is playing.
     */
    fun playerMaximised() {
        if (errorTextView != null) {
            if (errorTextView!!.visibility == View.VISIBLE) {
                errorTextView!!.setTextSize(
                    COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_size_30_5)
                )
            }
        }

        if (!isOverlayPlayerReadyCalled) {
            isOverlayPlayerReadyCalled = true
        }
        //show subtitles
        mSubtitleView!!.visibility = View.VISIBLE
        //show modified overlay
        if (itemObject != null) {
            overlayFragment = LivePlayer()
            fragmentTransaction = parentFragmentManager.beginTransaction()
            fragmentTransaction!!.replace(overlayFrame!!.id, overlayFragment!!).commitAllowingStateLoss()
        }
        //show Up next item if available
        partner_logo!!.visibility = View.VISIBLE
        try {
            val fragment =
                parentFragmentManager.findFragmentByTag("UpNextPlayItemFragment")
            if (fragment is UpNextPlayItemFragment) {
                fragment.showHideUpNextItem(true)
                fragment.requestFocusItems(fragment.keyCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (player != null) {
            if (!player!!.isPlayingAd) {
                showPlayerOverlay()
            }
        }
    }

    /**
     * The preview message is hidden together with the overlay.
     */
    fun hidePlayerOverlay() {
        overlayFrame!!.visibility = View.GONE
        if (overlayFragment != null && (hasPreview || playerPreviewTextView!!.visibility == View.VISIBLE)) {
            playerPreviewTextView!!.visibility = View.GONE
        }
    }

    /**
     * Only acts when the host's current player state is 1; the overlay stays hidden while an error
     * message is visible.
     */
    fun showPlayerOverlay() {
        if (mFragmentHost!!.playerCurrentState == 1) {
            if (errorTextView!!.visibility != View.VISIBLE) {
                overlayFrame!!.visibility = View.VISIBLE
            }
            if (hasPreview) {
                playerPreviewTextView!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides IMA's overlay only while an ad is playing.
     */
    fun hideControlsWithoutAnim() {
        if (player != null) {
            if (player!!.isPlayingAd) {
                Log.e("Player", "player:GONE")
                simpleExoPlayerView.overlayFrameLayout!!.visibility = View.GONE
            }
        }
    }

    fun setProgramStartTime1(programStartTime: Long) {
        this.programStartTime = programStartTime
    }

    fun setProgramEndTime1(programEndTime: Long) {
        this.programEndTime = programEndTime
    }

    /**
     * Hides both the player view and its surface when false, without touching the player.
     */
    fun updateSurfaceView(show: Boolean) {
        simpleExoPlayerView.visibility =
            if (show) View.VISIBLE else View.INVISIBLE
            simpleExoPlayerView.videoSurfaceView?.visibility =
                if (show) View.VISIBLE else View.INVISIBLE


    }

    /**
     * Showing creates and commits a LivePlayer with a fade if none exists, handing it itemObject
     * 200 ms later; an existing overlay just restarts its timer. Hiding removes and nulls it.
     */
    fun showHideLiveOverlay(isShow: Boolean) {
        if (isShow) {
            if (overlayFragment == null) {
                overlayFragment = LivePlayer()
                if (fragmentManager != null) {
                    parentFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_ain, R.anim.fade_aout)
                        .replace(overlayFrame?.id!!, overlayFragment as LivePlayer).commitAllowingStateLoss()
                    val fargment=this
                    val handler = Handler()
                    // Hand the current item to the overlay once it has been attached
                    handler.postDelayed(Runnable {
                        val item = fargment.itemObject
                        if (fargment.overlayFragment != null && item != null) {
                            fargment.overlayFragment?.setData(item)
                        }
                    }, 200)
                }
            } else {
                overlayFragment?.restartTimer()
            }
        } else {
            if (overlayFragment != null) {
                (requireFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_ain, R.anim.fade_aout)
                    .remove(overlayFragment as LivePlayer)).commitAllowingStateLoss()
                overlayFragment = null
            }
        }
    }


    /**
     * Stops current playback, then shows the poster: with isExoArtWork Glide loads it as the
     * container background; otherwise it goes into the channel icon with the spinner.
     * playerNeedsSource is set so the next initializePlayer loads media.
     */
    override fun showArtwork(posterImageUrl: String, isExoArtWork: Boolean) {
        stopPlayer()

        showHideError(false, "")
        playIcon!!.visibility = View.GONE
        playerSettings!!.visibility = View.GONE
        channelIcon!!.background = null
        mPlaybackState = LeanbackPlaybackState.IDLE
        isAutoPlay = false
        artURl = posterImageUrl

        playerNeedsSource = true
        mForeground = true


        updateSurfaceView(true)
        if (getValidActivity() != null) {
            val fargment = this
            getValidActivity()!!.runOnUiThread {
                container.visibility = View.VISIBLE
                if (isExoArtWork) {
                    Glide.with(fargment.activity)
                        .load(posterImageUrl)
                        .asBitmap()
                        .into(ArtworkTarget(fargment))
                } else {
                    showExoPlayerView(false)
                    showProgress(true)
                    showHidePlayerLoading(true)
                    Glide.with(fargment.activity).load(posterImageUrl).into(fargment.channelIcon)
                }
            }
        }
    }

    /**
     * Glide delivers the bitmap asynchronously, so it is applied only while the fragment is still
     * added.
     */
    internal inner class ArtworkTarget(activity: LiveExoplayerFargment) :
        SimpleTarget<Bitmap?>() {
        val exoObj = activity
        override fun onResourceReady(
            resource: Bitmap?,
            glideAnimation: GlideAnimation<in Bitmap?>?
        ) {
            if (exoObj != null && exoObj.isAdded) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    container.background = BitmapDrawable(resources, resource)
                }
            }
        }
    }

    /**
     * duration is in seconds (× 1000 for the timer, which ticks once a second without doing
     * anything); on finish the player is stopped and released, then the preview dialog opens and
     * analytics end. Exceptions, e.g. from a null player, are swallowed.
     */
    override fun startPreviewTimer(  duration: Long,   message: String,  isMobileVerified: Boolean,   screenSource: String?) {
        sourceScreen = screenSource
        setShowPreview(duration, message,isMobileVerified)
        mPreviewTimer = object : CountDownTimer(duration * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (isAdded) {
                    try {
                        player!!.stop()
                        player!!.release()
                        showPreviewDialog(screenSource)
                        releaseAnalytics(false)
                    } catch (e: Exception) {
                    }
                }
            }
        }
        mPreviewTimer!!.start()
    }

    /**
     * Marks preview mode and shows the message; isOTPScreen later decides the mobile-verified flag
     * in the preview dialog.
     */
    override fun setShowPreview( duration: Long, message: String,  isOTPScreen: Boolean) {
        try {
            hasPreview = true
            previewMessage = message
            this.isOTPScreen = isOTPScreen
            previewDuration = duration
            playerPreviewTextView!!.text = previewMessage
            playerPreviewTextView!!.visibility = View.VISIBLE
        } catch (ignored: Exception) {
        }
    }

    /**
     * Builds the stream-message dialog using the preview length in seconds, formatted by
     * PlayerUtils.getFormattedDuration. Buttons behave like those in showErrorPopUP, and
     * stopPreviewPlayer runs right after the dialog is requested.
     */
    private fun showPreviewDialog( screenSource: String?) {
        YuppLog.e(TAG, "#showPreviewDialog#screenSource :: $screenSource")
        if (activity == null || !isAdded) return
        // A negative previewDuration becomes the player duration in seconds, e.g. 1,800,000 ms
        // gives 1800.
        if (previewDuration < 0 && player != null) {
            previewDuration = player!!.duration / 1000
        }
        releaseAnalytics(false)
        if (player!!.currentPosition > 1) {
            CTAnalyticsUtils.getInstance().mediaplayerEvents(activity, NavigationUtils.getContentSectionCode(), itemObject, this.sourceScreen, NavigationUtils.getSectionPage(), player!!.currentPosition)
        }
        val data = HashMap<String, String>()
        data["dialog_key_stream_is_live"] = if (mPlayerType == PlayerUtils.LIVETV_PLAYER) "true" else "false"
        data["dialog_key_stream_is_mobile_verified"] = if (isOTPScreen) "true" else "false"
        val imageUrl = PlayerUtils.getChannelImage(itemObject)
        data["dialog_key_image_url"] = imageUrl
        val durationPreview = PlayerUtils.getFormattedDuration("" + previewDuration)
        val preview = getString(R.string.ten_minutes_preview_ended, durationPreview)
        data["dialog_key_heading"] = preview
        data["dialog_key_message"] = previewMessage
        data["dialog_key_set_cancelable"] = "true"
        NavigationUtils.showDialog(mActivity as FragmentActivity?, DialogType.DIALOG_STREAM_MESSAGE, data, object : DialogListener {
            var isActionClicked = false
            override fun onButtonClicked(action: Button) {
                if (!isAdded) return
                isActionClicked = true
                if (action.tag == null) return
                val errorAction = action.tag as String
                if (errorAction.equals(getString(R.string.action_subscribe), ignoreCase = true)) {
                    NavigationUtils.navigateToPackages(activity, AnalyticsUtils.EVENT_PLAYER)
                    if (mActivity is MainActivity) (mActivity as MainActivity).exitPlayer()
                    return
                }
                if (errorAction.equals(getString(R.string.action_sign_in), ignoreCase = true)) {
                    mbundle = Bundle()
                    mbundle!!.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource)
                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle)
                    NavigationUtils.navigateToSignIn(activity as Activity?, ScreenType.SIGNIN_PLAYER_DIALOG.value, screenSource)
                } else if (errorAction.equals(getString(R.string.action_sign_up), ignoreCase = true)) {
                    mbundle = Bundle()
                    mbundle!!.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource)
                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle)
                    NavigationUtils.navigateToSignUp(activity as Activity?, sourceScreen)
                } else if (errorAction.equals(getString(R.string.action_continue_browsing), ignoreCase = true)) {
                    // A null screenSource compares as not equal, so continue-browsing then just
                    // closes the player.
                    if(screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                        NavigationUtils.navigateToHome(mActivity)
                    }

                } else if (errorAction.equals(mActivity!!.resources.getString(R.string.action_verify), ignoreCase = true)) {
                    val loggedUser = YuppTVSDK.getInstance().preferenceManager.loggedUser
                    if (loggedUser.mobile != null && loggedUser.mobile.length != 0) {
                        NavigationUtils.navigateToUpdateMobile(activity as Activity?, ScreenType.MOBILE_VERIFY, sourceScreen)
                    } else {
                        NavigationUtils.navigateToUpdateMobile(activity as Activity?, ScreenType.UPDATE_MOBILE, sourceScreen)
                    }
                    mbundle = Bundle()
                    mbundle!!.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen)
                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle)
                }
                if (mActivity is PlayerActivity) (mActivity as PlayerActivity).finish() else (mActivity as MainActivity).exitPlayer()
            }

            override fun onDismiss() {
                if (!isAdded) return
                if (isActionClicked) return
                if(screenSource.equals(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION, ignoreCase = true)) {
                    NavigationUtils.navigateToHome(mActivity)
                }
                else  { if (mActivity is PlayerActivity) (mActivity as PlayerActivity).finish() else (mActivity as MainActivity).exitPlayer() }

            }
        })
        stopPreviewPlayer()
    }

    fun resetPreviewFlag() {
        hasPreview = false
    }
    override fun setJioAdObject(jioAdsManager: JioAdsManager) {
        this.jioAdsManager = jioAdsManager
    }

    /**
     * Called when the pre-roll ad is ready; it marks the IMA ad tag as not needed and renders the
     * ad into adFrameLayout.
     */
    override fun onAdPrepared() {
        isJioAdPrepaired = true
        isJioAdFailed = false
        jioAdsManager!!.loadJioAdsFromNewExo(adFrameLayout!!)
    }
    /**
     * Entry point: for an "IN" session country with a non-empty ad URL the pre-roll ad is shown
     * first and the main player starts from its completion or failure callback; otherwise the
     * player starts at once. The ad manager must already be set through setJioAdObject, since it
     * is used with !!.
     */
    fun startPlayer(streams: Any?, adurl: String?, item: Any?, seekPosition: Int, playerResponse: Any?, dayCode: String?, isMpd: Boolean, certificate: String) {
        if (YuppTVSDK.getInstance().preferenceManager.sessionCountryCode.equals("IN", ignoreCase = true) && adurl != null && adurl.length != 0
        ) {
            channelIcon?.visibility = View.GONE
            progressBar?.visibility = View.VISIBLE
            adFrameLayout?.visibility = View.VISIBLE
            if (adFrameLayout != null) jioAdsManager!!.cacheAd(adFrameLayout!!)
            callJioAdBeforePlayerStart(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate)
        } else {
            callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate)
        }
    }

    /**
     * Every ad outcome restores the loading UI, starts the player with the original arguments, and
     * replaces the ad manager with a new instance for the next start.
     */
    private fun callJioAdBeforePlayerStart(streams: Any?, adurl: String?, item: Any?, seekPosition: Int, playerResponse: Any?,
                                           dayCode: String?, isMpd: Boolean, certificate: String) {
        try {
            adFrameLayout?.let { layout ->
                jioAdsManager!!.loadJioAds(layout, object : JioAdsManager.JIOAdsListener {
                    override fun jioAdRender() {
                        isJioAdFailed = false
                        progressBar?.visibility = View.GONE
                    }

                    override fun jioAdCompleted() {
                        isJioAdFailed  = false
                        YuppLog.e(TAG, "Jio Ad Completed")
                        channelIcon?.visibility = View.VISIBLE
                        progressBar?.visibility = View.VISIBLE
                        adFrameLayout!!.visibility  = View.GONE
                        // The IMA ad tag is already disabled by the flag, so the main player
                        // starts without a second pre-roll.
                        callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse,
                            dayCode, isMpd, certificate)
                        isJioAdFailed = false
                        isJioAdPrepaired = false
                        jioAdsManager = JioAdsManager(activity as Context?, this@LiveExoplayerFargment)
                        setJioAdObject(jioAdsManager!!)
                    }

                    // Failure leaves the flag true, so the IMA ad tag is added to the MediaItem.
                    override fun jioAdFailed() {
                        isJioAdFailed = true
                        YuppLog.e(TAG, "Jio Ad LoadFailed")
                        channelIcon?.visibility = View.VISIBLE
                        progressBar?.visibility = View.VISIBLE
                        adFrameLayout!!.visibility = View.GONE
                        callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse,
                            dayCode, isMpd, certificate)
                        isJioAdPrepaired = false
                        jioAdsManager = JioAdsManager(activity as Context?, this@LiveExoplayerFargment)
                        setJioAdObject(jioAdsManager!!)
                    }

                })
            }
        } catch (e: Exception) {
            isJioAdFailed = true
            YuppLog.e(TAG, "Jio Ad LoadFailed")
            channelIcon?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            adFrameLayout?.visibility = View.GONE
            callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse,
                dayCode, isMpd, certificate)
            isJioAdFailed = false
            isJioAdPrepaired = false
            jioAdsManager = JioAdsManager(activity as Context?, this@LiveExoplayerFargment)
            setJioAdObject(jioAdsManager!!)
        }

    }

    /**
     * Resets per-start state, finds a promo URL, sends start analytics, swaps in a fresh player
     * view and overlay, then on a later turn of mHandler resolves the URL and ad tag and starts
     * either the promo or the main player.
     */
    private fun callStartPlayerAfterJioAdCompletedOrFailed(streams: Any?, adurl: String?, item: Any?, seekPosition: Int, playerResponse: Any?,
                                                           dayCode: String?, isMpd: Boolean, certificate: String) {
        YuppLog.e(TAG, "#startPlayer" + sourceScreen)
        playIcon!!.visibility = View.GONE//PlayIconhide
        this.isDrm = isMpd
        skipAd = false
        this.certificate = certificate
        this.programRequested = false
        this.seekPosition = seekPosition.toLong()
        this.dayCode = dayCode
        startTimeInMillsec = 0L
        playerobject = item
        promoUrl = null
        // Track names from the previous stream are dropped so READY reconciles languages against
        // the new stream only.
        audiotrackList.clear()
        isAudioBitrateChanged = false
        if (playerResponse is StreamResponse) {
            partnercode = playerResponse.partnerCode
        } else if (playerResponse is ChannelStreamResponse) {
            partnercode = playerResponse.partnerCode
        } else if (playerResponse is PremierStreamResponse) {
            partnercode = playerResponse.streams.partnerCode
        } else {
            partnercode = null
        }
        val contentpartList: MutableList<AppConfig.ContentPartner>? =
            YuppTVSDK.getInstance().preferenceManager.contentPartnerList
        if (contentpartList != null && contentpartList.size > 0) {
            val size = contentpartList.size
            YuppLog.e(TAG, "partnercode :: $partnercode")
            for (i in 0 until size) {
                // Case-sensitive substring match: a partner code "abc-tv" matches a partner whose
                // code is "abc". A non-matching entry resets promoUrl to null, and the loop stops
                // at the first match.
                promoUrl = if (partnercode != null && partnercode!!.contains(contentpartList.get(i).code, ignoreCase = false)) {
                    contentpartList.get(i).promoStreamUrl
                } else {
                    null
                }
                // Keep the promo of the first matching content partner
                if (promoUrl != null) {
                    break
                }
            }
        } else {
            promoUrl = null
        }
        YuppLog.e(TAG, "PromUrl :: $promoUrl")
        if (player != null) {
            if (player!!.currentPosition > 1) {
                YuppLog.e(TAG, "ContentSction" + NavigationUtils.getContentSectionCode())
                CTAnalyticsUtils.getInstance().mediaplayerEvents(activity as Context?, NavigationUtils.getContentSectionCode(),
                    itemObject, sourceScreen, NavigationUtils.getSectionPage(), player!!.currentPosition)
            }
        }
        try {
            YuppLog.e(TAG, "Contentsction  ::: " + NavigationUtils.getContentSectionCode())
            if (NavigationUtils.getContentSectionCode() != null) {
                if ("Recommended Episodes".equals(NavigationUtils.getContentSectionCode(), ignoreCase = true)) {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Auto-play starts get a source label built from the catch-up source, " -  AutoPlay  - "
        // and the section code; retries (RETRY_COUNT above 0) send no start event.
        if (Constants.IS_AUTO_PLAY) {
            Constants.IS_AUTO_PLAY = false
            sourceScreen =
                AnalyticsUtils.SCREEN_SOURCE_CATCH_UP_PLAYER + " -  AutoPlay  - " + NavigationUtils.getContentSectionCode()
            CTAnalyticsUtils.getInstance().mediaplayerEvents(mActivity,
                NavigationUtils.getContentSectionCode(), item, sourceScreen, NavigationUtils.getSectionPage(), 0)
        } else if (Constants.RETRY_COUNT == 0) {
            CTAnalyticsUtils.getInstance().mediaplayerEvents(mActivity, NavigationUtils.getContentSectionCode(),
                item, sourceScreen, NavigationUtils.getSectionPage(), 0)
        }
        Constants.IS_PLAYED_EVENT_SENT = false
        if (getValidActivity() != null) {
            getValidActivity()!!.runOnUiThread(java.lang.Runnable { overlayFrame!!.visibility = View.GONE })
            // A fresh player view is placed for every start.
            setPlayerView(container)
            if (overlayFragment == null) {
                overlayFragment = LivePlayer()
                fragmentTransaction = parentFragmentManager.beginTransaction()
                fragmentTransaction!!.replace(overlayFrame!!.id, overlayFragment as Fragment).commitAllowingStateLoss()
            } else {
                // An existing overlay is reused with the new item; item must be non-null here.
                overlayFragment!!.setData(item!!)
                isOverlayPlayerReadyCalled = false
            }
            // The block runs on a later turn of mHandler's looper, after this method has returned.
            mHandler.post {
                YuppLog.e(TAG, "#Adurl : $adurl")
                // Placeholders in the ad URL are filled using the item; for a stream list the ad
                // details of the selected stream replace this value.
                adTagUriString = PlayerUtils.replaceTimeStampInAd(item, adurl)
                YuppLog.e(TAG, "#adTagUriString : $adTagUriString")
                itemObject = item
                mStreamList = null
                mPlayerType = PlayerUtils.getPlayerType(item)
                if (mPlayerType == PlayerUtils.LIVETV_PLAYER) {
                    PlayerUtils.saveResentChannel(mActivity, item)
                 }
                AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAYER, sourceScreen)
                if (streams is String) {
                    mUrl = streams as String?
                } else if (streams is List<*>) {
                    mStreamList = streams
                    // streamPosition must be within the list; STATE_ENDED and
                    // playStreamFromMultiStream check the size before calling.
                    val stream: Stream = mStreamList!!.get(streamPosition) as Stream
                    mUrl = stream.streamUrl
                    adTagUriString = PlayerUtils.replaceTimeStampInAd(item, PlayerUtils.getAdUrl(stream.getAdDetails()))
                }
                adTagUriString = PlayerUtils.replaceIFA(mActivity, adTagUriString) //Replace IFA
                YuppLog.e(TAG, "#adTagUriString#IFA_REPLACED :: $adTagUriString")
                YuppLog.e(TAG, "Stream url$mUrl")
                // A null or empty URL shows the unknown-error message instead of starting.
                if (mUrl != null && mUrl!!.isNotEmpty()) {
                    mPlayerBundle = Bundle()
                    mPlayerBundle!!.putString("playerurl", mUrl)
                    // DRM bundle: widevine scheme UUID, empty key properties and the certificate
                    // value as license URL. A ParserException leaves the UUID out, so
                    // createMediaItem builds the item without DRM.
                    if (isDrm) {
                        try {
                            mPlayerBundle!!.putString("drm_scheme_uuid",
                                Utils.getDrmUuid("widevine").toString())
                        } catch (e: ParserException) {
                            e.printStackTrace()
                        }
                        mPlayerBundle!!.putStringArray("drm_key_request_properties",
                            arrayOf<String>())
                        mPlayerBundle!!.putString("drm_license_url", certificate)
                    }
                    if (promoUrl != null) {
                        promoUrlPlayer(promoUrl!!)
                    } else {
                        exoPlayerView!!.visibility = View.GONE
                        mFrameLayout.visibility = View.VISIBLE
                        initializePlayer(mPlayerBundle)
                    }
                    if (itemObject is Channel) {
                        mChannelID = (itemObject as Channel).channelId
                    }
                } else {
                    showHideError(true, getString(R.string.video_error_unknown_error))

                }
            }
        }
    }

    /**
     * Re-shows IMA's overlay 350 ms later if an ad is still playing then.
     */
    fun showOverLayLayoutIfAny() {
        Handler().postDelayed({
            if (player != null) {
                if (player!!.isPlayingAd) {
                    simpleExoPlayerView.overlayFrameLayout!!.visibility = View.VISIBLE//showOverLayIfAny
                }
            }
        }, 350L)
    }

    /**
     * Returns a new runnable that seeks unconditionally to forwardSeek; unlike the private field
     * of the same name it does not touch analytics or the tick loop.
     */
    fun forwardSeekToRunnable(): Runnable {
        return Runnable {
            if (player != null) {
                player!!.seekTo(forwardSeek)
            }
        }
    }

    /**
     * Same as forwardSeekToRunnable, for the rewind target.
     */
    fun rewindSeekToRunnable(): Runnable {
        return Runnable {
            if (player != null) {
                player!!.seekTo(backwardSeek)
            }
        }
    }

    /**
     * Removes pending forward and backward seek callbacks
     */
    private fun stopSeekBar() {
        if (forwardSeekHandler != null) {
            forwardSeekHandler.removeCallbacks(forwardSeekBar)
        }
        if (backwardSeekHandler != null) {
            backwardSeekHandler.removeCallbacks(backwardSeekBar)
        }
    }

    /**
     * Records the starting position and sets isSeekStart; player must be non-null.
     */
    private fun sendOnSeekStartEvent() {
        YuppLog.d(TAG, "#sendOnSeekStartEvent")
        if (mUsAnalytics != null) {
            mUsAnalytics!!.handleSeekStart(player!!.currentPosition.toInt())
        }

        seekStartPosition = player!!.currentPosition
        isSeekStart = true
    }

    /**
     * Replaces any pending settle report, schedules runnableSeekBar in 600 ms, tracks a seek event
     * and clears isSeekStart.
     */
    private fun sendOnSeekEndEvent() {
        YuppLog.d(TAG, "#sendOnSeekEndEvent")
        mHandler.removeCallbacks(runnableSeekBar)
        mHandler.postDelayed(runnableSeekBar, 600)
        AnalyticsUtils.getInstance()
            .trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_SEEK, sourceScreen)
        isSeekStart = false
    }

    /**
     * Called as a deferred seek is applied: with isEnd, a seek whose start was reported and not yet
     * closed (the key was not released) gets its end report; otherwise a missing start is reported.
     */
    private fun checkStartEnd(isEnd: Boolean) {
        if (isEnd && isSeekStart) {
            sendOnSeekEndEvent()
        } else if (!isEnd && !isSeekStart) {
            sendOnSeekStartEvent()
        }
    }

    /**
     * During an ad, centre moves focus to the ad overlay and goes to the host. Otherwise
     * left/right return false, play-pause is consumed, and rewind/fast-forward start their tick
     * loop on the first key-down only; other keys, including channel up/down, fall through to the
     * host.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        YuppLog.e(TAG, "#onKeyDown keyCode :" + keyCode)
        if (player != null && player!!.isPlayingAd && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            // Move focus to the ad overlay while an ad plays
            (simpleExoPlayerView.overlayFrameLayout as FrameLayout).requestFocus()
            return mFragmentHost!!.callSuperOnKeyDown(keyCode, event)
        }
        if (player != null && !player!!.isPlayingAd) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_LEFT")
                    return false
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_RIGHT")
                    return false
                }
                // Consumed here with no action on key-down.
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> return true
                KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_MEDIA_REWIND")
                    if (player != null && overlayFragment != null) {
                        if (!isRewindPressed) {
                            Companion.isRewindPressed = true
                        }
                        // A negative delay is treated as zero, so the first key-down queues the
                        // runnable to run as soon as possible. Repeats leave the running loop alone.
                        if ((event?.repeatCount ?: 0) == 0) {
                            backwardSeekHandler.postDelayed(backwardSeekBar, -1000)
                        }
                    }
                    return true
                }
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    if (player != null && overlayFragment != null) {
                        if (!isForwardPressed) {
                            Companion.isForwardPressed = true
                        }
                        if ((event?.repeatCount ?: 0) == 0) {
                            forwardSeekHandler.postDelayed(forwardSeekBar, -1000)
                        }
                    }
                    return true
                }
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
        // Live players (type 1) in India map left/up/channel-up/page-up to the previous channel
        // and right/down/channel-down/page-down to the next one; any other key goes straight to
        // the host, skipping the checks below.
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
                        // Only a playing player is toggled by pause, and only a paused one by
                        // play, so repeated presses change nothing.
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
                // A key tapped before any tick ran reports a start first so every end has a
                // matching start. The deferred seek still fires 500 ms after the last tick, and
                // checkStartEnd then finds isSeekStart false and sends nothing more.
                KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    if (player != null && overlayFragment != null) {
                        stopSeekBar()
                        Companion.isRewindPressed = false
                        Companion.isForwardPressed = false
                        if (!isSeekStart) {
                            sendOnSeekStartEvent()
                        }
                        sendOnSeekEndEvent()
                    }
                    return true
                }
                // Consumed so the host does not also handle it.
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (overlayFragment != null) {
                        showControls()
                    }
                    return true
                }
                // Returning false leaves left/right to the view hierarchy.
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
        // Pauses only a playing player and shows the play icon; loading indicators are hidden
        // either way.
        YuppLog.e(TAG, "#pauseContent")
        if (player != null) {
            if (player!!.playWhenReady) {
                playIcon!!.visibility = View.VISIBLE
                player!!.playWhenReady = false
                YuppLog.e(TAG, "#pauseContent#pause")
            }
        }
        showHidePlayerLoading(false)
    }


    /**
     * Resumes unconditionally when a player exists.
     */
    private fun resumeContent() {
        if (player != null) {
            playIcon!!.visibility = View.GONE
            player!!.playWhenReady = true
        }
        showExoPlayerView(true)
    }


    //IMA Ads
    private fun releaseAdsLoader() {
        // Clears the ad tag, empties IMA's overlay views, releases and nulls the loader so initAds
        // builds a new one; exceptions are logged.
        if (imaAdsLoader != null) {
            try {
                adTagUriString = null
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


    /**
     * Flips playWhenReady; player must be non-null. The icon shows when switching to paused.
     */
    fun onPlayPauseClicked(userPaused: Boolean) {
        if (overlayFragment != null) {
            playIcon!!.visibility = if (!player!!.playWhenReady) View.GONE else View.VISIBLE
            player!!.playWhenReady = !player!!.playWhenReady
        }
    }

    fun setSourceScreen(source: String?) {
        sourceScreen = source
    }

    /**
     * True only for a source error whose cause chain contains an InvalidResponseCodeException and
     * whose top-level cause message is exactly "Response code: 403".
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


    /**
     * The listener is rebuilt on every call, but the loader is created only once, so an existing
     * loader keeps the listener it was built with. The listener shows the MainActivity progress
     * bar when content pauses for an ad and hides it on resume, start or load.
     */
    fun initAds() {
        imaAdEventListener = AdEvent.AdEventListener {
            YuppLog.e("adActvity", it.type.name)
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

        // A loader survives across players until releaseAdsLoader; the activity must be attached
        // for the cast.
        if (imaAdsLoader == null) {
            val context = getValidActivity() as Activity
            imaAdsLoader = ImaAdsLoader.Builder(context)
                .setAdEventListener(imaAdEventListener!!)
                .setFocusSkipButtonWhenAvailable(true)
                .build()
        }
    }


    /**
     * Reports that no ad was available; the session bridge must exist.
     */
    fun onAdRequestFailed(noAdModel : NoAdModel?) {
        YuppLog.e("JIOADS", "No Ad Available")
        mYuppExoAnalyticsInterface!!.initIMAJIOUNAVEvent(itemObject, true)
    }


    /**
     * Reports the ad request to the session bridge, choosing the event by whether ad info is
     * present, then registers the ad tag with the media.
     */
    fun onAdRequested(adInfo : AdInfo?) {
        if (adInfo == null) {
            mYuppExoAnalyticsInterface!!.initImaAdEvent(itemObject, ima_add_loaded, true)
        } else {
            mYuppExoAnalyticsInterface!!.initIMAJIOAdsEvent(itemObject!!, adInfo, true)
        }
        YuppLog.e(" Entering", "$adTagUriString onAdRequested")
        mYuppExoAnalyticsInterface!!.initMediaWithAds(adTagUriString, true)
    }

    /**
     * Handles IMA events. Completion of all ads, taps and fetch errors restore content: logo back,
     * ad overlay cleared, content resumed at seekPosition and the overlay re-committed when the
     * host state is 1. STARTED marks the ad as playing and shows IMA's overlay only in host state
     * 1; COMPLETED also recreates a missing overlay.
     */
    private fun onAdEvent(adEvent: AdEvent) {
        val action = adEvent.type
        val ad = adEvent.ad
        when (action) {
            AdEvent.AdEventType.ALL_ADS_COMPLETED, AdEvent.AdEventType.TAPPED, AdEvent.AdEventType.AD_BREAK_FETCH_ERROR -> {
                YuppLog.e("AdEvent ::", "AD_BREAK_FETCH_ERROR : ")
                partner_logo!!.visibility = View.VISIBLE
                isAdPlaying = false
                simpleExoPlayerView.overlayFrameLayout?.visibility = View.GONE
                try {
                    simpleExoPlayerView.overlayFrameLayout!!.removeAllViews()
                } catch (e: java.lang.Exception) {
                }
                mUsAnalytics?.handleAdEnd("0")
                togglePlayer(true)
                // Content resumes at seekPosition, so an offset requested before the ad applies
                // after it.
                if (seekPosition > 0) player?.seekTo(seekPosition)
                try {
                    // Re-committing the overlay needs a live, attached activity; failures are
                    // ignored.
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
                if (mActivity != null && mFragmentHost!!.playerCurrentState == 1) {
                    if (player != null) {
                        if (player!!.isPlayingAd) {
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
                if (overlayFragment == null) {
                    overlayFragment = LivePlayer()
                    val bundle = Bundle()
                    // itemObject must be Parcelable for these casts; setData also hands the item
                    // to the overlay directly.
                    bundle.putParcelable("play_item", itemObject as Parcelable?)
                    bundle.putParcelable("info_play_item", itemObject as Parcelable?)
                    overlayFragment!!.arguments = bundle
                    val ft  = parentFragmentManager.beginTransaction()
                    ft.replace(overlayFrame!!.id, overlayFragment!!).commit()
                    overlayFragment!!.setData(itemObject!!)
                }
                // Content start time is taken from the end of the ad.
                startTimeInMillsec = System.currentTimeMillis()

            }
            AdEvent.AdEventType.SKIPPED -> {
                partner_logo!!.visibility = View.VISIBLE
                mUsAnalytics?.handleAdSkipped("0")
               YuppLog.e("AdEvent ::", "SKIPPED : ")
            }
            AdEvent.AdEventType.PAUSED -> YuppLog.e("AdEvent ::", "PAUSED : ")
            AdEvent.AdEventType.RESUMED -> YuppLog.e("AdEvent ::", "RESUMED : ")
            else -> {}
        }
    }

    /**
     * Starts an analytics session only when USAnalytics, a URL and a player are all present:
     * stream position, content metadata with the stored auto-play flag, a new bridge attached to
     * the player, and for type 1 players the once-a-second EPG poll. The auto-play flag is
     * consumed and reset to false here.
     */
    fun initAnalytics(player: SimpleExoPlayer?, isResume: Boolean) {

        if (mUsAnalytics != null && mUrl != null && player != null) {
            YuppLog.e("ExoPlayerFragment", " #initAnalytics")
            if (mYuppExoAnalyticsInterface != null) mYuppExoAnalyticsInterface!!.cleanup()
            YuppLog.e("Before Conviva analyticsAutoPlay:", ":::$analyticsAutoPlay")
            // Type 2 with a 3-stream list at index 1 reports 1, a single-stream list or no list
            // reports 0, and every other player type reports -2.
            if (mPlayerType == 2) {
                if (mStreamList != null) {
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
            analyticsAutoPlay = false
            PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
            mYuppExoAnalyticsInterface = YuppExoAnalyticsInterface(USAnalytics.getPlayStateMachine(), player)
            mYuppExoAnalyticsInterface!!.updateBitrate(0)
            eventLogger?.setmYuppExoAnalyticsInterface(mYuppExoAnalyticsInterface)
            USAnalytics.getPlayStateMachine().setPlayerVersion("2.13.3")
            mUsAnalytics!!.createSession()
            mYuppExoAnalyticsInterface!!.attachPlayer(player)

            if (player.getVideoFormat() != null) {
                bitratekbps = Math.round((player.getVideoFormat()!!.bitrate / 1000000f) * 1024)
                mUsAnalytics?.setBitrate(bitratekbps)
                mYuppExoAnalyticsInterface?.updateBitrate(bitratekbps)
            }
            // The EPG poll is started only for player type 1; releaseAnalytics stops it.
            if (mPlayerType == 1) {
                if (epgChechHandler == null) epgChechHandler = Handler()
                epgChechHandler!!.removeCallbacks(epgChekRunnable)
                epgChechHandler!!.postDelayed(epgChekRunnable, 1000)
            }
        }
    }

    /**
     * Stores the response for later use; nothing is sent here.
     */
    fun sendPremiumStreamStatus(streamResponse: PremierStreamResponse?) {
        premierResponse = streamResponse
    }

    private fun premierStreamPingRunnable() {
        sendPremiumPlayerStatus(2)
    }

    private fun sendPremiumPlayerStatus(statusCode: Byte) {
        // send streamStatus response
        if(isDrm &&  itemObject is MovieDetail && !((itemObject as MovieDetail).movieType).equals("", ignoreCase = true)) {
            // Goes out only for DRM playback of a MovieDetail with a non-empty movieType, with
            // dayCode and the code as a string; both outcomes are only logged.
            YuppTVSDK.getInstance().statusManager.sendStreamStatus(dayCode, statusCode.toString(),
                object : StatusManager.StatusCallback<StatusResponse> {
                    override fun onSuccess(response: StatusResponse?) {
                        YuppLog.e(TAG, "#sendStreamStatus::onSuccess::$statusCode")
                    }

                    override fun onFailure(error: Error?) {
                        YuppLog.e(TAG, "#sendStreamStatus::onFailure::$statusCode")
                    }
                })
        }
    }

    /**
     * Null when the fragment is detached or not added; guards work that may run after the fragment
     * leaves its activity.
     */
    private fun getValidActivity(): Activity? = if (activity != null && isAdded) {
        activity
    } else null

    /**
     * Continue-watching restarts the host's interaction handler; any other button closes the
     * player; dismissing without a button also continues.
     */
    fun showPlayerInteractionDialog() {
        val stringPair: HashMap<String, String> = HashMap()
        if (getValidActivity() != null) {
            NavigationUtils.showDialog(getValidActivity() as FragmentActivity?,
                    DialogType.DIALOG_PLAYER_INTERACTION_MESSAGE, stringPair, object : DialogListener {
                var isActionClicked = false

                override fun onButtonClicked(action: Button) {
                    if (isAdded) {
                        isActionClicked = true
                        if (action.tag == getString(R.string.action_continue_watching)) {
                            if (mActivity is PlayerActivity) {
                                (mActivity as PlayerActivity).startPlayerInteractionHandler()
                            } else (mActivity as MainActivity?)!!.startPlayerInteractionHandler()
                        } else {
                            if (mActivity is PlayerActivity) {
                                (mActivity as PlayerActivity).finish()
                            } else (mActivity as MainActivity?)!!.exitPlayer()
                        }
                    }
                }

                override fun onDismiss() {
                    if (isAdded && !isActionClicked) {
                        if (mActivity is PlayerActivity) {
                            (mActivity as PlayerActivity).startPlayerInteractionHandler()
                        } else (mActivity as MainActivity?)!!.startPlayerInteractionHandler()
                    }
                }
            })
        }
    }

    /**
     * C.TIME_UNSET is passed through when the duration is unknown.
     */
    override fun getDuration(): Long {
        return if (player != null) player!!.duration else 0
    }

    /**
     * Negative positions are reported as 0.
     */
    override fun getCurrentPosition(): Long {
        return if (player != null && player!!.currentPosition > 0) player!!.currentPosition else 0
    }

    override fun getBufferedPosition(): Long {
        return if (player != null) player!!.bufferedPosition else 0
    }

    override fun seekTo(position: Long) {
        if (player != null) player!!.seekTo(position)
    }

    override fun seekToDefaultPosition() {
        if (player != null) player!!.seekToDefaultPosition()
    }

    override fun isCurrentWindowDynamic(): Boolean {
        if (player != null)
            if (player!!.isCurrentWindowDynamic) return true
        return false
    }

    override fun isForwardPressed(): Boolean {
        return Companion.isForwardPressed
    }

    override fun isRewindPressed(): Boolean {
        return Companion.isRewindPressed
    }

    /**
     * "5" gives 5 and "abc" gives -1.
     */
    override fun getDayCode(): Int {
        return try {
            dayCode!!.toInt()
        } catch (e: NumberFormatException) {
            -1
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onSeekProcessed() {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    /**
     * false sends a play event, true a pause event.
     */
    private fun sendPlayPauseEvent(isPlaying: Boolean) {
        if (!isPlaying) {
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAY, sourceScreen)
        } else {
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PAUSE, sourceScreen)
        }
    }

    override fun onVisibilityChange(visibility: Int) {}

    /**
     * Non-positive position or duration is sent as -1; player must be non-null.
     */
    fun updatePosition() {
        mUsAnalytics?.run {
            mUsAnalytics!!.setPlayerPosition(if (player!!.currentPosition > 0) player!!.currentPosition else -1)
            mUsAnalytics!!.setTotalDuration(if (player!!.duration > 0) player!!.duration else -1)
        }
    }

    private fun showExoPlayerView(show: Boolean) {}

    private fun updateButtonVisibilities() {}

    /**
     * Applied only while paused and not in an ad, so the overlay cannot show the icon over playing
     * content.
     */
    override fun togglePlayPauseIconVisibility(visibility: Int) {
        YuppLog.e(TAG, "#togglePlayPauseIconVisibility::$visibility")
        if (player != null) {
            if (!player!!.playWhenReady && !player!!.isPlayingAd) {
                playIcon!!.visibility = visibility
            }
        }
    }

    /**
     * Switches to another entry of the current stream list: ends analytics as user-initiated,
     * releases the player while keeping the item, and restarts at 0 through startPlayer, which
     * reads mStreamList[streamPosition]. An out-of-range index changes streamPosition but starts
     * nothing.
     */
    override fun playStreamFromMultiStream(selectedStreamPosition: Int) {
        streamPosition = selectedStreamPosition
        if (mStreamList != null && selectedStreamPosition < mStreamList!!.size) {
            releaseAnalytics(true)
            if (player != null && player!!.currentPosition > 1) {
                CTAnalyticsUtils.getInstance().mediaplayerEvents(activity as Context?,
                        NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player!!.currentPosition)
            }
            releasePlayerForAutoPlay()
            isAutoPlay = true
            analyticsAutoPlay = true

            startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate)
        }
    }

    private fun CustomTrackSelectionDialog(txt: String, pos: Int) {}

    private fun loadAutoplayLayout() {}

    /**
     * A callback is registered on each resume; only CommandPlay acts, resuming playback.
     */
    fun registerAudioFocus() {
        if (audioEventManager == null) {
            audioEventManager = AudioEventManager(mActivity)
        }
        audioEventManager!!.register(object : AudioEventManagerCallbackListener {
            override fun CommandCreate() {
                YuppLog.e(TAG, "### Audio CommandCreate")
            }

            override fun CommandPlay() {
                YuppLog.e(TAG, "### Audio CommandPlay")
                if (player != null) {
                    player!!.playWhenReady = true
                }
            }

            override fun CommandPause() {
                YuppLog.e(TAG, "### Audio CommandPause")
            }

            override fun CommandRelease(focusLostPermanently: Boolean) {
                YuppLog.e(TAG, "### Audio CommandRelease")
            }

            override fun CommandVolume(newVolume: Float) {}
        })
    }

    /**
     * Called from onPause and onDestroy.
     */
    fun unRegisterAudioFocus() {
        if (audioEventManager != null) {
            audioEventManager!!.unregister()
        }
    }

    /**
     * Reuses one UpNextPlayItemFragment tagged "UpNextPlayItemFragment", so stopPlayer,
     * playerMinimised and playerMaximised can find it. The item must be Parcelable, and a null
     * dayCode is passed as 0.
     */
    fun openUpNextPlayItemFragment(item: Any?) {
        if (upNextPlayItemFragment == null)
        upNextPlayItemFragment = UpNextPlayItemFragment()
        upNextFrame!!.visibility = View.VISIBLE
        playerSettings!!.visibility = View.GONE
        fragmentTransaction = parentFragmentManager.beginTransaction()
        fragmentTransaction!!.replace(upNextFrame!!.id, upNextPlayItemFragment as Fragment, "UpNextPlayItemFragment").commitAllowingStateLoss()
        val bundle = Bundle()
        bundle.putParcelable(Constants.ITEM, item as Parcelable?)
        bundle.putInt(Constants.ITEM_CODE, if (dayCode != null) dayCode!!.toInt() else 0)
        bundle.putString(Constants.SCREEN_SOURCE, sourceScreen)
        upNextPlayItemFragment!!.arguments = bundle
    }

    interface ControllerEventAnalytics {
        fun sendFullScreenEvent()
        fun sendDockEvent()
    }

}
