package com.evberen.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
public class KeyboardHelperTest {
    private Activity activity;
    private final List<Keyboard.Key> clicked = new ArrayList<>();
    private KeyboardHelper helper;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new KeyboardHelper(activity, clicked::add);
    }

    private RecyclerView show(int type) {
        RecyclerView keyboard = helper.requestKeyboard(type);
        if (keyboard.getParent() == null) {
            FrameLayout root = new FrameLayout(activity);
            root.addView(keyboard);
            activity.setContentView(root);
        }
        idle();
        return keyboard;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View key(RecyclerView keyboard, int row, int index) {
        RecyclerView keys = (RecyclerView) keyboard.getChildAt(row);
        return keys.getChildAt(index);
    }

    private String label(RecyclerView keyboard, int row, int index) {
        return ((TextView) key(keyboard, row, index).findViewById(R.id.keyLabel)).getText().toString();
    }

    /** D-pad focus on the key, then the centre button, as a remote does. */
    private void press(View key) {
        key.requestFocus();
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
    }

    @Test
    public void numericKeypadTypesDigitsAndDelete() {
        RecyclerView keyboard = show(KeyboardHelper.KB_NUMERIC);
        assertEquals(4, keyboard.getChildCount());
        assertEquals("5", label(keyboard, 1, 1));

        press(key(keyboard, 1, 1));
        press(key(keyboard, 3, 1));

        assertEquals(2, clicked.size());
        assertEquals("5", clicked.get(0).label.toString());
        assertEquals(Keyboard.KEYCODE_DELETE, clicked.get(1).codes[0]);

        // Rows bound again, as on a relayout, keep their own keys.
        keyboard.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals("5", label(keyboard, 1, 1));
        assertEquals("DEL", label(keyboard, 3, 1));
    }

    @Test
    public void qwertyModifiersChangeLabelsAndAreNotPassedOn() {
        RecyclerView keyboard = show(KeyboardHelper.KB_QWERTY);
        assertEquals(5, keyboard.getChildCount());
        assertEquals("q", label(keyboard, 1, 0));

        press(key(keyboard, 4, 0)); // shift: rows 1-3 to upper case, row 0 stays
        assertEquals("Q", label(keyboard, 1, 0));
        assertEquals("1", label(keyboard, 0, 0));
        press(key(keyboard, 1, 0));
        assertEquals("Q", clicked.get(0).label.toString());

        press(key(keyboard, 4, 1)); // special characters on rows 0-3
        assertEquals("!", label(keyboard, 0, 0));
        assertEquals("abc", label(keyboard, 4, 1));
        press(key(keyboard, 4, 1)); // and back to letters
        assertEquals("1", label(keyboard, 0, 0));
        assertEquals("q", label(keyboard, 1, 0));
        assertEquals(1, clicked.size());
    }

    @Test
    public void emailKeyboardHasDomainKeys() {
        RecyclerView keyboard = show(KeyboardHelper.KB_EMAIL);
        assertEquals(6, keyboard.getChildCount());
        press(key(keyboard, 4, 0));
        assertEquals(KeyboardHelper.KEY_CODE_GMAIL_DOT_COM, clicked.get(0).codes[0]);
        assertEquals("@gmail.com", clicked.get(0).label.toString());
    }

    @Test
    public void monthAndYearKeyboardsShareTheGrid() {
        RecyclerView months = show(KeyboardHelper.KB_MONTH);
        press(key(months, 1, 0));
        assertEquals("APR", clicked.get(0).label.toString());
        assertEquals("04", clicked.get(0).text.toString());

        RecyclerView years = show(KeyboardHelper.KB_YEAR);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(year), label(years, 0, 0));
        assertEquals(String.valueOf(year + 4), label(years, 1, 1));
        press(key(years, 1, 1));
        assertEquals(String.valueOf(year + 4), clicked.get(1).label.toString());
    }

    @Test
    public void searchKeyboardsHidePlaceholdersAndToggleDigits() {
        RecyclerView search = show(KeyboardHelper.KB_SEARCH);
        assertEquals(3, search.getChildCount());
        assertEquals(View.INVISIBLE, key(search, 1, 17).getVisibility());
        assertFalse(key(search, 1, 17).isFocusable());

        RecyclerView letters = show(KeyboardHelper.KB_SEARCH_WITHOUT_NUMBER_KEYS);
        assertEquals("a", label(letters, 0, 0));
        press(key(letters, 1, 0)); // "123"
        assertEquals("1", label(letters, 0, 0));
        assertEquals(View.INVISIBLE, key(letters, 0, 10).getVisibility());
        press(key(letters, 1, 0)); // "abc"
        assertEquals("k", label(letters, 0, 10));
        assertEquals(View.VISIBLE, key(letters, 0, 10).getVisibility());
        assertNotNull(clicked);
        assertEquals(0, clicked.size());
    }
}
