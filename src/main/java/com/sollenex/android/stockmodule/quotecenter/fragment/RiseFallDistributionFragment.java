/*
 * Displays a market breadth screen: a bar chart of stock counts per price-change bucket, a set of
 * category counters, four status rows showing one stock each, and a heat gauge. The first
 * onCreateView looks up the views, colors the counters, computes bar spacing from the screen
 * width, draws an eleven-bucket chart with zero counts, and posts a RefreshTask that reposts
 * itself every 3000 ms. The first run always loads; later runs load only while the fragment is not
 * paused and StockUtils.isMarketOpen() is true. loadData fires two independent requests whose
 * callbacks fill the chart, counters and heat gauge, and the status rows. onDestroy clears the
 * Handler, which ends the loop.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rensara.framework.AppContext;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.RiseFallDistribution;
import com.sollenex.android.stockmodule.model.UpDownBreakStockBean;
import com.sollenex.android.stockmodule.quotecenter.activity.ChangeStatisticsActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.RiseFallDistributionActivity;
import com.sollenex.chart.data.BarSeries;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.data.BarData;
import com.sollenex.chart.formatter.ValueFormatter;
import com.sollenex.chart.view.SimpleBarChart;
import com.sollenex.gear.common.util.ActivityLauncher;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 涨跌分布
 *
 */
public class RiseFallDistributionFragment extends ThemedFragment {

    private SimpleBarChart chartView;
    private TextView tagView;
    private TextView timeView;
    private TextView upNameView;
    private TextView downNameView;
    private TextView hardenNameView;
    private TextView nonHardenNameView;
    private TextView flatNameView;
    private TextView dropStopNameView;
    private TextView friedPlateNameView;
    private TextView suspensionNameView;
    private TextView upNumberView;
    private TextView downNumberView;
    private TextView hardenNumberView;
    private TextView nonHardenNumberView;
    private TextView flatNumberView;
    private TextView dropStopNumberView;
    private TextView friedPlateNumberView;
    private TextView suspensionNumberView;

    private RelativeLayout entranceItem1Layout;
    private TextView entranceItem1NameView;
    private TextView entranceItem1ValueView;

    private RelativeLayout entranceItem2Layout;
    private TextView entranceItem2NameView;
    private TextView entranceItem2ValueView;

    private RelativeLayout entranceItem3Layout;
    private TextView entranceItem3NameView;
    private TextView entranceItem3ValueView;

    private RelativeLayout entranceItem4Layout;
    private TextView entranceItem4NameView;
    private TextView entranceItem4ValueView;

    private View hotLayout;
    private TextView hotValueView;
    private ImageView hotProgressView;

    /**
     * Set once in initData in pixels; used both in the barSpace formula and as the chart's padding
     * in drawChart, so the two stay consistent.
     */
    private float chartPadding;
    private float barWidth;
    private float barSpace;
    private View rootView;
    /**
     * resolveCode turns a sign value (1, -1, 0) or a percent into the color used for rising,
     * falling and flat numbers, both on the counters and on the chart bars.
     */
    private PrivilegeConfig themeManager = PrivilegeConfig.getInstance();

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static RiseFallDistributionFragment newInstance() {
        RiseFallDistributionFragment fragment = new RiseFallDistributionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Created with the no-argument constructor, so it is tied to the Looper of the thread that
     * constructs the fragment; it only carries RefreshTask.
     */
    private Handler handler = new Handler();
    /**
     * 0 until the first RefreshTask run sets it to 1; only that first run skips the pause and
     * market-open checks.
     */
    private int loadState = 0;

    /**
     * Set in onActivityCreated; refresh() does nothing until then.
     */
    private Boolean activityCreated = false;
    /**
     * Toggled by onResume and onPause; RefreshTask reads it to skip loads while the fragment is in
     * the background.
     */
    private Boolean paused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is cached, so a recreated view hierarchy reuses the same inflated views and all
        // setup below runs once per fragment instance.
        if (rootView == null) {
            super.onCreateView(inflater, container, savedInstanceState);
            // themedInflater is inherited from ThemedFragment.
            rootView = themedInflater.inflate(R.layout.fragment_rise_fall_distribution, container,
                    false);
            // initViews must run first because initData and bindClickListeners read the fields it
            // fills; reordering these calls would dereference null views.
            initViews();
            initData();
            bindClickListeners();
        }
        return rootView;
    }

