/*
 * Presents one Leanback playback control row built from a single inflated layout: an optional
 * description dock, a seek bar with current and total time labels, and settings and favourite
 * buttons. Listeners handed to the presenter are stored in fields and read when a ViewHolder is
 * constructed or bound, so they must be set before the row is created or bound to take effect. On
 * bind, the holder's callback bridge is registered on the PlaybackControlsRow, so time, buffer and
 * total updates from the row flow into setCurrentTime, setSecondaryProgress and setTotalTime.
 * Those methods scale milliseconds onto a seek bar whose maximum is Integer.MAX_VALUE. The
 * presenter also keeps the most recently bound seek bar and buttons for focus queries and
 * favourite label changes.
 */
package com.evberen.tvapp.ui.fragment.player.exoplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.res.ResourcesCompat;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.evberen.firetv.R;
import com.evberen.tvapp.ui.presenter.PlayItemDescriptionPresenter;
import com.evberen.tvapp.util.PlayerUtils;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.tvapp.util.Utils;
import com.evberen.tvapp.util.YuppLog;

class PlaybackControlRowPresenter extends RowPresenter {
    private View.OnClickListener favbtnOnclick;
    private View.OnClickListener onClickListener;
    /**
     * Read by the ViewHolder constructor, so setSeekBarKeyListener must run before
     * createRowViewHolder; a later change does not reach holders that already exist.
     */
    private View.OnKeyListener seekBarOnKeyListener;
    /**
     * Splits whole seconds into hours, minutes and seconds, and overwrites sb with the result;
     * hours appear only when non-zero, and then minutes are zero-padded; seconds are always two
     * digits. For example 3725 gives minutes 62, hours 1, seconds 5, minutes 2, so "1:02:05",
     * while 65 gives "1:05".
     */
    static void formatTime(long secondsTotal, StringBuilder sb) {
        long minutes = secondsTotal / 60;
        long hours = minutes / 60;
        long seconds = secondsTotal - minutes * 60;
        minutes = minutes - hours * 60;
        // The builders passed in are reused on every update, so they are emptied first to avoid
        // appending to the previous text.
        sb.setLength(0);
        if (hours > 0) {
            sb.append(hours).append(':');
            if (minutes < 10) {
                sb.append('0');
            }
        }

        sb.append(minutes);
        sb.append(':');
        if (seconds < 10) {
            sb.append('0');
        }
        sb.append(seconds);
    }

    private PlayItemDescriptionPresenter mDescriptionPresenter;
    private int mBackgroundColor = 0;
    private int mProgressColor = 0;
    private boolean mBackgroundColorSet;
    /**
     * Points at the seek bar of the holder bound last; it stays null until the first bind, which
     * is why the focus helpers at the end check it.
     */
    public SeekBar mSeekBar;
    private boolean mProgressColorSet;
    private Context mContext;
    private Button mSettingsBtn;
    private Button mFavBtn;
    /**
     * Taken from PlayerUtils once in the constructor and used on bind to choose between the add
     * and remove favourite label.
     */
    public boolean isfav = false;
    /**
     * Like the key listener, this is captured when a holder is constructed, so it must be set
     * first.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener;
    /**
     * Compared with PlayerUtils.LIVETV_PLAYER on bind to decide whether the favourite button is
     * shown.
     */
    private int playerType = -1;
    private Object channelObj;

    /**
     * A ViewHolder for a {@link PlaybackControlsRow}.
     */
    public class ViewHolder extends RowPresenter.ViewHolder {
        final ViewGroup mDescriptionDock;
        final PlayItemDescriptionPresenter.ViewHolder mDescriptionViewHolder;
        final View mSpacer;
        final View mBottomSpacer;
        Button settings_btn;
        Button fav_btn;
        final FrameLayout mProgressDock;
        final TextView mStartTime;
        final TextView mCurrentTime;
        final TextView mTotalTime;
        final AppCompatSeekBar seekBar;
        int mCurrentTimeMarginStart;
        /**
         * Read by dispatchItemSelection; while mSelectedViewHolder is null the selection listener
         * gets a null item and null view holder.
         */
        Object mSelectedItem;
        Presenter.ViewHolder mSelectedViewHolder;

        /**
         * The -1 starting values mean nothing has been set yet; because setCurrentTime compares
         * against mCurrentTimeInMs, a first call with 0 still formats and shows the text.
         */
        long mCurrentTimeInMs = -1;
        long mTotalTimeInMs = -1;
        long mSecondaryProgressInMs = -1;
        StringBuilder mTotalTimeStringBuilder = new StringBuilder();
        StringBuilder mCurrentTimeStringBuilder = new StringBuilder();
        boolean isLiveContent = false;

