package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.ads.AdsLoader
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.MimeTypes
import com.evberen.analytics.plugin.impl.StateMachine
import com.evberen.firetv.R
import com.evberen.playerinterface.YuppExoAnalyticsInterface
import com.evberen.tvapp.ui.activity.MainActivity
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.PreferenceUtils
import com.evberen.tvapp.util.USAnalytics
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.model.StreamResponse
import com.evberen.yupptvsdk.model.stream.SubtittleInfo
import java.util.HashMap
import java.util.UUID

class LiveExoplayerFargment : Fragment(), Player.EventListener, PlayerControlView.VisibilityListener,
    PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    private var imaAdsLoader: ImaAdsLoader? = null
    private var adTagUriString: String? = null
    private var mActivity: Context? = null
    lateinit var mFrameLayout: FrameLayout
    private var player: SimpleExoPlayer? = null
    private var exoPlayerView: PlayerView? = null
    private lateinit var simpleExoPlayerView: StyledPlayerView
    private var mSubtitleView: SubtitleView? = null

    //<editor-fold desc="Vars">
    var audioTrackLanguage: String? = null
    var subtittleLanguage: String? = null

    private var mUsAnalytics: USAnalytics? = null
    private var isAutoPlay = false
    @JvmField
    var mPlayerType: Int = 0

    private var mFragmentHost: FragmentHost? = null
    private var mYuppExoAnalyticsInterface: YuppExoAnalyticsInterface? = null

    private var trackSelector: DefaultTrackSelector? = null
    private var TAG: String = javaClass.simpleName

    private var itemObject: Any? = null
    var programRequested = false
    private var programEndTime: Long = 0
    private var analyticsAutoPlay = false

    private var isJioAdFailed = true
    private var playIcon: ImageView? = null
    private var playerResponse: Any? = null

    var subtitleList: MutableList<MediaItem.Subtitle> = ArrayList()

    var epgChechHandler: Handler? = null

    lateinit var epgChekRunnable: Runnable
    private fun getAdTagUri(): Uri? {
        return if (adTagUriString != null) Uri.parse(adTagUriString) else null
    }


    //</editor-fold>
    private fun createMediaItem(intent: Bundle, uri: Uri): MediaItem {
        // The properties array holds alternating name and value entries; ["A","1","B","2"] becomes
        // {A=1, B=2}.
        val licenseUrl = intent.getString("drm_license_url")
        val keyRequestPropertiesArray = intent.getStringArray("drm_key_request_properties")
        // The stored value must be a UUID string, because parsing it happens outside the try
        // below, so an exception here leaves this method.
        var drmSchemeUuid: UUID? = if (intent.containsKey("drm_scheme_uuid")) {
            UUID.fromString(intent.getString("drm_scheme_uuid"))
        } else {
            null
        }
        var creat: com.google.android.exoplayer2.MediaItem
        if (drmSchemeUuid != null) {
            val keyRequestProperties = HashMap<String, String>()
            var i = 0
            while (keyRequestPropertiesArray != null && i < keyRequestPropertiesArray.size) {
                keyRequestProperties[keyRequestPropertiesArray[i]] = keyRequestPropertiesArray[i + 1]
                i += 2
            }
            val adTagUri = getAdTagUri()
            // The ad tag is attached only while isJioAdFailed is true. Without an ad tag URI, the
            // item has no ad configuration.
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

        // Any exception in this block is only logged, and the item built above is still returned
        // without subtitles.
        try {
            var parametersBuilder: DefaultTrackSelector.ParametersBuilder = trackSelector!!.buildUponParameters()
            // Clears any disabled flag on renderer 2 left by earlier parameters before subtitles
            // are attached.
            parametersBuilder.setRendererDisabled(2, false)
            trackSelector!!.setParameters(parametersBuilder);

            //Subttile
            subtitleList.clear()
            subtittleLanguage = null
            playerResponse?.let {

                if (playerResponse is StreamResponse){
                    // Only the first stream's subtitle entries are read, and each is added as
                    // text/vtt.
                    if((((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo) != null){

                        for(i in 0 until ((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo.size){
                            val filePath =(((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo[i] as SubtittleInfo).path
                            // Overwritten per entry, so after the loop this holds the last entry's
                            // language, or null when there are none.
                            subtittleLanguage = (((playerResponse as StreamResponse).streams[0] as StreamResponse.Stream).subtittleInfo[i] as SubtittleInfo).language
                            var subtitle = MediaItem.Subtitle(Uri.parse(filePath),"text/vtt",subtittleLanguage)
                            subtitleList.add(subtitle)
                        }

                    }else{
                        subtittleLanguage = null
                    }

                }


            }

            if (subtitleList.size > 0) {
                creat = creat.buildUpon().setSubtitles(subtitleList).build()
            }

        } catch (e: Exception) {
            YuppLog.e(TAG, "Subtittle exception --- " + e.message)
        }



        return creat
    }

    /**
     * Anything other than "vtt" or "x-ssa", including null, maps to SubRip.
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


    fun togglePlayer(play: Boolean) {
        YuppLog.e(TAG, "#togglePlayer::$play")

        if (player != null && isAdded) {
            // Play and pause are ignored while the host reports player state 0. The play icon
            // shows only when paused.
            if (mFragmentHost!!.getPlayerCurrentState() != 0) {
                playIcon!!.visibility = if (play) View.INVISIBLE else View.VISIBLE
                player!!.setPlayWhenReady(play)
            }
        }
    }

    /**
     * Always drops mUsAnalytics, so a later session must obtain a new instance.
     */
    private fun releaseAnalytics(isUserInitiated: Boolean) {
        if (epgChechHandler != null) {
            epgChechHandler!!.removeCallbacks(epgChekRunnable)
        }
        if (mUsAnalytics != null) {
            if (mYuppExoAnalyticsInterface != null) {
                // Bitrate is reported as 0 before cleanup closes the interface.
                mYuppExoAnalyticsInterface!!.updateBitrate(0)
                mYuppExoAnalyticsInterface!!.cleanup()
            }
            mYuppExoAnalyticsInterface = null
            if (isUserInitiated) {
                if (player != null) {
                    // An ad in progress is reported as ended before the play end, in both
                    // branches.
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

    fun checkRequestEPG() {

        if (itemObject != null && !programRequested && mPlayerType == 1) {
            val currentTimeSeconds = System.currentTimeMillis() / 1000
            // Fires only when the current second is exactly 60 s past programEndTime. With
            // programEndTime 5_000_000 ms that is second 5_060, so the check must run during that
            // second or the request is missed.
            if (currentTimeSeconds - 60 == programEndTime / 1000) {
                YuppLog.e("Player change", "Program change request")
                // Blocks repeat requests until triggerChangeProgramAnalytics resets it.
                programRequested = true
                if (getValidActivity() != null && getValidActivity() is MainActivity) {
                    (getValidActivity() as MainActivity?)!!.requestChangeEPG()

                } else if (getValidActivity() != null && activity is PlayerActivity
                ) {
                    (getValidActivity() as PlayerActivity?)!!.requestChangeEPG()
                }

            }
        }
    }


    fun triggerChangeProgramAnalytics(item: Any?) {
        YuppLog.d(TAG, "#triggerChangeProgramAnalytics")
        itemObject = item
        // The previous program's session ends as not user-initiated before a new one is set up.
        releaseAnalytics(false)
        isAutoPlay = true
        analyticsAutoPlay = true
        PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay)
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
            // The state machine is set from playWhenReady, so a paused player stays PAUSED across
            // the program change.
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
    private fun setPlayerView(rootView: View?) {
        if (getValidActivity() != null) {
            mFrameLayout = rootView!!.findViewById<View>(R.id.player_view) as FrameLayout
            exoPlayerView = rootView.findViewById(R.id.promo_ExoPlayerVIew);
            // Inflated without attaching to rootView, because it is added to mFrameLayout below.
            simpleExoPlayerView = LayoutInflater.from(
                getValidActivity() as Context?
            ).inflate(
                R.layout.us_exo_surface,
                rootView as ViewGroup?,
                false
            ) as StyledPlayerView
            // Keeps a single player surface in the frame when this runs again.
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
        // The config is not used. The same loader, possibly null, is returned for every item.
        return imaAdsLoader
    }

    private fun initializePlayerSubtitles(cues: List<Cue>?) {
        if (mSubtitleView != null) {
            mSubtitleView!!.onCues(cues as MutableList<Cue>)
            mSubtitleView!!.setMotionEventSplittingEnabled(true)
        }
    }

}
