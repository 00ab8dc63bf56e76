/*
 * Wraps a single private SharedPreferences file in a lazily created singleton. The typed setters
 * share one editor and write each value with commit, which saves to disk right away and blocks the
 * calling thread. The getters return fixed defaults for keys that were never set: -1 for int, long
 * and float, "" for strings and false for booleans.
 */
package com.evberen.tvapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("CommitPrefEdits")
public class PreferenceUtils {

    static final String PREF_NAME = "App_Preferences";
    static PreferenceUtils mInstance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Context mContext;

    private PreferenceUtils(Context context) {
        this.mContext = context;
        sharedPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the context from the first call is kept; later calls ignore their argument and return
     * the same instance.
     */
    public static PreferenceUtils instance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceUtils(context);
        }
        return mInstance;
    }

    public void setFirstLaunch(int value) {
        editor.putInt("firstLaunch", value).commit();
    }

    public int getFirstLaunch() {
        // Returns -1 until setFirstLaunch has stored a value, which lets callers detect a first
        // run.
        return sharedPreferences.getInt("firstLaunch", -1);
    }

    public void setStringPreference(String key, String value) {
        editor.putString(key, value).commit();
    }

    public String getStringPreference(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setBooleanPreference(String key, Boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public Boolean getBooleanPreference(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setIntPreference(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public int getIntPreference(String key) {
        return sharedPreferences.getInt(key, -1);
    }

    public void setLongPreference(String key, long value) {
        editor.putLong(key, value).commit();
    }

    public long getLongPreference(String key) {
        return sharedPreferences.getLong(key, -1);
    }

    public void setFloatPreference(String key, float value){
        editor.putFloat(key, value).commit();
    }

    public float getFloatPreference(String key){
        return sharedPreferences.getFloat(key, -1);
    }
}
