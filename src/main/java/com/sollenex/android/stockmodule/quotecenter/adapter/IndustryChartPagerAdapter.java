/*
 * Backs a ViewPager with one page per board type, each showing a title and a SimpleBarChart of the
 * items' insuboutl values. setData stores the map, fills in placeholder data when the map is null
 * or empty, and notifies the pager. Because getItemPosition returns POSITION_NONE, the pages are
 * then rebuilt by instantiateItem. Each page maps its position to a type key, binds that type's
 * list into the chart, and tags the chart and title with the key; the click listeners use that key
 * to look the list up again. Tapping a title opens the plate screen for that type, and tapping a
 * bar opens stock detail for the whole list at the tapped item; both also report a TrackEvent.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.model.IndustryItem;
import com.sollenex.android.stockmodule.quotecenter.fragment.QuoteCenterPlateFragment;
import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarSeries;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.formatter.ValueFormatter;
import com.sollenex.chart.view.SimpleBarChart;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.PrivilegeConfig;
import com.rensara.framework.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 行业板块列表图表
 */
public class IndustryChartPagerAdapter extends PagerAdapter {

    /**
     * Maps each type key to its items. When this adapter builds the map itself, it uses a
     * LinkedHashMap so the order is kept.
     */
    private Map<String, List<IndustryItem>> industryMap;
    /**
     * Assigned only when a bar is tapped, from the chart's context.
     */
    private Context context;

    /**
     * Look up the page title and the tracking property for each type key.
     */
    private Map<String, String> titleMap = new HashMap<>();
    private Map<String, String> boardTypeMap = new HashMap<String, String>();

    private List<String> keys = new ArrayList<>();
    /**
     * Bar geometry in pixels, computed once in initConfig and applied to every chart.
     */
    private int barSpace;
    private int barWidth;
    private int chartPadding;

    public IndustryChartPagerAdapter(Map<String, List<IndustryItem>> list) {

        initConfig();
        setData(list);
    }

    private void initConfig() {
        titleMap.put("", "行业主力净流入(亿)");
        titleMap.put("0003", "概念主力净流入(亿)");
        titleMap.put("AREA", "地区主力净流入(亿)");

        boardTypeMap.put("", "");
        boardTypeMap.put("0003", "");
        boardTypeMap.put("AREA", "");

        Application ctx = AppContext.application;

        int screenWidth = DisplayUtils.getScreenWidthCompat(ctx);

        int contentPadding = (int) DisplayUtils.getAppDimenPixelSize(
                R.dimen.quote_center_padding);

        // A raw pixel value rather than a dp conversion, reserved on both sides of the chart.
        chartPadding = 40;

        contentPadding = contentPadding * 2;

        barWidth = (int) DisplayUtils.dipToPx(ctx, 16);

        // With a screen of 1080 px, contentPadding 30 (doubled to 60), chartPadding 40 (80 for
        // both sides) and barWidth 48, this gives 1080 - 60 - 80 - 288 = 652 px for the gaps.
        int availableWidth = screenWidth - contentPadding - chartPadding * 2 - (barWidth * 6);

        // Six bars leave five gaps, so each gap is 652 / 5 = 130 px.
        barSpace = availableWidth / 5;
    }

    public void setData(Map<String, List<IndustryItem>> list) {
        this.industryMap = list;

        // The default data must be in place before refreshKeys, which reads industryMap directly.
        ensureDefaultData();
        refreshKeys();
        notifyDataSetChanged();
    }

    private void refreshKeys() {
        Set<Map.Entry<String, List<IndustryItem>>> entrys = industryMap.entrySet();
        // keys is rebuilt from scratch in map iteration order.
        keys.clear();
        for (Map.Entry<String, List<IndustryItem>> entry : entrys) {
            keys.add(entry.getKey());
        }
    }

