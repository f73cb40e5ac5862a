/*
 * Makes a frame layout square by measuring it normally and then forcing its height to the measured
 * width, which suits grid cells whose width is set by the parent.
 */
package me.nereo.fund_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形的FrameLayout
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children were measured with the original height spec, so they may not fill the squared
        // height.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

    }
}
