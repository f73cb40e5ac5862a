/*
 * Drives the full-size kline chart screen by building tabs for the top and bottom indicators and
 * three kline-type buttons (before, normal, after). It routes tab clicks, chart taps and long
 * presses into the chart views inherited from StockChartFragment. Tab clicks and chart taps both
 * end in selectKlineType, which updates topIndicator, bottomIndicators[0] or klineType, rebinds
 * the tab highlights and redraws the chart and mask overlay. A kline-type change also reloads
 * data. onViewCreated must run before onResume and changePeriod, because buildIndicatorTabs clears
 * the wrappers found there, and presses report the touched candle to an optional
 * OnDataPointSelectedListener.
 */
package com.sollenex.android.stockchart.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockchart.view.KlineChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BigChartKlineFragment extends StockChartFragment implements View.OnClickListener {

    /**
     * Rows of indicator tabs that buildIndicatorTabs rebuilds from klineSetting; each child is a
     * TextView whose tag is its indicator name.
     */
    private ViewGroup topIndicatorWrapper;
    private ViewGroup bottomIndicatorWrapper;

    private View klineConfigTypeView;

    private TextView klineTypeBeforeView;
    private TextView klineTypeNormalView;
    private TextView klineTypeAfterView;

    /**
     * Optional receiver for the candle under the finger; handlePress and onPressEnd call it only
     * while the period is a kline period.
     */
    private OnDataPointSelectedListener dataPointListener;

    /**
     * Receives the index and data of the pressed candle from handlePress, and index 0 with null
     * data and a null view when the press ends.
     */
    public interface OnDataPointSelectedListener {
        void onDataPointSelected(int index, KlineData data, KlineChartView chartView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        klineTypeBeforeView = rootView.findViewById(R.id.kline_type_before);
        klineTypeNormalView = rootView.findViewById(R.id.kline_type_normal);
        klineTypeAfterView = rootView.findViewById(R.id.kline_type_after);
        klineConfigTypeView = rootView.findViewById(R.id.big_chart_kline_config_type);

        // Marks the kline-type button whose tag equals the current klineType so the stored type is
        // highlighted on first show; with no matching tag nothing is selected.
        if (rootView.findViewWithTag(klineType) != null) {
            rootView.findViewWithTag(klineType).setSelected(true);
        }
        klineTypeBeforeView.setOnClickListener(this);
        klineTypeNormalView.setOnClickListener(this);
        klineTypeAfterView.setOnClickListener(this);

        // The wrappers must be assigned here, before onResume, because buildIndicatorTabs
        // clears them unconditionally.
        topIndicatorWrapper = rootView.findViewById(R.id.top_indicator_wrapper);
        bottomIndicatorWrapper = rootView.findViewById(R.id.bottom_indicator_wrapper);
        enableKlineMode();

        bindEventViewClickListener();

        if (null != stock) {
            // The pankou view is shown only for an intraday period and a stock type that
            // ChartUtils accepts; otherwise it is hidden.
            if (periodMapper.isIntraday() && ChartUtils.supportsPankou(stock.getType())) {
                stockPankouView.setVisibility(View.VISIBLE);
                applyPankouStock();
            } else {
                stockPankouView.setVisibility(View.GONE);
            }
        }

        // Simple mode replaces the bottom indicators with a fixed four-item list before any tabs
        // are built.
        if (simpleMode) {
            klineChartView.setBottomIndicatorsAndSave(new ArrayList<String>(Arrays.asList("成交量", "MACD", "KDJ", "RSI")), false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Tabs are rebuilt first so that selectKlineType has views to rebind. Passing the current
        // klineType, when it is one of before, normal or after, reaches the early return in the
        // kline-type branch, so resuming restores highlights without reloading data.
        buildIndicatorTabs();
        selectKlineType(this.klineType);

    }

    private void buildIndicatorTabs() {
        // Both rows are cleared and re-inflated on each call, so tabs hidden by bindIndicatorItems
        // reappear on the next rebuild.
        topIndicatorWrapper.removeAllViews();
        bottomIndicatorWrapper.removeAllViews();
        if (klineSetting != null) {
            List<String> topIndicatorList = klineSetting.getTopIndicatorList();
            // A top list holding only a single space means there are no top indicators, so the row
            // and its divider are hidden.
            if (topIndicatorList.size() == 1 && topIndicatorList.contains(" ")) {
                topIndicatorWrapper.setVisibility(View.GONE);
                rootView.findViewById(R.id.big_chart_indicator_divider).setVisibility(View.GONE);
            } else {
                topIndicatorWrapper.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.big_chart_indicator_divider).setVisibility(View.VISIBLE);
                // One fewer tab than list entries is inflated for the top row, and
                // bindIndicatorItems fills tabs from the start of the list; for example, 4 names
                // yield 3 tabs with the last name left out.
                addIndicatorItems(topIndicatorWrapper, topIndicatorList.size() - 1);
                bindIndicatorItems(topIndicatorWrapper, topIndicatorList);
            }
            List<String> bottomIndicatorList = klineSetting.getBottomIndicatorList();
            addIndicatorItems(bottomIndicatorWrapper, bottomIndicatorList.size());
            bindIndicatorItems(bottomIndicatorWrapper, bottomIndicatorList);
        }

        // The config container appears only for kline periods, and in simple mode its kline-type
        // buttons stay hidden.
        if (periodMapper.isKline()) {
            bigKlineConfigContainer.setVisibility(View.VISIBLE);
            if (simpleMode) {
                klineConfigTypeView.setVisibility(View.GONE);
            } else {
                klineConfigTypeView.setVisibility(View.VISIBLE);
            }
        } else {
            bigKlineConfigContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates size tab views without binding them; bindIndicatorItems sets text, tag and listener
     * afterwards.
     */
    private void addIndicatorItems(ViewGroup viewGroup, int size) {
        for (int i = 0; i < size; i++) {
            viewGroup.addView(LayoutInflater.from(getActivity()).inflate(R.layout.item_big_chart_indicator, viewGroup, false));
        }
    }

    @Override
    public void changePeriod(String periodString) {
        // buildIndicatorTabs reads periodMapper, so the tabs and config visibility are rebuilt
        // after the base class applies the new period.
        super.changePeriod(periodString);
        buildIndicatorTabs();
    }

    /**
     * Pairs child i with list entry i. A tab is selected when its name equals topIndicator or
     * bottomIndicators[0], so a name present in both lists is highlighted in both rows. Children
     * past the end of the list lose their tag and listener and are hidden.
     */
    private void bindIndicatorItems(ViewGroup viewGroup, List<String> indicatorList) {
        int indicatorIndex = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (indicatorIndex < indicatorList.size()) {
                String indicatorText = indicatorList.get(indicatorIndex);
                ((TextView) view).setText(indicatorText);
                view.setTag(indicatorText);
                view.setOnClickListener(this);
                if (indicatorText.equals(topIndicator) || indicatorText.equals(bottomIndicators.get(0))) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            } else {
                view.setTag(null);
                view.setSelected(false);
                view.setOnClickListener(null);
                view.setVisibility(View.GONE);
            }
            indicatorIndex++;
        }
    }

    /**
     * Hands an externally owned group to the inherited smallPeriodContainer field.
     */
    public void setContainer(ViewGroup viewGroup) {
        smallPeriodContainer = viewGroup;
    }

    public void setDataPointListener(OnDataPointSelectedListener listener) {
        this.dataPointListener = listener;
    }

    private void bindEventViewClickListener() {
        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventViewClick(float x, float y) {
                if (periodMapper.isKline() && klineChartView != null && klineChartView.getKlineSetting() != null) {
                    // In kline mode, a tap below the top chart height plus the gap cycles bottom
                    // indicator 0, and any other tap cycles the top indicator; both results go
                    // through selectKlineType so the tabs follow.
                    boolean clickBottom = y > klineChartView.getTopChartHeight() + klineChartView.getTopBottomGap();

                    if (clickBottom) {
                        // When checkLevel2Permission returns true, the switch is skipped and the
                        // indicator stays unchanged.
                        if (checkLevel2Permission(x, 0)) {
                            return;
                        }
                        String bottomIndicators = klineChartView.switchBottomIndicator(0).get(0);
                        selectKlineType(bottomIndicators);
                    } else {
                        String topIndicator = klineChartView.switchTopIndicator();
                        selectKlineType(topIndicator);
                    }
                } else if (periodMapper.isIntraday() && stockChartView != null && stockChartView.getKlineSetting() != null) {
                    boolean clickBottom = y > stockChartView.getTopChartHeight() + stockChartView.getTopBottomGap();

                    if (clickBottom) {
                        // Intraday taps act only on the bottom area: they cycle time-sharing
                        // indicator 0 and redraw directly, without touching the tabs.
                        stockChartView.switchTimeSharingIndicator(0);
                        stockChartView.redraw();
                        maskInfoView.refresh();
                        updateIndicatorLabel();
                    }
                }
            }
        });
    }

    /**
     * A bottom-indicator name replaces bottomIndicators[0] and a top-indicator name replaces
     * topIndicator; each branch rebinds its row, pushes the value to the chart and tracks it. The
     * redraw that follows runs in every case.
     */
    private void selectKlineType(String indicatorName) {
        if (klineChartView.isBottomIndicator(indicatorName)) {
            bottomIndicators.set(0, indicatorName);
            bindIndicatorItems(bottomIndicatorWrapper, klineSetting.getBottomIndicatorList());
            klineChartView.setBottomIndicatorsAndSave(this.bottomIndicators, false);

            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put("name", this.bottomIndicators.get(0));
            trackEvent(71, eventProperties);
        } else if (klineChartView.isTopIndicator(indicatorName)) {
            this.topIndicator = indicatorName;
            bindIndicatorItems(topIndicatorWrapper, klineSetting.getTopIndicatorList());
            klineChartView.setTopIndicator(this.topIndicator);

            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put("name", this.topIndicator);
            trackEvent(70, eventProperties);
        }
        klineChartView.redraw();
        maskInfoView.refresh();

        // The kline-type names act like radio buttons: all three are cleared and the matching one
        // is selected, with trackType 1, 2 or 3 for before, normal and after.
        if (indicatorName.equals("before") || indicatorName.equals("normal") || indicatorName.equals("after")) {
            klineTypeBeforeView.setSelected(false);
            klineTypeNormalView.setSelected(false);
            klineTypeAfterView.setSelected(false);
            int trackType = 1;
            if (indicatorName.equals("before")) {
                trackType = 1;
                klineTypeBeforeView.setSelected(true);
            }
            if (indicatorName.equals("normal")) {
                trackType = 2;
                klineTypeNormalView.setSelected(true);
            }
            if (indicatorName.equals("after")) {
                trackType = 3;
                klineTypeAfterView.setSelected(true);
            }

            // Re-selecting the current type stops here after the highlight, skipping the data
            // reload and updateIndicatorLabel.
            if (TextUtils.equals(klineType, indicatorName)) {
                return;
            }

            // A new type resets the chart, refetches data and reports trackType; for example,
            // tapping after while on normal stores after, reloads and calls setPeriod(3).
            this.klineType = indicatorName;
            klineChartView.setKlineType(this.klineType);
            klineChartView.reset();

            refreshChartData(true);
            if (klineCallback != null) {
                klineCallback.setPeriod(trackType);
            }
        }

        updateIndicatorLabel();
    }

    @Override
    public void bindPressListener() {
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float x, float y) {
                // Start and move both refresh the crosshair at the new point and report the candle
                // under it.
                handlePress(x, y);
            }

            @Override
            public void onPressMove(float x, float y) {
                handlePress(x, y);
            }

            @Override
            public void onPressEnd() {
                // On release the mask leaves press mode, the enlarged bitmap is dropped and the
                // chart is redrawn before the listener is told the press ended.
                if (null != klineCallback) {
                    klineCallback.setType(getChartTypeKey());
                }
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();
                klineChartView.setBigBitmap(null);
                klineChartView.redraw();

                if (periodMapper.isKline() && dataPointListener != null && klineChartView != null) {
                    dataPointListener.onDataPointSelected(0, null, null);
                }
            }

            @Override
            public void onPressPause(float x, float y) {
            }
        });

    }

    private void handlePress(float pressX, float pressY) {
        // Without a mask view the press is ignored entirely, including the listener.
        if (maskInfoView == null) {
            return;
        }
        maskInfoView.setIsOnPress(true);
        maskInfoView.setPressEventX(pressX);
        maskInfoView.setPressEventY(pressY);
        maskInfoView.refresh();

        if (periodMapper.isKline() && dataPointListener != null && klineChartView != null) {
            // The x coordinate maps to a visible candle index, whose data goes to the listener
            // together with the chart view.
            int index = klineChartView.getIndexByX(pressX);
            KlineData klineData = klineChartView.getShowDataAt(index);
            dataPointListener.onDataPointSelected(index, klineData, klineChartView);
        }
    }

    @Override
    public void onClick(View v) {
        // Tabs and kline-type buttons carry their name as a tag; surplus tabs hidden by
        // bindIndicatorItems have no listener, so they never reach here.
        selectKlineType(v.getTag().toString());
    }

    public String getPeriod() {
        return periodMapper.getCurrentPeriod();
    }

    public void onChartTap(int groupIndex) {

    }
}