    /**
     * Binds every view field from rootView by id; all later methods assume these lookups found
     * their views.
     */
    private void initViews() {
        chartView = (SimpleBarChart) rootView.findViewById(R.id.chartView);
        tagView = (TextView) rootView.findViewById(R.id.tv_tag);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        upNameView = (TextView) rootView.findViewById(R.id.tv_up_name);
        downNameView = (TextView) rootView.findViewById(R.id.tv_down_name);
        hardenNameView = (TextView) rootView.findViewById(R.id.tv_harden_name);
        nonHardenNameView = (TextView) rootView.findViewById(R.id.tv_non_harden_name);
        flatNameView = (TextView) rootView.findViewById(R.id.tv_flat_name);
        dropStopNameView = (TextView) rootView.findViewById(R.id.tv_dropstop_name);
        friedPlateNameView = (TextView) rootView.findViewById(R.id.tv_friedplate_name);
        suspensionNameView = (TextView) rootView.findViewById(R.id.tv_suspension_name);

        upNumberView = (TextView) rootView.findViewById(R.id.tv_up_number);
        downNumberView = (TextView) rootView.findViewById(R.id.tv_down_number);
        hardenNumberView = (TextView) rootView.findViewById(R.id.tv_harden_number);
        nonHardenNumberView = (TextView) rootView.findViewById(R.id.tv_non_harden_number);
        flatNumberView = (TextView) rootView.findViewById(R.id.tv_flat_number);
        dropStopNumberView = (TextView) rootView.findViewById(R.id.tv_dropstop_number);
        friedPlateNumberView = (TextView) rootView.findViewById(R.id.tv_friedplate_number);
        suspensionNumberView = (TextView) rootView.findViewById(R.id.tv_suspension_number);

        entranceItem1Layout = (RelativeLayout) rootView.findViewById(R.id.entrance_item_1);
        entranceItem1NameView = (TextView) rootView.findViewById(R.id.entrance_item_1_name);
        entranceItem1ValueView = (TextView) rootView.findViewById(R.id.entrance_item_1_value);

        entranceItem2Layout = (RelativeLayout) rootView.findViewById(R.id.entrance_item_2);
        entranceItem2NameView = (TextView) rootView.findViewById(R.id.entrance_item_2_name);
        entranceItem2ValueView = (TextView) rootView.findViewById(R.id.entrance_item_2_value);

        entranceItem3Layout = (RelativeLayout) rootView.findViewById(R.id.entrance_item_3);
        entranceItem3NameView = (TextView) rootView.findViewById(R.id.entrance_item_3_name);
        entranceItem3ValueView = (TextView) rootView.findViewById(R.id.entrance_item_3_value);

        entranceItem4Layout = (RelativeLayout) rootView.findViewById(R.id.entrance_item_4);
        entranceItem4NameView = (TextView) rootView.findViewById(R.id.entrance_item_4_name);
        entranceItem4ValueView = (TextView) rootView.findViewById(R.id.entrance_item_4_value);

        hotLayout = rootView.findViewById(R.id.hot_layout);
        hotValueView = (TextView) rootView.findViewById(R.id.hot_value);
        hotProgressView = (ImageView) rootView.findViewById(R.id.hot_progress);
    }

    /**
     * The status string given to each row is passed on to ChangeStatisticsActivity and to the
     * tracking event when the row is tapped.
     */
    private void bindClickListeners() {
        entranceItem1Layout.setOnClickListener(new ChangeStatisticsClickListener("up"));
        entranceItem2Layout.setOnClickListener(new ChangeStatisticsClickListener("down"));
        entranceItem3Layout.setOnClickListener(new ChangeStatisticsClickListener("break"));
        entranceItem4Layout.setOnClickListener(new ChangeStatisticsClickListener("down_open"));

    }

