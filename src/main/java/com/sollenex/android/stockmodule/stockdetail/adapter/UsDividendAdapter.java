/*
 * Lists dividend entries for a US stock in a RecyclerView, with one row per ItemsBean. Each row
 * shows the explanation text, the ex-right date and the dividend date, and any missing value is
 * shown as --. setItems swaps the list and redraws all rows.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.USF10Dividend;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 美股分红
 */
public class UsDividendAdapter extends RecyclerView.Adapter<UsDividendAdapter.DividendViewHolder> {

    /**
     * Empty at the start so the adapter can bind before data arrives; a later null from setItems
     * counts as zero rows.
     */
    private List<USF10Dividend.ItemsBean> items = new ArrayList<>();
    private Activity activity;

    public UsDividendAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<USF10Dividend.ItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Hands back the same list the adapter reads, not a copy.
     */
    public List<USF10Dividend.ItemsBean> getItems() {
        return items;
    }

    @NonNull
    @Override
    public DividendViewHolder onCreateViewHolder(@NonNull ViewGroup sView, int sI) {
        // Every row uses one layout; the view type argument is not read.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_us_dividend_add_more, sView, false);
        return new DividendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DividendViewHolder holder, int position) {
        USF10Dividend.ItemsBean item = items.get(position);

        // Each null field falls back to --. Dates are epoch milliseconds printed as
        // year-month-day, for example 2021-06-15.
        holder.explain.setText(item.getExplain() == null ? "--" : item.getExplain());
        holder.exrightDate.setText(item.getExright_date() == null ? "--" : DateUtil.format(new Date(item.getExright_date()), "yyyy-MM-dd"));
        holder.dividendDate.setText(item.getDividend_date() == null ? "--" : DateUtil.format(new Date(item.getDividend_date()), "yyyy-MM-dd"));
    }

    @Override
    public long getItemId(int position) {
        // IDs follow the bean's hashCode for a valid position and the position itself for a
        // negative one; in every other case the ID is 0.
        if (items != null && items.size() > position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position).hashCode();
            }
            return position;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public static class DividendViewHolder extends RecyclerView.ViewHolder {
        TextView explain, exrightDate, dividendDate;

        public DividendViewHolder(View view) {
            super(view);
            explain = view.findViewById(R.id.us_dividend_list_view_item_content);
            exrightDate = view.findViewById(R.id.us_dividend_list_view_item_data);
            dividendDate = view.findViewById(R.id.us_dividend_list_view_item_divide_data);
        }
    }
}
