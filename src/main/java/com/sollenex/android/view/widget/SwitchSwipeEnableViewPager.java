package com.sollenex.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The older screens' pager whose swipe can be switched off, on the support library's ViewPager (their
 * pages are support fragments); common.widget has the same pager on androidx.
 */
public class SwitchSwipeEnableViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public SwitchSwipeEnableViewPager(Context context) {
        super(context);
    }

    public SwitchSwipeEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While swipe is disabled, touches are neither intercepted nor consumed. Exceptions thrown by
     * ViewPager's touch handling are swallowed and reported as not handled.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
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
     * Takes effect from the next touch event.
     */
    public void setSwipeEnable(boolean enable) {
        this.swipeEnabled = enable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