    private void initData() {

        // Counters are colored by sign: 1 for the rising ones, -1 for the falling ones, 0 for flat
        // and suspension.
        upNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(1)));
        hardenNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(1)));
        nonHardenNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(1)));
        friedPlateNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(-1)));
        downNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(-1)));
        dropStopNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(-1)));
        flatNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(0)));
        suspensionNumberView.setTextColor(themeManager.resolveCode(Integer.valueOf(0)));

        // The application context is used for screen width and dip conversion, so the values do
        // not depend on the fragment being attached.
        Application applicationContext = AppContext.application;
        float screenWidth = DisplayUtils.getScreenWidthCompat(applicationContext);
        chartPadding = DisplayUtils.dipToPx(applicationContext, 10);
        // Example of the spacing below: a 1080 px screen with 30 px padding and 48 px bars gives
        // (1080 - 60 - 528) / 10 = 49.2 px between bars.
        barWidth = ChartUtils.dpToPx(getContext(), 16);
        // 两侧留出 padding 后，剩余宽度均分给 11 根柱子之间的 10 个间距
        barSpace = (screenWidth - 2f * chartPadding - barWidth * 11) / 10;

        // Eleven zero-count buckets are drawn up front so the chart has its full layout before the
        // first response arrives.
        List<RiseFallDistribution.ItemsBean> list = buildDistributionItems();

        drawChart(chartView, list);
        // post, not a direct call, so the first load runs on a later message after view creation
        // returns.
        handler.post(new RefreshTask());

    }

    /**
     * Polling loop: each run may load data and always schedules itself again.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            // loadState == 0 forces the first load even when the market is closed or the fragment
            // is paused; after that both conditions must hold.
            if (loadState == 0 || (!paused && StockUtils.isMarketOpen())) {
                loadState = 1;
                loadData();
            }
            // Rescheduling happens on every run, including skipped ones, so the loop keeps ticking
            // while paused; only onDestroy stops it.
            handler.postDelayed(this, 3000);
        }
    }

    /**
     * Builds eleven buckets: index 0 is type 14, index 10 is type 13, and indices 1 to 9 use their
     * own index as type. Names mirror around type 5 ("0"), so types 1 and 9 both read ">7", 4 and
     * 6 both read "0-3".
     */
    private List<RiseFallDistribution.ItemsBean> buildDistributionItems() {
        List<RiseFallDistribution.ItemsBean> list = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            RiseFallDistribution.ItemsBean itemsBean = new RiseFallDistribution.ItemsBean();
            if (i == 0) {
                itemsBean.setType(14);
                itemsBean.setName(getString(R.string.distribution_dropstop));
            } else if (i == 10) {
                itemsBean.setType(13);
                itemsBean.setName(getString(R.string.distribution_harden));
            } else {
                itemsBean.setType(i);
                switch (i) {
                    case 1:
                    case 9:
                        itemsBean.setName(">7");
                        break;
                    case 2:
                    case 8:
                        itemsBean.setName("5-7");
                        break;
                    case 3:
                    case 7:
                        itemsBean.setName("3-5");
                        break;
                    case 4:
                    case 6:
                        itemsBean.setName("0-3");
                        break;
                    case 5:
                        itemsBean.setName("0");
                        break;
                }
            }
            // Every placeholder starts at zero, so the first chart shows empty bars until real
            // counts replace them.
            itemsBean.setCount(0);
            list.add(itemsBean);
        }
        return list;
    }

    /**
     * Marks that refresh() may now load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    /**
     * External trigger for a reload; it bypasses RefreshTask's pause and market checks and leaves
     * loadState untouched.
     */
    public void refresh() {
        if (activityCreated) {
            loadData();
        }
    }

    /**
     * The two requests run independently; each callback calls dismissLoading, so a host refresh
     * indicator is finished by whichever reply arrives first. "top4" is sent with amount 0.
     */
    private void loadData() {
        requestDistribution();
        requestTopStocks("top4", 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * A null result is ignored after dismissing the loading state, leaving the previous values on
     * screen; on error the loading state is dismissed and ErrorNotifier.showError reports the
     * exception.
     */
    private void requestDistribution() {
        StockModuleManager.getInstance().getBasicApi().getRiseFallDistribution(new HostBoundListener<RiseFallDistribution>(this) {
            @Override
            public void onResponse(RiseFallDistribution result) {
                dismissLoading();
                if (result == null) return;
                bindDistribution(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                dismissLoading();
                ErrorNotifier.showError(exception, true);
            }
        });
    }

    /**
     * A null or empty list returns before bindStatusRows, so the rows keep whatever they showed
     * last instead of being reset.
     */
    private void requestTopStocks(final  String status, final int amount) {
        StockModuleManager.getInstance().getBasicApi().getUpDownBreakStocks(status, amount, new HostBoundListener<ArrayList<UpDownBreakStockBean>>(this) {
            @Override
            public void onResponse(ArrayList<UpDownBreakStockBean> stocks) {
                dismissLoading();
                if (stocks == null || stocks.size() == 0) {
                    return;
                }
                bindStatusRows(stocks);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                dismissLoading();
                ErrorNotifier.showError(exception, true);
            }
        });
    }

    /**
     * Placeholder text and the level-3 theme color for a row with no stock; the row background is
     * not touched here.
     */
    private void resetRow(TextView nameView, TextView valueView) {
        nameView.setText("--");
        valueView.setText("--   --");
        valueView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level3_color, getActivity()));
    }

    /**
     * All four rows are reset first so a status missing from the reply shows placeholders. Status
     * 1 to 4 selects row 1 to 4; other statuses are skipped, and a later stock with the same
     * status overwrites an earlier one.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private void bindStatusRows(ArrayList<UpDownBreakStockBean> stockList) {
        // Reset
        resetRow(entranceItem1NameView, entranceItem1ValueView);
        resetRow(entranceItem2NameView, entranceItem2ValueView);
        resetRow(entranceItem3NameView, entranceItem3ValueView);
        resetRow(entranceItem4NameView, entranceItem4ValueView);
        for (UpDownBreakStockBean stock : stockList) {
            TextView nameView = null;
            TextView valueView = null;
            RelativeLayout itemLayout = null;
            switch (stock.getStatus()) {
                case 1:
                    nameView = entranceItem1NameView;
                    valueView = entranceItem1ValueView;
                    itemLayout = entranceItem1Layout;
                    break;
                case 2:
                    nameView = entranceItem2NameView;
                    valueView = entranceItem2ValueView;
                    itemLayout = entranceItem2Layout;
                    break;
                case 3:
                    nameView = entranceItem3NameView;
                    valueView = entranceItem3ValueView;
                    itemLayout = entranceItem3Layout;
                    break;
                case 4:
                    nameView = entranceItem4NameView;
                    valueView = entranceItem4ValueView;
                    itemLayout = entranceItem4Layout;
                    break;
                default:
                    continue;
            }
            if (nameView == null || valueView == null) {
                continue;
            }
            nameView.setText(stock.getName());
            // getChg() is dereferenced directly, so each stock needs a change value; the percent
            // part goes through a nullable formatter.
            valueView.setText(TextFormatter.formatSignedFixed(stock.getChg().doubleValue(), 2)
                    + " " + TextFormatter.formatSignedPercentNullable(stock.getPercent(), 2));
            // A null percent counts as 0, which gives the gray background and the flat color.
            Double percent = stock.getPercent() == null ? 0d : stock.getPercent();
            valueView.setTextColor(themeManager.resolveCode(percent));
            int resId;
            // isVersionChanged swaps the background meaning: when true a positive percent such as
            // 2.5 gets the red background, otherwise the green one; 0 is gray either way.
            if (PrivilegeConfig.getInstance().isVersionChanged()) {
                resId = percent > 0 ? R.attr.attr_quote_center_market_index_red_bg :
                        percent < 0 ? R.attr.attr_quote_center_market_index_grn_bg :
                                R.attr.attr_quote_center_market_index_gray_bg;
            } else {
                resId = percent > 0 ? R.attr.attr_quote_center_market_index_grn_bg :
                        percent < 0 ? R.attr.attr_quote_center_market_index_red_bg :
                                R.attr.attr_quote_center_market_index_gray_bg;
            }
            // resId is a theme attribute, so it is resolved against the current theme before being
            // used as a drawable resource.
            itemLayout.setBackgroundResource(DisplayUtils.getThemeResourceId(resId, getContext().getTheme()));
        }
    }

    /**
     * Types 11 to 18 fill the counters; types 13 and 14 also go to the chart, and any other type
     * goes only to the chart. With a null or empty item list countList stays empty, drawChart
     * returns early and the previous chart stays.
     */
    private void bindDistribution(RiseFallDistribution distribution) {
        tagView.setText(distribution.getTag());
        // The timestamp is passed to Date as milliseconds and shown as month-day hour:minute.
        timeView.setText(DateUtil.formatDate(new Date(distribution.getTimestamp()), "MM-dd HH:mm"));
        List<RiseFallDistribution.ItemsBean> items = distribution.getItems();
        List<RiseFallDistribution.ItemsBean> countList = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (RiseFallDistribution.ItemsBean itemsBean : items) {
                String count = String.valueOf(itemsBean.getCount());
                switch (itemsBean.getType()) {
                    case 11:
                        upNameView.setText(itemsBean.getName());
                        upNumberView.setText(count);
                        break;
                    case 12:
                        downNameView.setText(itemsBean.getName());
                        downNumberView.setText(count);
                        break;
                    case 13:
                        countList.add(itemsBean);
                        hardenNameView.setText(itemsBean.getName());
                        hardenNumberView.setText(count);
                        break;
                    case 14:
                        countList.add(itemsBean);
                        dropStopNameView.setText(itemsBean.getName());
                        dropStopNumberView.setText(count);
                        break;
                    case 15:
                        nonHardenNameView.setText(itemsBean.getName());
                        nonHardenNumberView.setText(count);
                        break;
                    case 16:
                        friedPlateNameView.setText(itemsBean.getName());
                        friedPlateNumberView.setText(count);
                        break;
                    case 17:
                        flatNameView.setText(itemsBean.getName());
                        flatNumberView.setText(count);
                        break;
                    case 18:
                        suspensionNameView.setText(itemsBean.getName());
                        suspensionNumberView.setText(count);
                        break;
                    default:
                        countList.add(itemsBean);
                        break;
                }
            }
        }

        drawChart(chartView, countList);
        bindHeat(distribution);
    }

    /**
     * Null heat shows "--" with the null-state image. Otherwise above 55 is high, below 45 low,
     * and 45 to 55 inclusive middle. The label is rounded, so 44.6 shows "45%" yet is colored as
     * low, and 55.4 shows "55%" and is colored as high.
     */
    private void bindHeat(RiseFallDistribution distribution) {
        if (distribution.getHeat() == null) {
            hotValueView.setText("--");
            hotValueView.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color,
                    getContext()));
            hotProgressView.setImageResource(DisplayUtils.getThemeResourceId(
                    R.attr.attr_quote_center_hot_value_null, getContext().getTheme()));
        } else {
            Double heat = distribution.getHeat();
            hotValueView.setText(Math.round(heat) + "%");
            if (heat > 55) {
                hotValueView.setTextColor(getResources().getColor(R.color.quote_center_hot_value_high));
                hotProgressView.setImageResource(DisplayUtils.getThemeResourceId(
                        R.attr.attr_quote_center_hot_value_high, getContext().getTheme()));
            } else if (heat < 45) {
                hotValueView.setTextColor(getResources().getColor(R.color.quote_center_hot_value_low));
                hotProgressView.setImageResource(DisplayUtils.getThemeResourceId(
                        R.attr.attr_quote_center_hot_value_low, getContext().getTheme()));
            } else {
                hotValueView.setTextColor(getResources().getColor(R.color.quote_center_hot_value_middle));
                hotProgressView.setImageResource(DisplayUtils.getThemeResourceId(
                        R.attr.attr_quote_center_hot_value_middle, getContext().getTheme()));
            }
        }
    }

    /**
     * Removing every callback and message ends the RefreshTask loop, which would otherwise keep
     * reposting after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns without drawing on an empty list or once the fragment is detached. The list is
     * sorted in place with ItemsBean's natural ordering before entries are built.
     */
    private void drawChart(SimpleBarChart chart, List<RiseFallDistribution.ItemsBean> list) {
        if (list == null || list.size() == 0 || getContext() == null) {
            return;
        }
        Collections.sort(list);

        List<BarEntry> yValues = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RiseFallDistribution.ItemsBean data = list.get(i);
            BarEntry barEntryWithValueColor = new BarEntry(data.getName(),
                    data.getCount());
            // Trend mapping: type 5 is flat (0); type 14 and types 1 to 4 fall (-1); type 13 and
            // types 6 to 9 rise (1). Any other type leaves the entry's trend unset.
            if (data.getType() == 5) {
                barEntryWithValueColor.setTrend(0);
            } else if (data.getType() == 14 ||
                    (data.getType() > 0
                            && data.getType() < 5)) {
                barEntryWithValueColor.setTrend(-1);
            } else if (data.getType() == 13 || (
                    data.getType() > 5 &&
                            data.getType() <= 9)) {
                barEntryWithValueColor.setTrend(1);
            }
            yValues.add(barEntryWithValueColor);
        }
        BarSeries dataSet = new BarSeries("", yValues);
        // Rise and fall colors come from the same resolveCode calls as the counters, so bars and
        // numbers share colors; flat bars use a fixed gray.
        dataSet.setRiseColor(themeManager.resolveCode(Integer.valueOf(1)));
        dataSet.setFallColor(themeManager.resolveCode(Integer.valueOf(-1)));
        dataSet.setFlatColor(ContextCompat.getColor(getContext(), R.color.color666666));

        List<BarSeries> dataSets = new ArrayList<>();
        dataSets.add(dataSet);
        float radius = DisplayUtils.dipToPx(getContext(), 4);
        float[] radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};

        chart.setRectRad(radii);
        chart.setLabelTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level1_color,
                getContext().getTheme()));
        chart.setData(new BarData(dataSets));
        chart.initChart();
        chart.getLegend().disable();

        chart.getDrawPaint().setTypeface(FontManager.getMediumTypeface(getContext()));

        // One X grid cell per entry, 11 for the full bucket set, with no extra space at either
        // end.
        chart.getXGrid().setCount(dataSet.getEntries().size());
        chart.getXGrid().setStartSpace(0f);
        chart.getXGrid().setEndSpace(0f);

        chart.getXLabel().setTopMargin(15);
        chart.getXLabel().setBottomMargin(5);

        chart.getXLabel().getPaint().setTextSize(DisplayUtils.dipToPx(chart.getContext(), 10));
        chart.setBarSpace(barSpace);
        chart.setGroupSpace(0);
        chart.setPadding((int) chartPadding);
        // Four characters fit every bucket name built above, such as "5-7".
        chart.setMaxXLabelTextLength(4);
        chart.setMinHeight(DisplayUtils.dipToPx(getContext(), 2));
        // Reverse drawing is why the bar click handler mirrors the index as 10 - posOfEntry.
        chart.setReverseDrawing(true);
        chart.refreshLayout();
        // Value labels above the bars are enabled here; the formatter further down turns them into
        // whole numbers.
        chart.setDrawValueText(true);
        chart.setBarWidth(barWidth);
        chart.setZeroLineColor(
                com.sollenex.android.commonui.util.ResourceUtil.getThemeColor(R.attr.attr_line,
                        chart.getContext().getTheme()));
        chart.getYLabel().setFormatter(new ValueFormatter() {
            @Override
            public String format(float value) {
                // 隐藏 y 轴标签
                return "";
            }
        });

        // Counts are shown as truncated integers, so 12.0 is drawn as "12".
        chart.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueTextFormatter() {
            @Override
            public String format(float value) {
                return String.valueOf((int) value);
            }
        });

        chart.setOnBarClickListener(new SimpleBarChart.OnBarClickListener() {
            @Override
            public void onBarClick(SimpleBarChart chart, int posOfEntry) {
                // -1 means the tap hit no bar.
                if (posOfEntry == -1) {
                    return;
                }
                Bundle bundle = new Bundle();
                // 涨跌 反向了...
                bundle.putInt("pos", 10 - posOfEntry);
                ActivityLauncher.launch(getActivity(), RiseFallDistributionActivity.class, bundle);
            }
        });
        chart.postInvalidate();
    }

    /**
     * Only a LimitUpAndDownStatisticsActivity host has its refresh finished; with any other host
     * or no host the call does nothing.
     */
    protected void dismissLoading() {
        // Parents should handle.
        if (getActivity() != null && getActivity() instanceof LimitUpAndDownStatisticsActivity) {
            ((LimitUpAndDownStatisticsActivity) getActivity()).finishRefresh();
        }
    }

    //入口点击埋点
    public class ChangeStatisticsClickListener extends DebouncedClickListener {

        /**
         * One of "up", "down", "break" or "down_open" as set in bindClickListeners.
         */
        private String statusName = "";

        public ChangeStatisticsClickListener(String status) {
            statusName = status;
        }

        /**
         * Opens ChangeStatisticsActivity for this row's status and then reports a TrackEvent
         * carrying the status as its "name" property.
         */
        @Override
        public void onSingleClick(View view) {
            ChangeStatisticsActivity.start(getContext(), statusName);

            TrackEvent event = new TrackEvent(2800, 92);
            event.addProperty("name", statusName);
            EventFacade.report(event);
        }
    }
}
