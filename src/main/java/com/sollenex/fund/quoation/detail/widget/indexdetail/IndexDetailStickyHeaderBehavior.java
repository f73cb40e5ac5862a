/*
 * A ScrollingViewBehavior that reports no change when its dependency moves, skipping the default
 * offsetting of the child relative to the app bar.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class IndexDetailStickyHeaderBehavior extends AppBarLayout.ScrollingViewBehavior {
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return false;
    }
}
