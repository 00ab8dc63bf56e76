/*
 * Shows an Android Keyboard definition as a vertical RecyclerView of rows, each row a horizontal
 * RecyclerView of key views. loadKeyboard stores the keys and the type, sets the row count and
 * alternative label sets in initializeRows, and installs a KeyboardAdapter. Binding each row calls
 * getRowKeys to slice that row out of the key list, then wraps the slice in a new KeyAdapter. On
 * Enter or D-pad center, modifier keys rewrite the labels of visible rows through the toggle
 * methods, and other keys go to the OnKeyClickListener. Row slicing and the toggles share the
 * startIndex/endIndex cursor and the toggle flags, and every toggle does nothing until
 * loadKeyboard has created an adapter.
 */
package com.evberen.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.List;

/**
 * Package-private; KeyboardHelper creates one instance and reloads it for each requested keyboard
 * type.
 */
class CustomKeyboardView extends RecyclerView {
    private final String TAG = CustomKeyboardView.class.getSimpleName();
    private KeyboardHelper.OnKeyClickListener onKeyClickListener;
    private Context mContext;
    private Resources resources;
    private KeyboardAdapter keyboardAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * mKeys holds the loaded keyboard's keys. mCharKeys and mSpecialKeys are filled only for
     * QWERTY and email, and mSearchCharKeys and mNumericKeys only for search without number keys;
     * for other types they keep their earlier values.
     */
    private List<Keyboard.Key> mSearchCharKeys, mCharKeys, mSpecialKeys, mModifierKeys, mNumericKeys, mKeys;
    private Keyboard mKeyboard;
    private Drawable keyDrawable;
    /**
     * Shared slicing cursor: getRowKeys recomputes it from the row position on every call, and the
     * toggles reset it before walking rows. ROWS is the number of rows that KeyboardAdapter
     * reports.
     */
    private int startIndex, endIndex, keyboardType;
    private int ROWS;
    /**
     * Shared buffer that getRowKeys rewrites for each year row and that each KeyAdapter copies, so
     * every bound row keeps its own three years.
     */
    int[] years = new int[3];
    /**
     * Set only when a year keyboard loads, from the system clock in the default Calendar.
     */
    private int currentYear;
    /**
     * Toggle states. The case, special and numeric toggles each flip their own flag only after
     * rewriting the labels; restoring letters from special characters also clears the case flag.
     */
    private boolean areKeysCapital = false, areKeysSpecial = false, areKeysNumeric = false;
    private boolean isKeyPressed = false;

