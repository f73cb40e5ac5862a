/*
 * A View subclass that has only the two-argument constructor used when inflating from layout XML.
 */
package com.zalnolia.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮组件; reports to WheelChangedListener and WheelScrollListener.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
