/*
 * Builds the plan-detail growth chart widget from an inflated layout: five time-range tabs, a
 * LineChartView, a two-entry legend and a touch readout panel. Tab clicks and setData both go
 * through selectTimeRange, which highlights one tab, records the range code returned by getDay and
 * calls page.showToast. setGrowthData turns the Growth's per-day JSON objects into at most three
 * ChartSeries and fills the legend from each line's last day. It then hands the series to the
 * ScaledPercentFormatter adapter and redraws the chart. setPage must run before any tab click,
 * setData, fullscreen tap or next-page tap, because each of these calls the page.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;
import com.sollenex.util.PrivilegeConfig;
import com.logging.core.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划详情曲线图
 */
public class PlanDetailXQChartView extends LinearLayout implements PlanDetailContract.PlanGrowthView {
    /**
     * Legend views, indexed by series position: index 0 holds label 1 and index 1 holds label 2.
     * setGrowthData writes legend text only for series indices below these lists' sizes, which is
     * two.
     */
    private List<TextView> labelTexts = new ArrayList<>();
    private List<TextView> valueTexts = new ArrayList<>();
    private List<ImageView> indicatorViews = new ArrayList<>();

    private LinearLayout timeTabs;
    private TextView btn1m;
    private TextView btn3m;
    private TextView btn6m;
    private TextView btn1y;
    private TextView btnAll;

    /**
     * Holds the last code passed to selectTimeRange, unchanged, even when it matched no tab;
     * getDay returns it.
     */
    private String selectedDay;
    /**
     * Tabs in 1m, 3m, 6m, 1y, all order; updateTabStyles and selectTimeRange both iterate this
     * list.
     */
    private List<TextView> timeButtons;
    private LineChartView lineChartView;
    private LinearLayout chartLabelGroup;//曲线标记Group
    private TextView label1Text;
    private TextView label1Value;
    private ImageView label1Indicator;
    private TextView label2Text;
    private TextView label2Value;
    private ImageView label2Indicator;
    private LinearLayout touchGroup; //曲线触摸View
    private TextView touchTime;
    private TextView touch1Value;
    private TextView touch2Value;
    private PlanDetailContract.PlanPageActions page;
    /**
     * Carries series and end labels into lineChartView; setGrowthData replaces its series on every
     * call.
     */
    private ScaledPercentFormatter chartAdapter;
    private ConstraintLayout nextPageLayout;

    public PlanDetailXQChartView(Context context) {
        super(context);
        initView();
    }

