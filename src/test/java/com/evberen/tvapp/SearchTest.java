package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.fragment.search.SearchFragment;
import com.evberen.yupptvsdk.model.search.SearchItem;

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

/** Search from the home screen's header: typing on the on-screen keyboard suggests and lists what matches, and a result opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class SearchTest {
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
    public void typingNewsListsTheMatchingChannelAndOkPlaysIt() throws Exception {
        MainActivity main = Viewer.home(host);
        Viewer.select(host, main, main.findViewById(R.id.search_icon));
        Fragment search = main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        assertTrue(String.valueOf(search), search instanceof SearchFragment);

        // The suggestion row shows while the typed text has suggestions ("new" and "news").
        RecyclerView suggestions = search.getView().findViewById(R.id.search_suggestion_view);
        for (char key : "news".toCharArray()) {
            Viewer.type((SearchFragment) search, R.xml.keyboard_search_without_num_keys, String.valueOf(key));
            host.run(Duration.ofMillis(500));
            assertEquals("after " + key, suggestions.getAdapter().getItemCount() > 0, suggestions.getVisibility() == View.VISIBLE);
        }
        host.run(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, suggestions.getVisibility());

        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) search.getChildFragmentManager().findFragmentById(R.id.search_results_frame);
        ObjectAdapter results = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) titles.add(((SearchItem) results.get(i)).getDisplay().getTitle());
        assertEquals(Arrays.asList("TV Nine News"), titles);

        // OK on the channel plays it.
        grid.getOnItemViewClickedListener().onItemClicked(null, results.get(0), null, null);
        Intent play = host.nextStarted(Viewer.WAIT);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
    }

    /** The marker words that a card shows. */
    private static List<String> markers(View view) {
        List<String> shown = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) shown.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) shown.addAll(markers(((ViewGroup) view).getChildAt(i)));
        return shown;
    }

    @Test
    public void aResultCardReusedForAnItemWithoutAMarkerDropsTheOldOne() throws Exception {
        MainActivity main = Viewer.home(host);
        Viewer.select(host, main, main.findViewById(R.id.search_icon));
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        for (char key : "light".toCharArray()) {
            Viewer.type(search, R.xml.keyboard_search_without_num_keys, String.valueOf(key));
            host.run(Duration.ofMillis(500));
        }
        host.run(Duration.ofSeconds(2));
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) search.getChildFragmentManager().findFragmentById(R.id.search_results_frame);
        ObjectAdapter results = grid.getAdapter();

        // Of First Light and City Lights only the premium movie carries a marker; one card shows it and then the
        // show, as a scrolled grid does.
        Object movie = null, show = null;
        for (int i = 0; i < results.size(); i++) {
            if (!(results.get(i) instanceof SearchItem)) continue;
            SearchItem item = (SearchItem) results.get(i);
            if (item.getDisplay().getMarkers().isEmpty()) show = item;
            else movie = item;
        }
        assertEquals("First Light", ((SearchItem) movie).getDisplay().getTitle());
        Presenter presenter = results.getPresenter(movie);
        Presenter.ViewHolder card = presenter.onCreateViewHolder((ViewGroup) grid.getView());
        presenter.onBindViewHolder(card, movie);
        assertTrue(markers(card.view).contains("Premium"));
        presenter.onBindViewHolder(card, show);
        assertTrue(markers(card.view).toString(), !markers(card.view).contains("Premium"));
    }
}
