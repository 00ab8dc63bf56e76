package com.evberen.tvapp;

import static com.evberen.tvapp.PurchaseTest.button;
import static com.evberen.tvapp.PurchaseTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.IntroActivity;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.WebViewActivity;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.util.PreferenceUtils;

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

/** What the home screen asks first: privacy and cookie consent (with its policy pages), and app updates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class HomePromptsTest {
    private static final Duration WAIT = Duration.ofSeconds(20);

    @Rule
    public TemporaryFolder screens = new TemporaryFolder();
    private ApiServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        host = new Host(screens.getRoot());
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** From the launcher past the road block to home. */
    private MainActivity home() throws Exception {
        host.start(Host.launcherIntent());
        Activity roadBlock = host.start(host.nextStarted(WAIT));
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_CENTER);
        MainActivity main = (MainActivity) host.start(host.nextStarted(WAIT));
        host.run(Duration.ofSeconds(3));
        return main;
    }

    /** A guest outside India: the intro, explore, and home asks for the cookie consent. */
    private CustomDialogFragment cookieDialogOutsideIndia() throws Exception {
        server.data().getAsJsonObject("session").addProperty("countryCode", "GB");
        server.data().getAsJsonObject("locationInfo").addProperty("countryCode", "GB");
        host.start(Host.launcherIntent());
        Intent next = host.nextStarted(WAIT);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        Activity intro = host.start(next);
        intro.findViewById(R.id.intro_explore).performClick();
        MainActivity main = (MainActivity) host.start(host.nextStarted(WAIT));
        host.run(Duration.ofSeconds(3));
        CustomDialogFragment cookie = dialog(main);
        TextView message = cookie.getView().findViewById(R.id.dialog_message);
        assertEquals("We use cookies to keep you signed in.", message.getText().toString());
        return cookie;
    }

    @Test
    public void outsideIndiaAGuestIsAskedForCookieConsent() throws Exception {
        CustomDialogFragment cookie = cookieDialogOutsideIndia();
        FragmentActivity main = cookie.getActivity();
        button(cookie, main.getString(R.string.action_okay)).performClick();
        host.run(Duration.ofSeconds(1));

        assertNull(dialog(main));
        assertTrue(PreferenceUtils.instance(main).getBooleanPreference("pref_key_is_user_consented_for_cookie"));
    }

    @Test
    public void thePolicyLinkOfTheConsentDialogOpensTheWebPage() throws Exception {
        CustomDialogFragment cookie = cookieDialogOutsideIndia();
        button(cookie, cookie.getString(R.string.cookie_policy)).performClick();

        Intent next = host.nextStarted(WAIT);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity page = host.start(next);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/cookies", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNewerForcedVersionSendsTheViewerToTheStore() throws Exception {
        server.data().getAsJsonObject("clientInfo").addProperty("versionNumber", "92");
        server.data().getAsJsonObject("clientInfo").addProperty("updateType", 1);
        MainActivity main = home();
        CustomDialogFragment update = dialog(main);
        assertEquals(1, ((android.widget.LinearLayout) update.getView().findViewById(R.id.dialog_buttons)).getChildCount());
        button(update, main.getString(R.string.action_proceed)).performClick();

        Intent store = host.nextStarted(WAIT);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("amzn://apps/android?p=" + main.getPackageName(), store.getDataString());
        assertTrue(main.isFinishing());
    }
}
