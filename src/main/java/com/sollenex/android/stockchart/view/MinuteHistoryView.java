/*
 * Shows one past day's intraday minute chart for a stock, with prev, next and close controls and a
 * one-line indicator of time, average, value and volume. bind stores the quote, stock and the
 * day's timestamp, and on its first call builds a chart view, a touch event view and a mask info
 * view stacked in the container. It then asks the data client for that day's minute data, and the
 * loaded list feeds the chart and mask. The indicator shows the last point by default and the
 * pressed point while the user touches the event view. The three controls post a ValueTag on the
 * default EventBus.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.sollenex.android.commonui.widget.AutoResizeTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.api.ChartCallback;
import com.sollenex.android.stockchart.api.ChartDataClient;
import com.sollenex.android.stockchart.holder.ValueTag;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.model.TimeSharingList;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinuteHistoryView extends FrameLayout {
    private FrameLayout chartContainer;
    private View prevLayout;
    private View nextLayout;
    private View closeLayout;
    private TextView prevText, nextText, closeText;
    private AutoResizeTextView indicatorText;
    private TextView emptyText;

    private StockChartView chartView;
    private EventView eventView;
    private MaskInfoView maskInfoView;

    /**
     * Used only for its market time zone when formatting the indicator time.
     */
    private StockQuote quote;
    private ChartStock stock;
    /**
     * The selected day's timestamp, taken from the kline in bind. It is sent with the request and
     * shown in the indicator for every point.
     */
    private long timestamp;
    private int averageColor;

    /**
     * Must be set through setClient before bind, otherwise requestTimeSharing returns without
     * loading anything.
     */
    private ChartDataClient dataClient;

    public MinuteHistoryView(@NonNull Context context) {
        this(context, null);
    }

    public MinuteHistoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinuteHistoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_minute_history, this);
        chartContainer = (FrameLayout) findViewById(R.id.chart_container);
        prevLayout = findViewById(R.id.ll_pre);
        nextLayout = findViewById(R.id.ll_next);
        closeLayout = findViewById(R.id.ll_close);
        prevText = (TextView) findViewById(R.id.tv_pre);
        nextText = (TextView) findViewById(R.id.tv_next);
        closeText = (TextView) findViewById(R.id.tv_close);
        indicatorText = (AutoResizeTextView) findViewById(R.id.tv_indicator);
        emptyText = (TextView) findViewById(R.id.tv_empty);

        // 弹框点击事件初始化
        prevLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stock != null) {
                    // Receivers tell the controls apart only by the code: 1 here, 2 for next and 3
                    // for close. Nothing is posted before bind has set the stock.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ValueTag(stock.getSymbol(), 1));
                }
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stock != null) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ValueTag(stock.getSymbol(), 2));
                }
            }
        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stock != null) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ValueTag(stock.getSymbol(), 3));
                }
            }
        });

        // Colours the average-price part of the indicator text.
        averageColor = getContext().getResources().getColor(R.color.chart_average_color);
    }


    public void setClient(ChartDataClient dataClient) {
        this.dataClient = dataClient;
    }
    /**
     * 查看分时详情
     *
     * @param quote  行情
     * @param stock  当前股票
     * @param kline  选中股票历史某一天的信息
     * @param isFirst  为 true 时向前按钮显示为蓝色
     * @param isLast   为 true 时向后按钮显示为蓝色
     */
    public void bind(StockQuote quote, ChartStock stock, KlineData kline, boolean isFirst, boolean isLast) {
        this.quote = quote;
        // The caller's stock object is changed so the chart starts from the day's high and low;
        // onTimeSharingLoaded replaces them when the loaded list carries its own high and low.
        stock.setHigh(kline.high);
        stock.setLow(kline.low);
        this.stock = stock;
        this.timestamp = kline.timestamp;
        // The child views are built once and reused by later binds. The stock must be assigned
        // first because addChartView and addMaskInfoView pass it on.
        if (chartContainer.getChildCount() == 0) {
            addChartView();
            addEventView();
            addMaskInfoView();
        }
        requestTimeSharing();
        if (isFirst) {
            prevText.setTextColor(getResources().getColor(R.color.blue));
            prevText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minute_history_left, 0, 0, 0);
        } else {
            prevText.setTextColor(getResources().getColor(R.color.gray));
            prevText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.minute_history_left_gray, 0, 0, 0);
        }
        if (isLast) {
            nextText.setTextColor(getResources().getColor(R.color.blue));
            nextText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minute_history_right, 0);
        } else {
            nextText.setTextColor(getResources().getColor(R.color.gray));
            nextText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.minute_history_right_gray, 0);
        }
    }

    private void addChartView() {
        chartView = new StockChartView(getContext());
        chartView.setMinuteHistory(true);
        chartView.setSimpleMode(true);
        chartView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // The stock is set again in onTimeSharingLoaded after high and low are updated from the
        // loaded data.
        chartView.setStock(this.stock);
        chartContainer.addView(chartView);
    }

    private void addEventView() {
        eventView = new EventView(getContext());
        eventView.setType("small");
        // bindPressListener dereferences eventView, so it must run after the view is created.
        bindPressListener();
        // The add order sets drawing order: the chart is at the bottom, the event view is above
        // it, and the mask info view is added last on top.
        chartContainer.addView(eventView);
    }

    private void addMaskInfoView() {
        maskInfoView = new MaskInfoView(getContext());
        maskInfoView.setSimpleMode(true);
        maskInfoView.setChartType(1);
        maskInfoView.setPeriod("1d");
        maskInfoView.setStock(stock);
        // The mask reads from chartView, which is why addChartView runs before addMaskInfoView in
        // bind.
        maskInfoView.setStockChartView(chartView);
        chartContainer.addView(maskInfoView);
    }

    /**
     * Calling this before the first bind fails with a NullPointerException, because eventView is
     * only created there.
     */
    public void bindPressListener() {
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float x, float y) {
                handlePress(x, y);
            }

            @Override
            public void onPressPause(float x, float y) {

            }

            @Override
            public void onPressMove(float x, float y) {
                handlePress(x, y);
            }

            @Override
            public void onPressEnd() {
                // On release the mask leaves press mode and the indicator reverts to the newest
                // point.
                maskInfoView.setIsOnPress(false);
                maskInfoView.refresh();
                refreshTopText();
            }
        });
    }

    /**
     * chartView maps x to a data index. An index at or beyond the data size, such as a touch right
     * of the last of 240 points, is ignored, so values.get stays in range and the indicator keeps
     * its previous text.
     */
    public void handlePress(float x, float y) {
        List<TimeSharing> values = chartView.getData();
        if (values == null || values.size() == 0) {
            return;
        }
        int curIndex = chartView.getIndexByX(x);
        if (curIndex < chartView.getDataSize()) {
            maskInfoView.setIsOnPress(true);
            maskInfoView.setPressEventX(x);
            maskInfoView.setPressEventY(y);
            maskInfoView.refresh();
            setPressTopText(values.get(curIndex));
        }
    }

    /**
     * Builds "time  均价:avg  数值:value change percent%  量:volume". The average part uses
     * averageColor and the value part uses a colour resolved from the percent. A null ts leaves
     * every field except the time as "--".
     */
    private void setPressTopText(TimeSharing ts) {
        String timeText = "--";
        String avgText = "--";
        String valueText = "--";
        String volumeText = "--";
        if (quote != null) {
            // The time is the bound day's timestamp, not the time of the pressed point.
            timeText = ChartUtils.formatTime(quote.getMarket().timeZone, timestamp);
        }
        if (ts != null) {
            avgText = StockUtils.format(ts.avgPrice, 2);
            valueText = StockUtils.format(ts.current, 2)
                    + " " + StockUtils.format(ts.change, 2, true, true) + " "
                    + StockUtils.format(ts.percent, 2, true, true) + "%";
            // When ts is present, its volume must be non-null because longValue is called on it.
            volumeText = ChartUtils.formatVolume(stock, ts.volume.longValue())
                         + ChartUtils.getVolumeUnit(stock.getType());
        }
        // A null ts or a null percent is resolved as 0.0.
        int valueColor = PrivilegeConfig.getInstance()
                .resolveCode(Double.valueOf(ts != null && ts.percent != null ? ts.percent.doubleValue() : 0.0));
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(timeText);
        ssb.append("  ");
        SpannableString ssbAvg = new SpannableString("均价:" + avgText);
        ssbAvg.setSpan(new ForegroundColorSpan(averageColor), 0, ssbAvg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssbAvg);
        ssb.append("  ");
        SpannableString ssbPrice = new SpannableString("数值:" + valueText);
        ssbPrice.setSpan(new ForegroundColorSpan(valueColor), 0, ssbPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ssbPrice);
        ssb.append("  ");
        SpannableString ssbVolume = new SpannableString("量:" + volumeText);
        ssb.append(ssbVolume);
        indicatorText.setText(ssb);
    }


    /**
     * 请求分时数据
     */
    private void requestTimeSharing() {
        // Without a client no request is made, and the empty label and chart keep their previous
        // state.
        if (dataClient == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("symbol", stock.getSymbol());
        params.put("indicator", "minute");
        params.put("period", "1d");
        params.put("timestamp", "" + timestamp);
        dataClient.fetchMinute(params, ChartUtils.isIndexType(stock.getType()), new ChartCallback<TimeSharingList>("1d") {
            @Override
            public void onError(Exception e1) {
                e1.printStackTrace();
                // An error is handled like an empty result, so the empty label shows and the chart
                // receives null data.
                onTimeSharingLoaded(null);
            }

            @Override
            public void onSuccess(TimeSharingList list) {
                onTimeSharingLoaded(list);
            }
        });
    }

    private void onTimeSharingLoaded(TimeSharingList list) {
        // The empty label shows for a null list, null items or zero items.
        if (list == null || list.items == null || list.items.size() == 0) {
            emptyText.setVisibility(VISIBLE);
        } else {
            emptyText.setVisibility(GONE);
        }
        if (list != null && list.high != null) {
            stock.setHigh(list.high);
        }
        if (list != null && list.low != null) {
            stock.setLow(list.low);
        }
        // The stock is reset before setData and redraw so the chart uses the high and low just
        // copied from the list.
        chartView.setStock(stock);
        chartView.setPeriod("1d");
        chartView.setData(list);
        chartView.redraw();
        maskInfoView.refresh();
        // The indicator defaults to the newest point after each load.
        refreshTopText();
    }

    private void refreshTopText() {
        // 设置缺省最后一项的顶部
        if (chartView != null) {
            List<TimeSharing> values = chartView.getData();
            if (values.size() > 0) {
                // The newest point is the last element; an empty list shows "--" fields.
                setPressTopText(values.get(values.size() - 1));
            } else {
                setPressTopText(null);
            }
        }
    }


}
