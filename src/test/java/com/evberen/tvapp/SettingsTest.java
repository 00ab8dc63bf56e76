package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.activity.IntroActivity;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.SettingsActivity;
import com.evberen.tvapp.ui.fragment.settings.ContactUsFragment;
import com.evberen.tvapp.ui.fragment.settings.ParentLeftMenuFragment;
import com.evberen.tvapp.ui.fragment.settings.account.VoucherCodeFragment;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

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
import stubs.server.UserRoutes;

/** The settings hub from the menu: the guest's account tab, token sign-in, languages, active packages, voucher, devices and sign-out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class SettingsTest {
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

    private void selectTab(SettingsActivity settings, int position) throws Exception {
        TabLayout tabs = settings.findViewById(R.id.setting_tabs);
        Viewer.select(host, settings, ((ViewGroup) tabs.getChildAt(0)).getChildAt(position));
    }

    /** Home, the viewer of this mobile signed in by OTP, then Settings from the menu. */
    private SettingsActivity signedInSettings(String mobile) throws Exception {
        MainActivity main = Viewer.home(host);
        viewer.signIn(host, mobile);
        return Viewer.settings(host, main);
    }

    private void selectSubMenu(SettingsActivity settings, int position) {
        ListView menu = settings.findViewById(R.id.submenu_list_view);
        menu.requestFocus();
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    private Fragment pane(SettingsActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_child_fragment_container);
    }

    @Test
    public void aGuestSeesTheBoxAndSignInButNoSignUpOrDevicesTab() throws Exception {
        SettingsActivity settings = Viewer.settings(host, Viewer.home(host));

        TabLayout tabs = settings.findViewById(R.id.setting_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals(YuppTVSDK.getInstance().getPreferenceManager().getDeviceUniqueId(),
                ((TextView) settings.findViewById(R.id.box_id)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.sign_up_container).getVisibility());
        // An IN session gets no token sign-in.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.action_activate_device_with_token).getVisibility());
        selectTab(settings, 3);
        assertTrue(pane(settings) instanceof ContactUsFragment);
        selectTab(settings, 0);
        Viewer.select(host, settings, settings.findViewById(R.id.action_sign_in));
        Viewer.next(host, FragmentHelperActivity.class);
    }

    @Test
    public void aTokenActivatedOnTheWebSignsTheBoxIn() throws Exception {
        // Outside IN a guest starts on the intro and explores from there.
        ((JsonObject) server.data().get("session")).addProperty("countryCode", "GB");
        host.start(Host.launcherIntent());
        Activity intro = Viewer.next(host, IntroActivity.class);
        Viewer.select(host, intro, intro.findViewById(R.id.intro_explore));
        SettingsActivity settings = Viewer.settings(host, (MainActivity) Viewer.next(host, MainActivity.class));
        String token = ((TextView) settings.findViewById(R.id.device_activation_token)).getText().toString();

        UserRoutes.activateToken(server, token, "asha@example.com");
        Viewer.select(host, settings, settings.findViewById(R.id.action_activate_device_with_token));

        assertEquals("asha@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
        assertEquals(5, ((TabLayout) settings.findViewById(R.id.setting_tabs)).getTabCount());
        assertTrue(pane(settings) instanceof ParentLeftMenuFragment);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void aGuestsChosenLanguageIsKept() throws Exception {
        SettingsActivity settings = Viewer.settings(host, Viewer.home(host));
        selectTab(settings, 1);
        host.run(Duration.ofSeconds(1));
        RecyclerView languages = settings.findViewById(R.id.languageRecyclerView);
        View telugu = null;
        for (int i = 0; i < languages.getChildCount(); i++) {
            View card = languages.getChildAt(i);
            if ("TEL".equals(card.findViewById(R.id.language_title).getTag())) telugu = card;
        }
        Viewer.select(host, settings, telugu);
        Viewer.select(host, settings, settings.findViewById(R.id.action_right));
        Viewer.answer(host, settings, settings.getString(R.string.action_okay));

        assertTrue(settings.isFinishing());
        assertTrue(YuppTVSDK.getInstance().getPreferenceManager().getPreferredLanguages().contains("TEL"));
    }

    @Test
    public void activePackagesListTheUsersPaidPackages() throws Exception {
        SettingsActivity settings = signedInSettings("447700900123");

        selectSubMenu(settings, 1);
        host.run(Duration.ofSeconds(2));

        RecyclerView packs = settings.findViewById(R.id.active_packs_list);
        assertEquals(1, packs.getAdapter().getItemCount());
        assertEquals(View.GONE, settings.findViewById(R.id.no_data_tv).getVisibility());
    }

    @Test
    public void aVoucherCodeTheServerDoesNotKnowShowsItsRefusal() throws Exception {
        SettingsActivity settings = signedInSettings("447700900123");
        selectSubMenu(settings, 2);
        FragmentActivity helper = (FragmentActivity) Viewer.next(host, FragmentHelperActivity.class);
        VoucherCodeFragment voucher = (VoucherCodeFragment) helper.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);

        Viewer.type(voucher, R.xml.keyboard_qwerty, "free2025");
        Viewer.select(host, helper, helper.findViewById(R.id.action_right));
        host.run(Duration.ofSeconds(1));

        assertEquals("This voucher code is not valid", ((TextView) helper.findViewById(R.id.voucherMessage)).getText().toString());
    }

    @Test
    public void theDevicesPaneListsABoxOfTheAccount() throws Exception {
        SettingsActivity settings = signedInSettings("447700900123");
        selectTab(settings, 3);
        host.run(Duration.ofSeconds(2));

        RecyclerView rows = settings.findViewById(R.id.vertical_grid);
        boolean listed = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            listed |= "partner-box-1".equals(((TextView) rows.getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        assertTrue("the account's box is listed", listed);
    }

    @Test
    public void signingOutFromMyAccountShowsItsDialogAndDelinksTheBox() throws Exception {
        SettingsActivity settings = signedInSettings("919876543210");
        assertTrue(pane(settings) instanceof ParentLeftMenuFragment);

        Viewer.select(host, settings, settings.findViewById(R.id.action_sign_out));
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("dialog_forget_device_signout"));
        assertNull(YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser());
        Viewer.answer(host, settings, settings.getString(R.string.action_delink_your_account_from_this_device));
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("dialog_forget_device_message"));
        Viewer.answer(host, settings, settings.getString(R.string.action_okay));

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Viewer.next(host, FragmentHelperActivity.class);
    }
}
