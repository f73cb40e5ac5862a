/*
 * Draws a fund line chart on top of LineChartView. Overridden hooks lay out the grid, the axis
 * labels, each series, a gradient fill under the last series, and the buy, sell and adjustment
 * markers. All of them place point i at x = offset + 10 + i * step and map values linearly between
 * minValue and maxValue. A touch snaps to the nearest point index, moves a crosshair line and one
 * dot per series (child views created lazily after layout), and reports that point's values to
 * valueListener; hideCrosshair undoes this. Geometry such as viewWidth, pointCount and the value
 * bounds is read from LineChartView fields.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.analyse.AnalyseRateLineSeries;
import com.sollenex.fund.commonlib.model.analyse.AnalyseTotalLineSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.pointview.XQPointView;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XQLineChartView extends LineChartView {

    /**
     * Palette loaded in initPaints; drawAreaFill picks from it by index and falls back to entry 0
     * when the index is past the end.
     */
    private int[] lineColors;
    private int margin;
    /**
     * Crosshair dots, one per series at the time ensureCrosshairViews first builds them;
     * positioned by selectPoint and hidden by hideCrosshair.
     */
    private List<View> pointViews = new ArrayList<>();
    /**
     * Scratch list filled by selectPoint with each series' y at the chosen index, read by position
     * for the dots, then cleared in the same call.
     */
    private List<Float> pointYs = new ArrayList<>();

    @Override
    void initPaints() {
        // Base paints are set up first; the palette is loaded here because drawAreaFill reads
        // lineColors during drawing.
        super.initPaints();
        loadLineColors();

        margin = ResourceUtil.getDimensionPixelSize(R.dimen.common_5dp);
        margin = ResourceUtil.getDimensionPixelSize(R.dimen.common_5dp);
    }

    private void loadLineColors() {
        lineColors = getResources().getIntArray(R.array.xq_line_colors);
    }

    @Override
    void reserveEndPointSpace() {
        // With an end point, viewWidth shrinks by the plot's left inset (offset + 10), which pulls
        // the right edge in for every later x computation; the width is left as is when it is not
        // larger than that inset.
        if (hasEndPoint) {
            if (viewWidth > adapter.getOffset() + 10)
                viewWidth -= adapter.getOffset() + 10;
        }
    }

    public XQLineChartView(Context context) {
        super(context);
    }

    public XQLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XQLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    void drawAllSeries(Canvas canvas) {
        // The fill is drawn after the base drawing, so it lies over it; only the last series in
        // the adapter gets a fill, always with palette entry 0.
        super.drawAllSeries(canvas);
        if (adapter.getSeries().size() != 0) {
            drawAreaFill(canvas, (ChartSeries) adapter.getSeries().get(adapter.getSeries().size() - 1), 0); // 将最后一条线，透明填充
        }
    }

    @Override
    void drawAxisLabels(Canvas canvas) {

        // The label paint is rebuilt on each draw; its text size reuses the adapter's spacing
        // value.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(FontUtils.getMediumTypeface(getContext()));
        textPaint.setColor(getResources().getColor(R.color.dj_text_level2_color));
        float textSize = adapter.getSpacing();
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);

        String eYString = adapter.formatValue(maxValue);
        yAxisLabelWidth = (int) textPaint.measureText(eYString);

        int xLeftLabelOffset = (this.viewWidth / this.xDivisions);

        // The result is the width of the formatted maxValue label, minus one x-grid step, plus the
        // common margin.
        yAxisLabelWidth = (int) (textPaint.measureText(eYString) - xLeftLabelOffset + ResourceUtil.getDimensionPixelSize(R.dimen.common_margin));

        // viewWidth, the offset and the division counts are ints, so both steps are truncated
        // before becoming floats; e.g. a plot width of 301 px with 3 divisions gives 100, not
        // 100.33.
        float xStepPx = (this.viewWidth - (adapter.getOffset() + 10)) / this.xDivisions;
        float yStepPx = (this.viewHeight - this.xAxisHeight) / this.yDivisions;

        // A zero step means minValue equals maxValue, the same case drawSeries draws as a flat
        // line.
        double yValueStep = (maxValue - minValue) / yDivisions;

        if (yValueStep == 0) {
            // 如果只有一个值，那么表示有一条平直的线
            String text = adapter.formatValue(maxValue);
            float x = adapter.getOffset() + 10;
            // One label near the vertical middle of the plot; adding half the text size moves the
            // baseline down so the text sits roughly centered on that height.
            float y = topPadding + (yStepPx * yDivisions) / 2f + (textSize / 2);
            if (!TextUtils.isEmpty(text)) {
                canvas.drawText(text, x, y, textPaint);
            }
        } else {
            // Labels run from maxValue at the top to minValue at the bottom; e.g. max 10, min 2
            // and 4 divisions give 10, 8, 6, 4, 2, the last taken straight from minValue rather
            // than from the step.
            for (int i = 0; i <= yDivisions; ++i) {
                float x = adapter.getOffset() + 10;
                // Each baseline sits half a text height above its grid line.
                float y = yStepPx * i - textSize / 2;

                String markText;
                if (i < yDivisions) {
                    markText = adapter.formatValue(maxValue - i * yValueStep);
                } else {
                    markText = adapter.formatValue(minValue);
                }

                if (i == 0) {
                    // The top label would sit above the canvas, so it is moved below the top grid
                    // line instead, with its baseline one text size down.
                    y = yStepPx * i + textSize;
                }

                if (!TextUtils.isEmpty(markText)) {
                    canvas.drawText(markText, x, y, textPaint);
                }
            }
        }

        // At most xDivisions labels are drawn even when the adapter has more; empty ones are
        // skipped but keep their slot.
        int xNameCount = Math.min(xDivisions, adapter.getLabels().size());

        for (int i = 0; i < xNameCount; ++i) {

            String markText = (String) adapter.getLabels().get(i);
            if (TextUtils.isEmpty(markText)) {
                continue;
            }

            if (i == xNameCount - 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT); // 右对齐最后一个
            } else if (i == 0) {
                textPaint.setTextAlign(Paint.Align.LEFT); // 左对齐第一个
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER); // 中间居中
            }
            // The first label starts at the plot's left inset, and label i after it sits at grid
            // position i + 1. With xDivisions 3 and three labels, the anchors are left, left + 2
            // steps (centered) and left + 3 steps (right aligned at the right edge). Each baseline
            // is the middle of the x-axis band plus 5 dp.
            if (i == 0) {
                canvas.drawText(markText, adapter.getOffset() + 10, viewHeight - this.xAxisHeight / 2f + ResourceUtil.dpToPx(5), textPaint);
            } else {
                canvas.drawText(markText, adapter.getOffset() + 10 + xStepPx + i * xStepPx, viewHeight - this.xAxisHeight / 2f + ResourceUtil.dpToPx(5), textPaint);
            }
        }

    }

    @Override
    void drawGrid(Canvas canvas) {

        // Same truncated steps as drawAxisLabels, so the horizontal lines line up with the y
        // labels.
        final int xStepPx = (this.viewWidth - (adapter.getOffset() + 10)) / this.xDivisions;
        final int yStepPx = (this.viewHeight - this.xAxisHeight) / this.yDivisions;

        final Paint gridPaint = new Paint();
        gridPaint.setColor(getContext().getResources().getColor(R.color.chart_line));
        gridPaint.setStrokeWidth(2);

        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.chart_area_yellow));
        paint.setStyle(Paint.Style.FILL);

        float x = adapter.getOffset() + 10;
        // Vertical borders at the left inset and at viewWidth run from y 0 down to the last
        // horizontal line; the grid starts at y 0 and does not add topPadding.
        canvas.drawLine(x, 0, x, yStepPx * (this.yDivisions), gridPaint);

        x = viewWidth;
        canvas.drawLine(x, 0, x, yStepPx * (this.yDivisions), gridPaint); // 左右轴

        // draw horizontal lines
        for (int i = 0; i <= this.yDivisions; ++i) {
            // There are yDivisions + 1 horizontal lines spaced yStepPx apart; the last one is the
            // bottom axis.
            if (i == this.yDivisions) {
                canvas.drawLine(adapter.getOffset() + 10, yStepPx * i, this.viewWidth, yStepPx * i, gridPaint); // 底部X轴
            } else {
                canvas.drawLine(adapter.getOffset() + 10, yStepPx * i, this.viewWidth, yStepPx * i, gridPaint); // 普通横线
            }
        }
    }

    @Override
    protected void drawSeries(Canvas canvas, ChartSeries series) {

        final int dataCount = series.data.size();
        // A series with no values draws nothing, not even its end point.
        if (dataCount == 0) {
            return;
        }

        this.linePaint.setStrokeWidth(series.width);
        this.linePaint.setColor(series.color);

        // pointCount, not this series' size, sets the spacing, so a shorter series ends before the
        // right edge and values past pointCount are not drawn.
        float xStepPx = (this.viewWidth - (this.adapter.getOffset() + 10f)) / (pointCount - 1);
        // yAreaPx is the drawable height between topPadding and the x-axis band.
        float yAreaPx = this.viewHeight - this.xAxisHeight - this.topPadding;
        double valueRange = maxValue - minValue;

        float lastX = 0, lastY = 0;
        float finalDeltaY = 0;

        int dataCountLimit = Math.min(dataCount, pointCount);
        // Equal min and max would divide by zero below, so the series becomes one horizontal line
        // through the middle of the plot area, spanning the capped point count.
        if (valueRange == 0) {
            // 如果只有一个值，那么表示有一条平直的线
            float flatY = yAreaPx / 2 + this.topPadding;
            float startX = (this.adapter.getOffset() + 10);
            canvas.drawLine(startX, flatY, startX + (dataCountLimit - 1) * xStepPx, flatY, this.linePaint);
            lastX = startX + (dataCountLimit - 1) * xStepPx;
            lastY = flatY;
        } else {

            for (int i = 0; i < dataCountLimit; ++i) {

                float px = (float) (this.adapter.getOffset() + 10 + i * xStepPx);
                // Linear mapping puts maxValue at topPadding and minValue at topPadding + yAreaPx;
                // e.g. topPadding 10, yAreaPx 200, a range of 0 to 4 and a value of 1 give 10 +
                // 200 - 50 = 160.
                float py = (float) (this.topPadding + yAreaPx - ((series.data.get(i) - minValue) * yAreaPx / valueRange));

                if (i != 0) {
                    canvas.drawLine(lastX, lastY, px, py, this.linePaint);
                }

                if (i == dataCountLimit - 1) {
                    // finalDeltaY is the vertical change of the last segment and is handed to
                    // drawEndValueLabel; it stays 0 in the flat case, and with a single point it
                    // equals that point's y because lastY still holds 0.
                    finalDeltaY = py - lastY;
                }

                lastX = px;
                lastY = py;
            }
        }

        if (series.hasEndPoint) {
            // 画最后一个终点圆圈
            canvas.drawCircle(lastX, lastY, 12, linePaint);
            fillPaint.setColor(ResourceUtil.getColor(R.color.white));
            canvas.drawCircle(lastX, lastY, 6, fillPaint);

            // 绘制最后一个终点弹出框内容
            drawEndValueLabel(canvas, lastX, lastY, series, finalDeltaY);
        }
    }

    //绘制折点（调仓点、买入点，卖出点）
    @Override
    void drawMarkers(Canvas canvas, ChartSeries series) {
        // Uses the same x spacing and y mapping as drawSeries, so markers land on the line; each
        // stored index must be below series.data.size(), or List.get throws.
        float xStepPx = (viewWidth - (adapter.getOffset() + 10f)) / (pointCount - 1);
        float yAreaPx = viewHeight - this.xAxisHeight - this.topPadding;
        double valueRange = maxValue - minValue;

        int tagCount = series.adjustPoints.size();
        // Groups are drawn in the order adjust, buy, sell, so a later group paints over an earlier
        // one at the same index; in each group only the last entry gets an icon bitmap.
        if (tagCount > 0) { // 调仓点
            for (int j = 0; j < tagCount; ++j) {
                int index = series.adjustPoints.get(j);
                float xo = (float) (adapter.getOffset() + 10 + index * xStepPx);
                float yo = valueRange == 0 ? yAreaPx / 2 + topPadding : (float) (topPadding + yAreaPx - ((series.data.get(index) - minValue) * yAreaPx / valueRange));
                if (j == tagCount - 1) {
                    Bitmap icon = ResourceUtil.getBitmap(R.drawable.fund_xq_detail_dot_adjust);
                    drawTagDot(canvas, icon, ResourceUtil.getColor(R.color.chart_tag_adjust), xo, yo);
                } else {
                    drawTagDot(canvas, null, ResourceUtil.getColor(R.color.chart_tag_adjust), xo, yo);
                }
            }
        }

        int buyCount = series.buyPoints.size();
        if (buyCount > 0) {
            for (int j = 0; j < buyCount; ++j) {
                int index = series.buyPoints.get(j);
                float xo = (float) (adapter.getOffset() + 10 + index * xStepPx);
                float yo = valueRange == 0 ? yAreaPx / 2 + topPadding : (float) (topPadding + yAreaPx - ((series.data.get(index) - minValue) * yAreaPx / valueRange));
                if (j == buyCount - 1) {//最后一个点
                    Bitmap icon = ResourceUtil.getBitmap(R.drawable.funddetails_dot_buy);
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_buy), icon, xo, yo, false, true, true);
                } else {
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_buy), null, xo, yo, true, true, true);
                }
            }
        }


        int sellCount = series.sellPoints.size();
        if (sellCount > 0) {
            for (int j = 0; j < sellCount; ++j) {
                int index = series.sellPoints.get(j);
                float xo = (float) (adapter.getOffset() + 10 + index * xStepPx);
                float yo = valueRange == 0 ? yAreaPx / 2 + topPadding : (float) (topPadding + yAreaPx - ((series.data.get(index) - minValue) * yAreaPx / valueRange));
                if (j == sellCount - 1) {
                    Bitmap icon = ResourceUtil.getBitmap(R.drawable.funddetails_dot_sell);
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_sell), icon, xo, yo, true, false, false);
                } else {
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_sell), null, xo, yo, true, true, false);
                }
            }
        }
    }

    @Override
    void drawTagDot(Canvas canvas, Bitmap icon, int color, float xo, float yo) {
        // A fixed orange fill gets a white outline of the same 3 dp radius drawn over it through
        // strokePaint.
        fillPaint.setColor(Color.parseColor("#FF7700"));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setColor(Color.WHITE);

        canvas.drawCircle(xo, yo, ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp), fillPaint);
        canvas.drawCircle(xo, yo, ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp), strokePaint);
        // The icon is centered horizontally on the point with its bottom edge tagOffset px above
        // it; icon.getWidth() / 2 is integer division.
        if (icon != null)
            canvas.drawBitmap(icon, xo - icon.getWidth() / 2, yo - icon.getHeight() - tagOffset, fillPaint);

    }

    @Override
    protected void selectPoint(float clickedX, float clickedY) {

        // Without a listener the crosshair is not moved at all.
        if (valueListener == null) {
            return;
        }

        float xStepPx = (this.viewWidth - (adapter.getOffset() + 10f)) / (pointCount - 1);
        float yAreaPx = this.viewHeight - this.xAxisHeight - this.topPadding;
        double valueRange = maxValue - minValue;
        // chartXPx is the plot width from the left inset to viewWidth.
        float chartXPx = viewWidth - (adapter.getOffset() + 10);

        float selectedX = clickedX - (adapter.getOffset() + 10);
        if (adapter.getSeries() == null || adapter.getSeries().size() == 0)
            return;
        ChartSeries series = (ChartSeries) adapter.getSeries().get(adapter.getSeries().size() - 1);
        ChartSeries firstSeries = (ChartSeries) adapter.getSeries().get(0);

        // Nearest point index, rounded half up: e.g. chartXPx 300, pointCount 31 and a touch 155
        // px right of the inset give 155 / 300 * 30 = 15.5, which becomes 16.
        int index = (new BigDecimal(selectedX / chartXPx * (pointCount - 1))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        // Touches left of the inset give negative indexes and touches past the last point give
        // indexes that are too large. Both are clamped only against the last series' data, so
        // every other series must hold at least that many values.
        if (index < 0) {
            index = 0;
        }
        if (index >= series.data.size()) {
            index = series.data.size() - 1;
        }
        // The crosshair snaps to the chosen point's x rather than to the raw touch position.
        clickedX = adapter.getOffset() + 10 + index * xStepPx;

        // 根据x，计算各个数据的y
        for (ChartSeries data : adapter.getSeries()) {
            float py;
            // Flat data puts every series at the same mid-height that drawSeries uses.
            if (valueRange == 0) {
                py = yAreaPx / 2 + this.topPadding;
                pointYs.add(py);
            } else {
                py = (float) (this.topPadding + yAreaPx - ((data.data.get(index) - minValue) * yAreaPx / valueRange));
                pointYs.add(py);
            }
        }

        // Views are created lazily; while the view has no size this returns early and creates
        // nothing.
        ensureCrosshairViews();

        // 设置准心位置
        FrameLayout.LayoutParams lineParams = (FrameLayout.LayoutParams) crosshairLine.getLayoutParams();
        // Top-left gravity on the line makes leftMargin its x position.
        lineParams.leftMargin = (int) clickedX;
        crosshairLine.setLayoutParams(lineParams);
        crosshairLine.setVisibility(VISIBLE);

        // 设置各个圆点位置
        int count = 0;
        for (View view : pointViews) {
            FrameLayout.LayoutParams pointParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Each dot is centered on the crosshair x and on its y; dot k takes pointYs entry k,
            // which follows the adapter's series order.
            pointParams.leftMargin = lineParams.leftMargin - pointParams.width / 2;
            pointParams.topMargin = pointYs.get(count).intValue() - pointParams.height / 2;
            view.setLayoutParams(pointParams);
            view.setVisibility(VISIBLE);
            ++count;
        }
        // The list is appended to on each call and read from index 0, so without this clear the
        // next selection would reuse this call's y values.
        pointYs.clear();
        // 通知tip弹窗内容更改
        if (valueListener != null) {
            if (adapter.getSeries() == null || adapter.getSeries().size() == 0)
                return;
            // The callback and its arguments depend on the runtime type of the last series; xnames
            // must hold the index in every branch.
            if (series instanceof AnalyseTotalLineSeries) {
                AnalyseTotalLineSeries chartHelper = (AnalyseTotalLineSeries) series;
                String totalGains = "";
                // Falls back to an empty string when total_gains is missing or shorter than index
                // + 1; the percentage argument is NaN.
                totalGains = chartHelper.total_gains == null || chartHelper.total_gains.size() <= index ? totalGains : chartHelper.total_gains.get(index); //当前日期下的值
                valueListener.onNavValueSelected(series.xnames.get(index), totalGains, Double.NaN, true);
            } else if (series instanceof AnalyseRateLineSeries) {
                AnalyseRateLineSeries chartHelper = (AnalyseRateLineSeries) series;
                // The start value comes from the first series and the end value from the last,
                // both at the same index; the first series is cast too, so it must also be an
                // AnalyseRateLineSeries.
                Double endNavC = chartHelper.data != null && chartHelper.data.size() != 0 ? chartHelper.data.get(index) : Double.valueOf(Double.NaN); //当前日期下的值
                Double startNavC = ((AnalyseRateLineSeries) firstSeries).data != null && ((AnalyseRateLineSeries) firstSeries).data.size() != 0 ? ((AnalyseRateLineSeries) firstSeries).data.get(index) : Double.valueOf(Double.NaN);
                valueListener.onValueSelected(series.xnames.get(index), startNavC, endNavC, true);
            } else {

                // Other series send the nav text at the index (empty when navs is empty) and the
                // percentage scaled to percent, e.g. 0.0123 becomes 1.23, or NaN when percentage
                // is too short.
                valueListener.onNavValueSelected(series.xnames.get(index), series.navs != null && series.navs.size() != 0 ? series.navs.get(index) : "", series.percentage.size() > index ? series.percentage.get(index) * 100 : Double.NaN, true);
            }
        }
    }

    @Override
    void ensureCrosshairViews() {

        int height = getHeight();
        int width = getWidth();
        // Before layout the sizes are 0, and a crosshair line built then would get a negative
        // height of getHeight() - xAxisHeight.
        if (height <= 0 || width <= 0) {
            return;
        }

        // Everything is built once, guarded by crosshairLine, so the number of dots is fixed at
        // the series count of the first call that gets past the size check.
        if (crosshairLine == null) {
            crosshairLine = new View(getContext());
            crosshairLine.setBackgroundColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            crosshairLine.setVisibility(View.INVISIBLE);
            int lineHeight = getHeight() - this.xAxisHeight;
            FrameLayout.LayoutParams horizontalParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px));
            horizontalParams.gravity = Gravity.TOP | Gravity.LEFT;
            // The line is 1 px wide and covers the height above the x-axis band.
            FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px), lineHeight);

            lineParams.gravity = Gravity.TOP | Gravity.LEFT;
            addView(crosshairLine, lineParams);
            // Dots are added from the last series to the first, each colored from
            // R.array.line_colors at that series' index, so that array needs at least as many
            // entries as there are series; they stay hidden until selectPoint.
            for (int i = adapter.getSeries().size() - 1; i >= 0; --i) {
                XQPointView pointView = new XQPointView(getContext());
                pointView.setColor(ResourceUtil.getIntArray(R.array.line_colors)[i]);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp), ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp));
                addView(pointView, params);
                pointView.setVisibility(INVISIBLE);
                pointViews.add(pointView);
            }
        }
    }

    @Override
    public void hideCrosshair() {
        // The pending hideRunnable is cancelled first so a queued hide does not run after this
        // one.
        removeCallbacks(hideRunnable);
        if (crosshairLine != null) {
            crosshairLine.setVisibility(INVISIBLE);
            for (View pointView : pointViews) {
                pointView.setVisibility(INVISIBLE);
            }
            // Both callbacks receive empty values and false, so the listener gets the cleared
            // state whichever one it acts on.
            if (valueListener != null) {
                valueListener.onNavValueSelected("", "", Double.NaN, false);
                valueListener.onValueSelected("", Double.NaN, Double.NaN, false);
            }
        }
    }

    @Override
    public void addFullscreenButton() {
        // Created and added only once; fullscreenListener is read at click time, so a listener set
        // later still works.
        if (fullscreenButton == null) {
            fullscreenButton = new ImageView(getContext());
            fullscreenButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.dj_icon_fullscreen));
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreenClick();
                    }
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ResourceUtil.getDimensionPixelSize(R.dimen.common_25dp), ResourceUtil.getDimensionPixelSize(R.dimen.common_25dp));
            // A 25 dp button pinned to the bottom-right corner, inset 16 dp from the right and 40
            // dp from the bottom.
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_16dp);
            params.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_40dp);
            addView(fullscreenButton, params);
        }
    }


    /**
     * Fills between one series and the plot bottom with a vertical gradient running from 10% of
     * the palette color's alpha to transparent; color is a palette index, not a color value.
     */
    private void drawAreaFill(Canvas canvas, ChartSeries series, int color) {

        final int dataCount = series.data.size();
        if (dataCount == 0) {
            return;
        }
        Path linePath = new Path();
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        float xStepPx = (this.viewWidth - (this.adapter.getOffset() + 10f)) / (pointCount - 1);
        float yAreaPx = this.viewHeight - this.xAxisHeight - this.topPadding;
        // yBottomPX is the top of the x-axis band, where the fill ends.
        float yBottomPX = this.viewHeight - this.xAxisHeight;
        double valueRange = maxValue - minValue;

        float lastX = 0, lastY = 0;

        int dataCountLimit = Math.min(dataCount, pointCount);

        int lineColor;

        // An index past the end of the palette falls back to entry 0.
        if (color < lineColors.length) {
            lineColor = lineColors[color];
        } else {
            lineColor = lineColors[0];
        }

        if (valueRange == 0) {
            // 如果只有一个值，那么表示有一条平直的线
            lastY = yAreaPx / 2 + this.topPadding;
            lastX = (this.adapter.getOffset() + 10);
            linePath.moveTo(lastX, lastY);
            linePath.lineTo(lastX + (dataCountLimit - 1) * xStepPx, lastY);
            linePath.lineTo(lastX + (dataCountLimit - 1) * xStepPx, yAreaPx);
            linePath.lineTo(lastX, yAreaPx);

            mPaint.setShader(new LinearGradient(lastX, lastY, lastX, yAreaPx, new int[]{withAlpha(lineColor, 0.1f), withAlpha(lineColor, 0.0f)}, null, Shader.TileMode.CLAMP));

        } else {

            List<Float> yArray = new ArrayList<>();

            for (int i = 0; i < dataCountLimit; ++i) {

                float px = (float) (this.adapter.getOffset() + 10 + i * xStepPx);
                float py = (float) (this.topPadding + yAreaPx - ((series.data.get(i) - minValue) * yAreaPx / valueRange));

                // The path follows the same points as drawSeries, then drops from the last point
                // to yBottomPX and runs back to the left inset; a filled Path closes implicitly,
                // which completes the shape up to the first point.
                if (i == 0) {
                    linePath.moveTo(px, py);
                }
                if (i != 0) {
                    linePath.lineTo(px, py);
                }
                if (i == dataCountLimit - 1) {//footer
                    linePath.lineTo(px, yBottomPX);
                    linePath.lineTo(this.adapter.getOffset() + 10, yBottomPX);
                }

                yArray.add(py);
            }

            // The smallest y is the highest point, so the gradient starts there and reaches full
            // transparency at the bottom; CLAMP keeps those end colors outside that span.
            float miny = Collections.min(yArray);

            mPaint.setShader(new LinearGradient(this.adapter.getOffset() + 10, miny, this.adapter.getOffset() + 10, yBottomPX, new int[]{withAlpha(lineColor, 0.1f), withAlpha(lineColor, 0.0f)}, null, Shader.TileMode.CLAMP));
        }

        canvas.drawPath(linePath, mPaint);

    }

    @ColorInt
    public static int withAlpha(@ColorInt int color, float alpha) {
        // Scales the existing alpha instead of replacing it: an opaque 255 with 0.1 gives
        // round(25.5) = 26, and 0.0 gives 0, while RGB is unchanged.
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }



}
