/*
 * Signs a user in with a one-time password on a TV screen: the user types a mobile number on an
 * on-screen numeric keypad, requests a code, then types the code and verifies it. onAttach reads
 * the screen type and analytics source from the arguments and decides from client info whether to
 * fetch a free-trial offer. onActivityCreated binds the views, adds the keypad and builds two
 * countdown timers that share one timer label; the linked-user request then fills in the form and
 * attaches the click listener, whether it succeeds or fails. The mobile-number container and the
 * OTP container are swapped by visibility, and that visibility decides what the keypad and the
 * right-hand button act on. After a successful login the user is sent to password setup,
 * free-trial activation or the screen chosen by the screen type.
 */
package com.evberen.tvapp.ui.fragment.signin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.google.android.media.tv.companionlibrary.utils.TvContractUtils;
import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.OTPType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.epg.sync.TvGuideSyncAdapter;
import com.evberen.tvapp.epg.util.PreferencesHelper;
import com.evberen.tvapp.recommendation.util.RecommendationHelper;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.AnalyticsUtils;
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
import com.evberen.yupptvsdk.model.user.LinkedUser;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that also acts as the keypad's key listener, so each key press from the numeric
 * keyboard arrives in onKeyClick.
 */
public class SignInWithOTPFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {

    private final String TAG = SignInWithOTPFragment.class.getSimpleName();

    private Activity mActivity;
    private ScreenType mScreenType;
    private Resources mResources;

    /**
     * Counts resend presses. When either timer finishes with a count above 1, the voice-call
     * button may be shown and the count goes back to 0, so voice call only appears after at least
     * two resends.
     */
    private int resendOTPCount = 0;
    /**
     * Kept from onCreateView so that onActivityCreated can hand it to setupFragment.
     */
    private View view;

    //General Views
    private TextView mFragmentHeading;
    private TextView mSubHeading;
    private RelativeLayout mainLayout;
    private TextView message;
    private TextView inputFieldHint;

    //Buttons
    private Button action_sign_up;
    private Button action_left;
    private Button action_right;
    private Button action_re_send_otp;
    private Button action_voice_call;
    private Button action_change_mobile_number;
    private Button action_change_country_code;

    //Keyboard
    private RecyclerView numericKeyboard;
    /**
     * Read from a dimension resource in onAttach, cast to int, and written into the keyboard
     * layout's height in setupFragment.
     */
    private int keyboardLayoutHeightWithoutEmailKeyboard;

    //Mobile Number Containers
    private RelativeLayout mobileNumberElementContainer;
    private RelativeLayout countryCodeContainer;
    /**
     * Shows "+" followed by the mobile code of the country that getCountryList matched.
     */
    private TextView countryMobileCode;
    private AppCompatImageView countryFlagIcon;
    private TextView mobileNumberFieldLabel;
    /**
     * Filled only through onKeyClick; it holds the typed digits without the country code, which is
     * added in the right-button handler.
     */
    private TextView mobileNumberField;
    private TextView mobileNumberErrorField;
    private LinearLayout currentMobileContainer;
    /**
     * Shown when the user goes back to change the number, and displays the full number that was
     * last used for the OTP.
     */
    private TextView currentMobileField;

    //OTP Verification
    private RelativeLayout otpVerificationContainer;
    private TextView otpFieldLabel;
    /**
     * Filled by the keypad while the OTP step is visible; Verify needs at least 4 characters, and
     * makeLoginRequest must be able to parse the text as an int.
     */
    private TextView otpField;
    /**
     * Shared by both timers, so whichever one is running sets the text; the change-number and
     * resend handlers reset it to "00:00".
     */
    private TextView otpTimer;
    private TextView otpErrorField;

    private TextView otp_disclaimer;
    private LinearLayout sign_up_container;

    /**
     * Runs for 30 seconds. It starts when an OTP is sent or a voice call succeeds, and resend
     * becomes focusable again when it finishes.
     */
    private CountDownTimer otpCountDownTimer;
    /**
     * Same onFinish behaviour as the short timer, but it is started only by the -203 failure path
     * in requestAnOTP.
     */
    private CountDownTimer fifteenMinutesTimer;

    /**
     * The stored mobile code joined to the typed digits, for example "1" + "1234567890" gives
     * "11234567890". The OTP, voice-call and login requests all use it, and the first two drop one
     * "-" before sending.
     */
    private String mobileNumber;
    private PreferenceUtils preferenceUtils;
    /**
     * Passed as the source attribute on the OTP verification success and failure analytics events.
     */
    private String screenSource;
    private Bundle mbundle;

