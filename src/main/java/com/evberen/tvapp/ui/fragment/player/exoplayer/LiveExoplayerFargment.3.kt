package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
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
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ExtractorsFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.evberen.firetv.R
import com.evberen.tvapp.YuppApplication
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.DeviceConfiguration
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.enums.Device
import java.net.CookieHandler
import java.net.CookieManager
import java.util.Arrays

class LiveExoplayerFargment : Fragment(), Player.EventListener,
    PlayerControlView.VisibilityListener,
    PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface,
    JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    private var playIcon: ImageView? = null
    private var iVPause: ImageView? = null
    private var iVPlay: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var overlayFrame: FrameLayout? = null
    private var upNextFrame: FrameLayout? = null
    private var playerPreviewTextView: TextView? = null
    private var errorTextView: TextView? = null
    private var channelIcon: ImageView? = null
    private var adFrameLayout: FrameLayout? = null
    private var frgmtManager: FragmentManager? = null
    private var ft: FragmentTransaction? = null
    private lateinit var simpleExoPlayerView: StyledPlayerView
    @JvmField
    var partner_logo: ImageView? = null
    var exoPlayer: SimpleExoPlayer? = null
    private var player: SimpleExoPlayer? = null
    private var playerSettings: Button? = null
    private var build: CustomTrackSelectionDialogBuilder? = null

    /**
     * Runtime class name, so a subclass logs under its own name.
     */
    var TAG: String = this.javaClass.simpleName

    private var mFragmentHost: FragmentHost? = null
    private var isInitPlayer = true
    private var shouldRestorePosition = false
    private var isReInitPlayer = false
    private var skipAd = false
    @JvmField
    var isPause: Boolean = false
    var exoPlayerView: PlayerView? = null
    private val eventReceiver: BroadcastReceiver

    private lateinit var audioEventManager: AudioEventManager

    private var mPreferenceUtils: PreferenceUtils? = null
    private var overlayFragment: LivePlayer? = null
    private var mAudioManagerAudioDeviceCallback: AudioManagerAudioDeviceCallback? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var seekPosition: Long = 0
    private var mPlayerBundle: Bundle? = null

    private lateinit var mainHandler: Handler
    private lateinit var adHandler: Handler
    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var mActivity: Context? = null
    private var mUsAnalytics: USAnalytics? = null
    private var mSubtitleView: SubtitleView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mediaDataSourceFactory = buildDataSourceFactory(true)
        mainHandler = Handler()
        adHandler = Handler()
        val currentHandler = CookieHandler.getDefault()
        // Identity check: the process-wide cookie handler is only replaced when it is not already
        // this shared manager, so creating this fragment again never swaps it.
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
        initializePlayer(mPlayerBundle)
    }

    /**
     * Plays an HLS promo in exoPlayerView with no controller while the regular player views stay
     * hidden. Any failure falls back to the regular player.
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
            // With no valid activity the !! throws, which the catch below turns into the fallback
            // to the regular player.
            val trackSelector = this.validActivity?.let { DefaultTrackSelector(it) }!!
            exoPlayer =
                SimpleExoPlayer.Builder(this.validActivity!!).setTrackSelector(trackSelector)
                    .build()
            val uri = Uri.parse(url)
            val mediaDataSourceFactory = DefaultHttpDataSource.Factory()
            mediaDataSourceFactory.setUserAgent((this.validActivity!!.application as YuppApplication).userAgent)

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

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    YuppLog.e(TAG, "onPlayerStateChanged : promo " + playbackState)
                    when (playbackState) {
                        // Playback starts only once the promo is ready, so the progress bar stays
                        // up through IDLE and BUFFERING.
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

            // The view is bound before prepare so the first frames render into it.
            exoPlayerView!!.player = exoPlayer
            exoPlayer!!.prepare(mediaSource)
        } catch (e: Exception) {
            YuppLog.e("TAG", "Error : $e")
            initializeAfterPromURL()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.us_exoplayer, viewGroup, false)
        setContainer(view)
        setHasOptionsMenu(true)
        mPlayerBundle = Bundle()
        setPlayerView(getContainer())
        playIcon = getContainer().findViewById(R.id.play_icon)
        iVPause = getContainer().findViewById(R.id.iVPause)
        iVPlay = getContainer().findViewById(R.id.iVPlay)
        progressBar = getContainer().findViewById(R.id.progressBar)
        overlayFrame = getContainer().findViewById(R.id.playback_overlay_fragment)
        upNextFrame = getContainer().findViewById(R.id.ad_play_fragment)
        playerPreviewTextView = getContainer().findViewById(R.id.preview_msg)
        errorTextView = getContainer().findViewById(R.id.error_text_view)
        channelIcon = getContainer().findViewById(R.id.channel_icon)
        adFrameLayout = getContainer().findViewById(R.id.adsFrame)
        frgmtManager = getParentFragmentManager()
        ft = frgmtManager!!.beginTransaction()
        shouldRestorePosition = false

        loadAutoplayLayout()

        partner_logo = getContainer().findViewById(R.id.partner_logo)
        playerSettings = getContainer().findViewById(R.id.player_settings)
        mSubtitleView = getContainer().findViewById(R.id.subtittleview)
        // Kept invisible until playback makes it visible.
        getContainer().visibility = View.INVISIBLE
        simpleExoPlayerView.setUseArtwork(true)
        overlayFragment = LivePlayer()
        fragmentTransaction = parentFragmentManager.beginTransaction()
        // commitAllowingStateLoss lets the overlay be attached even after state is saved, at the
        // cost of the transaction being lost on restore.
        fragmentTransaction!!.replace(overlayFrame!!.id, overlayFragment!!).commitAllowingStateLoss()

        return getContainer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mActivity is set here, and the audio plug registration in onResume dereferences it, so
        // it must be set before the first resume.
        mActivity = activity
        mUsAnalytics = USAnalytics.getInstance(mActivity)
        mPreferenceUtils = PreferenceUtils.instance(mActivity)
        audioEventManager = AudioEventManager(mActivity)

    }

    override fun onStart() {
        super.onStart()
        YuppLog.e(TAG, "Fragment state onStart")
        // On API 24 and above the player lives from onStart to onStop so it keeps playing while
        // visible in multi-window. On API 23 and below that window is onResume to onPause instead.
        // Both sides rebuild only when the host reports a playerCurrentState above 0.
        if (isAdded && Util.SDK_INT > 23) {
            if (mFragmentHost!!.playerCurrentState > 0) {
                isInitPlayer = true
                initializePlayer(mPlayerBundle)

            }
        }
    }

    fun pausePlayer() {
        // Acts only while playing. A paused or null player leaves isPause and the icons unchanged.
        if (player != null) {
            if (player!!.isPlaying) {
                player!!.pause()
                iVPause!!.visibility = View.VISIBLE
                iVPlay!!.visibility = View.GONE
                isPause = true
            }
        }
    }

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
        // Also rebuilds on newer APIs when player is null, covering a resume whose onStart did not
        // create one.
        if (isAdded && (Util.SDK_INT <= 23 || player == null)) {
            if (mFragmentHost!!.playerCurrentState > 0) {
                initializePlayer(mPlayerBundle)

            }
        }

        if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            registerAudioPlugV21(true)
            registerAudioPlugV23(true)
        }
    }

    /**
     * Callback API exists from API 23 (M). The same stored callback instance must be passed to
     * unregister, and each register replaces it.
     */
    private fun registerAudioPlugV23(register: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val mAudioManager: AudioManager =
                mActivity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            if (register) {
                mAudioManagerAudioDeviceCallback = AudioManagerAudioDeviceCallback()
                // A null handler delivers the callbacks on the main looper.
                mAudioManager.registerAudioDeviceCallback(mAudioManagerAudioDeviceCallback, null)
            } else {
                mAudioManager.unregisterAudioDeviceCallback(mAudioManagerAudioDeviceCallback)
            }
        }
    }


    /**
     * Must be called in register/unregister pairs: unregistering a receiver that is not registered
     * throws. onResume and onPause pair these for FireTV only.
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

    private inner class AudioManagerAudioDeviceCallback : AudioDeviceCallback() {
        /**
         * Device added passes false to togglePlayer and device removed passes true.
         */
        override fun onAudioDevicesAdded(addedDevices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG, "onAudioDevicesAdded :: " + Arrays.toString(addedDevices))
            togglePlayer(false)
        }

        override fun onAudioDevicesRemoved(devices: Array<AudioDeviceInfo>) {
            YuppLog.e(TAG, "onAudioDevicesRemoved :: $devices")
            togglePlayer(true)
        }
    }

    override fun onPause() {
        super.onPause()
        YuppLog.e(TAG, "Fragment state onPause")
        if (isAdded) {
            // Audio focus is dropped on every pause, matching registerAudioFocus in onResume.
            unRegisterAudioFocus()
            if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                registerAudioPlugV23(false)
                registerAudioPlugV21(false)
            }
            if (Util.SDK_INT <= 23) {
                if (mFragmentHost!!.playerCurrentState > 0) {
                    if (player != null) {
                        // contentPosition is read before release, because the player is released
                        // and nulled just after.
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

    override fun onStop() {
        super.onStop()
        YuppLog.e(TAG, "Fragment state onStop")
        if (isAdded) {
            if (Util.SDK_INT > 23) {
                // Mirrors the API 23 and below path in onPause. The content position is kept in
                // seekPosition so the rebuilt player can resume there, and isReInitPlayer marks
                // the next initializePlayer as a rebuild.
                if (mFragmentHost!!.playerCurrentState > 0) {
                    if (player != null) {
                        seekPosition = player!!.contentPosition
                        // skipAd is set only when main content, not an ad, was playing at release.
                        if (!player!!.isPlayingAd) {
                            skipAd = true
                        } else {
                            // During an ad the ads loader is freed before the player it is
                            // attached to is released.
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


    companion object {
        private lateinit var DEFAULT_COOKIE_MANAGER: CookieManager
    }
}
