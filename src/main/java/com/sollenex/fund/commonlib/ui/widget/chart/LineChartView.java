/*
 * Draws one or more line series from an Axis adapter into a cached bitmap, and shows a
 * touch-driven crosshair that reports the selected point to listeners. updateFromAdapter copies
 * the division counts, value range and point count from the adapter, re-renders the bitmap and,
 * once the view has a size, adds the crosshair child views; onDraw then only copies the bitmap to
 * the screen, rendering it first if none exists yet. Rendering draws the axis labels first because
 * they set yAxisLabelWidth, which the grid, series and markers all use for their x positions. On
 * touch down a long-press timer starts. Only after it fires do move events map the finger to the
 * nearest data index, move the crosshair there and call the value listener. Lifting the finger
 * schedules the crosshair to hide a second later.
 */
package com.sollenex.fund.commonlib.ui.widget.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.analyse.AnalyseRateLineSeries;
import com.sollenex.fund.commonlib.model.analyse.AnalyseTotalLineSeries;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.Axis;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.math.BigDecimal;

/**
 * Being a FrameLayout lets the fullscreen button and the crosshair line and dot sit as child
 * views, drawn over the bitmap that onDraw paints.
 */
public class LineChartView extends FrameLayout {

    /**
     * selectPoint calls onValueSelected for rate series, passing the first series' value as income
     * and the last series' value as percentage, and calls onNavValueSelected for every other
     * series type; hideCrosshair calls both with an empty date, NaN values and false so either
     * display can clear itself.
     */
    public interface OnValueSelectedListener {
        void onValueSelected(String date, double income, double percentage, boolean isRatio);

        void onNavValueSelected(String date, String nav, double percentage, boolean hasAnnualYield);
    }

    public interface OnFullscreenClickListener {
        void onFullscreenClick();
    }

    /**
     * Receives true on each move accepted after a long press, and false on up, cancel or outside
     * events.
     */
    public interface OnDragStateListener {
        void onDragStateChanged(boolean isDragging);
    }

    /**
     * Source of series, labels, value range and label formatting; it stays null until setAdapter,
     * and renderBitmap draws nothing while it is null.
     */
    Axis adapter;

    /**
     * View-sized ARGB bitmap, replaced on every renderBitmap call; onDraw draws it at the origin.
     */
    Bitmap cacheBitmap;
    Paint bitmapPaint;
    TextPaint textPaint;

    Paint fillPaint;
    Paint linePaint;
    Paint strokePaint;
    public OnValueSelectedListener valueListener;
    public OnFullscreenClickListener fullscreenListener;
    public OnDragStateListener touchListener;
    ImageView fullscreenButton;
    /**
     * Pixel height reserved at the bottom for x-axis labels; the plot area is viewHeight -
     * xAxisHeight - topPadding tall.
     */
    int xAxisHeight;
    /**
     * Number of horizontal cells the width is split into; the first cell is left empty, so the
     * first point sits one cell (barWidth) right of the label area. Grid, labels and series divide
     * by this value, so it must be positive.
     */
    int xDivisions = 7;
    int yDivisions = 5;
    double maxValue;
    double minValue;
    /**
     * Number of point slots across the plot; points are spaced width / (pointCount - 1) apart, and
     * data beyond this count is not drawn.
     */
    int pointCount;
    int viewHeight = 0;
    /**
     * Measured width minus endPointInset when hasEndPoint is set, so the last point, which lands
     * exactly at viewWidth, keeps room for its marker.
     */
    int viewWidth = 0;

