/*
 * Shows one index's PE valuation history full screen: onCreate reads an item and a range key from
 * the launching Intent, fills a header with the item's name, code, PE and date, builds the chart
 * and loads the chosen range. Tab clicks go through loadGrowth, which highlights the tab, then
 * either renders a Growth already fetched for that range or requests it through H5Client and
 * caches it. renderGrowth writes the three reference-line labels and feeds one PE series, its
 * dates and the horizontal lines to ChartAdapter before refreshing ChartView. Views must be bound
 * before initHeader and initChart, and initChart must create chartView before initRangeTabs
 * attaches the point listener to it.
 */
package com.sollenex.android.index;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.h5.H5Client;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.index.adapter.ChartAdapter;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.index.model.IndexEvaRankRsp;
import com.sollenex.android.index.views.ChartView;
import com.sollenex.android.stock.fund.FundChart.ChartPoint;
import com.sollenex.android.stockchart.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaBigChartActivity extends BaseActivity {



    /**
     * Per-range Growth caches written only by loadGrowth's success callback; while one is
     * non-null, picking its range renders it without a request.
     */
    private Growth growthThree;

    private Growth growthFive;

    private Growth growthTen;

     final String evaDetailType = "eva_detail";

    /**
     * Obtained and recycled inside initRangeTabs, so it holds no usable values once that method
     * returns.
     */
    public TypedArray styleAttrs;

    IndexEvaRankRsp.ItemsBean evaItem;

    @BindView(R.id.tv_thr)
    TextView tvThr;

    @BindView(R.id.tv_five)
    TextView tvFive;

    @BindView(R.id.tv_ten)
    TextView tvTen;

    @BindView(R.id.fd_chart)
    FrameLayout fdChart;

    @BindView(R.id.fd_code)
    DINTextView fdCode;

    @BindView(R.id.fd_name)
    AutoResizeTextView fdName;

    @BindView(R.id.tv_mid)
    DINTextView tvMid;

    @BindView(R.id.tv_changce)
    DINTextView tvChangce;

    @BindView(R.id.tv_danger)
    DINTextView tvDanger;

    @BindView(R.id.fd_time)
    DINTextView fdTime;

    @BindView(R.id.close)
    ImageView close;

    @BindView(R.id.tv_x)
    DINTextView tvX;

    @BindView(R.id.tv_y)
    DINTextView tvY;

    @BindView(R.id.cycle_container)
    LinearLayout cycleContainer;

    @BindView(R.id.touch_container)
    LinearLayout touchContainer;

    @BindView(R.id.label_container)
    LinearLayout labelContainer;

    @BindView(R.id.load_more_progress)
    ProgressBar loadMoreProgress;

    @BindView(R.id.tv_pe)
    DINTextView tvPe;

    String indexCode;

    private ChartView chartView;

    ChartAdapter chartAdapter;

    ChartScaler prefs = ChartScaler.getInstance();

    /**
     * Range key taken from the Intent; it picks the first highlighted tab and the first load.
     */
    private  String selectedRange = "";

    /**
     * The chosen style is the theme that initRangeTabs later resolves its chart attributes
     * against.
     */
    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        Intent intent = getIntent();
        // The item must be in the Intent: its index_code is read immediately and used in every
        // request.
        evaItem = intent.getParcelableExtra("eva_detail_data_key");
        selectedRange = intent.getStringExtra("pe_history_key");
        indexCode=evaItem.index_code;
        // The layout is set and ButterKnife bound before initHeader and initChart, which both
        // touch bound views.
        setContentView(R.layout.eva_big_chart);
        ButterKnife.bind(this);
        initHeader();
        initChart();
        // The full-screen flag hides the status bar while the chart is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupWindow();
        loadGrowth(selectedRange);

    }

    private void initHeader() {
        fdName.setText(evaItem.name);
        fdCode.setText(evaItem.index_code);
        tvPe.setText(NumberFormatUtil.formatDecimal(evaItem.pe, 2));

        // ts is taken as epoch milliseconds, as Date(long) expects, and printed as year-month-day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        fdTime.setText(""+format.format(new Date(evaItem.ts)));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initChart() {
        chartView = new ChartView(this);
        initRangeTabs();

        // The chart fills the frame except for 5dp side margins, converted to pixels for this
        // screen's density.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = (int) DensityUtil.dp2px(this, 0);
        params.leftMargin = (int) DensityUtil.dp2px(this, 5);
        params.rightMargin = (int) DensityUtil.dp2px(this, 5);
        fdChart.addView(chartView, params);

        // The adapter is created after the view is attached; renderGrowth fills it and calls
        // refresh.
        chartAdapter = new ChartAdapter(this);
        chartView.setAdapter(chartAdapter);
    }

    void initRangeTabs() {
        // Six attributes resolved against the current theme; the indices below refer to this
        // order, so 3 is the selected-period background and 5 the tab text colour list.
        styleAttrs = getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg_unify,
                R.attr.attr_text_level1_color,
                R.attr.attr_chart_tab_text_color});

        tvThr.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        // A colour state list lets the text colour follow the tab's selected state, which is set
        // below and in loadGrowth.
        tvThr.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));

        tvFive.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvFive.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));

        tvTen.setBackgroundResource(styleAttrs.getResourceId(3, 0));
        tvTen.setTextColor(getResources().getColorStateList(styleAttrs.getResourceId(5, 0)));

        // The tab matching the Intent's range starts selected and bold; loadGrowth resets all
        // three tabs on each load.
        if (selectedRange.equals("all")) {
            tvTen.setSelected(true);
            tvTen.setTypeface(null, Typeface.BOLD);
        } else if ( selectedRange.equals("")) {
            tvFive.setSelected(true);
            tvFive.setTypeface(null, Typeface.BOLD);
        } else if (selectedRange.equals("")) {
            tvThr.setSelected(true);
            tvThr.setTypeface(null, Typeface.BOLD);
        }

        tvTen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGrowth("all");
            }
        });

        tvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGrowth("");
            }
        });

        tvThr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGrowth("");
            }
        });

        // Touch mode swaps the reference-line labels for the touch readout; leaving it restores
        // the labels.
        chartView.onPointSelectListener = new ChartView.OnPointSelectListener() {
            @Override
            public void onPointValuesChanged(String date, String pe, double quoteUpDownPercent,
                                             String quoteTime, double mNav, boolean isTouchMode) {
                if (isTouchMode) {
                    touchContainer.setVisibility(View.VISIBLE);
                    labelContainer.setVisibility(View.GONE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    labelContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPointSelected(String x, String y) {
                // Fills the touch readout with the selected point's x and y texts.
                tvX.setText(x);
                tvY.setText(y);
            }
        };
        // Recycled once all six attributes have been read; no later code may read styleAttrs.
        styleAttrs.recycle();
    }

    private static final String RANGE_TEN = "all";

    /**
     * Selects day's tab and clears the others, then renders that range's cached Growth if present;
     * otherwise it requests the data and caches it by range. The tracking event is sent only on
     * the request path, since the cached branches return first.
     */
    private void loadGrowth(final String day) {
        // The progress bar shows before either path; renderGrowth hides it once it has plotted
        // points.
        showLoading();
        if (day.equals("")) {
            tvThr.setSelected(true);
            tvThr.setTypeface(null, Typeface.BOLD);
            tvFive.setSelected(false);
            tvFive.setTypeface(null, Typeface.NORMAL);
            tvTen.setSelected(false);
            tvTen.setTypeface(null, Typeface.NORMAL);

            if (growthThree != null) {
                renderGrowth(growthThree);
                return;
            }
        } else if (day.equals("")) {
            tvThr.setSelected(false);
            tvThr.setTypeface(null, Typeface.NORMAL);
            tvFive.setSelected(true);
            tvFive.setTypeface(null, Typeface.BOLD);
            tvTen.setSelected(false);
            tvTen.setTypeface(null, Typeface.NORMAL);

            if (growthFive != null) {
                renderGrowth(growthFive);
                return;
            }
        } else if (day.equals(RANGE_TEN)) {
            tvThr.setSelected(false);
            tvThr.setTypeface(null, Typeface.NORMAL);
            tvFive.setSelected(false);
            tvFive.setTypeface(null, Typeface.NORMAL);
            tvTen.setSelected(true);
            tvTen.setTypeface(null, Typeface.BOLD);

            if (growthTen != null) {
                renderGrowth(growthTen);
                return;
            }
        }

        // The index code and range go into the path and the day query; day is final because the
        // anonymous callback reads it after this method returns.
        H5Client.request(String.format("/index_eva/pe_history/%s?day=%s",evaItem.index_code,day), "", null, new H5Client.H5Callback() {
            @Override
            public void onSuccess(JsonElement data) {
                // A body that is not an object, or that lacks a data member, is dropped: nothing
                // is cached or rendered.
                if (data == null || !data.isJsonObject()) {
                    return;
                }
                JsonObject jsobj = data.getAsJsonObject();

                if (!jsobj.has("data")) {
                    return;
                }
                JsonObject mainData = jsobj.get("data").getAsJsonObject();

                // Gson maps the members of data onto Growth's fields by name.
                Growth growth = new Gson().fromJson(mainData, Growth.class);

                // Kept under the range it was requested for, so selecting that range again skips
                // the network.
                if (day.equals("")) {
                    growthThree = growth;
                } else if (day.equals("")) {
                    growthFive = growth;
                } else if (day.equals(RANGE_TEN)) {
                    growthTen = growth;
                }
                renderGrowth(growth);
            }

            @Override
            public void onFailure() {
                // Only a toast: the cache stays empty, so choosing the range again repeats the
                // request.
                ToastUtil.show(R.string.net_error);
            }
        }, this);

        TrackEvent event = new TrackEvent(1600, 100);
        // Each request is tracked with the index code as its symbol.
        event.addProperty("symbol", ""+evaItem.index_code);
        event.addProperty("type", "fund");
        EventTracker.getInstance().track(event);
    }

    /**
     * Reference labels come from the first three horizontal_lines entries by position, 0 to
     * tvChangce, 1 to tvMid and 2 to tvDanger, each showing the line name plus its value with two
     * decimals and coloured by parsing line_color; further entries are skipped.
     */
    private void renderGrowth(Growth growth) {

        List<Growth.HorizontalLinesBean> l = growth == null ? null : growth.horizontal_lines;
        for (int i = 0; l != null && i < l.size(); i++) {
            Growth.HorizontalLinesBean b = l.get(i);
            switch (i) {
                case 0:
                    tvChangce.setText(b.line_name +""+ NumberFormatUtil.formatDecimal(b.line_value, 2));
                    tvChangce.setTextColor(Color.parseColor(b.line_color));
                    continue;
                case 1:
                    tvMid.setText(b.line_name +""+ NumberFormatUtil.formatDecimal(b.line_value, 2));
                    tvMid.setTextColor(Color.parseColor(b.line_color));
                    continue;
                case 2:
                    tvDanger.setText(b.line_name +""+ NumberFormatUtil.formatDecimal(b.line_value, 2));
                    tvDanger.setTextColor(Color.parseColor(b.line_color));
                    continue;
                default:
                    continue;
            }
        }

        // With no PE points or no horizontal lines the chart is emptied and redrawn; the label
        // texts, whether set above or earlier, stay as they are.
        if (growth == null || growth.index_eva_pe_growths == null || growth.index_eva_pe_growths.size() == 0 ||
                growth.horizontal_lines == null || growth.horizontal_lines.size() == 0) {
            chartAdapter.setPoints((List<ChartPoint>) null);
            chartView.refresh();
            return;
        }

        // One series only, so lines[0] carries every point; the loop gives index 0 the chart line
        // colour and width 2.
        int lineCount = 1;
        int dataCount = growth.index_eva_pe_growths.size();
        ChartPoint[] lines = new ChartPoint[lineCount];
        for (int i = 0; i < lineCount; ++i) {
            lines[i] = new ChartPoint();

            if (i == 0) {
                lines[i].color= getResources().getColor(R.color.chart_line_color);
            } else {
                lines[i].color= getResources().getColor(R.color.chart_average_color);
            }

            if (i == 0) {
                lines[i].lineWidth = 2;
            } else {
                lines[i].lineWidth = 2;
            }
            lines[i].values = new ArrayList<Double>(dataCount);
            lines[i].name = "";
        }


        // Each PE sample appends to three parallel lists at the same position: rawValues, its
        // formatted date and the plotted values.
        for (int i = 0 ; i < dataCount ; i++) {
            Growth.IndexEvaPeGrowthsBean g = growth.index_eva_pe_growths.get(i);
            lines[0].rawValues.add(g.pe);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            lines[0].dates.add(format.format(new Date(g.ts)));
            lines[0].values.add(g.pe);
        }

        ArrayList<ChartPoint> list = new ArrayList<>();
        for (int i = 0; i < lineCount; ++i) {
            list.add(lines[i]);
        }

        // Lines, then points, then axis labels are handed to the adapter; refresh draws them
        // together.
        chartAdapter.setHorizontalLines(growth.horizontal_lines);

        chartAdapter.setPoints(list);

        try {
            // Axis labels are the first and last dates; if they cannot be read, both become blank.
            chartAdapter.setLabels(lines[0].dates.get(0), lines[0].dates.get(lines[0].dates.size() - 1));
        } catch (Exception e) {
            e.printStackTrace();
            chartAdapter.setLabels("", "");
        }

        chartView.refresh();

        hideLoading();
    }

    @Override
    protected void setStatusBar(boolean lightMode) {
        // intentionally empty
    }

    private void showLoading() {
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading progress indicator.
     */
    private void hideLoading() {
        loadMoreProgress.setVisibility(View.GONE);
    }
}
