/*
 * Draws an intraday price line with a filled area under it, and marks the points where a
 * market-change event (DyNamicData) falls on the same minute, giving each a coloured name label.
 * onDraw resets and sizes the chart, then calls drawChart only when stock and chartData are
 * present. drawChart computes the price range, plots the series and collects ChangeMarkers in
 * clickTargets. drawNameLabels then places labels with findFreeLabelRect and adds each placed
 * marker to drawnTargets. onTouchEvent hit-tests drawnTargets, so taps only reach labels drawn in
 * the last frame.
 */
package com.sollenex.android.stockchart.MarketChanges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockchart.model.TimeSharing;
import com.sollenex.android.stockchart.util.ChartRangeCalculator;
import com.sollenex.android.stockchart.util.DisplayUtils;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.view.StockChartView;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows market changes chart
 */
public class MarketChangesView extends StockChartView {
    /**
     * changesData holds the filtered events. clickTargets holds every matched point found in the
     * current frame, and drawnTargets holds the subset whose label was actually placed. Both
     * marker lists are rebuilt on each drawChart.
     */
    ArrayList<DyNamicData> changesData = new ArrayList<>();
    ArrayList<ChangeMarker> clickTargets = new ArrayList<>();
    ArrayList<ChangeMarker> drawnTargets = new ArrayList<>();

    /**
     * These label sizes are stored in px, converted from dp in the constructor.
     */
    float labelHeight;
    float labelPadding;
    float labelOffset; // Offset either above or below depending on position of point
    float labelSpacing;
    float dotRadius;
    float cornerRadius;
    final int baseCount = 1;

    Paint textPaint;
    Paint strokePaint;

    private OnDynamicClickListener onDynamicClickListener;

    /**
     * The time of the last ACTION_DOWN, used to tell a tap from a long press.
     */
    long touchDownTime;

    public MarketChangesView(Context context) {
        this(context, null);
    }

    public MarketChangesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelHeight = DisplayUtils.dpToPx(context, 16);
        labelPadding = DisplayUtils.dpToPx(context, 4);
        labelOffset = DisplayUtils.dpToPx(context, 5);
        labelSpacing = DisplayUtils.dpToPx(context, 2);
        dotRadius = DisplayUtils.dpToPx(context, 2);
        cornerRadius = DisplayUtils.dpToPx(context, 4);

