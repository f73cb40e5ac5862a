/*
 * A DIN TextView that picks the largest text size, from its starting size down to minTextSize, at
 * which its single line fits the width inside its padding. It re-fits when the text changes or the
 * width changes. Before layout the width is 0, so the size-change pass does the first fit.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.DINTextView;

/**
 * 仅限单行文字的TextView，随长度改变字体大小
 *
 */
public class SingleLineAutoResizeTextView extends DINTextView {
    private Paint measurePaint;
    private int minTextSize;
    private int maxTextSize;
    private int stepSize;

    public SingleLineAutoResizeTextView(Context context) {
        super(context);
        initAutoSize();
    }

    public SingleLineAutoResizeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAutoSize();
    }

    private void initAutoSize() {
        stepSize = (int) DisplayUtils.dipToPxFloat(1);
        // A copy of the view's paint keeps the typeface for measuring without disturbing the drawn
        // text.
        measurePaint = new Paint(getPaint());
        measurePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The size at construction, including any set from XML, is the upper bound; minTextSize
        // stays 0 until it is set.
        maxTextSize = (int) getTextSize();
    }

    public void setMinTextSize(int minTextSize) {
        this.minTextSize = minTextSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        autoSizeText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            // 固定宽度尺寸发生变化时需要先调整
            autoSizeText(getText().toString(),w);
        }
    }

    /**
     * 测量适宜字号
     * @param cs 文案
     * @param width 宽度
     */
    private void autoSizeText(String cs, int width) {
        if (width <= 0) {
            // ignore empty width
            return;
        }
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        float contentWidth = (float) maxTextSize;
        measurePaint.setTextSize(contentWidth);
        // Steps down by about 1dp per pass and clamps at minTextSize: with max 40, step 3 and min
        // 30, the sizes go 40, 37, 34, 31, then 28 clamps to 30.
        while (contentWidth > minTextSize && measurePaint.measureText(cs) > availableWidth) {
            contentWidth -= stepSize;
            if (contentWidth <= minTextSize) {
                // smaller than minTextSize, lock in minTextSize
                contentWidth = minTextSize;
                break;
            }
            measurePaint.setTextSize(contentWidth);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, contentWidth);
    }
}
