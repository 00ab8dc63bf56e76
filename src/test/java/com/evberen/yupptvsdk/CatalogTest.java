package com.evberen.yupptvsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.evberen.yupptvsdk.UserTest.Outcome;
import com.evberen.yupptvsdk.enums.APIServer;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.enums.Product;
import com.evberen.yupptvsdk.enums.TargetPage;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.ChannelEPGResponse;
import com.evberen.yupptvsdk.model.ContinueWatching;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.Movie;
import com.evberen.yupptvsdk.model.SearchResponse;
import com.evberen.yupptvsdk.model.SectionData;
import com.evberen.yupptvsdk.model.SectionMetaData;
import com.evberen.yupptvsdk.model.StreamResponse;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.evberen.yupptvsdk.model.guide.EPGDay;
import com.evberen.yupptvsdk.model.guide.EPGEvent;
import com.evberen.yupptvsdk.model.guide.EPGGuideResponse;
import com.evberen.yupptvsdk.model.payment.PaymentResponse;
import com.evberen.yupptvsdk.model.search.SearchItem;
import com.evberen.yupptvsdk.model.stream.ChannelStreamResponse;
import com.evberen.yupptvsdk.model.user.User;
import com.evberen.yupptvsdk.rest.DataHelper;
import com.evberen.yupptvsdk.rest.network.RestAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ApiServer;
import stubs.server.PaymentRoutes;

