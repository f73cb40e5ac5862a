/*
 * Draws a chart frame: labelled horizontal grid lines, an x axis with evenly spaced labels, and a
 * vertical marker line while touching is set. The setters store the margins, the scale values and
 * the marker's x, and derive the counts and the min/max range that the draw loops read. Each
 * setter calls invalidate so that onDraw repaints.
 */
package com.zalnolia.tools.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public class LineChartView extends View {
	float xScaleMarginTop;

	float yScaleMarginTop;

	List xScaleValues;

	int maxValue;

	int minValue;

	int xCount;

	Paint paint;

	private float lineXCoordinate;

	int yCount;

	private boolean enabled;

	private boolean isTouching;

	public LineChartView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * The x axis at xScaleMarginTop, with the x scale values spread over the width below it.
	 */
	private void drawXAxis(Canvas canvas) {
		paint.setColor(Color.GRAY);
		canvas.drawLine(0, xScaleMarginTop, getWidth(), xScaleMarginTop, paint);
		for (int i = 0; i < xCount; i++) {
			// Edge labels are aligned inward, left at the first and right at the last, so neither
			// one is clipped at the view's sides.
			paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == xCount - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			// Labels are spread evenly. With three values and a width of 300 they sit at 0, 150
			// and 300, and a single value sits at 0.
			float x = xCount == 1 ? 0 : getWidth() * i / (float) (xCount - 1);
			canvas.drawText(String.valueOf(xScaleValues.get(i)), x, xScaleMarginTop - paint.ascent(), paint);
		}
	}

	/**
	 * yCount grid lines from yScaleMarginTop down to the x axis, labelled from maxValue down to
	 * minValue.
	 */
	private void drawYAxis(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < yCount; i++) {
			float part = yCount == 1 ? 0 : i / (float) (yCount - 1);
			// Grid lines are spread evenly from yScaleMarginTop to the x axis. Margins of 20 and
			// 220 with three values give lines at 20, 120 and 220.
			float y = yScaleMarginTop + (xScaleMarginTop - yScaleMarginTop) * part;
			canvas.drawLine(0, y, getWidth(), y, paint);
			// Labels run from maxValue at the top line to minValue at the x axis. With a range of
			// 0 to 100, part 0.5 prints 50, just above its line.
			canvas.drawText(String.valueOf(Math.round(maxValue - (maxValue - minValue) * part)), 0, y - paint.descent(), paint);
		}
	}

	public List getXScaleValue() {
		return null;
	}

	public float getXScalemarginTop() {
		return 0;
	}

	public float getYScaleMarginTop() {
		return 0;
	}

	public List getYScaleVaues() {
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawYAxis(canvas);
		drawXAxis(canvas);
		if (isTouching) {
			// the line that follows the finger
			paint.setColor(Color.BLUE);
			canvas.drawLine(lineXCoordinate, yScaleMarginTop, lineXCoordinate, xScaleMarginTop, paint);
		}
	}

	public void setIsTouching(boolean isTouching) {
		this.isTouching = isTouching;
		invalidate();
	}

	public void setLine_X_coordinate_(float x_coordinate_) {
		lineXCoordinate = x_coordinate_;
		invalidate();
	}

	public void setXScaleMarginTop(float xScaleMarginTop) {
		this.xScaleMarginTop = xScaleMarginTop;
		invalidate();
	}

	public void setXScaleValues(List xScaleValues) {
		this.xScaleValues = xScaleValues;
		xCount = xScaleValues.size();
		invalidate();
	}

	public void setYScaleMarginTop(float yScaleMarginTop) {
		this.yScaleMarginTop = yScaleMarginTop;
		invalidate();
	}

	/**
	 * Keeps the count and the range (minValue to maxValue) of the values, numbers or their texts.
	 */
	public void setYScaleValues(List yScaleValues) {
		yCount = yScaleValues.size();
		maxValue = Integer.MIN_VALUE;
		minValue = Integer.MAX_VALUE;
		for (Object value : yScaleValues) {
			// Each value is parsed from its text, so both numbers and numeric strings work. 2.5
			// becomes 3, and non-numeric text throws NumberFormatException.
			int v = (int) Math.round(Double.parseDouble(String.valueOf(value)));
			maxValue = Math.max(maxValue, v);
			minValue = Math.min(minValue, v);
		}
		invalidate();
	}
}
