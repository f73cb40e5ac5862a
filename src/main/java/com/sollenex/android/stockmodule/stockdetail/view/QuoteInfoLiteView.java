/*
 * A view that draws up to six quote fields as title/value pairs straight onto the canvas, in two
 * rows of three columns. Items at even indices go in the top row and odd ones in the bottom row.
 * Each value shrinks until it fits its column on one line. Price-like values are coloured against
 * the last close, the volume ratio against 1, pankou_ratio by its sign, and the last close
 * neutrally. Masking replaces every value with "--" in the neutral colour. setData and setQuote do
 * not redraw; refresh() or setMasked does.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.text.TextSizeUtil;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.model.quote.QuoteItem;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuoteInfoLiteView extends View {

    /**
     * Pixel widths of the three columns, recomputed on every draw.
     */
    private int[] columnWidths = new int[3];

    /**
     * Keys whose values are coloured by comparison with the quote's last close.
     */
    private static final String[] indicatorKeys = new String[]{"high", "low", "open", "limit_up", "limit_down", "current"};

    private List<QuoteItem> items = null;

    /**
     * Kept so drawItem can draw; it is only meaningful during onDraw.
     */
    private Canvas canvas = null;

    private TextPaint textPaint = null;

    /**
     * Index 0 holds the level-1 text colour, used for values with no rule, and index 1 holds the
     * level-2 colour, used for titles.
     */
    public TypedArray themeColors;

    private List<QuoteItem> leftItems = new ArrayList<>();
    private List<QuoteItem> rightItems = new ArrayList<>();

    private List<String> keys = new ArrayList<>();

    private PrivilegeConfig colorProvider;
    private StockQuote quote;

    private boolean masked = false;

    private int topMargin;

    private int columnGap;

    private int textSize;

    private float valueGap;

    public QuoteInfoLiteView(Context context, PrivilegeConfig config, StockQuote quote) {
        super(context);

        themeColors = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level1_color, R.attr.attr_text_level2_color});

        this.colorProvider = config;
        this.quote = quote;

        this.keys = Arrays.asList(indicatorKeys);

        topMargin = (int) DensityUtils.dp2px(getContext(), 24.0F);

        textSize = (int) DensityUtils.dp2px(getContext(), 12.0F);

        valueGap = DensityUtils.dp2px(getContext(), 5.0F);

        columnGap = (int) DensityUtils.dp2px(getContext(), 3.0F);
    }

    /**
     * The column lists are rebuilt on the next draw, which this method does not request.
     */
    public void setData(List<QuoteItem> data) {
        this.items = data;

        leftItems.clear();
        rightItems.clear();
    }

    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until the view has been laid out with a width.
        if (getWidth() == 0) {
            return;
        }

        this.canvas = canvas;

        if (items == null) {
            return;
        }

        layoutAndDraw();

    }

    private void fillColumns() {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), 11.0F));

        // Anything past six items is ignored. E.g. 5 items put indices 0, 2 and 4 in the top row
        // and 1 and 3 in the bottom row.
        int size = Math.min(items.size(), 6);

        leftItems.clear();
        rightItems.clear();

        for (int i = 0; i < size; i++) {
            if (i % 2 == 0) {
                leftItems.add(items.get(i));
            } else {
                rightItems.add(items.get(i));
            }
        }
    }

    private void computeColumnWidths() {
        if (getWidth() == 0) {
            return;
        }

        // The width is split into shares of 1, 1 and 1.3 out of 3.3, e.g. 330px gives 100, 100 and
        // 130.
        int w = (int) (getWidth() / 3.3f);

        int[] widths = new int[3];

        widths[0] = w;
        widths[1] = w;
        widths[2] = (int) (getWidth() * 1.3 / 3.3f);

        columnWidths = widths;
    }

    private void layoutAndDraw() {
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(TextSizeUtil.getTypeface(getContext()));
        textPaint.setAntiAlias(true);

        fillColumns();
        computeColumnWidths();

        // The top row's baseline is textSize plus 3dp from the top; the bottom row's baseline is
        // 3px plus 3dp above the bottom edge.
        int top =  (int) (textSize + ResourceUtil.dp2px(getContext(), 3.0F));
        drawColumn(leftItems, top);
        top = (int) (this.getHeight() - 3 - ResourceUtil.dp2px(getContext(), 3.0F));
        drawColumn(rightItems, top);
    }

    private void drawColumn(List<QuoteItem> items, int top) {
        // Each column after the first starts columnGap further right and is narrower by the same
        // amount, so the total is unchanged. E.g. widths 100, 100 and 130 with a gap of 9 give x =
        // 0, 109 and 209 with widths 100, 91 and 121.
        int leftSpace = 0;
        for (int index = 0; index < 3; index++) {
            int width = columnWidths[index];
            if (index != 0) {
                leftSpace += columnGap;
                width -= columnGap;
            }

            // A row with fewer than three items leaves its trailing columns empty.
            if (index < items.size()) {
                drawItem(items.get(index), leftSpace, top, width);
            }

            leftSpace += width;
        }
    }

    /**
     * Lowers the paint's size in place by 1px until StaticLayout fits the text on one line or the
     * size drops below 5, so it can end at 4. The returned value matches what the paint already
     * holds.
     */
    private float fitTextSize(float max, String text, TextPaint textPaint) {
        float fontSize = textPaint.getTextSize();

        int maxWidth = (int) max;
        if (new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false).getLineCount() > 1) {
            int minFontSize = 5;

            do {
                fontSize -= 1f;

                textPaint.setTextSize(fontSize);

            } while (new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, false).getLineCount() > 1 && fontSize >= minFontSize);
        }

        return fontSize;
    }

    private void drawItem(QuoteItem item, int x, int y, int max) {
        String key = item.title;
        String value = item.value.toString();

        // The size is reset for each item because fitTextSize left the paint shrunk for the
        // previous value.
        textPaint.setTextSize(textSize);
        textPaint.setColor(getResources().getColor(themeColors.getResourceId(1, 0)));
        this.canvas.drawText(key, x, y, this.textPaint);

        int measureWidth = (int) textPaint.measureText(key);

        // The value starts valueGap pixels after the measured title.
        int start = (int) (x + measureWidth + valueGap);

        textPaint.setColor(resolveColor(item));
        // The value gets the column width minus the title width and gap, and it is drawn at
        // whatever size the paint ends up with.
        fitTextSize(max - measureWidth - valueGap, value, textPaint);

        // 遮罩
        if (masked) {
            // When masked, "--" is drawn at the size fitted for the real value.
            this.canvas.drawText("--", start, y, this.textPaint);
        } else {
            this.canvas.drawText(value, start, y, this.textPaint);
        }
    }

    public void refresh() {
        this.invalidate();
    }

    private int resolveColor(QuoteItem item) {
        if (masked) {
            // Masked values use the colour for a zero change.
            return colorProvider.getColor(0.0);
        }

        // The delta is the value minus the last close, e.g. a high of 10.5 against 10 gives +0.5.
        // A last close of 0 or a non-numeric value gives the zero-change colour.
        if (keys.contains(item.key)) {
            double delta = 0.0;
            if (NumberFormatUtils.isNumeric(item.value)) {
                delta = Double.parseDouble(item.value.toString()) - quote.lastClose;
                if (quote.lastClose != 0) {
                    delta = delta;
                } else {
                    delta = 0.0;
                }
            }

            return colorProvider.getColor(delta);
        }

        switch (item.key) {
            case "last_close":
                return colorProvider.getColor(0.0);
            // A volume ratio above 1 counts as positive, e.g. 0.8 is coloured as -0.2.
            case "volume_ratio":
                if (NumberFormatUtils.isNumeric(item.value)) {
                    double value = Double.parseDouble(item.value.toString());
                    return colorProvider.getColor(value - 1.0);
                }
                break;
            case "pankou_ratio":
                if (NumberFormatUtils.isNumeric(item.value)) {
                    double value = Double.parseDouble(item.value.toString());
                    return colorProvider.getColor(value);
                }
                break;
            default:
                break;
        }

        // Unknown keys and non-numeric ratios fall back to the theme's level-1 text colour.
        return getResources().getColor(themeColors.getResourceId(0, 0));
    }
}
