/*
 * A donut-style pie chart. Each draw sizes itself from the view, paints an outer disc and an inner
 * disc, then draws slice wedges clockwise from the top. It then covers the centre again with the
 * inner disc so the slices show as a ring, and finally draws an optional label and a coloured
 * value in the middle. setChartData invalidates the view, but the centre-text setters only store
 * values, so their text appears on the next draw.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

public class PieChart extends View {
	/**
	 * ratio is the fraction of the full circle, for example 0.25 for 90 degrees. It must be
	 * non-null because floatValue is called on it.
	 */
	public static class Slice {
		public Double ratio;
		public int color;
	}
	private RectF bounds = new RectF();
	/**
	 * Canvas angles run clockwise from three o'clock, so -90 starts the first slice at twelve
	 * o'clock.
	 */
	private int startAngle = -90;
	private List<Slice> slices;
	private int bigCircleColor;
	private int smallCircleColor;

	/**
	 * middleRadius is the inner disc radius from the middleRadius attribute, or -1 when unset.
	 * outerRadius is recomputed on every draw as half the width.
	 */
	private float middleRadius = -1;
	private float outerRadius = -1;

	private boolean showCenterText;
	private String centerText;
	private String valueText;

	private Context context;
	private int textColor;
	private int textSize;
	private PrivilegeConfig colorMapper;
	/**
	 * An extra downward shift for the value text, set only through setCenterTextStyled.
	 */
	private float valueOffset;

	public PieChart(Context context) {
		this(context, null);
	}
	
	public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PieChart, defStyleAttr, 0);
			middleRadius = (int) ta.getDimension(R.styleable.PieChart_middleRadius, -1);
			ta.recycle();
		}
		this.context = context;
		initResources();
	}

	private void initResources() {
		bigCircleColor = ResourceUtil.getThemeColor(R.attr.attr_fund_big_circle, getContext().getTheme());
		smallCircleColor = ResourceUtil.getThemeColor(R.attr.attr_fund_small_circle, getContext().getTheme());
		this.textColor = ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, getContext().getTheme());
		// Default label size of 13dp in pixels; setCenterTextStyled can replace it.
		this.textSize = (int) DensityUtils.dpToPx(getContext(), 13.f);
		this.colorMapper = PrivilegeConfig.getInstance();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Bounds are recomputed on every draw, so size changes apply without an onSizeChanged
		// override.
		updateBounds();
		drawAll(canvas);
	}
	
	private void drawAll(Canvas canvas) {
		drawRings(canvas);
		drawSlices(canvas);
		drawCenterText(canvas);
	}

	private void drawSlices(Canvas canvas) {
		if (slices == null || slices.size() <= 0) {
			return;
		}
		float currentAngle = startAngle;
		float remain = 360;
		Paint paint = getArcCiclePaint();
		int lastIndex = slices.size() - 1;
		// Walks back past non-positive ratios so the closing slice is the last one actually drawn;
		// for 0.5, 0.5, 0 the result is index 1.
		while (lastIndex > 0 && slices.get(lastIndex).ratio.floatValue() <= 0) {
			lastIndex--;
		}
		for (int i = 0; i < slices.size(); i++) {
			Slice slice = slices.get(i);
			float ratio = slice.ratio.floatValue();
			if (ratio <= 0) {
				continue;  // 某个不进行绘制
			}
			float sweep = ratio * 360;
			// The last drawn slice takes all remaining angle to close the ring. For example, 0.3,
			// 0.3, 0.3 gives 108, 108 and then 144.
			if (i != lastIndex) {
				remain -= sweep;
			} else {
				sweep = remain;
			}
			
			paint.setColor(slice.color);
			// useCenter true draws each slice as a wedge from the centre, which the inner disc
			// then partly covers.
			canvas.drawArc(bounds, currentAngle, sweep, true, paint);
			currentAngle += sweep;
		}
		paint.setColor(smallCircleColor);
		// Repainting the inner disc after the wedges turns them into a ring.
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), middleRadius, paint);
	}

	private void drawCenterText(Canvas canvas) {
		if (showCenterText && !TextUtils.isEmpty(centerText)) {
		    Paint centerPaint = createPaint(textColor);
            TypefaceUtil.applyToPaint(centerPaint);
		    centerPaint.setTextAlign(Paint.Align.CENTER);
		    centerPaint.setTextSize(textSize);
			Paint.FontMetricsInt fm = centerPaint.getFontMetricsInt();
			// A baseline at centerY minus offset puts the label in the upper half. For example,
			// with top -20 and bottom 5, offset is 7, and the glyphs span from centerY-27 to
			// centerY-2.
			int offset = (fm.bottom - fm.top) / 2 - fm.bottom;
			float top = bounds.centerY() - offset;  // 画中间文字
			float centerX = bounds.centerX();
			canvas.drawText(centerText, 0, centerText.length(), centerX, top, centerPaint);

			// 接下来画数值
			centerPaint.setTextSize(DensityUtils.dpToPx(context, 10));
			Paint.FontMetricsInt fm1 = centerPaint.getFontMetricsInt();
			int offset1 = (fm1.bottom - fm1.top) / 2 - fm1.bottom;
			// The label is still drawn when the value text is empty.
			if (TextUtils.isEmpty(valueText)) {
				return;
			}
			double value = 0;
			try {
				// Non-numeric text such as "--" throws here, which resets the size to the label
				// size and leaves value at 0.
				value = Double.valueOf(valueText);
				centerPaint.setColor(colorMapper.resolveCode(value));  // 设置数值颜色
			} catch (Exception e) {
				LogManager.INSTANCE.error(e);
				centerPaint.setTextSize(textSize);
				centerPaint.setColor(textColor);
			}
			// This overrides the colour set above: "--" uses the text colour, and any other text
			// is coloured from its parsed value, with unparseable text resolved as 0.
			centerPaint.setColor(TextUtils.equals(valueText, "--") ? textColor : colorMapper.resolveCode(value));  // 设置数值颜色
			// centerY plus offset1 is the baseline that centres the value vertically on the middle
			// line; a positive valueOffset moves it further down.
			canvas.drawText(valueText, 0, valueText.length(), centerX, bounds.centerY() + offset1 + valueOffset, centerPaint);
		}
	}

	private void drawRings(Canvas canvas) {
		Paint paint = createPaint(bigCircleColor);
	    canvas.drawCircle(bounds.centerX(), bounds.centerY(), outerRadius, paint);
	    paint.setColor(smallCircleColor);
	    canvas.drawCircle(bounds.centerX(), bounds.centerY(), middleRadius, paint);
	}

    private Paint createPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

	private Paint getArcCiclePaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		return paint;
	}
	
	private void updateBounds() {
		// The disc radius comes from the width alone (integer division), so in a non-square view
		// the disc fits the width and is centred on the height.
		outerRadius = getWidth() / 2;
		bounds = new RectF(0, 0, getWidth(), getHeight());
	}
	
	public void setChartData(List<Slice> slices) {
		// The list reference is kept, so later changes to it show on the next draw.
		this.slices = slices;
		invalidate();
	}

	/**
	 * These setters do not invalidate; call them before setChartData or invalidate afterwards.
	 */
	public void setCenterText(boolean showCenterText, String centerText, String valueText) {
		this.showCenterText = showCenterText;
		this.centerText = centerText;
		this.valueText = valueText;
	}

	public void setCenterTextStyled(boolean showCenterText, String centerText,
	                                String valueText, int textSize, int textColor, float offset) {
		this.showCenterText = showCenterText;
		this.centerText = centerText;
		this.textSize = textSize;
		this.textColor = textColor;
		this.valueText = valueText;
		this.valueOffset = offset;
	}


}
