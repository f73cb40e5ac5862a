/*
 * A ScrollView that passes scroll position and vertical over-scroll to public listener fields and
 * can refuse to intercept upward finger drags. After setNeedScroll(false), an upward move is not
 * intercepted, so touch children keep it. Downward moves go to the normal ScrollView logic.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SBScrollView extends ScrollView {

    public interface OnOverScrollListener {
        void onEdgeOverScroll(boolean clampedY);
    }

    public SBScrollView.OnScrollListener scrollListener;
    public SBScrollView.OnOverScrollListener overScrollListener;

    public SBScrollView(Context context) {
        super(context);
    }

    public SBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SBScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            this.scrollListener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }

    private boolean needScroll = true;

    public void setNeedScroll(boolean need) {
        this.needScroll = need;
    }

    float lastTouchY = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY is set only on ACTION_DOWN, so each move is compared with where the
                // gesture started: down at y=500 and a move to y=480 returns needScroll without
                // consulting super.
                if (ev.getY() < lastTouchY) {
                    return needScroll;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }

    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Calls with scrollY 0 are skipped; otherwise clampedY tells the listener whether the
        // scroll was held at a bound.
        if (overScrollListener != null && scrollY != 0) {
            overScrollListener.onEdgeOverScroll(clampedY);
        }
    }

}
