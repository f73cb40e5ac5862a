/*
 * A full-size overlay holding a 5dp dot view that marks a point on the intraday chart.
 * updatePosition scrolls the frame so the dot is centred on (x, y). It hides the dot when the
 * point lies on or beyond the edges, does nothing until maxY is set, and hides the whole frame for
 * the "5d" period. setPointVisible also hides the dot whenever ChartUtils.isInInterval reports the
 * stock outside the given intervals.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.TimeSharingInterval;
import com.sollenex.android.stockchart.util.ChartUtils;

import java.util.List;

public class TimeSharingPointView extends FrameLayout {
	private ChartStock chartStock;
	private String period;
	private int maxY;
	private List<TimeSharingInterval> intervals;
	private View pointView;
	private int pointSize;

    /**
     * maxY 为chart最大的y值
     */
	public TimeSharingPointView(Context context)  {
		this(context, null);
	}
	
	public TimeSharingPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		pointView =  new View(getContext());
		pointView.setBackgroundResource(R.drawable.blink_point_view_background);
		pointSize = (int) ChartUtils.dpToPx(getContext(), 5);
		LayoutParams params = new LayoutParams(pointSize, pointSize);
		pointView.setLayoutParams(params);
		pointView.setVisibility(View.INVISIBLE);
		addView(pointView);
	}

	public void setMaxY(float y) {
		// The value is truncated to int; 0 means not set, and updatePosition ignores calls until
		// it is non-zero.
		this.maxY = (int) y;
	}

	public void updatePosition(float x, float y) {
		if (maxY == 0) {
			return;
		}
		if ("5d".equals(period)) {
			// This hides the whole frame, not only the dot; later calls for other periods make it
			// visible again.
			setVisibility(View.GONE);  // 五日图的情况下隐藏
			return;
		}
		// Both ranges are exclusive, so x must be above 0 and below width-1, and y likewise for
		// height.
		boolean xOutOfRange = x <= 0 || x >= getWidth() - 1;
		boolean yOutOfRange = y <= 0 || y >= getHeight() - 1;
		if (xOutOfRange || yOutOfRange) {
			setPointVisible(View.GONE);
			return;
		}
		// Scrolling by negative offsets moves the content right and down. For example, with a 10px
		// dot and x 100, offsetX is 95, so the dot spans 95 to 105 around x.
		this.scrollTo(-offsetX((int) x), -offsetY((int) y));
		setVisibility(View.VISIBLE);
		setPointVisible(View.VISIBLE);
	}
	
	private int offsetX(int x) {
		// Clamps the dot's left edge to between 0 and the width.
		int result = (x - pointSize / 2) >= getWidth() ? getWidth() 
				: (x - pointSize / 2) < 0 ? 0 : x - pointSize / 2;
		return result;
	}
	
	private int offsetY(int y) {
		// The top edge is capped at maxY with no lower clamp, so y 2 with a 10px dot gives -3.
		int result = y - pointSize / 2 >= maxY ? maxY : y -pointSize / 2;
		return result;
	}
	
	public void setPointVisible(int visibility) {
		// The dot's visibility is only set when it actually changes.
		if (pointView.getVisibility() != visibility) {
			pointView.setVisibility(visibility);
		}
		// The interval check overrides the requested visibility, hiding the dot even after a
		// VISIBLE request.
		if (chartStock != null && !ChartUtils.isInInterval(chartStock, intervals)) {
			pointView.setVisibility(GONE);
		}
	}

	public void setPeriod(String period) {
		this.period = period;
		// For other periods the frame is not shown here; updatePosition shows it.
		if ("5d".equals(period)) {
			setVisibility(View.GONE);
			return;
		}
	}
	
	public void setChartStock(ChartStock chartStock) {
		this.chartStock = chartStock;
	}

	public void setInterval(List<TimeSharingInterval> intervals) {
		this.intervals = intervals;
	}

}
