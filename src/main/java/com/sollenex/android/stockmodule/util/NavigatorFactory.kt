/*
 * Builds CommonNavigator tab bars for the quote center, each tied to an optional ViewPager and an
 * array of titles. Both factory methods create a navigator, attach a private adapter and switch on
 * adjust mode. The two adapters make identical themed title views and differ only in the
 * indicator: one asks for a fixed 64dp by 24dp size with 8dp minimum padding, the other uses a
 * per-tab width the factory works out from the screen width.
 */
package com.sollenex.android.stockmodule.util

import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.widget.ExactlyWrapPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 创建行情中心Tab导航
 */
object NavigatorFactory {
    /** The factory itself, for callers that name it through instance. */
    @JvmField
    val instance: NavigatorFactory = this

    /**
     * 创建固定宽度的Tab
     * @param pager 绑定的pager
     * @param context 上下文
     * @param titles 标题数据
     */
    fun createFixedWidthNavigator(pager: ViewPager?, context: Context?, titles: Array<String>): CommonNavigator {
        return CommonNavigator(context).apply {
            adapter = FixedWidthAdapter(titles, pager)
            // Adjust mode spreads the tab titles across the navigator's width rather than laying
            // them out in a scrolling row.
            isAdjustMode = true
        }
    }

    /**
     * 创建指示器按屏幕宽度（去除两侧边距）均分的Tab
     * @param pager 绑定的pager
     * @param context 上下文
     * @param titles 标题数据
     */
    fun createEqualWidthNavigator(pager: ViewPager?, context: Context?, titles: Array<String>): CommonNavigator {
        // Usable width is the screen minus quote_center_padding on both sides; for example 1080px
        // with 24px padding leaves 1032px.
        val indicatorWidth = DisplayUtils.getScreenWidthCompat(context) -
                DisplayUtils.getAppDimenPixelSize(R.dimen.quote_center_padding) * 2
        return CommonNavigator(context).apply {
            // Integer division gives every tab the same indicator width and drops the remainder:
            // 1032 over 5 tabs is 206 with 2px unused; an empty titles array throws
            // ArithmeticException here.
            adapter = EqualWidthAdapter(titles, pager, indicatorWidth / titles.size)
            isAdjustMode = true
        }
    }

    /**
     * One title view per entry in titles; the pager may be null and is passed to TitleViewBuilder
     * unchanged.
     */
    private class FixedWidthAdapter(private val titles: Array<String>, private val pager: ViewPager?) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        /**
         * The navigator requests indices from 0 up to below getCount, so titles[index] stays in
         * range.
         */
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            return TitleViewBuilder.with(context)
                    .index(index)
                    .viewPager(pager)
                    .title(titles[index])
                    .textSize(14)
                    .normalColor(DisplayUtils.getThemeColor(
                            R.attr.attr_text_level3_color, context))
                    .selectedColor(DisplayUtils.getThemeColor(
                            R.attr.attr_text_level1_color, context))
                    .build()
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return ExactlyWrapPagerIndicator(context).apply {
                fillColor = DisplayUtils.getThemeColor(
                        R.attr.attr_quote_center_tab_indicator_selected_color,
                        context)
                roundRadius = 100f
                // Dip sizes are converted to pixels and truncated toward zero by toInt.
                indicatorWidth = DisplayUtils.dipToPxFloat(64f)
                        .toInt()
                indicatorHeight = DisplayUtils.dipToPxFloat(24f)
                        .toInt()
                minHorizontalPadding = DisplayUtils.dipToPxFloat(8f)
                        .toInt()
            }
        }
    }

    /**
     * Same title views as FixedWidthAdapter; only the indicator width differs, taken as a pixel
     * value from the factory.
     */
    private class EqualWidthAdapter(
        private val titles: Array<String>,
        private val pager: ViewPager?,
        private val width: Int
    ) : CommonNavigatorAdapter() {

        override fun getCount(): Int {
            return titles.size
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            return TitleViewBuilder.with(context)
                    .index(index)
                    .viewPager(pager)
                    .title(titles[index])
                    .textSize(14)
                    .normalColor(DisplayUtils.getThemeColor(
                        R.attr.attr_text_level3_color, context))
                    .selectedColor(DisplayUtils.getThemeColor(
                            R.attr.attr_text_level1_color, context))
                    .build()
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            return ExactlyWrapPagerIndicator(context).apply {
                fillColor = DisplayUtils.getThemeColor(
                    R.attr.attr_quote_center_tab_indicator_selected_color,
                    context)
                roundRadius = 100f
                // The label selects the adapter's width; a bare width inside apply would be looked
                // up on the indicator receiver first.
                indicatorWidth = this@EqualWidthAdapter.width
                indicatorHeight = DisplayUtils.dipToPxFloat(24f)
                    .toInt()
            }
        }
    }
}
