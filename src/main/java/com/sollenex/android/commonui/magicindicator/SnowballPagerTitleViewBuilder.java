/*
 * Collects the settings of one SnowballPagerTitleView and applies them all in build(), which fails
 * without a pager and ends by laying the view out. Only a tab given an arrow drawable gets marker
 * settings: its marker index is set to its own index, and the padding and offset are applied with
 * it. Text sizes of 0 are skipped so the view's defaults stay. Colours, padding and listeners are
 * passed on even when unset.
 */
package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.viewpager.widget.ViewPager;

/**
 * Fluent builder for SnowballPagerTitleView. A tab given an arrow drawable carries the marker
 * (a toggle arrow shown while it is selected). build() lays the view out, so the pager must be
 * set.
 */
public class SnowballPagerTitleViewBuilder {
    /**
     * Every field but the context and viewPager may stay unset; unset numbers are 0 and unset
     * objects are null.
     */
    private final Context context;
    private int index;
    private Drawable arrowDrawable;
    private int iconPadding;
    private int iconOffset;
    private CharSequence text;
    private int textSize;
    private int selectedTextSize;
    private int horizontalPadding;
    private int normalColor;
    private int selectedColor;
    private ViewPager viewPager;
    private SnowballPagerTitleView.OnPagerTitleViewClickListener titleClickListener;
    private SnowballPagerTitleView.OnRedDotDismissListener dotDismissListener;
    private int dotStyle;

    private SnowballPagerTitleViewBuilder(Context context) {
        this.context = context;
    }

    /**
     * The constructor is private, so create is the only entry point.
     */
    public static SnowballPagerTitleViewBuilder create(Context context) {
        return new SnowballPagerTitleViewBuilder(context);
    }

    public SnowballPagerTitleViewBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public SnowballPagerTitleViewBuilder setArrowDrawable(Drawable arrowDrawable) {
        this.arrowDrawable = arrowDrawable;
        return this;
    }

    /** Space between the title and the arrow, in px. */
    public SnowballPagerTitleViewBuilder setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
        return this;
    }

    /** Moves the arrow up (positive) or down (negative) from its place by the title, in px. */
    public SnowballPagerTitleViewBuilder setIconOffset(int iconOffset) {
        this.iconOffset = iconOffset;
        return this;
    }

    public SnowballPagerTitleViewBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Unselected text size in dp. */
    public SnowballPagerTitleViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    /** Selected text size in dp; without it the view's own default applies. */
    public SnowballPagerTitleViewBuilder setSelectedTextSize(int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        return this;
    }

    public SnowballPagerTitleViewBuilder setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
        return this;
    }

    public SnowballPagerTitleViewBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public SnowballPagerTitleViewBuilder setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public SnowballPagerTitleViewBuilder setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public SnowballPagerTitleViewBuilder setOnTitleClickListener(SnowballPagerTitleView.OnPagerTitleViewClickListener listener) {
        this.titleClickListener = listener;
        return this;
    }

    /**
     * The title view draws one unread dot, the 6dp circle: style 0.
     */
    public SnowballPagerTitleViewBuilder setDotStyle(int dotStyle) {
        this.dotStyle = dotStyle;
        return this;
    }

    public SnowballPagerTitleViewBuilder setOnDotDismissListener(SnowballPagerTitleView.OnRedDotDismissListener listener) {
        this.dotDismissListener = listener;
        return this;
    }

    public SnowballPagerTitleView build() {
        if (viewPager == null) {
            // Checked before anything is built, so a missing pager leaves no half-configured view
            // behind.
            throw new IllegalStateException("you should setViewPager first!");
        }
        SnowballPagerTitleView titleView = new SnowballPagerTitleView(context);
        titleView.setIndex(index);
        // Without an arrow, iconPadding and iconOffset are ignored and this builder does not set
        // the view's marker index.
        if (arrowDrawable != null) {
            // The marker index names the tab that carries the marker;
            // SnowballNavigatorAdapter.setMarkerDrawable can later move it to another index.
            titleView.setMarkerIndex(index);
            titleView.setMarkerDrawable(arrowDrawable);
            titleView.setMarkerDrawablePadding(iconPadding);
            titleView.setMarkerOffset(iconOffset);
        }
        titleView.setTitle(text);
        // Values of 0 or below leave the view's own sizes, e.g. an unset selectedTextSize keeps
        // the view's default selected size.
        if (textSize > 0) {
            titleView.setNormalTextSize(textSize);
        }
        if (selectedTextSize > 0) {
            titleView.setSelectTextSize(selectedTextSize);
        }
        // Passed even when unset, so the view then gets padding 0.
        titleView.setPadding(horizontalPadding);
        titleView.setNormalColor(normalColor);
        titleView.setSelectedColor(selectedColor);
        // The pager is handed over after the text, sizes and colours are set, and the listeners
        // may be null.
        titleView.setViewPager(viewPager);
        titleView.setOnPagerTitleViewClickListener(titleClickListener);
        titleView.setOnRedDotDismissListener(dotDismissListener);
        // Runs last so the layout uses every setting above; SnowballNavigatorAdapter.setTitleText
        // calls it again after a title change.
        titleView.applyLayout();
        return titleView;
    }
}
