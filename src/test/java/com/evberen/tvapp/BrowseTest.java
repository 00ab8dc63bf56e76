package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.GridFragment;
import com.evberen.tvapp.ui.fragment.SectionFragment;
import com.evberen.tvapp.ui.fragment.ViewPagerFragment;
import com.evberen.tvapp.ui.fragment.details.YuppFlixMovieDetailsFragment;
import com.evberen.tvapp.ui.widget.helper.YuppHeaderItem;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.yupptvsdk.model.Banner;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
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
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.ApiServer;

/** Browsing from the home screen: menu pages, view-all grids, banners and catch-up by channel and day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class BrowseTest {
    static final Duration WAIT = Duration.ofSeconds(20);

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

    /** Starts the app from the launcher, skips the road block and returns the home screen. */
    static MainActivity home(Host host) throws Exception {
        host.start(Host.launcherIntent());
        Activity roadBlock = host.start(host.nextStarted(WAIT));
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(roadBlock, KeyEvent.KEYCODE_DPAD_CENTER);
        MainActivity main = (MainActivity) host.start(host.nextStarted(WAIT));
        host.run(Duration.ofSeconds(5));
        return main;
    }

    static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
    }

    static RowsSupportFragment rows(Fragment page) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof RowsSupportFragment) return (RowsSupportFragment) child;
        }
        throw new AssertionError("no rows in " + page);
    }

    /** Clicks the first item that matches, through the page's own click listener, and waits for the server. */
    static Object click(Host host, Fragment page, Predicate<Object> which) throws Exception {
        RowsSupportFragment rows = rows(page);
        ObjectAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            if (!(adapter.get(i) instanceof ListRow)) continue;
            ListRow row = (ListRow) adapter.get(i);
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Object item = row.getAdapter().get(j);
                if (!which.test(item)) continue;
                rows.getOnItemViewClickedListener().onItemClicked(null, item, null, row);
                host.run(Duration.ofSeconds(3));
                return item;
            }
        }
        throw new AssertionError("nothing to click in " + page);
    }

    static List<String> rowNames(Fragment page) {
        List<String> names = new ArrayList<>();
        ObjectAdapter adapter = rows(page).getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            Object row = adapter.get(i);
            if (row instanceof ListRow && ((ListRow) row).getHeaderItem() != null) names.add(((ListRow) row).getHeaderItem().getName());
        }
        return names;
    }

    static Predicate<Object> menu(String code) {
        return item -> item instanceof Menu && code.equals(((Menu) item).getCode());
    }

    @Test
    public void theLiveMenuOpensThePageOfLiveRows() throws Exception {
        MainActivity main = home(host);
        click(host, top(main), menu("live"));

        Fragment live = top(main);
        assertTrue(live instanceof SectionFragment);
        assertTrue(rowNames(live).toString(), rowNames(live).contains("Live Channels"));
        assertTrue(rowNames(live).toString(), rowNames(live).contains("On Now"));
    }

    @Test
    public void viewAllOnAHomeRowOpensTheWholeSectionAsAGrid() throws Exception {
        MainActivity main = home(host);
        NavigationUtils.performViewAllNavigation(main, "", new YuppHeaderItem(9, "Top Movies", "top-movies", "movie"),
                ScreenType.SECTION_SCREEN, "Home");
        host.run(Duration.ofSeconds(3));

        Fragment grid = top(main);
        assertTrue(grid instanceof GridFragment);
        VerticalGridSupportFragment cards = null;
        for (Fragment child : grid.getChildFragmentManager().getFragments()) {
            if (child instanceof VerticalGridSupportFragment) cards = (VerticalGridSupportFragment) child;
        }
        assertNotNull(cards);
        assertEquals(4, cards.getAdapter().size());
    }

    @Test
    public void aMovieBannerOpensTheMoviesDetails() throws Exception {
        MainActivity main = home(host);
        click(host, top(main), item -> item instanceof Banner && "movie".equals(((Banner) item).getTargetType()));

        assertTrue(top(main) instanceof YuppFlixMovieDetailsFragment);
        assertEquals("night-heist", top(main).getArguments().getString(Constants.ITEM_CODE));
    }

    @Test
    public void aCatchUpChannelShowsItsDaysAndAPastProgrammePlays() throws Exception {
        MainActivity main = home(host);
        click(host, top(main), menu("catchup"));
        click(host, top(main), item -> true);

        Fragment channel = top(main);
        assertTrue(channel instanceof ViewPagerFragment);
        Fragment days = null;
        for (Fragment child : channel.getChildFragmentManager().getFragments()) {
            if (child instanceof SectionFragment && days == null) days = child;
        }
        assertNotNull(days);
        assertTrue(rowNames(days).toString(), rowNames(days).contains("Yesterday"));
        click(host, days, item -> item instanceof ProgramEPG && !((ProgramEPG) item).isLive() && ((ProgramEPG) item).isPlayable());

        Intent player = host.nextStarted(WAIT);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());

        // The channel's second page (its best of catch-up) opens too.
        ViewPager pager = channel.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        host.run(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
    }
}
