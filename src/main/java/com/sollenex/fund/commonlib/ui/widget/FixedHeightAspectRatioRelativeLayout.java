package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that keeps its width-to-height ratio: with an exact width the height follows
 * from it, otherwise with an exact height the width follows. A ratio of 0 or less keeps the usual
 * measuring.
 */
public class FixedHeightAspectRatioRelativeLayout extends RelativeLayout {
    private float aspectRatio;

    public FixedHeightAspectRatioRelativeLayout(Context context) {
        super(context);
    }

    public FixedHeightAspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width divided by height, e.g. 3.2 for a banner 3.2 times as wide as high. */
    public void setAspectRadio(float ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                int width = (int) (MeasureSpec.getSize(heightMeasureSpec) * aspectRatio);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
