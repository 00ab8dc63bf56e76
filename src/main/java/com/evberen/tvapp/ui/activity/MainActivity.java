/*
 * Hosts the home browse screen together with a docked video player that is either hidden, full
 * screen or minimized beside the browse content, a choice held in playerCurrentState. onCreate
 * starts the SDK asynchronously, and only its success callback commits the home SectionFragment
 * and runs the consent, package-expiry and first-launch recommendation steps. Player and info
 * fragments exist only when the dock preference is "true". goToDetail resolves a stream for a
 * chosen item through PlayerUtils and routes each response type or error code to the ExoPlayer or
 * MediaPlayer fragment, to dialogs, or to payment flows that poll transaction status. Key events,
 * back presses and lifecycle callbacks all branch on playerCurrentState, so the maximize, minimize
 * and exit methods must keep it in step with the layout.
 */
package com.evberen.tvapp.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galsavik.jioads.adinterfaces.JioAds;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.livetv.RichFeedUtil;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.fragment.GridFragment;
import com.evberen.tvapp.ui.fragment.InfoFragment;
import com.evberen.tvapp.ui.fragment.RemoteKeyFragment;
import com.evberen.tvapp.ui.fragment.SectionFragment;
import com.evberen.tvapp.ui.fragment.ViewPagerFragment;
import com.evberen.tvapp.ui.fragment.alt_balaji.AltBalajiAppInAppFragment;
import com.evberen.tvapp.ui.fragment.appinapp.AppInAppFragment;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.fragment.details.PremiumMovieDetailsFragment;
import com.evberen.tvapp.ui.fragment.details.TvShowDetailsFragment;
import com.evberen.tvapp.ui.fragment.details.YuppFlixMovieDetailsFragment;
import com.evberen.tvapp.ui.fragment.player.UpNextPlayItemFragment;
import com.evberen.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.evberen.tvapp.ui.fragment.player.mediaplayer.AdPlayFragment;
import com.evberen.tvapp.ui.fragment.player.mediaplayer.MediaPlayerFragment;
import com.evberen.tvapp.ui.fragment.search.SearchFragment;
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
import com.evberen.yupptvsdk.enums.TargetPage;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.managers.payment.PaymentManager;
import com.evberen.yupptvsdk.model.ActivateFreeTrialResponse;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.EPG;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.MovieDetailResponse;
import com.evberen.yupptvsdk.model.PackageExpiryResponse;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TVShowEpisodes;
import com.evberen.yupptvsdk.model.TrailerInfo;
import com.evberen.yupptvsdk.model.WrapperDetailResponse;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.payment.TransactionResponse;
import com.evberen.yupptvsdk.model.payment.YuppflixPackageResponse;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.stream.AdDetails;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.stream.PremierStreamResponse;
import com.evberen.yupptvsdk.model.stream.Stream;
import com.evberen.yupptvsdk.model.user.PolicyURL;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserConsent;
import com.evberen.yupptvsdk.utils.SessionListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements FragmentHost and AdPlayFragment.Communicator, so browse and player fragments call
 * back here to open items, resize or exit the player, and pass ad or key handling back to the
 * activity.
 */
public class MainActivity extends BaseActivity implements FragmentHost, AdPlayFragment.Communicator {

    private String TAG = MainActivity.class.getSimpleName();

    /**
     * Opened in onCreate before the player fragments are created, but committed only inside the
     * SDK success callback, where it replaces the browse container with the home SectionFragment.
     * The exit methods later call remove on this same instance rather than opening a new
     * transaction.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Lives in infoFrame next to the minimized player and receives updateInfo with the current
     * item after each stream response. It is created only in setUpPlayerFragments, so it stays
     * null while the dock preference is off.
     */
    private InfoFragment infoFragment;
    /**
     * Holds an ExoPlayerFragmentNew or a MediaPlayerFragment, picked by preference in
     * setUpPlayerFragments. It stays null when the dock preference is not "true", and goToDetail
     * returns at once in that case.
     */
    private Fragment mPlayerFragment;
    /**
     * Progress dialog shown while a payment transaction is polled; getTransactionStatus dismisses
     * it once the status is final or polling gives up.
     */
    private CustomDialogFragment dialogFragment;
    /**
     * Rebuilt for each sign-in or sign-up click to carry the screen source attribute into the
     * analytics event.
     */
    private Bundle mbundle;

    private ViewPagerFragment viewPagerFragment;

    /**
     * Wraps the whole player area; it is GONE while the player is hidden and VISIBLE in both the
     * maximized and minimized states.
     */
    private RelativeLayout playerTopFrame;
    /**
     * Container that mPlayerFragment is placed into; its layout params are rewritten to the full
     * display size or to the minimized dimens on every state change.
     */
    public FrameLayout videoFrame;
    /**
     * Draws the focus highlight over the minimized player, so its width is set to the same
     * minimized width as videoFrame.
     */
    public FrameLayout videoFrameFocusOverlay;
    /**
     * Holds infoFragment; shown while minimized, and hidden (GONE or INVISIBLE) while maximized.
     */
    public FrameLayout infoFrame;
    /**
     * The browse container that receives the home SectionFragment and whatever replaces it.
     */
    public FrameLayout sectionFrame;

    /**
     * Shared spinner used by goToDetail, free-trial activation and consent updates through
     * toggleProgress or direct visibility changes.
     */
    private ProgressBar progressBar;
    /**
     * Overlay that collects digit presses; dispatchKeyEvent hands it number keys instead of normal
     * dispatch when NavigationUtils.isIndia() is true.
     */
    private RemoteKeyFragment remoteKeyFragment;

    /** The running instance, for the live player's ad events. */
    public static MainActivity activity;

    /**
     * Values for playerCurrentState: hidden means nothing is playing on screen, maximized means
     * videoFrame is width by height, minimized means it uses the minimized dimens next to the
     * browse content.
     */
    public static final int PLAYER_STATE_HIDED = 0;
    public static final int PLAYER_STATE_MAXIMIZED = 1;
    public static final int PLAYER_STATE_MINIMIZED = 2;

    /**
     * Margins applied when the player is minimized; setUpPlayerFragments sets all three to 0.
     */
    private int videoFrameMarginLeft;
    private int videoFrameMarginTop;
    private int videoFrameMarginBottom;

    /**
     * Display size captured once in setUpPlayerUIElements; width and height become the full-screen
     * size of videoFrame, and minimizePlayer checks the measured video height against height to
     * know the player is currently full screen.
     */
    DisplayMetrics displayMetrics;
    int height;
    int width;

    /**
     * Time of the last accepted key-down event, used by dispatchKeyEvent to drop repeats that come
     * too close together.
     */
    private long currentTimeInMilliSeconds = 0;
    /**
     * Item currently loaded in the player. goToDetail sets it, stream responses may swap in the
     * resolved item, requestEntityDetails and requestChangeEPG replace it with fetched details,
     * and both exit methods clear it to null. goToDetail compares the next item with it to decide
     * whether only to maximize.
     */
    Object itemObject;
    /**
     * Kept with dayCode so the same item can be replayed later from onResume, onActivityResult,
     * device activation or payment success with its original arguments.
     */
    private String screenSource;
    private String dayCode;

    /**
     * Set by onBackPressed so the next back-stack change calls onResume by hand on the fragment in
     * the browse container, then cleared by that listener.
     */
    private boolean callOnResume = false;
    /**
     * Content partner list read from SDK preferences in goToDetail; the stream callbacks pass it
     * to NavigationUtils.displayPartnerLogoInPlayer to show the partner logo.
     */
    private List<AppConfig.ContentPartner> mContentPartnersList = null;
    /**
     * True after either SDK session listener fires; exitMaxPlayer then skips resuming and focusing
     * the browse fragment once and resets it to false.
     */
    private boolean sessionExpired = false;

    /**
     * Public, so fragments can read it directly; the layout is changed only by the maximize,
     * minimize and exit methods, which also set this value.
     */
    public int playerCurrentState = PLAYER_STATE_HIDED;

    /**
     * Set to true only around goToDetail calls that must reload the same item, so the same-item
     * shortcut that would just maximize is skipped; reset right after the call.
     */
    private boolean retryPlayer = false;
    /**
     * When true it also makes goToDetail skip its same-item shortcut; goToDetail sets it back to
     * false before every reload.
     */
    private boolean error101 = false;
    /**
     * Posts transactionStatusRunnable; both are used only by getTransactionStatus.
     */
    private Handler transactionStatusHandler = new Handler();
    private Runnable transactionStatusRunnable;
    /**
     * Counts back presses at the root: the first shows a toast, the second leaves. Reset in
     * onResume and on every back-stack change, so the two presses must come with no navigation
     * between them.
     */
    private int backPressCount = 0;

    /**
     * Fragments currently in the browse container, rebuilt on each back-stack change; the last
     * entry is treated as the top one by isThisTopFragment.
     */
    private ArrayList<Fragment> childFragment = new ArrayList<>();
    /**
     * One-shot guards for the search and TV-guide remote keys; each is cleared when its key
     * navigates away and set to true again in onBackPressed, and the TV-guide one also in
     * onResume.
     */
    private boolean navigateToSearchFragment = true;
    private boolean navigateToTVGuideFragment = true;

    /**
     * Cached preference helper, assigned in onCreate before setUpPlayerFragments reads the dock
     * preference through it.
     */
    private PreferenceUtils mPreferenceUtils;

    /**
     * Toll-free numbers joined with "/" by getPackageExpiryDetails and passed to the ways-to-renew
     * dialog.
     */
    private String mCustomerCareNumbers;
    /**
     * Shows the message from the package-expiry response in the subscription notification bar.
     */
    private AppCompatTextView packageExpiryMessage;
    public AppCompatButton actionWaysToRenew;

    /**
     * Time of the last key event or player open; playerInteractionRunnable measures idle time from
     * it, and a value of 0 or less makes it wait another minute.
     */
    private long lastInteractedTime;
    /**
     * Idle limit in milliseconds read from the "pref_key_player_interaction_time" preference in
     * onCreate.
     */
    private long userPreferredStandByTime;

    /**
     * Set when the user closes the minimized player; banner autoplay in openMiniPlayerForBanner
     * and requestEntityDetails is blocked until onResume clears it.
     */
    private boolean userExitedPlayer = false;
    /**
     * Screen state sampled in onPause and onResume; a false value left from onPause makes onResume
     * replay itemObject.
     */
    private boolean isScreenON = true;
    /**
     * When true, onPause sends the recommendations update; onBackPressed sets it false after
     * sending an update itself while popping the back stack.
     */
    private boolean isUpdateRecommendation = true;

    private boolean freeTrialPopUPAlreadyBeenDisplayed = false;
    /**
     * Set to true in the SDK success callback when the OTP login country list holds "*" or the
     * session country code.
     */
    private boolean requestFreeTrialApi = false;
    private LinearLayout subscriptionNotificationLayout;
    private ImageView package_expire_close;

