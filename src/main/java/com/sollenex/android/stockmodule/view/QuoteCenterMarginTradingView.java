/*
 * Combines a FundLineChartView, an EventView and a MarginTradingPressInfoView into a
 * margin-trading chart with long-press details. setData writes the header text and hands the bean
 * to the chart. Press start and move map the pressed x to an item and bind the info view using
 * coordinates taken from the chart. Press end or a tap hides it, and events are passed on to an
 * optional outside PressListener. setLineChartType should be called before setData and before
 * presses, because the header text and the info fields both depend on it.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;

import java.util.Collections;

/**
 *
 * 融资融券走势图视图的封装
 * **/
public class QuoteCenterMarginTradingView extends LinearLayout {

    private Context context;
    private FundLineChartView chartView;
    private EventView eventView;
    private MarginTradingPressInfoView pressInfoView;
    private PressListener pressListener;
    private TextView infoOneView;
    private TextView infoTwoView;
    /**
     * Only 2, 3 and 4 are recognised here and in the info view. The default 0 matches none,
     * leaving the header label unchanged.
     */
    private int lineChartType;

    public QuoteCenterMarginTradingView(Context context) {
        this(context, null);
    }

    public QuoteCenterMarginTradingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteCenterMarginTradingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        init();
    }

    private void init() {
        View view = inflate(context, R.layout.widget_quote_center_margin_trading, this);
        infoOneView = (TextView) view.findViewById(R.id.info_one);
        infoTwoView = (TextView) view.findViewById(R.id.info_two);
        chartView = (FundLineChartView) view.findViewById(R.id.line_chart);
        pressInfoView = (MarginTradingPressInfoView) view.findViewById(R.id.press_info);
        eventView = (EventView) view.findViewById(R.id.event_view);

        bindListeners();
    }

    public void setNeedDrawFillColor(boolean isNeedDraw) {
        if (chartView != null) {
            chartView.setNeedDrawFillColor(isNeedDraw);
        }
    }

    /**
     *
     * 设置图表数据
     * **/
    public void setData(FundMarginTradingBean data) {
        if (data == null) {
            return;
        }
        setInfoText(data);

        // The list is reversed in place only when it has at least 120 items. A second setData with
        // the same bean therefore restores the original order.
        if (data.marginTradingItemList != null && data.marginTradingItemList.size() >= 120) {
            reverseItems(data);
        }
        chartView.setData(data);
    }

    /**
     *
     * 反转数据列表的顺序
     * **/
    private void reverseItems(FundMarginTradingBean data) {
        if (data != null && data.marginTradingItemList != null && data.marginTradingItemList.size() > 0) {
            Collections.reverse(data.marginTradingItemList);
        }
    }

    /**
     *
     * 绑定长按及点击监听
     * **/
    private void bindListeners() {
        eventView.setType("small");
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float x, float y) {
                if (pressListener != null) {
                    pressListener.onPressStart(x, y);
                }
                // The info view is positioned using eventView.getPressedX(), while the outside
                // listener receives the raw callback x.
                updatePress(eventView.getPressedX(), y);
            }

            @Override
            public void onPressPause(float x, float y) {
                if (pressListener != null) {
                    pressListener.onPressPause(x, y);
                }
            }

            @Override
            public void onPressMove(float x, float y) {
                updatePress(eventView.getPressedX(), y);
                if (pressListener != null) {
                    pressListener.onPressMove(x, y);
                }
            }

            @Override
            public void onPressEnd() {
                // The info view is hidden before the outside listener hears of the end. A tap
                // hides it without notifying that listener.
                pressInfoView.hide();
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
            }

        });
        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventViewClick(float x, float y) {
                pressInfoView.hide();
            }
        });
    }

    private void updatePress(float x, float y) {
        FundMarginTradingBean data = chartView.getData();
        // With no items this returns early, which leaves any info view already bound on screen.
        if (data == null || data.marginTradingItemList == null || data.marginTradingItemList.size() <= 0) {
            return;
        }
        int index = chartView.getIndexAt(x);
        // Only indices below the list size bind a new item. A larger index leaves the previous
        // info shown.
        if (index < data.marginTradingItemList.size()) {
            FundMarginTradingBean.FundMarginTradingItem item = data.marginTradingItemList.get(index);
            // The crosshair x is the item's own chart x coordinate, so the line snaps to the data
            // point. The edge labels are the chart's value at the touch and the index value at the
            // touch height.
            pressInfoView.bind(item, /*x*/chartView.getXCoordinate(index, lineChartType), y,
                    chartView.getValueAt(x, y), chartView.getIndexValueAt(y),
                    /*top*/chartView.getChartStartY(), /*bottom*/chartView.getChartEndY(),
                    lineChartType);
        }
    }

    /**
     *
     * 处理长按的回调
     * **/
    public void setOnPressListener(PressListener listener) {
        this.pressListener = listener;
    }

    /**
     * 设置顶部说明文字
     *
     * @param data 图表数据
     */
    private void setInfoText(FundMarginTradingBean data) {
        // A type other than 2, 3 or 4 leaves infoOneView as it was.
        switch (lineChartType) {
            case 2: {
                infoOneView.setText("融资融券余额(亿)");
                break;
            }
            case 3: {
                infoOneView.setText("融资买入(亿)");
                break;
            }
            case 4: {
                infoOneView.setText("融资净买入(亿)");
                break;
            }
        }
        /**图表所依赖指数的名称**/
        infoTwoView.setText(data.index_name == null ? "--" : data.index_name);
    }

    public void setLineChartType(int lineChartType) {
        this.lineChartType = lineChartType;
        // The chart receives the same type, so its coordinates and the info view's field choice
        // stay consistent.
        chartView.setLineChartType(lineChartType);
    }
}
