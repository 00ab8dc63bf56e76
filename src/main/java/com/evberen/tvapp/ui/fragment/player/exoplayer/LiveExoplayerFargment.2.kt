package com.evberen.tvapp.ui.fragment.player.exoplayer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DrmSessionManager
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.evberen.tvapp.ui.activity.PlayerActivity
import com.evberen.tvapp.ui.interfaces.FragmentHost
import com.evberen.tvapp.ui.interfaces.PlayerInterface
import com.evberen.tvapp.util.JioAdsManager
import com.evberen.tvapp.util.NavigationUtils
import com.evberen.tvapp.util.PlayerUtils
import com.evberen.tvapp.util.YuppLog
import com.evberen.yupptvsdk.model.EPG
import com.evberen.yupptvsdk.model.TVShowEpisodes
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG

// Live player fragment built on ExoPlayer: seek, EPG refresh, auto-play,
// HDMI audio plug and key handling.
@Suppress("UNUSED_ANONYMOUS_PARAMETER")
class LiveExoplayerFargment : Fragment(), Player.EventListener, PlayerControlView.VisibilityListener,
    PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * all posted runnables run on that thread.
     */
    var epgChechHandler: Handler? = Handler()
    // Refreshes the EPG and the playback position once a second
    private var epgChekRunnable: Runnable = object : Runnable {
        override fun run() {
            checkRequestEPG()
            if (epgChechHandler != null) {
                // A failure in updatePosition is swallowed so that the one-second loop keeps
                // going.
                try {
                    updatePosition()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Removing before reposting keeps at most one pending run, even if this runnable
                // was also posted elsewhere.
                epgChechHandler!!.removeCallbacks(this)
                // Reschedules only while epgChechHandler is non-null, so nulling it stops the loop
                // after the current run.
                epgChechHandler!!.postDelayed(this, 1000)
            }
        }
    }

    override fun onFragmentPlayPause(tic: Int, play: Boolean?) {
        // A null play throws NullPointerException here.
        onFragmentPlayPause(tic, play!!)
    }

    private val autoPlayStatusListener: PlayerUtils.StatusListener = object : PlayerUtils.StatusListener {
        override fun onResponseReceived(sourceObj: Any, item: Any) {
            if (item is List<*>) {
                // An empty list, or one whose first element is neither TVShowEpisodes nor
                // ProgramEPG, ends playback.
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
                    if (itemObject != null && itemObject is ProgramEPG) {
                        for (i in item.indices) {
                            // Matches on the current item's id converted to Int. If no entry
                            // matches, nextEPGObj stays null.
                            if ((item[i] as ProgramEPG).id == (itemObject as ProgramEPG).id.toInt()) {
                                try {
                                    // When the match is the last entry, i + 1 is out of range and
                                    // the catch leaves nextEPGObj null, so there is no next
                                    // program.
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
                    // For a ProgramEPG source, an unplayable next program also finishes a hosting
                    // PlayerActivity. The EPG branch below only ends the player.
                    if (sourceObj is ProgramEPG) {
                        if (nextEPGObj != null) {
                            if (!nextEPGObj.isPlayable) {//if next epg program is not playable end playback
                                endOfPlayer()
                                if (mActivity is PlayerActivity) {
                                    (mActivity as PlayerActivity).finish()
                                }
                                return
                            } else {
                                // Copies the channel name, icon and code from the source, so the
                                // next program shows the same channel details.
                                nextEPGObj.channelName = sourceObj.channelName
                                nextEPGObj.blackIconUrl = sourceObj.blackIconUrl
                                nextEPGObj.channelCode = sourceObj.channelCode
                            }
                        }
                        // A null next program clears itemObject, which leads to endOfPlayer below.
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
                // Any response that is not a list ends playback.
                endOfPlayer()
            }
        }

        override fun artUrl(url: String, isExoArtWork: Boolean) {
            //ignore
        }
    }

    var TAG: String? = this.javaClass.simpleName

    lateinit var container: View

    var frgmtManager: FragmentManager? = null

    var ft: FragmentTransaction? = null

    var mUrl: String? = null

    private var forwardSeek: Long = 0

    private var backwardSeek: Long = 0

    var jioAdsManager: JioAdsManager? = null
    private var mFragmentHost: FragmentHost? = null

    var artURl: String = ""

    var itemObject: Any? = null

    var playerResponse: Any? = null

    var playerobject: Any? = null

    private var sourceScreen: String = ""

    var player: SimpleExoPlayer? = null

    var trackSelector: DefaultTrackSelector? = null

    var overlayFragment: LivePlayer? = null

    var audioManager: AudioManager? = null

    lateinit var mPlayer: SimpleExoPlayer

    var playerduration: Long = 0

    var playercurrentposition: Long = 0

    private var mActivity: Context? = null

    private var isSeekStart = false
    var isAudioTrackLangChanged = false
    var previousSelectedAudioTrack = false
    var isAudioTrackChanged = false
    var isAudioBitrateChanged = false

    var newMappedTrackInfo: MappingTrackSelector.MappedTrackInfo? = null

    private val forwardSeekHandler = Handler()

    private val backwardSeekHandler = Handler()

    private val forwardSeekToHandler = Handler()

    private val backwardSeekToHandler = Handler()

    // Repeats while seeking forward: moves the target 10s ahead and defers the actual seek
    private val forwardSeekBar = object : Runnable {
        override fun run() {
            // The real seek is deferred 500 ms and re-armed on every tick. Ticks repeat every 400
            // ms, so it fires only once ticking stops.
            forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable)
            forwardSeekToHandler.postDelayed(forwardSeekToRunnable, 500)
            YuppLog.e(TAG, "#################################")
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: $forwardSeek")
            // Each tick moves the target 10 s. For example, three ticks from 60000 give 90000.
            forwardSeek += 1000 * 10
            // Caps the target at the player's duration.
            if (player != null && this@LiveExoplayerFargment.forwardSeek >= player!!.duration) {
                forwardSeek = player!!.duration
            }
            YuppLog.e(TAG, "#################################")
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: $forwardSeek")
            showControls()
            // The seek-start event is sent only while isSeekStart is false.
            if (!isSeekStart) {
                sendOnSeekStartEvent()
            }
            val delay: Long = 400
            forwardSeekHandler.postDelayed(this, delay)
        }
    }

    // Repeats while rewinding: moves the target 10s back (not below 0) and defers the actual seek
    private val backwardSeekBar = object : Runnable {
        override fun run() {
            backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable)
            backwardSeekToHandler.postDelayed(rewindSeekToRunnable, 500)
            YuppLog.e(TAG, "#################################")
            YuppLog.e(TAG, "#backwardSeekBar#run#backwardSeek :: $backwardSeek")
            backwardSeek -= 1000 * 10
            // Clamps at 0, so rewinding from 15000 gives 5000 and then 0.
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

    private val forwardSeekToRunnable = Runnable {
        // Skips the seek when the player is already at the target.
        if (forwardSeek != player!!.currentPosition) {
            checkStartEnd(true)
            player!!.seekTo(forwardSeek)
        }
        // Stops the repeating forward ticks once the seek is applied.
        forwardSeekHandler.removeCallbacks(forwardSeekBar)
    }

    private val rewindSeekToRunnable = Runnable {
        if (backwardSeek != player!!.currentPosition) {
            checkStartEnd(true)
            YuppLog.e(
                TAG,
                "#runnable#rewindSeekToRunnable#backwardSeek:: " + backwardSeek + " :: brwrdSeek : "
            )
            // Targets of 1000 ms or less seek to the start. For example, 800 seeks to 0.
            if (backwardSeek > 1000) {
                player!!.seekTo(backwardSeek)
            } else {
                player!!.seekTo(0)
            }
        }
        // Stops the repeating rewind ticks once the seek is applied.
        backwardSeekHandler.removeCallbacks(backwardSeekBar)
    }

    /**
     * Takes a snapshot of position and duration. The snapshot is left unchanged when there is no
     * player.
     */
    private val runnableSeekBar = Runnable {
        if (player != null) {
            playercurrentposition = player!!.currentPosition
            playerduration = player!!.duration
        }
    }

    var promoUrl: String? = null

    private val mAudioPlugOutputDevice = "stereo"
    private val mListenAudioPlug = true
    private var audiotrackList: ArrayList<String> = ArrayList()
    private var savedAudiotrackList: ArrayList<String> = ArrayList()
    private var subtitleList: List<MediaItem.Subtitle> = ArrayList()

    private val onKeyListener = View.OnKeyListener onKeyListener@{ view: View?, keyCode: Int, event: KeyEvent ->
        if (event.action == KeyEvent.ACTION_UP) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_SPACE -> {
                    showControls()
                    // Returning true consumes the key, so the default handling does not run.
                    return@onKeyListener true
                }
                KeyEvent.KEYCODE_TV_AUDIO_DESCRIPTION -> {
                    /* Bring up the audio track selection controller */
                    showAudiotrackController()
                    return@onKeyListener true
                }

                // The mix-down and mix-up keys are consumed with no action.
                KeyEvent.KEYCODE_TV_AUDIO_DESCRIPTION_MIX_DOWN, KeyEvent.KEYCODE_TV_AUDIO_DESCRIPTION_MIX_UP -> return@onKeyListener true
            }
        }
        // Any other key is left to default handling.
        false
    }

    var drmSessionManager: DrmSessionManager? = null

    lateinit var mFrameLayout: FrameLayout

    var mChannelID = 0

    private var dayCode: String? = null

    private val premierStreamPingRunnable = Runnable {
        player?.let {
            if (it.playbackState == Player.STATE_READY) {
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
                // Only state 1 takes the first branch. Any other value, including -1 for a missing
                // extra, calls togglePlayer(true).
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

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity does not implement FragmentHost.
        mFragmentHost = activity as FragmentHost
    }

}
