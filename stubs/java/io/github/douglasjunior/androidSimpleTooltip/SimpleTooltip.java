/*
 * Stand-in for android-simple-tooltip's SimpleTooltip (no registry serves it): a popup window
 * with the given layout, placed beside its anchor view on the side that the gravity names, over a
 * dimmed screen unless the overlay is transparent. It draws no arrow.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip {
    private static final int OVERLAY_COLOR = 0x99000000;

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final PopupWindow mPopupWindow;
    private final PopupWindow mOverlay;
    private final View mAnchorView;
    private final int mGravity;
    private final int mFocusViewId;
    private final boolean mAnimated;
    private final long mAnimationDuration;

    private SimpleTooltip(Builder builder) {
        mAnchorView = builder.mAnchorView;
        mGravity = builder.mGravity;
        mFocusViewId = builder.mFocusViewId;
        mAnimated = builder.mAnimated;
        mAnimationDuration = builder.mAnimationDuration;
        View content = LayoutInflater.from(builder.mContext).inflate(builder.mLayoutId, null);
        // Focusable, so that the remote's keys reach the tooltip's buttons.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(builder.mDismissOnOutsideTouch);
        if (builder.mDismissOnInsideTouch) {
            content.setOnClickListener(v -> dismiss());
        }
        if (builder.mTransparentOverlay) {
            mOverlay = null;
        } else {
            View dim = new View(builder.mContext);
            dim.setBackgroundColor(OVERLAY_COLOR);
            mOverlay = new PopupWindow(dim, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
        }
        final OnDismissListener listener = builder.mOnDismissListener;
        mPopupWindow.setOnDismissListener(() -> {
            if (mOverlay != null) {
                mOverlay.dismiss();
            }
            if (listener != null) {
                listener.onDismiss(this);
            }
        });
    }

    public void show() {
        View root = mAnchorView.getRootView();
        if (mOverlay != null) {
            mOverlay.showAtLocation(root, Gravity.NO_GRAVITY, 0, 0);
        }
        View content = mPopupWindow.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] anchor = new int[2];
        mAnchorView.getLocationOnScreen(anchor);
        int x = anchor[0] + (mAnchorView.getWidth() - width) / 2;
        int y = anchor[1] + (mAnchorView.getHeight() - height) / 2;
        switch (Gravity.getAbsoluteGravity(mGravity, mAnchorView.getLayoutDirection())) {
            case Gravity.TOP:
                y = anchor[1] - height;
                break;
            case Gravity.BOTTOM:
                y = anchor[1] + mAnchorView.getHeight();
                break;
            case Gravity.LEFT:
                x = anchor[0] - width;
                break;
            case Gravity.RIGHT:
                x = anchor[0] + mAnchorView.getWidth();
                break;
        }
        mPopupWindow.showAtLocation(root, Gravity.NO_GRAVITY, x, y);
        View focusView = mFocusViewId == 0 ? null : content.findViewById(mFocusViewId);
        if (focusView != null && content.findFocus() == null) {
            focusView.requestFocus();
        }
        if (mAnimated) {
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(mAnimationDuration);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public PopupWindow getPopUpWindow() {
        return mPopupWindow;
    }

    public <T extends View> T findViewById(int id) {
        return mPopupWindow.getContentView().findViewById(id);
    }

    public static class Builder {
        private final Context mContext;
        private View mAnchorView;
        private int mGravity = Gravity.BOTTOM;
        private boolean mTransparentOverlay = true;
        private boolean mAnimated;
        private long mAnimationDuration;
        private boolean mDismissOnOutsideTouch = true;
        private boolean mDismissOnInsideTouch = true;
        private int mLayoutId;
        private int mFocusViewId;
        private OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder anchorView(View anchorView) {
            mAnchorView = anchorView;
            return this;
        }

        public Builder gravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        /** The stand-in draws no arrow, whatever is asked. */
        public Builder showArrow(boolean showArrow) {
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            mTransparentOverlay = transparentOverlay;
            return this;
        }

        /** An animated tooltip fades in over animationDuration. */
        public Builder animated(boolean animated) {
            mAnimated = animated;
            return this;
        }

        public Builder animationDuration(long animationDuration) {
            mAnimationDuration = animationDuration;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            mDismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            mDismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        /**
         * The tooltip's layout. textViewId names a text view of it (0 for none; the stand-in sets
         * no text), and focusViewId the view that takes focus when the tooltip shows, unless one
         * of its views already has it.
         */
        public Builder contentView(int layoutId, int textViewId, int focusViewId) {
            mLayoutId = layoutId;
            mFocusViewId = focusViewId;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
