/*
 * Shows a full-screen trend chart for one fund chosen from a list passed in by the launching
 * intent. The user can step to the previous or next fund, pick one from a drop-down list, or
 * switch the chart period between 30, 90, 180 and 360 days. onCreate reads the intent, inflates
 * and wires the views, and builds the chart. It then sends two async requests: the fund detail
 * fills the header, and the growth data becomes up to three FundChartData lines for the chart
 * adapter. fundCode, fundIndex, fundDetail and chartPeriod are shared state changed by clicks; a
 * response is dropped if fundCode changed after its request was sent.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartData;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartView;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.android.stockmodule.stockdetail.fund.adapter.FundListAdapter;
import com.sollenex.android.stockmodule.util.DisplayUtils;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 基金走势大图界面.
 */
public class FundBigChartActivity extends StockModuleBaseActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance of this screen. It starts at 0, so the first
     * prev/next click is always accepted by isFastClick.
     */
    private static long lastClickTime;//上一次点击的时间，用于判断是否快速点击
    private TextView prevButton;//前一个基金按钮
    private TextView nextButton;//后一个基金按钮
    private View navWrapper;//包裹前后按钮的布局
    private View fundNameContainer;//基金名称按钮
    private View fundListContainer;//基金列表布局
    private ImageView expandArrow;//展开图标
    /**
     * Set to 5dp in pixels in initChartView and reused in onClick, where the chart width is
     * recomputed whenever the fund list opens or closes.
     */
    private int chartMargin;//走势图距离边角的边距

    View rootView;
    FrameLayout chartContainer;//走势图容器
    FundChartView chartView;//走势图
    /**
     * Receives the lines and the date range from renderGrowth; the chart view reads from it after
     * it is attached in initChartView.
     */
    FundFragment.ChartAdapter chartAdapter;//走势图Adapter

    /**
     * Code of the fund on screen. Each request captures it and compares it again when the response
     * arrives, to discard results for a fund the user has already left.
     */
    String fundCode;//基金代码
    ListView fundListView;//基金列表
    FundListAdapter fundListAdapter;//基金列表Adapter
    TextView fundNameView;//基金名称
    TextView fundGainView;//基金收益
    TextView fundTimeView;//基金时间
    View closeView;//关闭键

    /**
     * Replaced by a list entry when the user switches funds, and again by the parsed server data
     * when the detail response arrives.
     */
    FundDetail fundDetail;//基金明细信息
    /**
     * Only valid inside initPeriodButtons, which recycles it at the end.
     */
    public TypedArray styledAttributes;//从XML中获取属性值，比如颜色

    TextView monthButton;
    TextView threeMonthButton;
    TextView halfYearButton;
    TextView yearButton;

    /**
     * income1View shows the last value of the first chart line and income2View the last value of
     * the second, both filled by updateIncomeLabels.
     */
    TextView income1View;
    TextView income2View;
    View label2Container;
    View label1Container;

    /**
     * The funds the user can step through, taken from the intent, or a one-entry list built from
     * rank_detail_data_key.
     */
    private ArrayList<FundDetail> fundList;
    /**
     * Position in fundList of the fund on screen; it is kept equal to the row highlighted in
     * fundListAdapter.
     */
    private int fundIndex;
    /**
     * Days of history requested for the growth chart; defaults to 30 and matches the four period
     * tabs.
     */
    private int chartPeriod;
    final String fundType = "fund";
    PrivilegeConfig colorHelper = PrivilegeConfig.getInstance();
    private final int maxFunds = 100;

    /**
     * Overridden with an empty body, so this screen applies no status bar change for either theme.
     */
    @Override
    protected void applyStatusBar(boolean isDarkTheme) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏ActionBar
        getSupportActionBar().hide();
        //读取传递过来的参数
        readIntent();
        // The layout is inflated before initViews, because every view is found through rootView.
        // initViews must run before initChartView, which adds the chart to chartContainer.
        rootView = LayoutInflater.from(this).inflate(R.layout.fund_big_chart,
                null);
        //初始化view
        initViews();
        //初始化走势图
        initChartView();
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The content view is set only after the fullscreen flag and after the chart and its top
        // view are inside chartContainer.
        setContentView(rootView);
        //请求数据
        reloadData();
    }

    /**
     * Both requests read the current fundCode. This runs on create, on a list item click and on
     * prev/next; a period change calls requestGrowth alone.
     */
    private void reloadData() {
        //请求fund的detail数据
        requestFundDetail();
        //请求fund的growth数据
        requestGrowth(chartPeriod);
    }

    /**
     * Example: a list of 5 with index 2 shows element 2. Without a list, the single fund under
     * rank_detail_data_key is shown at index 0. Without either, finish() is called.
     */
    private void readIntent() {
        fundList = getIntent().getParcelableArrayListExtra("extra_fund_list");
        fundIndex = getIntent().getIntExtra("extra_fund_index", 0);
        chartPeriod = getIntent().getIntExtra("extra_chart_period", 30);
        if (fundList == null || fundList.size() <= 0) {
            FundDetail fundDetail = getIntent().getParcelableExtra("rank_detail_data_key");
            if (fundDetail != null) {
                fundList = new ArrayList<>();
                fundList.add(fundDetail);
                fundIndex = 0;
            }
        }
        // Seeds fundDetail and fundCode from the entry at fundIndex; the requests sent later in
        // onCreate use this fundCode.
        if (fundList != null && fundList.size() > 0) {
            fundDetail = fundList.get(fundIndex);
            fundCode = fundDetail.fd_code;
        } else {
            finish();
        }
    }

    /**
     * initPeriodButtons reads chartPeriod, so readIntent must run before this.
     */
    private void initViews() {
        initPeriodButtons(rootView);
        chartContainer = (FrameLayout) rootView.findViewById(R.id.fd_chart);
        fundListView = (ListView) rootView.findViewById(R.id.fundListView);
        prevButton = (TextView) rootView.findViewById(R.id.prvBtnView);
        nextButton = (TextView) rootView.findViewById(R.id.nextBtnView);
        fundNameContainer = rootView.findViewById(R.id.fd_name_container);
        fundListContainer = rootView.findViewById(R.id.fundListContainer);
        expandArrow = (ImageView) rootView.findViewById(R.id.fundExpandArrow);

        fundNameView = (TextView) rootView.findViewById(R.id.fd_name);
        fundGainView = (TextView) rootView.findViewById(R.id.fd_gain);
        fundTimeView = (TextView) rootView.findViewById(R.id.fd_time);


        navWrapper = rootView.findViewById(R.id.navWrapper);
        closeView = rootView.findViewById(R.id.close);
        closeView.setOnClickListener(this);

        // The adapter gets the same fundList. Its highlighted row and the list scroll position
        // both start at fundIndex.
        fundListAdapter = new FundListAdapter(this, fundList);
        fundListView.setAdapter(fundListAdapter);
        fundListAdapter.setSelectedPosition(fundIndex);
        fundListView.setSelection(fundIndex);

        fundNameContainer.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // With a single fund there is nothing to step to, so the arrows and expand icon are
        // hidden, and the name no longer opens the list.
        if (fundList != null && fundList.size() == 1) {
            navWrapper.setVisibility(View.GONE);
            expandArrow.setVisibility(View.GONE);
            fundNameContainer.setOnClickListener(null);
        }
    }

    /**
     * Called only from a successful detail response. Example: unit_nav "1.23456" and nav_grtd
     * "0.5" give "1.2346 (+0.50%)". A null or non-numeric value makes Double.valueOf throw; the
     * caller's catch then skips the rest of this method, item listener included.
     */
    private void bindFundDetail() {
        TextView codeView = (TextView) rootView.findViewById(R.id.fd_code);
        codeView.setText("F:" + fundDetail.fd_code);
        fundNameView.setText(fundDetail.fd_name);
        double change = Double.valueOf(fundDetail.fund_derived.nav_grtd);
        double current = Double.valueOf(fundDetail.fund_derived.unit_nav);
        fundGainView.setTextColor(colorHelper.resolveCode(change));
        // Only a strictly positive change gets "+"; a negative value keeps the minus from
        // String.format, and zero shows no sign.
        String prefix = change > 0 ? "+" : "";
        fundGainView.setText(String.format("%.4f", current) + " (" + prefix + String.format("%.2f", change) + "%)");
        fundTimeView.setText("时间：" + fundDetail.fund_derived.end_date);

        // Registered on each detail bind; until the first detail response succeeds, tapping a list
        // row does nothing.
        fundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight and the shared state change before reloadData, since both requests
                // read fundCode and the responses compare against it.
                fundListAdapter.setSelectedPosition(position);
                fundDetail = fundList.get(position);
                fundCode = fundDetail.fd_code;
                fundIndex = position;
                reloadData();
            }
        });
    }

    /**
     * The chart view must exist before initChartTopView, which sets its pointListener. The top
     * view is added to the container first; the chart follows with a 22dp top margin and 5dp side
     * margins. As the later child of the FrameLayout, the chart draws over the top view.
     */
    void initChartView() {
        chartView = new FundChartView(this);
        chartMargin = (int) ChartUtils.dipToPx(this, 5f);
        initChartTopView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = (int) ChartUtils.dipToPx(this, 22f);
        lp.leftMargin = chartMargin;
        lp.rightMargin = chartMargin;
        chartContainer.addView(chartView, lp);
        chartAdapter = new FundFragment.ChartAdapter(this);
        chartView.setAdapter(chartAdapter);
    }

    /**
     * In the attribute array, index 3 is attr_chart_period_selected_bg and index 5 is
     * attr_chart_tab_text_color. Every tab gets the same background and colour state list, so only
     * the selected state tells them apart.
     */
    @SuppressLint("ResourceType")
    void initPeriodButtons(View fundView) {
        styledAttributes = getTheme().obtainStyledAttributes(
                new int[]{com.sollenex.android.stockchart.R.attr.attr_chart_border_color, com.sollenex.android.stockchart.R.attr.attr_chart_split_color, com.sollenex.android.stockchart.R.attr.attr_chart_text_color, com.sollenex.android.stockchart.R.attr.attr_chart_period_selected_bg, com.sollenex.android.stockchart.R.attr.attr_text_level1_color, com.sollenex.android.stockchart.R.attr.attr_chart_tab_text_color});
        monthButton = (TextView) fundView.findViewById(R.id.month);
        monthButton.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        monthButton.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));
        threeMonthButton = (TextView) fundView.findViewById(R.id.three_month);
        threeMonthButton.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        threeMonthButton.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));
        halfYearButton = (TextView) fundView.findViewById(R.id.half_year);
        halfYearButton.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        halfYearButton.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));
        yearButton = (TextView) fundView.findViewById(R.id.year);
        yearButton.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        yearButton.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));
        // Marks the tab that matches the chartPeriod read from the intent; any value other than
        // the four leaves no tab selected.
        updatePeriodSelection(chartPeriod);
        monthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChartPeriod(30);
            }
        });
        threeMonthButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChartPeriod(90);
            }
        });
        halfYearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChartPeriod(180);
            }
        });
        yearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setChartPeriod(360);
            }
        });
        styledAttributes.recycle();
    }

    /**
     * Shows the last value of each of the first two series times 100. For example, a last value of
     * 0.0523 shows "5.23%". A third line never appears here. An empty or null list leaves the
     * labels unchanged.
     */
    void updateIncomeLabels(List<FundChartData> chartDatas) {
        if (chartDatas == null || chartDatas.size() == 0) {
            return;
        }
        double label1Income = chartDatas.get(0).values.get(chartDatas.get(0).values.size() - 1) *
                100;
        income1View.setTextColor(colorHelper.resolveCode(label1Income));
        income1View.setText(String.format("%.2f", label1Income) + "%");
        // With only one line, the second label is hidden and reset to "--" in the zero colour.
        if (chartDatas.size() < 2) {
            label2Container.setVisibility(View.GONE);
            income2View.setTextColor(colorHelper.resolveCode(0));
            income2View.setText("--");
        } else {
            label2Container.setVisibility(View.VISIBLE);
            TextView label2TitleView = (TextView) label2Container.findViewById(R.id.tv_label2_title);
            label2TitleView.setText(chartDatas.get(1).name + " ");
            double label2Income = chartDatas.get(1).values.get(chartDatas.get(1).values.size() - 1)
                    * 100;
            income2View.setTextColor(colorHelper.resolveCode(label2Income));
            income2View.setText(String.format("%.2f", label2Income) + "%");
        }
    }

    /**
     * Only the growth data is fetched again; the header detail stays as it is.
     */
    void setChartPeriod(int period) {
        chartPeriod = period;
        updatePeriodSelection(period);
        requestGrowth(period);
    }

    /**
     * Selects one tab and bolds its text, clearing the other three. An unknown period falls to
     * default and keeps whatever state the tabs already had.
     */
    private void updatePeriodSelection(int period) {
        switch (period) {
            case 30:
                monthButton.setSelected(true);
                monthButton.setTypeface(null, Typeface.BOLD);
                threeMonthButton.setSelected(false);
                threeMonthButton.setTypeface(null, Typeface.NORMAL);
                halfYearButton.setSelected(false);
                halfYearButton.setTypeface(null, Typeface.NORMAL);
                yearButton.setSelected(false);
                yearButton.setTypeface(null, Typeface.NORMAL);
                break;
            case 90:
                monthButton.setSelected(false);
                monthButton.setTypeface(null, Typeface.NORMAL);
                threeMonthButton.setSelected(true);
                threeMonthButton.setTypeface(null, Typeface.BOLD);
                halfYearButton.setSelected(false);
                halfYearButton.setTypeface(null, Typeface.NORMAL);
                yearButton.setSelected(false);
                yearButton.setTypeface(null, Typeface.NORMAL);
                break;
            case 180:
                monthButton.setSelected(false);
                monthButton.setTypeface(null, Typeface.NORMAL);
                threeMonthButton.setSelected(false);
                threeMonthButton.setTypeface(null, Typeface.NORMAL);
                halfYearButton.setSelected(true);
                halfYearButton.setTypeface(null, Typeface.BOLD);
                yearButton.setSelected(false);
                yearButton.setTypeface(null, Typeface.NORMAL);
                break;
            case 360:
                monthButton.setSelected(false);
                monthButton.setTypeface(null, Typeface.NORMAL);
                threeMonthButton.setSelected(false);
                threeMonthButton.setTypeface(null, Typeface.NORMAL);
                halfYearButton.setSelected(false);
                halfYearButton.setTypeface(null, Typeface.NORMAL);
                yearButton.setSelected(true);
                yearButton.setTypeface(null, Typeface.BOLD);
                break;
            default:
                break;
        }
    }

    /**
     * The top view is inflated against chartContainer for its layout params but not attached, then
     * added explicitly. While a chart point is selected (centerGainValid), date, nav and gain
     * replace the static labels. When it is not, the labels come back and the touch row is hidden.
     * hs300View is hidden on touch and is not shown again in this listener.
     */
    void initChartTopView() {
        FrameLayout topView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.fund_big_chart_top, chartContainer, false);
        income1View = (TextView) topView.findViewById(R.id.tv_label1_income);
        income2View = (TextView) topView.findViewById(R.id.tv_label2_income);
        //标签容器
        label2Container = topView.findViewById(R.id.label2_container);
        label1Container = topView.findViewById(R.id.label1_container);

        final TextView timeView = (TextView) topView.findViewById(R.id.time);
        final TextView navView = (TextView) topView.findViewById(R.id.nav);
        final TextView productView = (TextView) topView.findViewById(R.id.product);
        final TextView hs300View = (TextView) topView.findViewById(R.id.hs300);
        topView.findViewById(R.id.cycle_container);
        final View labelContainer = topView.findViewById(R.id.label_container);
        final View touchContainer = topView.findViewById(R.id.touch_container);

        chartContainer.addView(topView);
        chartView.pointListener = new FundChartView.PointSelectListener() {
            @Override
            public void onPointSelected(String date, String nav, double gain, String
                    gainString, double centerGain, boolean centerGainValid) {
                if (centerGainValid) {
                    timeView.setText(date);
                    navView.setText("净值 " + nav);
                    // Examples: 1.234 gives "+1.23%", -0.5 gives "-0.50%", and NaN gives "--".
                    // Only the numeric part after the prefix is coloured, through the span range
                    // found by indexOf.
                    double value = gain;
                    if (Double.isNaN(value)) {
                        productView.setText("涨幅 " + "--");
                    } else {
                        String gainStr = value > 0 ? "+" + String.format("%.2f", value) + "%" :
                                String.format("%.2f", value) + "%";
                        String centerStr = "涨幅 " + gainStr;
                        SpannableString ss = new SpannableString(centerStr);

                        ForegroundColorSpan span = new ForegroundColorSpan(colorHelper
                                .resolveCode(gain));
                        ss.setSpan(span, ss.toString().indexOf(gainStr), ss.toString().indexOf
                                (gainStr) + gainStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        productView.setText(ss);
                    }
                    hs300View.setVisibility(View.GONE);
                    labelContainer.setVisibility(View.GONE);
                    touchContainer.setVisibility(View.VISIBLE);
                } else {
                    labelContainer.setVisibility(View.VISIBLE);
                    touchContainer.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * 请求基金明细数据
     */
    void requestFundDetail() {
        // Captured so that a response arriving after the user switched funds is ignored in
        // handleResponse.
        final String requestCode = fundCode;
        StockModuleManager.getInstance().getFundApi().fetchFundDetail(fundCode, new
                HostBoundListener(this) {
                    @Override
                    public void onResponse(Object response) {
                        JsonObject result = (JsonObject) response;
                        handleResponse(result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException err) {
                        LogManager.instance.debug(err.getLocalizedMessage());
                    }

                    public void handleResponse(JsonObject result) {
                        if (!TextUtils.equals(requestCode, fundCode)) {
                            return;
                        }
                        try {
                            // Only result_code 0 is applied; a missing or other code is dropped
                            // silently. Parse and bind exceptions are logged and leave the old
                            // header in place.
                            if (result.has("result_code") && result.get("result_code").getAsInt()
                                    == 0) {
                                JsonObject dataObj = result.get("data").getAsJsonObject();
                                fundDetail = GsonHolder.GsonProvider.getInstance().fromJson
                                        (dataObj, FundDetail.class);
                                // fundCode takes the value from the server data, which later
                                // requests and staleness checks then use.
                                fundCode = fundDetail.fd_code;
                                bindFundDetail();
                            }
                        } catch (Exception e) {
                            LogManager.instance.error(e);
                        }
                    }
                });
    }

    /**
     * 请求增长率数据
     *
     * @param period 时间段，月，季，年等
     */
    private void requestGrowth(final int period) {
        // Captured at send time; the check after parsing drops growth data for a fund that is no
        // longer on screen.
        final String requestCode = fundCode;
        StockModuleManager.getInstance().getFundApi().fetchFundGrowth(fundCode, period, new
                HostBoundListener(this) {
                    @Override
                    public void onResponse(Object response) {
                        JsonObject result = (JsonObject) response;
                        handleResponse(result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException err) {
                        LogManager.instance.debug(err.getLocalizedMessage() + ":1");
                    }

                    public void handleResponse(JsonObject result) {
                        // Unlike the detail handler, this parsing has no try/catch; the fundCode
                        // check runs only after the JSON has been parsed.
                        if (result.has("result_code") && result.get("result_code").getAsInt()
                                == 0) {
                            JsonObject dataObj = result.get("data").getAsJsonObject();
                            Growth growth = GsonHolder.GsonProvider.getInstance().fromJson
                                    (dataObj, Growth.class);
                            if (!TextUtils.equals(requestCode, fundCode)) {
                                return;
                            }
                            renderGrowth(growth);
                        }
                    }
                });
    }

    /**
     * 绘制基金走势图
     *
     * @param growth 图中线的数据
     */
    public void renderGrowth(Growth growth) {
        // With no rows or no line definitions, the chart is cleared and redrawn empty; the income
        // labels keep their previous values.
        if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0
                || growth.growthLines == null || growth.growthLines.length == 0) {
            chartAdapter.setLines((List<FundChartData>) null);
            LogManager.instance.debug("has not data");
            chartView.invalidate();
            return;
        }
        // At most three lines are drawn; for example, 5 growthLines give lineCount 3, and the
        // extra lines are ignored.
        int cycleMaxCount = 3;//线图最多数量
        int lineCount = (growth.growthLines.length > cycleMaxCount) ? cycleMaxCount : growth
                .growthLines.length;//线图的数目
        int itemCount = growth.fundNavGrowth.length;//x轴的数目
        FundChartData[] datas = new FundChartData[lineCount];//线所对应的对象
        for (int i = 0; i < datas.length; i++) {
            datas[i] = new FundChartData();
            // The first line, the fund itself, uses chart_line_color; every other line uses
            // chart_average_color. All lines get lineStyle 2.
            if (i == 0) {
                datas[i].lineColor = getResources().getColor(com.sollenex.android.stockchart.R.color
                        .chart_line_color);
            } else {
                datas[i].lineColor = getResources().getColor(com.sollenex.android.stockchart.R.color
                        .chart_average_color);
            }
            if (i == 0) {
                datas[i].lineStyle = 2;
            } else {
                datas[i].lineStyle = 2;
            }
            // Sized for one value per x-axis row; each line's name comes from the matching
            // growthLines entry.
            datas[i].values = new ArrayList<>(itemCount);
            datas[i].name = growth.growthLines[i].lineName;
        }

        // x轴坐标 日期
        for (int i = 0; i < itemCount; i++) {
            // fundNavGrowth每一项的值对应每条线的数据
            JsonObject item = growth.fundNavGrowth[i];
            // Each row holds one value per line under that line's lineKey. A missing or
            // non-numeric value becomes 0, so every series keeps exactly itemCount points aligned
            // with the x axis. The date, nav and percentage of the row are copied into each line's
            // lists, and only when present, so those lists can be shorter.
            for (int j = 0; j < lineCount; j++) {
                //根据每条线的lineKey作为查询条件，得到每条线所对应的值
                JsonElement number = item.get(growth.growthLines[j].lineKey);
                JsonElement date = item.get("date");
                JsonElement nav = item.get("nav");
                JsonElement percentage = item.get("percentage");
                if (number != null) {
                    try {
                        datas[j].values.add(number.getAsDouble());
                    } catch (Exception e) {
                        datas[j].values.add(0d);
                    }
                } else {
                    datas[j].values.add(0d);
                }
                if (date != null) {
                    try {
                        datas[j].dates.add(date.getAsString());
                    } catch (Exception e) {
                        LogManager.instance.error(e);
                    }
                }
                if (nav != null) {
                    try {
                        datas[j].labels.add(nav.getAsString());
                    } catch (Exception e) {
                        LogManager.instance.error(e);
                    }
                }
                if (percentage != null) {
                    try {
                        // The percentage is stored as a fraction, so 12.5 becomes 0.125.
                        datas[j].rawValues.add(percentage.getAsDouble() / 100);
                    } catch (Exception e) {
                        LogManager.instance.error(e);
                    }
                }
            }
        }
        ArrayList<FundChartData> chartDatas = new ArrayList<>();
        for (int i = 0; i < datas.length; i++) {
            chartDatas.add(datas[i]);
        }
        // The lines are handed to the adapter before the labels are updated; both read the same
        // list.
        chartAdapter.setLines(chartDatas);
        updateIncomeLabels(chartDatas);
        // The range spans the first and last rows; if either has no readable date, both ends
        // become empty strings.
        try {
            // 设置x轴起止日期
            chartAdapter.setDateRange(growth.fundNavGrowth[0].get("date").getAsString(),
                    growth.fundNavGrowth[itemCount - 1].get("date").getAsString());
        } catch (Exception e) {
            chartAdapter.setDateRange("", "");
        }
        // The chart is flagged for a full redraw and then invalidated, so the new lines are drawn.
        chartView.setNeedInvalid(true);
        chartView.invalidate();
    }

    /**
     * Prev and next are throttled by isFastClick; close and the fund name toggle are not.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.prvBtnView) {
            if (isFastClick()) {
                return;
            }
            switchFund(-1);
        } else if (id == R.id.nextBtnView) {
            if (isFastClick()) {
                return;
            }
            switchFund(1);
        } else if (id == R.id.close) {
            finishWithResult();
        } else if (id == R.id.fd_name_container) {

            // Toggles the fund list. The arrow turns 180 degrees on each change, so its angle
            // alternates between open and closed.
            int targetVisibility;

            if (fundListContainer.getVisibility() == View.VISIBLE) {
                targetVisibility = View.GONE;
            } else {
                targetVisibility = View.VISIBLE;
            }

            if (targetVisibility != fundListContainer.getVisibility()) {
                expandArrow.setRotation((float) (expandArrow.getRotation() + 180));
            }

            fundListContainer.setVisibility(targetVisibility);


            //设置走势图的宽度
            int screenWidth = DisplayUtils.getScreenWidth(getApplicationContext());

            // The chart width when the list is open. For example, a 1080 px screen, 300 px
            // returned for 100 and a chartMargin of 15 give 1080 - 300 - 30 = 750. When the list
            // is closed, the chart fills the container again.
            int fixWidth = ((int) (screenWidth - com.sollenex.android.commonui.theme2.DisplayUtils.dipToPx
                    (getApplicationContext(), 100f))) - chartMargin * 2;

            int finalWidth = targetVisibility == View.VISIBLE ? fixWidth :
                    FrameLayout.LayoutParams.MATCH_PARENT;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) chartView
                    .getLayoutParams();
            layoutParams.width = finalWidth;
            layoutParams.leftMargin = chartMargin;
            layoutParams.rightMargin = chartMargin;

            chartView.setLayoutParams(layoutParams);

            chartView.setNeedInvalid(true);
            //设置宽度后需要重新布局，并且绘制
            chartView.requestLayout();
            chartView.invalidate();

        }
    }

    /**
     * 关闭，并回传基金的下标（fundIndex）及图表时间（chartPeriod）
     */
    private void finishWithResult() {
        Intent intent = getIntent();
        intent.putExtra("extra_fund_index", fundIndex);
        intent.putExtra("extra_chart_period", chartPeriod);
        setResult(2001, intent);
        this.finish();
    }

    /**
     * 设置选中的基金
     * @param i -1 上一个，1 下一个
     */
    private void switchFund(int i){
        fundIndex = fundListAdapter.shiftSelection(i);
        fundDetail = fundList.get(fundIndex);
        fundCode = fundDetail.fd_code;
        reloadData();
    }

    /**
     * 判断是否快速点击(左右按钮)
     *
     * @return 小于350毫秒，为快速点击
     */
    private static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 350) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
