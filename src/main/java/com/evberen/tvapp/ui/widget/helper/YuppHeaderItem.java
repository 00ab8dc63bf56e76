package com.evberen.tvapp.ui.widget.helper;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.leanback.widget.HeaderItem;

/**
 * A row header that also carries the section code and the content type (a ContentType value) of
 * the row's items. Parcelable, so that a "view all" grid receives its section in the arguments.
 */
public class YuppHeaderItem extends HeaderItem implements Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(getName());
        dest.writeString(code);
        dest.writeString(type);
    }

    public static final Creator<YuppHeaderItem> CREATOR = new Creator<YuppHeaderItem>() {
        @Override
        public YuppHeaderItem createFromParcel(Parcel in) {
            return new YuppHeaderItem(in.readLong(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public YuppHeaderItem[] newArray(int size) {
            return new YuppHeaderItem[size];
        }
    };
}
