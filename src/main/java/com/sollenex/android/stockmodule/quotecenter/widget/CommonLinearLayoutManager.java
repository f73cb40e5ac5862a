/*
 * A LinearLayoutManager whose constructors pass straight to the base class; the child layout pass
 * is the only behavior it changes.
 */
package com.sollenex.android.stockmodule.quotecenter.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 布局子 View 时抛出的异常会被捕获并打印，不再向外抛出
 */
public class CommonLinearLayoutManager extends LinearLayoutManager {
    public CommonLinearLayoutManager(Context context) {
        super(context);
    }

    public CommonLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CommonLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any Exception from the base layout pass is printed and dropped, so the pass ends where
        // it failed and RecyclerView receives no error. Error subclasses still propagate.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
