/*
 * Lists dividend entries in a RecyclerView, one row per BonusBean, showing its text field and two
 * epoch-millisecond dates formatted as yyyy-MM-dd. setBonuses swaps the backing list and calls
 * notifyDataSetChanged. onCreateViewHolder and onBindViewHolder only delegate to the public
 * createHolder and bindHolder.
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
import com.sollenex.android.stockmodule.model.HKF10Dividend;
import com.sollenex.gear.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DividendAdapter extends RecyclerView.Adapter<DividendAdapter.DividendViewHolder> {

    private Activity activity;
    /**
     * Starts empty, so getItemCount is zero before setBonuses. A later null from setBonuses is
     * also counted as zero.
     */
    private List<HKF10Dividend.BonusBean> bonuses = new ArrayList<>();

    public DividendAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show only after another notify.
     */
    public void setBonuses(List<HKF10Dividend.BonusBean> bonuses) {
        this.bonuses = bonuses;
        notifyDataSetChanged();
    }

    public List<HKF10Dividend.BonusBean> getBonuses() {
        return bonuses;
    }

    @NonNull
    @Override
    public DividendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull DividendViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @NonNull
    public DividendViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return new DividendViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_us_dividend_add_more, parent, false));
    }

    public void bindHolder(@NonNull DividendViewHolder holder, int position) {
        HKF10Dividend.BonusBean bonusBean = bonuses.get(position);

        holder.contentView.setText(bonusBean.getDivdstep() == null ? "--" : bonusBean.getDivdstep());
        // A non-null value is read as milliseconds since the epoch; a null value shows "--"
        // instead of being formatted.
        holder.dataView.setText(bonusBean.getDertsdiv() == null ? "--" : DateUtil.format(new Date(bonusBean.getDertsdiv()), "yyyy-MM-dd"));
        holder.divideDataView.setText(bonusBean.getDatedivpy() == null ? "--" : DateUtil.format(new Date(bonusBean.getDatedivpy()), "yyyy-MM-dd"));

    }

    public static class DividendViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        TextView dataView;
        TextView divideDataView;

        public DividendViewHolder(View itemView) {
            super(itemView);
            this.contentView = (TextView) itemView.findViewById(R.id.us_dividend_list_view_item_content);
            this.dataView = (TextView) itemView.findViewById(R.id.us_dividend_list_view_item_data);
            this.divideDataView = (TextView) itemView.findViewById(R.id.us_dividend_list_view_item_divide_data);
        }
    }

    /**
     * Returns the item's hashCode for an index inside the list, the index itself when it is
     * negative, and 0 when the list is null or the index is at or past its end. Example: with
     * three items, id 1 gives the second item's hashCode, id -2 gives -2, and id 5 gives 0.
     */
    @Override
    public long getItemId(int id) {
        if (bonuses != null && bonuses.size() > id) {
            if (id >= 0 && id < bonuses.size()) {
                return bonuses.get(id).hashCode();
            }
            return id;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return bonuses != null ? bonuses.size() : 0;
    }
}
