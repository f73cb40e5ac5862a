/*
 * Image view whose height always follows its measured width at a ratio of 0.4, truncated to whole
 * pixels.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class TimeLineItemLayout5ImageView extends AppCompatImageView {

    public TimeLineItemLayout5ImageView(Context context) {
        this(context, null);
    }

    public TimeLineItemLayout5ImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineItemLayout5ImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call runs first to settle the width, and its height is then replaced, ignoring
        // the height spec: a view 360 px wide measures 144 px high.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // height/width = 0.4
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * .4));
    }
}
