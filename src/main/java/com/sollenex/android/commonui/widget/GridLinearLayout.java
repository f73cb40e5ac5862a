/*
 * Lays out children two per row. For every even-numbered child the vertical outer layout adds a
 * new horizontal row with a weight sum of 2. Each child gets weight 1, so the two children in a
 * row split its width equally.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class GridLinearLayout  extends LinearLayout{
  private int childCount = 0;

  public GridLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  @Override
  public void addView(View child) {
    // Example: child 0 creates row 0, child 1 joins row 0, and child 2 creates row 1, found by 2 /
    // 2.
    if (childCount % 2 == 0) {
      LinearLayout row = new LinearLayout(getContext());
      row.setWeightSum(2);
      super.addView(row);
    }

    LinearLayout currentRow = (LinearLayout) getChildAt(childCount / 2);
    currentRow.addView(child);
    // Adding the child to a LinearLayout row gives it LinearLayout.LayoutParams, which makes this
    // cast hold.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
    params.weight = 1;
    child.setLayoutParams(params);

    childCount++;
  }

  @Override
  public void removeAllViews() {
    super.removeAllViews();
    // Resetting the counter makes the next added child start a fresh first row.
    childCount = 0;
  }
}
