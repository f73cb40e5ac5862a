/*
 * Fallback list row that MultiTypeAdapter registers in its own constructor: items whose class
 * matches no registered delegate get view type 9999 and are shown with the empty_component_view
 * layout, which is inflated here and never filled with data.
 */
package com.sollenex.fund.commonlib.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ViewInflater;

public class EmptyComponentDelegate extends ItemDelegate<EmptyComponentDelegate.EmptyComponentHolder, EmptyComponentDelegate.EmptyComponentData> {

    public EmptyComponentDelegate() {
        super(EmptyComponentData.class);
    }

    @Override
    public int getViewType() {
        // Fixed at 9999 because MultiTypeAdapter checks that number first in onCreateViewHolder
        // and returns it from getItemViewType when no delegate matches an item.
        return 9999;
    }

    @Override
    public EmptyComponentHolder createViewHolder(ViewGroup parent) {
        return inflateHolder(parent);
    }

    @Override
    public void bindViewHolder(EmptyComponentHolder holder, EmptyComponentData data) {
        bindData(holder, data);
    }

    public EmptyComponentHolder inflateHolder(ViewGroup parent) {
        return new EmptyComponentHolder(ViewInflater.inflate(R.layout.empty_component_view, parent, false));
    }


    public void bindData(EmptyComponentHolder viewHolder, EmptyComponentData data) {

    }

    public static class EmptyComponentData {
    }


    public class EmptyComponentHolder extends RecyclerView.ViewHolder {

        public EmptyComponentHolder(View itemView) {
            super(itemView);
        }
    }

}
