/*
 * ViewPager whose touch paging can be switched off at runtime: while it is disabled, both touch
 * hooks return false, so the pager neither intercepts nor consumes touches.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwitchSwipeEnableViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public SwitchSwipeEnableViewPager(Context context) {
        super(context);
    }

    public SwitchSwipeEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An exception thrown by the superclass touch handling is swallowed, and the event is
        // reported as unhandled.
        try {
            return swipeEnabled && super.onInterceptTouchEvent(ev);
        } catch (Exception ignored) {
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return swipeEnabled && super.onTouchEvent(ev);
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Takes effect from the next touch event; the current page is not changed.
     */
    public void setSwipeEnable(boolean enable) {
        this.swipeEnabled = enable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
