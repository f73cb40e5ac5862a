/*
 * Plain TextView that applies the chart typeface through TypefaceUtil only in the attribute
 * constructor, the one used when inflating from XML.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.stockchart.util.TypefaceUtil;

public class ChartDinTextView extends TextView {

    @SuppressWarnings("unused")
	private int style = 2;

    public ChartDinTextView(Context context) {
        super(context);
    }

    public ChartDinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceUtil.applyToTextView(this);
    }
}
