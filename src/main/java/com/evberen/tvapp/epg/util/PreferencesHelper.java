package com.evberen.tvapp.epg.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The guide's stored flags, in the app's default preferences. The application initialises it at
 * start-up.
 */
public class PreferencesHelper {

    private static PreferencesHelper instance;
    private final SharedPreferences preferences;

    private PreferencesHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper(context);
        }
    }

    public static PreferencesHelper getInstance() {
        return instance;
    }

    /**
     * Marks (or clears) the next guide load as a first run, which starts from an empty guide.
     */
    public void setFirstRun(String key, boolean firstRun) {
        preferences.edit().putBoolean(key, firstRun).apply();
    }
}
