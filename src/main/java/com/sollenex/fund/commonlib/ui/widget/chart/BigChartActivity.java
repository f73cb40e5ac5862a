/*
 * Shows a full-screen line chart of a fund's growth, plus up to two comparison lines, for a chosen
 * time range. onCreate reads the fund code, name, type, sub type and starting range from the
 * launching intent, then binds views and wires eight range buttons. onResume clicks the button for
 * the stored range, which calls loadChartData. That method serves a range from growthCache or asks
 * one of three endpoints chosen by product type, and renderGrowth turns the JSON points into
 * ChartSeries and legend labels. Touch selections come back through the value listener and fill
 * the time, net value and change texts.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.logging.core.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.BaseActivity;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.GrowthAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses can replace the chart adapter, the value callback and the onTimeRangeChanged hook.
 * The rest of the flow expects onCreate to have filled the fields and views before onResume runs.
 */
public class BigChartActivity extends BaseActivity {

    /**
     * Intent extras "key_code", "key_name" and "key_type". fundType picks the request endpoint,
     * the line palette, the gold legend icon and whether the change text is hidden.
     */
    String fundCode;
    String fundName;
    String fundType;
    /**
     * Intent extra "key_sub_type". It is only read for plan products, where "2" or "3" switches
     * the request type to "2".
     */
    protected String subType;
    /**
     * Created by createChartAdapter in setupChart. renderGrowth pushes series into it and casts it
     * to GrowthAxis to set the date labels at both ends.
     */
    BaseAxis chartAdapter;
    /**
     * Range code such as "1m", "1y" or "ty". It starts from extra "key_chart_time", is overwritten
     * by every loadChartData call, and is compared by the response handlers to skip drawing stale
     * replies.
     */
    protected String chartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fundCode = getIntent().getStringExtra("key_code");
        fundName = getIntent().getStringExtra("key_name");
        fundType = getIntent().getStringExtra("key_type");
        subType = getIntent().getStringExtra("key_sub_type");
        chartTime = getIntent().getStringExtra("key_chart_time");

