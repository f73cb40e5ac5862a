/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at run time through
 * setScrollEnabled; it starts enabled.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollVerticallyLinearLayoutManager extends LinearLayoutManager {
    public ScrollVerticallyLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollVerticallyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollVerticallyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean scrollEnabled=true;

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold, so a horizontal manager never scrolls vertically even when enabled.
        // Disabling blocks vertical scrolling without changing the orientation.
        return scrollEnabled && super.canScrollVertically();
    }
}
