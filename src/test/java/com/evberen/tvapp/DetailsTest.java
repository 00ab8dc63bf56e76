package com.evberen.tvapp;

import static com.evberen.tvapp.BrowseTest.click;
import static com.evberen.tvapp.BrowseTest.home;
import static com.evberen.tvapp.BrowseTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.details.TvShowDetailsFragment;
import com.evberen.tvapp.ui.fragment.details.YuppFlixMovieDetailsFragment;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.TVShow;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.model.user.UserFavAndWatchList;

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
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.UserRoutes;

/** The details pages of a movie and a TV show, and the watch-list button and the favourites row it fills. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class DetailsTest {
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

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The viewer signs in with this box's token, entered on the website. */
    private void signIn() throws Exception {
        YuppTVSDK.getInstance().getStatusManager().getDeviceActivationToken(new StatusManager.StatusCallback<String>() {
            @Override
            public void onSuccess(String token) {
                UserRoutes.activateToken(server, token, "asha@example.com");
                YuppTVSDK.getInstance().getUserManager().loginWithToken(new UserManager.UserCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                    }

                    @Override
                    public void onFailure(Error error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(Error error) {
                throw new AssertionError(error.getMessage());
            }
        });
        host.run(Duration.ofSeconds(2));
    }

    /** Moves the focus to the control that shows the text, as the viewer does with the arrows, and presses OK. */
    private void select(MainActivity main, View page, String text) throws Exception {
        View view = find(page, text);
        assertTrue(text + " in " + texts(page), view != null);
        while (!view.isFocusable()) view = (View) view.getParent();
        view.requestFocus();
        host.run(Duration.ofSeconds(1));
        host.press(main, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private Fragment openMovie(MainActivity main, String code) throws Exception {
        click(host, top(main), item -> item instanceof Movie && code.equals(((Movie) item).getCode()));
        Fragment details = top(main);
        assertTrue(details instanceof YuppFlixMovieDetailsFragment);
        return details;
    }

    @Test
    public void aMovieCardShowsTheMovieAndWatchNowPlaysIt() throws Exception {
        MainActivity main = home(host);
        signIn();
        Fragment details = openMovie(main, "the-long-road");
        String shown = texts(details.getView());
        assertTrue(shown, shown.contains("[The Long Road]") && shown.contains("[Two brothers drive across the country.]"));

        select(main, details.getView(), "Watch Now");
        Intent player = host.nextStarted(BrowseTest.WAIT);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void aShowListsItsEpisodesAndAnEpisodePlays() throws Exception {
        MainActivity main = home(host);
        signIn();
        click(host, top(main), item -> item instanceof TVShow);
        Fragment details = top(main);
        assertTrue(details instanceof TvShowDetailsFragment);
        String shown = texts(details.getView());
        assertTrue(shown, shown.contains("[Moving In]") && shown.contains("[Festival]"));

        select(main, details.getView(), "Power Cut");
        Intent player = host.nextStarted(BrowseTest.WAIT);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void aSeasonWithoutEpisodesEmptiesTheGridAndPlayWorksAgainAfterIt() throws Exception {
        MainActivity main = home(host);
        signIn();
        click(host, top(main), item -> item instanceof TVShow);
        Fragment details = top(main);
        select(main, details.getView(), "Season 2");
        host.run(Duration.ofSeconds(2));
        String shown = texts(details.getView());
        assertTrue(shown, shown.contains("[0 Episode]") && !shown.contains("[Moving In]"));
        select(main, details.getView(), "Play S2 E1");
        host.run(Duration.ofSeconds(1));

        select(main, details.getView(), "Season 1");
        host.run(Duration.ofSeconds(2));
        select(main, details.getView(), "Play S1 E1");
        Intent player = host.nextStarted(BrowseTest.WAIT);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void aSignedInViewerAddsAMovieToTheWatchList() throws Exception {
        MainActivity main = home(host);
        signIn();
        Fragment details = openMovie(main, "river-song");
        assertTrue(texts(details.getView()).contains("[Add to Watchlist]"));

        select(main, details.getView(), "Add to Watchlist");
        host.run(Duration.ofSeconds(2));
        String shown = texts(details.getView());
        assertTrue(shown, shown.contains("[Remove from Watchlist]"));

        // Back home the movie is in the favourites row, and it reopens as on the list.
        host.press(main, KeyEvent.KEYCODE_BACK);
        host.run(Duration.ofSeconds(3));
        List<String> favourites = new ArrayList<>();
        ObjectAdapter rows = BrowseTest.rows(top(main)).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            ObjectAdapter row = rows.get(i) instanceof ListRow ? ((ListRow) rows.get(i)).getAdapter() : null;
            for (int j = 0; row != null && j < row.size(); j++) {
                if (row.get(j) instanceof UserFavAndWatchList) favourites.add(((UserFavAndWatchList) row.get(j)).getTargetInfo().getContentCode());
            }
        }
        assertEquals(BrowseTest.rowNames(top(main)).toString(), Arrays.asList("river-song"), favourites);
        shown = texts(openMovie(main, "river-song").getView());
        assertTrue(shown, shown.contains("[Remove from Watchlist]"));
    }
}
