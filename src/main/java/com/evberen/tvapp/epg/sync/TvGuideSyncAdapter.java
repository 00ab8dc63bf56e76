package com.evberen.tvapp.epg.sync;

import android.content.Context;
import android.media.tv.TvContract;
import android.os.Build;

import com.evberen.tvapp.util.YuppLog;

/**
 * Clears what the app published to the system TV guide (its channels, and with them their
 * programmes), so that the next sync starts from the signed-in user's line-up.
 */
public class TvGuideSyncAdapter {
    private static final String TAG = TvGuideSyncAdapter.class.getSimpleName();

    public static void deleteChannelData(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        try {
            int rows = context.getContentResolver().delete(TvContract.Channels.CONTENT_URI, null, null);
            YuppLog.d(TAG, "#deleteChannelData " + rows);
        } catch (RuntimeException e) {
            YuppLog.e(TAG, "#deleteChannelData " + e.getMessage());
        }
    }

    public static void deleteGuideData(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        try {
            int rows = context.getContentResolver().delete(TvContract.Programs.CONTENT_URI, null, null);
            YuppLog.d(TAG, "#deleteGuideData " + rows);
        } catch (RuntimeException e) {
            YuppLog.e(TAG, "#deleteGuideData " + e.getMessage());
        }
    }
}
