package com.sollenex.android.stockmodule.quotecenter.scrollabletable;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter that the table screens extend: a ScrollableTableAdapter2 with its holder types.
 */
public abstract class ScrollableTableAdapter<H extends RecyclerView.ViewHolder, V extends RecyclerView.ViewHolder>
        extends ScrollableTableAdapter2<H, V> {
}
