/*
 * Binds a list of Level2Row values into single-text grid cells, formatting numeric values as
 * prices of the current ChartStock and colouring each cell as rising, falling or the theme's
 * level-2 colour; DetailLevel2View feeds it through updateItems.
 */
package com.sollenex.android.stockmodule.stockdetail.view.level2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class DetailLevel2Adapter extends RecyclerView.Adapter<DetailLevel2Adapter.ItemViewHolder> {

    private List<Level2Row> items = new ArrayList<>();
    private ChartStock stock;
    private Context context;
    private PrivilegeConfig colorManager = PrivilegeConfig.getInstance();

    public DetailLevel2Adapter(Context context) {
        this.context = context;
    }


    /**
     * The previously held list is cleared in place before the new reference is kept, so callers
     * must pass a fresh list each time; passing null leaves an empty adapter because getItemCount
     * treats null as zero.
     */
    public void updateItems(List<Level2Row> items, ChartStock stock) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
        this.stock = stock;

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.detail_level2_view_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder viewHolder, int i) {
        Level2Row item = items.get(i);
        // The ellipsis flag is honoured only on the last position, where DetailLevel2View sets it
        // after truncating; a flagged row anywhere else is shown normally.
        if (i == items.size() - 1 && item.isEllipsis()) {
            viewHolder.textView.setText("...");
        } else {
            try {
                // 价格展示需要
                viewHolder.textView.setText(ChartUtils.formatStockPrice(stock, Double.valueOf(item.getValue())));
            } catch (Exception e) {
                // Values that are not numbers, such as "--", make Double.valueOf throw and are
                // shown as their raw text instead.
                viewHolder.textView.setText(item.getValue());
            }
        }

        // Coloured rows use PrivilegeConfig's code for 1 when rising and -1 otherwise; uncoloured
        // rows take the theme's level-2 attribute colour.
        if (item.isColored()) {
            if (item.isRise()) {
                viewHolder.textView.setTextColor(colorManager.resolveCode(1));
            } else {
                viewHolder.textView.setTextColor(colorManager.resolveCode(-1));
            }
        } else {
            viewHolder.textView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level2, context.getTheme()));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_content);
        }
    }
}
