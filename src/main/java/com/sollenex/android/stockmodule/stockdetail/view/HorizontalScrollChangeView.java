/*
 * A HorizontalScrollView that reports each scroll offset change to one optional listener, and that
 * overrides computeScroll with an empty body. Because the framework calls computeScroll to advance
 * scroller-driven scrolling, such as a fling or smoothScrollTo, those animation steps are not
 * applied by this view.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollChangeView extends HorizontalScrollView {

    private ScrollViewListener scrollListener = null;

    public HorizontalScrollChangeView(Context context) {
        super(context);
    }

    public HorizontalScrollChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollChangeView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, and the listener then gets the new and old offsets.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, x, y, oldx, oldy);
        }
    }

    @Override
    public void computeScroll() {
    }

    /**
     * Holds a single listener; a new one replaces the old, and null stops the callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onScrolled(HorizontalScrollChangeView scrollView,
                        int x, int y, int oldx, int oldy);
    }
}
