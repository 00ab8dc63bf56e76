/*
 * Stand-in for the Android TV companion library's model.Program (no registry serves the
 * library): one program of a channel, as parsed from XMLTV and as stored in the TV provider
 * (android.media.tv.TvContract.Programs).
 */
package com.google.android.media.tv.companionlibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContentRating;
import android.media.tv.TvContract;
import android.text.TextUtils;

import java.util.Arrays;

public final class Program {
    /** The columns that fromCursor reads, in this order. */
    public static final String[] PROJECTION = {
            TvContract.Programs._ID,
            TvContract.Programs.COLUMN_CHANNEL_ID,
            TvContract.Programs.COLUMN_TITLE,
            TvContract.Programs.COLUMN_SHORT_DESCRIPTION,
            TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS,
            TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS,
            TvContract.Programs.COLUMN_POSTER_ART_URI,
            TvContract.Programs.COLUMN_BROADCAST_GENRE,
            TvContract.Programs.COLUMN_CONTENT_RATING,
            TvContract.Programs.COLUMN_INTERNAL_PROVIDER_DATA,
    };

    private long mId = -1;
    private long mChannelId = -1;
    private String mTitle;
    private String mDescription;
    private long mStartTimeUtcMillis;
    private long mEndTimeUtcMillis;
    private String mPosterArtUri;
    private String[] mBroadcastGenres = new String[0];
    private TvContentRating[] mContentRatings = new TvContentRating[0];
    private InternalProviderData mInternalProviderData;

    public long getId() {
        return mId;
    }

    /**
     * The channel's row id for a program read from the provider. For a parsed program, which has
     * no row yet, it is its channel's original network id (see TvListing.getPrograms).
     */
    public long getChannelId() {
        return mChannelId;
    }

    public void setChannelId(long channelId) {
        mChannelId = channelId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public long getStartTimeUtcMillis() {
        return mStartTimeUtcMillis;
    }

    public void setStartTimeUtcMillis(long startTimeUtcMillis) {
        mStartTimeUtcMillis = startTimeUtcMillis;
    }

    public long getEndTimeUtcMillis() {
        return mEndTimeUtcMillis;
    }

    public void setEndTimeUtcMillis(long endTimeUtcMillis) {
        mEndTimeUtcMillis = endTimeUtcMillis;
    }

    public String getPosterArtUri() {
        return mPosterArtUri;
    }

    public void setPosterArtUri(String posterArtUri) {
        mPosterArtUri = posterArtUri;
    }

    public String[] getBroadcastGenres() {
        return mBroadcastGenres;
    }

    public void setBroadcastGenres(String[] broadcastGenres) {
        mBroadcastGenres = broadcastGenres;
    }

    public TvContentRating[] getContentRatings() {
        return mContentRatings;
    }

    public void setContentRatings(TvContentRating[] contentRatings) {
        mContentRatings = contentRatings;
    }

    public InternalProviderData getInternalProviderData() {
        return mInternalProviderData;
    }

    public void setInternalProviderData(InternalProviderData internalProviderData) {
        mInternalProviderData = internalProviderData;
    }

    /** The values to write for this program under the given channel row. */
    public ContentValues toContentValues(long channelRowId) {
        ContentValues values = new ContentValues();
        values.put(TvContract.Programs.COLUMN_CHANNEL_ID, channelRowId);
        values.put(TvContract.Programs.COLUMN_TITLE, mTitle);
        values.put(TvContract.Programs.COLUMN_SHORT_DESCRIPTION, mDescription);
        values.put(TvContract.Programs.COLUMN_START_TIME_UTC_MILLIS, mStartTimeUtcMillis);
        values.put(TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS, mEndTimeUtcMillis);
        values.put(TvContract.Programs.COLUMN_POSTER_ART_URI, mPosterArtUri);
        values.put(TvContract.Programs.COLUMN_BROADCAST_GENRE,
                TvContract.Programs.Genres.encode(mBroadcastGenres));
        String[] ratings = new String[mContentRatings.length];
        for (int i = 0; i < ratings.length; i++) {
            ratings[i] = mContentRatings[i].flattenToString();
        }
        values.put(TvContract.Programs.COLUMN_CONTENT_RATING, TextUtils.join(",", ratings));
        values.put(TvContract.Programs.COLUMN_INTERNAL_PROVIDER_DATA,
                mInternalProviderData == null ? null : mInternalProviderData.toBytes());
        return values;
    }

    /** Reads a row queried with PROJECTION. */
    public static Program fromCursor(Cursor cursor) {
        Program program = new Program();
        program.mId = cursor.getLong(0);
        program.mChannelId = cursor.getLong(1);
        program.mTitle = cursor.getString(2);
        program.mDescription = cursor.getString(3);
        program.mStartTimeUtcMillis = cursor.getLong(4);
        program.mEndTimeUtcMillis = cursor.getLong(5);
        program.mPosterArtUri = cursor.getString(6);
        program.mBroadcastGenres = TvContract.Programs.Genres.decode(
                cursor.isNull(7) ? "" : cursor.getString(7));
        String ratings = cursor.getString(8);
        String[] flattened = TextUtils.isEmpty(ratings) ? new String[0] : ratings.split(",");
        program.mContentRatings = new TvContentRating[flattened.length];
        for (int i = 0; i < flattened.length; i++) {
            program.mContentRatings[i] = TvContentRating.unflattenFromString(flattened[i]);
        }
        program.mInternalProviderData = Channel.readInternalProviderData(cursor, 9);
        return program;
    }

    @Override
    public String toString() {
        return "Program{id=" + mId + ", channelId=" + mChannelId + ", title=" + mTitle
                + ", start=" + mStartTimeUtcMillis + ", end=" + mEndTimeUtcMillis
                + ", ratings=" + Arrays.toString(mContentRatings)
                + ", internalProviderData=" + mInternalProviderData + "}";
    }
}
