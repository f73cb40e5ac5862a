package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose state backgrounds come from the XmlCustomView attributes.
 */
public class XmlCustomLinearLayout extends LinearLayout {

    private BackgroundConfig config;

    public XmlCustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        config = BackgroundDrawableFactory.fromAttributes(context, attrs);
        Drawable background = BackgroundDrawableFactory.createDrawable(config);
        if (background != null) {
            setBackground(background);
        }
    }

    /** Replaces the normal-state colour of the attribute backgrounds; the other states stay. */
    public void setDefaultBackgroundColor(int color) {
        config.setNormalColor(color);
        setBackground(BackgroundDrawableFactory.createDrawable(config));
    }

    public BackgroundConfig getXmlCustomViewParams() {
        return config;
    }

    /** Replaces the config and rebuilds the background from it. */
    public void setXmlCustomViewParams(BackgroundConfig config) {
        this.config = config;
        setBackground(BackgroundDrawableFactory.createDrawable(config));
    }
}
