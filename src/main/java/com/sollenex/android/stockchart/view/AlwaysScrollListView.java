package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that stays scrollable inside the order-book panel: it grows with its rows up to a
 * maximum height (0 for none) and scrolls beyond it.
 */
public class AlwaysScrollListView extends ListView {

    private float mMaxHeight;

    public AlwaysScrollListView(Context context) {
        super(context);
    }

    public AlwaysScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMaxHeight(float maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) mMaxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
