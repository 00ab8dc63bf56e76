package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.evberen.firetv.R;
import com.evberen.tvapp.YuppApplication;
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
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.user.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hosts ExoPlayer playback for the app, which includes DRM setup, release and resume bookkeeping,
 * error display and the stream-message dialog. It also receives player, control-visibility,
 * overlay play/pause and ad-failure callbacks.
 */
public class ExoPlayerFragmentNew extends Fragment implements Player.EventListener, PlayerControlView.VisibilityListener, PlaybackOverlayFragment.OnPlayPauseClickedListener, PlayerInterface, JioAdsManager.JIOAdsListenerForFailedAnyIssue {

    public String TAG = this.getClass().getSimpleName();
    /**
     * Static, so every instance of this fragment shares one bandwidth meter. Factories built with
     * useBandwidthMeter true all report to it.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private boolean mForeground = false;

    private Context mActivity;
    private FrameLayout upNextFrame;


    private Bundle mbundle;
    private TextView errorTextView, playerPreviewTextView;

    private PlaybackOverlayFragment overlayFragment;
    private ProgressBar progressBar;

    private ImageView playIcon, channelIcon;

    private FragmentHost mFragmentHost;
    private boolean hasPreview = false;
    private CountDownTimer mPreviewTimer;

    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;

    /**
     * Filled by updateResumePosition before the player is released, and set back to C.INDEX_UNSET
     * / C.TIME_UNSET by clearResumePosition.
     */
    private int resumeWindow;
    private long resumePosition;

    private EventLogger eventLogger;

    private int mPlayerType;

    String mUrl = null;
    /**
     * releasePlayer stores -1 here when the player reports no positive value. A stored 0 therefore
     * only means these were never captured.
     */
    public long playerduration = 0, playercurrentposition = 0;
    private String sourceScreen = "";
    private int streamPosition = 0;

    private Bundle mPlayerBundle;
    private boolean isReInitPlayer = false;

    public Object itemObject;
    public Object playerResponse;

    private final Handler premierPingHandler = new Handler();
    Handler epgChechHandler;
    Runnable epgChekRunnable;
    private final Runnable premierStreamPingRunnable;

