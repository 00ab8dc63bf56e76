package com.evberen.tvapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView for the D-pad: it reports which item gains and loses focus, turns OK on the
 * focused item into an item click, can enlarge the focused item and can keep it centred.
 */
public class IRecyclerView extends RecyclerView {

    /** Scale types: the focused item keeps its size, or grows a little. */
    private static final int SCALE_NONE = 0;
    private static final float FOCUSED_SCALE = 1.05f;

    /** Scroll strategy that keeps the focused item in the middle of the list. */
    private static final int SCROLL_CENTER = 11;

    public interface OnItemListener {
        /** The item that loses the focus, before the next one is selected. */
        void onItemPreSelected(IRecyclerView parent, View itemView, int position);

        /** The item that gains the focus, with the position focused before it (-1 for none). */
        void onItemSelected(IRecyclerView parent, View itemView, int position, int lastPosition);

        void onItemClick(IRecyclerView parent, View itemView, int position);

        /** The focused item has come to rest after the list scrolled to it. */
        void onReviseFocusFollow(IRecyclerView parent, View itemView, int position);
    }

    private OnItemListener mOnItemListener;
    private int mScaleType = SCALE_NONE;
    private int mScrollStrategy;
    private boolean mKeyEventEnabled = true;
    private View mSelectedView;
    private int mSelectedPosition = NO_POSITION;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        mOnItemListener = onItemListener;
    }

    public void setScaleType(int scaleType) {
        mScaleType = scaleType;
    }

    public void setScrollStrategy(int scrollStrategy) {
        mScrollStrategy = scrollStrategy;
    }

    /**
     * While disabled, every key sent to the list is swallowed, so the focus cannot move.
     */
    public void setKeyEventEnabled(boolean keyEventEnabled) {
        mKeyEventEnabled = keyEventEnabled;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (child == mSelectedView && position == mSelectedPosition) {
            return;
        }
        View lastView = mSelectedView;
        int lastPosition = mSelectedPosition;
        mSelectedView = child;
        mSelectedPosition = position;
        if (lastView != null) {
            scale(lastView, 1f);
            if (mOnItemListener != null) {
                mOnItemListener.onItemPreSelected(this, lastView, lastPosition);
            }
        }
        if (mScaleType != SCALE_NONE) {
            scale(child, FOCUSED_SCALE);
        }
        if (mScrollStrategy == SCROLL_CENTER) {
            centre(child);
        }
        if (mOnItemListener != null) {
            mOnItemListener.onItemSelected(this, child, position, lastPosition);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && mSelectedView != null && mSelectedView.hasFocus() && mOnItemListener != null) {
            mOnItemListener.onReviseFocusFollow(this, mSelectedView, mSelectedPosition);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!mKeyEventEnabled) {
            return true;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            View focused = getFocusedChild();
            if (focused != null) {
                if (event.getAction() == KeyEvent.ACTION_UP && mOnItemListener != null) {
                    mOnItemListener.onItemClick(this, focused, getChildAdapterPosition(focused));
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The focused item is drawn last, so an enlarged item lies over its neighbours.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int focusedIndex = indexOfChild(getFocusedChild());
        if (focusedIndex < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return focusedIndex;
        }
        return i < focusedIndex ? i : i + 1;
    }

    private void centre(View child) {
        if (getLayoutManager() != null && getLayoutManager().canScrollHorizontally()) {
            smoothScrollBy((child.getLeft() + child.getRight() - getWidth()) / 2, 0);
        } else {
            smoothScrollBy(0, (child.getTop() + child.getBottom() - getHeight()) / 2);
        }
    }

    private static void scale(View view, float scale) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
