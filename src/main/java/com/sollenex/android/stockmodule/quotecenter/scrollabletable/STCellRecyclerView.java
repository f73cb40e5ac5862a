/*
 * A RecyclerView for table cells that takes a touch gesture only once the finger has moved past
 * the touch slop along an axis the layout manager can scroll. On down and pointer-down events,
 * onInterceptTouchEvent records the active pointer and its start point. Move events are measured
 * against that point until a drag begins, and after that they go to RecyclerView.
 * setScrollingTouchSlop keeps the local slop in step with the slop constant passed to
 * RecyclerView.
 */
package com.sollenex.android.stockmodule.quotecenter.scrollabletable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.recyclerview.widget.RecyclerView;

public class STCellRecyclerView extends RecyclerView {
    /**
     * Touch slop for the cell.
     */
    private int touchSlop;
    /**
     * The id for the active pointer (finger)
     */
    private int activePointerId = -1;
    /**
     * Down x.
     */
    private int downX;
    /**
     * Down y.
     */
    private int downY;

    /**
     * The other constructors chain to this one, so touchSlop always starts as the device's scaled
     * default.
     */
    public STCellRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    public STCellRecyclerView(Context context) {
        this(context, null);
    }

    public STCellRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Any other constant still reaches super but leaves touchSlop unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int pointerIndex = MotionEventCompat.getActionIndex(e);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel,
                // e.g. 10.6 becomes 11 and 10.4 becomes 10.
                downX = (int) (e.getX() + 0.5f);
                downY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A newly pressed finger becomes the tracked pointer and resets the start point.
                activePointerId = MotionEventCompat.getPointerId(e, pointerIndex);
                downX = (int) (MotionEventCompat.getX(e, pointerIndex) + 0.5f);
                downY = (int) (MotionEventCompat.getY(e, pointerIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            case MotionEvent.ACTION_MOVE:
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // If the tracked pointer is not in this event, the move is not intercepted.
                if (index < 0) {
                    return false;
                }
                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // Once RecyclerView is already dragging, the slop check is skipped and super
                // decides.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - downX;
                    final int dy = y - downY;
                    boolean startScroll = false;
                    final boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    final boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // A horizontal start needs |dx| above the slop and either dx dominating or
                    // vertical scrolling also allowed. For example, with slop 8, dx 12 and dy 20
                    // on a horizontal-only manager, 12 > 8 but 12 < 20, so the move is not taken.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // Below the slop the short-circuit skips super entirely, so RecyclerView never
                    // sees the move and the gesture is left to others.
                    return startScroll && super.onInterceptTouchEvent(e);
                }
                return super.onInterceptTouchEvent(e);
        }
        // Up, cancel and pointer-up fall through to super; activePointerId is left as it was.
        return super.onInterceptTouchEvent(e);
    }
}
