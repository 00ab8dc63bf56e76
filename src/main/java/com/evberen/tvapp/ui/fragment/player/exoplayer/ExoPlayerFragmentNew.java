package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment;
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Playback fragment built on ExoPlayer. It receives player events, control visibility changes,
 * overlay play/pause clicks and Jio ad failure callbacks.
 */
public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    String promoUrl = null;
    DrmSessionManager drmSessionManager = null;
    public boolean isAudioTrackLangChanged = false;
    public boolean previousSelectedAudioTrack = false;
    public boolean isAudioTrackChanged = false;
    public boolean isAudioBitrateChanged = false;

    /* BEGIN FOR HDMI AUDIO */
    private final boolean mAudioPlugRegistered = false;
    private final boolean mAudioDigitalOutputEnabled = false;
    private final String mAudioPlugOutputDevice = "stereo";
    private final boolean mListenAudioPlug = true;
    private AudioManagerAudioDeviceCallback mAudioManagerAudioDeviceCallback;

    /* END FOR HDMI AUDIO */

    public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
    public static final String DRM_LICENSE_URL = "drm_license_url";
    public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
    public static final String EXTENSION_EXTRA = "extension";
    public String TAG = this.getClass().getSimpleName();

    private ViewGroup adOverlayViewGroup;
    private FrameLayout adFrameLayout;
    private Handler adHandler;
    private AdEvent.AdEventListener imaAdEventListener;
    private ImaAdsLoader imaAdsLoader;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread. This fragment must
     * therefore be created on a thread with a Looper; all these handlers then run on that thread.
     */
    private final Handler mHandler = new Handler();
    private boolean mForeground = false;
    private boolean hasPreview = false;
    String mUrl = null, audioTrackLanguage;
    String subtittleLanguage;
    private UpNextPlayItemFragment upNextPlayItemFragment;
    private ImageView playIcon;
    /**
     * Static, so these flags are shared across all instances and survive fragment recreation.
     */
    public static boolean isForwardPressed = false, isRewindPressed = false;
    private boolean isOTPScreen;
    private Bundle mbundle;

    private String dayCode;
    String artURl = "";
    public long playerduration = 0;
    public long playercurrentposition = 0;
    private String sourceScreen = "";
    private String partnercode = null;
    private int streamPosition = 0;
    private long seekPosition = 0;
    private boolean isSeekStart = false;
    private long forwardSeek = 0;
    private long backwardSeek = 0;
    private final Handler forwardSeekHandler = new Handler();
    private final Handler backwardSeekHandler = new Handler();
    private final Handler forwardSeekToHandler = new Handler();
    private final Handler backwardSeekToHandler = new Handler();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * isInitPlayer starts true for the first launch. isReInitPlayer starts false.
     */
    private boolean isInitPlayer = true, isReInitPlayer = false; // For 1st time player launch.
    private boolean isAutoPlay = false;
    private boolean analyticsAutoPlay = false;

    public static enum LeanbackPlaybackState {
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;
    int bitratekbps;
    private boolean isOverlayPlayerReadyCalled = false;
    private long startTimeInMillsec = 0L;
    private boolean isDrm = false;
    private String certificate = "";
    private String previewMessage = "";

    private boolean isAdPlaying = false;
    private String adTagUriString = null;
    private long seekStartPosition = 0;

    private final Handler premierPingHandler = new Handler();
    private PremierStreamResponse premierResponse;
    private final Runnable premierStreamPingRunnable = new Runnable() {
        @Override
        public void run() {
            // This runnable does not repost itself, so each ping must be scheduled on
            // premierPingHandler by its caller.
            sendPremiumPlayerStatus((byte) 2);
        }
    };

    FragmentTransaction ft;
    FragmentManager frgmtManager;
    private boolean mBehindLiveWindow = false;
    PlayerView exoPlayerView;
    SimpleExoPlayer exoPlayer;
    FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private StyledPlayerView simpleExoPlayerView;
    private Uri loadedAdTagUri;
    private boolean skipAd = false;
    View container;
    private boolean needRetrySource;
    private boolean shouldRestorePosition;
    private int playBackState;
    private int resumeWindow;
    private long resumePosition;
    private boolean playerNeedsSource;
    private Runnable playerInitRunnable;
    private DataSource.Factory mediaDataSourceFactory;
    public SimpleExoPlayer player;
    AudioManager audioManager;
    private EventLogger eventLogger;
    public MappingTrackSelector.MappedTrackInfo newMappedTrackInfo;

    private boolean isOnPause = false;
    public DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private TrackGroupArray lastSeenTrackGroupArray;

    public FrameLayout mFrameLayout;
    private Context mActivity;
    private FragmentHost mFragmentHost;

    private TextView playerPreviewTextView;
    private ImageView channelIcon;
    private int playerWindow = 0;
    private long playerPosition = 0;
    private AudioEventManager audioEventManager;

    private List mStreamList;
    private TextView errorTextView;
    private FrameLayout overlayFrame;
    private FrameLayout upNextFrame;

    public Object playerobject;
    private USAnalytics mUsAnalytics;
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;

    private PlaybackOverlayFragment overlayFragment;

    private Bundle mPlayerBundle;

    public Object itemObject;
    public Object playerResponse;
    private TextView relatedvideotext_id;
    private long previewDuration;
    public SubtitleView mSubtitleView;
    public ImageView partner_logo;
    private ProgressBar progressBar;
    private CountDownTimer mPreviewTimer;
    private int mPlayerType;
    JioAdsManager jioAdsManager;

    private boolean isJioAdFailed = true, isJioAdPrepaired = false;
    private Handler mainHandler;

    public static final String PLAYER_URL = "playerurl";

    private PreferenceUtils mPreferenceUtils;


    int mgroupindex = 0, subtitlegroupindex = 0;
    public ArrayList<String> audiotrackList = new ArrayList<String>();
    ArrayList<String> savedAudiotrackList = new ArrayList<String>();
    List<MediaItem.Subtitle> subtitleList = new ArrayList<>();

    /**
     * Milliseconds moved per tick of a held seek key.
     */
    private static final int SEEK_TIME = 10000;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /* BEGIN TO CHECH EPG UPDATE*/
    Handler epgChechHandler = new Handler();
    Runnable epgChekRunnable = new Runnable() {
        @Override
        public void run() {
            checkRequestEPG();
            // Nulling epgChechHandler is what stops this loop from reposting.
            if (epgChechHandler != null) {
                // A failure in updatePosition is caught so the once-per-second loop keeps running.
                try {
                    updatePosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // removeCallbacks before postDelayed keeps only one pending copy. Starting the
                // loop twice therefore does not double the 1 s rate.
                epgChechHandler.removeCallbacks(epgChekRunnable);
                epgChechHandler.postDelayed(epgChekRunnable, 1000);
            }
        }
    };
    boolean programRequested = false;

    /**
     * Receives the current item as response and a list as itemObject1. A TV show episode list
     * plays its first entry. A ProgramEPG list plays the program after the current one. Any other
     * or empty list ends playback.
     */
    private final PlayerUtils.StatusListener autoPlayStatusListener = new PlayerUtils.StatusListener() {
        @Override
        public void onResponseReceived(Object response, Object itemObject1) {
            if (itemObject1 instanceof List) {
                if (((List) itemObject1).size() > 0 && ((List) itemObject1).get(0) instanceof TVShowEpisodes) {
                    itemObject = itemObject1;
                    List itemObjectList = (List) itemObject;
                    YuppLog.e("Auto Playing TVShow", "video position :" + 0);

                    // itemObject now holds the whole episode list, not a single episode.
                    NavigationUtils.performItemClickNavigation((FragmentActivity) mActivity, itemObjectList.get(0), sourceScreen, dayCode);
                } else if (((List) itemObject1).size() > 0 && ((List) itemObject1).get(0) instanceof ProgramEPG) {
                    List itemObjectList = (List) itemObject1;
                    // Program following the current one, if any
                    Object nextItem = null;
                    // If itemObject is neither ProgramEPG nor EPG, no match is attempted and
                    // nextItem stays null.
                    if (itemObject != null && itemObject instanceof ProgramEPG) {
                        // Every element is cast to ProgramEPG, but only the first is type-checked,
                        // so the list must hold ProgramEPG only. Programs are matched by id.
                        for (int i = 0; i < ((List) itemObjectList).size(); i++) {
                            if (((ProgramEPG) itemObjectList.get(i)).getId().intValue() == ((ProgramEPG) itemObject).getId().intValue()) {
                                try {
                                    // On the last program, get(i + 1) throws and nextItem stays
                                    // null. Playback then ends instead of moving on.
                                    nextItem = itemObjectList.get(i + 1);
                                } catch (Exception e) {
                                    // current program is the last one
                                }
                                break;
                            }
                        }
                    } else if (itemObject != null && itemObject instanceof EPG) {
                        for (int i = 0; i < ((List) itemObjectList).size(); i++) {
                            if (((ProgramEPG) itemObjectList.get(i)).getId().intValue() == ((EPG) itemObject).getProgramId().intValue()) {
                                try {
                                    nextItem = itemObjectList.get(i + 1);
                                } catch (Exception e) {
                                    // current program is the last one
                                }
                                break;
                            }
                        }
                    }

                    // If response is neither type, itemObject keeps its previous value, and that
                    // value is what gets navigated to below.
                    if (response instanceof ProgramEPG) {
                        ProgramEPG prevStream = (ProgramEPG) response;
                        ProgramEPG nextStream = (ProgramEPG) nextItem;
                        if (nextStream != null) {
                            // A non-playable next program ends playback. Only this branch also
                            // finishes PlayerActivity; the EPG branch below does not.
                            if (!nextStream.isPlayable()) {
                                endOfPlayer();
                                if (mActivity instanceof PlayerActivity) {
                                    ((PlayerActivity) mActivity).finish();
                                }
                                return;
                            }
                            // The next program takes its channel name, icon and code from the
                            // current item.
                            nextStream.setChannelName(prevStream.getChannelName());
                            nextStream.setBlackIconUrl(prevStream.getBlackIconUrl());
                            nextStream.setChannelCode(prevStream.getChannelCode());
                        }
                        // Set even when nextStream is null. The null check below then ends
                        // playback.
                        itemObject = nextStream;
                    } else if (response instanceof EPG) {
                        EPG prevStream = (EPG) response;
                        ProgramEPG nextStream = (ProgramEPG) nextItem;
                        if (nextStream != null) {
                            if (!nextStream.isPlayable()) {
                                endOfPlayer();
                                return;
                            }
                            nextStream.setChannelName(prevStream.getChannelName());
                            nextStream.setBlackIconUrl(prevStream.getBlackIconUrl());
                            nextStream.setChannelCode(prevStream.getChannelCode());
                        }
                        itemObject = nextStream;
                    }

                    if (itemObject != null) {
                        NavigationUtils.performItemClickNavigation((FragmentActivity) mActivity, itemObject, sourceScreen, dayCode);
                    } else
                        endOfPlayer();
                } else
                    endOfPlayer();
            } else
                endOfPlayer();
        }

        @Override
        public void artUrl(String url, boolean shouldContinuePlay) {
        }
    };

    long programStartTime = 0, programEndTime = 0;

    // Repeats while fast-forward is held; the actual seek is applied once the key is released.
    private final Runnable forwardSeekBar = new Runnable() {
        @Override
        public void run() {
            forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
            // The 500 ms delay must stay longer than the 400 ms repost below. Otherwise the seek
            // would fire while the key is still held.
            forwardSeekToHandler.postDelayed(forwardSeekToRunnable, 500);
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: " + forwardSeek);
            // Accumulates across ticks from whatever forwardSeek already holds. Nothing here
            // resets it to the play position.
            forwardSeek = forwardSeek + SEEK_TIME;
            if (player != null && forwardSeek >= player.getDuration()) {
                forwardSeek = player.getDuration();
            }
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#forwardSeekBar#forwardSeek :: " + forwardSeek);
            overlayFragment.updateSeekBar(forwardSeek, forwardSeek);
            showControls();
            overlayFragment.stopProgressAutomation();
            // The seek-start event is sent only while isSeekStart is false, so one hold reports a
            // single start.
            if (!isSeekStart) {
                sendOnSeekStartEvent();
            }
            // Reposts itself unconditionally. The hold loop ends only when forwardSeekBar is
            // removed from forwardSeekHandler.
            forwardSeekHandler.postDelayed(forwardSeekBar, 400);
        }
    };

    // Repeats while rewind is held; the actual seek is applied once the key is released.
    private final Runnable backwardSeekBar = new Runnable() {
        @Override
        public void run() {
            backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
            backwardSeekToHandler.postDelayed(rewindSeekToRunnable, 500);
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#backwardSeekBar#run#backwardSeek :: " + backwardSeek);
            backwardSeek = backwardSeek - SEEK_TIME;
            // Clamped at zero, so rewinding from 15 s gives 5 s, then 0.
            if (backwardSeek < 0) {
                backwardSeek = 0;
            }
            YuppLog.e(TAG, "#################################");
            YuppLog.e(TAG, "#backwardSeekBar#run#backwardSeek :: " + backwardSeek);
            overlayFragment.updateSeekBar(backwardSeek, backwardSeek);
            showControls();
            overlayFragment.stopProgressAutomation();
            if (!isSeekStart) {
                sendOnSeekStartEvent();
            }
            // Reposts itself unconditionally, like the forward loop. It stops only when removed
            // from backwardSeekHandler.
            backwardSeekHandler.postDelayed(backwardSeekBar, 400);
        }
    };

    private final Runnable forwardSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.seekTo(forwardSeek);
            }
            // Restarts the progress updates stopped during the hold. This happens even when player
            // is null.
            overlayFragment.startProgressAutomation();
        }
    };

    private final Runnable rewindSeekToRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                player.seekTo(backwardSeek);
            }
            overlayFragment.startProgressAutomation();
        }
    };

    private final Runnable runnableSeekBar = new Runnable() {
        @Override
        public void run() {
            if (mUsAnalytics != null && player != null) {
                // The position is cast to int, which truncates values above Integer.MAX_VALUE ms,
                // about 24.8 days.
                mUsAnalytics.handleSeekEnd((int) player.getCurrentPosition(), seekStartPosition);
                // A seek that ends while paused also updates the analytics pause state.
                if (!player.getPlayWhenReady()) {
                    mYuppExoAnalyticsInterface.updatePauseStateProgramChange();
                }
            }
        }
    };

    private final View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            YuppLog.e(TAG, "#onKeyListener#onKey");
            // Returning false leaves the key event to other handlers.
            return false;
        }
    };

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            YuppLog.e(TAG, "####ACTION_HDMI_AUDIO_PLUG ::: " + action);
            // The plug state extra is 1 when plugged. A missing extra defaults to -1 and is
            // treated like unplugged.
            if (AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(action)) {
                YuppLog.d(TAG, "@@@ ACTION_HDMI_AUDIO_PLUG ::: " + intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1));
                togglePlayer(intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1) != 1);
            }
        }
    };

    private class AudioManagerAudioDeviceCallback extends AudioDeviceCallback {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            YuppLog.e(TAG, "onAudioDevicesAdded :: " + Arrays.toString(addedDevices));
            togglePlayer(false);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] addedDevices) {
            YuppLog.e(TAG, "onAudioDevicesRemoved :: " + addedDevices);
            togglePlayer(true);
        }
    }
}
