/*
 * Shows the details of one K-line bar picked by a touch index: time, open, high, low, close,
 * percent change, volume, amount, turnover rate and after-hours volume and amount. initViews
 * inflates the layout and binds the text views once. Each updateInfo call clamps the index,
 * colours prices against the previous bar's close and shows or hides rows based on stock type and
 * period. The shown bar is kept so a click on the minute-history row can hand it to the registered
 * listener.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.util.ChartPeriodMapper;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.List;

public class ChartKlineInfoView extends LinearLayout{

    /**
     * Bound once in initViews; updateInfo rewrites their text on each call.
     */
    private TextView timeView,
               openView,
               highView,
               lowView,
               volumeView,
               amountView,
               percentView,
               closeView,
               inView,
               afterVolumeView,
               afterAmountView;
    private LinearLayout historyLayout;
    /**
     * Bar last shown by updateInfo; the history click passes it to the listener and it stays null
     * until a non-empty update.
     */
    private KlineData currentKlineData;


    private MinuteHistoryListener minuteHistoryListener;

    public KlineData getCurrentKlineData() {
        return currentKlineData;
    }

    public ChartKlineInfoView(Context context) {
        this(context, null);
    }

    public ChartKlineInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartKlineInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        // Inflates with this view as parent, so the layout's views are found with this view's
        // findViewById.
        inflate(context, R.layout.small_chart_current_kline_info_kechuang,this);
        historyLayout = findViewById(R.id.ll_minute_history);
        historyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click does nothing until a bar has been shown and a listener is registered.
                if (currentKlineData != null && minuteHistoryListener != null) {
                    minuteHistoryListener.onMinuteHistoryClick(currentKlineData);
                }
            }
        });
        // 时间
        timeView = findViewById(R.id.current_kline_time);
        // 开
        openView = findViewById(R.id.current_kline_open);
        // 高
        highView = findViewById(R.id.current_kline_high);
        // 低
        lowView = findViewById(R.id.current_kline_low);
        // 换手率
        inView = findViewById(R.id.current_kline_in);
        //盘后量
        afterVolumeView = findViewById(R.id.current_kline_after_volume);
        //盘后额
        afterAmountView = findViewById(R.id.current_kline_after_amount);
        // 量
        volumeView = findViewById(R.id.current_kline_volume);
        // 额
        amountView = findViewById(R.id.current_kline_amount);
        // 收盘价
        closeView = findViewById(R.id.current_kline_close);
        // 涨跌幅
        percentView = findViewById(R.id.current_kline_percent);

        // Any exception stops the remaining typeface calls and is only printed; the views keep
        // working with their default typeface.
        try {
            TypefaceUtil.applyToPaint(closeView.getPaint());
            TypefaceUtil.applyToPaint(percentView.getPaint());
            TypefaceUtil.applyToPaint(timeView.getPaint());
            TypefaceUtil.applyToPaint(openView.getPaint());
            TypefaceUtil.applyToPaint(highView.getPaint());
            TypefaceUtil.applyToPaint(lowView.getPaint());
            TypefaceUtil.applyToPaint(volumeView.getPaint());
            TypefaceUtil.applyToPaint(amountView.getPaint());
            TypefaceUtil.applyToPaint(inView.getPaint());
            TypefaceUtil.applyToPaint(afterVolumeView.getPaint());
            TypefaceUtil.applyToPaint(afterAmountView.getPaint());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * 展示 K 线详细信息
     * @param chartView k线
     * @param verticalLineIndex 手指滑动位置
     */
    public void updateInfo(KlineChartView chartView, int verticalLineIndex, ChartStock stock, ChartPeriodMapper mapper) {
        // With no stock or an empty list only the history row is hidden; the other texts keep
        // their previous values.
        List<KlineData> klineDataList = chartView.getShowData();
        if (stock != null && klineDataList.size()!= 0) {

            // The minute-history entry appears only for day K-lines of stock types that support
            // it.
            if (StockUtils.supportsMinuteHistory(stock.getType()) && mapper.isDayK()) {
                historyLayout.setVisibility(VISIBLE);
            } else {
                historyLayout.setVisibility(GONE);
            }

            if (ChartUtils.hasAfterHours(stock.getType(), stock.sybType)) {
                findViewById(R.id.ll_after_amount).setVisibility(VISIBLE);
                findViewById(R.id.ll_after_volume).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.ll_after_amount).setVisibility(GONE);
                findViewById(R.id.ll_after_volume).setVisibility(GONE);
            }
            // Clamps the touch index into the list: size 50 and index 60 gives 49, and index -3
            // gives 0.
            if (verticalLineIndex >= klineDataList.size()) {
                verticalLineIndex = klineDataList.size() - 1;
            }
            if (verticalLineIndex < 0) {
                verticalLineIndex = 0;
            }
            KlineData currentKlineData = klineDataList.get(verticalLineIndex);
            this.currentKlineData = currentKlineData;
            double yestPrice = currentKlineData.open;
            // The previous bar's index is clamped at 0, so for the first bar the reference price
            // is that bar's own close.
            KlineData yesterdayKlineData = klineDataList.get(verticalLineIndex - 1 < 0 ? 0 : verticalLineIndex - 1 > klineDataList.size() - 1 ? klineDataList.size() - 1 : verticalLineIndex - 1);
            if (yesterdayKlineData != null) {
                yestPrice = yesterdayKlineData.close;
            }
            double open = currentKlineData.open;
            // Open, high and low are coloured by their difference from the previous close through
            // the chart's change colours.
            openView.setTextColor(chartView.getChangeColor(open - yestPrice));
            openView.setText(ChartUtils.formatPrice(stock.getTickSize(), open));
            double high = currentKlineData.high;
            highView.setTextColor(chartView.getChangeColor(high - yestPrice));
            highView.setText(ChartUtils.formatPrice(stock.getTickSize(), high));
            double low = currentKlineData.low;
            lowView.setTextColor(chartView.getChangeColor(low - yestPrice));
            lowView.setText(ChartUtils.formatPrice(stock.getTickSize(), low));

            // Stock types whose amount is hidden show "--" instead of a value.
            if (StockUtils.hideAmount(stock.getType())) {
                amountView.setText("--");
            } else {
                amountView.setText(ChartUtils.formatAmount(currentKlineData.amount));
            }
            String datePat = "yyyy-MM-dd EE";
            // Minute periods add the clock time to the date.
            if (mapper.isCurrentMinute()) {
                datePat = "MM-dd HH:mm EE";
            }
            timeView.setText(ChartUtils.formatTime(datePat, stock.getTimeZone(), currentKlineData.timestamp));
            // Percent and close colours come from PrivilegeConfig, unlike the chart colours used
            // for open, high and low.
            percentView.setTextColor(PrivilegeConfig.getInstance().resolveCode(currentKlineData.percent));
            percentView.setText(StockUtils.formatNumber(currentKlineData.percent, 2, true, true) + "%");
            closeView.setTextColor(PrivilegeConfig.getInstance().resolveCode(currentKlineData.close - yestPrice));
            closeView.setText(ChartUtils.formatPrice(stock.getTickSize(), currentKlineData.close));



            if (inView != null) {
                // Turnover is shown only when amounts are not hidden and the rate is non-null and
                // non-zero: 3.456 becomes "3.46%".
                if (!StockUtils.hideAmount(stock.getType()) && currentKlineData.turnoverRate != null && currentKlineData.turnoverRate != 0) {
                    inView.setText(String.format("%.2f%%", currentKlineData.turnoverRate));
                } else {
                    inView.setText("--");
                }
            }

            if (afterVolumeView != null) {
                // After-hours volume is truncated to a whole number before formatting and gets the
                // type's volume unit.
                afterVolumeView.setText(currentKlineData.getVolumePost() != null ? ChartUtils.formatVolume(stock, currentKlineData.getVolumePost().longValue()) + ChartUtils.getVolumeUnit(stock.getType()) : "--");
            }

            if (afterAmountView != null) {
                if (StockUtils.hideAmount(stock.getType())) {
                    afterAmountView.setText("--");
                } else {
                    afterAmountView.setText(currentKlineData.getAmountPost() != null ? ChartUtils.formatAmount(currentKlineData.getAmountPost()) : "--");
                }
            }

            if (null != volumeView) {
                // Volume comes from getShowDataAt rather than the list element; if that returns
                // null the volume text keeps its previous value.
                currentKlineData = chartView.getShowDataAt(verticalLineIndex);
                if (currentKlineData != null) {
                    double volume = currentKlineData.volume;
                    volumeView.setText(ChartUtils.formatVolume(stock, volume) + ChartUtils.getVolumeUnit(stock.getType()));
                }
            }
        } else {
            historyLayout.setVisibility(GONE);
        }

    }

    /**
     * A single listener is kept; setting another replaces it.
     */
    public void setOnMinuteHistoryClickListener(MinuteHistoryListener listener) {
        this.minuteHistoryListener = listener;
    }

    public interface MinuteHistoryListener{
        /**
         * Receives the bar last shown by updateInfo.
         */
        void onMinuteHistoryClick(KlineData currentKlineData);
    }
}
