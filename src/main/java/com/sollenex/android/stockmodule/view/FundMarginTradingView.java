/*
 * Shows a margin-trading panel: a subtitle with the largest margin balance in the data, a dated
 * heading, a line chart, and a press-info popup for the chart point under a press. updateData
 * pushes one bean into the subtitle, heading and chart. The chart then becomes the data source for
 * the popup, so updatePressInfo only shows something after updateData has supplied items. Touches
 * arrive through eventView, and each press callback is also forwarded to the optional listener set
 * by setOnPressListener. Tracking events are dropped until setStockQuote supplies a quote with a
 * symbol.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 两融信息相关view
 */
public class FundMarginTradingView extends LinearLayout {
    private TextView subtitleView;
    private TextView updateDateView;

    private FundLineChartView lineChart;
    private EventView eventView;
    private MarginPressInfoView pressInfoView;
    private View separateLine;
    private View infoButton;

    /**
     * Used only by reportEvent to tag events with symbol and type; it is null until setStockQuote
     * is called.
     */
    private StockQuote stockQuote;
    /**
     * Optional outside listener; every press callback checks it for null before forwarding to it.
     */
    private PressListener pressListener;

    private Context context;
    /**
     * Passed to the chart and used for the popup's X coordinate; it stays 0 until setLineChartType
     * is called.
     */
    private int lineChartType;

    public FundMarginTradingView(Context context) {
        this(context, null);
    }

    public FundMarginTradingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FundMarginTradingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout directly, so the lookups below search
        // this view's own children.
        View contentView = inflate(context, R.layout.widget_fund_margin_trading, this);

        infoButton = contentView.findViewById(R.id.info_btn);
        updateDateView = contentView.findViewById(R.id.update_date);
        subtitleView = contentView.findViewById(R.id.subtitle);
        lineChart = contentView.findViewById(R.id.line_chart);
        pressInfoView = contentView.findViewById(R.id.press_info);
        eventView = contentView.findViewById(R.id.event_view);
        separateLine = contentView.findViewById(R.id.seperate_line);

