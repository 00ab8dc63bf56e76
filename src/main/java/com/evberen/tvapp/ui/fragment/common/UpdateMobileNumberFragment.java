/*
 * Runs a two-step phone flow on a TV screen: the user types a number on an on-screen numeric
 * keyboard, an SDK user-manager call sends an OTP, and the screen then switches to an OTP panel
 * where the same keyboard fills the OTP field for verification. The screen type read in onAttach,
 * and for one type the device id, decide which SDK calls send and verify the code. Whether
 * otpVerificationContainer is visible is the shared state that routes key presses and decides what
 * the right action button does. After verification the activity finishes with RESULT_OK, sometimes
 * after fetching and activating the first free trial; for GET_OTP_FOR_LEBARA it opens the intro or
 * home page instead. Two countdown timers control when the resend button is enabled, and the
 * country chosen on another screen is read on every resume and cleared on destroy.
 */
package com.evberen.tvapp.ui.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.OTPType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.ActivateFreeTrialResponse;
import com.evberen.yupptvsdk.model.ClientInfo;
import com.evberen.yupptvsdk.model.Country;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.FreeTrial;
import com.evberen.yupptvsdk.model.VerifyOTPResponse;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserResponse;

import java.util.HashMap;
import java.util.List;

/**
 * Display and process of update mobile number.
 * <p>
 * Default (parent) country code is used, if user don't use change country.
 * <p>
 * OTP is sent to new number, once user enter the new number and success validation.
 */
public class UpdateMobileNumberFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {

    private final String TAG = UpdateMobileNumberFragment.class.getSimpleName();

    /**
     * Set in onAttach from the arguments and falls back to UPDATE_MOBILE when they cannot be read.
     * It chooses headings, which panel shows first, the OTP step value, and whether the partner
     * send/activate calls or the generic generate/verify calls are used.
     */
    private ScreenType mScreenType;
    private Activity mActivity;
    private View view;
    private TextView pageHeading, inputFieldHint;
    private RelativeLayout keyboardLayout, countryCodeContainer, updateMobileNumberContainer;
    private RecyclerView numericKeyboard;
    private LinearLayout keyboardView;
    private RelativeLayout otpVerificationContainer;
    private AppCompatImageView countryFlagIcon;
    private TextView countryMobileCode;
    private TextView mobileNumberField, mobileNumberErrorField;
    private PreferenceUtils preferenceUtils;
    private Button action_left, action_right, action_change_mobile_number, action_change_country_code;
    /**
     * Starts empty. While empty, requestAnOTP and the voice-call action use the logged user's
     * stored number. After a successful send it holds the stored mobile code prefix followed by
     * the typed digits, so later resends target the new number.
     */
    private String updatedMobileNumber = "";
    /**
     * Analytics source attribute attached to every OTP verification success and failure event. It
     * falls back to SOURCE_UPDATE_MOBILENO when the arguments cannot be read.
     */
    private String screenSource;
    private LinearLayout currentMobileContainer;
    private TextView currentMobileField;
    /**
     * Rebuilt from scratch before each analytics event, so no attributes carry over from an
     * earlier event.
     */
    private Bundle mbundle;
    /****
     * OTP Verification related components
     */
    private TextView otpFieldLabel, otpField, otpTimer, otpErrorField;
    private Button action_re_send_otp, action_voice_call;
    /**
     * Incremented on every resend click. When a timer finishes with the count above 1 (that is,
     * after the second resend), the voice-call button is offered and the count goes back to 0.
     */
    private int resendOTPCount = 0;

    /**
     * True while a verification or free-trial request is running. The right button skips verifyOTP
     * while it is set, so repeated presses during a slow request do not submit the OTP twice.
     */
    private boolean apiInProgress = false;
    /**
     * Computed once in onAttach from client info. When true, a successful verification goes on to
     * requestFreeTrial instead of finishing straight away.
     */
    private boolean requestFreeTrialApi = false;
    /**
     * Read from the IS_VERIFYFROMDIALOGKEY argument. Together with MOBILE_VERIFY it makes
     * requestAnOTP use the SIGIN_WITH_OTP step. Choosing "change mobile number" clears it.
     */
    private boolean isComingFromDialog = false;
    /**
     * CountDown timer to wait for OTP entry
     */
    private CountDownTimer otpCountDownTimer = new CountDownTimer(30000, 1000) {
        // Lasts 30,000 ms with 1,000 ms ticks. Each successful OTP send or voice call starts it,
        // and when it finishes it re-enables the resend button.
        @Override
        public void onTick(long millisUntilFinished) {
            // The cast binds before the division, which is safe here because 30,000 fits an int.
            // For example, 9,400 ms left gives 9 and the label "00:09"; 25,000 ms gives "00:25".
            int second = (int) millisUntilFinished / 1000;
            YuppLog.d(TAG, "#onTick:: " + second);
            String secondText = (second < 10 ? "00:0" : "00:") + second;
            otpTimer.setText(secondText);
        }

        @Override
        public void onFinish() {
            // Resend is enabled on every finish. The voice-call option appears only when a
            // preference manager exists, the session country code is not "IN" (case-insensitive),
            // and more than one resend has happened; the counter is reset only in that case.
            resendButtonFocusability(true);
            otpTimer.setText("00:00");
            if (YuppTVSDK.getInstance().getPreferenceManager() != null && !YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN")) {
                if (resendOTPCount > 1) {
                    action_voice_call.setVisibility(View.VISIBLE);
                    action_voice_call.setFocusable(true);
                    action_voice_call.setTextColor(mActivity.getResources().getColor(R.color.us_white));
                    resendOTPCount = 0;
                }
            }
        }
    };

