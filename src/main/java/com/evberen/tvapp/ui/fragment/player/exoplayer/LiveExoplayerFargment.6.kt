package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.util.Util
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
import java.util.Locale
import java.util.Objects

class LiveExoplayerFargment : Fragment(), Player.EventListener, PlayerControlView.VisibilityListener,
    PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    private var TAG: String = LiveExoplayerFargment::class.java.simpleName

    private var sourceScreen: String = ""

    private var mStreamList: List<*>? = null

    private var startTimeInMillsec: Long = 0

    private var backwardSeek: Long = 0
    private var forwardSeek: Long = 0
    private val forwardSeekHandler = Handler()
    private val backwardSeekHandler = Handler()
    private val forwardSeekBar: Runnable?
    private val backwardSeekBar: Runnable?

    private var isAutoPlay = false
    private var isDrm = false
    private var isInitPlayer = true
    private var certificate: String? = ""


    private var overlayFragment: LivePlayer? = null

    private var audiotrackList: ArrayList<String>? = null
    private var savedAudiotrackList: ArrayList<String>
    private var isAudioTrackLangChanged = false
    private var isAudioBitrateChanged = false
    private var isAudioTrackChanged = false
    private var previousSelectedAudioTrack = false

    private var adTagUriString: String? = null
    private var analyticsAutoPlay = false
    private var audioTrackLanguage: String? = null
    private var bitratekbps: Int = 0
    private var dayCode: String? = null
    private var hasPreview = false
    private var isOverlayPlayerReadyCalled = false
    private var isReInitPlayer = false
    private var itemObject: Any? = null
    private var mActivity: Context? = null
    private var mFragmentHost: FragmentHost? = null
    private var mUsAnalytics: USAnalytics? = null
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null
    private var overlayFrame: FrameLayout? = null
    private var player: SimpleExoPlayer? = null
    private var playerResponse: Any? = null
    private var playerSettings: Button? = null
    private var streamPosition: Int = 0
    private var subtittleLanguage: String? = null
    private var subtitleList: List<MediaItem.Subtitle>
    private val autoPlayStatusListener: PlayerUtils.StatusListener

    fun getSavedAudiotrackList(): java.util.ArrayList<String> {
        return savedAudiotrackList
    }

    fun setSavedAudiotrackList(savedAudiotrackList: java.util.ArrayList<String>) {
        this.savedAudiotrackList = savedAudiotrackList
    }


    /**
     * Rebuilds audiotrackList from the audio renderers of the mapped track info. The trackSelector
     * must already be set.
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
                        // Empty names and the generic "Unknown" or "Stereo" labels are left out of
                        // the selectable list, ignoring case.
                        if (formatName.isNotEmpty() &&
                            !formatName.equals("Unknown", ignoreCase = true) &&
                            !formatName.equals("Stereo", ignoreCase = true)) {
                            audiotrackList!!.add(formatName)
                        }
                    }
                }
                // savedAudiotrackList is appended to, never cleared here, so each call adds the
                // names again. audiotrackList holds only the current audio renderer's names.
                savedAudiotrackList.addAll(audiotrackList!!)
            }
        }
    }

    private var newMappedTrackInfo : MappingTrackSelector.MappedTrackInfo? = null
    private var subtitlegroupindex : Int = 0
    private var trackSelector: DefaultTrackSelector? = null


    /**
     * Returns null for a missing or undetermined language, or on any exception, including a null
     * format. forLanguageTag parses full BCP-47 tags on SDK 21 and up.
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

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, playbackState: Int) {
        YuppLog.e(TAG, "onPlayWhenReadyChanged ::: state -----"+playbackState)

        if(player != null && mYuppExoAnalyticsInterface != null)
            mYuppExoAnalyticsInterface?.onPlayerStateChanged(player!!.isPlaying, playbackState)

        when (playbackState) {
            Player.STATE_ENDED -> {
                // streamPosition is advanced before the check, so the next stream is played only
                // while it is still inside mStreamList.
                streamPosition++
                if (overlayFragment != null) {
                    if (hasPreview)
                    {
                        // A preview ends in the preview dialog instead of moving to the next item.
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
                            // Stored in preferences so the auto-play flag is available to
                            // analytics outside this fragment.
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
                            // A non-numeric dayCode throws here. Without a dayCode, -1 is passed.
                            if (dayCode != null) PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, dayCode!!.toInt()) else PlayerUtils.getAutoPlayData(itemObject, autoPlayStatusListener, -1)

                            // The media player event is sent only if playback got past the first
                            // millisecond.
                            if (player != null && player!!.currentPosition > 1) {
                                CTAnalyticsUtils.instance.mediaplayerEvents(activity as Context?, NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.sectionPage, player!!.currentPosition)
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

                // Pending seek-bar callbacks are dropped once playback is ready, so they do not
                // run against the resumed position.
                forwardSeekHandler.removeCallbacks(forwardSeekBar!!)
                backwardSeekHandler.removeCallbacks(backwardSeekBar!!)

                // Ready states reached during ad playback do not consume the init or auto-play
                // flags or update track analytics.
                if (player != null && !player!!.isPlayingAd) {
                    // One-shot per player. The start time is taken at the first ready state, not
                    // at creation.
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
                    // After an auto-play or re-init, the first ready state restores the overlay,
                    // resumes playback through it, and clears both flags.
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
                            // Format.bitrate is in bits per second, scaled here to units of 1024
                            // per megabit; 2,000,000 becomes 2.0 * 1024 = 2048. An unknown bitrate
                            // (-1) rounds to 0, which leaves the settings button visible.
                            bitratekbps = Math.round(player!!.videoFormat!!.bitrate / 1000000f * 1024)
                            if (bitratekbps != 0) playerSettings!!.visibility = View.GONE
                            previousSelectedAudioTrack = false
                            // The stored preference counts as previously selected only if it
                            // matches a listed track name, ignoring case.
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

                            // The subtitle override is applied again on every ready state, using
                            // track 0 of subtitlegroupindex.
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

                            // With no stored preference, the current audio track's language is
                            // saved, and only once per session because of isAudioTrackLangChanged.
                            // If the stored language matches none of the listed tracks, it is
                            // overwritten with the playing track's language. Otherwise the stored
                            // value is kept.
                            if (PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage").length == 0 && PreferenceUtils.instance(
                                    activity as Context?
                                )!!.getStringPreference("audiotracklanguage")!!.isEmpty() &&
                                !isAudioTrackLangChanged
                            ) {
                                isAudioTrackLangChanged = true
                                val format = player!!.audioFormat
                                // A null audio format throws here. The catch below swallows it, so
                                // the bitrate and audio-track analytics after this point are
                                // skipped for this ready event.
                                Objects.requireNonNull(format)
                                audioTrackLanguage = buildLanguageString(format)
                                PreferenceUtils.instance(activity as Context?)!!.setStringPreference("audiotracklanguage", audioTrackLanguage)
                            } else if (!previousSelectedAudioTrack && audiotrackList!!.size != 0) {
                                val format = player!!.audioFormat
                                Objects.requireNonNull(format)
                                audioTrackLanguage = buildLanguageString(format)
                                PreferenceUtils.instance(activity as Context?)!!.setStringPreference("audiotracklanguage", audioTrackLanguage)
                            } else if (audiotrackList!!.size > 0) audioTrackLanguage = PreferenceUtils.instance(activity as Context?)!!.getStringPreference("audiotracklanguage")

                            if (mUsAnalytics != null) mUsAnalytics!!.bitrate = bitratekbps
                            // bitrateEvent is reported once per change flagged in
                            // isAudioBitrateChanged. The plain bitrate above is updated on every
                            // ready state.
                            if (mUsAnalytics != null && isAudioBitrateChanged) {
                                mUsAnalytics!!.bitrateEvent = bitratekbps
                                isAudioBitrateChanged = false
                            }

                            if (mYuppExoAnalyticsInterface != null)
                                mYuppExoAnalyticsInterface!!.updateBitrate(bitratekbps)

                            // "-1" is reported when no language is known or the stream has no
                            // listed audio tracks.
                            if (audioTrackLanguage != null && mUsAnalytics != null && audiotrackList!!.size != 0) mUsAnalytics!!.sendAudioTrackNames(audioTrackLanguage, isAudioTrackChanged) else mUsAnalytics?.sendAudioTrackNames("-1", false)
                            if (mYuppExoAnalyticsInterface != null && audioTrackLanguage != null && audiotrackList!!.size != 0) mYuppExoAnalyticsInterface!!.updateAudioTrackLang(audioTrackLanguage)
                        }
                    } catch (e: Exception) {
                        YuppLog.e(TAG,"Exception :: playerstatechnaged "+e.message)
                    }

                }
            }
        }
        // Buffering sits outside the when above and only shows progress. The player overlay is
        // left as it is.
        if (playbackState == Player.STATE_BUFFERING) {
            showProgress(true)
        }
        updateButtonVisibilities()
    }


}
