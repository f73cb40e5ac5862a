/*
 * A ViewPager that decides on every touch move whether its parent may intercept the gesture. On
 * the first page, a rightward drag is released to the parent. On other pages, or for other drags,
 * mostly horizontal moves stay with the pager and the rest go to the parent.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 解决侧滑返回事件的Viewpager
 */

public class SNBSwipeBackViewPager extends ViewPager {
    /**
     * Where the last ACTION_DOWN landed, in this view's coordinates; each move is measured from
     * it.
     */
    private float downX = 0;
    private float downY = 0;

    public SNBSwipeBackViewPager(@NonNull Context context) {
        super(context);
    }

    public SNBSwipeBackViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claims the gesture at once, so the parent cannot take it before there is enough
                // movement to decide.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: on page 0, a touch down at x=100 that moves to x=130 gives +30, so the
                // parent may intercept. A move to x=80 goes on to the axis test instead.
                if (getCurrentItem() == 0 && ev.getX() - downX > 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Ties, such as a 10-pixel move on both axes, go to the parent.
                    if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
