package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.evberen.firetv.R
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.AnalyticsUtils
import com.evberen.tvapp.util.CTAnalyticsUtils
import com.evberen.tvapp.util.Constants
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.tvapp.util.Utils
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.YuppTVSDK
import com.evberen.yupptvsdk.model.AppConfig
import com.evberen.yupptvsdk.model.Channel
import com.evberen.yupptvsdk.model.StreamResponse
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse
import com.evberen.yupptvsdk.model.stream.Stream

// This file shows part of the class LiveExoplayerFargment. This part holds the code that
// starts playback after the Jio ad stage, the overlay setup, and the seek-bar cleanup.
// Members used here that are declared in other parts of the class:
//   public final View getContainer()
//   private final void promoUrlPlayer(String url)
//   private final void initializePlayer(Bundle intent)
//   private final void setPlayerView(View container)
//   public final void showHideError(boolean isShow, String text)
//   public final void setJioAdObject(JioAdsManager jioAdsManager)
//   private final Activity getValidActivity()
class LiveExoplayerFargment : Fragment(), Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    var TAG = javaClass.simpleName
    lateinit var mFrameLayout: FrameLayout
    private var exoPlayerView: PlayerView? = null
    private lateinit var simpleExoPlayerView: StyledPlayerView
    private val mHandler = Handler()


    private var overlayFragment: LivePlayer? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var adTagUriString: String? = null

    private var mActivity: Context? = null
    private var mUrl: String? = null
    private var mStreamList: List<*>? = null
    private var itemObject: Any? = null
    @JvmField
    var mPlayerType = 0
    private var playerobject: Any? = null
    private var startTimeInMillsec = 0L
    private var sourceScreen: String = ""
    private var streamPosition = 0
    private var mPlayerBundle: Bundle? = null
    private var promoUrl: String? = null
    private var mChannelID = 0
    private var seekPosition: Long = 0


    private var playIcon: ImageView? = null
    private var adFrameLayout: FrameLayout? = null

    private var player: SimpleExoPlayer? = null
    private var overlayFrame: FrameLayout? = null
    private var progressBar: ProgressBar? = null
    private var channelIcon: ImageView? = null
    private var dayCode: String? = null


    private val forwardSeekHandler = Handler()
    private val backwardSeekHandler = Handler()

    var jioAdsManager: JioAdsManager? = null
    private var isJioAdFailed: Boolean = true
    private var isJioAdPrepaired: Boolean = false
    private var isOverlayPlayerReadyCalled = false
    private var isDrm = false
    private var certificate: String? = ""
    private var partnercode: String? = null
    private var audiotrackList = ArrayList<String>()
    private var isAudioBitrateChanged = false


    /**
     * Every outcome of the ad load (completed, failed or thrown) starts the stream and then
     * installs a fresh JioAdsManager for the next start. If adFrameLayout is null the let body is
     * skipped and neither happens.
     */
    private fun callJioAdBeforePlayerStart(streams: Any?, adurl: String?, item: Any?, seekPosition: Int, playerResponse: Any?,
                                           dayCode: String?, isMpd: Boolean, certificate: String) {
        try {
            adFrameLayout?.let { layout ->
                jioAdsManager!!.loadJioAds(layout, object : JioAdsManager.JIOAdsListener {
                    // The ad is on screen, so the loading spinner is hidden.
                    override fun jioAdRender() {
                        isJioAdFailed = false
                        progressBar?.visibility = View.GONE
                    }

                    override fun jioAdCompleted() {
                        isJioAdFailed  = false
                        YuppLog.e(TAG, "Jio Ad Completed")
                        channelIcon?.visibility = View.VISIBLE
                        // Channel icon and spinner come back while the stream loads behind the
                        // closed ad frame.
                        progressBar?.visibility = View.VISIBLE
                        adFrameLayout!!.visibility  = View.GONE
                        callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse,
                            dayCode, isMpd, certificate)
                        isJioAdFailed = false
                        isJioAdPrepaired = false
                        jioAdsManager = JioAdsManager(activity as Context?, this@LiveExoplayerFargment)
                        setJioAdObject(jioAdsManager!!)
                    }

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
     * Resets the per-start state (seek, DRM, promo, audio tracks) before the new item's stream is
     * chosen and played.
     */
    private fun callStartPlayerAfterJioAdCompletedOrFailed(streams: Any?, adurl: String?, item: Any?, seekPosition: Int, playerResponse: Any?,
                                                           dayCode: String?, isMpd: Boolean, certificate: String) {
        YuppLog.e(TAG, "#startPlayer" + sourceScreen)
        playIcon!!.visibility = View.GONE//PlayIconhide
        this.isDrm = isMpd
        skipAd = false
        this.certificate = certificate
        this.programRequested = false
        // Seek position arrives as Int and is widened to Long.
        this.seekPosition = seekPosition.toLong()
        this.dayCode = dayCode
        startTimeInMillsec = 0L
        playerobject = item
        promoUrl = null
        audiotrackList.clear()
        isAudioBitrateChanged = false
        // Only these three response types carry a partner code; PremierStreamResponse keeps it
        // under streams. Any other response clears it, so no promo can match.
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
                // contains is a case-sensitive substring test, so a partner code "ABC-1" matches a
                // content partner code "ABC". The loop stops at the first match; with no match
                // promoUrl ends null.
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
        // Before switching, report the previous item's position, only once it has moved past 1 ms.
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
        // IS_AUTO_PLAY is one-shot: it is cleared here, so only this start is tagged AutoPlay,
        // while sourceScreen keeps the tag. Otherwise the start event is sent only when
        // RETRY_COUNT is 0.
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
        // Cleared so the played event can be sent again for this start.
        Constants.IS_PLAYED_EVENT_SENT = false
        // With no valid activity nothing below runs: the overlay, player view and stream stay
        // untouched.
        if (validActivity != null) {
            validActivity!!.runOnUiThread(java.lang.Runnable { overlayFrame!!.visibility = View.GONE })
            setPlayerView(container)
            // The overlay fragment is made once. Later starts pass the new item to it and mark its
            // ready step as pending again.
            if (overlayFragment == null) {
                overlayFragment = LivePlayer()
                fragmentTransaction = parentFragmentManager.beginTransaction()
                // commitAllowingStateLoss lets the swap go through after the fragment's state has
                // been saved, at the cost of the overlay not being kept in that saved state.
                fragmentTransaction!!.replace(overlayFrame!!.id, overlayFragment as Fragment).commitAllowingStateLoss()
            } else {
                overlayFragment!!.setData(item!!)
                isOverlayPlayerReadyCalled = false
            }
            // Posted to mHandler so this runs as a later message on its looper, after the current
            // call has returned.
            mHandler.post {
                YuppLog.e(TAG, "#Adurl : $adurl")
                adTagUriString = PlayerUtils.replaceTimeStampInAd(item, adurl)
                YuppLog.e(TAG, "#adTagUriString : $adTagUriString")
                itemObject = item
                mStreamList = null
                mPlayerType = PlayerUtils.getPlayerType(item)
                if (mPlayerType == 1) {
                    PlayerUtils.saveResentChannel(mActivity, item)
                 }
                AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAYER, sourceScreen)
                // streams is either a single URL string or a list of Stream. For a list, the entry
                // at streamPosition supplies the URL, and its own ad details replace the ad URL
                // built from adurl. Any other type leaves mUrl as it was from the previous start.
                if (streams is String) {
                    mUrl = streams as String?
                } else if (streams is List<*>) {
                    mStreamList = streams
                    val stream: Stream = mStreamList!!.get(streamPosition) as Stream
                    mUrl = stream.streamUrl
                    adTagUriString = PlayerUtils.replaceTimeStampInAd(item, PlayerUtils.getAdUrl(stream.getAdDetails()))
                }
                // The IFA is replaced last, so it applies to the ad URL from either source.
                adTagUriString = PlayerUtils.replaceIFA(mActivity, adTagUriString) //Replace IFA
                YuppLog.e(TAG, "#adTagUriString#IFA_REPLACED :: $adTagUriString")
                YuppLog.e(TAG, "Stream url$mUrl")
                // A null or empty URL shows the unknown-error message instead of starting the
                // player.
                if (mUrl != null && mUrl!!.isNotEmpty()) {
                    mPlayerBundle = Bundle()
                    mPlayerBundle!!.putString("playerurl", mUrl)
                    // For Widevine DRM, the license URL comes from the certificate argument and
                    // the key request properties are sent empty. If the UUID cannot be parsed, the
                    // scheme is left out but the license URL is still set.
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
                    // A matched promo plays instead of the content; initializePlayer runs only
                    // when there is no promo.
                    if (promoUrl != null) {
                        promoUrlPlayer(promoUrl!!)
                    } else {
                        exoPlayerView!!.visibility = View.GONE
                        mFrameLayout.visibility = View.VISIBLE
                        initializePlayer(mPlayerBundle)
                    }
                    // The channel id is updated only for Channel items; other items keep the
                    // previous id.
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
     * After 350 ms, shows the player's overlay frame only if an ad is playing at that moment; a
     * null player by then leaves it as is.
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

    private var programRequested = false
    private var skipAd = false
    private var forwardSeek: Long = 0
    private var backwardSeek: Long = 0


    /**
     * The seek target is read when the Runnable runs, not when it is built, so forwardSeek must be
     * set before posting.
     */
    fun forwardSeekToRunnable(): Runnable {
        return Runnable {
            if (player != null) {
                player!!.seekTo(forwardSeek)
            }
        }
    }

    fun rewindSeekToRunnable(): Runnable {
        return Runnable {
            if (player != null) {
                player!!.seekTo(backwardSeek)
            }
        }
    }

    /**
     * Each Runnable is built once and kept, because removeCallbacks only removes posts of that
     * same instance.
     */
    private val forwardSeekBar: Runnable = forwardSeekToRunnable()
    private val backwardSeekBar: Runnable = rewindSeekToRunnable()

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

}