    private void ensureDefaultData() {
        if (industryMap == null || industryMap.size() == 0) {
            // All three type keys share one placeholder list instance.
            industryMap = new LinkedHashMap<>();

            List<IndustryItem> list = createPlaceholderItems();
            industryMap.put("", list);
            industryMap.put("0003", list);
            industryMap.put("AREA", list);
        }
    }

    private List<IndustryItem> createPlaceholderItems() {
        List<IndustryItem> list = new ArrayList<IndustryItem>();
        // Six placeholders, the same bar count that initConfig sizes the gaps for.
        int count = 6;
        for (int i = 0; i < count; i++) {
            IndustryItem item = new IndustryItem();
            item.setIndName("");
            list.add(item);
        }
        return list;
    }

    @Override
    public int getCount() {
        return industryMap == null ? 0 : industryMap.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.stock_rank_industry_chart_item,
                        container,
                        false);
        TextView title = view.findViewById(R.id.title);
        SimpleBarChart chart = view.findViewById(R.id.chartView);

        String type = "";
        // Only positions 0 to 2 map to distinct types. Any other position keeps the initial value,
        // the same type as position 0.
        if (position == 0) {
            type = "";
        } else if (position == 1) {
            type = "0003";
        } else if (position == 2) {
            type = "AREA";
        }

        // data is null when the map lacks this key; bindChart then returns and the chart stays
        // empty.
        List<IndustryItem> data = industryMap.get(type);
        title.setText(titleMap.get(type));

        bindChart(chart, data, type);
        // The tag is read back in onBarClick to find this page's list.
        chart.setTag(type);

