/*
 * Shrinks a single-line, end-ellipsized text view's font so its text fits the width it can use.
 * Construction copies the view's paint into two private paints, sets the font weight from
 * attributes, and the measuring paint then takes that typeface. Each text change and each width
 * change calls fitTextSize. fitTextSize works out the usable width, from the view itself or from a
 * non-wrapping ancestor, and then steps the size down one dp at a time from the maximum. The
 * chosen size is applied in pixels, and an optional gravity is applied with it.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.stockmodule.R;

/**
 * 自适应宽度的TextView
 */

public class AutoAdjustSizeTextView extends AppCompatTextView {
    /**
     * Used only for measuring candidate sizes during fitting, so the view's own paint is never
     * changed while trying sizes.
     */
    private Paint adjustPaint;
    /**
     * Snapshot of the view's paint at construction; later fits change only the view's paint, so
     * this keeps the starting text size.
     */
    private Paint originPaint;
    private float density;
    private float minTextSize;
    private float maxTextSize;
    private int redundantGap;
    /**
     * Font weight: 0 is bold, 1 medium, 2 regular (the default); any other value leaves the
     * current typeface unchanged.
     */
    private int dinType = 2;
    private int resizeGravity = Gravity.NO_GRAVITY;

    public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initPaints must run first, because it sets minTextSize to 21 and loadAttributes then
        // replaces that with the XML value.
        initPaints();

