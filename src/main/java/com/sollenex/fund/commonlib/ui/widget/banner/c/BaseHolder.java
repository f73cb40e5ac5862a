/*
 * Base view holder that calls initView on the item view while it is constructed; bindData then
 * fills it with one item.
 */
package com.sollenex.fund.commonlib.ui.widget.banner.c;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void bindData(T data);
}
