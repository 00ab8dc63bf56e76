/*
 * Hosts the TV settings screen: a tab strip built from two parallel string arrays, and a container
 * below it that shows either a fragment or, when no user is logged in, an inflated pre-login panel
 * with device details, an activation token and sign-in buttons. Selecting a tab stores its
 * position in selectedMenuItem and calls loadFragment, which maps that position to a panel. The
 * fourth menu entry exists only for a logged-in user, so positions after it are shifted when
 * logged out. Sign-in, sign-up and token login re-add that tab and reload the panel on success.
 * Each pause not preceded by a back press refreshes recommendations.
 */
package com.evberen.tvapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.BrowseFrameLayout;

import com.google.android.material.tabs.TabLayout;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.epg.util.Utility;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.fragment.settings.ContactUsFragment;
import com.evberen.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.evberen.tvapp.ui.fragment.settings.language.LanguageFragment;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.user.User;

import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class SettingsActivity extends FragmentActivity implements BrowseFrameLayout.OnFocusSearchListener {

    private final String TAG = SettingsActivity.class.getSimpleName();
    private Fragment mFragment;
    /**
     * Arguments for the sign-in and sign-up click analytics events; separate from mBundle, which
     * carries fragment arguments.
     */
    private Bundle mbundle;
    private FragmentManager mFragmentManager;
    private TabLayout settingsTab;
    private ProgressBar mProgressBar;
    /**
     * Parallel to navMenuType: menuItems gives each tab's label and navMenuType the tag at the
     * same index; index 3 is the logged-in-only tab.
     */
    private String[] menuItems;
    private String[] navMenuType;

    /**
     * Holds the current settings panel and receives focus-search callbacks through onFocusSearch.
     */
    private BrowseFrameLayout settingsChildFragmentContainer;
    private Resources resources;
    /**
     * Inflated once in initActivity and added back into the container whenever tab 0 is shown
     * while logged out.
     */
    private View preLogInLayout;
    private AppCompatButton actionSignIn;
    private AppCompatButton actionSignUp;
    private AppCompatButton actionTokenLogin;
    /**
     * Fragment arguments: case 0 of loadFragment reuses this instance, while the other cases
     * replace it with a new Bundle.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Position of the last selected tab; loadFragment turns it into a menu index when logged out,
     * so it can differ from the tab position.
     */
    private int selectedMenuItem = 0;
    /**
     * Cleared by a back press so that onPause skips the recommendation refresh.
     */
    private boolean isUpdateRecommendation = true;
    static {
        // Runs once when the class loads, letting compat views use vector drawables from
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get
        // their custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initActivity creates the tabs, views and buttons that setUpListeners attaches to, so it
        // must run first.
        initActivity();
        setUpListeners();
        settingsTab.getTabAt(0).select();
        Constants.isAppLicationLogout = false;
        // Called directly so that the panel for selectedMenuItem (0 at start) is shown.
        loadFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YuppLog.e(TAG, "onActivityResultgetEpgData" + requestCode);

        // Only sign-in and sign-up results are handled. The result code is not checked; login is
        // judged by whether a logged user is now stored.
        if (requestCode == Constants.REQUEST_CODE_SIGN_IN || requestCode == Constants.REQUEST_CODE_SIGN_UP) {
            try {
                if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                    // Puts the logged-in-only tab back at position 3, its index in the menu
                    // arrays.
                    settingsTab.addTab(settingsTab.newTab().setTag(navMenuType[3]).setText(menuItems[3]), 3);
                }
                settingsChildFragmentContainer.removeAllViews();
                loadFragment();
                // Reports RESULT_OK to the activity that started this one.
                setResult(RESULT_OK);
                NavigationUtils.callEpgSyncApiCall(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void sessionExpireShowDialog() {

        // On a session error from the user manager, shows the session-expiry dialog with the
        // error's message and an OK label.
        YuppTVSDK.getInstance().getUserManager().sessionListener(e -> {
            HashMap map = new HashMap<>();
            map.put("dialog_key_message", e.getMessage());
            map.put("dialog_key_action_label", getString(R.string.action_okay));
            NavigationUtils.showSessionExpireDialog(SettingsActivity.this, map, false);
        });
    }

    private void initActivity() {

        // If the SDK has not been set up yet, it is initialised with empty callbacks; otherwise a
        // new session is created and the expiry dialog is hooked up.
        if (YuppTVSDK.sInstance == null) {
            YuppTVSDK.init(this, Utility.device, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {
                @Override
                public void onSuccess(String success) {

                }
                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {

                }
            });
        } else {
            YuppTVSDK.createNewSession(false);
            sessionExpireShowDialog();
        }
        resources = getResources();
        mFragmentManager = getSupportFragmentManager();
        settingsTab = findViewById(R.id.setting_tabs);
        mProgressBar = findViewById(R.id.progressBar);
        menuItems = resources.getStringArray(R.array.settings_menu);
        navMenuType = getResources().getStringArray(R.array.nav_settings_menu);
        /**
         * Dynamically adding tabs for settings screen.
         */
        for (int iTab = 0; iTab < menuItems.length; iTab++) {
            // Index 3 is added only for a logged-in user and every other index always is, so a
            // logged-out strip has one fewer tab than the menu.
            if (iTab == 3) {
                if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                    settingsTab.addTab(settingsTab.newTab().setTag(navMenuType[iTab]).setText(menuItems[iTab]));
                }

            } else {
                settingsTab.addTab(settingsTab.newTab().setTag(navMenuType[iTab]).setText(menuItems[iTab]));
            }
        }

        // Walks the tab strip's views to set the Lato font on every tab label.
        changeFontInViewGroup(settingsTab, getString(R.string.lato_regular));
        settingsChildFragmentContainer = findViewById(R.id.settings_child_fragment_container);
        // Inflated with no parent; loadFragment attaches it to the container when needed.
        preLogInLayout = LayoutInflater.from(this).inflate(R.layout.us_layout_my_account_pre_login, null);

        /**
         * Show device details and the current device activation token to login.
         */
        try {
            String deviceType = "";
            // Picks a label prefix for the device; a device with no matching case keeps the empty
            // prefix. For example, FireTV gives "FireTV : " followed by the model and then the
            // session country code in brackets.
            switch (DeviceConfiguration.DEVICE_ID) {
                case SCOPE:
                    deviceType = "SCOPE : ";
                    break;
                case FIRETV:
                    deviceType = "FireTV : ";
                    break;
                case ANDROIDTV:
                    deviceType = "AndroidTV : ";
                    break;
                case HUMAX:
                    deviceType = "HUMAX : ";
                    break;
                case LYCATV:
                    deviceType = "LYCATV :";
                    break;
                case LEBARA:
                    deviceType = "Lebara SDMC : ";
                    break;
                case LEBARA_COSHIP:
                    deviceType = "Lebara COSHIP : ";
                    break;
                case JIOTV:
                    deviceType = "JIOTV : ";
                    break;
                case STBTV:
                    deviceType = "STBTV : ";
                    break;

            }
            String deviceTypeNew = deviceType + Build.MODEL + " (" + YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode() + ")";
            ((TextView) preLogInLayout.findViewById(R.id.device_name)).setText(deviceTypeNew);
            ((TextView) preLogInLayout.findViewById(R.id.device_version)).setText("2.9.14");
            ((TextView) preLogInLayout.findViewById(R.id.box_id)).setText(YuppTVSDK.getInstance().getPreferenceManager().getDeviceUniqueId());
        } catch (Exception e) {
            // Any failure while filling the details hides all three detail fields.
            preLogInLayout.findViewById(R.id.device_name).setVisibility(View.GONE);
            preLogInLayout.findViewById(R.id.device_version).setVisibility(View.GONE);
            preLogInLayout.findViewById(R.id.box_id).setVisibility(View.GONE);
        }
        try {
            // The token arrives asynchronously, so both callbacks check isFinishing because they
            // can fire after the screen has closed.
            YuppTVSDK.getInstance().getStatusManager().getDeviceActivationToken(new StatusManager.StatusCallback<String>() {
                @Override
                public void onSuccess(String tokenData) {
                    if (!isFinishing()) {
                        ((TextView) preLogInLayout.findViewById(R.id.device_activation_token)).setText(tokenData);
                        // The token-login button is made invisible, keeping its space, when the
                        // session country is "IN" in any letter case, and is visible otherwise.
                        if (YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN")) {
                            ((AppCompatButton) preLogInLayout.findViewById(R.id.action_activate_device_with_token)).setVisibility(View.INVISIBLE);
                        } else {
                            ((AppCompatButton) preLogInLayout.findViewById(R.id.action_activate_device_with_token)).setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error e) {
                    // Without a token the panel shows "N/A", and token login is not offered.
                    if (!isFinishing()) {
                        ((TextView) preLogInLayout.findViewById(R.id.device_activation_token)).setText("N/A");
                        ((AppCompatButton) preLogInLayout.findViewById(R.id.action_activate_device_with_token)).setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception er) {
            er.printStackTrace();
        }

        actionSignIn = preLogInLayout.findViewById(R.id.action_sign_in);
        actionSignUp = preLogInLayout.findViewById(R.id.action_sign_up);
        actionTokenLogin = preLogInLayout.findViewById(R.id.action_activate_device_with_token);

        // The sign-up block is hidden when a linked user exists or the device is FireTV.
        if (YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() != null || DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            preLogInLayout.findViewById(R.id.sign_up_container).setVisibility(View.GONE);
        }
        ((BrowseFrameLayout) findViewById(R.id.settings_child_fragment_container)).setOnFocusSearchListener(this);

    }

    /**
     * Listeners
     */
    void setUpListeners() {
        // Each new selection records the position and reloads the panel; reselecting the current
        // tab does nothing.
        settingsTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedMenuItem = tab.getPosition();
                loadFragment();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The three buttons share one listener, which tells them apart by view id.
        actionSignIn.setOnClickListener(onClickListener);
        actionSignUp.setOnClickListener(onClickListener);
        actionTokenLogin.setOnClickListener(onClickListener);

    }

    /**
     * Recurses depth-first: TextViews get the font, nested ViewGroups are walked, and any other
     * view is left unchanged.
     */
    void changeFontInViewGroup(ViewGroup vg, String fontName) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            Class<TextView> view = TextView.class;
            if (view.isAssignableFrom(v.getClass())) {
                CalligraphyUtils.applyFontToTextView(v.getContext(), ((TextView) v), fontName);
            } else if (ViewGroup.class.isAssignableFrom(v.getClass())) {
                changeFontInViewGroup(((ViewGroup) vg.getChildAt(i)), fontName);
            }
        }
    }

    @Override
    public View onFocusSearch(View focused, int direction) {
        YuppLog.d(TAG, "#onFocusSearch#direction :: " + direction);
        // Moving left from the panel puts focus back on the selected entry of a
        // ParentLeftMenuFragment; other panels are left alone.
        if (direction == View.FOCUS_LEFT) {
            if (mFragment != null && mFragment instanceof ParentLeftMenuFragment) {
                ((ParentLeftMenuFragment) mFragment).focusSelectedItem();
            }
        } else if (direction == View.FOCUS_UP) {

            // Posted so that focusing the tab happens after the current focus search has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    View view;
                    // When logged out, the tab strip has one fewer child than the full menu, so
                    // for items after the missing tab the child looked up is one position lower.
                    if (selectedMenuItem > 2 && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                        view = ((LinearLayout) settingsTab.getChildAt(0)).getChildAt(selectedMenuItem - 1);
                    } else {
                        view = ((LinearLayout) settingsTab.getChildAt(0)).getChildAt(selectedMenuItem);
                    }

                    if (view != null) {
                        view.requestFocus();
                    }
                }
            });
        }
        // Returning null lets BrowseFrameLayout fall back to its normal focus search.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        YuppLog.d(TAG, "onResume");

    }

    /**
     * Load different fragment based on setting menu item selection.
     */
    private void loadFragment() {

        // Turns a tab position into a menu index when logged out. For example, with the tabs at
        // menu indices 0, 1, 2 and 4, choosing the fourth tab (position 3) makes the index 4 and
        // shows ContactUsFragment. onFocusSearch subtracts the 1 again.
        if (selectedMenuItem > 2 && YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
            selectedMenuItem++;
        }
        settingsChildFragmentContainer.removeAllViews();
        switch (selectedMenuItem) {

            case 0:
                // The account entry shows the account fragment when logged in, and the pre-login
                // panel otherwise.
                if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                    mFragment = new ParentLeftMenuFragment();
                    mBundle.putString(Constants.SCREEN_TYPE, ScreenType.MYACCOUNT.getValue());
                    mFragment.setArguments(mBundle);
                    mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
                } else {
                    settingsChildFragmentContainer.removeAllViews();
                    settingsChildFragmentContainer.addView(preLogInLayout);
                }
                break;
            case 1:
                mFragment = new LanguageFragment();
                mBundle = new Bundle();
                mBundle.putString(Constants.SCREEN_TYPE, ScreenType.SETTINGS.getValue());
                mFragment.setArguments(mBundle);
                mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
                break;

            case 2:
                mFragment = new ParentLeftMenuFragment();
                mBundle = new Bundle();
                mBundle.putString(Constants.SCREEN_TYPE, ScreenType.APP_PREFERENCES.getValue());
                mFragment.setArguments(mBundle);
                mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
                break;
            case 3:
                mFragment = new ParentLeftMenuFragment();
                mBundle = new Bundle();
                mBundle.putString(Constants.SCREEN_TYPE, ScreenType.DEVICES.getValue());
                mFragment.setArguments(mBundle);
                mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();
                break;
            case 4:
                // The contact panel is the only one created without arguments.
                mFragment = new ContactUsFragment();
                mFragmentManager.beginTransaction().replace(R.id.settings_child_fragment_container, mFragment).commit();

                break;

            // An index above 4 leaves the container empty.
            default:
                break;
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            /**
             * Handling click events for Sign, SignUp and Token Login button.
             */

            if (v.getId() == R.id.action_sign_in) {
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MYACCOUNT, AnalyticsUtils.EVENT_SIGN_IN, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);

                NavigationUtils.navigateToSignIn(SettingsActivity.this, ScreenType.SIGNIN.getValue(), AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);

            } else if (v.getId() == R.id.action_sign_up) {
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MYACCOUNT, AnalyticsUtils.EVENT_SIGNUP, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                NavigationUtils.navigateToSignUp(SettingsActivity.this, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, mbundle);

            } else {
                // Any other clicked view is the token-login button; the progress bar stays visible
                // until the login callback runs.
                mProgressBar.setVisibility(View.VISIBLE);
                YuppTVSDK.getInstance().getUserManager().loginWithToken(new UserManager.UserCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        if (!isFinishing()) {
                            mProgressBar.setVisibility(View.GONE);
                            if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() != null) {
                                // Same tab restore and reload as after a sign-in result in
                                // onActivityResult.
                                settingsTab.addTab(settingsTab.newTab().setTag(navMenuType[3]).setText(menuItems[3]), 3);
                            }
                            settingsChildFragmentContainer.removeAllViews();
                            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MYACCOUNT, AnalyticsUtils.EVENT_ACTIVATE_DEVICE_WITH_TOKEN, 0, user, null, null, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
                            loadFragment();
                            setResult(RESULT_OK);
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (!isFinishing()) {
                            mProgressBar.setVisibility(View.GONE);
                            // On failure the progress bar is hidden and the SDK's error message is
                            // shown as a toast.
                            Toast.makeText(SettingsActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        YuppLog.d(TAG,"#APP_REC#onBackPressed");
        // The flag set here makes the pause that follows skip the recommendation refresh.
        isUpdateRecommendation = false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        YuppLog.d(TAG,"#APP_REC#onPause");
        // Recommendations are refreshed whenever the screen pauses without a back press, including
        // when sign-in or sign-up is opened.
        if (isUpdateRecommendation) {
            RecommendationHelper.getInstance().updateRecommendationsApi(this);
        }
    }
}
