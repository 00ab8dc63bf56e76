package com.evberen.analytics.plugin.impl;

/**
 * The playback state of the player being measured. Each change of state, each error and each
 * other event goes to the listener (the analytics session) with the position and duration known at that moment.
 * CONTINUE_PLAYING is the heartbeat of a playing stream and is passed on every time.
 */
public class StateMachine {

    public enum PlayerState {
        LOAD,
        CONTINUE_PLAYING,
        PLAYING,
        PAUSED,
        RESUMED,
        BUFFERSTART,
        BUFFEREND,
        STOPPED
    }

    public interface Listener {
        void onStateChanged(PlayerState state, long currentDuration, long totalDuration);

        void onError(String error);

        void onEvent(String name, String value);
    }

    private final Listener listener;
    private PlayerState playerState;
    private PlayerState tempPlayState;
    private String playerVersion;
    private long currentDuration = -1;
    private long totalDuration = -1;

    public StateMachine(Listener listener) {
        this.listener = listener;
    }

    public void setPlayerState(PlayerState state) {
        if (state == playerState && state != PlayerState.CONTINUE_PLAYING) {
            return;
        }
        playerState = state;
        if (listener != null) {
            listener.onStateChanged(state, currentDuration, totalDuration);
        }
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    /**
     * The state the player will be in once what interrupts it (an ad, a program change) is over.
     */
    public void updateTempPlaystate(PlayerState state) {
        tempPlayState = state;
    }

    public PlayerState getTempPlayState() {
        return tempPlayState;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    /** Playhead in milliseconds, -1 when unknown. */
    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    /** Length of the stream in milliseconds, -1 when unknown. */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Any other fact of the playback (bitrate, audio track, ads), passed on as it is.
     */
    public void sendEvent(String name, String value) {
        if (listener != null) {
            listener.onEvent(name, value);
        }
    }

    public void sendError(String error) {
        playerState = PlayerState.STOPPED;
        if (listener != null) {
            listener.onError(error);
        }
    }
}
