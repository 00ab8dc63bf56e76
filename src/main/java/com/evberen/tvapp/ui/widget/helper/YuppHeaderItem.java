package com.evberen.tvapp.ui.widget.helper;

import androidx.leanback.widget.HeaderItem;

/**
 * A row header that also carries the section code and the content type (a ContentType value) of
 * the row's items.
 */
public class YuppHeaderItem extends HeaderItem {
    private final String code;
    private final String type;

    public YuppHeaderItem(long id, String name, String code, String type) {
        super(id, name);
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
