/*
 * Shows an index's growth chart with up to three colored lines, a summary label for the latest
 * point and four buttons for 1y, 3y, 5y and 10y ranges. setPage must come before setData: setData
 * stores the code string and, with a page set, asks the page to load one-year trace data and
 * highlights the 1y button; a range click repeats that with the button's tag. bindGrowth rebuilds
 * the chart adapter from the Growth rows. While a point is touched, the chart's value listener
 * swaps the summary label for a panel of that point's values, and dragging stops the parent from
 * intercepting touches.
 */
package com.sollenex.fund.quoation.detail.widget.indexdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.chart.ChartSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.GradientLineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.LineChartView;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ColorAxis;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.R;
import com.sollenex.fund.quoation.detail.index.IndexDetailPage;

import java.util.ArrayList;

public class IndexDetailChartView extends ConstraintLayout implements PageBinder<IndexDetailPage, String> {

    private IndexDetailPage page;
    private String data;

    private GradientLineChartView chartView;
    private LinearLayout riseLabel;
    private TextView label1Date;
    private TextView label1Nav;
    private TextView label1Per;
    /**
     * Summary label views sit in fixed slots, 0 percent, 1 nav and 2 date, and valueViews uses the
     * same order; bindGrowth writes to both by these indices.
     */
    private TextView[] labelViews = new TextView[3];
    private LinearLayout touchContainer;
    private TextView timeLabel;
    private TextView navLabel;
    private TextView perLabel;
    private TextView[] valueViews = new TextView[3];
    protected TextView oneYearButton;
    protected TextView threeYearButton;
    protected TextView fiveYearButton;
    protected TextView tenYearButton;

    public IndexDetailChartView(Context context) {
        super(context);
        initView();
    }

