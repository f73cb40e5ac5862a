/*
 * Draws a line chart for a ChartAdapter's series into an off-screen bitmap and layers touch-driven
 * crosshair views on top of it. refresh builds the bitmap and lazily adds the crosshair lines and
 * the value and date labels as child views. onDraw only copies the bitmap, calling refresh first
 * when there is none. Holding a press for 280 ms turns the crosshair on, later moves reposition it
 * through updateCrosshair, which maps the touch to a value and a date and reports them to
 * OnPointSelectListener, and lifting or cancelling hides it. A tap with no drag and no long press
 * goes to the fullscreen listener. Values map linearly from the adapter's min and max onto the
 * plot height, which is the view height minus bottomOffset.
 */
package com.sollenex.android.index.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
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
import com.sollenex.android.base.ResourceUtil;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.ActivityHelper;
import com.logging.core.Logger;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.index.EvaRankItemDetailActivity;
import com.sollenex.android.index.adapter.ChartAdapter;
import com.sollenex.android.index.model.Growth;
import com.sollenex.android.stock.fund.FundChart.ChartPoint;
import com.sollenex.android.stockchart.util.ChartDisplayUtil;

import java.math.BigDecimal;
import java.util.List;

public class ChartView extends FrameLayout {
	final String tag = "EvaChartView";
	/**
	 * Theme colours obtained in each constructor. init reads index 0 (border) and index 9 (fill)
	 * and then recycles the array, so it must not be read after init.
	 */
	public TypedArray styledAttrs;
	/**
	 * Height of the band below the plot that holds the X labels; every drawing method subtracts it
	 * from the view height. init replaces the initial 60 with 20dp.
	 */
	public int bottomOffset = 60;
	ChartAdapter adapter;
	Paint paint;
	/**
	 * Cached rendering of the whole static chart. onDraw only copies it, and each refresh replaces
	 * it.
	 */
	Bitmap chartBitmap;
	int lineColor = getContext().getResources().getColor(R.color.chart_line_color);
	int fillColor;
	int borderColor;
	View horizontalLine;
	View verticalLine;
	DINTextView valueLabel;
	DINTextView dateLabel;
	/**
	 * Set by longPressRunnable and cleared on each down. While it is false, moves are not consumed
	 * and an up may count as a tap.
	 */
	boolean longPressed = false;
	Runnable longPressRunnable;
	/**
	 * Down position in view-local coordinates, reused by longPressRunnable to place the first
	 * crosshair and by touchDistance.
	 */
	private float[] touchDown;
	/**
	 * Set once a long-press drag starts moving the crosshair, and reset on down, up and cancel.
	 */
	private boolean hasMoved = false;
	public OnPointSelectListener pointListener;
	public OnFullscreenClickListener fullscreenListener;
	ImageView fullscreenButton;

