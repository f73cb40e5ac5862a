package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.a.b.c;

/**
 * Stand-in for the obfuscated GraphicalView of the chart library fork the older quote screen
 * draws with (an AChartEngine-like library, not served; under the name the code calls): draws
 * one price line over the view, and the day's alarm line (last close) when set; maps points to
 * the screen and a touch to the nearest point.
 */
public class b_2 extends View {
    private final double[] xs;
    private final double[] ys;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint alarm = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean dayAlarmLine;
    private double alarmValue;
    private float touchX = -1;

    /**
     * The chart of these points (x and y of each), its line in this colour.
     */
    public b_2(Context context, double[] xs, double[] ys, int color) {
        super(context);
        this.xs = xs;
        this.ys = ys;
        line.setColor(color);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2);
        alarm.setColor(Color.GRAY);
        alarm.setStrokeWidth(1);
        setMinimumHeight((int) (160 * context.getResources().getDisplayMetrics().density));
    }

    public void setIsDayAlarmLine(boolean show) {
        this.dayAlarmLine = show;
        invalidate();
    }

    /**
     * The value the alarm line is drawn at.
     */
    public void a(double value) {
        this.alarmValue = value;
        invalidate();
    }

    /**
     * The point nearest to the last touch, or null before any touch.
     */
    public c a(int height) {
        if (touchX < 0 || xs.length == 0) {
            return null;
        }
        int nearest = 0;
        for (int i = 1; i < xs.length; i++) {
            if (Math.abs(screenX(xs[i]) - touchX) < Math.abs(screenX(xs[nearest]) - touchX)) {
                nearest = i;
            }
        }
        return new c(nearest);
    }

    /**
     * The screen position (x, y) of a point (x, value).
     */
    public double[] a(double[] point) {
        return new double[]{screenX(point[0]), screenY(point[1])};
    }

    /**
     * The left and right ends of the plot, where horizontal lines start and end.
     */
    public int[] getHorizonalLineStartAndEnd() {
        return new int[]{getPaddingLeft(), getWidth() - getPaddingRight()};
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchX = event.getX();
        return super.dispatchTouchEvent(event);
    }

    private double minX() {
        return xs.length == 0 ? 0 : xs[0];
    }

    private double maxX() {
        return xs.length == 0 ? 1 : xs[xs.length - 1];
    }

    private double[] yRange() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double y : ys) {
            min = Math.min(min, y);
            max = Math.max(max, y);
        }
        if (dayAlarmLine) {
            min = Math.min(min, alarmValue);
            max = Math.max(max, alarmValue);
        }
        if (min > max) {
            return new double[]{0, 1};
        }
        return min == max ? new double[]{min - 1, max + 1} : new double[]{min, max};
    }

    private float screenX(double x) {
        double span = maxX() - minX();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return (float) (getPaddingLeft() + (span == 0 ? 0 : (x - minX()) / span * width));
    }

    private float screenY(double y) {
        double[] range = yRange();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return (float) (getPaddingTop() + (range[1] - y) / (range[1] - range[0]) * height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        for (int i = 0; i < xs.length; i++) {
            if (i == 0) {
                path.moveTo(screenX(xs[i]), screenY(ys[i]));
            } else {
                path.lineTo(screenX(xs[i]), screenY(ys[i]));
            }
        }
        canvas.drawPath(path, line);
        if (dayAlarmLine) {
            float y = screenY(alarmValue);
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, alarm);
        }
    }
}