    int topPadding = ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp);
    int rightPadding = ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp);
    int dotRadius = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
    int tagOffset = ResourceUtil.getDimensionPixelSize(R.dimen.common_3dp);
    int endPointInset = ResourceUtil.getDimensionPixelSize(R.dimen.common_8dp);

    View crosshairLine;
    View crosshairDot;

    /**
     * Recomputed by drawAxisLabels on each render; it can be negative when the y label is narrower
     * than one cell minus the margin, which pulls the plot left into the empty first cell.
     */
    int yAxisLabelWidth = 0;
    boolean hasEndPoint = true;

    /**
     * Re-renders immediately, but viewWidth is only reduced in onMeasure, so the changed inset
     * applies from the next measure pass. The end circle itself is controlled by each series' own
     * hasEndPoint.
     */
    public void setHasEndPoint(boolean hasEndPoint) {
        this.hasEndPoint = hasEndPoint;
        updateFromAdapter();
    }

    public LineChartView(Context context) {
        super(context);
        initPaints();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Lazy render on a draw that finds no bitmap, such as the first draw after layout; clear
        // is false, so the empty-data message is not drawn here.
        if (cacheBitmap == null) {
            renderBitmap(false);
        }

        canvas.drawBitmap(cacheBitmap, 0, 0, bitmapPaint);
    }

    /**
     * clear only decides whether the empty-data message appears when there are no series; with
     * data both values draw the same chart. The bitmap is allocated before the size and adapter
     * check, so an unready chart draws blank rather than keeping a stale image.
     */
    void renderBitmap(boolean clear) {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }

        cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cacheBitmap);

        if (viewHeight == 0 || viewWidth == 0 || adapter == null) {
            return;
        }

        if(clear && (adapter.getSeries() == null || adapter.getSeries().size() == 0)) {
            drawEmptyMessage(canvas);
        } else if (adapter.getSeries() != null && adapter.getSeries().size() > 0) {
            // Labels must come first: drawAxisLabels sets yAxisLabelWidth, which the grid and
            // series read.
            drawAxisLabels(canvas);
            drawGrid(canvas);
            drawAllSeries(canvas);
            // Markers are drawn after every line so that no later series covers them.
            for (int i = 0; i < adapter.getSeries().size(); i++) {
                ChartSeries series = adapter.getSeries().get(i);
                drawMarkers(canvas, series);
            }
        }
    }

    void drawEmptyMessage(Canvas canvas) {
        textPaint.setColor(getResources().getColor(R.color.dj_text_level3_color));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_fontsize_14));

        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(fontMetrics);
        // top is negative and bottom positive, so textHeight is negative and subtracting it moves
        // the baseline down; e.g. height 400, top -40, bottom 10 gives textHeight -25 and baseline
        // 212.5, roughly centring the text.
        float textHeight = (fontMetrics.top - fontMetrics.bottom) / 2;
        float textWidth = textPaint.measureText(adapter.getNoDataText());

        canvas.drawText(adapter.getNoDataText(), (canvas.getWidth() - textWidth) / 2, (canvas.getHeight() - textHeight) / 2, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Drawing code uses these stored sizes, not getWidth(), so the end-point inset below
        // applies to every drawing method.
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        reserveEndPointSpace();
    }


    void reserveEndPointSpace(){
        // The inset is only taken when the width exceeds it, which keeps viewWidth positive.
        if (hasEndPoint && viewWidth > endPointInset){
            viewWidth = viewWidth - endPointInset;
        }
    }


    void initPaints() {
        // FrameLayout skips onDraw by default; clearing willNotDraw is what lets the cached bitmap
        // be painted. Being clickable makes super.onTouchEvent accept ACTION_DOWN, so the rest of
        // the gesture is delivered.
        setWillNotDraw(false);
        setClickable(true);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        xAxisHeight = getResources().getDimensionPixelSize(R.dimen.x_axis_coordinate_height);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(3f);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.dj_text_level3_color));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.coordinate_font_size));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.chart_tag_adjust));
        strokePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.common_1dp));
    }

    /**
     * Adds the button at most once, 25dp square in the bottom-right corner above the axis labels;
     * clicks go to whichever fullscreenListener is set when the click happens.
     */
    public void addFullscreenButton() {
        if (fullscreenButton == null) {
            fullscreenButton = new ImageView(getContext());
            fullscreenButton.setImageDrawable(ResourceUtil.getDrawable(R.drawable.dj_icon_fullscreen));
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreenClick();
                    }
                }
            });

            LayoutParams params = new LayoutParams(
                    ResourceUtil.getDimensionPixelSize(R.dimen.common_25dp),
                    ResourceUtil.getDimensionPixelSize(R.dimen.common_25dp)
            );
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_4dp);
            params.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_30dp);

            addView(fullscreenButton, params);
        }
    }

    /**
     * Only stores the adapter; nothing is drawn until updateFromAdapter is called.
     */
    public void setAdapter(Axis adapter) {
        this.adapter = adapter;
    }

    public Axis getAdapter() {
        return adapter;
    }

    public void updateFromAdapter() {
        if (adapter != null) {
            // lastIndex is zero-based, so a last index of 6 gives 7 cells.
            xDivisions = adapter.getLastIndex() + 1;
            yDivisions = adapter.getTickCount();
            maxValue = adapter.getMax();
            minValue = adapter.getMin();
            pointCount = adapter.getMaxDataSize();

            renderBitmap(true);

            // Crosshair views need a non-zero size, so on a chart not yet laid out they are
            // created on a later update or on the first selectPoint.
            ensureCrosshairViews();
            checkSize();

            postInvalidate();
        }

        // Runs even with no adapter, so the view still redraws from whatever bitmap it has.
        invalidate();
    }


    void drawGrid(Canvas canvas) {
        // Integer division: viewWidth 700 with yAxisLabelWidth -24 gives 724 / 7 = 103 per cell;
        // viewHeight 400, xAxisHeight 40, topPadding 16 give 344 / 5 = 68 per row, truncated from
        // 68.8.
        int xOffset = (viewWidth - yAxisLabelWidth) / xDivisions;
        int yOffset = ((viewHeight - xAxisHeight) - topPadding) / yDivisions;

        int height = (viewHeight - xAxisHeight) - topPadding;
        Paint paint = new Paint();
        int color = getContext().getResources().getColor(R.color.chart_line);

        paint.setColor(color);//设置画笔颜色
        paint.setStrokeWidth(2);//设置画笔宽度

        //填充
        Paint fillpaint = new Paint();
        fillpaint.setColor(getResources().getColor(R.color.chart_area_yellow));
        fillpaint.setStyle(Paint.Style.FILL); //填充风格，FILL表示实心

        if (adapter.isIntegerScale()) {
            // Vertical lines start at x = 1, so the first line marks the end of the empty first
            // cell, matching the first data point's x.
            for (int x = 1; x <= xDivisions; x++) {
                canvas.drawLine(x * xOffset + yAxisLabelWidth, topPadding, x * xOffset + yAxisLabelWidth, height + topPadding, paint);
            }
        }

        // yDivisions + 1 lines include both the top and bottom edges; each starts one cell right
        // of the label area, pulled left by rightPadding in auto-scale mode, and runs to
        // viewWidth.
        for (int y = 0; y <= yDivisions; y++) {
            if (adapter.isAutoScale()) {
                canvas.drawLine(xOffset - rightPadding + yAxisLabelWidth, y * yOffset + topPadding, viewWidth, y * yOffset + topPadding, paint);
            } else {
                canvas.drawLine(xOffset + yAxisLabelWidth, y * yOffset + topPadding, viewWidth, y * yOffset + topPadding, paint);
            }
        }

    }


    void drawAxisLabels(Canvas canvas) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontUtils.getMediumTypeface(getContext()));
        paint.setColor(getResources().getColor(R.color.dj_text_level3_color));
        int space = adapter.getSpacing();
        // The adapter's spacing value serves as the label text size, and half of it is added to
        // each baseline below.
        paint.setTextSize(space);
        paint.setTextAlign(Paint.Align.LEFT);
        String text = adapter.formatValue(maxValue);
        yAxisLabelWidth = (int) paint.measureText(text);//实际文字宽度

        //预估文字宽度
        int offset = viewWidth / xDivisions;
        float fontinit = paint.measureText(text);
        // The label's own width minus one cell plus a margin; e.g. a 60px label with a 100px cell
        // and a 16px margin gives -24.
        yAxisLabelWidth = (int) (fontinit - offset + ResourceUtil.getDimensionPixelSize(R.dimen.common_margin));//间隔，留一点空

        float yAxisLabelCount = yDivisions;
        // Computed in integer arithmetic before widening to float, so positions match drawGrid's
        // integer offsets.
        float barWidth = (viewWidth - yAxisLabelWidth) / xDivisions;
        float barHeight = (viewHeight - xAxisHeight - topPadding) / yDivisions;
        // Value step per row; max 10, min 0 and 5 rows give 2, labelling 10, 8, 6, 4, 2, 0 from
        // the top.
        double range = (maxValue - minValue) / yAxisLabelCount;

        // Flat data gets a single label at the vertical centre, where drawSeries draws its flat
        // line.
        if (range == 0) {
            text = adapter.formatValue(maxValue);
            float x = adapter.getOffset() + 10;
            float y = topPadding + (barHeight * yDivisions) / 2.0f + space / 2;
            if (!TextUtils.isEmpty(text)) {
                canvas.drawText(text, x, y, paint);
            }
        } else {
            for (int i = 0; i <= yAxisLabelCount; i++) {
                float x = adapter.getOffset() + 10;
                float y;
                if (adapter.isAutoScale()) {
                    y = topPadding + i * barHeight + space / 2;
                } else {
                    y = topPadding + i * barHeight + space / 2;
                }
                // The bottom label uses minValue directly instead of max minus five steps, so
                // rounding cannot make it differ from the true minimum.
                if (i < yAxisLabelCount) {
                    text = adapter.formatValue(maxValue - i * range);
                } else {
                    text = adapter.formatValue(minValue);
                }
                if (!TextUtils.isEmpty(text)) {
                    canvas.drawText(text, x, y, paint);
                }
            }
        }
        // Label i sits on the boundary after cell i + 1; the first is left-aligned and the last
        // right-aligned so both stay inside the chart, and the rest are centred on their boundary.
        int len = Math.min(xDivisions, adapter.getLabels().size());
        for (int i = 0; i < len; i++) {
            String label = adapter.getLabels().get(i);
            if (!TextUtils.isEmpty(label)) {
                if (i == len - 1) {
                    paint.setTextAlign(Paint.Align.RIGHT);
                } else if (i == 0) {
                    paint.setTextAlign(Paint.Align.LEFT);
                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                }
                canvas.drawText(label, yAxisLabelWidth + (i + 1) * barWidth, viewHeight - xAxisHeight / 2 + ResourceUtil.dpToPx(2), paint);
            }
        }
    }

    void drawAllSeries(Canvas canvas) {
        for (ChartSeries series : adapter.getSeries()) {
            drawSeries(canvas, series);
        }
    }
    
    /**
     * Maps each value linearly into the plot: minValue lands on the bottom edge and maxValue on
     * topPadding. With min 0, max 10, barHeight 344 and topPadding 16, a value of 5 gives 16 + 344
     * - 172 = 188.
     */
    protected void drawSeries(Canvas canvas, ChartSeries series) {
        int size = series.data.size();


        if (size == 0) {
            return;
        }

        linePaint.setStrokeWidth(series.width);
        linePaint.setColor(series.color);

        float barWidth = (viewWidth - yAxisLabelWidth) / xDivisions;
        // With width 724 after labels, barWidth 103 and pointCount 10, the spacing is 621 / 9 =
        // 69; the first point is at -24 + 103 = 79 and the tenth at 700, which is viewWidth.
        float xOffset = (viewWidth - yAxisLabelWidth - barWidth) / (pointCount - 1);

        float barHeight = (viewHeight - xAxisHeight - topPadding);
        float lastX = 0, lastY = 0, lastDiff = 0;
        double range = maxValue - minValue;

        size = Math.min(size, pointCount);
        // With no range the y mapping would divide by zero, so the series becomes one horizontal
        // line at mid-height covering the points it has.
        if (range == 0) {
            float y = barHeight / 2.0f + topPadding;
            canvas.drawLine(barWidth + yAxisLabelWidth, y, barWidth + yAxisLabelWidth + (size - 1) * xOffset, y, linePaint);
            lastX = barWidth + yAxisLabelWidth + (size - 1) * xOffset;
            lastY = y;
        } else {
            for (int i = 0; i < size; i++) {
                float x = barWidth + yAxisLabelWidth + i * xOffset;
                float y = (float) (topPadding + barHeight - ((series.data.get(i) - minValue) / range) * barHeight);

                if (i != 0) {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                }

                // lastDiff is the last segment's drop in screen pixels; a positive value means the
                // line ends going down. With a single point the previous y is still 0, so lastDiff
                // equals that point's y.
                if (i == size - 1) {
                    lastX = x;
                    lastDiff = y - lastY;
                }

                lastY = y;
                lastX = x;
            }

        }

        // The series-colour circle of radius 12 is filled, because linePaint keeps the default
        // FILL style, and the white radius-6 circle on top leaves a ring.
        if(series.hasEndPoint) {
            canvas.drawCircle(lastX, lastY, 12, linePaint);
            fillPaint.setColor(ResourceUtil.getColor(R.color.white));
            canvas.drawCircle(lastX, lastY, 6, fillPaint);
            drawEndValueLabel(canvas, lastX, lastY, series, lastDiff);
        }
    }

    /**
     * Places a right-aligned label ending 5dp left of the end point. When the last segment falls
     * by more than half a line height the label goes 32dp below the point, otherwise its baseline
     * sits 16dp above it, keeping it off the line. It changes the shared textPaint's colour, size,
     * alignment and bold setting without restoring them.
     */
    void drawEndValueLabel(Canvas canvas, float lastX, float lastY, ChartSeries series, float lastDiff) {

        textPaint.setColor(series.color);
        textPaint.setTypeface(FontUtils.getMediumTypeface(getContext()));
        textPaint.setTextSize(ResourceUtil.dpToPx(14));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFakeBoldText(true);

        int marginEnd = ResourceUtil.dpToPx(5);
        int btop = ResourceUtil.dpToPx(16);

        int space = ResourceUtil.dpToPx(5);
        int margin = ResourceUtil.dpToPx(5);

        float left = lastX - marginEnd;
        float top = lastY - btop;

        String text = "";

        // If building the text throws, the text built so far is still drawn and the stack trace is
        // only printed.
        try {

            text = text + String.format("", series.data.get(series.data.size() - 1));
            text += "";
        } catch (Exception e) {
            e.printStackTrace();
        }



        Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
        textPaint.getFontMetrics(fontMetrics);
        // Positive here, since bottom minus top is used: half the line height.
        float textHeight = (fontMetrics.bottom - fontMetrics.top) / 2;

        if (lastDiff > textHeight){
            canvas.drawText(text, left, top + btop * 3, textPaint);
            canvas.drawText("", left, top + btop * 3 + textHeight * 2, textPaint);

        }else{
            canvas.drawText("", left , top - textHeight * 2, textPaint);
            canvas.drawText(text, left, top, textPaint);

        }
    }

    /**
     * adjustPoints, buyPoints and sellPoints hold indices into series.data and use the same x and
     * y mapping as drawSeries. In each list only the last entry gets a bitmap tag. Buy tags sit
     * above the dot and sell tags below it.
     */
    void drawMarkers(Canvas canvas, ChartSeries series) {
        float barWidth = (viewWidth - yAxisLabelWidth) / xDivisions;
        float barHeight = (viewHeight - xAxisHeight - topPadding);
        float xOffset = (viewWidth - yAxisLabelWidth - barWidth) / (pointCount - 1);

        double range = maxValue - minValue;
        int size = series.adjustPoints.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int index = series.adjustPoints.get(i);
                float x = barWidth + yAxisLabelWidth + index * xOffset;
                float y = range == 0 ? barHeight / 2.0f + topPadding : (float) (topPadding + barHeight - ((series.data.get(index) - minValue) / range) * barHeight);
                if (i == size - 1) {
                    drawTagDot(canvas, ResourceUtil.getBitmap(R.drawable.funddetails_dot_adjust), ResourceUtil.getColor(R.color.chart_tag_adjust), x, y);
                } else {
                    drawTagDot(canvas, null, ResourceUtil.getColor(R.color.chart_tag_adjust), x, y);
                }
            }
        }


        size = series.buyPoints.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int index = series.buyPoints.get(i);
                float x = barWidth + yAxisLabelWidth + index * xOffset;
                float y = range == 0 ? barHeight / 2.0f + topPadding : (float) (topPadding + barHeight - ((series.data.get(index) - minValue) / range) * barHeight);
                if (i == size - 1) {
                    Bitmap bitmap = ResourceUtil.getBitmap(R.drawable.funddetails_dot_buy);
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_buy), bitmap, x, y, false, true, true);
                } else {
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_buy), null, x, y, true, true, true);
                }
            }
        }

        size = series.sellPoints.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int index = series.sellPoints.get(i);
                float x = barWidth + yAxisLabelWidth + index * xOffset;
                float y = range == 0 ? barHeight / 2.0f + topPadding : (float) (topPadding + barHeight - ((series.data.get(index) - minValue) / range) * barHeight);
                if (i == size - 1) {
                    Bitmap bitmap = ResourceUtil.getBitmap(R.drawable.funddetails_dot_sell);
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_sell), bitmap, x, y, true, false, false);
                } else {
                    drawTagCircle(canvas, ResourceUtil.getColor(R.color.chart_tag_sell), null, x, y, true, true, false);
                }
            }
        }
    }


    /**
     * Small white dot with a coloured 1dp ring; the optional bitmap is centred horizontally with
     * its bottom tagOffset above the point.
     */
    void drawTagDot(Canvas canvas, Bitmap bitmap, int color, float x, float y) {
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(color);
        canvas.drawCircle(x, y, ResourceUtil.getDimensionPixelSize(R.dimen.common_2dp), fillPaint);
        canvas.drawCircle(x, y, ResourceUtil.getDimensionPixelSize(R.dimen.common_2dp), strokePaint);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() - tagOffset, fillPaint);
        }
    }

    /**
     * Filled dot of radius dotRadius; the optional bitmap is placed tagOffset above the point when
     * pushUp is set, otherwise tagOffset below it.
     */
    void drawTagCircle(Canvas canvas, int color, Bitmap bitmap, float x, float y, boolean drawBottom, boolean drawTop, boolean pushUp) {
        fillPaint.setColor(color);
        canvas.drawCircle(x, y, dotRadius, fillPaint);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, pushUp ? y - bitmap.getHeight() - tagOffset : y + tagOffset, fillPaint);
        }
    }

    /**
     * Inverts drawSeries' x mapping: it removes the label area and empty first cell, divides by
     * the plotted span, scales by pointCount - 1, rounds half up and clamps to the last series'
     * data. With the numbers above, a touch x of 179 gives 100 / 621 * 9 = 1.45, so index 1.
     * Callers pass getRawX() as x.
     */
    protected void selectPoint(float x, float y) {
        if (valueListener == null) return;

        float barWidth = (viewWidth - yAxisLabelWidth) / xDivisions;
        float barHeight = (viewHeight - xAxisHeight - topPadding);
        float xOffset = (viewWidth - yAxisLabelWidth - barWidth) / (pointCount - 1);

        double range = maxValue - minValue;

        float visibleRealWidth = (viewWidth - yAxisLabelWidth - barWidth);
        float touchVisibleX = x - yAxisLabelWidth - barWidth;
        if (adapter.getSeries() == null || adapter.getSeries().size() == 0){
            return;
        }
        // The crosshair and reported values follow the last series; the first series only supplies
        // the index value for rate series.
        ChartSeries series = adapter.getSeries().get(adapter.getSeries().size() - 1);
        ChartSeries firstSeries = adapter.getSeries().get(0);
        BigDecimal touchPercent = new BigDecimal(touchVisibleX / visibleRealWidth * (pointCount - 1));

        int index = touchPercent.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (index < 0 || index >= series.data.size()) {
            if (index < 0)
                index = 0;
            if (index >= series.data.size())
                index = series.data.size() - 1;
        }

        float X = barWidth + yAxisLabelWidth + index * xOffset;
        float Y = 0;
        if (range == 0) {
            Y = barHeight / 2.0f + topPadding;
        } else {
            Y = (float) (topPadding + barHeight - ((series.data.get(index) - minValue) / range) * barHeight);
        }

        ensureCrosshairViews();

        FrameLayout.LayoutParams params = (LayoutParams) crosshairLine.getLayoutParams();
        // The line is positioned by left margin alone; its height was fixed when it was created.
        params.leftMargin = (int) X;
        crosshairLine.setLayoutParams(params);
        crosshairLine.setVisibility(VISIBLE);

        params = (LayoutParams) crosshairDot.getLayoutParams();
        // Subtracting half the dot's size centres it on the point.
        params.leftMargin = (int) X - params.width / 2;
        params.topMargin = (int) Y - params.height / 2;
        crosshairDot.setLayoutParams(params);
        crosshairDot.setVisibility(VISIBLE);

        if(valueListener != null) {
            if (adapter.getSeries() == null || adapter.getSeries().size() == 0) {
                return;
            }


            // total_gains may be shorter than the data; an empty string is reported when it has no
            // entry at the index.
            if (series instanceof AnalyseTotalLineSeries) {
                AnalyseTotalLineSeries totalLineSeries = ((AnalyseTotalLineSeries) series);
                String navGrowth;
                if (totalLineSeries.total_gains != null && totalLineSeries.total_gains.size() > index) {
                    navGrowth = ((AnalyseTotalLineSeries) series).total_gains.get(index);
                } else {
                    navGrowth = "";
                }

                valueListener.onNavValueSelected(series.xnames.get(index), navGrowth, Double.NaN, true);

            } else if (series instanceof AnalyseRateLineSeries) {

                AnalyseRateLineSeries analyseRateLineSeries = ((AnalyseRateLineSeries) series);
                Double fundData;
                if (analyseRateLineSeries.data != null && analyseRateLineSeries.data.size() != 0) {
                    fundData = analyseRateLineSeries.data.get(index);
                } else {
                    fundData = Double.NaN;
                }

                // Requires the first series to be an AnalyseRateLineSeries as well, otherwise this
                // cast throws.
                AnalyseRateLineSeries firstAnalyseRateLineSeries = (AnalyseRateLineSeries) firstSeries;
                Double indexData;
                if (firstAnalyseRateLineSeries.data != null && firstAnalyseRateLineSeries.data.size() != 0) {
                    indexData = firstAnalyseRateLineSeries.data.get(index);
                } else {
                    indexData = Double.NaN;
                }
                valueListener.onValueSelected(series.xnames.get(index), indexData, fundData, true);

            } else {
                String nav;
                if (series.navs == null || series.navs.size() == 0) {
                    nav = "";
                } else {
                    nav = series.navs.get(index);
                }

                double navGrowth = Double.NaN;
                if (series.percentage.size() > index) {
                    // Percentages are stored as fractions and reported in percent, e.g. 0.0123
                    // becomes 1.23.
                    navGrowth = series.percentage.get(index) * 100;
                }
                valueListener.onNavValueSelected(series.xnames.get(index), nav, navGrowth, true);
            }

        }

    }


    /**
     * Cancels any pending delayed hide, then hides the views only if they exist.
     */
    public void hideCrosshair(){
        removeCallbacks(hideRunnable);
        if(crosshairLine != null) {
            crosshairLine.setVisibility(INVISIBLE);
            crosshairDot.setVisibility(INVISIBLE);
            if (valueListener != null){
                valueListener.onNavValueSelected("","",Double.NaN,false);
                valueListener.onValueSelected("",Double.NaN,Double.NaN, false);
            }
        }
    }


    /**
     * Creates the line and dot once, and only after the view has a size, because the line's height
     * of getHeight() - xAxisHeight is fixed at that moment. Both start invisible until selectPoint
     * positions them.
     */
    void ensureCrosshairViews() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }

        if(crosshairLine == null) {
            crosshairLine = new View(getContext());
            crosshairLine.setBackgroundColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            crosshairLine.setVisibility(INVISIBLE);

            int height = getHeight() - xAxisHeight;
            LayoutParams h = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px));
            h.gravity = Gravity.TOP | Gravity.LEFT ;

            LayoutParams params = new LayoutParams(
                    ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px), height
            );
            params.gravity = Gravity.TOP | Gravity.LEFT;

            addView(crosshairLine, params);

            crosshairDot = new View(getContext());
            crosshairDot.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.icon_pressdot));

            LayoutParams paramsDot = new LayoutParams(
                    ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp),
                    ResourceUtil.getDimensionPixelSize(R.dimen.common_10dp)
            );

            addView(crosshairDot, paramsDot);

            crosshairDot.setVisibility(INVISIBLE);
        }
    }

    void checkSize() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
    }

    /**
     * Raw screen x and view-local y of the last ACTION_DOWN; both are zero if the down event
     * carried more than one pointer.
     */
    float[] touchDownPos = new float[2];
    boolean isDragging = false;
    boolean longPressed = false;
    /**
     * Fires 280ms after a down event unless cancelled, and selects the point under the finger so
     * the crosshair shows without any movement.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            selectPoint(touchDownPos[0], touchDownPos[1]);
        }
    };

    /**
     * Posted 1000ms after the finger lifts; a new down event cancels it, so a quick follow-up
     * touch keeps the crosshair visible.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideCrosshair();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Resets drag state and cancels any pending long press or hide before starting a fresh
            // 280ms long-press timer.
            case MotionEvent.ACTION_DOWN:
                if(event.getPointerCount() != 1) {
                    touchDownPos[0] = 0f;
                    touchDownPos[1] = 0f;
                } else {
                    touchDownPos[0] = event.getRawX();
                    touchDownPos[1] = event.getY();
                }

                isDragging = false;
                removeCallbacks(longPressRunnable);
                removeCallbacks(hideRunnable);
                postDelayed(longPressRunnable, 280);
                longPressed = false;

                break;
            // Falls through on purpose, so up, cancel and outside all end the drag the same way.
            case MotionEvent.ACTION_UP:
                Logger.log("");
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                removeCallbacks(longPressRunnable);
                if (touchListener != null) {
                    touchListener.onDragStateChanged(false);
                }

                postDelayed(hideRunnable, 1000);
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves before the long press fires are declined, leaving the gesture to scrolling
                // parents; the drag listener is told nothing.
                if (!longPressed) {
                    return false;
                }

                if(touchListener != null) {
                    touchListener.onDragStateChanged(true);
                }

                if (touchDistance(event) < ViewConfiguration.get(getContext()).getScaledTouchSlop() && !isDragging && !longPressed) {
                    return false;
                }

                isDragging = true;
                selectPoint(event.getRawX(), event.getY());
                return true;
        }
        // For the down and end events this returns true because the view is clickable, so it keeps
        // receiving the gesture.
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance from the down position, truncated to whole pixels; offsets of 3 and 4
     * give 5.
     */
    int touchDistance(MotionEvent event) {
        double dist = Math.sqrt(Math.pow((double)(touchDownPos[0] - event.getRawX()), 2) + Math.pow((double)(touchDownPos[1] - event.getY()), 2));
        return (int) dist;
    }



    /**
     * Acts only when the button exists and is visible; GONE also removes it from the layout.
     */
    public void hideFullscreenButton() {
        if (fullscreenButton != null && fullscreenButton.getVisibility() == VISIBLE) {
            fullscreenButton.setVisibility(GONE);
        }
    }



}
