/*
 * Draws a five-sided radar chart that compares two series: the current item and an average, each
 * scaled to its axis's min and max. setRadarData turns the bean's five values per series into
 * radius fractions and formatted labels, stores them in parallel lists and schedules a redraw.
 * onDraw draws nothing until every list has data. It then reloads sizes and theme colors and
 * draws, in order, the grid rings, the spokes, the vertex titles and labels, the two series
 * polygons and the legend along the bottom edge. The paints are shared across these steps, so each
 * step sets its own color and alpha before drawing.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.model.RadarBean;
import com.sollenex.gear.util.TextFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 该雷达图展示五边形，底部展示两个指标。
 */
public class RadarView extends View {
    private int gridColor;
    private int sides = 5;// 边数
    /**
     * Computed once from the starting value of sides, which gives 72 degrees for 5 sides; later
     * changes to sides do not update it.
     */
    private float angleStep = (float) (2 * Math.PI / sides);
    private int textPrimaryColor;
    private float pointRadius = DisplayUtils.dipToPxFloat(3);
    private int textSecondaryColor;
    /**
     * Yields 4 drawn rings (i = 1..4) spaced radius / 4 apart; no ring is drawn at the center.
     */
    private int ringCount = 5;
    /**
     * 77 of 255 is about 30% opacity, and only the current-item polygon's fill uses it.
     */
    private int fillAlpha = 77;// 半透明
    private Paint gridPaint;
    private float strokeWidth = 1;
    private Paint pointPaint;
    private Paint linePaint;
    private Paint textPaint;// 数值文字画笔
    private Paint titlePaint;
    private float textSize = DisplayUtils.dipToPxFloat(12);
    /**
     * Every vertex angle subtracts this, so index 0 lands at cos(-π/2)=0, sin(-π/2)=-1, straight
     * above the center, and the others follow clockwise on screen.
     */
    private float startAngle = (float) (Math.PI / 2);
    private int centerX;// 中心x
    private int centerY;// 中心y
    private int seriesColor;// 当前股的色值
    private int fundColor; // 进行对照的色值
    private float radius;// 半径
    /**
     * Strip kept free at the bottom for the legend; centerY and radius are computed from the
     * height minus this.
     */
    private float padding = DisplayUtils.dipToPxFloat(18);
    private List<String> titles = new ArrayList<>();
    /**
     * Each entry is a fraction of radius, or null when the source value is missing; entries line
     * up index-for-index with titles.
     */
    private List<Double> itemRatios = new ArrayList<>();
    private List<Double> avgRatios = new ArrayList<>();
    private List<String> itemLabels = new ArrayList<>();
    private List<String> avgLabels = new ArrayList<>();

    // 最下面的指标
    private String firstIndicator = "";
    private String secondIndicator = "";

