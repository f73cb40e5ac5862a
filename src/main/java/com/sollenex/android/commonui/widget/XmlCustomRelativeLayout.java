package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose state backgrounds come from the XmlCustomView attributes, or from a
 * config changed in code.
 */
public class XmlCustomRelativeLayout extends RelativeLayout {

    private BackgroundConfig config;

    public XmlCustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setXmlCustomViewParams(BackgroundDrawableFactory.fromAttributes(context, attrs));
    }

    public BackgroundConfig getXmlCustomViewParams() {
        return config;
    }

    /** Sets the normal-state background colour and rebuilds the background. */
    public void setDefaultBackgroundColor(int color) {
        BackgroundConfig newConfig = config != null ? config : new BackgroundConfig();
        newConfig.setNormalColor(color);
        setXmlCustomViewParams(newConfig);
    }

    /** Rebuilds the background from the config. */
    public void setXmlCustomViewParams(BackgroundConfig config) {
        this.config = config;
        Drawable background = BackgroundDrawableFactory.createDrawable(config);
        if (background != null) {
            setBackground(background);
        }
    }
}
