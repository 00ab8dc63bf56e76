package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.evberen.firetv.R;
import com.evberen.playerinterface.YuppExoAnalyticsInterface;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManager;
import com.evberen.tvapp.ui.fragment.player.audiofocus.AudioEventManagerCallbackListener;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.AdPosition;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.payment.StatusResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Player fragment that plays a stream with IMA pre-roll ads. It reports analytics sessions and
 * premier stream status, and shows the playback overlay once any ad ends.
 */
public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    public SimpleExoPlayer player;
    String mUrl = null;
    private FragmentHost mFragmentHost;
    private int mPlayerType;
    public Object itemObject;
    private String sourceScreen = "";

    private Context mActivity;
    private PlaybackOverlayFragment overlayFragment;
    private FrameLayout overlayFrame;
    public Object playerResponse;
    private String partnercode = null;
    private StyledPlayerView simpleExoPlayerView;
    private String dayCode;
    private List mStreamList;
    private int streamPosition = 0;
    private long seekPosition = 0;
    private boolean isAutoPlay = false;
    private boolean analyticsAutoPlay = false;
    private USAnalytics mUsAnalytics;
    private long startTimeInMillsec = 0;
    private boolean isDrm = false;
    private String certificate = "";
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isForwardPressed;
    public static boolean isRewindPressed;
    private YuppExoAnalyticsInterface mYuppExoAnalyticsInterface;
    private AudioEventManager audioEventManager;
    private ImaAdsLoader imaAdsLoader;
    private AdEvent.AdEventListener imaAdEventListener;
    private boolean isAdPlaying = false;
    private ImageView playIcon;
    private String adTagUriString = null;
    private EventLogger eventLogger;
    public ImageView partner_logo;
    public String TAG = this.getClass().getSimpleName();
    private PremierStreamResponse premierResponse;
    /**
     * Created with the looper of the thread that builds the fragment, so ping callbacks run on
     * that thread.
     */
    private final Handler premierPingHandler = new Handler();
    private final Runnable premierStreamPingRunnable;
    private final View.OnKeyListener onKeyListener;
    Handler epgChechHandler;
    Runnable epgChekRunnable;

    public void showPlayerInteractionDialog() {
        HashMap<String, String> atts = new HashMap<>();
        if (getValidActivity() != null) {
            NavigationUtils.showDialog((FragmentActivity) getValidActivity(), DialogType.DIALOG_PLAYER_INTERACTION_MESSAGE, atts, new DialogListener() {

                // Records whether a button closed the dialog, so onDismiss can tell it apart from
                // a plain dismiss.
                boolean isActionClicked = false;

                @Override
                public void onButtonClicked(Button button) {
                    if (isAdded()) {
                        isActionClicked = true;
                        // Any button other than continue-watching exits the player.
                        if (button.getTag().equals(getString(R.string.action_continue_watching))) {
                            // mActivity is expected to be a PlayerActivity or a MainActivity. Any
                            // other type makes the cast throw.
                            if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).startPlayerInteractionHandler();
                            } else {
                                ((MainActivity) mActivity).startPlayerInteractionHandler();
                            }
                        } else {
                            if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).finish();
                            } else {
                                ((MainActivity) mActivity).exitPlayer();
                            }
                        }
                    }

                }

                @Override
                public void onDismiss() {
                    // A dismiss without a button press is treated as continue-watching and
                    // restarts the interaction timer.
                    if (isAdded() && !isActionClicked) {
                        if (mActivity instanceof PlayerActivity) {
                            ((PlayerActivity) mActivity).startPlayerInteractionHandler();
                        } else {
                            ((MainActivity) mActivity).startPlayerInteractionHandler();
                        }
                    }

                }
            });
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 when there is no player. Otherwise the player's own value is returned, which
        // may be an unset marker.
        return player != null ? player.getDuration() : 0;

    }

    @Override
    public void seekToDefaultPosition() {
        if (player != null)
            player.seekToDefaultPosition();
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return player != null && player.isCurrentWindowDynamic();
    }

    @Override
    public long getCurrentPosition() {
        // Negative positions, such as unset ones, are reported as 0.
        return player != null && player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getBufferedPosition() {
        return player != null ? player.getBufferedPosition() : 0;
    }

    @Override
    public void seekTo(long value) {
        if (player != null)
            player.seekTo(value);
    }

    @Override
    public boolean isForwardPressed() {
        return isForwardPressed;
    }

    @Override
    public boolean isRewindPressed() {
        return isRewindPressed;
    }

    @Override
    public int getDayCode() {
        try {
            // A null or non-numeric day code yields -1, since parseInt throws
            // NumberFormatException for both.
            return Integer.parseInt(dayCode);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void togglePlayPauseIconVisibility(int visibilityMode) {
        YuppLog.e(TAG, "#togglePlayPauseIconVisibility::" + visibilityMode);
        // The play icon can change only while playback is paused and no ad is playing.
        if (player != null && !player.getPlayWhenReady() && !player.isPlayingAd()) {
            playIcon.setVisibility(visibilityMode);
        }

    }

    @Override
    public void playStreamFromMultiStream(int streamPosition) {
        // The index is kept even when it is not below the list size. Only an index below the size
        // restarts playback.
        this.streamPosition = streamPosition;
        if (mStreamList != null && streamPosition < mStreamList.size()) {
            releaseAnalytics(true);
            releasePlayerForAutoPlay();
            isAutoPlay = true;
            analyticsAutoPlay = true;
            // The media player event is sent only when a player is still present and reports more
            // than 1 ms of progress after the release.
            if (player != null && player.getCurrentPosition() > 1) {
                CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(),
                        itemObject, sourceScreen, NavigationUtils.getSectionPage(), player.getCurrentPosition());
            }
            YuppLog.d(TAG, "startPlayer 5");
            // The new stream starts at position 0 and reuses the current ad tag, item, response,
            // day code and DRM settings.
            startPlayer(mStreamList, adTagUriString, itemObject, 0, playerResponse, dayCode, isDrm, certificate);
        }
    }

    private Activity getValidActivity() {
        // Returns null when detached, so callers must check before use.
        if (getActivity() != null && isAdded()) {
            return getActivity();
        }
        return null;
    }


    private void sendPlayPauseEvent(boolean isPaused) {
        if (!isPaused)
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PLAY, sourceScreen);
        else
            AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject, AnalyticsUtils.EVENT_PAUSE, sourceScreen);
    }

    public void updatePosition() {
        if (mUsAnalytics != null) {
            // -1 marks a position or duration that is not yet known.
            mUsAnalytics.setPlayerPosition(player.getCurrentPosition() > 0 ? player.getCurrentPosition() : -1);
            mUsAnalytics.setTotalDuration(player.getDuration() > 0 ? player.getDuration() : -1);
        }

    }

    public void initAds() {
        imaAdEventListener = adEvent -> {
            AdEvent.AdEventType adEventType = adEvent.getType();

            adEvent.getAd();

            switch (adEventType) {
                case LOADED:
                    showProgress(true);
                    partner_logo.setVisibility(View.GONE);
                    YuppLog.e("AdEvent ::", "LOADED : ");
                    break;
                case STARTED:
                    YuppLog.e("AdEvent ::", "STARTED : ");
                    // Kept until COMPLETED, ALL_ADS_COMPLETED, TAPPED or AD_BREAK_FETCH_ERROR
                    // clears it.
                    isAdPlaying = true;
                    if (player != null) {
                        showHidePlayerLoading(false);
                        showProgress(false);
                        togglePlayer(true);
                    }
                    if (mUsAnalytics != null) {
                        mUsAnalytics.handleAdStart(AdPosition.PREROLL);
                    }
                    // During an ad, the overlay frame is shown only while the host reports player
                    // state 1. Otherwise it is hidden.
                    if (mActivity != null && mFragmentHost.getPlayerCurrentState() == 1) {
                        if (player != null && player.isPlayingAd()) {
                            simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (player != null && player.isPlayingAd()) {
                            simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.GONE);
                        }
                    }

                    break;
                case PAUSED:
                    YuppLog.e("AdEvent ::", "PAUSED : ");
                    break;
                case RESUMED:
                    YuppLog.e("AdEvent ::", "RESUMED : ");
                    break;
                case SKIPPED:
                    partner_logo.setVisibility(View.VISIBLE);
                    if (mUsAnalytics != null) {
                        mUsAnalytics.handleAdSkipped("0");
                    }
                    YuppLog.e("AdEvent ::", "SKIPPED : ");
                    break;
                case COMPLETED:
                    YuppLog.e("AdEvent ::", "COMPLETED : ");
                    partner_logo.setVisibility(View.VISIBLE);
                    if (simpleExoPlayerView != null && simpleExoPlayerView.getOverlayFrameLayout() != null)
                        simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.GONE);
                    try {
                        simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
                    } catch (Exception ignored) {
                    }
                    // Dropping focus from the ad overlay lets key focus return to the player
                    // controls.
                    try {
                        simpleExoPlayerView.getOverlayFrameLayout().setFocusable(false);
                        simpleExoPlayerView.getOverlayFrameLayout().setFocusableInTouchMode(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mFragmentHost.getPlayerState() == 1)
                        showPlayerOverlay();
                    isAdPlaying = false;
                    if (mUsAnalytics != null)
                        mUsAnalytics.handleAdEnd("0");
                    togglePlayer(true);
                    // After the ad, playback returns to the saved content position. A position of
                    // 0 leaves the player where it is.
                    if (seekPosition > 0 && player != null) {
                        player.seekTo(seekPosition);
                    }
                    // The overlay fragment is created the first time an ad completes. itemObject
                    // must be Parcelable, or the casts below throw.
                    if (overlayFragment == null) {
                        overlayFragment = new PlaybackOverlayFragment();
                        Bundle fragmentArgs = new Bundle();
                        fragmentArgs.putParcelable("play_item", (Parcelable) itemObject);
                        fragmentArgs.putParcelable("info_play_item", (Parcelable) itemObject);
                        overlayFragment.setArguments(fragmentArgs);
                        getParentFragmentManager().beginTransaction().replace(overlayFrame.getId(), overlayFragment).commit();
                        overlayFragment.setSeekBarOnKeyListener(onKeyListener);
                    }
                    if (overlayFragment != null) {
                        overlayFragment.playerReady();
                    }
                    // The playback start time is measured from the end of the ad, not from stream
                    // start.
                    startTimeInMillsec = System.currentTimeMillis();
                    break;
                // TAPPED and ALL_ADS_COMPLETED fall through to the fetch-error handling and get
                // the same cleanup and resume.
                case TAPPED:
                case ALL_ADS_COMPLETED:
                case AD_BREAK_FETCH_ERROR:
                    YuppLog.e("AdEvent ::", "AD_BREAK_FETCH_ERROR : ");
                    partner_logo.setVisibility(View.VISIBLE);
                    isAdPlaying = false;
                    if (simpleExoPlayerView != null && simpleExoPlayerView.getOverlayFrameLayout() != null)
                        simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.GONE);
                    try {
                        simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
                    } catch (Exception ignored) {
                    }
                    if (mUsAnalytics != null)
                        mUsAnalytics.handleAdEnd("0");
                    togglePlayer(true);
                    if (seekPosition > 0 && player != null) {
                        player.seekTo(seekPosition);
                    }
                    try {
                        // Committing a transaction on a destroyed or detached host would fail, so
                        // the replace runs only while attached. Any remaining exception is
                        // ignored.
                        if (getActivity() != null && !getActivity().isDestroyed() && isAdded() && overlayFragment != null) {
                            if (mFragmentHost != null && mFragmentHost.getPlayerState() == 1) {
                                getParentFragmentManager().beginTransaction().replace(overlayFrame.getId(), overlayFragment).commit();
                                overlayFrame.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (overlayFragment != null) {
                        overlayFragment.playerReady();
                    }
                    break;
                default:
                    break;

            }
        };

        // The loader is built once and keeps the listener it was built with. requireNonNull throws
        // when the fragment is not attached.
        if (imaAdsLoader == null) {
            imaAdsLoader = new ImaAdsLoader.Builder(Objects.requireNonNull(getValidActivity()))
                    .setAdEventListener(imaAdEventListener).setFocusSkipButtonWhenAvailable(true).build();
        }
    }

    public void initAnalytics(SimpleExoPlayer player, boolean isUpdateFlow) {
        if (mUsAnalytics != null && mUrl != null && player != null) {
            YuppLog.e("ExoPlayerFragment", " #initAnalytics");
            if (mYuppExoAnalyticsInterface != null)
                mYuppExoAnalyticsInterface.cleanup();
            YuppLog.e("Before Conviva analyticsAutoPlay:", ":::" + analyticsAutoPlay);
            // Stream position rules. For player type 2 with more than one stream, the chosen index
            // is reported. For type 2 with one stream or no list, 0 is reported. Every other type
            // reports -2.
            if (mPlayerType == 2 && mStreamList != null) {
                mUsAnalytics.setStreamPosition(mStreamList.size() > 1 ? streamPosition : 0);
            } else if (mPlayerType == 2) {
                mUsAnalytics.setStreamPosition(0);
            } else {
                mUsAnalytics.setStreamPosition(-2);
            }

            // Analytics reads the stored autoplay flag before the next two lines reset it.
            // Reversing the order would report every session as not autoplayed.
            mUsAnalytics.setContentInfoMetadata(mUrl, sourceScreen, itemObject, PreferenceUtils.instance(mActivity).getBooleanPreference("analyticsAutoPlay"), true, partnercode);
            analyticsAutoPlay = false;
            // The stored flag is cleared, so a later session reports autoplay only if something
            // sets it again.
            PreferenceUtils.instance(mActivity).setBooleanPreference("analyticsAutoPlay", analyticsAutoPlay);
            // A new analytics interface is made for each session. It is bound to the event logger,
            // then the session is created, and only then is the player attached.
            mYuppExoAnalyticsInterface = new YuppExoAnalyticsInterface(USAnalytics.getPlayStateMachine(), player);
            // The bitrate starts at 0 until the video format is known below.
            mYuppExoAnalyticsInterface.updateBitrate(0);
            if (eventLogger != null)
                eventLogger.setmYuppExoAnalyticsInterface(mYuppExoAnalyticsInterface);
            USAnalytics.getPlayStateMachine().setPlayerVersion("2.13.3");
            mUsAnalytics.createSession();
            mYuppExoAnalyticsInterface.attachPlayer(player);
            if (player != null && player.getVideoFormat() != null) {
                long bitrate_bps = player.getVideoFormat().bitrate;
                // The format bitrate is in bits per second; dividing by 1,000,000 and multiplying
                // by 1024 gives the figure reported to analytics. For example, 2,000,000 bps
                // becomes 2.0 × 1024 = 2048.
                float bitrate_mb = (bitrate_bps / 1000000f) * 1024;

                int bitrate = Math.round(bitrate_mb);
                if (mUsAnalytics != null) {
                    mUsAnalytics.setBitrate(bitrate);
                }
                if (mYuppExoAnalyticsInterface != null) {
                    mYuppExoAnalyticsInterface.updateBitrate(bitrate);
                }
            }
            if (mPlayerType == 1) {
                if (epgChechHandler == null) {
                    epgChechHandler = new Handler();
                }
                // Removing pending callbacks first keeps repeated analytics setups from stacking
                // several EPG checks. Only one check stays queued, one second out.
                epgChechHandler.removeCallbacks(epgChekRunnable);
                epgChechHandler.postDelayed(epgChekRunnable, 1000);
            }
        }
    }

    /**
     * This only stores the response. The ping interval is read later, when a status call succeeds.
     */
    public void sendPremiumStreamStatus(PremierStreamResponse premierResponse) {
        this.premierResponse = premierResponse;
    }

    private void sendPremiumPlayerStatus(byte statusCode) {
        // Status is sent only for DRM playback of a MovieDetail whose movie type is not empty.
        if (isDrm && itemObject instanceof MovieDetail && !((MovieDetail) itemObject).getMovieType().equalsIgnoreCase("")) {
            YuppTVSDK.getInstance().getStatusManager().sendStreamStatus(dayCode, String.valueOf(statusCode), new StatusManager.StatusCallback<StatusResponse>() {
                @Override
                public void onSuccess(StatusResponse response) {
                    // Only status code 2 with a positive interval schedules the next ping. This
                    // relies on premierResponse having been set through sendPremiumStreamStatus.
                    if (statusCode == 2 && premierResponse.getPingIntervalInMillis() > 0) {
                        premierPingHandler.removeCallbacks(premierStreamPingRunnable);
                        premierPingHandler.postDelayed(premierStreamPingRunnable, premierResponse.getPingIntervalInMillis());
                    }
                    YuppLog.e("SendStream", " response :" + response.getMessage());
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    YuppLog.e("SendStream", "error :" + error.getMessage());
                }
            });
        }
    }

    public void registerAudioFocus() {
        // The manager is created once, but a new callback is registered on every call.
        if (audioEventManager == null)
            audioEventManager = new AudioEventManager(mActivity);
        audioEventManager.register(new AudioEventManagerCallbackListener() {
            @Override
            public void CommandCreate() {
                YuppLog.e(TAG, "### Audio CommandCreate");
            }

            @Override
            public void CommandPlay() {
                YuppLog.e(TAG, "### Audio CommandPlay");
                // Only the play command acts on the player. Pause, release and volume are logged
                // or ignored.
                if (player != null)
                    player.setPlayWhenReady(true);
            }

            @Override
            public void CommandPause() {
                YuppLog.e(TAG, "### Audio CommandPause");
            }

            @Override
            public void CommandRelease(boolean withReset) {
                YuppLog.e(TAG, "### Audio CommandRelease");
            }

            @Override
            public void CommandVolume(float volume) {

            }
        });
    }

    public void unRegisterAudioFocus() {
        YuppLog.d(TAG, "audioEventManager=" + audioEventManager);
        // The manager is kept after unregistering, so registerAudioFocus can reuse it.
        if (audioEventManager != null)
            audioEventManager.unregister();
    }


}
