/*
 * A pager that drops horizontal drags starting near the left edge while passing vertical ones
 * through. A DOWN within four edge slops of the left side starts tracking and records its
 * position. Later MOVE events past one edge slop are compared with that position, and those that
 * are mostly horizontal are dropped before the pager sees them.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class StatusDetailViewPager extends SNBViewPager {

    private float downX;

    private float downY;

    private ViewConfiguration viewConfiguration;

    private boolean edgeSwipeActive;

    public StatusDetailViewPager(Context context) {
        super(context);
        this.viewConfiguration = ViewConfiguration.get(context);
    }

    public StatusDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.viewConfiguration = ViewConfiguration.get(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();

        // Each new gesture clears the previous one's tracking.
        if (action == MotionEvent.ACTION_DOWN) {
            downX = 0;
            downY = 0;
            edgeSwipeActive = false;
        }

        // With a scaled edge slop of 12 px, a DOWN at x below 48 starts edge tracking.
        if (action == MotionEvent.ACTION_DOWN && x < viewConfiguration.getScaledEdgeSlop() * 4) {
            edgeSwipeActive = true;
            downX = ev.getX();
            downY = ev.getY();
        } else if (edgeSwipeActive && action == MotionEvent.ACTION_MOVE &&
                ev.getX() > viewConfiguration.getScaledEdgeSlop()) {
            float diffX = ev.getX() - downX;
            float diffY = ev.getY() - downY;
            // Equal distances count as horizontal, so the event is dropped.
            if (Math.abs(diffY) > Math.abs(diffX)) {
                // 上下移动照常处理
                return super.dispatchTouchEvent(ev);
            } else {
                // 从边缘开始的左右移动直接丢弃事件
                return false;
            }
        }

        return super.dispatchTouchEvent(ev);
    }
}
