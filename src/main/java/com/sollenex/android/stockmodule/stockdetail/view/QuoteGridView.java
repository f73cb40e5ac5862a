/*
 * Draws quote fields as a two-column grid of label and value pairs over a filled background, with
 * color-coded values. onMeasure takes the height from the field count. onDraw fills the background
 * and lays the fields out left to right, two per row, adding a gap and divider lines after every
 * fourth field. Value colors come from colorFormatter: price keys compare against the quote's last
 * close, three named keys have their own rules, and every other value uses the level-1 text color.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.data.QuoteFieldFormatter;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteGridView extends View {
    public TypedArray attrs;
    private List<QuoteFieldFormatter.FormattedField> data = null;
    private int rowHeight = (int) ChartUtils.dpToPx(getContext(), 17);
    private int textSize = (int) ChartUtils.dpToPx(getContext(), 12);
    private int topMargin = (int) ChartUtils.dpToPx(getContext(), 16);
    private int sectionSpacing = (int) ChartUtils.dpToPx(getContext(), 22);
    /**
     * Unlike the dp-based sizes above, this is a raw pixel count.
     */
    private int paddingTop = 10;
    private Canvas canvas = null;
    private TextPaint textPaint = null;
    private PrivilegeConfig colorFormatter;
    private int columnWidth = 0;
    private StockQuote quote;
    /**
     * Keys whose values are colored by their difference from the last close.
     */
    private static final String[] quoteKeys = new String[]{"high", "low", "open", "limit_up", "limit_down", "current"};
    private final List<String> keyList = new ArrayList<>();
    private List<String> signedKeys = new ArrayList<>();

    public QuoteGridView(final Context context, final PrivilegeConfig colorFormatter, final StockQuote quote) {
        super(context);
        this.colorFormatter = colorFormatter;
        this.quote = quote;
        signedKeys = Arrays.asList(quoteKeys);
        attrs = getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_text_level1_color,
                R.attr.attr_text_level2_color,
                R.attr.attr_bg_color,
                R.attr.attr_background_color
        });
    }

    public void setData(List<QuoteFieldFormatter.FormattedField> data) {
        this.data = data;
    }

    /**
     * Without data the default measurement stands; with data, the width is the spec size and the
     * height comes from getViewHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (data == null) {
            return;
        }

        setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                getViewHeight()
        );
    }

    /**
     * Rows are the field count halved and rounded up; gaps number one fewer than the groups of
     * four. For example, 10 fields give 5 rows and ceil(2.5) - 1 = 2 gaps, so the height is 10px +
     * 5×17dp + 2×20dp.
     */
    private int getViewHeight() {
        float size = data.size();
        int rowCount = (int) Math.ceil(size / 2);
        int marginCount = (int) Math.ceil(size / 4) - 1;
        return (int) (paddingTop + rowCount * rowHeight + marginCount * ChartUtils.dpToPx(getContext(), 20));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        if (data == null) {
            return;
        }
        drawBackground();
        drawItems();
    }

    private void drawBackground() {
        int width = getWidth();
        // The computed content height is filled, not getHeight, so the painted area matches the
        // measured grid.
        int height = getViewHeight();

        Paint bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(attrs.getResourceId(2, 0)));
        canvas.drawRect(0, 0, width, height, bgPaint);
    }

    private void drawItems() {
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(FontManager.getMediumTypeface(getContext()));
        textPaint.setAntiAlias(true);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(0f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(attrs.getResourceId(3, 0)));

        int leftMargin = (int) ChartUtils.dpToPx(getContext(), 20);
        int rightMargin = (int) ChartUtils.dpToPx(getContext(), 20);
        // left margin, gap between the two columns and right margin are all the same width
        columnWidth = (getWidth() - leftMargin * 3) / 2;
        int startX = leftMargin;
        int startY = paddingTop + rowHeight / 2;
        int count = 1;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            QuoteFieldFormatter.FormattedField item = data.get(i);
            count = i + 1;
            // Odd counts are left cells, after which x moves one column plus a margin. Even counts
            // are right cells, after which x returns to the left margin and y moves down one row.
            if (count % 2 != 0) {
                drawItem(item, startX, startY);
                startX += columnWidth;
                startX += rightMargin;
            } else {
                drawItem(item, startX, startY);
                // After every fourth field a 20dp gap is added. Unless that field is the last one,
                // a divider is drawn across both columns.
                if (count % 4 == 0) {
                    startY += ChartUtils.dpToPx(getContext(), 20);

                    if (i != size - 1) {
                        // startX still points at the right cell here, so the left column begins
                        // one column plus a margin earlier.
                        int leftLineStartX = startX - columnWidth - rightMargin;
                        int leftLineEndX = leftLineStartX + columnWidth;
                        // Measured from the already advanced baseline: with 17dp rows and 12dp
                        // text, the line lands 7.5dp above it. That is between the finished
                        // section's last baseline, 20dp above, and the next one, a row below.
                        int lineY = (int) (startY + rowHeight / 2 - ChartUtils.dpToPx(getContext(), 10) - textSize / 2);
                        canvas.drawLine(leftLineStartX, lineY, leftLineEndX, lineY, linePaint);

                        int l1 = startX + columnWidth;
                        canvas.drawLine(startX, lineY, l1, lineY, linePaint);
                    }
                }

                startX = leftMargin;
                startY += rowHeight;
            }
        }
    }

    /**
     * The label is left-aligned at x and the value right-aligned at x plus columnWidth on the same
     * baseline. An empty value shows as "--".
     */
    private void drawItem(QuoteFieldFormatter.FormattedField item, int startX, int startY) {
        String labelText = item.label;
        String rightText = item.value.toString();
        if (TextUtils.isEmpty(rightText)) {
            rightText = "--";
        }

        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(getResources().getColor(attrs.getResourceId(1, 0)));
        canvas.drawText(labelText, startX, startY, textPaint);

        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setColor(getValueColor(item));
        canvas.drawText(rightText, startX + columnWidth, startY, textPaint);
    }

    public void refresh() {
        invalidate();
    }

    /**
     * For price keys, a numeric value minus lastClose goes to resolveCode: a high of 10.5 against
     * a close of 10 gives 0.5, while a non-numeric value or a zero close gives 0. "volume_ratio"
     * is compared against 1, "pankou_ratio" is read without its percent sign, and "last_close"
     * always resolves 0. Every other key, and any non-numeric ratio, falls through to the level-1
     * text color.
     */
    private int getValueColor(QuoteFieldFormatter.FormattedField item) {
        if (signedKeys.contains(item.key)) {
            double value = 0;
            if (NumberFormatUtils.isNumeric(item.value)) {
                value = Double.parseDouble(item.value.toString()) - quote.lastClose;
                if (quote.lastClose == 0) {
                    value = 0;
                }
            }

            return colorFormatter.resolveCode(value);
        }

        double value = 0.0;

        switch (item.key) {
            case "volume_ratio": {   //量比
                if (NumberFormatUtils.isNumeric(item.value)) {
                    value = Double.parseDouble(item.value.toString());
                    value = value - 1;
                    return colorFormatter.resolveCode(value);
                }
                break;
            }
            case "pankou_ratio": {
                String v = item.value.toString().replace("%", "");
                if (NumberFormatUtils.isNumeric(v)) {
                    value = Double.parseDouble(v);
                    return colorFormatter.resolveCode(value);
                }
                break;
            }
            case "last_close": {
                return colorFormatter.resolveCode(0);
            }
            default:
                break;
        }

        return getResources().getColor(attrs.getResourceId(0, 0));
    }

}