        textPaint = getPaint();
        textPaint.setTextSize(DisplayUtils.dpToPx(context, 10));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        strokePaint = getPaint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1f);
    }
    @Override
    public int getMultiAuxNum() {
        return baseCount;
    }

    @Override
    public float getTopBottomGap() {
        return 0.0F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        resetState();
        initSizes();
        drawBackground(canvas);
        prepareDraw();
        if (stock == null || chartData == null) {
            if (overlayView != null) {
                overlayView.setVisibility(GONE);
            }
        } else {
            if (overlayView != null) {
                overlayView.setMaxY(chartBottom);
            }
            drawChart(canvas);
        }
    }

    /**
     * Set data to display
     */
    public void setChangesData(List<DyNamicData> changesData) {
        this.changesData.clear();
        for (DyNamicData data : changesData) {
            if (data != null) {
                if (data.getStocks() != null && data.getStocks().size() != 0) {
                    if (data.getStocks().get(0) != null && data.isShow()) {
                        this.changesData.add(data);
                    }
                }
            }
        }
    }

    @Override
    public void initSizes() {
        viewWidth = getViewWidth();
        viewHeight = getViewHeight();
        chartWidth = getChartWidth();
        chartStartX = getChartStartX();
        topBottomGap = getTopBottomGap();
        bottomGap = ChartUtils.dpToPx(getContext(), 20.0F);
        multiAuxNum = getMultiAuxNum();
        chartBottom = viewHeight - bottomGap;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        clickTargets.clear();
        drawnTargets.clear();
        float chartHeight = this.getTopChartHeight();

        // priceBounds returns the maximum at index 0 and the minimum at index 1.
        float[] minMax = ChartRangeCalculator.priceBounds(this.timeSharings, this.stock.getType(), this.chartData.lastClose, this.stock, this.priceRangeMode);
        float min = minMax[1];
        float max = minMax[0];


        // An infinite or NaN bound is replaced by 0, which later suppresses the grid and line when
        // both bounds end up 0.
        if (Float.isInfinite(max) || Float.isNaN(max)) {
            max = 0.0f;
        }
        if (Float.isInfinite(min) || Float.isNaN(min)) {
            min = 0.0f;
        }
        // With no symbol, the last close is forced to 11 and the bounds to 10..12.
        if (this.stock.getSymbol() == null) {
            stock.setLastClose(11.0D);
            max = 12.0f;
            min = 10.0f;
        }
        float lastClose = (float)this.getLastClose();
        // Taken unless the series is flat at the last close or flat at zero. A flat series
        // elsewhere is mirrored around the last close: for max = min = 10 and last close 11, max
        // becomes 12. Centering then makes the range symmetric: for min 10, max 13 and last close
        // 11, the distance is 2, giving 9..13.
        if ((max != min || min != lastClose) && (max != min || max != 0.0F)) {
            if (max == min) {
                if (lastClose < max) {
                    min = lastClose - (max - lastClose);
                } else {
                    max = lastClose + (lastClose - min);
                }
            }

            if (this.isCenteredOnLastClose()) {
                double distance = Math.max(Math.abs(min - lastClose), Math.abs(max - lastClose));
                min = (float)(lastClose - distance);
                max = (float)(lastClose + distance);
            }
        } else if (this.stock.isSuspensionOrExit() && max == min) {
            float delta = min * 0.01F;
            min -= delta;
            max += delta;
        }

        float diff = ChartUtils.range(max, min);
        float extraSpace = 0.0f;
        // Padding is 1% of the range, or 0.01 when the range is zero, so the line never touches
        // the top or bottom edge.
        if (diff != 0.0F) {
            extraSpace = diff * 0.01F;
        } else {
            extraSpace = 1.0F * 0.01F;
        }

        maxPrice = max + extraSpace;
        minPrice = min - extraSpace;
        // The padded minimum is clamped at 0.
        if (minPrice < 0.0D) {
            minPrice = 0.0D;
        }
        priceRange = maxPrice - minPrice;
        // scaleY is pixels per price unit; a price p maps to y = chartHeight - (p - minPrice) *
        // scaleY, so minPrice sits at the chart bottom.
        scaleY = chartHeight / priceRange;
        drawnMinPrice = minPrice;
        drawnScaleY = scaleY;
        this.drawFrame(max, min, minPrice, scaleY, canvas);
        // Only the frame is drawn when both bounds are zero; the grid, line, labels and markers
        // are skipped.
        if (max != min || max != 0.0F) {
            this.drawGrid(canvas);
            if (!this.isCenteredOnLastClose()) {
                this.drawReferenceLines(canvas, minPrice, scaleY);
            }

            int lineColor = this.getContext().getResources().getColor(R.color.chart_line_color);
            Paint fillLinePaint = new Paint();
            fillLinePaint.setColor(fillColor);
            fillLinePaint.setStyle(Paint.Style.FILL);
            fillLinePaint.setAntiAlias(true);
            Paint mainPaint = new Paint();
            mainPaint.setStyle(Paint.Style.STROKE);
            mainPaint.setStrokeWidth(2.0F);
            mainPaint.setAntiAlias(true);
            Path fillLinePath = new Path();
            float startX = getChartStartX();
            float firstPointX = 0f;
            float firstPointY = 0f;
            float y = 0f;
            boolean isFirst = true;
            // startX advances by pointGap for every entry, including null prices, so points stay
            // aligned to their time slots.
            for (int i = 0; i < timeSharings.size(); i++) {
                TimeSharing timeSharing = timeSharings.get(i);
                if (timeSharing.current != null) {
                    Double price = timeSharing.current;
                    y = (float)(chartHeight - (price - minPrice) * scaleY);
                    if (fillLinePath.isEmpty()) {
                        fillLinePath.moveTo(startX, y);
                        // The first plotted point is kept to close the fill shape.
                        firstPointY = y;
                        firstPointX = startX;
                        isFirst = false;
                    } else if (isFirst) {
                        fillLinePath.moveTo(startX, y);
                        firstPointY = y;
                        firstPointX = startX;
                        isFirst = false;
                    } else {
                        fillLinePath.lineTo(startX, y);
                    }

                    // Each point gets at most one marker: the first event in changesData whose
                    // minute string matches the point's timestamp.
                    String minute = ChartUtils.formatYMDHM(timeSharing.timestamp);
                    for (DyNamicData data : changesData) {
                        if (TextUtils.equals(minute, data.getYMDHM())) {
                            clickTargets.add(new ChangeMarker(data, new PointF(startX, y)));
                            break;
                        }
                    }
                }
                startX += pointGap;
            }
            // The loop steps once past the last slot, so startX is moved back to the last slot's
            // x.
            startX = startX - pointGap;
            Path closeFillPath = new Path(fillLinePath);
            closeFillPath.lineTo(startX, chartHeight);
            // The fill is closed down to the baseline at the last slot, then back along the
            // baseline. The left edge is the chart start when the first entry has a price,
            // otherwise the x of the first plotted point.
            if (timeSharings.size() > 0 && timeSharings.get(0).current != null) {
                closeFillPath.lineTo(getChartStartX(), chartHeight);
                closeFillPath.lineTo(getChartStartX(), firstPointY);
            } else {
                closeFillPath.lineTo(firstPointX, chartHeight);
                closeFillPath.lineTo(firstPointX, firstPointY);
            }

            if (!fillLinePath.isEmpty()) canvas.drawPath(closeFillPath, fillLinePaint);
            mainPaint.setColor(lineColor);
            canvas.drawPath(fillLinePath, mainPaint);
            this.drawPriceLabels(max, min, lastClose, canvas);

            // x is the last slot even if trailing prices were null, while y is still that of the
            // last non-null price.
            this.updateLastPoint(startX, y);

            // Labels are drawn after the line so they sit on top of it.
            drawNameLabels(canvas);
        }
    }

    /**
     * Walks the markers in time order. Markers with no usable stock or name are skipped, and only
     * the earliest marker of each symbol gets a label. A placed marker is added to drawnTargets
     * before it is drawn, so every later label avoids its bounds.
     */
    private void drawNameLabels(Canvas canvas) {
        for (int i = 0; i < clickTargets.size(); i++) {
            ChangeMarker changeMarker = clickTargets.get(i);
            if (changeMarker == null || changeMarker.data == null || changeMarker.data.getStocks() == null ||
                    changeMarker.data.getStocks().size() == 0 || changeMarker.data.getStocks().get(0) == null) {
                continue;
            }
            String name = ((DyNamicData.StocksBean) changeMarker.data.getStocks().get(0)).getName();
            if (TextUtils.isEmpty(name)) continue;
            boolean nameTaken = false;
            for (ChangeMarker drawnTarget : drawnTargets) {
                if (TextUtils.equals(((DyNamicData.StocksBean) drawnTarget.data.getStocks().get(0)).getSymbol(),
                        ((DyNamicData.StocksBean) changeMarker.data.getStocks().get(0)).getSymbol())) {
                    nameTaken = true;
                    break;
                }

            }
            if (nameTaken) continue;

            PointF pt = changeMarker.point;
            float width = textPaint.measureText(name);
            RectF rect = findFreeLabelRect(pt, width);
            if (rect != null) {
                changeMarker.bounds = rect;
                drawnTargets.add(changeMarker);

                int color = PrivilegeConfig.getInstance().resolveCode(changeMarker.data.getColor());
                Path pathRect = new Path();
                float[] radii;
                // The corners nearest the point stay square. A label to the right of the point
                // (rect.left >= pt.x) rounds its right-hand corners; the radii are x/y pairs for
                // the top-left, top-right, bottom-right and bottom-left corners.
                if (rect.left >= pt.x) {
                    radii = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
                } else {
                    radii = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
                }
                pathRect.addRoundRect(rect, radii, Path.Direction.CW);

                strokePaint.setColor(color);
                strokePaint.setStyle(Paint.Style.STROKE);

                canvas.drawLine(pt.x, pt.y, pt.x, rect.top, strokePaint);
                canvas.drawPath(pathRect, strokePaint);

                // The translucent fill reuses strokePaint; the setColor call for the next label
                // restores full alpha.
                strokePaint.setAlpha(20);
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(pathRect, strokePaint);

                textPaint.setColor(color);

                // center vertical text
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float textHeight = fm.bottom - fm.top;
                // The baseline is placed so the text box is centred on the rect. For example, font
                // top -12 and bottom 3 give a height of 15 and an offset of 4.5, so the baseline
                // sits 4.5 px below centerY.
                float textOffset = (textHeight / 2) - fm.bottom;
                int baseline = (int) (rect.centerY() + textOffset);

                canvas.drawText(name, rect.centerX(), baseline, textPaint);

                // The dot uses textPaint, so it is filled in the label's colour.
                canvas.drawCircle(pt.x, pt.y, dotRadius, textPaint);
            }
        }

    }



    /**
     * Try to find a rect for the label
     * @param pt location of the circle (center)
     * @param w width of the rect
     */
    private RectF findFreeLabelRect(PointF pt, float w) {
        // Tries four placements in order: right-above, right-below, left-above, left-below. Each
        // one starts labelOffset away from the point, then keeps moving away from it past any
        // colliding label plus labelSpacing until nothing collides. The first position that lies
        // fully inside the area above chartBottom wins; null means the label is dropped.
        final RectF chartRect = new RectF(0, 0, viewWidth, chartBottom);
        RectF rect = new RectF(0, 0, w + labelPadding * 2, labelHeight);
        RectF result;
        rect.offsetTo(pt.x, pt.y - labelOffset - labelHeight);

        while (true) {
            result = findCollidingRect(rect);
            if (result == null) {
                break;
            }
            // Moves the rect up until its bottom is labelSpacing above the colliding label's top.
            // For example, colliding top 100, rect bottom 110 and spacing 2 give a shift of -12,
            // so the new bottom is 98.
            rect.offset(0, -(rect.bottom - result.top + labelSpacing));
        }
        if (chartRect.contains(rect)) {
            return rect;
        }


        rect.offsetTo(pt.x, pt.y + labelOffset);

        while (true) {
            result = findCollidingRect(rect);
            if (result == null) {
                break;
            }
            // Moves the rect down until its top is labelSpacing below the colliding label's
            // bottom.
            rect.offset(0, result.bottom - rect.top + labelSpacing);
        }
        if (chartRect.contains(rect)) {
            return rect;
        }


        // The left-side placements put the rect's right edge on the point's x.
        rect.offsetTo(pt.x - rect.width(), pt.y - labelOffset - labelHeight);

        while (true) {
            result = findCollidingRect(rect);
            if (result == null) {
                break;
            }
            rect.offset(0, -(rect.bottom - result.top + labelSpacing));
        }
        if (chartRect.contains(rect)) {
            return rect;
        }

        rect.offsetTo(pt.x - rect.width(), pt.y + labelOffset);

        while (true) {
            result = findCollidingRect(rect);
            if (result == null) {
                break;
            }
            rect.offset(0, result.bottom - rect.top + labelSpacing);
        }
        if (chartRect.contains(rect)) {
            return rect;
        }

        return null;
    }

    @Override
    protected void drawSideLabels(Canvas canvas, Paint paint, float maxPrice, float midPrice, float minPrice, float scaleY,
                      float startY, float endY) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed. A release within 300 ms of the down event counts as a tap. A
        // tap inside a drawn label's bounds reports that event, and any other tap reports a chart
        // click. Longer presses report nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
            }
            break;
            case MotionEvent.ACTION_UP: {
                // check we are not LongClick
                if (System.currentTimeMillis() - touchDownTime < 300) {

                    if (onDynamicClickListener != null) {
                        for (ChangeMarker data : drawnTargets) {
                            if (data.bounds.contains(event.getX(), event.getY())) {
                                onDynamicClickListener.onItemClick(data.data);
                                return true;
                            }
                        }
                        onDynamicClickListener.onChartClick(this);
                    }
                }

            }
            break;
            default:
                break;
        }
        return true;
    }

    /**
     * Checks if the rect is not colliding with previous iterations
     * @return collided rect if intersects, null otherwise
     */
    private RectF findCollidingRect(RectF rect) {
        for (ChangeMarker drawnRect : drawnTargets) {
            if (RectF.intersects(drawnRect.bounds, rect)) {
                return drawnRect.bounds;
            }
        }
        return null;
    }

    /**
     * Object that represents each point on chart with dynamic
     * Stores locations to perform correct drawing and store dynamic data for clicks
     */
    public static class ChangeMarker {
        public RectF bounds;
        public DyNamicData data;
        public PointF point;

        public ChangeMarker(DyNamicData data, PointF point) {
            this.data = data;
            this.point = point;
        }
    }



    public interface OnDynamicClickListener {
        public void onItemClick(DyNamicData data);
        public void onChartClick(View chartView);
    }

    public void setOnDynamicClickListener(OnDynamicClickListener listener) {
        this.onDynamicClickListener = listener;
    }
}
