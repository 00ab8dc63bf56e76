/*
 * Stand-in for the Android TV companion library's utils.TvContractUtils (no registry serves the
 * library): reads and writes this input's channels and programs in the system's TV provider
 * (android.media.tv.TvContract). The provider limits every call to this package's own rows.
 */
package com.google.android.media.tv.companionlibrary.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import com.google.android.media.tv.companionlibrary.model.Channel;
import com.google.android.media.tv.companionlibrary.model.Program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TvContractUtils {
    private TvContractUtils() {
    }

    /** Deletes all of this app's channels, and with them their programs. */
    public static void deleteChannelData(Context context) {
        context.getContentResolver().delete(TvContract.Channels.CONTENT_URI, null, null);
    }

    /**
     * Makes the input's channels in the provider those given: a channel whose original network id
     * is already there updates that row, a new one is inserted, and rows not given are deleted.
     * Each channel gets its row id.
     */
    public static void updateChannels(Context context, String inputId, List<Channel> channels) {
        ContentResolver resolver = context.getContentResolver();
        Uri inputChannels = TvContract.buildChannelsUriForInput(inputId);
        Map<Integer, Long> existing = new HashMap<>();
        for (Channel channel : query(resolver, inputChannels, Channel.PROJECTION, Channel::fromCursor)) {
            existing.put(channel.getOriginalNetworkId(), channel.getId());
        }
        for (Channel channel : channels) {
            ContentValues values = channel.toContentValues();
            values.put(TvContract.Channels.COLUMN_INPUT_ID, inputId);
            Long rowId = existing.remove(channel.getOriginalNetworkId());
            if (rowId != null) {
                resolver.update(TvContract.buildChannelUri(rowId), values, null, null);
            } else {
                rowId = ContentUris.parseId(resolver.insert(TvContract.Channels.CONTENT_URI, values));
            }
            channel.setId(rowId);
        }
        for (long rowId : existing.values()) {
            resolver.delete(TvContract.buildChannelUri(rowId), null, null);
        }
    }

    /** Replaces the channel's programs that have not ended by the given ones. */
    public static void updatePrograms(Context context, Uri channelUri, List<Program> programs,
            long nowMs) {
        ContentResolver resolver = context.getContentResolver();
        long channelId = ContentUris.parseId(channelUri);
        resolver.delete(TvContract.Programs.CONTENT_URI,
                TvContract.Programs.COLUMN_CHANNEL_ID + "=? AND "
                        + TvContract.Programs.COLUMN_END_TIME_UTC_MILLIS + ">?",
                new String[] {String.valueOf(channelId), String.valueOf(nowMs)});
        List<ContentValues> rows = new ArrayList<>();
        for (Program program : programs) {
            if (program.getEndTimeUtcMillis() > nowMs) {
                rows.add(program.toContentValues(channelId));
            }
        }
        resolver.bulkInsert(TvContract.Programs.CONTENT_URI, rows.toArray(new ContentValues[0]));
    }

    /** The channel's program that is on at the given time, or null. */
    public static Program getProgramAt(ContentResolver resolver, Uri channelUri, long timeMs) {
        for (Program program : query(resolver,
                TvContract.buildProgramsUriForChannel(channelUri, timeMs, timeMs),
                Program.PROJECTION, Program::fromCursor)) {
            if (program.getStartTimeUtcMillis() <= timeMs && timeMs < program.getEndTimeUtcMillis()) {
                return program;
            }
        }
        return null;
    }

    /** The rows of the uri read with the given projection and reader; empty when there are none. */
    public static <T> List<T> query(ContentResolver resolver, Uri uri, String[] projection,
            RowReader<T> reader) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                rows.add(reader.read(cursor));
            }
        }
        return rows;
    }

    public interface RowReader<T> {
        T read(Cursor cursor);
    }
}
