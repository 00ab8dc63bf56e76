package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.test.platform.app.InstrumentationRegistry;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.player.exoplayer.ExoPlayerFragmentNew;
import com.evberen.tvapp.ui.fragment.player.exoplayer.LiveExoplayerFargment;
import com.evberen.tvapp.ui.fragment.player.exoplayer.PlaybackOverlayFragment;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.YuppFlixMovieDetailsResponse;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/** Playback: from a home row's card into PlayerActivity and its player fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class PlayerTest {
    private static final Duration WAIT = Viewer.WAIT;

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

    /** Clicks the first card of the home row with the given title, as OK on it does, and returns the card. */
    private static Object click(MainActivity main, String row) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (!(child instanceof RowsSupportFragment)) continue;
            RowsSupportFragment rows = (RowsSupportFragment) child;
            ObjectAdapter adapter = rows.getAdapter();
            for (int i = 0; i < adapter.size(); i++) {
                Object item = adapter.get(i);
                if (item instanceof ListRow && ((ListRow) item).getHeaderItem() != null
                        && row.equals(((ListRow) item).getHeaderItem().getName())) {
                    Object card = ((ListRow) item).getAdapter().get(0);
                    rows.getOnItemViewClickedListener().onItemClicked(null, card, null, (ListRow) item);
                    return card;
                }
            }
        }
        throw new AssertionError("No row " + row);
    }

    /** The player that the app asks for next. */
    private PlayerActivity player() throws Exception {
        return player(host.nextStarted(WAIT));
    }

    private PlayerActivity player(Intent next) throws Exception {
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        return (PlayerActivity) host.start(next);
    }

    /** The URI of the item the player was prepared with, or "". */
    private static String streamOf(Player player) {
        MediaItem item = player == null ? null : player.getCurrentMediaItem();
        return item == null || item.playbackProperties == null ? "" : item.playbackProperties.uri.toString();
    }

    /** Lets time pass until the condition holds, for at most WAIT. */
    private boolean until(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + WAIT.toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            host.run(Duration.ofMillis(100));
        }
        return true;
    }

    /** The live player that the app asks for next, which must be given the channel, once its stream plays. */
    private PlayerActivity livePlayer(String channelCode) throws Exception {
        Intent next = host.nextStarted(WAIT);
        assertNotNull("an activity was started", next);
        assertEquals(channelCode, ((Channel) next.getExtras().get(Constants.ITEM)).getChannelCode());
        PlayerActivity player = player(next);
        Fragment fragment = player.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        assertTrue(String.valueOf(fragment), fragment instanceof LiveExoplayerFargment);
        LiveExoplayerFargment live = (LiveExoplayerFargment) fragment;
        assertTrue(until(() -> streamOf(live.getPlayer()).endsWith("/streams/stream.mp4")));
        assertTrue(live.getPlayer().getPlayWhenReady());
        return player;
    }

    @Test
    public void aLiveChannelPlaysInTheLivePlayerAndChannelUpSwitchesToTheNext() throws Exception {
        MainActivity main = Viewer.home(host);
        click(main, "Live Channels");
        PlayerActivity player = livePlayer("tv9-news");

        // Once playing, paused and resumed, as a window shown over it does: the channel plays on.
        LiveExoplayerFargment live = (LiveExoplayerFargment) player.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        assertTrue(until(() -> live.getPlayer().isPlaying()));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        // As the system resumes an activity; callActivityOnResume alone leaves its fragments paused.
        ReflectionHelpers.callInstanceMethod(Activity.class, player, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "resume"));
        host.run(Duration.ofMillis(300));
        assertTrue(live.getPlayer().getPlayWhenReady());

        host.press(player, KeyEvent.KEYCODE_CHANNEL_UP);
        livePlayer("star-cinema");
    }

    /** Types the number on the remote's digit keys, then waits out the pause after the last one. */
    private void typeNumber(Activity activity, String number) throws Exception {
        for (char digit : number.toCharArray()) host.press(activity, KeyEvent.KEYCODE_0 + digit - '0');
        host.run(Duration.ofSeconds(3));
    }

    @Test
    public void aChannelNumberTypedOnHomePlaysThatChannelAndAnUnknownOneIsNotFound() throws Exception {
        MainActivity main = Viewer.home(host);
        // 102 is a channel's id, not its remote number.
        typeNumber(main, "102");
        assertEquals("Channel Not Found", ShadowToast.getTextOfLatestToast());
        assertNull(host.nextStarted(Duration.ZERO));

        typeNumber(main, "402");
        livePlayer("star-cinema");
    }

    /** The movie's details, as the details screen has them when Watch now is pressed. */
    private MovieDetail details(String code) throws Exception {
        MovieDetail[] found = new MovieDetail[1];
        YuppTVSDK.getInstance().getMediaManager().getYuppFlixMovieDetails(code, new MediaCatalogManager.MediaCatalogCallback<YuppFlixMovieDetailsResponse>() {
            @Override
            public void onSuccess(YuppFlixMovieDetailsResponse response) {
                found[0] = response.getMovieDetails();
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                throw new AssertionError(error.getMessage());
            }
        });
        assertTrue(until(() -> found[0] != null));
        return found[0];
    }

    /** Opens a movie from a home row, then does what its details' Watch now does. */
    private void watch(MainActivity main, String row, String code) throws Exception {
        click(main, row);
        host.run(Duration.ofSeconds(2));
        NavigationUtils.performItemClickNavigation(main, details(code), "details", null);
    }

    private static Fragment dialog(PlayerActivity player, String tag) {
        return player.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void aMovieWatchedFromItsDetailsPlaysAndDownShowsItsControls() throws Exception {
        MainActivity main = Viewer.home(host);
        watch(main, "Top Movies", "the-long-road");
        PlayerActivity player = player();

        Fragment fragment = player.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        assertTrue(String.valueOf(fragment), fragment instanceof ExoPlayerFragmentNew);
        ExoPlayerFragmentNew exo = (ExoPlayerFragmentNew) fragment;
        assertTrue(until(() -> streamOf(exo.player).endsWith("/streams/stream.mp4")));

        host.press(player, KeyEvent.KEYCODE_DPAD_DOWN);
        PlaybackOverlayFragment overlay = (PlaybackOverlayFragment) player.getSupportFragmentManager().findFragmentById(R.id.playback_overlay_fragment);
        assertTrue(overlay.isControlsOverlayVisible());
    }

    @Test
    public void aPremiumMovieAsksAGuestToSignInAndASignedInUserWithoutThePackToSubscribe() throws Exception {
        MainActivity main = Viewer.home(host);
        watch(main, "Top Movies", "night-heist");
        PlayerActivity player = player();
        assertTrue(until(() -> dialog(player, "dialog_pop_up_message") != null));
        assertEquals("", streamOf(((ExoPlayerFragmentNew) player.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment)).player));

        Viewer viewer = new Viewer();
        viewer.signIn(host, "919876543210");
        viewer.detach();
        NavigationUtils.performItemClickNavigation(main, details("night-heist"), "details", null);
        PlayerActivity again = player();
        assertTrue(until(() -> dialog(again, "dialog_info_message") != null));
        assertEquals("", streamOf(((ExoPlayerFragmentNew) again.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment)).player));
    }

    @Test
    public void aViewerWhoPausesAndLeavesTheRemoteIsAskedIfStillWatching() throws Exception {
        MainActivity main = Viewer.home(host);
        PreferenceUtils.instance(main).setLongPreference("pref_key_player_interaction_time", 1000);
        watch(main, "Top Movies", "the-long-road");
        PlayerActivity player = player();
        ExoPlayerFragmentNew exo = (ExoPlayerFragmentNew) player.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        assertTrue(until(() -> exo.player != null && exo.player.isPlaying()));
        host.press(player, KeyEvent.KEYCODE_MEDIA_PAUSE);

        host.run(Duration.ofMillis(1500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotNull(dialog(player, "dialog_player_interaction_message"));
    }
}
