package com.evberen.tvapp.data.factory;

import com.evberen.tvapp.ui.widget.helper.YuppListRow;

/**
 * Picks the RowAdapter for a row by the content type of its header.
 */
public abstract class AbstractAdapterFactory {

    public abstract RowAdapter getRowAdapter(YuppListRow row);
}