        /**
         * Registered on the row in onBindRowViewHolder; every callback forwards to a method of
         * this holder, except isLive, which only stores the flag, so the total-time label changes
         * only on the next setTotalTime call.
         */
        final PlaybackControlsRow.OnPlaybackStateChangedListener mListener =
                new PlaybackControlsRow.OnPlaybackStateChangedListener() {
                    @Override
                    public void onSeekBarReset() {
                      resetSeekBar();
                    }

                    @Override
                    public void onCurrentTimeChanged(long ms) {
                        setCurrentTime(ms);
                    }

                    @Override
                    public void onBufferedProgressChanged(long ms) {
                        setSecondaryProgress(ms);
                    }

                    @Override
                    public void updateTotalTime(long ms) {
                        setTotalTime(ms);
                    }

                    @Override
                    public void isLive(boolean isLive) {
                        isLiveContent = isLive;
                    }
                };

        /**
         * The description holder is created only when a description presenter is given; the seek
         * bar listeners are copied from the presenter's fields at this moment.
         */
        ViewHolder(View rootView, PlayItemDescriptionPresenter descriptionPresenter) {
            super(rootView);

            mDescriptionDock = rootView.findViewById(R.id.description_dock);
            mSpacer = rootView.findViewById(com.galsavik.jioads.R.id.spacer);
            mBottomSpacer = rootView.findViewById(R.id.bottom_spacer);

            mDescriptionViewHolder = (descriptionPresenter == null) ? null :
                    (PlayItemDescriptionPresenter.ViewHolder)descriptionPresenter
                            .onCreateViewHolder(mDescriptionDock);

            if (mDescriptionViewHolder != null) {
                mDescriptionDock.addView(mDescriptionViewHolder.view);
            }

            mProgressDock = (FrameLayout) rootView.findViewById(R.id.progress_dock);
            mStartTime = (TextView) rootView.findViewById(R.id.start_time);
            mCurrentTime = (TextView) rootView.findViewById(R.id.current_time);
            mTotalTime = (TextView) rootView.findViewById(R.id.total_time);
            seekBar = (AppCompatSeekBar) rootView.findViewById(R.id.seekBar);
            settings_btn = rootView.findViewById(R.id.player_settings);
            fav_btn = rootView.findViewById(R.id.fav_btn_live);
            // The settings button is made visible here and again on every bind.
            settings_btn.setVisibility(View.VISIBLE);

            seekBar.setOnKeyListener(seekBarOnKeyListener);
            seekBar.setOnSeekBarChangeListener(mSeekListener);
        }

        /**
         * Reports whether the seek bar holds focus, not its view visibility.
         */
        boolean isSeekBarVisible() {
            return seekBar.hasFocus();
        }

