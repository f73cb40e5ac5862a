/*
 * Custom view that draws a ring progress indicator: a full background circle, plus a colored arc
 * that starts at the top and sweeps clockwise in proportion to progress. init reads progress,
 * colors and stroke width from styleable attributes. Each progress setter recomputes sweepAngle,
 * which onDraw reads. The ring's center and radius are derived from the view's width alone.
 */
package com.sollenex.android.stockmodule.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.sollenex.android.stockmodule.R;

public class CircularProgressView extends View {

	private Paint paint;

	private RectF arcRect = new RectF();

	private DisplayMetrics displayMetrics;
	/**
	 * 进度条进度
	 */
	private int progress = 0;
	/**
	 * 最大进度
	 */
	private static int MAX_PROGRESS = 100;
	/**
	 * 进度条进度对应角度
	 */
	private int sweepAngle;
	/**
	 * 进度条宽度
	 */
	private int ringWidth;
	/**
	 * 进度条圆环背景色
	 */
	private int progressBgColor;
	/**
	 * 进度条填充色
	 */
	private int progressColor;

	private String text;

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		displayMetrics = getResources().getDisplayMetrics();
		init(attrs);
	}

	public void init(AttributeSet attrs) {
		paint = new Paint();
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CircularProgressView);
		progress = ta.getInteger(R.styleable.CircularProgressView_circleProgress, 0);
		progressColor = ta.getColor(R.styleable.CircularProgressView_progressColor, -1);
		progressBgColor = ta.getColor(R.styleable.CircularProgressView_progressBg, -16776961);
		// The default of 30 is used as a raw pixel size, not scaled from dp.
		ringWidth = ta.getDimensionPixelSize(R.styleable.CircularProgressView_ringWidth, 30);
		ta.recycle();
		//计算进度对应的角度
		sweepAngle = progress * 360 / MAX_PROGRESS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = getWidth();
		int center = width / 2;
		// Half the stroke is subtracted so the stroke, which is centered on the path, stays inside
		// the view. For example, width 200 and ring 30 give center 100 and radius 85, so the ring
		// reaches from 70 to 100 from the center.
		int radius = center - ringWidth / 2;

		//画进度条圆环
		paint.setColor(progressBgColor);//设置圆环的颜色
		paint.setStrokeWidth(ringWidth);//设置圆环的宽度
		paint.setStyle(Paint.Style.STROKE);//空心圆
		paint.setAntiAlias(true);//消除锯齿
		canvas.drawCircle(center, center, radius, paint); //画出圆环

		//画进度条
		paint.setColor(progressColor);//设置进度的颜色
		// The arc's bounds are the circle's bounding square; top and bottom copy left and right
		// because the same center is used on both axes.
		arcRect.left = center - radius;
		arcRect.top = arcRect.left;
		arcRect.right = center + radius;
		arcRect.bottom = arcRect.right;
		canvas.drawArc(arcRect, -90, sweepAngle, false, paint);//画出进度圆弧，第2个参数是开始角度，第3个参数是扫过的角度
	}

	/**
	 * 获取进度条进度
	 *
	 * @return 进度
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * 设置进度条进度
	 */
	public void setProgress(int progress) {

		// Values above MAX_PROGRESS clamp to a full circle, while negative values are stored as
		// given.
		if (progress > MAX_PROGRESS) {
			this.progress = MAX_PROGRESS;
			sweepAngle = 360;
		} else {
			this.progress = progress;
			sweepAngle = progress * 360 / MAX_PROGRESS;
		}
		invalidate();
	}

	/**
	 * 设置进度条进度
	 */
	public void setProgress(float progress) {
		// Takes a fraction instead of a percent, so 0.25f gives a 90-degree sweep. The progress
		// field is not updated, so getProgress keeps the last int value.
		sweepAngle = (int) (progress * 360);
		invalidate();
	}

	/**
	 * 设置圆环进度颜色
	 */
	public void setProgressColor(int progressColor) {
		// Does not invalidate, so the new color appears only at the next redraw.
		this.progressColor = progressColor;
	}

	/**
	 * 获取进度条text
	 */
	public String getText() {
		return text;
	}

	/**
	 * 设置进度条text
	 */
	public void setText(String text) {
		this.text = text;
		invalidate();
	}
}