    /**
     * Schedules playerInteractionRunnable; startPlayerInteractionHandler and the exit and pause
     * paths remove pending posts before re-posting or stopping.
     */
    private Handler playerInteractionHandler = new Handler();
    /**
     * Checks once a minute whether the user has been idle for at least userPreferredStandByTime
     * and, if so, asks the current player fragment to show its interaction dialog. For example,
     * with a limit of 3,600,000 ms a check 3,540,000 ms after the last key reposts itself, and the
     * next one, 60,000 ms later, shows the dialog.
     */
    private Runnable playerInteractionRunnable = new Runnable() {
        @Override
        public void run() {
            // A finishing activity neither checks nor reposts, so the chain ends with the
            // activity.
            if (!MainActivity.this.isFinishing()) {
                YuppLog.e(TAG, "#playerInteractionRunnable#lastInteractedTime :: " + lastInteractedTime);
                YuppLog.e(TAG, "#playerInteractionRunnable#userPreferredStandByTime :: " + userPreferredStandByTime);
                YuppLog.e(TAG, "#playerInteractionRunnable#(System.currentTimeMillis() - lastInteractedTime) :: " + (System.currentTimeMillis() - lastInteractedTime));

                // With no interaction time recorded yet, no decision is made and the check simply
                // waits another minute.
                if (lastInteractedTime > 0) {
                    if ((System.currentTimeMillis() - lastInteractedTime) >= userPreferredStandByTime) {
                        // After the dialog is shown nothing is reposted, so checks stop until
                        // startPlayerInteractionHandler runs again on the next key or item open.
                        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                            ((ExoPlayerFragmentNew) mPlayerFragment).showPlayerInteractionDialog();
                        } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                            ((MediaPlayerFragment) mPlayerFragment).showPlayerInteractionDialog();
                        }
                    } else {
                        // 1 * 60 * 1000 is 60,000 ms, the polling interval used for every repost
                        // of this check.
                        playerInteractionHandler.postDelayed(playerInteractionRunnable, 1 * 60 * 1000);
                    }
                } else {
                    playerInteractionHandler.postDelayed(playerInteractionRunnable, 1 * 60 * 1000);
                }
            }
        }
    };

    static {
        // Lets AppCompat load vector drawables from resources on older platform versions; it is
        // static so it runs before any view of this activity is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated text views get the fonts that
        // library is set up with.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Builds the views, queues the player fragments and starts the SDK; the home browse fragment
     * and the consent, expiry and recommendation steps wait for the SDK success callback.
     * Session-expired launch flags, back-stack tracking, the app update prompt, the FIRETV EPG
     * fetch and the renew button are handled right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Publishes this instance through the static activity field for the live player's ad
        // events.
        activity = this;
        // Shows the channel number typed on the remote (dispatchKeyEvent hands it the digits).
        remoteKeyFragment = new RemoteKeyFragment();
        // Added over android.R.id.content so the channel-number overlay sits above the whole
        // activity layout, not inside a layout container.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, remoteKeyFragment).commit();

        // Keeps the display awake for as long as this activity's window is shown, so playback is
        // not cut off by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        subscriptionNotificationLayout = (LinearLayout) findViewById(R.id.subscription_notification_layout);
        packageExpiryMessage = (AppCompatTextView) findViewById(R.id.package_expiry_message);
        package_expire_close = (ImageView) findViewById(R.id.package_expire_close);

        // Swaps between the hover and normal close icons, since a remote-driven UI shows focus
        // only through this image change.
        package_expire_close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    package_expire_close.setImageResource(R.drawable.us_ic_close_hover);
                } else {
                    package_expire_close.setImageResource(R.drawable.us_ic_close);
                }
            }
        });

        actionWaysToRenew = (AppCompatButton) findViewById(R.id.action_ways_to_renew);
        // Must be assigned before setUpPlayerFragments, which reads the dock and player
        // preferences through it.
        mPreferenceUtils = PreferenceUtils.instance(this);

        // Must run before setUpPlayerFragments, which places fragments into videoFrame and
        // infoFrame by their ids.
        setUpPlayerUIElements();

        // Opened here but committed only in the SDK success callback, after the player fragments
        // below have already been committed in their own transactions.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        setUpPlayerFragments();

        sessionExpired = false;

        // Everything that needs an initialised SDK runs in onSuccess. onFailure is empty, so on
        // failure no home fragment is committed and no consent, expiry or first-launch steps run.
        YuppTVSDK.init(this.getApplicationContext(), DeviceConfiguration.DEVICE_ID, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
            @Override
            public void onFailure(Error error) {
            }

            @Override
            public void onSuccess(String SDKId) {
                YuppTVSDK.setLogEnabled(false);
                sessionExpired = false;
                // The media and user managers each get a listener; either one marks the session
                // expired and shows the session-expired dialog with the SDK error message.
                YuppTVSDK.getInstance().getMediaManager().sessionListener(new SessionListner() {
                    @Override
                    public void onSessionExpired(Error error) {
                        sessionExpired = true;
                        showSessionExpiredDialog(error.getMessage());
                    }
                });
                YuppTVSDK.getInstance().getUserManager().sessionListener(new SessionListner() {
                    @Override
                    public void onSessionExpired(Error error) {
                        sessionExpired = true;
                        showSessionExpiredDialog(error.getMessage());
                    }
                });

                // ColdStart Country
                try {
                    // The check is a substring test: with OTP login countries "IN,US" and session
                    // country "IN", contains matches and requestFreeTrialApi becomes true. Any
                    // exception, such as a null client info or country list, is swallowed and
                    // leaves the flag false.
                    ClientInfo clientInfo = YuppTVSDK.getInstance().getPreferenceManager().getClientInfo();
                    if (clientInfo != null && clientInfo.getParams() != null && !clientInfo.getParams().getOtpLoginCountries().isEmpty()) {
                        String otpLoginCountry = clientInfo.getParams().getOtpLoginCountries();
                        if (otpLoginCountry.contains("*")) {
                            requestFreeTrialApi = true;
                        } else {
                            if (otpLoginCountry.contains(YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode())) {
                                requestFreeTrialApi = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                YuppTVSDK.getInstance().getPreferenceManager().setLocalyticsEventSource("");

                /*Calling Application Configuration API for getting FireTVAPIDelayInMillis Count.*/
                if (YuppTVSDK.getInstance().getPreferenceManager().getConfigurationData() == null) {
                    // Fetched only when no configuration is cached; the result stores
                    // FireTVAPIDelayInMillis in preferences.
                    getAppConfigurations();
                }

                // Arguments for the home section: target page, "Home" title and section screen
                // type, plus any deep-link item copied below.
                Bundle bundle = new Bundle();
                SectionFragment fragment = new SectionFragment();

                /*Handle deepLink with home Deep-Link content*/
                bundle.putString(Constants.TARGET_PAGE, TargetPage.EVBEREN_HOME.getValue());
                bundle.putString(Constants.TITLE, "Home");
                bundle.putString(Constants.SCREEN_TYPE, ScreenType.SECTION_SCREEN.getValue());

                try {
                    // A deep-link item arrives as a Serializable under ITEM inside the nested
                    // KEY_ID bundle; a missing nested bundle throws and is caught, which only logs
                    // that nothing was added.
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Constants.KEY_ID)
                            && getIntent().getExtras().getBundle(Constants.KEY_ID).containsKey(Constants.ITEM)) {
                        bundle.putSerializable(Constants.ITEM, getIntent().getExtras().getBundle(Constants.KEY_ID).getSerializable(Constants.ITEM));
                        YuppLog.e(TAG, "ITEM ADDED");
                    } else {
                        YuppLog.e(TAG, "ITEM NOT ADDED");
                    }
                } catch (Exception e) {
                    YuppLog.e(TAG, "ITEM NOT ADDED");
                }

                try {
                    // An app-recommendation item is read the same way but as a Parcelable under
                    // ITEM_APP_RECOMMENDATION, so both kinds can be passed to the home fragment
                    // together.
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Constants.KEY_ID)
                            && getIntent().getExtras().getBundle(Constants.KEY_ID).containsKey(Constants.ITEM_APP_RECOMMENDATION)) {
                        bundle.putParcelable(Constants.ITEM_APP_RECOMMENDATION, getIntent().getExtras().getBundle(Constants.KEY_ID).getParcelable(Constants.ITEM_APP_RECOMMENDATION));
                        YuppLog.e(TAG, "ITEM ADDED");
                    } else {
                        YuppLog.e(TAG, "ITEM NOT ADDED");
                    }
                } catch (Exception e) {
                    YuppLog.e(TAG, "ITEM NOT ADDED");
                }

                fragment.setArguments(bundle);
                // Commits the transaction opened in onCreate, replacing whatever is in the browse
                // container with the home section.
                fragmentTransaction.replace(R.id.main_browse_fragment, fragment);
                fragmentTransaction.commit();

                // Without stored consent the consent flow runs first; otherwise the free-trial
                // request is called directly.
                if (!PreferenceUtils.instance(MainActivity.this)
                        .getBooleanPreference("pref_key_is_user_consented")) {
                    getUserConsentStatus();
                } else {
                    requestFreeTrialList();
                }

                // The expiry bar is checked only until the user closes it; the close button below
                // stores that choice, so it is not checked again on later launches.
                if (!PreferenceUtils.instance(MainActivity.this)
                        .getBooleanPreference("pref_key_pack_expiry_close_button")) {
                    getPackageExpiryDetails();
                }

                // Closing hides the icon and the bar and stores
                // "pref_key_pack_expiry_close_button" as true, which stops every later
                // getPackageExpiryDetails call in this class.
                package_expire_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        package_expire_close.setVisibility(View.GONE);
                        toggleSubscriptionNotificationBar(false);
                        PreferenceUtils.instance(MainActivity.this)
                                .setBooleanPreference("pref_key_pack_expiry_close_button", true);
                    }
                });

                YuppLog.e(TAG, "Build.VERSION ::" + Build.VERSION.SDK_INT);
                //Check for first app launch
                if (!(mPreferenceUtils.getFirstLaunch() == 1)) {
                    mPreferenceUtils.setFirstLaunch(1);
					/*Get the Recommendation Item data which is first time & will add Recommendation Item*/
                    RecommendationHelper.getInstance().getRecommendedData(MainActivity.this);
                }
            }
        });

        // getExtras() is null when the activity is launched without extras, and the
        // NullPointerException that follows is caught, leaving bundle null.
        Bundle bundle = null;
        try {
            bundle = getIntent().getExtras().getBundle(Constants.KEY_ID);
        } catch (NullPointerException e) {
        }
        // A launching intent can carry KEY_IS_SESSION_EXPIRED true in the nested KEY_ID bundle,
        // and its message is then shown in the session-expired dialog at once.
        if (bundle != null
                && getIntent().getExtras().containsKey(Constants.KEY_ID)
                && bundle.containsKey(Constants.KEY_IS_SESSION_EXPIRED)
                && bundle.getBoolean(Constants.KEY_IS_SESSION_EXPIRED)) {
            Bundle extras = bundle;
            showSessionExpiredDialog(extras.getString(Constants.KEY_SESSION_EXPIRED_MESSAGE));
        }

        // On every back-stack change the list of fragments in the browse container is rebuilt, the
        // double-back counter is reset, and, after a back press, the visible fragment gets
        // onResume by hand.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            childFragment.clear();
            // getFragments returns every attached fragment, including the player, info and
            // remote-key fragments, so only those whose id is the browse container are kept.
            List<Fragment> list = getSupportFragmentManager().getFragments();
            for (Fragment fragment : list) {
                if (fragment.getId() == R.id.main_browse_fragment) {
                    childFragment.add(fragment);
                }
            }
            backPressCount = 0;
            if (callOnResume) {
                callCurrentFragmentsOnResume();
                callOnResume = false;
            }
        });
        /*checking for app update*/
        checkForAppUpdate();

        /*Getting Epg data Here For FireTv*/
        YuppLog.e(TAG, "OncreateEpgDataApiCall" + RichFeedUtil.allChannelsList);
        // EPG data is fetched here only when no channel list is cached and no page has been
        // loaded, and only on FIRETV devices.
        if (RichFeedUtil.allChannelsList == null && RichFeedUtil.pazeSize == 0) {
            if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                YuppLog.e(TAG, "OncreateEpgDataApiCall");
                getEpgData();
            }
        }

        // Focus is shown by text colour alone: safety orange when focused, white otherwise.
        actionWaysToRenew.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                actionWaysToRenew.setTextColor(getResources().getColor(R.color.us_safety_orange));
            } else {
                actionWaysToRenew.setTextColor(getResources().getColor(R.color.us_white));
            }
        });

        // Devices other than ANDROIDTV show the ways-to-renew dialog with the joined customer care
        // numbers; ANDROIDTV goes to the packages screen with "Home" as the source.
        actionWaysToRenew.setOnClickListener(v -> {
            if (DeviceConfiguration.DEVICE_ID != Device.ANDROIDTV) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("dialog_key_customer_care_numbers", mCustomerCareNumbers);
                NavigationUtils.showDialog(this, DialogType.DIALOG_WAYS_TO_RENEW_SUBSCRIPTION, params, null);
            } else {
                /*moved to packages screen*/
                NavigationUtils.navigateToPackages(MainActivity.this, "Home");
            }
        });

        // Seeds the idle clock with the launch time so the first idle check is measured from now,
        // not from 0.
        lastInteractedTime = System.currentTimeMillis();
        // The idle limit from preferences is read once here; later changes to that preference take
        // effect on the next onCreate.
        userPreferredStandByTime = mPreferenceUtils.getLongPreference("pref_key_player_interaction_time");
        YuppLog.e(TAG, "#APP_REC#onResume");

        // Requests the advertising id through PlayerUtils using the application context.
        new PlayerUtils().getAdvertisingId(getApplicationContext());
    }

    /**
     * Stores FireTVAPIDelayInMillis from the app configuration in preferences, or 0 if the request
     * fails, so readers always find a value after the call completes.
     */
    public void getAppConfigurations() {
        YuppTVSDK.getInstance().getStatusManager().getAppConfigurations(new StatusManager.StatusCallback<AppConfig>() {
            @Override
            public void onSuccess(AppConfig appConfig) {
                YuppLog.e(TAG, "Appconfig onSuccess :: " + appConfig.getClientConfigs());
                PreferenceUtils.instance(MainActivity.this)
                        .setIntPreference("FireTVAPIDelayInMillis", appConfig.getClientConfigs().getFireTVAPIDelayInMillis());
            }

            @Override
            public void onFailure(Error error) {
                YuppLog.e(TAG, "Appconfig onFailure :: " + error.getMessage());
                PreferenceUtils.instance(MainActivity.this)
                        .setIntPreference("FireTVAPIDelayInMillis", 0);
            }
        });
    }

    /**
     * Delegates the EPG sync request to NavigationUtils; called from onCreate on FIRETV and after
     * sign-in, sign-up or logout results.
     */
    public void getEpgData() {
        NavigationUtils.callEpgSyncApiCall(this);
    }

    /**
     * Re-arms the back and guide flags, replays the last item if the screen was off at pause,
     * restarts the idle timer for a minimized player, and asks the SDK for a new session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        backPressCount = 0;
        userExitedPlayer = false;
        navigateToTVGuideFragment = true;

        // isScreenON still holds the value sampled in onPause, so false means the activity was
        // paused because the screen turned off; the item is then passed to goToDetail again.
        if (!isScreenON && itemObject != null) {
            goToDetail(itemObject, screenSource, dayCode);
        }
        // Sampled after the replay check so the next onPause and onResume pair compares fresh
        // values.
        isScreenON = Utils.isScreenOn(this);

        // Only the minimized player restarts the idle timer here; onPause cancelled it in that
        // same state.
        if (playerCurrentState == PLAYER_STATE_MINIMIZED) {
            if (mPlayerFragment != null) {
                startPlayerInteractionHandler();
            }
        }

        if (YuppTVSDK.getInstance() != null) {
            // Runs on every resume once the SDK instance exists, with false passed as the
            // argument.
            YuppTVSDK.createNewSession(false);
        }
    }

    /**
     * Sends a recommendations update unless isUpdateRecommendation was cleared, samples the screen
     * state, and stops the idle timer for a minimized player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isUpdateRecommendation) {
            /*Updating Recommendations*/
            RecommendationHelper.getInstance().updateRecommendationsApi(this);
        }
        YuppLog.e(TAG, "#APP_REC#onPause");
        isScreenON = Utils.isScreenOn(this);

        // Mirrors onResume: the timer is cancelled only in the minimized state, which is also the
        // only state onResume restarts it in.
        if (playerCurrentState == PLAYER_STATE_MINIMIZED && mPlayerFragment != null) {
            if (playerInteractionHandler != null && playerInteractionRunnable != null) {
                playerInteractionHandler.removeCallbacks(playerInteractionRunnable);
            }
        }
    }

    /**
     * Refreshes the expiry bar, then either finishes at once for a partner deep link or lets
     * handleBackStack act on player state and the support back stack before the two-press exit at
     * the root.
     */
    @Override
    public void onBackPressed() {
        YuppLog.e(TAG, "#onBackPressed");

        if (!PreferenceUtils.instance(MainActivity.this)
                .getBooleanPreference("pref_key_pack_expiry_close_button")) {
            getPackageExpiryDetails();
        }

        // Makes the back-stack listener call onResume on the fragment that becomes visible after
        // this press.
        callOnResume = true;
        navigateToSearchFragment = true;
        navigateToTVGuideFragment = true;
        // In a partner deep-link session back leaves the activity right away after saving the
        // player position and duration.
        if (PreferenceUtils.instance(this).getBooleanPreference("pref_key_deeplink_patner_id")) {
            // Position and duration are saved only when positive and otherwise set to -1; for
            // example a player at 0 ms stores -1 as its position.
            if (mPlayerFragment instanceof ExoPlayerFragmentNew && ((ExoPlayerFragmentNew) mPlayerFragment).player != null) {
                ((ExoPlayerFragmentNew) mPlayerFragment).playercurrentposition = (((ExoPlayerFragmentNew) mPlayerFragment).player.getCurrentPosition() > 0) ? ((ExoPlayerFragmentNew) mPlayerFragment).player.getCurrentPosition() : -1;
                ((ExoPlayerFragmentNew) mPlayerFragment).playerduration = (((ExoPlayerFragmentNew) mPlayerFragment).player.getDuration() > 0) ? ((ExoPlayerFragmentNew) mPlayerFragment).player.getDuration() : -1;
            }
            // History is added here only when NavigationUtils.isOneplusTV() is true; other devices
            // finish without it.
            if (NavigationUtils.isOneplusTV()) {
                NavigationUtils.addHistory(this, mPlayerFragment);
            }
            finish();
        } else {
            // A true result means the player or a support back-stack entry consumed the press.
            if (handleBackStack()) {
                return;
            }
            // getFragmentManager() is the platform manager, separate from the support manager that
            // handleBackStack counts.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                // The second press at the root removes and destroys the player fragment, ignoring
                // any exception from that, and then performs the normal back action.
                if (backPressCount > 0) {
                    try {
                        if (mPlayerFragment != null) {
                            getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commit();
                            mPlayerFragment.onDestroy();
                        }
                    } catch (Exception e) {
                    }
                    super.onBackPressed();
                } else {
                    // The first press only counts and shows the press-back toast; a back-stack
                    // change or onResume in between resets the count to 0.
                    backPressCount++;
                    Toast.makeText(MainActivity.this, R.string.press_back, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Sends the recommendations update here and clears isUpdateRecommendation, so
                // onPause no longer sends it.
                RecommendationHelper.getInstance().updateRecommendationsApi(this);
                isUpdateRecommendation = false;
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Forwards the result to the browse fragment, then refreshes expiry and EPG after account
     * changes, exits the player after account or player-activity results, replays the item after
     * packages, rebuilds the player after sign-out, and always re-runs the consent check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        YuppLog.d(TAG, "#onActivityResult :: requestCode " + requestCode + "   resultCode - " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // The browse fragment receives the result first, because it started most of these
        // activities.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);

            YuppLog.e(TAG, "onActivityResultgetEpgData" + fragment);
            YuppLog.e(TAG, "onActivityResultgetEpgData requestCode" + requestCode);

            // A successful sign-in, sign-up or sign-out refreshes the expiry bar unless it was
            // closed, and clears the reload-data preference.
            if ((requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP || requestCode == Constants.REQUEST_CODE_SIGN_OUT) && resultCode == RESULT_OK) {
                if (!PreferenceUtils.instance(MainActivity.this)
                        .getBooleanPreference("pref_key_pack_expiry_close_button")) {
                    getPackageExpiryDetails();
                }

                PreferenceUtils.instance(this).setBooleanPreference("pref_key_reload_data", false);
            }
            YuppLog.e(TAG, "onActivityResultgetEpgData" + Constants.isAppLicationLogout);
            // EPG is fetched again after sign-in or sign-up whatever the result code, and after
            // any result while Constants.isAppLicationLogout is true.
            if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP
                    || Constants.isAppLicationLogout == true) {

                /*Calling Epg Api on*/
                getEpgData();
            }
        }
        // A successful account change or player-activity result exits the docked player so it does
        // not keep playing under the old account.
        if ((requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP || requestCode == Constants.REQUEST_CODE_SIGN_OUT
                || requestCode == Constants.REQUEST_CODE_PLAYER_ACTIVITY) && resultCode == RESULT_OK) {
            exitPlayer();
        }
        // After returning from packages, reload data is requested and the same item is passed to
        // goToDetail again.
        if (requestCode == Constants.REQUEST_CODE_PACKAGES && itemObject != null) {
            PreferenceUtils.instance(this).setBooleanPreference("pref_key_reload_data", true);
            goToDetail(itemObject, screenSource, dayCode);
        }
        // After sign-out, a dock-enabled build with no player fragment gets one created again.
        if (requestCode == Constants.REQUEST_CODE_SIGN_OUT) {
            if (PreferenceUtils.instance(this).getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
                if (mPlayerFragment == null) {
                    setUpPlayerFragments();
                }
            }
        }
        // Runs after every result, so returning from any activity can bring up a consent dialog.
        getUserConsentStatus();
    }

    /**
     * Shows the spinner, calls the SDK free-trial activation with the given id, and reports the
     * result in a success or failure dialog; the spinner is hidden in both callbacks.
     */
    private void activateFreeTrial(int freeTrialId) {
        YuppLog.e(TAG, "#activateFreeTrial");
        progressBar.setVisibility(View.VISIBLE);
        YuppTVSDK.getInstance().getStatusManager().activateFreeTrial(freeTrialId, new StatusManager.StatusCallback<ActivateFreeTrialResponse>() {
            @Override
            public void onSuccess(ActivateFreeTrialResponse mActivateFreeTrialResponse) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("dialog_key_heading", mActivateFreeTrialResponse.getMessage());
                param.put("dialog_key_message", "Enjoy all the premium content across EvbeRen");
                param.put("dialog_key_action_label", getString(R.string.action_start_watching));
                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_SUCCESS_POPUP, param, null);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Error error) {
                progressBar.setVisibility(View.GONE);
                HashMap<String, Object> param = new HashMap<>();
                param.put("dialog_key_message", error.getMessage());
                param.put("dialog_key_action_label", getString(R.string.action_cancel));
                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_FAILURE_POPUP, param, null);
            }
        });
    }

    /**
     * Records now as the last interaction and replaces any pending idle check with a new one a
     * minute ahead; nothing is scheduled while the player is hidden.
     */
    public void startPlayerInteractionHandler() {
        lastInteractedTime = System.currentTimeMillis();
        // Removing before posting keeps at most one idle check pending, even though this runs on
        // every key event.
        playerInteractionHandler.removeCallbacks(playerInteractionRunnable);
        if (playerCurrentState != PLAYER_STATE_HIDED) {
            playerInteractionHandler.postDelayed(playerInteractionRunnable, 1 * 60 * 1000);
        }
    }

    /*Fetches the logged-in user's package expiry details and shows the subscription notification bar.*/
    private void getPackageExpiryDetails() {
        // Only a logged-in user on Device.LEBARA or Device.LEBARA_COSHIP triggers the expiry
        // request; everyone else has the bar hidden.
        if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
            if (DeviceConfiguration.DEVICE_ID == Device.LEBARA
                    || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                YuppTVSDK.getInstance().getStatusManager().getPackageExpiryDetails(new StatusManager.StatusCallback<PackageExpiryResponse>() {
                    @Override
                    public void onSuccess(PackageExpiryResponse success) {
                        if (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) {
                            if (success.getExpiresInDays() != null && success.getExpiresInDays() > 15) {
                                package_expire_close.setVisibility(View.VISIBLE);
                            }
                            if (success.getExpiresInDays() != null && success.getExpiresInDays() == 0) {
                                actionWaysToRenew.setText(getString(R.string.subscribe));
                            } else {
                                actionWaysToRenew.setText(getString(R.string.action_ways_to_renew));
                            }
                        }
                        /*Adding Toll free Numbers*/
                        mCustomerCareNumbers = null;
                        // Numbers are joined with "/": for ["111", "222"] the first pass stores
                        // "111" and the second gives "111/222". mCustomerCareNumbers is reset to
                        // null first, so repeat calls do not append to the old list.
                        for (String toll_free_number : success.getTollFreeNumbers()) {
                            if (mCustomerCareNumbers != null && !mCustomerCareNumbers.isEmpty()) {
                                mCustomerCareNumbers = mCustomerCareNumbers + "/" + toll_free_number;
                            } else {
                                mCustomerCareNumbers = toll_free_number;
                            }
                        }
                        // The bar is shown only after the message and numbers are set; a failed
                        // request hides it.
                        packageExpiryMessage.setText(success.getMessage());
                        toggleSubscriptionNotificationBar(true);
                    }

                    @Override
                    public void onFailure(Error error) {
                        toggleSubscriptionNotificationBar(false);
                    }
                });
            } else {
                toggleSubscriptionNotificationBar(false);
            }
        } else {
            toggleSubscriptionNotificationBar(false);
        }
    }

    /**
     * Null-safe, so it can be called before or after the layout field is assigned.
     */
    public void toggleSubscriptionNotificationBar(boolean value) {
        if (subscriptionNotificationLayout != null) {
            subscriptionNotificationLayout.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }

    //lyca migration
    public void lycaBoxActaivatedPopup() {
        // Both the button and dismiss paths clear "pref_key_lyca_migartion_success", so the
        // migrated message appears only once per time that flag is set.
        final HashMap<String, Object> param = new HashMap<>();
        param.put("dialog_key_message", "Successfully Migrated");
        param.put("dialog_key_action_label", "OK");

        NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, param, new DialogListener() {
            @Override
            public void onButtonClicked(Button view) {
                YuppLog.e("TAG", "onButtonClicked");
                PreferenceUtils.instance(MainActivity.this)
                        .setBooleanPreference("pref_key_lyca_migartion_success", false);
            }

            @Override
            public void onDismiss() {
                YuppLog.e("TAG", "onDismiss");
                PreferenceUtils.instance(MainActivity.this)
                        .setBooleanPreference("pref_key_lyca_migartion_success", false);
            }
        });
    }

    /*Call Terms And Condition Consent Api*/
    private void getUserConsentStatus() {
        YuppLog.e("UserConesent", "@@@@@@@@@@@@" + YuppTVSDK.getInstance()
                .getPreferenceManager().getSessionCountryCode());
        // A session country of "IN" skips consent entirely and only logs. Elsewhere the SDK is
        // asked only while "pref_key_is_user_consented" is false; once it is true only the
        // migration popup check remains.
        if (YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode() != null &&
                YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN")) {
            YuppLog.e("UserConesent", "********" + YuppTVSDK.getInstance()
                    .getPreferenceManager().getSessionCountryCode());
        } else if (!PreferenceUtils.instance(MainActivity.this)
                .getBooleanPreference("pref_key_is_user_consented")) {
            YuppTVSDK.getInstance().getStatusManager().getUserConsentStatus(new StatusManager.StatusCallback<UserConsent>() {
                @Override
                public void onSuccess(UserConsent userConsents) {

                    // Server consent of 1 counts as complete only when cookie consent is also
                    // stored locally; then both flags are stored and the free-trial request runs.
                    if (userConsents.getConsented() == 1
                            && PreferenceUtils.instance(MainActivity.this)
                            .getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
                        PreferenceUtils.instance(MainActivity.this)
                                .setBooleanPreference("pref_key_is_user_consented", true);
                        PreferenceUtils.instance(MainActivity.this)
                                .setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                        requestFreeTrialList();
                    } else {
                        // A consent dialog is about to be shown, so a docked player is stopped
                        // first; a missing dock preference throws and is ignored.
                        try {
                            if (PreferenceUtils.instance(MainActivity.this)
                                    .getStringPreference("pref_key_is_dock_enabled")
                                    .equalsIgnoreCase("true")) {
                                exitPlayer();
                            }
                        } catch (Exception e) {
                        }

                        final HashMap<String, Object> param = new HashMap<>();
                        // The consent value from the server is passed as the dialog's consent id,
                        // for example "1" in the cookie-only case.
                        param.put("dialog_key_customer_consent_id", userConsents.getConsented() + "");
                        // Consent of 1 without local cookie consent shows a cookie-only dialog
                        // with the cookie message and policy link.
                        if (userConsents.getConsented() == 1
                                && (!PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie"))) {
                            param.put("dialog_key_message", userConsents.getPoliciesInfo().getCookieMessage());

                            List<PolicyURL> polices = userConsents.getPoliciesInfo().getPolicyURLs();
                            if (polices != null) {
                                // The first policy whose title contains "Cookie Policy" supplies
                                // the link and stops the loop.
                                for (PolicyURL policyURLString : polices) {
                                    if (policyURLString.getTitle().contains("Cookie Policy") && (!PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_user_consented_for_cookie"))) {
                                        param.put("dialog_key_cookie_policy_url", policyURLString.getUrl());
                                        break;
                                    }
                                }
                            }

                            // The button stores cookie consent and may show the migration popup;
                            // dismissal moves on to the free-trial request.
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT, param, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button view) {
                                    PreferenceUtils.instance(MainActivity.this)
                                            .setBooleanPreference("pref_key_is_user_consented_for_cookie", true);

                                    /*Lyca Dialog Popup*/
                                    if (PreferenceUtils.instance(MainActivity.this).
                                            getBooleanPreference("pref_key_lyca_migartion_success") == true) {
                                        lycaBoxActaivatedPopup();
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                    requestFreeTrialList();
                                }
                            });
                            // General consent is stored as soon as the cookie dialog is shown,
                            // before any button is pressed.
                            PreferenceUtils.instance(MainActivity.this)
                                    .setBooleanPreference("pref_key_is_user_consented", true);
                        } else {
                            // Any other consent value gets a privacy dialog: with the cookie text
                            // and both links while cookie consent is missing, or with the privacy
                            // text and link alone once it is stored.
                            List<PolicyURL> policyURLStrings = userConsents.getPoliciesInfo().getPolicyURLs();
                            if (PreferenceUtils.instance(MainActivity.this)
                                    .getBooleanPreference("pref_key_is_user_consented_for_cookie") == false) {
                                param.put("dialog_key_message", userConsents.getPoliciesInfo().getPrivacyAndCookieMessage());

                                if (policyURLStrings != null) {
                                    // Each matching title overwrites the same key, so when several
                                    // policies match the last URL in the list is used.
                                    for (PolicyURL policyUrlString : policyURLStrings) {
                                        if (policyUrlString.getTitle().contains("Privacy Policy")) {
                                            param.put("dialog_key_privacy_policy_url", policyUrlString.getUrl());
                                        } else if (policyUrlString.getTitle().contains("Cookie Policy") && (PreferenceUtils.instance(MainActivity.this)
                                                .getBooleanPreference("pref_key_is_user_consented_for_cookie") == false)) {
                                            param.put("dialog_key_cookie_policy_url", policyUrlString.getUrl());
                                        }
                                    }
                                }
                            } else {
                                param.put("dialog_key_message", userConsents.getPoliciesInfo().getPrivacyMessage());

                                if (policyURLStrings != null) {
                                    for (PolicyURL policyUrlString : policyURLStrings) {
                                        if (policyUrlString.getTitle().contains("Privacy Policy")) {
                                            param.put("dialog_key_privacy_policy_url", policyUrlString.getUrl());
                                        }
                                    }
                                }
                            }

                            // Here the button must also send the consent to the server; dismissal
                            // continues to the free-trial request either way.
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT, param, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button view) {
                                    /*Update the user's consent on the server*/
                                    progressBar.setVisibility(View.VISIBLE);
                                    // Both consent flags are stored only after the server accepts
                                    // the update; on failure only the spinner is hidden, so the
                                    // dialog comes back on the next check.
                                    YuppTVSDK.getInstance().getUserManager().updateUserConsent(new UserManager.UserCallback<String>() {
                                        @Override
                                        public void onSuccess(String success) {
                                            progressBar.setVisibility(View.GONE);
                                            PreferenceUtils.instance(MainActivity.this)
                                                    .setBooleanPreference("pref_key_is_user_consented", true);
                                            PreferenceUtils.instance(MainActivity.this)
                                                    .setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                                            /*Lyca Dialog Popup*/
                                            if (PreferenceUtils.instance(MainActivity.this).
                                                    getBooleanPreference("pref_key_lyca_migartion_success") == true) {
                                                lycaBoxActaivatedPopup();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error error) {
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void onDismiss() {
                                    requestFreeTrialList();
                                }
                            });
                        }

                    }
                }

                // A null error does nothing. A cookie-consent-required error without local cookie
                // consent shows a cookie dialog built from the error data; other errors fall
                // through below.
                @Override
                public void onFailure(Error error) {
                    if (error != null) {
                        if (error.getCode() == Constants.COOKIE_CONSENT_IS_REQUIRED
                                && (!PreferenceUtils.instance(MainActivity.this)
                                .getBooleanPreference("pref_key_is_user_consented_for_cookie"))) {
                            final HashMap<String, Object> param = new HashMap<>();
                            param.put("dialog_key_customer_consent_id", error.getCode() + "");

                            // Without error data the dialog gets no message or link, only the
                            // consent id.
                            if (error.getData() != null) {
                                param.put("dialog_key_message", error.getData().getCookieMessage());
                                param.put("dialog_key_cookie_policy_url", error.getData().getCookieUrl());
                            }
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT, param, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button view) {
                                    PreferenceUtils.instance(MainActivity.this)
                                            .setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                                    if (PreferenceUtils.instance(MainActivity.this).
                                            getBooleanPreference("pref_key_lyca_migartion_success") == true) {
                                        lycaBoxActaivatedPopup();
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                    /*Call FreeTrailPlan*/
                                    requestFreeTrialList();
                                }
                            });
                        } else {
                            // Codes 105 and 401 store both consent flags as true, so later checks
                            // skip the consent request; every other code only continues to the
                            // free-trial request.
                            if (error.getCode() == 105 || error.getCode() == 401) {
                                PreferenceUtils.instance(MainActivity.this)
                                        .setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
                                PreferenceUtils.instance(MainActivity.this)
                                        .setBooleanPreference("pref_key_is_user_consented", true);
                                requestFreeTrialList();
                            } else {
                                requestFreeTrialList();
                            }
                        }
                    }
                }
            });
        } else {
            // Already consented: the only remaining step is the one-time migration popup.
            if (PreferenceUtils.instance(MainActivity.this).
                    getBooleanPreference("pref_key_lyca_migartion_success") == true) {
                lycaBoxActaivatedPopup();
            }
        }
    }

    /**
     * With no tracked fragments anything counts as top; otherwise only the last fragment found in
     * the browse container on the last back-stack change does.
     */
    public boolean isThisTopFragment(Fragment fragment) {
        if (childFragment.size() < 1) {
            return true;
        }
        return fragment.equals(childFragment.get(childFragment.size() - 1));
    }

    /**
     * Calls onResume directly rather than through the lifecycle; it throws if the browse container
     * is empty.
     */
    private void callCurrentFragmentsOnResume() {
        YuppLog.e(TAG, "#callCurrentFragmentsOnResume#onResume");
        getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment).onResume();
    }

    /**
     * Not run on CLOUDWALKER or LYCATV devices; elsewhere a version number above 91 in the client
     * info brings up an update dialog, forced when the update type is 1 and optional otherwise.
     */
    private void checkForAppUpdate() {
        if (DeviceConfiguration.DEVICE_ID != Device.CLOUDWALKER && DeviceConfiguration.DEVICE_ID != Device.LYCATV) {
            ClientInfo clientInfo = YuppTVSDK.getInstance().getPreferenceManager().getClientInfo();
            String currentVersionName = clientInfo.getVersionNumber();
            // The client version is parsed as an integer, so it must be a plain number string.
            int currentVersionCode = Integer.parseInt(currentVersionName);

            if (currentVersionCode > 91) {
                //For upgrade Type = 1, app will force the user to update on his device.
                if (clientInfo.getUpdateType() == 1) {
                    // Only a proceed label is supplied, so the forced dialog offers no cancel
                    // action; an empty description falls back to the default text.
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("dialog_key_message", !clientInfo.getDescription().isEmpty() ? clientInfo.getDescription() : "A new version of the app is available.");
                    param.put("dialog_key_action_label", getString(R.string.action_proceed));
                    NavigationUtils.showDialog(this, DialogType.DIALOG_POPUP_MESSAGE, param, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button view) {
                            // The listener acts only on the proceed tag and does nothing offline
                            // except show a toast.
                            if (((String) view.getTag()).equalsIgnoreCase(getString(R.string.action_proceed))) {
                                if (Utils.checkForInternet(MainActivity.this)) {
                                    // Device.LEBARA and Device.LEBARA_COSHIP hand the APK download
                                    // URL to an external launcher activity, then finish this one.
                                    if (DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                                        /*Invoking Lebara Launcher Activity to download & Install APK for force Update.*/
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.lebara.launcher", "com.scope.evberen.launcher.DownloadInstallApkActivity"));
                                        intent.putExtra("urlpath", clientInfo.getParams().getApkDownloadURL());
                                        startActivity(intent);
                                        finish();
                                    } else if (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    } else if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                                        // FIRETV tries the store app scheme first and the web URL
                                        // if no app handles it, then finishes this activity.
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName)));
                                        }
                                        finish();
                                    } else if (DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                                        // Device.SCOPE opens an external app-store detail screen
                                        // with the app id extra; this activity keeps running.
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.changhong.gdappstore", "com.changhong.gdappstore.activity.DetailActivity"));
                                        intent.putExtra("appid", 28);
                                        startActivity(intent);
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.error_checkinternet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                }

                //Otherwise the update is optional: the user can cancel and keep using the current version.
                else {
                    // The optional dialog adds a cancel label; only the proceed tag is acted on
                    // below, so cancel just closes the dialog.
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("dialog_key_message",
                            !clientInfo.getDescription().isEmpty() ? clientInfo.getDescription() : "A new version of the app is available.");
                    param.put("dialog_key_action_label", getString(R.string.action_cancel));
                    param.put("dialog_key_action_label2", getString(R.string.action_proceed));
                    NavigationUtils.showDialog(this, DialogType.DIALOG_POPUP_MESSAGE, param, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button view) {
                            // Proceed handling is the same per-device store launch as the forced
                            // path.
                            if (((String) view.getTag()).equalsIgnoreCase(getString(R.string.action_proceed))) {
                                if (Utils.checkForInternet(MainActivity.this)) {
                                    if (DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                                        /*Invoking Lebara Launcher Activity to download & Install APK for force Update.*/
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.lebara.launcher", "com.scope.evberen.launcher.DownloadInstallApkActivity"));
                                        intent.putExtra("urlpath", clientInfo.getParams().getApkDownloadURL());
                                        startActivity(intent);
                                        finish();
                                    } else if (DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    } else if (DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appPackageName)));
                                        }
                                        finish();
                                    } else if (DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.changhong.gdappstore", "com.changhong.gdappstore.activity.DetailActivity"));
                                        intent.putExtra("appid", 28);
                                        startActivity(intent);
                                    }
                                } else {
                                    Toast.makeText(MainActivity.this, getString(R.string.error_checkinternet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds the player containers, records the display size used for the maximized player, and
     * starts with the player area hidden.
     */
    private void setUpPlayerUIElements() {
        playerTopFrame = (RelativeLayout) findViewById(R.id.player_top_frame);
        videoFrame = (FrameLayout) findViewById(R.id.player_frame);
        videoFrameFocusOverlay = (FrameLayout) findViewById(R.id.player_focus_overlay);
        sectionFrame = (FrameLayout) findViewById(R.id.main_browse_fragment);
        infoFrame = (FrameLayout) findViewById(R.id.info_fragment);

        displayMetrics = new DisplayMetrics();
        // getDefaultDisplay().getMetrics gives the size in pixels; for example a 1920x1080 display
        // makes width 1920 and height 1080.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        height = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;

        playerTopFrame.setVisibility(View.GONE);
    }

    /**
     * Does nothing unless the dock preference is "true". It then creates the player fragment,
     * attaches ads, places it in videoFrame with the info fragment in infoFrame, and wires the
     * frame's click and focus handling. Calling it again replaces both fragments.
     */
    private void setUpPlayerFragments() {
        if (mPreferenceUtils.getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
            // A null or empty preference and "true" pick ExoPlayerFragmentNew; any other value,
            // such as "false", picks MediaPlayerFragment.
            String strEnabled = PreferenceUtils.instance(this).getStringPreference("pref_key_is_exo_player_enabled");
            if (strEnabled != null && !strEnabled.isEmpty()) {
                if (strEnabled.equalsIgnoreCase("true")) {
                    mPlayerFragment = new ExoPlayerFragmentNew();
                } else {
                    mPlayerFragment = new MediaPlayerFragment();
                }
            } else {
                mPlayerFragment = new ExoPlayerFragmentNew();
            }

            // Ads are attached before the fragment is committed, so the player has its ads manager
            // when it starts.
            initLoadJioAd();

            // commitAllowingStateLoss lets this run after state has been saved, as when it is
            // reached from onActivityResult or switchPlayer.
            getSupportFragmentManager().beginTransaction().replace(videoFrame.getId(), mPlayerFragment).commitAllowingStateLoss();
            // Clicking the docked player hides the subscription bar and maximizes; clicks while
            // already maximized are ignored.
            videoFrame.setOnClickListener(view -> {
                if (playerCurrentState != PLAYER_STATE_MAXIMIZED) {
                    toggleSubscriptionNotificationBar(false);
                    maximisePlayer();
                }
            });
            // The focus highlight is drawn only while minimized; in any other state the overlay
            // background is cleared.
            videoFrame.setOnFocusChangeListener((v, hasFocus) -> {
                if (playerCurrentState == PLAYER_STATE_MINIMIZED) {
                    findViewById(R.id.player_focus_overlay).setBackground(hasFocus ? getResources().getDrawable(R.drawable.us_item_app_focused_state) : null);
                } else {
                    findViewById(R.id.player_focus_overlay).setBackground(null);
                }
            });

            infoFragment = new InfoFragment();
            getSupportFragmentManager().beginTransaction().replace(infoFrame.getId(), infoFragment).commitAllowingStateLoss();

            // Zero margins place the minimized player at the layout's own anchor with no offset.
            videoFrameMarginLeft = 0;
            videoFrameMarginTop = 0;
            videoFrameMarginBottom = 0;
        }
    }

    /**
     * Only ExoPlayerFragmentNew gets a JioAdsManager, and only when NavigationUtils.isIndia() is
     * true.
     */
    private void initLoadJioAd() {
        if (NavigationUtils.isIndia()) {
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                JioAdsManager jioAdsManager = new JioAdsManager(this, (ExoPlayerFragmentNew) mPlayerFragment);
                ((ExoPlayerFragmentNew) mPlayerFragment).setJioAdObject(jioAdsManager);
            }
        }
    }

    /**
     * Rebuilds the player fragment from the current preferences by running setUpPlayerFragments
     * again.
     */
    public void switchPlayer() {
        setUpPlayerFragments();
    }

    /**
     * Opens the player for the item, hides the browse fragment, and asks PlayerUtils for a stream;
     * the callback then starts playback, shows previews or errors, or runs sign-in, device
     * activation and payment flows. Does nothing while there is no player fragment.
     */
    @Override
    public void goToDetail(Object item, String screenSource, String dayCode) {

        /*Hiding subscription notification bar*/
        toggleSubscriptionNotificationBar(false);
        YuppLog.e(TAG, "#goToDetail");

        if (mPlayerFragment == null) {
            return;
        }

        // Opening an item counts as interaction, so the idle clock restarts here.
        startPlayerInteractionHandler();
        // Picking the item already loaded just maximizes instead of fetching the stream again,
        // unless retryPlayer or error101 forces a reload.
        if (itemObject != null && itemObject.equals(item) && !retryPlayer && !error101) {
            maximisePlayer();
            return;
        }
        error101 = false;

        // The item and its source and day code are stored before the request so retries and
        // replays can reuse them.
        itemObject = item;

        this.screenSource = screenSource;
        this.dayCode = dayCode;

        // The spinner shown here is hidden again at the end of openPlayer, called right below.
        toggleProgress(true);

        openPlayer();

        try {
            // The browse fragment in the container is hidden, with a visibility method that
            // depends on its type; types not listed are left visible.
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            if (mainFragment instanceof GridFragment) {
                ((GridFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof SectionFragment) {
                ((SectionFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof AppInAppFragment) {
                ((AppInAppFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof YuppFlixMovieDetailsFragment) {
                ((YuppFlixMovieDetailsFragment) mainFragment).toggleFragmentVisibility(false);
            } else if (mainFragment instanceof TvShowDetailsFragment) {
                ((TvShowDetailsFragment) mainFragment).toggleFragmentVisibility(false);
            } else if (mainFragment instanceof SearchFragment) {
                ((SearchFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof AltBalajiAppInAppFragment) {
                ((AltBalajiAppInAppFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof ViewPagerFragment) {
                ((ViewPagerFragment) mainFragment).hideShowFragment(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Partner data is refreshed on each open when the SDK has it; otherwise the previous list
        // is kept.
        if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager() != null && YuppTVSDK.getInstance().getPreferenceManager().getContentPartnerList() != null) {
            mContentPartnersList = YuppTVSDK.getInstance().getPreferenceManager().getContentPartnerList();
        }

        // ExoPlayer path: progress shown, source screen set, preview flag reset and audio tracks
        // cleared before the request, so nothing from the previous item carries over.
        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).showProgress(true);
            ((ExoPlayerFragmentNew) mPlayerFragment).setSourceScreen(screenSource);
            ((ExoPlayerFragmentNew) mPlayerFragment).resetPreviewFlag();
            ((ExoPlayerFragmentNew) mPlayerFragment).audiotrackList.clear();

            PlayerUtils.getStreamResponse(item, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(Object responseItem, Object object) {
                    // A response that arrives after the activity begins finishing is ignored.
                    if (!MainActivity.this.isFinishing()) {
                        // Continue-watching and search entries are replaced by the resolved item
                        // so later steps see a playable type.
                        if ((itemObject instanceof ContinueWatching) || (itemObject instanceof SearchItem)) {
                            itemObject = responseItem;
                        }
                        if (object instanceof ChannelStreamResponse) {
                            ChannelStreamResponse channelStreamResponse = (ChannelStreamResponse) object;
                            List<Stream> streams = channelStreamResponse.getStreams();
                            // initPlayer false means no playback; the player message is shown as
                            // an error popup instead.
                            if (channelStreamResponse.getInitPlayer()) {
                                if (channelStreamResponse.getMediaDetails() != null) {
                                    // The subscription flag from the media details is stored in
                                    // SDK preferences on every playable channel response.
                                    YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(channelStreamResponse.getMediaDetails().getIsSubscribed());
                                }
                                // Sub type "L" starts a timed preview when playSpan is positive;
                                // playback still starts below.
                                if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("L")) {
                                    if (channelStreamResponse.getPlaySpan() > 0) {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                    }
                                } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("O")) {
                                    // Sub type "O" starts the timed preview only for a logged-in
                                    // user with a positive playSpan; without a logged user no
                                    // timer is set.
                                    if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                                        if (channelStreamResponse.getPlaySpan() > 0) {
                                            ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                        } else if (channelStreamResponse.getPlaySpan() > 0) {
                                            ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                        }
                                    }
                                } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getMediaDetails().getIsPreview()) {

                                    // Preview channels are keyed by channel id from Channel, EPG
                                    // or ProgramEPG items; any other item type uses 0.
                                    int channelId = 0;
                                    if (itemObject instanceof Channel) {
                                        channelId = ((Channel) itemObject).getChannelId();
                                    } else if (itemObject instanceof EPG) {
                                        channelId = ((EPG) itemObject).getChannelId();
                                    } else if (itemObject instanceof ProgramEPG) {
                                        channelId = ((ProgramEPG) itemObject).getChannelId();
                                    }

                                    // When getChannelPreview(channelId, 2) returns false the limit
                                    // popup is shown and the callback returns, so no stream starts
                                    // and the info panel is not updated.
                                    if (!YuppTVSDK.getInstance().getPreferenceManager().getChannelPreview(channelId, 2)) {
                                        PlayerUtils.showPreviewLimitExceededPopUp(itemObject, channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), MainActivity.this, screenSource);
                                        ((ExoPlayerFragmentNew) mPlayerFragment).showHidePlayerLoading4Preview();
                                        return;
                                    } else {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPreviewTimer(channelStreamResponse.getMediaDetails().getPreviewDuration(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                                    }
                                }
                                // Playback needs a non-null first stream; if it is missing the
                                // info panel is still updated.
                                if (channelStreamResponse != null && streams != null && streams.get(0) != null) {
                                    int seekPosition;
                                    try {
                                        // A positive continue-watching offset in ms is used as is;
                                        // otherwise getSeek() is taken as seconds, so a seek of 90
                                        // becomes 90000. A missing continue-watching object throws
                                        // and falls back to the same conversion.
                                        if (channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() > 0) {
                                            seekPosition = (channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec());
                                        } else {
                                            seekPosition = (channelStreamResponse.getSeek() * 1000);
                                        }
                                    } catch (Exception e) {
                                        seekPosition = (channelStreamResponse.getSeek() * 1000);
                                    }

                                    // An "mp4" first stream hands the whole list to the player
                                    // with the first stream's ad URL.
                                    if (streams.get(0).getSType().equalsIgnoreCase("mp4")) {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streams, PlayerUtils.getAdUrl(streams.get(0).getAdDetails()), responseItem, seekPosition, object, dayCode, false, "");

                                    } else {
                                        // For other types every stream is checked in list order: a
                                        // DRM "widevine" one starts with its license, an "hls" one
                                        // starts without DRM, so each match produces its own
                                        // startPlayer call.
                                        for (int i = 0; i < streams.size(); i++) {
                                            if (streams.get(i).isDrm() && streams.get(i).getSType() != null && streams.get(i).getSType().trim().equalsIgnoreCase("widevine")) {
                                                ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streams.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streams.get(i).getAdDetails()), responseItem, seekPosition, object, dayCode, true, streams.get(i).getLicenseKeys().getLicense());
                                            } else if (streams.get(i).getSType() != null && streams.get(i).getSType().trim().equalsIgnoreCase("hls")) {
                                                ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streams.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streams.get(i).getAdDetails()), responseItem, seekPosition, object, dayCode, false, "");
                                            }
                                        }
                                    }
                                }
                                infoFragment.updateInfo(itemObject);

                            } else {
                                ((ExoPlayerFragmentNew) mPlayerFragment).showErrorPopUP(itemObject, channelStreamResponse.getPlayerMessage(), channelStreamResponse.getMobileVerified(), screenSource);
                            }

                            //Showing partner logo in the player
                            String partnerCode = channelStreamResponse.getPartnerCode();
                            // The partner logo is shown for every channel response, playable or
                            // not.
                            List<AppConfig.ContentPartner> contentPartnerList = mContentPartnersList;
                            NavigationUtils.displayPartnerLogoInPlayer(partnerCode, contentPartnerList, MainActivity.this, ((ExoPlayerFragmentNew) mPlayerFragment).partner_logo);
                        } else if (object instanceof PremierStreamResponse) {
                            // Premier streams take their offset from continue-watching unless
                            // start-over is set, in which case they start at 0.
                            PremierStreamResponse premierStreamResponse = (PremierStreamResponse) object;
                            PremierStreamResponse.Streams streams = premierStreamResponse.getStreams();
                            int seekPosition;

                            if (streams.getContinueWatchInfo() != null && streams.getContinueWatchInfo().getSeekInfo() != null && streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() != null) {
                                if (PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_start_over")) {
                                    seekPosition = 0;
                                } else {
                                    seekPosition = streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                                }
                            } else {
                                seekPosition = 0;
                            }

                            // The start-over flag applies to one open only and is cleared whether
                            // or not a stream starts.
                            PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                            // "mpd" marks the stream as DASH; the first stream's certificate is
                            // passed as the license value.
                            if (streams != null && streams.getStreams() != null && streams.getStreams().get(0) != null) {
                                boolean isDash = streams.getStreams().get(0).getSType().trim().equalsIgnoreCase("mpd");
                                ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(streams.getStreams().get(0).getUrl().trim(), null, responseItem, seekPosition, object, dayCode, isDash, premierStreamResponse.getStreams().getStreams().get(0).getLicenseKeys().getCertificate());
                            }
                            // When the response asks for pings, the player reports premium stream
                            // status.
                            if (premierStreamResponse.isSendPing()) {
                                ((ExoPlayerFragmentNew) mPlayerFragment).sendPremiumStreamStatus(premierStreamResponse);
                            }
                            infoFragment.updateInfo(itemObject);

                            //Showing partner logo in the player
                            String partnerCode = premierStreamResponse.getStreams().getPartnerCode();
                            List<AppConfig.ContentPartner> contentPartnerList = mContentPartnersList;
                            NavigationUtils.displayPartnerLogoInPlayer(partnerCode, contentPartnerList, MainActivity.this, ((ExoPlayerFragmentNew) mPlayerFragment).partner_logo);

                        } else if (object instanceof StreamResponse) {
                            StreamResponse streamResponse = (StreamResponse) object;
                            // The subscription flag comes from this response's subscription field
                            // rather than from media details.
                            YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(streamResponse.getHasYuppflixSubscription());
                            if (streamResponse.getStreams() != null) {
                                // The first "hls" stream, or the first "mpd" stream whose DRM
                                // subtype is "widevine", starts playback and ends the loop; later
                                // streams are never used.
                                for (StreamResponse.Stream stream : streamResponse.getStreams()) {
                                    int seekPosition;
                                    if (PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_start_over")) {
                                        seekPosition = 0;
                                    } else {
                                        seekPosition = PlayerUtils.getSeekPosition(streamResponse);
                                    }

                                    if (stream.getSType().trim().equalsIgnoreCase("hls")) {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(stream.getUrl().trim(), PlayerUtils.getAdUrl(stream.getAdDetails()), responseItem, seekPosition, object, dayCode, false, "");
                                        break;
                                    } else if (stream.getSType().trim().equalsIgnoreCase("mpd") && stream.getDrmSubType().trim().equalsIgnoreCase("widevine")) {
                                        ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(stream.getUrl().trim(), PlayerUtils.getAdUrl(stream.getAdDetails()), responseItem, seekPosition, object, dayCode, true, stream.getLicenseKeys().getLicense());
                                        break;
                                    }
                                }
                            }
                            PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                            infoFragment.updateInfo(itemObject);

                            //Showing partner logo in the player
                            String partnerCode = streamResponse.getPartnerCode();
                            List<AppConfig.ContentPartner> contentPartnerList = mContentPartnersList;
                            NavigationUtils.displayPartnerLogoInPlayer(partnerCode, contentPartnerList, MainActivity.this, ((ExoPlayerFragmentNew) mPlayerFragment).partner_logo);
                        } else if (object instanceof TrailerInfo) {
                            // Trailers always play the first trailer from position 0 with no ads
                            // or DRM.
                            TrailerInfo trailerInfo = (TrailerInfo) object;
                            ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(trailerInfo.getTrailers().get(0).getStreamUrl().trim(), null, responseItem, 0, object, dayCode, false, "");
                        } else if (object instanceof Error) {
                            Error e = (Error) object;
                            // Error code 401 offers sign-in, adding sign-up only when no linked
                            // user is stored; the shared sign-in listener handles the buttons.
                            if (e.getCode() == 401) {
                                HashMap<String, Object> param = new HashMap<>();
                                param.put("dialog_key_message", e.getMessage());
                                param.put("dialog_key_action_label", getString(R.string.sign_in));
                                try {
                                    if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() == null) {
                                        param.put("dialog_key_action_label2", getString(R.string.sign_up));
                                    }
                                } catch (Exception e2) {
                                }
                                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, param, signInSignUpDialogListener);
                            } else if (e.getCode() == 402) {
                                try {
                                    // Code 402 stops a docked player, then fetches user info to
                                    // pick the subscription route.
                                    if (PreferenceUtils.instance(MainActivity.this).getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
                                        exitPlayer();
                                    }
                                } catch (Exception e3) {
                                }
                                YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                                    @Override
                                    public void onSuccess(User user) {
                                        // Session country "IN" or a FIRETV device goes to the
                                        // subscription flow from NavigationUtils; others continue
                                        // with a show purchase.
                                        if (YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN") || DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
                                            NavigationUtils.subscriptionForIndia(MainActivity.this);
                                        } else {
                                            // The show is read from the static
                                            // NavigationUtils.mTvShowEpisodes, set by whichever
                                            // screen last stored it, not from the item being
                                            // played.
                                            TVShowEpisodes tvShow = NavigationUtils.mTvShowEpisodes;
                                            // This package lookup only sends the payment-proceed
                                            // analytics event; its failure is ignored.
                                            YuppTVSDK.getInstance().getPaymentManager().getYuppFlixPackageDetails(tvShow.getTvShowId(), new PaymentManager.PaymentCallback<YuppflixPackageResponse>() {
                                                @Override
                                                public void onSuccess(YuppflixPackageResponse moviePackage) {
                                                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(screenSource, tvShow.getTvShowId() + "", moviePackage.getName(), moviePackage.getCurrency(), moviePackage.getProRatedPrice().toString(), Constants.MOVIE_PACK_PURCHASE, null);
                                                }

                                                @Override
                                                public void onFailure(Error error) {

                                                }
                                            });

                                            // Card status 0 sends the user to packages when
                                            // getTMValidID is true, and otherwise asks them to add
                                            // a card before subscribing.
                                            if (user.getCardStatus() == 0) {
                                                if (NavigationUtils.getTMValidID(MainActivity.this)) {
                                                    NavigationUtils.navigateToPackages(MainActivity.this, screenSource);
                                                } else {
                                                    HashMap<String, Object> param = new HashMap<>();
                                                    param.put("dialog_key_message", getString(R.string.before_subscribe_add_credit_card));
                                                    param.put("dialog_key_action_label", getString(R.string.action_proceed));
                                                    param.put("dialog_key_set_cancelable", "true");

                                                    NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, param, new DialogListener() {
                                                        @Override
                                                        public void onButtonClicked(Button view) {
                                                            // Proceed opens payment info for the show with the
                                                            // source, name and id.
                                                            Bundle params = new Bundle();
                                                            params.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                                                            params.putString(Constants.KEY_Name, tvShow.getTvShowName());
                                                            params.putString(Constants.KEY_ID, String.valueOf(tvShow.getTvShowId()));
                                                            NavigationUtils.navigateToPaymentInfoForYuppFlix(MainActivity.this, params);
                                                        }

                                                        @Override
                                                        public void onDismiss() {

                                                        }
                                                    });
                                                }
                                            } else {
                                                // Any other card status fetches the package price
                                                // and offers a direct purchase.
                                                YuppTVSDK.getInstance().getPaymentManager().getYuppFlixPackageDetails(tvShow.getTvShowId(), new PaymentManager.PaymentCallback<YuppflixPackageResponse>() {
                                                    @Override
                                                    public void onSuccess(YuppflixPackageResponse moviePackage) {

                                                        HashMap<String, Object> param = new HashMap<>();
                                                        param.put("dialog_key_message", moviePackage.getPriceInfo());
                                                        param.put("dialog_key_action_label", getString(R.string.action_proceed));
                                                        param.put("dialog_key_set_cancelable", "true");

                                                        NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, param, new DialogListener() {
                                                            @Override
                                                            public void onButtonClicked(Button view) {
                                                                // Both okay and proceed tags start the purchase; any
                                                                // other tag only closes the dialog.
                                                                if (view.getTag().toString().equalsIgnoreCase(getString(R.string.action_okay)) || view.getTag().toString().equalsIgnoreCase(getString(R.string.action_proceed))) {
                                                                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(screenSource, tvShow.getTvShowId().toString(), moviePackage.getName(), moviePackage.getCurrency(), moviePackage.getProRatedPrice() + "", Constants.MOVIE_PACK_PURCHASE, Constants.REFERNCE_TRANSACTION);
                                                                    // A successful purchase request shows a processing
                                                                    // dialog and starts polling the transaction; a
                                                                    // failure shows a toast.
                                                                    YuppTVSDK.getInstance().getPaymentManager().buyYuppFlixPackage(tvShow.getTvShowId(), new PaymentManager.PaymentCallback<PaymentResponse>() {
                                                                        @Override
                                                                        public void onSuccess(PaymentResponse paymentResponse) {
                                                                            YuppLog.d(TAG, "#PaymentResponse#onSuccess :: " + paymentResponse.getTranscationId());
                                                                            HashMap<String, Object> param = new HashMap<>();
                                                                            param.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                                            dialogFragment = NavigationUtils.createDialog(MainActivity.this, DialogType.DIALOG_PROGRESS_MESSAGE, param, null);
                                                                            getTransactionStatus(paymentResponse);
                                                                        }

                                                                        @Override
                                                                        public void onFailure(Error error) {
                                                                            Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }

                                                            }

                                                            @Override
                                                            public void onDismiss() {

                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFailure(Error error) {
                                                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (e.getCode() == 101) {
                                // Code 101 restores the requested item into itemObject so device
                                // activation can replay it; ok and cancel go through the shared
                                // listener.
                                itemObject = item;
                                HashMap<String, Object> param = new HashMap<>();
                                param.put("dialog_key_message", e.getMessage());
                                param.put("dialog_key_action_label", getString(R.string.ok));
                                param.put("dialog_key_action_label2", getString(R.string.action_cancel));
                                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, param, signInSignUpDialogListener);
                            } else if (e.getCode() == 102) {
                                // Code 102 offers paid device activation; cancel exits the player,
                                // any other button charges and polls the transaction.
                                HashMap<String, Object> param = new HashMap<String, Object>();
                                param.put("dialog_key_message", e.getMessage());
                                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, param, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button view) {
                                        CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(Constants.SOURCE_PLAYER, "", "", "", "", Constants.DEVICE_ACTIVATION, Constants.REFERNCE_TRANSACTION);

                                        if (view.getTag().toString().equalsIgnoreCase(getString(R.string.action_cancel))) {
                                            exitPlayer();
                                        } else {
                                            // A successful charge request starts transaction
                                            // polling behind a progress dialog; a failure records
                                            // a failed payment event and shows a failure popup
                                            // whose button exits the player.
                                            YuppTVSDK.getInstance().getPaymentManager().activateDeviceWithCharges(new PaymentManager.PaymentCallback<PaymentResponse>() {
                                                @Override
                                                public void onSuccess(PaymentResponse paymentResponse) {
                                                    HashMap<String, Object> param = new HashMap<>();
                                                    param.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                    dialogFragment = NavigationUtils.createDialog(MainActivity.this, DialogType.DIALOG_PROGRESS_MESSAGE, param, null);
                                                    getTransactionStatus(paymentResponse);
                                                }

                                                @Override
                                                public void onFailure(Error error) {
                                                    setCleverTapPaymentEvent(error.getMessage());
                                                    HashMap<String, Object> param = new HashMap<String, Object>();
                                                    param.put("dialog_key_message", error.getMessage());
                                                    NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_FAILURE_POPUP, param, new DialogListener() {
                                                        @Override
                                                        public void onButtonClicked(Button view) {
                                                            exitPlayer();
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
                                ((ExoPlayerFragmentNew) mPlayerFragment).showHideError(true, e.getMessage());
                            }
                        }
                        // Program times and info are applied after every handled response,
                        // including error responses.
                        setProgramStartEndTime(responseItem);
                        infoFragment.updateInfo(itemObject);
                    }
                }

                @Override
                public void artUrl(String artworkurl, boolean isAudio) {
                    ((ExoPlayerFragmentNew) mPlayerFragment).showArtwork(artworkurl, isAudio);
                }

            });
        } else {
            ((MediaPlayerFragment) mPlayerFragment).setSourceScreen(screenSource);
            ((MediaPlayerFragment) mPlayerFragment).showProgress(true);
            ((MediaPlayerFragment) mPlayerFragment).resetPreviewFlag();
            // MediaPlayer path: the same stream request, with source screen set and preview flag
            // reset, without the finishing check the ExoPlayer path has.
            PlayerUtils.getStreamResponse(item, new PlayerUtils.StatusListener() {
                @Override
                public void onResponseReceived(Object responseItem, Object object) {
                    if ((itemObject instanceof ContinueWatching) || (itemObject instanceof SearchItem)) {
                        itemObject = responseItem;
                    }
                    try {
                        // With the exo preference "false", certain partner or premium movie types
                        // are sent to the external player instead, and the docked player is exited
                        // first.
                        if (PreferenceUtils.instance(MainActivity.this).getStringPreference("pref_key_is_exo_player_enabled").equalsIgnoreCase("false")) {
                            boolean isExternal = false;
                            if (itemObject instanceof Movie) {
                                Movie movie = (Movie) itemObject;
                                // A movie counts as external when its partner matches the listed
                                // value or its movie type is "P"; episodes check only the partner.
                                // Any exception leaves the item for the built-in player.
                                if (movie.getPartner().equalsIgnoreCase("alt-balaji") || movie.getMovieType().equalsIgnoreCase("P")) {
                                    isExternal = true;
                                }
                            } else if (itemObject instanceof MovieDetail) {
                                MovieDetail movieDetail = (MovieDetail) itemObject;
                                if (movieDetail.getPartner().equalsIgnoreCase("alt-balaji") || movieDetail.getMovieType().equalsIgnoreCase("P")) {
                                    isExternal = true;
                                }
                            } else if (itemObject instanceof MovieDetailResponse) {
                                MovieDetailResponse movie = (MovieDetailResponse) itemObject;
                                if (movie.getMovieDetails().getPartner().equalsIgnoreCase("alt-balaji") || movie.getMovieDetails().getMovieType().equalsIgnoreCase("P")) {
                                    isExternal = true;
                                }
                            } else if (itemObject instanceof TVShowEpisodes) {
                                TVShowEpisodes episode = (TVShowEpisodes) itemObject;
                                if (episode.getPartner().equalsIgnoreCase("alt-balaji")) {
                                    isExternal = true;
                                }
                            }
                            if (isExternal) {
                                exitPlayer();
                                NavigationUtils.navigateToExternalPlayer(MainActivity.this, null, responseItem, screenSource, null);
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Channel handling matches the ExoPlayer path, using the MediaPlayer timer and
                    // error methods, which take no source screen.
                    if (object instanceof ChannelStreamResponse) {
                        ChannelStreamResponse channelStreamResponse = (ChannelStreamResponse) object;
                        List<Stream> streams = channelStreamResponse.getStreams();
                        if (channelStreamResponse.getInitPlayer()) {
                            if (channelStreamResponse.getMediaDetails() != null) {
                                YuppTVSDK.getInstance().getPreferenceManager().setUserSubscribed(channelStreamResponse.getMediaDetails().getIsSubscribed());
                            }
                            if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("L")) {
                                if (channelStreamResponse.getPlaySpan() > 0) {
                                    ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified());
                                }
                            } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getPlaySubType().equalsIgnoreCase("O")) {
                                if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                                    if (channelStreamResponse.getPlaySpan() > 0) {
                                        ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified());
                                    } else if (channelStreamResponse.getPlaySpan() > 0) {
                                        ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getPlaySpan(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified());
                                    }
                                }
                            } else if (channelStreamResponse.getMediaDetails() != null && channelStreamResponse.getMediaDetails().getIsPreview()) {

                                int channelId = 0;
                                if (itemObject instanceof Channel) {
                                    channelId = ((Channel) itemObject).getChannelId();
                                } else if (itemObject instanceof EPG) {
                                    channelId = ((EPG) itemObject).getChannelId();
                                } else if (itemObject instanceof ProgramEPG) {
                                    channelId = ((ProgramEPG) itemObject).getChannelId();
                                }

                                // Over the preview limit the popup is shown and the callback
                                // returns, leaving the player loading state as it is.
                                if (!YuppTVSDK.getInstance().getPreferenceManager().getChannelPreview(channelId, 2)) {
                                    PlayerUtils.showPreviewLimitExceededPopUp(itemObject, channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified(), MainActivity.this, screenSource);
                                    return;
                                } else {
                                    ((MediaPlayerFragment) mPlayerFragment).startPreviewTimer(channelStreamResponse.getMediaDetails().getPreviewDuration(), channelStreamResponse.getMediaDetails().getMessage(), channelStreamResponse.getMobileVerified());
                                }
                            }
                            if (channelStreamResponse != null && streams != null && streams.get(0) != null) {
                                int seekPosition;
                                // The ad URL is taken from the first ad only when ads are enabled
                                // and the list is not empty; it is used only for the mp4 case.
                                AdDetails adDetails = streams.get(0).getAdDetails();
                                String adUrl = null;
                                if (adDetails != null && adDetails.getShowAds() && adDetails.getAds() != null && adDetails.getAds().size() > 0 && adDetails.getAds().get(0) != null) {
                                    AdDetails.Ad ad = adDetails.getAds().get(0);
                                    adUrl = ad.getAdUrl();
                                }
                                try {
                                    if (channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() > 0) {
                                        seekPosition = (channelStreamResponse.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec());
                                    } else {
                                        seekPosition = (channelStreamResponse.getSeek() * 1000);
                                    }
                                } catch (Exception e) {
                                    seekPosition = (channelStreamResponse.getSeek() * 1000);
                                }

                                // As in the ExoPlayer path, "mp4" passes the whole list, while
                                // other types start each matching widevine or hls stream in order.
                                if (streams.get(0).getSType().equalsIgnoreCase("mp4")) {
                                    ((MediaPlayerFragment) mPlayerFragment).startPlayer(streams, adUrl, responseItem, seekPosition, object, dayCode, false, "");
                                } else {
                                    for (int i = 0; i < streams.size(); i++) {
                                        if (streams.get(i).isDrm() && streams.get(i).getSType() != null && streams.get(i).getSType().trim().equalsIgnoreCase("widevine")) {
                                            ((MediaPlayerFragment) mPlayerFragment).startPlayer(streams.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streams.get(i).getAdDetails()), responseItem, seekPosition, object, dayCode, true, streams.get(i).getLicenseKeys().getLicense());
                                        } else if (streams.get(i).getSType() != null && streams.get(i).getSType().trim().equalsIgnoreCase("hls")) {
                                            ((MediaPlayerFragment) mPlayerFragment).startPlayer(streams.get(i).getStreamUrl(), PlayerUtils.getAdUrl(streams.get(i).getAdDetails()), responseItem, seekPosition, object, dayCode, false, "");
                                        }
                                    }
                                }

                            }

                            infoFragment.updateInfo(itemObject);

                        } else {
                            ((MediaPlayerFragment) mPlayerFragment).showErrorPopUP(itemObject, channelStreamResponse.getPlayerMessage(), channelStreamResponse.getMobileVerified());
                        }

                        //Showing partner logo in the player
                        String partnerCode = channelStreamResponse.getPartnerCode();
                        List<AppConfig.ContentPartner> contentPartnerList = mContentPartnersList;
                        NavigationUtils.displayPartnerLogoInPlayer(partnerCode, contentPartnerList, MainActivity.this, ((MediaPlayerFragment) mPlayerFragment).partner_logo);

                    } else if (object instanceof PremierStreamResponse) {
                        PremierStreamResponse premierStreamResponse = (PremierStreamResponse) object;
                        PremierStreamResponse.Streams streams = premierStreamResponse.getStreams();
                        int seekPosition = 0;
                        if (streams.getContinueWatchInfo() != null && streams.getContinueWatchInfo().getSeekInfo() != null
                                && streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec() != null) {
                            if (PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_start_over") == false) {
                                seekPosition = streams.getContinueWatchInfo().getSeekInfo().getSeekInMilliSec();
                            }
                        }

                        PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                        if (streams != null && streams.getStreams() != null && streams.getStreams().get(0) != null) {
                            // Only "mpd" marks DASH; unlike the ExoPlayer path, the type string is
                            // not trimmed first.
                            boolean isDash = streams.getStreams().get(0).getSType().equalsIgnoreCase("mpd");
                            // The media player starts premier streams from the beginning.
                            ((MediaPlayerFragment) mPlayerFragment).startPlayer(streams.getStreams().get(0).getUrl().trim(), null, responseItem, 0, object, dayCode, isDash, premierStreamResponse.getStreams().getStreams().get(0).getLicenseKeys().getCertificate());
                        }
                        if (premierStreamResponse.isSendPing()) {
                            ((MediaPlayerFragment) mPlayerFragment).sendPremiumStreamStatus(premierStreamResponse);
                        }
                        infoFragment.updateInfo(itemObject);

                        //Showing partner logo in the player
                        String partnerCode = premierStreamResponse.getStreams().getPartnerCode();
                        List<AppConfig.ContentPartner> contentPartnerList = mContentPartnersList;
                        NavigationUtils.displayPartnerLogoInPlayer(partnerCode, contentPartnerList, MainActivity.this, ((MediaPlayerFragment) mPlayerFragment).partner_logo);

                    } else if (object instanceof StreamResponse) {
                        StreamResponse streamResponse = (StreamResponse) object;
                        // seekPosition is worked out from continue-watching unless start-over is
                        // set; the start-over flag is then cleared.
                        int seekPosition = 0;
                        if (PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_is_start_over")) {
                            seekPosition = 0;
                        } else {
                            seekPosition = PlayerUtils.getSeekPosition(streamResponse);
                        }

                        PreferenceUtils.instance(MainActivity.this).setBooleanPreference("pref_key_is_start_over", false);
                        // Only the first stream is used, with no type check and no DRM.
                        if (streamResponse.getStreams() != null && streamResponse.getStreams().get(0) != null) {
                            ((MediaPlayerFragment) mPlayerFragment).startPlayer(streamResponse.getStreams().get(0).getUrl().trim(), null, responseItem, seekPosition, object, dayCode, false, "");
                        }
                        infoFragment.updateInfo(itemObject);

                        //Showing partner logo in the player
                        String partnerCode = streamResponse.getPartnerCode();
                        List<AppConfig.ContentPartner> contentPartnerList = mContentPartnersList;
                        NavigationUtils.displayPartnerLogoInPlayer(partnerCode, contentPartnerList, MainActivity.this, ((MediaPlayerFragment) mPlayerFragment).partner_logo);

                    } else if (object instanceof TrailerInfo) {
                        TrailerInfo trailerInfo = (TrailerInfo) object;
                        ((MediaPlayerFragment) mPlayerFragment).startPlayer(trailerInfo.getTrailers().get(0).getStreamUrl().trim(), null, responseItem, 0, object, dayCode, false, "");
                    } else if (object instanceof Error) {
                        Error e = (Error) object;
                        if (e.getCode() == 401) {
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("dialog_key_message", e.getMessage());
                            param.put("dialog_key_action_label", getString(R.string.sign_in));
                            try {
                                if (YuppTVSDK.getInstance() != null && YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() == null) {
                                    param.put("dialog_key_action_label2", getString(R.string.sign_up));
                                }
                            } catch (Exception e2) {
                            }
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, param, signInSignUpDialogListener);
                        } else if (e.getCode() == 402) {
                            // Code 402 here shows an info dialog instead of a payment flow;
                            // closing it either way exits the player.
                            HashMap<String, Object> param = new HashMap<String, Object>();
                            param.put("dialog_key_payment_heading", e.getMessage());
                            param.put("dialog_key_payment_sub_heading", getString(R.string.to_subscribe));
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_INFO_MESSAGE, param, new DialogListener() {
                                // Set by a button click so the dismiss that follows does not call
                                // exitPlayer a second time.
                                boolean actionClicked = false;

                                @Override
                                public void onButtonClicked(Button view) {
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
                        } else if (e.getCode() == 101) {
                            itemObject = item;
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("dialog_key_message", e.getMessage());
                            param.put("dialog_key_action_label", getString(R.string.ok));
                            param.put("dialog_key_action_label2", getString(R.string.action_cancel));
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_POPUP_MESSAGE, param, signInSignUpDialogListener);
                        } else if (e.getCode() == 102) {
                            HashMap<String, Object> param = new HashMap<String, Object>();
                            param.put("dialog_key_message", e.getMessage());
                            NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_ITEM_PAYMENT_MESSAGE, param, new DialogListener() {
                                @Override
                                public void onButtonClicked(Button view) {
                                    CTAnalyticsUtils.getInstance().trackPaymentProceedClickEvent(Constants.SOURCE_PLAYER, "", "", "", "", Constants.DEVICE_ACTIVATION, Constants.CARD_TRANSACTION);

                                    if (view.getTag().toString().equalsIgnoreCase(getString(R.string.action_cancel))) {
                                        exitPlayer();
                                    } else {
                                        YuppTVSDK.getInstance().getPaymentManager().activateDeviceWithCharges(new PaymentManager.PaymentCallback<PaymentResponse>() {
                                            @Override
                                            public void onSuccess(PaymentResponse paymentResponse) {
                                                HashMap<String, Object> param = new HashMap<>();
                                                param.put("dialog_key_message", getString(R.string.your_transaction_is_being_processed));
                                                dialogFragment = NavigationUtils.createDialog(MainActivity.this, DialogType.DIALOG_PROGRESS_MESSAGE, param, null);
                                                getTransactionStatus(paymentResponse);
                                            }

                                            @Override
                                            public void onFailure(Error error) {
                                                HashMap<String, Object> param = new HashMap<String, Object>();
                                                param.put("dialog_key_message", error.getMessage());
                                                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_FAILURE_POPUP, param, new DialogListener() {
                                                    @Override
                                                    public void onButtonClicked(Button view) {
                                                        exitPlayer();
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
                            ((MediaPlayerFragment) mPlayerFragment).showHideError(true, e.getMessage());
                        }
                    }

                    // Program times and info are applied after every response, matching the
                    // ExoPlayer path.
                    setProgramStartEndTime(responseItem);
                    infoFragment.updateInfo(itemObject);
                }

                // The MediaPlayer fragment's showArtwork takes only the URL, so the audio flag is
                // not passed on.
                @Override
                public void artUrl(String artworkurl, boolean isAudio) {
                    ((MediaPlayerFragment) mPlayerFragment).showArtwork(artworkurl);
                }
            });
        }
    }

    /**
     * From minimized it maximizes with the full layout change unless the "analyticsAutoPlay"
     * preference is true; from hidden it maximizes without animation; when already maximized the
     * layout is left as is. The spinner is hidden in every case.
     */
    private void openPlayer() {
        if (playerCurrentState != PLAYER_STATE_MAXIMIZED) {
            if (playerCurrentState == PLAYER_STATE_MINIMIZED && !PreferenceUtils.instance(this).getBooleanPreference("analyticsAutoPlay")) {
                maximisePlayer();
            } else if (playerCurrentState == PLAYER_STATE_HIDED) {
                maximizePlayerWithoutAnimation();
            }
        }
        toggleProgress(false);
    }

    /**
     * Makes the player full screen: sets the state, hides the info frame and focus overlay, sizes
     * videoFrame to the display, hides the browse fragment, and tells the player fragment it is
     * maximized.
     */
    @Override
    public void maximisePlayer() {
        playerTopFrame.setVisibility(View.VISIBLE);
        findViewById(R.id.player_focus_overlay).setBackground(null);
        playerCurrentState = PLAYER_STATE_MAXIMIZED;

        // GONE rather than INVISIBLE, so the info frame takes no layout space while maximized.
        infoFrame.setVisibility(View.GONE);

        videoFrame.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams videoFrameRelParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        // width and height come from setUpPlayerUIElements, for example 1920 by 1080 on a full HD
        // display.
        videoFrameRelParams.width = width;
        videoFrameRelParams.height = height;
        videoFrameRelParams.setMargins(0, 0, 0, 0);
        videoFrame.setLayoutParams(videoFrameRelParams);
        playerTopFrame.setVisibility(View.VISIBLE);

        try {
            // The same type-by-type hiding as goToDetail, so maximizing from the dock also hides
            // the browse content.
            Fragment mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            if (mainFragment instanceof GridFragment) {
                ((GridFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof SectionFragment) {
                ((SectionFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof AppInAppFragment) {
                ((AppInAppFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof YuppFlixMovieDetailsFragment) {
                ((YuppFlixMovieDetailsFragment) mainFragment).toggleFragmentVisibility(false);
            } else if (mainFragment instanceof TvShowDetailsFragment) {
                ((TvShowDetailsFragment) mainFragment).toggleFragmentVisibility(false);
            } else if (mainFragment instanceof SearchFragment) {
                ((SearchFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof AltBalajiAppInAppFragment) {
                ((AltBalajiAppInAppFragment) mainFragment).hideShowFragment(false);
            } else if (mainFragment instanceof ViewPagerFragment) {
                ((ViewPagerFragment) mainFragment).hideShowFragment(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).playerMaximised();
        } else if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).playerMaximised();
        }
    }

    /**
     * Shrinks the player to its minimized dimens, shows the info frame and resumes the browse
     * fragment. It acts only when the measured video height equals the display height, so a call
     * while already minimized, or during a layout change, does nothing.
     */
    @Override
    public void minimizePlayer() {
        // For example on a 1080-pixel display the player is minimized only while its measured
        // height is exactly 1080.
        if (videoFrame.getMeasuredHeight() == height) {
            playerCurrentState = PLAYER_STATE_MINIMIZED;
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).playerMinimised();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).playerMinimised();
            }

            RelativeLayout.LayoutParams videoFrameFocusOverlayRelParams;
            RelativeLayout.LayoutParams videoFrameRelParams;
            // The MediaPlayer fragment gets 1-pixel padding and its own minimized width; the
            // ExoPlayer fragment gets no padding.
            if (mPlayerFragment instanceof MediaPlayerFragment) {
                videoFrame.setPadding(1, 1, 1, 1);
            } else {
                videoFrame.setPadding(0, 0, 0, 0);
            }
            videoFrameFocusOverlayRelParams = (RelativeLayout.LayoutParams) videoFrameFocusOverlay.getLayoutParams();
            videoFrameRelParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();

            if (mPlayerFragment instanceof MediaPlayerFragment) {
                videoFrameRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width_media_player);
                videoFrameFocusOverlayRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width_media_player);
            } else {
                videoFrameRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width);
                videoFrameFocusOverlayRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width);
            }

            videoFrameRelParams.height = (int) this.getResources().getDimension(R.dimen.player_minimised_height);
            // Margins come from the fields set to 0 in setUpPlayerFragments; the right margin is
            // always 0.
            videoFrameRelParams.setMargins(videoFrameMarginLeft, videoFrameMarginTop, 0, videoFrameMarginBottom);

            videoFrame.setLayoutParams(videoFrameRelParams);
            videoFrameFocusOverlay.setLayoutParams(videoFrameFocusOverlayRelParams);
            playerTopFrame.setVisibility(View.VISIBLE);

            infoFrame.setVisibility(View.VISIBLE);

            // The browse fragment gets onResume by hand since it stays in place under the player;
            // an empty container would throw here.
            getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment).onResume();
        }
    }

    /**
     * Closes the minimized player: logs the dock exit, stops playback, marks the user exit so
     * banner autoplay stays off, resets state and item, returns focus to the browse fragment, and
     * cancels the idle check.
     */
    private void exitMiniPlayer() {
        YuppLog.e(TAG, "#exitMiniPlayer");
        if (mPlayerFragment != null) {
            // The event is logged while itemObject still holds the item, before it is cleared
            // below.
            AnalyticsUtils.getInstance().trackPlayerEvents(0, itemObject, AnalyticsUtils.EVENT_DOCK_EXIT, null);
            playerTopFrame.setVisibility(View.GONE);
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).stopPlayer();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).stopPlayer();
            }
            // Stays true until onResume, so openMiniPlayerForBanner and requestEntityDetails do
            // not start a new autoplay in the meantime.
            userExitedPlayer = true;
            // remove is called on the transaction kept from onCreate; the fragments themselves
            // stay in the player and info containers.
            fragmentTransaction.remove(mPlayerFragment);
            fragmentTransaction.remove(infoFragment);
            // Sends a synthetic media-pause key down through this activity's own dispatchKeyEvent,
            // so it goes through the same key handling as remote input.
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
            playerCurrentState = PLAYER_STATE_HIDED;
            itemObject = null;
            setRequestFocus();
            if (playerInteractionHandler != null && playerInteractionRunnable != null) {
                playerInteractionHandler.removeCallbacks(playerInteractionRunnable);
            }
        }
    }

    /**
     * Gives focus back to the browse fragment using the focus method its type offers; a missing or
     * unlisted fragment, or any exception, leaves focus where it is.
     */
    public void setRequestFocus() {
        Fragment fragment = null;
        try {
            fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
            if (fragment != null && fragment instanceof SectionFragment) {
                ((SectionFragment) fragment).requestFocusItems();
            } else if (fragment != null && fragment instanceof GridFragment) {
                ((GridFragment) fragment).requestFocusItems();
            } else if (fragment != null && fragment instanceof ViewPagerFragment) {
                ((ViewPagerFragment) fragment).requestFocusItems();
            } else if (fragment != null && fragment instanceof AltBalajiAppInAppFragment) {
                ((AltBalajiAppInAppFragment) fragment).requestFocusItems();
            } else if (fragment != null && fragment instanceof SearchFragment) {
                ((SearchFragment) fragment).requestFocusItems();
            } else if (fragment != null && fragment instanceof YuppFlixMovieDetailsFragment) {
                ((YuppFlixMovieDetailsFragment) fragment).requestFocusFragment();
            } else if (fragment != null && fragment instanceof TvShowDetailsFragment) {
                ((TvShowDetailsFragment) fragment).requestFocusFragment();
            } else if (fragment != null && fragment instanceof PremiumMovieDetailsFragment) {
                ((PremiumMovieDetailsFragment) fragment).requestFocusFragment();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the expiry bar unless closed, then closes the player through the method for its
     * current state; a hidden player is left alone.
     */
    @Override
    public void exitPlayer() {
        YuppLog.e(TAG, "#exitPlayer");

        if (!PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_pack_expiry_close_button")) {
            getPackageExpiryDetails();
        }

        if (playerCurrentState == PLAYER_STATE_MINIMIZED) {
            exitMiniPlayer();
        } else if (playerCurrentState == PLAYER_STATE_MAXIMIZED) {
            exitMaxPlayer();
        }
    }

    /**
     * Closes the full-screen player: stops playback, resets state and item, resumes and refocuses
     * the browse fragment unless the session expired, and cancels the idle check. Unlike
     * exitMiniPlayer it does not set userExitedPlayer.
     */
    private void exitMaxPlayer() {
        if (mPlayerFragment != null) {
            playerTopFrame.setVisibility(View.GONE);
            if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                ((ExoPlayerFragmentNew) mPlayerFragment).stopPlayer();
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                ((MediaPlayerFragment) mPlayerFragment).stopPlayer();
            }
            fragmentTransaction.remove(mPlayerFragment);
            fragmentTransaction.remove(infoFragment);
            playerCurrentState = PLAYER_STATE_HIDED;
            itemObject = null;
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
                // After a session expiry the browse fragment is not resumed, so the
                // session-expired dialog keeps the screen; the flag is cleared for next time.
                if (fragment != null && !sessionExpired) {
                    fragment.onResume();
                    if (fragment instanceof SectionFragment) {
                        ((SectionFragment) fragment).requestFocusItems();
                    } else if (fragment instanceof GridFragment) {
                        ((GridFragment) fragment).requestFocusItems();
                    } else if (fragment instanceof ViewPagerFragment) {
                        ((ViewPagerFragment) fragment).requestFocusItems();
                    } else if (fragment instanceof AltBalajiAppInAppFragment) {
                        ((AltBalajiAppInAppFragment) fragment).requestFocusItems();
                    } else if (fragment instanceof SearchFragment) {
                        ((SearchFragment) fragment).requestFocusItems();
                    } else if (fragment instanceof YuppFlixMovieDetailsFragment) {
                        ((YuppFlixMovieDetailsFragment) fragment).requestFocusFragment();
                    } else if (fragment instanceof TvShowDetailsFragment) {
                        ((TvShowDetailsFragment) fragment).requestFocusFragment();
                    } else if (fragment instanceof PremiumMovieDetailsFragment) {
                        ((PremiumMovieDetailsFragment) fragment).requestFocusFragment();
                    }
                } else {
                    sessionExpired = false;
                }
            } catch (Exception e) {
            }
            if (playerInteractionHandler != null && playerInteractionRunnable != null) {
                playerInteractionHandler.removeCallbacks(playerInteractionRunnable);
            }
        }
    }

    /**
     * Autoplays the first banner that has a stream in the minimized player, only when the dock is
     * enabled and both consent flags are stored, and only while the user has not closed the dock
     * since the last resume.
     */
    public void openMiniPlayerForBanner(final List<Banner> bannerList) {
        YuppLog.e(TAG, "#openMiniPlayerForBanner");
        if (mPreferenceUtils.getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true") &&
                PreferenceUtils.instance(MainActivity.this).
                        getBooleanPreference("pref_key_is_user_consented") &&
                PreferenceUtils.instance(MainActivity.this).
                        getBooleanPreference("pref_key_is_user_consented_for_cookie")) {
            // Every path breaks at the first banner whose hasStream is "true", so later banners
            // are never tried even if that one is not played.
            for (Banner banner : bannerList) {
                if (banner.getTargetParams().getHasStream() != null && banner.getTargetParams().getHasStream().equalsIgnoreCase("true")) {
                    if (!userExitedPlayer) {
                        // With no player yet the fragments are created first, and the detail
                        // request waits 300 ms so the new fragment has time to attach before
                        // playback starts.
                        if (mPlayerFragment == null) {
                            setUpPlayerFragments();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestEntityDetails(banner);
                                }
                            }, 300);
                            break;
                        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew && ((ExoPlayerFragmentNew) mPlayerFragment).player == null) {
                            requestEntityDetails(banner);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Fetches the banner's entity details by code and starts its stream in the minimized player.
     * userExitedPlayer is checked again when the response arrives, since the user may have closed
     * the dock while it was loading.
     */
    private void requestEntityDetails(Banner banner) {
        if (!userExitedPlayer) {
            YuppLog.e(TAG, "#requestEntityDetails");
            YuppTVSDK.getInstance().getMediaManager().getEntityDetail(banner.getTargetType(), banner.getTargetParams().getCode(), "code", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
                @Override
                public void onFailure(Error error) {
                }

                @Override
                public void onSuccess(WrapperDetailResponse wrapperDetailResponse) {
                    if (!userExitedPlayer) {
                        // Minimizes without the measured-height check, since the player has only
                        // just been created or is idle.
                        minimizePlayerWithoutAnimation();
                        itemObject = wrapperDetailResponse.getDetails();
                        setProgramStartEndTime(itemObject);
                        infoFragment.updateInfo(itemObject);
                        // Autoplay always starts at 0 with the banner's stream URL, no ads and no
                        // DRM, and the source screen is "Home>AutoPlay".
                        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                            ((ExoPlayerFragmentNew) mPlayerFragment).setSourceScreen("Home>AutoPlay");
                            ((ExoPlayerFragmentNew) mPlayerFragment).showArtwork("", true);
                            ((ExoPlayerFragmentNew) mPlayerFragment).startPlayer(banner.getTargetParams().getStreamUrl(), null, wrapperDetailResponse.getDetails(), 0, null, null, false, "");
                        } else {
                            ((MediaPlayerFragment) mPlayerFragment).setSourceScreen("Home>AutoPlay");
                            ((MediaPlayerFragment) mPlayerFragment).showArtwork("");
                            ((MediaPlayerFragment) mPlayerFragment).startPlayer(banner.getTargetParams().getStreamUrl(), null, wrapperDetailResponse.getDetails(), 0, null, null, false, "");
                        }
                        // The player is told it is minimized after 1000 ms instead of at once,
                        // giving startPlayer time to set up before the minimized controls apply.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                                    ((ExoPlayerFragmentNew) mPlayerFragment).playerMinimised();
                                } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                                    ((MediaPlayerFragment) mPlayerFragment).playerMinimised();
                                }

                            }
                        }, 1000);
                        // Only a SectionFragment gets focus back here, because banners are shown
                        // in the home section.
                        try {
                            Fragment fragment = MainActivity.this.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
                            if (fragment != null && fragment instanceof SectionFragment) {
                                ((SectionFragment) fragment).requestFocusItems();

                            }
                        } catch (Exception e) {
                        }

                        //Coach screens for the docked player
                        if (!PreferenceUtils.instance(MainActivity.this).getBooleanPreference("pref_key_skip_coach_screen")) {
                            // Shows the first dock coach screen, and its callback shows the
                            // second, so the two appear in order.
                            Utils.displayCoachScreen(MainActivity.this, videoFrame, Gravity.BOTTOM, R.layout.us_layout_coach_screen_dock_first, null, v -> {
                                Utils.displayCoachScreen(MainActivity.this, videoFrame, Gravity.BOTTOM, R.layout.us_layout_coach_screen_dock_second, null, null);
                            });
                        }

                    }
                }
            });
        }
    }

    /**
     * Sets the full-screen size and state at once without hiding the browse fragment or notifying
     * the player fragment; the info frame becomes INVISIBLE, keeping its layout space.
     */
    private void maximizePlayerWithoutAnimation() {
        playerCurrentState = PLAYER_STATE_MAXIMIZED;
        RelativeLayout.LayoutParams videoFrameRelParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
        videoFrameRelParams.width = width;
        videoFrameRelParams.height = height;
        videoFrameRelParams.setMargins(0, 0, 0, 0);
        videoFrame.setLayoutParams(videoFrameRelParams);
        videoFrame.setPadding(0, 0, 0, 0);
        playerTopFrame.setVisibility(View.VISIBLE);
        infoFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies the minimized size and padding at once with no measured-height check and without
     * calling playerMinimised; requestEntityDetails makes that call later itself.
     */
    private void minimizePlayerWithoutAnimation() {
        playerCurrentState = PLAYER_STATE_MINIMIZED;
        infoFrame.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams videoFrameFocusOverlayRelParams = (RelativeLayout.LayoutParams)
                videoFrameFocusOverlay.getLayoutParams();
        RelativeLayout.LayoutParams videoFrameRelParams = (RelativeLayout.LayoutParams)
                videoFrame.getLayoutParams();
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            videoFrameRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width_media_player);
            videoFrameFocusOverlayRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width_media_player);
        } else {
            videoFrameRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width);
            videoFrameFocusOverlayRelParams.width = (int) this.getResources().getDimension(R.dimen.player_minimised_width);
        }
        videoFrameRelParams.height = (int) this.getResources().getDimension(R.dimen.player_minimised_height);
        videoFrameRelParams.setMargins(videoFrameMarginLeft, videoFrameMarginTop, 0, videoFrameMarginBottom);
        videoFrame.setLayoutParams(videoFrameRelParams);
        videoFrameFocusOverlay.setLayoutParams(videoFrameFocusOverlayRelParams);
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            videoFrame.setPadding(1, 1, 1, 1);
        } else {
            videoFrame.setPadding(0, 0, 0, 0);
        }
        playerTopFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Moves focus onto the docked player only while it is minimized; any exception is ignored.
     */
    public void requestFocusDockPlayer() {
        try {
            if (videoFrame != null && getPlayerCurrentState() == PLAYER_STATE_MINIMIZED) {
                videoFrame.requestFocus();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles back by player state and returns true when the press is consumed. Maximized always
     * consumes it; minimized either pops a support back-stack entry or closes the dock; hidden
     * pops an entry unless in a partner deep-link session.
     */
    private boolean handleBackStack() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        switch (playerCurrentState) {
            // A maximized player goes back to the dock when docking is enabled and is closed
            // otherwise.
            case PLAYER_STATE_MAXIMIZED:
                // Player max state
                if (mPreferenceUtils.getStringPreference("pref_key_is_dock_enabled").equalsIgnoreCase("true")) {
                    minimizePlayer();
                } else {
                    exitMaxPlayer();
                }
                return true;
            case PLAYER_STATE_MINIMIZED:
                // With support back-stack entries left, back pops one and the minimized player
                // keeps playing; at the root it closes the dock.
                if (count >= 1) {
                    getSupportFragmentManager().popBackStack();
                    return true;
                } else {
                    exitMiniPlayer();
                    return true;
                }

            // With the player hidden and no support back-stack entries, false is returned and
            // onBackPressed handles the root.
            case PLAYER_STATE_HIDED:
                if (count >= 1) {
                    // Outside a deep-link session, history is added for the player fragment before
                    // popping.
                    if (!PreferenceUtils.instance(this).getBooleanPreference("pref_key_deeplink_patner_id")) {
                        NavigationUtils.addHistory(this, mPlayerFragment);
                        getSupportFragmentManager().popBackStack();
                        return true;
                    } else {
                        // In a deep-link session the player fragment is removed and the normal
                        // back action runs here, yet false is still returned and onBackPressed
                        // goes on with its own checks.
                        try {
                            if (mPlayerFragment != null) {
                                getSupportFragmentManager().beginTransaction().remove(mPlayerFragment).commitAllowingStateLoss();
                                mPlayerFragment.onDestroy();
                            }
                        } catch (Exception e) {
                        }
                        super.onBackPressed();
                    }

                }
                break;
        }
        return false;
    }

    /**
     * INVISIBLE rather than GONE, so hiding the spinner does not move the views around it.
     */
    void toggleProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void showProgressBar() {
        toggleProgress(true);
    }

    public void hideProgressBar() {
        toggleProgress(false);
    }

    @Override
    public int getPlayerCurrentState() {
        return playerCurrentState;
    }

    /**
     * Only requests focus; false does nothing and never clears focus.
     */
    public void focusMiniPlayer(boolean focus) {
        if (focus) {
            videoFrame.requestFocus();
        }
    }

    /**
     * For live items only (Channel, EPG or ProgramEPG), fetches the channel's current details by
     * code and updates program times, the player's program-change analytics and the info panel;
     * other item types return at once.
     */
    public void requestChangeEPG() {
        String channelCode = "";
        if (itemObject instanceof Channel) {
            channelCode = ((Channel) itemObject).getChannelCode();
        } else if (itemObject instanceof EPG) {
            channelCode = ((EPG) itemObject).getChannelCode();
        } else if (itemObject instanceof ProgramEPG) {
            channelCode = ((ProgramEPG) itemObject).getChannelCode();
        } else {
            return;
        }

        // A failed request changes nothing, so the old program stays shown.
        YuppTVSDK.getInstance().getMediaManager().getEntityDetail("channel", channelCode, "code", new MediaCatalogManager.MediaCatalogCallback<WrapperDetailResponse>() {
            @Override
            public void onFailure(Error error) {

            }

            @Override
            public void onSuccess(WrapperDetailResponse wrapperDetailResponse) {
                // itemObject becomes the fetched detail object, which later calls compare and
                // display.
                itemObject = wrapperDetailResponse.getDetails();
                setProgramStartEndTime(itemObject);
                if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
                    ((ExoPlayerFragmentNew) mPlayerFragment).triggerChangeProgramAnalytics(itemObject);
                } else {
                    ((MediaPlayerFragment) mPlayerFragment).triggerChangeProgramAnalytics(itemObject);
                }
                infoFragment.updateInfo(itemObject);
            }
        });

    }

    /**
     * Digit keys go to the channel-number overlay when NavigationUtils.isIndia() is true. Other
     * key downs restart the idle timer, skip listed gamepad buttons, drop repeats within 150 ms,
     * and go to the up-next list or the player while maximized; otherwise a few remote keys are
     * handled before normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Digits are caught on key down and consumed before the idle timer restarts, so typing a
        // channel number does not count as interaction.
        if (NavigationUtils.isIndia() && isKeyCodeANumber(event.getKeyCode()) && event.getAction() == KeyEvent.ACTION_DOWN) {
            remoteKeyFragment.onKeyDown(event);
            return true;
        }
        // Runs for key up as well as key down, so holding and releasing a key both reset the idle
        // clock.
        startPlayerInteractionHandler();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            final int keyCode = event.getKeyCode();
            YuppLog.d(TAG, "#dispatchKeyEvent:: keyCode - " + keyCode);
            // For events whose source carries every bit of 1025 and whose key is one of the four
            // listed gamepad buttons, normal dispatch runs with no debounce or player routing.
            if (((event.getSource() & 1025) == 1025) && (keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_B)) {
                return super.dispatchKeyEvent(event);
            }
            // Key events arriving within 150 ms of the previous one are swallowed.
            if (System.currentTimeMillis() - currentTimeInMilliSeconds > 150) {
                // For example a key at 1000 ms is kept and stamped, one at 1100 ms is dropped
                // since only 100 ms passed, and one at 1200 ms is kept because 200 ms exceeds 150.
                currentTimeInMilliSeconds = System.currentTimeMillis();
            } else {
                return true;
            }
            // The up-next fragment is looked up by tag only while maximized; in other states it is
            // treated as absent.
            Fragment upNextPlayItemFragment = playerCurrentState == PLAYER_STATE_MAXIMIZED ? getSupportFragmentManager().findFragmentByTag("UpNextPlayItemFragment") : null;
            if (playerCurrentState == PLAYER_STATE_MAXIMIZED) {
                // While up-next is shown, up and down keys move focus in its list; other keys go
                // to the player fragment.
                if (upNextPlayItemFragment != null && upNextPlayItemFragment instanceof UpNextPlayItemFragment && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
                    ((UpNextPlayItemFragment) upNextPlayItemFragment).requestFocusItems(event.getKeyCode());
                    return true;
                } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                    // The player fragment's onKeyDown result is returned as is, so the player
                    // decides whether the key is consumed.
                    return ((MediaPlayerFragment) mPlayerFragment).onKeyDown(keyCode, event);
                } else {
                    return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyDown(keyCode, event);
                }
            } else {
                // The menu key moves focus to the menu row when the browse fragment is a
                // SectionFragment, then goes through normal dispatch.
                if (KeyEvent.KEYCODE_MENU == keyCode) {
                    try {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
                        if (fragment instanceof SectionFragment) {
                            ((SectionFragment) fragment).requestFocusMenuRow();

                        }
                    } catch (Exception e) {
                    }
                } else if (navigateToSearchFragment && (DeviceConfiguration.DEVICE_ID == Device.LEBARA ||
                        DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP || DeviceConfiguration.DEVICE_ID == Device.LYCATV)
                        && keyCode == 139) {
                    // On Device.LEBARA, Device.LEBARA_COSHIP and Device.LYCATV, key code 139 opens
                    // search once and hides the browse fragment; the flag blocks repeats until
                    // onBackPressed sets it again.
                    navigateToSearchFragment = false;
                    NavigationUtils.navigateToSearch(MainActivity.this);

                    try {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
                        if (fragment instanceof GridFragment) {
                            ((GridFragment) fragment).hideShowFragment(false);
                        } else if (fragment instanceof SectionFragment) {
                            ((SectionFragment) fragment).hideShowFragment(false);
                        } else if (fragment instanceof AppInAppFragment) {
                            ((AppInAppFragment) fragment).hideShowFragment(false);
                        } else if (fragment instanceof YuppFlixMovieDetailsFragment) {
                            ((YuppFlixMovieDetailsFragment) fragment).toggleFragmentVisibility(false);
                        } else if (fragment instanceof TvShowDetailsFragment) {
                            ((TvShowDetailsFragment) fragment).toggleFragmentVisibility(false);
                        } else if (fragment instanceof ViewPagerFragment) {
                            ((ViewPagerFragment) fragment).hideShowFragment(false);
                        }
                    } catch (Exception e) {
                    }
                } else if (navigateToTVGuideFragment && (DeviceConfiguration.DEVICE_ID == Device.LEBARA ||
                        DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP || DeviceConfiguration.DEVICE_ID == Device.LYCATV)
                        && keyCode == 138) {
                    // Key code 138 on the same devices opens the TV guide once; the flag is set
                    // again by onBackPressed or onResume.
                    navigateToTVGuideFragment = false;
                    NavigationUtils.navigateToTVGuide(MainActivity.this);

                    try {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
                        if (fragment instanceof GridFragment) {
                            ((GridFragment) fragment).hideShowFragment(false);
                        } else if (fragment instanceof SectionFragment) {
                            ((SectionFragment) fragment).hideShowFragment(false);
                        } else if (fragment instanceof AppInAppFragment) {
                            ((AppInAppFragment) fragment).hideShowFragment(false);
                        } else if (fragment instanceof YuppFlixMovieDetailsFragment) {
                            ((YuppFlixMovieDetailsFragment) fragment).toggleFragmentVisibility(false);
                        } else if (fragment instanceof TvShowDetailsFragment) {
                            ((TvShowDetailsFragment) fragment).toggleFragmentVisibility(false);
                        } else if (fragment instanceof ViewPagerFragment) {
                            ((ViewPagerFragment) fragment).hideShowFragment(false);
                        }
                    } catch (Exception e) {
                    }
                }

                // Keys handled above still go through normal dispatch, so focus movement happens
                // as usual.
                return super.dispatchKeyEvent(event);

            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Gives player fragments the default dispatch without going through this class's routing, so a
     * key they pass back does not come here again.
     */
    @Override
    public boolean callSuperOnKeyDown(int keyCode, KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Restarts the idle timer and, while maximized, sends up and down to the up-next list or
     * passes the key to the player fragment; other states use the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        YuppLog.d(TAG, "#onKeyUp :: keyCode - " + keyCode);

        startPlayerInteractionHandler();
        if (playerCurrentState == PLAYER_STATE_MAXIMIZED) {
            Fragment upNextPlayItemFragment = getSupportFragmentManager().findFragmentByTag("UpNextPlayItemFragment");
            if (upNextPlayItemFragment != null && upNextPlayItemFragment instanceof UpNextPlayItemFragment && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)) {
                ((UpNextPlayItemFragment) upNextPlayItemFragment).requestFocusItems(event.getKeyCode());
                return true;
            } else if (mPlayerFragment instanceof MediaPlayerFragment) {
                return ((MediaPlayerFragment) mPlayerFragment).onKeyUp(keyCode, event);
            } else {
                return ((ExoPlayerFragmentNew) mPlayerFragment).onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Lets player fragments reach the default key-up handling without going back through this
     * class's onKeyUp.
     */
    @Override
    public boolean callSuperOnKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only the MediaPlayer fragment takes this state from the ad player; with ExoPlayerFragmentNew
     * nothing happens.
     */
    @Override
    public void setPlayerState(Boolean enable) {
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).setPlayerState(enable);
        }
    }

    /**
     * Ad status is also passed on only to the MediaPlayer fragment.
     */
    @Override
    public void setAdStatus(String adStatus) {
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).setAdStatus(adStatus);
        }
    }

    /**
     * Calls the player fragment's onResume directly so it restarts playback after an ad, outside
     * the lifecycle.
     */
    @Override
    public void callPlayerOnResume() {
        YuppLog.e(TAG, "callPlayerOnResume");
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).onResume();
        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).onResume();
        }
    }

    /**
     * Intentionally empty: this activity needs no action when the ad video collapses.
     */
    @Override
    public void onVideoCollapse() {
    }

    /**
     * Same value as getPlayerCurrentState, for the ad player interface.
     */
    @Override
    public int getPlayerState() {
        return playerCurrentState;
    }

    /**
     * Activates the device through the SDK; on success the user can cancel, which exits, or
     * continue, which reloads itemObject through goToDetail with retryPlayer set. A failure shows
     * the error, and its button exits the player.
     */
    private void handleDeviceActivation() {
        YuppTVSDK.getInstance().getStatusManager().activateDevice(new StatusManager.StatusCallback<String>() {

            @Override
            public void onSuccess(String response) {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("dialog_key_message", response);
                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_SUCCESS_POPUP, param, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button view) {
                        if (view.getTag().toString().equalsIgnoreCase(getString(R.string.action_cancel))) {
                            exitPlayer();
                        } else {
                            // retryPlayer is true only during the synchronous part of goToDetail,
                            // which is all that the same-item check needs.
                            retryPlayer = true;
                            goToDetail(itemObject, screenSource, dayCode);
                            retryPlayer = false;
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("dialog_key_message", error.getMessage());
                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_FAILURE_POPUP, param, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button view) {
                        exitPlayer();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });
    }

    /**
     * Records a device-activation payment event: a null or empty message counts as success and any
     * text as failure, with the text attached.
     */
    private void setCleverTapPaymentEvent(String message) {
        //For payment related events
        String paymentStatus = Constants.PAYMENT_SUCCESS;
        // For example null or "" keeps PAYMENT_SUCCESS, while "Card declined" sets PAYMENT_FAILED.
        if (message != null && !message.isEmpty()) {
            paymentStatus = Constants.PAYMENT_FAILED;
        }
        CTAnalyticsUtils.getInstance().trackPaymentEvent(Constants.SOURCE_PLAYER, "", "", "", "", Constants.DEVICE_ACTIVATION, Constants.REFERNCE_TRANSACTION, paymentStatus, message);
    }

    /**
     * Polls the transaction status, the first poll posted at once. Status 1 shows success and
     * replays the item, 0 shows failure and exits, and 2 polls again after 10 seconds; once the
     * counter reaches 5 a timeout dialog is shown.
     */
    private void getTransactionStatus(PaymentResponse paymentResponse) {
        transactionStatusRunnable = new Runnable() {
            // Kept inside this runnable, so each call to getTransactionStatus starts counting from
            // 0.
            int transactionStatusAPICount = 0;

            public void run() {
                // The counter is incremented before the test, so runs 1 to 4 call the API and the
                // fifth run shows the timeout; with 10-second gaps that is at most four status
                // requests.
                if (++transactionStatusAPICount < 5) {
                    YuppTVSDK.getInstance().getPaymentManager().getTransactionStatus(paymentResponse.getTranscationId(), new PaymentManager.PaymentCallback<TransactionResponse>() {

                        @Override
                        public void onSuccess(TransactionResponse paymentResponse) {
                            // Status 1: polling stops, the progress dialog is dismissed, success
                            // is recorded, and the success dialog's button replays the item with
                            // retryPlayer set.
                            if (paymentResponse.getStatus() == 1) {
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                dialogFragment.dismiss();
                                setCleverTapPaymentEvent(null);
                                HashMap<String, Object> param = new HashMap<String, Object>();
                                param.put("dialog_key_payment_heading", paymentResponse.getMessage());
                                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_PAYMENT_SUCCESS, param, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button view) {
                                        retryPlayer = true;
                                        goToDetail(itemObject, screenSource, dayCode);
                                        retryPlayer = false;
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                            } else if (paymentResponse.getStatus() == 0) {
                                // Status 0: the failure is recorded with the server message,
                                // polling stops, and the failure dialog exits the player on click
                                // or dismiss.
                                setCleverTapPaymentEvent(paymentResponse.getMessage());
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                dialogFragment.dismiss();
                                HashMap<String, Object> param = new HashMap<String, Object>();
                                param.put("dialog_key_message", paymentResponse.getMessage());
                                NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_FAILURE_POPUP, param, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button view) {
                                        exitPlayer();
                                    }

                                    @Override
                                    public void onDismiss() {
                                        exitPlayer();
                                    }
                                });
                            } else if (paymentResponse.getStatus() == 2) {
                                // Status 2 means still pending; any queued run is removed before
                                // the next one is posted 10000 ms later, so only one stays queued.
                                transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                                transactionStatusHandler.postDelayed(transactionStatusRunnable, 10000);
                            }

                        }

                        @Override
                        public void onFailure(Error error) {
                            // A failed request records a failed payment event and logs the error;
                            // no further poll is posted from here.
                            setCleverTapPaymentEvent(error.getMessage());
                            YuppLog.d("transaction API ", "error failure : " + error.getMessage());
                        }
                    });
                } else {
                    // Timeout after four polls: the progress dialog is dismissed and the timeout
                    // message is shown; its button exits the player.
                    transactionStatusHandler.removeCallbacks(transactionStatusRunnable);
                    dialogFragment.dismiss();
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("dialog_key_message", getString(R.string.error_payment_time_out));
                    NavigationUtils.showDialog(MainActivity.this, DialogType.DIALOG_FAILURE_POPUP, param, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button view) {
                            exitPlayer();
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            }
        };
        // post rather than postDelayed, so the first status request goes out as soon as the main
        // loop runs it.
        transactionStatusHandler.post(transactionStatusRunnable);
    }

    /**
     * Passes the loading indicator state to whichever player fragment is present; with no player
     * nothing happens.
     */
    @Override
    public void showPlayerLoading(boolean visibility) {
        YuppLog.e(TAG, "showplayerdilaog" + visibility);
        if (mPlayerFragment instanceof MediaPlayerFragment) {
            ((MediaPlayerFragment) mPlayerFragment).showHidePlayerLoading(visibility);
        } else if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            ((ExoPlayerFragmentNew) mPlayerFragment).showHidePlayerLoading(visibility);
        }
    }

    /**
     * Intentionally empty: the player fragments manage their controller visibility themselves.
     */
    @Override
    public void showPlayerController(Boolean visibility) {

    }

    /**
     * One listener shared by the sign-in, device-activation and cancel dialogs. Its actionClicked
     * flag is a field of this single instance, so once any button has been clicked, later
     * dismissals no longer exit the player.
     */
    private DialogListener signInSignUpDialogListener = new DialogListener() {
        boolean actionClicked = false;

        @Override
        public void onButtonClicked(Button view) {
            actionClicked = true;
            // The button tag holds the label text, which is compared with the sign-in, sign-up, ok
            // and cancel strings.
            String action = (String) view.getTag();
            // Sign-in tracks the event with the player type when it is known, records the click
            // with its source, and opens sign-in from the player dialog.
            if (action.equalsIgnoreCase(getString(R.string.sign_in))) {
                if (PlayerUtils.getPlayerType(itemObject) != PlayerUtils.UNIDENTIFIED_PLAYER) {
                    /*Localytics*/
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN, null, PlayerUtils.getPlayerType(itemObject), null, null, null, null);
                }
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                /*CleverTap*/
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);

                NavigationUtils.navigateToSignIn(MainActivity.this, ScreenType.SIGNIN_PLAYER_DIALOG.getValue(), screenSource);
            } else if (action.equalsIgnoreCase(getString(R.string.sign_up))) {
                if (PlayerUtils.getPlayerType(itemObject) != PlayerUtils.UNIDENTIFIED_PLAYER) {
                    /*Localytics*/
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP, null, PlayerUtils.getPlayerType(itemObject), null, null, null, null);
                }

                NavigationUtils.navigateToSignUp(MainActivity.this, screenSource);

                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                /*CleverTap*/
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);
            } else if (action.equalsIgnoreCase(getString(R.string.ok))) {
                // ok continues to device activation, which replays the item if it succeeds.
                handleDeviceActivation();
            } else if (action.equalsIgnoreCase(getString(R.string.action_cancel))) {
                exitPlayer();
            }
        }

        @Override
        public void onDismiss() {
            // Closing the dialog without pressing a button leaves the player, so playback does not
            // sit behind a blocked stream.
            if (!actionClicked) {
                exitPlayer();
            }
        }
    };

    /**
     * Shows the server's message with an okay label; false is passed on to the NavigationUtils
     * session-expired dialog.
     */
    private void showSessionExpiredDialog(String message) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("dialog_key_message", message);
        param.put("dialog_key_action_label", getString(R.string.action_okay));
        NavigationUtils.showSessionExpireDialog(this, param, false);
    }

    /**
     * Passes the program start and end times of EPG, ProgramEPG or Channel items to the player
     * fragment; other item types are left alone.
     */
    private void setProgramStartEndTime(Object obj) {
        if (mPlayerFragment instanceof ExoPlayerFragmentNew) {
            if (obj instanceof EPG) {
                EPG epg = (EPG) obj;
                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
            } else if (obj instanceof ProgramEPG) {
                ProgramEPG epg = (ProgramEPG) obj;
                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(epg.getEndTime());
            } else if (obj instanceof Channel) {
                Channel channel = (Channel) obj;
                // Marks the Channel object itself as "live" before its times are read, so the
                // shared item keeps that stream type afterwards.
                channel.setStreamType("live");
                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                ((ExoPlayerFragmentNew) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());
            }
        } else if (mPlayerFragment instanceof MediaPlayerFragment) {
            if (obj instanceof EPG) {
                EPG epg = (EPG) obj;
                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(epg.getProgramStartTime());
                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(epg.getProgramEndTime());
            } else if (obj instanceof ProgramEPG) {
                ProgramEPG epg = (ProgramEPG) obj;
                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(epg.getStartTime());
                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(epg.getEndTime());
            } else if (obj instanceof Channel) {
                Channel channel = (Channel) obj;
                channel.setStreamType("live");
                ((MediaPlayerFragment) mPlayerFragment).setProgramStartTime(channel.getProgramStartTime());
                ((MediaPlayerFragment) mPlayerFragment).setProgramEndTime(channel.getProgramEndTime());
            }
        }
    }

    private void requestFreeTrialList() {
    }

    /**
     * Releases the shared JioAds instance when the activity is destroyed, whether or not an ads
     * manager was attached to the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JioAds.Companion.getInstance().release();
    }

}