    public PlanDetailXQChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlanDetailXQChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The order matters: inflating first lets findViewById find the children, bindViews fills
     * timeButtons before updateTabStyles reads it, and initChart needs lineChartView to be bound.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_plan_detail_xq_chart_viewe,this,true);

        bindViews();

        updateTabStyles();

        initChart();
    }

    private void bindViews() {
        nextPageLayout = (ConstraintLayout) findViewById(R.id.to_next_page);

        //时间label
        timeTabs = (LinearLayout) findViewById(R.id.plan_detail_time_tabs);

        // Each tab stores its range code as a tag under key_plan_growth_day, so one shared click
        // listener can read it back.
        timeButtons = new ArrayList<>();
        btn1m = (TextView) findViewById(R.id.btn_1m);
        btn1m.setTag(R.string.key_plan_growth_day, "1m");
        timeButtons.add(btn1m);
        btn3m = (TextView) findViewById(R.id.btn_3m);
        btn3m.setTag(R.string.key_plan_growth_day, "3m");
        timeButtons.add(btn3m);
        btn6m = (TextView) findViewById(R.id.btn_6m);
        btn6m.setTag(R.string.key_plan_growth_day, "6m");
        timeButtons.add(btn6m);
        btn1y = (TextView) findViewById(R.id.btn_1y);
        btn1y.setTag(R.string.key_plan_growth_day, "1y");
        timeButtons.add(btn1y);
        btnAll = (TextView) findViewById(R.id.btn_all);
        btnAll.setTag(R.string.key_plan_growth_day, "all");
        timeButtons.add(btnAll);

        for (TextView b:timeButtons){
            b.setOnClickListener(timeTabClickListener);
        }

        lineChartView = (LineChartView) findViewById(R.id.xq_line_chart_view);

        label1Indicator = (ImageView) findViewById(R.id.label_1_indicator);
        // Tints the first legend indicator with the first chart colour so it matches series 0;
        // mutate() stops the tint from reaching other views that share the drawable's state.
        if (label1Indicator.getDrawable() != null && ResourceUtil.getIntArray(R.array.xq_line_colors) != null) {
            label1Indicator.getDrawable().mutate().setTint(ResourceUtil.getIntArray(R.array.xq_line_colors)[0]);

        }
        label1Text = (TextView) findViewById(R.id.label_1_text);
        label1Value = (TextView) findViewById(R.id.label_1_value);

        label2Indicator = (ImageView) findViewById(R.id.label_2_indicator);
        // The second indicator takes the second colour, which matches series 1.
        if (label2Indicator.getDrawable() != null && ResourceUtil.getIntArray(R.array.xq_line_colors) != null) {
            label2Indicator.getDrawable().mutate().setTint(ResourceUtil.getIntArray(R.array.xq_line_colors)[1]);

        }
        label2Text = (TextView) findViewById(R.id.label_2_text);
        label2Value = (TextView) findViewById(R.id.label_2_value);

        indicatorViews.add(label1Indicator);
        indicatorViews.add(label2Indicator);

        valueTexts.add(label1Value);
        valueTexts.add(label2Value);

        labelTexts.add(label1Text);
        labelTexts.add(label2Text);

        chartLabelGroup = (LinearLayout) findViewById(R.id.xq_group_plan_chart_label);

        touchTime = (TextView) findViewById(R.id.touch_time);
        touch1Value = (TextView) findViewById(R.id.touch_1_value);
        touch2Value = (TextView) findViewById(R.id.touch_2_value);

        touchGroup = (LinearLayout) findViewById(R.id.xq_group_plan_chart_touch);


    }

    /**
     * The outer tabs (1m and all) get left and right end selectors and the middle tabs get the
     * centre selector; outside the primary theme the strip is also fixed to common_320dp wide and
     * uses the other drawable set.
     */
    private void updateTabStyles() {
        if (AppConfig.getInstance().isPrimaryTheme()) {
            timeTabs.setBackground(ResourceUtil.getDrawable(R.drawable.bg_plan_xq_timetabs));
            for (TextView b : timeButtons) {
                int btnId = b.getId();
                if (btnId == R.id.btn_1m) {
                    b.setBackground(getResources().getDrawable(R.drawable.selector_xq_chart_bottom_left));

                } else if (btnId == R.id.btn_all) {
                    b.setBackground(getResources().getDrawable(R.drawable.selector_xq_chart_bottom_right));

                } else {
                    b.setBackground(getResources().getDrawable(R.drawable.selector_xq_chart_bottom_center));

                }
            }
        } else {
            // This cast requires timeTabs to sit directly inside a LinearLayout in the inflated
            // layout.
            LinearLayout.LayoutParams params = (LayoutParams) timeTabs.getLayoutParams();
            params.width = getResources().getDimensionPixelSize(R.dimen.common_320dp);
            timeTabs.setLayoutParams(params);

            timeTabs.setBackground(ResourceUtil.getDrawable(R.drawable.bg_plan_dj_timetabs));
            for (TextView b : timeButtons) {
                int btnId = b.getId();
                if (btnId == R.id.btn_1m) {
                    b.setBackground(getResources().getDrawable(R.drawable.selector_dj_chart_bottom_left));

                } else if (btnId == R.id.btn_all) {
                    b.setBackground(getResources().getDrawable(R.drawable.selector_dj_chart_bottom_right));

                } else {
                    b.setBackground(getResources().getDrawable(R.drawable.selector_dj_chart_bottom_center));

                }
            }
        }
    }

    private void initChart() {
        chartAdapter = new ScaledPercentFormatter();

        lineChartView.addFullscreenButton();

        lineChartView.touchListener = new LineChartView.OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean dragging) {
                // While the user drags on the chart, ancestors are stopped from intercepting the
                // touch stream; the block is lifted when dragging ends.
                getParent().requestDisallowInterceptTouchEvent(dragging);
            }
        };
        lineChartView.fullscreenListener = new LineChartView.OnFullscreenClickListener() {
            @Override
            public void onFullscreenClick() {
                page.openBigXQChart();
            }
        };

        lineChartView.valueListener = new LineChartView.OnValueSelectedListener() {
            // Left empty; only onNavValueSelected drives the readout.
            @Override
            public void onValueSelected(String label, double valueA, double valueB, boolean isSelected) {

            }

            @Override
            public void onNavValueSelected(String day, String nav, double growth, boolean isSelected) {
                if (isSelected) {
                    touchTime.setText(day);
                    // An empty or null nav is shown as "--".
                    nav = TextUtils.isEmpty(nav) ? "--" : nav;
                    touch1Value.setText("净值 " + nav);
                    if(Double.isNaN(growth)){
                        touch2Value.setText("涨幅 " + ("--"));
                    }else {
                        String growthText = "";
                        // The sign is added by hand only for positive values: 1.234 gives
                        // "+1.23%", -0.5 gives "-0.50%" and 0 gives "0.00%".
                        if(growth >0){
                            growthText = String.format("+%.2f", growth)+"%";
                        }else{
                            growthText = String.format("%.2f", growth)+"%";
                        }
                        Spannable growthSpan = new SpannableString("涨幅 " + growthText);
                        // The span runs from the start of growthText to its end, so only the
                        // number takes the rate colour and the "涨幅 " prefix keeps the default
                        // colour.
                        growthSpan.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(growth)), growthSpan.toString().indexOf(growthText), growthSpan.toString().indexOf(growthText)+growthText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        touch2Value.setText(growthSpan);
                    }
                    // The readout replaces the legend while a point is selected, and the legend
                    // comes back on deselect.
                    touchGroup.setVisibility(VISIBLE);
                    chartLabelGroup.setVisibility(GONE);
                } else {
                    touchGroup.setVisibility(GONE);
                    chartLabelGroup.setVisibility(VISIBLE);
                }
            }
        };

        lineChartView.setAdapter(chartAdapter);
    }

    /**
     * The listener keeps the plan passed in; a null plan sends an empty code and logs the non-AIP
     * event.
     */
    private void bindNextPageClick(PlanInfo plan) {
        nextPageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("key_code", plan != null ? plan.planCode : "");
                bundle.putString("key_type", "plan");
                page.navigateToWithArgs(193, bundle);

                if (plan != null && plan.isAip()) {
                    EventUtils.trackEvent(10740, 2);

                } else {
                    EventUtils.trackEvent(10750, 2);
                }
            }
        });
    }

    /**
     * Hides the crosshair first so no stale point readout stays on screen after the range changes.
     */
    OnClickListener timeTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            lineChartView.hideCrosshair();
            selectTimeRange((String)v.getTag(R.string.key_plan_growth_day));

        }
    };

    /**
     * Each branch bolds and selects only the matching tab and resets the rest. An unrecognised
     * code falls into the default branch and highlights 1m.
     */
    public void selectTimeRange(String day){

        for (TextView b : timeButtons) {
            switch (day) {
                case "1m":
                default:
                    if (b.getId() == R.id.btn_1m) {
                        b.setTypeface(Typeface.DEFAULT_BOLD);
                        b.setSelected(true);
                    }else{
                        b.setTypeface(Typeface.DEFAULT);
                        b.setSelected(false);
                    }
                    break;
                case "3m":
                    if (b.getId() == R.id.btn_3m) {
                        b.setTypeface(Typeface.DEFAULT_BOLD);
                        b.setSelected(true);
                    }else{
                        b.setTypeface(Typeface.DEFAULT);
                        b.setSelected(false);

                    }
                    break;
                case "6m":
                    if (b.getId() == R.id.btn_6m) {
                        b.setTypeface(Typeface.DEFAULT_BOLD);
                        b.setSelected(true);
                    }else{
                        b.setTypeface(Typeface.DEFAULT);
                        b.setSelected(false);
                    }
                    break;
                case "1y":
                    if (b.getId() == R.id.btn_1y) {
                        b.setTypeface(Typeface.DEFAULT_BOLD);
                        b.setSelected(true);
                    }else{
                        b.setTypeface(Typeface.DEFAULT);
                        b.setSelected(false);

                    }
                    break;
                case "all":
                    if (b.getId() == R.id.btn_all) {
                        b.setTypeface(Typeface.DEFAULT_BOLD);
                        b.setSelected(true);
                    }else{
                        b.setTypeface(Typeface.DEFAULT);
                        b.setSelected(false);

                    }
                    break;
            }
        }

        // Stores the raw code for getDay, then notifies the page.
        selectedDay = day;
        this.page.showToast(day);
    }

    /**
     * 设置新的growth系列数据，并刷新曲线图。
     */
    @Override
    public void setGrowthData(Growth growth) {
        // Missing or empty point or line data clears the chart instead of leaving old lines drawn.
        if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0
                || growth.growthLines == null || growth.growthLines.length == 0) {
            chartAdapter.setSeries(null);
            lineChartView.updateFromAdapter();
            return;
        }
        int lineSum = growth.growthLines.length;
        //曲线系列数量
        int growthLineCount = Math.min(lineSum, 3);
        //曲线点数量
        int pointCount = growth.fundNavGrowth.length;

        ChartSeries[] seriesArray = new ChartSeries[growthLineCount];
        for (int i = 0; i < growthLineCount; i++) {
            seriesArray[i] = new ChartSeries();
            // xq_line_colors needs at least growthLineCount entries.
            seriesArray[i].color = ResourceUtil.getIntArray(R.array.xq_line_colors)[i];
            seriesArray[i].width = getResources().getDimensionPixelSize(R.dimen.common_1dp);

            seriesArray[i].data = new ArrayList<>(pointCount);

            //取值为数据最后一天的值
            if (i >= labelTexts.size() || i >= valueTexts.size()) {
                continue;
            }
            labelTexts.get(i).setText(growth.growthLines[i].lineName);
            // The legend value is the last day's field for this line, shown as a percentage:
            // 0.0523 times 100 is 5.23 and becomes " +5.23%", and "+" is added only when the value
            // is positive. A missing key or a non-numeric value throws, is logged, and leaves the
            // legend value as it was.
            try {
                double v = growth.fundNavGrowth[pointCount - 1].get(growth.growthLines[i].lineKey).getAsDouble();
                // The text colour comes from PrivilegeConfig.resolveCode(v).
                valueTexts.get(i).setTextColor(PrivilegeConfig.getInstance().resolveCode(v));
                if(v>0){
                    valueTexts.get(i).setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(v * 100d)));
                }else{
                    valueTexts.get(i).setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(v * 100d)));
                }
            } catch (Exception e) {
                Logger.d(e);
            }
        }

        // Each day appends exactly one entry per series to data, xnames, navs and percentage, so
        // these lists stay index-aligned with the day position.
        for (int i = 0; i < pointCount; i++) {
            try {
                JsonObject pointData = growth.fundNavGrowth[i];

                for (int j = 0; j < growthLineCount; j++) {
                    // date, nav and percentage are read again for each series, so every series
                    // carries its own copy of the shared axis fields.
                    JsonElement jsonElement = pointData.get(growth.growthLines[j].lineKey);
                    JsonElement jsonDate = pointData.get("date");
                    JsonElement jsonNav = pointData.get("nav");
                    JsonElement jsonRate = pointData.get("percentage");
                    if (jsonElement != null) {
                        seriesArray[j].data.add(jsonElement.getAsDouble());
                    } else {
                        // 如果缺数，添加前一日的数值
                        if (i > 0) {
                            // A missing value repeats the previous day's entry; index i - 1 is
                            // valid because one entry is added per day. The first day falls back
                            // to 0, so values 1.0, missing, 1.2 become 1.0, 1.0, 1.2.
                            seriesArray[j].data.add(seriesArray[j].data.get(i - 1));
                        } else {
                            seriesArray[j].data.add(0d);
                        }
                    }

                    if (jsonDate != null) {
                        seriesArray[j].xnames.add(jsonDate.getAsString());
                    } else {
                        seriesArray[j].xnames.add("");
                    }

                    if (jsonNav != null) {
                        seriesArray[j].navs.add(jsonNav.getAsString());
                    } else {
                        seriesArray[j].navs.add("");
                    }

                    if (jsonRate != null) {
                        // percentage is divided by 100 when stored, and NaN marks a missing value.
                        seriesArray[j].percentage.add(jsonRate.getAsDouble() / 100);
                    } else {
                        seriesArray[j].percentage.add(Double.NaN);
                    }

                    // Markers are stored only on series 0, as day indices: point_flag 1 goes to
                    // buyPoints, 2 to sellPoints and 3 to adjustPoints. Other values and
                    // non-integer flags are ignored.
                    if (j == 0) {
                        JsonElement annotation = pointData.get("point_flag");
                        if (annotation != null) {
                            try {
                                int type = annotation.getAsInt();
                                if (type == 1) {
                                    seriesArray[j].buyPoints.add(i);
                                } else if (type == 2) {
                                    seriesArray[j].sellPoints.add(i);
                                } else if (type == 3) {
                                    try {
                                        seriesArray[j].adjustPoints.add(i);
                                    } catch (Exception e) {
                                        Logger.d(e);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.d(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An error on any day stops reading the days after it, and the chart shows what
                // was gathered up to that point.
                Logger.d(e);
                break;
            }
        }

        // Series are added in reverse, so series 0 ends up last in the list handed to the adapter.
        ArrayList<ChartSeries> series = new ArrayList<>();
        for (int i = growthLineCount - 1; i >= 0; i--) {
            ChartSeries srs = seriesArray[i];
            series.add(srs);
        }
        chartAdapter.setSeries(series);
        try {
            // The axis end labels are the first and last days' dates; a missing date on either
            // falls back to two empty labels.
            String startDate = growth.fundNavGrowth[0].get("date").getAsString();
            String endDate = growth.fundNavGrowth[pointCount - 1].get("date").getAsString();
            chartAdapter.setEndLabels(startDate, endDate);
        } catch (Exception e) {
            Logger.d(e);
            chartAdapter.setEndLabels("", "");
        }
        // Redraws from the adapter after both the series and the labels are set.
        lineChartView.updateFromAdapter();
    }

    @Override
    public String getDay(){
        return selectedDay;
    }

    /**
     * 根据growth_day设置默认选中时间频率
     */
    @Override
    public void setData(PlanInfo planInfo) {
        // The next-page click is bound even for plans whose chart is hidden.
        bindNextPageClick(planInfo);

        // Plans where isNormal() is true hide the whole chart and skip range selection.
        if (planInfo.isNormal()) {
            this.setVisibility(GONE);
        } else {
            String timeRange = planInfo.growthDay;
            // Maps growthDay day counts to tab codes: "30" to "1m", "90" to "3m", "180" to "6m",
            // "360" to "1y" and "-1" to "all". Any other value passes through unchanged and ends
            // up highlighting 1m.
            switch (timeRange) {
                case "30":
                    timeRange = "1m";
                    break;
                case "90":
                    timeRange = "3m";
                    break;
                case "180":
                    timeRange = "6m";
                    break;
                case "360":
                    timeRange = "1y";
                    break;
                case "-1":
                    timeRange = "all";
                    break;
            }
            selectTimeRange(timeRange);
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    /**
     * Returns the widget itself so the page can place it.
     */
    public View getView() {
        return this;
    }
}