        /**
         * Clears the labels and bar: setCurrentTime(0) pins the current label at x 0 and hides it,
         * then setTotalTime(0) rewrites the total label, showing red "LIVE" for live content and
         * "0:00" otherwise.
         */
        void resetSeekBar() {
            YuppLog.d("PlaybackControlRowPresenter", "#resetSeekBar");
            mTotalTime.setText("");
          mCurrentTime.setX(0.0f);
            setCurrentTime(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
            setTotalTime(0);
        }

        /**
         * Only acts while the row is selected, and hands the stored selection, or nulls, to the
         * row's item-selected listener if one exists.
         */
        void dispatchItemSelection() {
            if (!isSelected()) {
                return;
            }
            if (mSelectedViewHolder == null) {
                // reset selected view, notify selected item null.
                if (getOnItemViewSelectedListener() != null) {
                    getOnItemViewSelectedListener().onItemSelected(null, null, this, getRow());
                }
            } else {
                if (getOnItemViewSelectedListener() != null) {
                    getOnItemViewSelectedListener().onItemSelected(
                            mSelectedViewHolder, mSelectedItem, this, getRow());
                }
            }
        }

        void setIsLiveContent(boolean isLive) {
            isLiveContent = isLive;
        }

        /**
         * Both branches show the progress views and set the seek bar maximum to Integer.MAX_VALUE,
         * so all positions are fractions of that range and mTotalTimeInMs is the divisor for them.
         * Live content of up to 300000 ms (five minutes) shows a red "LIVE" label; anything else
         * shows the white formatted duration, e.g. 5400000 ms becomes 5400 s and "1:30:00".
         */
        void setTotalTime(long totalTimeMs) {
            YuppLog.e("PlaybackControlRowPresenter", "#totalTimeMs :: " + totalTimeMs);
            YuppLog.e("PlaybackControlRowPresenter", "#isLiveContent :: " + isLiveContent);

            if (totalTimeMs <= 300000 && isLiveContent) {
                mStartTime.setVisibility(View.VISIBLE);
                mTotalTime.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                mProgressDock.setVisibility(View.VISIBLE);
                mTotalTime.setText("LIVE");
                mTotalTime.setTextColor(Color.parseColor("#ff0000"));
                mTotalTimeInMs = totalTimeMs;
                PlaybackControlRowPresenter.formatTime(mTotalTimeInMs / 1000, mTotalTimeStringBuilder);
                seekBar.setMax(Integer.MAX_VALUE);
            }
            else {
                mTotalTime.setTextColor(Color.parseColor("#ffffff"));
                mStartTime.setVisibility(View.VISIBLE);
                mTotalTime.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                mProgressDock.setVisibility(View.VISIBLE);
                mTotalTimeInMs = totalTimeMs;
                PlaybackControlRowPresenter.formatTime(mTotalTimeInMs / 1000, mTotalTimeStringBuilder);
                mTotalTime.setText(mTotalTimeStringBuilder.toString());
                seekBar.setMax(Integer.MAX_VALUE);
            }
        }

        /**
         * Returns the seek bar maximum, which setTotalTime sets to Integer.MAX_VALUE, not a
         * duration in milliseconds.
         */
        int getTotalTime() {
            return seekBar.getMax();
        }

        /**
         * The label text is reformatted only when the millisecond value differs from the last one,
         * while the bar position is recomputed on every call.
         */
        void setCurrentTime(long currentTimeMs) {
            long currentTimeSec = currentTimeMs / 1000;

            // Format time, HH:MM:SS
            if (currentTimeMs != mCurrentTimeInMs) {
                mCurrentTimeInMs = currentTimeMs;
                PlaybackControlRowPresenter.formatTime(currentTimeSec, mCurrentTimeStringBuilder);
                mCurrentTime.setText(mCurrentTimeStringBuilder.toString());
            }

            // Change x position of currenttime TextView under media
            if (mCurrentTimeInMs > 0 && mTotalTimeInMs > 0) {
                // Position is the played fraction scaled to the bar range: 30000 ms of 120000 ms
                // gives 0.25 and a progress of about 536870911.
                double playedPercent = mCurrentTimeInMs / (double) mTotalTimeInMs;
                int centerPx = (int) (playedPercent * Integer.MAX_VALUE);
                seekBar.setProgress(centerPx);
                Rect thumbBounds = seekBar.getThumb().getBounds();
                // Centres the label under the thumb: thumb centre minus half the label width,
                // shifted by the bar's left padding.
                mCurrentTime.setX(thumbBounds.centerX() - mCurrentTime.getWidth() * 0.5f + seekBar.getPaddingLeft());
                // Integer seconds must exceed 1, so the label appears only from two seconds in.
                if (currentTimeSec > 1 )
                    mCurrentTime.setVisibility(View.VISIBLE);
                else
                    mCurrentTime.setVisibility(View.INVISIBLE);
            } else {
                // With no known total or no position yet, the label is pinned to the left and
                // hidden and the bar emptied.
                mCurrentTime.setX(0);
                mCurrentTime.setVisibility(View.INVISIBLE);
                seekBar.setProgress(0);
            }
        }

        /**
         * Returns progress in the scaled seek bar units, not milliseconds.
         */
        int getCurrentTime() {
            return seekBar.getProgress();
        }

        void setSecondaryProgress(long progressMs) {
            mSecondaryProgressInMs = progressMs;
            // While the total is not yet known (zero or less), the buffered fraction is taken as
            // zero, so the bar stays empty.
            double playedPercent = mTotalTimeInMs > 0 ? mSecondaryProgressInMs / (double) mTotalTimeInMs : 0;
            // Same scaling as the played position: 60000 ms buffered of 120000 ms gives half of
            // Integer.MAX_VALUE.
            int centerPx = (int) (playedPercent * Integer.MAX_VALUE);
            seekBar.setSecondaryProgress(centerPx);
        }

        int getSecondaryProgress() {
            return seekBar.getSecondaryProgress();
        }

        /**
         * Despite the local name, this replaces the primary progress layer (android.R.id.progress)
         * with a left-anchored, horizontally clipped solid colour; the cast requires the seek
         * bar's progress drawable to be a LayerDrawable.
         */
        public void setProgressColor(int color) {
            ClipDrawable secondaryProgress = new ClipDrawable(
                    new ColorDrawable(color), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();
            layerDrawable.setDrawableByLayerId(android.R.id.progress, secondaryProgress);
        }
    }

    /**
     * Constructor for PlaybackControlRowPresenter
     */
    PlaybackControlRowPresenter(PlayItemDescriptionPresenter descriptionPresenter, int playerType, Object obj, Context context) {
        // No header and no selection dimming for this row.
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
        mDescriptionPresenter = descriptionPresenter;
        this.playerType = playerType;
        channelObj = obj;
        // The favourite state is read only here, so later changes need an explicit addToFav call.
        isfav = PlayerUtils.getFav();
        mContext = context;
    }

    /**
     * Set the background color
     */
    public void setBackgroundColor(@ColorInt int color) {
        // Stores the colour and marks it as set; the getter returns 0 until this is called.
        mBackgroundColor = color;
        mBackgroundColorSet = true;
    }

    /**
     * Get the background color.
     */
    @ColorInt
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Set the progress color.
     */
    public void setProgressColor(@ColorInt int color) {
        // Stores the colour and marks it as set; the getter returns 0 until this is called.
        mProgressColor = color;
        mProgressColorSet = true;
    }

    /**
     * Get the progress color.
     */
    @ColorInt
    public int getProgressColor() {
        return mProgressColor;
    }

    /**
     * Primary actions are not shown; does nothing.
     */
    public void showPrimaryActions(ViewHolder vh) {
    }

    /**
     * Show or hide the bottom space
     */

    public void showBottomSpace(ViewHolder vh, boolean show) {
        // GONE rather than INVISIBLE, so the spacer takes no layout space when hidden.
        vh.mBottomSpacer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Resolves the theme's brand colour attribute and reads its resource id, falling back to the
     * Leanback default brand colour when the theme lacks it.
     */
    private int getDefaultBackgroundColor(Context context) {
            TypedValue outValue = new TypedValue();
            boolean found = context.getTheme().resolveAttribute(
                    R.attr.defaultBrandColor, outValue, true);
            return found ? context.getResources().getColor(outValue.resourceId) :
                    context.getResources().getColor(R.color.lb_default_brand_color);
    }

    /**
     * Same lookup as the background colour, for the primary playback progress attribute with the
     * no-theme Leanback colour as fallback.
     */
    private int getDefaultProgressColor(Context context) {
        TypedValue outValue = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(
                R.attr.playbackProgressPrimaryColor, outValue, true);
        return found ? context.getResources().getColor(outValue.resourceId) :
                context.getResources().getColor(R.color.lb_playback_progress_color_no_theme);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        YuppLog.d("PlaybackControlRowPresenter", "#createRowViewHolder");
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.us_layout_playback_controls_row, parent, false);

        // The holder constructor wires the seek bar listeners, so the presenter setters must
        // already have run.
        ViewHolder vh = new ViewHolder(v, mDescriptionPresenter);

        initRow(vh);

        return vh;
    }

    /**
     * isLiveContent is still false on a new holder, so setTotalTime(0) shows "0:00"; keys the row
     * view does not handle are passed to the holder's key listener, and false is returned without
     * one so the event keeps propagating.
     */
    private void initRow(ViewHolder vh) {

        // initialize duration Text
        vh.setTotalTime(0);

        ((PlaybackControlsRowView) vh.view).setOnUnhandledKeyListener((event) -> {
            if (vh.getOnKeyListener() != null) {
                return vh.getOnKeyListener().onKey(vh.view, event.getKeyCode(), event);
            }
            return false;
        });

    }

    void setSeekBarKeyListener(View.OnKeyListener keyListener) {
        seekBarOnKeyListener = keyListener;
    }

    void setSettingBtnClickListner(View.OnClickListener onclickListner) {
        this.onClickListener = onclickListner;
    }

    void setmFavBtnclick(View.OnClickListener onclickListner) {
        this.favbtnOnclick = onclickListner;
    }

    /**
     * Does nothing before the first bind, when mFavBtn is still null. False shows the add label
     * and icon, true the remove ones; if the live coach preference is not set, the coach screen is
     * shown one second later anchored to the button.
     */
    public void addToFav(boolean isfavroute, Context context) {
        if (context == null || mFavBtn == null) return;
            if (!isfavroute) {
                mFavBtn.setText(context.getResources().getString(R.string.action_addtofav));
                Drawable img = ResourcesCompat.getDrawable(context.getResources(), R.drawable.us_ic_addtofavorite, context.getTheme());
                mFavBtn.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            } else {
                mFavBtn.setText(context.getResources().getString(R.string.action_remove_fav));
                Drawable img = ResourcesCompat.getDrawable(context.getResources(), R.drawable.us_ic_remove_fav, context.getTheme());
                mFavBtn.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
            }
            boolean isCoachScreenShown = PreferenceUtils.instance(mContext).getBooleanPreference("pref_key_coachscreen_live");
            if(!isCoachScreenShown) {
                // A Handler built this way uses the calling thread's looper, so this must be
                // called on a looper thread such as the main thread.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    Utils.displayCoachScreen(context, mFavBtn, Gravity.START, R.layout.us_layout_addtowatchlist_coach_screen, "live", null);
                }, 1000);
            }
    }

