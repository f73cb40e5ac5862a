/*
 * Renders a fund chart supplied by a ChartAdapter into an offscreen bitmap, and overlays a
 * long-press crosshair with value labels built from child views. Callers set the adapter and
 * options, then call updateChart. updateChart pushes zoom and multiplier into the adapter,
 * repaints the bitmap (area fill, grid, dashed reference lines, axis labels, curves), creates the
 * overlay views once, and invalidates. onDraw copies the bitmap, building it lazily when absent.
 * Touch handling arms a 280 ms long press that drives updateCrosshair and the PointSelectListener.
 * A tap with no move and no long press fires the FullscreenListener.
 */
package com.sollenex.android.stockmodule.fund.index.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.fund.FundChart.FundChartData;
import com.sollenex.android.stockmodule.fund.index.EvaRankItemDetailActivity;
import com.sollenex.android.stockmodule.fund.index.adapter.ChartAdapter;
import com.sollenex.android.stockmodule.fund.index.model.Growth;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.gear.util.TextFormatter;

import java.math.BigDecimal;
import java.util.List;

public class ChartView extends FrameLayout {
    final String tag = "EvaChartView";

    /**
     * Full-size ARGB bitmap produced by redrawBitmap and copied by onDraw. It stays null until the
     * view has a size and the adapter has at least one series.
     */
    Bitmap chartBitmap;
    Paint bitmapPaint;
    ChartAdapter adapter;

    /**
     * Pixel height of the bottom band for x-axis labels; the plot area is getHeight() minus this.
     * initView replaces the initial 60 with 20dp.
     */
    public int axisHeight = 60;
    /**
     * Used only as the text color of the two crosshair value labels.
     */
    int chartLineColor = this.getContext().getResources().getColor(R.color.chart_line_color);
    View horizontalLine;
    View verticalLine;
    DINTextView yValueText;
    DINTextView xValueText;
    /**
     * Set by longPressRunnable and cleared on ACTION_DOWN. While false, ACTION_MOVE is ignored.
     * While true, a release does not count as a fullscreen tap.
     */
    boolean longPressed = false;

    public TypedArray styledAttributes;

    public PointSelectListener pointListener;

    ImageView fullscreenButton;
    public FullscreenListener fullscreenListener;

    /**
     * When true, "%" is appended to y-axis labels, the y crosshair label and the value passed to
     * onSelected.
     */
    private boolean percentMode = false;

    /**
     * Resolved once in initView from theme attribute index 9. It fills the area under the first
     * series.
     */
    int fillColor;
    /**
     * Resolved once in initView from theme attribute index 0. It colors the grid, the border lines
     * and both crosshair lines.
     */
    int gridColor;

    /**
     * Fired by the optional fullscreen button and by a plain tap on the chart in onTouchEvent.
     */
    public interface FullscreenListener {
        void onFullscreenClick();
    }

    /**
     * onSelected receives the crosshair date and its formatted first-series value.
     * onSelectedDetail receives raw numbers, and hideCrosshair calls it with empty values and
     * inChart false so the receiver can clear its display.
     */
    public interface PointSelectListener {
        void onSelected(String date, String value);

        /**
         * 详情
         *
         * @param date        日期
         * @param label       说明
         * @param value       数值
         * @param seriesName  系列名称
         * @param seriesValue 在当前日期上的系列值
         * @param inChart     是否是在chart上直接点击的
         */
        void onSelectedDetail(String date, String label, double value, String seriesName, double seriesValue, boolean inChart);
    }