    /**
     * The vertical manager holds one child per row, and the toggle methods later fetch row views
     * from it by child index.
     */
    CustomKeyboardView(Context context, KeyboardHelper.OnKeyClickListener listener) {
        super(context);

        mContext = context;
        resources = getResources();
        linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        try {
            this.onKeyClickListener = listener;
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
        // Kept in a field because toggleKeyCase, toggleSpecialCase and
        // toggleNumericAndAlphabetKeys look up row views through linearLayoutManager.getChildAt.
        setLayoutManager(linearLayoutManager);
    }

    /**
     * Read in KeyAdapter.onBindViewHolder, so it affects only keys bound after this call.
     */
    void setKeyDrawable(Drawable drawable) {
        keyDrawable = drawable;
    }

    /**
     * Returns this so KeyboardHelper.requestKeyboard can hand back the same view. A fresh adapter
     * makes every row rebind from row 0. The toggle flags keep their values across loads.
     */
    CustomKeyboardView loadKeyboard(int keyboardType, Keyboard keyboard) {
        mKeyboard = keyboard;
        this.keyboardType = keyboardType;
        mKeys = keyboard.getKeys();
        // The base year is read once per load, and every year row bound afterwards counts from it.
        if (keyboardType == KeyboardHelper.KB_YEAR) {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            currentYear = calendar.get(Calendar.YEAR);
        }
        // Must run before setAdapter, because getItemCount returns ROWS and the first binds slice
        // keys by keyboardType.
        initializeRows();
        keyboardAdapter = new KeyboardAdapter(mContext);
        setAdapter(keyboardAdapter);

        return this;
    }

    /**
     * Sets the row count for each type and loads the label sets the toggles swap in. An unknown
     * type changes nothing, so ROWS keeps its previous value, which is 0 before any load.
     */
    private void initializeRows() {
        switch (keyboardType) {
            case KeyboardHelper.KB_NUMERIC:
                startIndex = 0;
                endIndex = 3;
                ROWS = 4;
                break;
            case KeyboardHelper.KB_QWERTY:
                startIndex = 0;
                endIndex = 10;
                ROWS = 5;
                // Label sets that toggleSpecialCase swaps into rows 0 to 3.
                mSpecialKeys = new Keyboard(mContext, R.xml.special_character_keys).getKeys();
                mCharKeys = new Keyboard(mContext, R.xml.character_keys).getKeys();
                break;
            case KeyboardHelper.KB_EMAIL:
                startIndex = 0;
                endIndex = 10;
                ROWS = 6;
                mSpecialKeys = new Keyboard(mContext, R.xml.special_character_keys).getKeys();
                mCharKeys = new Keyboard(mContext, R.xml.character_keys).getKeys();
                break;
            case KeyboardHelper.KB_MONTH:
                startIndex = 0;
                endIndex = 3;
                ROWS = 4;
                break;
            case KeyboardHelper.KB_YEAR:
                startIndex = 0;
                endIndex = 3;
                ROWS = 4;
                break;
            case KeyboardHelper.KB_SEARCH:
                startIndex = 0;
                endIndex = 19;
                ROWS = 3;
                break;
            case KeyboardHelper.KB_SEARCH_WITHOUT_NUMBER_KEYS:
                startIndex = 0;
                endIndex = 26;
                ROWS = 2;
                // Label sets that toggleNumericAndAlphabetKeys swaps into row 0.
                mSearchCharKeys = new Keyboard(mContext, R.xml.search_character_keys).getKeys();
                mNumericKeys = new Keyboard(mContext, R.xml.numeric_character_keys).getKeys();
                break;
        }
    }

    // Each call returns the keys of the given row and advances startIndex/endIndex to the next row.
    private List<Keyboard.Key> getRowKeys(int position) {
        // Stays null for an unhandled type or position. Each row is a subList view of mKeys, so
        // writes to a row's Key objects also change mKeys.
        List<Keyboard.Key> rowKeys = null;
        switch (keyboardType) {
            case KeyboardHelper.KB_NUMERIC:
                // Three keys per row, except that the last row takes the rest; for example
                // position 1 gives indexes 3 to 5, and position 3 gives index 9 to the end.
                startIndex = position * 3;
                endIndex = startIndex + 3;
                if (position < 3) {
                    rowKeys = mKeys.subList(startIndex, endIndex);
                } else {
                    rowKeys = mKeys.subList(startIndex, mKeys.size());
                }
                startIndex = endIndex;
                endIndex = startIndex + 3;
                break;
            case KeyboardHelper.KB_QWERTY:
                // Rows 0 to 2 take 10 keys each (0–9, 10–19, 20–29). Row 3 takes the 9 keys 30–38,
                // and row 4 takes index 39 to the end.
                startIndex = position * 10;
                endIndex = startIndex + 10;
                if (position < 3) {
                    rowKeys = mKeys.subList(startIndex, endIndex);
                } else if (position == 3) {
                    // Fixed bounds: mKeys needs at least 39 keys, or subList throws
                    // IndexOutOfBoundsException.
                    rowKeys = mKeys.subList(30, 39);
                } else if (position == 4) {
                    rowKeys = mKeys.subList(39, mKeys.size());
                }
                startIndex = endIndex;
                endIndex = startIndex + 10;
                break;
            case KeyboardHelper.KB_EMAIL:
                // Same as QWERTY through row 3, then row 4 takes the 3 keys 39–41 and row 5 takes
                // index 42 to the end, so mKeys needs at least 42 keys.
                startIndex = position * 10;
                endIndex = startIndex + 10;
                if (position < 3) {
                    rowKeys = mKeys.subList(startIndex, endIndex);
                } else if (position == 3) {
                    rowKeys = mKeys.subList(30, 39);
                } else if (position == 4) {
                    rowKeys = mKeys.subList(39, 42);
                } else if (position == 5) {
                    rowKeys = mKeys.subList(42, mKeys.size());
                }
                startIndex = endIndex;
                endIndex = startIndex + 10;
                break;
            case KeyboardHelper.KB_MONTH:
                startIndex = position * 3;
                endIndex = startIndex + 3;
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = startIndex + 3;
                break;
            case KeyboardHelper.KB_YEAR:
                startIndex = position * 3;
                endIndex = startIndex + 3;
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = startIndex + 3;

                // Three years per row from currentYear: row 0 shows Y..Y+2, row 1 shows Y+3..Y+5,
                // and so on.
                for (int i = 0; i < years.length; i++) {
                    // years.length is 3, matching the three keys sliced above, so
                    // rowYears[position] lines up with each key in the row.
                    years[i] = currentYear + position * years.length + i;
                }
                break;
            case KeyboardHelper.KB_SEARCH:
                startIndex = position * 19;
                // Rows 0 and 1 take 19 keys each (0–18 and 19–37), and row 2 takes everything from
                // 38 on; with 45 keys, row 2 is 38–44.
                endIndex = position == 2 ? mKeys.size() : startIndex + 19;
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = startIndex + 19;
                if (position == 1) endIndex = mKeys.size();
                break;
            case KeyboardHelper.KB_SEARCH_WITHOUT_NUMBER_KEYS:
                startIndex = position * 26;
                // Row 0 takes keys 0–25 and row 1 takes the rest, so mKeys needs at least 26 keys.
                endIndex = position == 0 ? 26 : mKeys.size();
                rowKeys = mKeys.subList(startIndex, endIndex);
                startIndex = endIndex;
                endIndex = mKeys.size();
                break;
        }
        return rowKeys;
    }

    /**
     * One item per row. Each bind builds a new KeyAdapter, so a row that is rebound shows labels
     * taken from its Key objects again, not from labels a toggle wrote into views.
     */
    private class KeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context mContext;

        KeyboardAdapter(Context context) {
            this.mContext = context;
        }

        class KeyboardViewHolder extends RecyclerView.ViewHolder {
            private RecyclerView keyboardRow;

            KeyboardViewHolder(View itemView) {
                super(itemView);
                keyboardRow = itemView.findViewById(R.id.keyboardRow);

                // Each row gets its own horizontal LinearLayoutManager, and the toggles depend on
                // that when they cast row.getLayoutManager().
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
                keyboardRow.setLayoutManager(linearLayoutManager);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The toggles cast each row child of this list to RecyclerView and use its layout
            // manager, so they rely on the inflated root being the keyboardRow RecyclerView
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_keyboard_row, parent, false);
            return new KeyboardViewHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final KeyboardViewHolder h = (KeyboardViewHolder) holder;
            // getRowKeys runs before KeyAdapter is constructed, so years already holds this
            // position's values when the new adapter clones it.
            h.keyboardRow.setAdapter(new KeyAdapter(getRowKeys(position)));
        }

        @Override
        public int getItemCount() {
            return ROWS;
        }
    }

