package com.evberen.tvapp.ui.interfaces;

/**
 * Listener handed to CustomDialogFragment.setnewDialogListener for the player-setting info dialog
 * (NavigationUtils.showNewDialog): the row the user picked, 0 video quality, 1 audio, 2 subtitles.
 * PlaybackOverlayFragment passes it as a lambda.
 */
public interface positionUpdateDialogListner {
    void onPositionUpdate(int position);
}
