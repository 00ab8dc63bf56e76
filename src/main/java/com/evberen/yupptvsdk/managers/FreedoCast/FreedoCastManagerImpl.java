package com.evberen.yupptvsdk.managers.FreedoCast;

import android.content.Context;

import com.evberen.yupptvsdk.managers.Preferences.PreferenceManager;

public class FreedoCastManagerImpl implements FreedoCastManager {

    private final Context mContext;
    private final PreferenceManager preferenceManager;

    public FreedoCastManagerImpl(Context context, PreferenceManager preferenceManager) {
        this.mContext = context;
        this.preferenceManager = preferenceManager;
    }
}
