/*
 * Lays children out left to right in rows, starting a new row whenever the next child would pass
 * the available width, and can center each row horizontally. onMeasure measures every visible
 * child, splits the children into rows, and caches each row's children, height and width in three
 * parallel lists. onLayout reads those lists back, so it depends on a preceding measure pass.
 * Children must carry this class's margin-aware LayoutParams, which the generate and check
 * overrides enforce. A touch that starts on any child is claimed by this layout.
 */
package com.sollenex.android.stockmodule.quotecenter.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StrategyFlowLayout extends ViewGroup {

    private boolean centerHorizontal = false;
    /**
     * Parallel lists filled by onMeasure, where entry i of each list describes row i. Row widths
     * include the horizontal padding.
     */
    private List<List<View>> lineViews;
    private List<Integer> lineHeights;
    private List<Integer> lineWidths;
    private Context context;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return createLayoutParams(attributeSet);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams layoutParams) {
        return convertLayoutParams(layoutParams);
    }

    /**
     * Because this rejects other param types, ViewGroup converts foreign params through
     * generateLayoutParams when a child is added, so the casts in onMeasure and onLayout hold.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof LayoutParams;
    }

    public StrategyFlowLayout(Context context) {
        super(context);
        lineViews = new ArrayList<>();
        lineHeights = new ArrayList<>();
        lineWidths = new ArrayList<>();

        this.context = context;
    }

    public StrategyFlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        lineViews = new ArrayList<>();
        lineHeights = new ArrayList<>();
        lineWidths = new ArrayList<>();

        this.context = context;
    }

    public StrategyFlowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        lineViews = new ArrayList<>();
        lineHeights = new ArrayList<>();
        lineWidths = new ArrayList<>();

        this.context = context;
    }

    protected LayoutParams createDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both dimensions.
        return new LayoutParams(-2, -2);
    }

    public LayoutParams createLayoutParams(AttributeSet attributeSet) {
        return new LayoutParams(getContext(), attributeSet);
    }

    protected LayoutParams convertLayoutParams(android.view.ViewGroup.LayoutParams layoutParams) {
        // Only width and height are carried over; margins in the given params are not.
        return new LayoutParams(layoutParams.width, layoutParams.height);
    }

    public void setCenterHorizontal(boolean centerHorizontal) {
        // XOR is true only when the value changes, so setting the same value skips the relayout.
        if (this.centerHorizontal ^ centerHorizontal) {
            this.centerHorizontal = centerHorizontal;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a provisional size, which the setMeasuredDimension call at the end
        // replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        lineViews.clear();
        lineHeights.clear();
        lineWidths.clear();
        List<View> lineList = new ArrayList<>();
        int childCount = getChildCount();
        // Row width starts at the horizontal padding, so the wrap test compares padding plus
        // children against the full spec width.
        int lineWidth = horizontalPadding;
        int maxWidth = lineWidth;
        int totalHeight = verticalPadding;
        int lineHeight = 0;
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != View.GONE) {
                LayoutParams layoutParams = (LayoutParams) childAt.getLayoutParams();
                int horizontalMargin = layoutParams.rightMargin + layoutParams.leftMargin;
                int verticalMargin = layoutParams.topMargin + layoutParams.bottomMargin;
                // Each child's spec subtracts this layout's padding and the child's margins from
                // the parent spec. Heights are measured against the whole parent spec, not against
                // what the rows above have used.
                childAt.measure(getChildMeasureSpec(widthMeasureSpec, horizontalPadding + horizontalMargin, layoutParams.width),
                        getChildMeasureSpec(heightMeasureSpec, verticalPadding + verticalMargin, layoutParams.height));
                int measuredWidth = childAt.getMeasuredWidth() + horizontalMargin;
                int measuredHeight = childAt.getMeasuredHeight() + verticalMargin;
                // 当前行放不下时换行
                if (lineWidth + measuredWidth > widthSize) {
                    maxWidth = Math.max(maxWidth, lineWidth);
                    totalHeight += lineHeight;
                    lineHeights.add(Integer.valueOf(lineHeight));
                    lineWidths.add(Integer.valueOf(lineWidth));
                    lineViews.add(lineList);
                    lineList = new ArrayList<>();
                    lineWidth = horizontalPadding;
                    lineHeight = 0;
                }
                lineWidth += measuredWidth;
                lineHeight = Math.max(lineHeight, measuredHeight);
                lineList.add(childAt);
            }
        }
        // The last row is never closed inside the loop, so it is committed here. With no visible
        // children this records one empty row, and the size is padding only.
        maxWidth = Math.max(maxWidth, lineWidth);
        totalHeight += lineHeight;
        lineHeights.add(Integer.valueOf(lineHeight));
        lineWidths.add(Integer.valueOf(lineWidth));
        lineViews.add(lineList);
        // Only EXACTLY uses the spec size; AT_MOST and UNSPECIFIED both report the content size,
        // padding included.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : maxWidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int width = getWidth() - paddingLeft - paddingRight;
        int size = lineViews.size();
        for (int lineIndex = 0; lineIndex < size; lineIndex++) {
            List<View> lineChildren = lineViews.get(lineIndex);
            int lineHeight = lineHeights.get(lineIndex).intValue();
            // Centering splits the row's spare content width evenly. Example: getWidth 300 with 10
            // padding on each side leaves 280, and a row width of 220 holds 200 of children, so
            // the row starts at (280 - 200) / 2 + 10 = 50.
            int lineLeft = centerHorizontal
                    ? (width - (lineWidths.get(lineIndex).intValue() - paddingLeft - paddingRight)) / 2 + paddingLeft
                    : paddingLeft;
            for (int childIndex = 0; childIndex < lineChildren.size(); childIndex++) {
                View child = lineChildren.get(childIndex);
                // Rows hold only children that were visible at measure time, and visibility is
                // checked again here.
                if (child.getVisibility() != View.GONE) {
                    LayoutParams childParams = (LayoutParams) child.getLayoutParams();
                    int left = childParams.leftMargin + lineLeft;
                    // Children sit at the top of their row plus their top margin; paddingTop is
                    // reused here as the running top of the current row.
                    int top = childParams.topMargin + paddingTop;
                    // 处理边界超出情况
                    int right = Math.min(left + child.getMeasuredWidth(), getWidth() - paddingRight - childParams.rightMargin);
                    int bottom = Math.min(top + child.getMeasuredHeight(), getHeight() - paddingBottom - childParams.bottomMargin);
                    child.layout(left, top, right, bottom);
                    // Advances by the unclipped measured width plus both margins, so clipping one
                    // child does not shift the children after it.
                    lineLeft += child.getMeasuredWidth() + childParams.rightMargin + childParams.leftMargin;
                }
            }
            paddingTop += lineHeight;
        }
    }

    /**
     * 按下位置落在子 View 上时消费该事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getX and getY are in this view's coordinates, the same space getHitRect reports child
        // frames in, so no conversion is needed. Returning true on the down event makes this view
        // receive the rest of the gesture, while a down that misses every child goes to
        // View.onTouchEvent.
        if( event.getAction() == MotionEvent.ACTION_DOWN ){
            float curX = event.getX();
            float curY = event.getY();
            Rect hitRect = new Rect();
            for ( int i=0; i<getChildCount(); i++ ) {
                View v = getChildAt(i);
                v.getHitRect(hitRect);
                if(hitRect.contains((int) curX, (int) curY)){
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public static class LayoutParams extends android.view.ViewGroup.MarginLayoutParams {
        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
