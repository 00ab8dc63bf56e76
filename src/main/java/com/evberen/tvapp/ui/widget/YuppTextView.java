package com.evberen.tvapp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used in layouts (the grid's screen title).
 */
public class YuppTextView extends AppCompatTextView {

    public YuppTextView(Context context) {
        super(context);
    }

    public YuppTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YuppTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
