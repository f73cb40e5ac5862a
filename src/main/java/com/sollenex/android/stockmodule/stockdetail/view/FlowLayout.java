/*
 * Places children left to right and wraps onto a new row when the running width passes the inner
 * width. onMeasure rebuilds the shared rows list, and onLayout then walks that list to position
 * each row below the previous one, so layout relies on a measure pass having run first. Measured
 * width is the offered spec size, and measured height is the sum of row heights plus spacing
 * between rows and vertical padding. No more than 100 rows are built; children after that are
 * neither measured nor placed.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * currentRow and currentRowWidth are scratch state for one measure pass and are reset by
     * resetRows at its start.
     */
    private FlowRow currentRow;
    private int currentRowWidth;
    /**
     * Spacing values are used directly as pixel offsets, between items in a row and between rows.
     */
    private int horizontalSpacing = 6;
    private int verticalSpacing = 6;
    /**
     * Written by onMeasure and read by onLayout.
     */
    private List<FlowRow> rows = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int innerWidth = sizeWidth - getPaddingLeft() - getPaddingRight();
        int innerHeight = sizeHeight - getPaddingTop() - getPaddingBottom();

        resetRows();

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }
            // EXACTLY is relaxed to AT_MOST so children can measure smaller than the inner box;
            // AT_MOST and UNSPECIFIED pass through unchanged.
            child.measure(MeasureSpec.makeMeasureSpec(innerWidth, (modeWidth == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : modeWidth),
                    MeasureSpec.makeMeasureSpec(innerHeight, (modeHeight == MeasureSpec.EXACTLY) ? MeasureSpec.AT_MOST : modeHeight));
            if (currentRow == null) {
                currentRow = new FlowRow();
            }
            int childWidth = child.getMeasuredWidth();
            // The width is added before the fit check. With inner width 100, spacing 6 and
            // children 40, 40, 40: 40 fits (running 46), 86 fits (running 92), 132 does not, so
            // the third child opens a new row with running width 46.
            currentRowWidth += childWidth;
            if (currentRowWidth <= innerWidth) {
                currentRow.addView(child);
                currentRowWidth += horizontalSpacing;
                // When the width plus trailing spacing reaches the inner width, the row is closed
                // at once, so the next child starts a fresh row.
                if (currentRowWidth >= innerWidth) {
                    boolean wantsLayout = startNewRow();
                    if (!wantsLayout) {
                        break;
                    }
                }
            } else {
                // A child that does not fit opens a new row and becomes its first entry, even if
                // it is wider than the inner width. An empty current row takes it instead.
                currentRowWidth = 0;
                // The short-circuit makes an empty row take the child without being stored first.
                // startNewRow returning false means the 100-row cap was hit, and measuring stops.
                boolean wantsLayout = currentRow.getViewCount() == 0 || startNewRow();
                if (!wantsLayout) {
                    break;
                }
                currentRow.addView(child);
                currentRowWidth += child.getMeasuredWidth() + horizontalSpacing;
            }
        }
        // When the cap stops the loop, currentRow is already in rows; the contains check keeps it
        // from being added a second time.
        if (currentRow != null && currentRow.getViewCount() > 0 && !rows.contains(currentRow)) {
            rows.add(currentRow);
        }
        int finalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int finalHeight = 0;
        int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            finalHeight += rows.get(i).rowHeight;
        }
        // Two rows of heights 30 and 20 with no padding give 30 + 20 + 6 = 56.
        finalHeight += (Math.max(0, rowCount - 1) * verticalSpacing) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(finalWidth, finalHeight);
    }

    private void resetRows() {
        rows.clear();
        currentRow = new FlowRow();
        currentRowWidth = 0;
    }

    /**
     * Stores the finished row; from the hundredth row on, no new row is created and false is
     * returned.
     */
    private boolean startNewRow() {
        rows.add(currentRow);
        if (rows.size() < 100) {
            currentRow = new FlowRow();
            currentRowWidth = 0;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b bounds are ignored; placement starts from the padding alone.
        int currentTop = getPaddingTop();
        final int left = getPaddingLeft();
        final int rowCount = rows.size();
        for (int i = 0; i < rowCount; i++) {
            FlowRow row = rows.get(i);
            row.layoutViews(left, currentTop);
            currentTop += row.rowHeight + verticalSpacing;
        }
    }

    /**
     * One wrapped line of children, with the tallest child's height as the row height.
     */
    class FlowRow {
        private List<View> views = new ArrayList<>();
        private int rowWidth, rowHeight;

        private void addView(View child) {
            views.add(child);
            // rowHeight tracks the tallest child; rowWidth sums widths without spacing.
            rowHeight = Math.max(child.getMeasuredHeight(), rowHeight);
            rowWidth += child.getMeasuredWidth();
        }

        private int getViewCount() {
            return views.size();
        }

        @SuppressWarnings("SuspiciousNameCombination")
        public void layoutViews(int left, int top) {
            final int width = getMeasuredWidth();
            final int paddingLeft = getPaddingLeft();
            final int paddingRight = getPaddingRight();
            int innerWidth = width - paddingLeft - paddingRight;
            final int rowWidth = this.rowWidth;
            final int count = getViewCount();
            final int nextItem = horizontalSpacing;
            int currentLeft = left;
            for (int i = 0; i < views.size(); i++) {
                final View child = views.get(i);
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));

                int currentTop = ((rowHeight - childHeight) / 2) + top;
                child.layout(currentLeft, currentTop, currentLeft + child.getMeasuredWidth(), currentTop + childHeight);
                currentLeft += child.getMeasuredWidth() + horizontalSpacing;
            }
        }
    }
}
