/*
 * A HorizontalScrollView for the left-hand area of a synced option row; it starts scrolled fully
 * right and reports its scroll changes to OptionTAdapter so the adapter can move the matching
 * views. Changes are forwarded only while mPress is true. A touch sets the flag, and a change
 * arriving while it is false sets it without being forwarded.
 */
package com.sollenex.android.stockmodule.option.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sollenex.android.stockmodule.option.adapter.OptionTAdapter;

public class SyncHorizontalScrollViewLeft extends HorizontalScrollView {
    private OptionTAdapter mAdapter;
    private boolean mPress;

    public SyncHorizontalScrollViewLeft(Context context) {
        this(context, null);
    }

    public SyncHorizontalScrollViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The initial jump to the right end is skipped while OptionTAdapter.syncing is set. After
        // the jump, mPress is cleared so the next scroll change is not forwarded.
        if (!OptionTAdapter.syncing) {
            post(new Runnable() {
                @Override
                public void run() {
                    fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    mPress = false;
                }
            });
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mAdapter != null && mPress) {
            mAdapter.syncScrollFromRight(l, t, oldl, oldt);
        } else {
            mPress = true;
        }
    }

    public void setNoPressBollean(boolean mPress) {
        this.mPress = mPress;
    }

    public void setScrollView(OptionTAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mPress = true;
        return super.onTouchEvent(ev);

    }
}
