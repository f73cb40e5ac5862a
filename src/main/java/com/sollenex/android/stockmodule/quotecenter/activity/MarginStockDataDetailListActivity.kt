/*
 * Shows a margin-trading ranking as four swipeable tabs of one fragment type. The two Launcher
 * methods put extras into the intent, and setupPages reads them in onCreate. It uses the type
 * extra to choose the screen title and the fragment class, then fills tabs. Only after that does
 * it attach the adapter and the indicator and select the starting tab. The inner TabPagerAdapter
 * reads the activity's tabs list and titles array by page index, so both must be filled before the
 * adapter is set.
 */
package com.sollenex.android.stockmodule.quotecenter.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.viewpagerindicator.TabPageIndicator
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleBaseActivity
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginListFragment
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginStockFragment
import com.sollenex.android.stockmodule.quotecenter.fragment.MarginStockFragment2
import com.sollenex.android.stockmodule.util.TabIndicatorStyler

class MarginStockDataDetailListActivity : StockModuleBaseActivity() {

    private var tabIndicator: TabPageIndicator? = null
    private var viewPager: ViewPager? = null
    private var titles: Array<String>? = null

    /**
     * Filled only in setupPages, before the adapter is created, and its order gives the page
     * order.
     */
    private val tabs = ArrayList<Fragment>()

    /**
     * Set from the intent in setupPages, and falls back to "MarginTradingPersonal" when the extra
     * is absent or empty.
     */
    private var marginTradingType = ""

    private var bankIndCode = ""

    companion object Launcher {

        /**
         * Sends only the type and the starting tab, without the title, category or bank-code
         * extras that the "MarginTradingBank" branch reads.
         */
        fun startByType(context: Context, typeStr: String, position: Int) {
            val intent = Intent(context, MarginStockDataDetailListActivity::class.java)
            intent.putExtra("MarginTradingType", typeStr)
            intent.putExtra("MarginTradingPosition", position)
            context.startActivity(intent)
        }

        /**
         * Sends every extra that setupPages reads, including those used only by the
         * "MarginTradingBank" branch.
         */
        fun startWithDetails(context: Context, typeStr: String, title: String, category: String, indCode: String, position: Int) {
            val intent = Intent(context, MarginStockDataDetailListActivity::class.java)
            intent.putExtra("MarginTradingType", typeStr)
            intent.putExtra("MarginTradingTitle", title)
            intent.putExtra("MarginTradingCategory", category)
            intent.putExtra("MarginTradingBankIndCode", indCode)
            intent.putExtra("MarginTradingPosition", position)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_margin_stock_data_detail_list)

        resetActionBarBackground()

        setupPages()
    }

    private fun setupPages() {
        // A missing extra becomes "" and then the personal default, so a plain launch shows the
        // individual-stock pages.
        marginTradingType = intent.getStringExtra("MarginTradingType") ?: ""
        if (TextUtils.isEmpty(marginTradingType)) {
            marginTradingType = "MarginTradingPersonal"
        }

        tabIndicator = findViewById<TabPageIndicator>(R.id.tp_indicator)
        TabIndicatorStyler.stylePageIndicator(tabIndicator)
        viewPager = findViewById<ViewPager>(R.id.tp_view_pager)

        // Titles are looked up by page position, so this array needs at least as many entries as
        // pages, which is four in every branch below.
        titles = resources.getStringArray(R.array.margin_tading_titles)

        // Each branch adds fragments built with indices 0 to 3. A type matching no branch adds
        // none and leaves the pager empty.
        when (marginTradingType) {
            "MarginTradingPersonal" -> {
                setTitle("个股两融数据榜")
                tabs.add(MarginStockFragment2.newInstance(0))
                tabs.add(MarginStockFragment2.newInstance(1))
                tabs.add(MarginStockFragment2.newInstance(2))
                tabs.add(MarginStockFragment2.newInstance(3))
            }


            "MarginTradingConcept" -> {
                setTitle("概念两融数据榜")
                tabs.add(MarginStockFragment.newInstance(0, "concept"))
                tabs.add(MarginStockFragment.newInstance(1, "concept"))
                tabs.add(MarginStockFragment.newInstance(2, "concept"))
                tabs.add(MarginStockFragment.newInstance(3, "concept"))
            }

            "MarginTradingIndustry" -> {
                setTitle("行业两融数据榜")
                tabs.add(MarginStockFragment.newInstance(0, "industry"))
                tabs.add(MarginStockFragment.newInstance(1, "industry"))
                tabs.add(MarginStockFragment.newInstance(2, "industry"))
                tabs.add(MarginStockFragment.newInstance(3, "industry"))
            }

            "MarginTradingBank" -> {
                // The bank code and category are handed unchanged to all four list fragments.
                bankIndCode = intent.getStringExtra("MarginTradingBankIndCode")!!
                var marginTradingCategory = intent.getStringExtra("MarginTradingCategory")!!
                var marginTradingTitle = intent.getStringExtra("MarginTradingTitle")
                setTitle(marginTradingTitle + "-成分股")
                tabs.add(MarginListFragment.newInstance(0, marginTradingCategory, bankIndCode))
                tabs.add(MarginListFragment.newInstance(1, marginTradingCategory, bankIndCode))
                tabs.add(MarginListFragment.newInstance(2, marginTradingCategory, bankIndCode))
                tabs.add(MarginListFragment.newInstance(3, marginTradingCategory, bankIndCode))

            }
        }

        viewPager?.let {
            it.adapter = TabPagerAdapter(supportFragmentManager)
            // With four pages, a limit of 3 keeps every created page alive while swiping instead
            // of rebuilding it.
            it.offscreenPageLimit = 3
            tabIndicator?.setViewPager(it)
            // The position defaults to 0. For example, startByType(ctx, "MarginTradingConcept", 2)
            // opens the third concept tab.
            var position = intent.getIntExtra("MarginTradingPosition", 0)
            it.currentItem = position
        }
    }

    /**
     * Serves pages straight from tabs and takes their titles from titles at the same index.
     */
    private inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return tabs.get(position)
        }

        override fun getCount(): Int {
            return tabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles!![position]
        }
    }
}
