package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that takes the full height of its rows, for use inside a scrolling page.
 */
public class NormalFullHeightListView extends ListView {

    public NormalFullHeightListView(Context context) {
        super(context);
    }

    public NormalFullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
