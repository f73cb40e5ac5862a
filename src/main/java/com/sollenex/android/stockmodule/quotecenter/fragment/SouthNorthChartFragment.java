/*
 * Shows intraday cross-border capital flow for one market type as a three-line chart, three
 * summary texts and a detail panel that appears on a chart press. updateDateLabel stores the
 * market type, clears the views when it changes, and fetches data. fetchCapitalFlow requests "1m"
 * data and keeps the response in southNorthData, which showSummary, updateChart and onChartPressed
 * all read. Every item supplies sh_flow, sz_flow and total_flow, and that order is kept for
 * titles, colours, chart series and text views. A market type of "1" selects one set of titles and
 * time labels, and any other value selects the second set.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.SouthNorthListBean;
import com.sollenex.android.stockmodule.quotecenter.topliststore.TopListCache;
import com.sollenex.android.stockmodule.view.LineChartView;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * rootView, lineChartView, themedInflater and the other helpers used here are inherited from
 * QuoteChartBaseFragment.
 */
public class SouthNorthChartFragment extends QuoteChartBaseFragment {

    /**
     * Holds the last non-null response. A failed or null response leaves it, and the views,
     * unchanged.
     */
    private SouthNorthListBean southNorthData;
    private TextView summaryText1, summaryText2, summaryText3;
    /**
     * Inflated once with no parent, then moved into one of the chart's press slots on each press.
     */
    private View pressView;
    private TextView pressTime, pressName1, pressName2, pressName3, pressNum1, pressNum2, pressNum3;

    /**
     * Null until updateDateLabel runs, and fetches wait for it.
     */
    private String marketType;

