package com.evberen.tvapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.fragment.common.CountrySelectionFragment;
import com.evberen.tvapp.ui.fragment.common.UpdateMobileNumberFragment;
import com.evberen.tvapp.ui.fragment.packages.PackagesFragment;
import com.evberen.tvapp.ui.fragment.packages.TMOtpVerifyFragment;
import com.evberen.tvapp.ui.fragment.packages.TMPackagesFragment;
import com.evberen.tvapp.ui.fragment.payment.PaymentInfoFragment;
import com.evberen.tvapp.ui.fragment.settings.account.ChangePasswordFragment;
import com.evberen.tvapp.ui.fragment.settings.account.VoucherCodeFragment;
import com.evberen.tvapp.ui.fragment.settings.language.LanguageFragment;
import com.evberen.tvapp.ui.fragment.signin.DelinkDeviceFragment;
import com.evberen.tvapp.ui.fragment.signin.SignInWithOTPFragment;
import com.evberen.tvapp.ui.fragment.signup.SignUpFragment;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.model.roadblock.RoadBlockResponse;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the account, purchase and pre-home screens opened through NavigationUtils. The screen
 * comes from the SCREEN_TYPE extra, and every screen gets the intent's extras as its arguments.
 * The screens end the activity themselves with the result their caller checks; back without a
 * screen to return to finishes with RESULT_CANCELED.
 */
public class FragmentHelperActivity extends FragmentActivity {
    private static final String TAG = FragmentHelperActivity.class.getSimpleName();

