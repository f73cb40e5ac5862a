/*
 * Contract letting a decoration group adapter rows by header id and create and bind one header
 * holder per group.
 */
package com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);
    T onCreateHeaderViewHolder(ViewGroup parent);
    void onBindHeaderViewHolder(T holder, int position);

}
