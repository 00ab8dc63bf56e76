/*
 * Row model for the custom playback controls: it holds the current position, buffered progress,
 * total time and live flag in milliseconds and pushes them to a single registered listener.
 * Position and buffer setters notify only when the value changes, while total time and the live
 * flag are stored silently and sent only when updateTotalTime or isLiveContent is called. It also
 * defines a two-state start over / go live action and relays go-live button updates after a short
 * delay.
 */
package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.leanback.widget.Row;

import com.evberen.firetv.R;
import com.evberen.tvapp.util.YuppLog;

public class PlaybackControlsRow extends Row {
    public static interface OnPlaybackStateChangedListener {
        public void onCurrentTimeChanged(long ms);
        public void onBufferedProgressChanged(long ms);
        public void onSeekBarReset();
        public void updateTotalTime(long totalTime);
        public void isLive(boolean isLive);
    }

    /**
     * A two-state action: index 0 is start over and index 1 go live, with the start over label
     * supplied by the caller.
     */
    public static class GoLiveStartOverAction extends androidx.leanback.widget.PlaybackControlsRow.MultiAction {
        static int START_OVER = 0;
        static int GO_LIVE = 1;

        private String[] labels;

        public GoLiveStartOverAction(Context context, String startOver) {
            // Uses the Leanback play/pause control id as its action id, and responds to DPAD
            // center.
            super(R.id.lb_control_play_pause);

            Drawable[] drawables = new Drawable[2];
            drawables[START_OVER] = context.getResources().getDrawable(R.drawable.ic_start_from);
            drawables[GO_LIVE] = context.getResources().getDrawable(R.drawable.ic_go_live);
            setDrawables(drawables);

            labels = new String[2];
            labels[START_OVER] = startOver;
            labels[GO_LIVE] = context.getString(R.string.playback_controls_go_live);
            setLabels(labels);

            addKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }
    public interface GoLiveButtonStateListener {
        public void updateButton(boolean jump, boolean isCatchUp, long duration);
    }


    private long mBufferedProgressMs;
    private long mCurrentTimeMs;
  private boolean mIsLiveContent;
    private long mTotalTimeMs;
    /**
     * Only one listener is kept; each bind replaces it.
     */
    private PlaybackControlsRow.OnPlaybackStateChangedListener mListener;
    private PlaybackControlsRow.GoLiveButtonStateListener descriptionListener;

    private Object mItem;

    public PlaybackControlsRow(Object item) {
        mItem = item;
    }

    public PlaybackControlsRow() {
    }

    public void setTotalTime(int totalTime) {
        setTotalTimeLong(totalTime);
    }

    /**
     * Stores without notifying; the presenter learns the value on bind or when updateTotalTime is
     * called.
     */
    public void setTotalTimeLong(long totalTimeMs) {
        mTotalTimeMs = totalTimeMs;
    }

    public void setIsLive(boolean isLive) {
      mIsLiveContent = isLive;
    }

    /**
     * Throws ArithmeticException beyond int range, which for milliseconds is about 24.8 days.
     */
    int getTotalTime() {
        return safeLongToInt(getTotalTimeLong());
    }

    long getTotalTimeLong() {
        return mTotalTimeMs;
    }

    void setCurrentTime(int currentTime) {
        setCurrentTimeLong(currentTime);
    }

    /**
     * Notifies only on change, and the field starts at 0, so setting 0 first sends nothing.
     */
    void setCurrentTimeLong(long currentTimeMs) {
        if (mCurrentTimeMs != currentTimeMs) {
            mCurrentTimeMs = currentTimeMs;
            currentTimeChanged();
        }
    }

    int getCurrentTime() {
        return safeLongToInt(getCurrentTimeLong());
    }

    long getCurrentTimeLong() {
        return mCurrentTimeMs;
    }

    void setBufferedProgress(int progress) {
        setBufferedProgressLong(progress);
    }

    void setBufferedProgressLong(long progressMs) {
        if (mBufferedProgressMs != progressMs) {
          mBufferedProgressMs = progressMs;
          bufferedProgressChanged();
        }
    }

    public int getBufferedProgress() {
        return safeLongToInt(getBufferedProgressLong());
    }

    long getBufferedProgressLong() {
        return mBufferedProgressMs;
    }

    //For go live/restart from button
    void updateButton(final boolean jump, final boolean isCatchUp, final long duration) {
        // Posts after 200 ms on the calling thread's looper; the listener is checked when the task
        // runs, so one registered during the delay still receives the update.
        YuppLog.d("PlaybackOverlayFragment","#updateButton");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(null != descriptionListener)
                        descriptionListener.updateButton(jump,isCatchUp,duration);
                }
            },200);
    }

    /**
     * Returns the item object associated with this playback row.
     */
    public final Object getItem() {
        return mItem;
    }

    /**
     * Replaces the item and resets the seek bar, but does not rebind the description.
     */
    final void updateItem(Object item) {
        mItem = item;
        if (mListener != null) {
            mListener.onSeekBarReset();
        }
    }

    void resetSeekBar() {
        if (mListener != null) {
            mListener.onSeekBarReset();
        }
    }

    void setOnPlaybackStateChangedListener(
            PlaybackControlsRow.OnPlaybackStateChangedListener listener) {
        mListener = listener;
    }

    void setOnGoLiveButtonStateListener(
            PlaybackControlsRow.GoLiveButtonStateListener listener) {
        descriptionListener = listener;
    }

    OnPlaybackStateChangedListener getOnPlaybackStateChangedListener() {
        return mListener;
    }


    private void currentTimeChanged() {
        if (mListener != null) {
            mListener.onCurrentTimeChanged(mCurrentTimeMs);
        }
    }

    private void bufferedProgressChanged() {
        if (mListener != null) {
            mListener.onBufferedProgressChanged(mBufferedProgressMs);
        }
    }

    void updateTotalTime() {
        if (mListener != null) {
            mListener.updateTotalTime(mTotalTimeMs);
        }
    }

    /**
     * The presenter's holder only stores the flag, so it affects the label on the next total-time
     * push.
     */
    void isLiveContent() {
        if (mListener != null) {
            mListener.isLive(mIsLiveContent);
        }
    }

    boolean getIsLiveContent(){return mIsLiveContent;}


    /**
     * Casting and comparing detects truncation: 3000000000 casts to a negative int, differs from
     * the long, and throws.
     */
    private static int safeLongToInt(long l) {
        int i = (int) l;
        if (i != l) {
            throw new ArithmeticException("Input overflows int.\n");
        }
        return i;
    }
}
