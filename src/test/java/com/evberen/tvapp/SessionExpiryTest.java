package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.SettingsActivity;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.model.menu.Menu;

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
 * A session the server drops is noticed on the next page, and OK on the notice starts a new one and
 * goes home; a signed-in viewer's new session is still the user's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class SessionExpiryTest {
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

    @Test
    public void anExpiredSessionIsRenewedAndTheAppGoesHome() throws Exception {
        MainActivity main = Viewer.home(host);
        String expired = YuppTVSDK.getInstance().getPreferenceManager().getSessionId();
        server.sessions.clear();

        Menu live = null;
        for (Menu menu : YuppTVSDK.getInstance().getPreferenceManager().getHomeMenu()) {
            if (menu.getCode().equals("live")) live = menu;
        }
        assertNotNull(live);
        NavigationUtils.performItemClickNavigation(main, live, "menu", live.getCode());
        Viewer.answer(host, main, main.getString(R.string.action_okay));

        assertTrue(main.isFinishing());
        Viewer.next(host, MainActivity.class);
        String renewed = YuppTVSDK.getInstance().getPreferenceManager().getSessionId();
        assertNotEquals(expired, renewed);
        assertTrue(server.sessions.containsKey(renewed));
        assertEquals(1, server.sessions.size());
    }

    /** Opens the account's active packages in Settings, as its menu does. */
    private RecyclerView activePackages(SettingsActivity settings) throws Exception {
        ListView menu = settings.findViewById(R.id.submenu_list_view);
        menu.requestFocus();
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        host.run(Duration.ofSeconds(2));
        return settings.findViewById(R.id.active_packs_list);
    }

    @Test
    public void aSignedInViewersRenewedSessionKeepsTheUserSignedIn() throws Exception {
        MainActivity main = Viewer.home(host);
        Viewer viewer = new Viewer();
        viewer.signIn(host, "447700900123");
        viewer.detach();
        SettingsActivity settings = Viewer.settings(host, main);
        server.sessions.clear();

        activePackages(settings);
        Viewer.answer(host, settings, settings.getString(R.string.action_okay));

        assertTrue(settings.isFinishing());
        MainActivity home = (MainActivity) Viewer.next(host, MainActivity.class);
        String renewed = YuppTVSDK.getInstance().getPreferenceManager().getSessionId();
        assertEquals("ravi@example.com", server.sessions.get(renewed).user.get("email").getAsString());
        // The account's calls answer again, with no notice.
        SettingsActivity again = Viewer.settings(host, home);
        assertEquals(1, activePackages(again).getAdapter().getItemCount());
        assertNull(PurchaseTest.dialog(again));
    }
}
