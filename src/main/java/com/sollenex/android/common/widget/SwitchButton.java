/*
 * Draws an on/off switch from one float, progress, which runs from 0 (off) to 1 (on): onDraw
 * blends the track color and places the thumb from it. setChecked slides progress towards the new
 * state, while the Immediately setters set it directly. The NoEvent setters use the stored
 * listener copy to clear and then restore the CompoundButton listener around the change.
 */
package com.sollenex.android.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track with a round thumb that slides to the right when checked.
 * A tap toggles it and tells the OnCheckedChangeListener; the "NoEvent" setters change it
 * without telling, the "Immediately" ones without the slide.
 */
public class SwitchButton extends CompoundButton {

    private static final int TRACK_ON = 0xFF1A6DE0;
    private static final int TRACK_OFF = 0xFFD2D4D9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int defaultWidth;
    private final int defaultHeight;
    private OnCheckedChangeListener listener;
    /**
     * 0 is off and 1 is on; values in between are frames of the slide.
     */
    private float progress;
    private ValueAnimator animator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultWidth = dp(44);
        defaultHeight = dp(26);
        setClickable(true);
        setBackground(null);
        // Read after super, so the thumb starts wherever the checked state set during the
        // CompoundButton constructor puts it, with no slide.
        progress = isChecked() ? 1 : 0;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept so the NoEvent setters can restore it after clearing it.
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Taken before super changes the state, so setting the same state again starts no slide.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed) {
            animateTo(checked ? 1 : 0);
        }
    }

    /** Changes the state at once, without the slide. */
    public void setCheckedImmediately(boolean checked) {
        super.setChecked(checked);
        // Cancelled first so that a slide still running cannot overwrite the progress set next.
        stopAnimation();
        progress = checked ? 1 : 0;
        invalidate();
    }

    /** Changes the state at once and tells no listener. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(listener);
    }

    /** Changes the state, with the slide, and tells no listener. */
    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedWithoutAni(boolean checked) {
        setCheckedImmediately(checked);
    }

    private void animateTo(float target) {
        stopAnimation();
        // When not attached to a window, progress jumps straight to the end value with no
        // animation.
        if (!isAttachedToWindow()) {
            progress = target;
            invalidate();
            return;
        }
        // Starts from the current progress, so a switch reversed mid-slide moves back from where
        // the thumb is now.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(defaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2;
        rect.set(left, top, left + width, top + height);
        paint.setColor(isEnabled() ? blend(TRACK_OFF, TRACK_ON, progress) : TRACK_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float inset = height / 10;
        // The thumb centre moves from left+radius to left+width-radius. In a 44 by 26 track the
        // radius is 13 and the thumb travels 18, drawn with radius 13 - 2.6 = 10.4.
        float thumbX = left + radius + (width - 2 * radius) * progress;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(thumbX, top + radius, radius - inset, paint);
    }

    private static int blend(int from, int to, float fraction) {
        // Each channel is interpolated linearly; >>> stops the alpha byte from sign-extending.
        // Halfway, red goes 210 + (26 - 210) * 0.5 = 118.
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * fraction);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * fraction);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * fraction);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