        // Listeners are wired only after every view reference is found, because they call into
        // infoButton, eventView and pressInfoView.
        setListeners();
    }

    public void setStockQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    /**
     * The bean must be non-null: setSubTitleText skips a null bean, but setInfoText reads
     * inclusion_date directly. The chart is fed last, so the next press reads the new data from
     * it.
     */
    public void updateData(FundMarginTradingBean fundMarginTradingBean, boolean showSeparateLine){
        setSeperateLineVisible(showSeparateLine);
        setSubTitleText(fundMarginTradingBean);
        setInfoText(fundMarginTradingBean);
        lineChart.setData(fundMarginTradingBean);
    }

    private void setSeperateLineVisible(boolean isVisible){
        separateLine.setVisibility(isVisible ? VISIBLE : GONE);
    }

    private void setListeners() {
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogBuilder.DialogBuilder.create(context)
                        .setTitle("融资融券余额")
                        .setMessage("融资融券余额 = 融资余额 + 融券余额<br><br>融资融券余额越高，代表市场热度和投资者参与度越高。")
                        .setPositiveButton("我知道了");
                // Sent only when a stock quote with a non-empty symbol has been set.
                reportEvent(99);
            }
        });

        eventView.setType("small");
        eventView.setOnPressListener(new PressListener() {

            @Override
            public void onPressStart(float x, float y) {
                // The raw x and y go to the outside listener, while the popup is placed using
                // eventView.getPressedX() instead of the raw x.
                if (pressListener != null) {
                    pressListener.onPressStart(x, y);
                }
                // update line info
                updatePressInfo(eventView.getPressedX(), y);
            }

            @Override
            public void onPressMove(float x, float y) {
                updatePressInfo(eventView.getPressedX(), y);

                if (pressListener != null) {
                    pressListener.onPressMove(x, y);
                }
            }

            @Override
            public void onPressPause(float x, float y) {
                if (pressListener != null) {
                    pressListener.onPressPause(x, y);
                }

                // Pausing is only reported for tracking; the popup stays where the last start or
                // move placed it.
                reportEvent(112);
            }

            @Override
            public void onPressEnd() {
                // Ending the press hides the popup before the outside listener hears of it.
                pressInfoView.hide();

                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
            }

        });

        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventViewClick(float downX, float downY) {
                // A plain tap also clears any popup left from an earlier press.
                pressInfoView.hide();
            }
        });
    }

    /**
     * Example: with ten items and getIndexAt(x) returning 3, item 3 is shown at the chart's X for
     * index 3 under the current line type. The value and index value read at the press point, and
     * the chart's start and end Y, are passed along with it.
     */
    private void updatePressInfo(float x, float y) {
        FundMarginTradingBean data = lineChart.getData();
        if (data != null && data.marginTradingItemList != null && data.marginTradingItemList.size() > 0) {
            int index = lineChart.getIndexAt(x);
            // Only the upper bound is checked. An index at or past the list size leaves the popup
            // unchanged.
            if (index < data.marginTradingItemList.size()) {
                // 弹出图表
                FundMarginTradingBean.FundMarginTradingItem  fundMarginTradingItem = data.marginTradingItemList.get(index);
                pressInfoView.show(fundMarginTradingItem, lineChart.getXCoordinate(index, lineChartType), y, lineChart.getValueAt(x, y), lineChart.getIndexValueAt(y), lineChart.getChartStartY(), lineChart.getChartEndY());
            }
        }
    }

    public void setOnPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    /**
     * Picks the largest non-null margin_trading_amt_balance and shows it formatted by
     * TextFormatter.unitLabel. Example: balances 1.2e11, null and 9.8e10 give 1.2e11. When every
     * balance is null the max stays 0.0 and that is formatted. A null bean or an empty list leaves
     * the old subtitle in place.
     */
    public void setSubTitleText(FundMarginTradingBean fundMarginTradingBean) {

        if (fundMarginTradingBean != null && fundMarginTradingBean.marginTradingItemList != null && fundMarginTradingBean.marginTradingItemList.size() > 0) {
            List<Double> noNullList = new ArrayList<>();
            for (FundMarginTradingBean.FundMarginTradingItem item : fundMarginTradingBean.marginTradingItemList) {
                if (item.margin_trading_amt_balance != null) {
                    noNullList.add(item.margin_trading_amt_balance);
                }
            }

            double max = 0.0;

            if (noNullList.size() > 0) {
                max = Collections.max(noNullList);
            }
            String amt = TextFormatter.unitLabel(max);
            subtitleView.setText(amt);
        }

    }

    private void setInfoText(FundMarginTradingBean fundMarginTradingBean) {
        // inclusion_date is read as epoch milliseconds and formatted as yyyy-MM-dd, or "--" when
        // null. The result is inserted into the fund_margin_trading_chart_title string.
        String dateStr = fundMarginTradingBean.inclusion_date == null ? "--"
                : DateUtil.format(new Date(fundMarginTradingBean.inclusion_date), "yyyy-MM-dd");
        String infoText = ResourceUtil.getResources().getString(R.string.fund_margin_trading_chart_title, dateStr);
        updateDateView.setText(infoText);
    }

    private void reportEvent(int eventId) {
        if (stockQuote != null && !TextUtils.isEmpty(stockQuote.symbol)) {
            // Category 1600 with the caller's event id; the quote type is sent as its decimal
            // string.
            TrackEvent event = new TrackEvent(1600, eventId);
            event.addProperty("symbol", stockQuote.symbol);
            event.addProperty("type", String.valueOf(stockQuote.type));
            EventFacade.report(event);
        }
    }

    /**
     * Keeps the type for popup X placement and passes the same value to the chart.
     */
    public void setLineChartType(int lineChartType) {
        this.lineChartType = lineChartType;
        lineChart.setLineChartType(lineChartType);
    }
}
