/*
 * Keeps one list of RankItem with no extra rows, so each adapter position is its list index.
 * replaceItems swaps the whole list and appendItems adds to its end, and both redraw every row.
 * Each bind fills the name, the code, the label and a yield parsed from text, and sets a click
 * listener on the row.
 */
package com.sollenex.fund.quoation.rank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.model.RankItem;
import com.sollenex.fund.quoation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of AIPRankView: a fund's name and code, its yield under the chosen order, and (unless
 * hidden, as in the "aip" ranking) its fund type as a label.
 */
public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.ItemHolder> {

    public interface ItemListener {
        void onItemClick(String code);
    }

    private final List<RankItem> items = new ArrayList<>();
    private ItemListener itemListener;
    /**
     * Labels show until setShowLabel(false), which redraws every row.
     */
    private boolean showLabel = true;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
        notifyDataSetChanged();
    }

    public void replaceItems(List<RankItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds after the current rows; items are kept exactly as given, duplicates included.
     */
    public void appendItems(List<RankItem> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(ViewInflater.inflate(R.layout.aip_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final RankItem item = items.get(position);
        holder.name.setText(item.fdName.or(""));
        holder.code.setText(item.fdCode.or(""));
        holder.label.setVisibility(showLabel ? View.VISIBLE : View.GONE);
        holder.label.setText(item.getFd_type());
        double yield;
        try {
            // A missing yield throws NullPointerException and bad text throws
            // NumberFormatException; both become NaN and show "--".
            yield = Double.parseDouble(item.yield.orNull());
        } catch (RuntimeException e) {
            yield = Double.NaN;
        }
        if (Double.isNaN(yield)) {
            holder.yield.setText("--");
            // With no value, the color for zero change is used.
            holder.yield.setTextColor(RateFormatUtils.getChangeColor(0));
        } else {
            // Only positive yields get "+": 2.5 shows "+2.50%", -0.3 shows "-0.30%" and 0 shows
            // "0.00%".
            holder.yield.setText((yield > 0 ? "+" : "") + String.format("%.2f", yield) + "%");
            holder.yield.setTextColor(RateFormatUtils.getChangeColor(yield));
        }
        // A new listener is set on every bind, since a recycled row holds the last item it showed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // Passes the item's url, or null, as the listener's code argument.
                    itemListener.onItemClick(item.url.orNull());
                }
            }
        });
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final TextView label;
        final TextView yield;

        /**
         * Child views are looked up once per holder and reused on each bind.
         */
        ItemHolder(View v) {
            super(v);
            name = v.findViewById(R.id.name);
            code = v.findViewById(R.id.code);
            label = v.findViewById(R.id.tv_label);
            yield = v.findViewById(R.id.tv_yield);
        }
    }
}
