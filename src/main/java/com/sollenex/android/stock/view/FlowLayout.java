/*
 * Lays children out left to right and wraps to a new line when the next child would not fit the
 * width inside the padding. onMeasure measures the children, packs them greedily into FlowLine
 * groups stored in lines, and sizes itself to the full spec width and the summed line heights.
 * onLayout then places each line below the previous one from those groups, so it depends on the
 * latest onMeasure. Each child is centered vertically against the tallest child of its line, and
 * packing stops at 100 lines.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自带行间距的布局，会自动根据宽度换行。
 */
public class FlowLayout extends ViewGroup {
	/**
	 * Spacing is in raw pixels and applies both between children in a line and between lines.
	 */
	private int horizontalSpacing = 6;
	private int verticalSpacing = 6;

	private List<FlowLine> lines = new ArrayList<FlowLine>();


	class FlowLine {
		private int maxHeight;
		private int totalWidth;

		private List<View> views = new ArrayList<View>();
		
		private void addView(View view) {
			views.add(view);
			// A line's height is the height of its tallest child; its width sums child widths
			// without spacing.
			maxHeight = Math.max(view.getMeasuredHeight(), maxHeight);
			totalWidth += view.getMeasuredWidth();
		}

		private int getViewCount() {
			return views.size();
		}

		public void layoutViews(int left, int top) {
			int editDis = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - totalWidth
					- (getViewCount() - 1) * horizontalSpacing;

			for (int i = 0; i < views.size(); i++) {

				View view = views.get(i);
				int viewWidth = view.getMeasuredWidth();
				int viewheight = view.getMeasuredHeight();

				// Re-measures each child at its already measured size, using EXACTLY.
				view.measure(
						MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(viewheight, MeasureSpec.EXACTLY));
				// 在行内垂直居中
				int dh = (maxHeight - viewheight)/2;
				view.layout(left, top + dh, left + view.getMeasuredWidth(), top + dh + viewheight);

				left += view.getMeasuredWidth() + horizontalSpacing;
			}
		}
	}

	public FlowLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

		resetLayout();
		int totalWidth = 0;
		int totalHeight = 0;
		
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {

				// An EXACTLY parent spec becomes AT_MOST so children may take less than the full
				// width; other modes pass through unchanged.
				child.measure(MeasureSpec.makeMeasureSpec(
						sizeWidth,
						widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : widthMode),
						MeasureSpec.makeMeasureSpec(
								sizeHeight,
								heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST : heightMode));

				if (currentLine == null) {
					currentLine = new FlowLine();
				}
				int viewSpaceWidth = child.getMeasuredWidth();
				
				currentLineWidth += viewSpaceWidth;
				// Greedy fit with width 100, spacing 6 and children 40, 50, 30: 40 fits (46 with
				// spacing), 50 makes 96 and fits, and the added spacing reaches 102, which closes
				// the line. The 30 then starts line two.
				if (currentLineWidth <= sizeWidth) {
					currentLine.addView(child);
					currentLineWidth += horizontalSpacing;
					if (currentLineWidth >= sizeWidth) {
						if (!addCurrentLine()) {
							break;
						}
					} 
				} else {
					// An oversized child on an empty line is still added there, because no line is
					// closed while the current one has no views; the next child then starts a new
					// line.
					currentLineWidth = 0;
					if (currentLine.getViewCount() > 0 && !addCurrentLine()) {
						break;
					}
					currentLine.addView(child);
					currentLineWidth += viewSpaceWidth;
					currentLineWidth += horizontalSpacing;
				}
			}
		}
		// When the 100-line cap is hit, the current line is already in lines, so the contains
		// check keeps it from being added twice. Children past the cap are neither measured nor
		// placed.
		if (currentLine != null && currentLine.getViewCount() > 0 && !lines.contains(currentLine)) {
			lines.add(currentLine);
		}

		// Width is always the spec size, whatever the content width.
		totalWidth = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < lines.size(); i++) {
			FlowLine line = lines.get(i);
			totalHeight += line.maxHeight;
		}
		
		totalHeight += Math.max(0, lines.size() - 1) * verticalSpacing;
		totalHeight += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(totalWidth, totalHeight);
	}


	/**
	 * Packing state shared by onMeasure and addCurrentLine; resetLayout clears it at the start of
	 * each measure pass.
	 */
	private int currentLineWidth;
	private FlowLine currentLine;

	private void resetLayout() {
		lines.clear();
		currentLine = new FlowLine();
		currentLineWidth = 0;
	}

	// 最多100行
	private boolean addCurrentLine() {
		lines.add(currentLine);
		// Caps the layout at 100 lines: returning false stops onMeasure from packing further
		// children.
		if (lines.size() >= 100) {
			return false;
		}
		currentLine = new FlowLine();
		currentLineWidth = 0;
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < lines.size(); i++) {
			FlowLine line = lines.get(i);
			line.layoutViews(left, top);
			top += line.maxHeight + verticalSpacing;
		}
	}
}
