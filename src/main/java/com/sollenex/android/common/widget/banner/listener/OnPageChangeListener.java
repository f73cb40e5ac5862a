package com.sollenex.android.common.widget.banner.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The banner's pager scrolled or settled on a page; the position is the index into the data
 * list, not the adapter position.
 */
public interface OnPageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onPageSelected(int index);
}