        // Inflated with no parent and kept in rootView, which setupViews later uses to look up the
        // legend income views.
        rootView = (ViewGroup) ViewInflater.inflate(R.layout.big_chart_layout, null);
        setContentView(rootView);
        // bindViews must run first because setupViews reads the fields it fills.
        bindViews();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the screen reselects the last
        // loaded range; a cached range redraws from growthCache without a request. An empty or
        // missing chartTime selects one year.
        if (TextUtils.isEmpty(chartTime)) {
            oneYearButton.performClick();
        } else {
            // A code not in this list clicks nothing, so no data loads until the user picks a
            // range.
            switch (chartTime) {
                case "1m":
                    oneMonthButton.performClick();
                    break;

                case "3m":
                    threeMonthButton.performClick();
                    break;

                case "6m":
                    sixMonthButton.performClick();
                    break;

                case "1y":
                    oneYearButton.performClick();
                    break;

                case "3y":
                    threeYearButton.performClick();
                    break;

                case "5y":
                    fiveYearButton.performClick();
                    break;

                case "all":
                    allYearButton.performClick();
                    break;

                case "ty":
                    fromYearButton.performClick();
                    break;
            }
        }
    }

    /**
     * Root of the inflated layout; set in onCreate before bindViews runs.
     */
    ViewGroup rootView;
    protected View statusBar;
    protected TextView fundNameView;
    protected DINTextView fundCodeView;
    protected ImageView closeButton;
    protected DINTextView timeView;
    protected DINTextView navView;
    protected DINTextView productView;
    protected DINTextView hs300View;
    protected LinearLayout touchContainer;
    protected TextView label1Title;
    protected ImageView label1Icon;
    protected DINTextView label1Income;
    protected LinearLayout label1Container;

    protected TextView label2Title;
    protected DINTextView label2Income;
    protected LinearLayout label2Container;

    protected TextView label3Title;
    protected DINTextView label3Income;
    protected LinearLayout label3Container;

    protected LinearLayout chartExplainContainer;
    protected LineChartView lineChart;
    protected TextView oneMonthButton;
    protected TextView threeMonthButton;
    protected TextView sixMonthButton;
    protected TextView fromYearButton;
    protected TextView oneYearButton;
    protected TextView threeYearButton;
    protected TextView fiveYearButton;
    protected TextView allYearButton;
    protected LinearLayout monthContainer;
    /**
     * Three slots match the most lines renderGrowth draws. Index i holds the legend views for
     * series i; setupViews fills them.
     */
    TextView[] labelTitles = new TextView[3];
    View[] labelContainers = new View[3];
    TextView[] labelIncomes = new TextView[3];

    /**
     * Only looks views up; no listeners or texts are set here.
     */
    private void bindViews() {
        statusBar = (View) findViewById(R.id.status_bar);
        fundNameView = (TextView) findViewById(R.id.fd_name);
        fundCodeView = (DINTextView) findViewById(R.id.fd_code);
        closeButton = (ImageView) findViewById(R.id.close);
        timeView = (DINTextView) findViewById(R.id.time);
        navView = (DINTextView) findViewById(R.id.nav);
        productView = (DINTextView) findViewById(R.id.product);
        hs300View = (DINTextView) findViewById(R.id.hs300);
        touchContainer = (LinearLayout) findViewById(R.id.touch_container);
        label1Title = (TextView) findViewById(R.id.tv_label1_title);
        label1Icon = (ImageView) findViewById(R.id.iv_label1);
        label1Income = (DINTextView) findViewById(R.id.tv_label1_income);
        label1Container = (LinearLayout) findViewById(R.id.vg_label1);

        label2Title = (TextView) findViewById(R.id.tv_label2_title);
        label2Income = (DINTextView) findViewById(R.id.tv_label2_income);
        label2Container = (LinearLayout) findViewById(R.id.vg_label2);

        label3Title = (TextView) findViewById(R.id.tv_label3_title);
        label3Income = (DINTextView) findViewById(R.id.tv_label3_income);
        label3Container = (LinearLayout) findViewById(R.id.vg_label3);

        chartExplainContainer = (LinearLayout) findViewById(R.id.chart_explain_container);
        lineChart = (LineChartView) findViewById(R.id.v_chart);

        oneMonthButton = (TextView) findViewById(R.id.one_month_chart);
        threeMonthButton = (TextView) findViewById(R.id.three_month_chart);
        sixMonthButton = (TextView) findViewById(R.id.six_month_chart);
        fromYearButton = (TextView) findViewById(R.id.from_year_chart);
        oneYearButton = (TextView) findViewById(R.id.one_year_chart);
        threeYearButton = (TextView) findViewById(R.id.three_year_chart);
        fiveYearButton = (TextView) findViewById(R.id.five_year_chart);
        allYearButton = (TextView) findViewById(R.id.all_year_chart);

        monthContainer = (LinearLayout) findViewById(R.id.chart_month_container);
    }

    void setupViews() {
        LinearLayout.LayoutParams lp;
        // Sizes the status bar spacer to the app's top padding. The layout params are cast to
        // LinearLayout.LayoutParams, so the spacer's parent is expected to be a LinearLayout.
        View statusBar = (View) findViewById(R.id.status_bar);
        lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = FundViewUtils.getFundTopPadding();
        statusBar.setLayoutParams(lp);

        labelTitles[0] = label1Title;
        labelTitles[1] = label2Title;
        labelTitles[2] = label3Title;

        labelContainers[0] = label1Container;
        labelContainers[1] = label2Container;
        labelContainers[2] = label3Container;

        // These are the same views as label1Income to label3Income, found again through rootView
        // and held as TextView for indexed access.
        labelIncomes[0] = (TextView) rootView.findViewById(R.id.tv_label1_income);
        labelIncomes[1] = (TextView) rootView.findViewById(R.id.tv_label2_income);
        labelIncomes[2] = (TextView) rootView.findViewById(R.id.tv_label3_income);

        fundNameView.setText(fundName);
        fundCodeView.setText(fundCode);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // PF and PBF products get the gold legend icon for the first line, to go with the
        // pe_line_colors palette used in renderGrowth.
        if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            label1Icon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.round_gold_bg));
        }

        // Every range button does the same steps in this order. It clears the crosshair so an old
        // selection is not shown, lets subclasses react, and starts the load. Then it restyles all
        // eight buttons so only the tapped one looks selected. Positions 0 to 7 decide the rounded
        // ends in updateRangeButton.
        oneMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("1m");
                loadChartData("1m", true);
                updateRangeButton(oneMonthButton, true, 0);
                updateRangeButton(threeMonthButton, false, 1);
                updateRangeButton(sixMonthButton, false, 2);
                updateRangeButton(oneYearButton, false, 3);
                updateRangeButton(threeYearButton, false, 4);
                updateRangeButton(fiveYearButton, false, 5);
                updateRangeButton(fromYearButton, false, 6);
                updateRangeButton(allYearButton, false, 7);
            }
        });
        threeMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("3m");
                loadChartData("3m", true);
                updateRangeButton(oneMonthButton, false, 0);
                updateRangeButton(threeMonthButton, true, 1);
                updateRangeButton(sixMonthButton, false, 2);
                updateRangeButton(oneYearButton, false, 3);
                updateRangeButton(threeYearButton, false, 4);
                updateRangeButton(fiveYearButton, false, 5);
                updateRangeButton(fromYearButton, false, 6);
                updateRangeButton(allYearButton, false, 7);
            }
        });
        sixMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("6m");
                loadChartData("6m", true);
                updateRangeButton(oneMonthButton, false, 0);
                updateRangeButton(threeMonthButton, false, 1);
                updateRangeButton(sixMonthButton, true, 2);
                updateRangeButton(oneYearButton, false, 3);
                updateRangeButton(threeYearButton, false, 4);
                updateRangeButton(fiveYearButton, false, 5);
                updateRangeButton(fromYearButton, false, 6);
                updateRangeButton(allYearButton, false, 7);
            }
        });
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("1y");
                loadChartData("1y", true);
                updateRangeButton(oneMonthButton, false, 0);
                updateRangeButton(threeMonthButton, false, 1);
                updateRangeButton(sixMonthButton, false, 2);
                updateRangeButton(oneYearButton, true, 3);
                updateRangeButton(threeYearButton, false, 4);
                updateRangeButton(fiveYearButton, false, 5);
                updateRangeButton(fromYearButton, false, 6);
                updateRangeButton(allYearButton, false, 7);
            }
        });
        threeYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("3y");
                loadChartData("3y", true);
                updateRangeButton(oneMonthButton, false, 0);
                updateRangeButton(threeMonthButton, false, 1);
                updateRangeButton(sixMonthButton, false, 2);
                updateRangeButton(oneYearButton, false, 3);
                updateRangeButton(threeYearButton, true, 4);
                updateRangeButton(fiveYearButton, false, 5);
                updateRangeButton(fromYearButton, false, 6);
                updateRangeButton(allYearButton, false, 7);
            }
        });
        fiveYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("5y");
                loadChartData("5y", true);
                updateRangeButton(oneMonthButton, false, 0);
                updateRangeButton(threeMonthButton, false, 1);
                updateRangeButton(sixMonthButton, false, 2);
                updateRangeButton(oneYearButton, false, 3);
                updateRangeButton(threeYearButton, false, 4);
                updateRangeButton(fiveYearButton, true, 5);
                updateRangeButton(fromYearButton, false, 6);
                updateRangeButton(allYearButton, false, 7);
            }
        });
        fromYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("ty");
                loadChartData("ty", true);
                updateRangeButton(oneMonthButton, false, 0);
                updateRangeButton(threeMonthButton, false, 1);
                updateRangeButton(sixMonthButton, false, 2);
                updateRangeButton(oneYearButton, false, 3);
                updateRangeButton(threeYearButton, false, 4);
                updateRangeButton(fiveYearButton, false, 5);
                updateRangeButton(fromYearButton, true, 6);
                updateRangeButton(allYearButton, false, 7);
            }
        });
        allYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lineChart.hideCrosshair();
                onTimeRangeChanged("all");
                loadChartData("all", true);
                updateRangeButton(oneMonthButton, false, 0);
                updateRangeButton(threeMonthButton, false, 1);
                updateRangeButton(sixMonthButton, false, 2);
                updateRangeButton(oneYearButton, false, 3);
                updateRangeButton(threeYearButton, false, 4);
                updateRangeButton(fiveYearButton, false, 5);
                updateRangeButton(fromYearButton, false, 6);
                updateRangeButton(allYearButton, true, 7);
            }
        });
        // Runs after the buttons are wired, so the adapter and listeners exist before onResume
        // triggers the first load.
        setupChart();
    }

    /**
     * position picks the background shape: 0 gets the left-rounded drawable, 7 the right-rounded
     * one, and any other value the middle one. selected picks the gray background with level-2
     * text; otherwise the normal background with level-3 text. For example, (fromYearButton, true,
     * 6) gives bg_center_gray.
     */
    void updateRangeButton(TextView button, boolean selected, int position) {
        if (selected) {
            if (position == 0) {
                button.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
            } else if (position == 7) {
                button.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
            } else {
                button.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
            }
            button.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        } else {
            if (position == 0) {
                button.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
            } else if (position == 7) {
                button.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
            } else {
                button.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
            }
            button.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        }
    }

    /**
     * 单位净值折线图
     */
    void setupChart() {
        // Built once per activity; later range changes only replace its series.
        chartAdapter = createChartAdapter();

        // Drag state changes are ignored on this screen.
        lineChart.touchListener = new LineChartView.OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean drag) {

            }
        };
        lineChart.valueListener = createChartCallback();
        lineChart.setAdapter(chartAdapter);
    }

    @NotNull
    protected LineChartView.OnValueSelectedListener createChartCallback() {
        return new LineChartView.OnValueSelectedListener() {
            @Override
            public void onNavValueSelected(String time, String nav, double value, boolean isValid) {
                if (isValid) {
                    timeView.setText(time);
                    if (TextUtils.isEmpty(nav)) {
                        nav = "--";
                    } else {
                        nav = String.format("%.4f", Double.valueOf(nav));
                    }
                    navView.setText("净值 " + nav);

                    if (Double.isNaN(value)) {
                        productView.setText("涨幅 " + "--");
                    } else {
                        String str;
                        if (value > 0) {
                            str = String.format("+%.2f", value) + "%";
                        } else {
                            str = String.format("%.2f", value) + "%";
                        }

                        // The color span covers only the number, found with indexOf on the built
                        // text. With "+1.23%" the span runs from index 3 to 9.
                        SpannableString spannableString = new SpannableString("涨幅 " + str);
                        spannableString.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(value)),
                                spannableString.toString().indexOf(str),
                                spannableString.toString().indexOf(str) + str.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        productView.setText(spannableString);

                    }

                    // For PF and PBF products the change text is hidden, and nothing in this
                    // callback shows it again.
                    if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                        productView.setVisibility(View.GONE);
                    }

                    touchContainer.setVisibility(View.VISIBLE);
                    chartExplainContainer.setVisibility(View.GONE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    chartExplainContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onValueSelected(String time, double value1, double value2, boolean isValid) {

            }
        };
    }

    /**
     * renderGrowth casts the adapter to GrowthAxis to set the end labels, so an override should
     * return a GrowthAxis as well.
     */
    protected BaseAxis createChartAdapter() {
        return new ScaledPercentFormatter();
    }

    /**
     * 最多3条线
     */
    public void renderGrowth(Growth growth) {
        // Draws only when there is at least one data point and one line. Otherwise the else branch
        // passes null series, which clears the chart.
        if (growth != null && growth.fundNavGrowth != null && growth.fundNavGrowth.length != 0 && growth.growthLines != null && growth.growthLines.length != 0) {

            // Capped at three, the size of the legend arrays. For example, five lines from the
            // server draw only the first three.
            int realNum = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;

            int size = growth.fundNavGrowth.length;
            ChartSeries[] series = new ChartSeries[realNum];
            for (int i = 0; i < realNum; i++) {
                series[i] = new ChartSeries();

                if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
                    // Reads index i of a color resource array, so each array must hold at least
                    // realNum entries.
                    series[i].color = ResourceUtil.getIntArray(R.array.pe_line_colors)[i];
                } else {
                    series[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
                }

                // The first line, the fund itself, is drawn twice as thick as the comparison
                // lines.
                if (i == 0) {
                    series[i].width = 4;
                } else {
                    series[i].width = 2;
                }
                series[i].data = new ArrayList<>(size);

                labelContainers[i].setVisibility(View.VISIBLE);
                labelTitles[i].setText(growth.growthLines[i].lineName);
                // The legend value is the line's value at the last point times 100; 0.1234 becomes
                // 12.34, which takes the up color and a leading plus. If the key is missing or not
                // a number, the exception is logged and only this label's income text is left
                // unchanged; its title and container are already set.
                try {
                    //涨跌幅标签
                    Float aFloat = growth.fundNavGrowth[size - 1].get(growth.growthLines[i].lineKey).getAsFloat() * 100;
                    if (aFloat > 0) {
                        labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
                    } else if (aFloat < 0) {
                        labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
                    } else {
                        labelIncomes[i].setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
                    }

                    // Only positive values get an explicit plus sign.
                    if (aFloat > 0) {
                        labelIncomes[i].setText(String.format(" +%s%%", FundStringUtil.formatTwoDecimals(aFloat)));
                    } else {
                        labelIncomes[i].setText(String.format(" %s%%", FundStringUtil.formatTwoDecimals(aFloat)));
                    }

                } catch (Exception e) {
                    Logger.d(e);
                }

            }

            // Hides the legend slots that have no line; with realNum 2, only slot 2 is hidden.
            for (int i = labelContainers.length - 1; i >= realNum; i--) {
                labelContainers[i].setVisibility(View.GONE);
            }


            // Each point appends one entry to every series' data, xnames, navs and percentage
            // lists. This keeps the lists aligned with the point index i.
            for (int i = 0; i < size; i++) {
                try {
                    JsonObject jo = growth.fundNavGrowth[i];
                    for (int j = 0; j < realNum; j++) {
                        JsonElement seriesData = jo.get(growth.growthLines[j].lineKey);
                        JsonElement xname = jo.get("date");
                        JsonElement je = jo.get("nav");
                        JsonElement percentageElement = jo.get("percentage");
                        // A missing value repeats the previous point's value, so the line stays
                        // flat instead of dropping. Only the first point falls back to 0.0.
                        // data.get(i - 1) relies on the one-entry-per-point rule.
                        if (seriesData != null) {
                            series[j].data.add(seriesData.getAsDouble());
                        } else if (i > 0) {
                            series[j].data.add(series[j].data.get(i - 1));
                        } else {
                            series[j].data.add(0.0);
                        }

                        if (xname != null) {
                            series[j].xnames.add(xname.getAsString());
                        } else {
                            series[j].xnames.add("");
                        }
                        if (je != null) {
                            series[j].navs.add(je.getAsString());
                        } else {
                            series[j].navs.add("");
                        }
                        // percentage is divided by 100 and stored as NaN when absent, so a missing
                        // value stays distinct from zero.
                        if (percentageElement != null) {
                            series[j].percentage.add(percentageElement.getAsDouble() / 100);
                        } else {
                            series[j].percentage.add(Double.NaN);
                        }
                        //买入卖出点
                        if (j == 0) {
                            // Trade markers are read only for the first series and stored as point
                            // indices: flag 1 is a buy, 2 a sell and 3 an adjustment. Other values
                            // and unreadable flags are skipped.
                            JsonElement flag = jo.get("point_flag");
                            if (flag != null) {
                                try {
                                    int flagType = flag.getAsInt();
                                    if (flagType == 1) {
                                        series[j].buyPoints.add(i);
                                    } else if (flagType == 2) {
                                        series[j].sellPoints.add(i);
                                    } else if (flagType == 3) {
                                        try {
                                            series[j].adjustPoints.add(i);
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
                    // A point that throws while parsing stops the whole loop. Earlier points are
                    // kept and later ones are dropped.
                    break;
                }
            }
            // Series are added in reverse, so the fund's own line, series[0], ends up last in the
            // list the adapter receives.
            ArrayList<ChartSeries> toAdd = new ArrayList<>();
            //倒序添加
            for (int i = realNum - 1; i >= 0; i--) {
                toAdd.add(series[i]);
            }

            chartAdapter.setSeries(toAdd);
            // The end labels come from the "date" of the first and last points. If either is
            // missing, both labels are blanked.
            try {
                ((GrowthAxis) chartAdapter).setEndLabels(growth.fundNavGrowth[0].get("date").getAsString(), growth.fundNavGrowth[size - 1].get("date").getAsString());
            } catch (Exception e) {
                Logger.d(e);
                ((GrowthAxis) chartAdapter).setEndLabels("", "");
            }
            // The chart reads the adapter again only after the series and labels are in place.
            lineChart.updateFromAdapter();
        } else {
            chartAdapter.setSeries(null);
            lineChart.updateFromAdapter();
        }
    }

    /**
     * Replies keyed by range code. A hit in loadChartData skips the network, and nothing here
     * removes entries. Once a range's reply has arrived, it is not requested again during this
     * activity.
     */
    protected HashMap<String, Growth> growthCache = new HashMap<>();

    public void loadChartData(final String timeRange, final boolean notify) {
        // chartTime is set first, so a reply still in flight for another range no longer matches
        // and is cached without being drawn. Tapping "1m" then "1y" stores the late "1m" reply and
        // renders only the "1y" reply. With notify false, a reply is cached but never drawn.
        chartTime = timeRange;
        Growth cached = growthCache.get(timeRange);
        if (cached != null) {
            renderGrowth(cached);
            return;
        }

        // The loading dialog is shown only on a cache miss; the handlers of each request dismiss
        // it.
        showLoading();
        // Fund products use the trade API. Response errors there are also shown in an error
        // dialog, and HTTP errors are logged.
        if (ProductTypeManager.isFundType(fundType)) {
            HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
                @Override
                public void onNext(Growth growth) {
                    applyGrowth(growth);
                }

                @Override
                public void onHttpError(VolleyError t) {
                    super.onHttpError(t);
                    dismissLoading();
                    Logger.log(t.getMessage());
                }

                @Override
                public void onRspError(int erroCode, String message) {
                    super.onRspError(erroCode, message);
                    dismissLoading();
                    showErrorDialog(erroCode, message);
                }

                // Every successful reply is cached, including ones too stale to draw.
                public void applyGrowth(Growth growth) {
                    dismissLoading();
                    if (notify && chartTime.equalsIgnoreCase(timeRange)) {
                        renderGrowth(growth);
                    }
                    growthCache.put(timeRange, growth);
                }
            };
            addSubscription(subscriber);
            FundHttpManager.getInstance().getTradeApi2().getGrowth(fundCode, timeRange, subscriber);
        } else if (ProductTypeManager.isPlanType(fundType)) {
            HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
                @Override
                public void onNext(Growth growth) {
                    applyGrowth(growth);
                }

                @Override
                public void onHttpError(VolleyError t) {
                    super.onHttpError(t);
                    dismissLoading();
                }

                @Override
                public void onRspError(int erroCode, String message) {
                    super.onRspError(erroCode, message);
                    dismissLoading();
                }

                public void applyGrowth(Growth growth) {
                    dismissLoading();
                    if (notify && chartTime.equalsIgnoreCase(timeRange)) {
                        renderGrowth(growth);
                    }
                    growthCache.put(timeRange, growth);
                }
            };
            addSubscription(subscriber);
            String type = "1";
            if (subType.equalsIgnoreCase("2") || subType.equalsIgnoreCase("3")) {
                type = "2";
            }
            FundHttpManager.getInstance().getRankApi().getGrowth(fundCode, timeRange, type, subscriber);
        } else if (ProductTypeManager.isPfType(fundType) || ProductTypeManager.isPbfType(fundType)) {
            // PF and PBF products go through loadFundGrowth, which uses the same stale-reply check
            // and cache.
            loadFundGrowth(fundCode, timeRange, notify);
        }
    }

    /**
     * Unlike the other branches, the loading dialog closes in onCompleted rather than when data
     * arrives. Errors close it without showing a dialog.
     */
    private void loadFundGrowth(final String fundCode, final String timeRange, final boolean notify) {
        HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                applyGrowth(growth);
            }

            @Override
            public void onCompleted() {
                dismissLoading();
            }

            @Override
            public void onRspError(int errorCode, String errorMessage) {
                super.onRspError(errorCode, errorMessage);
                dismissLoading();
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoading();
            }

            public void applyGrowth(Growth growth) {
                if (notify && chartTime.equalsIgnoreCase(timeRange)) {
                    renderGrowth(growth);
                }
                growthCache.put(timeRange, growth);
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFundApi().getNavGrowth(fundCode, timeRange, subscriber);
    }

    /**
     * The last dialog built by showErrorDialog, kept so onDestroy can close it.
     */
    AlertDialog errorDialog;

    /**
     * Closes the error dialog and any visible loading dialog before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * erroCode is used only in the log line written when building or showing the dialog throws.
     */
    protected void showErrorDialog(int erroCode, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setNegativeButton(ResourceUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            errorDialog = builder.create();
            errorDialog.show();
        } catch (Exception e) {
            LogManager.instance.error("erroCode:" + erroCode + "| exception:" + e.toString(), true);
        }
    }

    /***************loading********************************/
    Dialog loadingDialog;

    /**
     * The dialog is built once and reused. It is shown only when it is not already visible and the
     * activity is not finishing, so repeated calls do not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.NoBgDialogStyle);
            loadingDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
            loadingDialog.getWindow();
            // requestWindowFeature has to come before setContentView, because Android rejects
            // window features once content has been added.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = View.inflate(this, R.layout.progress_view, null);
            view.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
            view.findViewById(R.id.load_more_text).setVisibility(View.GONE);
            loadingDialog.setContentView(view);
        }
        if (!loadingDialog.isShowing() && !this.isFinishing()) {
            Logger.log(getClass().getName() + "  showLoading ");
            loadingDialog.show();
        }

    }

    /**
     * Any throwable from dismissing is swallowed, so network callbacks that call this cannot crash
     * through it.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing() && !this.isFinishing()) {
                Logger.log(getClass().getName() + "  dismissLoadingDialog ");
                loadingDialog.dismiss();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Hook for subclasses, called on each range tap before the data load; it is empty here.
     */
    protected void onTimeRangeChanged(String timeRange) {

    }

    /**
     * Closes the spinner when the screen leaves view. A reply arriving later is still rendered if
     * it matches and is always cached.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissLoading();
    }
}
