/*
 * Draws a line chart of the series from a FundChartAdapter into a cached bitmap and overlays a
 * touch crosshair with value and date labels. refresh drives the flow: renderBitmap paints the
 * fill under the first series, the grid, the axis labels and each series line; then the crosshair
 * and label child views are added, and onDraw blits the bitmap, rebuilding it when it is missing.
 * A press held for 280 ms turns the crosshair on, later moves update it and report the selected
 * date and values to PointSelectListener, and lifting the finger hides it. A tap released before
 * the long press fires calls FullscreenListener. Values are mapped linearly between the adapter's
 * min and max onto the plot height, which is the view height minus bottomOffset.
 */
package com.sollenex.android.stock.fund.FundChart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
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

import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.ActivityHelper;
import com.logging.core.Logger;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stockchart.util.DensityUtil;

import java.math.BigDecimal;

/**
 * FrameLayout so the crosshair lines, value label, date label and fullscreen button can be stacked
 * as child views over the bitmap that onDraw paints.
 */
public class FundChartView extends FrameLayout {
    /**
     * Supplies points, value range, split counts and label formatting; refresh and onDraw do
     * nothing while it is null.
     */
    FundChartAdapter adapter;
    public PointSelectListener pointListener;
    public FullscreenListener fullscreenListener;
    /**
     * Holds the last rendered chart; onDraw draws it and calls refresh when it is null or
     * recycled.
     */
    Bitmap cacheBitmap;
    Paint bitmapPaint;
    View horizontalCrosshair, verticalCrosshair;
    DINTextView valueLabel;
    DINTextView dateLabel;
    ImageView fullscreenButton;
    final String tag = "FundChartView";
    /**
     * Height in pixels of the strip under the plot that holds the x-axis labels; initView
     * overwrites the 60 default with 20dp.
     */
    public int bottomOffset = 60;
    /**
     * Only lineColor gets an initializer; it works here because field initializers run after the
     * FrameLayout constructor has set the context. fillColor and borderColor are set in initView.
     */
    int fillColor, borderColor, lineColor = getContext().getResources().getColor(R.color.chart_line_color);
    /**
     * Set by longPressRunnable and cleared on each ACTION_DOWN; while false, ACTION_MOVE events
     * are not consumed.
     */
    boolean longPressed = false;

    public FundChartView(Context context) {
        super(context);
        this.initView();
    }

    public FundChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public FundChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * This initializer runs before each constructor's call to initView, so initView can read it.
     * Indices follow the array order: 0 is the border color and 9 is the fill color. It is
     * recycled in initView, so it must not be read after construction.
     */
    public TypedArray styledAttributes = this.getContext().getTheme().obtainStyledAttributes(new int[]{
            R.attr.attr_chart_border_color,
            R.attr.attr_chart_split_color,
            R.attr.attr_chart_text_color,
            R.attr.attr_chart_period_container_bg_color,
            R.attr.attr_chart_red_color,
            R.attr.attr_chart_green_color,
            R.attr.attr_bg_color,
            R.attr.attr_text_level2_color,
            R.attr.attr_text_level1_color,
            R.attr.attr_stock_chart_fill_color,
    });

    /**
     * Every constructor calls this once; the index 9 and 0 lookups depend on the attribute order
     * in styledAttributes.
     */
    private void initView() {
        this.fillColor = getResources().getColor(styledAttributes.getResourceId(9, 0));
        this.borderColor = getResources().getColor(styledAttributes.getResourceId(0, 0));
        // Reserves 20dp below the plot; drawLabels puts the x labels there and addValueLabels
        // places the date label at its top.
        this.bottomOffset = (int)DensityUtil.dpToPx(this.getContext(), 20);
        // FrameLayout skips onDraw by default, so this is needed for the cached bitmap to be
        // painted.
        this.setWillNotDraw(false);
        this.setClickable(true);
        // Recycling returns the TypedArray to the theme, so both colors are read before this line.
        this.styledAttributes.recycle();
    }

