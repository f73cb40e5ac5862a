/*
 * AppBarLayout.Behavior that runs the stock nested-scroll handling and then stops a type 1 nested
 * scroll once it presses the app bar against an edge: moving up with the bar fully expanded
 * (offset 0), or moving down with it fully collapsed (offset equal to minus the total scroll
 * range). Both overrides call super first, so the offset tested is the one after this step has
 * been applied.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        updateAccessibilityOnEdge(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
                                  int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        updateAccessibilityOnEdge(dy, child, target, type);
    }

    // For non-touch scrolls that hit the top or bottom edge of the app bar
    private void updateAccessibilityOnEdge(int dy, AppBarLayout appBarLayout, View view, int type) {
        if (type == 1) {
            int top = getTopAndBottomOffset();
            boolean nowInAtTop = ((dy < 0) && top == 0);
            // Example: with a total scroll range of 300, a non-touch scroll with dy > 0 is stopped
            // once the offset has reached -300.
            boolean nowInAtBottom = ((dy > 0) && top == -appBarLayout.getTotalScrollRange());
            if (nowInAtTop || nowInAtBottom) {
                ViewCompat.stopNestedScroll(view, 1);
            }
        }
    }
}
