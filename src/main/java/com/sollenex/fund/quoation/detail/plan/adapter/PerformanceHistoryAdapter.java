/*
 * Lists a fund's return over fixed periods as label and value rows built from a Derived object.
 * setDerived turns the Derived into seven rows and redraws the list. bindItem formats each value
 * as a coloured percentage span in the new style, or as amount text otherwise, and hides the
 * divider under the last row.
 */
package com.sollenex.fund.quoation.detail.plan.adapter;

import com.sollenex.fund.quoation.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.Derived;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class PerformanceHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Keeps the last non-null Derived that was passed in. The rows themselves are rebuilt from it
     * and live in items.
     */
    Derived derived;
    List<PerformanceItem> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PerformanceViewHolder) viewHolder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * A null argument returns early, so the rows from the previous call stay on screen. Any other
     * value replaces all rows.
     */
    public void setDerived(Derived derived) {
        if (derived == null) {
            return;
        }
        this.derived = derived;
        items.clear();
        items.addAll(buildItems(derived));
        notifyDataSetChanged();
    }

    /**
     * Always produces seven rows in a fixed order: one, three and six months, one, two and three
     * years, and since inception. A period whose optional value is absent gets a null value, and
     * the formatting helpers receive that null as it is.
     */
    private List<PerformanceItem> buildItems(Derived derived) {
        List<PerformanceItem> list = new ArrayList<>();
        list.add(new PerformanceItem("近1月", derived.navGrl1m.isPresent() ? derived.navGrl1m.get() : null));
        list.add(new PerformanceItem("近3月", derived.navGrl3m.isPresent() ? derived.navGrl3m.get() : null));
        list.add(new PerformanceItem("近6月", derived.navGrl6m.isPresent() ? derived.navGrl6m.get() : null));
        list.add(new PerformanceItem("近1年", derived.navGrl1y.isPresent() ? derived.navGrl1y.get() : null));
        list.add(new PerformanceItem("近2年", derived.navGrl2y.isPresent() ? derived.navGrl2y.get() : null));
        list.add(new PerformanceItem("近3年", derived.navGrl3y.isPresent() ? derived.navGrl3y.get() : null));
        list.add(new PerformanceItem("成立以来", derived.navGrbase.isPresent() ? derived.navGrbase.get() : null));
        return list;
    }

    @NonNull
    public PerformanceViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PerformanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_performance_history, parent, false));
    }

    public void bindItem(@NonNull PerformanceViewHolder holder, int position) {
        holder.labelView.setText(items.get(position).label);
        if (AppConfig.getInstance().isNewStyle()) {
            // The new style colours the value by its sign code through resolveCode, so a null
            // value is passed to resolveCode unchanged.
            FundViewUtils.setPercentSpans(holder.valueView, items.get(position).value, 1.f, 1.f);
            holder.valueView.setTextColor(PrivilegeConfig.getInstance().resolveCode(items.get(position).value));
        } else {
            FundViewUtils.setAmountText(holder.valueView, items.get(position).value);
        }
        // The layout may have no v_line view, so the divider is optional. With seven rows, only
        // position 6 hides it.
        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PerformanceViewHolder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public TextView valueView;
        public View dividerView;

        public PerformanceViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_left);
            valueView = itemView.findViewById(R.id.tv_right);
            dividerView = itemView.findViewById(R.id.v_line);
        }
    }

    /**
     * A non-static inner class with one label and a boxed value. The value may be null when
     * Derived lacks that period.
     */
    class PerformanceItem {
        String label;
        Double value;

        public PerformanceItem(String label, Double value) {
            this.label = label;
            this.value = value;
        }
    }
}
