package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb. With a state listener set, a tap
 * flips the switch first and then tells the listener the new state (the listener may set it back);
 * without one, a tap only reaches the click listener, which sets the state itself.
 */
public class SwitchView extends View {

    public interface SwitchStateListener {
        void onSwitchOn(SwitchView view);

        void onSwitchOff(SwitchView view);
    }

    private static final int COLOR_ON = 0xFF1E88E5;
    private static final int COLOR_OFF = 0xFFD2D4D9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private SwitchStateListener stateListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        if (this.opened != opened) {
            this.opened = opened;
            invalidate();
        }
    }

    public void setOnStateChangedListener(SwitchStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public boolean performClick() {
        if (stateListener != null) {
            setOpened(!opened);
            if (opened) {
                stateListener.onSwitchOn(this);
            } else {
                stateListener.onSwitchOff(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        track.set(0, 0, w, h);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        float radius = h / 2 - h / 10;
        canvas.drawCircle(opened ? w - h / 2 : h / 2, h / 2, radius, paint);
    }
}