        View wrapper = view.findViewById(R.id.title_wrapper);
        wrapper.setTag(type);
        final String pageType = type;
        wrapper.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View view) {
                Bundle args = new Bundle();
                // The target fragment receives the page's type and orders by the same insuboutl
                // field the chart plots.
                args.putString("arg_page_type", pageType);
                args.putString("arg_order_by", "insuboutl");
                view.getContext().startActivity(com.sollenex.android.stockmodule.StockSingleFragmentActivity.createIntentWithParams(
                        view.getContext(),
                        QuoteCenterPlateFragment.class,
                        args));

                TrackEvent event = new TrackEvent(2800, 37);
                event.addProperty("board_type", boardTypeMap.get(pageType));
                EventFacade.report(event);
            }
        });

        // The view must be added to the container and returned as the page object for
        // isViewFromObject to match it.
        container.addView(view);
        return view;
    }

    private void bindChart(SimpleBarChart chart, List<IndustryItem> list, String type) {
        if (list == null || list.size() == 0) {
            return;
        }

        List<BarEntry> data = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            IndustryItem indexChart = list.get(i);
            Double insuboutl = indexChart.getInsuboutl();
            // A missing inflow value is drawn as a zero-height bar rather than skipped, so bar
            // indexes stay aligned with list indexes.
            if (insuboutl == null) {
                insuboutl = 0.0;
            }
            data.add(new BarEntry(indexChart.getIndName(), insuboutl.floatValue()));
        }

        BarSeries dataSet = new BarSeries("", data);
        // Rise and fall colours come from resolveCode with a positive and a negative sample.
        dataSet.setRiseColor(PrivilegeConfig.getInstance().resolveCode(1));
        dataSet.setFallColor(PrivilegeConfig.getInstance().resolveCode(-1));

        List<BarSeries> dataSets = new ArrayList<>();

        dataSets.add(dataSet);

        BarData mData = new BarData(dataSets);

        float radius = (float) DisplayUtils.dipToPx(AppContext.application, 4);
        // Of the eight radius values, the first four are set to 4 dp and the last four are zero.
        chart.setRectRad(new float[] { radius, radius, radius, radius, 0, 0, 0, 0 });
        chart.setData(mData);
        chart.initChart();
        chart.getLegend().disable();

        // One x grid slot per bar, with no extra space at either end.
        chart.getXGrid().setCount(dataSet.getEntries().size());
        chart.getXGrid().setStartSpace(0f);
        chart.getXGrid().setEndSpace(0f);

        chart.getXLabel().setTopMargin(15);
        chart.getXLabel().setBottomMargin(5);
        chart.getXLabel().getPaint().setTextSize(DisplayUtils.dipToPx(chart.getContext(), 12));

        chart.setPadding(chartPadding);
        chart.setBarSpace(barSpace);
        chart.setGroupSpace(0);
        // Bar labels are limited to four characters.
        chart.setMaxXLabelTextLength(4);
        // Bars are drawn in reverse order, and onBarClick reverses its stock list to match.
        chart.setReverseDrawing(true);
        chart.refreshLayout();
        chart.setDrawValueText(true);
        chart.setLabelTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color,
                AppContext.application.getTheme()));
        chart.setValueTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color,
                AppContext.application.getTheme()));
        chart.setBarWidth(barWidth);
        chart.setZeroLineColor(ResourceUtil.getThemeColor(R.attr.attr_line,
                AppContext.application.getTheme()));
        chart.getYLabel().setFormatter(new ValueFormatter() {
            @Override
            public String format(float value) {
                return "";
            }
        });

        chart.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueTextFormatter() {
            @Override
            public String format(float value) {
                // The value is divided by 100000000 before formatting. The loop then strips
                // trailing zeros one at a time and, on reaching the decimal point, drops it and
                // stops: "12.50" becomes "12.5", and "3.00" becomes "3.", then "3".
                String text = String.format("", value / 100000000);
                // strip trailing zeros, then the decimal point
                while (true) {
                    boolean flag = text.endsWith(".");
                    if (text.endsWith("0") || flag) {
                        text = text.substring(0, text.length() - 1);
                        if (flag) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                return text;
            }
        });

        chart.setOnBarClickListener(new SimpleBarChart.OnBarClickListener() {
            @Override
            public void onBarClick(SimpleBarChart chart, int position) {
                // A second tap within 500 ms of the previous one is ignored.
                if (isDoubleClick()) {
                    return;
                }

                // A position of -1 is ignored before any list lookup.
                if (position == -1) {
                    return;
                }

                // The type is read from the chart's tag, so the lookup uses whatever map setData
                // last stored.
                String type = (String) chart.getTag();
                IndustryItem industryItem =
                        industryMap.get(type).get(position);
                // Items with an empty name are ignored and open nothing.
                if (TextUtils.isEmpty(industryItem.getIndName())) {
                    return;
                }

                ArrayList<Stock> stocks = new ArrayList<>();
                for (int i = 0; i < industryMap.get(type).size(); i++) {
                    IndustryItem industry = industryMap.get(type).get(i);
                    // Inserting each stock at index 0 builds the list in reverse order of
                    // industryMap.
                    stocks.add(0, new Stock(industry.getIndName(), industry.getIndCode()));
                }

                context = chart.getContext();
                //因为stocks反转了
                int reversePos = stocks.size() - 1 - position;

                StockDetailNavigator.openStockDetailList(context,
                        stocks,
                        reversePos,
                        "extra_come_from_type",
                        StockCodeMapper.getIndexCode(type),
                        null);

                TrackEvent event = new TrackEvent(2800, 38);
                event.addProperty("board_type", boardTypeMap.get(type));
                event.addProperty("board_name", industryItem.getIndName());
                EventFacade.report(event);
            }
        });

        chart.postInvalidate();
    }

    /**
     * Static, so the debounce window is shared by every adapter instance.
     */
    private static long lastClickTime;

    /**
     * Returns false only when more than 500 ms have passed since the last call. Every call updates
     * lastClickTime, so taps at 0, 300 and 900 ms give true, true, true, because each gap is 500
     * ms or less.
     */
    public static boolean isDoubleClick() {
        boolean isDoubleClick = true;
        final long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 500) {
            isDoubleClick = false;
        }
        lastClickTime = currentTime;
        return isDoubleClick;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and recreate every page after
        // notifyDataSetChanged, so new data from setData is shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check is enough.
        return object == view;
    }
}
