/*
 * Stand-in for the Android TV companion library's model.Channel (no registry serves the
 * library): one channel of the input, as parsed from XMLTV and as stored in the TV provider
 * (android.media.tv.TvContract.Channels).
 */
package com.google.android.media.tv.companionlibrary.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;

import org.json.JSONException;

public final class Channel {
    /** The columns that fromCursor reads, in this order. */
    public static final String[] PROJECTION = {
            TvContract.Channels._ID,
            TvContract.Channels.COLUMN_DISPLAY_NAME,
            TvContract.Channels.COLUMN_DISPLAY_NUMBER,
            TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID,
            TvContract.Channels.COLUMN_DESCRIPTION,
            TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA,
    };

    private long mId = -1;
    private String mDisplayName;
    private String mDisplayNumber;
    private int mOriginalNetworkId;
    private String mDescription;
    private InternalProviderData mInternalProviderData;

    /** The provider's row id, or -1 before the channel is written. */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayNumber() {
        return mDisplayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        mDisplayNumber = displayNumber;
    }

    /** Identifies the channel across syncs: the XMLTV parser derives it from the channel id. */
    public int getOriginalNetworkId() {
        return mOriginalNetworkId;
    }

    public void setOriginalNetworkId(int originalNetworkId) {
        mOriginalNetworkId = originalNetworkId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public InternalProviderData getInternalProviderData() {
        return mInternalProviderData;
    }

    public void setInternalProviderData(InternalProviderData internalProviderData) {
        mInternalProviderData = internalProviderData;
    }

    /** The values to write for this channel, all but its row id and input id. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, mDisplayName);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NUMBER, mDisplayNumber);
        values.put(TvContract.Channels.COLUMN_ORIGINAL_NETWORK_ID, mOriginalNetworkId);
        values.put(TvContract.Channels.COLUMN_DESCRIPTION, mDescription);
        values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA,
                mInternalProviderData == null ? null : mInternalProviderData.toBytes());
        return values;
    }

    /** Reads a row queried with PROJECTION. */
    public static Channel fromCursor(Cursor cursor) {
        Channel channel = new Channel();
        channel.mId = cursor.getLong(0);
        channel.mDisplayName = cursor.getString(1);
        channel.mDisplayNumber = cursor.getString(2);
        channel.mOriginalNetworkId = cursor.getInt(3);
        channel.mDescription = cursor.getString(4);
        channel.mInternalProviderData = readInternalProviderData(cursor, 5);
        return channel;
    }

    static InternalProviderData readInternalProviderData(Cursor cursor, int column) {
        if (cursor.isNull(column)) {
            return null;
        }
        try {
            return new InternalProviderData(cursor.getBlob(column));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Channel{id=" + mId + ", displayNumber=" + mDisplayNumber + ", displayName="
                + mDisplayName + ", originalNetworkId=" + mOriginalNetworkId + "}";
    }
}
