/*
 * Shows limit-up and limit-down counts for a selected period as a five-line chart with a text
 * summary, on top of QuoteChartBaseFragment, which supplies the chart, title, quote and
 * period-selection fields and methods used here. loadData requests the statistics for a period;
 * the response is kept in limitUpAndDownData, its last item fills the summary lines, and all of
 * its items become five chart series with time labels and count-axis labels. Pressing the chart
 * calls onChartPressed with an item index, which fills the left or right press view that bindViews
 * attaches to the chart. Period picks, shown press info and title taps each report a tracking
 * event.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.LimitUpAndDown;
import com.sollenex.android.stockmodule.quotecenter.activity.ChangeStatisticsActivity;
import com.sollenex.android.stockmodule.view.LimitUpAndDownTitleView;
import com.sollenex.android.stockmodule.view.LineChartView;
import com.sollenex.android.stockmodule.view.PressLineChartView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LimitUpAndDownFragment extends QuoteChartBaseFragment {

    private TextView fadeLimitUpCountView;
    private TextView limitUpCountView;
    private TextView once_limitUpCountView;
    private TextView limitDownCountView;
    private TextView onceLimitDownCountView;
    /**
     * Latest response, stored even when it is null; onChartPressed looks items up in it by chart
     * index, so a null or empty value makes every press do nothing.
     */
    private LimitUpAndDown limitUpAndDownData;
    private View leftPressView;
    private View rightPressView;
    private TextView leftTimeView;


    /**
     * The quote travels in the arguments bundle under arg_param_stock and is read back in
     * onCreate, so it is still there when the fragment is recreated.
     */
    public static LimitUpAndDownFragment newInstance(StockQuote quote) {
        LimitUpAndDownFragment fragment = new LimitUpAndDownFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_param_stock", quote);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("arg_param_stock");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // No view is cached: a fresh layout is inflated on each call and every view field is
        // rebound to it.
        View view = inflater.inflate(R.layout.fragment_raising_limit_and_limit_down, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        rootView = view.findViewById(R.id.root);
        titleView = view.findViewById(R.id.title);
        fadeLimitUpCountView = view.findViewById(R.id.fade_limit_up_count);
        limitUpCountView = view.findViewById(R.id.limit_up_count);
        limitDownCountView = view.findViewById(R.id.limit_down_count);
        once_limitUpCountView = view.findViewById(R.id.once_limit_up_count);
        onceLimitDownCountView = view.findViewById(R.id.once_limit_down_count);
        // The chart has to be assigned before initLeftPressView and initRightPressView run,
        // because both of them attach their press view to it.
        lineChartView = (PressLineChartView) view.findViewById(R.id.press_line_chart);
        sortView = view.findViewById(R.id.select_layout);
        dateTextView = view.findViewById(R.id.select_text_view);
        bindTitle("", "");
        // Binding null fills every summary line with -- until the first response arrives.
        bindSummary(null);
        initLeftPressView();
        initRightPressView();
        bindSortView();
        updateMenuSelection(selectedPeriod);
    }

    private void initRightPressView() {
        // Inflated without a parent and handed to the chart, which decides where it is shown;
        // bindRightItem writes into the fields looked up here.
        rightPressView = View.inflate(getContext(), R.layout.limit_up_and_down_right_press, null);
        rightTimeView = rightPressView.findViewById(R.id.right_time);
        rightFadeLimitUpCountView = (TextView) rightPressView.findViewById(R.id.right_fade_limit_up_count);
        rightLimitDownCountView = (TextView) rightPressView.findViewById(R.id.right_limit_down_count);
        rightOnceLimitUpCountView = (TextView) rightPressView.findViewById(R.id.right_once_limit_up_count);
        rightOnceLimitDownCountView = (TextView) rightPressView.findViewById(R.id.right_once_limit_down_count);
        rightLimitUpCountView = (TextView) rightPressView.findViewById(R.id.right_limit_up_count);
        lineChartView.setRightPressView(rightPressView);
    }
    private TextView rightTimeView;
    private TextView rightFadeLimitUpCountView;
    private TextView rightLimitDownCountView;
    private TextView rightOnceLimitUpCountView;
    private TextView rightOnceLimitDownCountView;
    private TextView rightLimitUpCountView;

    private void initLeftPressView() {
        // Counterpart of initRightPressView for the left press view; bindLeftItem fills the fields
        // looked up here.
        leftPressView = View.inflate(getContext(), R.layout.limit_up_and_down_left_press, null);
        leftTimeView = leftPressView.findViewById(R.id.left_time);
        leftFadeLimitUpCountView = leftPressView.findViewById(R.id.left_fade_limit_up_count);
        leftLimitDownCountView = leftPressView.findViewById(R.id.left_limit_down_count);
        leftOnceLimitUpCountView = leftPressView.findViewById(R.id.left_once_limit_up_count);
        leftOnceLimitDownCountView = leftPressView.findViewById(R.id.left_once_limit_down_count);
        leftLimitUpCountView = leftPressView.findViewById(R.id.left_limit_up_count);
        lineChartView.setLeftPressView(leftPressView);
    }
    private TextView leftFadeLimitUpCountView;
    private TextView leftLimitDownCountView;
    private TextView leftOnceLimitUpCountView;
    private TextView leftOnceLimitDownCountView;
    private TextView leftLimitUpCountView;


    private void bindLeftItem(LimitUpAndDown.LimitUpAndDownItem item) {
        // Each field shows -- when the item's value is null; the timestamp is formatted with the
        // base class's date pattern and the counts go through formatCount.
        leftTimeView.setText(item.timestamp == null ? "--" : DateUtil.format(new Date( item.timestamp), getDatePattern()));
        leftFadeLimitUpCountView.setText(item.fadeLimitUpCount == null ? "--" : formatCount(item.fadeLimitUpCount));
        leftLimitDownCountView.setText(item.limitDownCount == null ? "--" : formatCount(item.limitDownCount));
        leftOnceLimitUpCountView.setText(item.onceLimitUpCount == null ? "--" : formatCount(item.onceLimitUpCount));
        leftOnceLimitDownCountView.setText(item.onceLimitDownCount == null ? "--" : formatCount(item.onceLimitDownCount));
        leftLimitUpCountView.setText(item.limitUpCount == null ? "--" : formatCount(item.limitUpCount));
    }

    private void bindRightItem(LimitUpAndDown.LimitUpAndDownItem item) {
        // Same field mapping as bindLeftItem, written to the right press view instead.
        rightTimeView.setText(item.timestamp == null ? "--" : DateUtil.format(new Date( item.timestamp), getDatePattern()));
        rightFadeLimitUpCountView.setText(item.fadeLimitUpCount == null ? "--" : formatCount(item.fadeLimitUpCount));
        rightLimitDownCountView.setText(item.limitDownCount == null ? "--" : formatCount(item.limitDownCount));
        rightOnceLimitUpCountView.setText(item.onceLimitUpCount == null ? "--" : formatCount(item.onceLimitUpCount));
        rightOnceLimitDownCountView.setText(item.onceLimitDownCount == null ? "--" : formatCount(item.onceLimitDownCount));
        rightLimitUpCountView.setText(item.limitUpCount == null ? "--" : formatCount(item.limitUpCount));
    }


    private void bindTitle(String title1, String date) {
        // Tapping the title opens ChangeStatisticsActivity and reports event 2800/95.
        titleView.bind(title1, date, true, new LimitUpAndDownTitleView.ClickCallback() {
            @Override
            public void onClick(View view) {
                ChangeStatisticsActivity.start(getContext(), "");
                TrackEvent event =new TrackEvent(2800, 95);
                event.addProperty("module", "");
                EventFacade.report(event);
            }
        });
    }

    private void bindSummary(LimitUpAndDown raisingLimitAndLimitDown) {
        String formatStr1 = getResources().getString(R.string.quote_center_limit_up_and_down_info_one);
        String formatStr2 = getResources().getString(R.string.quote_center_limit_up_and_down_info_two);
        String formatStr3 = getResources().getString(R.string.quote_center_limit_up_and_down_info_three);
        String formatStr4 = getResources().getString(R.string.quote_center_limit_up_and_down_info_four);
        String formatStr5 = getResources().getString(R.string.quote_center_limit_up_and_down_info_five);
        LimitUpAndDown.LimitUpAndDownItem summary = null;
        // The summary is the last item of the list, so with three items it is index 2; a null
        // response, a null list or an empty list leaves summary null.
        if(raisingLimitAndLimitDown != null && raisingLimitAndLimitDown.itemList != null && raisingLimitAndLimitDown.itemList.size() > 0) {
            int lastIndex = raisingLimitAndLimitDown.itemList.size() - 1;
            summary = raisingLimitAndLimitDown.itemList.get(lastIndex);
        }
        // Each format string receives either the count or --, and -- is used when the summary
        // itself or that particular count is null.
        String info1 = String.format(formatStr1, (summary == null || summary.fadeLimitUpCount == null) ? "--": formatCount(summary.fadeLimitUpCount));
        String info2 = String.format(formatStr2, (summary == null || summary.limitUpCount == null) ? "--" : formatCount(summary.limitUpCount) );
        String info3 = String.format(formatStr3, (summary == null || summary.limitDownCount == null) ? "--" : formatCount(summary.limitDownCount));
        String info4 = String.format(formatStr4, (summary == null || summary.onceLimitUpCount == null) ? "--" : formatCount(summary.onceLimitUpCount));
        String info5 = String.format(formatStr5, (summary == null || summary.onceLimitDownCount == null) ? "--" : formatCount(summary.onceLimitDownCount));
        fadeLimitUpCountView.setText(info1);
        limitUpCountView.setText(info2);
        limitDownCountView.setText(info3);
        once_limitUpCountView.setText(info4);
        onceLimitDownCountView.setText(info5);

    }

    /**
     * Truncates toward zero, so 12.9 becomes 12. The count must not be null, since intValue would
     * throw; every caller checks for null first.
     */
    private String formatCount(Double count) {
        return String.valueOf(count.intValue());
    }

    @Override
    public void loadData(String period) {
        ResponseListener<LimitUpAndDown> listener = new ResponseListener<LimitUpAndDown>() {
            @Override
            public void onResponse(LimitUpAndDown limitUpAndDown) {
                handleResult(limitUpAndDown);
            }
            public void handleResult(LimitUpAndDown limitUpAndDown) {
                // The base class's statistics view is shown on both the success path and the error
                // path.
                showStatistics();
                // Assigned before the null check, so a null response also clears the data that
                // chart presses read.
                limitUpAndDownData = limitUpAndDown;
                // getContext is null once the fragment is detached; binding is skipped then, since
                // bindSummary reads resources.
                if(limitUpAndDown != null && getContext() != null) {
                    bindTitle("", limitUpAndDown.tag == null ? "" : limitUpAndDown.tag);
                    bindSummary(limitUpAndDown);
                    bindChart(limitUpAndDown);
                }

            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                showStatistics();
                LogManager.instance.error(e);
            }
        };
        StockModuleManager.getInstance().getBasicApi().getLimitStatistics(period, listener);
    }

    @Override
    protected void onPressInfoShown() {
        super.onPressInfoShown();
        // Reports event 2800/93 each time the base class shows the press info.
        TrackEvent event = new TrackEvent(2800, 93);
        event.addProperty("module", "");
        EventFacade.report(event);

    }

    @Override
    public void onChartPressed(int index, boolean isRight) {
        // Rejects a press when there is no data or the index falls outside the list, e.g. index 5
        // with five items.
        if(limitUpAndDownData == null || limitUpAndDownData.itemList == null
                || limitUpAndDownData.itemList.size() <= 0 || index >= limitUpAndDownData.itemList.size()
                || index < 0) {
            return;
        }
        LimitUpAndDown.LimitUpAndDownItem item = limitUpAndDownData.itemList.get(index);
        // isRight chooses which of the two press views receives the item.
        if(isRight) {
            bindRightItem(item);
        } else {
            bindLeftItem(item);
        }
    }

    private void bindChart(LimitUpAndDown raisingLimitAndLimitDown) {
        if(raisingLimitAndLimitDown != null && raisingLimitAndLimitDown.itemList != null && raisingLimitAndLimitDown.itemList.size() > 0) {
            // Only a non-empty list is drawn; otherwise the chart gets null data. In both branches
            // the second argument to setChartData is true for any period except the default one.
            lineChartView.setMinLineZero(true);
            // Five colours, one per series, in the same order that buildValueSeries fills the
            // values.
            int[] colors = new int[5];
            colors[0] = Color.parseColor("");
            colors[1] = Color.parseColor("");
            colors[2] = Color.parseColor("");
            colors[3] = Color.parseColor("");
            colors[4] = Color.parseColor("");
            lineChartView.setLineColors(colors);
            lineChartView.setNeedDrawFillColor(false);
            LineChartView.LineData lineData = buildChartData(raisingLimitAndLimitDown);
            lineChartView.setChartData(lineData, !isDefaultPeriod());
        } else {
            lineChartView.setChartData(null, !isDefaultPeriod());
        }
    }

    private LineChartView.LineData buildChartData(LimitUpAndDown statistics) {
        LineChartView.LineData lineData = new LineChartView.LineData();
        lineData.values = buildValueSeries(statistics);
        lineData.xLabels = buildTimeLabels(statistics);
        lineData.yLabels = buildAxisLabels(statistics);
        return lineData;
    }

    private Double[][] buildValueSeries(LimitUpAndDown limitUp) {
        // Series order is fade limit-up, limit-up, limit-down, once limit-up, once limit-down.
        // Each series has one entry per item, and null counts stay in place as null instead of
        // being dropped, which keeps series indexes aligned with the item indexes used by
        // onChartPressed.
        Double[][] values = new Double[5][];
        Double[] valueSeries1 = new Double[limitUp.itemList.size()];
        Double[] valueSeries2 = new Double[limitUp.itemList.size()];
        Double[] valueSeries3 = new Double[limitUp.itemList.size()];
        Double[] valueSeries4 = new Double[limitUp.itemList.size()];
        Double[] valueSeries5 = new Double[limitUp.itemList.size()];
        for (int i = 0; i < limitUp.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = limitUp.itemList.get(i);
            valueSeries1[i] = item.fadeLimitUpCount;
            valueSeries2[i] = item.limitUpCount;
            valueSeries3[i] = item.limitDownCount;
            valueSeries4[i] = item.onceLimitUpCount;
            valueSeries5[i] = item.onceLimitDownCount;
        }
        values[0] = valueSeries1;
        values[1] = valueSeries2;
        values[2] = valueSeries3;
        values[3] = valueSeries4;
        values[4] = valueSeries5;
        return values;
    }

    private String[] buildTimeLabels(LimitUpAndDown limitUp) {
        // The default period gets fixed intraday labels; any other period labels only the two
        // ends, with the first and last items' timestamps, and leaves the three middle labels
        // empty.
        if(isDefaultPeriod()) {
            return new String[] {"9:30", "10:30", "", "14:00", "15:00"};
        }
        if(limitUp != null && limitUp.itemList.size() > 0) {
            int lastIndex = limitUp.itemList.size() - 1;
            Long min = limitUp.itemList.get(0).timestamp;
            Long max = limitUp.itemList.get(lastIndex).timestamp;
            return new String[] {min == null ? "" : formatDate(min), "", "", "", max == null ? "" : formatDate(max)};
        }
        // Reached for null statistics or an empty list, and returns five empty labels.
        return new String[] {"", "", "", "", ""};
    }

    private String[] buildAxisLabels(LimitUpAndDown limitUp) {
        // Collects every non-null count from all five series, so the top of the axis is the
        // largest value drawn on the chart.
        List<Double> list = new ArrayList<>();
        for (int i = 0; i < limitUp.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = limitUp.itemList.get(i);
            if(item.fadeLimitUpCount != null){
                list.add(item.fadeLimitUpCount);
            }
            if(item.limitUpCount != null){
                list.add(item.limitUpCount);
            }
            if(item.limitDownCount != null){
                list.add(item.limitDownCount);
            }
            if(item.onceLimitUpCount != null){
                list.add(item.onceLimitUpCount);
            }
            if(item.onceLimitDownCount != null){
                list.add(item.onceLimitDownCount);
            }
        }
        // An empty list gives a max of 0, so every numeric label reads 0.
        double max = list.isEmpty() ? 0 : Collections.max(list);

        // Labels run from the top down: max, two thirds of it, one third of it, then an empty
        // bottom label. With max 30 this gives 30, 20, 10; with max 10, round(6.67)=7 and
        // round(3.33)=3 give 10, 7, 3.
        return new String[] {"" + (int)max, "" + (int)Math.round(2.0 * (max / 3.0)) , "" + (int)Math.round((max / 3.0) * 1.0), ""};
    }

    @Override
    public void onPeriodSelected(String periodName) {
        // The base class handles the period change first; event 2800/94 then records the chosen
        // period name under the time property.
        super.onPeriodSelected(periodName);
        TrackEvent event = new TrackEvent(2800, 94);
        event.addProperty("module", "");
        event.addProperty("time", periodName);
        EventFacade.report(event);

    }
}
