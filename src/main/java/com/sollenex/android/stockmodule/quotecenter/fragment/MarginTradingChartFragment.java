/*
 * Displays one margin-trading line chart, or an empty view when no data is present. The bean and
 * the tab type come from the arguments in onViewCreated; tabType 0, 1 and 2 select line chart
 * types 2, 3 and 4, with fill only for 0. setBean replaces the data after creation and redraws.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import com.sollenex.android.stockmodule.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.android.stockmodule.view.QuoteCenterMarginTradingView;

import org.jetbrains.annotations.NotNull;

public class MarginTradingChartFragment extends ThemedFragment {
    private QuoteCenterMarginTradingView chartView;

    private FundMarginTradingBean bean;
    /**
     * Values outside 0 to 2 leave the view's chart type and fill setting unchanged; only the data
     * is set.
     */
    private int tabType;
    private View emptyView;


    public static MarginTradingChartFragment newInstance(int tabType, FundMarginTradingBean summaryBean) {
        MarginTradingChartFragment fragment = new MarginTradingChartFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_data", summaryBean);
        bundle.putInt("extra_tabname", tabType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = themedInflater.inflate(R.layout.fragment_margin_trading_summary_chart, container, false);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Read here rather than in onCreate, so each recreated view takes the bean from the
            // arguments again, replacing any value given earlier through setBean.
            bean = (FundMarginTradingBean) getArguments().getSerializable("extra_data");
            tabType = getArguments().getInt("extra_tabname");
        }
        initViews(view);

    }

    private void initViews(View view) {

        chartView = view.findViewById(R.id.chart_view);
        emptyView = view.findViewById(R.id.empty_view_for_all);

        updateChart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("devuser","onResume()");
    }

    private void updateChart() {

        // Exactly one of the chart and the empty view is visible: a null bean shows the empty view
        // and skips the data step.
        chartView.setVisibility(bean == null ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(bean == null ? View.VISIBLE : View.GONE);


        if (bean != null) {
            switch (tabType) {
                case 0: {
                    chartView.setLineChartType(2);
                    chartView.setNeedDrawFillColor(true);
                    break;
                }
                case 1: {
                    chartView.setLineChartType(3);
                    break;
                }
                case 2: {
                    chartView.setLineChartType(4);
                    break;
                }
            }
            chartView.setData(bean);
        }
    }

	/**
	 * Calls updateChart, which dereferences chartView, so it may only be called after
	 * onViewCreated has run for this instance.
	 */
	public void setBean(FundMarginTradingBean bean) {
        this.bean = bean;
        updateChart();
	}
}
