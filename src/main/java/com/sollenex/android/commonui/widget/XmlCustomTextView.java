package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose state backgrounds (colors, radii, stroke, press overlay) and state text colors
 * come from the XmlCustomView attributes, or from a config given in code.
 */
public class XmlCustomTextView extends AppCompatTextView {

    private BackgroundConfig config;

    public XmlCustomTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    public XmlCustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public XmlCustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyXmlCustomViewParams(BackgroundDrawableFactory.fromAttributes(context, attrs));
    }

    public XmlCustomTextView(Context context, BackgroundConfig config) {
        super(context);
        applyXmlCustomViewParams(config);
    }

    public BackgroundConfig getXmlCustomViewParams() {
        return config;
    }

    /** Rebuilds the background and text colors from the config. */
    public void applyXmlCustomViewParams(BackgroundConfig config) {
        this.config = config;
        Drawable background = BackgroundDrawableFactory.createDrawable(config);
        if (background != null) {
            setBackground(background);
        }
        ColorStateList textColors = BackgroundDrawableFactory.createTextColorStateList(this, config);
        if (textColors != null) {
            setTextColor(textColors);
        }
    }

    /** Keeps the other background params and sets the normal-state color. */
    public void setDefaultBackgroundColor(int color) {
        BackgroundConfig newConfig = config != null ? config : new BackgroundConfig();
        newConfig.setNormalColor(color);
        applyXmlCustomViewParams(newConfig);
    }

    /** Keeps the other params and sets the normal-state text color. */
    public void setDefaultTextColor(int color) {
        BackgroundConfig newConfig = config != null ? config : new BackgroundConfig();
        newConfig.setTextColor(color);
        applyXmlCustomViewParams(newConfig);
    }

    public void setXmlCustomViewParams(BackgroundConfig config) {
        applyXmlCustomViewParams(config);
    }

    public void updateXmlCustomViewParams(BackgroundConfig config) {
        applyXmlCustomViewParams(config);
    }
}
