/*
 * Builds the button's state background and state text colours once, in the constructor. Both come
 * from the single config that BackgroundDrawableFactory.fromAttributes reads from the layout
 * attributes.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A Button whose state backgrounds and text colors come from the XmlCustomView attributes.
 */
public class XmlCustomButton extends AppCompatButton {

    public XmlCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        BackgroundConfig config = BackgroundDrawableFactory.fromAttributes(context, attrs);
        Drawable background = BackgroundDrawableFactory.createDrawable(config);
        // A null drawable leaves the background set by the theme or style in place.
        if (background != null) {
            setBackground(background);
        }
        ColorStateList textColors = BackgroundDrawableFactory.createTextColorStateList(this, config);
        // Likewise, a null colour list keeps the text colours the superclass read from the
        // attributes.
        if (textColors != null) {
            setTextColor(textColors);
        }
    }
}
