package com.evberen.yupptvsdk.model.user;

import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.JsonParcelable;
import com.google.gson.annotations.SerializedName;

public class UserResponse extends JsonParcelable {
    private Error error;
    private int status;
    @SerializedName("response")
    private User user;

    public Error getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }
}