    void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekListener = listener;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);

        ViewHolder pvh = (ViewHolder) vh;
        PlaybackControlsRow row = (PlaybackControlsRow) pvh.getRow();


            // Without a row item the description dock and its spacer are removed from layout;
            // otherwise the description presenter is bound to the item.
            if (row.getItem() == null) {
                pvh.mDescriptionDock.setVisibility(View.GONE);
                pvh.mSpacer.setVisibility(View.GONE);
            } else {
                pvh.mDescriptionDock.setVisibility(View.VISIBLE);
                if (pvh.mDescriptionViewHolder != null) {
                    mDescriptionPresenter.onBindViewHolder(pvh.mDescriptionViewHolder, row.getItem());
                }
                pvh.mSpacer.setVisibility(View.VISIBLE);
            }

        // These presenter fields are overwritten on each bind, so they always refer to the holder
        // bound last; the seek bar also takes focus here.
        mSeekBar =  pvh.seekBar;
        mSeekBar.requestFocus();

        mSettingsBtn = pvh.settings_btn;
        mSettingsBtn.setOnClickListener(onClickListener);
        mSettingsBtn.setVisibility(View.VISIBLE);

        mFavBtn = pvh.fav_btn;
        mFavBtn.setOnClickListener(favbtnOnclick);

        // The favourite button is only shown for the live TV player type, and its label follows
        // the state read in the constructor.
        if (playerType == PlayerUtils.LIVETV_PLAYER) {
            mFavBtn.setVisibility(View.VISIBLE);
            addToFav(isfav, pvh.fav_btn.getContext());
        } else {
            mFavBtn.setVisibility(View.GONE);
        }


        ((PlaybackControlsRow) pvh.getRow()).setOnPlaybackStateChangedListener(pvh.mListener);
        ((PlaybackControlsRow) pvh.getRow()).setOnGoLiveButtonStateListener(pvh.mDescriptionViewHolder);
        // The live flag is copied from the row before the total time because setTotalTime branches
        // on isLiveContent; the buffer bar then starts empty.
        pvh.setIsLiveContent(((PlaybackControlsRow) pvh.getRow()).getIsLiveContent());
        pvh.setTotalTime(((PlaybackControlsRow) pvh.getRow()).getTotalTime());
        pvh.setSecondaryProgress(0);

    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {

        // The description holder is unbound before the base class unbinds the row.
        ViewHolder pvh = (ViewHolder) vh;
        PlaybackControlsRow row = (PlaybackControlsRow) pvh.getRow();

        if (pvh.mDescriptionViewHolder != null) {
            mDescriptionPresenter.onUnbindViewHolder(pvh.mDescriptionViewHolder);
        }

        super.onUnbindRowViewHolder(vh);
    }

    @Override
    protected void onRowViewSelected(RowPresenter.ViewHolder vh, boolean selected) {
        // Selection is dispatched only on becoming selected, not on losing it.
        super.onRowViewSelected(vh, selected);
        if (selected) {
            ((ViewHolder) vh).dispatchItemSelection();
        }
    }

    @Override
    protected void onRowViewAttachedToWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewAttachedToWindow(vh);
        // The description holder is non-null whenever the presenter is, since the constructor
        // creates it from the same presenter.
        if (mDescriptionPresenter != null) {
            mDescriptionPresenter.onViewAttachedToWindow(
                    ((ViewHolder) vh).mDescriptionViewHolder);
        }
    }

    @Override
    protected void onRowViewDetachedFromWindow(RowPresenter.ViewHolder vh) {
        super.onRowViewDetachedFromWindow(vh);
        if (mDescriptionPresenter != null) {
            mDescriptionPresenter.onViewDetachedFromWindow(
                    ((ViewHolder) vh).mDescriptionViewHolder);
        }
    }

    /**
     * False before any bind, when no seek bar has been stored yet.
     */
    public boolean getSeekBarFocusState() {
        return mSeekBar != null ? mSeekBar.isFocused() : false;
    }

    /**
     * Does nothing before the first bind.
     */
    void requestFocusSeekBar() {
        if (mSeekBar != null) {
            mSeekBar.requestFocus();
        }
    }


}
