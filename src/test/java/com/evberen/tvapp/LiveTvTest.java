package com.evberen.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;

import com.android.providers.tv.TvProvider;
import com.evberen.player.DemoPlayer;
import com.evberen.start.Host;
import com.evberen.tvapp.livetv.RichFeedUtil;
import com.evberen.tvapp.livetv.RichTvInputService;
import com.evberen.tvapp.livetv.SampleJobService;
import com.google.android.exoplayer2.Player;
import com.google.android.media.tv.companionlibrary.BaseTvInputService;
import com.google.android.media.tv.companionlibrary.EpgSyncJobService;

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
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ApiServer;

/**
 * The live-TV input's feed: the XMLTV pages the app fetches, written by the sync job into the system's TV provider,
 * and the input's session playing a tuned channel's programme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class LiveTvTest {
    private static final String INPUT_ID = "com.evberen.firetv/com.evberen.tvapp.livetv.RichTvInputService";
    @Rule
    public TemporaryFolder screens = new TemporaryFolder();
    private ApiServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        host = new Host(screens.getRoot());
        // The feed's listing is static, and outlives a test in Robolectric's class loader as it does not a process.
        RichFeedUtil.allChannelsList = null;
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    @Test
    public void theHomeScreenFeedsTheServersChannelsAndProgramsToTheTvProvider() throws Exception {
        Viewer.home(host);
        host.run(Duration.ofSeconds(2));
        sync();

        List<String> channels = new ArrayList<>();
        List<String> programs = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app().getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(TvContract.Channels.CONTENT_URI)) {
                channels.add(insert.getContentValues().getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME));
            } else if (insert.getUri().equals(TvContract.Programs.CONTENT_URI)) {
                for (ContentValues values : insert.getBulkContentValues()) programs.add(values.getAsString(TvContract.Programs.COLUMN_TITLE));
            }
        }
        assertEquals(Arrays.asList("Star News", "Gemini Movies", "Music Live"), channels);
        assertTrue(programs.toString(), programs.contains("Matinee") && programs.contains("Top Ten"));
    }

    @Test
    public void afterABootWithNoSyncPendingTheBootReceiverFetchesTheFeedAgain() throws Exception {
        Viewer.home(host);
        host.run(Duration.ofSeconds(2));
        JobScheduler scheduler = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancelAll();

        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run(Duration.ofSeconds(3));
        syncJob();
    }

    @Test
    public void tuningToAChannelOfTheFeedPlaysTheMediaTheServerServes() throws Exception {
        // The system's TV provider, which the sync writes and the input reads.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        Viewer.home(host);
        host.run(Duration.ofSeconds(2));
        sync();
        long channel = -1;
        try (Cursor channels = app().getContentResolver().query(TvContract.Channels.CONTENT_URI, null,
                TvContract.Channels.COLUMN_DISPLAY_NAME + "=?", new String[]{"Music Live"}, null)) {
            if (channels.moveToFirst()) channel = channels.getLong(channels.getColumnIndex(TvContract.Channels._ID));
        }

        // The TV app opens a session of the input and tunes it to the channel, which airs all day.
        RichTvInputService input = Robolectric.buildService(RichTvInputService.class).create().get();
        BaseTvInputService.Session session = input.onCreateSession(INPUT_ID);
        assertTrue(session.onTune(TvContract.buildChannelUri(channel)));
        Field field = DemoPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        Player player = (Player) field.get(session.getTvPlayer());
        assertTrue(player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/streams/stream.mp4"));
        for (int i = 0; i < 100 && !player.isPlaying(); i++) host.run(Duration.ofMillis(100));
        assertTrue("plays, in state " + player.getPlaybackState(), player.isPlaying());
        session.onRelease();
    }

    /** The system runs the scheduled sync job. */
    private void sync() throws Exception {
        JobInfo job = syncJob();
        SampleJobService service = Robolectric.buildService(SampleJobService.class).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        host.run(Duration.ofSeconds(2));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The one pending job: the periodic guide sync of the app's TV input. */
    private static JobInfo syncJob() {
        List<JobInfo> jobs = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(SampleJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(INPUT_ID, jobs.get(0).getExtras().getString(EpgSyncJobService.BUNDLE_KEY_INPUT_ID));
        return jobs.get(0);
    }
}
