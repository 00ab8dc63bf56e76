package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.activity.IntroActivity;
import com.evberen.tvapp.ui.fragment.common.UpdateMobileNumberFragment;
import com.evberen.tvapp.ui.fragment.signup.SignUpFragment;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ApiServer;

/**
 * Signing up from the intro, which a guest outside IN starts on (the FIRETV build offers sign-up
 * nowhere else), its mobile number's country chosen from the list, then verifying the mobile number
 * with its OTP after changing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class SignUpTest {
    @Rule
    public TemporaryFolder screens = new TemporaryFolder();
    private ApiServer server;
    private Host host;
    private Viewer viewer;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        ((JsonObject) server.data().get("session")).addProperty("countryCode", "GB");
        host = new Host(screens.getRoot());
        viewer = new Viewer();
    }

    @After
    public void tearDown() {
        viewer.detach();
        StandIn.stop(server);
    }

    private Fragment screen(Activity helper) {
        return ((FragmentHelperActivity) helper).getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
    }

    @Test
    public void emailMobileAndPasswordRegisterThenTheMobileIsVerified() throws Exception {
        host.start(Host.launcherIntent());
        Activity intro = Viewer.next(host, IntroActivity.class);
        Viewer.select(host, intro, intro.findViewById(R.id.intro_sign_up));
        Activity helper = Viewer.next(host, FragmentHelperActivity.class);
        SignUpFragment signUp = (SignUpFragment) screen(helper);

        Viewer.type(signUp, R.xml.keyboard_email, "new@example.com");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        // India's code, chosen from the list, brings the form back at its mobile step.
        Viewer.select(host, helper, helper.findViewById(R.id.action_change_country_code));
        ((RecyclerView) helper.findViewById(R.id.countryCodeRecyclerView)).getChildAt(0).requestFocus();
        host.press(helper, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(signUp, screen(helper));
        assertTrue(helper.findViewById(R.id.mobileNumberFocusIndicator).isShown());
        assertEquals("new@example.com", ((TextView) helper.findViewById(R.id.emailField)).getText().toString());
        assertEquals("+91", ((TextView) helper.findViewById(R.id.countryMobileCode)).getText().toString());
        Viewer.type(signUp, R.xml.keyboard_numeric, "9800012345");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.type(signUp, R.xml.keyboard_qwerty, "secret1");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));

        assertEquals("new@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
        UpdateMobileNumberFragment verify = (UpdateMobileNumberFragment) screen(helper);
        viewer.otp("919800012345");
        // Another number is given in place of the one the OTP went to.
        View change = helper.findViewById(R.id.action_change_mobile_number);
        assertTrue(change.isShown());
        Viewer.select(host, helper, change);
        Viewer.type(verify, R.xml.keyboard_numeric, "9800054321");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.type(verify, R.xml.keyboard_numeric, viewer.otp("919800054321"));
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));

        assertTrue(helper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(helper).getResultCode());
        assertEquals(1, YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobileStatus());
        assertTrue(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getMobile().endsWith("9800054321"));
    }
}
