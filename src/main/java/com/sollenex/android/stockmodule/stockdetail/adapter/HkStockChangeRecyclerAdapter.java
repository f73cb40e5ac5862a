/*
 * Shows the same shareholding-change rows as the ListView variant, but as a RecyclerView adapter
 * over SkholderchgBean items. setItems swaps the list and redraws everything. onCreateViewHolder
 * inflates the row layout once per holder, and onBindViewHolder fills in identity, name, date, a
 * coloured signed change, a type label, and holdings after the change. The activity passed in is
 * used both to inflate rows and to pick the change colour.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HKF10StockChange;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HkStockChangeRecyclerAdapter extends RecyclerView.Adapter<HkStockChangeRecyclerAdapter.StockChangeRecyclerHolder> {

    /**
     * Starts as an empty list so counting and binding work before setItems runs; setItems may
     * later replace it with null, which getItemCount treats as zero rows.
     */
    private List<HKF10StockChange.SkholderchgBean> items = new ArrayList<>();
    private Activity activity;

    public HkStockChangeRecyclerAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the live list the adapter binds from, not a copy, so edits made through it change
     * what is shown after the next notify call.
     */
    public List<HKF10StockChange.SkholderchgBean> getItems() {
        return items;
    }

    /**
     * Replaces the whole list and redraws every row, without per-item change animations.
     */
    public void setItems(List<HKF10StockChange.SkholderchgBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StockChangeRecyclerHolder onCreateViewHolder(@NonNull ViewGroup sView, int sI) {
        // The view type argument is ignored: every row uses the same layout, inflated with the
        // activity rather than the parent's context.
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_f10_hk_stock_change_item, sView, false);
        return new StockChangeRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StockChangeRecyclerHolder holder, int position) {
        HKF10StockChange.SkholderchgBean item = items.get(position);
        // Identity 1 reads 机构, and every other value reads 高管.
        holder.title.setText(item.getIdentity() == 1 ? "机构" : "高管");
        holder.name.setText(item.getShhname());
        // evtdate is taken as epoch milliseconds and printed in a form like 2020-01-31.
        holder.date.setText(DateUtil.format(new Date(item.getEvtdate()), "yyyy-MM-dd"));
        // The change text and its colour both come from chg; the colour comes from a
        // ChartColorUtil made fresh for this bind.
        holder.amount.setText(buildColoredText(TextFormatter.formatSignedAmount(item.getChg()), new ChartColorUtil(activity).getColor(item.getChg())));
        // Only codes 1 to 3 have labels; other codes clear the text.
        if (item.getNturefcintrts() == 1) {
            holder.type.setText("好仓");
        } else if (item.getNturefcintrts() == 2) {
            holder.type.setText("淡仓");
        } else if (item.getNturefcintrts() == 3) {
            holder.type.setText("可借");
        } else {
            holder.type.setText("");
        }
        holder.afterAmount.setText(TextFormatter.formatLargeNumber(item.getCshg()));
        holder.afterPercent.setText(TextFormatter.formatPercentZero(item.getPctcshg(), 2));
    }

    @Override
    public long getItemId(int position) {
        // The bean's hashCode is the ID for a valid position. A negative position returns the
        // position itself, and a null list or a position past the end returns 0.
        if (items != null && items.size() > position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    /**
     * Applies one colour span over the full text, from index 0 to its length.
     */
    private CharSequence buildColoredText(String input, int color) {
        SpannableString spanString = new SpannableString(input);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spanString.setSpan(colorSpan, 0, input.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Looks up the seven row TextViews once when the holder is created, so binding does no view
     * searches.
     */
    public static class StockChangeRecyclerHolder extends RecyclerView.ViewHolder {
        TextView title, name, date, amount, type;
        TextView afterAmount, afterPercent;

        public StockChangeRecyclerHolder(View view) {
            super(view);
            title = view.findViewById(R.id.stock_change_detail_title);
            name = view.findViewById(R.id.stock_change_detail_name);
            date = view.findViewById(R.id.stock_change_detail_date);
            amount = view.findViewById(R.id.stock_change_amount);
            type = view.findViewById(R.id.stock_change_type);

            afterAmount = view.findViewById(R.id.stock_after_change_amount);
            afterPercent = view.findViewById(R.id.stock_after_change_percent);
        }
    }
}
