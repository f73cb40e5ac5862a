/*
 * Renders a line chart into an off-screen bitmap and copies it to the screen in onDraw. A long
 * press followed by a drag overlays crosshair lines and value bubbles, which are child views.
 * refreshChart hands the zoom ratio and value factor to the adapter, redraws the bitmap and
 * creates the overlay views once. It yields nothing until an adapter is set and the view has a
 * size. Every drawing pass maps values linearly between the adapter's min and max onto the area
 * above bottomOffset, which holds the x labels. Touch handling reports drag positions to
 * PressListener, the touched point to InfoListener, and plain taps to OnChartClickListener.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.common.format.StringFormatter;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.model.growth.EvaGrowth;

import java.math.BigDecimal;
import java.util.List;

public class EvaChartView extends FrameLayout {
    Paint bitmapPaint;
    /**
     * Holds the last rendered chart. onDraw only copies it, so data changes appear only after
     * refreshChart or buildBitmap runs again.
     */
    Bitmap chartBitmap;
    EvaChartAdapter adapter;
    final String tag = "EvaChartView";
    /**
     * Pixels kept free below the plot for x labels. Every drawing and touch method uses height
     * minus this as drawHeight. init replaces the 60 with 20dp.
     */
    public int bottomOffset = 60;
    View horizontalLine, verticalLine;
    ImageView iconView;
    public OnChartClickListener clickListener;
    public InfoListener infoListener;
    public PressListener pressListener;
    DINTextView xValueView, yValueView;
    /**
     * Resolved while fields initialize, which is after the FrameLayout constructor has stored the
     * context.
     */
    int highlightColor = getContext().getResources().getColor(R.color.text_highlight_color);
    boolean longPressed = false;
    /**
     * Posted 280 ms after a down event. When it runs, the gesture counts as a long press and the
     * indicators appear at the down point even if the finger has not moved.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            EvaChartView.this.longPressed = true;
            showIndicatorsAt(touchDownPoint[0], touchDownPoint[1]);
        }
    };
    private boolean showPercent = false;
    /**
     * Passed to adapter.setZoom on each refreshChart, so changing it alone does not redraw.
     */
    private double ratio = 1;
    /**
     * Passed to adapter.setValueScale on refresh. It also multiplies the value text sent to
     * InfoListener.onValueChanged.
     */
    private int factor = 1;

    /**
     * Down position used for the slop distance and for the long-press indicators. It is (0, 0)
     * when the down event carries more than one pointer.
     */
    private float[] touchDownPoint = new float[2];
    /**
     * Set by the first move past the long press. When set, ACTION_UP does not report a click.
     */
    private boolean moved = false;

    public EvaChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EvaChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EvaChartView(Context context) {
        super(context);
        init();
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    public void setPresseListenner(PressListener listenner) {
        this.pressListener = listenner;
    }

    /**
     * Adds a "%" suffix to y-axis labels at the next bitmap build, and to indicator text right
     * away.
     */
    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }

    /**
     * A FrameLayout skips onDraw unless setWillNotDraw(false) is called, and the chart is painted
     * there. Because the view is clickable, super.onTouchEvent returns true, so move and up events
     * keep arriving.
     */
    private void init() {
        bottomOffset = ResourceUtil.dpToPx(20);
        setWillNotDraw(false);
        setClickable(true);
    }

    /**
     * -1 for every argument makes addIcon use the default drawable and the default 15dp right and
     * 30dp bottom margins.
     */
    public void addDefaultIcon() {
        addIcon(-1, -1, -1);
    }

    /**
     * Creates the icon only once; later calls do nothing, whatever their arguments. The icon is
     * 25dp square, sits in the bottom-right corner, and a tap on it calls clickListener.
     */
    public void addIcon(@DrawableRes int res, @DimenRes int right, @DimenRes int bottom) {
        if (iconView == null) {
            iconView = new ImageView(getContext());
            iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onChartClick();
                    }
                }
            });
            if (res != -1) {
                iconView.setImageDrawable(getResources().getDrawable(res));
            } else {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.icon_pic));
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ResourceUtil.getDimensionPixelSize(R.dimen.common_25dp),
                    ResourceUtil.getDimensionPixelSize(R.dimen.common_25dp));
            if (right != -1) {
                layoutParams.rightMargin = ResourceUtil.getDimensionPixelSize(right);
            } else {
                layoutParams.rightMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_15dp);
            }
            if (bottom != -1) {
                layoutParams.bottomMargin = ResourceUtil.getDimensionPixelSize(bottom);
            } else {
                layoutParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_30dp);
            }
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            addView(iconView, layoutParams);
        }
    }

    public void setAdapter(EvaChartAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Ratio and factor are handed to the adapter before buildBitmap reads values from it. The
     * overlay views are added after the bitmap, so they sit above it. With no adapter, nothing
     * happens.
     */
    public void refreshChart() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        if (adapter != null) {
            adapter.setZoom(ratio);
            adapter.setValueScale(factor);
            buildBitmap();
            ensureLines();
            ensureValueViews();
            this.postInvalidate();
        }
    }

    void buildBitmap() {
        // With no series left, the last drawn chart is cleared rather than kept on screen.
        if (chartBitmap != null && adapter != null && (adapter.getSeries() == null || adapter.getSeries().size() <= 0)) {
            chartBitmap.eraseColor(Color.TRANSPARENT);
        }
        // Before layout the size is zero, so nothing is drawn yet. onDraw retries through
        // refreshChart.
        if ((getHeight() <= 0) || (getWidth() <= 0) || adapter == null || adapter.getSeries() == null || adapter.getSeries().size() <= 0) {
            return;
        }
        // A new full-size bitmap is allocated on every build, so size changes are picked up on the
        // next refresh.
        chartBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(chartBitmap);
        // Only the first series gets the fill. It is painted first so the grid, reference lines,
        // labels and series lines all draw over it.
        drawSeriesArea(canvas, adapter.getSeries().get(0));
        drawGrid(canvas);
        drawHorizontalLines(canvas);
        drawAxisLabels(canvas);
        drawAllSeries(canvas);
        this.postInvalidate();
    }

    /**
     * Spaces getTickCount() lines evenly from the top to drawHeight using integer pixels. For
     * example, drawHeight 200 with 5 ticks gives spacing 50 and lines at 0, 50, 100, 150 and 200.
     */
    void drawGrid(Canvas canvas) {
        final int drawHeight = getHeight() - bottomOffset;
        final int width = getWidth();
        int xSpacing = getWidth() / (adapter.getXCount() - 1);
        int ySpacing = drawHeight / (adapter.getTickCount() - 1);
        // 边框
        Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(ResourceUtil.getColor(R.color.chart_line));
        borderPaint.setStrokeWidth(1);
        // The left and right edges stop at drawHeight, leaving the label strip open.
        if (adapter.isShowBorder()) {
            canvas.drawLine(0, 0, 0, drawHeight, borderPaint);
            canvas.drawLine(width, 0, width, drawHeight, borderPaint);
        }
        if (adapter.isShowGridLines()) {
            for (int i = 0; i < adapter.getTickCount(); i++) {
                int y = ySpacing * i;
                canvas.drawLine(0, y, width, y, borderPaint);
            }
        }
    }

    /**
     * Draws a dashed full-width line for each bean at its lineValue, mapped like the series. For
     * example, min 0, max 10, drawHeight 200 and lineValue 2.5 give y = 200 − 50 = 150.
     */
    void drawHorizontalLines(Canvas canvas) {
        List<EvaGrowth.HorizontalLinesBean> list = adapter.getHorizontalLines();
        final int drawHeight = getHeight() - bottomOffset;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                EvaGrowth.HorizontalLinesBean bean = list.get(i);
                Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // and buildBitmap does not catch it.
                linePaint.setColor(Color.parseColor(bean.lineColor));
                // Dashes are 8 px on and 8 px off.
                PathEffect effects = new DashPathEffect(new float[]{8, 8}, 0);
                linePaint.setPathEffect(effects);
                linePaint.setStyle(Paint.Style.STROKE);
                float offsetHeight = (float) drawHeight - (float) (drawHeight * (bean.lineValue - adapter.getMinValue()) / (adapter.getMaxValue() - adapter.getMinValue()));
                canvas.drawLine(0, offsetHeight, getWidth(), offsetHeight, linePaint);
            }
        }
    }

    /**
     * Y labels run from max at the top to min at the bottom, one per grid line. X labels run along
     * the strip below drawHeight, one per x label.
     */
    void drawAxisLabels(Canvas canvas) {
        final int drawHeight = getHeight() - bottomOffset;

        int xSpacing = getWidth() / (adapter.getXCount() - 1);
        int ySpacing = drawHeight / (adapter.getTickCount() - 1);

        TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(getResources().getColor(R.color.text_level2_color));
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(FontManager.getMediumTypeface(getContext()));
        int sizePx = ResourceUtil.dpToPx(11);
        labelPaint.setTextSize(sizePx);
        labelPaint.setTextAlign(Paint.Align.LEFT);

        // For example, max 10, min 0 and 5 ticks give a step of 2.5 and labels 10, 7.5, 5, 2.5 and
        // 0.
        double yStep = (adapter.getMaxValue() - adapter.getMinValue()) / (adapter.getTickCount() - 1);
        for (int i = 0; i < adapter.getTickCount(); i++) {
            // The adapter's getLabelCount() value is used here as the x pixel position of every y
            // label.
            float xPosition = adapter.getLabelCount();
            float yPosition;
            // The baseline of the top label moves down by the text size so it stays inside the
            // view. The bottom one moves up half a size so it stays above the axis. The rest move
            // down half a size.
            if (i == 0) {
                yPosition = ySpacing * i + sizePx;
            } else if (i == adapter.getTickCount() - 1) {
                yPosition = ySpacing * i - sizePx / 2f;
            } else {
                yPosition = ySpacing * i + sizePx / 2f;
            }
            String formattedLabel = adapter.formatValue(adapter.getMaxValue() - i * yStep);
            // Each label's color comes from the adapter for the value it shows.
            labelPaint.setColor(adapter.getValueColor(adapter.getMaxValue() - i * yStep));
            if (!TextUtils.isEmpty(formattedLabel)) {
                if (showPercent) {
                    formattedLabel = formattedLabel + "%";
                }
                canvas.drawText(formattedLabel, xPosition, yPosition, labelPaint);
            }
        }
        // X labels
        for (int i = 0; i < adapter.getXCount(); i++) {
            float xPosition;
            // The baseline is one text size plus 4dp below the plot bottom.
            float yPosition = drawHeight + sizePx + ResourceUtil.dpToPx(4);
            if (i == 0) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                xPosition = xSpacing * i + adapter.getLabelCount();
            } else if (i == adapter.getXCount() - 1) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                xPosition = xSpacing * i - adapter.getLabelCount();
            } else {
                labelPaint.setTextAlign(Paint.Align.CENTER);
                xPosition = xSpacing * i;
            }
            String formattedLabel = adapter.formatLabel(adapter.getXLabels().get(i));
            labelPaint.setColor(adapter.getLabelColor(adapter.getXLabels().get(i)));
            if (!TextUtils.isEmpty(formattedLabel)) {
                canvas.drawText(formattedLabel, xPosition, yPosition, labelPaint);
            }
        }
    }

    /**
     * One Paint is shared by all series, and drawSeriesLine resets its color and stroke each time,
     * so every line looks the same.
     */
    void drawAllSeries(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < adapter.getSeries().size(); i++) {
            drawSeriesLine(canvas, i, paint);
        }
    }

    /**
     * Fills the area under the series by drawing one quad per point. Each quad runs from the
     * previous point to this one and down to drawHeight.
     */
    void drawSeriesArea(Canvas canvas, ChartSeries series) {
        final int drawHeight = getHeight() - bottomOffset;
        final int width = getWidth();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ResourceUtil.getColor(R.color.eva_chart_stoke));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (series.values.size() == 0) {
            Log.d(tag, "has no points");
            return;
        }

        // Points are spread over the full width. For example, width 1000 and 5 values give xStep
        // 250 and x values 0, 250, 500, 750 and 1000.
        float xStep = width / (float) (series.values.size() - 1);
        double range = adapter.getMaxValue() - adapter.getMinValue();
        float lastX = 0;
        float lastY = 0;

        // lastX and lastY start at 0. For the first point x is also 0, so that quad has zero width
        // and fills nothing.
        for (int i = 0; i < series.values.size(); i++) {
            float x = xStep * i;
            // A value equal to min lands on drawHeight and a value equal to max lands on 0.
            float y = (float) (drawHeight - (series.values.get(i) - adapter.getMinValue()) / range * drawHeight);
            Path path = new Path();
            path.moveTo(lastX, lastY);
            path.lineTo(x, y);
            path.lineTo(x, drawHeight);
            path.lineTo(lastX, drawHeight);
            path.close();
            canvas.drawPath(path, paint);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Strokes the series as one connected 3 px path, using the same x and y mapping as
     * drawSeriesArea.
     */
    void drawSeriesLine(Canvas canvas, int seriesIndex, Paint paint) {
        final int drawHeight = getHeight() - bottomOffset;
        final int width = getWidth();

        ChartSeries series = adapter.getSeries().get(seriesIndex);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(getResources().getColor(R.color.eva_mid_orange));

        if (series.values.size() == 0) {
            Log.d(tag, "has no points");
            return;
        }
        float xStep = width / (float) (series.values.size() - 1);
        double range = adapter.getMaxValue() - adapter.getMinValue();
        Path path = new Path();
        for (int i = 0; i < series.values.size(); i++) {
            float x = xStep * i;
            float y = (float) (drawHeight - (series.values.get(i) - adapter.getMinValue()) / range * drawHeight);
            // The first point starts the path. Every later point extends it.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Creates the crosshair views once, hidden, after the view has a size. showIndicatorsAt
     * positions them through their margins.
     */
    private void ensureLines() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        if (horizontalLine == null) {
            // 确保另外两条线
            horizontalLine = new View(getContext());
            horizontalLine.setBackgroundColor(ResourceUtil.getColor(R.color.text_level3_color));
            horizontalLine.setVisibility(INVISIBLE);
            verticalLine = new View(getContext());
            verticalLine.setBackgroundColor(ResourceUtil.getColor(R.color.text_level3_color));
            verticalLine.setVisibility(INVISIBLE);
            int drawHeight = getHeight() - bottomOffset;

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
            params1.gravity = Gravity.LEFT | Gravity.TOP;
            // The vertical line's height is fixed from drawHeight when it is created.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(2, drawHeight);
            params2.gravity = Gravity.LEFT | Gravity.TOP;
            addView(horizontalLine, params1);
            addView(verticalLine, params2);
        }
    }

    /**
     * Creates the two value bubbles once, hidden, after the view has a size. yValueView shows the
     * y value and xValueView shows the x label.
     */
    private void ensureValueViews() {
        if (getHeight() <= 0 || getWidth() <= 0) {
            return;
        }
        final int drawHeight = getHeight() - bottomOffset;
        final int[] COLORS = new int[]{R.color.bg_mask_current_press, R.attr.attr_bg_button, R.attr.attr_text_level2_color};

        if (yValueView == null) {
            yValueView = new DINTextView(getContext());
            yValueView.setTypeface(1);
            yValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.dpToPx(11));
            yValueView.setTextColor(highlightColor);
            yValueView.setVisibility(INVISIBLE);
            yValueView.setGravity(Gravity.CENTER);
            yValueView.setPadding(6, 0, 6, 0);
            Drawable drawable = ResourceUtil.getDrawable(R.drawable.fund_point_shadow);
            yValueView.setBackgroundDrawable(drawable);
            FrameLayout.LayoutParams layoutParams1 =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.dpToPx(10) * 2);
            // yValueView starts at the right edge. Its topMargin and gravity are set on each
            // touch.
            layoutParams1.gravity = Gravity.RIGHT;
            addView(yValueView, layoutParams1);

            xValueView = new DINTextView(getContext());
            xValueView.setTypeface(1);
            xValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.dpToPx(11));
            xValueView.setTextColor(highlightColor);
            xValueView.setVisibility(INVISIBLE);
            xValueView.setGravity(Gravity.CENTER);
            xValueView.setPadding(6, 0, 6, 0);
            Drawable drawable2 = ResourceUtil.getDrawable(R.drawable.fund_point_shadow);
            xValueView.setBackgroundDrawable(drawable2);
            FrameLayout.LayoutParams layoutParams2 =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.dpToPx(10) * 2);
            // This places the x bubble in the label strip under the plot.
            layoutParams2.topMargin = drawHeight;
            addView(xValueView, layoutParams2);
        }
    }

    /**
     * Expects ensureLines and ensureValueViews to have created the overlays. Any exception, such
     * as a missing view, is caught and logged, and the update stops where it failed.
     */
    void showIndicatorsAt(float touchX, float touchY) {
        try {
            final float drawHeight = getHeight() - bottomOffset;
            final float chartWidth = getWidth();
            // hori line
            if (touchY > drawHeight) {
                touchY = drawHeight;
            }
            FrameLayout.LayoutParams params = (LayoutParams) horizontalLine.getLayoutParams();
            params.topMargin = (int) touchY;
            horizontalLine.setLayoutParams(params);
            horizontalLine.setVisibility(VISIBLE);

            FrameLayout.LayoutParams params1 = (LayoutParams) verticalLine.getLayoutParams();
            params1.leftMargin = (int) touchX;
            verticalLine.setLayoutParams(params1);
            verticalLine.setVisibility(VISIBLE);

            FrameLayout.LayoutParams yPointParam = (LayoutParams) yValueView.getLayoutParams();
            // Moves the 20dp-high bubble up by 10dp so it is centered on the horizontal line.
            yPointParam.topMargin = (int) touchY - ResourceUtil.dpToPx(10);
            // The bubble goes to the half of the view away from the touch.
            if (touchX > this.getWidth() / 2) {
                yPointParam.gravity = Gravity.LEFT;
            } else {
                yPointParam.gravity = Gravity.RIGHT;
            }
            yValueView.setLayoutParams(yPointParam);
            yValueView.setVisibility(VISIBLE);

            // Inverts the drawing map. For example, min 0, max 10, drawHeight 200 and touchY 50
            // give 10 × 150/200 + 0 = 7.5.
            double yValue = (adapter.getMaxValue() - adapter.getMinValue()) * ((drawHeight - touchY) / drawHeight) + adapter.getMinValue();

            String formattedYValue = adapter.formatValue(yValue);
            if (Double.isNaN(yValue)) {
                yValueView.setText("--");
            } else {
                yValueView.setText(showPercent ? formattedYValue + "%" : formattedYValue);
            }

            if (adapter.getSeries() == null || adapter.getSeries().size() == 0 ) {
                return;
            }

            float scale = touchX / chartWidth;
            // Rounds to the nearest point of the first series. For example, 11 labels, touchX 430
            // and width 1000 give 0.43 × 10 = 4.3, which rounds to 4.
            int xIndex = new BigDecimal(scale * (adapter.getSeries().get(0).labels.size() - 1)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            if (xIndex < 0) {
                xIndex = 0;
            }

            int rightIndex = -1;
            if (adapter.getSeries().size() > 1) {
                // The second series' index is floored instead of rounded. It stays -1 when there
                // is only one series, which later blanks its name and value.
                rightIndex = new BigDecimal(Math.floor(scale * (adapter.getSeries().get(1).labels.size() - 1))).intValue();
            }

            // Touches past the right edge are clamped to the last label.
            if (xIndex >= adapter.getSeries().get(0).labels.size()) {
                xIndex = adapter.getSeries().get(0).labels.size() - 1;
            }

            String formatedLabel = adapter.getSeries().get(0).labels.get(xIndex);

            FrameLayout.LayoutParams xParams = (LayoutParams) xValueView.getLayoutParams();
            // While the bubble has no text yet, its left margin is moved back by an extra half of
            // the new label's width.
            if (TextUtils.isEmpty(xValueView.getText()) && !TextUtils.isEmpty(formatedLabel)) {
                Paint paint = xValueView.getPaint();
                xParams.leftMargin = (int) touchX - xValueView.getWidth() / 2 - (int) paint.measureText(formatedLabel) / 2;
            } else {
                xParams.leftMargin = (int) touchX - xValueView.getWidth() / 2;
            }
            // Keeps the bubble fully inside the view horizontally.
            if (xParams.leftMargin < 0) {
                xParams.leftMargin = 0;
            }
            if (xParams.leftMargin > chartWidth - xValueView.getWidth()) {
                xParams.leftMargin = (int) chartWidth - xValueView.getWidth();
            }
            xValueView.setLayoutParams(xParams);
            // The bubble stays hidden until it has been laid out with a nonzero width.
            if (xValueView.getWidth() > 0) {
                xValueView.setVisibility(VISIBLE);
            }
            xValueView.setText(formatedLabel);
            ChartSeries chartSeries = adapter.getSeries().get(0);
            String value = "";
            // Finds the value by label text rather than by xIndex. If labels repeat, the last
            // match wins, and the text is empty when none matches.
            for (int i = 0; i < chartSeries.labels.size(); i++) {
                if (chartSeries.labels.get(i).equals(formatedLabel)) {
                    value = StringFormatter.formatFixed(chartSeries.values.get(i) * factor, 2) + (showPercent ? "%" : "");
                }
            }
            // The percent is scaled by 100 and is NaN when the percents list is shorter than
            // xIndex. The second series' value is also scaled by 100.
            if (infoListener != null) {
                infoListener.onValueChanged(formatedLabel, value);
                infoListener.onDetailChanged(adapter.getSeries().get(0).labels.get(xIndex),
                  adapter.getSeries().get(0).subLabels == null || adapter.getSeries().get(0).subLabels.size() == 0 ? "" : adapter.getSeries().get(0).subLabels.get(xIndex),
                  adapter.getSeries().get(0).percents.size() <= xIndex ? Double.NaN : adapter.getSeries().get(0).percents.get(xIndex) * 100,
                                          rightIndex == -1 ? "" : adapter.getSeries().get(1).name,
                                          rightIndex == -1 ? Double.NaN : adapter.getSeries().get(1).values.get(rightIndex) * 100,
                  true);
            }
        } catch (Exception e) {
            LogManager.instance.error(e);
        }
    }

    /**
     * Notifies InfoListener with touch false and empty details, even when the overlays were never
     * created.
     */
    void hideIndicators() {
        if (horizontalLine != null && xValueView != null) {
            horizontalLine.setVisibility(INVISIBLE);
            verticalLine.setVisibility(INVISIBLE);
            xValueView.setVisibility(INVISIBLE);
            yValueView.setVisibility(INVISIBLE);
        }
        if (infoListener != null) {
            infoListener.onDetailChanged("", "", 0, "", Double.NaN,false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogManager.instance.debug("action : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    touchDownPoint[0] = event.getX();
                    touchDownPoint[1] = event.getY();
                } else {
                    touchDownPoint[0] = 0;
                    touchDownPoint[1] = 0;
                }
                moved = false;
                removeCallbacks(longPressRunnable);
                // Any earlier pending long-press runnable is removed first, so only one is queued
                // per gesture.
                postDelayed(longPressRunnable, 280);
                longPressed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Until the long press fires, moves return false and show nothing.
                if (!longPressed) {
                    return false;
                }
                if (pressListener != null) {
                    pressListener.onPressMove(event.getX(), event.getY());
                }
                // Distances are measured from the down point. Below the system touch slop the move
                // is ignored.
                int distance = touchDistance(event);
                if (distance < ViewConfiguration.get(getContext()).getScaledTouchSlop() && !moved && !longPressed) {
                    return false;
                }
                moved = true;
                showIndicatorsAt(event.getX(), event.getY());
                return true;

            // There is no break here: the up event falls through to the cancel handling so the
            // timer, listeners and indicators are reset.
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    if (clickListener != null && !longPressed) {
                        clickListener.onChartClick();
                    }
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                removeCallbacks(longPressRunnable);
                if (pressListener != null) {
                    pressListener.onPressEnd();
                }
                hideIndicators();
                moved = false;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance from the down point, with the fraction dropped.
     */
    private int touchDistance(MotionEvent event) {
        return (int) Math.sqrt(
                Math.pow(touchDownPoint[0] - event.getX(), 2) +
                        Math.pow(touchDownPoint[1] - event.getY(), 2)
        );
    }

    /**
     * Builds the bitmap on demand when there is none or it was recycled, then copies it at the
     * origin.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chartBitmap == null || chartBitmap.isRecycled()) {
            refreshChart();
        }
        if (chartBitmap != null) {
            canvas.drawBitmap(chartBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * onValueChanged receives the touched label and its formatted value. onDetailChanged receives
     * the first series' label, sub-label and percent, the second series' name and value, and
     * whether a touch is active.
     */
    public interface InfoListener {
          void onValueChanged(String hightLabel, String info);

        void onDetailChanged(String firstTitle, String firstDesc, double firstRealValue, String secondTitle, double secondRealValue, boolean touch);
    }

    public interface OnChartClickListener {
        void onChartClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
