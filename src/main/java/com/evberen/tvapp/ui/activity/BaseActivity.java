package com.evberen.tvapp.ui.activity;

import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

/**
 * Common base of the browse and player activities.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * True for the remote's digit keys 0 to 9, which the activities route to channel-number entry.
     */
    public boolean isKeyCodeANumber(int keyCode) {
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
    }
}
