/*
 * Sets a state background built by BackgroundDrawableFactory from the layout attributes, once, at
 * inflation. No config is kept for later changes in code.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose state backgrounds come from the XmlCustomView attributes.
 */
public class XmlCustomImageView extends AppCompatImageView {

    public XmlCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable background = BackgroundDrawableFactory.createDrawable(
                BackgroundDrawableFactory.fromAttributes(context, attrs));
        // Without a drawable, the view keeps the background the superclass applied.
        if (background != null) {
            setBackground(background);
        }
    }
}
