/*
 * Base for row delegates: each one names the exact data class it renders, builds holders for its
 * view type and binds items, and MultiTypeAdapter picks among them.
 */
package com.sollenex.fund.commonlib.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter 的基类，类似于一个 ViewHolderRender 的角色
 * 在复杂列表里，负责一个 viewType 的单项显示
 */
public abstract class ItemDelegate<V extends RecyclerView.ViewHolder, M> {

    private Class dataType;

    public ItemDelegate(Class dataType) {
        this.dataType = dataType;
    }

    public abstract V createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(V holder, M data);

    /**
     * Payloads are dropped by default, so a partial update runs the full bind.
     */
    public void bindViewHolder(V holder, M data, List<Object> payloads) {
        bindViewHolder(holder, data);
    }

    ;

    public int getViewType() {
        return this.getClass().hashCode();
    }


    public Class getDataType() {
        return dataType;
    }
}
