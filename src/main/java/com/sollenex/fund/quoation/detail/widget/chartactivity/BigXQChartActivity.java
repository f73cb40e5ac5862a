/*
 * Shows a fund's growth curves full screen, with a row of time-range tabs and a touch readout.
 * onCreate reads the intent extras, binds the views, styles the tabs and sets up the chart, in
 * that order. onResume clicks the tab that matches chartTime. The shared tab listener then calls
 * loadGrowth, which takes a Growth from growthCache or requests it over HTTP behind a loading
 * dialog, and showGrowth turns its JSON points into ChartSeries and the legend texts. The chart's
 * selection callback switches between the legend group and the touch readout group.
 */
package com.sollenex.fund.quoation.detail.widget.chartactivity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.BaseActivity;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BigXQChartActivity extends BaseActivity {

    /**
     * The legend lists are filled by initViews with two entries each, label 1 then label 2, so
     * index i matches the line drawn from growthLines[i] in showGrowth.
     */
    private List<TextView> labelTexts = new ArrayList<>();
    private List<TextView> labelValues = new ArrayList<>();
    private List<ImageView> indicators = new ArrayList<>();

    protected ViewGroup rootView;
    //头部
    private ImageView close;//关闭按钮
    private TextView fd_name;//基金名称
    private TextView fd_code;//基金代码

    //底部时间选择
    private LinearLayout tabsLayout;
    private TextView btn1m;
    private TextView btn3m;
    private TextView btn6m;
    private TextView btnty;
    private TextView btn1y;
    private TextView btn3y;
    private TextView btn5y;
    private TextView btnall;
    //底部时间按钮
    private List<TextView> timesBtn;
    //line chart
    private LineChartView lineChart;
    //折线label
    private ImageView label1Indicator;
    private TextView label1Text;
    private TextView label1Value;
    private ImageView label2Indicator;
    private TextView label2Text;
    private TextView label2Value;
    private LinearLayout groupLabel;
    //折线点击查询显示
    private TextView touchTime;
    private TextView touchPriceText;
    private TextView touchRatioText;
    private LinearLayout groupTouch;
    //点击事件
    View.OnClickListener btnOnclickListener = v -> {
        lineChart.hideCrosshair();
        loadGrowth((String)v.getTag(R.string.key_plan_growth_day));
        updateTabSelection((String)v.getTag(R.string.key_plan_growth_day));
    };

    /**
     * Created once in setupChart and handed to lineChart. showGrowth replaces its series and end
     * labels, then asks the chart to redraw from it.
     */
    private ScaledPercentFormatter chartAdapter;
    /**
     * Built on first use by applyTransparentStatusBar and reused for each later load.
     */
    Dialog loadingDialog;

    protected String fundCode;
    protected String fundName;
    protected String chartType;
    /**
     * Starts as the range passed in the intent. loadGrowth overwrites it with each requested key,
     * and a response is drawn only if its key still matches this value.
     */
    protected String chartTime;
    protected String subType;
    /**
     * Keyed by time key such as "3m". Entries are added only when a response arrives, and nothing
     * in this class removes them, so a range already fetched is redrawn without a new request.
     */
    protected HashMap<String, Growth> growthCache = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // subType later decides the fund type sent with the growth request, and chartTime picks
        // the tab clicked in onResume.
        fundCode = getIntent().getStringExtra("key_code");
        fundName = getIntent().getStringExtra("key_name");
        chartType = getIntent().getStringExtra("key_type");
        subType = getIntent().getStringExtra("key_sub_type");
        chartTime = getIntent().getStringExtra("key_chart_time");
        rootView = (ViewGroup) ViewInflater.inflate(R.layout.big_xq_chart_layout, null);
        setContentView(rootView);
        // initViews has to run first, because updateTabBackgrounds walks timesBtn and setupChart
        // uses lineChart, and both are assigned there.
        initViews();
        updateTabBackgrounds();
        setupChart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so the current range is clicked again
        // and usually comes straight from growthCache. An empty key falls back to one month, and a
        // key with no matching case clicks nothing, so nothing loads.
        if(TextUtils.isEmpty(chartTime)){
            btn1m.performClick();
        }else{
            switch (chartTime) {
                case "1m":
                    btn1m.performClick();
                    break;
                case "3m":
                    btn3m.performClick();
                    break;
                case "6m":
                    btn6m.performClick();
                    break;
                case "ty":
                    btnty.performClick();
                    break;
                case "1y":
                    btn1y.performClick();
                    break;
                case "3y":
                    btn3y.performClick();
                    break;
                case "5y":
                    btn5y.performClick();
                    break;
                case "all":
                    btnall.performClick();
                    break;
            }
        }

    }

    private void initViews() {
        //设置状态栏高度
        View topView = findViewById(com.sollenex.fund.commonlib.R.id.status_bar);
        // The cast assumes the status bar view sits inside a LinearLayout. Its height is set to
        // the app's top padding.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topView.getLayoutParams();
        params.height = FundViewUtils.getFundTopPadding();
        topView.setLayoutParams(params);
        fd_name = (TextView) findViewById(R.id.fd_name);
        fd_name.setText(fundName);
        fd_code = (TextView) findViewById(R.id.fd_code);
        fd_code.setText(fundCode);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(v->{
            onCloseClick(v);
        });
        tabsLayout = (LinearLayout) findViewById(R.id.plan_detail_time_tabs);
        //底部时间选择初始化
        timesBtn = new ArrayList<>();
        btn1m = (TextView)findViewById(R.id.btn_1m);
        btn1m.setTag(R.string.key_plan_growth_day, "1m");
        timesBtn.add(btn1m);
        btn3m = (TextView)findViewById(R.id.btn_3m);
        btn3m.setTag(R.string.key_plan_growth_day, "3m");
        timesBtn.add(btn3m);
        btn6m = (TextView)findViewById(R.id.btn_6m);
        btn6m.setTag(R.string.key_plan_growth_day, "6m");
        timesBtn.add(btn6m);
        btnty = (TextView)findViewById(R.id.btn_ty);
        btnty.setTag(R.string.key_plan_growth_day, "ty");
        timesBtn.add(btnty);
        btn1y = (TextView)findViewById(R.id.btn_1y);
        btn1y.setTag(R.string.key_plan_growth_day, "1y");
        timesBtn.add(btn1y);
        btn3y = (TextView)findViewById(R.id.btn_3y);
        btn3y.setTag(R.string.key_plan_growth_day, "3y");
        timesBtn.add(btn3y);
        btn5y = (TextView)findViewById(R.id.btn_5y);
        btn5y.setTag(R.string.key_plan_growth_day, "5y");
        timesBtn.add(btn5y);
        btnall = (TextView)findViewById(R.id.btn_all);
        btnall.setTag(R.string.key_plan_growth_day, "all");
        timesBtn.add(btnall);
        for(TextView textView : timesBtn){
            textView.setOnClickListener(btnOnclickListener);
        }
        //折线
        lineChart = (LineChartView) findViewById(R.id.v_chart);
        //label 指标1
        label1Indicator = (ImageView)findViewById(R.id.label_1_indicator);
        if(label1Indicator.getDrawable() != null && ResourceUtil.getIntArray(R.array.xq_line_colors) != null)
            label1Indicator.getDrawable().mutate().setTint(ResourceUtil.getIntArray(R.array.xq_line_colors)[0]);
        label1Text = (TextView)findViewById(R.id.label_1_text);
        label1Value = (TextView)findViewById(R.id.label_1_value);
        //label指标二
        label2Indicator = (ImageView)findViewById(R.id.label_2_indicator);
        if(label2Indicator.getDrawable() != null && ResourceUtil.getIntArray(R.array.xq_line_colors) != null)
            label2Indicator.getDrawable().mutate().setTint(ResourceUtil.getIntArray(R.array.xq_line_colors)[1]);
        label2Text = (TextView)findViewById(R.id.label_2_text);
        label2Value = (TextView)findViewById(R.id.label_2_value);
        indicators.add(label1Indicator);
        indicators.add(label2Indicator);
        labelValues.add(label1Value);
        labelValues.add(label2Value);
        labelTexts.add(label1Text);
        labelTexts.add(label2Text);
        groupLabel = (LinearLayout)findViewById(R.id.xq_group_plan_chart_label);

        //touch折线
        touchTime = (TextView)findViewById(R.id.touch_time);
        touchPriceText = (TextView)findViewById(R.id.touch_1_value);
        touchRatioText = (TextView)findViewById(R.id.touch_2_value);
        groupTouch = (LinearLayout)findViewById(R.id.xq_group_plan_chart_touch);
    }

    /**
     * Closing just finishes the activity. A request still in flight is left to whatever
     * BaseActivity does with the subscription added in loadGrowth.
     */
    private void onCloseClick(View v) {
        this.finish();
    }

    /**
     * Picks the XQ or DJ look from AppConfig. In both, the 1m tab gets the left-edge selector, the
     * all tab the right-edge selector and the others the center one. The selectors react to the
     * selected state set by updateTabSelection.
     */
    private void updateTabBackgrounds() {
        if(AppConfig.getInstance().isXqApp()){
            tabsLayout.setBackground(ResourceUtil.getDrawable(R.drawable.bg_plan_xq_timetabs));
            for(TextView textView : timesBtn){
                if(textView.getId() == R.id.btn_1m){
                    textView.setBackground(getResources().getDrawable(R.drawable.selector_xq_chart_bottom_left));
                }else if(textView.getId() ==  R.id.btn_all){
                    textView.setBackground(getResources().getDrawable(R.drawable.selector_xq_chart_bottom_right));
                }else{
                    textView.setBackground(getResources().getDrawable(R.drawable.selector_xq_chart_bottom_center));
                }
            }
        }else{
            tabsLayout.setBackground(ResourceUtil.getDrawable(R.drawable.bg_plan_dj_timetabs));
            for(TextView textView : timesBtn){
                if(textView.getId() == R.id.btn_1m){
                    textView.setBackground(getResources().getDrawable(R.drawable.selector_dj_chart_bottom_left));
                }else if(textView.getId() ==  R.id.btn_all){
                    textView.setBackground(getResources().getDrawable(R.drawable.selector_dj_chart_bottom_right));
                }else{
                    textView.setBackground(getResources().getDrawable(R.drawable.selector_dj_chart_bottom_center));
                }
            }
        }
    }


    /**
     * The fullscreen button is hidden because this screen is already full size. Only the NAV
     * callback has a body; onValueSelected is left empty.
     */
    private void setupChart() {
        chartAdapter = new ScaledPercentFormatter();
        lineChart.hideFullscreenButton();
        lineChart.valueListener = new LineChartView.OnValueSelectedListener() {
            @Override
            public void onNavValueSelected(String time, String value, double percent,
                                           boolean isSelected) {
                // While a point is selected, the touch group takes the legend's place, and it is
                // swapped back when the selection ends.
                if (isSelected) {
                    touchTime.setText(time);
                    String navValue = TextUtils.isEmpty(value) ? "--" : value;
                    touchPriceText.setText("净值 " + navValue);
                    // A positive percent gets an explicit sign: 1.234 shows as "+1.23%", -0.5 as
                    // "-0.50%" and 0 as "0.00%". NaN means the point had no percentage and shows
                    // "--".
                    if (!Double.isNaN(percent)) {
                        String percentString;
                        if (percent > 0) {
                            percentString = String.format("+%.2f", percent) + '%';
                        } else {
                            percentString = String.format("%.2f", percent) + '%';
                        }
                        CharSequence cs = "涨幅 " + percentString;
                        Spannable spannable = new SpannableString(cs);
                        // Only the number part is colored. indexOf finds it after the "涨幅 "
                        // prefix, and the span ends after its length, with the color coming from
                        // RateFormatUtils.
                        spannable.setSpan(new ForegroundColorSpan(RateFormatUtils.getRateColor(percent)), spannable.toString()
                                        .indexOf(percentString),
                                spannable.toString().indexOf(percentString) + percentString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        touchRatioText.setText(spannable);
                    } else {
                        touchRatioText.setText("涨幅 " + "--");
                    }
                    groupTouch.setVisibility(View.VISIBLE);
                    groupLabel.setVisibility(View.GONE);
                } else {
                    groupTouch.setVisibility(View.GONE);
                    groupLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onValueSelected(String time, double value, double percent,
                                        boolean isSelected) {
            }
        };
        lineChart.setAdapter(chartAdapter);
    }

    /**
     * Bolds and selects the tab whose id matches the key, and clears the rest. Any key not listed,
     * such as "2y", falls to the default branch and selects the 1m tab.
     */
    public void updateTabSelection(String timeKey) {
        for(TextView textView : timesBtn) {
            switch (timeKey) {
                case "1m":
                    if(textView.getId() == R.id.btn_1m){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                case "3m":
                    if(textView.getId() == R.id.btn_3m){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                case "6m":
                    if(textView.getId() == R.id.btn_6m){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                case "ty":
                    if(textView.getId() == R.id.btn_ty){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                case "1y":
                    if(textView.getId() == R.id.btn_1y){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                case "3y":
                    if(textView.getId() == R.id.btn_3y){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                case "5y":
                    if(textView.getId() == R.id.btn_5y){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                case "all":
                    if(textView.getId() == R.id.btn_all){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
                default:
                    if(textView.getId() == R.id.btn_1m){
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setSelected(true);
                    }else{
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setSelected(false);
                    }
                    break;
            }
        }
    }

    /**
     * Cache hit: draw right away, with no dialog and no request. Cache miss: show the loading
     * dialog, register the subscriber with the activity, and ask the rank API for this fund and
     * range.
     */
    private void loadGrowth(final String growthDay) {
        // chartTime is updated before any request, so a slower response for an earlier tab sees a
        // different key and is not drawn.
        chartTime = growthDay;
        if (growthCache.get(growthDay) != null) {
            showGrowth(growthCache.get(growthDay));
            return;
        }
        this.applyTransparentStatusBar();
        // Every callback path closes the loading dialog. Errors leave the chart as it was and add
        // nothing to the cache, so tapping the tab again retries.
        HttpSubscriber http = new HttpSubscriber() {
            @Override
            public void onNext(Object object) {
                onGrowthLoaded((Growth) object);
            }

            @Override
            public void onHttpError(VolleyError error) {
                super.onHttpError(error);
                dismissLoading();
            }

            @Override
            public void onRspError(int errorCode, String message) {
                super.onRspError(errorCode, message);
                dismissLoading();
            }

            public void onGrowthLoaded(Growth growth) {
                dismissLoading();
                // Example: the user taps 3m, then 1y before 3m returns. chartTime is "1y", so the
                // 3m data is cached but not drawn, and the 1y response draws when it arrives.
                if (chartTime.equalsIgnoreCase(growthDay)) {
                    showGrowth(growth);
                }
                growthCache.put(growthDay, growth);
            }

        };
        this.addSubscription(http);
        // subType "2" or "3", in any case, sends fundType "2". Every other value sends "1".
        String fundType = subType.equalsIgnoreCase("2") || subType.equalsIgnoreCase("3") ? "2" : "1";
        FundHttpManager.getInstance().getRankApi().getGrowth(fundCode, growthDay, fundType, http);
    }

    private void showGrowth(Growth growth) {
        // Missing or empty data clears the series, so the chart draws blank instead of keeping the
        // previous range.
        if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0 || growth.growthLines == null || growth.growthLines.length == 0) {
            chartAdapter.setSeries(null);
            lineChart.updateFromAdapter();
            return;
        }
        // At most three lines are drawn. Line i takes color i here and label i when one exists, in
        // growthLines order.
        int lineCount = Math.min(growth.growthLines.length, 3);
        int pointCount = growth.fundNavGrowth.length;
        ChartSeries[] all = new ChartSeries[lineCount];
        for (int i = 0; i < lineCount; i++) {
            all[i] = new ChartSeries();
            // The color array needs at least lineCount entries. Width is one dp in pixels for
            // every line.
            all[i].color = ResourceUtil.getIntArray(R.array.xq_line_colors)[i];
            all[i].width = ResourceUtil.getDimensionPixelSize(R.dimen.common_1dp);
            all[i].data = new ArrayList<>(pointCount);
            if (i < labelTexts.size()) {
                labelTexts.get(i).setText(growth.growthLines[i].lineName);
            }
            try {
                // The legend shows the line's value at the last point, times 100 with two
                // decimals, e.g. 0.0523 becomes " +5.23%" and -0.01 becomes " -1.00%". The text
                // color comes from PrivilegeConfig for the raw value. Any failure, such as a
                // missing key, is logged and that legend keeps its old text.
                double v = growth.fundNavGrowth[pointCount - 1].get(growth.growthLines[i].lineKey).getAsDouble();
                labelValues.get(i).setTextColor(PrivilegeConfig.getInstance().resolveCode(v));
                if (v > 0) {
                    labelValues.get(i).setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(v * 100)));
                } else {
                    labelValues.get(i).setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(v * 100)));
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Each point adds exactly one entry to every list of every line, so all[j].data stays
        // index-aligned with i. That alignment is what makes data.get(i - 1) the previous point.
        for (int i = 0; i < pointCount; i++) {
            try {
                JsonObject point = growth.fundNavGrowth[i];
                for (int j = 0; j < lineCount; j++) {
                    JsonElement lineValue = point.get(growth.growthLines[j].lineKey);
                    JsonElement xnameValue = point.get("date");
                    JsonElement wyValue = point.get("nav");
                    JsonElement percentValue = point.get("percentage");
                    // A point without this line's key repeats the previous value, or 0 on the
                    // first point, so the curve stays continuous. Example: 0.02, missing, 0.03
                    // becomes 0.02, 0.02, 0.03.
                    if (lineValue != null) {
                        all[j].data.add(lineValue.getAsDouble());
                    } else if (i > 0) {
                        all[j].data.add(all[j].data.get(i - 1));
                    } else {
                        all[j].data.add(0d);
                    }
                    // Date, NAV and percentage are shared by all lines but copied into each
                    // series. Missing ones become "" or NaN, which the touch callback shows as
                    // "--".
                    if (xnameValue != null) {
                        all[j].xnames.add(xnameValue.getAsString());
                    } else {
                        all[j].xnames.add("");
                    }
                    if (wyValue != null) {
                        all[j].navs.add(wyValue.getAsString());
                    } else {
                        all[j].navs.add("");
                    }
                    if (percentValue != null) {
                        // The server sends percent units, so 12.5 is stored as 0.125.
                        all[j].percentage.add(percentValue.getAsDouble() / 100);
                    } else {
                        all[j].percentage.add(Double.NaN);
                    }
                    // Trade markers go only on the first line, as point indexes: flag 1 is a buy,
                    // 2 a sell, 3 an adjustment. Other values are ignored, and a flag that is not
                    // an int is logged and skipped.
                    if (j == 0) {
                        JsonElement pointFlag = point.get("point_flag");
                        if (pointFlag != null) {
                            try {
                                int flagVal = pointFlag.getAsInt();
                                if (flagVal == 1) {
                                    all[j].buyPoints.add(i);
                                } else if (flagVal == 2) {
                                    all[j].sellPoints.add(i);
                                } else if (flagVal == 3) {
                                    all[j].adjustPoints.add(i);
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
                break;
            }
        }
        List<ChartSeries> serieses = new ArrayList<>();
        // The list is filled in reverse of growthLines order, so growthLines[0] ends up last.
        for (int i = lineCount - 1; i >= 0; i--) {
            serieses.add(all[i]);
        }
        chartAdapter.setSeries(serieses);
        try {
            // The axis end labels are the first and last point dates. If either is missing or
            // unreadable, both labels become empty.
            chartAdapter.setEndLabels(growth.fundNavGrowth[0].get("date").getAsString(),
                    growth.fundNavGrowth[pointCount - 1].get("date").getAsString());
        } catch (Exception e) {
            Logger.logException(e);
            chartAdapter.setEndLabels("", "");
        }
        lineChart.updateFromAdapter();
    }

    /**
     * Despite its name, this shows the loading overlay. The dialog is built once with no title and
     * a transparent spinner layout whose text is hidden. It can be dismissed with back, and it is
     * not shown if it is already showing or the activity is finishing.
     */
    public void applyTransparentStatusBar() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(BigXQChartActivity.this, com.sollenex.fund.commonlib.R.style.NoBgDialogStyle);
            loadingDialog.setCancelable(true);
            loadingDialog.getWindow();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = View.inflate(BigXQChartActivity.this, com.sollenex.fund.commonlib.R.layout.progress_view, null);
            layout.setBackgroundColor(ResourceUtil.getColor(com.sollenex.fund.commonlib.R.color.transparent));
            View loadingText = layout.findViewById(com.sollenex.fund.commonlib.R.id.load_more_text);
            loadingText.setVisibility(View.GONE);
            loadingDialog.setContentView(layout);
        }
        if (!loadingDialog.isShowing() && !isFinishing()) {
            Logger.log(this.getClass().getName() + "  showLoading ");
            loadingDialog.show();
        }
    }

    /**
     * Closes the overlay if it is showing and the activity is not finishing. Any Throwable from
     * dismiss is swallowed, so the callbacks in loadGrowth can always call this.
     */
    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
                Logger.log(this.getClass().getName() + "  dismissLoadingDialog ");
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }
}
