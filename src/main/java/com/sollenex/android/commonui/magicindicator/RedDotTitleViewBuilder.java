/*
 * Gathers the settings for one SimpleWithRedDotPagerTitleView and applies them to a new view in
 * build(). Unset fields keep their Java defaults: index 0, no pager, null text and colours 0.
 */
package com.sollenex.android.commonui.magicindicator;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * Fluent builder for SimpleWithRedDotPagerTitleView. build() needs the pager when the dot is to
 * show at once.
 */
public class RedDotTitleViewBuilder {
    private final Context context;
    private int index;
    private ViewPager viewPager;
    private CharSequence text;
    private int textSize;
    private int normalColor;
    private int selectedColor;
    private boolean redDotVisible;

    private RedDotTitleViewBuilder(Context context) {
        this.context = context;
    }

    public static RedDotTitleViewBuilder create(Context context) {
        // The constructor is private, so create is the only way to get a builder.
        return new RedDotTitleViewBuilder(context);
    }

    public RedDotTitleViewBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public RedDotTitleViewBuilder setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public RedDotTitleViewBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Text size in sp; 0 keeps the layout's size. */
    public RedDotTitleViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public RedDotTitleViewBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public RedDotTitleViewBuilder setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public RedDotTitleViewBuilder setRedDotVisible(boolean redDotVisible) {
        this.redDotVisible = redDotVisible;
        return this;
    }

    /**
     * Each call builds a fresh view, so one builder can produce several tabs with the same
     * settings.
     */
    public SimpleWithRedDotPagerTitleView build() {
        SimpleWithRedDotPagerTitleView titleView = new SimpleWithRedDotPagerTitleView(context);
        titleView.setIndex(index);
        // A null pager, the default, is passed on as it is.
        titleView.setViewPager(viewPager);
        titleView.setTitle(text);
        // Negative sizes are skipped as well as 0.
        if (textSize > 0) {
            titleView.setTextSize(textSize);
        }
        titleView.setNormalColor(normalColor);
        titleView.setSelectedColor(selectedColor);
        // The dot is only shown here, never hidden, so a false flag leaves the view's own default.
        if (redDotVisible) {
            titleView.showUnreadDot();
        }
        return titleView;
    }
}
