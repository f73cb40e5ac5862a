package com.pribevik.supportlib.widget.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A wheel list; SkinDrawables draws its skin for a given alignment.
 */
public class WheelView extends ListView {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The skin of the wheel.
     */
    public enum Skin {
    }

    /**
     * The alignment of the wheel's items.
     */
    public enum Alignment {
    }
}
