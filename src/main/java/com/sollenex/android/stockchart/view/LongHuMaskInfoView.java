/*
 * Draws a crosshair over a LongHuChartView while a press is active, and passes index and indicator
 * queries through to that chart. The press state and press point are pushed in from outside by
 * setIsOnPress, setPressEventX and setPressEventY, and onDraw reads them. When the chart's
 * indicators update, this view redraws and notifies its value listener. setKlineChartView has to
 * be called first: until then onDraw draws nothing and the queries return 0 or null.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sollenex.android.stockchart.model.ChartStock;

import java.util.ArrayList;

/**
 * 龙虎榜图表的按压层：按压时在龙虎榜K线图上画十字线，标签取自图表本身
 */
public class LongHuMaskInfoView extends ChartView {
    private LongHuChartView klineChartView;
    private ChartStock stock;
    private int chartType;
    private boolean pressed = false;
    private float pressEventX;
    private float pressEventY;
    private OnValueUpdateListener valueUpdateListener;

    /**
     * Registered on the chart by setKlineChartView; on each indicator change it redraws and
     * reports the current press state and chart type.
     */
    private final OnIndicatorUpdateListener indicatorUpdateListener = new OnIndicatorUpdateListener() {
        @Override
        public void onIndicatorUpdate() {
            invalidate();
            notifyValueUpdate();
        }
    };

    public LongHuMaskInfoView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a stock, a chart or an active press.
        if (stock == null || klineChartView == null || !pressed) {
            return;
        }
        // Snaps the vertical line to the candle under the press x; a negative index draws no
        // crosshair.
        int index = klineChartView.getIndexByX(pressEventX);
        if (index < 0) {
            return;
        }
        Paint linePaint = createLinePaint(Color.GRAY);
        // The candle center is relative to the chart start, so the start x is added to get a view
        // coordinate.
        float x = klineChartView.getChartStartX() + klineChartView.getCandleCenterX(index);
        canvas.drawLine(x, 0, x, getHeight(), linePaint);
        // Clamps y into the view; for example, a press at y -20 draws the horizontal line at 0.
        float y = Math.max(0, Math.min(pressEventY, getHeight()));
        canvas.drawLine(klineChartView.getChartStartX(), y, getWidth(), y, linePaint);
    }

    public void refresh() {
        invalidate();
    }

    private void notifyValueUpdate() {
        if (valueUpdateListener != null) {
            valueUpdateListener.onValueUpdate(pressed, chartType);
        }
    }

    public void setKlineChartView(LongHuChartView klineChartView) {
        this.klineChartView = klineChartView;
        // Hooks this view to the chart's indicator updates.
        this.klineChartView.setOnIndicatorUpdateListener(indicatorUpdateListener);
    }

    public void setIsOnPress(boolean isOnPress) {
        this.pressed = isOnPress;
        notifyValueUpdate();
    }

    public boolean isOnPress() {
        return pressed;
    }

    public void setPressEventX(float pressEventX) {
        // Setting x notifies the listener, while setting y does not, because y only moves the
        // horizontal line.
        this.pressEventX = pressEventX;
        notifyValueUpdate();
    }

    public void setPressEventY(float pressEventY) {
        this.pressEventY = pressEventY;
    }

    public void setStock(ChartStock stock) {
        this.stock = stock;
    }

    public void setChartType(int type) {
        this.chartType = type;
    }

    public void setOnLongPressValueUpdateListener(OnValueUpdateListener valueUpdateListener) {
        this.valueUpdateListener = valueUpdateListener;
    }

    public interface OnValueUpdateListener {
        void onValueUpdate(boolean isOnPress, int chartType);
    }

    @Override
    public int getMultiAuxNum() {
        return klineChartView == null ? 0 : klineChartView.getMultiAuxNum();
    }

    @Override
    public int getIndexByX(float x) {
        // Without a chart, every x maps to index 0.
        return klineChartView == null ? 0 : klineChartView.getIndexByX(x);
    }

    @Override
    public ArrayList<String> getIndicatorLabelTitle() {
        return klineChartView == null ? null : klineChartView.getIndicatorLabelTitle();
    }

    @Override
    public ArrayList<CharSequence> getLatestIndicator() {
        return klineChartView == null ? null : klineChartView.getLatestIndicator();
    }

    @Override
    public ArrayList<CharSequence> getIndicatorValues(int index, Boolean pressed) {
        return klineChartView == null ? null : klineChartView.getIndicatorValues(index, pressed);
    }
}
