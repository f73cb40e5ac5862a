/*
 * Shows a two-series line chart and a two-line text summary for the selected period, using data
 * from getLimitCompareLastPeriod. bindViews wires the views, attaches left and right press panels
 * to the chart, and starts loadData for the inherited selectedPeriod. The response is kept in
 * limitUpData and drives three things: the title tag, the summary (taken from the last item) and
 * the chart series and labels. Pressing the chart looks up an item by index in limitUpData and
 * fills one of the press panels. Tracking events are reported when press info shows, when a period
 * is picked and when the title is clicked.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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
import com.sollenex.android.stockmodule.quotecenter.activity.LastLimitUpActivity;
import com.sollenex.android.stockmodule.view.LimitUpAndDownTitleView;
import com.sollenex.android.stockmodule.view.LineChartView;
import com.sollenex.android.stockmodule.view.PressLineChartView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 赚钱效应
 */
public class LimitUpEffectFragment extends QuoteChartBaseFragment {

    /**
     * The two summary lines; bindSummary fills them from format resources and highlightText colors
     * the value part.
     */
    private TextView infoOne;
    private TextView infoTwo;

    private PrivilegeConfig colorProvider;

    /**
     * Panel given to the chart by initLeftPressView; bindLeftPress fills its three text views when
     * onChartPressed is called with left false.
     */
    private View leftPressView;
    private TextView leftTime;
    private TextView leftLastUpPercent;
    private TextView leftShPercent;

    /**
     * Panel given to the chart by initRightPressView; bindRightPress fills it when onChartPressed
     * is called with left true.
     */
    private View rightPressView;
    private TextView rightTime;
    private TextView rightLastUpPercent;
    private TextView rightShPercent;

    /**
     * Latest response from loadData, set to null when the response is null; onChartPressed reads
     * items from it by chart index, so presses do nothing until a non-empty list has arrived.
     */
    private LimitUpAndDown limitUpData;