    /**
     * Every constructor chains to the three-argument one, so the paints always exist before the
     * first draw.
     */
    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        // The grid color is picked once, at construction, from AppRouter.isAppReady(), and is not
        // re-checked on later draws.
        if (AppRouter.isAppReady()) {
            gridColor = Color.parseColor("#333333");
        } else {
            gridColor = Color.parseColor("#E6ECF6");
        }
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);

        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);
        TypefaceUtil.applyToPaint(textPaint);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(textSize);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With any list empty, for example before setRadarData is called, the whole view, legend
        // included, is left blank.
        if (itemLabels.size() <= 0 ||
                avgLabels.size() <= 0
                || titles.size() <= 0
                || itemRatios.size() <= 0
                || avgRatios.size() <= 0) {
            return;
        }
        // Runs on every draw, so size changes and theme colors show up at the next redraw without
        // extra hooks.
        updateLayoutMetrics();
        drawGrid(canvas);
        drawAxes(canvas);
        drawLabels(canvas);
        // 绘制当前
        drawSeries(canvas, itemRatios, seriesColor, false);
        // 对比的
        drawSeries(canvas, avgRatios, fundColor, true);
        drawIndicators(canvas);
    }

    /**
     * 画下面的指标：每个指标包含小圆点和指标名称
     */
    private void drawIndicators(Canvas canvas) {
        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // Adding this to a center y puts the text's vertical center on that y. For top=-14 and
        // bottom=4 it is 9-4=5, so the glyph box spans y-9..y+9. The y used below sits three
        // quarters of the padding above the view's bottom edge.
        float baseline = (float) ((fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom);
        // Y坐标
        float y = getHeight() - padding / 4 * 3;
        float smallPadding = DisplayUtils.dipToPxFloat(5);
        float indicatorGap = DisplayUtils.dipToPxFloat(10);
        float dotRadius = DisplayUtils.dipToPxFloat(4);

        float firstIndicatorWidth = textPaint.measureText(firstIndicator);
        // Measured before any trimming, and the second indicator is never shortened.
        float secondIndicatorWidth = textPaint.measureText(secondIndicator);
        // Can overwrite the firstIndicator field itself, so later draws keep the shortened text
        // until setRadarData sets it again. That is why the width is measured again right after.
        trimIndicatorText(firstIndicatorWidth);
        firstIndicatorWidth = textPaint.measureText(firstIndicator);

        pointPaint.setAlpha(255);
        // 指标文字的色值
        textPaint.setColor(textSecondaryColor);
        // 绘制当前股的小圆点
        pointPaint.setColor(seriesColor);
        // Centers the whole legend row on centerX. The row width is two dots (4 × dotRadius), two
        // dot-to-text gaps, one gap between the pairs and both text widths. Adding dotRadius moves
        // from the row's left edge to the first dot's center.
        float x = centerX - (dotRadius * 4 + smallPadding * 2 + indicatorGap + firstIndicatorWidth + secondIndicatorWidth) / 2 + dotRadius;
        canvas.drawCircle(x, y, dotRadius, pointPaint);

        // 绘制第一个字符串
        String first = firstIndicator;
        // Text is center-aligned, so the x passed is the text's midpoint: past the dot's right
        // edge and the small gap, plus half the width.
        float first_x = x + dotRadius + smallPadding + firstIndicatorWidth / 2;
        canvas.drawText(first, first_x, y + baseline, textPaint);

        // 切换第二个指标的色值
        pointPaint.setColor(fundColor);
        x = first_x + firstIndicatorWidth / 2 + indicatorGap + dotRadius;
        canvas.drawCircle(x, y, dotRadius, pointPaint);

        // 绘制第二个字符串
        String second = secondIndicator;
        float second_x = x + dotRadius + smallPadding + secondIndicatorWidth / 2;
        canvas.drawText(second, second_x, y + baseline, textPaint);
    }

    private void updateLayoutMetrics() {
        // Uses 60% of half the smaller side of the chart area. With w=1080, h=800 and padding
        // 54px, min(746,1080)/2*0.6 = 223.8px. Labels sit at 1.4× this, about 0.84 of the half
        // size, which leaves room for their text.
        radius = Math.min(getHeight() - padding, getWidth()) / 2 * 0.6f;
        centerX = getWidth() / 2;
        centerY = (int) ((getHeight() - padding) / 2);
        textSecondaryColor = ResourceUtil.getThemeColor(R.attr.attr_text_level2_color, getContext().getTheme());
        textPrimaryColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
        seriesColor = getContext().getResources().getColor(R.color.colorFF6D00);
        fundColor = getContext().getResources().getColor(R.color.pie_fund);
    }

    //网格线
    private void drawGrid(Canvas canvas) {
        Path path = new Path();
        // 因为要分多个环，所以先算步长
        float radiusStep = radius / (ringCount - 1);

        // Starts at 1, so with ringCount 5 the rings have radii radius/4, 2/4, 3/4 and the full
        // radius.
        for (int i = 1; i < ringCount; i++) {
            float r = radiusStep * i;
            path.reset();
            for (int j = 0; j < sides; j++) {
                if (j == 0) {
                    // This equals the general formula at j=0, since the angle is -π/2.
                    path.moveTo(centerX, centerY - r);
                } else {
                    float x = (float) (centerX + r * Math.cos(angleStep * j - startAngle));
                    float y = (float) (centerY + r * Math.sin(angleStep * j - startAngle));
                    path.lineTo(x, y);
                }
            }
            path.close();
            gridPaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, gridPaint);
        }
    }

    //画直线
    private void drawAxes(Canvas canvas) {
        Path path = new Path();
        for (int i = 0; i < sides; i++) {
            path.reset();
            path.moveTo(centerX, centerY);
            float x = (float) (centerX + radius * Math.cos(angleStep * i - startAngle));
            float y = (float) (centerY + radius * Math.sin(angleStep * i - startAngle));
            path.lineTo(x, y);
            canvas.drawPath(path, gridPaint);
        }
    }

    //绘制指标
    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < sides; i++) {
            // Each vertex gets a stack of three center-aligned lines: the title at 1.4× radius,
            // then the item value 1.3 text sizes lower and the average 2.6 lower. Lists must hold
            // at least sides entries.
            float x = (float) (centerX + radius * 1.4 * Math.cos(angleStep * i - startAngle));
            float y = (float) (centerY + radius * 1.4 * Math.sin(angleStep * i - startAngle));
            titlePaint.setColor(textPrimaryColor);
            canvas.drawText(titles.get(i), x, y, titlePaint);

            // 进行切换色值，然后进行绘制
            textPaint.setColor(seriesColor);
            canvas.drawText(itemLabels.get(i), x, y + textSize * 1.3f, textPaint);

            // 进行切换色值绘制平均值
            textPaint.setColor(fundColor);
            canvas.drawText(avgLabels.get(i), x, y + textSize * 2.6f, textPaint);
        }
    }

    //绘制其中一个网
    private void drawSeries(Canvas canvas, List<Double> values, int color, boolean isDrawOut) {
        int pointColor = color;
        pointPaint.setColor(pointColor);
        int lineColor = color;
        linePaint.setColor(lineColor);
        Path path = new Path();
        
        // The average series passes true, so its fill is fully transparent and only its outline
        // and points show.
        int fillAlpha = isDrawOut ? 0 : this.fillAlpha;
        // setColor above also replaced the alpha with the color's own, and this forces the data
        // points to full opacity.
        pointPaint.setAlpha(255);
        for (int i = 0; i < sides; i++) {
            Double ratio = values.get(i);
            // A missing value drops that vertex, so the polygon joins the neighboring points that
            // remain.
            if (ratio == null) {
                continue;
            }
            float x = (float) (centerX + radius * Math.cos(angleStep * i - startAngle) * ratio);
            float y = (float) (centerY + radius * Math.sin(angleStep * i - startAngle) * ratio);
            // The first non-null point starts the path, whatever its index.
            if (path.isEmpty())
                path.moveTo(x, y);
            else {
                path.lineTo(x, y);
            }
            // 绘制数据点
            canvas.drawCircle(x, y, pointRadius, pointPaint);
        }
        path.close();
        // The same paint fills the closed polygon at the series' fill alpha, and the outline is
        // then stroked on top with linePaint.
        pointPaint.setAlpha(fillAlpha);
        canvas.drawPath(path, pointPaint);
        linePaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, linePaint);
    }

    public void setRadarData(RadarBean bean) {
        titles.clear();
        itemRatios.clear();
        avgRatios.clear();
        itemLabels.clear();
        avgLabels.clear();
        // Reads indices 0..4 from every list in the bean, so each one must have at least five
        // entries; indicators needs at least two.
        for (int i = 0; i < 5; i++) {
            titles.add(bean.titles.get(i));
            String unit = bean.units.get(i);
            Double max = bean.max.get(i);
            Double min = bean.min.get(i);
            Double avg = bean.avg.get(i);
            Double item = bean.item.get(i);

            // 找出平均值标识
            if (max != null && min != null && avg != null) {
                // Maps value v to (v-min)/(max-min)*0.8+0.2, so the minimum still sits 20% out
                // from the center. For min=0, max=10 and v=5 this gives 0.6. When max equals min
                // the range is zero, so the ratio is fixed at 1 to avoid dividing by it.
                double ratio = max.doubleValue() == min.doubleValue() ? 1 : (avg.doubleValue() - min.doubleValue()) / (max.doubleValue() - min.doubleValue()) * 0.8f + 0.2f;
                avgRatios.add(ratio);
            } else {
                avgRatios.add(null);
            }

            // 找出对应的当前股的指标标识
            if (max != null && min != null && item != null) {
                double ratio= max.doubleValue() == min.doubleValue() ? 1 : (item.doubleValue() - min.doubleValue()) / (max.doubleValue() - min.doubleValue()) * 0.8f + 0.2f;
                itemRatios.add(ratio);
            } else {
                itemRatios.add(null);
            }
            // Labels are built even when a ratio is null, so a missing value shows the placeholder
            // text while its point is skipped.
            itemLabels.add(formatValue(max, item, unit));
            avgLabels.add(formatValue(max, avg, unit));
        }

        // 设置指标
        firstIndicator = bean.indicators.get(0);
        secondIndicator = bean.indicators.get(1);
        // postInvalidate schedules the redraw from any thread; onDraw then reads the lists filled
        // above.
        postInvalidate();
    }

    private String formatValue(Double max, Double value, String unit) {
        if (value == null) {
            // Placeholder used for both the item and average labels when that value is null.
            return "- -";
        }
        return TextFormatter.formatLargeNumber(value) + unit;
    }

    // 第一个指标超过半屏宽时截断
    private void trimIndicatorText(float firstIndicatorWidth) {
        // Trims only when all three hold: wider than half the screen, non-empty, and longer than
        // 15 chars. It then keeps the first 15 chars plus "...".
        if (firstIndicatorWidth > DisplayUtils.getScreenWidthCompat(getContext())/2 && !TextUtils.isEmpty(firstIndicator) && firstIndicator.length() > 15) {
            firstIndicator = firstIndicator.substring(0, 15) + "...";
        }
    }
}