	public ChartView(Context context) {
		super(context);
		styledAttrs = getContext().getTheme().obtainStyledAttributes(
				new int[]{R.attr.attr_chart_border_color,R.attr.attr_chart_split_color,R.attr.attr_chart_text_color
						,R.attr.attr_chart_period_container_bg_color,R.attr.attr_chart_red_color,R.attr.attr_chart_green_color
						,R.attr.attr_bg_color,R.attr.attr_text_level2_color,R.attr.attr_text_level1_color,R.attr.attr_stock_chart_fill_color});
		// Posted from ACTION_DOWN with a 280 ms delay and removed on up or cancel. If it runs, the
		// crosshair appears at the down point and later moves are consumed.
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				longPressed = true;
				updateCrosshair(touchDown[0], touchDown[1]);
			}
		};
		touchDown = new float[2];
		init();
	}

	public ChartView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		styledAttrs = getContext().getTheme().obtainStyledAttributes(
				new int[]{R.attr.attr_chart_border_color,R.attr.attr_chart_split_color,R.attr.attr_chart_text_color
						,R.attr.attr_chart_period_container_bg_color,R.attr.attr_chart_red_color,R.attr.attr_chart_green_color
						,R.attr.attr_bg_color,R.attr.attr_text_level2_color,R.attr.attr_text_level1_color,R.attr.attr_stock_chart_fill_color});
		// Same setup as the one-argument constructor.
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				longPressed = true;
				updateCrosshair(touchDown[0], touchDown[1]);
			}
		};
		touchDown = new float[2];
		init();
	}

	public ChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		styledAttrs = getContext().getTheme().obtainStyledAttributes(
				new int[]{R.attr.attr_chart_border_color,R.attr.attr_chart_split_color,R.attr.attr_chart_text_color
						,R.attr.attr_chart_period_container_bg_color,R.attr.attr_chart_red_color,R.attr.attr_chart_green_color
						,R.attr.attr_bg_color,R.attr.attr_text_level2_color,R.attr.attr_text_level1_color,R.attr.attr_stock_chart_fill_color});
		// Same setup as the one-argument constructor.
		longPressRunnable = new Runnable() {
			@Override
			public void run() {
				longPressed = true;
				updateCrosshair(touchDown[0], touchDown[1]);
			}
		};
		touchDown = new float[2];
		init();
	}

	private void init() {
		// Indices 9 and 0 follow the order of the attribute array built in the constructors, so
		// reordering that array changes which colours are read.
		fillColor = getResources().getColor(styledAttrs.getResourceId(9,0));
		borderColor = getResources().getColor(styledAttrs.getResourceId(0,0));
		// 20dp leaves room for an 11dp X-label line plus the 4dp gap that drawAxisLabels puts
		// above it.
		bottomOffset = (int) ChartDisplayUtil.dpToPx(getContext(), 20);
		// FrameLayout, as a ViewGroup, skips onDraw unless this flag is cleared, and onDraw is the
		// only place the bitmap is shown.
		setWillNotDraw(false);
		// A clickable view receives the whole down, move and up sequence, which the long-press
		// logic depends on.
		setClickable(true);
		styledAttrs.recycle();
	}

	/**
	 * Adds at most one 25dp icon, placed 15dp from the right and 30dp from the bottom. The night
	 * or day drawable is chosen once, at creation.
	 */
	public void addFullscreenButton() {
		if (fullscreenButton == null) {
			fullscreenButton = new ImageView(getContext());
			if (ThemeManager.getInstance().isNightMode()) {
				fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.blk_icon_fullscreen_black));
			} else {
				fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_fullscreen));
			}
			fullscreenButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (fullscreenListener != null) {
						fullscreenListener.onFullscreenClick();
					}
				}
			});
			LayoutParams layoutParams = new LayoutParams((int) ChartDisplayUtil.dpToPx(getContext(), 25), (int) ChartDisplayUtil.dpToPx(getContext(), 25));
			layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			layoutParams.rightMargin = (int) ChartDisplayUtil.dpToPx(getContext(), 15);
			layoutParams.bottomMargin = (int) ChartDisplayUtil.dpToPx(getContext(), 30);
			addView(fullscreenButton, layoutParams);
		}
	}

	public void setAdapter(ChartAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Paint is created once and reused by onDraw to copy the bitmap. Nothing happens until an
	 * adapter is set, and the drawing and overlay steps each skip themselves while the view has
	 * zero size.
	 */
	public void refresh() {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		if (adapter != null) {
			drawChart();
			addCrosshairLines();
			addValueLabels();
			postInvalidate();
		}
	}

	/**
	 * Draws from scratch into a new bitmap the size of the view, so it must run after layout.
	 * Layers go bottom to top: the fill under the first series only, then the grid, reference
	 * lines, labels, and last every series line, so the lines stay visible over the fill.
	 */
	void drawChart() {
		if (getHeight() > 0 && getWidth() > 0) {
			if (adapter != null && adapter.getPoints() != null && adapter.getPoints().size() > 0) {
				chartBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(chartBitmap);
				drawAreaFill(canvas, adapter.getPoints().get(0));
				drawGrid(canvas);
				drawRefLines(canvas);
				drawAxisLabels(canvas);
				drawAllSeries(canvas);
				postInvalidate();
			}
		}
	}

	/**
	 * Needs at least two columns and two Y labels, since both gaps divide by count minus one.
	 * Horizontal lines sit at integer multiples of vertGap from the top, for indices 0 through
	 * getYLabelCount inclusive.
	 */
	void drawGrid(Canvas canvas) {
		int height = getHeight() - bottomOffset;
		int width = getWidth();
		int horzGap = getWidth() / (adapter.getColumnCount() - 1);
		int vertGap = height / (adapter.getYLabelCount() - 1);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(borderColor);
		paint.setStrokeWidth(1);

		if (adapter.isVerticalLinesShown()) {
			canvas.drawLine(0, 0, 0, height, paint);
			canvas.drawLine(width, 0, width, height, paint);
		}
		if (adapter.isHorizontalLinesShown()) {
			for (int a = 0; a <= adapter.getYLabelCount(); a++) {
				canvas.drawLine(0, a * vertGap, width, a * vertGap, paint);
			}
		}
	}

	/**
	 * Each reference line gets its own dashed paint (8px on, 8px off) in its bean's colour.
	 * Color.parseColor throws IllegalArgumentException on a colour string it cannot parse.
	 */
	void drawRefLines(Canvas canvas) {
		List<Growth.HorizontalLinesBean> horizontalLines = adapter.getHorizontalLines();
		int height = getHeight() - bottomOffset;
		if (horizontalLines != null) {
			for (int a = 0; a < horizontalLines.size(); a++) {
				Growth.HorizontalLinesBean horizontalLine = horizontalLines.get(a);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.parseColor(horizontalLine.line_color));
				paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
				paint.setStyle(Paint.Style.STROKE);
				// Uses the same linear mapping as the series: with a 400px plot, min 0 and max
				// 200, a line at 50 lands at 400 - 400·50/200 = 300.
				float y = height -  (float)(height * (horizontalLine.line_value - adapter.getMinValue()) / (adapter.getMaxValue() - adapter.getMinValue()));
				canvas.drawLine(0, y, getWidth(), y, paint);
			}
		}
	}

	/**
	 * Y labels step down from max to min and are inset from the left by getXLabelCount pixels. X
	 * labels sit in the bottom band, one per column, taken from getLabels, which must hold at
	 * least getColumnCount entries.
	 */
	void drawAxisLabels(Canvas canvas) {
		int height = getHeight() - bottomOffset;
		int horzGap = getWidth() / (adapter.getColumnCount() - 1);
		int vertGap = height / (adapter.getYLabelCount() - 1);
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.chart_text_color));
		paint.setAntiAlias(true);
		paint.setTypeface(ActivityHelper.getTypeface(getContext()));
		float textSize = ChartDisplayUtil.dpToPx(getContext(), 11);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		// Value step between Y labels: max 10, min 0 and 5 labels give 2.5, so the labels read 10,
		// 7.5, 5, 2.5 and 0.
		double diff = (adapter.getMaxValue() - adapter.getMinValue()) / (adapter.getYLabelCount() - 1);
		for (int a = 0; a < adapter.getYLabelCount(); a++) {
			float xLeft = adapter.getXLabelCount();
			// Baselines are nudged to keep the text inside the plot. The top label drops a full
			// text size below its line, the bottom one rises half a size, and the others drop half
			// a size.
			float yBottom = a == 0 ? vertGap * a + textSize :
					(a == adapter.getYLabelCount() - 1 ? vertGap * a - textSize / 2 : (vertGap * a + textSize / 2));
			String labelText = adapter.formatYLabel(adapter.getMaxValue() - (a * diff));
			if (!TextUtils.isEmpty(labelText)) {
				canvas.drawText(labelText, xLeft, yBottom, paint);
			}
		}
		for (int a = 0; a < adapter.getColumnCount(); a++) {
			// The baseline is one text size plus 4dp below the plot bottom, inside the
			// bottomOffset band.
			float yBottom = height + textSize + (int)ChartDisplayUtil.dpToPx(getContext(), 4);
			float xLeft;
			// The end labels are aligned inward, left for the first and right for the last, so
			// they are not clipped at the edges; the middle ones are centred on their column.
			if (a == 0) {
				paint.setTextAlign(Paint.Align.LEFT);
				xLeft = horzGap * a + adapter.getXLabelCount();
			} else if (a == adapter.getColumnCount() -1) {
				paint.setTextAlign(Paint.Align.RIGHT);
				xLeft =  horzGap * a - adapter.getXLabelCount();
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
				xLeft = horzGap * a;
			}
			String labelText = adapter.formatXLabel(adapter.getLabels().get(a));
			// Colour is set per X label and stays on the paint; the Y labels were already drawn in
			// the theme text colour.
			paint.setColor(adapter.getTextColor(adapter.getLabels().get(a)));
			if (!TextUtils.isEmpty(labelText)) {
				canvas.drawText(labelText, xLeft, yBottom, paint);
			}
		}
	}

	/**
	 * One paint is shared by all series, and drawSeriesLine resets its width and colour for each
	 * one.
	 */
	void drawAllSeries(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (int a = 0; a < adapter.getPoints().size(); a++) {
			drawSeriesLine(canvas, a, paint);
		}
	}

	/**
	 * Builds the area as one closed strip per pair of neighbouring points, each running from the
	 * previous point to this one and down to the plot bottom. For the first point x is 0, so its
	 * strip has no width.
	 */
	void drawAreaFill(Canvas canvas, ChartPoint point) {
		int height = getHeight() - bottomOffset;
		float width = getWidth();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		if (point.values.size() == 0) {
			Log.d(tag, "has no points");
		} else {
			// Points are spread evenly over the full width: 5 values on a 400px view give an xGap
			// of 100.
			float xGap = width / (point.values.size() - 1);
			double valueGap = adapter.getMaxValue() - adapter.getMinValue();
			float lastY = 0;
			float lastX = 0;
			for (int a = 0; a < point.values.size(); a++) {
				float x = a * xGap;
				// Min maps to the plot bottom and max to the top: with height 400, min 0 and max
				// 200, a value of 150 gives y = 400 - 0.75·400 = 100.
				float y = (float) (height - (point.values.get(a) - adapter.getMinValue()) / valueGap * height);
				// fill the strip between the previous point and this one down to the bottom axis
				Path path = new Path();
				path.moveTo(lastX, lastY);
				path.lineTo(x, y);
				path.lineTo(x, height);
				path.lineTo(lastX, height);
				path.close();
				canvas.drawPath(path, paint);
				lastY = y;
				lastX = x;
			}
		}
	}

	/**
	 * Draws segments between neighbouring points using the same x and y mapping as drawAreaFill,
	 * so the first series' line traces the top edge of the fill.
	 */
	void drawSeriesLine(Canvas canvas, int index, Paint paint) {
		int height = getHeight() - bottomOffset;
		float width = getWidth();
		ChartPoint point = adapter.getPoints().get(index);
		paint.setStrokeWidth(point.lineWidth);
		paint.setColor(point.color);

		if (point.values.size() == 0) {
			Log.d(tag, "has no points");
		} else {
			float xGap = width / (point.values.size() - 1);
			double valueGap = adapter.getMaxValue() - adapter.getMinValue();
			float lastY = 0;
			float lastX = 0;
			for (int a = 0; a < point.values.size(); a++) {
				float x = a * xGap;
				float y = (float) (height - (point.values.get(a) - adapter.getMinValue()) / valueGap * height);
				// The first point only seeds lastX and lastY; drawing from it would start a
				// segment at the origin.
				if (a != 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastY = y;
				lastX = x;
			}
		}
	}

	/**
	 * Creates the crosshair lines once, guarded by horizontalLine, as 2px child views. They stay
	 * invisible until updateCrosshair moves them through their margins. The vertical line's height
	 * is fixed to the plot height at creation.
	 */
	private void addCrosshairLines() {
		if (getHeight() > 0 && getWidth() > 0 && horizontalLine == null) {
			horizontalLine = new View(getContext());
			horizontalLine.setBackgroundColor(borderColor);
			horizontalLine.setVisibility(View.INVISIBLE);
			verticalLine = new View(getContext());
			verticalLine.setBackgroundColor(borderColor);
			verticalLine.setVisibility(View.INVISIBLE);
			int height = getHeight() - bottomOffset;
			LayoutParams horzParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
			horzParams.gravity = Gravity.LEFT | Gravity.TOP;
			LayoutParams vertParams = new LayoutParams(2, height);
			vertParams.gravity = Gravity.LEFT | Gravity.TOP;
			addView(horizontalLine, horzParams);
			addView(verticalLine, vertParams);
		}
	}

	/**
	 * Creates the value and date bubbles once, guarded by valueLabel. The value label is 20dp tall
	 * and pinned right by default. The date label's top margin equals the plot height, which puts
	 * it in the X-label band.
	 */
	private void addValueLabels() {
		if (getHeight() > 0 && getWidth() > 0) {
			int height = getHeight() - bottomOffset;
			TypedArray styledAttributes1 = getContext().getTheme().obtainStyledAttributes(
					new int[]{R.attr.attr_bg_mask_current_press, R.attr.attr_bg_button, R.attr.attr_text_level2_color});
			getContext().getResources().getColor(R.color.bg_mask_current_press_shadow);
			// Theme colour at index 0 of the small attribute array, falling back to opaque white;
			// it is used only as the night-mode background.
			int white = styledAttributes1.getColor(0, 0xffffffff);
			styledAttributes1.recycle();
			if (valueLabel == null) {
				valueLabel = new DINTextView(getContext());
				valueLabel.setTypeface(Typeface.BOLD);
				valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChartDisplayUtil.dpToPx(getContext(), 11));
				valueLabel.setTextColor(lineColor);
				valueLabel.setVisibility(View.INVISIBLE);
				valueLabel.setGravity(Gravity.CENTER);
				valueLabel.setPadding(6, 0, 6, 0);
				if (ThemeManager.getInstance().isNightMode()) {
					valueLabel.setBackgroundColor(white);
				} else {
					valueLabel.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
				}
				LayoutParams horzParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) ChartDisplayUtil.dpToPx(getContext(), 10) * 2);
				horzParams.gravity = Gravity.RIGHT;
				addView(valueLabel, horzParams);

				dateLabel = new DINTextView(getContext());
				dateLabel.setTypeface(Typeface.BOLD);
				dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ChartDisplayUtil.dpToPx(getContext(), 11));
				dateLabel.setTextColor(lineColor);
				dateLabel.setVisibility(View.INVISIBLE);
				dateLabel.setGravity(Gravity.CENTER);
				dateLabel.setPadding(6, 0, 6, 0);
				if (ThemeManager.getInstance().isNightMode()) {
					dateLabel.setBackgroundColor(white);
				} else {
					dateLabel.setBackgroundDrawable(ResourceUtil.getDrawable(R.drawable.fund_point_shadow));
				}
				LayoutParams horzParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) ChartDisplayUtil.dpToPx(getContext(), 10) * 2);
				horzParams2.topMargin = height;
				addView(dateLabel, horzParams2);
			}
		}
	}

	/**
	 * x and y are local to this view, as touchDown and touchDistance have them. The whole body
	 * is wrapped so that any exception, such as overlay views not yet created or an index out of
	 * range, is printed and the touch goes on.
	 */
	void updateCrosshair(float x, float y) {
		try {
			float height = getHeight() - bottomOffset;
			float width = getWidth();

			// The clamp keeps the horizontal line and the value lookup inside the plot when the
			// finger is in the label band; x is not clamped here.
			if (y > height) {
				y = height;
			}
			LayoutParams layoutParams = (LayoutParams) horizontalLine.getLayoutParams();
			layoutParams.topMargin = (int) y;
			horizontalLine.setLayoutParams(layoutParams);
			horizontalLine.setVisibility(View.VISIBLE);

			layoutParams = (LayoutParams) verticalLine.getLayoutParams();
			layoutParams.leftMargin = (int) x;
			verticalLine.setLayoutParams(layoutParams);
			verticalLine.setVisibility(View.VISIBLE);

			layoutParams = (LayoutParams) valueLabel.getLayoutParams();
			// Raised by 10dp, half the label's 20dp height, so the label is centred on the
			// horizontal line.
			layoutParams.topMargin = (int) y - (int) ChartDisplayUtil.dpToPx(getContext(), 10);
			// keep the value label on the side away from the touch point
			if (x > getWidth() / 2) {
				layoutParams.gravity = Gravity.LEFT;
			} else {
				layoutParams.gravity = Gravity.RIGHT;
			}
			valueLabel.setLayoutParams(layoutParams);
			valueLabel.setVisibility(View.VISIBLE);
			// Inverts the drawing map: with height 400, y 100, min 0 and max 200, relativePoint is
			// 0.75 and the value is 150. A NaN result, such as from a zero plot height giving 0/0,
			// is shown as "--".
			double relativePoint = (height - y) / height;
			double value = relativePoint * (adapter.getMaxValue() - adapter.getMinValue()) + adapter.getMinValue();
			String valueText = adapter.formatYLabel(value);
			if (Double.isNaN(value)) {
				valueLabel.setText("--");
			} else {
				valueLabel.setText(valueText);
			}
			if (adapter.getPoints() != null && adapter.getPoints().size() != 0) {
				// The date index for the first series is rounded half up: with 11 dates and a
				// touch at 46% of the width, 10·0.46 = 4.6 gives index 5.
				int selectedIndex = new BigDecimal((adapter.getPoints().get(0).dates.size() - 1) * (x / width)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				int selectedIndexOther = -1;
				if (adapter.getPoints().size() > 1) {
					// The second series uses floor instead, so the same touch picks index 4. A
					// value of -1 means there is no second series.
					selectedIndexOther = new BigDecimal(Math.floor((adapter.getPoints().get(1).dates.size() - 1) * (x / width))).intValue();
				}
				// x can exceed the view width while dragging, so the index is clamped to the last
				// date.
				if (selectedIndex >= adapter.getPoints().get(0).dates.size()) {
					selectedIndex = adapter.getPoints().get(0).dates.size() - 1;
				}
				String dateText = adapter.getPoints().get(0).dates.get(selectedIndex);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dateLabel.getLayoutParams();
				// While the label has no text, its width does not include the date, so half the
				// measured text width is also subtracted to centre it on x. For example, x 300,
				// label width 12 and text width 80 give a margin of 254.
				if (TextUtils.isEmpty(dateLabel.getText()) && !TextUtils.isEmpty(dateText)) {
					Paint paint = dateLabel.getPaint();
					params.leftMargin = (int) x - dateLabel.getWidth() / 2 - (int) paint.measureText(dateText) / 2;
				} else {
					params.leftMargin = (int) x - dateLabel.getWidth() / 2;
				}
				// Keeps the date label fully inside the view horizontally.
				if (params.leftMargin < 0) {
					params.leftMargin = 0;
				}
				if (params.leftMargin > width - dateLabel.getWidth()) {
					params.leftMargin = (int) width - dateLabel.getWidth();
				}
				dateLabel.setLayoutParams(params);
				// On the first call the width is still 0 and the label stays hidden; later calls
				// show it.
				if (dateLabel.getWidth() > 0) {
					dateLabel.setVisibility(View.VISIBLE);
				}
				dateLabel.setText(dateText);
				String point2Value = "";
				ChartPoint point = adapter.getPoints().get(0);
				// Finds the last entry whose date equals the selected text and formats its value
				// to two decimals. If none matches, the value text stays empty.
				for (int a = 0; a < point.dates.size(); a++) {
					if (point.dates.get(a).equals(dateText)) {
						point2Value = NumberFormatUtil.formatDecimal(point.values.get(a), 2);
					}
				}
				if (pointListener != null) {
					pointListener.onPointSelected(dateText, point2Value);
					// Reports the first series' date and its label (empty when there are none),
					// its ratio times 100 (NaN past the end of the ratio list), and the second
					// series' name and value times 100. With only one series it sends an empty
					// name and NaN instead.
					pointListener.onPointValuesChanged(adapter.getPoints().get(0).dates.get(selectedIndex),
							adapter.getPoints().get(0).labels == null || adapter.getPoints().get(0).labels.size() == 0
									? "" : adapter.getPoints().get(0).labels.get(selectedIndex),
							adapter.getPoints().get(0).ratios.size() <= selectedIndex ? Double.NaN :
									adapter.getPoints().get(0).ratios.get(selectedIndex) * 100,
							selectedIndexOther == -1 ? "" : adapter.getPoints().get(1).name
							, selectedIndexOther == -1 ? Double.NaN : adapter.getPoints().get(1).values.get(selectedIndexOther) * 100,
							true
					);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects the overlay views that refresh creates. It sends the listener blank values with the
	 * highlight flag false.
	 */
	void hideCrosshair() {
		horizontalLine.setVisibility(View.INVISIBLE);
		verticalLine.setVisibility(View.INVISIBLE);
		dateLabel.setVisibility(View.INVISIBLE);
		valueLabel.setVisibility(View.INVISIBLE);
		if (pointListener != null) {
			pointListener.onPointValuesChanged("", "", 0, "", Double.NaN,false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.debug(tag, "action : " + event.getAction());
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// A tap means no drag and no long-press firing. There is no break, so the up also
				// runs the cancel steps below.
				if (!hasMoved && fullscreenListener != null && !longPressed) {
					fullscreenListener.onFullscreenClick();
				}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// Removing the pending runnable means a press released before 280 ms never shows
				// the crosshair.
				removeCallbacks(longPressRunnable);
				if (getContext() instanceof EvaRankItemDetailActivity) {
					((EvaRankItemDetailActivity) getContext()).onRefreshRequested();
				}
				hideCrosshair();
				hasMoved = false;
				break;
			case MotionEvent.ACTION_DOWN:
				if (event.getPointerCount() == 1) {
					// Stores local X and Y, the coordinate pair that updateCrosshair and
					// touchDistance use.
					touchDown[0] = event.getX();
					touchDown[1] = event.getY();
				} else {
					touchDown[0] = 0;
					touchDown[1] = 0;
				}
				hasMoved = false;
				// the crosshair only appears after a long press
				removeCallbacks(longPressRunnable);
				postDelayed(longPressRunnable, 280);
				longPressed = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Before the long press fires, moves return false and are not consumed here.
				if (!longPressed) {
					return false;
				}
				if (getContext() instanceof EvaRankItemDetailActivity) {
					((EvaRankItemDetailActivity) getContext()).updateCrosshair(event.getX(), event.getY());
				}
				// longPressed is already true at this point, so every such move sets hasMoved and
				// moves the crosshair; hasMoved then stops the later up from counting as a tap.
				if (touchDistance(event) >= ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
						hasMoved || longPressed) {
					hasMoved = true;
					updateCrosshair(event.getX(), event.getY());
					return true;
				} else {
					return false;
				}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Straight-line distance from the down point, truncated to int: a move of 3px across and 4px
	 * down gives 5.
	 */
	private int touchDistance(MotionEvent event) {
		return (int) Math.sqrt(
				Math.pow(touchDown[0] - event.getX(), 2)
						+ Math.pow(touchDown[1] - event.getY(), 2)
		);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Builds the bitmap lazily on the first draw after layout, or again if it was recycled.
		if (chartBitmap == null || chartBitmap.isRecycled()) {
			refresh();
		}
		if (chartBitmap != null) {
			canvas.drawBitmap(chartBitmap, 0, 0, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Receives each crosshair selection from updateCrosshair, and a cleared state from
	 * hideCrosshair.
	 */
	public interface OnPointSelectListener {
		void onPointSelected(String date, String valuesText);
		void onPointValuesChanged(String date, String code, double value, String otherCode, double value2, boolean isHighlighted);
	}

	public interface OnFullscreenClickListener {
		void onFullscreenClick();
	}

}
