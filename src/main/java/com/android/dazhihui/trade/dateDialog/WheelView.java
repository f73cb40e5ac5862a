package com.android.dazhihui.trade.dateDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel of the date dialog; reports to WheelChangedListener and WheelScrollListener.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
