/*
 * Compound layout that shows inflow, outflow and net amounts as text above a
 * CapitalTendercyBarChart. On construction it inflates its layout and fills the chart with empty
 * bar items built from the neutral colour code. bindDistribution sums the extra-large and large
 * buy and sell buckets into the three numbers and replaces the chart data with items from
 * CapitalChartHelper. All chart updates go through setChart, which sets the bar width, stores the
 * items and invalidates.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.CapitalChartHelper;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.model.CapitalDistribution;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

public class CapitalTendercyView extends LinearLayout {

    private Context context;
    private PrivilegeConfig colorConfig;
    private TextView inNumberView;
    private TextView outNumberView;
    private TextView netNumberView;
    private CapitalTendercyBarChart barChart;

    public CapitalTendercyView(Context context) {
        this(context, null);
    }

    public CapitalTendercyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalTendercyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        colorConfig = PrivilegeConfig.getInstance();
        initViews();
    }


    private void initViews() {

        // Inflating with this as the root attaches the layout, so the lookups below find the
        // children.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_capital_tendercy, this);
        inNumberView = view.findViewById(R.id.in_number);
        outNumberView = view.findViewById(R.id.out_number);
        netNumberView = view.findViewById(R.id.net_number);
        barChart = view.findViewById(R.id.bar_chart);

        //initBarChart
        setChart(CapitalChartHelper.buildEmptyBarItems(colorConfig.getEqualCode()));
    }





    public void bindDistribution(CapitalDistribution capitalDistribution, double scale) {

        // If the distribution, or its buy or sell side, is missing, the method returns early and
        // the previous texts and chart stay as they were.
        if (capitalDistribution == null || capitalDistribution.getDistribution() == null || capitalDistribution.getDistribution().getBuy() == null || capitalDistribution.getDistribution().getSell() == null) {
            return;
        }

        CapitalDistribution.CapitalDistributionItem sell = capitalDistribution.getDistribution().getSell();
        CapitalDistribution.CapitalDistributionItem buy = capitalDistribution.getDistribution().getBuy();

        // A null bucket counts as zero, so the totals are still computed when only some buckets
        // are present.
        double buyBig = buy.getXlarge() == null? 0 : buy.getXlarge().doubleValue();
        double buyNormal = buy.getLarge() == null? 0 : buy.getLarge().doubleValue();
        double sellBig = sell.getXlarge() == null? 0 : sell.getXlarge().doubleValue();
        double sellNormal = sell.getLarge() == null? 0 : sell.getLarge().doubleValue();

        // Example: buy 300 + 200 = 500, sell 100 + 150 = 250, net 250.
        double inNumber = buyBig + buyNormal;
        double outNumber = sellBig + sellNormal;
        double netNumber = inNumber - outNumber;

        inNumberView.setText(StockDataUtils.formatAmount(inNumber, scale));
        // Inflow always uses the "greater" colour and outflow the "less" colour, while the net
        // colour follows its sign through resolveCode.
        inNumberView.setTextColor(colorConfig.getGreaterCode());
        outNumberView.setText(StockDataUtils.formatAmount(outNumber, scale));
        outNumberView.setTextColor(colorConfig.getLessCode());
        netNumberView.setText(StockDataUtils.formatAmount(netNumber, scale));
        netNumberView.setTextColor(colorConfig.resolveCode(Double.valueOf(netNumber)));

        setChart(CapitalChartHelper.buildBarItems(capitalDistribution, colorConfig.isVersionChanged(), scale));

    }

    private void setChart(List<CapitalTendercyBarChart.BarItem> barItems) {
        // The 18dp bar width is set again before every data change.
        barChart.setBarWidth(DisplayUtils.dipToPx(context, 18));

        barChart.setData(barItems);
        // Needed because setData only stores the list and does not redraw.
        barChart.invalidate();
    }

}
