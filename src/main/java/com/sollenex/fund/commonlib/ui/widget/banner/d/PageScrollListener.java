/*
 * Callbacks for RecyclerView scroll state, scroll offsets and the selected page index.
 */
package com.sollenex.fund.commonlib.ui.widget.banner.d;

import androidx.recyclerview.widget.RecyclerView;

public interface PageScrollListener {

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onPageSelected(int index);
}
