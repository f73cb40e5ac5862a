/*
 * Stand-in for RollingTextView of the RollingTextView library (com.yy.mobile:rollingtextview), which
 * the app keeps under this package and no registry serves. A small working replacement with the
 * called members only: it draws its text in one line and, when the text changes, rolls each
 * column from the old character to the new one (through the characters of the char order between
 * them) over the animation's duration. Columns are aligned to the right, as numbers are.
 */
package com.sollenex.android.community.home.hot.view.rollingtext;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;

import com.sollenex.android.community.home.hot.view.rollingtext.strategy.CharStrategy;

public class RollingTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder charOrder = new StringBuilder();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private CharStrategy charStrategy;
    private CharSequence text = "";
    private CharSequence oldText = "";
    private float progress = 1f;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()));
        paint.setColor(0xFF000000);
        animator.setDuration(750L);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        setText(text, true);
    }

    /** Without animation (or without a char strategy) the new text shows at once. */
    public void setText(CharSequence text, boolean animate) {
        CharSequence next = text == null ? "" : text;
        animator.cancel();
        oldText = this.text;
        this.text = next;
        if (animate && charStrategy != null && !next.toString().contentEquals(oldText)) {
            progress = 0f;
            animator.start();
        } else {
            progress = 1f;
        }
        requestLayout();
        invalidate();
    }

    public void addCharOrder(CharSequence order) {
        charOrder.append(order);
    }

    public void setCharStrategy(CharStrategy strategy) {
        charStrategy = strategy;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setTextSize(int unit, float size) {
        paint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    private int columns() {
        return Math.max(text.length(), oldText.length());
    }

    /** The character of s in column i of n right-aligned columns, or ' ' where s is shorter. */
    private static char charAt(CharSequence s, int i, int n) {
        int k = i - (n - s.length());
        return k >= 0 ? s.charAt(k) : ' ';
    }

    private float columnWidth(int i, int n) {
        float w = Math.max(paint.measureText(String.valueOf(charAt(text, i, n))),
                paint.measureText(String.valueOf(charAt(oldText, i, n))));
        return progress >= 1f && charAt(text, i, n) == ' ' ? 0f : w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = columns();
        float width = 0f;
        for (int i = 0; i < n; i++) {
            width += Math.max(paint.measureText(String.valueOf(charAt(text, i, n))),
                    paint.measureText(String.valueOf(charAt(oldText, i, n))));
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        int w = (int) Math.ceil(width) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = getPaddingTop() - fm.ascent;
        int n = columns();
        float total = 0f;
        for (int i = 0; i < n; i++) {
            total += columnWidth(i, n);
        }
        float x = getWidth() - getPaddingRight() - total;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int i = 0; i < n; i++) {
            char from = charAt(oldText, i, n);
            char to = charAt(text, i, n);
            String steps = steps(from, to);
            // The column has moved (steps.length() - 1) * progress lines up.
            float offset = (steps.length() - 1) * progress;
            for (int k = 0; k < steps.length(); k++) {
                canvas.drawText(steps, k, k + 1, x, baseline + (k - offset) * lineHeight, paint);
            }
            x += columnWidth(i, n);
        }
        canvas.restore();
    }

    /** The characters a column passes from one to the other: the run of the char order between them when both stand in it. */
    private String steps(char from, char to) {
        if (from == to || progress >= 1f) {
            return String.valueOf(to);
        }
        int a = charOrder.indexOf(String.valueOf(from));
        int b = charOrder.indexOf(String.valueOf(to));
        if (a < 0 || b < 0) {
            return "" + from + to;
        }
        StringBuilder sb = new StringBuilder();
        int step = b > a ? 1 : -1;
        for (int k = a; k != b + step; k += step) {
            sb.append(charOrder.charAt(k));
        }
        return sb.toString();
    }
}
