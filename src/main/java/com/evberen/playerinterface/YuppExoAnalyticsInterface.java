package com.evberen.playerinterface;

import com.evberen.analytics.plugin.impl.StateMachine;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Turns what an ExoPlayer does into the analytics state machine's states and events: the player
 * fragment forwards its callbacks here while a session is attached.
 */
public class YuppExoAnalyticsInterface {
    private StateMachine mStateMachine;
    private SimpleExoPlayer mPlayer;
    private int mBitrate = -1;

    public YuppExoAnalyticsInterface(StateMachine stateMachine, SimpleExoPlayer player) {
        mStateMachine = stateMachine;
        mPlayer = player;
    }

    /**
     * Starts the measured playback: the player is loading its stream.
     */
    public void attachPlayer(SimpleExoPlayer player) {
        mPlayer = player;
        if (mStateMachine != null) {
            mStateMachine.setPlayerState(StateMachine.PlayerState.LOAD);
        }
    }

    /**
     * Buffering, playing, paused or ended, from whether the player plays and its ExoPlayer state.
     */
    public void onPlayerStateChanged(boolean isPlaying, int playbackState) {
        if (mStateMachine == null) {
            return;
        }
        updatePosition();
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                mStateMachine.setPlayerState(StateMachine.PlayerState.BUFFERSTART);
                break;
            case Player.STATE_READY:
                if (mStateMachine.getPlayerState() == StateMachine.PlayerState.BUFFERSTART) {
                    mStateMachine.setPlayerState(StateMachine.PlayerState.BUFFEREND);
                }
                if (isPlaying) {
                    mStateMachine.setPlayerState(mStateMachine.getPlayerState() == StateMachine.PlayerState.PAUSED
                            ? StateMachine.PlayerState.RESUMED : StateMachine.PlayerState.PLAYING);
                } else {
                    mStateMachine.setPlayerState(StateMachine.PlayerState.PAUSED);
                }
                break;
            case Player.STATE_ENDED:
                mStateMachine.setPlayerState(StateMachine.PlayerState.STOPPED);
                break;
            default:
                break;
        }
    }

    /**
     * After a program change or a seek the new session starts in the player's own play or pause
     * state.
     */
    public void updatePauseStateProgramChange() {
        if (mStateMachine != null && mPlayer != null) {
            mStateMachine.setPlayerState(mPlayer.getPlayWhenReady() ? StateMachine.PlayerState.PLAYING : StateMachine.PlayerState.PAUSED);
        }
    }

    /** Bitrate in kbps; 0 while not known. */
    public void updateBitrate(int bitrate) {
        if (mStateMachine != null && bitrate != mBitrate) {
            mBitrate = bitrate;
            mStateMachine.sendEvent("bitrate", String.valueOf(bitrate));
        }
    }

    public void updateAudioTrackLang(String language) {
        if (mStateMachine != null) {
            mStateMachine.sendEvent("audio_language", language);
        }
    }

    public void updateError(String error) {
        if (mStateMachine != null) {
            mStateMachine.sendError(error);
        }
    }

    /** An IMA ad event (such as the ad loaded) for the item. */
    public void initImaAdEvent(Object item, String adEvent, boolean isPreRoll) {
        adEvent("ima_ad", item, adEvent, isPreRoll);
    }

    /** A Jio ad was found for the item. */
    public void initIMAJIOAdsEvent(Object item, Object adInfo, boolean isPreRoll) {
        adEvent("jio_ad", item, String.valueOf(adInfo), isPreRoll);
    }

    /** No Jio ad was available for the item. */
    public void initIMAJIOUNAVEvent(Object item, boolean isPreRoll) {
        adEvent("jio_ad_unavailable", item, null, isPreRoll);
    }

    /** The stream plays with the ads of this ad tag. */
    public void initMediaWithAds(String adTagUrl, boolean isPreRoll) {
        if (mStateMachine != null) {
            mStateMachine.sendEvent("media_with_ads", adTagUrl + " preRoll=" + isPreRoll);
        }
    }

    /**
     * Detaches from the player; later calls report nothing.
     */
    public void cleanup() {
        updatePosition();
        mStateMachine = null;
        mPlayer = null;
    }

    private void adEvent(String name, Object item, String detail, boolean isPreRoll) {
        if (mStateMachine != null) {
            mStateMachine.sendEvent(name, item + " " + detail + " preRoll=" + isPreRoll);
        }
    }

    private void updatePosition() {
        if (mStateMachine != null && mPlayer != null) {
            mStateMachine.setCurrentDuration(mPlayer.getCurrentPosition());
            long duration = mPlayer.getDuration();
            mStateMachine.setTotalDuration(duration > 0 ? duration : -1);
        }
    }
}
