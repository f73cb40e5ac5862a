/*
 * Lays out and paints grouped bars from a BarData and reports taps as entry indexes. initChart
 * scans every entry for the value range, which always includes zero, and onDraw derives one
 * vertical scale from that range, so data set later draws against the old range until initChart
 * runs again. slotLeft places each entry's slot and both onDraw and onTouchEvent use it, so drawn
 * bars and tap areas follow the same layout, reversed or not.
 */
package com.sollenex.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.data.BarSeries;
import com.sollenex.chart.formatter.ValueFormatter;

import java.util.List;

/**
 * A bar chart: one slot per entry with a bar of each series, x labels under the bars, value texts
 * at the bar ends and a zero line. With reverse drawing entry 0 stands at the right.
 */
public class SimpleBarChart extends View {

    public interface ValueTextFormatter {
        String format(float value);
    }

    public interface OnBarClickListener {
        /** position: the tapped entry's index in the data, -1 when no bar was hit. */
        void onBarClick(SimpleBarChart chart, int position);
    }

    /** The x axis grid: how many slots get a label, and the space before the first and after the last. */
    public static class Grid {
        /**
         * -1 gives every entry of the first series a label; a count above that series' size is cut
         * down to it.
         */
        int count = -1;
        /**
         * Added to the left padding before the first slot by slotLeft.
         */
        float startSpace;
        float endSpace;

        public void setCount(int count) {
            this.count = count;
        }

        public void setStartSpace(float startSpace) {
            this.startSpace = startSpace;
        }

        public void setEndSpace(float endSpace) {
            this.endSpace = endSpace;
        }
    }

    /** An axis label row. */
    public static class Label {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int topMargin;
        int bottomMargin;
        /**
         * For the y label, when set, onDraw writes the formatted maxValue at the chart top and
         * minValue at the chart bottom, both at x 0.
         */
        ValueFormatter formatter;

        public Paint getPaint() {
            return paint;
        }

        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        public void setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
        }

