/*
 * Shows shareholder-count history as a chart plus one row per period (date, holder count, change,
 * price), or an empty-state layout when the list is missing. setNumberList first calls
 * setEmptyState, which also resets and hides the chart, and only then calls updateChart to fill
 * and show it, so that order must hold. Rows and chart points come from the same list. Rows skip
 * entries that have no holder number, while the chart plots those entries as 0.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10ChartItemBean;
import com.sollenex.android.stockmodule.model.F10ChartShareNumberBean;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderNumber;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.Date;
import java.util.List;

public class F10ShareHolderNumberView extends LinearLayout {
    private final Context context;
    private LinearLayout titleLayout;
    private LinearLayout contentLayout;
    private F10ChartView chartView;
    private LinearLayout emptyViewLayout;
    private LinearLayout emptyDataLayout;
    /**
     * Supplies the text colour for the change column, resolved from the change value.
     */
    private PrivilegeConfig colorHelper;

    public F10ShareHolderNumberView(Context context) {
        this(context, null);
    }

    public F10ShareHolderNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.colorHelper = PrivilegeConfig.getInstance();
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        View root = inflate(context, R.layout.widget_f10_share_holder_number, this);
        titleLayout = root.findViewById(R.id.shareholder_title);
        contentLayout = root.findViewById(R.id.share_holder_number_content);
        chartView = root.findViewById(R.id.f10_chart_view);
        emptyViewLayout = root.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = root.findViewById(R.id.empty_data_ll);
    }

    /**
     * Same visibility rules as the change view, plus the title, which like contentLayout shows
     * only for (false, false); setNumberList passes (false, false) with rows and (false, true) for
     * a null or empty list. Every call also empties and hides the chart.
     */
    public void setEmptyState(boolean hasData, boolean hasNetworkError) {
        // contentLayout 跟 emptyView 互斥
        emptyDataLayout.setVisibility(hasData && !hasNetworkError ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility(hasNetworkError || hasData ? View.GONE : View.VISIBLE);
        emptyViewLayout.setVisibility(hasNetworkError || hasData ? View.VISIBLE : View.GONE);
        titleLayout.setVisibility(hasNetworkError || hasData ? View.GONE : View.VISIBLE);
        setEmptyChart();
    }

    public void setNumberList(List<HSF10ShareHolderNumber> list) {
        if (list == null || list.size() <= 0) {
            setEmptyState(false, true);
            return;
        }
        setEmptyState(false, false);
        updateChart(list);
        // Cleared so that repeated calls replace the rows instead of appending.
        contentLayout.removeAllViews();
        for(HSF10ShareHolderNumber shareHolderNumber : list){
            addNumberItem(shareHolderNumber);
        }

    }

    private void setEmptyChart() {
        // The chart gets a bean holding only the two axis titles before it is hidden, so old
        // points are not kept.
        F10ChartShareNumberBean chartShareNumberBean = new F10ChartShareNumberBean("股东人数(万户)","股价(元)");
        chartView.setData(chartShareNumberBean);
        chartView.setVisibility(GONE);
    }

    private void updateChart(List<HSF10ShareHolderNumber> list) {
        F10ChartShareNumberBean chartShareNumberBean = new F10ChartShareNumberBean("股东人数(万户)","股价(元)");
        for(int i=0;i<list.size();i++){
            HSF10ShareHolderNumber shareHolderNumber = list.get(i);
            // The holder number is truncated to a long before becoming a float; a null count or
            // price becomes 0.
            Float shareNumber = shareHolderNumber.getHolderNumber()==null?0f:(float)shareHolderNumber.getHolderNumber().longValue();
            // The price passes through its string form and Float.valueOf, so the double is
            // narrowed to float precision.
            Float sharePrice = Float.valueOf(shareHolderNumber.getHolderPrice() == null ? "0" : "" + shareHolderNumber.getHolderPrice());
            String time = "";
            if(shareHolderNumber.getTimestamp() != null){
                time = DateUtil.format(new Date(shareHolderNumber.getTimestamp()), "yyyy/MM/dd");
            }
            F10ChartItemBean chartItemBean = new F10ChartItemBean(shareNumber, sharePrice, time);
            // Inserting at index 0 reverses the order: list [A, B, C] becomes chart items [C, B,
            // A].
            chartShareNumberBean.items.add(0,chartItemBean);
        }
        chartView.setData(chartShareNumberBean);
        chartView.setVisibility(VISIBLE);
    }

    private void addNumberItem(HSF10ShareHolderNumber item) {
        // Entries with no holder number get no row at all, unlike the chart, which plots them as
        // 0.
        if(item.getHolderNumber() == null){
            return;
        }
        View view = inflate(context, R.layout.item_f10_share_holder_number, null);
        contentLayout.addView(view);
        bindNumberItem(item, view);
    }

    private void bindNumberItem(HSF10ShareHolderNumber item, View root) {
        TextView tvTime = root.findViewById(R.id.time);
        TextView tvNumber = root.findViewById(R.id.number);
        TextView tvChg = root.findViewById(R.id.chg);
        TextView tvPrice = root.findViewById(R.id.price);

        String time = item.getTimestamp() == null ? "--" :
                DateUtil.format(new Date(item.getTimestamp()), "yyyy/MM/dd");
        tvTime.setText(time);

        String number = item.getHolderNumber() == null ? "--" : TextFormatter.formatWan(item.getHolderNumber(), true);
        tvNumber.setText(number);
        // zeroIfTiny is applied at 2 decimals before the value is formatted to two decimals; null
        // shows --.
        String chg = item.getHolderChg() == null ? "--" :
                TextFormatter.formatFixed(TextFormatter.zeroIfTiny(item.getHolderChg(), 2), 2);
        tvChg.setText(chg);

        String price = item.getHolderPrice() == null ? "--" :
                TextFormatter.formatFixed(item.getHolderPrice(), 2);
        tvPrice.setText(price);
        // A null change is coloured as if it were 0.
        tvChg.setTextColor(colorHelper.resolveCode(item.getHolderChg() == null ? Double.valueOf(0) : item.getHolderChg()));
    }
}
