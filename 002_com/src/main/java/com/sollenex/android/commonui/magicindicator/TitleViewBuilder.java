package com.sollenex.android.commonui.magicindicator;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * Fluent builder for SimpleClickPagerTitleView: a plain text tab whose colour follows the pager
 * and which switches the pager when tapped.
 */
public class TitleViewBuilder {
    private final Context context;
    private int index;
    private ViewPager viewPager;
    private CharSequence text;
    private int textSize;
    private int normalColor;
    private int selectedColor;
    private int paddingLeft;
    private int paddingRight;

    private TitleViewBuilder(Context context) {
        this.context = context;
    }

    public static TitleViewBuilder create(Context context) {
        return new TitleViewBuilder(context);
    }

    public TitleViewBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public TitleViewBuilder setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public TitleViewBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Text size in sp; 0 keeps the view's default. */
    public TitleViewBuilder setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public TitleViewBuilder setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public TitleViewBuilder setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    public TitleViewBuilder setPadding(int paddingLeft, int paddingRight) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        return this;
    }

    public SimpleClickPagerTitleView build() {
        SimpleClickPagerTitleView titleView = new SimpleClickPagerTitleView(context);
        titleView.setIndex(index).setViewPager(viewPager);
        titleView.setText(text);
        if (textSize > 0) {
            titleView.setTextSize(textSize);
        }
        titleView.setNormalColor(normalColor);
        titleView.setSelectedColor(selectedColor);
        titleView.setTextColor(normalColor);
        titleView.setHorizontalPadding(paddingLeft, paddingRight);
        return titleView;
    }
}
