/*
 * Feeds the banner pager: pages are inflated from the HolderCreator's layout, sized and spaced by
 * ItemLayoutHelper, and bound to items by adapter position modulo the item count. In loop mode it
 * reports three copies of the list, so the pager can scroll both ways from the middle copy, and
 * click listeners report the data index.
 */
package com.sollenex.android.common.widget.banner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.common.widget.banner.holder.BannerViewHolder;
import com.sollenex.android.common.widget.banner.holder.HolderCreator;
import com.sollenex.android.common.widget.banner.listener.OnItemClickListener;

import java.util.List;

public class BannerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> items;

    private ItemLayoutHelper layoutHelper;
    private HolderCreator holderCreator;

    private OnItemClickListener itemClickListener;

    private boolean loopEnabled;

    public BannerAdapter(HolderCreator holderCreator, List<T> items, boolean loopEnabled) {
        this.holderCreator = holderCreator;
        this.items = items;
        this.loopEnabled = loopEnabled;
        this.layoutHelper = new ItemLayoutHelper();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Every holder comes from createBannerHolder through the HolderCreator, so the cast to
     * BannerViewHolder matches what was created.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BannerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerHolder(parent, viewType);
    }

    public BannerViewHolder createBannerHolder(ViewGroup parent, int viewType) {
        int layoutId = holderCreator.getLayoutId();
        // Inflating against the parent without attaching gives the view RecyclerView.LayoutParams,
        // which setItemWidth casts to.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        layoutHelper.setItemWidth(parent, itemView);
        return holderCreator.createHolder(itemView);
    }

    public void bindViewHolder(BannerViewHolder holder, int position) {
        // Spacing uses the adapter position, so only the very first and very last of all copies
        // get edge margins.
        layoutHelper.applyItemSpacing(holder.itemView, position, getItemCount());
        // With 4 items in loop mode, position 9 binds item 9 % 4 = 1.
        int realPosition = position % items.size();
        holder.bindData(items.get(realPosition));
        // A click handler is set only when a listener is registered at bind time, and it carries
        // the data index.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new ItemClickListener(realPosition));
        }
    }

    @Override
    public int getItemCount() {
        // Empty lists report 0 even in loop mode, and 4 items in loop mode report 12; items must
        // not be null here, unlike getDataCount, which returns 0 for null.
        return items.size() == 0 ? 0 : loopEnabled ? items.size() * 3 : items.size();
    }

    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(position);
            }
        }
    }


}
