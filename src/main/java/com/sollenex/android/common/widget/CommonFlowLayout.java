/*
 * Measures and places its children in rows. onMeasure and onLayout walk the children in the same
 * order with the same wrapping test, so the rows they form match. onMeasure counts every row but
 * adds height only for rows up to maxLines, and tells the listener whether the row count exceeds
 * collapsedLines. onLayout gives children beyond maxLines an empty frame. Gone children take no
 * space in either pass.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new line when a line is full, and shows at
 * most maxLines lines (children past them are not shown). The listener hears whether the children
 * need more lines than the collapsed count (the smallest maxLines set), i.e. whether an
 * expand/retract control has anything to do.
 */
public class CommonFlowLayout extends ViewGroup {

    public interface OnExpandableChangedListener {
        void onExpandableChanged(boolean expandable);
    }

    private int maxLines = Integer.MAX_VALUE;
    /**
     * setMaxLines only ever lowers this value, so raising maxLines to expand keeps the expandable
     * test against the collapsed count. For example, setting 2 then MAX_VALUE leaves
     * collapsedLines at 2.
     */
    private int collapsedLines = Integer.MAX_VALUE;
    /**
     * Null until the first measure, so that measure always notifies; later calls notify only on a
     * change.
     */
    private Boolean expandable;
    private OnExpandableChangedListener listener;

    public CommonFlowLayout(Context context) {
        this(context, null);
    }

    public CommonFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        collapsedLines = Math.min(collapsedLines, maxLines);
        requestLayout();
    }

    public int getMaxLine() {
        return maxLines;
    }

    public void setOnExpandableChangedListener(OnExpandableChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int available = width - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int shownHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child always opens row 1, even if it is wider than the space. Example:
            // with 300px available and children 120, 120 and 120 wide, the third gives 360 > 300
            // and starts row 2.
            if (lines == 0 || lineWidth + w > available) {
                // A finished row's height counts only if its number is within maxLines.
                if (lines > 0 && lines <= maxLines) {
                    shownHeight += lineHeight;
                }
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The last row is closed here, as the loop only closes a row when the next one starts.
        if (lines > 0 && lines <= maxLines) {
            shownHeight += lineHeight;
        }
        notifyExpandable(lines > collapsedLines);
        int height = shownHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This is the right edge in local coordinates, and x starts at the left padding, so x + w
        // > available is the same test as lineWidth + w against width minus both paddings in
        // onMeasure.
        int available = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || x + w > available) {
                if (lines > 0) {
                    y += lineHeight;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            if (lines > maxLines) {
                // Rows past maxLines get a zero-size frame at the origin, so they draw nothing.
                child.layout(0, 0, 0, 0);
                continue;
            }
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private void notifyExpandable(boolean value) {
        if (expandable == null || expandable != value) {
            expandable = value;
            if (listener != null) {
                listener.onExpandableChanged(value);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Both passes cast child params to MarginLayoutParams, so the generate methods below
        // always produce that type.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
