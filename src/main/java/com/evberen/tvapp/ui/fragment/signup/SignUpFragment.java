/*
 * Runs a three-step sign-up form on a TV screen: email, then mobile number, then password, each
 * typed on an on-screen keyboard that the fragment swaps per step. The active step is not kept in
 * a variable; it is read from which of the three focus indicator images is VISIBLE, so
 * moveFocusTo, performClickOnActionLeft/Right, validateFields and onKeyClick all read or write
 * those visibilities and test them in email, mobile, password order. The right button validates
 * the active field and advances; on the password step it submits registration through the SDK user
 * manager, whose callback routes to OTP verification or language selection. onAttach reads
 * arguments, onActivityCreated binds views, starts the consent and free-trial requests and wires
 * listeners, and onResume fills in the country code and flag.
 */
package com.evberen.tvapp.ui.fragment.signup;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.NextPageType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.Country;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.FreeTrial;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserConsent;

import java.util.HashMap;
import java.util.List;

/**
 * Implements OnKeyClickListener so that the keyboards built by KeyboardHelper in setupFragment
 * deliver every key press to onKeyClick.
 */
public class SignUpFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private final String TAG = SignUpFragment.class.getSimpleName();
    /**
     * Targets accepted by moveFocusTo; the switch there compares them, so the three values only
     * need to be distinct.
     */
    private final int REQUEST_FOCUS_TO_EMAIL = 1;
    private final int REQUEST_FOCUS_TO_MOBILE_NUMBER = 2;
    private final int REQUEST_FOCUS_TO_PASSWORD = 3;
    /**
     * Root view inflated in onCreateView and kept so that onActivityCreated can hand it to
     * setupFragment for binding.
     */
    private View view;
    private Resources mResources;
    // Common Views
    private TextView inputFieldHint;
    /**
     * The visibility of these three indicators is the step state: VISIBLE on emailFocusIndicator
     * means the email step, and so on.
     */
    private AppCompatImageView emailFocusIndicator;
    private AppCompatImageView mobileNumberFocusIndicator;
    private AppCompatImageView passwordFocusIndicator;
    private RelativeLayout countryCodeContainer;
    private EditText emailField;
    private TextView emailFieldLabel;
    private TextView mobileNumberField;
    private TextView mobileNumberFieldLabel;
    private TextView passwordField;
    private TextView passwordFieldLabel;
    private Button action_left;
    private Button action_right;
    private Button action_sign_in;
    private TextView emailErrorField;
    private TextView mobileNumberErrorField;
    private TextView passwordErrorField;
    private TextView promotional_term;
    private CheckBox promotional_term_checkbox;
    private LinearLayout promotional_term_layout;
    private RelativeLayout keyboardLayout;
    /**
     * The live params object of keyboardLayout, so moveFocusTo can change the container height by
     * writing its height field.
     */
    private RelativeLayout.LayoutParams keyboardLayoutLayoutParams;
    private TextView mSubHeading;
    // Hard Coded Views
    private TextView countryMobileCode;
    private AppCompatImageView countryFlagIcon;
    private Button action_change_country_code;
    private LinearLayout show_password_checkbox_container;
    private CheckBox show_password_checkbox;
    // Keyboard
    private LinearLayout keyboardView;
    /**
     * Built once in setupFragment; at any time only one of the three is attached to keyboardView,
     * and moveFocusTo or performClickOnActionRight swaps them.
     */
    private RecyclerView emailKeyboard;
    private RecyclerView numericKeyboard;
    private RecyclerView qwertyKeyboard;
    //Fixed Colors
    private int COLOR_WHITE;
    private int COLOR_MANATEE;
    /**
     * Container heights read from dimens in onAttach: the email step uses the max height, the
     * mobile and password steps use the other one.
     */
    private int keyboardLayoutHeightWithEmailKeyboard;
    private int keyboardLayoutHeightWithoutEmailKeyboard;
    private ScreenType mScreenType;
    /**
     * Analytics source attribute taken from the fragment arguments and attached to the sign-up
     * success and failure events.
     */
    private String screenSource;
    /**
     * Shared analytics bundle; every use builds a new Bundle first, so no attribute carries over
     * between events.
     */
    private Bundle mbundle;
    private long mLastClickTime = 0;
    private TextView privacy_policy_hyper_link, cookie_policy_hyper_link, terms_condition_hyper_link;
    private PreferenceUtils preferenceUtils;
    private Activity mActivity;
    /**
     * Consent-driven default for the promotions checkbox, applied by setupUI; the consent
     * callbacks write it and also set the checkbox directly, so the checkbox ends up matching
     * whichever runs last.
     */
    private boolean promotionsCheckBoxDefaultSelection = true;
    /**
     * One handler for the four buttons, picked by view id.
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_left:
                    // A visible email indicator means the first step, where the left button acts
                    // as Cancel and closes the activity; the retail flow first reports
                    // RESULT_CANCELED to its caller.
                    if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
                        if (mScreenType != null && mScreenType.equals(ScreenType.SIGNUP_FROM_RETAIL)) {
                            mActivity.setResult(Activity.RESULT_CANCELED);
                        }

                        mActivity.finish();
                    } else performClickOnActionLeft();
                    break;
                case R.id.action_right:
                    // validateFields checks only the active step's field, so the earlier fields
                    // were already checked when the user moved past them.
                    if (validateFields()) {
                        if (passwordFocusIndicator.getVisibility() == View.VISIBLE) {
                            // The button is disabled so a second press cannot submit again; both
                            // branches of userResponseCallback turn it back on.
                            action_right.setEnabled(false);
                            action_right.setClickable(false);

                            showProgress(true);
                            // The retail registration is used only when the retail-box preference
                            // is set, the user is not yet marked migrated, and the device ID is
                            // one of the two listed values. The fourth argument repeats that
                            // device test, so it is always true here. The phone number is the
                            // stored mobile code followed by the digits: code "44" and field
                            // "7700900000" give "447700900000" with no plus sign.
                            if (PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_is_retail_box")
                                    && !PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_user_migrated") && (DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP)) {
                                YuppTVSDK.getInstance().getUserManager().registerRetailUser(
                                        emailField.getText().toString(),
                                        preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(),
                                        passwordField.getText().toString(),
                                        DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP,
                                        promotional_term_checkbox.isChecked(), userResponseCallback);

                            } else
                                YuppTVSDK.getInstance().getUserManager().registerUser(
                                        emailField.getText().toString(),
                                        preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(),
                                        passwordField.getText().toString(),
                                        PreferenceUtils.instance(mActivity).getStringPreference("tm-id"),
                                        promotional_term_checkbox.isChecked(),
                                        userResponseCallback);

                        } else performClickOnActionRight();
                    }
                    break;
                // Records the sign-in click with the footer source, then shows progress and
                // switches the host activity to the sign-in screen.
                case R.id.action_sign_in: {

                    mbundle = new Bundle();
                    mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, Constants.SOURCE_SIGNUP_Footer);
                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, mbundle);
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP_SUCCESS, AnalyticsUtils.EVENT_SIGN_IN, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_SIGN_UP);

                    showProgress(true);
                    ((FragmentHelperActivity) mActivity).updateScreenSource(Constants.SOURCE_SIGNUP_Footer);
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.SIGNIN);
                }
                break;
                // Opens the country list; onResume reruns getCountryList, which reads the stored
                // country preferences when this fragment comes back.
                case R.id.action_change_country_code:
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.SHOW_COUNTRIES);
                    break;
            }
        }
    };
    /**
     * Shared by both registration calls: it re-enables the right button, records analytics and
     * decides which screen comes next.
     */
    private UserManager.UserCallback<User> userResponseCallback = new UserManager.UserCallback<User>() {
        @Override
        public void onSuccess(User user) {
            // Marking the user as migrated makes a later sign-up on a retail box take the plain
            // registerUser branch in the click handler.
            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_user_migrated", true);
            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_user_consented",false);
            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_user_consented_for_cookie", true);
            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP_SUCCESS, AnalyticsUtils.EVENT_SIGNUP_SUCCESS, 0, user, null, null, AnalyticsUtils.SCREEN_SOURCE_SIGN_UP);
            RecommendationHelper.getInstance().getRecommendedData(mActivity);
            showProgress(false);
            action_right.setEnabled(true);
            action_right.setClickable(true);
            CTAnalyticsUtils.getInstance().onUserLogin(user);
            mbundle = new Bundle();
            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_SUCCESS, mbundle);
            YuppLog.d(TAG, user.toString());
            YuppLog.d("user next page", "+++++++" + user.getNextPage().getName());
            // The server's next-page name is compared without regard to case; a match with the
            // mobile-verification value leads to OTP_VERIFY, and any other value leads to
            // LANGUAGES.
            if (user.getNextPage().getName().equalsIgnoreCase(NextPageType.MOBILE_VERIFICATION.getValue())) {
                mbundle = new Bundle();
                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_SIGN_UP);
                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION, mbundle);
                ((FragmentHelperActivity) mActivity).addFragment(ScreenType.OTP_VERIFY);
            } else {
                ((FragmentHelperActivity) mActivity).addFragment(ScreenType.LANGUAGES);
            }
        }

        @Override
        public void onFailure(Error error) {
            action_right.setEnabled(true);
            action_right.setClickable(true);
            mbundle = new Bundle();
            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_REASON, error.getMessage());
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_FAILURE, mbundle);
            showProgress(false);
            HashMap<String, Object> mqueuedDialogs = new HashMap<>();
            mqueuedDialogs.put("dialog_key_message", error.getMessage());
            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, mqueuedDialogs, null);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mResources = getResources();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        keyboardLayoutHeightWithEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_max_height);
        keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        try {
            if (getArguments().containsKey(Constants.SCREEN_TYPE))
                mScreenType = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
            screenSource = getArguments().getString(CTAnalyticsUtils.ATTRIBUTE_SOURCE);
        } catch (Exception e) {
            screenSource = Constants.SOURCE_SIGNUP;
            mScreenType = ScreenType.SIGNUP;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreateView");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.us_fragment_signup, container, false);
        return view;
    }

    @Override
    public void onResume() {
        YuppLog.d(TAG, "#onResume");
        super.onResume();
        getCountryList();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        setupFragment(view);
        getUserConsentStatus();
        requestFreeTrial();
        setupUI();
        setupListener();
    }

    /**
     * Shows a free-trial message only on the listed device or when the OTP-login country list
     * allows the session country. The list test is a substring check: "*" enables every country,
     * and a list "IN,US" with session country "US" matches. With no client info, no params or an
     * empty list, only the device test counts.
     */
    private void requestFreeTrial() {
        boolean tempCondition = false;
        // Free trial is requested on CloudWalker devices or when the session country allows OTP login
        boolean cloudWalker = DeviceConfiguration.DEVICE_ID == Device.CLOUDWALKER;
        ClientInfo clientInfo = YuppTVSDK.getInstance().getPreferenceManager().getClientInfo();
        if (clientInfo != null && clientInfo.getParams() != null && !clientInfo.getParams().getOtpLoginCountries().isEmpty()) {
            String otpCountryList = clientInfo.getParams().getOtpLoginCountries();
            tempCondition = cloudWalker || (otpCountryList.contains("*") || otpCountryList.contains(YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode()));
        } else
            tempCondition = cloudWalker;
        if (tempCondition) {
            YuppTVSDK.getInstance().getStatusManager().getFreeTrailList(new StatusManager.StatusCallback<List<FreeTrial>>() {
                @Override
                public void onSuccess(List<FreeTrial> freeTrialList) {
                    // The reply can arrive after the fragment is detached, so isAdded guards the
                    // getResources and view calls; only the first trial's message is shown.
                    if (SignUpFragment.this.isAdded()) {
                        if (freeTrialList != null && freeTrialList.size() > 0) {
                            FreeTrial freeTrial = freeTrialList.get(0);
                            mSubHeading.setText(freeTrial.getUserMessage());
                            mSubHeading.setTextColor(getResources().getColor(R.color.us_sea_green));
                            mSubHeading.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(Error error) {

                }
            });
        }
    }

    /**
     * Sets the promotions default from the consent status. Success unchecks it, a
     * COOKIE_CONSENT_IS_REQUIRED failure unchecks it, any other failure checks it, and a null
     * error changes nothing. The flag is updated as well, so setupUI applies the same value if it
     * runs after the reply.
     */
    private void getUserConsentStatus() {
        YuppTVSDK.getInstance().getStatusManager().getUserConsentStatus(new StatusManager.StatusCallback<UserConsent>() {
            @Override
            public void onSuccess(UserConsent data) {
                if (isAdded()) {
                    promotionsCheckBoxDefaultSelection = false;
                    if (promotional_term_checkbox != null)
                        promotional_term_checkbox.setChecked(false);
                }
            }

            @Override
            public void onFailure(Error error) {
                if (isAdded() && error != null) {
                    if (error.getCode() == Constants.COOKIE_CONSENT_IS_REQUIRED) {
                        promotionsCheckBoxDefaultSelection = false;
                        if (promotional_term_checkbox != null)
                            promotional_term_checkbox.setChecked(false);

                    } else {
                        promotionsCheckBoxDefaultSelection = true;
                        if (promotional_term_checkbox != null)
                            promotional_term_checkbox.setChecked(true);
                    }

                }
            }
        });
    }

    /**
     * Binds every view, then builds the three keyboards; the integer passed to requestKeyboard
     * picks the layout, and the results are kept as the email, qwerty and numeric keyboards. Only
     * the email keyboard is attached here, matching the starting email step.
     */
    private void setupFragment(View view) {
        YuppLog.d(TAG, "#setupFragment");
        // Retrieve the common Views
        initBasicViews(view);
        setOnKeyClickListener(this);
        mSubHeading = view.findViewById(R.id.sub_heading);
        promotional_term_layout=view.findViewById(R.id.promotional_term_layout);
        emailFocusIndicator = view.findViewById(R.id.emailFocusIndicator);
        mobileNumberFocusIndicator = view.findViewById(R.id.mobileNumberFocusIndicator);
        passwordFocusIndicator = view.findViewById(R.id.passwordFocusIndicator);
        countryFlagIcon = view.findViewById(R.id.countryFlagIcon);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);
        countryCodeContainer = view.findViewById(R.id.countryCodeContainer);
        // Vector backgrounds are set in code through VectorDrawableCompat rather than from the
        // layout.
        countryCodeContainer.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.us_bg_country_code, null));
        countryMobileCode = view.findViewById(R.id.countryMobileCode);
        emailFieldLabel = view.findViewById(R.id.emailFieldLabel);
        emailField = view.findViewById(R.id.emailField);
        mobileNumberFieldLabel = view.findViewById(R.id.mobileNumberFieldLabel);
        mobileNumberField = view.findViewById(R.id.mobileNumberField);
        passwordFieldLabel = view.findViewById(R.id.passwordFieldLabel);
        passwordField = view.findViewById(R.id.passwordField);
        emailErrorField = view.findViewById(R.id.emailErrorField);
        mobileNumberErrorField = view.findViewById(R.id.mobileNumberErrorField);
        passwordErrorField = view.findViewById(R.id.passwordErrorField);
        promotional_term = view.findViewById(R.id.promotional_term);
        promotional_term_checkbox = view.findViewById(R.id.promotional_term_checkbox);
        show_password_checkbox_container = view.findViewById(R.id.show_password_checkbox_container);
        show_password_checkbox = view.findViewById(R.id.show_password_checkbox);
        privacy_policy_hyper_link = view.findViewById(R.id.privacy_policy_hyper_link);
        cookie_policy_hyper_link = view.findViewById(R.id.cookie_policy_hyper_link);
        terms_condition_hyper_link = view.findViewById(R.id.terms_condition_hyper_link);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);
        action_change_country_code = view.findViewById(R.id.action_change_country_code);
        action_sign_in = view.findViewById(R.id.action_sign_in);
        keyboardLayout = view.findViewById(R.id.keyboardLayout);
        keyboardLayout.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.us_background_keyboard_container, null));
        // Cached after keyboardLayout is found so that moveFocusTo can resize the container
        // without looking it up again.
        keyboardLayoutLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        // Retrieve the keyboard
        keyboardView = view.findViewById(R.id.keyboardView);
        emailKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(3);
        qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(2);
        numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(1);
        keyboardView.addView(emailKeyboard);

        action_right.setEnabled(true);

        // Colours are resolved here, after the views are bound; setupUI and the step methods use
        // them.
        COLOR_WHITE = getResources().getColor(R.color.us_white);
        COLOR_MANATEE = getResources().getColor(R.color.us_manatee);
    }

    /**
     * Puts the form in its email-step state: the keyboard gets D-pad focus, the country and
     * show-password controls are hidden, the email label is white, and the four link texts are
     * drawn unfocused.
     */
    private void setupUI() {
        YuppLog.d(TAG, "#setupUI");
        // set Focus over email edit text.
        emailKeyboard.requestFocus();
        inputFieldHint.setText(getString(R.string.enter_your_email));

        action_change_country_code.setVisibility(View.INVISIBLE);
        show_password_checkbox_container.setVisibility(View.INVISIBLE);

        emailFieldLabel.setTextColor(COLOR_WHITE);
        mobileNumberFieldLabel.setTextColor(COLOR_MANATEE);
        passwordFieldLabel.setTextColor(COLOR_MANATEE);

        promotionalTermTextFocused(false);
        privacyPolicyURLFocused(false);
        cookiePolicyURLFocused(false);
        termsConditionURLFocused(false);
        // Applies whatever the consent reply has set so far; if the reply comes later, its
        // callback overwrites the checkbox.
        if (!promotionsCheckBoxDefaultSelection) {
            promotional_term_checkbox.setChecked(false);
        } else {
            promotional_term_checkbox.setChecked(true);
        }
        ((FragmentHelperActivity) mActivity).hideProgressBar();
        // In the retail flow, back presses are turned off in the host activity, so leaving happens
        // through the Cancel button, which sets RESULT_CANCELED.
        if (mScreenType != null && mScreenType.equals(ScreenType.SIGNUP_FROM_RETAIL))
            ((FragmentHelperActivity) mActivity).toggleBackPress(false);
    }

    /**
     * Rebuilds the promotional text on every focus change. The only difference between the states
     * is the clickable span: the unfocused one removes the underline, while the focused one keeps
     * the default link styling. The string must contain "terms."; otherwise indexOf gives -1 and
     * setSpan rejects the negative start.
     */
    private void promotionalTermTextFocused(boolean isFocused) {

        String text = getResources().getString(R.string.accept_promotional_term);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };

        int startIndexOfLink = text.indexOf("terms.");
        if (isFocused) {
            spannableString.setSpan(clickableSpan2, startIndexOfLink, text.length(), 0);
            // The colour covers the six characters of "terms.", while the clickable span runs from
            // there to the end of the text.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            spannableString.setSpan(clickableSpan, startIndexOfLink, text.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        promotional_term.setText(spannableString, TextView.BufferType.SPANNABLE);

    }

    /**
     * Colours the privacy-policy resource string where it occurs inside the fixed text ", Privacy
     * Policy and ". If the resource reads "Privacy Policy", the start index is 2 and both spans
     * cover characters 2 to 16. The resource must occur in that fixed text, or the start index is
     * -1.
     */
    private void privacyPolicyURLFocused(boolean isFocused) {
        SpannableString spannableString = new SpannableString(", Privacy Policy and ");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        String link = getResources().getString(R.string.privacy_policy);
        int linkLength = link.length();
        int startIndexOfLink = ", Privacy Policy and ".indexOf(link);
        if (isFocused) {
            spannableString.setSpan(clickableSpan2, startIndexOfLink, startIndexOfLink + linkLength, 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + linkLength, 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacy_policy_hyper_link.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same focus styling as the privacy link, but the whole cookie-policy string is the link, so
     * the spans run from 0 to its length.
     */
    private void cookiePolicyURLFocused(boolean isFocused) {

        String text = getResources().getString(R.string.cookie_policy);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        int startIndexOfLink = 0;
        if (isFocused) {
            spannableString.setSpan(clickableSpan2, startIndexOfLink, startIndexOfLink + text.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + text.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        cookie_policy_hyper_link.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same whole-string styling as the cookie link, applied to the terms-and-conditions text.
     */
    private void termsConditionURLFocused(boolean isFocused) {

        String text = getResources().getString(R.string.terms_and_conditions);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        int startIndexOfLink = 0;
        if (isFocused) {
            spannableString.setSpan(clickableSpan2, startIndexOfLink, startIndexOfLink + text.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + text.length(), 0);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.us_bloodOrange)), startIndexOfLink, startIndexOfLink + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        terms_condition_hyper_link.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * The four buttons share actionOnClickListener. Each link text rebuilds its span styling when
     * focus changes and, on click, shows a popup holding its URL string with a close label.
     */
    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        action_change_country_code.setOnClickListener(actionOnClickListener);
        action_sign_in.setOnClickListener(actionOnClickListener);

        privacy_policy_hyper_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                privacyPolicyURLFocused(hasFocus);
            }
        });
        privacy_policy_hyper_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> mqueuedDialogs = new HashMap<>();
                mqueuedDialogs.put("dialog_key_message", getString(R.string.privacy_url));
                mqueuedDialogs.put("dialog_key_action_label", getString(R.string.action_close));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, mqueuedDialogs, null);
            }
        });


        cookie_policy_hyper_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                cookiePolicyURLFocused(hasFocus);
            }
        });

        cookie_policy_hyper_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> mqueuedDialogs = new HashMap<>();
                mqueuedDialogs.put("dialog_key_message", getString(R.string.cookie_url));
                mqueuedDialogs.put("dialog_key_action_label", getString(R.string.action_close));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, mqueuedDialogs, null);


            }
        });

        terms_condition_hyper_link.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                termsConditionURLFocused(hasFocus);
            }
        });
        terms_condition_hyper_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> mqueuedDialogs = new HashMap<>();
                mqueuedDialogs.put("dialog_key_message", getString(R.string.term_condition_url));
                mqueuedDialogs.put("dialog_key_action_label", getString(R.string.action_close));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, mqueuedDialogs, null);

            }

        });

        promotional_term.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                promotionalTermTextFocused(hasFocus);
            }
        });

        promotional_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> mqueuedDialogs = new HashMap<>();
                mqueuedDialogs.put("dialog_key_message", getString(R.string.promotional_term));
                mqueuedDialogs.put("dialog_key_action_label", getString(R.string.action_close));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, mqueuedDialogs, null);


            }

        });

        show_password_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNUP_SUCCESS, AnalyticsUtils.EVENT_SHOW_PWD, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_SIGN_UP);
                // The password variation flag alone does not set the text class, so
                // TYPE_CLASS_TEXT is ORed in.
                int inputType = isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                passwordField.setInputType(inputType | InputType.TYPE_CLASS_TEXT);
                // Copies the mobile field's typeface so that switching between visible and hidden
                // password does not change the font.
                passwordField.setTypeface(mobileNumberField.getTypeface());
            }
        });
    }

    /**
     * Uses the stored country code, or the session country code when the stored one is empty, and
     * stops at the first case-insensitive match in the SDK country list. The match sets the "+"
     * label, loads the flag through Glide and stores the bare mobile code that the registration
     * calls prepend to the number. With no match, the label, flag and preference stay as they
     * were.
     */
    private void getCountryList() {
        try {
            List<Country> countries = YuppTVSDK.getInstance().getPreferenceManager().getCountries();
            String countryCode = (PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_name").isEmpty() ? YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountry()
                    : PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_name"));
            countryCode = (PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code").isEmpty() ? YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountryCode() : PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code"));
            for (int k = 0; k < countries.size(); k++) {
                com.evberen.yupptvsdk.model.Country country = countries.get(k);
                YuppLog.e("TAG", "CountryCODE::  3 " + country.getCountryCode());
                if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                    countryMobileCode.setText("+" + country.getMobileCode());
                    Glide.with(mActivity).load(country.getFlagIcon()).into(countryFlagIcon);

                    preferenceUtils.setStringPreference("pref_key_mobile_code", "" + country.getMobileCode());
                    YuppLog.e("userMobileCountryCode", "++++++++" + country.getMobileCode());

                    break;
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Like getCountryList, but it always uses the session country code and does not store the
     * mobile code preference.
     */
    private void getCountryCode() {
        try {
            List<Country> countries = YuppTVSDK.getInstance().getPreferenceManager().getCountries();
            String countryCode = YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode();

            for (int k = 0; k < countries.size(); k++) {
                com.evberen.yupptvsdk.model.Country country = countries.get(k);
                if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                    countryMobileCode.setText("+" + country.getMobileCode());
                    Glide.with(mActivity).load(country.getFlagIcon()).into(countryFlagIcon);
                    YuppLog.e("userMobileCountryCode", "++++++++" + country.getMobileCode());
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only when the email step is not active: from the mobile step it returns to email and
     * shows the promotional layout again, and from the password step it returns to mobile, where
     * moveFocusTo swaps back to the numeric keyboard.
     */
    private void performClickOnActionLeft() {
        if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
            moveFocusTo(REQUEST_FOCUS_TO_EMAIL);
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
            mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
            promotional_term_layout.setVisibility(View.VISIBLE);
            emailFieldLabel.setTextColor(COLOR_WHITE);
            mobileNumberFieldLabel.setTextColor(COLOR_MANATEE);
            passwordFieldLabel.setTextColor(COLOR_MANATEE);


        } else {
            moveFocusTo(REQUEST_FOCUS_TO_MOBILE_NUMBER);
            passwordField.setBackgroundResource(R.drawable.text_field_background_normal);
            passwordFocusIndicator.setVisibility(View.INVISIBLE);
            inputFieldHint.setText(getString(R.string.enter_your_mobile));
            emailFieldLabel.setTextColor(COLOR_MANATEE);
            mobileNumberFieldLabel.setTextColor(COLOR_WHITE);
            passwordFieldLabel.setTextColor(COLOR_MANATEE);
        }
        // Every backward move leaves the password step, so the right button goes back to Next, and
        // the stale error texts are hidden.
        action_right.setText(getText(R.string.action_next));
        emailErrorField.setVisibility(View.INVISIBLE);
        mobileNumberErrorField.setVisibility(View.INVISIBLE);
        passwordErrorField.setVisibility(View.INVISIBLE);
    }

    /**
     * From email it hides the email indicator, relabels the left button Previous and hides the
     * promotional block (GONE, so it frees its space). From mobile it moves to the password step.
     */
    private void performClickOnActionRight() {
        if (emailFocusIndicator.getVisibility() == View.VISIBLE) {
            emailFocusIndicator.setVisibility(View.INVISIBLE);
            emailField.setBackgroundResource(R.drawable.text_field_background_normal);
            action_left.setText(getString(R.string.action_previous));
            moveFocusTo(REQUEST_FOCUS_TO_MOBILE_NUMBER);
            inputFieldHint.setText(getString(R.string.enter_your_mobile));
            promotional_term_layout.setVisibility(View.GONE);

            emailFieldLabel.setTextColor(COLOR_MANATEE);
            mobileNumberFieldLabel.setTextColor(COLOR_WHITE);
            passwordFieldLabel.setTextColor(COLOR_MANATEE);
        } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE) {
            moveFocusTo(REQUEST_FOCUS_TO_PASSWORD);
            inputFieldHint.setText(getString(R.string.enter_your_password));
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_normal);
            mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
            // The password case of moveFocusTo does not change keyboards, so the qwerty keyboard
            // is attached here; the container keeps the shorter height set on the mobile step.
            keyboardView.removeAllViews();
            keyboardView.addView(qwertyKeyboard);

            emailFieldLabel.setTextColor(COLOR_MANATEE);
            mobileNumberFieldLabel.setTextColor(COLOR_MANATEE);
            passwordFieldLabel.setTextColor(COLOR_WHITE);
        }
    }

    /**
     * Shows the target step's highlight and keyboard but, except for the mobile indicator in the
     * password case, does not clear the previous step's indicator, so callers hide that one
     * themselves.
     */
    private void moveFocusTo(int targetId) {

        switch (targetId) {
            case REQUEST_FOCUS_TO_EMAIL:
                emailField.setBackgroundResource(R.drawable.text_field_background_focused);
                inputFieldHint.setText(getString(R.string.enter_your_email));
                keyboardView.removeAllViews();
                keyboardView.addView(emailKeyboard);
                // The email step uses the taller container; the mobile step uses the shorter one.
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithEmailKeyboard;
                action_left.setText(getString(R.string.action_cancel));
                emailFocusIndicator.setVisibility(View.VISIBLE);
                action_change_country_code.setVisibility(View.INVISIBLE);
                break;

            case REQUEST_FOCUS_TO_MOBILE_NUMBER:
                mobileNumberField.setBackgroundResource(R.drawable.text_field_background_focused);
                mobileNumberFocusIndicator.setVisibility(View.VISIBLE);
                keyboardView.removeAllViews();
                keyboardView.addView(numericKeyboard);
                keyboardLayoutLayoutParams.height = keyboardLayoutHeightWithoutEmailKeyboard;
                action_change_country_code.setVisibility(View.VISIBLE);
                show_password_checkbox_container.setVisibility(View.INVISIBLE);
                break;

            case REQUEST_FOCUS_TO_PASSWORD:
                passwordField.setBackgroundResource(R.drawable.text_field_background_focused);
                passwordFocusIndicator.setVisibility(View.VISIBLE);
                mobileNumberFocusIndicator.setVisibility(View.INVISIBLE);
                // Reaching the password step relabels the right button Sign up, and the next valid
                // press submits the registration.
                action_right.setText(getString(R.string.action_sign_up));
                action_change_country_code.setVisibility(View.INVISIBLE);
                show_password_checkbox_container.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Checks only the active field. The mobile length must be at least the min and strictly below
     * the max: with min 8 and max 11, lengths 8 to 10 pass and 11 fails. The password must be
     * within min and max inclusive and contain no space. A failure shows only that field's error,
     * and success hides all three.
     */
    private boolean validateFields() {
        if (emailFocusIndicator.getVisibility() == View.VISIBLE && !Utils.validateEmail(emailField.getText().toString())) {
            emailErrorField.setVisibility(View.VISIBLE);
            emailField.setBackgroundResource(R.drawable.text_field_background_error);
            return false;
        } else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE
                && (mobileNumberField.length() >= mResources.getInteger(R.integer.mobile_number_length_max)
                || mobileNumberField.length() < mResources.getInteger(R.integer.mobile_number_length_min))) {
            mobileNumberErrorField.setVisibility(View.VISIBLE);
            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_error);
            return false;
        } else if (passwordFocusIndicator.getVisibility() == View.VISIBLE
                && ((passwordField.getText().length() < mResources.getInteger(R.integer.password_length_min))
                || (passwordField.getText().length() > mResources.getInteger(R.integer.password_length_max)) || (passwordField.getText().toString().contains(" ")))) {
            passwordErrorField.setVisibility(View.VISIBLE);
            passwordField.setBackgroundResource(R.drawable.text_field_background_error);
            return false;
        } else {
            emailErrorField.setVisibility(View.INVISIBLE);
            mobileNumberErrorField.setVisibility(View.INVISIBLE);
            passwordErrorField.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_SHIFT:
                //Do Nothing
                break;
            case Keyboard.KEYCODE_DELETE:
                if (emailFocusIndicator.getVisibility() == View.VISIBLE)
                    deleteCharacter(emailField);
                else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE)
                    deleteCharacter(mobileNumberField);
                else if (passwordFocusIndicator.getVisibility() == View.VISIBLE)
                    deleteCharacter(passwordField);
                break;
            case ' ':
                if (emailFocusIndicator.getVisibility() == View.VISIBLE)
                    setText(emailField, " ");
                else if (passwordFocusIndicator.getVisibility() == View.VISIBLE)
                    setText(passwordField, " ");
                break;
            case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
                // Ignore this event
                break;
            case KeyboardHelper.KEY_CODE_YAHOO_DOT_COM:
            case KeyboardHelper.KEY_CODE_GMAIL_DOT_COM:
            case KeyboardHelper.KEY_CODE_HOTMAIL_DOT_COM:
                // Email domain keys replace any domain already typed after '@'
                String emailContent = emailField.getText().toString();
                if (emailContent.lastIndexOf('@') > 0) {
                    emailField.setText(emailContent.substring(0, emailContent.lastIndexOf('@')));
                }

                setText(emailField, key.label);
                break;
            default:
                // Overloads are chosen by declared type: emailField is an EditText and gets the
                // caret-moving overload, while the mobile and password fields are declared as
                // TextView.
                if (emailFocusIndicator.getVisibility() == View.VISIBLE)
                    setText(emailField, key.label);
                else if (mobileNumberFocusIndicator.getVisibility() == View.VISIBLE)
                    setText(mobileNumberField, key.label);
                else if (passwordFocusIndicator.getVisibility() == View.VISIBLE)
                    setText(passwordField, key.label);
                break;
        }
    }

    /**
     * Appends by replacing the whole text, since plain TextViews have no caret to keep.
     */
    private void setText(TextView view, CharSequence text) {
        view.setText(view.getText().toString() + text);
    }

    /**
     * After the text is replaced, the caret is moved to the end so it follows the typed
     * characters.
     */
    private void setText(EditText view, CharSequence text) {
        view.setText(view.getText().toString() + text);
        view.setSelection(view.getText().length());
    }

    /**
     * Removes one trailing character; empty text is left unchanged.
     */
    private void deleteCharacter(TextView view) {
        String viewText = view.getText().toString();
        if (viewText.length() > 0) {
            view.setText(viewText.substring(0, viewText.length() - 1));
        }
    }

    /**
     * The caret is reset to the end on every call, including on empty text, where the end is
     * position 0.
     */
    private void deleteCharacter(EditText view) {
        String viewText = view.getText().toString();
        if (viewText.length() > 0) {
            view.setText(viewText.substring(0, viewText.length() - 1));
        }
        view.setSelection(view.getText().length());
    }
}
