/*
 * Draws a touch crosshair over a short-position chart and fills a detail box with one day's
 * short-position ratio, position volume, average daily volume, days to cover, close and percent
 * change. setData stores the touched point, record and optional axis labels, fills the TextViews,
 * moves the box away from the touch and requests a redraw. onDraw reads those stored fields to
 * draw the lines, the edge tags at touchY and a date tag kept inside the view. hide clears the
 * visible flag so the overlay stops being painted.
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

public class FundShortSellingInfoThreeView extends RelativeLayout {

    View contentLayout;
    TextView dateText;
    TextView ratioText;
    TextView shortPositionText;
    TextView avgDailyVolumeText;
    TextView dayToCoverText;
    TextView priceText;
    TextView percentText;
    /**
     * Touch point in pixels; set by setData and read by onDraw to place the lines, tags and date.
     */
    float touchX;
    float touchY;
    /**
     * Tag texts for the left and right edges at touchY; a null or empty value skips that tag.
     */
    String leftLabel;
    String rightLabel;
    int textColor;
    int highlightColor;
    int labelColor;
    private ShortSellingBean.ShortSelling shortSelling;
    /**
     * True between setData and hide; onDraw draws the overlay only while it is set.
     */
    private boolean visible;
    private PrivilegeConfig colorHelper;
    /**
     * 2 dp in pixels, added on each side of a tag's text width.
     */
    private float padding;

    public FundShortSellingInfoThreeView(Context context) {
        this(context, null);
    }

    public FundShortSellingInfoThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // Needed because a ViewGroup does not call onDraw by default.
        setWillNotDraw(false);
        // Inflates the layout as children; the lookups below reuse that layout's sales-named ids
        // for the position fields.
        inflate(getContext(), R.layout.view_us_short_selling_info_three, this);
        contentLayout = (View) findViewById(R.id.rl_content);
        dateText = (TextView) findViewById(R.id.tv_date);
        ratioText = (TextView) findViewById(R.id.tv_value_ratio);
        shortPositionText = (TextView) findViewById(R.id.tv_value_sales_volume);
        avgDailyVolumeText = (TextView) findViewById(R.id.tv_value_sales_amt);
        dayToCoverText = (TextView) findViewById(R.id.tv_value_volume);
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
            // The lines are drawn with this paint before its colour and fill style change for the
            // tag backgrounds.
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
                // Tag width is the text width plus both paddings, for example 40 + 2 * 3 = 46 px.
                textWidth = bounds.width() + 2 * padding;
                canvas.drawRect(0, touchY - labelHeight / 2.0f, textWidth, touchY + labelHeight / 2.0f, paint);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                // Moves the baseline so the glyphs sit centred on touchY, using integer font
                // metrics of a paint set up like textPaint.
                float baseline = touchY - (fontMetrics.bottom + fontMetrics.top) / 2;
                // drawText with a centre-aligned paint takes the middle of the box as x.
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
                // Right tag background spans from getWidth() - textWidth to the right edge.
                canvas.drawRect(getWidth() - textWidth, touchY - labelHeight / 2.0f, getWidth(), touchY + labelHeight / 2.0f, paint);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                float baseline = touchY - (fontMetrics.bottom + fontMetrics.top) / 2;
                // The text centre is normally textWidth/2 from the right edge; for width 1080 and
                // textWidth 46 that is 1057. When touchX is within half a tag width of the left
                // edge, half the raw text width is used, 1080 - 20 = 1060.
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
            // The date box has a fixed size and a fixed top at 155 dp, and it is centred on touchX
            // where it fits.
            float dateHeight = ChartUtils.toPixels(getContext(), 12.0f);
            float dateWidth = ChartUtils.toPixels(getContext(), 36.0f);
            float dateTop = ChartUtils.toPixels(getContext(), 155.0f);
            // Keeps the box within the view: with a 108 px box, touchX 30 gives centre 54, and
            // touchX 1070 on a 1080 px view gives 1026.
            float touchXCenter = touchX;
            if (touchXCenter <= dateWidth / 2) {
                touchXCenter = dateWidth / 2;
            }
            if (touchXCenter + dateWidth / 2 > getWidth()) {
                touchXCenter = getWidth() - dateWidth / 2;
            }
            canvas.drawRect(touchXCenter - dateWidth / 2.0f, dateTop, touchXCenter + dateWidth / 2.0f, dateTop + dateHeight, paint);
            Paint.FontMetricsInt dateMetrics = paint.getFontMetricsInt();
            // Vertical centre of the date box, used as the baseline.
            float dateBaseline = dateTop + dateHeight / 2 - (dateMetrics.bottom + dateMetrics.top) / 2;
            String date = DateUtil.format(shortSelling.getTimestamp(), "MM-dd");
            Rect dateBounds = new Rect();
            paint.getTextBounds(date, 0, date.length(), dateBounds);
            float dateStartX = touchX;
            // Half the box width minus half the text width; textOffset + dateBounds.width() / 2
            // equals dateWidth / 2, so the checks below follow the same clamps as the box.
            float textOffset = dateWidth / 2 - dateBounds.width() / 2.0f;
            if (touchX <= dateBounds.width() / 2.0f + textOffset) {
                dateStartX = textOffset + dateBounds.width() / 2.0f;
            }
            // Right edge of a box centred at dateStartX, the same value as dateWidth / 2 +
            // dateStartX.
            float endX = dateBounds.width() / 2.0f + textOffset + dateStartX;
            if (endX > getWidth()) {
                dateStartX = getWidth() - dateBounds.width() / 2.0f - textOffset;
            }
            canvas.drawText(date, dateStartX, dateBaseline, textPaint);
        }
    }

    /**
     * Saves the touch point, record and tags for onDraw, fills every field and requests a redraw.
     * shortSelling is read without a null check, so it must be present; each missing figure shows
     * "--".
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
        ratioText.setText(shortSelling.getShortPositionRatio() == null ? "--" : TextFormatter.formatPercentZero(shortSelling.getShortPositionRatio(), 2));
        shortPositionText.setText(shortSelling.getShortPositionVol() == null ? "--" : TextFormatter.formatSignedValue(shortSelling.getShortPositionVol(), false));
        avgDailyVolumeText.setText(shortSelling.getAvgDailyShareVol() == null ? "--" : TextFormatter.formatSignedValue(shortSelling.getAvgDailyShareVol(), false));
        // Days to cover is shown with two decimals rather than as a volume.
        dayToCoverText.setText(shortSelling.getDayToCover() == null ? "--" : TextFormatter.formatDoubleTwoDecimals(shortSelling.getDayToCover()));
        // Falls back to a tick size of 2 when no quote is given.
        double tickSize = stock == null ? 2 : stock.tickSize;
        priceText.setText(shortSelling.getClose() == null ? "--" : StockUtils.formatPrice(tickSize, shortSelling.getClose()));
        percentText.setText(shortSelling.getPercent() == null ? "--" : TextFormatter.formatSignedPercentNullable(shortSelling.getPercent(), 2));
        // The price and percent share the colour derived from the percent change, or the equal
        // code when it is missing.
        percentText.setTextColor(colorHelper.resolveCode(shortSelling.getPercent() == null ? colorHelper.getEqualCode() : shortSelling.getPercent()));
        priceText.setTextColor(colorHelper.resolveCode(shortSelling.getPercent() == null ? colorHelper.getEqualCode() : shortSelling.getPercent()));

        // A touch in the right half puts the box on the left, otherwise on the right. The other
        // alignment rule is removed first, since RelativeLayout keeps prior rules and holding both
        // would stretch the box to full width.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (touchX > getWidth() / 2) {
            contentParams.addRule(ALIGN_PARENT_RIGHT, 0);
            contentParams.addRule(ALIGN_PARENT_LEFT);
        } else {
            contentParams.addRule(ALIGN_PARENT_LEFT, 0);
            contentParams.addRule(ALIGN_PARENT_RIGHT);
        }
        contentLayout.setLayoutParams(contentParams);
        invalidate();
    }

    /**
     * Hides the detail box and clears the overlay flag before redrawing.
     */
    public void hide() {
        contentLayout.setVisibility(GONE);
        visible = false;
        invalidate();
    }

    /**
     * Returns a fresh centre-aligned paint in labelColor with the shared typeface, used for the
     * tag and date text.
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
