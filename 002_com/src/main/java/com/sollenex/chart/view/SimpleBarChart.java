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
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarEntry;
import com.sollenex.chart.formatter.LabelFormatter;

import java.util.List;

/**
 * A bar chart of one row of bars: each entry's bar grows up (or down, for a negative value) from
 * the zero line, with its value above it and its label under the chart. Reverse drawing puts the
 * first entry on the right. A tap reports the index of the entry under it (-1 for none).
 */
public class SimpleBarChart extends View {

    public interface ValueTextFormatter {
        String format(float value);
    }

    public interface OnBarClickListener {
        void onBarClick(SimpleBarChart chart, int position);
    }

    /** The series names drawn over the bars; hidden charts draw none. */
    public static class Legend {
        private boolean enabled = true;

        public void hide() {
            enabled = false;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** The x cells: one per bar, with space left before the first and after the last. */
    public static class Grid {
        private int count;
        private float startOffset;
        private float endOffset;

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setStartOffset(float startOffset) {
            this.startOffset = startOffset;
        }

        public void setEndOffset(float endOffset) {
            this.endOffset = endOffset;
        }
    }

    /** An axis' labels: their paint, margins and formatter. */
    public static class Label {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int topMargin;
        private int bottomMargin;
        private LabelFormatter formatter;

        Label() {
            paint.setTextAlign(Paint.Align.CENTER);
        }

        public Paint getPaint() {
            return paint;
        }

        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        public void setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
        }

        public void setFormatter(LabelFormatter formatter) {
            this.formatter = formatter;
        }
    }

    private BarData data;
    private float[] rectRad;
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final Grid xGrid = new Grid();
    private final Label xLabel = new Label();
    private final Label yLabel = new Label();
    private int labelTextColor = 0xFF333333;
    private int valueTextColor;
    private int zeroLineColor = 0xFFE5E5E5;
    private float barSpace;
    private float groupSpace;
    private float barWidth;
    private float minHeight;
    private int chartPadding;
    private int maxXLabelTextLength;
    private boolean reverseDrawing;
    private boolean drawValueText;
    private ValueTextFormatter valueTextFormatter;
    private OnBarClickListener onBarClickListener;

    public SimpleBarChart(Context context) {
        this(context, null);
    }

    public SimpleBarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        drawPaint.setTextAlign(Paint.Align.CENTER);
        drawPaint.setTextSize(10 * density);
        xLabel.getPaint().setTextSize(10 * density);
        yLabel.getPaint().setTextSize(10 * density);
        barWidth = 16 * density;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public void notifyDataChanged() {
        if (data != null && xGrid.getCount() == 0) {
            xGrid.setCount(data.getEntryCount());
        }
        invalidate();
    }

    public void applyLayout() {
        requestLayout();
        invalidate();
    }

    public void setRectRad(float[] rectRad) {
        this.rectRad = rectRad;
    }

    public float[] getRectRad() {
        return rectRad;
    }

    public Paint getDrawPaint() {
        return drawPaint;
    }

    public Legend getLegend() {
        return legend;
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

    public void setLabelTextColor(int labelTextColor) {
        this.labelTextColor = labelTextColor;
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void setZeroLineColor(int zeroLineColor) {
        this.zeroLineColor = zeroLineColor;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    public void setGroupSpace(float groupSpace) {
        this.groupSpace = groupSpace;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** The height a bar keeps even when its value is zero. */
    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    /** Left and right padding of the bar area. */
    public void setPadding(int padding) {
        this.chartPadding = padding;
    }

    /** Longer x labels are cut to this many characters; 0 keeps them whole. */
    public void setMaxXLabelTextLength(int length) {
        this.maxXLabelTextLength = length;
    }

    public void setReverseDrawing(boolean reverseDrawing) {
        this.reverseDrawing = reverseDrawing;
    }

    public boolean isReverseDrawing() {
        return reverseDrawing;
    }

    public void setDrawValueText(boolean drawValueText) {
        this.drawValueText = drawValueText;
    }

    public void setSimpleBarChartValueTextFormatter(ValueTextFormatter formatter) {
        this.valueTextFormatter = formatter;
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        this.onBarClickListener = listener;
    }

    private int slotCount() {
        return Math.max(xGrid.getCount(), data == null ? 0 : data.getEntryCount());
    }

    private float groupWidth() {
        int sets = data == null ? 1 : Math.max(1, data.getDataSets().size());
        return sets * barWidth + (sets - 1) * groupSpace;
    }

    /** Left edge of the bars of entry index. */
    private float slotLeft(int index) {
        int slot = reverseDrawing ? slotCount() - 1 - index : index;
        return chartPadding + xGrid.startOffset + slot * (groupWidth() + barSpace);
    }

    private static float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            return;
        }
        float max = 0;
        float min = 0;
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getValue());
                min = Math.min(min, entry.getValue());
            }
        }
        float valueTextHeight = drawValueText ? textHeight(drawPaint) : 0;
        float labelHeight = xLabel.topMargin + textHeight(xLabel.getPaint()) + xLabel.bottomMargin;
        float top = getPaddingTop() + valueTextHeight;
        float bottom = getHeight() - getPaddingBottom() - labelHeight - (min < 0 ? valueTextHeight : 0);
        float span = max - min;
        float barArea = Math.max(0, bottom - top - minHeight);
        float zeroY = span == 0 ? bottom : top + barArea * max / span + (max > 0 ? minHeight : 0);

