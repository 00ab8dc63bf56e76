package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.USAnalytics;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.stream.Stream;
import java.util.List;
import java.util.Objects;

public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    PlayerView exoPlayerView;
    private StyledPlayerView simpleExoPlayerView;
    private PlaybackOverlayFragment overlayFragment;
    private final Handler mHandler = new Handler();
    private Runnable playerInitRunnable;
    public static boolean isForwardPressed;
    public static boolean isRewindPressed;
    private FragmentHost mFragmentHost;
    private Context mActivity;
    private List mStreamList;
    private int mPlayerType;
    private FragmentTransaction fragmentTransaction;
    private ImageView playIcon;
    public FrameLayout mFrameLayout;
    public SimpleExoPlayer player;
    public String TAG = getClass().getSimpleName();

    public Object itemObject;
    public Object playerobject;

    private Bundle mPlayerBundle;

    String mUrl = null;
    private String sourceScreen = "";
    private USAnalytics mUsAnalytics;
    private String partnercode = null;

    public Object playerResponse;
    private int streamPosition = 0;

    private long seekPosition = 0;
    private boolean isSeekStart = false;
    private long forwardSeek = 0, backwardSeek = 0;
    private final Handler forwardSeekHandler = new Handler();
    private final Handler backwardSeekHandler = new Handler();

    private boolean isOverlayPlayerReadyCalled = false;
    private long startTimeInMillsec = 0;
    private String dayCode;
    String promoUrl;
    boolean programRequested;

    private boolean isDrm = false;
    private String certificate = "";

    private FrameLayout overlayFrame;
    private String adTagUriString = null;
    private long seekStartPosition = 0;

    private ImaAdsLoader imaAdsLoader;

    private boolean skipAd = false;


    View container;

    /**
     * Starts playback of a new item once any preceding ad has completed or failed. It resets
     * per-item state, resolves the partner code and promo URL, and sends analytics. It then sets
     * up the overlay and posts the player setup to mHandler. If getValidActivity() is null,
     * nothing after the analytics runs.
     */
    private void callStartPlayerAfterJioAdCompletedOrFailed(Object objectUrl, String adTagUri, Object itemObject,
                                                            int startPosition, Object response, String dayCode, boolean isDrm, String certificate) {

        playIcon.setVisibility(View.GONE);
        this.isDrm = isDrm;
        skipAd = false;
        this.certificate = certificate;
        this.programRequested = false;
        seekPosition = startPosition;
        this.dayCode = dayCode;
        startTimeInMillsec = 0;
        this.playerobject = itemObject;
        promoUrl = null;
        // Only these three response types carry a partner code. Any other type, including null,
        // leaves partnercode null, so no promo URL can match.
        if (response instanceof StreamResponse) {
            partnercode = ((StreamResponse) response).getPartnerCode();
        } else if (response instanceof ChannelStreamResponse) {
            partnercode = ((ChannelStreamResponse) response).getPartnerCode();
        } else if (response instanceof PremierStreamResponse) {
            partnercode = ((PremierStreamResponse) response).getStreams().getPartnerCode();
        } else {
            partnercode = null;
        }

        List<AppConfig.ContentPartner> promolist = YuppTVSDK.getInstance().getPreferenceManager().getContentPartnerList();
        if (promolist != null && promolist.size() > 0) {
            int itemPromo = promolist.size();
            YuppLog.e(TAG, "partnercode :: " + partnercode);
            // The first partner whose code is contained in partnercode wins. Matching uses
            // contains, not equals, so a partnercode of "AB-7" matches a partner code "AB". If
            // nothing matches, promoUrl ends as null.
            for (int p = 0; p < itemPromo; p++) {
                if (partnercode != null && partnercode.contains(promolist.get(p).getCode())) {
                    promoUrl = promolist.get(p).getPromoStreamUrl();
                    break;
                } else {
                    promoUrl = null;
                }
            }
        } else {
            promoUrl = null;
        }
        YuppLog.e(TAG, "PromUrl :: " + promoUrl);
        // this.itemObject is reassigned only inside playerInitRunnable, so here it still holds the
        // previous item. This reports how far that item got, and only if it played past 1 ms. The
        // new item is already in playerobject.
        if (player != null && player.getCurrentPosition() > 1) {
            YuppLog.e(TAG, "ContentSction" + NavigationUtils.getContentSectionCode());
            CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(),NavigationUtils.getContentSectionCode(), this.itemObject, sourceScreen,NavigationUtils.getSectionPage(), player.getCurrentPosition());
        }

        try {
            YuppLog.e(TAG, "Contentsction  ::: " + NavigationUtils.getContentSectionCode());
            // Both checks replace the source screen with the one the overlay holds for these
            // related-content sections. Any exception here is logged and does not stop playback
            // setup.
            if (NavigationUtils.getContentSectionCode() != null && NavigationUtils.getContentSectionCode().equalsIgnoreCase("Recommended Episodes") && overlayFragment != null && sourceScreen.equalsIgnoreCase("PlayerRelated")) {
                sourceScreen = overlayFragment.getScreenSource_Player();
            }

            if (overlayFragment != null && NavigationUtils.getContentSectionCode() != null && NavigationUtils.getContentSectionCode().equalsIgnoreCase("Recommended Movies")) {
                sourceScreen = overlayFragment.getScreenSource_Player();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // IS_AUTO_PLAY is a global one-shot flag. It is cleared here, so only this one start is
        // tagged as AutoPlay in the source screen.
        if (Constants.IS_AUTO_PLAY) {
            Constants.IS_AUTO_PLAY = false;
            sourceScreen = AnalyticsUtils.SCREEN_SOURCE_CATCH_UP_PLAYER + " -   " + "AutoPlay" + "   - " + NavigationUtils.getContentSectionCode();
            CTAnalyticsUtils.getInstance().mediaplayerEvents(mActivity,NavigationUtils.getContentSectionCode(), this.playerobject, sourceScreen,NavigationUtils.getSectionPage(), 0);
        } else {
            CTAnalyticsUtils.getInstance().mediaplayerEvents(mActivity,NavigationUtils.getContentSectionCode(), this.playerobject, sourceScreen,NavigationUtils.getSectionPage(), 0);
        }
        // Cleared so the played event can fire again for the item now starting.
        Constants.IS_PLAYED_EVENT_SENT = false;


        if (getValidActivity() != null) {

            getValidActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    overlayFrame.setVisibility(View.GONE);
                }
            });
            setPlayerView(this.container);
            // The overlay is created once and reused for later items. commitAllowingStateLoss
            // avoids an exception if the activity has already saved its state.
            if (overlayFragment == null) {
                overlayFragment = new PlaybackOverlayFragment();
                fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(overlayFrame.getId(), overlayFragment).commitAllowingStateLoss();
                overlayFragment.setData(response, itemObject);
                overlayFragment.setStreamPosition(streamPosition);
                overlayFragment.setScreenSource_Player(sourceScreen);
                overlayFragment.setPlayer(this);

            } else {
                // Cleared so the overlay's player-ready handling runs again for the new item.
                isOverlayPlayerReadyCalled = false;
                overlayFragment.updatePlayItem(response, itemObject);
                overlayFragment.setStreamPosition(streamPosition);
                overlayFragment.setScreenSource_Player(sourceScreen);
                overlayFragment.setPlayer(this);
            }
            overlayFragment.setOnPlayPauseClickedListener(this);

            playerInitRunnable = () -> {

                YuppLog.e(TAG, "#Adurl : " + adTagUri);
                adTagUriString = PlayerUtils.replaceTimeStampInAd(itemObject, adTagUri);
                YuppLog.e(TAG, "#adTagUriString : " + adTagUriString);

                // Assigned here rather than at the top so the exit analytics above still see the
                // previous item.
                this.itemObject = itemObject;
                playerResponse = response;
                mStreamList = null;
                mPlayerType = PlayerUtils.getPlayerType(itemObject);
                if (mPlayerType == 1) {
                    PlayerUtils.saveResentChannel(mActivity, itemObject);
                }

                AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, this.itemObject, AnalyticsUtils.EVENT_PLAYER, sourceScreen);
                if (objectUrl instanceof String) {
                    mUrl = (String) objectUrl;
                } else if (objectUrl instanceof List) {
                    mStreamList = (List) objectUrl;
                    // streamPosition must be a valid index into the list. It keeps its value from
                    // earlier calls and is not reset here.
                    Stream stream = (Stream) mStreamList.get(streamPosition);
                    mUrl = stream.getStreamUrl();
                    // For stream lists, the ad tag comes from the selected stream's own ad details
                    // and replaces the one built from the adTagUri parameter.
                    adTagUriString = PlayerUtils.replaceTimeStampInAd(itemObject, PlayerUtils.getAdUrl(stream.getAdDetails()));

                }
                // Applied after both branches, so the IFA substitution covers both a passed-in ad
                // tag and a stream-derived one.
                adTagUriString = PlayerUtils.replaceIFA(mActivity, adTagUriString);
                YuppLog.e(TAG, "#adTagUriString#IFA_REPLACED :: " + adTagUriString);

                YuppLog.e(TAG, "Stream url" + mUrl);
                // A null or empty URL shows the error message, and no player is created.
                if (mUrl == null || mUrl.isEmpty()) {
                    showHideError(true, getString(com.evberen.firetv.R.string.video_error_unknown_error));
                } else {
                    mPlayerBundle = new Bundle();
                    mPlayerBundle.putString("playerurl", mUrl);
                    // If the UUID lookup throws, the scheme key is left out of the bundle, but the
                    // key request properties and license URL are still added.
                    if (this.isDrm) {
                        try {
                            mPlayerBundle.putString("drm_scheme_uuid", Utils.getDrmUuid("widevine").toString());
                        } catch (ParserException e) {
                            e.printStackTrace();
                        }
                        mPlayerBundle.putStringArray("drm_key_request_properties", new String[0]);
                        mPlayerBundle.putString("drm_license_url", certificate);
                    }
                    // A non-empty promo URL takes precedence over the main stream. mPlayerBundle
                    // is still built but is not passed to initializePlayer on this branch.
                    if (promoUrl != null && promoUrl.length() != 0) {
                        promoUrlPlayer(promoUrl);
                    } else {
                        exoPlayerView.setVisibility(View.GONE);
                        mFrameLayout.setVisibility(View.VISIBLE);
                        initializePlayer(mPlayerBundle);
                    }
                }
            };
            mHandler.post(playerInitRunnable);
        }
    }


    /**
     * After a 350 ms delay, the ad overlay is shown only if an ad is still playing at that moment.
     */
    public void showOverLayLayoutIfAny() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null && player.isPlayingAd())
                    simpleExoPlayerView.getOverlayFrameLayout().setVisibility(View.VISIBLE);

            }
        }, 350);
    }

    /**
     * Cancels any pending repeated forward or backward seek callbacks.
     */
    private void stopSeekBar() {
        if (forwardSeekHandler != null && forwardSeekBar != null) {
            forwardSeekHandler.removeCallbacks(forwardSeekBar);
        }
        if (backwardSeekHandler != null && backwardSeekBar != null) {
            backwardSeekHandler.removeCallbacks(backwardSeekBar);
        }
    }

    //When Seek Start performed.
    private void sendOnSeekStartEvent() {
        YuppLog.d(TAG, "#sendOnSeekStartEvent");
        if (mUsAnalytics != null) {
            mUsAnalytics.handleSeekStart((int) player.getCurrentPosition());
        }
        // Recorded so the seek can be measured from this position, and isSeekStart prevents a
        // second start before the end.
        seekStartPosition = player.getCurrentPosition();
        isSeekStart = true;
    }

    //When Seek End processed.
    private void sendOnSeekEndEvent() {
        YuppLog.d(TAG, "#sendOnSeekEndEvent");
        // Removing before posting debounces the callback: seek ends that arrive within 600 ms of
        // each other run runnableSeekBar once.
        mHandler.removeCallbacks(runnableSeekBar);
        mHandler.postDelayed(runnableSeekBar, 600);
        AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, this.itemObject, AnalyticsUtils.EVENT_SEEK, sourceScreen);
        isSeekStart = false;

    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        YuppLog.e(TAG, "#onKeyDown keyCode :" + keyCode);
        // While an ad plays, only DPAD_CENTER gets special handling: focus moves to the ad overlay
        // first. All other keys go to the host.
        if (player != null && player.isPlayingAd()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                simpleExoPlayerView.getOverlayFrameLayout().requestFocus();
                return mFragmentHost.callSuperOnKeyDown(keyCode, event);
            }
        } else if (player != null && !player.isPlayingAd()) {
            switch (keyCode) {
                // DPAD_CENTER shares the default path and goes to the host; play and pause are
                // handled on key up.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                default:
                    return mFragmentHost.callSuperOnKeyDown(keyCode, event);

                case KeyEvent.KEYCODE_BACK:
                    return mFragmentHost.callSuperOnKeyDown(keyCode, event);

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_LEFT");
                    if (player != null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                        // The flag is static and set only on the first press. Key repeats keep the
                        // starting time captured then, and the flag is cleared on key up.
                        if (!isRewindPressed) {
                            isRewindPressed = true;
                            backwardSeek = overlayFragment.getCurrentTime();
                        }
                        backwardSeekHandler.postDelayed(backwardSeekBar, -1000);
                        // Consumed so the host does not also move focus while the seek bar is
                        // being scrubbed.
                        return true;
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_DPAD_RIGHT");
                    if (player != null && overlayFragment != null && overlayFragment.isSeekBarFocusable()) {
                        if (!isForwardPressed) {
                            isForwardPressed = true;
                            forwardSeek = overlayFragment.getCurrentTime();
                        }
                        forwardSeekHandler.postDelayed(forwardSeekBar, -1000);
                        return true;
                    }
                    return false;
                // Consumed on key down; the toggle happens in onKeyUp.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    return true;
                // Channel keys act only on that one device id. On other devices, and after the
                // switch, the key still reaches the host at the end.
                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    if (DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                        if (overlayFragment != null) {
                            overlayFragment.selectPreviousChannel();
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_CHANNEL_UP:
                    if (DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                        if (overlayFragment != null) {
                            overlayFragment.selectNextChannel();
                        }
                    }
                    break;

                // Unlike the DPAD keys, the media rewind and fast-forward keys do not require seek
                // bar focus, and they are always consumed.
                case KeyEvent.KEYCODE_MEDIA_REWIND: {
                    YuppLog.e(TAG, "#onKeyDown#KEYCODE_MEDIA_REWIND");
                    if (player != null && overlayFragment != null) {
                        if (!isRewindPressed) {
                            isRewindPressed = true;
                            backwardSeek = overlayFragment.getCurrentTime();
                        }
                        backwardSeekHandler.postDelayed(backwardSeekBar, -1000);
                    }
                    return true;
                }

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    if (player != null && overlayFragment != null) {
                        if (!isForwardPressed) {
                            isForwardPressed = true;
                            forwardSeek = overlayFragment.getCurrentTime();
                        }
                        forwardSeekHandler.postDelayed(forwardSeekBar, -1000);
                    }
                    return true;
                }
            }
        }
        return mFragmentHost.callSuperOnKeyDown(keyCode, event);
    }

    private final Runnable backwardSeekBar;
    private final Runnable forwardSeekBar;

    private final Runnable runnableSeekBar;

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        YuppLog.e(TAG, "#onKeyUp keyCode :" + keyCode);
        if (player != null && !player.isPlayingAd()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    YuppLog.e(TAG, "#onKeyUp:: KEYCODE_MEDIA_PLAY_PAUSE");
                    if (player != null && overlayFragment != null) {
                        // The icon shows while content is paused. Here the current state is still
                        // playing when about to pause, so VISIBLE is chosen while playWhenReady is
                        // true.
                        playIcon.setVisibility(player.getPlayWhenReady() ? View.VISIBLE : View.GONE);
                        overlayFragment.togglePlayback(!player.getPlayWhenReady());
                        return true;
                    }
                    break;
                // Consumed with no action so the host does not handle it.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PLAY");
                    // Acts only if currently paused, so repeated play keys do nothing more.
                    if (overlayFragment != null && player != null && !player.getPlayWhenReady()) {
                        playIcon.setVisibility(View.GONE);
                        overlayFragment.togglePlayback(true);
                    }
                    return true;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    YuppLog.d(TAG, "#onKeyUp:: KEYCODE_MEDIA_PAUSE");
                    if (overlayFragment != null && player != null && player.getPlayWhenReady()) {
                        playIcon.setVisibility(View.VISIBLE);
                        overlayFragment.togglePlayback(false);
                    }
                    return true;


                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Ends a DPAD seek. Repeating seek callbacks are cancelled and the press flags
                    // are cleared. A start event is sent first if none is pending, so every end
                    // event has a matching start.
                    if (player != null && (overlayFragment != null) && overlayFragment.isSeekBarFocusable()) {
                        stopSeekBar();
                        isForwardPressed = false;
                        isRewindPressed = false;
                        overlayFragment.updateGoLiveButtonOnSeek();
                        if (!isSeekStart) {
                            sendOnSeekStartEvent();
                        }
                        sendOnSeekEndEvent();
                        return true;
                    } else {
                        return false;
                    }
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    YuppLog.e(TAG, "#onKeyUp:: KEYCODE_DPAD_DOWN");
                    if (overlayFragment != null) {
                        showControls();
                        overlayFragment.requestFocus();
                    }
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    if (player != null && overlayFragment != null) {
                        stopSeekBar();
                        isRewindPressed = false;
                        isForwardPressed = false;
                        overlayFragment.updateGoLiveButtonOnSeek();
                        if (!isSeekStart) {
                            sendOnSeekStartEvent();
                        }
                        sendOnSeekEndEvent();
                    }
                    return true;
                }
                default:
                    return mFragmentHost.callSuperOnKeyUp(keyCode, event);
            }
        }
        return mFragmentHost.callSuperOnKeyUp(keyCode, event);
    }


    /**
     * Pauses only if playback is active. The loading indicator is hidden in either case.
     */
    private void pauseContent() {
        YuppLog.e(TAG, "#pauseContent");
        if (player != null && player.getPlayWhenReady()) {
            playIcon.setVisibility(View.VISIBLE);
            player.setPlayWhenReady(false);
            YuppLog.e(TAG, "#pauseContent#pause");
        }
        showHidePlayerLoading(false);
    }

    /**
     * The player view is shown even when player is null.
     */
    private void resumeContent() {
        if (player != null) {
            playIcon.setVisibility(View.GONE);
            player.setPlayWhenReady(true);
        }
        showExoPlayerView(true);
    }

    /**
     * Does nothing when no ads loader exists. Clearing adTagUriString keeps later setup from
     * reusing the old tag. Any exception is logged and swallowed, so callers continue.
     */
    private void releaseAdsLoader() {
        if (imaAdsLoader != null) {
            try {
                adTagUriString = null;
                if (simpleExoPlayerView != null && simpleExoPlayerView.getOverlayFrameLayout() != null) {
                    simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
                }

                imaAdsLoader.release();
                imaAdsLoader = null;
                FrameLayout overlayFrameLayout = simpleExoPlayerView.getOverlayFrameLayout();
                Objects.requireNonNull(overlayFrameLayout).setVisibility(View.INVISIBLE);
                simpleExoPlayerView.getOverlayFrameLayout().removeAllViews();
            } catch (Exception e) {
                YuppLog.e(TAG, "#createAdsMediaSource::Exception()" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Later auto-play and related-section logic in the start method can replace this value.
     */
    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }


    /**
     * Only source errors are checked. The whole cause chain is walked, so a
     * BehindLiveWindowException wrapped in other exceptions is still found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


    /**
     * True only for a source error that has an InvalidResponseCodeException somewhere in its cause
     * chain and whose direct cause message is exactly "Response code: 403". The match depends on
     * that message text.
     */
    private boolean isTokenExpired(ExoPlaybackException e) {
        YuppLog.e("tokenExpired", "got token expired exception" + e.getCause().getMessage());
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof HttpDataSource.InvalidResponseCodeException && e.getCause().getMessage().equals("Response code: 403")) {
                YuppLog.e("tokenExpired", "403 response so trying to get stream again");
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

}
