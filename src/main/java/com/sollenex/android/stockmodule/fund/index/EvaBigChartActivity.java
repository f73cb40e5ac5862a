/*
 * Shows a fullscreen landscape history chart of one metric of an index (PE, PB or ROE) over three
 * years, five years or all history. The item, metric and starting period come from the launching
 * intent. onCreate fills the header, builds the chart view and its adapter, themes and wires the
 * period tabs, and then fetches the chosen period. loadData requests the history for a metric and
 * period, caches the parsed Growth in that period's field, and passes it to renderGrowth only if
 * that period is still selected. renderGrowth turns the response into one series plus up to three
 * labelled reference lines and redraws the chart, while touch callbacks from the chart swap those
 * labels for the touched point's x and y text.
 */
package com.sollenex.android.stockmodule.fund.index;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartData;
import com.sollenex.android.stockmodule.fund.index.adapter.ChartAdapter;
import com.sollenex.android.stockmodule.fund.index.model.Growth;
import com.sollenex.android.stockmodule.fund.index.model.IndexEvaRankRsp;
import com.sollenex.android.stockmodule.fund.index.views.ChartView;
import com.sollenex.android.stockmodule.util.FundApi;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.gear.util.TextFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaBigChartActivity extends StockModuleBaseActivity{
    final String pageKey = "eva_detail";

    ChartAdapter chartAdapter;

    String indexCode;

    PrivilegeConfig dataHelper = PrivilegeConfig.getInstance();

    IndexEvaRankRsp.ItemsBean itemData;
    AutoResizeTextView nameView;
    DINTextView peView;
    DINTextView typeView;
    DINTextView codeView;
    DINTextView timeView;
    ImageView closeButton;
    DINTextView dangerView;
    DINTextView midView;
    DINTextView changeView;
    LinearLayout labelContainer;
    FrameLayout chartContainer;
    TextView threeYearTab;
    TextView fiveYearTab;
    TextView allYearTab;
    TextView touchValueNameView;
    LinearLayout cycleContainer;
    DINTextView yView;
    DINTextView xView;
    LinearLayout touchContainer;
    ProgressBar loadMoreProgress;

    /**
     * Parsed responses cached per period. Each stays null until its request succeeds, and a tab
     * tap renders the cached value instead of requesting again.
     */
    private Growth threeYearGrowth;
    private Growth fiveYearGrowth;
    private Growth allYearGrowth;

    /**
     * Period key, one of "3y", "5y" or "all". The initial value is replaced from the intent in
     * onCreate. loadData also writes it, and its callback renders only when the response's period
     * still matches.
     */
    private String selectedYear = "3y";
    /**
     * Metric key, one of "pb", "pe" or "roe". It picks the header label, the request path, the
     * list read from the response and the touch label; any other value matches none of these
     * switches.
     */
    private String chartType = "pe";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and fullscreen flags are set before super.onCreate and setContentView,
        // because a window feature cannot be requested once content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);

        // The intent must carry the item, the period and the metric; itemData is dereferenced at
        // once for its index code.
        itemData = getIntent().getParcelableExtra("eva_detail_data_key");
        selectedYear = getIntent().getStringExtra("select_year");
        chartType = getIntent().getStringExtra("eva_detail_chart_type");
        indexCode = itemData.index_code;

        // The layout must be set before bindViews can find the views, and setupHeader and
        // setupChart need the bound views, so these calls keep this order.
        setContentView(R.layout.eva_big_chart);
        bindViews();
        setupHeader();
        setupChart();

        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On a fresh instance no growth is cached yet, so this reaches loadData. A period other
        // than the three keys loads nothing.
        switch (selectedYear) {
            case "3y":
                if (threeYearGrowth != null) {
                    renderGrowth(threeYearGrowth);
                } else {
                    loadData(chartType, selectedYear);
                }
                break;
            case "5y":
                if (fiveYearGrowth != null) {
                    renderGrowth(fiveYearGrowth);
                }else{
                    loadData(chartType, selectedYear);
                }
                break;
            case "all":
                if (allYearGrowth != null) {
                    renderGrowth(allYearGrowth);
                }else{
                    loadData(chartType, selectedYear);
                }
                break;
        }
    }

    private void bindViews(){
        nameView = (AutoResizeTextView) findViewById(R.id.fd_name);
        peView = (DINTextView) findViewById(R.id.tv_pe);
        typeView = (DINTextView) findViewById(R.id.tv_type);
        codeView = (DINTextView) findViewById(R.id.fd_code);
        timeView = (DINTextView) findViewById(R.id.fd_time);
        closeButton = (ImageView) findViewById(R.id.close);
        dangerView = (DINTextView) findViewById(R.id.tv_danger);
        midView = (DINTextView) findViewById(R.id.tv_mid);
        changeView = (DINTextView) findViewById(R.id.tv_changce);
        labelContainer = (LinearLayout) findViewById(R.id.label_container);
        chartContainer = (FrameLayout) findViewById(R.id.fd_chart);
        threeYearTab = (TextView) findViewById(R.id.tv_thr);
        fiveYearTab = (TextView) findViewById(R.id.tv_five);
        allYearTab = (TextView) findViewById(R.id.tv_ten);
        touchValueNameView = (TextView) findViewById(R.id.tv_touch_value_name);
        cycleContainer = (LinearLayout) findViewById(R.id.cycle_container);
        yView = (DINTextView) findViewById(R.id.tv_y);
        xView = (DINTextView) findViewById(R.id.tv_x);
        touchContainer = (LinearLayout)findViewById(R.id.touch_container);
        loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
    }

    /**
     * Fills the name, code, metric label, current value and date from the intent's item, and wires
     * the close button to finish the activity.
     */
    private void setupHeader(){
        nameView.setText(itemData.name);
        codeView.setText(itemData.index_code);

        // For an unmatched metric, the type label is left as it was and the value text stays
        // empty.
        String valueText = "";
        switch (chartType){
            case "pb":
                typeView.setText("PB ");
                valueText = TextFormatter.formatFixed(itemData.pb, 2);
                break;

            case "pe":
                typeView.setText("PE ");
                valueText = TextFormatter.formatFixed(itemData.pe, 2);
                break;

            case "roe":
                typeView.setText("ROE ");
                // ROE arrives as a fraction and is shown as a percentage; for example, 0.1234
                // becomes 12.34 followed by "%".
                valueText = TextFormatter.formatFixed(itemData.roe * 100, 2) + "%";
                break;
        }

        peView.setText(valueText);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // ts is read as epoch milliseconds and formatted as a calendar date in the device's
        // default time zone.
        String datetime = sdf.format(new Date(itemData.ts));
        timeView.setText("时间 " + datetime);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupChart(){
        // The chart view is created before onRefreshRequested, which attaches its point listener.
        // The adapter is attached after the view is added to the container.
        chartView = new ChartView(this);

        onRefreshRequested();

        FrameLayout.LayoutParams chartLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        // Zero top margin and 5dp side margins, converted to pixels for this display.
        chartLayoutParam.topMargin = (int) ChartUtils.dpToPx(this, 0);
        chartLayoutParam.leftMargin = (int) ChartUtils.dpToPx(this, 5);
        chartLayoutParam.rightMargin = (int) ChartUtils.dpToPx(this, 5);

        chartContainer.addView(chartView, chartLayoutParam);

        chartAdapter = new ChartAdapter(this);
        chartView.setAdapter(chartAdapter);
    }

    /**
     * Created in setupChart. loadData and renderGrowth both use it, so setupChart must run before
     * any load.
     */
    private ChartView chartView;
    public TypedArray styledAttrs;
    /**
     * Applies themed backgrounds and text colors to the three period tabs, marks the current
     * period's tab, and installs the tab click listeners and the chart's point listener.
     */
    void onRefreshRequested(){

        final Resources.Theme theme = this.getTheme();

        // The indices read below (3 and 5) are positions in this array: the selected-period
        // background and the tab text color list.
        int[] attrs = new int[] {
                R.attr.attr_chart_border_color,
                R.attr.attr_chart_split_color,
                R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg_unify,
                R.attr.attr_text_level1_color,
                R.attr.attr_chart_tab_text_color,
        };
        // The typed array is recycled at the end of this method, so the public styledAttrs field
        // must not be read after it returns.
        styledAttrs = theme.obtainStyledAttributes(attrs);


        threeYearTab.setBackgroundResource(styledAttrs.getResourceId(3, 0));
        threeYearTab.setTextColor(getResources().getColorStateList(styledAttrs.getResourceId(5, 0)));

        fiveYearTab.setBackgroundResource(styledAttrs.getResourceId(3, 0));
        fiveYearTab.setTextColor(getResources().getColorStateList(styledAttrs.getResourceId(5, 0)));

        allYearTab.setBackgroundResource(styledAttrs.getResourceId(3, 0));
        allYearTab.setTextColor(getResources().getColorStateList(styledAttrs.getResourceId(5, 0)));



        // Maps the period key to the tab index that updateTabSelection takes: 1 for three years, 2
        // for five years, 3 for all.
        switch (selectedYear){
            case "3y":
                updateTabSelection(1);
                break;

            case "5y":
                updateTabSelection(2);
                break;

            case "all":
                updateTabSelection(3);
                break;
        }




        if (selectedYear.equals("all")) {
            allYearTab.setSelected(true);
            allYearTab.setTypeface(null, Typeface.BOLD);
        } else if (selectedYear.equals("5y")) {
            fiveYearTab.setSelected(true);
            fiveYearTab.setTypeface(null, Typeface.BOLD);
        } else {
            if (selectedYear.equals("3y")) {
                threeYearTab.setSelected(true);
                threeYearTab.setTypeface(null, Typeface.BOLD);
            }
        }

        // Each tab records its period, marks itself selected and renders the cached growth. It
        // fetches data only when nothing is cached for that period.
        allYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedYear = "all";
                updateTabSelection(3);

                if (allYearGrowth != null) {
                    renderGrowth(allYearGrowth);
                } else {
                    loadData(chartType, "all");
                }
            }
        });

        fiveYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedYear = "5y";
                updateTabSelection(2);

                if (fiveYearGrowth != null) {
                    renderGrowth(fiveYearGrowth);
                } else {
                    loadData(chartType, "5y");
                }
            }
        });

        threeYearTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // updateTabSelection does not read selectedYear, so setting the period afterwards
                // here gives the same result as in the other two listeners.
                updateTabSelection(1);

                selectedYear = "3y";
                if (threeYearGrowth != null) {
                    renderGrowth(threeYearGrowth);
                } else {
                    loadData(chartType, "3y");
                }
            }
        });

        chartView.pointListener = new ChartView.PointSelectListener() {

            @Override
            public void onSelected(String x, String y) {
                // Puts the touched point's x and y text into the touch row and labels that row
                // with the metric name.
                xView.setText(x);
                String tempText = "";
                switch (chartType){
                    case "pb":
                        tempText = "PB ";
                        break;

                    case "pe":
                        tempText = "PE ";
                        break;

                    case "roe":
                        tempText = "ROE ";
                        break;
                }

                yView.setText(y);
                touchValueNameView.setText(tempText);
            }

            @Override
            public void onSelectedDetail(String x, String y, double value, String pct, double colorValue, boolean showDetail) {
                // While detail is shown, the touch row replaces the reference-line labels;
                // INVISIBLE keeps their space so the layout does not shift. When detail ends, the
                // labels return, except for ROE.
                if (showDetail) {
                    touchContainer.setVisibility(View.VISIBLE);
                    labelContainer.setVisibility(View.INVISIBLE);
                } else {
                    touchContainer.setVisibility(View.GONE);
                    if (!chartType.equals("roe")) {
                        labelContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        styledAttrs.recycle();
    }


    /**
     * Marks exactly one tab selected and bold and the other two unselected and normal, with 1 for
     * three years, 2 for five years and 3 for all. Any other value changes nothing. The selected
     * state picks colors from the state list set in onRefreshRequested.
     */
    private void updateTabSelection(int selected){
        switch (selected){
            case 1:
                threeYearTab.setSelected(true);
                threeYearTab.setTypeface(null, Typeface.BOLD);

                fiveYearTab.setSelected(false);
                fiveYearTab.setTypeface(null, Typeface.NORMAL);

                allYearTab.setSelected(false);
                allYearTab.setTypeface(null, Typeface.NORMAL);
                break;

            case 2:
                threeYearTab.setSelected(false);
                threeYearTab.setTypeface(null, Typeface.NORMAL);

                fiveYearTab.setSelected(true);
                fiveYearTab.setTypeface(null, Typeface.BOLD);

                allYearTab.setSelected(false);
                allYearTab.setTypeface(null, Typeface.NORMAL);
                break;

            case 3:
                threeYearTab.setSelected(false);
                threeYearTab.setTypeface(null, Typeface.NORMAL);

                fiveYearTab.setSelected(false);
                fiveYearTab.setTypeface(null, Typeface.NORMAL);

                allYearTab.setSelected(true);
                allYearTab.setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    /**
     * Shows the spinner, records day as the current period and requests the history of type for
     * the item's index code. A late answer for a tab the user has already left only fills that
     * tab's cache. A tracking event is reported on each call, whatever the request's outcome.
     */
    private void loadData(final String type, final String day) {
        showLoading();
        selectedYear = day;

        // The path has two %s slots, filled with the index code and the period. For example, code
        // ABC and "5y" give /index_eva/pe_history/ABC?day=5y for PE.
        String pageUrl = "";
        switch(type){
            case "pb":
                chartView.setPercentMode(false);
                pageUrl = "/index_eva/pb_history/%s?day=%s";
                break;

            case "pe":
                chartView.setPercentMode(false);
                pageUrl = "/index_eva/pe_history/%s?day=%s";
                break;

            case "roe":
                // ROE switches the chart to percent mode and sets its own zoom factor and value
                // multiplier; PB and PE only turn percent mode off.
                chartView.setPercentMode(true);
                chartView.setZoomFactor(13.5);
                chartView.setValueMultiplier(100);
                pageUrl = "/index_eva/roe_history/%s?day=%s";
                break;
        }

        FundApi.requestWithClient(String.format(pageUrl, itemData.index_code, day), "get", null, new FundApi.FundCallback() {
            @Override
            public void onSuccess(JsonElement resp) {
                if (resp != null && resp.isJsonObject()) {
                    JsonObject dataObj = resp.getAsJsonObject();
                    if (dataObj.has("data")) {
                        JsonObject data = dataObj.get("data").getAsJsonObject();
                        Growth rsp = new Gson().fromJson(data, Growth.class);

                        if (day.equals("3y")) {
                            threeYearGrowth = rsp;
                        } else if (day.equals("5y")) {
                            fiveYearGrowth = rsp;
                        } else if (day.equals("all")) {
                            allYearGrowth = rsp;
                        }
                        // Example: if the user taps 5y and then all before the 5y reply arrives,
                        // selectedYear is already "all", so the 5y reply is cached but not drawn.
                        if (day.equals(selectedYear)) {
                            renderGrowth(rsp);
                        }
                        // Returns without hiding the spinner here; renderGrowth hides it when it
                        // runs.
                        return;
                    }
                }
                // A null, non-object or data-less response hides the spinner and leaves the chart
                // and the caches as they were.
                hideLoading();
            }

            @Override
            public void onFailure() {
                // A failed request leaves that period's cache null, so the next tap on its tab
                // requests it again.
                hideLoading();
                ErrorNotifier.showToast(R.string.net_error);
            }
        }, this);

        // Reported right after the request is dispatched, with the symbol written as "F" followed
        // by the index code.
        TrackEvent event = new TrackEvent(1600, 100);
        event.addProperty("symbol", "F" + itemData.index_code);
        event.addProperty("type", "fund");
        EventFacade.report(event);
    }

    /**
     * Builds one series from the response's list for the current metric, sets the reference-line
     * labels and redraws. A null response clears the series and redraws an empty chart.
     */
    private void renderGrowth(Growth response){

        if (response == null) {
            chartAdapter.setChartSeries(null);
            chartView.updateChart();
            hideLoading();
            return;
        }

        List<Growth.HorizontalLinesBean> horizontalLinesBeans = response.horizontalLinesBeans;
        // The first three lines fill the change, mid and danger labels in that order. The texts
        // are cleared first, so fewer lines leave the remaining labels blank; lines past the third
        // still go to the adapter but get no label.
        if (horizontalLinesBeans != null && horizontalLinesBeans.size() != 0) {
            labelContainer.setVisibility(View.VISIBLE);
            changeView.setText("");
            midView.setText("");
            dangerView.setText("");
            for(int i = 0; i < horizontalLinesBeans.size(); i++){
                Growth.HorizontalLinesBean data = horizontalLinesBeans.get(i);
                switch (i){
                    case 0:
                        changeView.setText(data.lineName + "：" + TextFormatter.formatFixed(data.lineValue, 2));
                        changeView.setTextColor(Color.parseColor(data.lineColor));
                        break;

                    case 1:
                        midView.setText(data.lineName + "：" + TextFormatter.formatFixed(data.lineValue, 2));
                        midView.setTextColor(Color.parseColor(data.lineColor));
                        break;
                    case 2:
                        dangerView.setText(data.lineName + "：" + TextFormatter.formatFixed(data.lineValue, 2));
                        dangerView.setTextColor(Color.parseColor(data.lineColor));
                        break;
                }
            }


        } else {
            // With no reference lines, the labels are hidden. The series cleared here is set again
            // from the response further down.
            chartAdapter.setChartSeries(null);
            labelContainer.setVisibility(View.INVISIBLE);
        }

        // Only the list for the current metric is read. An unmatched metric leaves length at 0 and
        // produces an empty series.
        int length = 0;
        switch (chartType){
            case "pb":
                length = response.indexEvaPbGrowthsBeans.size();
                break;

            case "pe":
                length = response.indexEvaPeGrowthsBeans.size();
                break;

            case "roe":
                length = response.indexEvaRoeGrowthsBeans.size();
                break;
        }

        // The array holds one series, so only the index-0 color is used; the else branches would
        // apply only to a larger array.
        FundChartData[] chartData = new FundChartData[1];

        for (int i = 0; i < chartData.length; i++) {
            chartData[i] = new FundChartData();
            if (i == 0) {
                chartData[i].lineColor = getResources().getColor(R.color.chart_line_color);
            } else {
                chartData[i].lineColor = getResources().getColor(R.color.chart_average_color);
            }
            if (i == 0) {
                chartData[i].lineStyle = 2;
            } else {
                chartData[i].lineStyle = 2;
            }

            // Sets capacity only; values starts empty and is filled in the loop below.
            chartData[i].values = new ArrayList<>(length);
            chartData[i].name = "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String pdate = "";
        double value = 0;
        // Each point adds its formatted date and the same value, unchanged here, to dates,
        // rawValues and values. The three lists therefore keep equal length and order.
        for (int j = 0; j < length; j++) {
            switch (chartType){
                case "pb":
                    Growth.IndexEvaPbGrowthsBean pbBean = response.indexEvaPbGrowthsBeans.get(j);
                    pdate = sdf.format(new Date(pbBean.ts));
                    value = pbBean.pb;
                    break;

                case "pe":
                    Growth.IndexEvaPeGrowthsBean peBean = response.indexEvaPeGrowthsBeans.get(j);
                    pdate = sdf.format(new Date(peBean.ts));
                    value = peBean.pe;
                    break;

                case "roe":
                    Growth.IndexEvaRoeGrowthsBean roeBean = response.indexEvaRoeGrowthsBeans.get(j);
                    pdate = sdf.format(new Date(roeBean.ts));
                    value = roeBean.roe;
                    break;
            }
            chartData[0].rawValues.add(value);
            chartData[0].dates.add(pdate);
            chartData[0].values.add(value);
        }

        ArrayList<FundChartData> list = new ArrayList<>();

        for (int i = 0; i < chartData.length; i++) {
            list.add(chartData[i]);
        }

        // Reference lines are handed to the adapter even when the list is empty or null.
        chartAdapter.setHorizontalLines(response.horizontalLinesBeans);
        chartAdapter.setChartSeries(list);

        // Date labels use the first and last dates; for example, a series of 250 points is
        // labelled with dates[0] and dates[249]. For an empty series, get(0) throws
        // IndexOutOfBoundsException, which is logged and replaced by blank labels.
        try {
            chartAdapter.setDateLabels(chartData[0].dates.get(0), chartData[0].dates.get(chartData[0].dates.size() - 1));
        } catch (Exception er) {
            LogManager.INSTANCE.e(er);
            chartAdapter.setDateLabels("", "");
        }

        chartView.updateChart();
        hideLoading();
    }

    /**
     * The spinner is shown by loadData and hidden by renderGrowth or by the callback's failure and
     * no-data paths.
     */
    private void showLoading() {
        loadMoreProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadMoreProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API level 27 and later, landscape is requested again each time the activity returns
        // to the foreground, and portrait is requested when it leaves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
