/*
 * Reserves dividerHeight pixels under every RecyclerView item and paints a divider strip in that
 * space. getItemOffsets adds the gap for each item; onDraw walks the attached children, skipping
 * firstOffset at the start and lastOffset at the end, and recolors one shared Paint for each rect
 * it draws.
 */
package com.sollenex.android.commonui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 分割线 Decoration
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private int dividerColor;
    private int backgroundColor;
    private int leftInset;
    private int rightInset;
    private int firstOffset;
    private int lastOffset;
    private boolean drawLastDivider;
    private Paint paint;

    /**
     * Runs before a constructor stores its arguments, so those arguments override these values;
     * dividerHeight stays 1 px.
     */
    private void resetDefaults() {
        firstOffset = 0;
        lastOffset = 0;
        dividerHeight = 1;
        leftInset = 0;
        rightInset = 0;
        drawLastDivider = true;
    }

    /**
     * @param dividerColor 分割线颜色
     * @param firstOffset  距离列表最顶部的空出个数
     * @param lastOffset   距离列表最底部的空出个数
     */
    public ListDividerDecoration(int dividerColor, int firstOffset, int lastOffset) {
        resetDefaults();
        this.dividerColor = dividerColor;
        this.firstOffset = firstOffset;
        this.lastOffset = lastOffset;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
    }

    public ListDividerDecoration(int dividerColor) {
        resetDefaults();
        this.dividerColor = dividerColor;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
    }

    public void setDrawLastDivider(boolean drawLastDivider) {
        this.drawLastDivider = drawLastDivider;
    }

    public void setInsets(int left, int right) {
        this.leftInset = left;
        this.rightInset = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the gap, including skipped ones and the last, even where nothing is
        // drawn.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft() + leftInset;
        int right = parent.getWidth() - parent.getPaddingRight() - rightInset;
        // Indexes count attached children, not adapter positions, so after scrolling firstOffset
        // skips the first visible rows. Example: 10 children, firstOffset 1, lastOffset 2: i runs
        // 1 to 7, rows 1 to 6 get inset dividers and row 7 the full-width one.
        for (int i = 0 + firstOffset; i <= childCount - 1 - lastOffset; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom();
            int bottom = top + dividerHeight;
            if (i < childCount - 1 - lastOffset) {
                if (backgroundColor != 0) {
                    paint.setColor(backgroundColor);
                    c.drawRect(new Rect(0, top, parent.getWidth(), bottom), paint);
                }
                paint.setColor(dividerColor);
                c.drawRect(new Rect(left, top, right, bottom), paint);
            } else if (lastOffset > 0 && drawLastDivider) {
                paint.setColor(dividerColor);
                c.drawRect(new Rect(0, top, parent.getWidth(), bottom), paint);
            }
        }
    }
}
