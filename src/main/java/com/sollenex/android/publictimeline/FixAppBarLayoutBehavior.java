/*
 * Extends the standard AppBarLayout behavior so that a non-touch (fling) nested scroll is ended on
 * the scrolling view once the bar is already at the edge it is moving toward. Both overrides call
 * the base class first, so the offset that is checked already includes the base class's handling
 * of that scroll step.
 */
package com.sollenex.android.publictimeline;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {


    public FixAppBarLayoutBehavior() {
        super();
    }

    /**
     * This two-argument form is the one CoordinatorLayout uses when the behavior is named in a
     * layout attribute.
     */
    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Only the unconsumed part of the scroll is passed, so the edge check here runs on motion
        // the target could not absorb.
        stopFlingAtEdge(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Pre-scroll passes the whole dy, before the target has consumed any of it.
        stopFlingAtEdge(dy, child, target, type);
    }


    /**
     * Acts only on non-touch scrolls. When the offset from getTopAndBottomOffset() is 0 and dy is negative, or equals
     * minus the total scroll range and dy is positive, the nested fling on target is stopped.
     */
    private void stopFlingAtEdge(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int offset = getTopAndBottomOffset();
            // With a total scroll range of 200, offset 0 is fully expanded and -200 is fully
            // collapsed, so dy > 0 at -200 asks to collapse further than possible.
            if ((dy < 0 && offset == 0) || (dy > 0 && offset == -child.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);//如果到达顶部或底部,立即停止AppBarLayout的fling
            }
        }
    }


}
