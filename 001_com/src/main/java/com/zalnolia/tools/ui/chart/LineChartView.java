package com.zalnolia.tools.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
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

	/**
	 * Only this constructor exists, so the view can be created in code but not inflated from an
	 * XML layout, which needs a (Context, AttributeSet) constructor.
	 */
	public LineChartView(Context context) {
		super(context);
	}

	private void drawXAxis(Canvas canvas) {
	}

	private void drawYAxis(Canvas canvas) {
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

	/**
	 * The view redraws only after invalidate(). A setter that changes what is drawn here without
	 * it leaves the old frame showing.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	}

	public void setIsTouching(boolean isTouching) {
	}

	public void setLine_X_coordinate_(float x_coordinate_) {
	}

	public void setXScaleMarginTop(float xScaleMarginTop) {
	}

	public void setXScaleValues(List xScaleValues) {
	}

	public void setYScaleMarginTop(float yScaleMarginTop) {
	}

	public void setYScaleValues(List yScaleValues) {
	}
}
