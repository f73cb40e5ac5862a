package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager as tall as its tallest page, so it can sit in a scrolling page with wrap_content.
 */
public class FitContentViewPager extends ViewPager {

    public FitContentViewPager(Context context) {
        super(context);
    }

    public FitContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The number of distinct pages when the adapter repeats them to loop (its count is larger). */
    private int realItemCount;

    public void setRealItemCount(int realItemCount) {
        this.realItemCount = realItemCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager adds its pages while it measures, so the first pass makes them exist before
        // they are measured here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
