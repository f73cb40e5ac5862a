package com.sollenex.fund.quoation.detail.widget.indexdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.sollenex.android.stockmodule.view.FixBounceBehavior;

/**
 * Behavior of the index detail page's app bar: a touch that the page's coordinator layout
 * intercepts stops the app bar's running fling, so the list under the finger does not keep moving.
 */
public class CustomBehavior extends FixBounceBehavior {
    private AppBarLayout appBarLayout;

    public CustomBehavior() {
    }

    public CustomBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        appBarLayout = abl;
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    public void onInterceptTouch() {
        if (appBarLayout != null) {
            stopFling(appBarLayout);
        }
    }
}
