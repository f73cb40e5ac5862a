/*
 * A HorizontalScrollView for the right-hand area of a synced option row; it starts scrolled fully
 * left and passes its scroll changes to OptionTAdapter.syncScrollFromLeft. A change arriving while
 * mPress is false is not forwarded but sets mPress, so exactly one change is skipped after the
 * flag is cleared; a touch sets the flag directly.
 */
package com.sollenex.android.stockmodule.option.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sollenex.android.stockmodule.option.adapter.OptionTAdapter;

public class SyncHorizontalScrollViewRight extends HorizontalScrollView {
    private OptionTAdapter mAdapter;
    private boolean mPress;

    public SyncHorizontalScrollViewRight(Context context) {
        this(context, null);
    }

    public SyncHorizontalScrollViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the left view, this initial jump always runs. Clearing mPress afterwards keeps
        // the next scroll change from reaching the adapter.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(HorizontalScrollView.FOCUS_LEFT);
                mPress = false;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mAdapter != null && mPress) {
            mAdapter.syncScrollFromLeft(l, t, oldl, oldt);
        } else {
            mPress = true;
        }
    }

    public void setScrollView(OptionTAdapter adapter) {
        this.mAdapter = adapter;
    }

    public void setNoPressBollean(boolean mPress) {
        this.mPress = mPress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mPress = true;
        return super.onTouchEvent(ev);
    }

}
