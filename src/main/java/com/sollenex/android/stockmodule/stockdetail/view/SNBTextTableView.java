/*
 * Draws a table of text cells straight onto the canvas, taking every size, colour, text and weight
 * from a TableAdapter. setAdapter stores the adapter, sets the view height to the sum of the row
 * heights and requests a redraw. onDraw then walks rows from top to bottom and cells from left to
 * right, shrinking each cell's text until it fits its weighted width.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;

/**
 * 内部长列表由N行M列的小方格组成的简单表格，采用Android自带Canvas API绘制
 *
 */

public class SNBTextTableView extends View {
    private TableAdapter adapter;
    private int borderPadding = 0;
    private int columnPadding = 0;

    private Paint textPaint = new Paint();

    private Paint linePaint;

    /**
     * Cell width is getWeight times the width inside borderPadding, so a row whose weights sum to
     * 1 fills it. getAlign applies per column, to every row.
     */
    public static abstract class TableAdapter {

        public abstract int getRowCount();

        public abstract int getColumnCount();

        public abstract String getText(int row, int column);

        public abstract int getTextSize(int row, int column);

        public abstract float getWeight(int row, int column);

        public abstract int getTextColor(int row, int column);

        public abstract int getRowHeight(int row);

        public abstract Paint.Align getAlign(int column);

        public abstract boolean isRowDivided(int row);
    }

    public SNBTextTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1.0F);
        // The cast needs an Activity context for the theme colour lookup.
        linePaint.setColor(ResourceUtil.getThemeColor(R.attr.attr_line, (Activity) context));
    }

    public SNBTextTableView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int heightSum = 0;
        // Nothing is drawn until an adapter is set.
        if (adapter == null) {
            return;
        }
        for (int y = 0; y < adapter.getRowCount(); y++) {
            int widthSum = borderPadding;
            // heightSum sits at the row's vertical middle while its cells draw; the other half is
            // added after the row.
            heightSum += (adapter.getRowHeight(y) / 2);
            for (int x = 0; x < adapter.getColumnCount(); x++) {
                textPaint.setTextSize(adapter.getTextSize(y, x));
                textPaint.setColor(adapter.getTextColor(y, x));
                String text = adapter.getText(y, x);
                // Centres the text on that middle: with middle 20, ascent -12 and descent 4, the
                // baseline is 20 - (-8)/2 = 24.
                float fitY = heightSum - (textPaint.descent() + textPaint.ascent()) / 2;

                float totalWidth = adapter.getWeight(y, x) * getCanvasWidth();
                // 左对齐时文字从columnPadding处绘制，右对齐时锚点在单元格右边，居中时锚点在单元格中点
                float innerOffset;

                Paint.Align align = adapter.getAlign(x);
                textPaint.setTextAlign(align);

                float fitWidth = measureTextWidth(textPaint, text);
                // Shrinks in 0.5 steps until the text plus two columnPaddings fits or the size
                // reaches 8, so very long text can still overflow.
                while (fitWidth > totalWidth && textPaint.getTextSize() > 8) {
                    textPaint.setTextSize(textPaint.getTextSize() - 0.5f);
                    fitWidth = measureTextWidth(textPaint, text);
                }

                // With the advance after drawing, each branch ends widthSum at the cell's right
                // edge. A cell starting at 10 with width 100 anchors at 60 when centred, at 110
                // when right-aligned, or at 15 when left-aligned with padding 5, and each case
                // ends at 110.
                if (align == Paint.Align.CENTER) {
                    widthSum += totalWidth / 2;
                    innerOffset = totalWidth / 2;
                } else if (align == Paint.Align.RIGHT) {
                    widthSum += totalWidth;
                    innerOffset = 0;
                } else {
                    widthSum += columnPadding;
                    innerOffset = totalWidth - columnPadding;
                }

                canvas.drawText(text, 0, text.length(), widthSum, fitY, textPaint);

                widthSum += innerOffset;
            }
            // Adding the remainder keeps odd heights whole: a 41 px row adds 20, then 21.
            heightSum += adapter.getRowHeight(y) - (adapter.getRowHeight(y) / 2);
            if (adapter.isRowDivided(y)) {
                canvas.drawLine(0, heightSum, getWidth(), heightSum, linePaint);
            }
        }
    }

    private int getCanvasWidth() {
        return getWidth() - 2 * borderPadding;
    }

    /**
     * 当column有offset时需要加倍
     */
    private float measureTextWidth(Paint paint, String text) {

        // Padding counts on both sides: 80 px of text with columnPadding 6 measures 92.
        return paint.measureText(text) + 2 * columnPadding;
    }

    /**
     * Needs a non-null adapter and existing layout params, since the summed height is written into
     * them.
     */
    public void setAdapter(TableAdapter adapter) {
        this.adapter = adapter;
        int heightSum = 0;
        for (int i = 0; i < adapter.getRowCount(); i++) {
            heightSum += adapter.getRowHeight(i);
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = heightSum;
        setLayoutParams(layoutParams);
        invalidate();
    }

    public void setBorderPadding(int borderPadding) {
        this.borderPadding = borderPadding;
    }

    public void setColumnPadding(int columnPadding) {
        this.columnPadding = columnPadding;
    }
}