    /**
     * Creates the fragment with an empty argument Bundle; nothing from the quote is stored in it.
     */
    public static LimitUpEffectFragment newInstance(StockQuote quote) {
        LimitUpEffectFragment fragment = new LimitUpEffectFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached for highlightText; the press binders call PrivilegeConfig.getInstance() directly
        // instead.
        colorProvider = PrivilegeConfig.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_effect_of_making_money, container, false);
        // bindViews must run before the view is returned because it also starts the first data
        // load.
        bindViews(view);
        return view;
    }

    /**
     * Order matters: lineChartView must be assigned before the press panels are attached to it,
     * and every view must be bound before loadData, whose callback writes into them.
     */
    private void bindViews(View view) {
        rootView = view.findViewById(R.id.root);
        titleView = (LimitUpAndDownTitleView) view.findViewById(R.id.title);
        infoOne = (TextView) view.findViewById(R.id.info_one);
        infoTwo = (TextView) view.findViewById(R.id.info_two);
        lineChartView = (PressLineChartView) view.findViewById(R.id.press_line_chart);
        sortView = view.findViewById(R.id.select_layout);
        dateTextView = (TextView)view.findViewById(R.id.select_text_view);

        // The title starts with an empty tag; handleResult rebinds it with the response's tag.
        bindTitle("赚钱效应", "");

        // With null data both summary lines show "--" placeholders until a response arrives.
        bindSummary(null);
        initLeftPressView();
        initRightPressView();

        bindSortView();

        loadData(selectedPeriod);

    }

    /**
     * Summarizes only the last entry of itemList; a missing or empty list, or a null field, gives
     * "--" for that value. Example: if the last item has lastUpPercent set and shPercent null, the
     * first line gets a formatted, colored percent and the second shows an uncolored "--".
     */
    private void bindSummary(LimitUpAndDown data) {
        LimitUpAndDown.LimitUpAndDownItem item = null;
        if (data != null && data.itemList != null && data.itemList.size() > 0) {
            item = data.itemList.get(data.itemList.size() - 1);
        }
        String lastUpPercentText = item == null || item.lastUpPercent == null ? "--" : TextFormatter.formatPercentNullable(item.lastUpPercent, 2);
        String shPercentText = item == null || item.shPercent == null ? "--" : TextFormatter.formatPercentNullable(item.shPercent, 2);
        String infoOneFormat = getResources().getString(R.string.effect_of_making_money_info_one);
        String infoTwoFormat = getResources().getString(R.string.effect_of_making_money_info_two);
        String infoOneString = String.format(infoOneFormat, lastUpPercentText);
        String infoTwoString = String.format(infoTwoFormat, shPercentText);

        infoOne.setText(highlightText(infoOneString, lastUpPercentText, item, R.string.effect_of_making_money_info_one));
        infoTwo.setText(highlightText(infoTwoString, shPercentText, item, R.string.effect_of_making_money_info_two));
    }

    private void initRightPressView() {
        rightPressView = View.inflate(getContext(), R.layout.effect_of_making_money_right_press, null);
        rightTime = (TextView) rightPressView.findViewById(R.id.right_time);
        rightLastUpPercent = (TextView) rightPressView.findViewById(R.id.right_last_up_percent);
        rightShPercent = (TextView) rightPressView.findViewById(R.id.right_sh_percent);

        lineChartView.setRightPressView(rightPressView);
    }

    private void initLeftPressView() {
        leftPressView = View.inflate(getContext(), R.layout.effect_of_making_money_left_press, null);
        leftTime = (TextView) leftPressView.findViewById(R.id.left_time);
        leftLastUpPercent = (TextView) leftPressView.findViewById(R.id.left_last_up_percent);
        leftShPercent = (TextView) leftPressView.findViewById(R.id.left_sh_percent);

        lineChartView.setLeftPressView(leftPressView);
    }

    /**
     * A null timestamp or percent shows "--". A null percent is colored with getEqualCode,
     * otherwise resolveCode picks the color from the value. The item itself must be non-null.
     */
    private void bindLeftPress(LimitUpAndDown.LimitUpAndDownItem item) {
        leftTime.setText(item.timestamp == null ? "--" : DateUtil.format(new Date(item.timestamp), getDatePattern()));
        leftLastUpPercent.setText(item.lastUpPercent == null ? "--" : TextFormatter.formatPercentNullable(item.lastUpPercent, 2));
        leftLastUpPercent.setTextColor(item.lastUpPercent == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(item.lastUpPercent));
        leftShPercent.setText(item.shPercent == null ? "--" : TextFormatter.formatPercentNullable(item.shPercent, 2));
        leftShPercent.setTextColor(item.shPercent == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(item.shPercent));
    }

    /**
     * Same rules as bindLeftPress, applied to the right panel's views.
     */
    private void bindRightPress(LimitUpAndDown.LimitUpAndDownItem item) {
        rightTime.setText(item.timestamp == null ? "--" : DateUtil.format(new Date(item.timestamp), getDatePattern()));
        rightLastUpPercent.setText(item.lastUpPercent == null ? "--" : TextFormatter.formatPercentNullable(item.lastUpPercent, 2));
        rightLastUpPercent.setTextColor(item.lastUpPercent == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(item.lastUpPercent));
        rightShPercent.setText(item.shPercent == null ? "--" : TextFormatter.formatPercentNullable(item.shPercent, 2));
        rightShPercent.setTextColor(item.shPercent == null ? PrivilegeConfig.getInstance().getEqualCode() : PrivilegeConfig.getInstance().resolveCode(item.shPercent));
    }

    @Override
    public void loadData(String period) {
        // Both callbacks call showStatistics, so it runs whether the request succeeds or fails.
        StockModuleManager.getInstance().getBasicApi().getLimitCompareLastPeriod(period, new ResponseListener<LimitUpAndDown>() {
            @Override
            public void onResponse(LimitUpAndDown limitUpAndDown) {
                handleResult(limitUpAndDown);
            }

            // A null response still replaces limitUpData, which stops chart presses from doing
            // anything, but it leaves the previous title, summary and chart on screen.
            public void handleResult(LimitUpAndDown data) {
                showStatistics();
                limitUpData = data;
                if (data != null) {
                    String tag = data.tag == null ? "" : data.tag;
                    bindTitle("赚钱效应", tag);
                    bindSummary(data);
                    drawChart(data);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                showStatistics();
                // On error limitUpData is left unchanged, so the earlier data can still be
                // pressed.
                LogManager.instance.error(exception);
            }
        });
    }

    @Override
    protected void onPressInfoShown() {
        super.onPressInfoShown();

        // Tracking event 2800/93 is sent when the press info shows, 2800/94 when a period is
        // chosen, and 2800/95 when the title is clicked. All three carry the same module name.
        TrackEvent event = new TrackEvent(2800, 93);
        event.addProperty("module", "赚钱效应");
        EventFacade.report(event);
    }

    @Override
    public void onChartPressed(int index, boolean left) {
        // Rejects presses when no data is loaded or the index falls outside itemList; for example,
        // index 5 with 5 items returns here.
        if (limitUpData == null || limitUpData.itemList == null || limitUpData.itemList.size() <= 0 || index >= limitUpData.itemList.size() || index < 0) {
            return;
        }

        LimitUpAndDown.LimitUpAndDownItem item = limitUpData.itemList.get(index);
        // The panels are crossed: a press reported with left true fills the right panel, and any
        // other press fills the left one.
        if (left) {
            bindRightPress(item);
        } else {
            bindLeftPress(item);
        }
    }

    private void drawChart(LimitUpAndDown data) {
        // Missing or empty data clears the chart by passing null; both branches pass
        // !isDefaultPeriod() as the second argument.
        if (data == null || data.itemList == null || data.itemList.size() <= 0) {
            lineChartView.setChartData(null, !isDefaultPeriod());
        } else {
            lineChartView.setMinLineZero(false);
            // Two colors, listed in the same order as the two series built by buildValues.
            int[] lineColors = new int[]{Color.parseColor("#FF6D00"), Color.parseColor("#3B7EEE")};
            lineChartView.setLineColors(lineColors);
            lineChartView.setNeedDrawFillColor(true);
            LineChartView.LineData lineData = buildChartData(data);
            lineChartView.setChartData(lineData, !isDefaultPeriod());
        }
    }

    private LineChartView.LineData buildChartData(LimitUpAndDown data) {
        LineChartView.LineData lineData = new LineChartView.LineData();
        lineData.values = buildValues(data);
        lineData.xLabels = buildTimeLabels(data);
        lineData.yLabels = buildValueLabels(data);
        return lineData;
    }

    /**
     * Row 0 holds lastUpPercent and row 1 holds shPercent, each with one slot per item so chart
     * indexes match itemList in onChartPressed. Null, NaN or infinite values are stored as 0
     * rather than dropped, which keeps the arrays the same length as the list.
     */
    private Double[][] buildValues(LimitUpAndDown data) {
        Double[][] values = new Double[2][];

        Double[] lastUpPercentArray = new Double[data.itemList.size()];
        Double[] shPercentArray = new Double[data.itemList.size()];

        for (int i = 0; i < data.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = data.itemList.get(i);
            lastUpPercentArray[i] = item.lastUpPercent == null || Double.isNaN(item.lastUpPercent) || Double.isInfinite(item.lastUpPercent) ? 0f : item.lastUpPercent;
            shPercentArray[i] = item.shPercent == null || Double.isNaN(item.shPercent) || Double.isInfinite(item.shPercent) ? 0 : item.shPercent;
        }

        values[0] = lastUpPercentArray;
        values[1] = shPercentArray;

        return values;
    }

    /**
     * Always returns five labels. The default period gets fixed intraday ticks, with the midday
     * break merged into the middle one. Other periods show only the first and last item dates,
     * with blank middle slots and a blank end where a timestamp is null.
     */
    private String[] buildTimeLabels(LimitUpAndDown data) {
        String[] labels;
        if (isDefaultPeriod()) {
            labels = new String[] {"9:30", "10:30", "11:30/13:00", "14:00", "15:00"};
        } else if (data != null && data.itemList.size() > 0) {
            int length = data.itemList.size();
            Long startTime = data.itemList.get(0).timestamp;
            Long endTime = data.itemList.get(length - 1).timestamp;
            labels = new String[] {startTime == null ? "" : formatDate(startTime), "", "", "", endTime == null ? "" : formatDate(endTime)};
        } else {
            labels = new String[] {"", "", "", "", ""};
        }
        return labels;
    }

    /**
     * Collects only non-null, finite values from both series and splits the range between max and
     * min into thirds, giving four labels from top to bottom. Example: max 0.06 and min 0.00 give
     * a gap of 0.02 and labels for 0.06, 0.04, 0.02 and 0.00. With no usable values all four
     * labels format 0.
     */
    private String[] buildValueLabels(LimitUpAndDown data) {
        List<Double> percentList = new ArrayList<>();

        for (int i = 0; i < data.itemList.size(); i++) {
            LimitUpAndDown.LimitUpAndDownItem item = data.itemList.get(i);
            if (!(item.lastUpPercent == null || Double.isNaN(item.lastUpPercent) || Double.isInfinite(item.lastUpPercent))) {
                percentList.add(item.lastUpPercent);
            }
            if (!(item.shPercent == null || Double.isNaN(item.shPercent) || Double.isInfinite(item.shPercent))) {
                percentList.add(item.shPercent);
            }
        }
        double maxPercent = percentList.isEmpty() ? 0 : Collections.max(percentList);
        double minPercent = percentList.isEmpty() ? 0 : Collections.min(percentList);

        Double percentGap = (maxPercent - minPercent) / 3;

        return new String[] {TextFormatter.formatPercentFixed(maxPercent, 2),
                TextFormatter.formatPercentFixed(minPercent + percentGap * 2, 2),
                TextFormatter.formatPercentFixed(minPercent + percentGap * 1, 2),
                TextFormatter.formatPercentFixed(minPercent, 2)};
    }

    /**
     * type is the format resource id and selects which item field sets the color. The span runs
     * from the first occurrence of text in raw to the end of raw, so anything the format places
     * after the value is colored too. When the item or the chosen field is null, the plain string
     * is returned; this is the "--" case.
     */
    private CharSequence highlightText(String raw, String text, LimitUpAndDown.LimitUpAndDownItem item, int type) {

        if (item != null && item.lastUpPercent != null && type == R.string.effect_of_making_money_info_one) {
            int color = colorProvider.resolveCode(item.lastUpPercent);
            SpannableString spannableString = new SpannableString(raw);
            int start = raw.indexOf(text);
            int end = raw.length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else if (item != null && item.shPercent != null && type == R.string.effect_of_making_money_info_two) {
            int color = colorProvider.resolveCode(item.shPercent);
            int start = raw.indexOf(text);
            int end = raw.length();
            SpannableString spannableString = new SpannableString(raw);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        } else {
            return raw;
        }
    }

    /**
     * Each rebind installs a new click callback; a click opens LastLimitUpActivity before it
     * reports its event.
     */
    private void bindTitle(String title, String time) {
        titleView.bind(title, time, true, new LimitUpAndDownTitleView.ClickCallback() {
            @Override
            public void onClick(View v) {
                LastLimitUpActivity.start(getContext());
                TrackEvent event = new TrackEvent(2800, 95);
                event.addProperty("module", "赚钱效应");
                EventFacade.report(event);
            }
        });
    }

    @Override
    public void onPeriodSelected(String period) {
        super.onPeriodSelected(period);

        // Besides the module name, this event carries the chosen period under "time".
        TrackEvent event = new TrackEvent(2800, 94);
        event.addProperty("module", "赚钱效应");
        event.addProperty("time", period);
        EventFacade.report(event);
    }

}
