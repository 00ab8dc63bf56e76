package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.CTAnalyticsUtils
import com.evberen.tvapp.util.Constants
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.model.EPG
import com.evberen.yupptvsdk.model.TVShowEpisodes
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG

/**
 * Player fragment for live and catch-up playback. It listens to player state, shows the overlay
 * controls, and when a stream ends it chooses between the preview dialog, the next stream in the
 * list, EPG auto-play, the up-next episode screen, or ending playback.
 */
class LiveExoplayerFargment : Fragment(), Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener,
    PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    private var hasPreview: Boolean = false
    private var isDrm = false
    private var playerResponse: Any? = null
    var mgroupindex = 0
    var subtitlegroupindex = 0

    private val forwardSeekHandler = Handler()
    private val backwardSeekHandler = Handler()
    private var subtitleList: List<MediaItem.Subtitle>? = null

    /* For Track Selection */
    private var newMappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = null
    private var trackSelector: DefaultTrackSelector? = null

    /*For Audio Track Selection*/
    private  var audioTrackLanguage: String ?= null
    private var audiotrackList: java.util.ArrayList<String>? = null
    private var isAudioTrackChanged = false
    private var isAudioTrackLangChanged = false
    private var previousSelectedAudioTrack = false
    private var subtittleLanguage: String? = null
    private var bitratekbps = 0

    private var isAudioBitrateChanged = false

    private var playBackState = 0
    private var mActivity: Context? = null
    private var mFragmentHost: FragmentHost? = null
    private var isInitPlayer = true
    private var isReInitPlayer = false
    private var analyticsAutoPlay = false

    private var streamPosition = 0
    private var mUsAnalytics: USAnalytics? = null
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var player: SimpleExoPlayer? = null
    private var adTagUriString: String? = null
    private var TAG = javaClass.simpleName
    private var startTimeInMillsec: Long = 0
    private var mStreamList: List<*>? = null
    private var isAutoPlay = false
    private var itemObject: Any? = null

    private var backwardSeek: Long = 0
    private var forwardSeek: Long = 0


    private var isOverlayPlayerReadyCalled = false

    private var overlayFragment: LivePlayer? = null
    private var overlayFrame: FrameLayout? = null
    private var playerSettings: Button? = null
    private var sourceScreen = ""
    private var certificate = ""
    private lateinit var autoPlayStatusListener: PlayerUtils.StatusListener
    private var dayCode: String? = null
    private var mSubtitleView: SubtitleView? = null

    /**
     * Handles ENDED, READY and BUFFERING independently. ENDED branches return early, so only one
     * end-of-stream action runs per call.
     */
    override fun onPlaybackStateChanged(state: Int) {
        playBackState = state
        YuppLog.e(TAG, "onPlaybackStateChanged ::: state -----$state")
        if (state == Player.STATE_ENDED) {
            player?.let {
                mYuppExoAnalyticsInterface?.onPlayerStateChanged(it.isPlaying, state)
            }
            // Advanced before the checks below, so for a list of 3 with position 0 the next check
            // plays index 1. Once position reaches the list size, list auto-play stops.
            streamPosition++
            if (overlayFragment != null) {
                //Preview dialog
                if (hasPreview) {
                    // Preview takes precedence over continuous play and EPG auto-play.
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
                    // Restarts with the same list; the advanced streamPosition selects which entry
                    // plays next.
                    this.startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate)
                    return
                }

                //If autoplay enabled for live
                if (itemObject is ProgramEPG || itemObject is EPG) {
                    // Seek offsets are cleared so they do not carry over into the auto-played
                    // programme.
                    forwardSeek = 0
                    backwardSeek = 0
                    isAutoPlay = true
                    releaseAnalytics(false)
                    analyticsAutoPlay = true
                    Constants.IS_AUTO_PLAY = true
                    PreferenceUtils.instance(mActivity)
                        .setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
                    // dayCode must be a numeric string because toInt throws otherwise. Without a
                    // day code, -1 is passed instead.
                    dayCode?.let {
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, it.toInt())
                    }?: run{
                        PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1)
                    }

                    // CT_PLAYER_EVENTS
                    player?.let {
                        // The media player event is sent only once playback has passed 1 ms.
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
                    // Episodes hand over to the up-next screen instead of starting the next stream
                    // here.
                    releaseAnalytics(false)
                    hidePlayerOverlay()
                    showProgress(false)
                    // Clearing this lets the next episode store its audio language again on its
                    // first READY.
                    isAudioTrackLangChanged = false //Reset AudioLang changed bool for Episodes
                    openUpNextPlayItemFragment(itemObject)
                } else {
                    endOfPlayer()
                }
            }
        }
        // READY fires after every buffering stall, not only at start. One-time work is guarded by
        // isInitPlayer, isAutoPlay and isReInitPlayer.
        if (state == Player.STATE_READY) {
            showHidePlayerLoading(false)
            showProgress(false)
            // mSubtitleView must be assigned before the player first reaches READY.
            mSubtitleView!!.visibility = View.VISIBLE
            showExoPlayerView(true)

            // Pending seek runnables are dropped once the player is ready, so a queued seek does
            // not fire after playback resumes.
            forwardSeekHandler.removeCallbacks(forwardSeekBar)
            backwardSeekHandler.removeCallbacks(backwardSeekBar)
            player?.let {
                // UI and analytics updates are skipped while an ad is playing.
                if (!it.isPlayingAd()) {
                    overlayFragment?.updateUI(true)
                    // First READY after init only; it also stamps the start time used for this
                    // session.
                    if (isInitPlayer) {
                        // The overlay is shown only when the host reports player state 1 and an
                        // overlay fragment exists.
                        if (mFragmentHost!!.getPlayerState() == 1 && overlayFragment != null) {
                            overlayFrame!!.visibility = View.VISIBLE
                            isOverlayPlayerReadyCalled = true
                            overlayFragment!!.togglePlayback(true, this)
                            showControls()
                        }
                        sendPremiumPlayerStatus(1)
                        sendPremiumPlayerStatus(2)

                        isInitPlayer = false
                        startTimeInMillsec = System.currentTimeMillis()
                    }
                    // Same overlay setup for the first READY after auto-play or re-init. Both
                    // flags are cleared so later READY events skip it.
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
                    // Any exception here is logged and the rest of the block is skipped, including
                    // the analytics calls below. For example, a null audiotrackList or
                    // subtitleList hit through !! ends up here.
                    try {
                        if (player != null && player!!.videoFormat != null) {
                            // Format.bitrate is in bits per second. Dividing by 1,000,000 and
                            // multiplying by 1024 gives the stored value: 2,000,000 bps becomes
                            // 2048. An unknown bitrate (-1) rounds to 0, which leaves the settings
                            // button visible.
                            bitratekbps = Math.round(player!!.videoFormat!!.bitrate / 1000000f * 1024)
                            if (bitratekbps != 0) {
                                playerSettings!!.visibility = View.GONE
                            }
                            if (player != null) {
                                if (player!!.audioFormat != null) {
                                    // Set to true only when the stored language matches an entry
                                    // in audiotrackList, compared ignoring case.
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
                                                // Renderer index 2 is hard-coded as the subtitle
                                                // renderer. The override picks track 0 of group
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
                                        // Guards the first-time store so it happens once until the
                                        // flag is reset.
                                        isAudioTrackLangChanged = true
                                        audioTrackLanguage = buildLanguageString(player!!.audioFormat)
                                        PreferenceUtils.instance(activity as Context?).setStringPreference("audiotracklanguage", audioTrackLanguage)
                                    } else if (!previousSelectedAudioTrack && audiotrackList!!.size != 0) {
                                        audioTrackLanguage = buildLanguageString(player!!.audioFormat)
                                        PreferenceUtils.instance(activity as Context?).setStringPreference("audiotracklanguage", audioTrackLanguage)
                                    } else if (audiotrackList!!.size > 0) {
                                        // The stored language matched, so the stored value is
                                        // reused.
                                        audioTrackLanguage = PreferenceUtils.instance(activity as Context?).getStringPreference("audiotracklanguage")
                                    }
                                }
                            }

                            mUsAnalytics?.setBitrate(bitratekbps)
                            // The bitrate event is sent only once after an audio bitrate change,
                            // then the flag is cleared.
                            if (mUsAnalytics != null && isAudioBitrateChanged) {
                                mUsAnalytics!!.setBitrateEvent(bitratekbps)
                                isAudioBitrateChanged = false
                            }
                            mYuppExoAnalyticsInterface?.updateBitrate(bitratekbps);
                            YuppLog.e(TAG, "isAudioTrackLangChanged :: $isAudioTrackLangChanged")
                            if (audioTrackLanguage != null && mUsAnalytics != null) {
                                if (audiotrackList!!.size != 0) {
                                    mUsAnalytics!!.sendAudioTrackNames(audioTrackLanguage!!, isAudioTrackChanged)
                                } else {
                                    // "-1" is reported when there is no audio track list or no
                                    // known language.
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

    private lateinit var forwardSeekBar: Runnable
    private lateinit var backwardSeekBar: Runnable

    /**
     * Walks every renderer, group and track. For renderer type 1 (audio), it records the group
     * whose track name contains the stored audio language. The last matching group wins, and
     * mgroupindex is left unchanged if nothing matches.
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
                    // Only audio renderers take part in the match.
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

    fun getAudiotrackList(): java.util.ArrayList<String>? {
        return audiotrackList
    }

    fun setAudiotrackList(audiotrackList: java.util.ArrayList<String>?) {
        this.audiotrackList = audiotrackList
    }
}
