package com.evberen.tvapp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.CTAnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * First screen of a signed-out user: sign in, sign up or explore. Signing in from here goes home
 * by itself; a finished sign-up comes back here and goes home; explore goes home signed out.
 */
public class IntroActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = IntroActivity.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.us_activity_intro);
        findViewById(R.id.intro_sign_in).setOnClickListener(this);
        findViewById(R.id.intro_sign_up).setOnClickListener(this);
        findViewById(R.id.intro_explore).setOnClickListener(this);
        findViewById(R.id.intro_sign_in).requestFocus();
    }

    @Override
    public void onClick(View v) {
        Bundle properties = new Bundle();
        properties.putString(CTAnalyticsUtils.ATTRIBUTE_SOURCE, AnalyticsUtils.SCREEN_SOURCE_INTRO_PAGE);
        if (v.getId() == R.id.intro_sign_in) {
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNIN_CLICK, properties);
            NavigationUtils.navigateToSignIn(this, ScreenType.SIGNIN_FROM_INTRO.getValue(), AnalyticsUtils.SCREEN_SOURCE_INTRO_PAGE);
        } else if (v.getId() == R.id.intro_sign_up) {
            CTAnalyticsUtils.getInstance().trackEvent(CTAnalyticsUtils.EVENT_SIGNUP_CLICK, properties);
            NavigationUtils.navigateToSignUp(this, AnalyticsUtils.SCREEN_SOURCE_INTRO_PAGE);
        } else if (v.getId() == R.id.intro_explore) {
            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.LANGUAGES, AnalyticsUtils.SOURCE_INTRO_PAGE, 0, null, null, null, AnalyticsUtils.SOURCE_INTRO_PAGE);
            NavigationUtils.navigateToHome(this);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YuppLog.d(TAG, "#onActivityResult#requestCode::" + requestCode + " resultCode::" + resultCode);
        if (requestCode == Constants.REQUEST_CODE_SIGN_UP && resultCode == Activity.RESULT_OK) {
            NavigationUtils.navigateToHome(this);
            finish();
        }
    }
}
