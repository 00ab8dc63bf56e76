package com.evberen.tvapp.data.db_helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: the channels the user has watched most recently, one row a channel
 * with the time it was last played.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "yupptv_app.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_RECENT_CHANNELS = "recent_channels";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_LANG_CODE = "lang_code";
    private static final String KEY_LAST_WATCHED = "last_watched";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_RECENT_CHANNELS + " (" + KEY_CHANNEL_ID + " INTEGER PRIMARY KEY, "
                + KEY_LANG_CODE + " TEXT, " + KEY_LAST_WATCHED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_CHANNELS);
        onCreate(db);
    }

    /**
     * Records that the channel was just played; a channel already in the table moves to now.
     */
    public void addRecentChannel(int channelId, String langCode) {
        ContentValues values = new ContentValues();
        values.put(KEY_CHANNEL_ID, channelId);
        values.put(KEY_LANG_CODE, langCode);
        values.put(KEY_LAST_WATCHED, System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE_RECENT_CHANNELS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
