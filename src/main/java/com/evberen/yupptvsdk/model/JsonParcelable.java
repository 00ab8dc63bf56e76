package com.evberen.yupptvsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Parcels a model as its class name and its JSON, so that the app can hand models on in an Intent
 * or a Bundle. CREATOR is inherited by each model, and Parcel finds it through the model's class.
 */
public abstract class JsonParcelable implements Parcelable {

    public static final Creator<JsonParcelable> CREATOR = new Creator<JsonParcelable>() {
        @Override
        public JsonParcelable createFromParcel(Parcel in) {
            String className = in.readString();
            String json = in.readString();
            try {
                return (JsonParcelable) new Gson().fromJson(json, Class.forName(className, true, JsonParcelable.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public JsonParcelable[] newArray(int size) {
            return new JsonParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(new Gson().toJson(this));
    }
}