    /**
     * Returns a fragment with an empty argument bundle. The market type arrives later through
     * updateDateLabel.
     */
    public static SouthNorthChartFragment newInstance(String title) {
        SouthNorthChartFragment fragment = new SouthNorthChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = themedInflater.inflate(R.layout.fragment_south_north_finance, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // A non-null rootView tells updateDateLabel and onViewCreated that the views exist.
        rootView = view.findViewById(R.id.root);
        summaryText1 = view.findViewById(R.id.tv1);
        summaryText2 = view.findViewById(R.id.tv2);
        summaryText3 = view.findViewById(R.id.tv3);
        lineChartView = view.findViewById(R.id.press_line_chart);
        initPressView();
        bindSortView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a market that was set before the view existed. Otherwise the fetch waits for
        // updateDateLabel.
        if (rootView != null && marketType != null) {
            fetchCapitalFlow(marketType);
        }
    }

    public void updateDateLabel(String market) {
        // market must not be null, because equals is called on it.
        boolean marketChanged = !market.equals(marketType);
        marketType = market;
        setSelectedPeriod(market);

        // On a change, every summary shows "--" and the chart is emptied, so the old market's
        // numbers are not shown while the new request runs.
        if (rootView != null && marketChanged) {
            showSummary(null);
            updateChart(null);
        }

        // marketType was just assigned, so in practice only rootView decides. Passing the same
        // market again also reloads.
        if (rootView != null && marketType != null) {
            fetchCapitalFlow(market);
        }
    }

    private void initPressView() {
        pressView = View.inflate(getContext(), R.layout.south_north_press, null);
        pressTime = pressView.findViewById(R.id.p_time);
        pressName1 = pressView.findViewById(R.id.p_tv1_name);
        pressName2 = pressView.findViewById(R.id.p_tv2_name);
        pressName3 = pressView.findViewById(R.id.p_tv3_name);
        pressNum1 = pressView.findViewById(R.id.p_tv1_num);
        pressNum2 = pressView.findViewById(R.id.p_tv2_num);
        pressNum3 = pressView.findViewById(R.id.p_tv3_num);
    }

    /**
     * 显示点击一项是的数据
     */
    private void showPressDetail(SouthNorthListBean.SouthNorthBean item) {
        // Shows "--" when there is no timestamp. Otherwise the timestamp is read as epoch
        // milliseconds and formatted in GMT+8 with the inherited date pattern.
        String strTime = "--";
        if (item.timestamp != null) {
            Date date = new Date(item.timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat(getDatePattern());
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            strTime = sdf.format(date);
        }
        pressTime.setText(strTime);

        // Titles are indexed in the same order as the three flows below.
        String[] titles = getTitles(marketType);
        pressName1.setText(titles[0]);
        pressName2.setText(titles[1]);
        pressName3.setText(titles[2]);

        pressNum1.setText(formatFlow(item.sh_flow));
        pressNum2.setText(formatFlow(item.sz_flow));
        pressNum3.setText(formatFlow(item.total_flow));
    }

    private void showSummary(SouthNorthListBean data) {
        // Uses the final entry of itemList. Null data, a null list or an empty list gives "--" for
        // all three values, which is how updateDateLabel clears the texts.
        SouthNorthListBean.SouthNorthBean item = null;
        if (data != null && data.itemList != null && data.itemList.size() > 0) {
            int size = data.itemList.size();
            item = data.itemList.get(size - 1);
        }

        String[] titles = getTitles(marketType);
        SpannableStringBuilder text1 = new SpannableStringBuilder().append(titles[0]).append(" ");
        text1.append(item == null ? "--" : formatFlow(item.sh_flow));

        SpannableStringBuilder text2 = new SpannableStringBuilder().append(titles[1]).append(" ");
        text2.append(item == null ? "--" : formatFlow(item.sz_flow));

        SpannableStringBuilder text3 = new SpannableStringBuilder().append(titles[2]).append(" ");
        text3.append(item == null ? "--" : formatFlow(item.total_flow));

        summaryText1.setText(text1.subSequence(0, text1.length()));
        summaryText2.setText(text2.subSequence(0, text2.length()));
        summaryText3.setText(text3.subSequence(0, text3.length()));
    }

    /**
     * A null flow shows "--". Otherwise the formatYi text is coloured across its whole length by
     * resolveCode applied to the flow value.
     */
    private CharSequence formatFlow(Double flow) {
        if (flow == null) {
            return "--";
        }
        SpannableString flowText = new SpannableString(TextFormatter.formatYi(flow));
        flowText.setSpan(new ForegroundColorSpan(PrivilegeConfig.getInstance().resolveCode(flow)), 0, flowText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return flowText.subSequence(0, flowText.length());
    }

    public void fetchCapitalFlow(final String marketType) {
        // The period is fixed at "1m". showStatistics runs on both success and error before
        // anything else.
        StockModuleManager.getInstance().getBasicApi().getSouthNorthCapitalFlow(marketType, "1m", new ResponseListener<SouthNorthListBean>() {
            @Override
            public void onResponse(SouthNorthListBean response) {
                showStatistics();
                // A null response leaves the stored data and the views as they were.
                if (response != null) {
                    southNorthData = response;
                    showSummary(southNorthData);
                    updateChart(southNorthData);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                showStatistics();
                LogManager.instance.error(error);
            }
        });
    }

    @Override
    public void loadData(String marketType) {
        fetchCapitalFlow(marketType);
    }

    /**
     * press chart view 长安变化的回调
     */
    @Override
    public void onChartPressed(int position, boolean left) {
        // Ignores presses when there is no data or the position is outside [0, size). For example,
        // with 240 items only positions 0 to 239 are accepted.
        if (southNorthData == null || southNorthData.itemList == null || southNorthData.itemList.size() <= 0 || position>=southNorthData.itemList.size() || position<0) {
            return;
        }
        SouthNorthListBean.SouthNorthBean item = southNorthData.itemList.get(position);
        // An Android View can have only one parent, so the panel is detached from its last slot
        // before it is added again.
        if (pressView.getParent() != null) {
            ((ViewGroup)pressView.getParent()).removeView(pressView);
        }

        // A press flagged left puts the panel in the right slot, and any other press puts it in
        // the left slot.
        if (left) {
            lineChartView.setRightPressView(pressView);

        } else {
            lineChartView.setLeftPressView(pressView);
        }
        showPressDetail(item);
    }

    private void updateChart(SouthNorthListBean data) {
        // For non-empty data, the chart styling is set and the three colours follow series order.
        // Empty data keeps whatever styling was set earlier and passes line data without values.
        if (data != null && data.itemList != null && data.itemList.size() > 0) {
            lineChartView.setMinLineZero(false);
            int[] lineColors = new int[]{Color.parseColor("#0083FF"), Color.parseColor("#FE9100"), Color.parseColor("#666666")};
            lineChartView.setLineColors(lineColors);
            lineChartView.setNeedDrawFillColor(false);
            // isDefaultPeriod returns true here, so the second argument is false.
            lineChartView.setChartDataWithMarket(buildChartData(data), !isDefaultPeriod(), isShanghaiMarket(marketType));
        } else {
            lineChartView.setChartDataWithMarket(buildChartData(null), !isDefaultPeriod(), isShanghaiMarket(marketType));
        }

    }

    private LineChartView.LineData buildChartData(SouthNorthListBean data) {
        LineChartView.LineData lineData = new LineChartView.LineData();
        // The x labels are always set, so an empty chart still shows the time axis. values and
        // yLabels stay unset for null data.
        lineData.xLabels = getTimeAxisLabels();
        if (data != null) {
            lineData.values = buildFlowSeries(data);
            lineData.yLabels = getValueAxisLabels(data);
        }
        return lineData;
    }

    private Double[][] buildFlowSeries(SouthNorthListBean data) {
        // Builds one row per series, each with one slot per item. A null flow stays null in its
        // slot.
        Double[][] values = new Double[3][];
        int size = data.itemList.size();
        Double[] n1 = new Double[size];
        Double[] n2 = new Double[size];
        Double[] n3 = new Double[size];
        for (int i = 0; i < data.itemList.size(); i++) {
            SouthNorthListBean.SouthNorthBean item = data.itemList.get(i);
            n1[i] = item.sh_flow;
            n2[i] = item.sz_flow;
            n3[i] = item.total_flow;
        }
        values[0] = n1;
        values[1] = n2;
        values[2] = n3;
        return values;
    }

    private String[] getTimeAxisLabels() {
        // Both label sets have five entries, with blanks at the second and fourth positions. They
        // differ only in the midday break and the closing time.
        if (isShanghaiMarket(marketType)){
            return new String[]{"9:30", "", "11:30/13:00", "", "15:00"};
        }
        return new String[]{"9:30", "", "12:00/13:00", "", "16:00"};
    }

    private String[] getValueAxisLabels(SouthNorthListBean data) {
        // Collects every non-null flow across all three series. Collections.max and min throw on
        // an empty list, so at least one flow must be non-null.
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < data.itemList.size(); i++) {
            SouthNorthListBean.SouthNorthBean item = data.itemList.get(i);
            if (item.sh_flow != null) {
                values.add(item.sh_flow);
            }
            if (item.sz_flow != null) {
                values.add(item.sz_flow);
            }
            if (item.total_flow != null) {
                values.add(item.total_flow);
            }
        }

        Double max = Collections.max(values);
        Double min = Collections.min(values);
        Double dt = max - min;

        // Labels run top to bottom: max, blank, middle, blank, min. The middle is the midpoint;
        // for example, max 30 and min -10 give dt 40 and a middle of 10.
        return new String[]{StockUtils.formatDecimal(max, 1), "", StockUtils.formatDecimal(max - dt/2, 1), "", StockUtils.formatDecimal(min, 1)};
    }

    private String[] getTitles(String type) {
        if (isShanghaiMarket(type)) {
            return new String[]{"港入沪市", "港入深市", "港资合计"};
        } else {
            return new String[]{"沪市入港", "深市入港", "合计入港"};
        }
    }

    /**
     * Only the exact string "1" counts, and null gives false.
     */
    private boolean isShanghaiMarket(String marketType) {
        if ("1".equals(marketType))
            return true;
        else
            return false;
    }

    @Override
    protected void onPressInfoShown() {
        // The event code depends on the market, and the tab property is a fixed value for this
        // intraday view.
        int eventCode = isShanghaiMarket(marketType) ? 195 : 196;
        TrackEvent event = new TrackEvent(2800, eventCode);
        event.addProperty("type", TopListCache.getMarketLabel("GGT", marketType));
        event.addProperty("tab", "今日");
        EventFacade.report(event);
    }

    @Override
    protected boolean isDefaultPeriod() {
        return true;
    }
}
