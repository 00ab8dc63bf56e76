package com.evberen.tvapp.ui.fragment.player.exoplayer;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.ui.interfaces.PlayerInterface;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.user.User;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * This fragment hosts ExoPlayer playback with an overlay fragment, preview timers that end in a
 * dialog, and optional Jio ads played before the stream.
 */
public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener,
        PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    public SimpleExoPlayer player;
    public ImageView partner_logo;
    public SubtitleView mSubtitleView;
    public MappingTrackSelector.MappedTrackInfo newMappedTrackInfo;
    public DefaultTrackSelector trackSelector;
    public Object playerResponse;
    public Object itemObject;
    private FrameLayout overlayFrame;
    View container;
    private FrameLayout adFrameLayout;
    private Context mActivity;
    private FragmentHost mFragmentHost;
    private FragmentTransaction fragmentTransaction;
    private PlaybackOverlayFragment overlayFragment;
    private StyledPlayerView simpleExoPlayerView;
    private ImageView playIcon, channelIcon;
    private TextView errorTextView, playerPreviewTextView;
    private ProgressBar progressBar;
    private int mPlayerType;
    public String TAG = getClass().getSimpleName();
    private boolean mForeground = false;
    private CountDownTimer mPreviewTimer;
    private boolean hasPreview = false;
    String artURl = "";
    private Bundle mbundle;
    private boolean isOTPScreen, playerNeedsSource;
    private long previewDuration;
    private String sourceScreen = "";
    private int streamPosition = 0;
    private boolean isAutoPlay = false;
    private LeanbackPlaybackState mPlaybackState = LeanbackPlaybackState.IDLE;
    private boolean isOverlayPlayerReadyCalled = false;
    private String previewMessage = "";

    JioAdsManager jioAdsManager;
    // for audio track
    String audioTrackLanguage;
    public ArrayList<String> audiotrackList;
    // for sub title
    String subtittleLanguage;
    long programStartTime, programEndTime;
    private boolean isJioAdFailed;
    int bitratekbps;

    /**
     * The playback state starts as IDLE and returns there whenever artwork is shown.
     */
    public enum LeanbackPlaybackState {
        PLAYING,
        PAUSED,
        BUFFERING,
        IDLE
    }

    public void playerMinimised() {
        AnalyticsUtils.getInstance().trackPlayerEvents(mPlayerType, itemObject,
                AnalyticsUtils.EVENT_DOCK, sourceScreen);
        // The error text is resized to the smaller docked size only while it is visible.
        if (errorTextView.getVisibility() == View.VISIBLE)
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));

        hidePlayerOverlay();

        channelIcon.setVisibility(View.GONE);
        partner_logo.setVisibility(View.GONE);
        try {
            // The up-next fragment is found by tag. Failures are only logged, so minimising still
            // completes.
            Fragment fragment = getParentFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (fragment instanceof UpNextPlayItemFragment) {
                ((UpNextPlayItemFragment) fragment).showHideUpNextItem(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void playerMaximised() {
        // The error text is restored to full size when the player grows again.
        if (errorTextView != null && errorTextView.getVisibility() == View.VISIBLE)
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_30_5));
        if (!isOverlayPlayerReadyCalled) {
            isOverlayPlayerReadyCalled = true;
        }
        mSubtitleView.setVisibility(View.VISIBLE);

        if (itemObject != null) {
            // Each maximise creates a new overlay fragment in overlayFrame. The commit is
            // asynchronous, so the setters below run on the instance before it is attached.
            // Allowing state loss lets this run even after the host saved its state.
            overlayFragment = new PlaybackOverlayFragment();
            fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.replace(overlayFrame.getId(), overlayFragment).commitAllowingStateLoss();
            overlayFragment.setData(playerResponse, itemObject);
            overlayFragment.setStreamPosition(streamPosition);
            overlayFragment.setScreenSource_Player(sourceScreen);
            overlayFragment.setPlayer(this);
            overlayFragment.updateSettingBtnData(this, newMappedTrackInfo,bitratekbps, subtittleLanguage, audioTrackLanguage, audiotrackList, trackSelector);
            overlayFragment.setOnPlayPauseClickedListener(this);
        }

        partner_logo.setVisibility(View.VISIBLE);
        try {
            Fragment fragment = getParentFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (fragment instanceof UpNextPlayItemFragment) {
                ((UpNextPlayItemFragment) fragment).showHideUpNextItem(true);
                ((UpNextPlayItemFragment) fragment).requestFocusItems(((UpNextPlayItemFragment) fragment).getKeyCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (player != null) {
            // The overlay stays hidden while an ad is playing.
            if (!player.isPlayingAd())
                showPlayerOverlay();
        }
    }

    public void hidePlayerOverlay() {
        overlayFrame.setVisibility(View.GONE);
        if (overlayFragment != null) overlayFragment.stopProgressAutomation();
        // The preview label is hidden together with the overlay.
        if (hasPreview || playerPreviewTextView.getVisibility() == View.VISIBLE)
            playerPreviewTextView.setVisibility(View.GONE);
    }

    public void showPlayerOverlay() {
        // The overlay is shown only when the host reports state 1.
        if (mFragmentHost.getPlayerCurrentState() == 1) {
            // While an error is displayed, the overlay frame stays hidden, but the overlay's
            // progress updates still start.
            if (errorTextView.getVisibility() != View.VISIBLE)
                overlayFrame.setVisibility(View.VISIBLE);
            if (overlayFragment != null) {
                overlayFragment.startProgressAutomation();
                overlayFragment.setProgramStartTime(programStartTime);
                overlayFragment.playerReady();
            }
            // A preview label hidden during minimise is shown again with the overlay.
            if (hasPreview) playerPreviewTextView.setVisibility(View.VISIBLE);
        }
    }

    public void hideControlsWithoutAnim() {
        if (player != null && player.isPlayingAd()) {
            Log.e("Player", "player:GONE");
            // This throws if the player view has no overlay frame layout.
            Objects.requireNonNull(simpleExoPlayerView.getOverlayFrameLayout()).setVisibility(View.GONE);
        }
    }

    public void setProgramStartTime(long programStartTime) {
        this.programStartTime = programStartTime;
         // Without an overlay the time is only stored. showPlayerOverlay passes it on later.
         if (overlayFragment != null)
        overlayFragment.setProgramStartTime(programStartTime);
    }

    public void setProgramEndTime(long programEndTime) {
        this.programEndTime = programEndTime;
    }

    /**
     * INVISIBLE rather than GONE keeps the view's layout size, so the surface does not collapse.
     */
    public void updateSurfaceView(boolean makeVisible) {
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView.setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
            if (simpleExoPlayerView.getVideoSurfaceView() != null) {
                simpleExoPlayerView.getVideoSurfaceView().setVisibility(makeVisible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void showArtwork(String posterImageUrl, boolean isExoArtWork) {

        // The current player is stopped first. playerNeedsSource marks that the next start must
        // supply a new source.
        stopPlayer();

        showHideError(false, "");
        playIcon.setVisibility(View.GONE);
        channelIcon.setBackground(null);

        mPlaybackState = LeanbackPlaybackState.IDLE;
        isAutoPlay = false;

        artURl = posterImageUrl;
        playerNeedsSource = true;
        mForeground = true;
        updateSurfaceView(true);
        // View changes are posted to the UI thread and are skipped when no valid activity is
        // available.
        if (getValidActivity() != null)
            getValidActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.setVisibility(View.VISIBLE);
                    // Exo artwork only makes the surface visible once the bitmap loads. Otherwise
                    // the player view is hidden, loading is shown and the poster goes into
                    // channelIcon.
                    if (isExoArtWork) {
                        Glide.with(getActivity()).load(posterImageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                updateSurfaceView(true);
                            }
                        });
                    } else {
                        showExoPlayerView(false);
                        showProgress(true);
                        showHidePlayerLoading(true);
                        Glide.with(getActivity()).load(posterImageUrl).into(channelIcon);
                    }
                }
            });
    }

    @Override
    public
    void startPreviewTimer(long duration, final String previewMessage, final boolean isOTPScreen, final String screenSource) {
        sourceScreen = screenSource;
        setShowPreview(duration, previewMessage, isOTPScreen);
        // The duration is in seconds; 600 becomes 600000 ms, ticking each second. Only onFinish
        // matters, since onTick is empty.
        mPreviewTimer = new CountDownTimer(duration * 1000L, 1000L) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The timer can fire after the fragment is detached. Without this check, getString
                // and the dialog would run against a missing activity.
                if (isAdded()) {
                    try {
                        player.stop();
                        player.release();

                        //Show preview ended dialog.
                        showPreviewDialog(screenSource);
                        releaseAnalytics(false);
                    } catch (Exception e) {
                    }
                }
            }
        };
        mPreviewTimer.start();
    }

    @Override
    public void setShowPreview(long previewDuration, String previewMessage, boolean isOTPScreen) {
        try {
            hasPreview = true;
            this.previewMessage = previewMessage;
            this.isOTPScreen = isOTPScreen;
            this.previewDuration = previewDuration;
            playerPreviewTextView.setText(previewMessage);
            playerPreviewTextView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }    //Show preview ended dialog.

    private void showPreviewDialog(final String screenSource) {
        YuppLog.e(TAG, "#showPreviewDialog#screenSource :: " + screenSource);
        // The dialog needs an attached activity, so the method stops here otherwise.
        if (getActivity() == null || !isAdded()) return;
        // A negative preview duration is taken from the player, which reports milliseconds. 600000
        // ms becomes 600 s, the unit the dialog heading expects.
        if (previewDuration < 0 && player != null)
            previewDuration = player.getDuration() / 1000L;
        releaseAnalytics(false);
        // Media analytics are sent only once playback has advanced past 1 ms.
        if (player.getCurrentPosition() > 1)
            CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(), itemObject, sourceScreen, NavigationUtils.getSectionPage(), player.getCurrentPosition());
        HashMap hashMap = new HashMap();

        hashMap.put("dialog_key_stream_is_live", mPlayerType == 1 ? "true" : "false");
        hashMap.put("dialog_key_stream_is_mobile_verified", isOTPScreen ? "true" : "false");
        hashMap.put("dialog_key_image_url", PlayerUtils.getChannelImage(itemObject));
        // previewDuration is in seconds here and is passed as text to the formatter.
        hashMap.put("dialog_key_heading", getString(R.string.ten_minutes_preview_ended, PlayerUtils.getFormattedDuration("" + previewDuration)));
        hashMap.put("dialog_key_message", previewMessage);
        hashMap.put("dialog_key_set_cancelable", "true");
        NavigationUtils.showDialog((FragmentActivity) mActivity, DialogType.DIALOG_STREAM_MESSAGE, hashMap, new DialogListener() {
            // Set by any button press so that the dismiss that follows does not navigate again.
            // onDismiss only acts when the dialog is closed without a button.
            boolean isActionClicked = false;

            public void onButtonClicked(Button button) {
                if (isAdded()) {
                    isActionClicked = true;
                    // An untagged button does nothing further: there is no navigation and no exit.
                    // It still counts as clicked, so the dismiss handler also stays idle.
                    if (button.getTag() == null) return;
                    String btnVal = (String) button.getTag();
                    if (btnVal.equalsIgnoreCase(getString(R.string.action_subscribe))) {
                        NavigationUtils.navigateToPackages(getActivity(), AnalyticsUtils.EVENT_PLAYER);
                        if (mActivity instanceof MainActivity) {
                            ((MainActivity) mActivity).exitPlayer();
                        }
                        // Subscribe returns early and skips the exit block at the end. The player
                        // only exits here when hosted by MainActivity.
                        return;
                    } else if (btnVal.equalsIgnoreCase(getString(R.string.action_sign_in))) {
                        //Analytics
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);

                        NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), screenSource);
                    } else if (btnVal.equalsIgnoreCase(getString(R.string.action_sign_up))) {
                        //Analytics
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);

                        NavigationUtils.navigateToSignUp(getActivity(), sourceScreen);
                    } else if (btnVal.equalsIgnoreCase(getString(R.string.action_continue_browsing))) {
                        // Continue browsing goes home only for the app recommendation source. The
                        // player is exited in every case.
                        if (screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                            NavigationUtils.navigateToHome(mActivity);
                        }
                    } else if (btnVal.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_verify))) {
                        User user = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                        // A user with no mobile number is sent to enter one; otherwise to OTP
                        // verification.
                        if (user.getMobile() == null || user.getMobile().isEmpty()) {
                            // Navigate to enter mobile screen.
                            NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.UPDATE_MOBILE, sourceScreen);
                        } else {
                            // Navigate to OTP verify screen
                            NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.MOBILE_VERIFY, sourceScreen);
                        }
                        //Analytics
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, sourceScreen);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
                    }

                    // Every other tagged button ends up here, including tags that match no branch.
                    // In a PlayerActivity the player is finished; in any other host, mActivity is
                    // cast to MainActivity.
                    if (mActivity instanceof PlayerActivity) {
                        ((PlayerActivity) mActivity).finish();
                    } else {
                        ((MainActivity) mActivity).exitPlayer();
                    }
                }
            }

            @Override
            public void onDismiss() {
                // A dismiss without a button press goes home for the app recommendation source.
                // Otherwise it leaves the player the same way a button does.
                if (isAdded() && !isActionClicked) {
                    if (screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                        NavigationUtils.navigateToHome(mActivity);
                    } else {
                        if (mActivity instanceof PlayerActivity) {
                            ((PlayerActivity) mActivity).finish();
                        } else {
                            ((MainActivity) mActivity).exitPlayer();
                        }
                    }

                }
            }
        });
        stopPreviewPlayer();
    }

    public void resetPreviewFlag() {
        hasPreview = false;
    }

    @Override
    public void setJioAdObject(JioAdsManager jioAdsManager) {
        this.jioAdsManager = jioAdsManager;
    }

    public void startPlayer(final Object streams, String adUrl, final Object item, final int seekPosition, final Object playerResponse, final String dayCode, final boolean isMpd, final String certificate) {
        YuppLog.e(TAG, "#startPlayer" + sourceScreen);
        // Jio ads play before the stream for sessions in India when an ad url is given
        if (YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") && adUrl != null && !adUrl.isEmpty() && jioAdsManager != null) {
            channelIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            adFrameLayout.setVisibility(View.VISIBLE);
            // The ad is cached into the ad frame before loading starts. Playback then waits for
            // the completed or failed callback.
            jioAdsManager.cacheAd(adFrameLayout);
            callJioAdBeforePlayerStart(streams, adUrl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
        } else {
            callStartPlayerAfterJioAdCompletedOrFailed(streams, adUrl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
        }
    }

    // Loads the Jio ad and starts playback once it completes or fails
    private void callJioAdBeforePlayerStart(final Object streams, final String adurl, final Object item, final int seekPosition, final Object playerResponse, final String dayCode, final boolean isMpd, final String certificate) {
        try {
            jioAdsManager.loadJioAds(adFrameLayout, new JioAdsManager.JIOAdsListener() {
                @Override
                public void jioAdRender() {
                    isJioAdFailed = false;
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void jioAdCompleted() {
                    isJioAdFailed = false;
                    YuppLog.e(TAG, "Jio Ad Completed");
                    channelIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    adFrameLayout.setVisibility(View.GONE);
                    callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
                    isJioAdFailed = false;
                    // After the ad, a fresh JioAdsManager replaces the used one, so the next
                    // startPlayer call loads through a new instance. Playback is started before
                    // the swap.
                    jioAdsManager = new JioAdsManager(getActivity(), ExoPlayerFragmentNew.this);
                    setJioAdObject(jioAdsManager);
                }

                @Override
                public void jioAdFailed() {
                    isJioAdFailed = true;
                    YuppLog.e(TAG, "Jio Ad LoadFailed");
                    channelIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    adFrameLayout.setVisibility(View.GONE);
                    callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
                    // A failure reported by the listener leaves isJioAdFailed true while playback
                    // starts.
                    jioAdsManager = new JioAdsManager(getActivity(), ExoPlayerFragmentNew.this);
                    setJioAdObject(jioAdsManager);
                }
            });
        } catch (Exception e) {
            isJioAdFailed = true;
            YuppLog.e(TAG, "Jio Ad LoadFailed");
            channelIcon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            adFrameLayout.setVisibility(View.GONE);
            callStartPlayerAfterJioAdCompletedOrFailed(streams, adurl, item, seekPosition, playerResponse, dayCode, isMpd, certificate);
            // In this path the flag is cleared once playback has been started.
            isJioAdFailed = false;
            jioAdsManager = new JioAdsManager(getActivity(), ExoPlayerFragmentNew.this);
            setJioAdObject(jioAdsManager);
        }
    }

}
