package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A float-header list that takes the full height of its rows, for use inside a scrolling page.
 */
public class FullHeightFloatHeaderExpandableListView extends FloatHeaderExpandableListView {

    public FullHeightFloatHeaderExpandableListView(Context context) {
        super(context);
    }

    public FullHeightFloatHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
