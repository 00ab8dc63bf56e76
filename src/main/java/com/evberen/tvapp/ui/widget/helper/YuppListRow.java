package com.evberen.tvapp.ui.widget.helper;

import java.util.List;

/**
 * The data of one row before it becomes a leanback ListRow: its header and its items, and the
 * item to select first.
 */
public class YuppListRow {
    private final YuppHeaderItem headerItem;
    private final List data;
    private int selectedIndex;

    public YuppListRow(YuppHeaderItem headerItem, List data) {
        this.headerItem = headerItem;
        this.data = data;
    }

    public YuppHeaderItem getHeaderItem() {
        return headerItem;
    }

    public List getData() {
        return data;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
