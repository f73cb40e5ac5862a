/*
 * Draws a solid colored strip after every visible RecyclerView child and reserves the same space
 * through item offsets, so the strip fills a gap instead of overlapping content. Orientation
 * decides whether the strip goes below each child or to its right. The only factory fixes it to
 * horizontal, which puts strips to the right of each child. Size and color are set once at
 * construction.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    /**
     * Fallback of 1 px, kept when the requested size is zero or negative.
     */
    private int dividerSize = 1;
    /**
     * Reused for every strip in a draw pass instead of allocating a Rect per child.
     */
    private Rect bounds = new Rect(0, 0, 0, 0);
    private Paint paint = new Paint();


    private ItemDividerDecoration(Context context, int orientation, @ColorInt int color, int dividerSize) {
        this.orientation = orientation;
        // For example, a requested size of 0 keeps 1 px, and 3 gives 3 px.
        if (dividerSize > 0) {
            this.dividerSize = dividerSize;
        }
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts past the child's bottom margin: with bottom 100, margin 4 and size
            // 2 it covers y from 104 to 106.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }

    }

    public void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Same as drawVertical but along x: right edge 300, margin 0 and size 1 give a strip
            // from x 300 to 301 spanning the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            bounds.set(left, top, right, bottom);
            canvas.drawRect(bounds, paint);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            // These offsets match the drawn strips, so each child, including the last, gets
            // dividerSize extra space below it (vertical) or to its right (horizontal).
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    /**
     * Always builds a horizontal-orientation decoration. dividerSizeInPx is in pixels, and zero or
     * less falls back to 1 px.
     */
    public static ItemDividerDecoration newInstance(Context context, @ColorInt int color, int dividerSizeInPx) {
        return new ItemDividerDecoration(context, LinearLayoutManager.HORIZONTAL, color, dividerSizeInPx);
    }
}
