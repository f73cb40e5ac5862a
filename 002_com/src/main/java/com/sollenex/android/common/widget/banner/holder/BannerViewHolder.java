package com.sollenex.android.common.widget.banner.holder;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Subclasses fill the item from one data element per bind.
 */
public abstract class BannerViewHolder<T> extends RecyclerView.ViewHolder {

    protected BannerViewHolder() {
        super(null);
    }

    public abstract void bindData(T data);

}
