package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.epg.EPG;
import com.evberen.tvapp.epg.MainActivity;
import com.evberen.tvapp.epg.domain.EPGEvent;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.util.Constants;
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

import stubs.server.ApiServer;

/** The TV guide from the menu: today's channel by time grid, and OK on the programme on air plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class GuideTest {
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
    public void theGuideMenuShowsTodaysProgrammesAndPlaysTheOneOnAir() throws Exception {
        com.evberen.tvapp.ui.activity.MainActivity main = Viewer.home(host);
        Menu guide = null;
        for (Menu menu : YuppTVSDK.getInstance().getPreferenceManager().getAppsMenu()) {
            if (menu.getCode().equals("TV Guide")) guide = menu;
        }
        assertNotNull("a TV Guide menu", guide);
        NavigationUtils.performItemClickNavigation(main, guide, "menu", guide.getCode());
        MainActivity activity = (MainActivity) Viewer.next(host, MainActivity.class);

        EPG epg = activity.findViewById(R.id.tv_guide_epg);
        EPGEvent onAir = epg.getSelectedEvent();
        assertNotNull("the programme on air is selected", onAir);
        assertTrue(onAir.getStart() <= System.currentTimeMillis() && System.currentTimeMillis() < onAir.getEnd());

        host.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent play = host.nextStarted(Viewer.WAIT);
        assertNotNull(play);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(String.valueOf(onAir.getId()), play.getStringExtra(Constants.ITEM));
    }
}
