/*
 * Draws fund line charts from a FundChartAdapter and shows a touch crosshair over them. buildChart
 * paints the grid, the axis labels, a filled area under the first series and every series line
 * into one cached bitmap the size of the view. It then adds overlay child views for the crosshair
 * and for the value and date tags. onDraw rebuilds the bitmap when it is absent, recycled or
 * flagged by setNeedInvalid, then paints it. A touch held for 280 ms switches to crosshair mode:
 * each later move repositions the overlays and reports the nearest dates and values to the
 * PointSelectListener until the finger lifts. Nothing is drawn until an adapter is set and the
 * view has a size, and each draw retries the build while the bitmap is missing.
 */
package com.sollenex.android.stockmodule.fund.FundChart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.DINTextView;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;

import java.math.BigDecimal;

public class FundChartView extends FrameLayout {

    final String TAG = "FundChartView";

    /**
     * Source of every series, range, label and color. Building and showPointInfo read it directly
     * on each call.
     */
    FundChartAdapter adapter;

    /**
     * Used only to paint the cached bitmap in onDraw; buildChart creates it lazily.
     */
    Paint paint;
    /**
     * Whole chart rendered at the view's size at build time. Null until the first successful
     * build, and null again after recycleBitmap.
     */
    Bitmap chartBitmap;
    /**
     * initView sets both colors from styledAttrs: fill from index 9, and grid and crosshair color
     * from index 0.
     */
    int fillColor;
    int lineColor;

    @SuppressWarnings("FieldCanBeLocal")
    ImageView fullScreenButton;

    View verticalLine;
    View horizontalLine;
    DINTextView valueLabel;
    DINTextView dateLabel;
    /**
     * initView replaces this with 20dp. Every vertical mapping uses getHeight() minus this value
     * as the plot height.
     */
    public int bottomPadding = 60; // 坐标轴下方留空
    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already
     * available here.
     */
    int labelColor = getContext().getResources().getColor(R.color.chart_line_color);

    /**
     * Indexes into this array are positional, and initView reads 9 and 0. The array is recycled at
     * the end of initView, so it cannot be read after construction.
     */
    public TypedArray styledAttrs = getContext().getTheme().obtainStyledAttributes(
            new int[]{R.attr.attr_chart_border_color, R.attr.attr_chart_split_color,
                    R.attr.attr_chart_text_color, R.attr.attr_chart_period_container_bg_color,
                    R.attr.attr_chart_red_color, R.attr.attr_chart_green_color, R.attr.attr_bg_color,
                    R.attr.attr_text_level2_color, R.attr.attr_text_level1_color, R.attr.attr_stock_chart_fill_color});

    public FullScreenListener fullScreenListener;
    public PointSelectListener pointListener;

    public interface FullScreenListener {
        void onFullScreenClick();
    }

    /**
     * showPointInfo passes the first series' date and label, its raw value times 100, the second
     * series' name and that series' value times 100, and true. hideCrosshair passes empty strings,
     * 0, NaN and false.
     */
    public interface PointSelectListener {
        void onPointSelected(String date, String selectLabelLable, double labelPercent, String otherLabelLable, double otherLabelPercent, boolean show);
    }

    public FundChartView(Context context) {
        super(context);
        initView();
    }

    public FundChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FundChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor after the field initializers, so styledAttrs is ready here.
     * Recycling it last means it is read only once.
     */
    private void initView() {
        fillColor = getResources().getColor(styledAttrs.getResourceId(9, 0));
        lineColor = getResources().getColor(styledAttrs.getResourceId(0, 0));
        bottomPadding = (int) ChartUtils.dpToPx(getContext(), 20);
        // FrameLayout skips onDraw by default; clearing this flag lets onDraw paint the cached
        // bitmap.
        setWillNotDraw(false);
        // Being clickable makes super.onTouchEvent return true for ACTION_DOWN. That keeps the
        // MOVE and UP events the crosshair relies on coming to this view.
        setClickable(true);
        styledAttrs.recycle();
    }