        loadAttributes(attrs);
    }


    private void loadAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DINTextView, 0, 0);
        dinType = ta.getInt(R.styleable.DINTextView_din_typeface, dinType);
        ta.recycle();

        ta = getContext().obtainStyledAttributes(attrs, R.styleable.AutoAdjustSizeTextView, 0, 0);
        // Read as whole pixels; without the attribute the minimum stays 21 px.
        minTextSize = ta.getDimensionPixelSize(R.styleable.AutoAdjustSizeTextView_autoMinTextSize, 21);
        ta.recycle();

        switch (dinType) {
            case 0:
                FontManager.applyBoldFont(getContext(), this);
                break;
            case 1:
                FontManager.applyMediumFont(getContext(), this);
                break;
            case 2:
                FontManager.applyRegularFont(getContext(), this);
                break;
            default:
                break;
        }

        // The copied paints must take the typeface FontManager just applied, otherwise text is
        // measured with a different font than the one drawn.
        adjustPaint.setTypeface(getPaint().getTypeface());
        originPaint.setTypeface(getPaint().getTypeface());
    }

    public void setDinType(int type) {
        this.dinType = type;

        switch (dinType) {
            case 0:
                FontManager.applyBoldFont(getContext(), this);
                break;
            case 1:
                FontManager.applyMediumFont(getContext(), this);
                break;
            case 2:
                FontManager.applyRegularFont(getContext(), this);
                break;
            default:
                break;
        }

        adjustPaint.setTypeface(getPaint().getTypeface());
        originPaint.setTypeface(getPaint().getTypeface());
    }

    private void initPaints() {
        adjustPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        adjustPaint.set(this.getPaint());
        originPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        originPaint.set(this.getPaint());

        // The starting XML text size is the upper bound for fitting, capped at 150 px.
        maxTextSize = this.getTextSize();
        if (maxTextSize >= 150) {
            maxTextSize = 150f;
        }
        minTextSize = 21f;

        density = getContext().getResources().getDisplayMetrics().density;

        // The integer cast drops the fraction, e.g. density 2.75 gives (int) 4.125 = 4 px.
        redundantGap = (int) (3 * density / 2);

        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setMaxTextSize(float maxTextSize) {
        // Pixels; this only takes effect at the next text or width change.
        this.maxTextSize = maxTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    public void setRedundantGap(int gap) {
        this.redundantGap = gap;
    }

    public void setResizeGravity(int resizeGravity) {
        this.resizeGravity = resizeGravity;
    }

    private void fitTextSize(String text, int viewWidth, int viewHeight) {
        // With both sizes zero (before layout), textSize stays 0 and nothing is applied. With only
        // a height, the maximum is applied without measuring.
        float textSize = (viewWidth > 0 || viewHeight > 0) ? maxTextSize : 0;
        if (viewWidth > 0) {
            // The usable text width excludes this view's padding and the compound drawables.
            int avaliableWidth = viewWidth - this.getPaddingLeft() - this.getPaddingRight() - getDrawableWidth();
            adjustPaint.setTextSize(textSize);
            // Leaves redundantGap unused, 1.5 dp by default; e.g. density 3 gives (int) 4.5 = 4 px.
            // Shrinks by one dp per step and clamps at minTextSize; e.g. max 48, density 3, min 21
            // tries 48, 45 … 24, then stops at 21.
            while ((textSize > minTextSize) && (adjustPaint.measureText(text) > avaliableWidth - redundantGap)) {
                textSize -= density;
                if (textSize <= minTextSize) {
                    textSize = minTextSize;
                    break;
                }
                adjustPaint.setTextSize(textSize);
            }
        }
        if (textSize > 0) {
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Setting the size in pixels avoids scaling a second time by the density.
            this.requestLayout();
            if (resizeGravity != Gravity.NO_GRAVITY) {
                this.setGravity(resizeGravity);
            }
        }
    }

    /**
     * Sums the widths of the left and right compound drawables, and adds the drawable padding even
     * when none is set.
     */
    private int getDrawableWidth() {
        Drawable[] drawables = getCompoundDrawables();
        int drawableWidth = 0;
        for (int i = 0; i < drawables.length; i += 2) {
            Drawable d = drawables[i];
            if (d != null) {
                drawableWidth += d.getBounds().right - d.getBounds().left;
            }
        }
        return drawableWidth + getCompoundDrawablePadding();
    }

    private int getDrawableHeight() {
        Drawable[] drawables = getCompoundDrawables();
        int drawableHeight = 0;
        for (Drawable d : drawables) {
            if (d != null) {
                drawableHeight = d.getBounds().bottom - d.getBounds().top;
            }
        }
        return drawableHeight + getCompoundDrawablePadding();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every text update refits, starting again from maxTextSize, so text that gets shorter can
        // grow back.
        fitTextSize(text.toString(), getAvailableWidth(), getAvailableHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only width changes refit; a change in height alone keeps the current size.
        if (w != oldw) {
            // size changed
            fitTextSize(getText().toString(), getAvailableWidth(), getAvailableHeight());
        }
    }

    private int getAvailableWidth() {
        if (getWidth() <= 0) {
            return 0;
        }
        int validWidth = getWidth();
        int paddingWidth = 0;
        // A wrap_content view grows with its text, so the limit comes from the nearest ancestor
        // that does not wrap, or the last ViewGroup reached. That width is reduced by the
        // horizontal padding of every parent climbed; this view's own padding is removed when
        // fitting. E.g. a wrapping parent with 8+8 and a 300 px grandparent with 10+10 give
        // 300 - 36 = 264.
        if (this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ViewGroup parent = ((ViewGroup) this.getParent());
            paddingWidth += parent.getPaddingLeft() + parent.getPaddingRight();
            while (parent.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT &&
                    parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) parent.getParent();
                paddingWidth += parent.getPaddingLeft() + parent.getPaddingRight();
            }
            validWidth = parent.getWidth() - paddingWidth;
        }
        return validWidth;
    }

    /**
     * Mirrors getAvailableWidth, but it also subtracts this view's own vertical padding.
     * fitTextSize uses the result only to check whether it is positive.
     */
    private int getAvailableHeight() {
        if (getHeight() <= 0) {
            return 0;
        }
        int validHeight = getHeight();
        int paddingHeight = this.getPaddingTop() + this.getPaddingBottom();
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            ViewGroup parent = ((ViewGroup) this.getParent());
            paddingHeight += parent.getPaddingTop() + parent.getPaddingBottom();
            while (parent.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT &&
                    parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) parent.getParent();
                paddingHeight += parent.getPaddingTop() + parent.getPaddingBottom();
            }
            validHeight = parent.getHeight() - paddingHeight;
        }
        return validHeight;
    }

    /**
     * Its text size is never changed by fitting, so callers get the size the view had when it was
     * built.
     */
    public Paint getOriginPaint() {
        return originPaint;
    }
}
