/*
 * Text view with automatic resizing that applies the chart typeface through TypefaceUtil when
 * built from XML attributes; the one-argument constructor leaves the typeface unchanged.
 */
package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.stockchart.util.TypefaceUtil;

public class ChartAutoResizeDinTextView extends AutoResizeTextView  {

    @SuppressWarnings("unused")
	private int style = 2;

    public ChartAutoResizeDinTextView(Context context) {
        super(context);
    }

    public ChartAutoResizeDinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypefaceUtil.applyToTextView(this);
    }
}