    public ChartView(Context context) {
        super(context);
        initView();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Kept here and copied into the adapter on each updateChart. valueMultiplier also scales the
     * value passed to onSelected.
     */
    private double scale = 1;
    private int valueMultiplier = 1;

    public void setZoomFactor(double scale) {
        this.scale = scale;
    }

    public void setValueMultiplier(int valueMultiplier) {
        this.valueMultiplier = valueMultiplier;
    }

    /**
     * Only read while drawing labels and updating the crosshair, so it shows after the next
     * updateChart or touch.
     */
    public void setPercentMode(boolean percentMode) {
        this.percentMode = percentMode;
    }

    /**
     * getResourceId takes an index into the attribute array passed here, so index 9 and index 0
     * depend on the order of that array. setWillNotDraw(false) is needed because FrameLayout skips
     * onDraw by default, and the chart bitmap is drawn there. setClickable(true) makes
     * super.onTouchEvent return true on ACTION_DOWN, so this view keeps receiving the move and up
     * events of the gesture.
     */
    private void initView() {
        styledAttributes = this.getContext().getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color, R.attr.attr_chart_split_color, R.attr.attr_chart_text_color, R.attr.attr_chart_period_container_bg_color,
                R.attr.attr_chart_red_color, R.attr.attr_chart_green_color, R.attr.attr_bg_color, R.attr.attr_text_level2_color,
                R.attr.attr_text_level1_color, R.attr.attr_stock_chart_fill_color,});

        fillColor = getResources().getColor(styledAttributes.getResourceId(9, 0));
        gridColor = getResources().getColor(styledAttributes.getResourceId(0, 0));

