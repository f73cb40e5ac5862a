/*
 * Draws an analog clock face as a stroked white circle with an hour hand and a minute hand, but
 * the time shown is simulated and not read from the system clock. Every 15 ms a Handler callback
 * moves the clock forward one minute and requests a redraw. Ticking first starts in init during
 * construction. It is cleared and restarted on attach and cleared on detach, so only one chain of
 * posted callbacks runs while the view is in a window.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.sollenex.android.base.util.DensityUtils;

public class ClockView extends View {

    private int hours, minutes;
    private Paint paint;
    private int strokeWidth;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the view; removeCallbacksAndMessages(null) drops every pending tick.
     */
    private final Handler handler = new Handler();

    public ClockView(Context context) {
        super(context);
        init();
    }

    public ClockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops the chain that init started, so the restart below leaves exactly one loop running.
        handler.removeCallbacksAndMessages(null);
        startTicking();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        strokeWidth = (int) DensityUtils.dp2px(1.5f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        startTicking();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the width is used, so the face assumes a square view; for example, width 100 with a
        // 3 px stroke gives radius 47 and center 50.
        int radius = (getWidth() - strokeWidth * 2) / 2;
        float centerX, centerY;
        centerX = centerY = radius + strokeWidth;

        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.save();
        canvas.rotate(getMinuteRotation(), centerX, centerY);
        // The end y is an absolute canvas coordinate, and radius / 3 is integer division: with
        // radius 47 it is 15 * 1.5 = 22.5, so the hand is 27.5 px long and points up before
        // rotation.
        canvas.drawLine(centerX, centerY, centerX, radius / 3 * 1.5f, paint);
        canvas.restore();
        canvas.save();
        canvas.rotate(getHourRotation(), centerX, centerY);
        canvas.drawLine(centerX, centerY, centerX, radius / 3 * 2, paint);
        canvas.restore();
    }

    private void advanceTime() {
        minutes++;
        if (minutes == 60) {
            minutes = 0;
            hours++;
            hours = hours % 12;
        }
    }

    private float getHourRotation() {
        // Example: hours 3 and minutes 30 give 15 / 12 * 360 % 360 = 90, plus 30 / 60 * 30 = 15,
        // so 105 degrees.
        return (hours + 12) / 12f * 360 % 360 + minutes / 60f * 360 / 12;
    }

    private float getMinuteRotation() {
        return minutes / 60f * 360;
    }

    private void startTicking() {
        advanceTime();
        invalidate();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTicking();
            }
        }, 15);
    }
}
