/*
 * Makes an image view square by measuring it normally and then forcing its height to the measured
 * width.
 */
package me.nereo.fund_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 同样的方法获得正方形的imageView
 */
public class SquaredImageView extends ImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 120-pixel-wide cell becomes 120 by 120, and the drawable is scaled into that square
        // whatever its own ratio.
        setMeasuredDimension(getMeasuredWidth(),getMeasuredWidth());
    }
}
