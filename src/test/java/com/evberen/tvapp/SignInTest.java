package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.fragment.common.CountrySelectionFragment;
import com.evberen.tvapp.ui.fragment.settings.account.ChangePasswordFragment;
import com.evberen.tvapp.ui.fragment.signin.DelinkDeviceFragment;
import com.evberen.tvapp.ui.fragment.signin.SignInWithOTPFragment;
import com.evberen.yupptvsdk.YuppTVSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.server.ApiServer;

/**
 * Signing in from the home screen's SIGN IN button with a mobile number (its country chosen from the
 * list, or the number changed at the OTP step) and the OTP sent to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class SignInTest {
    @Rule
    public TemporaryFolder screens = new TemporaryFolder();
    private ApiServer server;
    private Host host;
    private Viewer viewer;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        host = new Host(screens.getRoot());
        viewer = new Viewer();
    }

    @After
    public void tearDown() {
        viewer.detach();
        StandIn.stop(server);
    }

    private SignInWithOTPFragment openSignIn(Activity[] helper) throws Exception {
        MainActivity main = Viewer.home(host);
        Viewer.select(host, main, main.findViewById(R.id.action_sign_in));
        helper[0] = Viewer.next(host, FragmentHelperActivity.class);
        return (SignInWithOTPFragment) screen(helper[0]);
    }

    private static Fragment screen(Activity helper) {
        return ((FragmentHelperActivity) helper).getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
    }

    @Test
    public void aUkMobileChosenByCountryWithNoPasswordSetsOneAfterSignIn() throws Exception {
        Activity[] opened = new Activity[1];
        SignInWithOTPFragment signIn = openSignIn(opened);
        Activity helper = opened[0];

        // A number of the wrong length offers the country codes.
        Viewer.type(signIn, R.xml.keyboard_numeric, "77");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.select(host, helper, helper.findViewById(R.id.action_change_country_code));
        RecyclerView countries = helper.findViewById(R.id.countryCodeRecyclerView);
        assertTrue(screen(helper) instanceof CountrySelectionFragment);
        countries.getChildAt(1).requestFocus();
        host.press(helper, KeyEvent.KEYCODE_DPAD_CENTER);
        host.run(Duration.ofSeconds(1));
        assertEquals("+44", ((TextView) helper.findViewById(R.id.countryMobileCode)).getText().toString());

        // The form comes back as it was left: the viewer types the rest of the number.
        Viewer.type(signIn, R.xml.keyboard_numeric, "00900123");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.type(signIn, R.xml.keyboard_numeric, viewer.otp("447700900123"));
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));

        ChangePasswordFragment password = (ChangePasswordFragment) screen(helper);
        Viewer.type(password, R.xml.keyboard_qwerty, "first1");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.type(password, R.xml.keyboard_qwerty, "first1");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));

        assertTrue(helper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(helper).getResultCode());
        assertTrue(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail().startsWith("ravi"));
    }

    @Test
    public void theMobileAndItsOtpSignInAndReturnToHome() throws Exception {
        Activity[] opened = new Activity[1];
        SignInWithOTPFragment signIn = openSignIn(opened);
        Activity helper = opened[0];

        // The OTP went to another account's number: the viewer changes it and gets a new OTP.
        Viewer.type(signIn, R.xml.keyboard_numeric, "9811122233");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        View change = helper.findViewById(R.id.action_change_mobile_number);
        assertTrue(change.isShown());
        Viewer.select(host, helper, change);
        assertTrue(helper.findViewById(R.id.action_left).isFocusable());
        Viewer.type(signIn, R.xml.keyboard_numeric, "\b\b\b\b\b\b\b\b\b\b9876543210");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        host.run(Duration.ofSeconds(1));
        // An OTP too long to be a number is refused on the form; the right one then signs in.
        Viewer.type(signIn, R.xml.keyboard_numeric, "12345678901");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        assertTrue(helper.findViewById(R.id.otpErrorField).isShown());
        Viewer.type(signIn, R.xml.keyboard_numeric, "\b\b\b\b\b\b\b\b\b\b\b" + viewer.otp("919876543210"));
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        // The first free trial on offer is activated with the sign-in.
        Viewer.answer(host, (FragmentHelperActivity) helper, helper.getString(R.string.action_start_watching));

        assertTrue(helper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(helper).getResultCode());
        assertEquals("asha@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
    }

    @Test
    public void anAccountAtItsDeviceLimitSignsOutOfOneOfItsDevicesAndSignsIn() throws Exception {
        Activity[] opened = new Activity[1];
        SignInWithOTPFragment signIn = openSignIn(opened);
        Activity helper = opened[0];
        Viewer.type(signIn, R.xml.keyboard_numeric, "9900011122");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.type(signIn, R.xml.keyboard_numeric, viewer.otp("919900011122"));
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.answer(host, (FragmentHelperActivity) helper, helper.getString(R.string.ok));

        // Back on the device list returns to the form; verifying again offers the list again.
        assertTrue(screen(helper) instanceof DelinkDeviceFragment);
        host.press(helper, KeyEvent.KEYCODE_BACK);
        host.run(Duration.ofSeconds(1));
        assertTrue(signIn.getView().isShown());
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        Viewer.answer(host, (FragmentHelperActivity) helper, helper.getString(R.string.ok));

        ViewGroup devices = helper.findViewById(R.id.delink_device_list);
        assertTrue(devices.getChildAt(1).isFocused());
        assertEquals("living-room-box", ((TextView) devices.getChildAt(1)).getText().toString());
        Viewer.select(host, helper, devices.getChildAt(2));
        Viewer.answer(host, (FragmentHelperActivity) helper, helper.getString(R.string.action_start_watching));

        assertTrue(helper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(helper).getResultCode());
        assertEquals("kiran@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
        ApiServer.Session session = server.sessions.get(YuppTVSDK.getInstance().getPreferenceManager().getSessionId());
        assertEquals("[{\"boxId\":\"living-room-box\",\"device\":\"40\"}]", session.user.get("devices").toString());
    }
}
