/*
 * ListView that reports each scroll change as a delta to a ValueChangeListener. When the first
 * attribute of its CustomBarListView styleable is true, it takes its vertical scrollbar extent,
 * range and offset from ListScrollMetricsImpl. The metrics object is only created from layout
 * attributes, so a list built without attributes keeps the platform scrollbar.
 */
package com.sollenex.android.common.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ValueChangeListener;

public class ListViewWithScrollChangedListener extends ListView {
    private ValueChangeListener scrollChangedListener = null;
    private boolean useCustomScrollMetrics;
    private ScrollMetrics scrollMetrics;

    public ListViewWithScrollChangedListener(Context context) {
        this(context, null);
    }

    public ListViewWithScrollChangedListener(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListViewWithScrollChangedListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomBarListView);
        useCustomScrollMetrics = arr.getBoolean(0, false);
        arr.recycle();
        if (useCustomScrollMetrics) {
            scrollMetrics = new ListScrollMetricsImpl(this);
        }
    }

    /**
     * Window focus changes are ignored, and ListView's own handling is skipped because super is
     * not called.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            // Differences are passed, not positions: scrolling from t 250 to 300 reports a
            // vertical change of 50.
            scrollChangedListener.onValueChanged(l - oldl, t - oldt);
        }
    }

    /**
     * 设置滚动监听器
     *
     * @param scrollChangedListener ValueChangeListener
     */
    public void setScrollChangedListener(ValueChangeListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // scrollMetrics is non-null whenever the flag is true, since initAttributes sets both
        // together.
        return useCustomScrollMetrics ? scrollMetrics.getScrollExtent() : super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollRange() {
        return useCustomScrollMetrics ? scrollMetrics.getScrollRange() : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return useCustomScrollMetrics ? scrollMetrics.getScrollOffset() : super.computeVerticalScrollOffset();
    }

}