    public IndexDetailChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexDetailChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.index_detail_chart, this,true);
        bindViews(view);
        oneYearButton.setOnClickListener(timeClickListener);
        threeYearButton.setOnClickListener(timeClickListener);
        fiveYearButton.setOnClickListener(timeClickListener);
        tenYearButton.setOnClickListener(timeClickListener);
    }

    private void bindViews(View itemView){
        chartView = itemView.findViewById(R.id.index_gradient_chart_view);
        // While the user drags across the chart, the parent is told not to intercept touches, so a
        // scrolling container does not take the gesture; releasing the drag hands interception
        // back.
        chartView.touchListener = new LineChartView.OnDragStateListener() {
            @Override
            public void onDragStateChanged(boolean dragging) {
                getParent().requestDisallowInterceptTouchEvent(dragging);
            }
        };
        riseLabel = itemView.findViewById(R.id.rise_label);
        label1Date = itemView.findViewById(R.id.tv_label1_date);
        label1Nav = itemView.findViewById(R.id.tv_label1_nav);
        label1Per = itemView.findViewById(R.id.tv_label1_per);
        labelViews[0] = label1Per;
        labelViews[1] = label1Nav;
        labelViews[2] = label1Date;
        touchContainer = itemView.findViewById(R.id.touch_container);
        timeLabel = itemView.findViewById(R.id.time);
        navLabel = itemView.findViewById(R.id.nav);
        perLabel = itemView.findViewById(R.id.per);
        valueViews[0] = perLabel;
        valueViews[1] = navLabel;
        valueViews[2] = timeLabel;
        oneYearButton = itemView.findViewById(R.id.btn_growth_1y);
        threeYearButton = itemView.findViewById(R.id.btn_growth_3y);
        fiveYearButton = itemView.findViewById(R.id.btn_growth_5y);
        tenYearButton = itemView.findViewById(R.id.btn_growth_10y);
        // Each range button carries its range string under this tag key; timeClickListener reads
        // it back and selectTimeRange switches on the same strings.
        oneYearButton.setTag(R.string.index_detail_page_chart_time_tag, "1y");
        threeYearButton.setTag(R.string.index_detail_page_chart_time_tag, "3y");
        fiveYearButton.setTag(R.string.index_detail_page_chart_time_tag, "5y");
        tenYearButton.setTag(R.string.index_detail_page_chart_time_tag, "10y");
    }


    @Override
    public void setData(String data) {
        this.data = data;
        // Without a page nothing loads here, and a later setPage does not retry, so the page must
        // be set first.
        if (page != null){
            page.loadTraceData(data, "1y");
            selectTimeRange("1y");
        }
    }

    @Override
    public void setPage(IndexDetailPage page) {
        this.page = page;
    }

    /**
     * Rebuilds the chart from a Growth result. Each call installs a fresh ColorAxis adapter, so
     * earlier series are dropped; null or empty rows or lines clear the chart and leave the labels
     * untouched.
     */
    public void bindGrowth(Growth growth){
        ColorAxis adapter = new ColorAxis();
        chartView.setAdapter(adapter);
        if (growth == null
                || growth.symbolNavGrowth == null
                || growth.symbolNavGrowth.length == 0
                || growth.growthLines == null
                || growth.growthLines.length == 0){
            adapter.setSeries(null);
            chartView.updateFromAdapter();
            return;
        }

        // At most three lines are drawn: with five growth lines only the first three become
        // series, and line_colors must hold at least that many colors.
        int length = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;
        int count = growth.symbolNavGrowth.length;
        ChartSeries[] series = new ChartSeries[length];
        for (int i = 0; i < length; i++){
            series[i] = new ChartSeries();
            series[i].color = ResourceUtil.getIntArray(R.array.line_colors)[i];
            if (i == 0){
                series[i].width = 4;
            } else {
                series[i].width = 2;
            }
            // Capacity matches the row count, since each row that parses adds one value per
            // series.
            series[i].data = new ArrayList<>(count);
        }
        // The summary label shows the latest row, index count - 1; the sign of its percent also
        // picks the color reused for the nav text.
        double last = growth.symbolNavGrowth[count -1].get("gr_per").getAsDouble();
        int labelColor = applyChangeStyle(labelViews[0], last, true);

        // A missing or non-numeric gr_nav on the latest row shows "--" instead of failing the
        // whole bind.
        try {
            double labelNavValue = growth.symbolNavGrowth[count -1].get("gr_nav").getAsDouble();
            labelViews[1].setText(NumberFormatUtils.formatFixed2(labelNavValue));
        } catch (Exception e){
            labelViews[1].setText("--");
        }
        labelViews[1].setTextColor(labelColor);
        String labelTime = growth.symbolNavGrowth[count -1].get("date").getAsString();
        labelViews[2].setText(labelTime);

        // For every row and every line, append that line's value under its lineKey, using 0 when
        // absent, plus the row's date, gr_per and gr_nav, which are the same for all series. Blank
        // or 0 placeholders keep a missing field from shifting later points.
        for (int i = 0; i < count; i++){
            try {
                JsonObject json = growth.symbolNavGrowth[i];
                for (int k = 0; k < length; k++){
                    JsonElement perEl = json.get(growth.growthLines[k].lineKey);
                    JsonElement dateEl = json.get("date");
                    JsonElement navEl = json.get("gr_nav");
                    JsonElement perRatio = json.get("gr_per");
                    if (perEl != null){
                        double value = perEl.getAsDouble();
                        series[k].data.add(value);
                    }else { // 如果当前值为空，用0占位
                        series[k].data.add(0d);
                    }
                    if (dateEl != null){
                        series[k].xnames.add(dateEl.getAsString());
                    }else {
                        series[k].xnames.add("");
                    }
                    if (perRatio != null){
                        series[k].percentage.add(perRatio.getAsDouble());
                    }else {
                        series[k].percentage.add(0d);
                    }
                    if (navEl != null) {
                        series[k].navs.add(navEl.getAsString());
                    } else {
                        series[k].navs.add("");
                    }
                }
            }catch (Exception e){
                // A value that cannot be read ends the loop; the points appended so far are kept
                // and drawn.
                Logger.d(e);
                break;
            }
        }

        // Series are passed in reverse, so the thick first line comes last in the list: with three
        // lines the order is series 2, 1, 0.
        ArrayList<ChartSeries> showSeries = new ArrayList<>();
        for (int i = length - 1; i >= 0; i--){
            showSeries.add(series[i]);
        }
        adapter.setSeries(showSeries);
        // End labels come from the first and last row dates; if either read fails, both are blank.
        try {
            JsonObject jsonObject = growth.symbolNavGrowth[0];
            String timeStart = jsonObject.get("date").getAsString();
            jsonObject = growth.symbolNavGrowth[count -1];
            String timeEnd = jsonObject.get("date").getAsString();
            adapter.setEndLabels(timeStart, timeEnd);
        }catch (Exception e){
            Logger.d(e);
            adapter.setEndLabels("", "");
        }
        chartView.valueListener = new LineChartView.OnValueSelectedListener() {
            @Override
            public void onNavValueSelected(String navDate, String formatQuote, double rise, boolean isShow) {
                // While a point is selected, the touch panel shows its date, change and nav and
                // the summary label is hidden; when selection ends, the two swap back.
                if (isShow){
                    valueViews[2].setText(navDate);
                    // rise is divided by 100 before formatting, so 2.5 is passed as 0.025; the
                    // sign, and thus the color, is unchanged.
                    int color = applyChangeStyle(valueViews[0], rise / 100, true);
                    String nav = "--";
                    try{
                        // A quote that does not parse as a number leaves nav as "--".
                        nav = NumberFormatUtils.formatFixed2(Double.parseDouble(formatQuote));
                    } catch (Exception e){

                    }
                    valueViews[1].setText(nav);
                    valueViews[1].setTextColor(color);
                    touchContainer.setVisibility(VISIBLE);
                    riseLabel.setVisibility(GONE);
                }else {
                    touchContainer.setVisibility(GONE);
                    riseLabel.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onValueSelected(String date, double price, double avgPrice, boolean isShow) {

            }
        };
        chartView.setGradientEnabled(true);
        chartView.updateFromAdapter();

    }

    /**
     * Colors percentView by sign, with the up color above 0, the down color below 0 and the
     * balance color at exactly 0, and writes the value with two decimals. With needSymbol,
     * positives get a leading plus and every value gets a percent sign. Returns the color so
     * callers can tint related text; if a call throws, the error is logged and 0, or the color
     * already chosen, is returned.
     */
    @ColorInt
    public int applyChangeStyle(TextView percentView, double percent, boolean needSymbol) {
        int color = 0;

        try {
            if (percent > 0) {
                color = ResourceUtil.getColor(R.color.dj_fund_up);
            } else if (percent < 0) {
                color = ResourceUtil.getColor(R.color.dj_fund_down);
            } else {
                color = ResourceUtil.getColor(R.color.dj_fund_balance);
            }
            percentView.setTextColor(color);

            if (needSymbol) {
                if (percent > 0) {
                    percentView.setText(String.format(" +%s%%", NumberFormatUtils.formatTwoDecimals(percent)));
                } else {
                    percentView.setText(String.format(" %s%%", NumberFormatUtils.formatTwoDecimals(percent)));
                }
            } else {
                percentView.setText(NumberFormatUtils.formatTwoDecimals(percent));
            }
        } catch (Exception e) {
            Logger.d(e);
        }
        return color;
    }

    /**
     * Reads the clicked button's range tag, highlights that button and asks the page to load trace
     * data for the stored code and that range.
     */
    View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String type = (String) v.getTag(R.string.index_detail_page_chart_time_tag);
            selectTimeRange(type);
            page.loadTraceData(data, type);
        }
    };

    /**
     * Resets all four buttons to the normal text color and normal backgrounds, with rounded ends
     * on the outer two, then gives the chosen one a gray background and the stronger text color.
     * Any string other than 3y, 5y or 10y selects 1y; a null range throws, as switching on a null
     * String does.
     */
    public void selectTimeRange(String range){
        oneYearButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        threeYearButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        fiveYearButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        tenYearButton.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
        oneYearButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_normal));
        threeYearButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
        fiveYearButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_normal));
        tenYearButton.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_normal));
        TextView select;
        switch (range){
            case "3y":
                select = threeYearButton;
                select.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
                break;
            case "5y":
                select = fiveYearButton;
                select.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_center_gray));
                break;
            case "10y":
                select = tenYearButton;
                select.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_right_round_gray));
                break;
            case "1y":
            default:
                select = oneYearButton;
                select.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.bg_left_round_gray));
                break;
        }
        select.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
    }

}
