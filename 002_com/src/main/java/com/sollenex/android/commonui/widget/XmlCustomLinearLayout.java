package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose state backgrounds come from the XmlCustomView attributes.
 */
public class XmlCustomLinearLayout extends LinearLayout {

    public XmlCustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable background = BackgroundDrawableFactory.createDrawable(
                BackgroundDrawableFactory.fromAttributes(context, attrs));
        if (background != null) {
            setBackground(background);
        }
    }
}
