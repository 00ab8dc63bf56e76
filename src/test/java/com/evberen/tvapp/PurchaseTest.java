package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.fragment.common.CustomDialogFragment;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.Channel;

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
 * Buying a package: on this Fire TV build the app's own rule answers with the subscribe message,
 * from the road block and a premium movie; a premium channel says where to subscribe.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class PurchaseTest {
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

    /** The dialog the activity shows, or null. */
    static CustomDialogFragment dialog(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomDialogFragment && fragment.isAdded()) return (CustomDialogFragment) fragment;
        }
        return null;
    }

    static Button button(CustomDialogFragment dialog, String label) {
        LinearLayout buttons = dialog.getView().findViewById(R.id.dialog_buttons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((Button) buttons.getChildAt(i)).getText().toString().equals(label)) return (Button) buttons.getChildAt(i);
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void subscribingFromTheRoadBlockShowsTheSubscribeMessageInsteadOfPackages() throws Exception {
        host.start(Host.launcherIntent());
        Intent next = host.nextStarted(WAIT);
        assertEquals(FragmentHelperActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity roadBlock = (FragmentActivity) host.start(next);
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_CENTER);

        CustomDialogFragment dialog = dialog(roadBlock);
        TextView message = dialog.getView().findViewById(R.id.dialog_message);
        assertEquals(roadBlock.getString(R.string.subscribe_msg), message.getText().toString());
        assertNull(host.nextStarted(Duration.ofSeconds(1)));

        button(dialog, roadBlock.getString(R.string.action_okay)).performClick();
        host.run(Duration.ofMillis(500));
        assertNull(dialog(roadBlock));
        assertFalse(roadBlock.isFinishing());
        assertTrue(roadBlock.findViewById(R.id.roadblock_subscribe).isShown());
    }

    /** Home, with a user signed in who holds neither the yuppflix package nor Telugu Prime's. */
    private MainActivity signedInHome() throws Exception {
        MainActivity main = BrowseTest.home(host);
        Viewer viewer = new Viewer();
        viewer.signIn(host, "919876543210");
        viewer.detach();
        return main;
    }

    @Test
    public void aPremiumMovieAsksASignedInViewerWithoutItsPackageToSubscribe() throws Exception {
        MainActivity main = signedInHome();
        BrowseTest.click(host, BrowseTest.top(main), item -> item instanceof Banner && "movie".equals(((Banner) item).getTargetType()));
        View subscribe = DetailsTest.find(BrowseTest.top(main).getView(), "Subscribe to Watch");
        while (!subscribe.isFocusable()) subscribe = (View) subscribe.getParent();
        subscribe.requestFocus();
        host.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        host.run(Duration.ofSeconds(2));

        TextView message = dialog(main).getView().findViewById(R.id.dialog_message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Subscribe to watch"));
        assertNull(host.nextStarted(Duration.ofSeconds(1)));
    }

    @Test
    public void aPremiumChannelTellsASignedInViewerWithoutItsPackageWhereToSubscribe() throws Exception {
        MainActivity main = signedInHome();
        BrowseTest.click(host, BrowseTest.top(main), item -> item instanceof Channel && "Telugu Prime".equals(((Channel) item).getChannelName()));
        FragmentActivity player = (FragmentActivity) host.start(host.nextStarted(WAIT));
        host.run(Duration.ofSeconds(3));

        View shown = dialog(player).getView();
        assertEquals("Subscribe to watch Telugu Prime", ((TextView) shown.findViewById(R.id.dialog_heading)).getText().toString());
        assertEquals("Visit our website or mobile app to subscribe.", ((TextView) shown.findViewById(R.id.dialog_sub_heading)).getText().toString());
    }
}