    /**
     * Lasts 1,800,000 ms (30 minutes) with 1 s ticks and shares the otpTimer label with the short
     * timer. requestAnOTP starts it on error -203 while the OTP panel is visible. It is cancelled
     * on "change mobile number" and in onDestroy.
     */
    private CountDownTimer fifteenMinutesTimer = new CountDownTimer(1800000, 1000) {

        public void onTick(long millisUntilFinished) {

            int second = (int) millisUntilFinished / 1000;
            // From 60 seconds up the text shows minutes and seconds. For example, 754 s is 12
            // minutes and 34 s, shown as "12:34". Below 60 seconds, the seconds-only "00:SS"
            // form is used. Minutes never exceed 30, so two digits always suffice.
            if (second >= 60) {
                int minutes = second / 60;
                second = second - (minutes * 60);
                String minute_seconds = (minutes < 10 ? "0" + minutes : minutes)
                        + ":" + (second < 10 ? "0" + second : second);
                YuppLog.d(TAG, "#onTick#minutes :: " + minutes + " second :: " + second);
                otpTimer.setText(minute_seconds);
            } else {
                YuppLog.d(TAG, "#onTick:: " + second);
                String secondText = (second < 10 ? "00:0" : "00:") + second;
                otpTimer.setText(secondText);
            }

        }

        public void onFinish() {
            resendButtonFocusability(true);
            otpTimer.setText("00:00");
            // Unlike the short timer, this one resets resendOTPCount whenever it is above 1,
            // whatever the country. The voice-call button is still shown only outside "IN"
            // sessions.
            if (resendOTPCount > 1) {
                if (!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN")) {
                    action_voice_call.setVisibility(View.VISIBLE);
                    action_voice_call.setFocusable(true);
                    action_voice_call.setTextColor(mActivity.getResources().getColor(R.color.us_white));
                }
                resendOTPCount = 0;
            }
        }

    };

