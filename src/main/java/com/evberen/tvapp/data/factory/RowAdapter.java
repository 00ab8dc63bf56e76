package com.evberen.tvapp.data.factory;

import androidx.leanback.widget.ArrayObjectAdapter;

/**
 * Builds the leanback adapter, with its presenter, for the items of one row.
 */
public interface RowAdapter {

    /**
     * @param newStyle true to end a long enough row with a "viewAll" tile
     */
    ArrayObjectAdapter createListRowAdapter(boolean newStyle);
}