        axisHeight = (int) ChartUtils.dp2px(getContext(), 20);
        this.setWillNotDraw(false);
        this.setClickable(true);
        // The colors are already copied into fields, so the array is not read again after
        // recycling.
        styledAttributes.recycle();
    }

    /**
     * Repeat calls add nothing because of the null check. The button is 25dp square at
     * bottom-right with 15dp right and 30dp bottom margins. The icon variant depends on
     * AppRouter.isAppReady().
     */
    public void addFullscreenButton() {
        if (this.fullscreenButton == null) {
            fullscreenButton = new ImageView(this.getContext());
            if (AppRouter.isAppReady()) {
                fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.blk_icon_fullscreen_black));
            } else {
                fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fullscreen));
            }
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreenClick();
                    }
                }
            });
            LayoutParams params = new LayoutParams((int) ChartUtils.dp2px(getContext(), 25),
                    (int) ChartUtils.dp2px(getContext(), 25));
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = (int) ChartUtils.dp2px(getContext(), 15);
            params.bottomMargin = (int) ChartUtils.dp2px(getContext(), 30);
            addView(fullscreenButton, params);
        }
    }

    /**
     * Only stores the adapter; nothing is redrawn until updateChart runs or a draw finds no
     * bitmap.
     */
    public void setAdapter(ChartAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Without an adapter this does nothing. Zoom and value scale are handed to the adapter before
     * redrawBitmap, so drawing reads the adapter with them set. The redraw and the
     * overlay-creation steps each return early while the view has zero size, so a call made before
     * layout leaves chartBitmap null and onDraw calls this again.
     */
    public void updateChart() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (adapter != null) {
            // Zoom and multiplier take effect only here, so setZoomFactor and setValueMultiplier need
            // a following updateChart.
            adapter.setZoomFactor(this.scale);
            adapter.setValueScale(valueMultiplier);
            redrawBitmap();
            addCrosshairLines();
            addValueTexts();
            postInvalidate();
        }
    }

    /**
     * A new bitmap is allocated on every call. The area fill is painted first so the grid,
     * reference lines, labels and curves lie on top of it. Nothing happens when there is no
     * series.
     */
    void redrawBitmap() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        if (adapter != null && adapter.getSeries() != null && adapter.getSeries().size() > 0) {
            chartBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas grid = new Canvas(chartBitmap);
            drawArea(grid, adapter.getSeries().get(0));
            drawGrid(grid);
            drawHorizontalLines(grid);
            drawAxisLabels(grid);
            drawSeries(grid);
            postInvalidate();
        }
    }

    /**
     * Both getLabelCount() and getYCount() are divided after subtracting one, so each needs to be
     * at least 2. With a plot height of 400 and yCount 5, hStep is 100 and lines fall at y = 0,
     * 100, 200, 300 and 400. Vertical lines are drawn only at the two side edges.
     */
    void drawGrid(Canvas canvas) {
        int chartHeight = getHeight() - axisHeight;
        int chartWidth = getWidth();
        int vStep = getWidth() / (adapter.getLabelCount() - 1);
        int hStep = chartHeight / (adapter.getYCount() - 1);

        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(gridColor);
        borderPaint.setStrokeWidth(1f);

        if (adapter.hasVerticalLines()) {
            canvas.drawLine(0, 0, 0, chartHeight, borderPaint);
            canvas.drawLine(chartWidth, 0, chartWidth, chartHeight, borderPaint);
        }
        if (adapter.hasHorizontalLines()) {
            for (int i = 0; i < adapter.getYCount(); i++) {
                canvas.drawLine(0, i * hStep, chartWidth, i * hStep, borderPaint);
            }
        }
    }

    /**
     * Each reference line gets a dashed stroke (8px on, 8px off) in the color parsed from
     * bean.lineColor; Color.parseColor throws on a string it cannot parse. The value maps to y =
     * chartHeight - chartHeight * (value - min) / (max - min). With chartHeight 400, min 0, max 10
     * and lineValue 2.5, y = 400 - 100 = 300.
     */
    void drawHorizontalLines(Canvas canvas) {
        List<Growth.HorizontalLinesBean> hList;
        hList = adapter.getHorizontalLines();
        int chartHeight = getHeight() - axisHeight;

        if (hList != null)
            for (int i = 0; i < hList.size(); i++) {
                Growth.HorizontalLinesBean bean = hList.get(i);
                Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setColor(Color.parseColor(bean.lineColor));
                PathEffect effects = new DashPathEffect(new float[]{8, 8}, 0);
                borderPaint.setPathEffect(effects);
                borderPaint.setStyle(Paint.Style.STROKE);
                float y = chartHeight - (float) (chartHeight * (bean.lineValue - adapter.getMinValue()) / (adapter.getMaxValue() - adapter.getMinValue()));
                canvas.drawLine(0, y, getWidth(), y, borderPaint);
            }

    }

    /**
     * Y labels run from max down by step = (max - min) / (yCount - 1). For max 10, min 0 and
     * yCount 5 they read 10, 7.5, 5, 2.5 and 0, all left-aligned at getLabelPadding(). The top
     * baseline drops by one text height so the label sits below the top line. The bottom one rises
     * by half a text height to stay above the bottom line.
     */
    void drawAxisLabels(Canvas canvas) {
        int chartHeight = getHeight() - axisHeight;
        int vStep = getWidth() / (this.adapter.getLabelCount() - 1);
        int hStep = chartHeight / (this.adapter.getYCount() - 1);

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.chart_text_color));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(FontManager.getMediumTypeface(getContext()));
        float textSize = ChartUtils.dp2px(getContext(), 11);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        float y;

        double step = (this.adapter.getMaxValue() - this.adapter.getMinValue())
                / (this.adapter.getYCount() - 1);
        float x;
        float xLeft = this.adapter.getLabelPadding();

        for (int i = 0; i < this.adapter.getYCount(); i++) {
            if (i == 0) {
                y = hStep * i + textSize;
            } else if (i == this.adapter.getYCount() - 1) {
                y = hStep * i - textSize / 2;
            } else {
                y = hStep * i + textSize / 2;
            }
            String label = this.adapter.formatValue(this.adapter.getMaxValue() - i * step);

            if (!TextUtils.isEmpty(label)) {
                if (percentMode) {
                    label += "%";
                }
                canvas.drawText(label, xLeft, y, textPaint);
            }
        }

        // X labels sit in the axis band at chartHeight + textSize + 4dp. The first is left-aligned
        // and the last right-aligned, each inset by the padding so edge labels stay inside the
        // view; the rest are centered on their grid column. getLabels() needs at least
        // getLabelCount() entries.
        for (int i = 0; i < this.adapter.getLabelCount(); i++) {

            y = chartHeight
                    + textSize + (int) ChartUtils.dp2px(getContext(), 4);
            if (i == 0) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                x = vStep * i + this.adapter.getLabelPadding();
            } else if (i == this.adapter.getLabelCount() - 1) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                x = vStep * i - this.adapter.getLabelPadding();
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = vStep * i;
            }
            String label = this.adapter.formatLabel(this.adapter.getLabels().get(
                    i));
            // This replaces the paint color per label, which is safe only because the y labels
            // were already drawn with chart_text_color.
            textPaint.setColor(this.adapter.getLabelColor(this.adapter.getLabels().get(i)));
            if (!TextUtils.isEmpty(label)) {
                canvas.drawText(label, x, y, textPaint);
            }
        }

    }

    /**
     * One Paint is shared by all series; drawCurve sets style, width and color again each time, so
     * every series is stroked in chart_ma2_color.
     */
    void drawSeries(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < adapter.getSeries().size(); i++) {
            drawCurve(canvas, i, paint);
        }
    }

    /**
     * Fills the area under the first series with one closed quadrilateral per pair of neighbouring
     * points, down to the baseline at the plot bottom. The local axisHeight here is the plot
     * height, not the label band. On iteration 0 afterX is 0, so that shape has no width and the
     * initial startY of 0 paints nothing. With width 300 and 4 values, xStep is 100 and the fills
     * cover [0,100], [100,200] and [200,300].
     */
    void drawArea(Canvas canvas, FundChartData chartData) {
        double low = this.adapter.getMinValue(), high = this.adapter.getMaxValue();

        int axisHeight = getHeight() - this.axisHeight;
        float width = getWidth();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (chartData.values.size() == 0) {
            Log.d("EvaChartView", "has no points");
            return;
        }
        float xStep = width / (chartData.values.size() - 1);
        Path path;
        double range = high - low;
        float startX = 0, startY = 0;
        float afterX, afterY;
        for (int i = 0; i < chartData.values.size(); i++) {
            afterX = i * xStep;
            afterY = (float) (axisHeight - (axisHeight * ((chartData.values.get(i) - low) / range)));

            path = new Path();
            path.moveTo(startX, startY);
            path.lineTo(afterX, afterY);
            path.lineTo(afterX, axisHeight);
            path.lineTo(startX, axisHeight);
            path.close();

            canvas.drawPath(path, paint);

            startX = afterX;
            startY = afterY;
        }

    }

    /**
     * Uses the same value-to-y mapping as drawArea. Each series spreads its own point count across
     * the full width, so series of different lengths are each stretched edge to edge.
     */
    void drawCurve(Canvas canvas, int position, Paint paint) {

        int axisHeight = getHeight() - this.axisHeight;
        float width = getWidth();
        FundChartData chartData = adapter.getSeries().get(position);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);

        paint.setColor(getResources().getColor(R.color.chart_ma2_color));

        if (chartData.values.size() == 0) {
            Log.d("EvaChartView", "has no points");
            return;
        }
        float xStep = width / (chartData.values.size() - 1);

        double range = adapter.getMaxValue() - adapter.getMinValue();
        Path path = new Path();
        // The path starts at the first point and ends at the last one.
        path.moveTo(0, (float) (axisHeight - (axisHeight * ((chartData.values.get(0) - adapter.getMinValue()) / range))));
        for (int i = 1; i < chartData.values.size(); i++) {
            path.lineTo(i * xStep,
                    (float) (axisHeight - (axisHeight * ((chartData.values.get(i) - adapter.getMinValue()) / range))));
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Both lines are created once, hidden, with top-left gravity so updateCrosshair moves them
     * only through margins. The horizontal line is 2px tall and full width. The vertical line is
     * 2px wide and as tall as the plot area measured at creation.
     */
    private void addCrosshairLines() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        if (horizontalLine == null) {
            horizontalLine = new View(getContext());
            horizontalLine.setBackgroundColor(gridColor);
            horizontalLine.setVisibility(View.INVISIBLE);

            verticalLine = new View(getContext());
            verticalLine.setBackgroundColor(gridColor);
            verticalLine.setVisibility(View.INVISIBLE);

            int chartHeight = getHeight() - axisHeight;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(2, chartHeight);
            params1.gravity = Gravity.TOP | Gravity.LEFT;
            this.addView(horizontalLine, params);
            this.addView(verticalLine, params1);
        }
    }

    /**
     * The mask color is resolved on every call but used only when the views are first built and
     * AppRouter.isAppReady() is true. Both labels are 20dp tall. updateCrosshair subtracts 10dp so
     * the y label centers on the horizontal line, and the x label is placed in the axis band by
     * its chartHeight top margin.
     */
    private void addValueTexts() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }

        int chartHeight = getHeight() - axisHeight;

        int[] attrs = new int[]{
                R.attr.attr_bg_mask_current_press,
                R.attr.attr_bg_button,
                R.attr.attr_text_level2_color
        };
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs);
        getContext().getResources().getColor(R.color.bg_mask_current_press_shadow);
        int mask = typedArray.getColor(0, -1);
        typedArray.recycle();
        if (yValueText == null) {
            yValueText = new DINTextView(getContext());
            yValueText.setTypeface(1);
            yValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChartUtils.dp2px(getContext(), 11));

            yValueText.setTextColor(chartLineColor);
            yValueText.setVisibility(View.INVISIBLE);
            yValueText.setGravity(Gravity.CENTER);
            yValueText.setPadding(6, 0, 6, 0);
            if (AppRouter.isAppReady()) {
                yValueText.setBackgroundColor(mask);
            } else {
                yValueText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
            }

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ChartUtils.dp2px(getContext(), 10) * 2);
            params1.gravity = Gravity.RIGHT;
            this.addView(yValueText, params1);

            xValueText = new DINTextView(getContext());
            xValueText.setTypeface(1);
            xValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChartUtils.dp2px(getContext(), 11));

            xValueText.setTextColor(chartLineColor);
            xValueText.setVisibility(View.INVISIBLE);
            xValueText.setGravity(Gravity.CENTER);
            xValueText.setPadding(6, 0, 6, 0);
            if (AppRouter.isAppReady()) {
                xValueText.setBackgroundColor(mask);
            } else {
                xValueText.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
            }

            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ChartUtils.dp2px(getContext(), 10) * 2);
            params2.topMargin = chartHeight;
            this.addView(xValueText, params2);
        }

    }

    /**
     * Moves the crosshair to a view-relative point, fills both labels and notifies the listener.
     * It needs the overlay views from updateChart; otherwise the NullPointerException is caught
     * and logged below. y is clamped only at the bottom of the plot area.
     */
    void updateCrosshair(float xVal, float yVal) {
        try {
            float chartHeight = getHeight() - this.axisHeight;
            float chartWidth = getWidth();
            yVal = yVal > chartHeight ? chartHeight : yVal;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) horizontalLine
                    .getLayoutParams();
            params.topMargin = (int) yVal;
            horizontalLine.setLayoutParams(params);
            horizontalLine.setVisibility(VISIBLE);

            params = (FrameLayout.LayoutParams) verticalLine
                    .getLayoutParams();
            params.leftMargin = (int) xVal;
            verticalLine.setLayoutParams(params);
            verticalLine.setVisibility(VISIBLE);

            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) this.yValueText
                    .getLayoutParams();
            params1.topMargin = (int) yVal - (int) ChartUtils.dp2px(getContext(), 10);

            // 手指在右半边时数值标签靠左显示，否则靠右
            if (xVal > getWidth() / 2) {
                params1.gravity = Gravity.LEFT;
            } else {
                params1.gravity = Gravity.RIGHT;
            }
            this.yValueText.setLayoutParams(params1);
            this.yValueText
                    .setVisibility(View.VISIBLE);

            // This inverts the drawing map. With chartHeight 400, min 0, max 10 and yVal 100,
            // yScale = (300 / 400) * 10 = 7.5.
            double yScale = (chartHeight - yVal) / chartHeight
                    * (this.adapter.getMaxValue() - this.adapter.getMinValue())
                    + this.adapter.getMinValue();

            String text = this.adapter.formatValue(yScale);
            if (Double.isNaN(yScale)) {
                text = "--";
            } else if (percentMode) {
                text = text + "%";
            }

            yValueText.setText(text);

            if (adapter.getSeries() == null || adapter.getSeries().size() == 0) {
                return;
            }

            // The x fraction picks a first-series index, rounded half up and clamped to [0, size -
            // 1]. With width 300, 5 dates and x = 200, 0.667 * 4 = 2.67 rounds to 3. The second
            // series uses floor instead and is not clamped.
            float xStepPercentage = xVal / chartWidth;

            int xIndex = new BigDecimal((adapter.getSeries().get(0).dates.size() - 1) * xStepPercentage).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            if (xIndex < 0) {
                xIndex = 0;
            }
            int xIndex2;
            if (adapter.getSeries().size() > 1) {
                xIndex2 = new BigDecimal(Math.floor((adapter.getSeries().get(1).dates.size() - 1) * xStepPercentage)).intValue();
            } else {
                xIndex2 = -1;
            }

            if (xIndex >= adapter.getSeries().get(0).dates.size()) {
                xIndex = adapter.getSeries().get(0).dates.size() - 1;
            }

            final String date = adapter.getSeries().get(0).dates.get(xIndex);
            params1 = (FrameLayout.LayoutParams) xValueText
                    .getLayoutParams();
            // While the label is still empty its width does not include the date, so the date's
            // measured half-width is also subtracted to center it. After that the margin is
            // clamped so the label stays inside [0, chartWidth].
            if (TextUtils.isEmpty(this.xValueText.getText()) && !TextUtils.isEmpty(date)) {
                final Paint p = this.xValueText.getPaint();
                params1.leftMargin = (int) xVal - this.xValueText.getWidth() / 2 - (int) p.measureText(date) / 2;
            } else {
                params1.leftMargin = (int) xVal - this.xValueText.getWidth() / 2;
            }

            if (params1.leftMargin < 0) {
                params1.leftMargin = 0;
            }
            if (params1.leftMargin > chartWidth - this.xValueText.getWidth()) {
                params1.leftMargin = (int) chartWidth
                        - this.xValueText.getWidth();
            }
            this.xValueText.setLayoutParams(params1);
            // The label shows only once it has been measured with a non-zero width, so on the
            // first update it may stay hidden until the next one.
            if (this.xValueText.getWidth() > 0) {
                this.xValueText.setVisibility(View.VISIBLE);
            }

            this.xValueText.setText(date);

            // Scans the first series for the selected date; if a date repeats, the last match
            // wins. The value is multiplied by valueMultiplier and formatted to two decimals.
            String value = "";
            FundChartData data = this.adapter.getSeries().get(0);
            for (int i = 0; i < data.dates.size(); i++) {
                if (data.dates.get(i).equals(date)) {
                    value = TextFormatter.formatFixed(data.values.get(i) * valueMultiplier, 2) + (percentMode ? "%" : "");
                }
            }
            // Detail values are the raw first-series value and the second-series value, each times
            // 100. NaN stands in when the raw list is too short or there is no second series, and
            // the label is "" when labels are absent.
            if (pointListener != null) {
                pointListener.onSelected(date, value);
                pointListener.onSelectedDetail(
                        this.adapter.getSeries().get(0).dates.get(xIndex),
                        this.adapter.getSeries().get(0).labels == null || this.adapter.getSeries().get(0).labels.size() == 0 ? "" : this.adapter.getSeries().get(0).labels.get(xIndex),
                        (this.adapter.getSeries().get(0).rawValues.size() > xIndex ? this.adapter.getSeries().get(0).rawValues.get(xIndex) * 100d : Double.NaN),
                        xIndex2 == -1 ? "" : this.adapter.getSeries().get(1).name,
                        xIndex2 == -1 ? Double.NaN : this.adapter.getSeries().get(1).values.get(xIndex2) * 100d,
                        true);
            }

        } catch (Exception e) {
            // Any exception on this path is logged and swallowed, leaving the overlays as far as
            // they were updated.
            LogManager.instance.error(e);
        }

    }

    /**
     * Views are hidden only after they exist. The listener is notified either way, with empty
     * strings, NaN and inChart false.
     */
    void hideCrosshair() {
        if (this.verticalLine != null && this.xValueText != null) {
            this.verticalLine.setVisibility(View.INVISIBLE);
            this.horizontalLine.setVisibility(View.INVISIBLE);
            this.xValueText.setVisibility(View.INVISIBLE);
            this.yValueText.setVisibility(View.INVISIBLE);
        }
        if (pointListener != null) {
            pointListener.onSelectedDetail("", "", 0, "", Double.NaN, false);
        }

    }

    /**
     * Set once a long-press drag has moved the crosshair; it blocks the fullscreen tap on release.
     */
    private boolean moved = false;
    /**
     * View-relative ACTION_DOWN point used for the first crosshair and for touchDistance. It is
     * zeroed when more than one pointer is down.
     */
    private float[] touchPoint = new float[2];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogManager.instance.debug("action : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (event.getPointerCount() == 1) {
                    //down事件的手指点距离控件左边的距离
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                } else {
                    touchPoint[0] = 0;
                    touchPoint[1] = 0;
                }
                moved = false;
                // Removing the callback first leaves at most one pending long press. Releasing
                // within 280 ms cancels it, so the gesture stays a tap.
                this.removeCallbacks(longPressRunnable);
                this.postDelayed(longPressRunnable, 280);
                longPressed = false;
                return super.onTouchEvent(event);
            }

            case MotionEvent.ACTION_MOVE: {
                // Before the long press fires, moves are not handled, so ordinary drags do not
                // move the crosshair.
                if (!longPressed) {
                    return false;
                }
                // The host activity, when it is EvaRankItemDetailActivity, is told on every
                // handled move; onDragEnd is sent on release or cancel.
                if (getContext() instanceof EvaRankItemDetailActivity) {
                    ((EvaRankItemDetailActivity) getContext()).onDragStart(event.getX(), event.getY());
                }
                if (touchDistance(event) < ViewConfiguration.get(getContext()).getScaledTouchSlop() && !moved && !longPressed) {
                    return false;
                }
                moved = true;

                // The crosshair follows view-relative x and y, the same pair stored at
                // ACTION_DOWN.
                updateCrosshair(event.getX(), event.getY());
                return true;
            }

            case MotionEvent.ACTION_UP:
                //如果手指点没有移动而且不是长按，则抬起手指的时候触发全屏
                if (!moved && fullscreenListener != null && !longPressed) {
                    fullscreenListener.onFullscreenClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                this.removeCallbacks(longPressRunnable);
                if (getContext() instanceof EvaRankItemDetailActivity) {
                    ((EvaRankItemDetailActivity) getContext()).onDragEnd(event.getX(), event.getY());
                }
                hideCrosshair();

                moved = false;
                return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance, truncated to int. Down at (10,10) and a move to (13,14) gives 5.
     */
    private int touchDistance(MotionEvent event) {
        return (int) Math.sqrt(Math.pow(touchPoint[0] - event.getX(), 2) + Math.pow(touchPoint[1] - event.getY(), 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Builds the bitmap on the first draw after layout, because calls to updateChart made
        // while the size was zero drew nothing.
        if (chartBitmap == null || chartBitmap.isRecycled()) {
            this.updateChart();
        }

        Bitmap bitmap = chartBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        }

    }

    /**
     * Runs on the UI thread through postDelayed and shows the crosshair at the ACTION_DOWN point
     * before any move.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            updateCrosshair(touchPoint[0], touchPoint[1]);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
