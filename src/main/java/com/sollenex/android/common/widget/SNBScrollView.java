/*
 * A ScrollView that reports scrolling to two optional listeners. Each change of scroll position
 * goes to OnScrollChangedListener, and the first move of each touch gesture fires
 * OnStartScrollListener once. The scrollStarted flag, set and cleared only in onTouchEvent, is the
 * single piece of state linking events within a gesture. Either listener may be null, and the
 * matching events are then dropped.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SNBScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        /**
         * Gets the new scroll position (x, y) and the previous one (oldl, oldt), in pixels.
         */
        void onScrollOffsetChanged(int x, int y, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollChangedListener;

    public interface OnStartScrollListener {
        void onStartScroll();
    }

    private OnStartScrollListener startScrollListener;
    private boolean scrollStarted;

    public SNBScrollView(Context context) {
        super(context);
    }

    public SNBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNBScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldl, int oldt) {
        // Super runs first, so the view's own scroll state is updated before the listener sees the
        // offsets.
        super.onScrollChanged(x, y, oldl, oldt);
        if (scrollChangedListener != null) {
            // Fires for any change of position, including flings and scrollTo calls from code.
            // onStartScroll, by contrast, depends on touch moves.
            scrollChangedListener.onScrollOffsetChanged(x, y, oldl, oldt);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public OnScrollChangedListener getScrollChangedListener() {
        return scrollChangedListener;
    }

    public void setScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public OnStartScrollListener getStartScrollListener() {
        return startScrollListener;
    }

    public void setStartScrollListener(OnStartScrollListener startScrollListener) {
        this.startScrollListener = startScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // scrollStarted limits onStartScroll to one call per gesture: the first MOVE sets it, and
        // only ACTION_UP or ACTION_CANCEL clears it. Events are always passed on to super, so scrolling itself is
        // unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!scrollStarted) {
                    scrollStarted = true;
                    if (startScrollListener != null) {
                        startScrollListener.onStartScroll();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollStarted = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
