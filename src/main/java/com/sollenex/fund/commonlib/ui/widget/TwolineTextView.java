/*
 * Builds, in code, two centred text views stacked vertically, title above subtitle. They are
 * public fields, so callers set each line's text, size and style directly, and can colour both
 * lines with one call.
 */
package com.sollenex.fund.commonlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title with a subtitle below it, both centred.
 */
public class TwolineTextView extends LinearLayout {
    public final TextView titleView;
    public final TextView subtitleView;

    public TwolineTextView(Context context) {
        this(context, null);
    }

    public TwolineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical orientation puts the subtitle below the title, in the order they are added.
        // This gravity centres the pair inside whatever space the parent gives.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        subtitleView = new TextView(context);
        subtitleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Colours both lines. */
    public void setTextColor(int color) {
        titleView.setTextColor(color);
        subtitleView.setTextColor(color);
    }

    /** Colours both lines with the theme's navigation text colour. */
    public void applyThemeTextColor() {
        // The colour is read from the current context's theme on each call, so a call after a
        // theme change picks up the new colour.
        setTextColor(com.sollenex.fund.commonlib.ResourceUtil.getThemeColor(com.sollenex.fund.commonlib.R.attr.attr_nav_text_color, getContext()));
    }
}
