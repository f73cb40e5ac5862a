package com.sollenex.android.commonui.magicindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 简单的指定颜色的PagerTitleView，字体选中时默认加粗，同时可增加点击进行切换
 */
public class SimpleClickPagerTitleView extends SimplePagerTitleView {

    private int selectedStyle = Typeface.BOLD;
    private int normalStyle = Typeface.NORMAL;

    private int index;

    private ViewPager viewPager;

    public SimpleClickPagerTitleView(Context context) {
        super(context);
        setOnClickListener(this::onClick);
    }

    private void onClick(View v) {
        // Does nothing until setViewPager is called. The page switch is not animated.
        if (viewPager != null) viewPager.setCurrentItem(index, false);
    }


    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        // defaultFromStyle replaces any custom font family with the default one in the given
        // style.
        setTypeface(Typeface.defaultFromStyle(selectedStyle));
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.defaultFromStyle(normalStyle));
    }

    /**
     * Setters return this so calls can be chained.
     */
    public SimpleClickPagerTitleView setIndex(int viewIndex) {
        this.index = viewIndex;
        return this;
    }

    public SimpleClickPagerTitleView setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        return this;
    }

    public SimpleClickPagerTitleView setHorizontalPadding(int startPadding, int endPadding) {
        // Vertical padding is always reset to 0.
        setPadding(startPadding, 0, endPadding, 0);
        return this;
    }

}
