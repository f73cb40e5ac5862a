// Stand-in for the SuperPlayer UI's seek bar (Tencent's SuperPlayer TCPointSeekBar, which the app
// keeps under its own package and no registry serves): a plain bar with long progress and max, an
// optional thumb, and drag reporting to its listener; the key-frame points are drawn as dots on the
// bar, and taps report no point.
package com.sollenex.android.live.superplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tapping a key frame's mark never reports a point here, because setOnPointClickListener discards
 * its listener. The SuperPlayer bar passes a tapped mark on to onSeekBarPointClick.
 */
public class TCPointSeekBar extends View {

    /** What a drag on the bar tells its owner. */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(TCPointSeekBar seekBar, long progress, boolean fromUser);

        void onStartTrackingTouch(TCPointSeekBar seekBar);

        void onStopTrackingTouch(TCPointSeekBar seekBar);
    }

    /** A key frame's mark: its position on the bar (of max) and colour. */
    public static class PointParams {
        final int progress;
        final int color;

        public PointParams(int progress, int color) {
            this.progress = progress;
            this.color = color;
        }
    }

    /** Told when a key frame's mark is tapped. */
    public interface OnSeekBarPointClickListener {
        void onSeekBarPointClick(View view, int position);
    }

    private java.util.List<PointParams> points = new java.util.ArrayList<>();

    public void setPointList(java.util.List<PointParams> points) {
        this.points = points;
        invalidate();
    }

    public void setOnPointClickListener(OnSeekBarPointClickListener listener) {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long progress;
    private long max = 100;
    private boolean showThumb = true;
    private OnSeekBarChangeListener listener;

    public TCPointSeekBar(Context context) {
        super(context);
    }

    public TCPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TCPointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = Math.max(max, 0);
        invalidate();
    }

    public void setShowThumbView(boolean show) {
        showThumb = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float stroke = Math.max(2f, getHeight() / 8f);
        float x = max > 0 ? getWidth() * (float) progress / max : 0;
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#66FFFFFF"));
        canvas.drawLine(0, cy, getWidth(), cy, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(0, cy, x, cy, paint);
        for (PointParams point : points) {
            paint.setColor(point.color);
            canvas.drawCircle(max > 0 ? getWidth() * (float) point.progress / max : 0, cy, stroke, paint);
        }
        paint.setColor(Color.WHITE);
        if (showThumb) {
            canvas.drawCircle(x, cy, stroke * 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showThumb || getWidth() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    private void trackTo(float x) {
        setProgress((long) (max * Math.max(0f, Math.min(1f, x / getWidth()))));
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }
}
