/*
 * Runs the launch screen. It checks connectivity, starts the SDK, takes a device-specific
 * migration path, and routes the user once a fixed number of background lookups have answered.
 * Control runs from initSDK through an optional client-info or box-id step into
 * checkAndMigrateUser, which leads to makeRequests or to a smaller retail set of requests. Each
 * lookup callback calls incrementAPIResponseCount, which calls activityNavigation, and only when
 * apiResponseCount reaches TOTAL_API_CALLS does that method choose a destination. Callbacks write
 * shared fields (the response count, the road-block result, the retail package, the migration flag
 * and homeBundle), and activityNavigation reads them together with the launch Uri. A failure
 * reported as an internet error hides the spinner, shows a message and is not counted, so the
 * chain stops there; any other failure is counted like a success.
 */
package com.evberen.tvapp.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.evberen.firetv.R;
import com.evberen.scope.launcher.utils.MyMovie;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.recommendation.model.RecommendedProgram;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.BannerNavigationHelper;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.util.MyPreferences;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.AppConfig;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.Country;
import com.evberen.yupptvsdk.model.LocationInfo;
import com.evberen.yupptvsdk.model.TMResponse;
import com.evberen.yupptvsdk.model.lycaresponce;
import com.evberen.yupptvsdk.model.retail.RetailPackageResponse;
import com.evberen.yupptvsdk.model.roadblock.RoadBlockResponse;
import com.evberen.yupptvsdk.model.user.LinkedUser;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserResponse;
import com.evberen.yupptvsdk.utils.DeviceUtils;
import com.evberen.yupptvsdk.utils.SessionListner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SplashActivity extends FragmentActivity {
    private final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Created in onCreate and read by nearly every callback. requestLocationInfo,
     * dockPreferenceSetting and activityNavigation all go through it, so it must be set before any
     * network step starts.
     */
    private PreferenceUtils mPreferenceUtils;
    private Context mContext;
    private static final int SPLASH_TIME_OUT = 1000;
    private ProgressBar mProgressBar;
    private AppCompatTextView mTvInternet;
    private ImageView appLogo;
    private RoadBlockResponse roadBlockResponse;
    /**
     * Number of counted answers activityNavigation waits for; it equals the five requests issued
     * by makeRequests. The retail branches reach it with a head start. Adding 3 and then getting
     * country and location answers gives 3+2=5; adding 2 and then getting linked user, country and
     * location answers gives 2+3=5.
     */
    private final int TOTAL_API_CALLS = 5;
    /**
     * Raised only by incrementAPIResponseCount and by the retail head-start additions, and never
     * reset. Once it reaches five, every later call to activityNavigation passes the gate again,
     * including the one from onActivityResult after road blocks.
     */
    private int apiResponseCount = 0;
    /**
     * Set together with roadBlockResponse on any successful road-block call. When true, the
     * welcome-dialog route and the default route open the road-block screen with that response
     * instead of home.
     */
    private boolean isRoadBlocks = false;
    /**
     * Set by the migration-status callbacks. activityNavigation opens lebaraMigrationFlow only
     * when this is true and the device is LEBARA or LEBARA_COSHIP, so for other device types the
     * flag has no effect on routing.
     */
    private boolean doesLebaraBoxEligibleForMigration = false;
    /**
     * Assigned only on the retail-status success paths. lebaraMigrationFlow and retailFlow
     * null-check it before reading its message or background image, because other paths leave it
     * null.
     */
    private RetailPackageResponse retailBoxPackageResponse;
    /**
     * Launch Uri read in onCreate. When it is non-null and has a path, the last routing branch
     * treats the launch as a deep link instead of going to road blocks or home.
     */
    private Uri data = null;
    private String value;
    private static final Map<String, String> articleParams = new HashMap<String, String>();

    private MyPreferences _myPreferences;
    private String StbID, androidid, deviceid;
    private boolean enableIndiaMigration = false;
    private String addonType = "", adType = "";
    private String response = "";
    /**
     * homeBundle holds the extras handed to the home screen. It stays null unless a
     * session-expired listener, a serialized movie extra or a recommendation extra fills it, and
     * each of those replaces it with a fresh Bundle. mbundle is rebuilt for every analytics click
     * event.
     */
    private Bundle mbundle, homeBundle;
    /**
     * Assigned only in the SDK init success callback. The request methods and retailFlow
     * dereference it, so none of them may run before that callback.
     */
    private YuppTVSDK mYuppTVSDK;
    private boolean home_from = false;
    private String action = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper before the activity inflates
        // anything, so the library's font handling applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from screens this one opens. Road blocks resume routing; sign-in and
        // sign-up either close the app or go home; a cancelled language pick closes; the player
        // result always closes.
        YuppLog.d(TAG, "#onActivityResult#" + "requestCode :: " + requestCode + " #resultCode :: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_CODE_ROAD_BLOCK) {
            // If apiResponseCount has already reached five, routing runs again with the current
            // intent and preference flags. Otherwise the call only refreshes the intro-skip flag
            // for IN sessions.
            activityNavigation();
        } else if (requestCode == Constants.REQUEST_CODE_SIGN_UP ||
                requestCode == Constants.REQUEST_CODE_SIGN_IN) {
            //check for retail box
            if (PreferenceUtils.instance(SplashActivity.this).getBooleanPreference("pref_key_is_retail_box")
                    && resultCode == Activity.RESULT_CANCELED) {
                // A retail box whose sign-in or sign-up ended with RESULT_CANCELED closes here
                // instead of reaching home. Any other pairing of result code and retail flag falls
                // to the next branch.
                finish();
            } else {
                // Successful or non-retail results go home with homeBundle, which may still carry
                // the session-expired flag and message set by the listeners in
                // checkAndMigrateUser.
                NavigationUtils.navigateToHomeWithExtras(this, homeBundle);
                finish();
            }
        } else if (requestCode == Constants.REQUEST_CODE_LANGUAGE) {
            // Only a cancelled language pick closes this screen. Any other result code leaves the
            // activity as it was.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == Constants.REQUEST_CODE_PLAYER_ACTIVITY) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        YuppLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // If Current Activity is not Task root then close it
        if (!isTaskRoot()) {
            finish();
            return;
        }
        try {
            // Tags crash reports with the configured device type. It is wrapped in a catch so that
            // a failure in the crash reporter can't stop start-up.
            FirebaseCrashlytics.getInstance().setCustomKey("DEVICES", DeviceConfiguration.DEVICE_ID.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.us_activity_splash);
        // Sets the ads SDK to debug logging and then initialises it with this activity, before any
        // network work starts.
        JioAds.Companion.getInstance().setLogLevel(JioAds.LogLevel.DEBUG);
        JioAds.Companion.getInstance().init(this);
        mContext = this;
        mPreferenceUtils = PreferenceUtils.instance(this);
        // These per-launch resets clear the reload flag, the partner deep-link flag and the stored
        // tm-id. Values from an earlier run can't leak into routing, and activityNavigation may
        // set them again.
        mPreferenceUtils.setBooleanPreference("pref_key_reload_data", false);
        mPreferenceUtils.setBooleanPreference("pref_key_deeplink_patner_id", false);
        mPreferenceUtils.setStringPreference("tm-id", "");
        appLogo = findViewById(R.id.appLogo);
        mProgressBar = findViewById(R.id.progressBar);
        mTvInternet = findViewById(R.id.error_text_view);

        PreferenceUtils.instance(this).setBooleanPreference("pref_key_pack_expiry_close_button", false);

        _myPreferences = new MyPreferences(this);
        // Clears the collector API value stored in the legacy preference store at each launch.
        _myPreferences.setCollectorApi("");
        YuppLog.e(TAG, "TMLoginID" + mPreferenceUtils.getStringPreference("tm-id"));
        // With no connectivity the chain never starts: the spinner is hidden and the message
        // shown. No lifecycle method here retries, so the screen stays in that state.
        if (Utils.checkForInternet(this)) {

            executeRestOfTheWorldCode();
        } else {
            // The layout's error text view is reused for every halting message, whether from this
            // check or from a later callback.
            mProgressBar.setVisibility(View.GONE);
            mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
        }

        //Get the Intent,to check from where the user comes Homescreen/Push Notification/Deeplink
        try {
            // The intent is read after start-up has been issued. data and the extras are consumed
            // only in activityNavigation, which acts once five answers are counted. The network id
            // extra is only logged.
            Intent intent = getIntent();

            action = intent.getAction();
            data = intent.getData();
            YuppLog.e(TAG, "Data  :: " + data);
            YuppLog.e(TAG, "intent  :: " + intent.toString());

            // Defaults to -1 when the extra is absent; the value is only logged.
            int originalNetworkId = intent.getIntExtra("channel_deep_link_intent_prim_key", -1);
            YuppLog.e(TAG, "intent  :: " + "originalNetworkId " + originalNetworkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceUtils.instance(this).setBooleanPreference("pref_key_pack_expiry_close_button", false);

        YuppLog.e(TAG, "TargetSDKversion :: " + getApplicationContext().getApplicationInfo().packageName);
        YuppLog.e(TAG, "TargetSDKversion :: " + getApplicationContext().getApplicationInfo().targetSdkVersion);

    }


    @Override
    protected void onDestroy() {
        YuppLog.e(TAG, "ondestroy :::");
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        YuppLog.e(TAG, "onPause :::");
        super.onPause();
    }

    @Override
    protected void onResume() {
        YuppLog.e(TAG, "onResume :::");
        super.onResume();

    }

    @Override
    protected void onStop() {
        YuppLog.e(TAG, "onStop :::");
        super.onStop();
    }

    private void executeRestOfTheWorldCode() {
        // Single entry into the network chain; all further work continues from initSDK's
        // callbacks.
        initSDK();
    }

    private void initializePlayerSetting() {
        // init player settings
        String isExoEnabled = mPreferenceUtils.getStringPreference("pref_key_is_exo_player_enabled");
        // A null and an empty stored value are handled the same way, as no choice yet. SCOPE gets
        // false, LEBARA_COSHIP follows the client-info flag, and every other device gets true.
        if (isExoEnabled == null) {// new user
            if (DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "false");
            } else if(DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP){

                // For LEBARA_COSHIP this method runs at the end of checkAndMigrateUser, which that
                // device reaches only after requestClientInfoForLebara succeeds, so client info is
                // expected here. Exo is enabled only when the flag equals "1", ignoring case. A
                // missing client info, params or flag all give false.
                ClientInfo clientInfo = YuppTVSDK.getInstance().getPreferenceManager().getClientInfo();
                if (clientInfo != null && clientInfo.getParams() != null && clientInfo.getParams().getIsExoEnabled() != null) {
                    if (clientInfo.getParams().getIsExoEnabled().equalsIgnoreCase("1")) {
                        mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "true");
                    } else {
                        mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "false");
                    }
                } else {
                    mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "false");
                }


            }
            else {
                mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "true");
            }
        } else if (isExoEnabled.isEmpty()) {// check player pref empty or not
            if (DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "false");
            } else if(DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP){

                ClientInfo clientInfo = YuppTVSDK.getInstance().getPreferenceManager().getClientInfo();
                if (clientInfo != null && clientInfo.getParams() != null && clientInfo.getParams().getIsExoEnabled() != null) {
                    if (clientInfo.getParams().getIsExoEnabled().equalsIgnoreCase("1")) {
                        mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "true");
                    } else {
                        mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "false");
                    }
                } else {
                    mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "false");
                }


            }
            else {
                mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "true");
            }
        } else if (isExoEnabled.equalsIgnoreCase("true")) {
            mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "true");
        } else {
            mPreferenceUtils.setStringPreference("pref_key_is_exo_player_enabled", "false");
        }

        // The default is written only when the stored long reads -1L, which this code treats as
        // unset. Any other stored number, including 0, is kept.
        if (mPreferenceUtils.getLongPreference("pref_key_player_interaction_time") == -1L) {
            mPreferenceUtils.setLongPreference("pref_key_player_interaction_time", 10800000L);
        }
    }

    private void initSDK() {
        // SDK logging is turned off before init, and all later steps wait on the init callback
        // below.
        YuppTVSDK.setLogEnabled(false);
        YuppTVSDK.init(mContext, DeviceConfiguration.DEVICE_ID, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The instance is cached only now, because the request methods dereference
                // mYuppTVSDK and must not run before init succeeds.
                mYuppTVSDK = YuppTVSDK.getInstance();
                YuppLog.e(TAG, "BOXID :: SDK " + YuppTVSDK.getInstance().getPreferenceManager().getDeviceUniqueId());
                // A new session is created before any user or catalog call, so every later request
                // in the chain runs against it.
                YuppTVSDK.createNewSession(false);
                //getAppConfigurations is API call to get the FireTV delay time
                getAppConfigurations();

                // The device type picks the next step. LEBARA_COSHIP first migrates its device id,
                // LEBARA fetches client info, CLOUDWALKER and LYCATV go straight to user
                // migration, and every other device fetches default client info first.
                if (DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                    requestMigrateLebaraCoshipUser();
                } else if (DeviceConfiguration.DEVICE_ID == Device.LEBARA){
                    requestClientInfoForLebara();
                } else if (DeviceConfiguration.DEVICE_ID == Device.CLOUDWALKER || DeviceConfiguration.DEVICE_ID == Device.LYCATV) {
                    checkAndMigrateUser();
                } else {
                    mYuppTVSDK.getStatusManager().getClientInfo(new StatusManager.StatusCallback<ClientInfo>() {
                        @SuppressLint({"LogConditional", "LongLogTag"})
                        @Override
                        public void onSuccess(ClientInfo response) {
                            YuppLog.d(TAG, "client Info success");
                            // ANDROIDTV and FIRETV on API level 28 (P) or newer run the box-id
                            // migration before user migration. Older releases and other device
                            // types skip it.
                            if(DeviceConfiguration.DEVICE_ID== Device.ANDROIDTV|| DeviceConfiguration.DEVICE_ID== Device.FIRETV){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    androidTVBoxIDMigartion();
                                } else {
                                    checkAndMigrateUser();
                                }
                            }else {
                                checkAndMigrateUser();
                            }
                        }

                        @Override
                        public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                            // A client-info failure ends start-up with the SDK message. Nothing is
                            // counted, so activityNavigation is never reached.
                            mProgressBar.setVisibility(View.GONE);
                            mTvInternet.setText(error.getMessage());
                        }
                    });
                }

            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                // If SDK init fails, nothing else in the chain runs; only the error message is
                // shown.
                mProgressBar.setVisibility(View.GONE);
                mTvInternet.setText(error.getMessage());
            }
        });
    }

    private void dockPreferenceSetting() {
        // Called from requestLocationInfo's success, after the location fields have been stored,
        // and therefore only when that lookup succeeds.
        YuppLog.e(TAG,"isIndia :: "+NavigationUtils.isIndia());
        if(!NavigationUtils.isIndia())
        {
            //Dock Pref Settings
            String isDockEnabled = mPreferenceUtils.getStringPreference("pref_key_is_dock_enabled");
            // Outside India a null or empty value gets a per-device default: FIRETV and SCOPE get
            // false, every other device gets true. An existing non-empty choice is left as it is.
            if (isDockEnabled == null) {// check dock pref null or not
                if (DeviceConfiguration.DEVICE_ID == Device.FIRETV || DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                    mPreferenceUtils.setStringPreference("pref_key_is_dock_enabled", "false");
                } else {
                    mPreferenceUtils.setStringPreference("pref_key_is_dock_enabled", "true");
                }
            } else if (isDockEnabled.isEmpty()) {// check dock pref empty or not
                if (DeviceConfiguration.DEVICE_ID == Device.FIRETV || DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                    mPreferenceUtils.setStringPreference("pref_key_is_dock_enabled", "false");
                } else {
                    mPreferenceUtils.setStringPreference("pref_key_is_dock_enabled", "true");
                }
            }
        }else {
            // For India the dock is switched off on every call, overriding any stored choice.
            mPreferenceUtils.setStringPreference("pref_key_is_dock_enabled", "false");
        }

        //Dock Card Change Pref
        String isCardChangedFlow = mPreferenceUtils.getStringPreference("pref_key_is_live_tv_card_with_program_being_used");
        // The live-TV card flag defaults to "true" when it is null or empty. An existing value,
        // including "false", is kept.
        if (isCardChangedFlow == null) {// check card pref null or not
            mPreferenceUtils.setStringPreference("pref_key_is_live_tv_card_with_program_being_used", "true");
        } else if (isCardChangedFlow.isEmpty()) {// check card pref empty or not
            mPreferenceUtils.setStringPreference("pref_key_is_live_tv_card_with_program_being_used", "true");
        }
    }

    private void androidTVBoxIDMigartion() {
        // Success moves on to checkAndMigrateUser. Any failure stops start-up with the internet
        // text or the SDK message, so a device whose box-id migration fails never reaches the
        // counted lookups.
        YuppTVSDK.getInstance().getUserManager()
                .androidTVBoxIDMigartion(DeviceConfiguration.DEVICE_ID, this, new UserManager.UserCallback<JSONObject>() {
                    @SuppressLint({"LongLogTag", "LogConditional"})
                    @Override
                    public void onSuccess(JSONObject response) {
                        YuppLog.e(TAG, "BoxIDMigartion success :: " + response);
                        checkAndMigrateUser();
                    }

                    @SuppressLint({"LongLogTag", "LogConditional"})
                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        YuppLog.e(TAG, "BoxIDMigartion error :: " + error.getMessage());
                        YuppLog.e(TAG, "BoxIDMigartion error resp :: " + error.getCode());
                        if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                            mProgressBar.setVisibility(View.GONE);
                            mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                        } else {
                            mProgressBar.setVisibility(View.GONE);
                            mTvInternet.setText(error.getMessage());
                        }
                    }
                });
    }


    private void updateAndroidIdToBuildSerial() {
        // On success it records pref_key_android_id_changed_to_build_serial and continues. A
        // non-internet failure continues to checkAndMigrateUser without setting the flag. An
        // internet failure stops with the connectivity message.
        YuppTVSDK.getInstance().getUserManager()
                .updateAndroidIdToBuildSerial(new UserManager.UserCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_android_id_changed_to_build_serial", true);
                        checkAndMigrateUser();
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                            mProgressBar.setVisibility(View.GONE);
                            mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                        } else {
                            checkAndMigrateUser();
                        }
                    }
                });
    }

    private void checkAndMigrateUser() {
        // Both session listeners only record an expiry into a new homeBundle, which later goes to
        // home. A second expiry replaces the bundle. A movie or recommendation bundle built in
        // activityNavigation also replaces it and drops the expiry flag.
        YuppTVSDK.getInstance().getMediaManager().sessionListener(new SessionListner() {
            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onSessionExpired(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e(TAG, "getMediaManager onSessionExpired :: " + error.getMessage());
                homeBundle = new Bundle();
                homeBundle.putBoolean(Constants.KEY_IS_SESSION_EXPIRED, true);
                homeBundle.putString(Constants.KEY_SESSION_EXPIRED_MESSAGE, error.getMessage());
            }
        });

        YuppTVSDK.getInstance().getUserManager().sessionListener(new SessionListner() {
            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onSessionExpired(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e(TAG, "getUserManager onSessionExpired :: " + error.getMessage());
                homeBundle = new Bundle();
                homeBundle.putBoolean(Constants.KEY_IS_SESSION_EXPIRED, true);
                homeBundle.putString(Constants.KEY_SESSION_EXPIRED_MESSAGE, error.getMessage());
            }
        });

        //TODO for old user migration
        MyPreferences preferences = new MyPreferences(this);

        // The legacy preference store is logged here. Its API key below decides whether an old
        // account is migrated on devices without their own status call.
        YuppLog.e(TAG, "old pref languages :: " + preferences.getLanguagepreference());
        YuppLog.e(TAG, "old pref languages :: " + PreferenceUtils.instance(this)
                .getBooleanPreference("pref_key_user_migrated"));
        // Migration is tried on every launch until pref_key_user_migrated is set, and after that
        // each launch goes straight to makeRequests. LYCATV and the two LEBARA types ask their own
        // status calls first; other devices migrate only when a legacy API key exists.
        if (!PreferenceUtils.instance(this).getBooleanPreference("pref_key_user_migrated")) {
            if (DeviceConfiguration.DEVICE_ID == Device.LYCATV) {

                YuppTVSDK.getInstance().getStatusManager().getLycaMigrationStatus(new StatusManager.StatusCallback<lycaresponce>() {
                    @Override
                    public void onSuccess(lycaresponce response) {
                        YuppLog.e("TAG", "LycaResponce :: ID " + response.getId());
                        YuppLog.e("TAG", "userLoggedin " + YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser());
                        YuppLog.e("TAG", "LycaResponce :: Message " + response.getMessage());

                        // The response id is parsed as an int, so a "2" string means 2. With id 2
                        // and no logged user, auto-login runs, and its success goes straight home
                        // without any counted lookup. With id 2 and a logged user, migration is
                        // marked done. Any other id sets the eligibility flag; these last two
                        // cases continue through makeRequests.
                        if (Integer.parseInt(response.getId()) == 2 && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {

                            YuppTVSDK.getInstance().getUserManager().autoLoginForLycaDevice(new UserManager.UserCallback<UserResponse>() {
                                @Override
                                public void onSuccess(UserResponse response) {
                                    YuppLog.e("TAG", "UserResponse :: Message " + response.toString());
                                    NavigationUtils.navigateToHome(SplashActivity.this);
                                    finish();
                                }

                                @Override
                                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                    YuppLog.e("TAG", "UserResponse :: Error");
                                    // If auto-login fails, the code falls back to marking the user
                                    // migrated and running the normal five lookups, so start-up
                                    // still finishes.
                                    PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_user_migrated", true);
                                    makeRequests();
                                }
                            });

                        } else if (Integer.parseInt(response.getId()) == 2 && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                            PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_user_migrated", true);
                            makeRequests();
                        } else {
                            doesLebaraBoxEligibleForMigration = true;
                            makeRequests();
                        }


                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                            mProgressBar.setVisibility(View.GONE);
                            mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                        } else {
                            // A non-internet failure of the status call falls back to asking
                            // whether this is a retail box.
                            YuppTVSDK.getInstance().getStatusManager().getRetailMigrationStatus(new StatusManager.StatusCallback<RetailPackageResponse>() {
                                @Override
                                public void onSuccess(RetailPackageResponse response) {
                                    // The retail flag stored here makes activityNavigation choose
                                    // retailFlow for LYCATV. The head start of 3 means the two
                                    // callbacks from country and location take the count from 3 to
                                    // 5.
                                    retailBoxPackageResponse = response;
                                    PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_is_retail_box", true);
                                    doesLebaraBoxEligibleForMigration = true;

                                    apiResponseCount = apiResponseCount + 3;
                                    requestCountryCodes();
                                    requestLocationInfo();
                                }

                                @Override
                                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                    if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                                        mProgressBar.setVisibility(View.GONE);
                                        mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                                    } else {
                                        // Not a retail box either: the user is marked migrated so
                                        // these checks stop, and the full set of five lookups
                                        // runs.
                                        PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_user_migrated", true);
                                        makeRequests();
                                    }

                                }
                            });

                        }

                    }
                });


            } else if (DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP) {
                // A successful status call means the box may migrate.
                // doesLebaraBoxEligibleForMigration then sends activityNavigation into
                // lebaraMigrationFlow after the five lookups. This path does not set
                // pref_key_user_migrated, so the check runs again on the next launch.
                YuppTVSDK.getInstance().getStatusManager().getLebaraMigrationStatus(new StatusManager.StatusCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        doesLebaraBoxEligibleForMigration = true;
                        makeRequests();
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                            mProgressBar.setVisibility(View.GONE);
                            mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                        } else {
                            YuppTVSDK.getInstance().getStatusManager().getRetailMigrationStatus(new StatusManager.StatusCallback<RetailPackageResponse>() {
                                @Override
                                public void onSuccess(RetailPackageResponse response) {
                                    // Same retail head start as the LYCATV branch. With both the
                                    // eligibility flag and the retail flag set,
                                    // lebaraMigrationFlow shows the retail package dialog instead
                                    // of the thank-you sequence.
                                    retailBoxPackageResponse = response;
                                    PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_is_retail_box", true);
                                    doesLebaraBoxEligibleForMigration = true;

                                    apiResponseCount = apiResponseCount + 3;
                                    requestCountryCodes();
                                    requestLocationInfo();
                                }

                                @Override
                                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                    if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                                        mProgressBar.setVisibility(View.GONE);
                                        mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                                    } else {
                                        PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_user_migrated", true);
                                        makeRequests();
                                    }

                                }
                            });

                        }

                    }
                });
            } else if (preferences.getApi_key().length() > 0 && !PreferenceUtils.instance(this).getBooleanPreference("pref_key_user_migrated")) {
                // Reached only when the legacy store holds a non-empty API key. That key is sent
                // to the SDK to move the old account into the new session.
                YuppTVSDK.getInstance().getMediaManager().migrateExistingUser(preferences.getApi_key(), new MediaCatalogManager.MediaCatalogCallback<User>() {
                    @SuppressLint({"LongLogTag", "LogConditional"})
                    @Override
                    public void onSuccess(User response) {
                        // A successful migration clears pref_key_skip_intro_page and marks the
                        // user migrated. This is what makes the one-time welcome dialog in
                        // activityNavigation possible for this user.
                        PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_skip_intro_page", false);
                        PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_user_migrated", true);
                        makeRequests();
                    }

                    @SuppressLint({"LongLogTag", "LogConditional"})
                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {

                        if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                            mProgressBar.setVisibility(View.GONE);
                            mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                        } else if (DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                            // For SCOPE, a failed migration falls back to the retail-box check;
                            // other devices take the final else.
                            YuppTVSDK.getInstance().getStatusManager().getRetailMigrationStatus(new StatusManager.StatusCallback<RetailPackageResponse>() {
                                @Override
                                public void onSuccess(RetailPackageResponse response) {
                                    retailBoxPackageResponse = response;
                                    PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_is_retail_box", true);

                                    // SCOPE's retail set includes the linked user. A head start of
                                    // 2 plus linked user, country and location gives 5, and the
                                    // linked user answer later decides whether retailFlow offers a
                                    // sign-in button.
                                    apiResponseCount = apiResponseCount + 2;
                                    requestLinkedUserDetails();
                                    requestCountryCodes();
                                    requestLocationInfo();
                                }

                                @Override
                                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                    if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                                        mProgressBar.setVisibility(View.GONE);
                                        mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                                    } else {
                                        PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_user_migrated", true);
                                        makeRequests();
                                    }

                                }
                            });
                        } else {

                            // Any other non-internet failure gives up on migration for good and
                            // runs the full lookups. The migrated flag is stored after those
                            // requests are issued.
                            makeRequests();
                            PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_user_migrated", true);
                        }
                    }
                });
            } else {
                // No legacy key: nothing to migrate, so the normal lookups run without marking
                // migration done.
                makeRequests();
            }
        }else{
            makeRequests();
        }
        // Runs on every pass through this method, whatever branch was taken, so the player
        // preference is normalised even if a later callback halts start-up.
        initializePlayerSetting();
    }

    private void makeRequests() {
        // The five counted lookups are issued together and each counts once when it answers.
        // Whichever answer brings the count to five triggers navigation; the order of answers is
        // not fixed here.
        requestCountryCodes();
        requestUserInfo();
        requestRoadBlocks();
        requestLinkedUserDetails();
        requestLocationInfo();
    }

    private void requestCountryCodes() {
        mYuppTVSDK.getMediaManager().getCountries(new MediaCatalogManager.MediaCatalogCallback<List<Country>>() {
            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onSuccess(List<Country> response) {
                // Only the count matters here; the returned country list isn't kept by this class.
                YuppLog.d(TAG, "country codes success");
                incrementAPIResponseCount();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.d(TAG, "country  failure");
                // The same rule holds for all five lookups. An internet failure halts without
                // counting, so the gate in activityNavigation is never reached. Any other failure
                // counts as an answer, so one failed lookup can't block start-up.
                if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                } else {
                    incrementAPIResponseCount();
                }
            }
        });
    }

    private void requestUserInfo() {
        mYuppTVSDK.getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
            @SuppressLint({"LongLogTag", "LogConditional"})
            @Override
            public void onSuccess(User response) {
                YuppLog.d(TAG, "getUserInfo success");
                // The count is raised before the profile is pushed. If this is the fifth answer,
                // navigation has already been chosen by the time analytics and the crash-report
                // user id are set.
                incrementAPIResponseCount();
                CTAnalyticsUtils.getInstance().pushProfile(response);
                FirebaseCrashlytics.getInstance().setUserId(response.getUserId());
                NavigationUtils.userFirebaseCustomEvents(response);
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.d(TAG, "getUserInfo failure");
                if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                } else {
                    incrementAPIResponseCount();
                }

            }
        });
    }

    private void requestLocationInfo() {
        mYuppTVSDK.getStatusManager().getLocationInfo(new StatusManager.StatusCallback<LocationInfo>() {
            @SuppressLint({"LongLogTag", "LogConditional"})
            @Override
            public void onSuccess(LocationInfo response) {
                YuppLog.e(TAG, "new trueclientIP :: " + response.getTrueIp());
                YuppLog.e(TAG, "old trueclientIP :: " + mPreferenceUtils.getStringPreference("clientIp"));
                // Stores the vendor, country, city, region and IP under plain keys. clientIp is
                // read again in activityNavigation for the TM user lookup on ANDROIDTV.
                mPreferenceUtils.setStringPreference("vendor_id", response.getVendorId());
                mPreferenceUtils.setStringPreference("country", response.getCountryName());
                mPreferenceUtils.setStringPreference("city", response.getCity());
                mPreferenceUtils.setStringPreference("region", response.getRegion());
                mPreferenceUtils.setStringPreference("clientIp", response.getTrueIp());
                // The count is raised before dockPreferenceSetting runs. If location is the fifth
                // answer, routing starts before the dock preferences are written.
                incrementAPIResponseCount();
                dockPreferenceSetting();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.d(TAG, "LocationInfo failure");
                if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                } else {
                    incrementAPIResponseCount();
                }
            }
        });
    }

    private void requestRoadBlocks() {
        mYuppTVSDK.getMediaManager().getRoadBlocks(new MediaCatalogManager.MediaCatalogCallback<RoadBlockResponse>() {
            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onSuccess(RoadBlockResponse response) {
                // Any successful response sets the flag, whatever its contents. The stored
                // response is then handed unchanged to the road-block screen.
                isRoadBlocks = true;
                roadBlockResponse = response;
                YuppLog.e(TAG, "Raodblocks success");
                incrementAPIResponseCount();
            }

            @SuppressLint({"LongLogTag", "LogConditional"})
            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e(TAG, "Raodblocks failure");
                if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                } else {
                    incrementAPIResponseCount();
                }
            }
        });
    }

    private void requestLinkedUserDetails() {
        mYuppTVSDK.getUserManager().getLinkedUserDetails(new UserManager.UserCallback<LinkedUser>() {
            @SuppressLint({"LongLogTag", "LogConditional"})
            @Override
            public void onSuccess(LinkedUser response) {
                // Success is only counted here. The linked user itself is read later from the
                // SDK's preference manager in retailFlow.
                YuppLog.d(TAG, "requestLinkedUserDetails success");
                incrementAPIResponseCount();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.d(TAG, "requestLinkedUserDetails onFailure");
                if (error.getCode() == com.evberen.yupptvsdk.constants.Constants.API_ERROR_INTERNET) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                } else {
                    incrementAPIResponseCount();
                }
            }
        });
    }

    private void requestMigrateLebaraCoshipUser() {
        // Runs once per install. Only success sets pref_key_device_id_migrated, so a failure is
        // tried again on the next launch, while both outcomes continue to client info.
        if (!PreferenceUtils.instance(this).getBooleanPreference("pref_key_device_id_migrated")) {
            mYuppTVSDK.getUserManager().migrateLebaraCoshipUser(new UserManager.UserCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    YuppLog.e(TAG, "requestMigrateLebaraCoshipUser success");
                    PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_device_id_migrated", true);
                    requestClientInfoForLebara();
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    YuppLog.e(TAG, "requestMigrateLebaraCoshipUser onFailure");
                    requestClientInfoForLebara();
                }
            });
        } else {
            requestClientInfoForLebara();
        }
    }

    private void requestClientInfoForLebara() {
        // Both LEBARA device types ask for the CLIENT_LEBARA_COSHIP client info. Success continues
        // to checkAndMigrateUser, and failure ends start-up with a message.
        String client = DeviceUtils.CLIENT_LEBARA_COSHIP;
        mYuppTVSDK.getStatusManager().getClientInfo(client, new StatusManager.StatusCallback<ClientInfo>() {
            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onSuccess(ClientInfo response) {
                YuppLog.d(TAG, "client Info success");
                checkAndMigrateUser();
            }

            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                // Error code 1 shows the internet message; any other failure shows the error text.
                if (error.getCode() == 1) {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(getResources().getString(R.string.error_checkinternet));
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mTvInternet.setText(error.getMessage());
                }
            }
        });
    }

    /**
     * synchronized holds the activity's lock for the increment and for the navigation check it
     * triggers, so two callbacks arriving on different threads can't both act on the same count.
     */
    private synchronized void incrementAPIResponseCount() {
        apiResponseCount++;
        YuppLog.d(TAG, "incrementAPIResponseCount:: apiResponseCount - " + apiResponseCount);
        activityNavigation();
    }

    private void activityNavigation() {
        // Called after each counted answer and after a road-block result. Below the gate it only
        // updates the intro-skip flag. Past the gate, the first matching branch wins, in this
        // order: LEBARA migration, retail flow, movie extra, app recommendation, content extras,
        // intro page, welcome dialog, then deep link, contentID extras, road blocks or home.
        YuppLog.d(TAG, "#activityNavigation:: apiResponseCount >= TOTAL_API_CALLS - " + (apiResponseCount >= TOTAL_API_CALLS));

        PreferenceManager pm = YuppTVSDK.getInstance().getPreferenceManager();
        if (pm != null) {
            // Runs on every call, even below the gate. A session country of IN (any case) sets the
            // skip flag, so the intro-page branch below is bypassed for those sessions.
            if (pm.getSessionCountryCode().equalsIgnoreCase("IN")) {
                mPreferenceUtils.setBooleanPreference("pref_key_skip_intro_page", true);
            }
        }

        if (apiResponseCount >= TOTAL_API_CALLS) {
            // ANDROIDTV with a stored clientIp also asks for a TM user id. The reply only updates
            // tm-id in preferences, and routing continues below without waiting for it.
            if (mPreferenceUtils != null && mPreferenceUtils.getStringPreference("clientIp") != null && DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) {
                YuppLog.e("TAG", "clientip Success : " + mPreferenceUtils.getStringPreference("clientIp"));
                YuppTVSDK.getInstance().getStatusManager().getTMUserID(mPreferenceUtils.getStringPreference("clientIp"), new StatusManager.StatusCallback<TMResponse>() {
                            @Override
                            public void onSuccess(TMResponse object) {
                                YuppLog.e("TAG", "TMUSERID Success : " + object.getUsername());
                                String res = object.getUsername();
                                mPreferenceUtils.setStringPreference("tm-id", res);
                            }

                            @Override
                            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                                YuppLog.e("TAG", "TMUSERID Error : " + error.getMessage());
                                mPreferenceUtils.setStringPreference("tm-id", "");
                            }
                        }
                );
            }
            // An eligible LEBARA or LEBARA_COSHIP box is routed to the migration dialogs before
            // any other check, whatever the intent carries.
            if (doesLebaraBoxEligibleForMigration && (DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP)) {
                lebaraMigrationFlow();
            } else if ((DeviceConfiguration.DEVICE_ID == Device.LYCATV || DeviceConfiguration.DEVICE_ID == Device.SCOPE)
                    && PreferenceUtils.instance(this).getBooleanPreference("pref_key_is_retail_box")) {
                retailFlow();

            } else {
                // The four partner device types may be launched with a serialized MyMovie under
                // "bundle". It reaches home through homeBundle, replacing any session-expired
                // extras. If the cast throws, the exception is only printed.
                if ((DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP ||
                        DeviceConfiguration.DEVICE_ID == Device.LYCATV || DeviceConfiguration.DEVICE_ID == Device.SCOPE)
                        && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("bundle") != null) {
                    try {
                        MyMovie mMovie = (MyMovie) getIntent().getExtras().getSerializable("bundle");
                        if (mMovie != null) {
                            homeBundle = new Bundle();
                            homeBundle.putSerializable(Constants.ITEM, mMovie);
                        }
                        NavigationUtils.navigateToHomeWithExtras(this, homeBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV || DeviceConfiguration.DEVICE_ID == Device.FIRETV) && getIntent().getExtras() != null &&
                        getIntent().getExtras().containsKey(Constants.SCREEN_APP_RECOMMENDATION) &&
                        getIntent().getExtras().getString(Constants.SCREEN_APP_RECOMMENDATION).equalsIgnoreCase(AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION)) {
                    try {
                        // App-recommendation launches on ANDROIDTV and FIRETV carry a
                        // RecommendedProgram. It opens through RecommendationHelper, and the code
                        // falls back to home if the helper reports failure or the cast throws.
                        RecommendedProgram program = (RecommendedProgram) getIntent().getExtras().getSerializable(Constants.ITEM_APP_RECOMMENDATION);
                        if (program != null) {
                            homeBundle = new Bundle();
                            homeBundle.putSerializable(Constants.ITEM_APP_RECOMMENDATION, program);
                            homeBundle.putString(Constants.SCREEN_APP_RECOMMENDATION, AnalyticsUtils.SCREEN_SOURCE_APP_RECOMMENDATION);
                            RecommendationHelper.getInstance().navigateRecommendation(this,
                                    program.getContentCode(), program.getContentType(), program.getContentId(),
                                    program.getContentId(), program.getProgress(), new RecommendationHelper.RecommendationListener() {
                                        @Override
                                        public void onFailure() {
                                            NavigationUtils.navigateToHome(SplashActivity.this);
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        NavigationUtils.navigateToHome(this);
                    }
                } else if ((DeviceConfiguration.DEVICE_ID == Device.APFIBER || DeviceConfiguration.DEVICE_ID == Device.ANDROIDTV) &&
                        getIntent().getExtras() != null && getIntent().getExtras().containsKey("contentCode") && getIntent().getExtras().containsKey("contentType")) {
                    // APFIBER and ANDROIDTV launches with contentCode and contentType open that
                    // content with id and progress set to 0. ANDROIDTV launches that also carry
                    // the recommendation marker were already taken by the branch above.
                    RecommendationHelper.getInstance().navigateRecommendation(this,
                            getIntent().getExtras().getString("contentCode"),
                            getIntent().getExtras().getString("contentType"),
                            0, 0, 0.0, new RecommendationHelper.RecommendationListener() {
                                @Override
                                public void onFailure() {
                                    NavigationUtils.navigateToHome(SplashActivity.this);
                                }
                            });
                } else if ((YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null && !PreferenceUtils.instance(this)
                        .getBooleanPreference("pref_key_skip_intro_page"))) {
                    // No logged user and no skip flag leads to the intro page. IN sessions and
                    // retail flows have set the skip flag by now, so they never reach this.
                    NavigationUtils.navigateToIntroPage(this);
                } else if ((DeviceConfiguration.DEVICE_ID != Device.LEBARA) && !PreferenceUtils.instance(this)
                        .getBooleanPreference("pref_key_skip_welcome_screen") && !PreferenceUtils.instance(this).getBooleanPreference("pref_key_skip_intro_page") && (PreferenceUtils.instance(this).getBooleanPreference("pref_key_user_migrated"))) {
                    // The spinner and logo are hidden so the welcome dialog stands alone on the
                    // screen.
                    mProgressBar.setVisibility(View.GONE);
                    appLogo.setVisibility(View.GONE);
                    NavigationUtils.showDialog(this, DialogType.DIALOG_WELCOME_SCREEN_FOR_MIGRATED_USER, null, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button actionButton) {
                            PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_skip_welcome_screen", true);
                            if (isRoadBlocks) {
                                NavigationUtils.navigateRoadBlocks(SplashActivity.this, roadBlockResponse);
                            } else {
                                NavigationUtils.navigateToHomeWithExtras(SplashActivity.this, homeBundle);
                            }
                            finish();
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                } else {
                    if (data != null && data.getPath() != null) {
                        String channelID;
                        // partner_id only sets the partner deep-link flag. code names the item to
                        // open. id must parse as an int, or it stays 0.
                        channelID = data.getQueryParameter("partner_id");
                        String code = data.getQueryParameter("code");
                        int id = 0;
                        try {
                            String ids = data.getQueryParameter("id");
                            // A missing id parameter makes requireNonNull throw into the catch,
                            // which leaves id at 0 instead of failing the parse silently with
                            // null.
                            Objects.requireNonNull(ids);
                            id = Integer.parseInt(ids);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On episode/play paths the id parameter replaces code. For example,
                        // /episode/play?id=42 gives code "42" and id 42.
                        if (data != null && data.getPath() != null && data.getPath().contains("episode/play")) {
                            code = data.getQueryParameter("id");
                        }

                        YuppLog.e("TAG", "url :: channel_id " + code);
                        YuppLog.e("TAG", "url :: partner_id " + channelID);
                        YuppLog.e("TAG", "url :: id " + id);

                        // When there is neither a code nor a numeric id, as with ?partner_id=p
                        // alone, the whole path goes to the banner deep-link handler. The return
                        // then skips the content and home branches.
                        if (code == null || code.length() == 0) {
                            if (id == 0) {
                                PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_deeplink_patner_id", true);
                                BannerNavigationHelper.getInstance().Deeplink(this, data.getPath(), "", null);
                                return;
                            }
                        }
                        // Any non-empty partner_id marks the launch as a partner deep link before
                        // the content opens.
                        if (channelID != null && channelID.length() != 0) {
                            PreferenceUtils.instance(SplashActivity.this).setBooleanPreference("pref_key_deeplink_patner_id", true);
                        }

                        // The content deep link opens with the resolved code, path and id. The
                        // return stops the contentID and road-block/home branches from also
                        // running, and the helper's failure falls back to home.
                        RecommendationHelper.getInstance().navigateRecommendation_PartnerDeepLink(this, code,
                                data.getPath(), id, 0, 0.0, new RecommendationHelper.RecommendationListener() {
                                    @Override
                                    public void onFailure() {
                                        NavigationUtils.navigateToHome(SplashActivity.this);
                                    }
                                });
                        return;

                    }
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("contentID")
                            && getIntent().getExtras().containsKey("contentCode") && getIntent().getExtras().containsKey("contentType")) {
                        // contentID may be text or an integer; a value that is not an integer
                        // opens the item with id 0.
                        int contentId = 0;
                        try {
                            contentId = Integer.parseInt(String.valueOf(getIntent().getExtras().get("contentID")));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Opens the pushed or launched content with the parsed id and zero
                        // progress, and falls back to home if the helper reports failure.
                        RecommendationHelper.getInstance().navigateRecommendation(this,
                                getIntent().getExtras().getString("contentCode"),
                                getIntent().getExtras().getString("contentType"),
                                contentId, 0, 0.0, new RecommendationHelper.RecommendationListener() {
                                    @Override
                                    public void onFailure() {
                                        NavigationUtils.navigateToHome(SplashActivity.this);
                                    }
                                });
                    } else {
                        // Default route: road blocks when any were returned, otherwise home with
                        // homeBundle. Either way this screen then closes.
                        if (isRoadBlocks) {
                            NavigationUtils.navigateRoadBlocks(SplashActivity.this, roadBlockResponse);
                        } else {
                            NavigationUtils.navigateToHomeWithExtras(SplashActivity.this, homeBundle);
                        }
                        finish();
                    }
                }
            }
        }
    }

    private void lebaraMigrationFlow() {
        // Retail LEBARA boxes see the package dialog with sign-in and sign-up. Other eligible
        // LEBARA boxes see a thank-you dialog followed by a welcome dialog.
        if (PreferenceUtils.instance(this).getBooleanPreference("pref_key_is_retail_box")) {
            HashMap<String, String> params = new HashMap<>();
            if (retailBoxPackageResponse != null) {
                // The package message is added only when the retail response is known. The dialog
                // is made cancelable so a back press reaches onDismiss.
                params.put("dialog_key_message", retailBoxPackageResponse.getMessage());
            }
            params.put("dialog_key_set_cancelable", "true");
            NavigationUtils.showDialog(SplashActivity.this, DialogType.DIALOG_RETAIL_PACKAGE_DETAILS, params, new DialogListener() {
                // Lets onDismiss tell a back-out from a button press. Only a back-out closes the
                // splash; after a button the activity stays open under the next screen.
                boolean actionClicked = false;

                @Override
                public void onButtonClicked(Button actionButton) {
                    actionClicked = true;
                    // The button tag picks the action: the sign-in label opens sign-in, and any
                    // other non-null tag opens sign-up. Each logs a click event with the splash
                    // source before navigating.
                    String action = (String) actionButton.getTag();
                    if (action != null) {
                        if (action.equalsIgnoreCase(getString(R.string.action_sign_in))) {
                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN, AnalyticsUtils.SOURCE_SPLASH_SCREEN,
                                    0, null, null, null, AnalyticsUtils.SOURCE_SPLASH_SCREEN);
                            //To track events on signin btn
                            mbundle = new Bundle();
                            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SOURCE_SPLASH_SCREEN);
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);
                            NavigationUtils.navigateToSignIn(SplashActivity.this, ScreenType.SIGNIN.getValue(), AnalyticsUtils.SOURCE_SPLASH_SCREEN);
                        } else {
                            //To track events on signup btn
                            mbundle = new Bundle();
                            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SOURCE_SPLASH_SCREEN);
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);

                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP, AnalyticsUtils.SOURCE_SPLASH_SCREEN,
                                    0, null, null, null, AnalyticsUtils.SOURCE_SPLASH_SCREEN);
                            NavigationUtils.navigateToSignUp(SplashActivity.this, AnalyticsUtils.SOURCE_SPLASH_SCREEN);
                        }
                    }
                }

                @Override
                public void onDismiss() {
                    // The dialog was closed without any button, so the app closes instead of
                    // leaving a bare splash screen.
                    if (!actionClicked) {
                        finish();
                    }
                }
            });
        } else {
            NavigationUtils.showDialog(this, DialogType.DIALOG_LEBARA_THANK_YOU, null, new DialogListener() {
                boolean actionClicked = false;

                @Override
                public void onButtonClicked(Button actionButton) {
                    actionClicked = true;
                    // The thank-you button leads to the welcome dialog. Its continue tag opens the
                    // add-mobile screen, and any other tag closes the app.
                    NavigationUtils.showDialog(SplashActivity.this, DialogType.DIALOG_LEBARA_WELCOME, null, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button actionButton) {
                            String action = (String) actionButton.getTag();
                            if (action.equalsIgnoreCase(getResources().getString(R.string.action_continue))) {
                                NavigationUtils.navigateToAddMobileForLebara(SplashActivity.this);
                            } else {
                                YuppLog.d(TAG, "#activityNavigation#" + "finish()");
                                finish();
                            }
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }

                @Override
                public void onDismiss() {
                    if (!actionClicked) {
                        finish();
                    }
                }
            });
        }
    }

    private void retailFlow() {
        // Sets the skip-intro flag that activityNavigation's intro branch checks, before the
        // package dialog is built.
        PreferenceUtils.instance(this).setBooleanPreference("pref_key_skip_intro_page", true);

        HashMap<String, String> params = new HashMap<>();
        // SCOPE and LYCATV choose their text by login state. A logged user gets the halfway
        // message with a continue-package-selection label. Without a login, the device-specific
        // message is shown, and a sign-in label appears only when a linked user exists. The
        // background image comes from the package when it is known.
        if (DeviceConfiguration.DEVICE_ID == Device.SCOPE || DeviceConfiguration.DEVICE_ID == Device.LYCATV) {
            if (mYuppTVSDK.getPreferenceManager().getLoggedUser() != null) {
                params.put("dialog_key_message", getString(R.string.halfway_retail_flow_message));
                params.put("dialog_key_action_label", getString(R.string.action_continue_package_selection));
            } else {
                if (DeviceConfiguration.DEVICE_ID == Device.SCOPE) {
                    params.put("dialog_key_message", getString(R.string.scope_retail_message));
                } else {
                    params.put("dialog_key_message", getString(R.string.scope_retail_message_lyca));
                }
                if (mYuppTVSDK.getPreferenceManager().getLinkedUser() != null) {
                    params.put("dialog_key_action_label", getString(R.string.action_sign_in));
                }
            }
            if (retailBoxPackageResponse != null) {
                params.put("dialog_key_image_url", retailBoxPackageResponse.getBackgroundImage());
            }
        } else {
            if (retailBoxPackageResponse != null) {
                params.put("dialog_key_message", retailBoxPackageResponse.getMessage());
            }
        }
        params.put("dialog_key_set_cancelable", "true");
        NavigationUtils.showDialog(SplashActivity.this, DialogType.DIALOG_RETAIL_PACKAGE_DETAILS, params, new DialogListener() {
            boolean actionClicked = false;

            @Override
            public void onButtonClicked(Button actionButton) {
                actionClicked = true;
                // The tag decides the action: sign-in or sign-up labels open those screens with
                // the retail source, and any other tag opens language selection. Any non-null tag
                // also closes this activity afterwards.
                String action = (String) actionButton.getTag();
                if (action != null) {
                    if (action.equalsIgnoreCase(getString(R.string.action_sign_in))) {

                        //To track events on signin btn
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_RETAIL);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);

                        AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN, AnalyticsUtils.SCREEN_SOURCE_RETAIL,
                                0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_RETAIL);
                        NavigationUtils.navigateToSignIn(SplashActivity.this, ScreenType.SIGNIN_FROM_RETAIL.getValue(), AnalyticsUtils.SCREEN_SOURCE_RETAIL);
                    } else if (action.equalsIgnoreCase(getString(R.string.action_sign_up))) {

                        //To track events on signup btn
                        mbundle = new Bundle();
                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_RETAIL);
                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);

                        AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP, AnalyticsUtils.SCREEN_SOURCE_RETAIL,
                                0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_RETAIL);
                        NavigationUtils.navigateToSignUp(SplashActivity.this, ScreenType.SIGNUP_FROM_RETAIL.getValue(), AnalyticsUtils.SCREEN_SOURCE_RETAIL);
                    } else {
                        AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.CONTINUE_PACKAGE_SELECTION, AnalyticsUtils.SCREEN_SOURCE_RETAIL,
                                0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_RETAIL);
                        NavigationUtils.navigateToLanguages(SplashActivity.this);
                    }
                    finish();
                }
            }

            @Override
            public void onDismiss() {
                // A back-out with no button press closes the app, as in lebaraMigrationFlow.
                if (!actionClicked) {
                    finish();
                }
            }
        });
    }

    public void getAppConfigurations() {
        // Runs alongside the migration chain from initSDK and is not counted toward
        // TOTAL_API_CALLS. Success stores the delay from the client configs, and failure stores 0,
        // so the preference is always written once init succeeds.
        YuppTVSDK.getInstance().getStatusManager().getAppConfigurations(new StatusManager.StatusCallback<AppConfig>() {
            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onSuccess(AppConfig response) {

                YuppLog.e(TAG, "Appconfig onSuccess :: " + response.getClientConfigs());
                PreferenceUtils.instance(SplashActivity.this).setIntPreference("FireTVAPIDelayInMillis", response.getClientConfigs().getFireTVAPIDelayInMillis());
            }

            @SuppressLint({"LogConditional", "LongLogTag"})
            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                YuppLog.e(TAG, "Appconfig onFailure :: " + error.getMessage());
                PreferenceUtils.instance(SplashActivity.this).setIntPreference("FireTVAPIDelayInMillis", 0);
            }
        });
    }

}