        public void setFormatter(ValueFormatter formatter) {
            this.formatter = formatter;
        }
    }

    /** The series names over the chart. */
    public static class Legend {
        /**
         * When enabled, onDraw reserves 1.5 times the y label text size at the top for the series
         * names.
         */
        boolean enabled = true;

        public void disable() {
            enabled = false;
        }
    }

    /**
     * Paints the value texts, centred on each bar.
     */
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the zero line and every bar; its colour is set again before each use.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Grid xGrid = new Grid();
    private final Label xLabel = new Label();
    private final Label yLabel = new Label();
    private final Legend legend = new Legend();
    private final RectF rect = new RectF();
    private final Path path = new Path();

    private BarData data;
    /**
     * Null draws square bars; otherwise eight radii in the order Path.addRoundRect takes them,
     * flipped by mirror for bars below zero.
     */
    private float[] rectRad;
    private int labelTextColor = 0xFF333333;
    private Integer valueTextColor;
    private int zeroLineColor = 0xFFE5E5E5;
    private float barWidth = 20;
    /**
     * Gap between neighbouring slots; each tap area reaches half of it to either side.
     */
    private float barSpace;
    /**
     * Gap between the bars of one slot.
     */
    private float groupSpace;
    private int padding;
    /**
     * X labels longer than this many chars are cut to it; the default keeps them whole.
     */
    private int maxXLabelTextLength = Integer.MAX_VALUE;
    private float minHeight;
    private boolean reverseDrawing;
    private boolean drawValueText;
    private ValueTextFormatter valueTextFormatter;
    private OnBarClickListener onBarClickListener;
    /**
     * Range from the last initChart, 0 before it; both always include zero, so maxValue is at
     * least 0 and minValue at most 0.
     */
    private float maxValue;
    private float minValue;

    public SimpleBarChart(Context context) {
        this(context, null);
    }

    public SimpleBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Text sizes are 10 dp turned into pixels; the y label paint keeps the default left
        // alignment, so its texts start at the x they are given.
        float density = context.getResources().getDisplayMetrics().density;
        drawPaint.setTextSize(10 * density);
        drawPaint.setTextAlign(Paint.Align.CENTER);
        xLabel.paint.setTextSize(10 * density);
        xLabel.paint.setTextAlign(Paint.Align.CENTER);
        yLabel.paint.setTextSize(10 * density);
    }

    public BarData getData() {
        return data;
    }

    /**
     * Only stores the data; the value range stays from the last initChart, so initChart has to run
     * after it before the bars scale to the new values.
     */
    public void setData(BarData data) {
        this.data = data;
    }

    /** Takes the value range of the data set last. */
    public void initChart() {
        // Both start at zero, so the range always spans the zero line: data 3 and 7 gives the
        // range 0 to 7, not 3 to 7.
        maxValue = 0;
        minValue = 0;
        if (data != null && data.getSeriesList() != null) {
            for (BarSeries series : data.getSeriesList()) {
                for (BarEntry entry : series.getEntries()) {
                    maxValue = Math.max(maxValue, entry.getValue());
                    minValue = Math.min(minValue, entry.getValue());
                }
            }
        }
        invalidate();
    }

    public void refreshLayout() {
        // Asks for a new layout and a redraw without scanning the value range again.
        requestLayout();
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public Grid getXGrid() {
        return xGrid;
    }

    public Label getXLabel() {
        return xLabel;
    }

    public Label getYLabel() {
        return yLabel;
    }

    public float[] getRectRad() {
        return rectRad;
    }

    /** Corner radii of a bar (x, y of top-left, top-right, bottom-right, bottom-left) as it rises. */
    public void setRectRad(float[] rectRad) {
        this.rectRad = rectRad;
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    /** Without a value text colour the value takes its bar's colour. */
    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void setZeroLineColor(int zeroLineColor) {
        this.zeroLineColor = zeroLineColor;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    public void setGroupSpace(float groupSpace) {
        this.groupSpace = groupSpace;
    }

    /** Space left and right of the bars. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setMaxXLabelTextLength(int maxXLabelTextLength) {
        this.maxXLabelTextLength = maxXLabelTextLength;
    }

    /** The least height of a bar, so that a zero bar still shows. */
    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public boolean isReverseDrawing() {
        return reverseDrawing;
    }

    public void setReverseDrawing(boolean reverseDrawing) {
        this.reverseDrawing = reverseDrawing;
    }

    public void setDrawValueText(boolean drawValueText) {
        this.drawValueText = drawValueText;
    }

    public void setSimpleBarChartValueTextFormatter(ValueTextFormatter valueTextFormatter) {
        this.valueTextFormatter = valueTextFormatter;
    }

    public void setOnBarClickListener(OnBarClickListener onBarClickListener) {
        this.onBarClickListener = onBarClickListener;
    }

    /**
     * The longest series' size sets the slot count; a shorter series only fills the slots of its
     * own indexes.
     */
    private int entryCount() {
        int n = 0;
        if (data != null && data.getSeriesList() != null) {
            for (BarSeries series : data.getSeriesList()) n = Math.max(n, series.getEntries().size());
        }
        return n;
    }

    private int seriesCount() {
        return data == null || data.getSeriesList() == null ? 0 : data.getSeriesList().size();
    }

    /**
     * Width of one slot: with 2 series, barWidth 20 and groupSpace 4 it is 2*20 + 1*4 = 44; with
     * no series it is 0.
     */
    private float slotWidth() {
        int s = seriesCount();
        return s * barWidth + Math.max(0, s - 1) * groupSpace;
    }

    /** Left edge of the slot that shows entry i. */
    private float slotLeft(int i, int n) {
        // Reverse drawing counts slots from the right: with n 3, entry 0 takes slot 2, and with
        // padding 10, startSpace 5, slot width 44 and barSpace 8 that slot starts at 10 + 5 + 2*52
        // = 119.
        int k = reverseDrawing ? n - 1 - i : i;
        return padding + xGrid.startSpace + k * (slotWidth() + barSpace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = entryCount();
        // Nothing is drawn without entries, so below the series list holds at least one series.
        if (n == 0) return;
        Paint.FontMetrics lfm = xLabel.paint.getFontMetrics();
        Paint.FontMetrics vfm = drawPaint.getFontMetrics();
        // Room for one line of value text, reserved above the highest bar and, when values go
        // below zero, under the lowest one.
        float valueHeight = drawValueText ? vfm.descent - vfm.ascent : 0;
        float legendHeight = legend.enabled ? yLabel.paint.getTextSize() * 1.5f : 0;
        // X labels sit on the bottom above their bottom margin; the bars end a label height plus
        // the label's top margin higher up.
        float labelBottom = getHeight() - xLabel.bottomMargin;
        float chartBottom = labelBottom - (lfm.descent - lfm.ascent) - xLabel.topMargin;
        float chartTop = legendHeight + valueHeight;
        float range = maxValue - minValue;
        // Pixels per value unit: with maxValue 50, minValue -10, 200 px between chartTop and
        // chartBottom and valueHeight 12, scale is 188 / 60, about 3.13, so the lowest bar ends 12
        // px above chartBottom with room for its text; a range of 0 gives scale 0 and every bar
        // only minHeight tall.
        float scale = range == 0 ? 0 : (chartBottom - chartTop - (minValue < 0 ? valueHeight : 0)) / range;
        // The zero line lies maxValue scaled below chartTop, about 157 px down in the example
        // above.
        float zeroY = chartTop + maxValue * scale;

        if (legend.enabled) {
            yLabel.paint.setColor(labelTextColor);
            // Names start at the left padding and each next one after the last name's width plus
            // one bar width; a series with no name takes no space.
            float x = padding;
            for (BarSeries series : data.getSeriesList()) {
                if (series.getName() == null || series.getName().isEmpty()) continue;
                canvas.drawText(series.getName(), x, yLabel.paint.getTextSize(), yLabel.paint);
                x += yLabel.paint.measureText(series.getName()) + barWidth;
            }
        }
        if (yLabel.formatter != null) {
            yLabel.paint.setColor(labelTextColor);
            canvas.drawText(yLabel.formatter.format(maxValue), 0, chartTop, yLabel.paint);
            canvas.drawText(yLabel.formatter.format(minValue), 0, chartBottom, yLabel.paint);
        }

        barPaint.setColor(zeroLineColor);
        canvas.drawLine(padding, zeroY, getWidth() - padding, zeroY, barPaint);

        List<BarSeries> seriesList = data.getSeriesList();
        for (int j = 0; j < seriesList.size(); j++) {
            BarSeries series = seriesList.get(j);
            List<BarEntry> entries = series.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                // Series j sits j bar widths plus j group gaps into the slot, so the series keep
                // their left-to-right order in each slot even when drawing is reversed.
                float left = slotLeft(i, n) + j * (barWidth + groupSpace);
                // Small values are raised to minHeight, so a bar of value 0 still shows minHeight
                // pixels, drawn upward because only negative values hang down.
                float h = Math.max(Math.abs(entry.getValue()) * scale, minHeight);
                boolean down = entry.getValue() < 0;
                rect.set(left, down ? zeroY : zeroY - h, left + barWidth, down ? zeroY + h : zeroY);
                int color = series.getColor(entry);
                barPaint.setColor(color);
                path.reset();
                if (rectRad != null) {
                    // A bar hanging below zero shows the rising bar's corner shape flipped top to
                    // bottom.
                    path.addRoundRect(rect, down ? mirror(rectRad) : rectRad, Path.Direction.CW);
                } else {
                    path.addRect(rect, Path.Direction.CW);
                }
                canvas.drawPath(path, barPaint);
                // Value texts need both the flag and a formatter; either one alone draws none.
                if (drawValueText && valueTextFormatter != null) {
                    drawPaint.setColor(valueTextColor != null ? valueTextColor : color);
                    // Below zero the text's ascent starts at the bar's bottom, above zero its
                    // descent ends at the bar's top, so the text sits just outside the bar's end.
                    float y = down ? rect.bottom - vfm.ascent : rect.top - vfm.descent;
                    canvas.drawText(valueTextFormatter.format(entry.getValue()), rect.centerX(), y, drawPaint);
                }
            }
        }

        xLabel.paint.setColor(labelTextColor);
        // X labels come from the first series only, each centred under its slot, with its descent
        // ending on labelBottom.
        List<BarEntry> first = seriesList.get(0).getEntries();
        int labels = xGrid.count < 0 ? first.size() : Math.min(xGrid.count, first.size());
        for (int i = 0; i < labels; i++) {
            String text = first.get(i).getLabel();
            if (text == null) continue;
            if (text.length() > maxXLabelTextLength) text = text.substring(0, maxXLabelTextLength);
            canvas.drawText(text, slotLeft(i, n) + slotWidth() / 2, labelBottom - lfm.descent, xLabel.paint);
        }
    }

    /** The radii of a bar that hangs below the zero line: top and bottom corners swapped. */
    private static float[] mirror(float[] r) {
        // Pairs move by index: r[6], r[7] (bottom-left) become top-left, r[4], r[5] become
        // top-right, r[2], r[3] bottom-right and r[0], r[1] bottom-left; r must hold at least
        // eight values.
        return new float[]{r[6], r[7], r[4], r[5], r[2], r[3], r[0], r[1]};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view keeps the default touch handling.
        if (onBarClickListener == null) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int n = entryCount();
            int hit = -1;
            for (int i = 0; i < n; i++) {
                // Each tap area is a slot widened by half of barSpace on both sides, so
                // neighbouring areas meet and a tap in a gap still hits; i is the data index even
                // when drawing is reversed.
                float left = slotLeft(i, n) - barSpace / 2;
                if (event.getX() >= left && event.getX() < left + slotWidth() + barSpace) {
                    hit = i;
                    break;
                }
            }
            onBarClickListener.onBarClick(this, hit);
        }
        // Taking every event from ACTION_DOWN on is what lets ACTION_UP reach this view; each up,
        // also at the end of a drag, is reported, with -1 outside all slots.
        return true;
    }
}