    private class KeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Keyboard.Key> rowKeys;
        /**
         * Copied when the adapter is constructed; rows that are not year rows carry whatever the
         * buffer held and never read it.
         */
        private final int[] rowYears = years.clone();

        KeyAdapter(List<Keyboard.Key> rowKeys) {
            this.rowKeys = rowKeys;
        }

        class KeyViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout key_layout;
            private AppCompatImageView keyIcon;
            private TextView keyLabel, keySupportLabel;

            KeyViewHolder(View itemView) {
                super(itemView);
                key_layout = itemView.findViewById(R.id.key_layout);
                keyIcon = itemView.findViewById(R.id.keyIcon);
                keyLabel = itemView.findViewById(R.id.keyLabel);
                keySupportLabel = itemView.findViewById(R.id.keySupportLabel);

                // Key and focus handling is installed for every key, also when a custom key
                // drawable is set.
                {
                    itemView.setOnKeyListener(new OnKeyListener() {

                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only Enter and D-pad center act: ACTION_DOWN shows the pressed
                            // background and handles the key, and any other action or key code
                            // restores the normal background. Returning false leaves the event to
                            // default handling such as focus navigation.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {

                                Keyboard.Key key = rowKeys.get(getAdapterPosition());
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    itemView.setBackground(getResources().getDrawable(R.drawable.key_press_gradient));

                                    // Copies the displayed text into the Key object, so the
                                    // listener sees a label after a toggle (for example upper case
                                    // or a special character) and not the XML label. Because rows
                                    // are views of mKeys, the copy stays in the loaded keyboard.
                                    key.label = keyLabel.getText();
                                    if (key.modifier) {
                                        // Modifiers are matched on codes[0]. A modifier with any
                                        // other code is ignored, and the listener is not called
                                        // for it.
                                        if (key.codes[0] == KeyboardHelper.KEY_CODE_CAPITAL_CASE)
                                            toggleKeyCase();
                                        else if (key.codes[0] == KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER)
                                            toggleSpecialCase(keyLabel);
                                        else if (key.codes[0] == KeyboardHelper.KEY_CODE_NUMERIC)
                                            toggleNumericAndAlphabetKeys(keyLabel);
                                    } else {
                                        if (onKeyClickListener != null)
                                            onKeyClickListener.onKeyClick(key);
                                    }
                                } else
                                    itemView.setBackground(getResources().getDrawable(R.drawable.tv_key_board_key_background));
                            } else {
                                itemView.setBackground(getResources().getDrawable(R.drawable.tv_key_board_key_background));
                            }
                            return false;
                        }
                    });

                    itemView.setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean isFocus) {
                            // Only the search layout without number keys animates focus. The
                            // focused key scales to 1.1 over 250 ms and is raised in elevation so
                            // it draws over its neighbours, and the elevation is reset once the
                            // shrink starts.
                            if (keyboardType == KeyboardHelper.KB_SEARCH_WITHOUT_NUMBER_KEYS) {
                                if (isFocus) {
                                    ViewCompat.setElevation(itemView, 1f);
                                    view.animate().scaleX(1.1f)
                                            .scaleY(1.1f)
                                            .setDuration(250)
                                            .start();
                                } else {
                                    view.animate().scaleX(1f)
                                            .scaleY(1f)
                                            .setDuration(250)
                                            .start();
                                    ViewCompat.setElevation(itemView, 0f);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_key, parent, false);
            return new KeyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final KeyViewHolder h = (KeyViewHolder) holder;
            // Focusability and visibility are reset on each bind because a recycled holder may
            // have been hidden as an empty key further down.
            h.itemView.setFocusable(true);
            h.itemView.setFocusableInTouchMode(true);
            h.itemView.setVisibility(VISIBLE);
            Keyboard.Key key = rowKeys.get(position);

            // An icon takes precedence over the label and hides nothing but itself when absent.
            if (key.icon != null) {
                h.keyIcon.setBackgroundDrawable(key.icon);
                h.keyIcon.setVisibility(View.VISIBLE);
            } else {
                if (keyboardType == KeyboardHelper.KB_YEAR) {
                    // Year labels come from a copy of the years buffer taken when the row was bound,
                    // not from the key's XML label.
                    h.keyLabel.setText("" + rowYears[position]);
                } else {
                    h.keyLabel.setText(key.label);
                }
                h.keyIcon.setVisibility(View.GONE);
            }

            // The three domain shortcut key codes get a label size from the key_label_size
            // dimension, set in pixels.
            if (keyboardType == KeyboardHelper.KB_EMAIL) {
                int keyCode = key.codes[0];
                if (keyCode == KeyboardHelper.KEY_CODE_GMAIL_DOT_COM || keyCode == KeyboardHelper.KEY_CODE_YAHOO_DOT_COM || keyCode == KeyboardHelper.KEY_CODE_HOTMAIL_DOT_COM) {
                    h.keyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.key_label_size));
                }
            } else if (keyboardType == KeyboardHelper.KB_MONTH) {
                // Month keys also show key.text in the secondary label.
                h.keySupportLabel.setText(key.text);
                h.keySupportLabel.setVisibility(VISIBLE);
            } else if (keyboardType == KeyboardHelper.KB_SEARCH || keyboardType == KeyboardHelper.KB_SEARCH_WITHOUT_NUMBER_KEYS) {
                // Empty placeholder keys keep their space but become invisible and unfocusable, so
                // D-pad navigation skips them.
                if (key.codes[0] == KeyboardHelper.KEY_CODE_EMPTY) {
                    h.itemView.setFocusable(false);
                    h.itemView.setFocusableInTouchMode(false);
                    h.itemView.setVisibility(INVISIBLE);
                }
            }

            // Size comes from the key's width and height, with gap as a margin on all four sides,
            // so a key takes width + 2 × gap horizontally.
            RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(key.width, key.height);
            keyParams.setMargins(key.gap, key.gap, key.gap, key.gap);
            h.key_layout.setLayoutParams(keyParams);

            if (keyDrawable != null) {
                h.key_layout.setBackground(keyDrawable);
            }

        }

        @Override
        public int getItemCount() {
            return rowKeys.size();
        }
    }

    /**
     * Flips the case of labels in the rows at child indexes 1, 2 and 3, then flips areKeysCapital.
     * Views are read by child index up to each row's item count, so every key in those rows must
     * be laid out. If an exception stops it midway, some labels are already changed and the flag
     * is not flipped.
     */
    private void toggleKeyCase() {
        try {
            if (keyboardAdapter != null) {
                for (int i = 1; i < 4; i++) {
                    RecyclerView row;
                    row = (RecyclerView) linearLayoutManager.getChildAt(i);
                    final LinearLayoutManager llm = (LinearLayoutManager) row.getLayoutManager();
                    for (int j = 0; j < llm.getItemCount(); j++) {
                        TextView view = llm.getChildAt(j).findViewById(R.id.keyLabel);
                        if (!areKeysCapital) {
                            view.setText(view.getText().toString().toUpperCase());
                        } else {
                            view.setText(view.getText().toString().toLowerCase());
                        }
                    }
                }

                areKeysCapital = !areKeysCapital;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only for QWERTY and email once mSpecialKeys is loaded. It walks rows 0 to 3 with the
     * cursor 0–10, 10–20, 20–30, and then from 30 to mSpecialKeys.size(); with 39 special keys,
     * row 3 gets 30–38, matching the 9-key row from getRowKeys.
     */
    private void toggleSpecialCase(TextView textView) {
        try {
            if (keyboardAdapter != null) {
                if (mSpecialKeys != null) {
                    if (keyboardType == KeyboardHelper.KB_EMAIL || keyboardType == KeyboardHelper.KB_QWERTY) {
                        startIndex = 0;
                        endIndex = 10;
                        if (areKeysSpecial) {
                            // The pressed modifier's own label switches between "!#$" and "abc" to
                            // show the mode the next press will enter.
                            textView.setText("!#$");
                            for (int i = 0; i < 4; i++) {
                                RecyclerView row;
                                row = (RecyclerView) linearLayoutManager.getChildAt(i);
                                final LinearLayoutManager llm = (LinearLayoutManager) row.getLayoutManager();
                                // Restoring letters slices mCharKeys with bounds taken from
                                // mSpecialKeys.size(), so mCharKeys must be at least as long as
                                // mSpecialKeys.
                                List<Keyboard.Key> charKeys = mCharKeys.subList(startIndex, endIndex);

                                for (int keyCount = 0; keyCount < llm.getItemCount(); keyCount++) {
                                    ((TextView) llm.getChildAt(keyCount).findViewById(R.id.keyLabel)).setText(charKeys.get(keyCount).label);
                                }
                                startIndex = endIndex;
                                if (i == 2) endIndex = mSpecialKeys.size();
                                else
                                    endIndex += 10;
                            }
                            areKeysSpecial = false;
                            areKeysCapital = false;
                        } else if (!areKeysSpecial) {
                            textView.setText("abc");
                            for (int i = 0; i < 4; i++) {
                                RecyclerView row;
                                row = (RecyclerView) linearLayoutManager.getChildAt(i);
                                final LinearLayoutManager llm = (LinearLayoutManager) row.getLayoutManager();
                                List<Keyboard.Key> specialCharKeys = mSpecialKeys.subList(startIndex, endIndex);

                                for (int j = 0; j < llm.getItemCount(); j++) {
                                    TextView view = llm.getChildAt(j).findViewById(R.id.keyLabel);
                                    if (!areKeysSpecial) {
                                        view.setText(specialCharKeys.get(j).label);
                                    } else {
                                        view.setText(view.getText().toString().toLowerCase());
                                    }
                                }
                                startIndex = endIndex;
                                if (i == 2) endIndex = mSpecialKeys.size();
                                else
                                    endIndex += 10;
                            }
                            areKeysSpecial = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only for search without number keys. It swaps row 0, keys 0–25, between
     * mSearchCharKeys and mNumericKeys, so both lists need at least 26 keys, and it sets the
     * pressed key's label to "123" or "abc".
     */
    private void toggleNumericAndAlphabetKeys(TextView textView) {
        try {
            if (keyboardAdapter != null) {
                if (mNumericKeys != null) {
                    if (keyboardType == KeyboardHelper.KB_SEARCH_WITHOUT_NUMBER_KEYS) {
                        startIndex = 0;
                        endIndex = 26;
                        if (areKeysNumeric) {
                            textView.setText("123");
                            RecyclerView row;
                            row = (RecyclerView) linearLayoutManager.getChildAt(0);
                            final LinearLayoutManager llm = (LinearLayoutManager) row.getLayoutManager();
                            List<Keyboard.Key> alphabetKeys = mSearchCharKeys.subList(startIndex, endIndex);

                            for (int j = 0; j < llm.getItemCount(); j++) {
                                View keyView = llm.getChildAt(j);
                                TextView view = keyView.findViewById(R.id.keyLabel);
                                view.setText(alphabetKeys.get(j).label);

                                // Re-enabled for every key, because numeric mode may have hidden
                                // some as empty placeholders.
                                keyView.setFocusable(true);
                                keyView.setFocusableInTouchMode(true);
                                keyView.setVisibility(VISIBLE);
                            }


                            areKeysNumeric = false;
                        } else if (!areKeysNumeric) {
                            textView.setText("abc");
                            RecyclerView row;
                            row = (RecyclerView) linearLayoutManager.getChildAt(0);
                            final LinearLayoutManager llm = (LinearLayoutManager) row.getLayoutManager();
                            List<Keyboard.Key> numberKeys = mNumericKeys.subList(startIndex, endIndex);

                            for (int j = 0; j < llm.getItemCount(); j++) {
                                View keyView = llm.getChildAt(j);
                                TextView view = keyView.findViewById(R.id.keyLabel);
                                view.setText(numberKeys.get(j).label);

                                // The numeric set may leave some of the 26 slots empty; those are
                                // hidden and made unfocusable like empty keys at bind time.
                                if (numberKeys.get(j).codes[0] == KeyboardHelper.KEY_CODE_EMPTY) {
                                    keyView.setFocusable(false);
                                    keyView.setFocusableInTouchMode(false);
                                    keyView.setVisibility(INVISIBLE);
                                }
                            }

                            areKeysNumeric = true;
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
