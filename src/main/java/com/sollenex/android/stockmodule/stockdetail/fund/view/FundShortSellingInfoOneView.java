/*
 * Draws a touch crosshair over a short-selling chart and fills a detail box with one day's
 * short-sale figures. A caller passes the touched point, the record and optional axis labels to
 * setData. setData fills the TextViews, moves the box to the side away from the touch and requests
 * a redraw. onDraw reads the same stored fields to draw two lines, the highlighted left and right
 * tags at touchY, and a date tag kept inside the view width. hide clears the visible flag, so
 * later draws paint only the child views.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

public class FundShortSellingInfoOneView extends RelativeLayout {

    View contentLayout;
    TextView dateText;
    TextView ratioText;
    TextView salesVolumeText;
    TextView salesAmountText;
    TextView volumeText;
    TextView priceText;
    TextView percentText;
    /**
     * Touch point in this view's pixel coordinates; setData sets it and onDraw reads it to place
     * the lines, tags and date.
     */
    float touchX;
    float touchY;
    /**
     * Text for the tags at touchY on the left and right edges; a null or empty value skips that
     * tag.
     */
    String leftLabel;
    String rightLabel;
    /**
     * Colour of the crosshair lines; highlightColor fills the tag backgrounds and labelColor
     * colours the tag text through getTextPaint.
     */
    int textColor;
    int highlightColor;
    int labelColor;
    private ShortSellingBean.ShortSelling shortSelling;
    /**
     * Set by setData and cleared by hide; onDraw paints the overlay only while it is true.
     */
    private boolean visible;
    private PrivilegeConfig colorHelper;
    /**
     * Horizontal space, 2 dp in pixels, added on each side of a tag's text width to size its
     * background.
     */
    private float padding;

    public FundShortSellingInfoOneView(Context context) {
        this(context, null);
    }

    public FundShortSellingInfoOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // A RelativeLayout is a ViewGroup, which skips onDraw by default; clearing this flag lets
        // the overlay be painted.
        setWillNotDraw(false);
        // Inflates the layout as children of this view; the id lookups below depend on it.
        inflate(getContext(), R.layout.view_hk_short_selling_info_one, this);
        contentLayout = (View) findViewById(R.id.rl_content);
        dateText = (TextView) findViewById(R.id.tv_date);
        ratioText = (TextView) findViewById(R.id.tv_value_ratio);
        salesVolumeText = (TextView) findViewById(R.id.tv_value_sales_volume);
        salesAmountText = (TextView) findViewById(R.id.tv_value_sales_amt);
        volumeText = (TextView) findViewById(R.id.tv_value_volume);
        priceText = (TextView) findViewById(R.id.tv_value_price);
        percentText = (TextView) findViewById(R.id.tv_value_percent);
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, this.getContext().getTheme());
        highlightColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, this.getContext().getTheme());
        labelColor = this.getContext().getResources().getColor(R.color.blu_level3);
        colorHelper = PrivilegeConfig.getInstance();
        padding = DensityUtils.dipToPx(getContext(), 2.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            // Line paint: its colour and style are changed further down for the tag backgrounds,
            // so the lines must be drawn first while it still holds textColor and the default
            // stroke style.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(textColor);
            TypefaceUtil.applyToPaint(paint);
            paint.setTextSize(ChartUtils.toPixels(getContext(), 10.0f));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(2);

            canvas.drawLine(touchX, 1, touchX, getHeight(), paint);
            //横坐标刻度线
            canvas.drawLine(0, touchY, getWidth(), touchY, paint);
            // Separate paint for the tag text, so the background colour set on paint does not
            // affect it.
            Paint textPaint = getTextPaint();

            float textWidth;
            if (!TextUtils.isEmpty(leftLabel)) {
                //左侧标签背景
                paint.setColor(highlightColor);
                paint.setStyle(Paint.Style.FILL);
                float labelHeight = ChartUtils.toPixels(getContext(), 12.0f);
                //获取文字宽度
                Rect bounds = new Rect();
                paint.getTextBounds(leftLabel, 0, leftLabel.length(), bounds);
                // Background width is the measured text width plus padding on both sides; for
                // example, 40 px of text with 6 px padding gives 52 px.
                textWidth = bounds.width() + 2 * padding;
                canvas.drawRect(0, touchY - labelHeight / 2.0f, textWidth, touchY + labelHeight / 2.0f, paint);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                // Centres the text on touchY: top is negative and bottom positive, so subtracting
                // half their integer sum lowers the baseline by half the glyph span. The metrics
                // come from paint, which has the same text size and typeface setup as textPaint.
                float baseline = touchY - (fontMetrics.bottom + fontMetrics.top) / 2;
                // textPaint is centre-aligned, so the x passed to drawText is the middle of the
                // background box.
                float textStartX = textWidth / 2;
                if (touchX < textStartX) {
                    textStartX = textStartX + bounds.width() / 2 - bounds.width() / 2;
                }
                canvas.drawText(leftLabel, textStartX, baseline, textPaint);
            }

            if (!TextUtils.isEmpty(rightLabel)) {
                //右侧标签背景
                paint.setColor(highlightColor);
                paint.setStyle(Paint.Style.FILL);
                float labelHeight = ChartUtils.toPixels(getContext(), 12.0f);
                //获取文字宽度
                Rect bounds = new Rect();
                paint.getTextBounds(rightLabel, 0, rightLabel.length(), bounds);
                textWidth = bounds.width() + 2 * padding;
                // This box is anchored to the right edge and spans textWidth pixels to the left.
                canvas.drawRect(getWidth() - textWidth, touchY - labelHeight / 2.0f, getWidth(), touchY + labelHeight / 2.0f, paint);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                float baseline = touchY - (fontMetrics.bottom + fontMetrics.top) / 2;
                // Normally the text centre sits textWidth/2 left of the right edge; with width
                // 1080 and textWidth 52 that is 1054. When touchX lies within half a tag width of
                // the left edge, half the raw text width is used instead: 1080 - 20 = 1060 for 40
                // px of text.
                float textStartX = getWidth();
                if (touchX < textWidth / 2) {
                    textStartX = getWidth() - bounds.width() / 2;
                } else {
                    textStartX = textStartX - textWidth / 2;
                }
                canvas.drawText(rightLabel, textStartX, baseline, textPaint);
            }

            //日期背景
            paint.setColor(highlightColor);
            paint.setStyle(Paint.Style.FILL);
            // The date tag is a fixed-size box at a fixed 155 dp from the top, and it follows
            // touchX horizontally.
            float dateHeight = ChartUtils.toPixels(getContext(), 12.0f);
            float dateWidth = ChartUtils.toPixels(getContext(), 36.0f);
            float dateTop = ChartUtils.toPixels(getContext(), 155.0f);
            // Clamps the box centre so the box stays inside the view; with a 108 px box, touchX 20
            // gives centre 54 (box 0..108), and touchX 1060 on a 1080 px view gives 1026.
            float touchXCenter = touchX;
            if (touchXCenter <= dateWidth / 2) {
                touchXCenter = dateWidth / 2;
            }
            if (touchXCenter + dateWidth / 2 > getWidth()) {
                touchXCenter = getWidth() - dateWidth / 2;
            }
            canvas.drawRect(touchXCenter - dateWidth / 2.0f, dateTop, touchXCenter + dateWidth / 2.0f, dateTop + dateHeight, paint);
            Paint.FontMetricsInt dateMetrics = paint.getFontMetricsInt();
            // Baseline that centres the date vertically in its box, using the same metric step as
            // the tags.
            float dateBaseline = dateTop + dateHeight / 2 - (dateMetrics.bottom + dateMetrics.top) / 2;
            String date = DateUtil.format(shortSelling.getTimestamp(), "MM-dd");
            Rect dateBounds = new Rect();
            paint.getTextBounds(date, 0, date.length(), dateBounds);
            float dateStartX = touchX;
            // textOffset plus half the text width equals half the box width, so the two checks
            // below move the text centre to where the box centre was clamped. This keeps the date
            // centred in its box at either edge.
            float textOffset = dateWidth / 2 - dateBounds.width() / 2.0f;
            if (touchX <= dateBounds.width() / 2.0f + textOffset) {
                dateStartX = textOffset + dateBounds.width() / 2.0f;
            }
            // Right edge of a box centred at dateStartX, tested against the view width.
            float endX = dateWidth / 2 + dateStartX;
            if (endX > getWidth()) {
                dateStartX = getWidth() - dateBounds.width() / 2.0f - textOffset;
            }
            canvas.drawText(date, dateStartX, dateBaseline, textPaint);
        }
    }

    /**
     * Stores the touch point, record and labels for onDraw, fills each field and schedules a
     * redraw. shortSelling must be non-null because its getters are called directly; each null
     * figure shows "--".
     */
    public void setData(StockQuote stock, ShortSellingBean.ShortSelling shortSelling, float touchX, float touchY, String leftLabel, String rightLabel) {
        visible = true;
        this.shortSelling = shortSelling;
        this.touchX = touchX;
        this.touchY = touchY;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;

        contentLayout.setVisibility(VISIBLE);
        dateText.setText(shortSelling.getTimestamp() == null ? "--" : com.sollenex.gear.util.DateUtil.format(shortSelling.getTimestamp(), "yyyy-MM-dd EEE"));
        ratioText.setText(shortSelling.getSsalesVolRatio() == null ? "--" : TextFormatter.formatPercentZero(shortSelling.getSsalesVolRatio(), 2));
        salesVolumeText.setText(shortSelling.getSsalesVol() == null ? "--" : TextFormatter.formatSignedValue(shortSelling.getSsalesVol(), false));
        salesAmountText.setText(shortSelling.getSsalesAmt() == null ? "--" : TextFormatter.formatLargeNumber(shortSelling.getSsalesAmt()));
        volumeText.setText(shortSelling.getVolume() == null ? "--" : TextFormatter.formatSignedValue(shortSelling.getVolume(), false));
        // Without a quote, the close price is formatted with a tick size of 2.
        double tickSize = stock == null ? 2 : stock.tickSize;
        priceText.setText(shortSelling.getClose() == null ? "--" : StockUtils.formatPrice(tickSize, shortSelling.getClose()));
        percentText.setText(shortSelling.getPercent() == null ? "--" : TextFormatter.formatSignedPercentNullable(shortSelling.getPercent(), 2));
        // Both the price and the percent take the colour code of the percent change; a missing
        // percent uses the equal code.
        percentText.setTextColor(colorHelper.resolveCode(shortSelling.getPercent() == null ? colorHelper.getEqualCode() : shortSelling.getPercent()));
        priceText.setTextColor(colorHelper.resolveCode(shortSelling.getPercent() == null ? colorHelper.getEqualCode() : shortSelling.getPercent()));

        // Places the detail box on the side away from the touch: a touch in the right half aligns
        // it left, otherwise right; on a 1080 px view, touchX 600 aligns left. The opposite rule
        // is cleared first because RelativeLayout keeps earlier rules, and both parent alignments
        // together would stretch the box.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (touchX > getWidth() / 2) {
            contentParams.addRule(ALIGN_PARENT_RIGHT, 0);
            contentParams.addRule(ALIGN_PARENT_LEFT);
        } else {
            contentParams.addRule(ALIGN_PARENT_LEFT, 0);
            contentParams.addRule(ALIGN_PARENT_RIGHT);
        }
        contentLayout.setLayoutParams(contentParams);
        // Requests onDraw to paint the overlay at the new position.
        invalidate();
    }

    /**
     * Hides the detail box and stops the overlay; the stored touch data stays but is not drawn.
     */
    public void hide() {
        contentLayout.setVisibility(GONE);
        visible = false;
        invalidate();
    }

    /**
     * Builds a new centre-aligned paint on each call, with text size 10 converted by ChartUtils,
     * labelColor and the shared typeface, for the tag and date text.
     */
    public Paint getTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ChartUtils.toPixels(getContext(), 10.0f));
        textPaint.setColor(labelColor);
        TypefaceUtil.applyToPaint(textPaint);
        return textPaint;
    }
}
