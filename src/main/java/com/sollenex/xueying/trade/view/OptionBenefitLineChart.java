/*
 * Draws a profit and loss diagram: a vertical axis 50dp from the left, a zero axis across the
 * middle split into thirds, dashed grid lines, two prices under the axis, and a two-colour
 * polyline whose shape depends on the data's type and action. setData stores the data and redraws.
 * onDraw recomputes the bounds from the current size on every pass and runs drawGridLines before
 * drawDataLines, because it sets the grid spacing the lines are placed by. Without data only the
 * axes, grid and axis captions are drawn.
 */
package com.sollenex.xueying.trade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.StockUtils;
import com.sollenex.xueying.trade.R;

import java.util.ArrayList;

/**
 * 期权盈亏图表
 */
public class OptionBenefitLineChart extends View {

    /**
     * Type "C" selects one line shape and any other value the mirrored one, and action "BUY" the
     * buy shapes and any other value the sell ones. The labels must be numeric text, optionally
     * signed with a minus, and drawDataLines rewrites one of them for types other than "C".
     */
    public static class BenefitData {
        public String type;
        public String action;
        public Double costPrice;
        public String note;
        public String upperLabel;
        public String lowerLabel;
        public Double marketPrice;
    }

    // 网格线
    private float gridSpacing;

    /**
     * Inset of the outer grid lines from the top and bottom, set to 20dp in updateBounds.
     */
    private float horizontalPadding;

    // 图表范围
    private float chartLeft;
    /**
     * Bounds in pixels, recomputed on each draw; the zero axis is at chartBottom / 2.
     */
    private float chartRight;
    private float chartTop;
    private float chartBottom;

    // 字号与色彩
    private int labelTextSize;
    private int smallTextSize;
    private int gridColor;
    private int textColor;
    private int upColor;
    private int downColor;

    /**
     * Stroke width in pixels, not dp, for the axes and data lines.
     */
    private int lineWidth = 2;
    private BenefitData data;

    /**
     * Field initialisers run after View's constructor, so getContext() is already set here; this
     * gap separates left-side labels from the vertical axis.
     */
    private float labelMargin = DensityUtils.dpToPx(getContext(), 2);

    public OptionBenefitLineChart(Context context) {
        this(context, null);
    }

    public OptionBenefitLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionBenefitLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    private void initStyle() {
        gridColor = ResourceUtil.getThemeColor(R.attr.attr_text_hint_color,getContext().getTheme());
        textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color,getContext().getTheme());
        upColor = ResourceUtil.getColor(R.color.fund_up);
        downColor = ResourceUtil.getColor(R.color.fund_down);
        labelTextSize = (int)DensityUtils.dpToPx(getContext(), 12);
        smallTextSize = (int)DensityUtils.dpToPx(getContext(), 10);
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(getContext()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds come first because every later step reads them.
        updateBounds();
        drawAxes(canvas);
        drawGridLines(canvas);
        drawPriceLabels(canvas);
        drawAxisLabels(canvas);
        drawDataLines(canvas);
    }

