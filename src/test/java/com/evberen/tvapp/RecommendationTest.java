package com.evberen.tvapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recommendation.app.ContentRecommendation;

import com.evberen.start.Host;
import com.evberen.tvapp.recommendation.RecommendationsService;
import com.evberen.tvapp.recommendation.model.RecommendedProgram;
import com.evberen.tvapp.ui.activity.MainActivity;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.activity.SplashActivity;
import com.evberen.tvapp.util.Constants;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.TVShowEpisodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stubs.server.ApiServer;

/** Home-screen recommendations: a signed-in user's continue-watching items become cards, and a card opens its content. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class RecommendationTest {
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

    /** A stream call of the SDK for something to watch. */
    private interface Watch {
        void stream(MediaCatalogManager media, MediaCatalogManager.MediaCatalogCallback<StreamResponse> callback);
    }

    /** The one card on the home screen after the user has watched what the call streams. */
    private Notification cardAfter(Watch watch) throws Exception {
        MainActivity main = Viewer.home(host);
        viewer.signIn(host, "919876543210");
        // Streaming the item puts it in the user's continue-watching list, as the player does.
        Object[] stream = new Object[1];
        watch.stream(YuppTVSDK.getInstance().getMediaManager(), new MediaCatalogManager.MediaCatalogCallback<StreamResponse>() {
            @Override
            public void onSuccess(StreamResponse response) {
                stream[0] = response;
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                stream[0] = error;
            }
        });
        host.run(Duration.ofSeconds(1));
        assertTrue(String.valueOf(stream[0]), stream[0] instanceof StreamResponse);

        // Leaving the home screen updates the recommendations; the system then runs the card service.
        Viewer.settings(host, main);
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecommendationsService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(RecommendationsService.class, update).create().startCommand(0, 1);
        host.run(Duration.ofSeconds(3));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> cards = shadowOf(notifications).getAllNotifications();
        assertEquals(1, cards.size());
        return cards.get(0);
    }

    @Test
    public void aWatchedMovieBecomesACardThatOpensTheApp() throws Exception {
        Notification card = cardAfter((media, callback) -> media.getMovieStream(201, callback));
        assertEquals("The Long Road", card.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(card.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        RecommendedProgram program = (RecommendedProgram) open.getSerializableExtra(Constants.ITEM_APP_RECOMMENDATION);
        assertEquals("the-long-road", program.getContentCode());
        Bundle info = card.extras.getBundle("android.CONTENT_INFO_EXTENSIONS");
        assertArrayEquals(new String[]{ContentRecommendation.CONTENT_TYPE_MOVIE}, info.getStringArray("android.contentType"));
    }

    @Test
    public void aWatchedEpisodesCardOpensThatEpisodeInThePlayer() throws Exception {
        Notification card = cardAfter((media, callback) -> media.getTVShowEpisodeStream(301, 3102, callback));
        assertEquals("The Lift", card.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(card.contentIntent).getSavedIntent();
        RecommendedProgram program = (RecommendedProgram) open.getSerializableExtra(Constants.ITEM_APP_RECOMMENDATION);
        // The card's running time is the episode's length in seconds.
        assertEquals(program.getDuration() / 1000, card.extras.getBundle("android.CONTENT_INFO_EXTENSIONS").getLong("android.contentLength"));

        host.start(open);
        Intent play = host.nextStarted(Viewer.WAIT);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("city-lights-s1e2", ((TVShowEpisodes) play.getParcelableExtra(Constants.ITEM)).getCode());
    }
}
