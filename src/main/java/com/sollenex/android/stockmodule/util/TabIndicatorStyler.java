/*
 * Applies one shared look to two kinds of tab strip: a TabPageIndicator, and the IndicatorTabView
 * children of an IndicatorTabLayout. Sizes are given in dp and converted through
 * DisplayUtils.dpToPx with the view's context. Text colors come from theme attributes resolved
 * against that context's theme, level1 for selected and level3 for unselected text. Each public
 * method returns at once on a null target.
 */
package com.sollenex.android.stockmodule.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.IndicatorTabLayout;
import com.sollenex.android.commonui.widget.IndicatorTabView;
import com.sollenex.android.stockmodule.R;

/**
 * Tab 指示器组件统一样式设置工具类。
 *
 * <p>封装指示线、渐变圆角背景、文字颜色等视觉配置。
 */
public class TabIndicatorStyler {

    /**
     * 设置 TabPageIndicator 的统一样式。
     *
     * @param pageIndicator 目标 TabPageIndicator，为 null 时跳过
     */
    @SuppressLint("ResourceType")
    public static void stylePageIndicator(TabPageIndicator pageIndicator) {
        if (pageIndicator == null) {
            return;
        }
        Context context = pageIndicator.getContext();

        // 标签水平间距
        pageIndicator.setTextHorizontalMargin(DisplayUtils.dpToPx(context, 12.0F));

        // 指示线：尺寸 + 渐变圆角背景
        pageIndicator.getLineBuild()
                .setWidth(DisplayUtils.dpToPx(context, 8.0F))
                .setDrawable(R.drawable.vpi_gradient_blk_level1_corner_4dp);

        // 标签文字：blk_level3 / blk_level1 两种颜色及字号
        pageIndicator.getTextBuild()
                .setNormalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, context.getTheme()))
                .setSelectedColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context.getTheme()))
                .setTextSize(15);
    }

    /**
     * 设置单个 {@link IndicatorTabView} 的选中/普通样式。
     */
    private static void styleTabView(IndicatorTabView tabView) {
        if (tabView == null) {
            return;
        }
        Context context = tabView.getContext();

        // The 8, 3 and 4 dp values are converted to pixels and passed to setBorderLayout in that
        // order.
        tabView.setBorderLayout(
                DisplayUtils.dpToPx(context, 8.0F),
                DisplayUtils.dpToPx(context, 3.0F),
                DisplayUtils.dpToPx(context, 4.0F));

        // Although the setter's name says color, it receives a drawable resource id: the same one
        // stylePageIndicator uses.
        tabView.setBorderViewColor(R.drawable.vpi_gradient_blk_level1_corner_4dp);

        // 文字颜色：选中 blk_level1，未选中 blk_level3
        tabView.setTextViewSelectColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context.getTheme()));
        tabView.setTextViewNormalColor(ResourceUtil.getThemeColor(R.attr.attr_blk_level3, context.getTheme()));
    }

    /**
     * 设置整个 {@link IndicatorTabLayout} 的统一样式，并选中第一个 tab。
     *
     * @param tabLayout 目标 IndicatorTabLayout
     */
    public static void styleTabLayout(IndicatorTabLayout tabLayout) {
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            // Children that are not an IndicatorTabView are skipped and left unstyled.
            if (child instanceof IndicatorTabView) {
                styleTabView((IndicatorTabView) child);
            }
        }
        // The tab is selected only after every tab view is styled, and it is always index 0.
        tabLayout.selectTab(0);
    }

    /**
     * 设置 {@link IndicatorTabLayout} 的统一样式，并选中指定 tab。
     *
     * @param tabLayout     目标 IndicatorTabLayout
     * @param selectIndex   要选中的 tab 索引
     */
    public static void styleTabLayoutSelected(IndicatorTabLayout tabLayout, int selectIndex) {
        if (tabLayout == null) {
            return;
        }

        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View child = tabLayout.getChildAt(i);
            if (child instanceof IndicatorTabView) {
                styleTabView((IndicatorTabView) child);
            }
        }

        // Same as styleTabLayout except that the caller's index is selected; its range is not
        // checked here.
        tabLayout.selectTab(selectIndex);
    }
}
