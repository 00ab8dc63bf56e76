package com.evberen.tvapp.ui.interfaces;

/**
 * Called when the user presses retry on a fragment's error view (BaseFragment).
 */
public interface ErrorCallback {

    void onRetryClicked();
}
