package com.evberen.tvapp.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.evberen.tvapp.epg.domain.EPGEvent;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The programme grid of the TV guide: a time bar, one row per channel and one cell per
 * programme over a two-hour window. The D-pad moves the selected programme (left and right
 * within the channel, up and down to the programme airing at the same time); leaving the first
 * or last programme of the day asks for the day before or after, and OK clicks the programme.
 */
public class EPG extends View {

    public interface EPGClickListener {
        void onEventSelected(EPGEvent event);

        void onEventClicked(EPGEvent event);

        /** next is false for the day before the loaded one. */
        void onDayEdge(boolean next);
    }

    private static final long HALF_HOUR = 30 * 60 * 1000L;
    private static final long WINDOW = 4 * HALF_HOUR;
    private static final long PRIME_TIME_OFFSET = 20 * 60 * 60 * 1000L;

    private final Paint fillPaint = new Paint();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final Rect rect = new Rect();
    private final int rowHeight, channelWidth, timeBarHeight, margin;

    private EPGData epgData;
    private EPGEvent selectedEvent;
    private int selectedRow = 0;
    private int firstVisibleRow = 0;
    private long windowStart;
    private EPGClickListener clickListener;

    public EPG(Context context) {
        this(context, null);
    }

    public EPG(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EPG(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        rowHeight = (int) (64 * density);
        channelWidth = (int) (180 * density);
        timeBarHeight = (int) (36 * density);
        margin = (int) (2 * density);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.WHITE);
        windowStart = roundDown(System.currentTimeMillis());
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setEPGClickListener(EPGClickListener listener) {
        clickListener = listener;
    }

    /**
     * Shows new rows. The selection stays on the same channel row when it still exists; without
     * a selection the programme on air in the first row is selected.
     */
    public void setEPGData(EPGData data) {
        epgData = data;
        if (data == null || !data.hasData()) {
            selectedEvent = null;
            invalidate();
            return;
        }
        selectedRow = Math.min(selectedRow, data.getChannelCount() - 1);
        if (selectedEvent == null || rowOf(selectedEvent) < 0) {
            EPGEvent event = eventAt(selectedRow, Math.max(System.currentTimeMillis(), windowStart));
            if (event != null) {
                selectEvent(event, false);
                return;
            }
        }
        invalidate();
    }

    /**
     * The programme airing at 20:00 of the day starting at dayEpoch on the selected channel, or
     * the channel's last programme that day when nothing airs then.
     */
    public EPGEvent getPrimeTimeEvent(long dayEpoch) {
        if (epgData == null || !epgData.hasData()) return null;
        int row = Math.min(selectedRow, epgData.getChannelCount() - 1);
        EPGEvent event = eventAt(row, dayEpoch + PRIME_TIME_OFFSET);
        if (event != null) return event;
        List<EPGEvent> events = epgData.getEvents(row);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * Selects the event and scrolls it into view; notify tells the listener.
     */
    public void selectEvent(EPGEvent event, boolean notify) {
        if (event == null) return;
        selectedEvent = event;
        int row = rowOf(event);
        if (row >= 0) selectedRow = row;
        if (event.getEnd() <= windowStart || event.getStart() >= windowStart + WINDOW) {
            windowStart = roundDown(Math.max(event.getStart(), event.getEnd() - WINDOW));
        }
        int visibleRows = Math.max(1, (getHeight() - timeBarHeight) / rowHeight);
        if (selectedRow < firstVisibleRow) firstVisibleRow = selectedRow;
        if (selectedRow >= firstVisibleRow + visibleRows) firstVisibleRow = selectedRow - visibleRows + 1;
        invalidate();
        if (notify && clickListener != null) clickListener.onEventSelected(event);
    }

    public EPGEvent getSelectedEvent() {
        return selectedEvent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (epgData == null || selectedEvent == null) return super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (selectedEvent.getPreviousEvent() != null) selectEvent(selectedEvent.getPreviousEvent(), true);
                else if (clickListener != null) clickListener.onDayEdge(false);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selectedEvent.getNextEvent() != null) selectEvent(selectedEvent.getNextEvent(), true);
                else if (clickListener != null) clickListener.onDayEdge(true);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                int row = selectedRow + (keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
                if (row < 0 || row >= epgData.getChannelCount()) return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
                EPGEvent target = eventAt(row, Math.max(selectedEvent.getStart(), windowStart));
                if (target == null && !epgData.getEvents(row).isEmpty()) target = epgData.getEvents(row).get(0);
                if (target != null) selectEvent(target, true);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (clickListener != null) clickListener.onEventClicked(selectedEvent);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(16, 16, 16));
        drawTimeBar(canvas);
        if (epgData == null || !epgData.hasData()) return;
        int top = timeBarHeight;
        for (int row = firstVisibleRow; row < epgData.getChannelCount() && top < getHeight(); row++) {
            rect.set(0, top + margin, channelWidth - margin, top + rowHeight - margin);
            fillPaint.setColor(Color.rgb(40, 40, 40));
            canvas.drawRect(rect, fillPaint);
            drawText(canvas, epgData.getChannel(row).getName(), rect);
            for (EPGEvent event : epgData.getEvents(row)) {
                if (event.getEnd() <= windowStart || event.getStart() >= windowStart + WINDOW) continue;
                rect.set(xOf(event.getStart()) + margin, top + margin, xOf(event.getEnd()) - margin, top + rowHeight - margin);
                // Selected: orange; on air: blue; others: grey.
                fillPaint.setColor(event == selectedEvent ? Color.rgb(230, 92, 0)
                        : event.isCurrent() ? Color.rgb(25, 75, 130) : Color.rgb(60, 60, 60));
                canvas.drawRect(rect, fillPaint);
                drawText(canvas, event.getTitle(), rect);
            }
            top += rowHeight;
        }
        long now = System.currentTimeMillis();
        if (now >= windowStart && now < windowStart + WINDOW) {
            fillPaint.setColor(Color.rgb(220, 40, 40));
            int x = xOf(now);
            canvas.drawRect(x - margin / 2f, 0, x + margin / 2f + 1, getHeight(), fillPaint);
        }
    }

    private void drawTimeBar(Canvas canvas) {
        for (long time = windowStart; time < windowStart + WINDOW; time += HALF_HOUR) {
            rect.set(xOf(time), 0, xOf(time + HALF_HOUR), timeBarHeight);
            drawText(canvas, timeFormat.format(time), rect);
        }
    }

    private void drawText(Canvas canvas, String text, Rect bounds) {
        if (text == null || bounds.width() <= 2 * margin) return;
        CharSequence shown = TextUtils.ellipsize(text, textPaint, bounds.width() - 4 * margin, TextUtils.TruncateAt.END);
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(shown, 0, shown.length(), bounds.left + 2 * margin, y, textPaint);
    }

    private int xOf(long time) {
        long clamped = Math.max(windowStart, Math.min(time, windowStart + WINDOW));
        return channelWidth + (int) ((clamped - windowStart) * (getWidth() - channelWidth) / WINDOW);
    }

    private EPGEvent eventAt(int row, long time) {
        if (epgData == null || row < 0 || row >= epgData.getChannelCount()) return null;
        for (EPGEvent event : epgData.getEvents(row)) {
            if (time >= event.getStart() && time < event.getEnd()) return event;
        }
        return null;
    }

    private int rowOf(EPGEvent event) {
        if (epgData == null) return -1;
        for (int row = 0; row < epgData.getChannelCount(); row++) {
            if (epgData.getChannel(row) == event.getChannel()) return row;
        }
        return -1;
    }

    private static long roundDown(long time) {
        return time - (time % HALF_HOUR);
    }
}
