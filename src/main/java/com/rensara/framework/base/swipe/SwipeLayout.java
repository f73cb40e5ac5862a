/*
 * Wraps an activity's content so it can be dragged right from the left edge, with a ViewDragHelper
 * doing the tracking and settling. attachToActivity moves the decor view's first child in here and
 * puts this layout in its place; only after that do touches start drags. On release the content
 * settles either back to 0 or out to the full width. Reaching the full width reports onFinish once
 * and locks out further drags. While the activity is translucent, the strip the content has left
 * is dimmed in step with the drag.
 */
package com.rensara.framework.base.swipe;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's content and lets it be dragged off from the left edge: a drag past a third
 * of the width, or a fling to the right, slides the page out and reports onFinish.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onFinish();

        void onSwipeStart();

        void onSwipeEnd();

        void onSwipeProgress(float progress);
    }

    /**
     * A release past this share of the width settles out: at width 1080, that is a left beyond 356
     * pixels.
     */
    private static final float FINISH_FRACTION = 0.33f;
    /**
     * The scrim alpha at left 0, fading linearly to 0 at the full width.
     */
    private static final int SCRIM_ALPHA = 0x99;

    private final ViewDragHelper dragHelper;
    private View content;
    private SwipeListener listener;
    private boolean activityTranslucent;
    /**
     * Set once the content reaches the right edge, and nothing here clears it. After that, touches
     * pass through and onSwipeEnd is held back.
     */
    private boolean finishing;

    public SwipeLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    /** The page below shows through only once the activity is translucent: it is dimmed then. */
    public void setActivityTranslucent(boolean translucent) {
        activityTranslucent = translucent;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (activityTranslucent && content != null && content.getLeft() > 0 && getWidth() > 0) {
            // At width 1000 and left 250, alpha is 0x99 x 0.75 = 114. It is drawn before the
            // children, so it darkens only the part the content no longer covers.
            int alpha = (int) (SCRIM_ALPHA * (1f - (float) content.getLeft() / getWidth()));
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
        super.dispatchDraw(canvas);
    }

    /** Moves the decor view's content into this layout, once per activity. */
    public void attachToActivity(Activity activity) {
        if (getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null) {
            return;
        }
        if (decorChild.getBackground() == null) {
            // the page's own ground while it is dragged: the theme's window background, by day and by night
            TypedArray window = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            decorChild.setBackground(window.getDrawable(0));
            window.recycle();
        }
        // The child must leave decor before addView, which rejects a view that still has a parent.
        decor.removeView(decorChild);
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return content != null && !finishing && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (content == null || finishing) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Consumes every event so the helper sees the whole gesture it began.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle started in onViewReleased one frame at a time.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // A touch in the middle never captures the content; capture starts only in
            // onEdgeDragStarted.
            return false;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (content != null) {
                dragHelper.captureChildView(content, pointerId);
            }
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            if (listener != null) {
                listener.onSwipeStart();
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A non-zero range lets the helper count horizontal movement past touch slop as a
            // drag.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            if (listener != null && getWidth() > 0) {
                // Reports the fraction of the width: left 540 of 1080 reports 0.5.
                listener.onSwipeProgress((float) left / getWidth());
            }
            // Fires on a drag or on a settle to the right edge; the flag makes it fire once.
            if (left >= getWidth() && !finishing) {
                finishing = true;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Only a rightward fling counts, since a leftward one has a negative xvel.
            boolean out = xvel > dragHelper.getMinVelocity() || releasedChild.getLeft() > getWidth() * FINISH_FRACTION;
            dragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Reached when the content is idle after settling back; while finishing it is not
            // reported.
            if (state == ViewDragHelper.STATE_IDLE && !finishing && listener != null) {
                listener.onSwipeEnd();
            }
        }
    }
}
