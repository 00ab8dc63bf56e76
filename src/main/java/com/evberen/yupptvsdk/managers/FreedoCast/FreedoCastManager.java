package com.evberen.yupptvsdk.managers.FreedoCast;

import com.evberen.yupptvsdk.model.Error;

/**
 * Broadcast partner calls. The app makes none; DataHelper parses their replies through Callback.
 */
public interface FreedoCastManager {

    interface Callback<T> {
        void onSuccess(T response);

        void onFailure(Error error);
    }
}
