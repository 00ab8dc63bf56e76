package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.firetv.R;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.evberen.tvapp.YuppApplication;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.stream.SubtittleInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Fragment that builds and drives the ExoPlayer instance. It listens for player events, overlay
 * play/pause clicks, controller visibility and Jio ad failures.
 */
public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerControlView.VisibilityListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {
    public String TAG = getClass().getSimpleName();
    public DefaultTrackSelector trackSelector;
    private StyledPlayerView simpleExoPlayerView;
    public Object itemObject;
    public Object playerResponse;
    private USAnalytics mUsAnalytics;
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;
    long programEndTime;
    public FrameLayout mFrameLayout;
    DrmSessionManager drmSessionManager;
    private FragmentHost mFragmentHost;
    private Context mActivity;
    public ImageView partner_logo;

    private boolean isOnPause;
    private EventLogger eventLogger;
    private DataSource.Factory mediaDataSourceFactory;
    public SimpleExoPlayer player;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private TrackGroupArray lastSeenTrackGroupArray;
    private boolean shouldRestorePosition;
    private int playerWindow;
    private ImageView playIcon;
    private long playerPosition;
    private PlaybackOverlayFragment overlayFragment;
    PlayerView exoPlayerView;
    public SubtitleView mSubtitleView;
    private long seekPosition = 0;

    private boolean isJioAdFailed;
    private ImaAdsLoader imaAdsLoader;

    private int mPlayerType;
    private String adTagUriString = null;
    private boolean mBehindLiveWindow = false;
    private boolean playerNeedsSource;
    private boolean isAutoPlay = false;
    private boolean analyticsAutoPlay = false;

    List<MediaItem.Subtitle> subtitleList;
    String subtittleLanguage;
    Handler epgChechHandler;
    Runnable epgChekRunnable;

    /**
     * Builds the player on first use, then loads the item described by extras. Does nothing when
     * extras is null.
     */
    private void initializePlayer(Bundle extras) {
        if (extras == null) {
            return;
        }
        // A player is built only when none exists, the fragment is visible and it is not paused.
        // Otherwise the call falls through and can only load a source into an existing player.
        if (player == null && isVisible() && !isOnPause) {
            YuppLog.d(TAG,"isVisible of initializePlayer");
            showHideError(false, "");
            partner_logo.setVisibility(View.VISIBLE);

            if (getValidActivity() == null) {
                return;
            }

            new AdaptiveTrackSelection.Factory();

            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(getValidActivity()).build();
            trackSelector = new DefaultTrackSelector(getValidActivity());
            trackSelector.setParameters(trackSelectorParameters);
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);
            UUID drmSchemeUuid = null;
            if (extras.containsKey("drm_scheme_uuid")) {
                drmSchemeUuid = UUID.fromString(extras.getString("drm_scheme_uuid"));
            }

            if (drmSchemeUuid != null) {
                String drmLicenseUrl = extras.getString("drm_license_url");
                String[] keyRequestPropertiesArray =
                        extras.getStringArray("drm_key_request_properties");
                try {
                    drmSessionManager = buildDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray);
                } catch (UnsupportedDrmException e) {
                    // The player is not created on this path, so it stays null and the
                    // source-loading block below is skipped. Below SDK 18 the message is always
                    // "not supported", whatever the exception reason.
                    showToast(
                            Util.SDK_INT < 18
                                    ? R.string.error_drm_not_supported
                                    : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                                    ? R.string.error_drm_unsupported_scheme
                                    : R.string.error_drm_unknown);
                    return;
                }
            }

            boolean preferExtensionDecoders = extras.getBoolean("prefer_extension_decoders", false);
            int extensionRendererMode =
                    ((YuppApplication) (getValidActivity().getApplication())).useExtensionRenderers()
                            ? (preferExtensionDecoders ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER :
                            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                            : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(getValidActivity()).setExtensionRendererMode(extensionRendererMode);

            initAds();
            DataSource.Factory dataSourceFactory = buildDataSourceFactory(true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory)
                    .setAdsLoaderProvider(baseMediaItem -> imaAdsLoader)
                    .setAdViewProvider(simpleExoPlayerView);
            YuppLog.d(TAG,"initializePlayer");

            player = new SimpleExoPlayer.Builder(getValidActivity(), renderersFactory)
                    .setTrackSelector(trackSelector)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .build();
            YuppLog.d(TAG,"initializePlayer over");

            if (mUsAnalytics == null)
                mUsAnalytics = USAnalytics.getInstance(mActivity);
            // While recovering from falling behind the live window, the existing analytics session
            // is kept rather than restarted. The flag is cleared at the end of every call.
            if (!mBehindLiveWindow) {
                initAnalytics(player, false);
            }

            player.addListener(this);
            // Passing true lets the player handle audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            simpleExoPlayerView.setPlayer(player);
            // The built-in subtitle view is hidden; cues are routed to mSubtitleView below
            // instead.
            simpleExoPlayerView.getSubtitleView().setVisibility(View.GONE);

            player.addTextOutput(cues -> {
                if (mSubtitleView != null) {
                    mSubtitleView.onCues(cues);
                    mSubtitleView.setMotionEventSplittingEnabled(true);
                }
            });

            imaAdsLoader.setPlayer(player);

            if (shouldRestorePosition) {
                // TIME_UNSET means no explicit position was saved, so the window's default
                // position is used instead.
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            player.setPlayWhenReady(true);
            playerNeedsSource = true;

        }

        // Runs on every call, not only right after the player is built. The flag set below is what
        // limits this to once per new player, and it is cleared again after prepare(), so repeated
        // calls never add the same items twice.
        if (playerNeedsSource && player != null) {

            Uri[] uris;
            Uri uri = Uri.parse(extras.containsKey("playerurl") ? extras.getString("playerurl") : "");
            if (extras.containsKey("extension"))
                extras.getString("extension");
            uris = new Uri[]{uri};

            List<MediaItem> mediaItems = new ArrayList<>();
            for (int i = 0; i < uris.length; i++) {
                mediaItems.add(createMediaItem(extras, uris[i]));

            }

            try {
                // The overlay frame is cleared so no views left from a previous item remain. Any
                // failure here is only printed.
                simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.INVISIBLE);
                simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Player state 2 assumes the host context is a MainActivity; any other host throws
            // ClassCastException.
            if(mFragmentHost.getPlayerState() == 2){
                ((MainActivity) mActivity).setRequestFocus();
            }
            YuppLog.e(TAG,"seekPosition **** "+seekPosition);
            // Only a positive saved position is applied; zero keeps the default start.
            if(seekPosition > 0){
                if(player != null)
                    player.seekTo(seekPosition);
            }

            for (MediaItem mediaitem : mediaItems) {
                if(player != null)
                    player.addMediaItem(mediaitem);
            }

            YuppLog.e(TAG,"SelectedAudioTrackLang**** "+PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage"));
            if (trackSelector != null) {
                if (PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage") != null) {
                    // The SD video cap is applied only when a preferred audio language is stored.
                    // With no stored language, video size is left unrestricted.
                    trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd().setPreferredAudioLanguage(PreferenceUtils.instance(getActivity()).getStringPreference("audiotracklanguage")));
                }
            }

            // Prepared last, after the items are added and track parameters are set.
            if(player != null)
                player.prepare();

            playerNeedsSource = false;
            YuppLog.e("Player","isLive"+(player != null &&player.isCurrentWindowLive()));
        }
        mBehindLiveWindow = false;
    }

    private Uri getAdTagUri() {

        // Returns null when no ad tag string has been set.
        String adTagUriString = this.adTagUriString;
        if (adTagUriString != null) {
            return Uri.parse(adTagUriString);
        }
        return null;
    }

    private MediaItem createMediaItem(Bundle intent, Uri uri) {
        MediaItem mediaItem = null;

        String drmLicenseUrl = intent.getString("drm_license_url");
        String[] keyRequestPropertiesArray =
                intent.getStringArray("drm_key_request_properties");
        // A malformed scheme string throws IllegalArgumentException here, outside the try below.
        UUID drmSchemeUuid = intent.containsKey("drm_scheme_uuid") ? UUID.fromString(intent.getString("drm_scheme_uuid")) : null;

        if (drmSchemeUuid != null) {
            Map<String, String> keyRequestPropertiesMap = new HashMap<>();
            if (keyRequestPropertiesArray != null) {
                for (int i = 0; i < keyRequestPropertiesArray.length; i += 2) {
                    // Entries alternate name, value, name, value. An odd-length array throws
                    // ArrayIndexOutOfBoundsException on the last pair.
                    keyRequestPropertiesMap.put(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                }
            }


            Uri adtaguri = getAdTagUri();

            // The IMA ad tag is attached only when a tag string is set and the Jio ad has failed.
            // Otherwise the item carries no ad tag, so the two ad paths never run for the same
            // item.
            if (adtaguri != null && isJioAdFailed) {

                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .setAdTagUri(adtaguri)
                        .setDrmUuid(drmSchemeUuid)
                        .setDrmLicenseUri(drmLicenseUrl)
                        .setDrmLicenseRequestHeaders(keyRequestPropertiesMap)
                        .build();
            } else {


                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .setDrmUuid(drmSchemeUuid)
                        .setDrmLicenseUri(drmLicenseUrl)
                        .setDrmLicenseRequestHeaders(keyRequestPropertiesMap)
                        .build();
            }
        } else {
            Uri adtaguri = getAdTagUri();

            if (adtaguri != null && isJioAdFailed) {

                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .setAdTagUri(adtaguri)
                        .build();
            } else {
                mediaItem = new MediaItem.Builder()
                        .setUri(uri)
                        .build();
            }
        }

        // A failure anywhere in the subtitle lookup, such as an empty streams list, is logged and
        // the item is returned without subtitles. The text-renderer change made first stays
        // applied.
        try {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
            // Keep the renderer at index 2 (text) enabled.
            parametersBuilder.setRendererDisabled(2, false);
            trackSelector.setParameters(parametersBuilder);
            subtitleList.clear();
            // After the loop this holds the language of the last subtitle entry, or null when
            // there are none.
            subtittleLanguage = null;
            if (playerResponse != null) {
                if (playerResponse instanceof StreamResponse) {
                    // Only the first stream's subtitle entries are used. Each one is added as
                    // WebVTT with the default selection flag.
                    if (((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo() != null) {
                        for (int i = 0; i < ((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo().size(); i++) {
                            String SubtittleUrl = ((SubtittleInfo) ((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo().get(i)).getPath();
                            subtittleLanguage = ((SubtittleInfo) ((StreamResponse.Stream) ((StreamResponse) playerResponse).getStreams().get(0)).getSubtittleInfo().get(i)).getLanguage();
                            Uri subtitleUri = Uri.parse(SubtittleUrl);
                            MediaItem.Subtitle subtitle =
                                    new MediaItem.Subtitle(
                                            subtitleUri, MimeTypes.TEXT_VTT, subtittleLanguage, C.SELECTION_FLAG_DEFAULT, 0,
                                            /* label= */ null);
                            subtitleList.add(subtitle);
                        }
                    }
                }
            }

            if (subtitleList.size() > 0) {
                // buildUpon keeps the URI, DRM settings and ad tag already set above.
                mediaItem = mediaItem.buildUpon().setSubtitles(subtitleList).build();
            }
        } catch (Exception e) {
            YuppLog.e(TAG, "Subtittle exception --- " + e.getMessage());
        }


        return mediaItem;
    }

    /**
     * Allow to toggle player state depending on actual player state
     */
    public void togglePlayer(boolean t) {
        YuppLog.e(TAG, "#togglePlayer::" + t);
        if (player != null && isAdded()) {
            // A host state of 0 ignores the toggle entirely, including the play icon.
            if(mFragmentHost.getPlayerCurrentState() == 0)
                return;
            if (t) {
                playIcon.setVisibility(View.INVISIBLE);
            } else
                playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(t);
        }
    }

    /**
     * releases all the Analytics object
     */
    private void releaseAnalytics(boolean toKill) {
        if(epgChechHandler != null ) {
            epgChechHandler.removeCallbacks(epgChekRunnable);
        }
        if (mUsAnalytics != null) {
            if (mYuppExoAnalyticsInterface != null) {
                // Bitrate is reset to 0 before cleanup so the session does not end with a stale
                // value.
                mYuppExoAnalyticsInterface.updateBitrate(0);
                mYuppExoAnalyticsInterface.cleanup();
            }
            mYuppExoAnalyticsInterface = null;
            // toKill reports the end as user-initiated; otherwise it is reported as a natural end.
            // In both cases any running ad is ended before the play.
            if (toKill) {
                if (player != null && player.isPlayingAd()) {
                    mUsAnalytics.handleAdEndedByUser("0");
                }
                mUsAnalytics.handlePlayEndedByUser();
            } else {
                if (player != null && player.isPlayingAd()) {
                    mUsAnalytics.handleAdEnd("0");
                }
                mUsAnalytics.handlePlayEnd();
            }

        }
        // Always cleared, so the next init fetches the instance again.
        mUsAnalytics = null;
    }

    boolean programRequested;

    public void checkRequestEPG() {
        if (itemObject != null && !programRequested) {
            if (mPlayerType == 1) {
                // Request the next program one minute before the current one ends
                if (System.currentTimeMillis() / 1000 - 60 == programEndTime / 1000) {
                    YuppLog.e("Player change", "Program change request");
                    // Set before dispatching so the request is sent once per program.
                    // triggerChangeProgramAnalytics clears it again.
                    programRequested = true;
                    if (getValidActivity() != null && getValidActivity() instanceof MainActivity)
                        ((MainActivity) getValidActivity()).requestChangeEPG();
                    else if (getValidActivity() != null && getActivity() instanceof PlayerActivity)
                        ((PlayerActivity) getValidActivity()).requestChangeEPG();
                }
            }
        }
    }

    /**
     * Triggers whenever a new programme started
     */

    public void triggerChangeProgramAnalytics(Object itemObject) {

        YuppLog.d(TAG, "#triggerChangeProgramAnalytics");
        this.itemObject = itemObject;
        overlayFragment.updatePlaybackRow(itemObject);
        // The previous program's session is closed as a normal end (false) before a new one starts
        // for the new item.
        releaseAnalytics(false);
        isAutoPlay = true;
        analyticsAutoPlay = true;
        PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay);
        programRequested = false;
        if(mUsAnalytics == null && getValidActivity() != null)
            mUsAnalytics = USAnalytics.getInstance(getValidActivity());
        initAnalytics(player, false);

        // Copies the player's current play/pause state into the shared state machine for the new
        // program's session.
        if (mYuppExoAnalyticsInterface != null) {
            mYuppExoAnalyticsInterface.updatePauseStateProgramChange();
            if(player!= null)
                YuppLog.e(TAG,"Program change"+player.getPlayWhenReady());
            if (player != null && !player.getPlayWhenReady()) {
                YuppLog.e(TAG,"Program change Paused"+player.getPlayWhenReady());
                if(USAnalytics.getPlayStateMachine() != null) {
                    USAnalytics.getPlayStateMachine().updateTempPlaystate(StateMachine.PlayerState.PAUSED);
                    USAnalytics.getPlayStateMachine().setPlayerState(StateMachine.PlayerState.PAUSED);
                }
            } else {
                if(player != null)
                    YuppLog.e(TAG,"Program change playing"+player.getPlayWhenReady());
                if(USAnalytics.getPlayStateMachine() != null) {
                    USAnalytics.getPlayStateMachine().updateTempPlaystate(StateMachine.PlayerState.PLAYING);
                    USAnalytics.getPlayStateMachine().setPlayerState(StateMachine.PlayerState.PLAYING);
                }
            }
        }
    }

    private void setPlayerView(View view) {
        if (getValidActivity() != null) {
            mFrameLayout = view.findViewById(R.id.player_view);
            exoPlayerView = view.findViewById(R.id.promo_ExoPlayerVIew);
            // The view is re-inflated only when none exists or its surface is not a SurfaceView.
            // The container is emptied first so it holds a single player view.
            if (simpleExoPlayerView == null || !(simpleExoPlayerView.getVideoSurfaceView() instanceof SurfaceView)) {
                simpleExoPlayerView = (StyledPlayerView) LayoutInflater.from(getValidActivity()).inflate(R.layout.us_exo_surface, (ViewGroup) view, false);
                if (mFrameLayout.getChildCount() > 0)
                    mFrameLayout.removeAllViews();
                simpleExoPlayerView.setResizeMode(
                        AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);

                simpleExoPlayerView.setUseController(false);
                simpleExoPlayerView.setKeepScreenOn(true);
                mFrameLayout.addView(simpleExoPlayerView);

            }
        }
    }

    /**
     * Build new media source
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        MediaSource mediaSource;
        // The override extension, when given, decides the type instead of the URI. Any type other
        // than these four throws.
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                // The DRM session manager is applied to DASH and progressive sources only.
                mediaSource =
                        new DashMediaSource.Factory(mediaDataSourceFactory)
                                .setDrmSessionManager(drmSessionManager)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_SS:
                mediaSource =
                        new SsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                mediaSource =
                        new HlsMediaSource.Factory(mediaDataSourceFactory)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER:
                mediaSource =
                        new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                                .setDrmSessionManager(drmSessionManager)
                                .createMediaSource(MediaItem.fromUri(uri));
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }
}
