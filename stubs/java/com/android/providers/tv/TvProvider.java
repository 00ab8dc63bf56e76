/*
 * Stand-in for the system's TV provider (authority android.media.tv), which Robolectric's Android
 * lacks: channels and programs in an in-memory SQLite database, read and written through the URIs
 * that android.media.tv.TvContract builds (all rows or one row of a table; an input's channels;
 * a channel's programs, within a time range when one is given). Deleting a channel deletes its
 * programs. The app does not declare it: a test registers it under TvContract.AUTHORITY, where
 * the system has its own.
 */
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvContract.Programs;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class TvProvider extends ContentProvider {
    /** Query parameter of the URI and the condition it puts on the rows. */
    private static final String[][] FILTERS = {
            {"input", Channels.COLUMN_INPUT_ID + "=?"},
            {"channel", Programs.COLUMN_CHANNEL_ID + "=?"},
            {"start_time", Programs.COLUMN_END_TIME_UTC_MILLIS + ">=?"},
            {"end_time", Programs.COLUMN_START_TIME_UTC_MILLIS + "<=?"},
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY, " + Channels.COLUMN_INPUT_ID + " TEXT, "
                + Channels.COLUMN_DISPLAY_NAME + " TEXT, " + Channels.COLUMN_DISPLAY_NUMBER + " TEXT, "
                + Channels.COLUMN_ORIGINAL_NETWORK_ID + " INTEGER, " + Channels.COLUMN_DESCRIPTION + " TEXT, "
                + Channels.COLUMN_INTERNAL_PROVIDER_DATA + " BLOB)");
        db.execSQL("CREATE TABLE program (_id INTEGER PRIMARY KEY, " + Programs.COLUMN_CHANNEL_ID + " INTEGER, "
                + Programs.COLUMN_TITLE + " TEXT, " + Programs.COLUMN_SHORT_DESCRIPTION + " TEXT, "
                + Programs.COLUMN_START_TIME_UTC_MILLIS + " INTEGER, " + Programs.COLUMN_END_TIME_UTC_MILLIS + " INTEGER, "
                + Programs.COLUMN_POSTER_ART_URI + " TEXT, " + Programs.COLUMN_BROADCAST_GENRE + " TEXT, "
                + Programs.COLUMN_CONTENT_RATING + " TEXT, " + Programs.COLUMN_INTERNAL_PROVIDER_DATA + " BLOB)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        return db.query(table(uri), projection, where(uri, selection, selectionArgs, args), args.toArray(new String[0]),
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update(table(uri), values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int deleted = db.delete(table(uri), where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        db.execSQL("DELETE FROM program WHERE " + Programs.COLUMN_CHANNEL_ID + " NOT IN (SELECT _id FROM channel)");
        return deleted;
    }

    /** "channel" or "program", the URI's first path segment. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The caller's selection with the conditions of the URI's row id and parameters; args gets all their values. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
        if (selectionArgs != null) {
            for (String arg : selectionArgs) args.add(arg);
        }
        if (uri.getPathSegments().size() > 1) {
            where.append(" AND _id=?");
            args.add(uri.getPathSegments().get(1));
        }
        for (String[] filter : FILTERS) {
            String value = uri.getQueryParameter(filter[0]);
            if (value != null) {
                where.append(" AND ").append(filter[1]);
                args.add(value);
            }
        }
        return where.toString();
    }
}