    /* Builds the DRM session manager; ALT Balaji content fetches its licence through the SDK.
     *
     * */
    private DrmSessionManager buildDrmSessionManager(UUID uuid, String licenseUrl,
                                                     String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        // Returns null before API 18 because the framework MediaDrm that FrameworkMediaDrm wraps
        // does not exist below that level.
        if (Util.SDK_INT < 18) {
            return null;
        }
        // isALTBalaji is true only when playerResponse is a StreamResponse and the item's partner
        // matches "alt-balaji", ignoring case. A null partner or any other item type leaves it
        // false.
        boolean isALTBalaji = false;
        if (playerResponse instanceof StreamResponse) {
            if (itemObject instanceof Movie) {
                String partner = ((Movie) itemObject).getPartner();
                isALTBalaji = partner != null && partner.equalsIgnoreCase("alt-balaji");
            }else if (itemObject instanceof MovieDetail) {
                    String partner = ((MovieDetail) itemObject).getPartner();
                    isALTBalaji = partner != null && partner.equalsIgnoreCase("alt-balaji");
            }else if (itemObject instanceof TVShowEpisodes) {
                String partner = ((TVShowEpisodes) itemObject).getPartner();
                isALTBalaji = partner != null && partner.equalsIgnoreCase("alt-balaji");
            }
        }

        if (isALTBalaji){
            MediaDrmCallback mediaDrmCallback = new MediaDrmCallback() {
                @Override
                public byte[] executeProvisionRequest(UUID bytes, ExoMediaDrm.ProvisionRequest provisionRequest) {
                    // The provisioning data is appended as a query parameter, not sent as a body.
                    // If the request fails, an empty array is returned instead of an exception.
                    String url = provisionRequest.getDefaultUrl() + "&signedRequest=" + new String(provisionRequest.getData());
                    try {
                        return executePost(url, null, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return new byte[0];
                }

                @Override
                public byte[] executeKeyRequest(UUID bytes, ExoMediaDrm.KeyRequest keyRequest) {
                    // Uses the partner stream id of the first stream whose subtype is
                    // "widevine-dash". If no stream matches, 0 is sent.
                    int streamId = 0;
                    for (StreamResponse.Stream stream: ((StreamResponse)playerResponse).getStreams()) {
                        if (stream.getDrmSubType().trim().equalsIgnoreCase("widevine-dash")){
                            streamId = stream.getPartnerStreamId();
                            break;
                        }
                    }
                    // The raw key request is Base64-encoded and handed to the SDK, which returns
                    // the licence bytes directly. No HTTP callback is involved on this path.
                    return YuppTVSDK.getInstance().getMediaManager().getALTDRMLicense(Base64.encodeToString(keyRequest.getData(), Base64.DEFAULT), "widevine", streamId);

                }
            };
            return new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(mediaDrmCallback);
        } else {
            // Every other stream gets its licence over HTTP from licenseUrl, with no bandwidth
            // meter attached.
            HttpMediaDrmCallback drmCallback =
                    new HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false));
            if (keyRequestPropertiesArray != null) {
                // The array holds name/value pairs. An odd trailing entry is ignored, so
                // {"a","1","b"} sets only a=1.
                for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                    drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
                }
            }
            // Multi-session is enabled only on this HTTP path and not on the partner callback path
            // above.
            return new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .setMultiSession(true)
                    .build(drmCallback);
        }


    }

    // Posts the data to the url and returns the response body
    private byte[] executePost(String url, byte[] data, Map<String, String> requestProperties) throws IOException {
        // Needs an attached activity, because the factory comes from the application object.
        HttpDataSource.Factory manager = ((YuppApplication) getActivity().getApplication()).buildHttpDataSourceFactory(null);
        HttpDataSource dataSource = manager.createDataSource();
        if (requestProperties != null) {
            for (Map.Entry<String, String> requestProperty : requestProperties.entrySet()) {
                dataSource.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
            }
        }
        // Gzip responses are allowed. The whole body is read into memory.
        DataSpec spec = new DataSpec(Uri.parse(url), data, 0, 0, DataSpec.LENGTH_UNSET, null, DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, spec);
        try {
            return Util.toByteArray(inputStream);
        } finally {
            // The stream is closed even when reading throws, and the IOException still reaches the
            // caller.
            Util.closeQuietly(inputStream);
        }
    }


    private void releasePlayer() {
        if (player != null) {
            YuppLog.e(TAG, "PlayerDuration : " + player.getCurrentPosition());
            YuppLog.e(TAG, "sourceScreen : " + sourceScreen);
            String screenSource = sourceScreen;
            // On Android TV the overlay's screen source replaces sourceScreen only for
            // "PlayerRelated" playback. On Fire TV it always replaces it when an overlay exists.
            if (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV && overlayFragment != null && sourceScreen.equalsIgnoreCase("PlayerRelated")) {
                screenSource = overlayFragment.getScreenSource_Player();
            } else if (DeviceConfiguration.DEVICE_ID == Device.FIRETV && overlayFragment != null) {
                screenSource = overlayFragment.getScreenSource_Player();
            }

            // The media-player event is sent only while the played flag is still false and
            // playback has moved past 1 ms.
            if (!Constants.IS_PLAYED_EVENT_SENT && player.getCurrentPosition() > 1) {
                CTAnalyticsUtils.getInstance().mediaplayerEvents(getActivity(), NavigationUtils.getContentSectionCode(),
                        itemObject, screenSource, NavigationUtils.getSectionPage(),
                        player.getCurrentPosition());

            }

            // Positions must be captured here, while the player still exists. Non-positive values
            // become -1.
            playercurrentposition = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : -1;
            playerduration = player.getDuration() > 0 ? player.getDuration() : -1;
            // Must run before release(), since it reads from the player.
            updateResumePosition();
            player.stop();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
            mUrl = "";
            isReInitPlayer = true;
            playerPreviewTextView.setVisibility(View.GONE);
            sendPremiumPlayerStatus((byte) 3);

        }
        
        
        // These are cleared even when no player existed, so a later start cannot pick up the
        // previous item or bundle.
        mUrl = null;
        itemObject = null;
        mPlayerBundle = null;
        if (overlayFragment != null) {
            overlayFragment.resetSeekBar();
            overlayFragment.stopProgress();
        }
    }


    private void updateResumePosition() {
        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            // Non-seekable windows, such as live streams, store C.TIME_UNSET so that no seek is
            // attempted on resume. Negative positions are clamped to 0.
            resumePosition = (long) ((player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET));
        }
    }

    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((YuppApplication) getActivity().getApplication()).buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return ((YuppApplication) getActivity().getApplication()).buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private void endOfPlayer() {

        // Playback requested from app recommendations returns to the home screen

        if (sourceScreen != null && sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
            NavigationUtils.navigateToHome(mActivity);
        }

        showProgress(false);

        if (player != null) {
            //sending analytics on player stop
            releaseAnalytics(false);
            stopPlayer();
            player = null;
            eventLogger = null;
            sendPremiumPlayerStatus((byte) 3);
        }
        showControls();
        mFragmentHost.exitPlayer();

        // close the hosting activity when the player runs in PlayerActivity
        if (getActivity() instanceof PlayerActivity) {
            getActivity().finish();
        }
    }


    /**
     * Releases the player for the next auto-played item without calling stop(). It also leaves
     * mUrl, itemObject and the overlay untouched, unlike releasePlayer. The resume position is
     * saved first.
     */
    public void releasePlayerForAutoPlay() {
        if (player != null) {
            updateResumePosition();

            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    private void showControls() {
        if (player != null) {
            // The overlay controls are not shown while an ad is playing.
            if (!player.isPlayingAd())
                overlayFragment.tickle();
        }
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        if (getValidActivity() != null)
            Toast.makeText(getValidActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * @param show hide or show the startup error
     * @param err  Error text
     */
    public void showHideError(boolean show, final String err) {
        if (getValidActivity() != null) {
            // Posted to the UI thread so callers on other threads can change the views.
            getValidActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        upNextFrame.setVisibility(View.GONE);

                        showProgress(false);
                        showHidePlayerLoading(false);

                        errorTextView.setVisibility(View.VISIBLE);
                        if (playIcon != null && playIcon.getVisibility() == View.VISIBLE) {
                            playIcon.setVisibility(View.GONE);
                        }
                        errorTextView.setText(err);
                        hidePlayerOverlay();
                        if (overlayFragment != null)
                            overlayFragment.stopProgress();

                        // Player state 1 uses the larger error text size, and every other state
                        // uses the smaller one.
                        if (mFragmentHost.getPlayerCurrentState() == 1)
                            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_30_5));
                        else
                            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));

                    } else {
                        errorTextView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    public void showErrorPopUP(Object itemObject, String Message, boolean isMobileVerified, final String sourceScreen) {
        if (getActivity() != null && isAdded()) {
            HashMap<String, String> dialogData = new HashMap<>();
            // The dialog takes every value as a string, so booleans are passed as "true"/"false".
            dialogData.put("dialog_key_stream_is_live", mPlayerType == 1 ? "true" : "false");
            dialogData.put("dialog_key_image_url", PlayerUtils.getChannelImage(itemObject));
            dialogData.put("dialog_key_stream_is_mobile_verified", isMobileVerified ? "true" : "false");
            dialogData.put("dialog_key_heading", Message);
            dialogData.put("dialog_key_set_cancelable", "true");

            NavigationUtils.showDialog((FragmentActivity) mActivity, DialogType.DIALOG_STREAM_MESSAGE, dialogData, new DialogListener() {
                // Set by any button click, so that the dismiss that follows does not also navigate
                // away.
                boolean isActionClicked = false;

                @Override
                public void onDismiss() {

                    if (isAdded()) {
                        if (!isActionClicked) {
                            // On a plain dismiss, recommendation-launched playback goes home.
                            // Otherwise the host activity is finished or the player is exited.
                            if (sourceScreen != null && sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                                NavigationUtils.navigateToHome(mActivity);// Once user dismiss this dialog, send it to Home..
                            } else if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).finish();// This code will execute once we have PlayerActivity as host activity to show Player
                            } else {
                                ((MainActivity) mActivity).exitPlayer();// This code will execute once we have MainActivity as host activity to show Player
                            }

                        }
                    }

                }

                @Override
                public void onButtonClicked(final Button button) {// Actions on this dialog..
                    if (isAdded()) {
                        isActionClicked = true;
                        if (button.getTag() != null) {
                            // Tags are compared case-insensitively against string resources. A
                            // button without a tag does nothing here.
                            final String tag = (String) button.getTag();

                            // Returns before the shared exit below, so a PlayerActivity host is
                            // not finished on subscribe.
                            if (tag.equalsIgnoreCase(getString(R.string.action_subscribe))) {
                                NavigationUtils.navigateToPackages(getActivity(), AnalyticsUtils.EVENT_PLAYER);
                                if (mActivity instanceof MainActivity) {
                                    ((MainActivity) mActivity).exitPlayer();
                                }
                                return;
                            } else if (tag.equalsIgnoreCase(getString(R.string.action_sign_in))) {
                                mbundle = new Bundle();
                                // Inside this listener, the plain name sourceScreen is the method
                                // parameter. Analytics uses the fragment field instead.
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, ExoPlayerFragmentNew.this.sourceScreen);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);

                                NavigationUtils.navigateToSignIn(getActivity(), ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), ExoPlayerFragmentNew.this.sourceScreen);
                            } else if (tag.equalsIgnoreCase(getString(R.string.action_sign_up))) {
                                mbundle = new Bundle();
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, ExoPlayerFragmentNew.this.sourceScreen);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);

                                NavigationUtils.navigateToSignUp(getActivity(), ExoPlayerFragmentNew.this.sourceScreen);
                            } else if (tag.equalsIgnoreCase(getString(R.string.action_continue_browsing))) {
                                if (sourceScreen != null && sourceScreen.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                                    NavigationUtils.navigateToHome(mActivity);

                                }
                            } else if (tag.equalsIgnoreCase(mActivity.getResources().getString(R.string.action_verify))) {
                                User loggedUser = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser();
                                // A user with a stored mobile number is sent to verify it.
                                // Everyone else is asked to add one.
                                if (loggedUser.getMobile() != null && !loggedUser.getMobile().isEmpty()) {
                                    NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.MOBILE_VERIFY, sourceScreen);
                                } else {
                                    NavigationUtils.navigateToUpdateMobile(getActivity(), ScreenType.UPDATE_MOBILE, sourceScreen);
                                }

                                mbundle = new Bundle();
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, ExoPlayerFragmentNew.this.sourceScreen);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
                            }
                            // Every tagged action except subscribe ends by leaving the player.
                            if (mActivity instanceof PlayerActivity) {
                                ((PlayerActivity) mActivity).finish();// This code will execute once we have PlayerActivity as host activity to show Player
                            } else {
                                ((MainActivity) mActivity).exitPlayer();// This code will execute once we have MainActivity as host activity to show Player
                            }
                        }
                    }

                }
            });
        }
    }

    public void showProgress(boolean show) {
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showHidePlayerLoading(boolean show) {
        channelIcon.setVisibility(show ? View.VISIBLE : View.GONE);
        showProgress(show);
    }

    /**
     * Shows the spinner but keeps the channel icon hidden, unlike showHidePlayerLoading(true).
     */
    public void showHidePlayerLoading4Preview() {
        channelIcon.setVisibility(View.GONE);
        showProgress(true);
    }

    public void stopPreviewPlayer() {

        hasPreview = false;
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            // Cleared after cancel so a later preview can create a new timer.
            mPreviewTimer = null;
        }
    }

    public void stopPlayer() {
        // The ads loader is released first. Analytics is released before releasePlayer because
        // releasePlayer nulls the player and itemObject.
        releaseAdsLoader();
        mForeground = false;
        hasPreview = false;
        releaseAnalytics(true);
        releasePlayer();
        if (mPreviewTimer != null) {
            mPreviewTimer.cancel();
            mPreviewTimer = null;
        }
        try {
            // getParentFragmentManager throws when the fragment is not attached. That case is
            // caught, and removing the up-next fragment is skipped.
            Fragment fragment = getParentFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (fragment instanceof UpNextPlayItemFragment) {
                ((UpNextPlayItemFragment) fragment).removeUpNextFrag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        streamPosition = 0;
        if (null != epgChechHandler) {
            // Removing the callbacks keeps the EPG check and premier ping from firing after
            // playback has stopped.
            epgChechHandler.removeCallbacks(epgChekRunnable);//stop once player stops or is cancelled
        }
        if (premierPingHandler != null) {
            premierPingHandler.removeCallbacks(premierStreamPingRunnable);
        }

    }
}
