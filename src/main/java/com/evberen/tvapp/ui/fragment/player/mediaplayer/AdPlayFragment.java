package com.evberen.tvapp.ui.fragment.player.mediaplayer;

import androidx.fragment.app.Fragment;

/**
 * Ad playback pane of the MediaPlayer path. Its host activity implements {@link Communicator} to
 * receive the ad and player state.
 */
public class AdPlayFragment extends Fragment {

    public interface Communicator {
        void setPlayerState(Boolean state);

        void setAdStatus(String status);

        int getPlayerCurrentState();

        int getPlayerState();

        void onVideoCollapse();

        void maximisePlayer();

        void minimizePlayer();

        void callPlayerOnResume();

        void showPlayerController(Boolean show);

        void showPlayerLoading(boolean show);
    }
}
