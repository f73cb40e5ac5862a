package com.viewpagerindicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row that holds the tabs of a TabPageIndicatorWithTag, styled by the indicator's style attr.
 */
class TabStrip extends LinearLayout {

    TabStrip(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
    }
}
