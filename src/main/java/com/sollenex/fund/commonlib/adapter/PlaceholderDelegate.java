/*
 * Placeholder row for PlaceholderData items: it inflates the same dj_component_empty_data_view
 * layout as EmptyStateDelegate but leaves its text and image as the layout defines them.
 */
package com.sollenex.fund.commonlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;

/**
 * 占位组件
 */
public class PlaceholderDelegate extends ItemDelegate<PlaceholderDelegate.PlaceholderHolder, PlaceholderDelegate.PlaceholderData> {

    public PlaceholderDelegate() {
        super(PlaceholderData.class);
    }

    @Override
    public int getViewType() {
        // This value is shared with EmptyStateDelegate, and MultiTypeAdapter.onCreateViewHolder
        // uses whichever of the two was added first for this type.
        return 9998;
    }

    @Override
    public PlaceholderHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    @Override
    public void bindViewHolder(PlaceholderHolder holder, PlaceholderData data) {
        bindData(holder, data);
    }

    public PlaceholderHolder inflateHolder(ViewGroup parent) {
        return new PlaceholderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dj_component_empty_data_view, parent, false));
    }

    /**
     * Empty: nothing from the item is shown, and the holder keeps no view references.
     */
    public void bindData(PlaceholderHolder viewHolder, PlaceholderData data) {

    }

    public static class PlaceholderData {
    }


    public class PlaceholderHolder extends RecyclerView.ViewHolder {

        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

}