    private void drawDataLines(Canvas canvas) {
        if (data == null) {
            return;
        }
        // The width right of the axis is split into thirds; the polyline bends at the two ticks
        // drawn by drawAxes.
        float xLength = (chartRight - chartLeft) / 3f;
        Paint textPaint = createTextPaint(smallTextSize, textColor);
        // Each label's baseline is one letter height below its level, so the text hangs just under
        // its line.
        float textHeight = DensityUtils.getTextHeight(textPaint, "A");
        if (TextUtils.equals("BUY",data.action)){
            if (TextUtils.equals("C",data.type)){
                // A label containing a minus sign is rebuilt from the text after it: "-1200"
                // splits into "" and "1200", so 1200 is formatted and the sign put back in front.
                String lowLabel = data.lowerLabel.contains("-")?"-"+ TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel));
                // Loss and gain levels sit 1.5 grid spacings below and above the zero axis, midway
                // between the first and second grid lines on each side.
                float lowerY = chartBottom / 2f + gridSpacing * 1.5f;
                float upperY = chartBottom / 2f - gridSpacing * 1.5f;
                canvas.drawText(lowLabel, chartLeft - textPaint.measureText(lowLabel) - labelMargin, lowerY + textHeight, textPaint);

                String upperLabel = data.upperLabel.contains("-") ?"-"+ TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel));
                canvas.drawText(upperLabel, chartLeft - textPaint.measureText(upperLabel) - labelMargin, upperY + textHeight, textPaint);
                Paint paint = new Paint();
                paint.setColor(downColor);
                paint.setStrokeWidth(lineWidth);
                paint.setStyle(Paint.Style.STROKE);
                //画一阶
                canvas.drawLine(chartLeft, lowerY, chartLeft + xLength, lowerY, paint);
                canvas.drawLine(chartLeft + xLength, lowerY, chartLeft + xLength * 2, chartBottom / 2f, paint);
                Paint paint1 = new Paint();
                paint1.setColor(upColor);
                paint1.setStrokeWidth(lineWidth);
                paint1.setStyle(Paint.Style.STROKE);
                //画二阶段
                canvas.drawLine(chartLeft + xLength * 2, chartBottom / 2f, chartLeft + xLength * 3, upperY, paint1);
            }else {
                String lowLabel = data.lowerLabel.contains("-")?"-"+ TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel));
                float lowerY = chartBottom / 2f + gridSpacing * 1.5f;
                float upperY = chartBottom / 2f - gridSpacing * 1.5f;
                canvas.drawText(lowLabel, chartLeft - textPaint.measureText(lowLabel) - labelMargin, lowerY + textHeight, textPaint);
                // The upper label is rebuilt from the lower one, which must contain a minus sign:
                // "-500" yields "500.0". The change is written into the caller's data object.
                data.upperLabel = String.valueOf(Double.parseDouble(data.lowerLabel.split("-")[1]));
                String upperLabel = data.upperLabel.contains("-") ?"-"+ TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel));
                canvas.drawText(upperLabel, chartLeft - textPaint.measureText(upperLabel) - labelMargin, upperY + textHeight, textPaint);
                Paint paint = new Paint();
                paint.setColor(upColor);
                paint.setStrokeWidth(lineWidth);
                paint.setStyle(Paint.Style.STROKE);
                //画一阶
                canvas.drawLine(chartLeft, upperY, chartLeft + xLength, chartBottom / 2f, paint);
                Paint paint1 = new Paint();
                paint1.setColor(downColor);
                paint1.setStrokeWidth(lineWidth);
                paint1.setStyle(Paint.Style.STROKE);
                //画二阶段
                canvas.drawLine(chartLeft + xLength, chartBottom / 2f, chartLeft + xLength * 2, lowerY, paint1);
                canvas.drawLine(chartLeft + xLength * 2, lowerY, chartLeft + xLength * 3, lowerY, paint1);

            }

        }else {
            if (TextUtils.equals("C",data.type)){
                String upperLabel = data.upperLabel.contains("-") ?"-"+TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel));
                float upperY = chartBottom / 2f - gridSpacing * 1.5f;
                float lowerY = gridSpacing * 1.5f + chartBottom / 2f;
                canvas.drawText(upperLabel, chartLeft - textPaint.measureText(upperLabel) - labelMargin, upperY + textHeight, textPaint);
                String lowLabel = data.lowerLabel.contains("-")?"-"+ TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel));
                canvas.drawText(lowLabel, chartLeft - textPaint.measureText(lowLabel) - labelMargin, lowerY + textHeight, textPaint);
                Paint paint = new Paint();
                paint.setColor(upColor);
                paint.setStrokeWidth(lineWidth);
                paint.setStyle(Paint.Style.STROKE);
                //画一阶
                canvas.drawLine(chartLeft, upperY, chartLeft + xLength, upperY, paint);
                canvas.drawLine(chartLeft + xLength, upperY, chartLeft + xLength * 2, chartBottom / 2f, paint);
                Paint paint1 = new Paint();
                paint1.setColor(downColor);
                paint1.setStrokeWidth(lineWidth);
                paint1.setStyle(Paint.Style.STROKE);
                //画二阶段
                canvas.drawLine(chartLeft + xLength * 2, chartBottom / 2f, chartLeft + xLength * 3, lowerY, paint1);
            }else {
                String upperLabel = data.upperLabel.contains("-") ?"-"+TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.upperLabel));
                // Here upperY lies below the zero axis and lowerY above it, so the upper label is
                // drawn above the axis and the derived negative label below.
                float upperY = chartBottom / 2f + gridSpacing * 1.5f;
                float lowerY = chartBottom / 2f - gridSpacing * 1.5f;
                canvas.drawText(upperLabel, chartLeft - textPaint.measureText(upperLabel) - labelMargin, lowerY + textHeight, textPaint);
                // The lower label mirrors the upper one, so "300" becomes "-300", stored back into
                // the data object.
                data.lowerLabel = "-"+data.upperLabel;
                String lowLabel = data.lowerLabel.contains("-")?"-"+ TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel.split("-")[1])) : TextFormatter.formatLargeNumber(Double.parseDouble(data.lowerLabel));
                canvas.drawText(lowLabel, chartLeft - textPaint.measureText(lowLabel) - labelMargin, upperY + textHeight, textPaint);
                Paint paint = new Paint();
                paint.setColor(downColor);
                paint.setStrokeWidth(lineWidth);
                paint.setStyle(Paint.Style.STROKE);
                //画一阶
                canvas.drawLine(chartLeft, upperY, chartLeft + xLength, chartBottom / 2f, paint);
                Paint paint1 = new Paint();
                paint1.setColor(upColor);
                paint1.setStrokeWidth(lineWidth);
                paint1.setStyle(Paint.Style.STROKE);
                //画二阶段
                canvas.drawLine(chartLeft + xLength, chartBottom / 2f, chartLeft + xLength * 2, lowerY, paint1);
                canvas.drawLine(chartLeft + xLength * 2, lowerY, chartLeft + xLength * 3, lowerY, paint1);
            }
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        //画坐标文字
        Paint paint = createTextPaint(labelTextSize, textColor);
        float textHeight = DensityUtils.getTextHeight(paint, "A");
        // The caption's baseline is one letter height plus 10 pixels below the top; the zero
        // label's baseline is half a letter height below the axis, which centres it on the axis.
        canvas.drawText("盈亏", chartLeft - paint.measureText("盈亏") - labelMargin, chartTop + textHeight + 10, paint);
        canvas.drawText("0", chartLeft - paint.measureText("0") - labelMargin, chartBottom / 2f + textHeight / 2, paint);
    }

    private void drawAxes(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(gridColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
        //画y轴
        canvas.drawLine(chartLeft, chartTop, chartLeft, chartBottom, paint);
        //画X轴
        canvas.drawLine(chartLeft, chartBottom / 2f, chartRight, chartBottom / 2f, paint);
        // Ticks reach 1dp to each side of the zero axis, at one and two thirds of the width.
        final float tickLen = DensityUtils.dpToPx(getContext(), 1);
        float unit = (chartRight - chartLeft) / 3f;
        //画轴上的刻度
        canvas.drawLine(chartLeft + unit, chartBottom / 2f - tickLen, chartLeft + unit, chartBottom / 2f + tickLen, paint);
        canvas.drawLine(chartLeft + unit * 2, chartBottom / 2f - tickLen, chartLeft + unit * 2, chartBottom / 2f + tickLen, paint);
    }

    private void drawGridLines(Canvas canvas) {
        Paint gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(gridColor);
        //设置画虚线
        PathEffect e = new DashPathEffect(new float[]{1, 1}, 0);
        gridPaint.setPathEffect(e);
        ArrayList<Float> yAxes = new ArrayList<>();
        // Four equal bands inside the padding. Index 2 falls on the zero axis that drawAxes
        // already draws, so it is skipped. With height 300 and 40 px padding the spacing is (300 -
        // 1 - 80) / 4 = 54.75, and the lines fall at 41, 95.75, 205.25 and 260.
        gridSpacing = (chartBottom - chartTop - (2 * horizontalPadding)) / 4;
        for (int i = 0; i <= 4; i++) {
            if (i == 2) {
                continue;
            }
            yAxes.add(chartTop + horizontalPadding + gridSpacing * i);
        }
        for (float position : yAxes) {
            canvas.drawLine(chartLeft , position, chartRight, position, gridPaint);
        }
    }

    private void drawPriceLabels(Canvas canvas) {
        if (data == null) {
            return;
        }
        float left = chartLeft;
        float right = chartRight;
        Paint paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        TypefaceUtil.applyToPaint(paint);
        paint.setTextSize(labelTextSize);
        float margin = DensityUtils.dpToPx(getContext(), 20);
        // (descent + ascent) / 2 is negative, so adding it raises the baseline and centres the
        // text vertically 20dp below the zero axis.
        float y = (chartBottom / 2f) + margin + ((paint.descent() + paint.ascent()) / 2);
        float lengthX = (right - left) / 3f;

        // Both actions place the prices alike: for type "C" the market price goes under the first
        // tick and the cost price under the second, and other types swap them.
        if (TextUtils.equals(data.action, "BUY")) {
            if (TextUtils.equals(data.type, "C")) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.marketPrice), left + lengthX, y, paint);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.costPrice), left + 2 * lengthX, y, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.costPrice), left + lengthX, y, paint);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.marketPrice), left + 2 * lengthX, y, paint);
            }
        } else {
            if (TextUtils.equals(data.type, "C")) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.marketPrice), left + lengthX, y, paint);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.costPrice), left + 2 * lengthX, y, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.costPrice), left + lengthX, y, paint);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(StockUtils.formatPrice(data.marketPrice), left + 2 * lengthX, y, paint);
            }
        }

        //画x轴右端文字
        paint.setTextAlign(Paint.Align.LEFT);
        String text = "正股股价";
        canvas.drawText(text, left + 3 * lengthX - paint.measureText(text), y, paint);

    }

    private void updateBounds() {
        chartLeft = DensityUtils.dpToPx(getContext(), 50);
        // Read from the current size on each draw, so a resize needs no extra handling.
        chartRight = getWidth();
        chartTop = 1;
        chartBottom = getHeight();
        horizontalPadding = DensityUtils.dpToPx(getContext(), 20);
    }

    private Paint createTextPaint(int textSize, int textColor) {
        Paint paint = new Paint();
        TypefaceUtil.applyToPaint(paint);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        return paint;
    }


    /**
     * Keeps the given object, which drawDataLines may rewrite; null removes the lines and prices
     * on the next draw.
     */
    public void setData(BenefitData data) {
        this.data = data;
        invalidate();
    }
}
