/*
 * Shows stock change items in a RecyclerView, one row each with a reporter name, trade date,
 * traded volume and holding after the trade. The framework's create and bind callbacks cast and
 * delegate to the typed createItemViewHolder and bindItemViewHolder. setItems swaps the whole list
 * and refreshes every row, and the volume's text color comes from the shared PrivilegeConfig
 * resolver.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.USF10StockChange;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class F10USStockChangeListAddMoreAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty; setItems may replace it with null, which getItemCount and getItemId treat as
     * an empty list.
     */
    private List<USF10StockChange.ItemsBean> items = new ArrayList<>();

    private Context context;
    private PrivilegeConfig colorResolver;

    public F10USStockChangeListAddMoreAdapter(Context context) {
        this.context = context;

        // Fetched once from the shared instance and used for every row's volume color.
        colorResolver = PrivilegeConfig.getInstance();
    }

    public List<USF10StockChange.ItemsBean> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list object itself, so the caller's later edits to it appear only after
     * another notify call.
     */
    public void setItems(List<USF10StockChange.ItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    public StockChangeViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_f10_us_stock_change_item, parent, false);
        return new StockChangeViewHolder(view);
    }

    public void bindItemViewHolder(@NonNull StockChangeViewHolder holder, int position) {
        USF10StockChange.ItemsBean item = items.get(position);
        holder.nameView.setText(item.getReporter_name());
        // Each null field shows "--". The date is read as epoch milliseconds through Date and
        // shown as yyyy-MM-dd.
        holder.dateView.setText(item.getTd_date() == null ? "--" : (DateUtil.format(new Date(item.getTd_date()), "yyyy-MM-dd")));
        holder.numberView.setText(item.getTd_vol() == null ? "--" : (TextFormatter.formatVolume(item.getTd_vol())));
        // A missing volume gets the resolver's equal color; otherwise the color comes from
        // resolveCode for the volume value.
        holder.numberView.setTextColor(item.getTd_vol() == null ? colorResolver.getEqualCode() : colorResolver.resolveCode(item.getTd_vol()));
        holder.afterNumberView.setText(item.getHeld_num_after_trading() == null ? "--" : (TextFormatter.formatNumber(item.getHeld_num_after_trading())));
    }

    @Override
    public long getItemId(int position) {
        // A position at or past the end gives 0, a negative one gives the position itself, and a
        // valid one gives the item's hashCode. Example: with 3 items, position 5 gives 0 and
        // position -1 gives -1.
        if (items == null || items.size() <= position) {
            return 0L;
        }
        if (position < 0 || position >= items.size()) {
            return position;
        }
        return items.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemViewHolder.
        bindItemViewHolder((StockChangeViewHolder) holder, position);
    }

    /**
     * Holds the four text views of one row, looked up once when the row is created.
     */
    public static class StockChangeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView dateView;
        TextView numberView;
        TextView afterNumberView;

        public StockChangeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.stock_change_name);
            dateView = itemView.findViewById(R.id.stock_change_date);
            numberView = itemView.findViewById(R.id.stock_change_number);
            afterNumberView = itemView.findViewById(R.id.stock_change_after_number);
        }
    }
}
