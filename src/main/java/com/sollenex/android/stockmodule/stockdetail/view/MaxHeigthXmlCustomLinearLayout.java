/*
 * A custom LinearLayout that caps its measured height, taken from an XML attribute or from
 * setHeight. A cap of -1 disables it, and onMeasure only narrows the height spec when the offered
 * size is above the cap.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.sollenex.android.commonui.widget.XmlCustomLinearLayout;
import com.sollenex.android.stockmodule.R;

public class MaxHeigthXmlCustomLinearLayout extends XmlCustomLinearLayout {

    /**
     * Cap in pixels; -1 is the sentinel for no cap and is also the default when the attribute is
     * missing.
     */
    private int maxHeight = -1;

    public MaxHeigthXmlCustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.MaxHeigthXmlCustomLinearLayout, 0, 0);
            // getDimension returns float pixels, which are truncated to int here.
            maxHeight = (int) a.getDimension(R.styleable.MaxHeigthXmlCustomLinearLayout_maxHeight, -1);
            a.recycle();
        }
    }

    /**
     * Sets the cap, not the view's own height; requestLayout reruns onMeasure so the new cap
     * applies.
     */
    public void setHeight(int maxHeight){
        this.maxHeight = (int) maxHeight;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a cap of 300, an offered 500 of any mode becomes AT_MOST 300, while an offered 200
        // passes through unchanged.
        if (maxHeight != -1 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