        int count = slotCount();
        for (int s = 0; s < data.getDataSets().size(); s++) {
            BarDataSet set = data.getDataSets().get(s);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size() && i < count; i++) {
                BarEntry entry = entries.get(i);
                float left = slotLeft(i) + s * (barWidth + groupSpace);
                float height = (span == 0 ? 0 : barArea * Math.abs(entry.getValue()) / span) + minHeight;
                boolean down = entry.getValue() < 0;
                RectF rect = down ? new RectF(left, zeroY, left + barWidth, zeroY + height)
                        : new RectF(left, zeroY - height, left + barWidth, zeroY);
                int color = set.getColor(entry);
                barPaint.setColor(color);
                if (rectRad != null && rectRad.length == 8) {
                    Path path = new Path();
                    path.addRoundRect(rect, rectRad, Path.Direction.CW);
                    canvas.drawPath(path, barPaint);
                } else {
                    canvas.drawRect(rect, barPaint);
                }
                float centerX = left + barWidth / 2;
                if (drawValueText) {
                    String text = valueTextFormatter != null ? valueTextFormatter.format(entry.getValue())
                            : String.valueOf(entry.getValue());
                    drawPaint.setColor(valueTextColor != 0 ? valueTextColor : color);
                    Paint.FontMetrics fm = drawPaint.getFontMetrics();
                    float baseline = down ? rect.bottom - fm.ascent : rect.top - fm.descent;
                    canvas.drawText(text, centerX, baseline, drawPaint);
                }
                if (s == 0 && entry.getLabel() != null) {
                    String label = entry.getLabel();
                    if (maxXLabelTextLength > 0 && label.length() > maxXLabelTextLength) {
                        label = label.substring(0, maxXLabelTextLength);
                    }
                    Paint paint = xLabel.getPaint();
                    paint.setColor(labelTextColor);
                    float labelCenter = slotLeft(i) + groupWidth() / 2;
                    canvas.drawText(label, labelCenter, getHeight() - getPaddingBottom() - xLabel.bottomMargin
                            - paint.getFontMetrics().descent, paint);
                }
            }
        }
        barPaint.setColor(zeroLineColor);
        canvas.drawLine(chartPadding, zeroY, getWidth() - chartPadding, zeroY, barPaint);

        if (yLabel.formatter != null) {
            String maxText = yLabel.formatter.format(max);
            if (maxText != null && maxText.length() > 0) {
                yLabel.getPaint().setColor(labelTextColor);
                yLabel.getPaint().setTextAlign(Paint.Align.LEFT);
                canvas.drawText(maxText, chartPadding, top - yLabel.getPaint().getFontMetrics().ascent, yLabel.getPaint());
            }
        }
        if (legend.isEnabled()) {
            drawPaint.setColor(labelTextColor);
            float x = chartPadding;
            for (BarDataSet set : data.getDataSets()) {
                if (set.getLabel() != null && set.getLabel().length() > 0) {
                    canvas.drawText(set.getLabel(), x + drawPaint.measureText(set.getLabel()) / 2,
                            getPaddingTop() - drawPaint.getFontMetrics().ascent, drawPaint);
                    x += drawPaint.measureText(set.getLabel()) + barSpace;
                }
            }
        }
    }

    /** Index of the entry whose cell holds x, or -1. */
    private int entryIndexAt(float x) {
        int count = data == null ? 0 : slotCount();
        for (int i = 0; i < count; i++) {
            float left = slotLeft(i);
            if (x >= left - barSpace / 2 && x <= left + groupWidth() + barSpace / 2) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onBarClickListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onBarClickListener.onBarClick(this, entryIndexAt(event.getX()));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