    /**
     * Set while an OTP or login request is running. The right-button handler checks it so that a
     * second press cannot start an overlapping request.
     */
    private boolean apiInProgress = false;
    /**
     * First entry of the free-trial list. When present, a successful login with a password already
     * set activates this trial before navigating.
     */
    private FreeTrial mFreeTrial;
    /**
     * Set in onAttach from the OTP login countries in the client info; onActivityCreated fetches
     * the free-trial offer only when it is true.
     */
    private boolean requestFreeTrialApi = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
        mResources = getResources();
        preferenceUtils = PreferenceUtils.instance(mActivity);
        // The dimension is already in pixels, and the cast to int drops any fraction.
        keyboardLayoutHeightWithoutEmailKeyboard = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);

        try {
            // With no arguments, getArguments() is null and the dereference throws; the catch then
            // falls back to SIGNIN with the sign-in source.
            mScreenType = ScreenType.getType(getArguments().getString(Constants.SCREEN_TYPE));
            YuppLog.d(TAG, "#onAttach::" + mScreenType);
            screenSource = getArguments().getString(CTAnalyticsUtils.ATTRIBUTE_SOURCE);
        }catch (Exception e){
            mScreenType = ScreenType.SIGNIN;
            screenSource = Constants.SOURCE_SIGNIN;
        }
        try {
            ClientInfo clientInfo = YuppTVSDK.getInstance().getPreferenceManager().getClientInfo();
            // The empty branch leaves requestFreeTrialApi false when client info, its params or
            // the country list is missing or empty. A null list throws, and the outer catch also
            // leaves the flag false.
            if(clientInfo == null || clientInfo.getParams() == null || clientInfo.getParams().getOtpLoginCountries().isEmpty()){
            }else {
                String otpLoginCountries = clientInfo.getParams().getOtpLoginCountries();
                // "*" in the list enables the offer for every session country.
                if(otpLoginCountries.contains("*")){
                    requestFreeTrialApi = true;
                }else if(otpLoginCountries.contains(YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode())){
                    requestFreeTrialApi = true;
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is not attached here; the framework attaches what onCreateView
        // returns.
        view = inflater.inflate(R.layout.fragment_signin_with_otp, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before the free-trial and linked-user callbacks run, because both
        // write to them.
        setupFragment(view);
        if(requestFreeTrialApi){
            requestFreeTrial();
        }
        // setupUI and setupListener run only from this request's callbacks, so the buttons do
        // nothing until it returns.
        requestLinkedUserDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the country preference each time the fragment resumes, so a
        // pref_key_country_code value stored while another screen was on top is shown on return.
        getCountryList();
        // Undoes the INVISIBLE that the device-delink dialog sets just before it opens the delink
        // screen.
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            // Clears the chosen country so that the next instance of this screen starts again from
            // the session country in getCountryList.
            PreferenceUtils.instance(mActivity).setStringPreference("pref_key_country_name", "");
            PreferenceUtils.instance(mActivity).setStringPreference("pref_key_country_code", "");
        }
        // Cancelling both timers stops their onTick and onFinish from writing to views of a
        // destroyed fragment.
        if (otpCountDownTimer != null) {
            otpCountDownTimer.cancel();
        }
        if (fifteenMinutesTimer != null) {
            fifteenMinutesTimer.cancel();
        }
    }

    private void requestLinkedUserDetails(){
        // Both outcomes build the same UI. setupUI reads the linked user from the preference
        // manager, not from this callback's argument, and isAdded() skips the work if the fragment
        // has been detached meanwhile.
        YuppTVSDK.getInstance().getUserManager().getLinkedUserDetails(new UserManager.UserCallback<LinkedUser>() {
            @Override
            public void onSuccess(LinkedUser user) {
                if(isAdded()){
                    setupUI();
                    setupListener();
                }
            }

            @Override
            public void onFailure(Error e) {
                if(isAdded()){
                    setupUI();
                    setupListener();
                }
            }
        });
    }

    /**
     * Binds every view, installs the keypad and creates both timers; it must run before setupUI,
     * setupListener or any request callback touches these fields.
     */
    private void setupFragment(View view) {
        initBasicViews(view);
        setOnKeyClickListener(this);

        mFragmentHeading = view.findViewById(R.id.fragment_heading);
        mSubHeading = view.findViewById(R.id.sub_heading);
        mainLayout = view.findViewById(R.id.main_layout);
        inputFieldHint = view.findViewById(R.id.inputFieldHint);

        mobileNumberElementContainer = view.findViewById(R.id.mobileNumberElementContainer);

        currentMobileContainer = view.findViewById(R.id.currentMobileContainer);
        countryCodeContainer = view.findViewById(R.id.countryCodeContainer);
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.us_bg_country_code, null);
        countryCodeContainer.setBackground(vectorDrawableCompat);
        currentMobileField = view.findViewById(R.id.currentMobileField);
        countryFlagIcon = view.findViewById(R.id.countryFlagIcon);
        countryMobileCode = view.findViewById(R.id.countryMobileCode);
        mobileNumberFieldLabel = view.findViewById(R.id.mobileNumberFieldLabel);
        mobileNumberField = view.findViewById(R.id.mobileNumberField);
        mobileNumberErrorField = view.findViewById(R.id.mobileNumberErrorField);

        message = view.findViewById(R.id.message);

        action_sign_up = view.findViewById(R.id.action_sign_up);
        action_re_send_otp = view.findViewById(R.id.action_re_send_otp);
        action_voice_call = view.findViewById(R.id.action_voice_call);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);

        action_change_mobile_number = view.findViewById(R.id.action_change_mobile_number);
        action_change_country_code = view.findViewById(R.id.action_change_country_code);
        otpVerificationContainer = view.findViewById(R.id.otpVerificationContainer);
        otpFieldLabel = view.findViewById(R.id.otpFieldLabel);
        otpField = view.findViewById(R.id.otpField);
        otpTimer = view.findViewById(R.id.otpTimer);
        otpErrorField = view.findViewById(R.id.otpErrorField);
        action_re_send_otp = view.findViewById(R.id.action_re_send_otp);
        action_voice_call = view.findViewById(R.id.action_voice_call);

        RelativeLayout keyboardLayout = view.findViewById(R.id.keyboardLayout);
        vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.us_background_keyboard_container, null);
        keyboardLayout.setBackground(vectorDrawableCompat);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        // The height is changed on the existing layout params object, using the value read in
        // onAttach.
        params.height = keyboardLayoutHeightWithoutEmailKeyboard;

        LinearLayout keyboardView = view.findViewById(R.id.keyboardView);
        KeyboardHelper keyboardHelper = new KeyboardHelper(mActivity, this);
        numericKeyboard = keyboardHelper.requestKeyboard(1);
        // The keyboard returned by KeyboardHelper is a RecyclerView; its key presses come back to
        // this fragment through onKeyClick.
        keyboardView.addView(numericKeyboard);

        // Ticks once a second for 30 seconds and shows the time left as "00:ss".
        otpCountDownTimer = new CountDownTimer(30000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The long is cast to int and then divided, so 9,000 ms becomes 9 and is shown as
                // "00:09", while 25,000 ms is shown as "00:25".
                int seconds = (int) millisUntilFinished / 1000;
                YuppLog.d(TAG, "#onTick:: " + seconds);

                String stringSec = "";

                if (seconds < 10) {
                    stringSec = "00:0" + seconds;
                } else {
                    stringSec = "00:" + seconds;
                }
                otpTimer.setText(stringSec);

            }

            @Override
            public void onFinish() {
                // Resend becomes reachable again. Voice call is offered only when more than one
                // resend has happened and the session country code is not "IN", ignoring case.
                resendButtonFocusability(true);
                otpTimer.setText("00:00");
                if (resendOTPCount > 1) {
                    if(!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN")){
                        action_voice_call.setVisibility(View.VISIBLE);
                        action_voice_call.setFocusable(true);
                        action_voice_call.setTextColor(mActivity.getResources().getColor(R.color.us_white));
                    }
                    resendOTPCount = 0;
                }
            }
        };

        // 30 minute countdown, restarted when the OTP request is rejected with code -203
        fifteenMinutesTimer = new CountDownTimer(30 * 60000, 1000) {
            // Counts down the 30-minute wait and shows minutes and seconds in the shared label.
            @Override
            public void onTick(long millisUntilFinished) {
                // From 60 seconds up the text is mm:ss. For example, 1,799,000 ms is 1,799 s, shown
                // as "29:59".
                int seconds = (int) millisUntilFinished / 1000;

                // Under 60 seconds the text uses the same "00:ss" form as the short timer, for
                // example 45,000 ms is shown as "00:45".
                if (seconds >= 60) {
                    // Integer division splits the seconds, for example 125 s gives 2 minutes and 5
                    // seconds, shown as "02:05".
                    int minutes = seconds / 60;
                    seconds = seconds - (minutes * 60);
                    String stringMinSec = "";
                    if (minutes < 10) {
                        stringMinSec += "0" + minutes;
                    } else {
                        stringMinSec += minutes;
                    }
                    stringMinSec += ":";
                    if (seconds < 10) {
                        stringMinSec += "0" + seconds;
                    } else {
                        stringMinSec += seconds;
                    }
                    YuppLog.d(TAG, "#onTick#minutes :: " + minutes + " second :: " + seconds);
                    otpTimer.setText(stringMinSec);
                } else {
                    YuppLog.d(TAG, "#onTick:: " + seconds);

                    String stringSec = "";
                    if (seconds < 10) {
                        stringSec = "00:0" + seconds;
                    } else {
                        stringSec = "00:" + seconds;
                    }
                    otpTimer.setText(stringSec);
                }

            }

            @Override
            public void onFinish() {
                // Identical to the short timer's onFinish, so the resend and voice-call rules are
                // the same after either wait.
                resendButtonFocusability(true);
                otpTimer.setText("00:00");
                if (resendOTPCount > 1) {
                    if(!YuppTVSDK.getInstance().getPreferenceManager().getSessionCountryCode().equalsIgnoreCase("IN")){
                        action_voice_call.setVisibility(View.VISIBLE);
                        action_voice_call.setFocusable(true);
                        action_voice_call.setTextColor(mActivity.getResources().getColor(R.color.us_white));
                    }
                    resendOTPCount = 0;
                }
            }
        };
    }

    /***
     * Enables or disables the Resend OTP button focusability and text color
     * @param isEnable true to make the button focusable
     */
    private void resendButtonFocusability(boolean isEnable){
        if(isEnable){
            action_re_send_otp.setFocusable(true);
            // Only focus and text colour change; the click listener stays attached either way.
            action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.us_white));
        }else {
            action_re_send_otp.setFocusable(false);
            action_re_send_otp.setTextColor(mActivity.getResources().getColor(R.color.us_black_35));
        }
    }

    /**
     * Puts the screen into its first state, the mobile-number step, with resend unfocusable, the
     * OTP container hidden and the voice-call button invisible.
     */
    private void setupUI() {
        YuppLog.d(TAG, "#setupUI");
        // The keypad focus request is posted 300 ms later on the Handler of the calling thread's
        // looper, not run immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                numericKeyboard.requestFocus();
            }
        }, 300);

        inputFieldHint.setText(getString(R.string.enter_your_mobile));
        mobileNumberFieldLabel.setText(getString(R.string.mobile_number));

        action_left.setText(getString(R.string.action_cancel));
        action_right.setText(getString(R.string.action_get_otp));
        // For a linked user, the number field is prefilled with the stored mobile number. The part
        // after the first "-" is kept, so "1-1234567890" becomes "1234567890". Sign-up and its
        // message are also hidden for a linked user.
        if(YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() != null){
            String mobile = YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser().getMobile();
            if(mobile != null && !mobile.isEmpty()){
                String phoneNumber = mobile;
                if(phoneNumber.indexOf("-")  > -1){
                    phoneNumber = phoneNumber.substring(phoneNumber.indexOf("-")+1);
                }
                mobileNumberField.setText(phoneNumber);
            }
            message.setVisibility(View.GONE);
            action_sign_up.setVisibility(View.GONE);
        }
        // On a FIRETV device, the sign-up button and its message are always hidden.
        if(DeviceConfiguration.DEVICE_ID == Device.FIRETV) {
            message.setVisibility(View.GONE);
            action_sign_up.setVisibility(View.GONE);
        }

        resendButtonFocusability(false);
        currentMobileContainer.setVisibility(View.GONE);
        otpVerificationContainer.setVisibility(View.GONE);

        // INVISIBLE keeps the button's space in the layout; a timer's onFinish makes it VISIBLE
        // once enough resends have happened.
        action_voice_call.setVisibility(View.INVISIBLE);


        mainLayout.setVisibility(View.VISIBLE);
        ((FragmentHelperActivity)mActivity).hideProgressBar();
    }

    private void setupListener() {
        // One shared listener serves all seven buttons and routes each click by view id.
        action_sign_up.setOnClickListener(actionOnClickListener);
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
        action_re_send_otp.setOnClickListener(actionOnClickListener);
        action_voice_call.setOnClickListener(actionOnClickListener);
        action_change_mobile_number.setOnClickListener(actionOnClickListener);
        action_change_country_code.setOnClickListener(actionOnClickListener);
    }

    /**
     * Finds the country whose code matches the stored choice, or the session country when nothing
     * is stored. It shows that country's "+code" and flag, and saves its mobile code as
     * pref_key_mobile_code, which the right-button handler puts in front of the typed digits.
     */
    private void getCountryList() {
        try {
            List<Country> countries = YuppTVSDK.getInstance().getPreferenceManager().getCountries();

            if (!PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_name").isEmpty()) {

            } else {
                YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountry();
            }

            String countryCode = "";
            if (!PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code").isEmpty()) {
                countryCode = PreferenceUtils.instance(mActivity).getStringPreference("pref_key_country_code");
            } else {
                countryCode = YuppTVSDK.getInstance().getPreferenceManager().getSessionInfo().getCountryCode();
            }

            // Linear search that stops at the first code matching without regard to case; with no
            // match, the label, flag and saved mobile code keep their earlier values.
            for (int i = 0; i < countries.size(); i++) {
                Country country = countries.get(i);
                YuppLog.e("TAG", "CountryCODE::  3 " + country.getCountryCode());
                if (country.getCountryCode().equalsIgnoreCase(countryCode)) {

                    countryMobileCode.setText("+" + country.getMobileCode());
                    Glide.with(mActivity).
                            load(country.getFlagIcon()).into(countryFlagIcon);

                    // Concatenating with "" turns the mobile code into the String that the
                    // preference stores.
                    preferenceUtils.setStringPreference("pref_key_mobile_code", country.getMobileCode() + "");
                    YuppLog.e("userMobileCountryCode", "++++++++" + country.getMobileCode());
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Stops the 30-second wait, resets the label, sends a new OTP request and counts
                // the resend. The count rises as soon as the request is sent, before its result
                // arrives.
                case R.id.action_re_send_otp:
                    AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.OTP_VERIFY, AnalyticsUtils.EVENT_RESEND_OTP,0,null,null,null,null);
                    otpCountDownTimer.cancel();
                    otpTimer.setText("00:00");
                    requestAnOTP();
                    resendOTPCount++;
                    break;
                case R.id.action_sign_up:
                    ((FragmentHelperActivity)mActivity).showProgressBar();
                    ((FragmentHelperActivity)mActivity).addFragment(ScreenType.SIGNUP);
                    break;
                // Asks the SDK to read the code out by phone using the VERIFY_OTP type. Resend
                // stays unfocusable while the call is placed, and on success the 30-second timer
                // restarts and the voice button becomes unfocusable.
                case R.id.action_voice_call:
                    showProgress(true);
                    resendButtonFocusability(false);

                    // Removes only the first "-" in the number, the same way requestAnOTP does.
                    StringBuilder sb = new StringBuilder(mobileNumber);
                    if (sb.indexOf("-") > -1) {
                        sb.deleteCharAt(sb.indexOf("-"));
                    }

                    YuppTVSDK.getInstance().getUserManager().makeVoiceCall(sb.toString(), OTPType.VERIFY_OTP.getValue(), new UserManager.UserCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            showProgress(false);
                            Toast.makeText(mActivity, data, Toast.LENGTH_SHORT).show();

                            otpCountDownTimer.start();
                            action_voice_call.setFocusable(false);
                            action_voice_call.setTextColor(mActivity.getResources().getColor(R.color.us_black_35));
                        }

                        @Override
                        public void onFailure(Error e) {
                            showProgress(false);
                            showErrorPopup(e.getMessage());
                        }
                    });
                    break;
                // Works as Back only on the mobile-number step; in the OTP step this handler does
                // nothing, and requestAnOTP has also made the button unfocusable.
                case R.id.action_left:
                    if(mobileNumberElementContainer.getVisibility() == View.VISIBLE){
                        mActivity.onBackPressed();
                    }
                    break;
                // Leaves the OTP step for the mobile-number step. Both timers stop, resend is
                // disabled, the right button goes back to "Get OTP" and the last number is shown
                // in currentMobileField; the typed digits stay in mobileNumberField.
                case R.id.action_change_mobile_number:
                    otpCountDownTimer.cancel();
                    fifteenMinutesTimer.cancel();
                    otpTimer.setText("00:00");
                    resendButtonFocusability(false);
                    action_right.setText(getString(R.string.action_get_otp));
                    action_left.setFocusable(true);
                    action_left.setTextColor(mActivity.getResources().getColor(R.color.us_white));
                    action_change_mobile_number.setVisibility(View.GONE);
                    action_change_country_code.setVisibility(View.VISIBLE);
                    currentMobileContainer.setVisibility(View.VISIBLE);
                    currentMobileField.setText(mobileNumber);
                    otpVerificationContainer.setVisibility(View.GONE);
                    mobileNumberElementContainer.setVisibility(View.VISIBLE);
                    inputFieldHint.setText(getString(R.string.enter_your_new_mobile_number));
                    break;
                // Opens the country list screen; onResume rereads the chosen country when this
                // screen comes back.
                case R.id.action_change_country_code:
                    ((FragmentHelperActivity)mActivity).addFragment(ScreenType.SHOW_COUNTRIES);
                    break;
                // Acts on whichever step is visible: in the OTP step it verifies the code, and
                // otherwise it validates the number and requests an OTP.
                case R.id.action_right:
                    if(otpVerificationContainer.getVisibility() == View.VISIBLE){
                        // An empty code shows errorEmptyField, 1 to 3 characters show
                        // errorEmptyFieldOtp, and 4 or more clear the error and log in unless a
                        // request is already running.
                        if(otpField.length() < 1){
                            otpErrorField.setText(getString(R.string.errorEmptyField));
                            otpField.setBackgroundResource(R.drawable.text_field_background_error);
                            otpErrorField.setVisibility(View.VISIBLE);
                        }else if(otpField.length() < 4){
                            otpErrorField.setText(getString(R.string.errorEmptyFieldOtp));
                            otpField.setBackgroundResource(R.drawable.text_field_background_error);
                            otpErrorField.setVisibility(View.VISIBLE);
                        }else {
                            otpField.setBackgroundResource(R.drawable.text_field_background_focused);
                            otpErrorField.setVisibility(View.INVISIBLE);
                            if (!apiInProgress) {
                                makeLoginRequest();
                            }
                        }
                    }else {
                        String mobileNumberFieldText = mobileNumberField.getText().toString();
                        // The length must be at least mobile_number_length_min and strictly below
                        // mobile_number_length_max, so a length equal to the max is rejected. A
                        // rejected number also shows the change-country button.
                        if(mobileNumberFieldText.length() < mResources.getInteger(R.integer.mobile_number_length_min) || mobileNumberFieldText.length() >= mResources.getInteger(R.integer.mobile_number_length_max)){
                            mobileNumberErrorField.setVisibility(View.VISIBLE);
                            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_error);
                            action_change_country_code.setVisibility(View.VISIBLE);
                        }else {
                            mobileNumberField.setBackgroundResource(R.drawable.text_field_background_focused);
                            mobileNumberErrorField.setVisibility(View.INVISIBLE);
                            // The prefix is the mobile code saved by getCountryList; if no country
                            // matched, whatever that preference already held is used.
                            mobileNumber = preferenceUtils.getStringPreference("pref_key_mobile_code") + mobileNumberFieldText;
                            if(!apiInProgress) {
                                // Clears any code left from an earlier attempt so the OTP step
                                // opens with an empty field.
                                otpField.setText("");
                                requestAnOTP();
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onKeyClick(Keyboard.Key key) {
        // Only the first code of the key matters: delete removes a character, and every other key
        // appends its label.
        switch (key.codes[0]) {
            default:
                /*
                default label to appropriate text-fields
                 */
                if(otpVerificationContainer.getVisibility() == View.VISIBLE){
                    // No length limit is applied while typing; the right-button handler checks
                    // lengths when pressed.
                    setText(otpField, key.label);
                }else {
                    setText(mobileNumberField, key.label);
                }
                break;

            case Keyboard.KEYCODE_DELETE:
                /*
                 delete the character from appropriate text-field
                 */
                if(otpVerificationContainer.getVisibility() == View.VISIBLE){
                    deleteCharacter(otpField);
                }else {
                    deleteCharacter(mobileNumberField);
                }
                break;
        }
    }

    private void setText(TextView field, CharSequence text) {
        // Appends the key label to the field's current text.
        field.setText(field.getText().toString() + text);
    }

    private void deleteCharacter(TextView field) {
        String text = field.getText().toString();
        // On an empty field delete does nothing.
        if (text.length() > 0) {
            field.setText(text.substring(0, text.length() - 1));
        }
    }

    /**
     * Sends the OTP request for mobileNumber with the SIGIN_WITH_OTP type. It marks a request as
     * running and keeps resend unfocusable until a timer finishes or a failure other than -203
     * comes back.
     */
    private void requestAnOTP(){
        showProgress(true);
        resendButtonFocusability(false);
        apiInProgress = true;
        StringBuilder sb = new StringBuilder(mobileNumber);
        if (sb.indexOf("-") > -1) {
            sb.deleteCharAt(sb.indexOf("-"));
        }
        YuppTVSDK.getInstance().getUserManager().generateOTP(sb.toString(), OTPType.SIGIN_WITH_OTP.getValue(), new UserManager.UserCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if(isAdded()){
                    Toast.makeText(mActivity, data, Toast.LENGTH_SHORT).show();
                    // Starting the 30-second timer is what later makes resend focusable again.
                    otpCountDownTimer.start();
                    mFragmentHeading.setText(mActivity.getResources().getText(R.string.enter_one_time_password));
                    // The masked number keeps the first two and last two characters, for example
                    // "11234567890" becomes " 11******90" in the OTP label.
                    int length = mobileNumber.length();
                    String maskedMobileNumber = "";
                    if(length > 0){
                        maskedMobileNumber = " " + mobileNumber.substring(0, 2)+"******"+mobileNumber.substring(length-2, length);
                    }
                    otpFieldLabel.setText(getString(R.string.otp_has_sent_to_mobile)+maskedMobileNumber + ". " + getString(R.string.please_enter_the_same_here_to_verify));

                    inputFieldHint.setText(getString(R.string.otpFieldhint));

                    // During the OTP step the cancel button cannot be focused; the change-number
                    // button is the way back.
                    action_left.setFocusable(false);
                    action_left.setTextColor(mActivity.getResources().getColor(R.color.us_black_35));
                    action_right.setText(getString(R.string.action_verify));
                    action_change_country_code.setVisibility(View.GONE);
                    // Change-number is offered only when there is no linked user, whose number was
                    // prefilled in setupUI.
                    if(YuppTVSDK.getInstance().getPreferenceManager().getLinkedUser() != null) {
                        action_change_mobile_number.setVisibility(View.GONE);
                    }else {
                        action_change_mobile_number.setVisibility(View.VISIBLE);
                    }

                    showProgress(false);
                    // Swapping the containers sends later keypad input to otpField and changes
                    // what the right button does.
                    mobileNumberElementContainer.setVisibility(View.GONE);
                    otpVerificationContainer.setVisibility(View.VISIBLE);
                    // apiInProgress is cleared only inside the isAdded() block, after the views
                    // have switched to the OTP step.
                    apiInProgress = false;
                }
            }

            @Override
            public void onFailure(Error e) {
                if(isAdded()){
                    // Clearing the flag first lets the user press the right button again right
                    // after the error dialog.
                    apiInProgress = false;
                    showProgress(false);
                    showErrorPopup(e.getMessage());
                    // Code -203 only restarts the long timer while the OTP step is already
                    // showing, that is, on a resend. The first request from the mobile-number step
                    // never starts it. Because requestAnOTP made resend unfocusable, on -203 only
                    // that timer's onFinish enables resend again. Other failures enable it at once.
                    if(e.getCode() == -203 && otpVerificationContainer.getVisibility() == View.VISIBLE) {
                        fifteenMinutesTimer.cancel();
                        fifteenMinutesTimer.start();
                    } else if (e.getCode() != -203) {
                        resendButtonFocusability(true);
                    }
                }
            }
        });
    }

    /**
     * Parses the typed code as an int. Text that is not a number, or one too large for an int,
     * shows the OTP error and sends no request.
     */
    void makeLoginRequest() {
        int otp;
        try {
            otp = Integer.parseInt(otpField.getText().toString());
        } catch (NumberFormatException e) {
            otpErrorField.setText(getString(R.string.errorEmptyFieldOtp));
            otpField.setBackgroundResource(R.drawable.text_field_background_error);
            otpErrorField.setVisibility(View.VISIBLE);
            return;
        }
        // From here on the right button cannot start another login until a callback clears the
        // flag.
        apiInProgress = true;
        showProgress(true);
        YuppTVSDK.getInstance().getUserManager().loginWithOTP(mobileNumber,
                otp, new UserManager.UserCallback<UserResponse>() {
                    @Override
                    public void onSuccess(UserResponse userResponse) {
                        if(isAdded()){
                            // These steps run for every response status: the migrated flag is set,
                            // channel and guide data are deleted, the first-run flag is set,
                            // recommendations are fetched and consent is reset.
                            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_user_migrated", true);
                            TvGuideSyncAdapter.deleteChannelData(getActivity());
                            TvGuideSyncAdapter.deleteGuideData(getActivity());
                            TvContractUtils.deleteChannelData(mActivity);
                            PreferencesHelper.getInstance().setFirstRun(getContext().getString(R.string.pref_fist_run_key), true);
                            RecommendationHelper.getInstance().getRecommendedData(mActivity);
                            PreferenceUtils.instance(mActivity).setBooleanPreference("pref_key_is_user_consented", false);
                            // Status 1 is a completed sign-in. apiInProgress stays true on this
                            // path, so Verify does nothing while the next screen opens.
                            if (userResponse.getStatus() == 1) {
                                User user = userResponse.getUser();
                                //call analytics login event
                                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.SIGNIN_SUCCESS, AnalyticsUtils.EVENT_SIGNIN_SUCCESS, 0, user, null, null, AnalyticsUtils.SCREEN_SOURCE_SIGN_IN);
                                //analytics event for login
                                CTAnalyticsUtils.getInstance().onUserLogin(userResponse.getUser());
                                mbundle = new Bundle();
                                mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                                CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION_SUCCESS, mbundle);
                                YuppLog.e(TAG, "login" + user.toString());
                                YuppLog.e(TAG, "login " + user.getPreferences().getLang());
                                YuppLog.e(TAG, "next page name " + user.getNextPage().getName());

                                // A user without a password goes to the password update screen;
                                // otherwise a fetched free trial is activated first, or navigation
                                // happens at once.
                                if (!userResponse.getUser().isPasswordSet()) {
                                    ((FragmentHelperActivity) mActivity).addFragment(ScreenType.UPDATE_PASSWORD_IND);
                                } else {
                                    if (mFreeTrial != null)
                                        activateFreeTrial(mFreeTrial.getId());
                                    else
                                        doNavigation();
                                }
                            } else if (userResponse.getStatus() == 2 && userResponse.getUser().getActiveDevices().size() > 0) {
                                showProgress(false);
                                Map<String, Object> params = new HashMap<>();
                                params.put("dialog_key_message", userResponse.getUser().getMessage());
                                params.put("dialog_key_action_label", getString(R.string.ok));
                                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_POPUP_MESSAGE, params, new DialogListener() {
                                    @Override
                                    public void onButtonClicked(Button button) {
                                        showProgress(true);
                                        // The login response, number, typed code and screen type
                                        // are put in the activity intent, then the delink fragment
                                        // is added and this view hidden until onResume shows it
                                        // again.
                                        Bundle bundle = mActivity.getIntent().getExtras();
                                        bundle.putParcelable(Constants.INPUT_STRING, userResponse);
                                        mActivity.getIntent().putExtra(Constants.ITEM, bundle);
                                        mActivity.getIntent().putExtra(Constants.ITEM_NAME, mobileNumber);
                                        mActivity.getIntent().putExtra(Constants.ITEM_CODE, otpField.getText().toString());
                                        mActivity.getIntent().putExtra(Constants.SCREEN_TYPE, ScreenType.SIGNIN_WITH_OTP.getValue());
                                        ((FragmentHelperActivity) mActivity).addFragment(ScreenType.DELINK_DEVICE_SIGNIN);
                                        getView().setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                                apiInProgress = false;
                            } else {
                                showProgress(false);
                                Map<String, Object> params = new HashMap<>();
                                params.put("dialog_key_message", userResponse.getError().getMessage());
                                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, params, null);
                                apiInProgress = false;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Error e) {
                        if(isAdded()){
                            // A failed login clears the busy flag, shows the message and records a
                            // failure event with the source and the reason.
                            apiInProgress = false;
                            showProgress(false);
                            showErrorPopup(e.getMessage());
                            mbundle = new Bundle();
                            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, screenSource);
                            mbundle.putString(CTAnalyticsUtils.ATTRIBUTE_REASON, e.getMessage());
                            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_OTPVERIFICATION_FAILURE, mbundle);
                        }
                    }
                });
    }

    /**
     * Only the first offer is kept, and its user message is shown in green in the sub-heading; an
     * empty list or a failure leaves the sub-heading as it was.
     */
    private void requestFreeTrial() {
        YuppTVSDK.getInstance().getStatusManager().getFreeTrailList(new StatusManager.StatusCallback<List<FreeTrial>>() {
            @Override
            public void onSuccess(List<FreeTrial> freeTrialList) {
                if(isAdded() && freeTrialList != null && freeTrialList.size() > 0){
                    // This field decides, after login, whether activateFreeTrial runs before
                    // navigation.
                    mFreeTrial = freeTrialList.get(0);
                    mSubHeading.setText(mFreeTrial.getUserMessage());
                    mSubHeading.setTextColor(getResources().getColor(R.color.us_sea_green));
                    mSubHeading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Error e) {

            }
        });
    }

    /**
     * Activates the trial with the given id and shows a success or failure dialog; in both cases
     * the dialog button calls doNavigation, so sign-in finishes whether or not activation works.
     */
    private void activateFreeTrial(int freeTrialId) {
        apiInProgress = true;
        showProgress(true);
        YuppTVSDK.getInstance().getStatusManager().activateFreeTrial(freeTrialId, new StatusManager.StatusCallback<ActivateFreeTrialResponse>() {
            @Override
            public void onSuccess(ActivateFreeTrialResponse activateFreeTrialResponse) {
                if(isAdded()){
                    Map<String, Object> params = new HashMap<>();
                    // The server's message is used as the dialog heading, with a fixed body text
                    // and a "start watching" label.
                    params.put("dialog_key_heading", activateFreeTrialResponse.getMessage());
                    params.put("dialog_key_message", "Enjoy all the premium content across StreamBox");
                    params.put("dialog_key_action_label", getString(R.string.action_start_watching));
                    NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_SUCCESS_POPUP, params, new DialogListener() {
                        @Override
                        public void onButtonClicked(Button button) {
                            doNavigation();
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Error e) {
                // This callback has no isAdded() check, unlike the success path.
                showProgress(false);
                Map<String, Object> params = new HashMap<>();
                params.put("dialog_key_message", e.getMessage());
                params.put("dialog_key_action_label", getString(R.string.action_cancel));
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, params, new DialogListener() {
                    @Override
                    public void onButtonClicked(Button button) {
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
     * Picks the exit by the screen type read in onAttach: intro, session-expiry and player-dialog
     * sign-ins go to home and close the activity. Retail sign-in opens the languages screen, and
     * every other type, including the SIGNIN default, returns RESULT_OK and finishes.
     */
    private void doNavigation(){
        if (mScreenType.equals(ScreenType.SIGNIN_FROM_INTRO) ||
                mScreenType.equals(ScreenType.SIGNIN_SESSION_EXPIRE) ||
                mScreenType.equals(ScreenType.SIGNIN_PLAYER_DIALOG)) {
            //After login redirect to Home and finish the current activity
            NavigationUtils.navigateToHome(getActivity());
            mActivity.finish();
        } else if(mScreenType.equals(ScreenType.SIGNIN_FROM_RETAIL)){
            ((FragmentHelperActivity) (mActivity)).addFragment(ScreenType.LANGUAGES);
        }else {
            //After login finish the current activity with a success result
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    /**
     * Shared failure dialog with a cancel label and no listener, so closing it triggers no further
     * action.
     */
    private void showErrorPopup(String errorMessage){
        Map<String, Object> params = new HashMap<>();
        params.put("dialog_key_message", errorMessage);
        params.put("dialog_key_action_label",getString(R.string.action_cancel));
        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, params, null);
    }
}
