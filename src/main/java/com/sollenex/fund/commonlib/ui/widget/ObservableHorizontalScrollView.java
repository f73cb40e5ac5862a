/*
 * Horizontal scroll view that reports its horizontal offset to one optional listener whenever the
 * framework calls computeScroll, which happens while drawing and during fling or smooth-scroll
 * animation. The listener can therefore receive the same scrollX several times in a row.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollListener {
        void onScroll(int scrollX);
    }

    private OnScrollListener scrollListener;

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void computeScroll() {
        // Runs first so a running scroller has moved the view and getScrollX is already the new
        // position.
        super.computeScroll();

        if (null != scrollListener) {
            scrollListener.onScroll(getScrollX());
        }
    }
}