    /**
     * Handles clicks on the action buttons
     */
    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One listener serves all six buttons wired in setupListener, and the switch
            // dispatches on the view id.
            switch (view.getId()) {
                case R.id.action_left:
                    // On a retail box (boolean preference) the languages screen is pushed.
                    // Otherwise the activity finishes with RESULT_OK straight away, with nothing
                    // sent or verified.
                    if (PreferenceUtils.instance(mActivity).getBooleanPreference("pref_key_is_retail_box")) {
                        ((FragmentHelperActivity) mActivity).addFragment(ScreenType.LANGUAGES);
                    } else {
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }
                    break;
                case R.id.action_right:
                    // The right button has two meanings. While the entry panel shows, it checks
                    // the typed number's length and requests an OTP. Once the OTP panel is
                    // visible, it submits verification.
                    if (otpVerificationContainer.getVisibility() != View.VISIBLE) {
                        // Both bounds come from integer resources and are inclusive. A length
                        // outside them only shows the error field and sends nothing; a valid
                        // length hides the error again.
                        if (mobileNumberField.getText().length() >= mActivity.getResources().getInteger(R.integer.mobile_number_length_min)
                                && mobileNumberField.getText().length() <= mActivity.getResources().getInteger(R.integer.mobile_number_length_max)) {
                            mobileNumberErrorField.setVisibility(View.INVISIBLE);
                            // GET_OTP_FOR_LEBARA sends through requestOTPForLebara with a "false"
                            // callback flag. The return skips requestUpdateMobile, just as the
                            // break would end the case.
                            if (mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA)) {
                                requestOTPForLebara("false");
                                return;
                            }
                            requestUpdateMobile();
                        } else {
                            mobileNumberErrorField.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The apiInProgress guard drops presses while an earlier verification is
                        // still running.
                        if (!apiInProgress)
                            verifyOTP();
                    }
                    break;
                case R.id.action_change_country_code:
                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.SHOW_COUNTRIES);
                    break;
                /****OTP Verification related components*/
                case R.id.action_re_send_otp:
                    // The counter is bumped before the request so a later timer finish can see it.
                    // The running 30 s timer is cancelled so a successful send restarts it from
                    // the full 30 seconds.
                    resendOTPCount++;
                    otpCountDownTimer.cancel();
                    if (mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA)) {
                        requestOTPForLebara("false");
                    } else
                        requestAnOTP();
                    break;
                case R.id.action_voice_call:
                    otpCountDownTimer.cancel();
                    if (mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA)) {
                        // Partner screens reuse requestOTPForLebara with "true" as the callback
                        // flag and return before the generic voice-call path below.
                        requestOTPForLebara("true");
                        return;
                    }
                    showProgress(true);
                    otpErrorField.setVisibility(View.INVISIBLE);
                    resendButtonFocusability(false);
                    // The number is updatedMobileNumber when set, otherwise the stored mobile.
                    // Only the first hyphen is removed: "12-345" becomes "12345", but "1-2-3"
                    // becomes "12-3".
                    StringBuilder mobile = new StringBuilder(updatedMobileNumber.isEmpty() ? YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile() : updatedMobileNumber);
                    if (mobile.indexOf("-") > -1) {
                        mobile.deleteCharAt(mobile.indexOf("-"));
                    }
                    // This call always uses the VERIFY_OTP type, whatever the screen type, and
                    // sends the number without adding the stored mobile code prefix.
                    YuppTVSDK.getInstance().getUserManager().makeVoiceCall(mobile.toString(), OTPType.VERIFY_OTP.getValue(), new UserManager.UserCallback<String>() {
                        @Override
                        public void onSuccess(String message) {
                            if (isAdded()) {
                                showProgress(false);
                                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                                // On success the 30 s timer restarts. The voice-call button loses
                                // focus and is greyed out, so it stays unavailable until a later
                                // timer finish makes it focusable again.
                                otpCountDownTimer.start();
                                action_voice_call.setFocusable(false);
                                action_voice_call.setTextColor(mActivity.getResources().getColor(R.color.us_black_35));
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            if (isAdded()) {
                                showProgress(false);
                                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    break;
                // Returns to the number entry panel. Both timers are cancelled so a running
                // countdown cannot re-enable resend or overwrite the label later. The OTP text and
                // its error are cleared, and isComingFromDialog is reset so later resends pick the
                // UPDATE_MOBILE or VERIFY_OTP step.
                case R.id.action_change_mobile_number:
                    otpCountDownTimer.cancel();
                    fifteenMinutesTimer.cancel();
                    resendButtonFocusability(false);
                    inputFieldHint.setText(getString(R.string.enter_your_new_mobile_number));
                    action_change_country_code.setVisibility(View.VISIBLE);
                    action_change_mobile_number.setVisibility(View.GONE);
                    isComingFromDialog = false;
                    // Only the heading differs between partner and other screens. The hint, the
                    // buttons and the cleared OTP panel are the same for both.
                    if (mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA)) {
                        pageHeading.setText(getString(R.string.add_mobile_number));
                    } else {
                        pageHeading.setText(getString(R.string.change_mobile_number));

                    }
                    updateMobileNumberContainer.setVisibility(View.VISIBLE);
                    otpVerificationContainer.setVisibility(View.GONE);
                    otpField.setText("");
                    otpErrorField.setVisibility(View.INVISIBLE);
                    action_left.setText(getString(R.string.action_cancel));
                    action_right.setText(getText(R.string.action_get_otp));
                    break;
            }
        }
    };

    @Override
    public void onAttach(final Context context) {
        // The activity is cached here because the SDK callbacks later use mActivity for resources
        // and for finishing; each callback checks isAdded first.
        super.onAttach(context);
        mActivity = getActivity();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        // Missing arguments make getArguments() return null, and the NullPointerException lands in
        // the catch. In that case the screen type becomes UPDATE_MOBILE, the source gets its
        // default, and isComingFromDialog stays false.
        try {
            mScreenType = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
            screenSource = getArguments().getString(CTAnalyticsUtils.ATTRIBUTE_SOURCE);
            this.isComingFromDialog = getArguments().getBoolean("IS_VERIFYFROMDIALOGKEY", false);
            YuppLog.d(TAG, "#onAttach::" + mScreenType);
        } catch (Exception ignored) {
            mScreenType = ScreenType.UPDATE_MOBILE;
            screenSource = Constants.SOURCE_UPDATE_MOBILENO;
        }
        // otpLoginCountries is tested by plain substring containment, not as a pattern. "*"
        // enables the free-trial request for everyone. Otherwise, with a value such as "IN,US" and
        // session code "US", the request is enabled. Any exception while reading leaves it false.
        try {
            ClientInfo info = YuppTVSDK.getInstance().getPreferenceManager().getClientInfo();
            if (info != null && info.getParams() != null && !info.getParams().getOtpLoginCountries().isEmpty()) {
                String regex = info.getParams().getOtpLoginCountries();
                if (regex.contains("*")) {
                    requestFreeTrialApi = true;
                } else if (regex.contains(YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode())) {
                    requestFreeTrialApi = true;
                }
            }
        } catch (Exception ignored) {
            requestFreeTrialApi = false;
        }
    }

    @Override
    public void onResume() {
        YuppLog.d(TAG, "#onResume");
        super.onResume();
        /**Explicitly, get the country list*/
        getCountryList();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onCreateView");
        // Only inflation happens here. Views are looked up and wired in onActivityCreated, after
        // onAttach has set mActivity and mScreenType, which setupUI depends on.
        view = inflater.inflate(R.layout.us_fragment_update_mobile_number, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        YuppLog.d(TAG, "#onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The order matters: setupFragment fills the view fields that setupUI and setupListener
        // then use. Calling either one first would hit null fields.
        setupFragment(view);
        setupUI();
        setupListener();
        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }

    @Override
    public void onDestroy() {
        YuppLog.d(TAG, "#onDestroy");
        super.onDestroy();
        // Both timers are cancelled so no tick or finish callback touches views after destruction.
        // The chosen country name and code preferences are cleared so the next visit starts from
        // the session country. pref_key_mobile_code is left as it is.
        otpCountDownTimer.cancel();
        if (mActivity != null) {
            PreferenceUtils.instance(mActivity).setStringPreference("pref_key_country_name", "");
            PreferenceUtils.instance(mActivity).setStringPreference("pref_key_country_code", "");
        }
        if (fifteenMinutesTimer != null)
            fifteenMinutesTimer.cancel();
    }

    @Override
    public void onDestroyView() {
        YuppLog.d(TAG, "#onDestroyView");
        super.onDestroyView();
    }


    /**
     * Setup fragment view and inject required components instance on the corresponding views.
     *
     * @param view of this fragment
     */
    private void setupFragment(View view) {
        // Fills every view field used elsewhere. The key listener is registered first, and
        // KeyboardHelper is built with this fragment as its listener, so numeric key presses
        // arrive in onKeyClick.
        initBasicViews(view);
        setOnKeyClickListener(this);
        pageHeading = view.findViewById(R.id.pageHeading);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);
        countryCodeContainer = view.findViewById(R.id.countryCodeContainer);
        countryCodeContainer.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.us_bg_country_code, null));
        updateMobileNumberContainer = view.findViewById(R.id.updateMobileNumberContainer);

        currentMobileContainer = view.findViewById(R.id.currentMobileContainer);
        currentMobileField = view.findViewById(R.id.currentMobileField);

        countryFlagIcon = view.findViewById(R.id.countryFlagIcon);
        countryMobileCode = view.findViewById(R.id.countryMobileCode);
        mobileNumberField = view.findViewById(R.id.mobileNumberField);
        mobileNumberErrorField = view.findViewById(R.id.mobileNumberErrorField);
        action_change_mobile_number = view.findViewById(R.id.action_change_mobile_number);

        otpVerificationContainer = view.findViewById(R.id.otpVerificationContainer);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);
        action_change_country_code = view.findViewById(R.id.action_change_country_code);
        otpFieldLabel = view.findViewById(R.id.otpFieldLabel);
        otpField = view.findViewById(R.id.otpField);
        otpTimer = view.findViewById(R.id.otpTimer);
        otpErrorField = view.findViewById(R.id.otpErrorField);
        action_re_send_otp = view.findViewById(R.id.action_re_send_otp);
        action_voice_call = view.findViewById(R.id.action_voice_call);

        keyboardLayout = view.findViewById(R.id.keyboardLayout);
        keyboardLayout.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.us_background_keyboard_container, null));
        RelativeLayout.LayoutParams keyboardLayoutParams = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        // The keyboard container's height is written straight into its existing layout params from
        // a dimension resource before the first layout pass.
        keyboardLayoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        keyboardView = view.findViewById(R.id.keyboardView);
        // The RecyclerView from requestKeyboard is only built here; setupUI adds it to
        // keyboardView.
        numericKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(1);

    }

    private void setupUI() {
        keyboardView.addView(numericKeyboard);
        // Focus is requested 300 ms after the keyboard is added to keyboardView, not at once, so
        // the request happens after the keyboard is in the view hierarchy.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                numericKeyboard.requestFocus();
            }
        }, 300);
        // There are three start modes. GET_OTP_FOR_LEBARA shows entry with no current number.
        // UPDATE_MOBILE shows entry with the stored number, if any. MOBILE_VERIFY opens directly
        // on the OTP panel.
        if (mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA)) {
            inputFieldHint.setText(getString(R.string.enter_your_mobile));
            pageHeading.setText(getString(R.string.add_mobile_number));
            currentMobileContainer.setVisibility(View.GONE);
        } else {
            inputFieldHint.setText(getString(R.string.enter_your_new_mobile_number));
            // This path reads the logged user without a null check, so these modes expect a
            // signed-in user. A null or empty stored mobile hides the "current number" row.
            String mobile = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile();
            if (mobile != null && !mobile.isEmpty()) {
                currentMobileField.setText(mobile);
            } else {
                currentMobileContainer.setVisibility(View.GONE);
            }
            if (mScreenType.equals(ScreenType.MOBILE_VERIFY)) {
                pageHeading.setText(getString(R.string.verify_mobile_number));
                action_right.setText(getText(R.string.action_done));
                action_change_country_code.setVisibility(View.GONE);
                action_change_mobile_number.setVisibility(View.VISIBLE);
                showProgress(false);
                updateMobileNumberContainer.setVisibility(View.GONE);
                otpVerificationContainer.setVisibility(View.VISIBLE);
                inputFieldHint.setText(getString(R.string.otpFieldhint));
                // The mask keeps the first two and the last two characters around six stars. For
                // example, "9876543210" gives " 98******10". The leading space separates it from
                // the preceding label text.
                int length = mobile != null ? mobile.length() : 0;
                String hiddenNumber = "";
                if (length > 0) {
                    if (updatedMobileNumber != null && !updatedMobileNumber.isEmpty()) {
                        hiddenNumber = " " + updatedMobileNumber.substring(0, 2) + "******" + updatedMobileNumber.substring(length - 2, length);
                    } else
                        hiddenNumber = " " + mobile.substring(0, 2) + "******" + mobile.substring(length - 2, length);
                }
                otpFieldLabel.setText(getString(R.string.otp_has_sent_to_mobile) + hiddenNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));
                // An OTP is requested right away only when a stored number exists. Otherwise the
                // OTP panel shows with nothing sent.
                if (length > 0)
                    requestAnOTP();
            }
        }
        // Every mode starts with resend disabled and voice call hidden. Only a timer finish or a
        // non--203 send failure enables resend again.
        resendButtonFocusability(false);
        action_voice_call.setVisibility(View.INVISIBLE);
    }

    /**
     * A button that cannot take focus cannot be reached by focus navigation on the TV screen. The
     * colour change (white or 35% black) shows which state it is in.
     */
    private void resendButtonFocusability(boolean isEnable) {
        if (isEnable) {
            action_re_send_otp.setFocusable(true);
            action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.us_white));
        } else {
            action_re_send_otp.setFocusable(false);
            action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.us_black_35));
        }
    }

    /**
     * The country code comes from the preference set by the country screen, or from the session
     * info when that preference is empty. The cached country list is scanned until the first
     * case-insensitive code match, which sets the "+code" label, the flag image, and
     * pref_key_mobile_code (stored without "+"); send and verify calls later put that value in
     * front of the number. With no match, all three stay as they were. country_name is only
     * logged.
     */
    private void getCountryList() {
        List<Country> countryList = YuppTVSDK.getInstance().getPreferenceManager().getCountries();
        String country_name = PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_name").isEmpty() ? YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountry() : PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_name");
        String countryCode = PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code").isEmpty() ? YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountryCode() : PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code");
        YuppLog.e("TAG", "CountryCODE :: 1" + country_name);
        YuppLog.e("TAG", "CountryCODE :: 2" + countryCode);

        for (int i = 0; i < countryList.size(); i++) {
            Country country = countryList.get(i);
            YuppLog.e("TAG", "CountryCODE::  3 " + country.getCountryCode());
            if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                countryMobileCode.setText("+" + country.getMobileCode());
                Glide.with(mActivity).load(country.getFlagIcon()).into(countryFlagIcon);
                preferenceUtils.setStringPreference("pref_key_mobile_code", "" + country.getMobileCode());
                YuppLog.e("userMobileCountryCode", "++++++++" + country.getMobileCode());
                break;
            }
        }

    }

    /**
     * to set the actionListener for all the Action_Buttons(Top, Bottom)
     */
    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        action_change_country_code.setOnClickListener(actionOnClickListener);
        action_re_send_otp.setOnClickListener(actionOnClickListener);
        action_voice_call.setOnClickListener(actionOnClickListener);
        action_change_mobile_number.setOnClickListener(actionOnClickListener);
    }

    /**
     * isCallbackNeeded is "true" only from the voice-call action and "false" from the right button
     * and resend. The number is the stored mobile code followed by the typed digits, and the
     * device id chooses which of the two partner SDK calls receives it.
     */
    private void requestOTPForLebara(String isCallbackNeeded) {
        showProgress(true);
        if (DeviceConfiguration.DEVICE_ID == Device.LYCATV) {
            YuppTVSDK.getInstance().getUserManager().generateLycaOTP(preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(), isCallbackNeeded, new UserManager.UserCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    if (isAdded()) {
                        pageHeading.setText(getString(R.string.verify_mobile_number));
                        action_right.setText(getText(R.string.action_done));
                        action_change_country_code.setVisibility(View.GONE);
                        updateMobileNumberContainer.setVisibility(View.GONE);
                        otpVerificationContainer.setVisibility(View.VISIBLE);
                        inputFieldHint.setText(getString(R.string.otpFieldhint));
                        action_change_mobile_number.setVisibility(View.VISIBLE);
                        // Stored with the prefix, so later voice calls and verification address
                        // the same full number.
                        updatedMobileNumber = preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString();
                        int length = updatedMobileNumber.length();
                        String hiddenNumber = "";
                        if (length > 0) {
                            // Unlike the other paths, this label shows only the last four
                            // characters, with no mask and no leading space. For example,
                            // "441234567890" shows "7890".
                            hiddenNumber = updatedMobileNumber.substring(length - 4, length);
                        }
                        otpFieldLabel.setText(getString(R.string.otp_has_sent_to_mobile) + hiddenNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));
                        // The 30 s timer starts only after a successful send, so resend stays
                        // disabled until it finishes.
                        otpCountDownTimer.start();
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Error error) {
                    // Partner send failures appear in a failure dialog rather than a toast, and
                    // the screen stays on the entry panel so the number can be corrected.
                    if (isAdded()) {
                        showProgress(false);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("dialog_key_message", error.getMessage());
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, params, null);
                    }
                }
            });
        } else {
            // Same flow as the branch above, for every other device id. The success and failure
            // handling are identical.
            YuppTVSDK.getInstance().getUserManager().generateLebaraOTP(preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(), isCallbackNeeded, new UserManager.UserCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    if (isAdded()) {
                        pageHeading.setText(getString(R.string.verify_mobile_number));
                        action_right.setText(getText(R.string.action_done));
                        action_change_country_code.setVisibility(View.GONE);
                        updateMobileNumberContainer.setVisibility(View.GONE);
                        otpVerificationContainer.setVisibility(View.VISIBLE);
                        inputFieldHint.setText(getString(R.string.otpFieldhint));
                        action_change_mobile_number.setVisibility(View.VISIBLE);
                        updatedMobileNumber = preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString();
                        int length = updatedMobileNumber.length();
                        String hiddenNumber = "";
                        if (length > 0) {
                            hiddenNumber = updatedMobileNumber.substring(length - 4, length);
                        }
                        otpFieldLabel.setText(getString(R.string.otp_has_sent_to_mobile) + hiddenNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));
                        otpCountDownTimer.start();
                        showProgress(false);
                    }
                }

                @Override
                public void onFailure(Error error) {
                    if (isAdded()) {
                        showProgress(false);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("dialog_key_message", error.getMessage());
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, params, null);
                    }
                }
            });
        }
    }

    private void requestUpdateMobile() {

        // The initial label is overwritten in both branches. UPDATE_MOBILE maps both step and
        // label to the UPDATE_MOBILE value; every other screen type maps them to VERIFY_OTP.
        String step = "";
        String fragTextLabel = OTPType.UPDATE_MOBILE.getValue();
        if (mScreenType.equals(ScreenType.UPDATE_MOBILE)) {
            fragTextLabel = OTPType.UPDATE_MOBILE.getValue();
            step = OTPType.UPDATE_MOBILE.getValue();
        } else {
            fragTextLabel = OTPType.VERIFY_OTP.getValue();
            step = OTPType.VERIFY_OTP.getValue();
        }
        String mobileNumber = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile();
        // generateOTP is used when the step is VERIFY_OTP or the account has no usable stored
        // number; the trim check treats "  " as empty. Only UPDATE_MOBILE with an existing stored
        // number goes to updateMobile in the else branch.
        if (step.equalsIgnoreCase(OTPType.VERIFY_OTP.getValue()) || mobileNumber == null || mobileNumber.trim().equalsIgnoreCase("") || mobileNumber.isEmpty()) {
            // The trimmed digits are saved first so the number built below, and any failure before
            // the success handler, refer to the newly typed number.
            updatedMobileNumber = mobileNumberField.getText().toString().trim();
            showProgress(true);
            otpErrorField.setVisibility(View.INVISIBLE);
            resendButtonFocusability(false);

            StringBuilder phoneNumber = new StringBuilder(updatedMobileNumber.isEmpty() ? YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile() : updatedMobileNumber);
            if (phoneNumber.indexOf("-") > -1) {
                phoneNumber.deleteCharAt(phoneNumber.indexOf("-"));
            }
            // The stored mobile code goes in front. For example, code "44" and digits "7123456789"
            // are sent as "447123456789". The step passed is always VERIFY_OTP here.
            YuppTVSDK.getInstance().getUserManager().generateOTP(preferenceUtils.getStringPreference("pref_key_mobile_code") + phoneNumber.toString(),
                    OTPType.VERIFY_OTP.getValue(), new UserManager.UserCallback<String>() {
                        @Override
                        public void onSuccess(String message) {
                            if (isAdded()) {
                                pageHeading.setText(getString(R.string.verify_mobile_number));
                                action_right.setText(getText(R.string.action_done));
                                action_change_country_code.setVisibility(View.GONE);
                                updateMobileNumberContainer.setVisibility(View.GONE);
                                otpVerificationContainer.setVisibility(View.VISIBLE);
                                inputFieldHint.setText(getString(R.string.otpFieldhint));
                                action_change_mobile_number.setVisibility(View.VISIBLE);
                                // After success the field is rebuilt with the prefix. Later
                                // requestAnOTP and voice calls then use the international form as
                                // it stands, without adding the prefix again.
                                updatedMobileNumber = preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString();

                                int length = updatedMobileNumber.length();
                                String hiddenNumber = "";
                                if (length > 0) {
                                    // Masking example: "447123456789" is shown as " 44******89".
                                    hiddenNumber = " " + updatedMobileNumber.substring(0, 2) + "******" + updatedMobileNumber.substring(length - 2, length);
                                }
                                otpFieldLabel.setText(getString(R.string.otp_has_sent_to_mobile) + hiddenNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));
                                otpCountDownTimer.start();
                                showProgress(false);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            if (isAdded()) {
                                showProgress(false);
                                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            showProgress(true);
            YuppLog.e("UPDATE_MOBILE step", "step 1=" + fragTextLabel);
            YuppLog.e("screnn type step", "step 2=" + ScreenType.UPDATE_MOBILE);
            // updateMobile takes a long, so prefix and digits are joined and then parsed. For
            // example, "44" + "7123456789" becomes 447123456789.
            YuppTVSDK.getInstance().getUserManager().updateMobile(Long.parseLong(preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString()),
                    fragTextLabel, new UserManager.UserCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (isAdded()) {
                                pageHeading.setText(getString(R.string.verify_mobile_number));
                                action_right.setText(getText(R.string.action_done));
                                action_change_country_code.setVisibility(View.GONE);
                                updateMobileNumberContainer.setVisibility(View.GONE);
                                otpVerificationContainer.setVisibility(View.VISIBLE);
                                inputFieldHint.setText(getString(R.string.otpFieldhint));
                                action_change_mobile_number.setVisibility(View.VISIBLE);
                                updatedMobileNumber = preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString();

                                int length = updatedMobileNumber.length();
                                String hiddenNumber = "";
                                if (length > 0) {
                                    hiddenNumber = " " + updatedMobileNumber.substring(0, 2) + "******" + updatedMobileNumber.substring(length - 2, length);
                                }
                                otpFieldLabel.setText(getString(R.string.otp_has_sent_to_mobile) + hiddenNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));
                                // The success handling matches the generateOTP branch, so both
                                // paths leave the screen in the same OTP-panel state.
                                otpCountDownTimer.start();
                                showProgress(false);
                            }
                        }

                        @Override
                        public void onFailure(Error error) {
                            if (isAdded()) {
                                showProgress(false);
                                Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Used by the MOBILE_VERIFY setup and by the resend button. The number is updatedMobileNumber
     * (already prefixed after a successful send) or the stored mobile, with the first hyphen
     * removed. No prefix is added here.
     */
    private void requestAnOTP() {
        showProgress(true);
        String mobileNumber = YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile();
        otpErrorField.setVisibility(View.INVISIBLE);
        resendButtonFocusability(false);

        StringBuilder phoneNumber = new StringBuilder(updatedMobileNumber.isEmpty() ? YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile() : updatedMobileNumber);
        if (phoneNumber.indexOf("-") > -1) {
            phoneNumber.deleteCharAt(phoneNumber.indexOf("-"));
        }
        String step = OTPType.VERIFY_OTP.getValue();
        // Step selection: MOBILE_VERIFY opened from the dialog uses SIGIN_WITH_OTP. UPDATE_MOBILE
        // with a non-blank stored number uses UPDATE_MOBILE. Everything else, for example
        // UPDATE_MOBILE for an account with no stored number, uses VERIFY_OTP.
        if (mScreenType.equals(ScreenType.MOBILE_VERIFY) && this.isComingFromDialog) {
            YuppLog.e("Step101", "Step101=Resend Case=" + mScreenType.getValue());
            step = OTPType.SIGIN_WITH_OTP.getValue();

        } else
            step = mScreenType.equals(ScreenType.UPDATE_MOBILE) && (mobileNumber != null && !mobileNumber.trim().equalsIgnoreCase("")) ? OTPType.UPDATE_MOBILE.getValue() : OTPType.VERIFY_OTP.getValue();
        YuppLog.e("Step2 type step", "step 2=" + mScreenType.getValue() + " = " + mobileNumber);

        YuppTVSDK.getInstance().getUserManager().generateOTP(phoneNumber.toString(), step, new UserManager.UserCallback<String>() {
            @Override
            public void onSuccess(String message) {
                if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    // Resend was disabled above, and this 30 s timer is what enables it again on
                    // finish.
                    otpCountDownTimer.start();
                }
            }

            @Override
            public void onFailure(Error error) {
                if (isAdded()) {
                    showProgress(false);
                    Toast.makeText(mActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
                    /*
                       Start the wait timer when the resend limit is exceeded (error -203);
                       the user may re-send the OTP once it finishes.
                     */
                    if (error.getCode() == -203 && otpVerificationContainer.getVisibility() == View.VISIBLE) {
                        // Cancelling first means only one countdown drives the label, and a
                        // repeated -203 restarts the long wait from 30:00.
                        fifteenMinutesTimer.cancel();
                        fifteenMinutesTimer.start();
                    } else if (error.getCode() != -203) {
                        // Any other failure enables resend immediately. A -203 while the entry
                        // panel is showing leaves resend disabled.
                        resendButtonFocusability(true);
                    }
                }
            }
        });
    }

    /**
     * Verify the entered OTP here
     * <p>
     * After success verification, request a free trial if enabled, otherwise finish with success result.
     */
    private void verifyOTP() {

        // Outside partner screens the OTP must parse as an int, because verifyMobileOTP takes an
        // int. Values beyond int range fail too; for example, "99999999999" shows the hint as an
        // error. Partner screens send the OTP as a string and skip this check.
        if (!mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA) && otpField.length() > 0) {
            try {
                Integer.parseInt(otpField.getText().toString());
            } catch (NumberFormatException e) {
                otpErrorField.setVisibility(View.VISIBLE);
                otpErrorField.setText(mActivity.getResources().getString(R.string.otpFieldhint));
                return;
            }
        }
        // The flag is set before the empty check and cleared again when the field is empty, so an
        // empty submit does not lock the button.
        apiInProgress = true;
        if (otpField.length() < 1) {
            otpErrorField.setVisibility(View.VISIBLE);
            otpErrorField.setText(mActivity.getResources().getString(R.string.otpFieldhint));
            apiInProgress = false;
        } else {
            otpErrorField.setVisibility(View.INVISIBLE);
            showProgress(true);
            // An empty number field means the screen opened directly on the OTP panel
            // (MOBILE_VERIFY) with nothing typed. In that case the stored number is verified, with
            // its first hyphen removed and no prefix added.
            if (mobileNumberField.length() < 1) {
                StringBuilder numberField = new StringBuilder(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile());
                if (numberField.indexOf("-") > -1) {
                    numberField.deleteCharAt(numberField.indexOf("-"));
                }
                YuppTVSDK.getInstance().getUserManager().verifyMobileOTP(numberField.toString(),
                        Integer.parseInt(otpField.getText().toString()), new UserManager.UserCallback<VerifyOTPResponse>() {
                            @Override
                            public void onSuccess(VerifyOTPResponse verifyOTPResponse) {
                                mbundle = new Bundle();
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION_SUCCESS, mbundle);
                                // User info is re-fetched after a successful verification. Its
                                // success and failure both continue the same way, so a failed
                                // refresh never blocks finishing or the free-trial request.
                                YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                                    @Override
                                    public void onSuccess(User user) {
                                        if (isAdded()) {
                                            if (requestFreeTrialApi) {
                                                requestFreeTrial();
                                            } else {
                                                apiInProgress = false;
                                                showProgress(false);
                                                mActivity.setResult(Activity.RESULT_OK);
                                                mActivity.finish();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        if (isAdded()) {
                                            if (requestFreeTrialApi) {
                                                requestFreeTrial();
                                            } else {
                                                apiInProgress = false;
                                                showProgress(false);
                                                mActivity.setResult(Activity.RESULT_OK);
                                                mActivity.finish();
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                if (isAdded()) {
                                    showProgress(false);
                                    apiInProgress = false;
                                    // The error background marks the OTP field. The typed-number
                                    // branch below resets it to the focused style on the next
                                    // attempt.
                                    otpField.setBackground(getResources().getDrawable(R.drawable.text_field_background_error));
                                    otpErrorField.setText(error.getMessage());
                                    otpErrorField.setVisibility(View.VISIBLE);
                                    mbundle = new Bundle();
                                    mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                                    mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_REASON, error.getMessage());
                                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION_FAILURE, mbundle);
                                }
                            }
                        });
            } else {
                // Clears any earlier error styling before a new attempt with the typed number.
                otpField.setBackground(getResources().getDrawable(R.drawable.text_field_background_focused));
                if (mScreenType.equals(ScreenType.GET_OTP_FOR_LEBARA)) {
                    if (DeviceConfiguration.DEVICE_ID == Device.LYCATV) {
                        // Partner activation sends the OTP as a string, with the prefixed typed
                        // number. This branch is chosen by device id, as in requestOTPForLebara.
                        YuppTVSDK.getInstance().getUserManager().activateLycaDevice(preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(),
                                otpField.getText().toString(), new UserManager.UserCallback<UserResponse>() {
                                    @Override
                                    public void onSuccess(UserResponse userResponse) {
                                        if (isAdded()) {
                                            apiInProgress = false;
                                            showProgress(false);
                                            // This device sets both the migration-success and
                                            // user-migrated flags. The other device branch sets
                                            // only user-migrated.
                                            preferenceUtils.setBooleanPreference("pref_key_lyca_migartion_success", true);
                                            preferenceUtils.setBooleanPreference("pref_key_user_migrated", true);
                                            // After activation, the intro page opens when there is
                                            // no logged user and the intro has not been marked
                                            // skipped; otherwise home opens with empty extras. The
                                            // activity is not finished or given a result here.
                                            if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null && !PreferenceUtils.instance(getActivity()).getBooleanPreference("pref_key_skip_intro_page")) {
                                                NavigationUtils.navigateToIntroPage(getActivity());
                                            } else {
                                                NavigationUtils.navigateToHomeWithExtras(getActivity(), new Bundle());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        if (isAdded()) {
                                            apiInProgress = false;
                                            showProgress(false);
                                            otpField.setBackground(getResources().getDrawable(R.drawable.text_field_background_error));
                                            otpErrorField.setText(error.getMessage());
                                            otpErrorField.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                    } else {
                        YuppTVSDK.getInstance().getUserManager().activateLebaraDevice(
                                preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(),
                                otpField.getText().toString(), new UserManager.UserCallback<UserResponse>() {
                                    @Override
                                    public void onSuccess(UserResponse userResponse) {
                                        if (isAdded()) {
                                            apiInProgress = false;
                                            showProgress(false);
                                            preferenceUtils.setBooleanPreference("pref_key_user_migrated", true);
                                            if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null && !PreferenceUtils.instance(getActivity()).getBooleanPreference("pref_key_skip_intro_page")) {
                                                NavigationUtils.navigateToIntroPage(getActivity());
                                            } else {
                                                NavigationUtils.navigateToHomeWithExtras(getActivity(), new Bundle());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        if (isAdded()) {
                                            apiInProgress = false;
                                            showProgress(false);
                                            otpField.setBackground(getResources().getDrawable(R.drawable.text_field_background_error));
                                            otpErrorField.setText(error.getMessage());
                                            otpErrorField.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                    }
                } else {
                    // Verifies the prefixed typed number, the same form that requestUpdateMobile
                    // sent the OTP to.
                    YuppTVSDK.getInstance().getUserManager().verifyMobileOTP(preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberField.getText().toString(),
                            Integer.parseInt(otpField.getText().toString()), new UserManager.UserCallback<VerifyOTPResponse>() {
                                @Override
                                public void onSuccess(VerifyOTPResponse verifyOTPResponse) {
                                    YuppLog.e("verifyOTPResponse", "+++++++" + verifyOTPResponse.getMessage());
                                    mbundle = new Bundle();
                                    mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                                    CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION_SUCCESS, mbundle);
                                    YuppTVSDK.getInstance().getUserManager().getUserInfo(new UserManager.UserCallback<User>() {
                                        @Override
                                        public void onSuccess(User user) {
                                            if (isAdded()) {
                                                if (requestFreeTrialApi) {
                                                    requestFreeTrial();
                                                } else {
                                                    apiInProgress = false;
                                                    showProgress(false);
                                                    mActivity.setResult(Activity.RESULT_OK);
                                                    mActivity.finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Error error) {
                                            if (isAdded()) {
                                                if (requestFreeTrialApi) {
                                                    requestFreeTrial();
                                                } else {
                                                    // doNavigation does the same work as the inline
                                                    // finish in the success branch above: clear the
                                                    // flag, hide progress, set RESULT_OK and finish.
                                                    doNavigation();
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Error error) {
                                    if (isAdded()) {
                                        apiInProgress = false;
                                        showProgress(false);
                                        otpField.setBackground(
                                                getResources().getDrawable(R.drawable.text_field_background_error));
                                        otpErrorField.setText(error.getMessage());
                                        otpErrorField.setVisibility(View.VISIBLE);
                                        mbundle = new Bundle();
                                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                                        mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_REASON, error.getMessage());
                                        CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION_FAILURE, mbundle);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Event will be called, when user click on any of the key on 'Keyboard: view'.
     * <p>
     * Note: This method was implemented from 'KeyboardHelper.OnKeyClickListener'
     *
     * @param key Clicked key of the 'Keyboard: view'
     */
    @Override
    public void onKeyClick(Keyboard.Key key) {
        // Only the key's first code is checked. Delete removes the last character; any other key
        // appends its label. The target field is the OTP field when its panel is visible,
        // otherwise the number field.
        int code = key.codes[0];
        YuppLog.d(TAG, "#onKeyClick:: - " + code);
        switch (code) {
            case Keyboard.KEYCODE_DELETE:
                if (otpVerificationContainer.getVisibility() != View.VISIBLE) {
                    deleteCharacter(mobileNumberField);
                } else {
                    deleteCharacter(otpField);
                    // Editing the OTP hides the previous error message; the field's error
                    // background stays until the next verify attempt.
                    otpErrorField.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // No length limit is applied while typing. The number's length is checked only
                // when the right button is pressed, and the OTP's length is never limited.
                if (otpVerificationContainer.getVisibility() != View.VISIBLE) {
                    setText(mobileNumberField, key.label);
                } else {
                    setText(otpField, key.label);
                }
                break;
        }
    }

    /**
     * Append text of keyboard on view click
     *
     * @param field  Text view to hold the keyboard text
     * @param insert Character to be appended to field
     */
    private void setText(TextView field, CharSequence insert) {
        // Builds the new text from the current text plus the key label, always appending at the
        // end.
        String s = field.getText().toString();
        field.setText(s + insert);
    }

    /**
     * Delete char on tap of DEL
     *
     * @param field to delete last character from field's text
     */
    private void deleteCharacter(TextView field) {
        String s = field.getText().toString();
        // Delete on an empty field does nothing.
        if (s.length() > 0) {
            field.setText(s.substring(0, s.length() - 1));
        }
    }

    /*****FREE TRIAL API HANDLE SECTION********/

    /**
     * get the free trial id
     */

    private void requestFreeTrial() {
        // The first entry of the returned list is activated. A null or empty list, or a failed
        // fetch, still ends through doNavigation with RESULT_OK, so the verified number counts as
        // done even without a trial.
        apiInProgress = true;
        showProgress(true);
        YuppTVSDK.getInstance().getStatusManager().getFreeTrailList(new StatusManager.StatusCallback<List<FreeTrial>>() {
            @Override
            public void onSuccess(List<FreeTrial> freeTrials) {
                if (isAdded()) {
                    if (freeTrials != null && freeTrials.size() > 0) {
                        FreeTrial freeTrial = freeTrials.get(0);
                        activateFreeTrial(freeTrial.getId());
                    } else {
                        showProgress(false);
                        doNavigation();
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                if (isAdded()) {
                    showProgress(false);
                    doNavigation();
                }
            }
        });
    }

    /**
     * request a freetrial with trial id
     *
     * @param trialId id of the free trial to activate
     */
    private void activateFreeTrial(int trialId) {
        // On success, a dialog shows the server message as its heading, and navigation waits for
        // its button. On failure, a failure dialog with a cancel label appears and its button also
        // calls doNavigation. onDismiss does nothing in either case.
        apiInProgress = true;
        showProgress(true);
        YuppTVSDK.getInstance().getStatusManager().activateFreeTrial(trialId, new StatusManager.StatusCallback<ActivateFreeTrialResponse>() {
            @Override
            public void onSuccess(ActivateFreeTrialResponse response) {
                if (isAdded()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("dialog_key_heading", response.getMessage());
                    params.put("dialog_key_message", "Enjoy all the premium content across EvbeRen");
                    params.put("dialog_key_action_label", getString(R.string.action_start_watching));
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_SUCCESS_POPUP, params, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button action) {
                            doNavigation();
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
                }
            }

            @Override
            public void onFailure(Error error) {
                if (!isAdded()) return;
                showProgress(false);
                HashMap<String, String> params = new HashMap<>();
                params.put("dialog_key_message", error.getMessage());
                params.put("dialog_key_action_label", getString(R.string.action_cancel));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, params, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button action) {
                        doNavigation();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });
    }

    /**
     * The shared finish path for the free-trial steps and one user-info failure. It clears
     * apiInProgress, hides progress, and finishes the activity with RESULT_OK.
     */
    private void doNavigation() {
        apiInProgress = false;
        showProgress(false);
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }


}
