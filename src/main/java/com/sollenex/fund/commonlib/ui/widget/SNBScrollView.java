/*
 * A ScrollView that reports each scroll position change, and the start of each drag gesture, to
 * two optional listeners set through setters. The start report depends on the scrolling flag,
 * which is kept across touch events and is set before the ScrollView handles the move.
 * dispatchTouchEvent passes events through unchanged.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SNBScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollPositionChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnStartScrollListener {
        void onStartScroll();
    }


    private OnScrollChangedListener scrollChangedListener;
    private OnStartScrollListener startScrollListener;
    /**
     * The flag starts false, so the first drag after the view is created also fires onStartScroll.
     */
    private boolean scrolling;

    public SNBScrollView(Context context) {
        super(context);
    }

    public SNBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This fires for every scroll change, including programmatic scrolls and flings, not only
        // for touch drags.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollPositionChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    public OnScrollChangedListener getScrollChangedListener() {
        return scrollChangedListener;
    }

    public void setScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    public OnStartScrollListener getStartScrollListener() {
        return startScrollListener;
    }

    public void setStartScrollListener(OnStartScrollListener listener) {
        this.startScrollListener = listener;
    }

    /**
     * The scrolling flag makes onStartScroll fire on the first move of a gesture only.
     * ACTION_UP and ACTION_CANCEL clear the flag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only moves that reach this view's onTouchEvent count; a move that a child
                // consumes without passing it up does not start a gesture here.
                if (!this.scrolling) {
                    this.scrolling = true;
                    if (startScrollListener != null) {
                        startScrollListener.onStartScroll();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.scrolling = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