/**
 * The browse, search, guide and player calls of MediaCatalogManager, made through the SDK against
 * the stand-in server and its catalog.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogTest {

    private static final long DAY = 86_400_000L;

    private ApiServer server;
    private MediaCatalogManager catalog;

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, Paths.get("stubs/server/data.json")).start();
        System.setProperty(RestAdapter.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
        YuppTVSDK.releaseInstance();
        clearStatic(RestAdapter.class, "sInstance");
        clearStatic(DataHelper.class, "mInstance");
        Outcome<String> init = new Outcome<>();
        YuppTVSDK.init(RuntimeEnvironment.getApplication(), Device.FIRETV, APIServer.PRODUCTION, new YuppTVSDK.YuppTVSDKCallback<String>() {
            @Override
            public void onSuccess(String response) {
                init.success.set(response);
            }

            @Override
            public void onFailure(Error error) {
                init.failure.set(error);
            }
        });
        init.await();
        catalog = YuppTVSDK.getInstance().getMediaManager();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(RestAdapter.BASE_URL_PROPERTY);
    }

    @Test
    public void sectionsDataAnswersTheAskedSectionsPageByPage() {
        Outcome<List<SectionMetaData>> meta = new Outcome<>();
        catalog.getSectionsMetadata(TargetPage.EVBEREN_HOME.getValue(), meta.media());
        List<String> codes = new ArrayList<>();
        for (SectionMetaData section : meta.await()) codes.add(section.getCode());
        assertEquals(List.of("continue-watching", "favourite_channels", "live-now", "live-channels", "top-movies", "popular-shows"), codes);

        // The app joins the codes with a trailing comma and asks for the first page with -1.
        Outcome<List<SectionData>> first = new Outcome<>();
        catalog.getSectionsData("live-channels,top-movies,", "latest", 2, -1, first.media());
        List<SectionData> rows = first.await();
        assertEquals(2, rows.size());
        assertEquals("live-channels", rows.get(0).getCode());
        assertEquals(List.of(101, 102), channelIds(rows.get(0).getData()));
        SectionData movies = rows.get(1);
        assertEquals(List.of("the-long-road", "river-song"), movieCodes(movies.getData()));
        assertEquals(1, movies.getLastIndex());

        Outcome<List<SectionData>> second = new Outcome<>();
        catalog.getSectionsData("top-movies", "latest", 2, movies.getLastIndex(), second.media());
        SectionData next = second.await().get(0);
        assertEquals(List.of("night-heist", "laugh-lines"), movieCodes(next.getData()));

        Outcome<List<SectionData>> last = new Outcome<>();
        catalog.getSectionsData("top-movies", "latest", 2, next.getLastIndex(), last.media());
        assertTrue(last.await().get(0).getData().isEmpty());
    }

    @Test
    public void searchAnswersMatchingTitlesOnlyPageByPage() throws Exception {
        // The app URL-encodes the query before the SDK sends it.
        Outcome<SearchResponse> light = new Outcome<>();
        catalog.getSearchResults(URLEncoder.encode("LIGHT", "UTF-8"), "all", 0, Product.EVBEREN, light.media());
        assertEquals(List.of("First Light", "City Lights"), titles(light.await()));
        assertFalse(light.await().getHasMoreResults());

        Outcome<SearchResponse> movies = new Outcome<>();
        catalog.getSearchResults(URLEncoder.encode("light", "UTF-8"), "movie", 0, Product.EVBEREN, movies.media());
        assertEquals(List.of("First Light"), titles(movies.await()));

        Outcome<SearchResponse> page0 = new Outcome<>();
        catalog.getSearchResults(URLEncoder.encode("r", "UTF-8"), "all", 0, Product.EVBEREN, page0.media());
        assertEquals(List.of("Star Cinema", "Telugu Prime", "The Long Road"), titles(page0.await()));
        assertTrue(page0.await().getHasMoreResults());
        Outcome<SearchResponse> page1 = new Outcome<>();
        catalog.getSearchResults(URLEncoder.encode("r", "UTF-8"), "all", 1, Product.EVBEREN, page1.media());
        assertEquals(List.of("River Song", "First Light"), titles(page1.await()));
        assertFalse(page1.await().getHasMoreResults());

        Outcome<List<String>> suggestions = new Outcome<>();
        catalog.getSearchSuggestions(URLEncoder.encode("night h", "UTF-8"), suggestions.media());
        assertEquals(List.of("Night Heist"), suggestions.await());
    }

    @Test
    public void aFreeChannelStreamsAndAPremiumOneNeedsItsPackage() throws Exception {
        Outcome<ChannelStreamResponse> free = new Outcome<>();
        catalog.getChannelStreamUrl(101, free.media());
        String url = free.await().getStreams().get(0).getStreamUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/media/stream.mp4")), in.readAllBytes());
        }

        Outcome<ChannelStreamResponse> guest = new Outcome<>();
        catalog.getChannelStreamUrl(103, guest.media());
        assertEquals(401, (int) guest.awaitFailure().getCode());

        signUp();
        Outcome<ChannelStreamResponse> unpaid = new Outcome<>();
        catalog.getChannelStreamUrl(103, unpaid.media());
        assertEquals(402, (int) unpaid.awaitFailure().getCode());
    }

    @Test
    public void aSettledPurchaseOpensTheMovieItsLicenceAndContinueWatching() throws Exception {
        signUp();
        String keyRequest = Base64.encodeToString("{\"kids\":[\"a2lkLTky\"],\"type\":\"temporary\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertNull(licence(keyRequest));
        Outcome<StreamResponse> unpaid = new Outcome<>();
        catalog.getMovieStream(203, unpaid.media());
        assertEquals(402, (int) unpaid.awaitFailure().getCode());

        Outcome<PaymentResponse> bought = new Outcome<>();
        YuppTVSDK.getInstance().getPaymentManager().buyYuppFlixPackageWithCard("Vijay Rao", "4111111111111111", "12/30", "123", "500001", "203", bought.payment());
        PaymentRoutes.settleTransaction(server, bought.await().getTranscationId());

        Outcome<StreamResponse> paid = new Outcome<>();
        catalog.getMovieStream(203, paid.media());
        assertEquals(9203, paid.await().getStreams().get(0).getPartnerStreamId());
        JSONObject key = new JSONObject(new String(licence(keyRequest), StandardCharsets.UTF_8)).getJSONArray("keys").getJSONObject(0);
        assertEquals("a2lkLTky", key.getString("kid"));
        assertFalse(key.getString("k").isEmpty());

        Outcome<List<SectionData>> watching = new Outcome<>();
        catalog.getSectionsData("continue-watching", "latest", 10, -1, watching.media());
        ContinueWatching item = (ContinueWatching) watching.await().get(0).getData().get(0);
        assertEquals("night-heist", item.getTargetInfo().getContentCode());
    }

    @Test
    public void theGuideAnswersEachChannelsDayAndOnlyAiredProgrammesStream() {
        int zone = TimeZone.getDefault().getRawOffset();
        Outcome<List<EPGDay>> days = new Outcome<>();
        catalog.getEPGDates(zone, days.media());
        long start = 0;
        for (EPGDay day : days.await()) if (day.getDayOffset() == 0) start = day.getStartEpoch();
        assertEquals(0, (start + zone) % DAY);

        Outcome<List<EPGGuideResponse>> guide = new Outcome<>();
        catalog.getChannelsGuideEPG("103,101,", start, 0L, 0, guide.media());
        List<EPGGuideResponse> channels = guide.await();
        assertEquals(2, channels.size());
        assertEquals(103, channels.get(0).getChannelId());
        List<EPGEvent> events = channels.get(1).getEpgs();
        assertTrue(events.get(0).getStartTime() <= start && events.get(0).getEndTime() > start);
        assertTrue(events.get(events.size() - 1).getEndTime() >= start + DAY);
        for (int i = 1; i < events.size(); i++) assertEquals(events.get(i - 1).getEndTime(), events.get(i).getStartTime());

        Outcome<List<ChannelEPGResponse>> yesterday = new Outcome<>();
        catalog.getChannelEPG("tv9-news", -1, 1, yesterday.media());
        ProgramEPG aired = yesterday.await().get(0).getEpgs().get(0);
        assertTrue(aired.isPlayable());
        Outcome<ChannelStreamResponse> catchup = new Outcome<>();
        catalog.getEPGStreamUrl(aired.getId(), catchup.media());
        assertNotNull(catchup.await().getStreams().get(0).getStreamUrl());

        Outcome<List<ChannelEPGResponse>> tomorrow = new Outcome<>();
        catalog.getChannelEPG("tv9-news", 1, 1, tomorrow.media());
        ProgramEPG coming = tomorrow.await().get(0).getEpgs().get(0);
        assertFalse(coming.isPlayable());
        Outcome<ChannelStreamResponse> early = new Outcome<>();
        catalog.getEPGStreamUrl(coming.getId(), early.media());
        assertEquals(404, (int) early.awaitFailure().getCode());
    }

    /** Signs a new user up through the SDK; the user holds no package. */
    private void signUp() {
        Outcome<User> user = new Outcome<>();
        YuppTVSDK.getInstance().getUserManager().registerUser("viewer@example.org", "919800000042", "secret-42", null, false, user.user());
        user.await();
    }

    /** The DRM licence call runs on the calling thread, as the player makes it. */
    private byte[] licence(String keyRequest) throws Exception {
        AtomicReference<byte[]> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(catalog.getALTDRMLicense(keyRequest, "widevine", 9203)));
        thread.start();
        thread.join(10_000);
        return result.get();
    }

    private static List<Integer> channelIds(List<?> items) {
        List<Integer> ids = new ArrayList<>();
        for (Object item : items) ids.add(((Channel) item).getChannelId());
        return ids;
    }

    private static List<String> movieCodes(List<?> items) {
        List<String> codes = new ArrayList<>();
        for (Object item : items) codes.add(((Movie) item).getCode());
        return codes;
    }

    private static List<String> titles(SearchResponse response) {
        List<String> titles = new ArrayList<>();
        for (SearchItem item : response.getResults()) titles.add(item.getDisplay().getTitle());
        return titles;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

}