    /**
     * Adds the button only once; later calls do nothing. The icon depends on
     * AppRouter.isAppReady(), and clicks go to fullScreenListener when one is set.
     */
    public void addFullScreenButton() {
        if (fullScreenButton == null) {
            fullScreenButton = new ImageView(getContext());
            if (AppRouter.isAppReady()) {
                fullScreenButton.setImageDrawable(getResources().getDrawable(R.drawable.blk_icon_fullscreen_black));
            } else {
                fullScreenButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fullscreen));
            }
            fullScreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fullScreenListener != null) {
                        fullScreenListener.onFullScreenClick();
                    }
                }
            });
            // A 25dp square in the bottom-right corner, 4dp from the right edge and 30dp above the
            // bottom.
            LayoutParams params = new LayoutParams((int) ChartUtils.dpToPx(getContext(), 25), (int) ChartUtils.dpToPx(getContext(), 25));
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            params.rightMargin = (int) ChartUtils.dpToPx(getContext(), 4);
            params.bottomMargin = (int) ChartUtils.dpToPx(getContext(), 30);
            addView(fullScreenButton, params);
        }
    }

    /**
     * Only stores the adapter. Nothing is rebuilt until buildChart runs, for example from onDraw
     * when no bitmap exists or needInvalid is set.
     */
    public void setAdapter(FundChartAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The bitmap is painted first, then the overlay views are created once. Each step returns
     * early while the view has no size, so calling this before layout leaves the overlays null.
     */
    public void buildChart() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        if (adapter != null) {
            drawChartBitmap();
            addCrosshairLines();
            addValueLabels();
        }
    }

    /**
     * Skipped when the view is unsized or there is no series. The painting order sets the
     * layering: the first series' fill goes underneath, then the grid, the axis labels and finally
     * every series line on top.
     */
    void drawChartBitmap() {
        if (getHeight() <= 0 || getWidth() <= 0 || adapter == null || adapter.getSeries() == null || adapter.getSeries().size() <= 0)
            return;

        chartBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(chartBitmap);

        drawSeriesArea(canvas, adapter.getSeries().get(0));
        drawGrid(canvas);
        drawLabels(canvas);
        drawSeries(canvas);
    }

    /**
     * Needs at least two labels and two Y rows, since the spacing divides by count minus one in
     * int arithmetic. Vertical lines are only the left and right borders. Horizontal lines are
     * spaced from the plot top, so a plot height of 200 with 5 rows gives y = 0, 50, 100, 150 and
     * 200.
     */
    void drawGrid(Canvas canvas) {
        int height = getHeight() - bottomPadding;
        int width = getWidth();
        int xSpace = getWidth() / (adapter.getLabelCount() - 1);
        int ySpace = height / (adapter.getYCount() - 1);

        Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(lineColor);
        gridPaint.setStrokeWidth(1);

        if (adapter.hasVerticalLines()) {
            canvas.drawLine(0, 0, 0, height, gridPaint);
            canvas.drawLine(width, 0, width, height, gridPaint);
        }

        if (adapter.hasHorizontalLines()) {
            for (int i = 0; i < adapter.getYCount(); i++) {
                float y = i * ySpace;
                canvas.drawLine(0, y, width, y, gridPaint);
            }
        }
    }

    /**
     * Draws the value labels just inside the left edge of the plot and the date labels in the
     * strip below it. An empty formatted string is skipped but still keeps its slot.
     */
    void drawLabels(Canvas canvas) {
        int height = getHeight() - bottomPadding;
        int xSpace = getWidth() / (adapter.getLabelCount() - 1);
        int ySpace = height / (adapter.getYCount() - 1);

        TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(getResources().getColor(R.color.chart_text_color));
        labelPaint.setAntiAlias(true);
        labelPaint.setTypeface(FontManager.getMediumTypeface(getContext()));
        float txtHeg = ChartUtils.dpToPx(getContext(), 11);
        labelPaint.setTextSize(txtHeg);

        labelPaint.setTextAlign(Paint.Align.LEFT);
        // Rows run from max at the top to min at the bottom. With max 10, min 0 and 5 rows, yStep
        // is 2.5 and the rows show 10, 7.5, 5, 2.5 and 0, each colored by getValueColor of its own
        // value.
        double yStep = (adapter.getMaxValue() - adapter.getMinValue()) / (adapter.getYCount() - 1);
        for (int i = 0; i < adapter.getYCount(); i++) {
            float x = adapter.getLabelPadding();
            float y;
            // The top label drops a full text height so it sits inside the plot. The bottom label
            // rises half a text height so it stays above the bottom line, and middle labels sit
            // half a text height below their line.
            if (i == 0) {
                y = i * ySpace + txtHeg;
            } else if (i == adapter.getYCount() - 1) {
                y = i * ySpace - txtHeg / 2;
            } else {
                y = i * ySpace + txtHeg / 2;
            }

            String value = adapter.formatValue(adapter.getMaxValue() - i * yStep);
            labelPaint.setColor(adapter.getValueColor(adapter.getMaxValue() - i * yStep));
            if (!TextUtils.isEmpty(value)) {
                canvas.drawText(value, x, y, labelPaint);
            }
        }

        for (int i = 0; i < adapter.getLabelCount(); i++) {
            // Baseline of the date strip: one text height plus 4dp below the plot.
            float y = height + txtHeg + (int) ChartUtils.dpToPx(getContext(), 4);
            float x;
            // The first label is left-aligned and the last right-aligned, both inset by
            // getLabelPadding so they stay inside the view. The others are centered on their grid
            // position.
            if (i == 0) {
                labelPaint.setTextAlign(Paint.Align.LEFT);
                x = i * xSpace + adapter.getLabelPadding();
            } else if (i == adapter.getLabelCount() - 1) {
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                x = i * xSpace - adapter.getLabelPadding();
            } else {
                labelPaint.setTextAlign(Paint.Align.CENTER);
                x = i * xSpace;
            }

            String label = adapter.formatLabel(adapter.getLabels().get(i));
            labelPaint.setColor(adapter.getLabelColor(adapter.getLabels().get(i)));
            if (!TextUtils.isEmpty(label)) {
                canvas.drawText(label, x, y, labelPaint);
            }
        }
    }

    /**
     * One paint is shared by every series, and drawSeriesLine resets its width and color for each
     * one. Later series therefore draw over earlier ones.
     */
    void drawSeries(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (int i = 0; i < adapter.getSeries().size(); i++) {
            drawSeriesLine(canvas, i, paint);
        }
    }

    /**
     * Fills under the series with one quadrilateral per pair of neighboring points, reaching down
     * to the plot bottom.
     */
    void drawSeriesArea(Canvas canvas, FundChartData series) {
        int height = getHeight() - bottomPadding;
        float width = getWidth();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        float prevX = 0;
        float prevY = 0;

        if (series.values.size() == 0) {
            Log.d(TAG, "has no points");
            return;
        }
        // Points are spread evenly over the full width, whatever their dates. For example, 5
        // values on a 400px view give step 100, so x = 0, 100, 200, 300 and 400.
        float step = width / (series.values.size() - 1);
        double valueRange = adapter.getMaxValue() - adapter.getMinValue();
        for (int i = 0; i < series.values.size(); i++) {
            float curX = i * step;
            // Linear map from value to pixel, with min at the plot bottom and max at the top.
            // Height 200, min 0, max 10 and value 2.5 give 200 - 0.25 * 200 = 150.
            float curY = (float) (height - ((series.values.get(i) - adapter.getMinValue()) / valueRange) * height);

            Path mPath = new Path();
            // On the first pass the previous point and curX are both at x 0, so that shape has no
            // width and fills nothing. From then on each shape joins the last point to the current
            // one.
            mPath.moveTo(prevX, prevY);
            mPath.lineTo(curX, curY);
            mPath.lineTo(curX, height);
            mPath.lineTo(prevX, height);
            mPath.close();

            canvas.drawPath(mPath, paint);
            prevX = curX;
            prevY = curY;
        }
    }

    /**
     * Uses the same x and y mapping as drawSeriesArea, so the line sits on the edge of the fill.
     * The series' lineStyle is used as the stroke width.
     */
    void drawSeriesLine(Canvas canvas, int seriesIndex, Paint paint) {
        int height = getHeight() - bottomPadding;
        float width = getWidth();

        FundChartData series = adapter.getSeries().get(seriesIndex);
        paint.setStrokeWidth(series.lineStyle);
        paint.setColor(series.lineColor);

        float prevX = 0;
        float prevY = 0;

        if (series.values.size() == 0) {
            Log.d(TAG, "has no points");
            return;
        }
        float step = width / (series.values.size() - 1);
        double valueRange = adapter.getMaxValue() - adapter.getMinValue();
        for (int i = 0; i < series.values.size(); i++) {
            float curX = i * step;
            float curY = (float) (height - ((series.values.get(i) - adapter.getMinValue()) / valueRange) * height);

            // A segment needs two points, so the first point only seeds prevX and prevY.
            if (i != 0) {
                canvas.drawLine(prevX, prevY, curX, curY, paint);
            }

            prevX = curX;
            prevY = curY;
        }
    }

    /**
     * Creates the two crosshair bars once, hidden, at the top-left. verticalLine gets the
     * full-width, 2px-tall params, so it is the bar showPointInfo moves down by topMargin.
     * horizontalLine gets the 2px-wide, plot-height params and is moved across by leftMargin.
     */
    private void addCrosshairLines() {
        if (getHeight() <= 0 || getWidth() <= 0)
            return;

        if (verticalLine == null) {
            verticalLine = new View(getContext());
            verticalLine.setBackgroundColor(lineColor);
            verticalLine.setVisibility(INVISIBLE);

            horizontalLine = new View(getContext());
            horizontalLine.setBackgroundColor(lineColor);
            horizontalLine.setVisibility(INVISIBLE);

            // Captured at creation, so a later size change does not resize the bar.
            int height = getHeight() - bottomPadding;

            LayoutParams horizontalParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
            horizontalParams.gravity = Gravity.LEFT | Gravity.TOP;

            LayoutParams verticalParams = new LayoutParams(2, height);
            verticalParams.gravity = Gravity.LEFT | Gravity.TOP;

            addView(verticalLine, horizontalParams);
            addView(horizontalLine, verticalParams);
        }
    }

    /**
     * Creates the value and date tags once, hidden. The value tag starts at the right edge and the
     * date tag sits just below the plot; showPointInfo moves both later. When
     * AppRouter.isAppReady() is true the background is the theme color at index 0 of rrayAttrs,
     * otherwise a drawable.
     */
    private void addValueLabels() {
        if (getHeight() <= 0 || getWidth() <= 0)
            return;

        int height = getHeight() - bottomPadding;

        int[] rrayAttrs = new int[]{
                R.attr.attr_bg_mask_current_press,
                R.attr.attr_bg_button,
                R.attr.attr_text_level2_color
        };
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(rrayAttrs);
        getContext().getResources().getColor(R.color.bg_mask_current_press_shadow);
        int maskNightColor = typedArray.getColor(0, -1);
        typedArray.recycle();

        if (valueLabel == null) {
            valueLabel = new DINTextView(getContext());
            valueLabel.setTypeface(1);
            valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChartUtils.dpToPx(getContext(), 11));
            valueLabel.setTextColor(labelColor);
            valueLabel.setVisibility(INVISIBLE);
            valueLabel.setGravity(Gravity.CENTER);
            valueLabel.setPadding(6, 0, 6, 0);
            if (AppRouter.isAppReady()) {
                valueLabel.setBackgroundColor(maskNightColor);
            } else {
                valueLabel.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
            }

            // The height is 10dp truncated to whole pixels, then doubled. showPointInfo subtracts
            // 10dp from the touch y to center the tag on the bar.
            LayoutParams valueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) ChartUtils.dpToPx(getContext(), 10) * 2);
            valueParams.gravity = Gravity.RIGHT;

            addView(valueLabel, valueParams);

            dateLabel = new DINTextView(getContext());

            dateLabel.setTypeface(1);
            dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChartUtils.dpToPx(getContext(), 11));
            dateLabel.setTextColor(labelColor);
            dateLabel.setVisibility(INVISIBLE);
            dateLabel.setGravity(Gravity.CENTER);
            dateLabel.setPadding(6, 0, 6, 0);
            if (AppRouter.isAppReady()) {
                dateLabel.setBackgroundColor(maskNightColor);
            } else {
                dateLabel.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
            }

            LayoutParams horizontalParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) ChartUtils.dpToPx(getContext(), 10) * 2);
            // Places the date tag over the label strip, starting at the plot's bottom edge.
            horizontalParams.topMargin = height;

            addView(dateLabel, horizontalParams);
        }
    }

    // Moves the crosshair and labels to the touched point and reports the selected values
    void showPointInfo(float x, float y) {
        // Any exception is swallowed, such as the overlay views still being null before a sized
        // build. In that case the call does nothing.
        try {
            float height = getHeight() - bottomPadding;
            float width = getWidth();
            float displayY = y;
            // Touches in the date strip below the plot are clamped to the plot's bottom edge, so
            // the value shown never drops below min.
            if (y > height) {
                displayY = height;
            }
            LayoutParams params = (LayoutParams) verticalLine.getLayoutParams();
            params.topMargin = (int) displayY;
            verticalLine.setLayoutParams(params);
            verticalLine.setVisibility(View.VISIBLE);

            LayoutParams verticalParams = (LayoutParams) horizontalLine.getLayoutParams();
            verticalParams.leftMargin = (int) x;
            horizontalLine.setLayoutParams(verticalParams);
            horizontalLine.setVisibility(View.VISIBLE);

            LayoutParams valueParams = (LayoutParams) valueLabel.getLayoutParams();
            valueParams.topMargin = (int) displayY - (int) ChartUtils.dpToPx(getContext(), 10);

            // keep the value label on the side away from the touch point
            if (x > getWidth() / 2) {
                valueParams.gravity = Gravity.LEFT;
            } else {
                valueParams.gravity = Gravity.RIGHT;
            }
            valueLabel.setLayoutParams(valueParams);
            valueLabel.setVisibility(View.VISIBLE);
            // Inverse of the drawing map. Height 200, displayY 50, min 0 and max 10 give 10 * (150
            // / 200) + 0 = 7.5.
            double value = (adapter.getMaxValue() - adapter.getMinValue()) * ((height - displayY) / height) + adapter.getMinValue();
            String valueLabelText = adapter.formatValue(value);
            if (Double.isNaN(value)) {
                valueLabel.setText("--");
            } else {
                valueLabel.setText(valueLabelText);
            }

            // The bars and value tag are already placed by now, so with no series only the date
            // tag and listener steps are skipped.
            if (adapter.getSeries() == null || adapter.getSeries().size() == 0) {
                return;
            }

            // Maps x to the nearest date of the first series. With 11 dates and x at 34% of the
            // width, 10 * 0.34 = 3.4 rounds half up to index 3. A touch left of the view would
            // give a negative index, so it is raised to 0, and the top is capped below.
            int currentIndex = new BigDecimal((adapter.getSeries().get(0).dates.size() - 1) * (x / width)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            currentIndex = currentIndex < 0 ? 0 : currentIndex;
            int otherIndex = -1;
            if (adapter.getSeries().size() > 1) {
                // The second series uses floor instead of rounding and is clamped to its own
                // range, since it may hold a different number of dates. otherIndex stays -1 with a
                // single series, which makes the listener call send an empty name and NaN.
                otherIndex = new BigDecimal(Math.floor((adapter.getSeries().get(1).dates.size() - 1) * (x / width))).intValue();
                otherIndex = Math.min(Math.max(otherIndex, 0), adapter.getSeries().get(1).dates.size() - 1);
            }

            if (currentIndex >= adapter.getSeries().get(0).dates.size()) {
                currentIndex = adapter.getSeries().get(0).dates.size() - 1;
            }

            String dateLabelText = adapter.getSeries().get(0).dates.get(currentIndex);

            LayoutParams dateParams = (LayoutParams) dateLabel.getLayoutParams();

            // Before the tag first gets text, its width does not include the date. Half the
            // measured text width is therefore also subtracted to center it on x.
            if (TextUtils.isEmpty(dateLabel.getText()) && !TextUtils.isEmpty(dateLabelText)) {
                TextPaint paint = dateLabel.getPaint();
                dateParams.leftMargin = (int) x - dateLabel.getWidth() / 2 - (int) paint.measureText(dateLabelText) / 2;
            } else {
                dateParams.leftMargin = (int) x - dateLabel.getWidth() / 2;
            }

            // Keeps the tag inside the view horizontally.
            if (dateParams.leftMargin < 0) {
                dateParams.leftMargin = 0;
            }

            if (dateParams.leftMargin > (int) width - dateLabel.getWidth()) {
                dateParams.leftMargin = (int) width - dateLabel.getWidth();
            }
            dateLabel.setLayoutParams(dateParams);

            // The tag is shown only once it has been laid out with a width, so on the first call
            // it may stay hidden until the next move.
            if (dateLabel.getWidth() > 0) dateLabel.setVisibility(View.VISIBLE);

            dateLabel.setText(dateLabelText);
            // Values are sent times 100. The first series' raw value becomes NaN when rawValues is
            // shorter than the date index, and its label is empty when it has no labels.
            if (pointListener != null) {
                pointListener.onPointSelected(adapter.getSeries().get(0).dates.get(currentIndex),
                        adapter.getSeries().get(0).labels == null || adapter.getSeries().get(0).labels.size() == 0 ? ""
                                : adapter.getSeries().get(0).labels.get(currentIndex),
                        adapter.getSeries().get(0).rawValues.size() <= currentIndex ? Double.NaN : adapter.getSeries().get(0).rawValues.get(currentIndex) * 100,
                        otherIndex == -1 ? "" : adapter.getSeries().get(1).name,
                        otherIndex == -1 ? Double.NaN : adapter.getSeries().get(1).values.get(otherIndex) * 100, true);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Does nothing until the overlay views exist, that is, until buildChart has run with a sized view.
     */
    void hideCrosshair() {
        if (verticalLine == null || horizontalLine == null || dateLabel == null || valueLabel == null) {
            return;
        }
        verticalLine.setVisibility(View.INVISIBLE);
        horizontalLine.setVisibility(View.INVISIBLE);

        dateLabel.setVisibility(View.INVISIBLE);
        valueLabel.setVisibility(View.INVISIBLE);

        // Tells the listener the selection ended, with show false and blank values.
        if (pointListener != null) {
            pointListener.onPointSelected("", "", 0, "", Double.NaN, false);
        }
    }

    /**
     * Set when the long press fires. Until then MOVE events are not consumed, so a parent can
     * still scroll.
     */
    boolean longPressed = false;
    // Runs after a long press: takes over the touch stream and shows the crosshair
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops a scrolling parent from taking over the gesture once the crosshair is active.
            // UP or CANCEL hands interception back.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            longPressed = true;
            // Shows the crosshair at the down position without waiting for a move.
            showPointInfo(touchPoint[0], touchPoint[1]);
        }
    };

    /**
     * Position of the ACTION_DOWN, read by the long-press runnable and by distanceFromTouch.
     */
    private float[] touchPoint = new float[2];
    private boolean moved = false;

    /**
     * DOWN records the point and arms the long-press runnable. MOVE tracks the crosshair only
     * after that runnable has fired. UP, OUTSIDE or CANCEL disarm it, hide the crosshair and give
     * interception back to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogManager.INSTANCE.debug("action : " + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL: {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                removeCallbacks(longPressRunnable);
                hideCrosshair();
                moved = false;
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // With more than one pointer, the stored point falls back to 0,0.
                if (event.getPointerCount() == 1) {
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                } else {
                    touchPoint[0] = 0;
                    touchPoint[1] = 0;
                }

                moved = false;
                // Removing before posting keeps only one long press pending. Resetting longPressed
                // starts each gesture outside crosshair mode.
                removeCallbacks(longPressRunnable);
                postDelayed(longPressRunnable, 280);
                longPressed = false;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (longPressed) {
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    int distance = distanceFromTouch(event);
                    if (distance >= slop || moved || longPressed) {
                        moved = true;
                        showPointInfo(event.getX(), event.getY());
                    } else {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        }
        // DOWN and the end events also pass through FrameLayout's handling, which returns true for
        // this clickable view.
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance from the down point, truncated to an int; offsets 3 and 4 give 5.
     */
    private int distanceFromTouch(MotionEvent event) {
        double a = Math.pow(touchPoint[0] - event.getX(), 2);
        double b = Math.pow(touchPoint[1] - event.getY(), 2);
        double c = Math.sqrt(a + b);

        return (int) c;
    }

    /**
     * When true, the next onDraw rebuilds the bitmap even if one exists.
     */
    private boolean needInvalid;

    /**
     * Builds on a draw that finds the bitmap missing, recycled or flagged, then paints the cached
     * bitmap. If the build was skipped, for example with no adapter or no size, nothing is painted
     * and the next draw tries again.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chartBitmap == null || chartBitmap.isRecycled() || needInvalid) {
            buildChart();
            needInvalid = false;
        }
        if (chartBitmap != null) {
            canvas.drawBitmap(chartBitmap, 0, 0, paint);
        }
    }

    /**
     * Frees the cached bitmap and clears the reference, so the next onDraw rebuilds it.
     */
    public void recycleBitmap() {
        if (chartBitmap != null) {
            if (!chartBitmap.isRecycled()) {
                chartBitmap.recycle();
            }
            chartBitmap = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only sets the flag. The rebuild waits for the next onDraw, which this call does not request.
     */
    public void setNeedInvalid(boolean needInvalid) {
        this.needInvalid = needInvalid;
    }
}
