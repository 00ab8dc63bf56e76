/*
 * Bridges an Android VideoView to an analytics StateMachine: the constructor uses reflection to
 * read the VideoView's own error, prepared and completion listeners, installs this object in their
 * place, and starts a one-second polling timer. Each tick reads the playhead and compares it with
 * the previous poll to infer buffering start and end, pause and resume, then reports the position
 * as the current duration. The media callbacks report states, errors and total duration, then call
 * the saved listeners with _inListener raised so re-entrant events are ignored. cleanup() stops
 * the timer, puts the saved listeners back and drops the player and state machine references.
 */
package com.evberen.tvapp.ui.interfaces;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

import com.evberen.analytics.plugin.impl.StateMachine;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class YuppVideoViewInterface implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnVideoSizeChangedListener {
    /**
     * Strings to report MediaPlayer error
     */
    private static final String ERR_UNKNOWN = "MEDIA_ERROR_UNKNOWN";
    /**
     * Error names passed to sendError by onError, chosen from the MediaPlayer `what` code.
     */
    private static final String ERR_SERVERDIED = "MEDIA_ERROR_SERVER_DIED";
    private static final String ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
            = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
    /**
     * Set by the constructor and nulled by cleanup; most reporting paths check it for null before
     * use.
     */
    private StateMachine mStateManager;
    private VideoView _mPlayer = null;

    /**
     * Listeners of the host app
     */
    private MediaPlayer.OnErrorListener _onErrorListenerOrig = null;
    private MediaPlayer.OnPreparedListener _onPreparedListenerOrig = null;
    private MediaPlayer.OnCompletionListener _onCompListenerOrig = null;
    /**
     * Playhead seen on the last poll while playing; an unchanged value on the next poll is read as
     * a stall, e.g. 5000 then 5000 sends BUFFERSTART, then 6000 sends BUFFEREND.
     */
    private long _previousPosition = 0;
    /**
     * Last state sent through updateState, used to drop repeats; direct setPlayerState calls do
     * not change it.
     */
    private StateMachine.PlayerState _previousState;
    private Runnable _pollStreamerTask;
    int progress = 0;
    /**
     * When true, onPrepared skips sending LOAD and PLAYING; set by attachPlayer and setPrepared.
     */
    boolean isPrepared = false;
    /**
     * Flag set during callbacks related to video playing (prepared,
     * error, completion...) and used to ignore further events (after
     * a playing error occurs, further error events may arise).
     */
    private boolean _inListener = false;
    /**
     * bufferStart and paused make BUFFERSTART/BUFFEREND and PAUSED/RESUMED fire once per
     * transition instead of on every poll.
     */
    boolean bufferStart = false;
    boolean paused = false;
/**
 * Gates playhead polling: raised by attachPlayer or onPrepared, lowered by onCompletion.
 */
private boolean isPlayerActive = false;
    public static final String version = "2.115.0.31160";
    private TimerTask mTimerTask = null;
    private Timer timer = null;

    /**
     * A null argument logs and returns early, leaving no timer running and the VideoView's
     * listeners untouched.
     */
    public YuppVideoViewInterface(StateMachine playerStateManager, VideoView videoView) {
        if (playerStateManager == null) {
            Log("YuppVideoViewInterface(): Null playerStateManager argument");
            return;
        }

        if (videoView == null) {
            Log("YuppVideoViewInterface(): Null Player argument");
            return;
        }

        mStateManager = playerStateManager;
        _mPlayer = videoView;
        // Polling starts before the listeners are swapped, but reports nothing until
        // isPlayerActive is raised.
        scheduleTimer();
        try {
            // Only fields declared directly on VideoView are scanned; a field matches by listener
            // type plus the "mOn" prefix, and if several match the same type the last one read
            // wins.
            Field[] fields = VideoView.class.getDeclaredFields();

            for (Field f : fields) {
                Class<?> fieldType = f.getType();
                String fieldName = f.getName();

                if (MediaPlayer.OnErrorListener.class.equals(fieldType)
                        && fieldName.startsWith("mOn")) {
                    // setAccessible lets the reflective read succeed on non-public fields.
                    f.setAccessible(true);
                    _onErrorListenerOrig =
                            (MediaPlayer.OnErrorListener) f.get(_mPlayer);

                } else if (MediaPlayer.OnPreparedListener.class
                        .equals(fieldType) && fieldName.startsWith("mOn")) {
                    f.setAccessible(true);
                    _onPreparedListenerOrig =
                            (MediaPlayer.OnPreparedListener) f.get
                                    (_mPlayer);
                } else if (MediaPlayer.OnCompletionListener.class.equals
                        (fieldType) && fieldName.startsWith("mOn")) {
                    f.setAccessible(true);
                    _onCompListenerOrig =
                            (MediaPlayer.OnCompletionListener) f.get
                                    (_mPlayer);
                }
            }

            // Installed only after the originals are read, so the saved references are the app's
            // listeners and not this object; if reflection throws, these calls are skipped.
            _mPlayer.setOnErrorListener(this);
            _mPlayer.setOnPreparedListener(this);
            _mPlayer.setOnCompletionListener(this);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void Log(String msg) {
        Log.e("YuppVideoViewInterface", msg);
    }

    /**
     * Runs every 1000 ms from time zero on the Timer's background thread; GetPlayheadTimeMs also
     * drives the buffering and pause detection, and a playhead of 0 or less is reported as -1.
     */
    public void scheduleTimer() {
        timer = new Timer();
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                try {
                    if (_mPlayer != null && mStateManager != null) {
                        int playhead = GetPlayheadTimeMs();
                        mStateManager.
                                setCurrentDuration((playhead <=
                                        0) ? -1 : (long)playhead);
                    }
                } catch (Exception e) {
                }
            }
        };
        timer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    /**
     * Sends LOAD, PLAYING and CONTINUE_PLAYING in that order directly, bypassing updateState, and
     * marks the player prepared so a later onPrepared skips LOAD and PLAYING.
     */
    public void attachPlayer() {
        if (mStateManager != null) {
            mStateManager.setPlayerState(StateMachine.PlayerState.LOAD);
            mStateManager.setPlayerState(StateMachine.PlayerState.PLAYING);
            mStateManager.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);
            isPlayerActive = true;
            isPrepared = true;
        }
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    /**
     * true sends PAUSED and false sends RESUMED; the paused flag used by polling is not changed
     * here.
     */
    public void attachPLayerPlayPause(Boolean playPause) {
        if (mStateManager != null) {
            if (playPause) {
                mStateManager.setPlayerState(StateMachine.PlayerState.PAUSED);
            } else {
                mStateManager.setPlayerState(StateMachine.PlayerState.RESUMED);
            }
        }
    }

    /**
     * Clean up associated resources
     * <p>
     * Call this method to restore original listeners of the VideoView
     */
    public void cleanup() {
        // Indicate the end of this object lifecycle

        if (timer != null) {
            // Cancelling the timer and task stops further ticks; the null checks in the tick and
            // polling code cover references cleared below.
            timer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }

        mStateManager = null;

        if (_mPlayer != null) {
            //Restoring original listeners of the app
            _mPlayer.setOnPreparedListener(_onPreparedListenerOrig);
            _mPlayer.setOnErrorListener(_onErrorListenerOrig);
            _mPlayer.setOnCompletionListener(_onCompListenerOrig);

            // With the player reference gone, later ticks and polls stop reporting.
            _mPlayer = null;
        }
        _onPreparedListenerOrig = null;
        _onErrorListenerOrig = null;
        _onCompListenerOrig = null;
    }

    /**
     * Current position of the stream, in milliseconds.
     * @return int Playhead, in milliseconds. -1 if the player is not active.
     */

    private synchronized int GetPlayheadTimeMs() {
        int currPosition = -1;
        // Get Playhead time
        try {
            if (_mPlayer != null && isPlayerActive) {
                currPosition = _mPlayer.getCurrentPosition();
                // Every poll position is logged at error level.
                android.util.Log.e("Analytics player","pp"+currPosition);
                if (_mPlayer.isPlaying()) {
                    // Playing but not advancing since the last poll counts as buffering;
                    // BUFFERSTART is sent once until movement resumes.
                    if (currPosition == _previousPosition) {
                        if (!bufferStart) {
                            updateState(StateMachine.PlayerState.BUFFERSTART);
                            bufferStart = true;
                        }
                        setCurrentPosition();
                    } else {
                        setCurrentPosition();
                        if (bufferStart) {
                            bufferStart = false;
                            updateState(StateMachine.PlayerState.BUFFEREND);
                        }
                        // Movement after a poll that saw the player stopped counts as a resume.
                        if (paused) {
                            updateState(StateMachine.PlayerState.RESUMED);
                            paused  = false;
                        }
                        // Sent directly on every advancing poll, so it repeats each second rather
                        // than once.
                        if (mStateManager != null) {
                            mStateManager.setPlayerState(StateMachine.PlayerState.CONTINUE_PLAYING);
                        }
                    }
                    _previousPosition = currPosition;
                } else {
                    // Not playing is treated as paused; PAUSED is sent only on the first such
                    // poll.
                    setCurrentPosition();
                    if (!paused) {
                        updateState(StateMachine.PlayerState.PAUSED);
                        paused  = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currPosition;
    }

    /**
     * Positions of 0 or less are not reported, so the state machine keeps its last value.
     */
    private void setCurrentPosition() {

        if (_mPlayer != null && mStateManager != null) {
            if (_mPlayer.getCurrentPosition() > 0) {
                mStateManager.setCurrentDuration((_mPlayer.getCurrentPosition() > 0) ? _mPlayer.getCurrentPosition() : -1);
            }
        }
    }

    /**
     * Skips a state equal to the last one sent; with no state machine nothing is sent and
     * _previousState is left as it was.
     */
    private void updateState(StateMachine.PlayerState state) {
        if (_previousState != state) {
            if (mStateManager != null){
                _previousState = state;
                try {
                    mStateManager.setPlayerState(state);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MediaPlayer.OnErrorListener custom implementation
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Nested errors raised while a saved listener runs return true without reporting. Known
        // codes map to their names, e.g. MEDIA_ERROR_SERVER_DIED to ERR_SERVERDIED, and any other
        // code to ERR_UNKNOWN. The saved listener's result is returned, or true when there is
        // none.
        Log("OnError : Error occurred");

        if (_inListener)
            return true;

        if (mStateManager != null) {

            Log("Proxy: onError (" + what + ", " + extra + ")");

            String errorString = "";

            switch (what) {
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    errorString = ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK;
                    break;
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    errorString = ERR_SERVERDIED;
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                default:
                    errorString = ERR_UNKNOWN;
                    break;
            }
            try {
                mStateManager.sendError(errorString);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if (_onErrorListenerOrig != null) {
            //Perform original listener operations
            _inListener = true;
            try {
                return _onErrorListenerOrig.onError(mp, what, extra);
            } finally {
                _inListener = false;
            }
        }

        return true;
    }

    /**
     * MediaPlayer.OnPreparedListener custom implementation
     */
    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        // Sends LOAD and PLAYING unless already prepared, then always marks buffering so the first
        // advancing poll sends BUFFEREND; total duration is reported only when positive, and
        // polling is enabled.
        Log("OnPrepared");

        if (_inListener) {
            return;
        }
        if (!isPrepared) {
            mStateManager.setPlayerState(StateMachine.PlayerState.LOAD);
            updateState(StateMachine.PlayerState.PLAYING);
        }

        bufferStart = true;
        updateState(StateMachine.PlayerState.BUFFERSTART);
        updateResolution(_mPlayer.getHeight(), _mPlayer.getWidth());
        isPlayerActive = true;
        if (mp != null) {
            int duration = mp.getDuration();
            if (mStateManager != null && duration > 0) {
                try {
                    mStateManager.setTotalDuration((long) (duration));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }



        if (_onPreparedListenerOrig != null) {
            //Perform original listener operations
            _inListener = true;
            try {
                _onPreparedListenerOrig.onPrepared(mp);
            } finally {
                _inListener = false;
            }
        }
    }

    /**
     * MediaPlayer.OnCompletionListener custom implementation.
     */
    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        Log("onCompletion");

        if (_inListener) {
            return;
        }
        // Stops polling and sends STOPPED through updateState, so it is dropped if STOPPED was the
        // last state sent.
        isPlayerActive = false;
        updateState(StateMachine.PlayerState.STOPPED);

        if (_onCompListenerOrig != null) {
            //Perform original listener operations
            _inListener = true;
            try {
                _onCompListenerOrig.onCompletion(mp);
            } finally {
                _inListener = false;
            }
        }
    }

    /**
     * OnVideoSizeChangeListener custom implementation.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        updateResolution(width,height);
    }
    private void updateResolution(int width,int height) {
    }
}
