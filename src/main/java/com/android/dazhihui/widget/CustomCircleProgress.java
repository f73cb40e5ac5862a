package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress view; ProgressStyleMap maps its styles for a switch.
 */
public class CustomCircleProgress extends View {

    public enum ProgressStyle {
        DEFAULT, LOTTERY_COMMON, LOTTERY_OVERLAY, TRANSPARENT
    }

    public CustomCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
