/*
 * Shows a plan's growth chart with up to three lines, a period selector, a touch readout, and
 * either a yield-history strip or an analysis-indicator table. init inflates the layout, binds the
 * views and wires the chart and button listeners. setData picks which lower section to show and
 * maps the plan's period code to a button key. setGrowthData turns JSON rows into ChartSeries,
 * hands them to chartAdapter and redraws growthChart. The growthDay field is shared by getDay, the
 * click listener and selectGrowthDay. setPage must come before setData or any click, since those
 * paths call page directly.
 */
package com.sollenex.fund.quoation.detail.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.model.plan.PlanAnalyseIndicator;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.dialog.ExplainPagerDialog;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;
import com.sollenex.fund.quoation.detail.plan.adapter.YieldHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the growth-view side of the plan detail contract, so a presenter can push plan info
 * and growth data into it and read back the selected period.
 */
public class PlanDetailChartView extends FrameLayout implements PlanDetailContract.PlanGrowthView {

    /**
     * Supplied by setPage; the fullscreen and nav-line clicks, selectGrowthDay and the indicator
     * request all dereference it.
     */
    PlanDetailContract.PlanPageActions page;

    /**
     * Holds a selector key ("1m", "3m", "6m", "1y", "all") or a raw plan value that setData did
     * not map; stays null until setData or a button click.
     */
    String growthDay;

    /**
     * Holds the series and end labels that growthChart reads each time updateFromAdapter is
     * called.
     */
    ScaledPercentFormatter chartAdapter;

    private View analyseIndicatorLayout;  // 分析指标
    private YieldHistoryAdapter yieldAdapter;

    /**
     * Last non-null plan passed to setData; the nav-line click reads it and falls back to an empty
     * code while it is null.
     */
    private PlanInfo planInfo;

    protected LinearLayout navLineLayout;
    protected DINTextView timeView, navView, productView, hs300View;
    protected LinearLayout touchContainer;
    protected TextView label1TitleView;
    protected DINTextView label1IncomeView;
    protected LinearLayout label1Layout;
    protected TextView label2TitleView;
    protected DINTextView label2IncomeView;
    protected LinearLayout label2Layout;
    protected LinearLayout riseLabelLayout;
    protected LineChartView growthChart;
    protected TextView growth1mButton, growth3mButton, growth6mButton, growth1yButton, growthAllButton;
    protected TextView historySepView;
    protected RelativeLayout historyTitleLayout;
    protected RecyclerView historyList;
    protected RelativeLayout growthHistoryLayout;
    protected ImageView analyseQuestionIcon;
    protected TextView planKeyLabel;
    protected TextView benchmarkKeyLabel;
    protected TextView maxDrawdownLabel;
    protected TextView volatilityLabel;
    protected TextView sharpeLabel;
    protected DINTextView maxDrawdownValue;
    protected DINTextView benchmarkMaxDrawdownValue;
    protected DINTextView volatilityValue;
    protected DINTextView benchmarkVolatilityValue;
    protected DINTextView sharpeValue;
    protected DINTextView benchmarkSharpeValue;
    private TextView moreView;

    /**
     * Sized for the three-line cap in setGrowthData, but init fills only slots 0 and 1, so a third
     * line gets no title and its income lookup hits a null slot.
     */
    TextView[] labelTitleViews = new TextView[3];
    View[] labelLayouts = new View[3];
    TextView[] labelIncomeViews = new TextView[3];

    public PlanDetailChartView(@NonNull Context context) {
        super(context);
        init();
    }

