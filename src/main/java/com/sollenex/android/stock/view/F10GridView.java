/*
 * Packs children added through addView(View) two per row. Each even-numbered child opens a new
 * horizontal row with a weight sum of 2, and each child gets weight 1, so a pair splits the row
 * and a lone last child fills half. childCount counts the placed children and is reset only by
 * removeAllViews.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sollenex.android.base.util.ChartScaler;

import java.util.List;

/**
 * A vertical layout that places added views in rows of two equally weighted columns.
 */

public class F10GridView extends LinearLayout {

    private Context context;
    private ChartScaler helper;

    private List items;
    private int childCount = 0;

    public F10GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        helper = ChartScaler.getInstance();

        setOrientation(LinearLayout.VERTICAL);
    }

    public void setData(List items) {
        this.items = items;
    }

    @Override
    public void addView(View child) {
        // The child is added to row childCount / 2, so the fifth child (childCount 4) opens row 2
        // and joins it.
        if (childCount % 2 == 0) {
            LinearLayout row = new LinearLayout(this.getContext());
            row.setWeightSum(2);
            super.addView(row);
        }
        LinearLayout row = (LinearLayout) this.getChildAt(childCount / 2);
        row.addView(child);
        // For a child without params, row.addView assigns the row's default LinearLayout params,
        // which this cast then reads.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
        params.weight = 1;
        child.setLayoutParams(params);

        childCount++;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        childCount = 0;
    }
}
