/*
 * Sizes the video view to exactly the space its parent offers, ignoring the video's aspect ratio.
 */
package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

/**
 * 自动调整自身大小的VideoView。
 */
public class AutoResizeVideoView extends VideoView {

    public AutoResizeVideoView(Context context) {
        super(context);
    }

    public AutoResizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skipping super.onMeasure drops VideoView's aspect-ratio sizing. The spec mode is ignored
        // too, so an UNSPECIFIED spec of size 0 gives 0.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
    }
}
