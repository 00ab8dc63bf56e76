/*
 * Public entry point that owns one CustomKeyboardView, maps each keyboard type constant to a
 * keyboard XML resource, and returns that view loaded with the chosen layout. Each requestKeyboard
 * call reloads the same view instance. Key presses reach the caller through OnKeyClickListener,
 * and the key code constants are matched against each key's first code to choose modifier and
 * display handling.
 */
package com.evberen.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import androidx.recyclerview.widget.RecyclerView;

public class KeyboardHelper {
    /**
     * Marks placeholder keys that search layouts hide and skip during focus navigation.
     */
    static final int KEY_CODE_EMPTY = 540;
    public final String TAG = KeyboardHelper.class.getSimpleName();
    /**
     * Type constants run consecutively from 1 to 7 and are passed to requestKeyboard.
     */
    public static final int KB_NUMERIC = 1;
    public static final int KB_QWERTY = KB_NUMERIC + 1;
    public static final int KB_EMAIL = KB_QWERTY + 1;
    public static final int KB_MONTH = KB_EMAIL + 1;
    public static final int KB_YEAR = KB_MONTH + 1;
    public static final int KB_SEARCH = KB_YEAR + 1;
    public static final int KB_SEARCH_WITHOUT_NUMBER_KEYS = KB_SEARCH + 1;
    /**
     * Matched against key.codes[0]; the capital, special and numeric codes trigger toggles only on
     * keys flagged as modifiers.
     */
    public static final int KEY_CODE_CAPITAL_CASE = -1;
    public static final int KEY_CODE_SPECIAL_CHARACTER = 123123;
    public static final int KEY_CODE_NUMERIC = 123125;
    public static final int KEY_CODE_CLEAR = 123124;
    public static final int KEY_CODE_SPACE = 32;
    public static final int KEY_CODE_DOT = 789789;
    public static final int KEY_CODE_BACK_SPACE = -5;

    public static final int KEY_CODE_GMAIL_DOT_COM = 54320;
    public static final int KEY_CODE_YAHOO_DOT_COM = 54319;
    public static final int KEY_CODE_HOTMAIL_DOT_COM = 54321;

    public static final int KEY_CODE_DOT_COM = 456654;
    public static final int KEY_CODE_AT_THE_RATE = 85245;

    private CustomKeyboardView keyboardView;
    private Context mContext;

    public KeyboardHelper(Context context, OnKeyClickListener onKeyClickListener) {
        mContext = context;
        keyboardView = new CustomKeyboardView(mContext, onKeyClickListener);
        keyboardView.setHasFixedSize(true);
    }


    /**
     * A null selector is ignored, and any earlier drawable stays in place.
     */
    public void setKeySelector(Drawable selector) {
        if (selector != null) keyboardView.setKeyDrawable(selector);
    }

    /**
     * The year keyboard reuses the month XML for its key layout, and its labels are replaced with
     * years at bind time. Any unknown type falls back to QWERTY.
     */
    public RecyclerView requestKeyboard(int keyboardType) {
        switch (keyboardType) {
            case KB_NUMERIC:
                return keyboardView.loadKeyboard(KB_NUMERIC, new Keyboard(mContext, R.xml.keyboard_numeric));
            case KB_QWERTY:
                return keyboardView.loadKeyboard(KB_QWERTY, new Keyboard(mContext, R.xml.keyboard_qwerty));
            case KB_EMAIL:
                return keyboardView.loadKeyboard(KB_EMAIL, new Keyboard(mContext, R.xml.keyboard_email));
            case KB_MONTH:
                return keyboardView.loadKeyboard(KB_MONTH, new Keyboard(mContext, R.xml.keyboard_month));
            case KB_YEAR:
                return keyboardView.loadKeyboard(KB_YEAR, new Keyboard(mContext, R.xml.keyboard_month));
            case KB_SEARCH:
                return keyboardView.loadKeyboard(KB_SEARCH, new Keyboard(mContext, R.xml.keyboard_search));
            case KB_SEARCH_WITHOUT_NUMBER_KEYS:
                return keyboardView.loadKeyboard(KB_SEARCH_WITHOUT_NUMBER_KEYS, new Keyboard(mContext, R.xml.keyboard_search_without_num_keys));
        }

        return keyboardView.loadKeyboard(KB_QWERTY, new Keyboard(mContext, R.xml.keyboard_qwerty));
    }

    /**
     * Called only for keys that are not modifiers, with the key's label replaced by the text the
     * key showed when pressed.
     */
    public interface OnKeyClickListener {
        void onKeyClick(Keyboard.Key key);
    }
}
