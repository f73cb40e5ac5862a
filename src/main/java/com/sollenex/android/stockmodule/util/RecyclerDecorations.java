/*
 * Builds RecyclerView decorations: one-pixel theme-coloured dividers with optional horizontal
 * insets, fixed spacing after each item of a linear list, and gaps between cells of a grid. The
 * grid decoration adds right spacing to every column except the last and bottom spacing to every
 * row except the last, based on adapter position and item count.
 */
package com.sollenex.android.stockmodule.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.view.DividerDecoration;

public class RecyclerDecorations {

    public static DividerItemDecoration createDividerDecoration(Context context) {
        return createDividerDecorationWithInset(context, 0, 0);
    }

    public static DividerItemDecoration createDividerDecorationWithStart(Context context, int offsetStart) {
        return createDividerDecorationWithInset(context, offsetStart, 0);
    }

    /**
     * The divider is a one-pixel rectangle whose intrinsic height sets the gap
     * DividerItemDecoration leaves between rows; offsetStart and offsetEnd are applied as left and
     * right insets of the drawable.
     */
    public static DividerItemDecoration createDividerDecorationWithInset(Context context, int offsetStart, int offsetEnd) {
        ShapeDrawable sd = new ShapeDrawable(new RectShape());
        sd.setIntrinsicHeight(1);
        sd.getPaint().setColor(DisplayUtils.getThemeColor(R.attr.attr_toolbar_line_color, context));
        InsetDrawable divider = new InsetDrawable(sd, offsetStart, 0,
                offsetEnd, 0);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(divider);
        return decoration;
    }

    public static RecyclerView.ItemDecoration createLinearSpacingDecoration(int orientation, int spacing) {
        return new LinearSpacingDecoration(orientation, spacing);
    }

    /**
     * Adds spacing after every item, including the last, on the bottom edge for vertical lists and
     * on the right edge otherwise.
     */
    public static class LinearSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Used like 'orientation'
         */
        private int orientation;

        /**
         * Spacing between 2 items
         */
        private int spacing;

        public LinearSpacingDecoration(int orientation, int spacing) {
            this.orientation = orientation;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Any orientation value other than DividerItemDecoration.VERTICAL is treated as
            // horizontal.
            if (orientation == DividerItemDecoration.VERTICAL) {
                outRect.set(0,0,0,spacing);
            } else {
                outRect.set(0,0,spacing,0);
            }
        }
    }

    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration{

        /**
         * 横向间距
         */
        private int horizontalSpacing;

        /**
         * 纵向间距
         */
        private int verticalSpacing;

        /**
         * 一行几个
         */
        private int spanCount;

        public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing,int spanCount) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
            this.spanCount = spanCount;
        }

        /**
         * Assumes each item takes one span and rows fill left to right, so a cell's row and column
         * follow from its adapter position alone.
         */
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Converted to a 1-based position so that the last column has a position divisible by
            // spanCount.
            int itemPosition = parent.getChildAdapterPosition(view) + 1;
            int BottomSpace = 0;

            // Only rows before the last get bottom spacing: with spanCount 3 and 7 items there are
            // ceil(7/3) = 3 rows, so position 5 in row 2 gets the gap and position 7 in row 3 does
            // not.
            if (Math.ceil(itemPosition * 1.0 / spanCount) < Math.ceil(parent.getAdapter().getItemCount() * 1.0 / spanCount)){
                    BottomSpace  = verticalSpacing;
            }

            // Right spacing goes to every column but the last: with spanCount 3, positions 3 and 6
            // give 0 and the others give horizontalSpacing.
            outRect.set(0, 0, itemPosition % spanCount > 0 ? horizontalSpacing : 0, BottomSpace);

        }
    }

    /**
     * Returns an item decoration, not a layout manager, built as a DividerDecoration with a line
     * divider between the given left and right offsets.
     */
    public static RecyclerView.ItemDecoration createVerticalLayoutManager(Context context, int lineLeftOffset, int lineRightOffset){
        DividerDecoration dividerOfVerticalLayoutManager = new DividerDecoration(context, 1, false);
        dividerOfVerticalLayoutManager.addLineDivider(lineLeftOffset, lineRightOffset, context);
        return dividerOfVerticalLayoutManager;
    }
}
