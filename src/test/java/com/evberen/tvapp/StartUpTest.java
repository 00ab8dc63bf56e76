package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.SplashActivity;
import com.evberen.tvapp.ui.fragment.SectionFragment;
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
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/** The start-up job: from the launcher, through the splash and the road block, to the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class StartUpTest {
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

    @Test
    public void theLauncherReachesTheHomeScreenWithTheServersRows() throws Exception {
        Activity splash = host.start(Host.launcherIntent());
        assertTrue(splash instanceof SplashActivity);

        // A guest is first offered the road block's package; skipping it leads home.
        Intent next = host.nextStarted(WAIT);
        assertEquals(FragmentHelperActivity.class.getName(), next.getComponent().getClassName());
        Activity roadBlock = host.start(next);
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_CENTER);

        next = host.nextStarted(WAIT);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = (MainActivity) host.start(next);
        host.run(Duration.ofSeconds(5));

        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        assertTrue(home instanceof SectionFragment);
        List<String> rows = new ArrayList<>();
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (!(child instanceof RowsSupportFragment)) continue;
            ObjectAdapter adapter = ((RowsSupportFragment) child).getAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                Object row = adapter.get(i);
                if (row instanceof ListRow && ((ListRow) row).getHeaderItem() != null) {
                    rows.add(((ListRow) row).getHeaderItem().getName());
                }
            }
        }
        assertTrue(rows.toString(), rows.contains("Live Channels"));
        assertTrue(rows.toString(), rows.contains("Top Movies"));
    }

    @Test
    public void withTheServerDownTheSplashShowsItsErrorAndGoesNoFurther() throws Exception {
        server.stop();
        Activity splash = host.start(Host.launcherIntent());

        assertNull(host.nextStarted(Duration.ofSeconds(5)));
        TextView error = splash.findViewById(R.id.error_text_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().length() > 0);
    }

    @Test
    public void aViewerSignedInByOtpStartsAgainStraightToHome() throws Exception {
        Viewer viewer = new Viewer();
        try {
            Viewer.home(host);
            // He has the road block's package, so no offer stands in his way.
            viewer.signIn(host, "447700900123");
        } finally {
            viewer.detach();
        }

        host.start(Host.launcherIntent());
        MainActivity main = (MainActivity) Viewer.next(host, MainActivity.class);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment) instanceof SectionFragment);
        assertEquals("ravi@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());
    }
}
