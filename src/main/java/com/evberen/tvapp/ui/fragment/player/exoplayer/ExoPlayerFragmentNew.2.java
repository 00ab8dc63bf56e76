package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.evberen.firetv.R;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.evberen.tvapp.YuppApplication;
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.enums.Device;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    public ImageView partner_logo;
    public String TAG = this.getClass().getSimpleName();
    private Handler mainHandler;
    private Handler adHandler;
    private Context mActivity;
    private boolean isJioAdFailed;
    private boolean isJioAdPrepaired;

    private PlaybackOverlayFragment overlayFragment;

    private final static CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager();
    private long seekPosition = 0;
    View container;
    private FrameLayout overlayFrame,upNextFrame,adFrameLayout;
    private TextView relatedvideotext_id,playerPreviewTextView,errorTextView;
    private int playBackState;
    private boolean isInitPlayer = true;
    private boolean isReInitPlayer = false;
    private boolean skipAd = false;
    public boolean isAudioTrackChanged;
    private boolean isOnPause;
    private boolean shouldRestorePosition;
    private DataSource.Factory mediaDataSourceFactory;
    JioAdsManager jioAdsManager;

    private AudioEventManager audioEventManager;
    private ImageView channelIcon;
    private ImageView playIcon;
    private ProgressBar progressBar;
    SimpleExoPlayer exoPlayer;
    PlayerView exoPlayerView;
    FragmentManager fragmentManager;
    FragmentManager frgmtManager;
    FragmentTransaction ft;
    private TrackGroupArray lastSeenTrackGroupArray;
    private AudioManagerAudioDeviceCallback mAudioManagerAudioDeviceCallback;
    private FragmentHost mFragmentHost;
    public FrameLayout mFrameLayout;
    private Bundle mPlayerBundle;
    private PreferenceUtils mPreferenceUtils;
    private CountDownTimer mPreviewTimer;
    public SubtitleView mSubtitleView;
    private USAnalytics mUsAnalytics;
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;
    public SimpleExoPlayer player;
    private StyledPlayerView simpleExoPlayerView;
    public DefaultTrackSelector trackSelector;
    private final Handler forwardSeekHandler = new Handler();
    private final Handler backwardSeekHandler = new Handler();
    private final Handler forwardSeekToHandler = new Handler();
    private final Handler backwardSeekToHandler = new Handler();
    private final Runnable forwardSeekBar;
    private final Runnable backwardSeekBar;
    private final Runnable forwardSeekToRunnable;
    private final Runnable rewindSeekToRunnable;
    private final BroadcastReceiver eventReceiver;

    /**
     * Plays a promo HLS stream in exoPlayerView, using its own player and track selector, before
     * the main content. This fragment is not a listener on that player. Only the anonymous
     * listener below reacts to it.
     */
    private void promoUrlPlayer(String promourl){
        try {
            partner_logo.setVisibility(View.GONE);
            mFrameLayout.setVisibility(View.GONE);
            showProgress(false);
            channelIcon.setVisibility(View.GONE);
            exoPlayerView.setVisibility(View.VISIBLE);
            simpleExoPlayerView.setVisibility(View.GONE);
            new DefaultBandwidthMeter();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(Objects.requireNonNull(getValidActivity()));
            exoPlayer = ExoPlayerFactory.newSimpleInstance(getValidActivity(), trackSelector);
            Uri uri = Uri.parse(promourl);
            DefaultHttpDataSource.Factory dataSource = new DefaultHttpDataSource.Factory();
            dataSource.setUserAgent(((YuppApplication) getValidActivity().getApplication()).getUserAgent());
            new DefaultExtractorsFactory();
            HlsMediaSource videoSource = new HlsMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(uri));
            // The promo runs without a controller, so the user can't seek or pause it.
            exoPlayerView.setUseController(false);
            exoPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerError(ExoPlaybackException e) {
                    YuppLog.e(TAG, "onPlayerError : promo " + e.getMessage());
                    initializeAfterPromURL();
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    YuppLog.e(TAG, "onPlayerStateChanged : promo " + playbackState);
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            showProgress(true);
                            break;
                        case Player.STATE_BUFFERING:
                            showProgress(true);
                            break;
                        case Player.STATE_READY:
                            showProgress(false);
                            // Playback is switched on only once the promo reports READY. While
                            // IDLE or BUFFERING, only the progress indicator shows.
                            exoPlayer.setPlayWhenReady(true);
                            break;
                        case Player.STATE_ENDED:
                            initializeAfterPromURL();
                            break;
                    }
                }
            });
            exoPlayerView.setPlayer(exoPlayer);
            exoPlayer.prepare(videoSource);
        } catch (Exception e) {
            YuppLog.e("TAG", "Error : " + e.toString());
            initializeAfterPromURL();
        }
    }

    /**
     * Hands over from the promo to the main player. The promo player is stopped, released and
     * nulled, then the promo view is hidden and the main views are shown before initializePlayer
     * runs with the saved bundle. This runs on promo error, promo end, and any exception while
     * setting up the promo.
     */
    private void initializeAfterPromURL(){
        exoPlayer.stop();
        exoPlayer.release();
        exoPlayer = null;
        exoPlayerView.setVisibility(View.GONE);
        mFrameLayout.setVisibility(View.VISIBLE);
        simpleExoPlayerView.setVisibility(View.VISIBLE);
        initializePlayer(mPlayerBundle);
    }

    @Override
    public void onAdPrepared() {
        // When the ad is prepared, the failed flag is cleared before loading into adFrameLayout,
        // so both flags always agree after this call.
        isJioAdPrepaired = true;
        isJioAdFailed = false;
        jioAdsManager.loadJioAdsFromNewExo(adFrameLayout);
    }

    public MappingTrackSelector.MappedTrackInfo newMappedTrackInfo;
    String audioTrackLanguage;
    public ArrayList<String> audiotrackList;
    String subtittleLanguage;
    int bitratekbps;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // The host activity must implement FragmentHost, or this cast throws ClassCastException on
        // attach.
        mFragmentHost = (FragmentHost) mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getParentFragmentManager();
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        adHandler = new Handler();
        // CookieHandler.setDefault is process-wide, so every HttpURLConnection in the app,
        // including the ones DefaultHttpDataSource opens, shares this one static cookie store. The
        // identity check keeps it from being reinstalled when another instance of this fragment is
        // created.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
    }

    private class AudioManagerAudioDeviceCallback extends AudioDeviceCallback {

        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            YuppLog.e(TAG, "onAudioDevicesAdded :: " + Arrays.toString(addedDevices));
            togglePlayer(false);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            // This callback and the added one above have opposite effects. Removing a device calls
            // togglePlayer(true), adding one calls togglePlayer(false).
            YuppLog.e(TAG, "onAudioDevicesRemoved :: " + removedDevices);
            togglePlayer(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.us_exoplayer, container, false);

        setHasOptionsMenu(true);
        // A fresh empty bundle is created each time the view is created. Later initializePlayer
        // calls read this instance.
        mPlayerBundle = new Bundle();

        setPlayerView(this.container);
        relatedvideotext_id = this.container.findViewById(R.id.relatedvideotext_id);

        playIcon = this.container.findViewById(R.id.play_icon);
        progressBar = this.container.findViewById(R.id.progressBar);
        overlayFrame = this.container.findViewById(R.id.playback_overlay_fragment);
        upNextFrame = this.container.findViewById(R.id.ad_play_fragment);
        playerPreviewTextView = this.container.findViewById(R.id.preview_msg);
        errorTextView = this.container.findViewById(R.id.error_text_view);
        channelIcon = this.container.findViewById(R.id.channel_icon);
        adFrameLayout = this.container.findViewById(R.id.adsFrame);
        frgmtManager = getParentFragmentManager();
        ft = frgmtManager.beginTransaction();
        shouldRestorePosition = false;
        loadAutoplayLayout();
        partner_logo =this.container.findViewById(R.id.partner_logo);
        mSubtitleView = this.container.findViewById(R.id.subtittleview);
        // The root view stays invisible from here until later code shows it.
        this.container.setVisibility(View.INVISIBLE);
        simpleExoPlayerView.setUseArtwork(true);
        return this.container;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        mUsAnalytics = USAnalytics.getInstance(mActivity);
        mPreferenceUtils = PreferenceUtils.instance(mActivity);
        audioEventManager = new AudioEventManager(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        YuppLog.e(TAG, "Fragment state onStart");

        if (isAdded()) {
            // Above API 23 the player is built in onStart and released in onStop, because the
            // activity can stay visible while paused. At API 23 and below this happens in onResume
            // and onPause instead. Both branches must keep to the same SDK split, or the player is
            // created twice or never released.
            if (Util.SDK_INT > 23 && mFragmentHost.getPlayerCurrentState() > 0) {
                isOnPause = false;
                isInitPlayer = true;
                initializePlayer(mPlayerBundle);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        YuppLog.e(TAG, "Fragment state onResume");
        registerAudioFocus();
        playIcon.setVisibility(View.INVISIBLE);

        if (isAdded()) {
            // Above API 23, onResume only builds a player if onStart left none. At API 23 and
            // below this is the only place the player is built. Both paths are skipped while the
            // host reports a player state of 0 or less.
            if ((Util.SDK_INT <= 23 || player == null) && mFragmentHost.getPlayerCurrentState() > 0) {
                YuppLog.e(TAG, "#onResume inside isAdded");
                isOnPause = false;
                initializePlayer(mPlayerBundle);
            }
        }

        if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            registerAudioPlugV21(true);
            registerAudioPlugV23(true);
        }
    }

    private void registerAudioPlugV23(boolean isRegister) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            if (isRegister) {
                mAudioManagerAudioDeviceCallback = new AudioManagerAudioDeviceCallback();
                // A null handler makes the callbacks run on the main looper. The platform also
                // calls onAudioDevicesAdded with the devices already present right after
                // registration, so togglePlayer(false) runs on every resume.
                audioManager.registerAudioDeviceCallback(mAudioManagerAudioDeviceCallback, null);
            } else {
                // This unregisters only the callback created by the last register call. Register
                // and unregister must stay paired across onResume and onPause, or an earlier
                // callback stays registered.
                audioManager.unregisterAudioDeviceCallback(mAudioManagerAudioDeviceCallback);
            }
        }
    }

    public void registerAudioPlugV21(boolean isRegister) {
        if (isRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
            mActivity.registerReceiver(eventReceiver, filter);
        } else {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered. This call relies on onResume having registered it under the same FIRETV
            // check.
            mActivity.unregisterReceiver(eventReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        YuppLog.e(TAG, "Fragment state onPause");

        if (isAdded()) {
            YuppLog.e(TAG, "#onPause inside isAdded");

            unRegisterAudioFocus();
            if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                registerAudioPlugV23(false);
                registerAudioPlugV21(false);
            }
            if (Util.SDK_INT <= 23) {
                YuppLog.e(TAG, "outside player!=null of #onPause");
                isOnPause = true;
                if (simpleExoPlayerView != null) {
                    simpleExoPlayerView.onPause();
                }
                if (mFragmentHost.getPlayerCurrentState() > 0) {
                    if (player != null) {
                        YuppLog.e(TAG, "Inside player!=null of #onPause");
                        // getContentPosition excludes inserted ads, so the saved millisecond
                        // position points into the content. It is taken before release because the
                        // player is nulled right after.
                        seekPosition = player.getContentPosition();
                        if (!player.isPlayingAd()) {
                            // skipAd is set only when no ad was playing at release. An interrupted
                            // ad leaves it unchanged, so the rebuilt player can handle the ad
                            // again.
                            skipAd = true;
                        }
                        player.release();
                        player = null;
                        // This tells the next initializePlayer call that it is rebuilding a player
                        // released here, not starting fresh.
                        isReInitPlayer = true;
                    }
                    releaseAnalytics(true);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        YuppLog.e(TAG, "Fragment state onStop");

        if (isAdded()) {
            YuppLog.e(TAG, "Inside isAdded of #onStop");

            if (Util.SDK_INT > 23) {
                YuppLog.e(TAG, "Outside player!=null of #onStop");
                isOnPause = true;
                if (simpleExoPlayerView != null) {
                    simpleExoPlayerView.onPause();
                }
                if (mFragmentHost.getPlayerCurrentState() > 0) {
                    if (player != null) {
                        YuppLog.e(TAG, "Inside player!=null of #onStop");
                        seekPosition = player.getContentPosition();
                        if (!player.isPlayingAd()) {
                            skipAd = true;
                        } else {
                            // When an ad is playing at stop, the ads loader is released before the
                            // player. Only the onStop path does this; onPause does not.
                            releaseAdsLoader();
                        }
                        player.release();
                        player = null;
                        isReInitPlayer = true;
                    }
                    releaseAnalytics(true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        YuppLog.e(TAG, "#onDestroy");
        super.onDestroy();
        unRegisterAudioFocus();
        // Pending seek runnables are removed so none of them fires after the fragment is
        // destroyed.
        forwardSeekHandler.removeCallbacks(forwardSeekBar);
        backwardSeekHandler.removeCallbacks(backwardSeekBar);
        forwardSeekToHandler.removeCallbacks(forwardSeekToRunnable);
        backwardSeekToHandler.removeCallbacks(rewindSeekToRunnable);
        showProgress(false);
        sendPremiumPlayerStatus((byte) 3);
        if (player != null) {
            // Any exception from stopping or releasing the player is swallowed so the rest of
            // teardown still runs.
            try {
                player.stop();
                player.release();
            } catch (Exception e){

            }
        }
        // The preview timer is cancelled so it can't fire after destroy.
        if (mPreviewTimer != null){
            mPreviewTimer.cancel();
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        updateButtonVisibilities();
        // This is a reference comparison. The track info is reprocessed only when the player hands
        // over a new TrackGroupArray instance, not on every selection change.
        if (trackGroups != lastSeenTrackGroupArray) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                // These toasts appear when a renderer exists for the type but none of the tracks
                // are supported. They never block playback here.
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_video);
                }
                if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                        == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                    showToast(R.string.error_unsupported_audio);
                }
                // The mapped info is cached so onIsPlayingChanged can refresh the settings menu
                // later without querying the selector again.
                this.newMappedTrackInfo = mappedTrackInfo;
                getPlayerAudioTrackName(mappedTrackInfo);
            }
            lastSeenTrackGroupArray = trackGroups;
        }
    }


    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        YuppLog.e(TAG, "onIsPlayingChanged isPlaying "
                + isPlaying + " playbackstate " + playBackState);
        if (mYuppExoAnalyticsInterface != null) {
            // playBackState is the last state stored by this class, not read from the player, so
            // analytics get whatever state was recorded before this callback.
            mYuppExoAnalyticsInterface.
                    onPlayerStateChanged(isPlaying,playBackState);
        }
        YuppLog.e(TAG, "onIsPlayingChanged isAudioTrackChanged "
                + isAudioTrackChanged);
        // Settings data is pushed only in READY and only when the overlay, cached track info and
        // selector all exist. Otherwise the call is skipped.
        if (overlayFragment != null &&
                newMappedTrackInfo != null &&
                trackSelector != null &&
                playBackState == Player.STATE_READY) {
            overlayFragment.updateSettingBtnData(this,
                    newMappedTrackInfo, bitratekbps, subtittleLanguage,
                    audioTrackLanguage, audiotrackList, trackSelector);
        }
    }
}
