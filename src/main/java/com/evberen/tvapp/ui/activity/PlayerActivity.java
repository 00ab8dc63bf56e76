/*
 * Hosts full-screen playback of one catalogue item: onCreate reads the item, or an id for it, from
 * the intent extras, then picks one of three player fragments and attaches it. The choice is
 * LiveExoplayerFargment for live items in India, ExoPlayerFragmentNew otherwise, or
 * MediaPlayerFragment when the exo-player preference is set to something other than "true" and the
 * item does not qualify for the exo player. goToDetail then asks PlayerUtils.getStreamResponse for
 * a stream and, depending on the response type, starts the fragment's player or opens sign-in,
 * device-activation or payment dialogs. Key events go through dispatchKeyEvent and onKeyUp, which
 * reset an inactivity timer and forward keys to the active fragment or to the live channel
 * overlay. The fields itemObject, screenSource and dayCode hold the current request, so dialogs,
 * payment polling and onActivityResult can call goToDetail again to replay it.
 */
package com.evberen.tvapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.fragment.RemoteKeyFragment;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment;
import com.evberen.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.evberen.tvapp.ui.fragment.player.exoplayer.LiveExoplayerFargment;
import com.evberen.tvapp.ui.fragment.player.exoplayer.LivePlayer;
import com.evberen.tvapp.ui.fragment.player.mediaplayer.AdPlayFragment;
import com.evberen.tvapp.ui.fragment.player.mediaplayer.MediaPlayerFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.JioAdsManager;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TrailerInfo;
import com.evberen.yupptvsdk.model.WrapperDetailResponse;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.stream.AdDetails;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.stream.Stream;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/*Embedded player android*/
public class PlayerActivity extends BaseActivity implements FragmentHost, AdPlayFragment.Communicator {

    private static final String TAG = "PlayerActivity";
    /**
     * The item being played, stored exactly as the caller passed it (Channel, EPG, ProgramEPG,
     * SearchItem, ContinueWatching, Movie and others). It stays null while only an id was
     * supplied, until the EPG lookup returns. exitPlayer sets it back to null, and onResume and
     * onActivityResult act only while it is non-null.
     */
    private Object itemObject;
    /**
     * Set only when the intent's item extra is a String; it is then used as the EPG id in the
     * getEntityDetail lookup that fills itemObject.
     */
    private String itemId;
    /**
     * Progress dialog shown while a device-activation payment is polled; assigned in the
     * activateDeviceWithCharges success callback and dismissed by the polling runnable when it
     * reaches a final status or gives up.
     */
    private CustomDialogFragment dialogFragment;
    /**
     * Receives digit key-downs in India so a channel number can be typed on the remote.
     */
    private RemoteKeyFragment remoteKeyFragment;
    private List<AppConfig.ContentPartner> mContentPartnersList = null;
    /**
     * Handler created with the activity on the thread that builds it, so the transaction polling
     * runnable and its dialogs run on that looper.
     */
    private Handler transactionStatusHandler = new Handler();
    /**
     * Time of the last key-down that was forwarded to a player; dispatchKeyEvent uses it to drop
     * key-downs arriving within 150 ms.
     */
    private long currentTimeInMilliSeconds = 0;
    /**
     * The current transaction polling task; kept in a field so the task can cancel and reschedule
     * itself through transactionStatusHandler.
     */
    private Runnable transactionStatusRunnable;
    /**
     * The single player fragment chosen in initializePlayerActivity; every later routing decision
     * in this class is made with instanceof checks on it.
     */
    private Fragment mPlayerFragment;
    /**
     * Support fragment manager, also used to add and remove the live channel overlay inside
     * overlayFrame.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Analytics bundle, rebuilt on each sign-in or sign-up click so earlier attributes do not
     * carry over.
     */
    private Bundle mbundle;

    /**
     * Screen state captured in onPause; if the screen was off when the activity paused, onResume
     * finishes the player.
     */
    private boolean isScreenON = true;
    /**
     * Cleared by onBackPressed so leaving through back skips the recommendation refresh that
     * onPause otherwise triggers.
     */
    private boolean isUpdateRecommendation = true;
    /**
     * Where playback was launched from; passed to the fragments, and compared with the
     * app-recommendation source in onBackPressed.
     */
    private String screenSource;
    /**
     * Day code read from the intent and forwarded to every startPlayer call.
     */
    private String dayCode;
    /**
     * Created only by initLoadJioAd, in India and only for the two exo fragments; it stays null
     * for MediaPlayerFragment, so dispatchKeyEvent null-checks it before use.
     */
    JioAdsManager jioAdsManager;

