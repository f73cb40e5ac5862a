/*
 * Keeps the last requested size in textSize as a baseline and shrinks from it during layout. Text
 * changes, size changes and setMinTextSize mark needsResize. onLayout then measures the space
 * inside the compound padding, and resizeText steps the size down until fits passes or the minimum
 * is reached. Shrinking goes through super.setTextSize so the baseline is not overwritten, and
 * resetTextSize restores the baseline before new text is fitted.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text, step by step down to a minimum size (in pixels), until the
 * text fits the view's bounds. The size set last through setTextSize is the size it starts from.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /** Told each time the text size is changed to fit. */
    public interface OnResizeListener {
        void onResize(TextView textView, float oldSize, float newSize);
    }

    /**
     * The default floor, in pixels, and the amount each shrink step takes off.
     */
    private static final float MIN_TEXT_SIZE = 20;
    private static final float STEP = 1;

    private OnResizeListener textResizeListener;
    private boolean needsResize = false;
    /**
     * The baseline size in pixels; only the constructor and the overridden setTextSize methods
     * change it.
     */
    private float textSize;
    private float minTextSize = MIN_TEXT_SIZE;
    /**
     * Mirrors the values given to setLineSpacing, so multi-line measuring uses the same spacing as
     * drawing.
     */
    private float spacingMult = 1.0f;
    private float spacingAdd = 0.0f;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        needsResize = true;
        // New text starts again from the baseline size, so shorter text can grow back instead of
        // keeping an earlier shrink.
        resetTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    public void setOnResizeListener(OnResizeListener listener) {
        textResizeListener = listener;
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        textSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        textSize = getTextSize();
        needsResize = true;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    /** The smallest size, in pixels, the text may shrink to. */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        needsResize = true;
        requestLayout();
        invalidate();
    }

    /** Goes back to the size set last, before any shrinking. */
    public void resetTextSize() {
        // A zero baseline, as before the constructor has stored one, is never applied.
        if (textSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            // Compound padding includes any compound drawables, so the limits are the area the
            // text really has.
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Fits the text to the view's current size now, as onLayout does after a change.
     */
    public void resizeText() {
        resizeText(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop());
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || textSize == 0) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float oldTextSize = getTextSize();
        float targetTextSize = textSize;
        boolean singleLine = getMaxLines() == 1;
        // E.g. baseline 40, minimum 20, text that fits from 33: the sizes 40, 39 … 33 are tried
        // and the loop stops at 33. Math.max clamps the last step, so with baseline 21 and minimum
        // 20.5 it tries 20.5. If the text still does not fit at the minimum, the minimum is used
        // anyway.
        while (targetTextSize > minTextSize && !fits(text, paint, width, height, targetTextSize, singleLine)) {
            targetTextSize = Math.max(targetTextSize - STEP, minTextSize);
        }
        if (targetTextSize != oldTextSize) {
            // super is called so the override does not reset textSize to the shrunk value.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            if (textResizeListener != null) {
                textResizeListener.onResize(this, oldTextSize, targetTextSize);
            }
        }
        // Reached only past the early return; empty text or zero space leaves the flag set for a
        // later layout.
        needsResize = false;
    }

    private boolean fits(CharSequence text, TextPaint paint, int width, int height, float size, boolean singleLine) {
        paint.setTextSize(size);
        if (singleLine) {
            // Single-line text is checked by width alone, since it does not wrap.
            return paint.measureText(text, 0, text.length()) <= width;
        }
        // Multi-line text is wrapped at the width with the stored spacing and includePad true. It
        // fits when the wrapped height is within the limit.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                spacingMult, spacingAdd, true);
        return layout.getHeight() <= height;
    }
}
