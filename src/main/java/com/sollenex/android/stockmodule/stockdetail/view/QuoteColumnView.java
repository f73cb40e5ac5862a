/*
 * Draws up to eight formatted quote fields as two text rows of four columns. onDraw paints nothing
 * until the view has a width and data. Each draw builds a fresh paint and splits the data
 * alternately into a top and a bottom row. It then sizes the four columns to their widest entry,
 * spreads the leftover width evenly and draws each field as a label followed by its value. setData
 * only stores the list; it shows on the next invalidate, for example from refresh or
 * setValuesHidden.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.data.QuoteFieldFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

public class QuoteColumnView extends View {

    /**
     * Index 0 is the level-1 text color and index 1 the level-2 color; only index 1 is read, for
     * all text.
     */
    public TypedArray attrs;
    private List<QuoteFieldFormatter.FormattedField> data = null;
    private Canvas canvas = null;
    private TextPaint textPaint = null;
    /**
     * Both rows share these widths: column i holds leftItems[i] above rightItems[i].
     */
    private int[] columnWidths = new int[4];
    private PrivilegeConfig colorFormatter;
    private StockQuote quote;
    private int textSize;
    private float textPadding;
    private List<QuoteFieldFormatter.FormattedField> leftItems = new ArrayList<>();
    private List<QuoteFieldFormatter.FormattedField> rightItems = new ArrayList<>();
    private int columnGap;
    private int firstColumnMargin;

    private boolean valuesHidden = false;

    public QuoteColumnView(final Context context, final PrivilegeConfig colorFormatter, final StockQuote quote) {
        super(context);
        this.colorFormatter = colorFormatter;
        this.quote = quote;
        firstColumnMargin = (int) ChartUtils.dpToPx(getContext(), 24);
        textSize = (int) ChartUtils.dpToPx(getContext(), 12);
        textPadding = ChartUtils.dpToPx(getContext(), 3);
        columnGap = (int) ChartUtils.dpToPx(getContext(), 5);
        attrs = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level1_color,
                R.attr.attr_text_level2_color
        });
    }

    /**
     * Empties the split lists; fillColumns rebuilds them from data on every draw.
     */
    public void setData(List<QuoteFieldFormatter.FormattedField> data) {
        this.data = data;
        leftItems.clear();
        rightItems.clear();
    }

    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    /**
     * Unlike setData, this redraws right away. Hidden values are drawn as "--" while labels stay
     * visible.
     */
    public void setValuesHidden(boolean hidden) {
        this.valuesHidden = hidden;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0) {
            return;
        }

        this.canvas = canvas;

        if (data == null) {
            return;
        }

        drawItems();
    }

    /**
     * Even indexes go to the top row and odd ones to the bottom, capped at eight fields. For
     * fields 0 to 5, the top row gets 0, 2 and 4 and the bottom row gets 1, 3 and 5.
     */
    private void fillColumns() {
        int size = Math.min(data.size(), 8);
        leftItems.clear();
        rightItems.clear();
        for (int i = 0; i < size; i++) {
            int c = i % 2;
            if (c == 0) {
                leftItems.add(data.get(i));
            } else {
                rightItems.add(data.get(i));
            }
        }
    }

    /**
     * Each column starts at the wider of its two label-plus-value texts plus textPadding, then
     * gains a quarter of the width left after the three gaps. Example: width 400, gaps 15 and
     * widths 80, 70, 60 and 50 leave 125, so 80 becomes (int)(80 + 31.25) = 111. If the text is
     * too wide, the leftover is negative and the columns shrink.
     */
    private void measureColumns() {
        if (getWidth() == 0) {
            return;
        }
        columnWidths = new int[4];
        for (int i = 0; i < 4; i++) {
            String leftLabel = "", leftValue = "";
            String rightLabel = "", rightValue = "";
            if (i < leftItems.size()) {
                leftLabel = leftItems.get(i).label;
                leftValue = leftItems.get(i).value.toString();
            }

            if (i < rightItems.size()) {
                rightLabel = rightItems.get(i).label;
                rightValue = rightItems.get(i).value.toString();
            }

            float leftW = textPaint.measureText(leftLabel + leftValue);
            float rightW = textPaint.measureText(rightLabel + rightValue);
            columnWidths[i] = (int) (Math.max(leftW, rightW) + textPadding);
        }

        // calculate extra space
        float avaliable = getWidth() - 3 * columnGap;
        for (int w : columnWidths) {
            avaliable -= w;
        }

        for (int i = 0; i < 4; i++) {
            columnWidths[i] += (avaliable / 4f);
        }
    }

    /**
     * Needs non-null data and a nonzero width, both checked in onDraw. textPaint is created here
     * so that measureColumns and drawRow share it.
     */
    private void drawItems() {
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(FontManager.getMediumTypeface(getContext()));
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(attrs.getResourceId(1, 0)));

        fillColumns();

        measureColumns();

        // The top baseline sits one text size plus 3dp below the top. The bottom baseline sits 3px
        // plus 3dp above the bottom, so the view's height sets the distance between the rows.
        int y = (int) (textSize + ChartUtils.dpToPx(getContext(), 3));
        drawColumn(leftItems, y);

        y = (int) ((getHeight() - 3 - ChartUtils.dpToPx(getContext(), 3)));
        drawColumn(rightItems, y);
    }

    /**
     * A column with no item in this row is still stepped over, which keeps both rows aligned.
     */
    private void drawColumn(List<QuoteFieldFormatter.FormattedField> items, int y) {
        int startX = 0;
        int startY = y;
        for (int i = 0; i < 4; i++) {
            int columnWidth = columnWidths[i];
            if (i != 0) {
                startX += columnGap;
            }

            if (i < items.size()) {
                drawRow(items.get(i), startX, startY, columnWidth);
            }
            startX += columnWidth;
        }
    }

    /**
     * 自适应TextSize，文本占两行 规定TextSize规定减至5
     */
    private float fitTextSize(float precent, String target, TextPaint keyTextPaint) {
        // A negative width is clamped to 0. The size is lowered on the passed paint itself, one
        // unit per pass, until the text fits one line or the size drops below 5. The caller
        // therefore draws with the reduced size, and the return value equals it.
        if (precent < 0) {
            precent = 0;
        }
        float tempTextSize = keyTextPaint.getTextSize();
        StaticLayout staticLayout = new StaticLayout(target, keyTextPaint, (int) precent, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
        // 当两行时进行调整
        if (staticLayout.getLineCount() > 1) {
            do {
                tempTextSize -= 1;
                // 设置新的textSize
                keyTextPaint.setTextSize(tempTextSize);
                staticLayout = new StaticLayout(target, keyTextPaint, (int) precent, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
                // 当tempTextSize减至5时结束
            } while (staticLayout.getLineCount() > 1 && !(tempTextSize < 5));

            return tempTextSize;
        } else {
            return tempTextSize;
        }
    }

    /**
     * The paint is reset to textSize before each label because fitTextSize shrank it for the
     * previous value. The value starts textPadding after the label and is fitted into the rest of
     * the column. The "--" for hidden values uses the size fitted to the real value.
     */
    private void drawRow(QuoteFieldFormatter.FormattedField item, int x, int y, int width) {
        String labelText = item.label;
        String valueText = item.value.toString();

        textPaint.setTextSize(textSize);
        canvas.drawText(labelText, x, y, textPaint);
        int labelW = (int) textPaint.measureText(labelText);
        int valueX = (int) (x + labelW + textPadding);
        int newWidth = (int) (width - labelW - textPadding);

        fitTextSize(newWidth, valueText, textPaint);
        if (valuesHidden) {
            canvas.drawText("--", valueX, y, textPaint);
        } else {
            canvas.drawText(valueText, valueX, y, textPaint);
        }
    }

    /**
     * Only invalidates; it changes no data.
     */
    public void refresh() {
        invalidate();
    }

}
