package com.galsavik.jioads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

import com.galsavik.jioads.adinterfaces.JioAdError;
import com.galsavik.jioads.adinterfaces.JioAdListener;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.screensaver.JioAdVideoManager;
import com.galsavik.jioads.util.SPHelper;
import com.galsavik.jioads.webviewhandler.JioWebViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ApiServer;

/**
 * An in-stream video ad view asks the stand-in ad server (through ApiServer) for its spot's ad,
 * as JioAdsManager does, and reports each step to its JioAdListener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JioAdViewTest {

    private ApiServer server;
    private Context context;
    private String base;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ApiServer(0, Paths.get("stubs/server/data.json")).start();
        base = "http://127.0.0.1:" + server.getPort() + "/";
        System.setProperty("evberen.api.url", base);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("evberen.api.url");
    }

    private JioAdView request(String spot) {
        JioAdView view = new JioAdView(context, spot, JioAdView.AD_TYPE.INSTREAM_VIDEO);
        view.setAdListener(new JioAdListener() {
            @Override public void onAdReceived(JioAdView v) { events.add("received"); }
            @Override public void onAdPrepared(JioAdView v) { events.add("prepared"); }
            @Override public void onAdMediaEnd(JioAdView v) { events.add("end"); }
            @Override public void onAdFailedToLoad(JioAdView v, JioAdError e) { events.add("failed"); }
        });
        view.disableFocus();
        view.cacheAd();
        return view;
    }

    /** Runs the main looper (and the media player's clock) until the event arrives, for 10 s at most. */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void knownSpotIsPreparedAndPlaysToItsEnd() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "media/ad.mp4"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        JioAdView view = request("st4ndin1");
        await("prepared");
        new FrameLayout(context).addView(view);
        view.loadAd();
        await("end");
        assertEquals(Arrays.asList("received", "prepared", "end"), events);
    }

    @Test
    public void anAdWhoseMediaFailsMidPlayReportsAFailure() throws Exception {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(1000, 0);
        media.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "media/ad.mp4"), media);
        JioAdView view = request("st4ndin1");
        await("prepared");
        new FrameLayout(context).addView(view);
        view.loadAd();
        await("failed");
        // The app goes back to its content only when the ad fails or closes, not on a media end.
        assertEquals(Arrays.asList("received", "prepared", "failed"), events);
    }

    @Test
    public void offlineTrackersLeftPendingAreFiredLater() throws Exception {
        List<String> fired = new CopyOnWriteArrayList<>();
        server.httpServer().createContext("/fired/", x -> {
            fired.add(x.getRequestURI().getPath());
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        // An offline ad whose midpoint and third quartile trackers could not be sent at the time.
        String media = "{\"ads\":[{\"trackingEvents\":{\"midpoint\":[\"" + base + "fired/midpoint\"],"
                + "\"thirdQuartile\":[\"" + base + "fired/thirdQuartile\"]}}]}";
        SPHelper.INSTANCE.getSharedPreference(context, "offline_video_cache_pref").edit()
                .putString("mediaTrackers", "[{\"mediaFilePath\":\"ad.mp4\",\"mediaObject\":" + quote(media) + "}]")
                .putString("trackerStats", "[{\"mediaURL\":\"ad.mp4\",\"mCCB\":\"\",\"mStats\":[3,4]}]")
                .commit();
        new JioAdVideoManager(context, "st4ndin1").firePendingTrackers();
        for (int i = 0; i < 100 && fired.size() < 2; i++) Thread.sleep(50);
        fired.sort(null);
        assertEquals(Arrays.asList("/fired/midpoint", "/fired/thirdQuartile"), fired);
    }

    private static String quote(String text) {
        return "\"" + text.replace("\"", "\\\"") + "\"";
    }

    @Test
    public void unknownSpotReportsAFailure() throws Exception {
        request("n0such01");
        await("failed");
        assertEquals(Arrays.asList("failed"), events);
    }

    /** An html ad's web view, made and loaded as JioAdViewController does for a display ad. */
    private JioWebViewController webAd() {
        JioAdView view = new JioAdView(context, "st4ndin1", JioAdView.AD_TYPE.DYNAMIC_DISPLAY);
        JioWebViewController web = new JioWebViewController(context, view.getMJioAdViewListener$firetv(), false);
        web.setAdView(view);
        web.loadAd("<html><body><img src=\"pixel.gif\"></body></html>", new JioWebViewController.WVListener() {
            @Override public void onAdLoaded() { events.add("loaded"); }
            @Override public void onError(String error) { events.add("failed"); }
        });
        return web;
    }

    private static WebResourceRequest webRequest(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** Lets an app of that name open VIEW intents for the scheme, as an installed app would. */
    private void install(String app, String scheme) {
        ComponentName name = new ComponentName(app, app + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private String clickOpens(JioWebViewController web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, webRequest(url, true));
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        return opened == null ? null : opened.getDataString();
    }

    @Test
    public void aFailedImageInsideAWebAdDoesNotFailTheAd() {
        JioWebViewController web = webAd();
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, webRequest("http://127.0.0.1/pixel.gif", false), error);
        assertEquals(Collections.emptyList(), events);
        shadowOf(web).getWebViewClient().onReceivedError(web, webRequest("http://127.0.0.1/", true), error);
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void anIntentClickOpensItsFallbackWhateverExtraFollowsIt() {
        install("com.example.browser", "https");
        assertEquals("https://example.com/", clickOpens(webAd(),
                "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https://example.com/;S.title=Scan;end"));
    }

    @Test
    public void anIntentClickOpensTheAppWhenItIsInstalled() {
        install("com.example.browser", "https");
        install("com.example.scan", "zxing");
        JioWebViewController web = webAd();
        assertEquals("zxing://scan/", clickOpens(web, "intent://scan/#Intent;scheme=zxing;end"));
        assertEquals("zxing://scan/", clickOpens(web,
                "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https://example.com/;end"));
    }

    @Test
    public void aWebAdThatWasNeverShownIsStillDestroyed() {
        JioWebViewController web = new JioWebViewController(context, null, false);
        web.destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
