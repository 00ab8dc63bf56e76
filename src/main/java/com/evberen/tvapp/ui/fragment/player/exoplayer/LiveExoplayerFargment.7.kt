package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSourceFactory
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.evberen.firetv.R
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.YuppApplication
import com.evberen.tvapp.ui.activity.MainActivity
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.Constants
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.model.ContinueWatching
import com.evberen.yupptvsdk.model.search.SearchItem
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse
import com.evberen.yupptvsdk.model.stream.Stream
import java.util.ArrayList
import java.util.UUID

class LiveExoplayerFargment : Fragment(),
    Player.EventListener, PlayerControlView.VisibilityListener,
    PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface,
    JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    private var TAG = javaClass.simpleName

    private lateinit var simpleExoPlayerView: StyledPlayerView

    var player: SimpleExoPlayer? = null

    private var needRetrySource = false
    private var dayCode: String? = null
    private var shouldRestorePosition = false
    private var seekPosition: Long = 0
    @JvmField
    var mPlayerType = 0
    private var playerPosition: Long = 0
    var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private var lastSeenTrackGroupArray: TrackGroupArray? = null
    private var mActivity: Context? = null
    private var mFragmentHost: FragmentHost? = null
    private var mPlayerBundle: Bundle? = null
    private var mUsAnalytics: USAnalytics? = null

    /**
     * This tracks the current media state in order to properly manage UI
     * (from play to buffer to pause)
     */
    private var mPlaybackState =
        LeanbackPlaybackState.IDLE


    enum class LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    private var playerNeedsSource = false

    private var imaAdsLoader: ImaAdsLoader? = null
    private var drmSessionManager: DrmSessionManager? = null
    private var mBehindLiveWindow = false
    private var playerWindow = 0
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var bufferForPlaybackMs = 0
    private var eventLogger: EventLogger? = null
    private var build: CustomTrackSelectionDialogBuilder? = null
    @JvmField
    var partner_logo: ImageView? = null
    var itemObject: Any? = null

    override fun onPlayerError(e: ExoPlaybackException) {
        YuppLog.e(TAG, "onPlayerError ::" + e.cause!!.message)
        // Once the fragment is detached, no recovery, retry or error UI is attempted.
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
        // Clearing the reference makes initializePlayer take its build branch and create a fresh
        // player. Without this, it would only reload the source into the failed instance.
        player = null
        needRetrySource = true
        // The resume position is cleared before the rebuild, so playback is not restored to a
        // point that has fallen out of the live window.
        if (isBehindLiveWindow(e)) {
            mBehindLiveWindow = true
            clearResumePosition()
            AnalyticsUtils.getInstance().trackLocalyticsBehindLiveWindowEvent()
            initializePlayer(mPlayerBundle)
        } else {
            // Token refresh is tried only for player type 1, and only while the shared
            // Constants.RETRY_COUNT is 0, 1 or 2, so three refreshes at most. Any other error, or
            // the fourth token failure, shows the error and resets the counter to 0.
            if (isTokenExpired(e) && (Constants.RETRY_COUNT < 3) && (mPlayerType == 1)) {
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


    private fun updateStreamUrl() {
        YuppLog.e("tokenExpired", "trying to update stream" + Constants.RETRY_COUNT)
        // The counter is raised before the request. An attempt still counts when itemObject is
        // null or the response has no usable stream, so retries stay bounded.
        Constants.RETRY_COUNT++
        val tempItem = itemObject
        if (tempItem != null) {
            PlayerUtils.getStreamResponse(tempItem, object : PlayerUtils.StatusListener {
                override fun onResponseReceived(sourceItem: Any, `object`: Any) {
                    // Only ContinueWatching and SearchItem wrappers are swapped for the resolved
                    // source item. Other item types stay as they were.
                    if (itemObject is ContinueWatching || itemObject is SearchItem) {
                        itemObject = sourceItem
                    }
                    if (`object` is ChannelStreamResponse) {
                        val response = `object`
                        val streams: List<Stream?>? = response.streams
                        if (streams != null && streams.isNotEmpty() && streams[0] != null) {
                            // A positive continue-watch offset in milliseconds wins. Otherwise
                            // seek is read as seconds, for example 90 becomes 90000 ms. Any
                            // exception while reading the nested continue-watch info falls back to
                            // the same seconds value.
                            val finalSeek = try {
                                if (response.continueWatchInfo.seekInfo.seekInMilliSec > 0) {
                                    response.continueWatchInfo.seekInfo.seekInMilliSec
                                } else response.seek * 1000

                            } catch (e: Exception) {
                                response.seek * 1000
                            }
                            // Streams of type mp4 hand the whole list to startPlayer. Every other
                            // type passes only the first stream's URL.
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
     * Buffers hold 6 s minimum and 30 s maximum. Playback starts after 1 s for type 1, 2 s
     * otherwise, and resumes after a rebuffer at 6 s. A target of -1 bytes lets the control size
     * the buffer from the selected tracks. The allocator trims on reset and hands out 64 KiB
     * segments.
     */
    private fun getLoadControl(): LoadControl {
        val allocator = DefaultAllocator(true, 65536)
        bufferForPlaybackMs = if (mPlayerType == 1) {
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

    private fun initializePlayer(intent: Bundle?) {
        if (intent == null) return
        // An existing player is reused. Only the media source is reloaded, when playerNeedsSource
        // is set.
        if (player == null) {
            showHideError(false, "")
            partner_logo!!.visibility = View.VISIBLE
            if (getValidActivity() == null) return
            val trackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()
            trackSelectorParameters = DefaultTrackSelector.ParametersBuilder(getValidActivity()!!).build()
            trackSelector =
                DefaultTrackSelector(getValidActivity()!!, trackSelectionFactory)
            trackSelector!!.parameters = trackSelectorParameters!!
            lastSeenTrackGroupArray = null
            eventLogger = EventLogger(trackSelector)
            // A malformed value makes UUID.fromString throw IllegalArgumentException out of this
            // method.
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
                    // On unsupported DRM the player stays null, so the next call tries the full
                    // build again.
                    showToast(if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) R.string.error_drm_unsupported_scheme else R.string.error_drm_unknown)
                    return
                }
            }
            val preferExtensionDecoders = intent.getBoolean("prefer_extension_decoders", false)
            // Extension renderers are OFF unless the application enables them. When enabled, the
            // bundle flag chooses PREFER over ON.
            val renderersFactory = DefaultRenderersFactory(getValidActivity()!!)
                .setExtensionRendererMode(
                    if ((getValidActivity()!!.application as YuppApplication).useExtensionRenderers()) if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
                )

            // This must run first. The ads-loader provider below returns this field, and setPlayer
            // later dereferences it with !!.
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
            setMPlayer(player!!)

            if (mUsAnalytics == null) {
                mUsAnalytics = USAnalytics.getInstance(mActivity)
            }
            // On a behind-live-window rebuild the existing analytics session is kept rather than
            // started again.
            if (!mBehindLiveWindow) {
                initAnalytics(player, false)
            }
            player!!.addListener(this)
            // Passing true lets the player manage audio focus itself.
            player!!.setAudioAttributes(AudioAttributes.DEFAULT, true)
            simpleExoPlayerView.player = player
            player!!.addTextOutput { cues ->
                simpleExoPlayerView.subtitleView?.setCues(cues)
            }
            imaAdsLoader!!.setPlayer(player)
            if (shouldRestorePosition) {
                // C.TIME_UNSET means no stored position, so the window's default position is used
                // instead.
                if (playerPosition == C.TIME_UNSET) {
                    player!!.seekToDefaultPosition(playerWindow)
                } else {
                    player!!.seekTo(playerWindow, playerPosition)
                }
            }

            player!!.playWhenReady = true
            // Setting this makes the source-loading block below run in the same call as the build.
            playerNeedsSource = true
        }
        if (playerNeedsSource) {
            val domainUris = if (intent.containsKey("playerurl")) intent.getString(
                "playerurl"
            ) else ""
            // Each call builds exactly one media item, from the "playerurl" entry.
            val uris = arrayOf(Uri.parse(domainUris))
            val extensions = if (intent.containsKey("extension")) intent.getString(
                "extension"
            ) else ""
            val mediaItems: MutableList<MediaItem> = ArrayList()
            for (i in uris.indices) {
                mediaItems.add(createMediaItem(intent, uris[i]))
            }

            try {
                // Failures while clearing the ad overlay are only logged, so source loading still
                // goes ahead.
                simpleExoPlayerView.overlayFrameLayout?.visibility = View.INVISIBLE
                simpleExoPlayerView.overlayFrameLayout!!.removeAllViews()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (mFragmentHost!!.getPlayerState() == 2) {
                (mActivity as MainActivity?)!!.setRequestFocus()
            }

            YuppLog.e(TAG, "seekPosition **** $seekPosition")
            if (seekPosition > 0) player?.seekTo(seekPosition)
            for (item in mediaItems) {
                player!!.addMediaItem(item)
            }
            YuppLog.e(
                TAG, "SelectedAudioTrackLang**** "
                        + PreferenceUtils.instance(activity as Context?)
                    .getStringPreference("audiotracklanguage")
            )
            // The SD cap and the preferred audio language are applied together, and only when a
            // language preference is stored. Without it, video size is left to the default
            // parameters.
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


            // prepare comes after the items and track parameters are set, so the first track
            // selection already uses them.
            player!!.prepare()

            playerNeedsSource = false
            YuppLog.e("Player", "isLive" + player!!.isCurrentWindowDynamic)
        }
        // This is reset on every call with a non-null bundle. So only the rebuild right after a
        // behind-live-window error skips analytics setup. A null bundle returns early and leaves
        // the flag set.
        mBehindLiveWindow = false
    }


}
