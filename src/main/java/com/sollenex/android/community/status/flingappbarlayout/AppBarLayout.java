package com.sollenex.android.community.status.flingappbarlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The collapsing header bar of the status detail screen: the served material AppBarLayout, with an
 * offset listener that is handed this bar.
 */
public class AppBarLayout extends com.google.android.material.appbar.AppBarLayout {

    public interface OnOffsetChangedListener {
        /**
         * verticalOffset is 0 when expanded and goes down to minus the total scroll range.
         */
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnOffsetChangedListener(final OnOffsetChangedListener listener) {
        super.addOnOffsetChangedListener((com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener)
                (appBarLayout, verticalOffset) -> listener.onOffsetChanged(AppBarLayout.this, verticalOffset));
    }

    public static class Behavior extends com.google.android.material.appbar.AppBarLayout.Behavior {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
