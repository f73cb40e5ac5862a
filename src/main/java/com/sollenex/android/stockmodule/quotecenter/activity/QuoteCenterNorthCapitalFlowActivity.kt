/*
 * Shows three NorthCapitalFlowView pages in a ViewPager, with a MagicIndicator tab bar kept in
 * step with the pager. launch passes a source string as an intent extra. onCreate reads that
 * extra, builds the page views and then wires the pager and navigator, in that order. The adapter
 * does not inflate anything per position: it attaches and detaches each prebuilt view's
 * contentView. The titles array and the pageViews array line up by index.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.view.NorthCapitalFlowView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class QuoteCenterNorthCapitalFlowActivity: StockModuleBaseActivity() {
    companion object {
        /**
         * The same key is used to write the extra in launch and to read it in readSourceExtra; the
         * private setter keeps it read-only outside the companion.
         */
        var KEY_GGTSOURCE = "KEY_GGTSOURCE"
            private set
        fun launch(context: Context, source: String) {
            val intent = Intent(context, QuoteCenterNorthCapitalFlowActivity::class.java)
            intent.putExtra(KEY_GGTSOURCE, source)
            context.startActivity(intent)
        }
    }

    private var magicIndicator: MagicIndicator? = null
    private var viewPager: ViewPager? = null
    private var pagerAdapter: CapitalFlowPagerAdapter? = null
    /**
     * Built once in setupPages, so a page removed by destroyItem is re-added as the same view
     * object when instantiated again.
     */
    private var pageViews: Array<NorthCapitalFlowView>? = null
    /**
     * Bounds the positions that instantiateItem and destroyItem handle; it equals the three
     * entries in titles and pageViews.
     */
    private val pageCount: Int = 3
    private val titles: Array<String> = arrayOf("概念板块", "行业板块", "地区板块")
    /**
     * Stays empty when the intent carries no extra, and that empty value is then passed to every
     * page.
     */
    private var source: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote_center_north_capital_flow)
        // Must run before setupPages, which copies source into each view's constructor; after
        // that, changing source has no effect on the pages.
        readSourceExtra()
        resetActionBarBackground()
        setupPages()
        setupViews()
    }

    private fun readSourceExtra() {
        // Overwrites source only when the extra key is present.
        if (this.getIntent() != null && this.getIntent().hasExtra(KEY_GGTSOURCE)) {
            source = this.getIntent().getStringExtra(KEY_GGTSOURCE)!!
        }
    }

    private fun setupViews() {
        setTitle("北向板块掘金")

        pagerAdapter = CapitalFlowPagerAdapter()
        magicIndicator = findViewById<MagicIndicator>(R.id.indicator)
        viewPager = findViewById<ViewPager>(R.id.view_pager)
        // With three pages and a limit of 2, any selected position keeps the other two in range
        // (from 0: pages 1 and 2), so once created, every page stays attached.
        viewPager?.offscreenPageLimit = 2
        viewPager?.setAdapter(pagerAdapter)

        val commonNavigator = CommonNavigator(this)
        // Supplies one title view per entry in titles, plus the single underline indicator.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            /**
             * 返回单个title的视图
             */
            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val tv = TitleViewBuilder.create(context)
                    .setViewPager(viewPager)
                    .setIndex(index)
                    .setText(titles[index])
                    .setTextSize(15)
                    .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                    .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                    .build()
                return tv
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                // Line height, width, radius and offset are given in dp and converted to pixels;
                // the height and width are truncated to whole pixels.
                val indicator =  LinePagerIndicatorBuilder.create(context)
                    .setMode(2)
                    .setLineHeight(DisplayUtils.dipToPxFloat(3f).toInt())
                    .setLineWidth(DisplayUtils.dipToPxFloat(8f).toInt())
                    .setRoundRadius(DisplayUtils.dipToPxFloat(3f))
                    .setColors(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                    .setYOffset(DisplayUtils.dipToPxFloat(4f))
                    .build()
                return indicator
            }

        }
        // Adjust mode spreads the titles evenly across the navigator's width instead of letting
        // them scroll.
        commonNavigator.isAdjustMode = true

        magicIndicator?.navigator= commonNavigator
        // Connects pager scroll and selection events to the indicator so the underline follows
        // page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private fun setupPages() {
        // Index order must match titles; the three views share the "north_inflow" argument and
        // source, and differ only in the first argument.
        this.pageViews = arrayOf(
            NorthCapitalFlowView(this, "0003", "north_inflow", source),
            NorthCapitalFlowView(this, "SW2014", "north_inflow", source),
            NorthCapitalFlowView(this, "AREA", "north_inflow", source)
        )
    }

    inner class CapitalFlowPagerAdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity works because instantiateItem returns the page view itself as its key.
            return view ==  `object`
        }

        override fun getCount(): Int {
            return titles.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // If the position is out of range or the view has no contentView, control falls
            // through to the base implementation.
            if (position < pageCount) {
                val mainView = pageViews?.get(position)?.contentView
                if (mainView is View) {
                    container.addView(mainView)
                    return mainView
                }
            }
            return super.instantiateItem(container, position)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            if (position < pageCount) {
                val mainView = pageViews?.get(position)?.contentView
                if (mainView is View) {
                    // Only detaches the view; the object stays in pageViews for reuse.
                    container.removeView(mainView)
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
