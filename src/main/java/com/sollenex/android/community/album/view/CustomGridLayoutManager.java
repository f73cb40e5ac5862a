/*
 * A linear RecyclerView layout manager that reports horizontal scrolling as enabled and always
 * refuses vertical scrolling.
 */
package com.sollenex.android.community.album.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 只允许横向滑动、禁止纵向滑动的 LayoutManager
 */
public class CustomGridLayoutManager extends LinearLayoutManager {

    /**
     * Set to true in the constructor and never changed here, so canScrollHorizontally always
     * returns true.
     */
    private boolean horizontalScrollEnabled;

    public CustomGridLayoutManager(Context context) {
        super(context);
        this.horizontalScrollEnabled = true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
