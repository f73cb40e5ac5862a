/*
 * Overlay for the valuation chart that draws a crosshair and two labels at a pressed position.
 * initView inflates a layout of text views into this RelativeLayout and resolves colors and
 * padding. At draw time onDraw reads the touch point, the flags showCrosshair and showPressLabel,
 * pressText and item, clamps the touch point inside the chart area, draws the crosshair lines,
 * then a value label boxed at the left edge and a date label boxed around the touch x.
 */
package com.sollenex.android.stockmodule.view;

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
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FinanceVoluationBean;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.util.PrivilegeConfig;

public class ValuationPressInfoView extends RelativeLayout {
    View contentView;
    TextView dateText;
    TextView peNameText;
    TextView peValueText;
    TextView percentNameText;
    TextView percentValueText;
    TextView industryAverageText;
    TextView industryAverageValueText;
    /**
     * Source of the timestamp shown in the date label; when it or its timestamp is null, no date
     * label is drawn.
     */
    FinanceVoluationBean.VoluationItem item;
    /**
     * Press position in this view's coordinates; onDraw clamps local copies, so these stored
     * values are never modified.
     */
    float touchX;
    float touchY;
    String pressText;
    boolean showPressLabel;
    boolean showCrosshair;
    int crosshairColor;
    int labelBackgroundColor;
    int textColor;
    private Paint paint;
    private PrivilegeConfig appConfig;
    private float chartButtom;
    private float chartRight;
    private float chartTop;
    private float labelPadding;
    private float labelY;

    public ValuationPressInfoView(Context context) {
        this(context, null);
    }

    public ValuationPressInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Must run before drawing because onDraw uses paint and labelPadding; setWillNotDraw(false) is
     * needed since a ViewGroup skips onDraw by default.
     */
    public void initView() {
        setWillNotDraw(false);
        paint = new Paint();
        // Inflates into this view as parent, so the text views found below are children of this
        // layout.
        inflate(getContext(), R.layout.widget_quote_center_valuation_press, this);
        contentView = findViewById(R.id.rl_content);
        dateText = (TextView) findViewById(R.id.tv_date);
        peNameText = (TextView) findViewById(R.id.tv_name_pe);
        peValueText = (TextView) findViewById(R.id.tv_value_pe);
        percentNameText = (TextView) findViewById(R.id.tv_name_percent);
        percentValueText = (TextView) findViewById(R.id.tv_value_percent);
        industryAverageText = (TextView) findViewById(R.id.tv_industry_average);
        industryAverageValueText = (TextView) findViewById(R.id.tv_industry_average_value);
        crosshairColor = ResourceUtil.getThemeColor(R.attr.attr_company_title, getContext().getTheme());
        labelBackgroundColor = ResourceUtil.getThemeColor(R.attr.attr_blk_level6, getContext().getTheme());
        textColor = getContext().getResources().getColor(R.color.blu_level3);
        appConfig = PrivilegeConfig.getInstance();
        labelPadding = DensityUtils.dpToPx(getContext(), 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float touchx = this.touchX;
        float touchy = this.touchY;
        // X is kept at least 1 and below chartRight, y at least 1 and below chartButtom, so the
        // crosshair always stays inside the chart rectangle.
        if (touchx <= 0) {
            touchx = 1;
        }
        if (this.touchX >= chartRight) {
            touchx = chartRight - 1;
        }
        if (touchy <= 1) {
            touchy = 1;
        }
        if (this.touchY >= chartButtom) {
            touchy = chartButtom - 1;
        }
        // The vertical line spans only chartTop to chartButtom while the horizontal one spans the
        // full view width.
        if (showPressLabel || showCrosshair) {
            paint.setAntiAlias(true);
            paint.setColor(crosshairColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(DisplayUtils.dpToPx(getContext(), 10));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(2);
            canvas.drawLine(touchx, chartTop, touchx, chartButtom, paint);
            canvas.drawLine(0, touchy, getWidth(), touchy, paint);
        }
        if (showPressLabel) {
            Paint textPaint = getTextPaint();
            if (!TextUtils.isEmpty(pressText)) {
                paint.setColor(labelBackgroundColor);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                float labelHeight = DisplayUtils.dpToPx(getContext(), 12);
                // The value label box is 12 dp tall and centred on touchy, so touchy is raised to
                // at least half that height to keep the box from going above the view.
                if (touchy < labelHeight / 2) {
                    touchy = labelHeight / 2;
                }
                Rect rect = new Rect();
                paint.getTextBounds(pressText, 0, pressText.length(), rect);
                float labelWidth = rect.width() + labelPadding * 2;
                float labelTop = touchy - labelHeight / 2;
                float labelBottom = touchy + labelHeight / 2;
                canvas.drawRect(0, labelTop, labelWidth, labelBottom, paint);
                Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                // Subtracting the average of the font's top and bottom from touchy places the
                // baseline so the text is vertically centred on the box; text is centre-aligned at
                // half the box width.
                float textY = touchy - (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
                float textX = labelWidth / 2;
                if (touchx < labelWidth / 2) {
                    textX = labelWidth / 2;
                }
                canvas.drawText(pressText, textX, textY, textPaint);
            }
            paint.setColor(labelBackgroundColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            float labelHeight = DisplayUtils.dpToPx(getContext(), 12);
            float labelWidth = DisplayUtils.dpToPx(getContext(), 56);
            // An empty formatted date stops the draw here, after the crosshair and value label are
            // already painted.
            String text = item != null && item.getTimestamp() != null ? DateUtil.formatTimestamp(item.getTimestamp(), "yyyy-MM-dd") : "";
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);

            // The 56 dp box is centred on touchx but clamped to the view; e.g. with a 112 px box
            // and a 360 px view, touch x 20 gives centre 56 and touch x 340 gives 304.
            float labelCenterX = touchx;
            if (labelCenterX < labelWidth / 2) {
                labelCenterX = labelWidth / 2;
            }
            if (labelCenterX + labelWidth / 2 > getWidth()) {
                labelCenterX = getWidth() - labelWidth / 2;
            }
            Rect rectText = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rectText);
            // labelY is the date text's baseline, so the box is shifted up by half the text height
            // to sit around the glyphs rather than below them.
            canvas.drawRect(labelCenterX - labelWidth / 2, labelY - labelHeight / 2 - rectText.height() / 2, labelCenterX + labelWidth / 2, labelY + labelHeight / 2 - rectText.height() / 2, paint);
            // The text is clamped separately using its own measured width plus padding, so it
            // stays fully visible even when narrower than the box.
            float textWidth = rect.width() + labelPadding * 2;
            if (touchx < textWidth / 2) {
                touchx = textWidth / 2;
            }
            if (touchx + textWidth / 2 > getWidth()) {
                touchx = getWidth() - textWidth / 2;
            }
            canvas.drawText(text, touchx, labelY, textPaint);
        }
    }

    /**
     * Builds a new centre-aligned 10 dp paint in textColor on each call, with the TypefaceUtil
     * typeface applied.
     */
    public Paint getTextPaint() {
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ChartUtils.dpToPx(getContext(), 10));
        textPaint.setColor(textColor);
        TypefaceUtil.applyToPaint(textPaint);
        return textPaint;
    }

}
