/*
 * Scroll view that tells a listener when it is scrolled so that the bottom of its last child lines
 * up exactly with the bottom of the viewport. It also keeps its scroll position across layout
 * passes. The inLayout flag stops the position restore in onLayout from firing the edge callback.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * <p>
 * A scrollview that notifies a listener when it is scrolled to its bottom edge
 * </p>
 */
public class EdgeScrollView extends ScrollView {
    private OnReachEdgeListener reachEdgeListener;

    /**
     * True only while onLayout restores the scroll position, so scroll changes caused by that
     * restore do not report an edge.
     */
    private boolean inLayout = false;

    public interface OnReachEdgeListener {
        public void onReachEdge();
    }

    public EdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The edge counts as reached only when the difference is exactly zero: last child bottom
        // 1500, height 600, scrollY 900 gives 0. At least one child is assumed.
        if (!inLayout && (getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY())) == 0) {
            if (null != reachEdgeListener) {
                reachEdgeListener.onReachEdge();
            }
        }
    }

    public void setOnReachEdgeListener(OnReachEdgeListener l) {
        reachEdgeListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        /** 布局后恢复原来的滚动位置，避免 scrollview 被重置到 (0,0) */
        inLayout = true;
        // Read before super.onLayout, so the position restored afterwards is the one from before
        // layout.
        int x = getScrollX();
        int y = getScrollY();
        super.onLayout(changed, l, t, r, b);
        scrollTo(x, y);
        inLayout = false;
    }
}
