/*
 * Schedules recommendation refreshes after the device boots. On a boot-completed broadcast, and
 * only below Android O, it sets an inexact repeating wakeup alarm that starts
 * RecommendationsService about every half hour.
 */
package com.evberen.tvapp.recommendation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evberen.tvapp.util.YuppLog;

public class RecommendedReceiver extends BroadcastReceiver {
    private static final String TAG = "RecommendedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        YuppLog.d(TAG, "#APP_REC#onReceive");
        // endsWith accepts the exact boot-completed action and any action string that ends with
        // it.
        if (intent.getAction().endsWith(Intent.ACTION_BOOT_COMPLETED)){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                try {
                    // An exception while scheduling is printed and otherwise ignored, so the
                    // receiver still returns normally.
                    scheduleRecommendationUpdate(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void scheduleRecommendationUpdate(Context context) {
        YuppLog.d(TAG, "#APP_REC#scheduleRecommendationUpdate");
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent recommendationIntent = new Intent(context, RecommendationsService.class);
        // Request code 0 with the same service intent yields a matching PendingIntent on every
        // boot, so AlarmManager replaces any earlier alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, recommendationIntent, 0);

        // The trigger time is measured from boot, so the first run is due 5000 ms after boot and
        // fires at once if that moment has passed.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                5 * 1000, AlarmManager.INTERVAL_HALF_HOUR,
                alarmIntent);
    }


}