    /**
     * Drives the idle check; its callbacks are removed in onDestroy and exitPlayer.
     */
    private Handler playerInteractionHandler = new Handler();
    /**
     * Idle limit in milliseconds, read once in onCreate from the
     * "pref_key_player_interaction_time" preference.
     */
    private long userPreferredStandByTime;
    /**
     * Time of the last key interaction; 0 until startPlayerInteractionHandler first runs.
     */
    private long lastInteractedTime;
    /**
     * Idle check that runs every 60 seconds. With a limit of 1,800,000 ms and a last key press at
     * T, the runs at T+60 s, T+120 s and so on reschedule themselves until T+1,800 s, when the
     * active fragment shows its interaction dialog. After that nothing is rescheduled until a key
     * press calls startPlayerInteractionHandler again.
     */
    private Runnable playerInteractionRunnable = new Runnable() {

        @Override
        public void run() {
            // Stops the chain once the activity is finishing, so no dialog is shown on a closing
            // screen.
            if (!isFinishing()) {
                YuppLog.e(TAG, "#playerInteractionRunnable#lastInteractedTime :: " + lastInteractedTime);
                YuppLog.e(TAG, "#playerInteractionRunnable#System.currentTimeMillis() :: " + System.currentTimeMillis());
                YuppLog.e(TAG, "#playerInteractionRunnable#userPreferredStandByTime :: " + userPreferredStandByTime);
                YuppLog.e(TAG, "#playerInteractionRunnable#(System.currentTimeMillis() - lastInteractedTime) :: " + (System.currentTimeMillis() - lastInteractedTime));
                // A zero time means no interaction has been recorded yet, so the check only
                // reschedules itself.
                if (lastInteractedTime > 0) {
                    // Once the idle limit is reached the dialog is shown and the runnable is not
                    // posted again.
                    if ((System.currentTimeMillis() - lastInteractedTime) >= userPreferredStandByTime) {
                        // Picks the dialog of whichever fragment type is active; any other
                        // fragment type gets no dialog.
                        if (mPlayerFragment instanceof LiveExoplayerFargment) {
                            ((LiveExoplayerFargment) mPlayerFragment).showPlayerInteractionDialog();
                        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                            ((ExoPlayerFragmentNew) mPlayerFragment).showPlayerInteractionDialog();
                        } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                            ((MediaPlayerFragment) mPlayerFragment).showPlayerInteractionDialog();
                        }
                    } else {
                        // Not idle long enough yet, so check again in one minute.
                        playerInteractionHandler.postDelayed(playerInteractionRunnable, 60000);
                    }
                } else {
                    // Keeps polling until a first interaction time has been recorded.
                    playerInteractionHandler.postDelayed(playerInteractionRunnable, 60000);
                }
            }
        }
    };

    /**
     * Wraps the base context with Calligraphy so custom fonts apply to every view this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Closes the player without the default transition.
     */
    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off both enter and exit animations; this must follow super.finish()
        // to replace the pending transition.
        overridePendingTransition(0, 0);
    }


    //channel id of the item being played
    private int channelId = 0;

    /**
     * Shared by the 401 sign-in dialog and the 101 device-activation dialog; it chooses an action
     * by comparing the button's tag with localized string resources.
     */
    private DialogListener signInSignUpDialogListener = new DialogListener() {
        // One flag per listener instance, shared by every dialog this listener serves; once a
        // button has been clicked it stays true, and later dismissals no longer close the player.
        boolean actionClicked = false;

        @Override
        public void onButtonClicked(Button button) {
            actionClicked = true;
            // The tag must be a String with the button label, because it is cast directly and
            // matched case-insensitively against resources.
            String tag = (String) button.getTag();
            // Sign-in logs analytics and then opens the sign-in screen tagged with the player as
            // its source.
            if (tag.equalsIgnoreCase(getString(R.string.sign_in))) {
                // Localytics tracking needs a known player type, so items PlayerUtils cannot
                // classify are not tracked.
                if (PlayerUtils.getPlayerType(itemObject) != PlayerUtils.UNIDENTIFIED_PLAYER) {
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN, null, PlayerUtils.getPlayerType(itemObject), null, null, null, null);
                }
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, Constants.SOURCE_PLAYER);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);
                // Opens sign-in; returning does not replay playback here.
                NavigationUtils.navigateToSignIn(PlayerActivity.this, ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), Constants.SOURCE_PLAYER);
            } else if (tag.equalsIgnoreCase(getString(R.string.sign_up))) {
                if (PlayerUtils.getPlayerType(itemObject) != PlayerUtils.UNIDENTIFIED_PLAYER) {
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP, null, PlayerUtils.getPlayerType(itemObject), null, null, null, null);
                }
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, Constants.SOURCE_PLAYER);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);
                NavigationUtils.navigateToSignUp(PlayerActivity.this, Constants.SOURCE_PLAYER);
            } else if (tag.equalsIgnoreCase(getString(R.string.ok))) {
                handleDeviceActivation();
            } else if (tag.equalsIgnoreCase(getString(R.string.action_cancel))) {
                onBackPressed();
            }
        }

        @Override
        public void onDismiss() {
            if (!actionClicked && !isSessionExpired) {
                onBackPressed();
            }
        }
    };


    //new liveplayer
    private FrameLayout overlayFrame;
    /**
     * Live channel overlay; created on the first show and kept afterwards, so later key-ups in
     * livePlayerOnKeyUp change channel instead of reopening it.
     */
    private LivePlayer livePlayer;

    /**
     * With show true it builds a new LivePlayer, places it in overlayFrame and fills it after a
     * short delay. With show false it removes the given fragment with a fade, and does nothing if
     * that fragment is null.
     */
    public void showHideLivePlayerOverlay(LivePlayer player, boolean show) {
        if (show) {
            YuppLog.e(TAG, "showHideLivePlayerOverlay shw");
            // A new instance on every show, so repeated key-downs replace the overlay rather than
            // stack copies.
            livePlayer = new LivePlayer();
            // Checks the framework fragment manager, although the transaction below runs on the
            // support manager held in fragmentManager.
            if (getFragmentManager() != null) {
                // Allows state loss so a key press arriving after state is saved does not throw.
                fragmentManager.beginTransaction().replace(overlayFrame.getId(), livePlayer).commitAllowingStateLoss();
                // The replace is committed asynchronously; the 200 ms delay gives the overlay time
                // to attach before setData and updateUI use it with the current itemObject.
                new Handler().postDelayed(() -> {
                    if (livePlayer != null) {
                        livePlayer.setData(itemObject);
                        livePlayer.updateUI(true);
                    }
                }, 200);
            }
        } else {
            YuppLog.e(TAG, "showHideLivePlayerOverlay don;t shw");
            // Only the fragment passed in is removed; livePlayer itself keeps its reference.
            if (player != null) {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_ain, R.anim.fade_aout).remove(player).commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session flag is reset for each new player, so only an expiry in this instance blocks
        // the dismiss-to-back behaviour.
        super.onCreate(savedInstanceState);
        isSessionExpired = false;
        // Without an SDK instance it initializes one with empty callbacks; the session listener
        // below is then not registered for this launch.
        if (YuppTVSDK.sInstance == null) {
            YuppTVSDK.init(this, DeviceConfiguration.DEVICE_ID, Constants.APISERVER,
                    new YuppTVSDK.YuppTVSDKCallback<String>() {
                        @Override
                        public void onFailure(Error error) {
                        }

                        @Override
                        public void onSuccess(String s) {
                        }
                    });
        } else if (YuppTVSDK.getInstance() != null) {
            YuppTVSDK.createNewSession(false);
            // A session error shows the expiry dialog and sets isSessionExpired first, so the
            // dialog listener's dismiss handling does not also close the player.
            YuppTVSDK.getInstance().getMediaManager().sessionListener(error -> {
                HashMap<String, Object> map = new HashMap<>();
                map.put("dialog_key_message", error.getMessage());
                map.put("dialog_key_action_label", getString(R.string.action_okay));
                isSessionExpired = true;
                NavigationUtils.showSessionExpireDialog(this, map, false);
            });
        }

        // The layout must be set before the player fragment replaces into
        // R.id.main_browse_fragment and before overlayFrame is looked up.
        setContentView(R.layout.activity_player);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen on
        // Shows the channel number typed on the remote (dispatchKeyEvent hands it the digits).
        remoteKeyFragment = new RemoteKeyFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, remoteKeyFragment).commit();
        // Starts from no item, so initializePlayerActivity alone decides between an object and an
        // id.
        itemObject = null;

        // Stored for the overlay code; it is the same manager the player fragment is added with.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Chooses and attaches the player fragment and starts loading the stream.
        initializePlayerActivity(getIntent());

        // The idle limit must be loaded before the idle check first runs, which is 60 seconds
        // after the next line.
        userPreferredStandByTime = PreferenceUtils.instance(PlayerActivity.this).getLongPreference("pref_key_player_interaction_time");
        // Records now as the last interaction and schedules the first idle check.
        startPlayerInteractionHandler();

        // Looked up last; it is only needed once a key opens the live overlay.
        overlayFrame = findViewById(R.id.liveplayer_frame);
    }

    /**
     * Gives the exo fragments an ad manager in India only; it must run after mPlayerFragment is
     * assigned, since it reads that field.
     */
    private void initLoadJioAd() {
        // Outside India no manager is created and jioAdsManager stays null.
        if (NavigationUtils.isIndia()) {
            if (mPlayerFragment instanceof LiveExoplayerFargment) {
                // The manager and the fragment refer to each other: the manager gets the fragment,
                // then the fragment gets the manager.
                jioAdsManager = new JioAdsManager(PlayerActivity.this, (LiveExoplayerFargment) mPlayerFragment);
                ((LiveExoplayerFargment) mPlayerFragment).setJioAdObject(jioAdsManager);

            }
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                jioAdsManager = new JioAdsManager(PlayerActivity.this, (ExoPlayerFragmentNew) mPlayerFragment);
                ((ExoPlayerFragmentNew) mPlayerFragment).setJioAdObject(jioAdsManager);
            }


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        YuppLog.d(TAG, "#APP_REC#onPause");
        // Refreshes recommendations whenever the player pauses, except after onBackPressed has
        // cleared the flag.
        if (isUpdateRecommendation) {
            RecommendationHelper.getInstance().updateRecommendationsApi(PlayerActivity.this);
        }
        // Recorded so onResume can tell whether the pause was caused by the screen turning off.
        isScreenON = Utils.isScreenOn(PlayerActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YuppLog.e(TAG, "#onResume#isScreenON :: " + isScreenON);
        // If the screen was off at pause and an item is still loaded, returning finishes the
        // player instead of resuming it.
        if (!isScreenON) {
            if (itemObject != null) {
                finish();
            }
        }
        // Refreshes the flag for the next pause and resume cycle.
        isScreenON = Utils.isScreenOn(PlayerActivity.this);
    }

    /**
     * After the packages screen returns, it sets the reload preference and replays the same item
     * with the stored source and day code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        YuppLog.e(TAG, "#onActivityResult#requestCode :: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_PACKAGES) {
            // Skipped after exitPlayer has cleared itemObject, so a closed player is not
            // restarted.
            if (itemObject != null) {
                PreferenceUtils.instance(PlayerActivity.this).setBooleanPreference("pref_key_reload_data", true);
                goToDetail(itemObject, screenSource, dayCode);
            }
        }
    }

    /**
     * Removes the pending idle check so it cannot run after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        YuppLog.e(TAG, "#onDestroy");
        super.onDestroy();

        if (playerInteractionHandler != null && playerInteractionRunnable != null) {
            playerInteractionHandler.removeCallbacks(playerInteractionRunnable);
        }
    }

    /**
     * Called on each handled key event: it records the time as the last interaction and restarts
     * the 60-second idle check.
     */
    public void startPlayerInteractionHandler() {
        YuppLog.e(TAG, "#startPlayerInteractionHandler");
        lastInteractedTime = System.currentTimeMillis();
        // Removing first keeps exactly one idle check pending, however fast keys arrive.
        playerInteractionHandler.removeCallbacks(playerInteractionRunnable);
        playerInteractionHandler.postDelayed(playerInteractionRunnable, 60000);
    }

    /**
     * Set when the SDK reports an expired session; it stops dialog dismissals from closing the
     * player.
     */
    private boolean isSessionExpired;

    //Handle init. player flow
    private void initializePlayerActivity(Intent intent) {
        // Throws if the intent has no extras; the ITEM extra itself may be a String id or an item
        // object.
        Object object = Objects.requireNonNull(intent.getExtras()).get(Constants.ITEM);
        if (object instanceof String) {
            itemId = (String) object;
        } else {
            itemObject = object;
        }
        // The item counts as live when it is a Channel, a SearchItem whose target source type
        // contains "livechannel", or a ProgramEPG flagged live; every other type, EPG included,
        // counts as not live.
        boolean isLive = false;
        if (itemObject instanceof Channel) {
            isLive = true;

        } else if (itemObject instanceof SearchItem) {
            isLive = ((SearchItem) itemObject).getTarget().getSourceType().contains("livechannel");

        } else if (itemObject instanceof ProgramEPG) {
            if (((ProgramEPG) itemObject).isLive()) {
                // Only copies true; a ProgramEPG that is not live leaves isLive false.
                isLive = ((ProgramEPG) itemObject).isLive();
            }
        }

        YuppLog.e(TAG, "isLive :: " + isLive);
        // Read from extras again; both values are stored so dialogs can replay goToDetail later.
        dayCode = intent.getExtras().getString(Constants.ITEM_CODE);
        screenSource = intent.getExtras().getString(Constants.SCREEN_SOURCE);

        //Initialize player fragment
        if (NavigationUtils.isIndia() && isLive) {
            // A missing, empty or "true" (any case) preference selects the exo fragment. Any other
            // value selects the exo fragment only for qualifying items, and otherwise
            // MediaPlayerFragment.
            String isExoPlayerFlag = PreferenceUtils.instance(PlayerActivity.this).getStringPreference("pref_key_is_exo_player_enabled");
            if (isExoPlayerFlag == null) {
                mPlayerFragment = new LiveExoplayerFargment();
            } else if (isExoPlayerFlag.isEmpty()) {
                mPlayerFragment = new LiveExoplayerFargment();
            } else {
                if (isExoPlayerFlag.equalsIgnoreCase("true")) {
                    mPlayerFragment = new LiveExoplayerFargment();
                } else {
                    boolean isAltPlayer = false;
                    if (itemObject instanceof Movie) {
                        Movie mv = (Movie) itemObject;
                        // A Movie qualifies if its partner equals "alt-balaji" or its movie type
                        // equals "P", ignoring case; both getters must return non-null. Example:
                        // partner "other" with type "p" qualifies, while partner "other" with type
                        // "F" falls back to MediaPlayerFragment.
                        if (mv.getPartner().equalsIgnoreCase("alt-balaji") || mv.getMovieType().equalsIgnoreCase("P")) {
                            isAltPlayer = true;
                        }
                    } else if (itemObject instanceof MovieDetail) {
                        MovieDetail mv = (MovieDetail) itemObject;
                        if (mv.getPartner().equalsIgnoreCase("alt-balaji") || mv.getMovieType().equalsIgnoreCase("P")) {
                            isAltPlayer = true;
                        }
                    } else if (itemObject instanceof MovieDetailResponse) {
                        MovieDetailResponse mv = (MovieDetailResponse) itemObject;
                        // The same test, applied to the movie details nested in the response.
                        if (mv.getMovieDetails().getPartner().equalsIgnoreCase("alt-balaji") || mv.getMovieDetails().getMovieType().equalsIgnoreCase("P")) {
                            isAltPlayer = true;
                        }
                    } else if (itemObject instanceof TVShowEpisodes) {
                        TVShowEpisodes mv = (TVShowEpisodes) itemObject;
                        // Episodes qualify on partner alone; the movie type is not checked.
                        if (mv.getPartner().equalsIgnoreCase("alt-balaji")) {
                            isAltPlayer = true;
                        }
                    }
                    if (isAltPlayer) {
                        mPlayerFragment = new LiveExoplayerFargment();
                    } else {
                        mPlayerFragment = new MediaPlayerFragment();
                    }
                }
            }
            // Runs after the fragment is chosen, so a MediaPlayerFragment gets no ad manager.
            initLoadJioAd();
        } else {
            String isExoPlayerFlag = PreferenceUtils.instance(PlayerActivity.this).getStringPreference("pref_key_is_exo_player_enabled");
            if (isExoPlayerFlag == null) {
                mPlayerFragment = new ExoPlayerFragmentNew();
            } else if (isExoPlayerFlag.isEmpty()) {
                mPlayerFragment = new ExoPlayerFragmentNew();
            } else {
                if (isExoPlayerFlag.equalsIgnoreCase("true")) {
                    mPlayerFragment = new ExoPlayerFragmentNew();
                } else {
                    boolean isAltPlayer = false;
                    if (itemObject instanceof Movie) {
                        Movie mv = (Movie) itemObject;
                        if (mv.getPartner().equalsIgnoreCase("alt-balaji") || mv.getMovieType().equalsIgnoreCase("P")) {
                            isAltPlayer = true;
                        }
                    } else if (itemObject instanceof MovieDetail) {
                        MovieDetail mv = (MovieDetail) itemObject;
                        if (mv.getPartner().equalsIgnoreCase("alt-balaji") || mv.getMovieType().equalsIgnoreCase("P")) {
                            isAltPlayer = true;
                        }
                    } else if (itemObject instanceof MovieDetailResponse) {
                        MovieDetailResponse mv = (MovieDetailResponse) itemObject;
                        if (mv.getMovieDetails().getPartner().equalsIgnoreCase("alt-balaji") || mv.getMovieDetails().getMovieType().equalsIgnoreCase("P")) {
                            isAltPlayer = true;
                        }
                    } else if (itemObject instanceof TVShowEpisodes) {
                        TVShowEpisodes mv = (TVShowEpisodes) itemObject;
                        if (mv.getPartner().equalsIgnoreCase("alt-balaji")) {
                            isAltPlayer = true;
                        }
                    }
                    if (isAltPlayer) {
                        mPlayerFragment = new ExoPlayerFragmentNew();
                    } else {
                        mPlayerFragment = new MediaPlayerFragment();
                    }
                }
            }
            // Outside India this does nothing; inside India it attaches a manager when
            // ExoPlayerFragmentNew was chosen for a non-live item.
            initLoadJioAd();
        }

        // The replace is committed asynchronously, so the fragment is not attached yet when this
        // line returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_browse_fragment, mPlayerFragment).commit();

        // With only an id, the EPG details are fetched first, and goToDetail runs with the result;
        // a failed lookup leaves the player without a stream.
        if (itemObject == null) {
            YuppTVSDK.getInstance().getMediaManager().
                    getEntityDetail("epg", itemId, "id", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                        @Override
                        public void onSuccess(WrapperDetailResponse data) {
                            // The fetched details replace the null item, so onResume and the
                            // dialogs see a real item from here on.
                            itemObject = data.getDetails();
                            if (itemObject != null) {
                                if (itemObject instanceof EPG) {
                                    EPG it = (EPG) itemObject;
                                }
                            }
                            goToDetail(itemObject, screenSource, dayCode);
                        }

                        @Override
                        public void onFailure(Error error) {
                        }
                    });
        } else {
            // The 150 ms delay gives the committed transaction time to attach the fragment before
            // goToDetail calls methods on it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToDetail(itemObject, screenSource, dayCode);
                }
            }, 150);
        }
    }

    /**
     * Stores the item, source and day code, then follows one of three flows chosen by the fragment
     * type; each shows progress, requests the stream, and turns the response into a startPlayer
     * call, a dialog or an error view.
     */
    @Override
    public void goToDetail(Object item, String screenSource, String dayCode) {
        YuppLog.e(TAG, "#goToDetail");
        itemObject = item;
        this.screenSource = screenSource;
        this.dayCode = dayCode;
        // The live flow; its checks mirror the one used when the fragment was created.
        if (NavigationUtils.isIndia() && mPlayerFragment instanceof LiveExoplayerFargment) {
            ((LiveExoplayerFargment) mPlayerFragment).showProgress(true);
            ((LiveExoplayerFargment) mPlayerFragment).setSourceScreen(screenSource);
            ((LiveExoplayerFargment) mPlayerFragment).resetPreviewFlag();
            // The callback receives the resolved item as object and the server response as data;
            // data's runtime type picks the branch below.
            PlayerUtils.getStreamResponse(item, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(Object object, Object data) {
                    // Wrapper items are replaced by the resolved item, so channel ids, retries and
                    // later lookups see a concrete type.
                    if (itemObject instanceof ContinueWatching || itemObject instanceof SearchItem) {
                        itemObject = object;
                    }
                    // Channel stream responses carry preview and seek information as well as the
                    // stream list.
                    if (data instanceof ChannelStreamResponse) {
                        ChannelStreamResponse channelStreamResponse = (ChannelStreamResponse) data;

                        List<Stream> streamList = channelStreamResponse.getStreams();
                        // channelId is shared with the channel-up and channel-down key handlers;
                        // items of other types leave the previous value, which starts at 0.
                        if (itemObject instanceof Channel) {
                            channelId = ((Channel) itemObject).getChannelId();
                        } else if (itemObject instanceof EPG) {
                            channelId = ((EPG) itemObject).getChannelId();

                        } else if (itemObject instanceof ProgramEPG) {
                            channelId = ((ProgramEPG) itemObject).getChannelId();

                        }

                        // When the server says not to start the player, only its player message is
                        // shown in the error popup.
                        if (channelStreamResponse.getInitPlayer()) {
                            if (channelStreamResponse.getMediaDetails() != null) {
                                // Stores the subscription status reported with this stream for the
                                // rest of the app.
                                YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(channelStreamResponse.getMediaDetails().getIsSubscribed());
                            }
                            // Subtype "L" starts the preview timer when the play span is positive;
                            // a span of 0 plays without a timer.
                            if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("L")) {
                                if (channelStreamResponse.getPlaySpan() > 0) {
                                    ((LiveExoplayerFargment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                }
                            } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("O")) {
                                    // Subtype "O" starts a timer only for a logged-in user with a
                                    // positive play span.
                                    if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                                        if(channelStreamResponse.getPlaySpan() > 0) {
                                            ((LiveExoplayerFargment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                        } else if(channelStreamResponse.getPlaySpan() > 0) {
                                            ((LiveExoplayerFargment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                        }
                                    }
                            } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getMediaDetails().getIsPreview()) {
                                // For other preview items, the SDK preference manager decides
                                // whether this channel may still be previewed. If not, the limit
                                // popup is shown and the method returns, so no stream starts and
                                // no partner logo or programme times are set.
                                boolean isAllowed = YuppTVSDK.getInstance().getPreferenceManager().getChannelPreview(channelId, 2);
                                if (!isAllowed) {
                                    PlayerUtils.showPreviewLimitExceededPopUp(itemObject, channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), PlayerActivity.this, screenSource);
                                    return;
                                } else {
                                    ((LiveExoplayerFargment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getMediaDetails().getPreviewDuration(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                }
                            }

                            // Seek comes from continue-watching milliseconds when positive, else
                            // from getSeek in seconds. Example: 0 ms saved and getSeek 42 gives
                            // 42,000 ms; a null continue-watch chain throws, and the catch also
                            // falls back to 42,000 ms.
                            int seek = 0;
                            if (channelStreamResponse != null ) {
                                // Needs a non-empty list, because the first element is read before
                                // any size check.
                                if (streamList != null && streamList.get(0) != null) {

                                    try {
                                        seek = 0;
                                        if (channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() > 0) {
                                            seek = channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                                        } else {
                                            seek = channelStreamResponse.getSeek() * 1000;
                                        }
                                    } catch (Exception e) {
                                        seek = channelStreamResponse.getSeek() * 1000;

                                    }

                                    // If the first stream is mp4, the whole list goes to the
                                    // player. Otherwise every entry that is Widevine DRM or HLS
                                    // calls startPlayer; there is no break, so several matching
                                    // entries mean several calls, in list order.
                                    if (streamList.get(0).getSType().equalsIgnoreCase("mp4")) {
                                        ((LiveExoplayerFargment) mPlayerFragment).startPlayer(streamList, PlayerUtils.getAdUrl(streamList.get(0).getAdDetails()), object, seek, data, dayCode, false, "");
                                    } else {
                                        for (int i = 0; i < streamList.size(); i++) {
                                            if (streamList.get(i).isDrm() && streamList.get(i).getSType() != null && streamList.get(i).getSType().trim().equalsIgnoreCase("widevine")) {
                                                ((LiveExoplayerFargment) mPlayerFragment).startPlayer(streamList.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streamList.get(i).getAdDetails()), object, seek, data, dayCode, true, streamList.get(i).getLicenseKeys().getLicense());
                                            } else if (streamList.get(i).getSType() != null && streamList.get(i).getSType().trim().equalsIgnoreCase("hls")) {
                                                ((LiveExoplayerFargment) mPlayerFragment).startPlayer(streamList.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streamList.get(i).getAdDetails()), object, seek, data, dayCode, false, "");
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ((LiveExoplayerFargment) mPlayerFragment).showErrorPopUP(itemObject, channelStreamResponse.getPlayerMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                        }
                        // The partner logo is set for every channel response, including one whose
                        // player was not started.
                        String partnerCode = channelStreamResponse.getPartnerCode();
                        NavigationUtils.displayPartnerLogoInPlayer(partnerCode, mContentPartnersList, PlayerActivity.this, ((LiveExoplayerFargment) mPlayerFragment).partner_logo);
                    } else if (data instanceof PremierStreamResponse) {
                        // Premier responses hold one stream list, and the first entry is played.
                        PremierStreamResponse premierStreamResponse = (PremierStreamResponse) data;
                        PremierStreamResponse.Streams streams = premierStreamResponse.getStreams();
                        int seek = 0;
                        // The start-over preference forces 0. Example: saved 90,000 ms with
                        // start-over on gives seek 0, and the preference is cleared straight
                        // after, so only this one start is affected.
                        if (streams.getContinueWatchInfo() != null && streams.getContinueWatchInfo().getSeekInfo() != null && streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() != null) {
                            seek = (PreferenceUtils.instance(PlayerActivity.this).getBooleanPreference("pref_key_is_start_over")) ? 0 : streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                        }
                        PreferenceUtils.instance(PlayerActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                        if (streams != null && streams.getStreams() != null && streams.getStreams().get(0) != null) {
                            boolean isDRM = false;
                            // An mpd first stream is treated as DRM; the certificate from the
                            // license keys is passed as the license argument.
                            isDRM = (streams.getStreams().get(0)).getSType().equalsIgnoreCase("mpd");
                            ((LiveExoplayerFargment) mPlayerFragment).startPlayer(streams.getStreams().get(0).getUrl().trim(), null, object, seek, data, dayCode, isDRM,
                                    premierStreamResponse.getStreams().getStreams().get(0).getLicenseKeys().getCertificate());
                        }
                        // Status pings go to the fragment only when the response asks for them.
                        if (premierStreamResponse.isSendPing()) {
                            //send status
                            ((LiveExoplayerFargment) mPlayerFragment).sendPremiumStreamStatus(premierStreamResponse);
                        }
                        String partnerCode = premierStreamResponse.getStreams().getPartnerCode();
                        NavigationUtils.displayPartnerLogoInPlayer(partnerCode, mContentPartnersList, PlayerActivity.this, ((LiveExoplayerFargment) mPlayerFragment).partner_logo);
                    } else if (data instanceof StreamResponse) {
                        // Plays the first stream that is HLS, or mpd with a Widevine DRM subtype,
                        // and stops at the first match.
                        StreamResponse streamResponse = (StreamResponse) data;
                        YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(streamResponse.getHasYuppflixSubscription());
                        if (streamResponse.getStreams() != null) {
                            for (StreamResponse.Stream stream : streamResponse.getStreams()) {
                                // Computed on each loop pass; since start-over is cleared only
                                // after the loop, every pass gets the same value.
                                int seek = (PreferenceUtils.instance(PlayerActivity.this).getBooleanPreference("pref_key_is_start_over")) ? 0 : PlayerUtils.getSeekPosition(streamResponse);
                                if (stream.getSType().trim().equalsIgnoreCase("hls")) {
                                    ((LiveExoplayerFargment) mPlayerFragment).startPlayer(stream.getUrl().trim(), PlayerUtils.getAdUrl(stream.getAdDetails()), object, seek, data, dayCode, false, "");
                                    break;
                                    //check drm. type
                                } else if (stream.getSType().trim().equalsIgnoreCase("mpd") && stream.getDrmSubType().trim().equalsIgnoreCase("widevine")) {
                                    ((LiveExoplayerFargment) mPlayerFragment).startPlayer(stream.getUrl().trim(), PlayerUtils.getAdUrl(stream.getAdDetails()), object, seek, data, dayCode, true, stream.getLicenseKeys().getLicense());
                                    break;
                                }
                            }
                        }
                        // Clears start-over even when no stream matched.
                        PreferenceUtils.instance(PlayerActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                        String partnerCode = streamResponse.getPartnerCode();
                        NavigationUtils.displayPartnerLogoInPlayer(partnerCode, mContentPartnersList, PlayerActivity.this, ((LiveExoplayerFargment) mPlayerFragment).partner_logo);
                    } else if (data instanceof TrailerInfo) {
                        // Trailers always start at the first trailer, from 0, without ads or DRM.
                        TrailerInfo trailerInfo = (TrailerInfo) data;
                        ((LiveExoplayerFargment) mPlayerFragment).startPlayer((trailerInfo.getTrailers().get(0)).getStreamUrl().trim(), null, object, 0, data, dayCode, false, "");
                    } else if (data instanceof Error) {
                        // Error codes choose the dialog: 401 sign-in, 402 subscription notice, 101
                        // device activation, 102 paid activation; any other code shows the
                        // fragment's inline error.
                        Error error = (Error) data;
                        if (error.getCode() == 401) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("dialog_key_message", error.getMessage());
                            map.put("dialog_key_action_label", getString(R.string.sign_in));
                            try {
                                // Sign-up is offered only when no linked user exists and the
                                // device is not FIRETV; an exception here leaves a sign-in-only
                                // dialog.
                                if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() == null) {
                                    if (DeviceConfiguration.DEVICE_ID != Device.FIRETV)
                                        map.put("dialog_key_action_label2", getString(R.string.sign_up));
                                }
                            } catch (Exception e) {
                            }
                            NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_POPUP_MESSAGE, map, signInSignUpDialogListener);
                        } else if (error.getCode() == 402) {
                            // The button both stops the player and finishes the activity;
                            // dismissing without a button only stops and removes the player.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("dialog_key_payment_heading", error.getMessage());
                            map.put("dialog_key_payment_sub_heading", getString(R.string.to_subscribe));

                            NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_INFO_MESSAGE, map, new DialogListener() {
                                boolean actionClicked = false;

                                @Override
                                public void onButtonClicked(Button button) {
                                    actionClicked = true;
                                    exitPlayer();
                                    finish();
                                }

                                @Override
                                public void onDismiss() {
                                    if (!actionClicked) {
                                        exitPlayer();
                                    }
                                }
                            });

                        } else if (error.getCode() == 101) {
                            // Restores the original item, undoing the wrapper replacement above,
                            // so device activation replays the same request.
                            itemObject = item;
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("dialog_key_message", error.getMessage());
                            map.put("dialog_key_action_label", getString(R.string.ok));
                            map.put("dialog_key_action_label2", getString(R.string.action_cancel));
                            NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_POPUP_MESSAGE, map, signInSignUpDialogListener);

                        } else if (error.getCode() == 102) {
                            // Cancel finishes the player; any other button charges for device
                            // activation and then polls the transaction status.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("dialog_key_message", error.getMessage());
                            NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, map, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button button) {
                                    // Logged for every button, cancel included, before the tag is
                                    // checked.
                                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(Constants.SOURCE_PLAYER, "", "", "", "",
                                            Constants.DEVICE_ACTIVATION, Constants.CARD_TRANSACTION);
                                    String tag = button.getTag().toString();
                                    if (tag.equalsIgnoreCase(getString(R.string.action_cancel))) {
                                        finish();
                                    } else {
                                        YuppTVSDK.getInstance().getPaymentManager().activateDeviceWithCharges(new PaymentManager.PaymentCallback<PaymentResponse>() {
                                            @Override
                                            public void onSuccess(PaymentResponse data) {
                                                HashMap<String, Object> map = new HashMap<>();
                                                map.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                // Kept in dialogFragment so the polling runnable can
                                                // dismiss it once it reaches a result.
                                                dialogFragment = NavigationUtils.createDialog(PlayerActivity.this, DialogType.DIALOG_PROGRESS_MESSAGE, map, null);
                                                getTransactionStatus(data);
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                HashMap<String, Object> map = new HashMap<>();
                                                map.put("dialog_key_message", error.getMessage());
                                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_FAILURE_POPUP, map, new DialogListener() {
                                                    @Override
                                                    public void onButtonClicked(Button button) {
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onDismiss() {

                                                    }
                                                });

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDismiss() {

                                }
                            });
                        } else {
                            ((LiveExoplayerFargment) mPlayerFragment).showHideError(true, error.getMessage());
                        }
                    }

                    // Programme times come from the resolved object, not itemObject, and are set
                    // for every response type except after the preview-limit return.
                    if (object instanceof EPG) {
                        EPG epg = (EPG) object;
                        ((LiveExoplayerFargment) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                        ((LiveExoplayerFargment) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
                    } else if (object instanceof ProgramEPG) {
                        ProgramEPG epg = (ProgramEPG) object;
                        ((LiveExoplayerFargment) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                        ((LiveExoplayerFargment) mPlayerFragment).setProgramEndTime(epg.getEndTime());
                    } else if (object instanceof Channel) {
                        Channel channel = (Channel) object;
                        ((LiveExoplayerFargment) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                        ((LiveExoplayerFargment) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());
                    }
                }

                @Override
                public void artUrl(String artWorkUrl, boolean isPortrait) {
                    if (artWorkUrl != null) {
                        ((LiveExoplayerFargment) mPlayerFragment).showArtwork(artWorkUrl, isPortrait);
                    }
                }
            });
        } else {
            // Same response handling for ExoPlayerFragmentNew; the one difference is that channel
            // partner logos appear only in India.
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).showProgress(true);
                ((ExoPlayerFragmentNew) mPlayerFragment).setSourceScreen(screenSource);
                ((ExoPlayerFragmentNew) mPlayerFragment).resetPreviewFlag();
                PlayerUtils.getStreamResponse(item, new PlayerUtils.StatusListener() {
                    @Override
                    public void onResponseReceived(Object object, Object data) {
                        // Wrapper items are swapped for the resolved item here as well.
                        if (itemObject instanceof ContinueWatching || itemObject instanceof SearchItem) {
                            itemObject = object;
                        }
                        if (data instanceof ChannelStreamResponse) {
                            ChannelStreamResponse channelStreamResponse = (ChannelStreamResponse) data;

                            List<Stream> streamList = channelStreamResponse.getStreams();
                            // Updates the shared channelId used by the live overlay's key
                            // handlers.
                            if (itemObject instanceof Channel) {
                                channelId = ((Channel) itemObject).getChannelId();
                            } else if (itemObject instanceof EPG) {
                                channelId = ((EPG) itemObject).getChannelId();

                            } else if (itemObject instanceof ProgramEPG) {
                                channelId = ((ProgramEPG) itemObject).getChannelId();

                            }

                            // Same flow as the live branch: subscription, preview timers, seek,
                            // then stream selection.
                            if (channelStreamResponse.getInitPlayer()) {
                                if (channelStreamResponse.getMediaDetails() != null) {
                                    YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(channelStreamResponse.getMediaDetails().getIsSubscribed());
                                }
                                if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("L")) {
                                    if (channelStreamResponse.getPlaySpan() > 0) {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                    }
                                } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("O")) {
                                    if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                                        if(channelStreamResponse.getPlaySpan() > 0) {
                                            ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                        } else if(channelStreamResponse.getPlaySpan() > 0) {
                                            ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                        }
                                    }
                                } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getMediaDetails().getIsPreview()) {
                                    // A channel whose preview limit is reached gets the popup, and
                                    // the method returns before playback.
                                    boolean isAllowed = YuppTVSDK.getInstance().getPreferenceManager().getChannelPreview(channelId, 2);
                                    if (!isAllowed) {
                                        PlayerUtils.showPreviewLimitExceededPopUp(itemObject, channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), PlayerActivity.this, screenSource);
                                        return;
                                    } else {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getMediaDetails().getPreviewDuration(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                    }
                                }

                                // Same fallback order: continue-watch milliseconds, else getSeek
                                // times 1000.
                                int seek = 0;
                                if (channelStreamResponse != null) {
                                    if (streamList != null && streamList.get(0) != null) {

                                        try {
                                            seek = 0;
                                            if (channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() > 0) {
                                                seek = channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                                            } else {
                                                seek = channelStreamResponse.getSeek() * 1000;
                                            }
                                        } catch (Exception e) {
                                            seek = channelStreamResponse.getSeek() * 1000;

                                        }

                                        // mp4 passes the full list; otherwise each matching DRM or
                                        // HLS entry is started in turn.
                                        if (streamList.get(0).getSType().equalsIgnoreCase("mp4")) {
                                            ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streamList, PlayerUtils.getAdUrl(streamList.get(0).getAdDetails()), object, seek, data, dayCode, false, "");
                                        } else {
                                            for (int i = 0; i < streamList.size(); i++) {
                                                if (streamList.get(i).isDrm() && streamList.get(i).getSType() != null && streamList.get(i).getSType().trim().equalsIgnoreCase("widevine")) {
                                                    ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streamList.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streamList.get(i).getAdDetails()), object, seek, data, dayCode, true, streamList.get(i).getLicenseKeys().getLicense());
                                                } else if (streamList.get(i).getSType() != null && streamList.get(i).getSType().trim().equalsIgnoreCase("hls")) {
                                                    ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streamList.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streamList.get(i).getAdDetails()), object, seek, data, dayCode, false, "");
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                ((ExoPlayerFragmentNew) mPlayerFragment).showErrorPopUP(itemObject, channelStreamResponse.getPlayerMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                            }
                            String partnerCode = channelStreamResponse.getPartnerCode();
                            // This branch can run outside India, so channel partner logos are
                            // limited to India.
                            if(NavigationUtils.isIndia()) {
                                NavigationUtils.displayPartnerLogoInPlayer(partnerCode, mContentPartnersList, PlayerActivity.this, ((ExoPlayerFragmentNew) mPlayerFragment).partner_logo);
                            }

                        } else if (data instanceof PremierStreamResponse) {
                            // Premier handling matches the live branch, including the one-shot
                            // start-over reset.
                            PremierStreamResponse premierStreamResponse = (PremierStreamResponse) data;
                            PremierStreamResponse.Streams streams = premierStreamResponse.getStreams();
                            int seek = 0;
                            if (streams.getContinueWatchInfo() != null && streams.getContinueWatchInfo().getSeekInfo() != null && streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() != null) {
                                seek = (PreferenceUtils.instance(PlayerActivity.this).getBooleanPreference("pref_key_is_start_over")) ? 0 : streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                            }
                            PreferenceUtils.instance(PlayerActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                            if (streams != null && streams.getStreams() != null && streams.getStreams().get(0) != null) {
                                boolean isDRM = false;
                                isDRM = (streams.getStreams().get(0)).getSType().equalsIgnoreCase("mpd");
                                ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streams.getStreams().get(0).getUrl().trim(), null, object, seek, data, dayCode, isDRM,
                                        premierStreamResponse.getStreams().getStreams().get(0).getLicenseKeys().getCertificate());
                            }
                            if (premierStreamResponse.isSendPing()) {
                                //send status
                                ((ExoPlayerFragmentNew) mPlayerFragment).sendPremiumStreamStatus(premierStreamResponse);
                            }
                            String partnerCode = premierStreamResponse.getStreams().getPartnerCode();
                            NavigationUtils.displayPartnerLogoInPlayer(partnerCode, mContentPartnersList, PlayerActivity.this, ((ExoPlayerFragmentNew) mPlayerFragment).partner_logo);
                        } else if (data instanceof StreamResponse) {
                            // The first HLS, or mpd with Widevine, entry is played and the loop
                            // stops there.
                            StreamResponse streamResponse = (StreamResponse) data;
                            YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(streamResponse.getHasYuppflixSubscription());
                            if (streamResponse.getStreams() != null) {
                                for (StreamResponse.Stream stream : streamResponse.getStreams()) {
                                    int seek = (PreferenceUtils.instance(PlayerActivity.this).getBooleanPreference("pref_key_is_start_over")) ? 0 : PlayerUtils.getSeekPosition(streamResponse);
                                    if (stream.getSType().trim().equalsIgnoreCase("hls")) {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(stream.getUrl().trim(), PlayerUtils.getAdUrl(stream.getAdDetails()), object, seek, data, dayCode, false, "");
                                        break;
                                        //check drm. type
                                    } else if (stream.getSType().trim().equalsIgnoreCase("mpd") && stream.getDrmSubType().trim().equalsIgnoreCase("widevine")) {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(stream.getUrl().trim(), PlayerUtils.getAdUrl(stream.getAdDetails()), object, seek, data, dayCode, true, stream.getLicenseKeys().getLicense());
                                        break;
                                    }
                                }
                            }
                            PreferenceUtils.instance(PlayerActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                            String partnerCode = streamResponse.getPartnerCode();
                            NavigationUtils.displayPartnerLogoInPlayer(partnerCode, mContentPartnersList, PlayerActivity.this, ((ExoPlayerFragmentNew) mPlayerFragment).partner_logo);
                        } else if (data instanceof TrailerInfo) {
                            TrailerInfo trailerInfo = (TrailerInfo) data;
                            ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer((trailerInfo.getTrailers().get(0)).getStreamUrl().trim(), null, object, 0, data, dayCode, false, "");
                        } else if (data instanceof Error) {
                            // Same error-code dialogs as the live branch, including the FIRETV
                            // sign-up exception.
                            Error error = (Error) data;
                            if (error.getCode() == 401) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("dialog_key_message", error.getMessage());
                                map.put("dialog_key_action_label", getString(R.string.sign_in));
                                try {
                                    if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() == null) {
                                        if(DeviceConfiguration.DEVICE_ID != Device.FIRETV)
                                            map.put("dialog_key_action_label2", getString(R.string.sign_up));
                                    }
                                } catch (Exception e) {
                                }
                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_POPUP_MESSAGE, map, signInSignUpDialogListener);
                            } else if (error.getCode() == 402) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("dialog_key_payment_heading", error.getMessage());
                                map.put("dialog_key_payment_sub_heading", getString(R.string.to_subscribe));

                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_INFO_MESSAGE, map, new DialogListener() {
                                    boolean actionClicked = false;

                                    @Override
                                    public void onButtonClicked(Button button) {
                                        actionClicked = true;
                                        exitPlayer();
                                        finish();
                                    }

                                    @Override
                                    public void onDismiss() {
                                        if (!actionClicked) {
                                            exitPlayer();
                                        }
                                    }
                                });

                            } else if (error.getCode() == 101) {
                                // Restores the original request for the activation retry.
                                itemObject = item;
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("dialog_key_message", error.getMessage());
                                map.put("dialog_key_action_label", getString(R.string.ok));
                                map.put("dialog_key_action_label2", getString(R.string.action_cancel));
                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_POPUP_MESSAGE, map, signInSignUpDialogListener);

                            } else if (error.getCode() == 102) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("dialog_key_message", error.getMessage());
                                // Paid activation flow; on success polling starts through
                                // getTransactionStatus.
                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, map, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button button) {
                                        CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(Constants.SOURCE_PLAYER, "", "", "", "",
                                                Constants.DEVICE_ACTIVATION, Constants.CARD_TRANSACTION);
                                        String tag = button.getTag().toString();
                                        if (tag.equalsIgnoreCase(getString(R.string.action_cancel))) {
                                            finish();
                                        } else {
                                            YuppTVSDK.getInstance().getPaymentManager().activateDeviceWithCharges(new PaymentManager.PaymentCallback<PaymentResponse>() {
                                                @Override
                                                public void onSuccess(PaymentResponse data) {
                                                    HashMap<String, Object> map = new HashMap<>();
                                                    map.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                    dialogFragment = NavigationUtils.createDialog(PlayerActivity.this, DialogType.DIALOG_PROGRESS_MESSAGE, map, null);
                                                    getTransactionStatus(data);
                                                }

                                                @Override
                                                public void onFailure(Error error) {
                                                    HashMap<String, Object> map = new HashMap<>();
                                                    map.put("dialog_key_message", error.getMessage());
                                                    NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_FAILURE_POPUP, map, new DialogListener() {
                                                        @Override
                                                        public void onButtonClicked(Button button) {
                                                            finish();
                                                        }

                                                        @Override
                                                        public void onDismiss() {

                                                        }
                                                    });

                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else {
                                ((ExoPlayerFragmentNew) mPlayerFragment).showHideError(true, error.getMessage());
                            }
                        }

                        // Programme times are applied from the resolved object.
                        if (object instanceof EPG) {
                            EPG epg = (EPG) object;
                            ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                            ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
                        } else if (object instanceof ProgramEPG) {
                            ProgramEPG epg = (ProgramEPG) object;
                            ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                            ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(epg.getEndTime());
                        } else if (object instanceof Channel) {
                            Channel channel = (Channel) object;
                            ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                            ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());
                        }
                    }

                    @Override
                    public void artUrl(String artWorkUrl, boolean isPortrait) {
                        if (artWorkUrl != null) {
                            ((ExoPlayerFragmentNew) mPlayerFragment).showArtwork(artWorkUrl, isPortrait);
                        }
                    }
                });
            } else {
                ((MediaPlayerFragment) mPlayerFragment).setSourceScreen(screenSource);
                ((MediaPlayerFragment) mPlayerFragment).showProgress(true);
                // MediaPlayerFragment flow; unlike the exo branches, it skips work when the
                // activity is finishing and passes a boolean to the preview timer instead of
                // verification data.
                PlayerUtils.getStreamResponse(item, new PlayerUtils.StatusListener() {
                    @Override
                    public void onResponseReceived(Object object, Object data) {
                        // A response arriving after finish is ignored, so no dialogs or players
                        // start on a closing screen.
                        if (!isFinishing()) {
                            if (itemObject instanceof ContinueWatching || itemObject instanceof SearchItem) {
                                itemObject = object;
                            }
                            if (data instanceof ChannelStreamResponse) {
                                ChannelStreamResponse channelStreamResponse = (ChannelStreamResponse) data;
                                List<Stream> streamList = channelStreamResponse.getStreams();

                                if (channelStreamResponse.getInitPlayer()) {
                                    if (channelStreamResponse.getMediaDetails() != null) {
                                        YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(channelStreamResponse.getMediaDetails().getIsSubscribed());
                                    }
                                    // The third argument is true only for the logged-in "O" case
                                    // with a positive span.
                                    if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("L")) {
                                        if (channelStreamResponse.getPlaySpan() > 0) {
                                            ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), false);
                                        }
                                    } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("O")) {
                                        if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                                            if(channelStreamResponse.getPlaySpan() > 0) {
                                                ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), true);
                                            } else if(channelStreamResponse.getPlaySpan() > 0) {

                                                ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), false);

                                            }
                                        }
                                    } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getMediaDetails().getIsPreview()) {
                                        // The channel id is computed locally here and the shared
                                        // channelId field is left unchanged.
                                        int id = 0;
                                        if (itemObject instanceof Channel) {
                                            Channel it = (Channel) itemObject;
                                            id = it.getChannelId();
                                        } else if (itemObject instanceof EPG) {
                                            EPG it = (EPG) itemObject;
                                            id = it.getChannelId();
                                        } else if (itemObject instanceof ProgramEPG) {
                                            ProgramEPG it = (ProgramEPG) itemObject;
                                            id = it.getChannelId();
                                        }
                                        // If the preview is not allowed, the limit popup is shown
                                        // and the method returns before any stream or logo work.
                                        boolean isAllowed = YuppTVSDK.getInstance().getPreferenceManager().getChannelPreview(id, 2);
                                        if (!isAllowed) {
                                            PlayerUtils.showPreviewLimitExceededPopUp(itemObject, channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), PlayerActivity.this, screenSource);
                                            return;
                                        } else {
                                            ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getMediaDetails().getPreviewDuration(), channelStreamResponse.getMediaDetails().getMessage(), false);
                                        }
                                    }

                                    // Only a null list is skipped; the first element is read
                                    // directly.
                                    if (streamList != null) {

                                        // The ad URL comes from the first ad of the first stream,
                                        // and only when ads are enabled. Example: showAds true
                                        // with ads [a] gives a's URL; showAds false or an empty
                                        // list gives null.
                                        String adUrl = null;
                                        if (streamList.get(0) != null) {

                                            AdDetails adDetails = streamList.get(0).getAdDetails();
                                            if (adDetails != null && adDetails.getShowAds()) {
                                                if (adDetails.getAds() != null && adDetails.getAds().size() > 0 && adDetails.getAds().get(0) != null) {
                                                    adUrl = adDetails.getAds().get(0).getAdUrl();
                                                }
                                            }

                                            int seek = 0;
                                            try {
                                                if (channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() > 0) {
                                                    seek = channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                                                } else {
                                                    seek = channelStreamResponse.getSeek() * 1000;
                                                }
                                            } catch (Exception e) {
                                                seek = channelStreamResponse.getSeek() * 1000;

                                            }

                                            // The precomputed adUrl is used only for mp4; other
                                            // streams get their URL from PlayerUtils.getAdUrl for
                                            // each entry.
                                            if (streamList.get(0).getSType().equalsIgnoreCase("mp4")) {
                                                ((MediaPlayerFragment) mPlayerFragment).startPlayer(streamList, adUrl, object, seek, data, dayCode, false, "");
                                            } else {
                                                for (int i = 0; i < streamList.size(); i++) {
                                                    if (streamList.get(i).isDrm() && streamList.get(i).getSType() != null && streamList.get(i).getSType().trim().equalsIgnoreCase("widevine")) {
                                                        ((MediaPlayerFragment) mPlayerFragment).startPlayer(streamList.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streamList.get(i).getAdDetails()), object, seek, data, dayCode, true, streamList.get(i).getLicenseKeys().getLicense());
                                                    } else if (streamList.get(i).getSType() != null && streamList.get(i).getSType().trim().equalsIgnoreCase("hls")) {
                                                        ((MediaPlayerFragment) mPlayerFragment).startPlayer(streamList.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streamList.get(i).getAdDetails()), object, seek, data, dayCode, false, "");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ((MediaPlayerFragment) mPlayerFragment).showErrorPopUP(itemObject, channelStreamResponse.getPlayerMessage(), channelStreamResponse.getMobileVerified());
                                }
                                // Partner logos appear only when the "player" preference string
                                // contains "1"; otherwise the logo view is hidden.
                                if (PreferenceUtils.instance(PlayerActivity.this).getStringPreference("player").contains("1")) {
                                    String partnerCode = channelStreamResponse.getPartnerCode();
                                    NavigationUtils.setPartnerLogo(PlayerActivity.this, ((MediaPlayerFragment) mPlayerFragment).partner_logo, partnerCode, true);
                                } else {
                                    ((MediaPlayerFragment) mPlayerFragment).partner_logo.setVisibility(View.GONE);
                                }
                            } else if (data instanceof PremierStreamResponse) {
                                PremierStreamResponse premierStreamResponse = (PremierStreamResponse) data;
                                PremierStreamResponse.Streams streams = premierStreamResponse.getStreams();

                                int seek = 0;
                                if (streams.getContinueWatchInfo() != null && streams.getContinueWatchInfo().getSeekInfo() != null && streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() != null) {
                                    seek = (PreferenceUtils.instance(PlayerActivity.this).getBooleanPreference("pref_key_is_start_over")) ? 0 : streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                                }
                                PreferenceUtils.instance(PlayerActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                                if (streams != null && streams.getStreams() != null && streams.getStreams().get(0) != null) {
                                    boolean isDRM = false;
                                    isDRM = (streams.getStreams().get(0)).getSType().equalsIgnoreCase("mpd");
                                    ((MediaPlayerFragment) mPlayerFragment).startPlayer(streams.getStreams().get(0).getUrl().trim(), null, object, seek, data, dayCode, isDRM,
                                            premierStreamResponse.getStreams().getStreams().get(0).getLicenseKeys().getCertificate());
                                }
                                if (premierStreamResponse.isSendPing()) {
                                    //send status
                                    ((MediaPlayerFragment) mPlayerFragment).sendPremiumStreamStatus(premierStreamResponse);
                                }

                                // The same preference gate controls the premier response's partner
                                // logo.
                                if (PreferenceUtils.instance(PlayerActivity.this).getStringPreference("player").contains("1")) {
                                    String partnerCode = premierStreamResponse.getStreams().getPartnerCode();
                                    NavigationUtils.setPartnerLogo(PlayerActivity.this, ((MediaPlayerFragment) mPlayerFragment).partner_logo, partnerCode, true);
                                } else {
                                    ((MediaPlayerFragment) mPlayerFragment).partner_logo.setVisibility(View.GONE);
                                }
                            } else if (data instanceof StreamResponse) {
                                StreamResponse streamResponse = (StreamResponse) data;
                                // The seek is read before start-over is cleared, so a start-over
                                // request applies to this one start.
                                int seek = (PreferenceUtils.instance(PlayerActivity.this).getBooleanPreference("pref_key_is_start_over")) ? 0 : PlayerUtils.getSeekPosition(streamResponse);
                                PreferenceUtils.instance(PlayerActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                                // Always plays the first stream, without DRM and with no type
                                // check.
                                if (streamResponse.getStreams() != null && streamResponse.getStreams().get(0) != null) {
                                    ((MediaPlayerFragment) mPlayerFragment).startPlayer((streamResponse.getStreams().get(0)).getUrl().trim(), PlayerUtils.getAdUrl((streamResponse.getStreams().get(0)).getAdDetails()), object, seek, data, dayCode, false, "");
                                }
                                if (PreferenceUtils.instance(PlayerActivity.this).getStringPreference("player").contains("1")) {
                                    String partnerCode = streamResponse.getPartnerCode();
                                    NavigationUtils.setPartnerLogo(PlayerActivity.this, ((MediaPlayerFragment) mPlayerFragment).partner_logo, partnerCode, true);
                                } else {
                                    ((MediaPlayerFragment) mPlayerFragment).partner_logo.setVisibility(View.GONE);
                                }
                            } else if (data instanceof TrailerInfo) {
                                TrailerInfo trailerInfo = (TrailerInfo) data;
                                ((MediaPlayerFragment) mPlayerFragment).startPlayer((trailerInfo.getTrailers().get(0)).getStreamUrl().trim(), null, object, 0, data, dayCode, false, "");
                            } else if (data instanceof Error) {
                                Error error = (Error) data;
                                if (error.getCode() == 401) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dialog_key_message", error.getMessage());
                                    map.put("dialog_key_action_label", getString(R.string.sign_in));
                                    try {
                                        // Sign-up is offered whenever there is no linked user,
                                        // with no device check in this branch.
                                        if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() == null) {
                                            map.put("dialog_key_action_label2", getString(R.string.sign_up));
                                        }
                                    } catch (Exception e) {
                                    }
                                    NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_POPUP_MESSAGE, map, signInSignUpDialogListener);
                                } else if (error.getCode() == 402) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dialog_key_payment_heading", error.getMessage());
                                    map.put("dialog_key_payment_sub_heading", getString(R.string.to_subscribe));

                                    NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_INFO_MESSAGE, map, new DialogListener() {
                                        boolean actionClicked = false;

                                        // This dialog's button stops the player but leaves the
                                        // activity open.
                                        @Override
                                        public void onButtonClicked(Button button) {
                                            actionClicked = true;
                                            exitPlayer();
                                        }

                                        @Override
                                        public void onDismiss() {
                                            if (!actionClicked) {
                                                exitPlayer();
                                            }
                                        }
                                    });

                                } else if (error.getCode() == 101) {
                                    // Restores the original item so a successful activation
                                    // replays it.
                                    itemObject = item;
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dialog_key_message", error.getMessage());
                                    map.put("dialog_key_action_label", getString(R.string.ok));
                                    map.put("dialog_key_action_label2", getString(R.string.action_cancel));
                                    NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_POPUP_MESSAGE, map, signInSignUpDialogListener);

                                } else if (error.getCode() == 102) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    map.put("dialog_key_message", error.getMessage());
                                    NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, map, new DialogListener() {
                                        @Override
                                        public void onButtonClicked(Button button) {
                                            CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(Constants.SOURCE_PLAYER, "", "", "", "",
                                                    Constants.DEVICE_ACTIVATION, Constants.CARD_TRANSACTION);
                                            String tag = button.getTag().toString();
                                            if (tag.equalsIgnoreCase(getString(R.string.action_cancel))) {
                                                finish();
                                            } else {
                                                YuppTVSDK.getInstance().getPaymentManager().activateDeviceWithCharges(new PaymentManager.PaymentCallback<PaymentResponse>() {
                                                    @Override
                                                    public void onSuccess(PaymentResponse data) {
                                                        HashMap<String, Object> map = new HashMap<>();
                                                        map.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                        dialogFragment = NavigationUtils.createDialog(PlayerActivity.this, DialogType.DIALOG_PROGRESS_MESSAGE, map, null);
                                                        getTransactionStatus(data);
                                                    }

                                                    @Override
                                                    public void onFailure(Error error) {
                                                        HashMap<String, Object> map = new HashMap<>();
                                                        map.put("dialog_key_message", error.getMessage());
                                                        NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_FAILURE_POPUP, map, new DialogListener() {
                                                            @Override
                                                            public void onButtonClicked(Button button) {
                                                                finish();
                                                            }

                                                            @Override
                                                            public void onDismiss() {

                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onDismiss() {

                                        }
                                    });
                                } else {
                                    ((MediaPlayerFragment) mPlayerFragment).showHideError(true, error.getMessage());
                                }
                            }
                            // Error responses skip maximising, so the error dialog or view stays
                            // in front.
                            if (!(data instanceof Error)) {


                                if (mPlayerFragment instanceof LiveExoplayerFargment) {
                                    ((LiveExoplayerFargment) mPlayerFragment).playerMaximised();
                                } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                                    ((ExoPlayerFragmentNew) mPlayerFragment).playerMaximised();
                                } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                                    ((MediaPlayerFragment) mPlayerFragment).playerMaximised();
                                }
                            }

                            // Programme start and end times come from the resolved object.
                            if (object instanceof EPG) {
                                EPG epg = (EPG) object;
                                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
                            } else if (object instanceof ProgramEPG) {
                                ProgramEPG epg = (ProgramEPG) object;
                                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(epg.getEndTime());
                            } else if (object instanceof Channel) {
                                Channel channel = (Channel) object;
                                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());
                            }
                        }
                    }

                    // The URL is forwarded as received, with no null check and no orientation
                    // flag.
                    @Override
                    public void artUrl(String artWorkUrl, boolean isPortrait) {
                        ((MediaPlayerFragment) mPlayerFragment).showArtwork(artWorkUrl);
                    }
                });
            }
        }
    }


    /**
     * Stops and removes the player, clears itemObject and cancels the idle check; mPlayerFragment
     * keeps its reference, so key routing still sees the old type.
     */
    @Override
    public void exitPlayer() {
        if (mPlayerFragment != null) {
            if (mPlayerFragment instanceof LiveExoplayerFargment) {
                ((LiveExoplayerFargment) mPlayerFragment).stopPlayer();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).stopPlayer();
            } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).stopPlayer();
            }
            // Allows state loss because this is also reached from dialog callbacks that can fire
            // after state is saved.
            getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
            // With the item cleared, onResume no longer finishes and onActivityResult no longer
            // replays.
            itemObject = null;
            if (playerInteractionHandler != null && playerInteractionRunnable != null) {
                playerInteractionHandler.removeCallbacks(playerInteractionRunnable);
            }
        }
    }




    /**
     * Despite its name, it passes the event to the base dispatchKeyEvent, skipping this class's
     * override, so views and onKeyDown handle it.
     */
    @Override
    public boolean callSuperOnKeyDown(int keyCode, KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key-down handler for live TV: page down (93), page up (92), channel up (166), channel down
     * (167) and the four D-pad directions (19 to 22) all open the channel overlay and consume the
     * event; other keys go to base dispatch.
     */
    public boolean livePlayerOnKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 93: {
                // Each of these key-downs builds a new overlay, replacing any one already shown.
                showHideLivePlayerOverlay(null, true);
                return true;
            }
            case 92: {
                showHideLivePlayerOverlay(null, true);
                return true;
            }
            case 166: {
                showHideLivePlayerOverlay(null, true);
                return true;

            }
            case 167: {
                showHideLivePlayerOverlay(null, true);
                return true;
            }
            case 19: {
                //launch overlay
                showHideLivePlayerOverlay(null, true);
                return true;
            }
            case 20: {
                //launch overlay
                showHideLivePlayerOverlay(null, true);
                return true;
            }
            case 21: {
                //launch overlay
                showHideLivePlayerOverlay(null, true);
                return true;
            }
            case 22: {
                //launch overlay
                showHideLivePlayerOverlay(null, true);
                return true;
            }
            default:
                return callSuperOnKeyDown(keyCode, event);
        }
    }

    /**
     * Key-up handler for live TV: 92, 166, 19 and 22 ask the overlay for the next channel, 93,
     * 167, 20 and 21 for the previous one, using channelId. Before the overlay exists the key
     * opens it instead; the D-pad centre (23) is consumed without action.
     */
    public boolean livePlayerOnKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 92: {
                //channel up
                if (livePlayer != null) {
                    // channelId is whatever the last channel response stored, 0 if none arrived,
                    // so navigation starts from that id.
                    livePlayer.getChannelNavigationInfo(channelId, "next");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }
                return true;
            }
            case 93: {
                //channel down
                if (livePlayer != null) {
                    livePlayer.getChannelNavigationInfo(channelId, "previous");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }

                return true;
            }
            case 166: {
                if (livePlayer != null) {
                    livePlayer.getChannelNavigationInfo(channelId, "next");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }
                return true;
            }
            case 167: {
                //channel down
                if (livePlayer != null) {
                    livePlayer.getChannelNavigationInfo(channelId, "previous");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }

                return true;
            }
            case 19: {
                if (livePlayer != null) {
                    livePlayer.getChannelNavigationInfo(channelId, "next");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }
                return true;
            }
            case 20: {
                //channel down
                if (livePlayer != null) {
                    livePlayer.getChannelNavigationInfo(channelId, "previous");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }

                return true;
            }
            case 21: {
                //channel down
                if (livePlayer != null) {
                    livePlayer.getChannelNavigationInfo(channelId, "previous");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }
                return true;
            }
            case 22: {
                if (livePlayer != null) {
                    livePlayer.getChannelNavigationInfo(channelId, "next");
                } else {
                    showHideLivePlayerOverlay(null, true);
                }
                return true;
            }
            case 23: {
                //OK key press is consumed
                return true;
            }
            default:
                // Unlisted keys go to the base onKeyUp, bypassing this class's onKeyUp.
                return callSuperOnKeyUp(keyCode, event);
        }
    }


    /**
     * Checks run in order: digit keys in India, live-exo back and ad handling, then the idle timer
     * reset, up-next focus, ad-close on back, a 150 ms key-down debounce and per-fragment routing;
     * key-ups are passed to the base class.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Only key-downs of digits go to the number entry; digit key-ups continue down the normal
        // path.
        if (NavigationUtils.isIndia() && isKeyCodeANumber(keyEvent.getKeyCode()) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            remoteKeyFragment.onKeyDown(keyEvent);
            return true;
        }
        // The live exo player handles back before the ad check, so back always works; it acts
        // on the key-up alone, so one press tears down once. While mPlayer reports an ad playing,
        // every other key is consumed here and does not reset the interaction timer.
        if (NavigationUtils.isIndia() && (mPlayerFragment instanceof LiveExoplayerFargment)) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Acting on key-up only ensures one press tears the player down once.
                    onBackPressed();
                }
                return true;
            } else {
                if ((((LiveExoplayerFargment) mPlayerFragment).mPlayer).isPlayingAd()) {
                    return true;
                }
                //i.e. no ad is playing
            }
        }
        // Every event that gets this far resets the idle timer, key-ups included.
        YuppLog.e(TAG, "#dispatchKeyEvent :: keyCode - " + keyEvent.getKeyCode());
        YuppLog.e(TAG, "#dispatchKeyEvent :: keyAction - " + keyEvent.getAction());
        startPlayerInteractionHandler();
        // Key-downs are handled here; key-ups go to the base class, which reaches onKeyUp below.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // While the up-next list is shown, up and down move its focus instead of reaching the
            // player.
            Fragment upNextPlayItemFragment = getSupportFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (upNextPlayItemFragment != null && upNextPlayItemFragment instanceof UpNextPlayItemFragment) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    ((UpNextPlayItemFragment) upNextPlayItemFragment).requestFocusItems(keyEvent.getKeyCode());
                    return true;
                }
            }
            // Back during an ad closes the ad and the player and returns false. The live exo
            // fragment in India never reaches this, since its back key was consumed above.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if(jioAdsManager != null && jioAdsManager.isJioAdPlaying()) {
                    jioAdsManager.setJioAdCloseFromMainActivity();
                    onBackPressed();
                    return false;
                }

            }
            // Key-downs within 150 ms of the last forwarded one are dropped but still consumed.
            // Example: forwarded at 0 ms, the ones at 50, 100 and 150 ms are dropped because the
            // gap must exceed 150, and the one at 200 ms is forwarded.
            if (System.currentTimeMillis() - currentTimeInMilliSeconds > 150) {
                currentTimeInMilliSeconds = System.currentTimeMillis();
                int keyCode = keyEvent.getKeyCode();
                if (mPlayerFragment != null) {
                    // Live TV mode of the live exo fragment goes to the overlay handlers; its
                    // other modes are passed to the fragment.
                    if (NavigationUtils.isIndia() && (mPlayerFragment instanceof LiveExoplayerFargment) && ((LiveExoplayerFargment) mPlayerFragment).mPlayerType == PlayerUtils.LIVETV_PLAYER) {
                        return livePlayerOnKeyDown(keyCode, keyEvent);
                    } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                        return ((MediaPlayerFragment) mPlayerFragment).onKeyDown(keyCode, keyEvent);
                    } else if (NavigationUtils.isIndia() && (mPlayerFragment instanceof LiveExoplayerFargment)) {
                        return ((LiveExoplayerFargment) mPlayerFragment).onKeyDown(keyCode, keyEvent);
                    } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                        return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyDown(keyCode, keyEvent);
                    }
                } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
            }
            // All key-downs are consumed, so the base class never sees them unless a handler above
            // passes them on.
            return true;
        } else {
            // The view hierarchy gets key-ups first; the base class then calls onKeyUp when no
            // view consumed them.
            return super.dispatchKeyEvent(keyEvent);
        }
    }

    /**
     * Passes to the base onKeyUp, skipping this class's override; used by livePlayerOnKeyUp for
     * unlisted keys.
     */
    @Override
    public boolean callSuperOnKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back and ad handling for the live exo fragment in India, as in dispatchKeyEvent, but
        // here back acts on the event it receives.
        if (NavigationUtils.isIndia() && (mPlayerFragment instanceof LiveExoplayerFargment)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            } else {
                if ((((LiveExoplayerFargment) mPlayerFragment).mPlayer).isPlayingAd()) {
                    return true;
                }
            }
        }
        // Each handled key-up restarts the idle countdown.
        startPlayerInteractionHandler();
        YuppLog.e(TAG, "#onKeyUp :: keyCode - " + keyCode);
        Fragment upNextPlayItemFragment = getSupportFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
        // The up-next list takes up and down key-ups so focus moves there.
        if (upNextPlayItemFragment != null && upNextPlayItemFragment instanceof UpNextPlayItemFragment) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                ((UpNextPlayItemFragment) upNextPlayItemFragment).requestFocusItems(event.getKeyCode());
                return true;
            }
        }

        if (mPlayerFragment != null) {
            if (NavigationUtils.isIndia() && (mPlayerFragment instanceof LiveExoplayerFargment) && ((LiveExoplayerFargment) mPlayerFragment).mPlayerType == PlayerUtils.LIVETV_PLAYER) {
                // jioAdsManager is set whenever this fragment exists, since both are created under
                // the same India check; any ad is closed before channel navigation.
                jioAdsManager.setJioAdCloseFromMainActivity();
                return livePlayerOnKeyUp(keyCode, event);
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                return ((MediaPlayerFragment) mPlayerFragment).onKeyUp(keyCode, event);
            } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyUp(keyCode, event);
            }
        }

        // Key-ups are consumed even when no fragment handles them.
        return true;
    }

    /**
     * Activates the device through the status manager; reached from OK on the 101 dialog. On
     * success any button except cancel replays the stored request, while a failure dialog finishes
     * the player.
     */
    private void handleDeviceActivation() {
        YuppTVSDK.getInstance().getStatusManager().activateDevice(new StatusManager.StatusCallback<String>() {
            @Override
            public void onSuccess(String data) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("dialog_key_message", data);
                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_SUCCESS_POPUP, map, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        String actionLabel = button.getTag().toString();
                        if (actionLabel.equalsIgnoreCase(getString(R.string.action_cancel))) {
                            finish();
                        } else {
                            // Replays with the item restored when the 101 error was handled.
                            goToDetail(itemObject, screenSource, dayCode);
                        }
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("dialog_key_message", error.getMessage());
                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_FAILURE_POPUP, map, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
                        finish();
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        });
    }

    /**
     * A null or empty message is recorded as a success and any other text as a failure. Example:
     * null gives PAYMENT_SUCCESS, "Declined" gives PAYMENT_FAILED with that message.
     */
    private void setCleverTapPaymentEvent(String message) {
        String paymentResult = (message != null && !message.isEmpty()) ? Constants.PAYMENT_FAILED : Constants.PAYMENT_SUCCESS;
        CTAnalyticsUtils.getInstance().trackPaymentEvent(Constants.SOURCE_PLAYER, "", "", "", "", Constants.DEVICE_ACTIVATION,
                Constants.REFERNCE_TRANSACTION, paymentResult, message);
    }

    /**
     * Polls the transaction until it reaches a final status. The counter lives in each new
     * runnable and the condition ++count < 5 allows four API calls. Example: four responses with
     * status 2, at 0, 10, 20 and 30 s, lead to a fifth run at 40 s that shows the timeout dialog.
     */
    private void getTransactionStatus(PaymentResponse paymentResponse) {
        transactionStatusRunnable = new Runnable() {
            private int transactionStatusAPICount = 0;

            @Override
            public void run() {
                // Pre-increment means runs 1 to 4 call the API and run 5 takes the timeout branch.
                if (++transactionStatusAPICount < 5) {
                    YuppTVSDK.getInstance().getPaymentManager().getTransactionStatus(paymentResponse.getTranscationId(), new PaymentManager.PaymentCallback<TransactionResponse>() {
                        @Override
                        public void onSuccess(TransactionResponse response) {

                            int isSuccessful = response.getStatus();
                            // Status 2 schedules the next check in 10 seconds; statuses 1 and 0
                            // end polling with a success or failure dialog, and other values
                            // schedule nothing.
                            if (isSuccessful == 2) {
                                // Removing first keeps a single pending check.
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                transactionStatusHandler.postDelayed(transactionStatusRunnable, 10 * 1000);
                            } else if (isSuccessful == 1) {
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                // The progress dialog from the payment callback must exist here,
                                // since it is dismissed without a null check.
                                dialogFragment.dismiss();
                                setCleverTapPaymentEvent(null);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("dialog_key_payment_heading", response.getMessage());
                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_PAYMENT_SUCCESS, map, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button button) {
                                        // Success replays playback of the stored item with the
                                        // same source and day code.
                                        goToDetail(itemObject, screenSource, dayCode);
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else if (isSuccessful == 0) {
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                dialogFragment.dismiss();
                                // The server message marks this event as a failure.
                                setCleverTapPaymentEvent(response.getMessage());
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("dialog_key_message", response.getMessage());
                                NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_FAILURE_POPUP, map, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button button) {
                                        finish();
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });

                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            // A failed status call records a failure and logs it, but posts no
                            // further check.
                            setCleverTapPaymentEvent(error.getMessage());
                            YuppLog.d("transaction API ", "error failure : " + error.getMessage());
                        }
                    });
                } else {
                    // After the attempt limit, the progress dialog is replaced with a timeout
                    // message whose buttons do nothing.
                    transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                    dialogFragment.dismiss();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("dialog_key_message", getString(R.string.error_payment_time_out));
                    NavigationUtils.showDialog(PlayerActivity.this, DialogType.DIALOG_FAILURE_POPUP, map, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button button) {

                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }
        };
        // The first status check runs as soon as the handler processes it, with no initial delay.
        transactionStatusHandler.post(transactionStatusRunnable);
    }

    // On Key press functions
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reached when a key passes through the base dispatch, for example from
        // callSuperOnKeyDown; it adds nothing to the base behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /*----------------------------------------------------------------*/
    /*-------------------AdPlayFragment.Communicator------------------*/
    /*----------------------------------------------------------------*/
    @Override
    public void setPlayerState(Boolean state) {
        // Player state changes from the ad fragment are forwarded only to MediaPlayerFragment.
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).setPlayerState(state);
        }
    }

    @Override
    public void setAdStatus(String status) {
        // Ad status is forwarded only to MediaPlayerFragment as well.
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).setAdStatus(status);
        }
    }

    @Override
    public int getPlayerCurrentState() {
        // Returns a fixed 1 whatever the fragment's state.
        return 1;
    }

    @Override
    public int getPlayerState() {
        // Also returns a fixed 1.
        return 1;
    }

    @Override
    public void onVideoCollapse() {

    }

    @Override
    public void maximisePlayer() {

    }

    @Override
    public void minimizePlayer() {

    }

    /**
     * Calls the fragment's onResume directly, outside the normal lifecycle, for whichever of the
     * three types is active.
     */
    @Override
    public void callPlayerOnResume() {
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).onResume();
        } else if (mPlayerFragment instanceof LiveExoplayerFargment) {
            ((LiveExoplayerFargment) mPlayerFragment).onResume();
        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).onResume();
        }
    }

    @Override
    public void showPlayerController(Boolean show) {

    }

    @Override
    public void showPlayerLoading(boolean show) {
        // Forwards the loading indicator to whichever fragment type is active.
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).showHidePlayerLoading(show);
        } else if (mPlayerFragment instanceof LiveExoplayerFargment) {
            ((LiveExoplayerFargment) mPlayerFragment).showHidePlayerLoading(show);
        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).showHidePlayerLoading(show);
        }
    }

    /**
     * Refreshes programme details for the current channel: it looks up the channel code, replaces
     * itemObject with the fetched details, sets programme times and triggers programme-change
     * analytics. Item types without a channel code return early, and lookup failures are ignored.
     */
    public void requestChangeEPG() {
        String itemCode = "";
        if (itemObject instanceof Channel) {
            itemCode = ((Channel) itemObject).getChannelCode();
        } else if (itemObject instanceof EPG) {
            itemCode = ((EPG) itemObject).getChannelCode();
        } else if (itemObject instanceof ProgramEPG) {
            itemCode = ((ProgramEPG) itemObject).getChannelCode();
        } else {
            return;
        }
        // The lookup is keyed by channel code, so a Channel, EPG or ProgramEPG all resolve to the
        // channel's current details.
        YuppTVSDK.getInstance().getMediaManager().
                getEntityDetail("channel", itemCode, "code", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                    @Override
                    public void onSuccess(WrapperDetailResponse data) {
                        // Replaced before the type checks, so later retries and key handling use
                        // the fresh details.
                        itemObject = data.getDetails();
                        if (mPlayerFragment instanceof LiveExoplayerFargment) {
                            if (itemObject instanceof EPG) {
                                EPG epg = (EPG) itemObject;
                                ((LiveExoplayerFargment) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                                ((LiveExoplayerFargment) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
                            } else if (itemObject instanceof ProgramEPG) {
                                ProgramEPG epg = (ProgramEPG) itemObject;
                                ((LiveExoplayerFargment) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                                ((LiveExoplayerFargment) mPlayerFragment).setProgramEndTime(epg.getEndTime());
                            } else if (itemObject instanceof Channel) {
                                Channel channel = (Channel) itemObject;

                                // A fetched Channel is marked "live" before it is stored back and
                                // passed to analytics.
                                channel.setStreamType("live");
                                ((LiveExoplayerFargment) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                                ((LiveExoplayerFargment) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());
                                itemObject = channel;
                            }
                            ((LiveExoplayerFargment) mPlayerFragment).triggerChangeProgramAnalytics(itemObject);
                        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                            if (itemObject instanceof EPG) {
                                EPG epg = (EPG) itemObject;
                                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
                            } else if (itemObject instanceof ProgramEPG) {
                                ProgramEPG epg = (ProgramEPG) itemObject;
                                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(epg.getEndTime());
                            } else if (itemObject instanceof Channel) {
                                Channel channel = (Channel) itemObject;

                                // The same "live" marking for the ExoPlayerFragmentNew path.
                                channel.setStreamType("live");
                                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());
                                itemObject = channel;
                            }
                            ((ExoPlayerFragmentNew) mPlayerFragment).triggerChangeProgramAnalytics(itemObject);
                        } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                            if (itemObject instanceof EPG) {
                                EPG epg = (EPG) itemObject;
                                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
                            } else if (itemObject instanceof ProgramEPG) {
                                ProgramEPG epg = (ProgramEPG) itemObject;
                                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(epg.getEndTime());
                            } else if (itemObject instanceof Channel) {
                                Channel channel = (Channel) itemObject;
                                //Force change channel 
                                channel.setStreamType("live");
                                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());

                                itemObject = channel;
                            }

                            ((MediaPlayerFragment) mPlayerFragment).triggerChangeProgramAnalytics(itemObject);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {

                    }
                });

    }

    /**
     * Leaving the player: it disables the pause-time recommendation refresh, stops and removes the
     * fragment, reports RESULT_OK, then goes home or finishes.
     */
    @Override
    public void onBackPressed() {
        YuppLog.d(TAG, "#APP_REC#onBackPressed");
        YuppLog.d(TAG, "#onBackPressed#screenSource :: " + screenSource);
        // Must be cleared before the activity pauses, so onPause skips the recommendation update
        // for this exit.
        isUpdateRecommendation = false;
        // Stops playback first and clears itemObject, so onResume cannot act on the old item.
        exitPlayer();
        // RESULT_OK is set before finishing so the caller receives it.
        setResult(RESULT_OK);
        if (mPlayerFragment != null) {
            try {
                // The fragment is removed again and its onDestroy is called directly; any
                // exception here is ignored so leaving still completes.
                getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
                mPlayerFragment.onDestroy();
            } catch (Exception e) {

            }
        }

        // Players opened from an app recommendation, without the deeplink-partner preference,
        // return to the home screen instead of the caller.
        if (screenSource != null && screenSource.equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION) && !(PreferenceUtils.instance(PlayerActivity.this).getBooleanPreference("pref_key_deeplink_patner_id"))) {
            NavigationUtils.navigateToHome(PlayerActivity.this);
        } else {
            if(NavigationUtils.isOneplusTV()) {
                // When NavigationUtils.isOneplusTV() is true, the fragment is added to history
                // before the activity finishes.
                NavigationUtils.addHistory(this, mPlayerFragment);
            }
            finish();
        }
        // The base back handling runs last, after this class has already finished or navigated.
        super.onBackPressed();
    }
}
