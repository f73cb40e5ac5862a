/*
 * ScrollView that tells a listener when it is scrolled exactly to the bottom of its content, and
 * keeps its scroll position across layout passes without reporting scrolls caused by layout.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class EdgeScrollView extends ScrollView {
    private OnReachEdgeListener reachEdgeListener;

    private boolean inLayout = false;

    public EdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (inLayout) { return; }  // layout 过程中的 scroll 不进行回调
        View bottomView = getChildAt(getChildCount() - 1);
        // Distance from the viewport bottom to the content bottom: with a last child ending at
        // 2000, height 800 and scrollY 1200 it is 0 and the listener fires; only exact equality
        // counts.
        int bottomDiff = bottomView.getBottom() - (getHeight() + getScrollY());
        if (bottomDiff == 0 && reachEdgeListener != null) {
            reachEdgeListener.onReachEdge();
        }
    }

    public void setOnReachEdgeListener(OnReachEdgeListener l) {
        reachEdgeListener = l;
    }

    /**
     * 重写 onLayout，保持 layout 前的滚动位置，并在 layout 过程中屏蔽 reach edge 回调
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        int scrollX = getScrollX(), scrollY = getScrollY();
        super.onLayout(changed, left, top, right, bottom);
        // Restores the offset from before layout; scroll changes from this call and from
        // super.onLayout are muted by inLayout.
        scrollTo(scrollX, scrollY);
        inLayout = false;
    }

    public interface OnReachEdgeListener {
        void onReachEdge();
    }

}
