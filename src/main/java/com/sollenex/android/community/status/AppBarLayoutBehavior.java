package com.sollenex.android.community.status;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.community.status.flingappbarlayout.AppBarLayout;

/**
 * The behavior of the status detail header bar: it can be put at an offset and, when a scroll
 * stops halfway, settles to fully expanded or fully collapsed, whichever is nearer.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public AppBarLayoutBehavior() {
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void settle(AppBarLayout appBarLayout) {
        int range = appBarLayout.getTotalScrollRange();
        int collapsed = -getTopAndBottomOffset();
        if (collapsed > 0 && collapsed < range) {
            appBarLayout.setExpanded(collapsed < range / 2);
        }
    }

    public void setOffset(int offset) {
        setTopAndBottomOffset(offset);
    }
}
