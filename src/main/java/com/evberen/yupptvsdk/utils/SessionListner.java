package com.evberen.yupptvsdk.utils;

import com.evberen.yupptvsdk.model.Error;

/**
 * Told by the user and catalog managers when a reply reports that the session has expired.
 */
public interface SessionListner {
    void onSessionExpired(Error error);
}
