/*
 * Draws a table of text straight onto the canvas, using a TableAdapter for each cell's text, size,
 * color, width weight and column alignment. Rows are stacked by their adapter heights. Each cell
 * is a weighted share of the view width less twice the border padding, and text that does not fit
 * is shrunk in 0.5 steps. setAdapter sets the view height to the sum of the row heights and
 * requests a redraw; the padding setters take effect on the next draw.
 */
package com.sollenex.android.stock.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.commonui.util.ResourceUtil;

public class SNBTextTableView extends View {

    /**
     * Weights are fractions of the padded canvas width, row heights are pixels, and alignment is
     * set per column rather than per cell.
     */
    public abstract static class TableAdapter {
        public abstract Paint.Align getCellAlign(int columnPosition);

        public abstract String getCellText(int rowPosition, int columnPosition);

        public abstract float getCellWeight(int rowPosition, int columnPosition);

        public abstract int getCellTextSize(int rowPosition, int columnPosition);

        public abstract int getCellTextColor(int rowPosition, int columnPosition);

        public abstract int getColumnCount();

        public abstract int getRowCount();

        public abstract boolean hasDivider(int rowPosition);

        public abstract int getRowHeight(int rowPosition);
    }

    private TableAdapter adapter;

    public SNBTextTableView(Context context) {
        this(context, null);
    }

    /**
     * Casts context to Activity to read the line color, so this view must be created with an
     * Activity context.
     */
    public SNBTextTableView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // textPaint is already set here because field initializers run before the constructor
        // body; linePaint has no initializer and is created below.
        textPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(1);
        linePaint.setColor(ResourceUtil.getColor(R.attr.attr_line, (Activity) context));
    }

    private Paint textPaint = new Paint();
    /**
     * The first column starts this far from the left, and twice this value is taken from the width
     * that the weights divide.
     */
    private int borderPadding = 0;

    /**
     * Counted on both sides when measuring text, and used as the left inset of left-aligned cells.
     */
    private int columnPadding = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int offset_y = 0;

        // Nothing is drawn until an adapter is set.
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getRowCount(); ++i) {

            int offset_x = borderPadding;
            // Vertical center of row i; integer halving drops a pixel for odd heights, so a row 25
            // tall starts at offset_y and ends at offset_y + 24.
            int c_y = offset_y + adapter.getRowHeight(i) / 2;

            for (int j = 0; j < adapter.getColumnCount(); ++j) {
                textPaint.setTextSize(adapter.getCellTextSize(i, j));
                textPaint.setColor(adapter.getCellTextColor(i, j));
                String text = adapter.getCellText(i, j);
                // Puts the baseline so the glyphs center on c_y; with ascent -20 and descent 5, y
                // is c_y + 7.5.
                float y = c_y - (textPaint.descent() + textPaint.ascent()) / 2;
                // For example, with a width of 400, borderPadding 20 and a weight of 0.25, the
                // cell is 90 wide.
                float paddingWidth = getCanvasWidth() * adapter.getCellWeight(i, j);
                Paint.Align align = adapter.getCellAlign(j);
                textPaint.setTextAlign(align);

                int drawWidth = 0;
                // Not very precise, estimate the size that will be taken in canvas coordinate system
                float normalWidth = measureCell(textPaint, text);

                // Try to fix the text size, so that it fits into the cell
                while (normalWidth > paddingWidth && textPaint.getTextSize() > 8) {
                    textPaint.setTextSize(textPaint.getTextSize() - 0.5f);
                    normalWidth = measureCell(textPaint, text);
                }

                float offset_padding = 0;
                // drawWidth is the anchor x for the paint's alignment, and offset_padding is what
                // is added after it to reach the next column. CENTER anchors at mid-cell and RIGHT
                // at the right edge, while LEFT anchors at offset_x + columnPadding, so the next
                // column starts at offset_x + columnPadding + paddingWidth.
                if (align == Paint.Align.CENTER) {
                    offset_padding = paddingWidth / 2;
                    drawWidth = (int) (offset_x + paddingWidth / 2);
                } else if (align == Paint.Align.RIGHT) {
                    offset_padding = 0;
                    drawWidth = (int) (offset_x + paddingWidth);
                } else { // LEFT
                    offset_padding = paddingWidth;
                    drawWidth = offset_x + columnPadding;
                }

                canvas.drawText(text, 0, text.length(), drawWidth, y, textPaint);

                offset_x = (int) (drawWidth + offset_padding);
            }

            offset_y = c_y + adapter.getRowHeight(i) / 2;
            if (adapter.hasDivider(i)) {
                // The divider spans the full view width, border padding included.
                canvas.drawLine(0, offset_y, getWidth(), offset_y, linePaint);
            }
        }
    }

    private Paint linePaint;

    private int getCanvasWidth() {
        return getWidth() - borderPadding * 2;
    }

    private float measureCell(Paint tp, String text) {
        return tp.measureText(text) + columnPadding * 2;
    }

    public void setAdapter(TableAdapter adapter) {
        // The adapter must be non-null, and the view must already have layout params, which
        // receive the summed height; for example, three rows of 40 give a height of 120.
        this.adapter = adapter;

        int tableHeight = 0;
        for (int i = 0; i < adapter.getRowCount(); ++i) {
            tableHeight += adapter.getRowHeight(i);
        }
        ViewGroup.LayoutParams lm = getLayoutParams();
        lm.height = tableHeight;
        setLayoutParams(lm);

        invalidate();
    }

    public void setBorderPadding(int v) {
        // Nothing is invalidated here; the change appears on the next draw.
        this.borderPadding = v;
    }

    public void setColumnPadding(int v) {
        this.columnPadding = v;
    }
}
