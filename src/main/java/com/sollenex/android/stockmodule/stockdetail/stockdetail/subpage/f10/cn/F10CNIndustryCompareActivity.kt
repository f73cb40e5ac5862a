/*
 * Shows a stock's industry comparison as swipeable pages, one per metric in tabTitles, with a
 * MagicIndicator tab strip kept in step with the pager. onCreate reads the quote from the
 * launching intent, sets the window title from it, and then builds the pager and indicator. That
 * order matters because both the title and every page fragment dereference stockQuote with !!, so
 * the intent must carry a non-null quote under "extra_stock". Page fragments are created lazily,
 * cached by position, and told to load data when their page is selected.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.magicindicator.LinePagerIndicatorBuilder
import com.sollenex.android.commonui.magicindicator.TitleViewBuilder
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.quotecenter.adapter.TabFragmentPagerAdapter
import com.sollenex.android.stockmodule.view.MultiPurposeViewPager
import com.sollenex.temp.stock.StockQuote
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class F10CNIndustryCompareActivity : StockModuleBaseActivity() {

    companion object Launcher {
        /**
         * Stores the quote under the same "extra_stock" key that readIntent checks; a null quote
         * is passed along, but onCreate needs a non-null one.
         */
        fun launch(context: Context, quote: StockQuote?) {
            val intent = Intent(context, F10CNIndustryCompareActivity::class.java)
            intent.putExtra("extra_stock", quote)
            context.startActivity(intent)
        }
    }


    private val magicIndicator: MagicIndicator by bindView(R.id.industry_compare_indicator)
    private val viewPager: MultiPurposeViewPager by bindView(R.id.industry_compare_pager)


    /**
     * Set only by readIntent, and left null when the extra is absent.
     */
    private var stockQuote: StockQuote? = null  //目标个股

    /**
     * Fragments cached by page position; the adapter's getItem fills it and onPageSelected reads
     * it.
     */
    private val fragments = SparseArray<F10IndustryCompareFragment>()

    /**
     * Gives both the page count and each page's metric; each title is handed to its fragment, so
     * the array order is the tab order.
     */
    private val tabTitles = arrayOf("阶段涨幅",
            "净利润", "营业收入", "总市值",
            "市盈率", "净资产收益率", "毛利率",
            "净利率", "营收同比", "净利润同比",
            "市净率", "负债率", "总资产")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_f10_cn_industry_compare)

        // Must run before setupTitle and setupViewPager, which both read stockQuote.
        readIntent()
        setupTitle()
        setupViewPager()
    }

    private fun setupViewPager() {
        val adapter = object : TabFragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }

            override fun getItem(position: Int): Fragment {
                // Creates a fragment on first request and then reuses it, so repeated calls for
                // the same position return one instance.
                if (fragments[position] == null) {
                    fragments.put(position, createFragment(position))
                }
                return fragments[position]
            }

        }
        viewPager.setPageCanScroll(true)
        viewPager.setOnlySwipeOutNeverSwipeInner(true)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                // A position whose fragment getItem never created is skipped, so no load is
                // started for it.
                if (fragments[position] == null) return
                fragments[position].loadData()
            }

        })
        //indicator
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            // Draws an 8dp by 3dp line with a 3dp corner radius, offset 4dp, in the level-1 text
            // colour.
            override fun getIndicator(context: Context?): IPagerIndicator {
                return LinePagerIndicatorBuilder
                        .create(context)
                        .setMode(2)
                        .setLineHeight(DisplayUtils.dipToPxFloat(3f).toInt())
                        .setLineWidth(DisplayUtils.dipToPxFloat(8f).toInt())
                        .setRoundRadius(DisplayUtils.dipToPxFloat(3f))
                        .setColors(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                        .setYOffset(DisplayUtils.dipToPxFloat(4f))
                        .build()
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                // Builds tab index's label at text size 15 with 10dp padding, switching from the
                // level-1 to the level-3 colour when selected, and linked to viewPager.
                return TitleViewBuilder.create(context)
                        .setViewPager(viewPager)
                        .setIndex(index)
                        .setText(tabTitles[index])
                        .setTextSize(15)
                        .setPadding(DisplayUtils.dipToPxFloat(10f).toInt(), DisplayUtils.dipToPxFloat(10f).toInt())
                        .setNormalColor(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, context))
                        .setSelectedColor(DisplayUtils.getThemeColor(R.attr.attr_text_level3_color, context))
                        .build()

            }

        }
        // With adjust mode off, the tabs keep their natural widths and the strip scrolls instead
        // of splitting the width evenly across all the titles.
        commonNavigator.isAdjustMode = false
        magicIndicator.setNavigator(commonNavigator)
        // Forwards pager scroll and selection events to the indicator so the strip follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }


    private fun createFragment(index: Int): F10IndustryCompareFragment {
        // Requires readIntent to have set stockQuote, or !! throws.
        return F10IndustryCompareFragment.newInstance(tabTitles[index], stockQuote!!)
    }


    private fun setupTitle() {
        val format = resources.getString(R.string.stock_f10_cn_industry_compare_title)
        // Fills the resource's format placeholder with the stock's name.
        val title = String.format(format, stockQuote!!.name)
        this.setTitle(title)
    }


    /**
     * 读取intent 参数
     */
    private fun readIntent() {
        // Without the extra, this returns early and stockQuote stays null.
        if (intent == null || !intent.hasExtra("extra_stock")) return
        stockQuote = intent.getParcelableExtra("extra_stock")
    }
}
