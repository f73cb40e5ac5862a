/*
 * Shows yearly or per-period yields as fixed-width cells, one cell for each Derived.YieldHistory.
 * Each cell is sized so that four cells fill the width given to the constructor. setItems replaces
 * the whole list and redraws it. Each cell shows the entry's name and its yield as a coloured
 * percentage, or a dash when the yield is NaN.
 */
package com.sollenex.fund.quoation.detail.plan.adapter;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.Derived;

import java.util.ArrayList;
import java.util.List;

public class YieldHistoryAdapter extends RecyclerView.Adapter {
    private List<Derived.YieldHistory> items;
    private int itemWidth;

    public YieldHistoryAdapter(int itemWidth) {
        items = new ArrayList<>();
        // The width is stored already divided by four, using integer division. For example, 1080
        // gives 270, and 1081 also gives 270.
        this.itemWidth = itemWidth / 4;
    }

    /**
     * A null list clears all cells rather than being ignored. Either way the adapter is notified.
     */
    public void setItems(List<Derived.YieldHistory> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public YieldViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new YieldViewHolder(ViewInflater.inflate(R.layout.item_plan_info_history, parent, false), itemWidth);
    }

    public void bindItem(YieldViewHolder holder, int position) {
        Derived.YieldHistory item = items.get(position);
        holder.yearView.setText(item.name);
        bindYield(item.yield, holder.riseView);
    }

    /**
     * NaN is shown as "--" in level-two colour. Any other value gets two decimals and a percent
     * sign, for example 3.456 becomes "3.46%". A positive value gets the rise colour, a negative
     * value the decrease colour, and exactly zero falls back to level-two colour.
     */
    private void bindYield(float yield, TextView view) {
        if (Float.isNaN(yield)) {
            view.setText("--");
            view.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            return;
        }
        view.setText(String.format("%.2f%%", yield));
        if (yield > 0) {
            view.setTextColor(ResourceUtil.getColor(R.color.item_plan_info_history_rise));
        } else if (yield < 0) {
            view.setTextColor(ResourceUtil.getColor(R.color.item_plan_info_history_decrease));
        } else {
            view.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((YieldViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public static class YieldViewHolder extends RecyclerView.ViewHolder {
        TextView riseView;
        TextView yearView;

        public YieldViewHolder(View itemView, int itemWidth) {
            super(itemView);
            // The inflated view must already have layout params here, otherwise setting the width
            // fails. The fixed width overrides the layout's own width so that four cells fit
            // across.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            itemView.setLayoutParams(layoutParams);

            riseView = itemView.findViewById(R.id.tv_rise);
            yearView = itemView.findViewById(R.id.tv_year);
        }
    }
}
