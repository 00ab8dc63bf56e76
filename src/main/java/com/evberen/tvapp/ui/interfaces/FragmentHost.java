package com.evberen.tvapp.ui.interfaces;

import android.view.KeyEvent;

/**
 * The activity that hosts the player fragments (MainActivity, PlayerActivity). The fragments pass
 * keys they do not consume back to it, ask it for the player's state and let it start the next
 * item.
 */
public interface FragmentHost {

    boolean callSuperOnKeyDown(int keyCode, KeyEvent event);

    boolean callSuperOnKeyUp(int keyCode, KeyEvent event);

    void exitPlayer();

    int getPlayerCurrentState();

    int getPlayerState();

    void goToDetail(Object item, String screenSource, String dayCode);
}
