/*
 * Wraps a LineChartView with an EventView that detects long presses, plus left and right
 * containers for info views added by the caller. On press start and move it shows the container on
 * the side opposite the touch, highlights the point at the touch and reports the index to
 * PressInfoListener. On press end or tap it hides both containers and clears the highlight. Touch
 * routing depends on whether a container is visible. The listener must be set before any press,
 * because start, end and tap call it without a null check.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockmodule.R;

/**
 * 支持长按展示信息的折线图视图
 */

public class PressLineChartView extends LinearLayout {

    private final Context context;
    private LineChartView lineChart;
    private LinearLayout rightContainer;
    private LinearLayout leftContainer;
    private EventView eventView;
    /**
     * Holds the last highlighted index so the end and tap handlers clear the same point they lit.
     */
    private int pressedIndex;
    private PressInfoListener pressInfoListener;

    public PressLineChartView(Context context) {
        this(context, null);
    }

    public PressLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressLineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = inflate(context, R.layout.widget_press_line_chart, this);
        lineChart = (LineChartView) view.findViewById(R.id.line_chart);
        leftContainer = (LinearLayout) view.findViewById(R.id.left_press_container);
        rightContainer = (LinearLayout) view.findViewById(R.id.right_press_container);
        eventView = (EventView) view.findViewById(R.id.event_view);

        /**长按监听**/
        bindPressListeners();
    }

    private void bindPressListeners() {
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float x, float y) {
                // onShow is sent before the data check, so the listener is told to show even when
                // the chart has no data.
                pressInfoListener.onShow();
                if (lineChart == null || lineChart.getLineData() == null) {
                    return;
                }
                /**显示文案**/
                updatePressPosition(eventView.getPressedX(), y);
                // The index comes from the callback's x, while the container side was chosen from
                // eventView.getPressedX().
                pressedIndex = lineChart.getIndexAt(x);
                /**显示Point与Line**/
                lineChart.setHighlight(true, pressedIndex);

            }

            @Override
            public void onPressMove(float x, float y) {
                if (lineChart == null || lineChart.getLineData() == null) {
                    return;
                }
                /**显示文案**/
                updatePressPosition(eventView.getPressedX(), y);
                pressedIndex = lineChart.getIndexAt(x);
                /**显示Point与Line**/
                lineChart.setHighlight(true, pressedIndex);
            }

            @Override
            public void onPressPause(float x, float y) {

            }

            @Override
            public void onPressEnd() {
                hidePressViews();
                lineChart.setHighlight(false, pressedIndex);
                pressInfoListener.onHide();
            }
        });
        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventViewClick(float x, float y) {
                hidePressViews();
                lineChart.setHighlight(false, pressedIndex);
                pressInfoListener.onHide();
            }
        });
    }

    /**
     *
     * 显示在容器左边还是右边
     * **/
    private void updatePressPosition(float x, float y) {
        float chartCenterX = lineChart.getChartCenterX();
        // A touch left of the chart centre shows the right container, so the info appears away
        // from the finger.
        if (x < chartCenterX) {
            rightContainer.setVisibility(VISIBLE);
            leftContainer.setVisibility(GONE);
        } else if (x >= chartCenterX) {
            leftContainer.setVisibility(VISIBLE);
            rightContainer.setVisibility(GONE);
        }

        if (pressInfoListener != null) {
            /**通知当前索引及展示位置**/
            int index = lineChart.getIndexAt(x);
            // The second argument is true only while the right container is actually on screen,
            // which means it is attached with all ancestors visible.
            pressInfoListener.onPositionChanged(index, rightContainer.isShown());
        }
    }

    /**长按结束隐藏文案视图容器**/
    private void hidePressViews() {
        leftContainer.setVisibility(GONE);
        rightContainer.setVisibility(GONE);
    }

    /**
     * 设置图表数据
     *
     * @param data 数据实体
     */
    public void setChartData(LineChartView.LineData data, boolean calcPointCount) {
        // The point count is recalculated after new data is set and before the redraw, so the
        // chart draws with the updated count.
        lineChart.setLineData(data);
        lineChart.updatePointCount(calcPointCount);
        lineChart.invalidate();
    }

    /**
     * 设置图表数据及市场类型
     *
     * @param data            数据实体
     * @param isMainLineChart true时市场类型为"1"，否则为"2"
     */
    public void setChartDataWithMarket(LineChartView.LineData data, boolean calcPointCount,
                                       boolean isMainLineChart) {
        lineChart.setLineData(data);

        String marketType = isMainLineChart ? "1" : "2";
        lineChart.setMarketType(marketType);
        /**设置X坐标轴文案的个数**/
        lineChart.setLabelCounts(5, 4);
        lineChart.updatePointCount(calcPointCount);
        lineChart.invalidate();
    }

    /**
     *
     * 添加左侧长按信息视图
     * **/
    public void setLeftPressView(View tagInfoView) {
        leftContainer.addView(tagInfoView);
    }

    /**
     *
     * 添加右侧长按信息视图
     * **/
    public void setRightPressView(View pressInfoView) {
        rightContainer.addView(pressInfoView);
    }

    /**
     * 长按事件监听者
     * **/
    public void setShowPressInfoListener(PressInfoListener pressInfoListener) {
        this.pressInfoListener = pressInfoListener;
    }

    public void setMinLineZero(boolean isZero) {
        lineChart.setMinLineZero(isZero);
    }

    public void setLineColors(int[] colors) {
        lineChart.setLineColors(colors);
    }

    public void setNeedDrawFillColor(boolean isNeedDraw) {
        lineChart.setNeedDrawFillColor(isNeedDraw);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Outside press mode, every event is intercepted and reaches onTouchEvent, which forwards
        // selected actions to eventView. In press mode nothing is intercepted, so eventView
        // receives events directly.
        boolean isPressMode = isPressViewVisible();
        return !isPressMode;
    }

    /**
     *
     * 长按信息视图是否正在展示
     * **/
    private boolean isPressViewVisible() {
        // Press mode means either container is VISIBLE. hidePressViews ends it by setting both to
        // GONE.
        if (rightContainer != null && rightContainer.getVisibility() == VISIBLE) {
            return true;
        }
        if (leftContainer != null && leftContainer.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, up, cancel and pointer down and up always reach eventView so presses can start
        // and end. Move is forwarded only in press mode; otherwise returning false leaves the
        // drag to others.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN: {
                eventView.onTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isPressViewVisible()) {
                    eventView.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        }
        // Any other action, such as hover or outside, falls back to the LinearLayout default.
        return super.onTouchEvent(event);
    }

    /***
     * 长按信息展示的回调
     * ***/
    public interface PressInfoListener {
        void onShow();

        /**
         * index is the data point under the touch. togetherChange is true when the right-hand info
         * container is the one showing.
         */
        void onPositionChanged(int index, boolean togetherChange);

        void onHide();
    }

}
