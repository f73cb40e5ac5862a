/*
 * Row of dot images marking which page of a pager is active. setCircleCount rebuilds one ImageView
 * per dot and activates the first; setActivePos then swaps each dot between the active and
 * inactive drawables.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;

public class CircleIndicator extends LinearLayout {

    private int count;
    private int activeDrawableRes = R.drawable.circle_white;
    private int inactiveDrawableRes = R.drawable.circle_white_50p;
    /**
     * When true, dots are wrap-content sized to their drawable instead of 6 dp squares; it only
     * applies to dots built by a later setCircleCount.
     */
    private boolean needReshape = false;

    public CircleIndicator(Context context) {
        super(context);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setNeedReshape(boolean needReshape) {
        this.needReshape = needReshape;
    }

    public void setCircleCount(int count) {
        // An unchanged count returns early, so the existing dots and active position are kept;
        // negative counts are ignored.
        if (count == this.count) return;
        if (count < 0) return;

        this.count = count;

        if (count == 0)
            setVisibility(GONE);
        else
            setVisibility(VISIBLE);

        removeAllViews();

        int widthInPixel = ResourceUtil.dpToPx(6);
        int marginInPixel = ResourceUtil.dpToPx(6);
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(needReshape ? LayoutParams.WRAP_CONTENT : widthInPixel,
                    needReshape ? LayoutParams.WRAP_CONTENT : widthInPixel);
            // Only dots after the first get a left margin, so 3 dots span 3 × 6 + 2 × 6 = 30 dp at
            // the default size.
            if (i != 0) params.leftMargin = marginInPixel;
            imageView.setLayoutParams(params);
            addView(imageView);
        }
        setActivePos(0);
    }

    /**
     * New drawables appear only on the next setActivePos call.
     */
    public void setDrawableRes(int activeRes, int inactiveRes) {
        this.activeDrawableRes = activeRes;
        this.inactiveDrawableRes = inactiveRes;
    }

    public void setActivePos(int pos) {
        // Out-of-range positions are ignored, which covers any position when there are no dots.
        if (pos < 0 || pos > count - 1) return;
        int size = getChildCount();
        for (int i = 0; i < size; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            if (i == pos) {
                imageView.setImageResource(activeDrawableRes);
            } else {
                imageView.setImageResource(inactiveDrawableRes);
            }
        }
    }
}
