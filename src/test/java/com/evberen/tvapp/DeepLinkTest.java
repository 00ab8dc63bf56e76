package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.evberen.start.Host;
import com.evberen.tvapp.ui.activity.PlayerActivity;
import com.evberen.tvapp.ui.activity.SplashActivity;
import com.evberen.tvapp.util.Constants;
import com.evberen.yupptvsdk.model.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stubs.server.ApiServer;

/** Deep links: a partner's VIEW link reaches the splash through the manifest and plays what it names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class DeepLinkTest {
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
    public void aPartnerLiveLinkOpensThePlayerOnTheNamedChannel() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://com.evberen.androidtv/live/play?partner_id=20&code=tv9-news"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(1, found.size());
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        host.start(link.setClassName(link.getPackage(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Intent next = host.nextStarted(Duration.ofSeconds(20));
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        Parcelable item = next.getParcelableExtra(Constants.ITEM);
        assertTrue(String.valueOf(item), item instanceof Channel);
        assertEquals("tv9-news", ((Channel) item).getChannelCode());
    }

    @Test
    public void launcherExtrasWithAnIntegerContentIdOpenThePlayerOnTheNamedChannel() throws Exception {
        host.start(Host.launcherIntent().putExtra("contentID", 20).putExtra("contentCode", "tv9-news")
                .putExtra("contentType", "live-channel"));
        Intent next = host.nextStarted(Duration.ofSeconds(20));
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        Parcelable item = next.getParcelableExtra(Constants.ITEM);
        assertTrue(String.valueOf(item), item instanceof Channel);
        assertEquals("tv9-news", ((Channel) item).getChannelCode());
    }
}
