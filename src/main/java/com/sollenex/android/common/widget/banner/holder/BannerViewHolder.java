/*
 * Base holder for a banner page; the adapter calls bindData with the item at its data index.
 */
package com.sollenex.android.common.widget.banner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BannerViewHolder<T> extends RecyclerView.ViewHolder {

    protected BannerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data);

}