    public PlanDetailChartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlanDetailChartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must run after inflation so bindViews can find every view; the label arrays are filled only
     * after the views are bound.
     */
    private void init() {
        ViewInflater.inflate(R.layout.layout_plan_detail_chart_view, this);
        bindViews(this);

        labelIncomeViews[0] = label1IncomeView;
        labelIncomeViews[1] = label2IncomeView;
        labelTitleViews[0] = label1TitleView;
        labelTitleViews[1] = label2TitleView;
        labelLayouts[0] = label1Layout;
        labelLayouts[1] = label2Layout;

        chartAdapter = new ScaledPercentFormatter();

        growthChart.addFullscreenButton();
        // While the user drags on the chart, the parent is told not to intercept touches, so a
        // scrolling container doesn't take the gesture; interception is allowed again when the
        // drag ends.
        growthChart.touchListener = new LineChartView.OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean isDragging) {
                getParent().requestDisallowInterceptTouchEvent(isDragging);
            }
        };
        growthChart.fullscreenListener = new LineChartView.OnFullscreenClickListener() {
            @Override
            public void onFullscreenClick() {
                page.openBigChart();
            }
        };
        growthChart.valueListener = new LineChartView.OnValueSelectedListener() {
            @Override
            public void onValueSelected(String time, double value1, double value2, boolean valid) {

            }

            // Fills the crosshair readout with the date, the NAV and the change. A valid selection
            // shows the readout and hides the line-label row; an invalid one does the reverse.
            @Override
            public void onNavValueSelected(String time, String nav, double productValue, boolean valid) {
                if (valid) {
                    timeView.setText(time);
                    if (TextUtils.isEmpty(nav)) {
                        nav = "--";
                    }
                    navView.setText("净值 " + nav);
                    // NaN is the marker setGrowthData stores for rows with no "percentage", so
                    // those rows show "--".
                    if (Double.isNaN(productValue)) {
                        productView.setText("涨幅 " + "--");
                    } else {
                        String productValueText;
                        // Only positive values get an explicit sign. 1.234 gives "+1.23%", -0.5
                        // gives "-0.50%" and 0 gives "0.00%".
                        if (productValue > 0) {
                            productValueText = String.format("+%.2f", productValue) + "%";
                        } else {
                            productValueText = String.format("%.2f", productValue) + "%";
                        }
                        SpannableString productValueString = new SpannableString("涨幅 " + productValueText);
                        // The colour span covers only the number. For "涨幅 +1.23%" the value starts
                        // at index 3 and the span runs from 3 to 9.
                        productValueString.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(productValue)), productValueString.toString().indexOf(productValueText),
                                productValueString.toString().indexOf(productValueText) + productValueText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        productView.setText(productValueString);
                    }
                    touchContainer.setVisibility(VISIBLE);
                    riseLabelLayout.setVisibility(GONE);
                } else {
                    touchContainer.setVisibility(GONE);
                    riseLabelLayout.setVisibility(VISIBLE);
                }
            }
        };
        growthChart.setAdapter(chartAdapter);

        // Normal plans go to a fixed destination with no arguments; other plans, or no plan yet,
        // pass the plan code (or "") and type "plan" as arguments.
        navLineLayout.setOnClickListener(v -> {
            if (planInfo != null && planInfo.isNormal()) {
                page.navigateTo(60);
            } else {
                Bundle args = new Bundle();
                args.putString("key_code", planInfo != null ? planInfo.planCode : "");
                args.putString("key_type", "plan");
                page.navigateToWithArgs(193, args);
            }
        });

        growthHistoryLayout.setBackgroundColor(ResourceUtil.getColor(R.color.background_white));
        // Screen width minus the common margin on both sides; a 1080 px screen with a 30 px margin
        // gives 1020.
        int extraHeight = FundViewUtils.getDefaultDisplayWidth(getContext()) - ResourceUtil.getDimensionPixelOffset(R.dimen.common_margin) * 2;
        yieldAdapter = new YieldHistoryAdapter(extraHeight);
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        historyList.setAdapter(yieldAdapter);

        growth1mButton.setOnClickListener(growthDayClickListener);
        growth3mButton.setOnClickListener(growthDayClickListener);
        growth6mButton.setOnClickListener(growthDayClickListener);
        growth1yButton.setOnClickListener(growthDayClickListener);
        growthAllButton.setOnClickListener(growthDayClickListener);

        // The click listener reads these tags with the same key, so every selector button needs
        // one or the cast yields a null period.
        growth1mButton.setTag(R.string.key_plan_growth_day, "1m");
        growth3mButton.setTag(R.string.key_plan_growth_day, "3m");
        growth6mButton.setTag(R.string.key_plan_growth_day, "6m");
        growth1yButton.setTag(R.string.key_plan_growth_day, "1y");
        growthAllButton.setTag(R.string.key_plan_growth_day, "all");
    }

    /**
     * Created by a field initializer, which runs before the constructor body, so it is already set
     * when init attaches it.
     */
    View.OnClickListener growthDayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The crosshair is hidden before the period changes, so the readout never shows a
            // point from the previous range.
            growthChart.hideCrosshair();
            growthDay = (String) view.getTag(R.string.key_plan_growth_day);
            selectGrowthDay(growthDay);
        }
    };

    /**
     * Returns the selected period key, or null if neither setData nor a button click has set it.
     */
    @Override
    public String getDay() {
        return growthDay;
    }

    /**
     * Builds one explanation card per doc, in the fixed order drawdown, volatility, Sharpe, and
     * opens the pager at index. Nothing is shown while page is null.
     */
    private void showIndicatorDialog(PlanAnalyseIndicator indicator, int index) {
        if (page != null) {
            List<PlanAnalyseIndicator.IndicatorDoc> docs = indicator.getDocs(new String[]{"max_withdraw", "votility", "sharpe"});
            ExplainPagerDialog dialog = new ExplainPagerDialog(page.getWindowController().getHostActivity());
            List<ExplainPagerDialog.ExplainCard> cards = new ArrayList<>();
            for (PlanAnalyseIndicator.IndicatorDoc doc : docs) {
                ExplainPagerDialog.ExplainCard card = new ExplainPagerDialog.ExplainCard();
                card.title = doc.title;
                card.details = doc.docs;
                cards.add(card);
            }
            dialog.setCards(cards, index);
            dialog.show();
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions page) {
        this.page = page;
    }

    /**
     * A null plan is ignored, so the previous plan and its sections stay on screen.
     */
    @Override
    public void setData(PlanInfo planInfo) {
        if (planInfo == null) {
            return;
        }

        this.planInfo = planInfo;

        // Non-normal plans get the indicator table, loaded asynchronously, instead of the yield
        // history. The normal branch changes neither the indicator layout nor the "more" label.
        if (!planInfo.isNormal()) {
            loadAnalyseIndicator(planInfo.planCode);
            analyseIndicatorLayout.setVisibility(VISIBLE);
            growthHistoryLayout.setVisibility(GONE);

            moreView.setText("历史净值及业绩");
        } else {
            // The history strip appears only when the derived data holds at least one yield entry;
            // otherwise it is hidden.
            if (planInfo.planDerived != null &&
                    planInfo.planDerived.yieldHistory != null &&
                    !planInfo.planDerived.yieldHistory.isEmpty()) {
                growthHistoryLayout.setVisibility(VISIBLE);
                yieldAdapter.setItems(planInfo.planDerived.yieldHistory);
            } else {
                growthHistoryLayout.setVisibility(GONE);
            }
        }

        // This local shadows the field. Day counts become selector keys ("90" becomes "3m", "-1"
        // becomes "all"); any other value passes through unchanged.
        String growthDay = planInfo.growthDay;
        switch (growthDay) {
            case "-1":
                growthDay = "all";
                break;
            case "30":
                growthDay = "1m";
                break;
            case "90":
                growthDay = "3m";
                break;
            case "180":
                growthDay = "6m";
                break;
            case "360":
                growthDay = "1y";
                break;
            // An unmapped value reaches selectGrowthDay as is, where its default case highlights
            // the 1m button.
            default:
                break;
        }

        this.growthDay = growthDay;
        selectGrowthDay(this.growthDay);
    }

    /**
     * The subscriber is registered with page before the request is issued, and each result goes to
     * setAnalyseIndicator.
     */
    private void loadAnalyseIndicator(String planCode) {
        HttpSubscriber<PlanAnalyseIndicator> subscriber = new HttpSubscriber<PlanAnalyseIndicator>() {
            @Override
            public void onNext(PlanAnalyseIndicator indicator) {
                handleIndicator(indicator);
            }

            public void handleIndicator(PlanAnalyseIndicator indicator) {
                setAnalyseIndicator(indicator);
            }
        };

        page.subscribeTo(subscriber);
        FundHttpManager.getInstance().getRankApi().getNavIndicator(planCode, subscriber);
    }

    // Highlights the button of the current growth day field; the argument itself is not read
    public void selectGrowthDay(String growthDay) {
        // All five buttons are first reset to the normal colour and their own shape (rounded left,
        // center, rounded right), so only one stays highlighted.
        growth1mButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        growth3mButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        growth6mButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        growth1yButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        growthAllButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));

        growth1mButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
        growth3mButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
        growth6mButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
        growth1yButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
        growthAllButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));

        TextView selectedButton;
        // The gray background keeps the selected button's shape: rounded left for 1m, rounded
        // right for "all", center otherwise.
        switch (this.growthDay) {
            case "3m":
                selectedButton = growth3mButton;
                selectedButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
                break;
            case "6m":
                selectedButton = growth6mButton;
                selectedButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
                break;
            case "1y":
                selectedButton = growth1yButton;
                selectedButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
                break;
            case "all":
                selectedButton = growthAllButton;
                selectedButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
                break;
            // An unknown key such as "15" falls through here, so the 1m button is highlighted even
            // though the period is not 1m.
            case "1m":
            default:
                selectedButton = growth1mButton;
                selectedButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
                break;
        }
        selectedButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        // The raw period key is passed to page.showToast after every highlight change, whether it
        // came from a click or from setData.
        page.showToast(this.growthDay);
    }

    /**
     * A null indicator hides the table. Otherwise the labels are filled, and each value is written
     * only when it is non-null, so a missing value keeps the text that was already there.
     */
    public void setAnalyseIndicator(PlanAnalyseIndicator indicator) {
        if (indicator == null) {
            analyseIndicatorLayout.setVisibility(View.GONE);
        } else {

            analyseIndicatorLayout.setVisibility(View.VISIBLE);

            planKeyLabel.setText(indicator.planKey);
            benchmarkKeyLabel.setText(indicator.benchmarkKey);

            maxDrawdownLabel.setText(indicator.maxDrawdownTitle);
            volatilityLabel.setText(indicator.volatilityTitle);
            sharpeLabel.setText(indicator.sharpeTitle);

            // Percent values keep two decimals and gain "%": 12.3 becomes "12.30%". The plan row
            // passes 0.5f to createPercentSpan and the benchmark row passes 0.8f.
            if (indicator.maxDrawdown != null) {
                maxDrawdownValue.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.maxDrawdown), 0.5f));
            }
            if (indicator.volatility != null) {
                volatilityValue.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.volatility), 0.5f));
            }
            if (indicator.sharpeRatio != null) {
                sharpeValue.setText(String.format("%.2f", indicator.sharpeRatio));
            }

            if (indicator.benchmarkMaxDrawdown != null) {
                benchmarkMaxDrawdownValue.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.benchmarkMaxDrawdown), 0.8f));
            }
            if (indicator.benchmarkVolatility != null) {
                benchmarkVolatilityValue.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.benchmarkVolatility), 0.8f));
            }
            if (indicator.benchmarkSharpeRatio != null) {
                benchmarkSharpeValue.setText(String.format("%.2f", indicator.benchmarkSharpeRatio));
            }

            // The listener is replaced on each call, so the dialog always explains the latest
            // indicator, opening at its first card.
            analyseQuestionIcon.setOnClickListener(v -> {
                showIndicatorDialog(indicator, 0);
            });
        }

    }

    /**
     * Converts JSON growth rows into up to three chart series, updates the per-line return labels,
     * then redraws the chart.
     */
    @Override
    public void setGrowthData(Growth growth) {

        // If there are no rows or no lines, the series are cleared and the chart is redrawn empty
        // before returning.
        if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0
                || growth.growthLines == null || growth.growthLines.length == 0) {
            chartAdapter.setSeries(null);
            growthChart.updateFromAdapter();
            return;
        }

        int lineCount;
        // Caps the line count at three to match the label slots; five growth lines give lineCount
        // 3.
        if (growth.growthLines.length > 3) {
            lineCount = 3;
        } else {
            lineCount = growth.growthLines.length;
        }
        int dataCount = growth.fundNavGrowth.length;
        JsonObject jsData;

        ChartSeries[] lineSeries = new ChartSeries[lineCount];
        for (int i = 0; i < lineCount; i++) {
            lineSeries[i] = new ChartSeries();
            lineSeries[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            lineSeries[i].width = i == 0 ? 4 : 2;
            lineSeries[i].data = new ArrayList<Double>(dataCount);

            // labelLayouts[2] is never set, so a third line skips the title.
            if (labelLayouts[i] != null) {
                labelLayouts[i].setVisibility(View.VISIBLE);
                labelTitleViews[i].setText(growth.growthLines[i].lineName);
            }
            // The return is taken from the last row for this line's key and shown times 100:
            // 0.0523 becomes " +5.23%". Any exception, such as a missing key, is only logged.
            try {
                Float income = growth.fundNavGrowth[dataCount - 1].get(growth.growthLines[i].lineKey).getAsFloat();
                if (income > 0) {
                    labelIncomeViews[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                } else if (income < 0) {
                    labelIncomeViews[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                } else {
                    labelIncomeViews[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                }
                if (income > 0) {
                    labelIncomeViews[i].setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(income * 100)));
                } else {
                    labelIncomeViews[i].setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(income * 100)));
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }

        // One try wraps all rows, so an exception stops filling for every series and keeps only
        // the points read so far.
        try {
            for (int i = 0; i < dataCount; i++) {
                jsData = growth.fundNavGrowth[i];
                for (int k = 0; k < lineCount; k++) {
                    JsonElement jl = jsData.get(growth.growthLines[k].lineKey);
                    JsonElement jt = jsData.get("date");
                    JsonElement jn = jsData.get("nav");
                    JsonElement jp = jsData.get("percentage");

                    // A missing value repeats the previous row's value, or 0.0 on the first row.
                    // Values [0.01, missing, 0.03] become [0.01, 0.01, 0.03]; indexing by i works
                    // because each row adds exactly one value per series.
                    if (jl != null) {
                        lineSeries[k].data.add(jl.getAsDouble());
                    } else if (i > 0) {
                        lineSeries[k].data.add(lineSeries[k].data.get(i - 1));
                    } else {
                        lineSeries[k].data.add(0.0);
                    }

                    // Date, NAV and percentage come from the same row for every line, so each
                    // series holds its own copy of these row lists.
                    if (jt != null) {
                        lineSeries[k].xnames.add(jt.getAsString());
                    } else {
                        lineSeries[k].xnames.add("");
                    }

                    if (jn != null) {
                        lineSeries[k].navs.add(jn.getAsString());
                    } else {
                        lineSeries[k].navs.add("");
                    }

                    // Percentage is divided by 100 (2.5 becomes 0.025); a missing value becomes
                    // NaN, which the readout shows as "--".
                    if (jp != null) {
                        lineSeries[k].percentage.add(jp.getAsDouble() / 100);
                    } else {
                        lineSeries[k].percentage.add(Double.NaN);
                    }

                    // Trade markers are read only for the first line: flag 1 records the row index
                    // as a buy, 2 as a sell, 3 as an adjustment, and any other flag is ignored.
                    if (k == 0) {
                        jl = jsData.get("point_flag");
                        if (jl != null) {
                            try {
                                int flag = jl.getAsInt();
                                if (flag == 1) {
                                    lineSeries[k].buyPoints.add(i);
                                } else if (flag == 2) {
                                    lineSeries[k].sellPoints.add(i);
                                } else if (flag == 3) {
                                    try {
                                        lineSeries[k].adjustPoints.add(i);
                                    } catch (Exception e) {
                                        Logger.logError(e);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        // The series are added in reverse, so with three lines the adapter gets [2, 1, 0] and the
        // wide first line comes last.
        ArrayList<ChartSeries> series = new ArrayList<>();
        for (int i = lineCount - 1; i >= 0; i--) {
            series.add(lineSeries[i]);
        }
        chartAdapter.setSeries(series);
        // The axis end labels are the first and last row dates; if either is missing, both labels
        // are set to empty.
        try {
            chartAdapter.setEndLabels(growth.fundNavGrowth[0].get("date").getAsString(), growth.fundNavGrowth[growth.fundNavGrowth.length - 1].get("date").getAsString());
        } catch (Exception e) {
            Logger.logError(e);
            chartAdapter.setEndLabels("", "");
        }
        growthChart.updateFromAdapter();
    }

    /**
     * The casts must match the view types in layout_plan_detail_chart_view, or binding throws a
     * ClassCastException.
     */
    private void bindViews(View root) {
        navLineLayout = (LinearLayout) root.findViewById(R.id.fl_nav_line);
        timeView = (DINTextView) root.findViewById(R.id.time);
        navView = (DINTextView) root.findViewById(R.id.nav);
        productView = (DINTextView) root.findViewById(R.id.product);
        hs300View = (DINTextView) root.findViewById(R.id.hs300);
        touchContainer = (LinearLayout) root.findViewById(R.id.touch_container);
        label1TitleView = (TextView) root.findViewById(R.id.tv_label1_title);
        label1IncomeView = (DINTextView) root.findViewById(R.id.tv_label1_income);
        label1Layout = (LinearLayout) root.findViewById(R.id.vg_label1);
        label2TitleView = (TextView) root.findViewById(R.id.tv_label2_title);
        label2IncomeView = (DINTextView) root.findViewById(R.id.tv_label2_income);
        label2Layout = (LinearLayout) root.findViewById(R.id.vg_label2);
        riseLabelLayout = (LinearLayout) root.findViewById(R.id.vg_rise_label);
        growthChart = (LineChartView) root.findViewById(R.id.growth_chart);
        growth1mButton = (TextView) root.findViewById(R.id.btn_growth_1m);
        growth3mButton = (TextView) root.findViewById(R.id.btn_growth_3m);
        growth6mButton = (TextView) root.findViewById(R.id.btn_growth_6m);
        growth1yButton = (TextView) root.findViewById(R.id.btn_growth_1y);
        growthAllButton = (TextView) root.findViewById(R.id.btn_growth_all);
        historySepView = (TextView) root.findViewById(R.id.tv_sep_history);
        historyTitleLayout = (RelativeLayout) root.findViewById(R.id.v_history_title);
        historyList = (RecyclerView) root.findViewById(R.id.v_history);
        growthHistoryLayout = (RelativeLayout) root.findViewById(R.id.vg_growth_history);
        analyseIndicatorLayout = root.findViewById(R.id.vg_analyse_indicator);
        analyseQuestionIcon = (ImageView) root.findViewById(R.id.iv_analyse_indicator_question);
        // In the indicator table, row 0 is the plan and row 1 the benchmark; columns 0 to 2 are
        // drawdown, volatility and Sharpe.
        planKeyLabel = (TextView) root.findViewById(R.id.tv_raw0_name);
        benchmarkKeyLabel = (TextView) root.findViewById(R.id.tv_raw1_name);
        maxDrawdownLabel = (TextView) root.findViewById(R.id.tv_column0_name);
        volatilityLabel = (TextView) root.findViewById(R.id.tv_column1_name);
        sharpeLabel = (TextView) root.findViewById(R.id.tv_column2_name);
        maxDrawdownValue = (DINTextView) root.findViewById(R.id.tv_raw0_column0);
        benchmarkMaxDrawdownValue = (DINTextView) root.findViewById(R.id.tv_raw1_column0);
        volatilityValue = (DINTextView) root.findViewById(R.id.tv_raw0_column1);
        benchmarkVolatilityValue = (DINTextView) root.findViewById(R.id.tv_raw1_column1);
        sharpeValue = (DINTextView) root.findViewById(R.id.tv_raw0_column2);
        benchmarkSharpeValue = (DINTextView) root.findViewById(R.id.tv_raw1_column2);
        moreView = (TextView) root.findViewById(R.id.tv_more);
    }

    /**
     * Returns this view itself as the widget the contract's host adds to its layout.
     */
    public View getView() {
        return this;
    }
}
