/*
 * Draws one trade tick as a single row of three columns: time at the left, price right-aligned to
 * the end of the middle column, and volume right-aligned to the view's right edge. Nothing is
 * drawn until setColorUtil and setData have supplied a color helper, a stock and a tick. Column
 * widths come from the weights and are cached until the view width changes, and each text shrinks
 * until it fits its column.
 */
package com.sollenex.android.stockchart.view.pankou;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartColorUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.temp.stock.TradeTick;

public class PankouDetailTextView extends View {

    private ChartStock stock;

    private TradeTick quote;

    private ChartColorUtil colorUtil;

    // relative column widths: time, price, volume
    private int leftWeight = 30;

    private int centerWeight = 32;

    private int rightWeight = 38;

    private float leftWidth;

    private float centerWidth;

    private float rightWidth;

    private int padding = 2;

    private Paint textPaint = new Paint();

    private float textSize;

    private int textColor;

    /**
     * Computed once at field initialisation from the starting weights (30 + 32 + 38 = 100).
     */
    private float totalWeight = leftWeight + centerWeight + rightWeight;

    public PankouDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = ChartUtils.dpToPx(context, 11f);
        // Turns the 2 dp default into pixels, truncated to an int.
        padding = (int) ChartUtils.dpToPx(context, padding);
        textPaint.setAntiAlias(true);
        TypefaceUtil.applyToPaint(textPaint);
        textPaint.setTextSize(textSize);

        int[] attrsArray = {R.attr.attr_text_level1_color};
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrsArray);
        // Falls back to 0 when the theme does not define this attribute.
        textColor = ta.getColor(0, 0);
        ta.recycle();

    }

    void setColorUtil(ChartColorUtil colorUtil) {
        this.colorUtil = colorUtil;
    }

    void setData(ChartStock stock, TradeTick quote) {
        this.stock = stock;
        this.quote = quote;
        // Only schedules a redraw; the new values are read in onDraw.
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDetails(canvas);
    }

    // shrinks the paint's text size until the content fits into maxWidth
    private float fitTextSize(Paint paint, String content, float maxWidth) {
        float textSize = paint.getTextSize();
        while (paint.measureText(content) > maxWidth) {
            textSize--;
            paint.setTextSize(textSize);
        }
        return paint.getTextSize();
    }

    private void drawDetails(Canvas canvas) {
        if (stock == null || quote == null || colorUtil == null) {
            return;
        }

        int height = getHeight();
        if (height == 0) {
            return;
        }
        float bottom = height;

        // Column widths are computed at the first draw and again whenever the view width changes,
        // and stay cached otherwise. With 30/32/38 out of 100 and a width of 300 px, they are 90, 96 and 114.
        if (leftWidth + centerWidth + rightWidth != getWidth()) {
            leftWidth = getWidth() * leftWeight / totalWeight;
            centerWidth = getWidth() * centerWeight / totalWeight;
            rightWidth = getWidth() * rightWeight / totalWeight;
        }

        String volumeText = "--";
        String priceText = "--";
        String time = "--";

        // if quote is 0 ,leave them empty.
        if (quote.getPrice() != 0) {
            time = ChartUtils.formatTime("HH:mm", stock.getTimeZone(), quote.getTimestamp());
            priceText = ChartUtils.formatPrice(stock.getTickSize(), quote.getPrice());
            float volume = quote.getVolume();
            int lotSize = this.stock.getLotSize();
            // For lot-sized and option types the volume is shown in lots, for example 2500 / 100 =
            // 25. A lot size of 0 skips this and avoids dividing by zero.
            if ((ChartUtils.isLotSizeType(stock.getType()) || ChartUtils.isOptionType(stock.getType())) && lotSize != 0) {
                volume = (int) Math.round(volume / lotSize);
            }
            volumeText = ChartUtils.formatVolume(volume);
        }

        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        float timeTextSize = fitTextSize(textPaint, time, leftWidth);
        // The baseline is (size + height) / 2 - 3, so a 22 px text in a 40 px view sits at y = 28.
        canvas.drawText(time, 0, (timeTextSize + bottom) / 2f - 3, textPaint);

        if (quote.getPrice() != 0) {
            // The color follows the sign of the change against the last close. With a zero price
            // the text keeps the theme color.
            textPaint.setColor(colorUtil.colorForValue(quote.getPrice() - stock.getLastClose()));
        }
        textPaint.setTextSize(textSize);
        float centerTextSize = fitTextSize(textPaint, priceText, centerWidth - padding);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned at width - rightWidth, so the price ends where the volume column starts.
        // The padding taken off its width keeps a gap.
        canvas.drawText(priceText, getWidth() - rightWidth, (centerTextSize + bottom) / 2f - 3, textPaint);

        // Colored by the tick's side, even when only placeholders are shown.
        textPaint.setColor(colorUtil.colorForValue(quote.getSide()));
        textPaint.setTextSize(textSize);
        float rightTextSize = fitTextSize(textPaint, volumeText, rightWidth - padding);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(volumeText, getWidth(), (rightTextSize + bottom) / 2f - 3, textPaint);
    }

}
