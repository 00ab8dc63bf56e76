package com.evberen.tvapp.data.listener;

/**
 * Listener type of the playback overlay's browse rows; the overlay declares a field of it and
 * calls nothing on it.
 */
public interface OnBrowseRowListener {
}