    /**
     * Adds the button only once, because later calls see a non-null fullscreenButton; the icon
     * follows the night-mode flag at the time of the first call.
     */
    public void addFullscreenButton() {
        if (this.fullscreenButton == null) {
            this.fullscreenButton = new ImageView(this.getContext());
            if (ThemeManager.getInstance().isNightMode()) {
                this.fullscreenButton.setImageDrawable(this.getResources().getDrawable(R.drawable.blk_icon_fullscreen_black));
            }
            else {
                this.fullscreenButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_fullscreen));
            }
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fullscreenListener != null) {
                        fullscreenListener.onFullscreenClick();
                    }
                }
            });
            // A 25dp square pinned bottom-right, 4dp from the right edge and 30dp from the bottom.
            LayoutParams params = new LayoutParams((int)DensityUtil.dpToPx(this.getContext(), 25),
                    (int)DensityUtil.dpToPx(this.getContext(), 25));
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = (int) DensityUtil.dpToPx(this.getContext(), 4);
            params.bottomMargin = (int) DensityUtil.dpToPx(this.getContext(), 30);
            this.addView(fullscreenButton, params);
        }
    }

    public interface PointSelectListener {
        /**
         * Called by updateCrosshair with the first series' date, label and percent times 100, and
         * the second series' name and value times 100 (or an empty name and NaN), with showAsTitle
         * true. hideCrosshair calls it with empty strings and showAsTitle false to clear the
         * selection.
         */
        void onPointSelected(String date, String text1, double value1, String text2, double value2, boolean showAsTitle);
    }

    public interface FullscreenListener {
        void onFullscreenClick();
    }

    public void setAdapter(FundChartAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Creates the bitmap paint on first use, then re-renders and makes sure the overlay views
     * exist; without an adapter nothing happens.
     */
    public void refresh() {
        if (this.bitmapPaint == null) this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (this.adapter != null) {
            this.renderBitmap();
            this.addCrosshairViews();
            this.addValueLabels();
            this.postInvalidate();
        }
    }

    /**
     * Returns early until the view has been laid out and the adapter has at least one series,
     * leaving cacheBitmap unchanged.
     */
    void renderBitmap() {
        if (this.getHeight() <= 0 || this.getWidth() <= 0) return;
        if (this.adapter == null) return;
        if (this.adapter.getPoints() == null) return;
        if (this.adapter.getPoints().size() <= 0) return;

        // A fresh full-view bitmap on every render, so a size change is picked up the next time
        // refresh runs.
        this.cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.cacheBitmap);

        // Order matters: the fill goes first so the grid, labels and lines paint over it. Only the
        // first series is filled.
        this.drawFill(canvas, (ChartPoint) this.adapter.getPoints().get(0));
        this.drawGrid(canvas);
        this.drawLabels(canvas);
        this.drawSeries(canvas);
        this.postInvalidate();
    }

    /**
     * Draws the two vertical borders at x=0 and x=width and the horizontal grid lines spaced
     * ySplitOffset apart from the top.
     */
    void drawGrid(Canvas canvas) {
        int height = this.getHeight() - this.bottomOffset;
        int width = this.getWidth();
        int xSplitOffset = this.getWidth() / (this.adapter.getXSplitCount() - 1);
        // Integer division: a plot 280px high with 5 y splits gives 70px between lines.
        int ySplitOffset = height / (this.adapter.getYSplitCount() - 1);


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.borderColor);
        paint.setStrokeWidth(1.0f);

        if (this.adapter.isShowBorder()) {
            canvas.drawLine(0, 0, 0, height, paint);
            canvas.drawLine(width, 0, width, height, paint);
        }

        if (this.adapter.isShowGrid()) {
            // Each line sits at i * ySplitOffset, so with 70px spacing they fall at 0, 70, 140,
            // 210 and 280.
            for (int i = 0; i <= this.adapter.getYSplitCount(); i++) {
                canvas.drawLine(0, i * ySplitOffset, width, i * ySplitOffset, paint);
            }
        }

    }

    /**
     * Draws one value label per horizontal split down the left side and one x label per vertical
     * split in the strip under the plot, with colors chosen by the adapter per value or label.
     */
    void drawLabels(Canvas canvas) {
        int height = this.getHeight() - this.bottomOffset;
        int xSplitOffset = this.getWidth() / (this.adapter.getXSplitCount() - 1);
        int ySplitOffset = height / (this.adapter.getYSplitCount() - 1);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.chart_text_color));
        paint.setAntiAlias(true);
        paint.setTypeface(ActivityHelper.getTypeface(getContext()));

        float textHeight = DensityUtil.dpToPx(getContext(), 11);

        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.LEFT);

        // Value step per row: max 2.0, min 1.0 and 5 splits give 0.25, so rows read 2.0, 1.75,
        // 1.5, 1.25 and 1.0 from top to bottom.
        double valueDiff = (adapter.getMaxValue() - adapter.getMinValue()) / (this.adapter.getYSplitCount() - 1);

        for (int i = 0; i < this.adapter.getYSplitCount(); i++) {
            float x = this.adapter.getLabelOffset();
            // The top label's baseline is one text height down so it stays inside the view, the
            // bottom label is lifted half a text height above its line, and the others sit half a
            // text height below theirs.
            float y = i == 0 ? (i * ySplitOffset + textHeight)  : (i == this.adapter.getYSplitCount() - 1 ? i * ySplitOffset - textHeight / 2 : i * ySplitOffset + textHeight / 2);
            String label = this.adapter.formatValue(adapter.getMaxValue() - i * valueDiff);
            paint.setColor(this.adapter.getValueColor(adapter.getMaxValue() - i * valueDiff));
            if (!TextUtils.isEmpty(label)) canvas.drawText(label, x, y, paint);
        }

        // Baseline is textHeight plus 4dp below the plot. The first label is left-aligned and the
        // last right-aligned, both inset by the adapter's label offset, and the middle ones are
        // centered; width 400 with 3 splits puts them at offset, 200 and 400 minus offset.
        for (int i = 0; i < this.adapter.getXSplitCount(); i++) {
            float y = height + textHeight + (int) DensityUtil.dpToPx(getContext(), 4);
            float x;
            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
                x = i * xSplitOffset + this.adapter.getLabelOffset();
            } else if (i == this.adapter.getXSplitCount() - 1) {
                paint.setTextAlign(Paint.Align.RIGHT);
                x = i * xSplitOffset - this.adapter.getLabelOffset();
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                x = i * xSplitOffset;
            }

            // Labels are looked up by split index, so getXLabels is expected to hold at least
            // getXSplitCount entries.
            String label = adapter.formatLabel((String) this.adapter.getXLabels().get(i));

            paint.setColor(this.adapter.getLabelColor((String) this.adapter.getXLabels().get(i)));

            if (!TextUtils.isEmpty(label)) canvas.drawText(label, x, y, paint);
        }

    }

    /**
     * One shared paint for every series; drawSeriesLine resets its stroke width and color before
     * each one.
     */
    void drawSeries(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);

        for (int i = 0; i < this.adapter.getPoints().size(); i++) {
            this.drawSeriesLine(canvas, i, paint);
        }
    }

    /**
     * Fills the area between the given series and the plot bottom, one quadrilateral per segment,
     * using the color from theme index 9.
     */
    void drawFill(Canvas canvas, ChartPoint point) {
        int height = this.getHeight() - this.bottomOffset;
        float width = this.getWidth();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        if (point.values.size() == 0) {
            Log.d(this.tag, "has no points");
            return;
        }

        // Points are spread evenly across the full width: 31 values on a 300px width give 10px per
        // step.
        float xOffset = width / (point.values.size() - 1);
        float lastY = 0.0f;
        float lastXOffset = 0.0f;

        double diff = this.adapter.getMaxValue() - this.adapter.getMinValue();

        for (int i = 0; i < point.values.size(); i++) {
            float currentXOffset = i * xOffset;
            // Maps a value into plot pixels with min at the bottom and max at the top: height 300,
            // min 1.0, max 2.0 and value 1.5 give y = 300 - 0.5 / 1.0 * 300 = 150.
            float currentY = (float)(height - (point.values.get(i) - this.adapter.getMinValue()) / diff * height);

            // fill the area below the segment from the previous point to this one
            Path path = new Path();
            // On the first pass the previous and current x are both 0, so that shape has no width
            // and adds nothing visible despite the starting lastY of 0.
            path.moveTo(lastXOffset, lastY);
            path.lineTo(currentXOffset, currentY);
            path.lineTo(currentXOffset, height);
            path.lineTo(lastXOffset, height);
            path.close();

            canvas.drawPath(path, paint);

            lastXOffset = currentXOffset;
            lastY = currentY;

        }
    }

    /**
     * Draws one series as connected straight segments, with the stroke width and color taken from
     * its ChartPoint and the same x and y mapping as drawFill.
     */
    void drawSeriesLine(Canvas canvas, int lineIndex, Paint paint) {
        int height = this.getHeight() - this.bottomOffset;
        float width = this.getWidth();

        ChartPoint point = (ChartPoint) this.adapter.getPoints().get(lineIndex);

        paint.setStrokeWidth(point.strokeWidth);
        paint.setColor(point.color);

        if (point.values.size() == 0) {
            Log.d(this.tag, "has no points");
            return;
        }

        float xOffset = width / (point.values.size() - 1);
        float lastY = 0.0f;
        float lastXOffset = 0.0f;

        double diff = this.adapter.getMaxValue() - this.adapter.getMinValue();

        for (int i = 0; i < point.values.size(); i++) {
            float currentXOffset = i * xOffset;
            float currentY = (float)(height - (point.values.get(i) - this.adapter.getMinValue()) / diff * height);

            // Segments start from the second value; the first only seeds the previous point.
            if (i != 0) canvas.drawLine(lastXOffset, lastY, currentXOffset, currentY, paint);
            lastXOffset = currentXOffset;
            lastY = currentY;
        }
    }

    /**
     * Creates the two crosshair lines once, hidden, after the view has a size; updateCrosshair
     * later moves them by changing their margins.
     */
    private void addCrosshairViews() {

        if (this.getHeight() <= 0 || this.getWidth() <= 0) return;
        if (this.horizontalCrosshair != null) return;

        this.horizontalCrosshair = new View(this.getContext());
        this.horizontalCrosshair.setBackgroundColor(this.borderColor);
        this.horizontalCrosshair.setVisibility(INVISIBLE);

        this.verticalCrosshair = new View(this.getContext());
        this.verticalCrosshair.setBackgroundColor(this.borderColor);
        this.verticalCrosshair.setVisibility(INVISIBLE);

        int height = this.getHeight() - this.bottomOffset;

        LayoutParams horizontalParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        horizontalParams.gravity = Gravity.TOP | Gravity.LEFT;

        // The vertical line is 2px wide and as tall as the plot, so it never reaches the x-label
        // strip.
        LayoutParams verticalParams = new LayoutParams(2, height);
        verticalParams.gravity = Gravity.TOP | Gravity.LEFT;

        this.addView(this.horizontalCrosshair, horizontalParams);
        this.addView(this.verticalCrosshair, verticalParams);
    }

    /**
     * Builds the value and date label views once; both start invisible and are positioned by
     * updateCrosshair.
     */
    private void addValueLabels() {
        if (this.getHeight() <= 0 || this.getWidth() <= 0) return;

        int height = this.getHeight() - this.bottomOffset;

        TypedArray theme = this.getContext().getTheme().obtainStyledAttributes(new int[] {
                R.attr.attr_bg_mask_current_press,
                R.attr.attr_bg_button,
                R.attr.attr_text_level2_color,
        });
        this.getContext().getResources().getColor(R.color.bg_mask_current_press_shadow);
        // Night-mode background for both labels, taken from the first theme attribute with white
        // as the fallback.
        int maskColor = theme.getColor(0, Color.WHITE);
        theme.recycle();


        // Both labels are created in this block, so a non-null valueLabel also means dateLabel
        // exists.
        if (this.valueLabel == null) {
            this.valueLabel = new DINTextView(this.getContext());
            this.valueLabel.setTypeface(Typeface.BOLD);
            this.valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(this.getContext(), 11));
            this.valueLabel.setTextColor(this.lineColor);
            this.valueLabel.setVisibility(INVISIBLE);
            this.valueLabel.setGravity(Gravity.CENTER);
            this.valueLabel.setPadding(6, 0, 6, 0);
            if (ThemeManager.getInstance().isNightMode()) {
                valueLabel.setBackgroundColor(maskColor);
            }
            else {
                valueLabel.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
            }

            // The label is 20dp tall; updateCrosshair sets its top margin to y minus 10dp, which
            // centers it on the horizontal line.
            LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) DensityUtil.dpToPx(this.getContext(), 10) * 2);
            labelParams.gravity = Gravity.RIGHT;
            this.addView(this.valueLabel, labelParams);

            this.dateLabel = new DINTextView(this.getContext());
            this.dateLabel.setTypeface(Typeface.BOLD);
            this.dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dpToPx(this.getContext(), 11));
            this.dateLabel.setTextColor(this.lineColor);
            this.dateLabel.setVisibility(INVISIBLE);
            this.dateLabel.setGravity(Gravity.CENTER);
            this.dateLabel.setPadding(6, 0, 6, 0);
            if (ThemeManager.getInstance().isNightMode()) {
                dateLabel.setBackgroundColor(maskColor);
            }
            else {
                dateLabel.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
            }

            LayoutParams dateLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) DensityUtil.dpToPx(this.getContext(), 10) * 2);
            // Starts at the plot bottom, inside the x-label strip.
            dateLabelParams.topMargin = height;
            this.addView(this.dateLabel, dateLabelParams);
        }

    }

    /**
     * Moves the crosshair to the touch point, shows the value at that height and the date nearest
     * that x, and notifies pointListener. Any exception raised here, for example while the overlay
     * views do not exist yet, ends the update without a report.
     */
    void updateCrosshair(float x, float y) {
        try {
            final float height = this.getHeight() - this.bottomOffset;
            final float width = this.getWidth();

            // Clamps y to the plot bottom so the line and value never drop into the label strip.
            if (y > height) y = height;

            LayoutParams horizontalParams = (LayoutParams)this.horizontalCrosshair.getLayoutParams();
            horizontalParams.topMargin = (int)y;
            this.horizontalCrosshair.setLayoutParams(horizontalParams);
            this.horizontalCrosshair.setVisibility(VISIBLE);

            LayoutParams verticalParams = (LayoutParams)this.verticalCrosshair.getLayoutParams();
            verticalParams.leftMargin = (int)x;
            this.verticalCrosshair.setLayoutParams(verticalParams);
            this.verticalCrosshair.setVisibility(VISIBLE);

            LayoutParams valueLabelParams = (LayoutParams)this.valueLabel.getLayoutParams();
            // Touching the right half puts the value label on the left edge and the left half puts
            // it on the right, so the finger does not cover it.
            valueLabelParams.topMargin = (int)y - (int) DensityUtil.dpToPx(this.getContext(), 10);
            // keep the value label on the side away from the touch point
            if (x > this.getWidth() / 2) {
                valueLabelParams.gravity = Gravity.LEFT;
            }
            else {
                valueLabelParams.gravity = Gravity.RIGHT;
            }
            this.valueLabel.setLayoutParams(valueLabelParams);

            this.valueLabel.setVisibility(VISIBLE);

            // Inverse of the drawing map: y 75 on a 300px plot with min 1.0 and max 2.0 gives 225
            // / 300 * 1.0 + 1.0 = 1.75. A NaN result shows as "--".
            double value = (height - y) / height * (this.adapter.getMaxValue() - this.adapter.getMinValue()) + this.adapter.getMinValue();
            String valueString = this.adapter.formatValue(value);
            if (Double.isNaN(value)) {
                this.valueLabel.setText("--");
            }
            else {
                this.valueLabel.setText(valueString);
            }

            if (this.adapter.getPoints() == null) return;
            if (this.adapter.getPoints().size() == 0) return;

            // map the touch x position to the nearest point index of the first series
            BigDecimal bd = new BigDecimal((((ChartPoint) this.adapter.getPoints().get(0)).dates.size() - 1) * (x / width));
            // Rounds to the nearest index: 31 dates with x at 51% of the width give 30 * 0.51 =
            // 15.3, which becomes index 15. A negative x is raised to 0.
            int dateIndex = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            if (dateIndex < 0) dateIndex = 0;
            int percentDateIndex = -1;
            if (this.adapter.getPoints().size() > 1) {
                 // The second series uses floor instead of rounding, so at 51% of its own date
                 // count it picks the lower index; it stays -1 when there is only one series.
                 percentDateIndex = new BigDecimal(Math.floor((((ChartPoint) this.adapter.getPoints().get(1)).dates.size() - 1) * (x / width))).intValue();
            }

            // x can go past width when the finger moves beyond the right edge, so the index is
            // clamped to the last date.
            if (dateIndex >= ((ChartPoint) this.adapter.getPoints().get(0)).dates.size()) dateIndex = ((ChartPoint) this.adapter.getPoints().get(0)).dates.size() - 1;

            String date = ((ChartPoint) this.adapter.getPoints().get(0)).dates.get(dateIndex);

            LayoutParams dateParams = (LayoutParams) this.dateLabel.getLayoutParams();

            // When the label has no text yet, its width does not include the date, so half the
            // measured text width is also subtracted to center it on x.
            if (TextUtils.isEmpty(this.dateLabel.getText()) && !TextUtils.isEmpty(date)) {
                Paint paint = this.dateLabel.getPaint();
                dateParams.leftMargin = (int) x - this.dateLabel.getWidth() / 2 - (int) paint.measureText(date) / 2;
            }
            else {
                dateParams.leftMargin = (int) x - this.dateLabel.getWidth() / 2;
            }

            // Keeps the date label inside the view, between 0 and width minus its own width.
            if (dateParams.leftMargin < 0) dateParams.leftMargin = 0;
            if (dateParams.leftMargin > width - this.dateLabel.getWidth()) dateParams.leftMargin = (int)width - this.dateLabel.getWidth();

            this.dateLabel.setLayoutParams(dateParams);

            // Shown only once it has been measured with a width, so it does not flash at an
            // unplaced position on the first move.
            if (this.dateLabel.getWidth() > 0) this.dateLabel.setVisibility(VISIBLE);

            this.dateLabel.setText(date);

            // A missing label gives an empty string. A percent index past the end gives NaN.
            // Percent and second-series values are multiplied by 100 before they are reported.
            if (this.pointListener != null) {
                this.pointListener.onPointSelected(((ChartPoint) this.adapter.getPoints().get(0)).dates.get(dateIndex),
                        ((ChartPoint) this.adapter.getPoints().get(0)).labels != null && ((ChartPoint) this.adapter.getPoints().get(0)).labels.size() != 0 ? ((ChartPoint) this.adapter.getPoints().get(0)).labels.get(dateIndex) : "",
                        ((ChartPoint) this.adapter.getPoints().get(0)).percents.size() <= dateIndex ? Double.NaN : ((ChartPoint) this.adapter.getPoints().get(0)).percents.get(dateIndex) * 100,
                        percentDateIndex == -1 ? "" : ((ChartPoint) this.adapter.getPoints().get(1)).name,
                        percentDateIndex == -1 ? Double.NaN : ((ChartPoint) this.adapter.getPoints().get(1)).values.get(percentDateIndex) * 100,
                        true
                );
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * Does nothing until all four overlay views exist; otherwise it hides them and sends a cleared
     * selection.
     */
    void hideCrosshair() {
        if (this.horizontalCrosshair == null || this.verticalCrosshair == null || this.dateLabel == null || this.valueLabel == null) return;
        this.horizontalCrosshair.setVisibility(INVISIBLE);
        this.verticalCrosshair.setVisibility(INVISIBLE);
        this.dateLabel.setVisibility(INVISIBLE);
        this.valueLabel.setVisibility(INVISIBLE);

        if (this.pointListener != null) {
            this.pointListener.onPointSelected("", "", 0, "", Double.NaN, false);
        }
    }

    // shows the crosshair at the touch-down point once the press has been held long enough
    final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            updateCrosshair(touchDownPoint[0], touchDownPoint[1]);
        }
    };

    /**
     * View-local x and y recorded on ACTION_DOWN; they are zeroed when more than one pointer is
     * down.
     */
    private float[] touchDownPoint = new float[2];
    private boolean isDragging = false;

    /**
     * DOWN arms the long press, MOVE drives the crosshair only after it fires, UP without a drag
     * or long press opens fullscreen, and UP, CANCEL and OUTSIDE all tear the gesture down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.debug(tag, "action : " + event.getAction());
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // x and y are view-local, like the values used in ACTION_MOVE.
                // getTouchDistance compares the same kinds of coordinate.
                if(event.getPointerCount() == 1) {
                    touchDownPoint[0] = event.getX();
                    touchDownPoint[1] = event.getY();
                } else {
                    touchDownPoint[0] = 0;
                    touchDownPoint[1] = 0;
                }
                isDragging = false;
                removeCallbacks(longPressRunnable);
                // Any earlier pending runnable is removed first so only one long press can fire
                // per gesture; longPressed is reset afterwards, which is safe because the runnable
                // runs no sooner than 280 ms later.
                postDelayed(longPressRunnable, 280);
                longPressed = false;
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                // Before the long press, moves are left unconsumed, so the touch can still be
                // handled as a tap or by a parent.
                if (!longPressed) {
                    return false;
                }

                if (getContext() instanceof StockDetailActivity) {
                    ((StockDetailActivity) getContext()).onChartTouchMove(event.getX(), event.getY());
                }
                if (getTouchDistance(event) < ViewConfiguration.get(getContext()).getScaledTouchSlop() && !isDragging && !longPressed) {
                    return false;
                }
                isDragging = true;
                updateCrosshair(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Only a plain tap reaches the fullscreen listener; UP then falls through to the
                // shared teardown below.
                if(!isDragging && fullscreenListener != null && !longPressed) {
                    fullscreenListener.onFullscreenClick();
                }
                // falls through
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Cancels a long press that has not fired, tells the hosting activity the touch
                // ended, and hides the overlay.
                removeCallbacks(longPressRunnable);
                if (getContext() instanceof StockDetailActivity) {
                    ((StockDetailActivity) getContext()).onChartTouchEnd();
                }
                hideCrosshair();
                isDragging = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Straight-line distance in pixels from the touch-down point, truncated to an int.
     */
    private int getTouchDistance(MotionEvent event) {
        return (int) Math.sqrt(Math.pow(touchDownPoint[0] - event.getX(), 2) + Math.pow(touchDownPoint[1] - event.getY(), 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Builds the bitmap lazily; if the view has no size yet, renderBitmap leaves cacheBitmap
        // null and nothing is drawn this frame.
        if (this.cacheBitmap == null || this.cacheBitmap.isRecycled()) {
            this.refresh();
        }
        if (this.cacheBitmap != null) {
            canvas.drawBitmap(this.cacheBitmap, 0, 0, this.bitmapPaint);
        }
    }

    /**
     * Only forwards to FrameLayout; cacheBitmap is kept.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
