/*
 * Renders the capital-flow section of a stock detail list, made of a distribution block, an
 * optional capital analysis view, a flow line chart and a history bar chart with four period sums.
 * The constructor resolves each child view once and sets up the parts that depend only on the
 * quote type. bindData then routes each part of a FundBaseBean to its view through the private
 * update methods. The quote given at construction is used for every later bind. The analysis view
 * is fed only when StockUtils.supportsCapitalAnalysis accepts that quote's type.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.CapitalDistribution;
import com.sollenex.android.stockmodule.model.CapitalHistory;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.stockdetail.fund.view.CapitalAnalysisView;
import com.sollenex.android.stockmodule.stockdetail.fund.view.CapitalDistributionContainerView;
import com.sollenex.android.stockmodule.stockdetail.fund.view.CapitalHistoryBarChart;
import com.sollenex.android.stockmodule.util.CapitalChartHelper;
import com.sollenex.android.stockmodule.view.CapitalFlowLineChart;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.xueying.trade.NumberFormatUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockStatus;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FundDirectionHolder extends BaseViewHolder {
    /**
     * Used for resource lookup, for the route opener and for measuring the screen width in
     * updateHistoryChart.
     */
    private Context context;

    private final CapitalDistributionContainerView capitalDistributionView;
    private final CapitalAnalysisView capitalAnalysisView;
    private CapitalFlowLineChart capitalFlowChart;
    private CapitalHistoryBarChart historyChart;
    private TextView sum3Text;
    private TextView sum5Text;
    private TextView sum10Text;
    private TextView sum20Text;
    /**
     * Fixed at construction; bindData, the charts and the click handler all read this same quote.
     */
    private StockQuote quote;
    private boolean suspended;
    /**
     * Maps a signed amount to a text color for the history sums.
     */
    private PrivilegeConfig colorResolver = PrivilegeConfig.getInstance();

    public FundDirectionHolder(Context context, View view, StockQuote quote) {
        super(view);
        this.context = context;
        this.quote = quote;
        capitalAnalysisView = view.findViewById(R.id.capital_analysis);
        // Unsupported types hide the analysis view. Supported ones start with an empty
        // distribution so the view has data before the first bindData.
        if (StockUtils.supportsCapitalAnalysis(this.quote.type)) {
            capitalAnalysisView.setVisibility(View.VISIBLE);
            capitalAnalysisView.setData(CapitalChartHelper.createEmptyDistribution());
        } else {
            capitalAnalysisView.setVisibility(View.GONE);
        }

        capitalDistributionView = view.findViewById(R.id.capital_distribution);
        capitalDistributionView.bindQuote(this.quote);

        capitalFlowChart = (CapitalFlowLineChart) view.findViewById(R.id.stock_detail_tab_fund_capital_flow_linechart);
        ((TabTitleView) view.findViewById(R.id.capital_flow_title)).bindWithTip("主动资金流向趋势", "单位：万元", "", false, null);
        View flowHistoryMoreButton = view.findViewById(R.id.stock_detail_fund_capital_history_more);
        TextView flowHistoryTitle = view.findViewById(R.id.stock_detail_fund_capital_history_title);
        // The same type check picks between the two history title strings, so the title follows
        // whether the analysis view is shown.
        if (StockUtils.supportsCapitalAnalysis(this.quote.type)) {
            flowHistoryTitle.setText(context.getResources().getString(R.string.string_capital_flow_title));
        } else {
            flowHistoryTitle.setText(context.getResources().getString(R.string.string_capital_flow_title_two));
        }
        flowHistoryMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The flow list page receives the whole quote under "extra_stock". The tracking
                // event then records its symbol and its numeric type as a string.
                bundle.putParcelable("extra_stock", FundDirectionHolder.this.quote);
                DefaultUrlOpener.INSTANCE.open(context, "/stock_capital_flow_list", bundle);
                TrackEvent event = new TrackEvent(1600, 83);
                event.addProperty("symbol", FundDirectionHolder.this.quote.symbol);
                event.addProperty("type", String.valueOf(FundDirectionHolder.this.quote.type));
                EventFacade.report(event);
            }
        });
        sum20Text = (TextView) view.findViewById(R.id.stock_detail_fund_capital_history_sum20);
        sum10Text = (TextView) view.findViewById(R.id.stock_detail_fund_capital_history_sum10);
        sum5Text = (TextView) view.findViewById(R.id.stock_detail_fund_capital_history_sum5);
        sum3Text = (TextView) view.findViewById(R.id.stock_detail_fund_capital_history_sum3);
        historyChart = (CapitalHistoryBarChart) view.findViewById(R.id.stock_detail_fund_capital_history_chart);
    }

    public void bindData(FundBaseBean data) {
        suspended = quote.status == StockStatus.SUSPEND.value()
                || quote.status == StockStatus.DELIST.value();
        // With no distribution, both distribution views keep what they last showed, including the
        // empty seed set in the constructor.
        if (data.capitalDistribution != null) {
            capitalDistributionView.bindData(quote, data.capitalDistribution);
            updateDistribution(data.capitalDistribution);
        }
        // A missing item list still reaches the chart as null, so the chart is refreshed with no
        // data rather than keeping earlier points.
        if (data.itemList == null) {
            updateCapitalFlow((List<CapitalFlowLineChart.DataPoint>) null);
        } else {
            updateCapitalFlow(data.itemList);
        }

        // A missing history clears the bar chart but skips updateHistorySums, so the four sum
        // labels keep their earlier text and colors.
        if (data.capitalHistory == null) {
            updateHistoryChart(null, historyChart);
        } else {
            updateHistoryChart(data.capitalHistory, historyChart);
            updateHistorySums(data.capitalHistory);
        }
    }

    private void updateDistribution(CapitalDistribution distribution) {
        // This uses the same type check as the constructor, so a hidden analysis view is never
        // given data.
        if (StockUtils.supportsCapitalAnalysis(quote.type)) {
            capitalAnalysisView.setData(distribution);
        }
    }

    // -1 marks a missing sum
    private void updateHistorySums(CapitalHistory capitalHistory) {
        if (capitalHistory == null) {
            return;
        }
        // Each label is filled on its own: -1 becomes "--", and any other value, zero included,
        // goes through NumberFormatUtils.formatAmount.
        if (capitalHistory.getSum20() == -1) {
            sum20Text.setText("--");
        } else {
            sum20Text.setText(NumberFormatUtils.formatAmount(capitalHistory.getSum20()));
        }
        if (capitalHistory.getSum10() == -1) {
            sum10Text.setText("--");
        } else {
            sum10Text.setText(NumberFormatUtils.formatAmount(capitalHistory.getSum10()));
        }
        if (capitalHistory.getSum5() == -1) {
            sum5Text.setText("--");
        } else {
            sum5Text.setText(NumberFormatUtils.formatAmount(capitalHistory.getSum5()));
        }
        if (capitalHistory.getSum3() == -1) {
            sum3Text.setText("--");
        } else {
            sum3Text.setText(NumberFormatUtils.formatAmount(capitalHistory.getSum3()));
        }
        // Color is set only for nonzero, present sums. A zero or -1 sum leaves the label with the
        // color it already had, from an earlier bind or the layout.
        if (capitalHistory.getSum20() != 0 && capitalHistory.getSum20() != -1) {
            sum20Text.setTextColor(colorResolver.resolveCode(capitalHistory.getSum20()));
        }
        if (capitalHistory.getSum10() != 0 && capitalHistory.getSum10() != -1) {
            sum10Text.setTextColor(colorResolver.resolveCode(capitalHistory.getSum10()));
        }
        if (capitalHistory.getSum5() != 0 && capitalHistory.getSum5() != -1) {
            sum5Text.setTextColor(colorResolver.resolveCode(capitalHistory.getSum5()));
        }
        if (capitalHistory.getSum3() != 0 && capitalHistory.getSum3() != -1) {
            sum3Text.setTextColor(colorResolver.resolveCode(capitalHistory.getSum3()));
        }
    }

    private void updateHistoryChart(CapitalHistory capitalHistory, CapitalHistoryBarChart historyChart) {
        // One bar is built per history item, in list order. A null or empty item list gives an
        // empty entry list, which is still set on the chart.
        List<CapitalHistoryBarChart.BarEntry> entries = new ArrayList();
        if (capitalHistory == null) {
            historyChart.setData(null);
        } else {
            // Date reads each timestamp as epoch milliseconds, and the label uses the default time
            // zone; a bar for March 7 shows "03-07".
            SimpleDateFormat formatter = new SimpleDateFormat("MM-dd");
            List<CapitalHistory.CapitalHistoryItem> list = capitalHistory.getItmes();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String date = formatter.format(new Date(list.get(i).getTimestamp()));
                    entries.add(new CapitalHistoryBarChart.BarEntry(date, (float) (list.get(i).getAmout())));
                }
            }
            historyChart.setData(entries);
        }
        // screen width minus 16dp on each side, divided into 34.25 bar units
        float width = DisplayUtils.getScreenWidthCompat(context)
                - DisplayUtils.dipToPx(context, 16.0F) * 2.0F;
        // For example, a 1080 px screen at density 3 loses 96 px to the margins, leaving 984 px.
        // One unit is then about 28.73 px, and 0.75 of it is about 21.55 px.
        float barWidthSpace = (float) (width / 34.25);
        float barWidth = (float) (barWidthSpace * 0.75);
        // The 0.75 value goes to setBarSpace and the full unit to setBarWidth. This sizing also
        // runs when the chart was just cleared.
        historyChart.setBarSpace(barWidth);
        historyChart.setBarWidth(barWidthSpace);
        historyChart.postInvalidate();
    }

    private void updateCapitalFlow(List<CapitalFlowLineChart.DataPoint> list) {
        // The stock is set before the data, and refresh then redraws the chart with both.
        capitalFlowChart.setStock(quote);
        capitalFlowChart.setData(list);
        capitalFlowChart.refresh();
    }
}
