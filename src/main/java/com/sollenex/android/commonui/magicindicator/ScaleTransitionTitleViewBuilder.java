/*
 * Builds a ScaleTransitionPagerTitleView from colors, text and text size given through chained
 * setters. The minimum scale is fixed at 0.75, and top and bottom padding are zero. Each build()
 * returns a new view that carries the current values.
 */
package com.sollenex.android.commonui.magicindicator;

import android.content.Context;

public class ScaleTransitionTitleViewBuilder {
    private int normalColor;
    private int selectedColor;
    private float minScale = 0.75f;
    private String text;
    private int textSize;
    private int paddingLeft;
    private int paddingRight;
    private final Context context;

    private ScaleTransitionTitleViewBuilder(Context context) {
        this.context = context;
    }

    public static ScaleTransitionTitleViewBuilder create(Context context) {
        return new ScaleTransitionTitleViewBuilder(context);
    }

    public ScaleTransitionTitleViewBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public ScaleTransitionTitleViewBuilder setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public ScaleTransitionTitleViewBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The value reaches TextView.setTextSize(float), which the platform reads as scaled pixels
     * (sp).
     */
    public ScaleTransitionTitleViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public ScaleTransitionPagerTitleView build() {
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        titleView.setMinScale(minScale);
        titleView.setNormalColor(normalColor);
        titleView.setSelectedColor(selectedColor);
        titleView.setText(text);
        titleView.setTextSize(textSize);
        // Left and right come from the padding fields, and top and bottom are fixed at zero.
        titleView.setPadding(paddingLeft, 0, paddingRight, 0);
        return titleView;
    }
}
