/*
 * Stand-in for the Android TV companion library's model.RecordedProgram (no registry serves the
 * library): a recording stored in the TV provider (android.media.tv.TvContract.RecordedPrograms).
 */
package com.google.android.media.tv.companionlibrary.model;

import android.database.Cursor;
import android.media.tv.TvContract;

public final class RecordedProgram {
    /** The columns that fromCursor reads, in this order. */
    public static final String[] PROJECTION = {
            TvContract.RecordedPrograms._ID,
            TvContract.RecordedPrograms.COLUMN_CHANNEL_ID,
            TvContract.RecordedPrograms.COLUMN_TITLE,
            TvContract.RecordedPrograms.COLUMN_START_TIME_UTC_MILLIS,
            TvContract.RecordedPrograms.COLUMN_END_TIME_UTC_MILLIS,
            TvContract.RecordedPrograms.COLUMN_RECORDING_DATA_URI,
            TvContract.RecordedPrograms.COLUMN_INTERNAL_PROVIDER_DATA,
    };

    private long mId;
    private long mChannelId;
    private String mTitle;
    private long mStartTimeUtcMillis;
    private long mEndTimeUtcMillis;
    private String mRecordingDataUri;
    private InternalProviderData mInternalProviderData;

    public long getId() {
        return mId;
    }

    public long getChannelId() {
        return mChannelId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getStartTimeUtcMillis() {
        return mStartTimeUtcMillis;
    }

    public long getEndTimeUtcMillis() {
        return mEndTimeUtcMillis;
    }

    public String getRecordingDataUri() {
        return mRecordingDataUri;
    }

    public InternalProviderData getInternalProviderData() {
        return mInternalProviderData;
    }

    /** Reads a row queried with PROJECTION. */
    public static RecordedProgram fromCursor(Cursor cursor) {
        RecordedProgram program = new RecordedProgram();
        program.mId = cursor.getLong(0);
        program.mChannelId = cursor.getLong(1);
        program.mTitle = cursor.getString(2);
        program.mStartTimeUtcMillis = cursor.getLong(3);
        program.mEndTimeUtcMillis = cursor.getLong(4);
        program.mRecordingDataUri = cursor.getString(5);
        program.mInternalProviderData = Channel.readInternalProviderData(cursor, 6);
        return program;
    }
}