    private ScreenType mScreenType;
    private ProgressBar mProgressBar;
    private boolean isBackPressEnabled = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.us_activity_fragment_helper);
        mProgressBar = findViewById(R.id.helper_progress_bar);
        mScreenType = ScreenType.getType(getIntent().getStringExtra(Constants.SCREEN_TYPE));
        YuppLog.d(TAG, "#onCreate#screenType::" + mScreenType);
        if (mScreenType == ScreenType.ROADBLOCKS) {
            showRoadBlock((RoadBlockResponse) getIntent().getParcelableExtra(Constants.INPUT_STRING));
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = mScreenType == null ? null : createFragment(mScreenType);
        if (fragment == null) {
            YuppLog.e(TAG, "#onCreate#no screen for " + getIntent().getStringExtra(Constants.SCREEN_TYPE));
            finish();
            return;
        }
        fragment.setArguments(arguments(mScreenType));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_helper_layout, fragment, mScreenType.getValue()).commit();
    }

    /**
     * Opens the next screen of the flow in place of the current one. Country selection and the
     * sign-in's device delink open over the form on the back stack, as they return to the form as it was.
     */
    public void addFragment(ScreenType screenType) {
        addFragment(screenType, null);
    }

    public void addFragment(ScreenType screenType, Bundle extras) {
        YuppLog.d(TAG, "#addFragment::" + screenType + " from " + mScreenType);
        Fragment fragment = createFragment(screenType);
        if (fragment == null) {
            YuppLog.e(TAG, "#addFragment#no screen for " + screenType);
            hideProgressBar();
            return;
        }
        Bundle args = arguments(screenType);
        if (extras != null) {
            args.putAll(extras);
        }
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment form = getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
        if (screenType == ScreenType.SHOW_COUNTRIES || screenType == ScreenType.DELINK_DEVICE_SIGNIN) {
            // The form keeps its views and step under the list, and resumes when the list closes.
            transaction.hide(form).setMaxLifecycle(form, Lifecycle.State.STARTED)
                    .add(R.id.fragment_helper_layout, fragment, screenType.getValue())
                    .addToBackStack(screenType.getValue());
        } else {
            transaction.replace(R.id.fragment_helper_layout, fragment, screenType.getValue());
            mScreenType = screenType;
        }
        transaction.commitAllowingStateLoss();
        hideProgressBar();
    }

    /**
     * The packages of a retail box's chosen language, shown over the language screen, which
     * comes back when they are closed.
     */
    public void loadRetailPackageDetailsFragment(String packageIds) {
        YuppLog.d(TAG, "#loadRetailPackageDetailsFragment::" + packageIds);
        Bundle args = arguments(ScreenType.RETAIL_PACKAGE_DETAILS);
        args.putString(Constants.KEY_ID, packageIds);
        args.putString(Constants.KEY_SOURCE, AnalyticsUtils.SCREEN_SOURCE_RETAIL_PACKAGE_DETAILS);
        Fragment fragment = new PackagesFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_helper_layout, fragment, ScreenType.RETAIL_PACKAGE_DETAILS.getValue())
                .addToBackStack(ScreenType.RETAIL_PACKAGE_DETAILS.getValue())
                .commitAllowingStateLoss();
    }

    /**
     * The language screen is told which screen opened it; the others get their own type.
     */
    private Bundle arguments(ScreenType screenType) {
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        switch (screenType) {
            case LANGUAGES:
                if (mScreenType != null) {
                    args.putString(Constants.SCREEN_TYPE, mScreenType.getValue());
                }
                break;
            case OTP_VERIFY:
                args.putString(Constants.SCREEN_TYPE, ScreenType.MOBILE_VERIFY.getValue());
                break;
            case UPDATE_PASSWORD_IND:
                args.putString(Constants.UPDATE_PASSWORD_IND, screenType.getValue());
                break;
            case SHOW_COUNTRIES:
                break;
            default:
                args.putString(Constants.SCREEN_TYPE, screenType.getValue());
                break;
        }
        return args;
    }

    private Fragment createFragment(ScreenType screenType) {
        switch (screenType) {
            case SIGNIN:
            case SIGNIN_FROM_INTRO:
            case SIGNIN_FROM_PACKAGES:
            case SIGNIN_FROM_RETAIL:
            case SIGNIN_PLAYER_DIALOG:
            case SIGNIN_SESSION_EXPIRE:
            case SIGNIN_WITH_OTP:
                return new SignInWithOTPFragment();
            case SIGNUP:
            case SIGNUP_FROM_PACKAGES:
            case SIGNUP_FROM_RETAIL:
                return new SignUpFragment();
            case OTP_VERIFY:
            case MOBILE_VERIFY:
            case UPDATE_MOBILE:
            case GET_OTP_FOR_LEBARA:
                return new UpdateMobileNumberFragment();
            case UPDATE_PASSWORD:
            case UPDATE_PASSWORD_IND:
                return new ChangePasswordFragment();
            case VOUCHER:
                return new VoucherCodeFragment();
            case LANGUAGES:
                return new LanguageFragment();
            case SHOW_COUNTRIES:
                return new CountrySelectionFragment();
            case DELINK_DEVICE_SIGNIN:
                return new DelinkDeviceFragment();
            case Packages:
                return NavigationUtils.getTMValidID(this) ? new TMPackagesFragment() : new PackagesFragment();
            case TM_OTP_VERIFY:
                return new TMOtpVerifyFragment();
            case UPDATE_CARD_DETAILS:
            case SUBSCRIBE_YUPPFLIX_WITH_CARD:
            case BUY_MOVIE_WITH_CARD:
            case BUY_WITH_PAYLOAD_CARD:
                return new PaymentInfoFragment();
            default:
                return null;
        }
    }

    /**
     * The road block offers its package before home: subscribe opens the packages, skip and back
     * go home.
     */
    private void showRoadBlock(RoadBlockResponse response) {
        findViewById(R.id.roadblock_container).setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.roadblock_title);
        TextView price = findViewById(R.id.roadblock_price);
        if (response != null) {
            title.setText(response.getTitle());
            if (response.getPurchaseInfo() != null && response.getPurchaseInfo().getDetails() != null) {
                price.setText(response.getPurchaseInfo().getDetails().getCurrency() + " "
                        + response.getPurchaseInfo().getDetails().getPackgePrice());
            }
        }
        Button subscribe = findViewById(R.id.roadblock_subscribe);
        subscribe.setOnClickListener(v -> NavigationUtils.navigateToPackages(this, ScreenType.ROADBLOCKS.getValue()));
        findViewById(R.id.roadblock_skip).setOnClickListener(v -> goHome());
        subscribe.requestFocus();
    }

    private void goHome() {
        NavigationUtils.navigateToHome(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YuppLog.d(TAG, "#onActivityResult#requestCode::" + requestCode + " resultCode::" + resultCode);
        if (mScreenType == ScreenType.ROADBLOCKS) {
            if (requestCode == Constants.REQUEST_CODE_PACKAGES) goHome();
            return;
        }
        // Screens open sign-in, mobile and payment steps through this activity, so their results
        // are handed on to the screen shown.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes a screen opened over the flow (countries, retail packages) first; leaving the
     * flow itself can be turned off with toggleBackPress.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (!isBackPressEnabled) {
            return;
        }
        if (mScreenType == ScreenType.ROADBLOCKS) {
            goHome();
            return;
        }
        super.onBackPressed();
    }

    public void toggleBackPress(boolean enabled) {
        isBackPressEnabled = enabled;
    }

    /**
     * The analytics source handed to the screens opened after this call.
     */
    public void updateScreenSource(String source) {
        getIntent().putExtra(CTAnalyticsUtils.ATTRIBUTE_SOURCE, source);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }
}
