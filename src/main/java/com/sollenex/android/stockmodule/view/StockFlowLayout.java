/*
 * Arranges children left to right and wraps to a new row when the next child would overflow the
 * available width. onMeasure measures each visible child, groups them into FlowRow objects and
 * sums row heights for its own height. onLayout places the rows recorded by the latest measure
 * pass, so it depends on measure running first. Rows are capped at 100; children past the cap are
 * neither added to a row nor laid out.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StockFlowLayout extends ViewGroup {

	/**
	 * Raw pixels, used between rows and between children within a row.
	 */
	private int verticalSpacing = 6;
	private int horizontalSpacing = 6;
	private List<FlowRow> rows = new ArrayList<>();
	private FlowRow currentRow;
	private int currentRowWidth;

	public StockFlowLayout(Context context) {
		super(context);
	}



	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int measureHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		reset();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// An exact parent size is relaxed to AT_MOST so children can be narrower than the row
			// instead of being forced to fill it.
			int childMeasureWidthMode = measureWidthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : measureWidthMode;
			int childMeasureHeightMode = measureHeightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : measureHeightMode;
			child.measure(
					MeasureSpec.makeMeasureSpec(widthSize, childMeasureWidthMode),
					MeasureSpec.makeMeasureSpec(heightSize, childMeasureHeightMode)
			);
			if (currentRow == null) {
				currentRow = new FlowRow();
			}
			int childWidth = child.getMeasuredWidth();
			currentRowWidth += childWidth;
			// With widthSize 100 and three children 40 wide, the first two fit (running widths 46
			// and 92 after spacing) and the third makes 132, so it opens a second row whose
			// running width becomes 46.
			if (currentRowWidth <= widthSize) {
				currentRow.addChild(child);
				currentRowWidth = currentRowWidth + horizontalSpacing;
				// Once spacing alone fills the row, the row is closed at once instead of waiting
				// for the next child.
				if (currentRowWidth >= widthSize) {
					boolean next = startNewRow();
					if (!next) {
						break;
					}
				}
			} else {
				boolean next = startNewRow();
				if (next) {
					currentRow.addChild(child);
					currentRowWidth = childWidth + currentRowWidth + horizontalSpacing;
				} else {
					break;
				}
			}
		}
		if (currentRow != null) {
			// At the row cap the loop breaks after startNewRow has already added currentRow, so
			// the contains check keeps it from being added twice.
			if (currentRow.getRowChildCount() > 0 && !rows.contains(currentRow)) {
				rows.add(currentRow);
			}
		}
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = 0;
		for (int i = 0; i < rows.size(); i++) {
			measureHeight += rows.get(i).height;
		}
		// Spacing goes only between rows, so rows 40 and 30 high give 76 plus vertical padding;
		// the width is always the full spec size.
		measureHeight = measureHeight + Math.max(rows.size() - 1, 0) * verticalSpacing;
		setMeasuredDimension(measureWidth, measureHeight + getPaddingTop() + getPaddingBottom());
	}

	private void reset() {
		rows.clear();
		currentRow = new FlowRow();
		currentRowWidth = 0;
	}

	// Returns false once the row limit of 100 is reached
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
		int paddingLeft = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < rows.size(); i++) {
			FlowRow row = rows.get(i);
			row.layoutChildren(paddingLeft, top);
			top = top + row.height + verticalSpacing;
		}
	}

	class FlowRow {
		private List<View> children = new ArrayList<>();
		private int width;
		private int height;

		private void addChild(View view) {
			children.add(view);
			// Row height is the tallest child; width sums the children without spacing.
			height = Math.max(view.getMeasuredHeight(), height);
			int childWidth = view.getMeasuredWidth();
			width = width + childWidth;
		}

		private int getRowChildCount() {
			return children.size();
		}

		public void layoutChildren(int paddingLeft, int topOffset) {
			int parentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
			int widthWithoutPaddings = this.width;
			int childCount = getRowChildCount();
			int lineSpacing = horizontalSpacing;

            for (int i = 0; i < children.size(); i++) {
                View child = children.get(i);
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Each child is re-measured at exactly its measured size before it is placed.
                child.measure(
                        MeasureSpec.makeMeasureSpec(childWidth,
                                MeasureSpec.EXACTLY)
                        ,
                        MeasureSpec.makeMeasureSpec(childHeight,
                                MeasureSpec.EXACTLY));
                // Center each child vertically within the row
                int top = (height - childHeight)/2 + topOffset;
                child.layout(paddingLeft, top,
                        paddingLeft + child.getMeasuredWidth(),
                        top + childHeight);
                // paddingLeft serves as the running x, advancing by each child's width plus
                // spacing.
                paddingLeft += child.getMeasuredWidth() + horizontalSpacing;
            }
        }
    }

}
