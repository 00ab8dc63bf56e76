package com.evberen.tvapp;

import static com.evberen.tvapp.PurchaseTest.button;
import static com.evberen.tvapp.PurchaseTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.tvapp.ui.fragment.player.exoplayer.LiveExoplayerFargment;
import com.evberen.tvapp.ui.fragment.signin.SignInWithOTPFragment;
import com.evberen.tvapp.util.NavigationUtils;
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

/** Device activation: an account that streams only on activated boxes activates this one from the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class DeviceActivationTest {
    private static final Duration WAIT = Duration.ofSeconds(20);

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

    private Object liveChannelCard(MainActivity main) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (!(child instanceof RowsSupportFragment)) continue;
            ObjectAdapter rows = ((RowsSupportFragment) child).getAdapter();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) instanceof ListRow && ((ListRow) rows.get(i)).getHeaderItem() != null
                        && "Live Channels".equals(((ListRow) rows.get(i)).getHeaderItem().getName())) {
                    return ((ListRow) rows.get(i)).getAdapter().get(0);
                }
            }
        }
        throw new AssertionError("no Live Channels row");
    }

    @Test
    public void theFirstStreamOnANewBoxActivatesItAndThenPlays() throws Exception {
        MainActivity main = Viewer.home(host);

        // Sign in with the mobile and its OTP.
        main.findViewById(R.id.action_sign_in).performClick();
        FragmentActivity helper = (FragmentActivity) host.start(host.nextStarted(WAIT));
        host.run(Duration.ofSeconds(2));
        SignInWithOTPFragment signIn = (SignInWithOTPFragment) helper.getSupportFragmentManager().findFragmentById(R.id.fragment_helper_layout);
        Viewer.type(signIn, R.xml.keyboard_numeric, "9811122233");
        helper.findViewById(R.id.action_right).performClick();
        host.run(Duration.ofSeconds(2));
        Viewer.type(signIn, R.xml.keyboard_numeric, viewer.otp("919811122233"));
        helper.findViewById(R.id.action_right).performClick();
        host.run(Duration.ofSeconds(2));
        button(dialog(helper), helper.getString(R.string.action_start_watching)).performClick();
        host.run(Duration.ofSeconds(1));
        assertEquals("meera@example.com", YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail());

        // The live card's play: the stream asks to activate this box first.
        NavigationUtils.performItemClickNavigation(main, liveChannelCard(main), "Home", "live-channels");
        Intent next = host.nextStarted(WAIT);
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        PlayerActivity player = (PlayerActivity) host.start(next);
        host.run(Duration.ofSeconds(3));
        CustomDialogFragment activate = dialog(player);
        assertEquals("Activate this device to watch on it",
                ((TextView) activate.getView().findViewById(R.id.dialog_message)).getText().toString());
        LiveExoplayerFargment live = (LiveExoplayerFargment) player.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        assertNull(live.getPlayer());

        button(activate, player.getString(R.string.ok)).performClick();
        host.run(Duration.ofSeconds(2));
        CustomDialogFragment activated = dialog(player);
        assertEquals("This device is now active",
                ((TextView) activated.getView().findViewById(R.id.dialog_message)).getText().toString());
        button(activated, player.getString(R.string.action_okay)).performClick();
        for (int i = 0; i < 50 && live.getPlayer() == null; i++) host.run(Duration.ofMillis(200));

        assertNull(dialog(player));
        assertNotNull(live.getPlayer());
        assertTrue(live.getPlayer().getPlayWhenReady());
    }

    @Test
    public void anAccountAtItsLimitSignsInOnANewBoxAndIsOfferedThePaidActivation() throws Exception {
        MainActivity main = Viewer.home(host);
        viewer.signIn(host, "919822233344");

        NavigationUtils.performItemClickNavigation(main, liveChannelCard(main), "Home", "live-channels");
        PlayerActivity player = (PlayerActivity) host.start(host.nextStarted(WAIT));
        host.run(Duration.ofSeconds(3));
        assertEquals("You have reached your device limit; activate this device for INR 49",
                ((TextView) dialog(player).getView().findViewById(R.id.dialog_message)).getText().toString());
    }
}
