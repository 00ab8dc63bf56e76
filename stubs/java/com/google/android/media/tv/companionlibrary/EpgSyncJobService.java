/*
 * Stand-in for the Android TV companion library's EpgSyncJobService (no registry serves the
 * library): a JobService that writes the channels and programs its subclass supplies into the
 * system's TV provider, and the static calls that schedule it with the JobScheduler.
 */
package com.google.android.media.tv.companionlibrary;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.PersistableBundle;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;
import com.google.android.media.tv.companionlibrary.utils.TvContractUtils;
import com.google.android.media.tv.companionlibrary.utils.YuppLog;

import java.util.List;

public abstract class EpgSyncJobService extends JobService {
    private static final String TAG = "EpgSyncJobService";
    /** Preferences that keep the input id of the periodic sync. */
    public static final String PREFERENCE_EPG_SYNC = "preference_epg_sync";
    /** Key of the input id, in those preferences and in the job's extras. */
    public static final String BUNDLE_KEY_INPUT_ID = "bundle_key_input_id";
    private static final int PERIODIC_SYNC_JOB_ID = 0;
    private static final int REQUEST_SYNC_JOB_ID = 1;
    private static final long PERIODIC_SYNC_INTERVAL_MS = 12 * 60 * 60 * 1000L;
    /** How far ahead programs are written, longer than the interval so the guide never runs dry. */
    private static final long SYNC_WINDOW_MS = 48 * 60 * 60 * 1000L;

    /** The channels to write; null when none are at hand, which leaves the provider as it is. */
    public abstract List<Channel> getChannels();

    /** The programs of a channel, written with getChannels' row ids, between startMs and endMs. */
    public abstract List<Program> getProgramsForChannel(Uri channelUri, Channel channel,
            long startMs, long endMs);

    /** Schedules a sync every 12 hours, kept across reboots, and remembers the input id. */
    public static void setUpPeriodicSync(Context context, String inputId, ComponentName jobService) {
        context.getSharedPreferences(PREFERENCE_EPG_SYNC, Context.MODE_PRIVATE).edit()
                .putString(BUNDLE_KEY_INPUT_ID, inputId).apply();
        schedule(context, new JobInfo.Builder(PERIODIC_SYNC_JOB_ID, jobService)
                .setPeriodic(PERIODIC_SYNC_INTERVAL_MS).setPersisted(true), inputId);
    }

    /** Schedules one sync to run at once. */
    public static void requestImmediateSync(Context context, String inputId, ComponentName jobService) {
        schedule(context, new JobInfo.Builder(REQUEST_SYNC_JOB_ID, jobService).setOverrideDeadline(0),
                inputId);
    }

    public static void cancelAllSyncRequests(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(PERIODIC_SYNC_JOB_ID);
        scheduler.cancel(REQUEST_SYNC_JOB_ID);
    }

    private static void schedule(Context context, JobInfo.Builder job, String inputId) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString(BUNDLE_KEY_INPUT_ID, inputId);
        job.setExtras(extras).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler.schedule(job.build()) != JobScheduler.RESULT_SUCCESS) {
            YuppLog.e(TAG, "EPG sync not scheduled for " + inputId);
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        final String inputId = params.getExtras().getString(BUNDLE_KEY_INPUT_ID);
        if (inputId == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    syncChannels(inputId, System.currentTimeMillis());
                } catch (RuntimeException e) {
                    YuppLog.e(TAG, "EPG sync failed: " + e);
                }
                jobFinished(params, false);
            }
        }, TAG).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // The sync thread runs on; a periodic job comes back by itself, a requested one is dropped.
        return false;
    }

    private void syncChannels(String inputId, long nowMs) {
        List<Channel> channels = getChannels();
        if (channels == null) {
            return;
        }
        TvContractUtils.updateChannels(this, inputId, channels);
        for (Channel channel : channels) {
            Uri channelUri = TvContract.buildChannelUri(channel.getId());
            TvContractUtils.updatePrograms(this, channelUri,
                    getProgramsForChannel(channelUri, channel, nowMs, nowMs + SYNC_WINDOW_MS), nowMs);
        }
    }
}
