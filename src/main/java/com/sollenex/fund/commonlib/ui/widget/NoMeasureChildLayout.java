/*
 * Sizes itself only from exact specs and measures to zero otherwise. It forces its first child to
 * the parent's already-measured width and height, while later children get this layout's own
 * incoming specs. The first child's size therefore relies on the parent, which must be a
 * ViewGroup, having a measured size before this onMeasure runs.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NoMeasureChildLayout extends FrameLayout {
    public NoMeasureChildLayout(Context context) {
        super(context);
    }

    public NoMeasureChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoMeasureChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY keeps the spec size; every other mode yields 0, e.g. wrap_content with an
        // AT_MOST 600 spec gives min(0, 600) = 0.
        int measuredWidth = resolveMeasureSize(widthMeasureSpec);
        int measuredHeight = resolveMeasureSize(heightMeasureSpec);


        View child = getChildAt(0);

        // Reading the parent's measured size lets the first child exceed this layout, e.g. a
        // zero-height layout in a 1080x600 parent still measures its first child at 1080x600.
        int widthSpec = MeasureSpec.makeMeasureSpec(getParentWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getParentHeight(), MeasureSpec.EXACTLY);

        // the first child takes the parent's full size
        measureChild(child, widthSpec, heightSpec);

        // Remaining children are measured against the unchanged incoming specs, as a plain
        // FrameLayout would.
        for (int i = 1; i < getChildCount(); i++)
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    protected int resolveMeasureSize(int origMeasureSpec) {
        int specMode = MeasureSpec.getMode(origMeasureSpec);
        int specSize = MeasureSpec.getSize(origMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        } else if (specMode == MeasureSpec.AT_MOST) { // wrap_content
            return Math.min(0, specSize);
        } else {
            return  0;
        }
    }

    private int getParentHeight() {
        return ((ViewGroup) getParent()).getMeasuredHeight();
    }

    private int getParentWidth() {
        return ((ViewGroup) getParent()).getMeasuredWidth();
    }
}
