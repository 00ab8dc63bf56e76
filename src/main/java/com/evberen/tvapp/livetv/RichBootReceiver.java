/*
 * Restores EPG syncing when it receives a broadcast, choosing between two paths by whether the
 * JobScheduler still holds pending jobs. With no pending jobs it reads the TV input id the
 * companion library saved in its sync preferences, falling back to a fixed id, and then
 * initialises the SDK and starts the EPG sync request. With pending jobs on API 22 or lower it
 * schedules each persisted job again. On newer API levels that branch does nothing.
 */
package com.evberen.tvapp.livetv;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.media.tv.companionlibrary.EpgSyncJobService;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;

import java.util.List;

public class RichBootReceiver extends BroadcastReceiver {

    /**
     * Kept as a field and filled on each broadcast, from the companion library's sync preferences
     * or the fixed fallback id.
     */
    String inputId;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        YuppLog.e("TAG", "RichBootReceiver ::: "+intent.toString());
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> list = jobScheduler.getAllPendingJobs();
        // An empty pending list means no sync job survived, so the whole chain is started again
        // from SDK initialisation.
        if (list.isEmpty()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(EpgSyncJobService.PREFERENCE_EPG_SYNC, Context.MODE_PRIVATE);
            // The null default makes a missing preference easy to detect, which lets the fixed
            // input id below take over.
            inputId = sharedPreferences.getString(EpgSyncJobService.BUNDLE_KEY_INPUT_ID,null);
            YuppLog.e("TAG InputID : ", "InputID ::: " + inputId);
            if (inputId == null){
                inputId = "com.evberen.firetv/com.evberen.tvapp.livetv.RichTvInputService";
            }
            YuppTVSDK.init(context, DeviceConfiguration.DEVICE_ID, Constants.APISERVER, new YuppTVSDK.YuppTVSDKCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    YuppLog.e("TAG", "RichBootReceiver#onSuccess # onReceive" + intent.toString());
                    // Called only after a successful init, because the EPG request needs an
                    // initialised SDK. An init failure is logged and leaves no sync started.
                    NavigationUtils.callEpgSyncApiCall(context);
                }

                @Override
                public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                    YuppLog.e("TAG", "#onFailure#onReceive" + intent.toString());
                }
            });
        } else {
            // Calling schedule with an existing JobInfo replaces any pending job with the same id,
            // so each persisted job is registered again rather than duplicated.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                for (JobInfo jobInfo : list) {
                    if (jobInfo.isPersisted()) {
                        jobScheduler.schedule(jobInfo);
                    }
                }
            }
        }
    }
}
